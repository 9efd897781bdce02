/*
 * Mutable holder for one encoder configuration, split into incremental, SSI and multi-turn groups
 * that are created together with the outer object. Fields keep Java defaults (0, false, null)
 * until a reader fills them.
 */
package application;

public class DataStructures {

	public  IncrementalData incrementalData = new IncrementalData();
	public  SSIData ssiData = new SSIData();
	public  MultiTurn multiTurn = new MultiTurn();

	/**
	 * Inner non-static class, so instances exist only through a DataStructures; ConfigFile and
	 * IcMuEncoder use only resolution, indexPulseLength, zGate and directionOfRotation.
	 */
	public class IncrementalData {
			public int            resolution;
			public IndexPulseLength     indexPulseLength;
			public int            numberOfUVWPoles;
			public DirectionOfRotation  directionOfRotation;
			public ABStepsize           abStepSize;
			public ABFrequency          abFrequency;
			public Filter               filter;
			public boolean              invertA;
			public boolean              invertB;
			public boolean              invertZ;
			public ZGate                zGate;
	}

	public class  SSIData{
			public STMode           		       stMode;
			public SSIDataOutputFormat        ssiDataOutputFormat;
			public MSBOutput                  msbOutput;
			public LSBOutput                  lsbOutput;
			public ZeroBitsOutput             zeroBitsOutput;
			public boolean                    ssiRingMode;
	}

	public class  MultiTurn{
			public MtOperatingMode      mtOperatingMode;
			public DirectionOfMultiTurn directionOfMultiTurn;
	}
}
