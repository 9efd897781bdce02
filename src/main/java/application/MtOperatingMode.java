/*
 * Sixteen modes whose value equals the ordinal, 0 through 15, so values()[n].value is n.
 */
package application;

enum MtOperatingMode 
{
	 NOEXTMULT(0),
	 BIT1ST(1),
	 BIT2ST(2),
	 BIT3ST(3),
	 BIT4ST(4),
	 BIT5ST(5),
	 BIT6ST(6),
	 MT12_3ST(7), 
	 MT12_4ST(8), 
	 MT12_5ST(9), 
	 MT12_6ST(10),
	 MT4(11), 
	 MT8(12), 
	 MT12(13), 
	 MT16(14), 
	 MT18(15);

	public final int value;
	
	MtOperatingMode(int value)
	{
		this.value = value; 
	}
}
