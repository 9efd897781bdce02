/*
 * Reads and writes an encoder's settings over SPI EEPROM access through the shared
 * MainController.converter. verifyEncoderID polls an identity byte. readEEPROM decodes the
 * resolution and a packed byte at (0x04, 0x06) into a DataStructures, and writeEEPROM stores them
 * back. The packed byte holds direction in bit 4 and the Z gate in bits 3–0, so writes read it
 * first to keep its other bits. main is a bench harness whose hard-coded testNo picks one hardware
 * check.
 */
package application;

public class IcPzEncoder   
{


	
	enum RegisterAddr
	{
		ID((byte) 0x48);
		
		public final byte value;
		RegisterAddr(byte value)
		{
			this.value = value;
		}	
	}
	
	public boolean verifyEncoderID() 
	{
		// Tries up to three reads, and the first one whose high nibble is 0x8 returns true: 0x83
		// passes and 0x73 fails.
		for(int i=0;i<3;i++)
		{
			byte[] replyPayload = MainController.converter.readEepromSpi((byte) 0, (byte) 0x4C, 1);
			if((replyPayload[0] & 0xF0) == 0x80)
				return true;
			
		}
		return false;
	}
	
	



	public DataStructures readEEPROM()
	{
		DataStructures dataStructures = new DataStructures();
		
			
		
		byte [] data = MainController.converter.readEepromSpi((byte) 0x4, (byte) 0x00, 4);		
		
		// The four bytes are little-endian, so 00 10 00 00 gives 4096.
		dataStructures.incrementalData.resolution = Utility.byteArrayToUint32LittleEnd(data);		

		data = MainController.converter.readEepromSpi((byte) 0x04, (byte) 0x06, 1);	
		// Bit 4 picks index 1 of DirectionOfRotation.values(), otherwise index 0. The low nibble
		// indexes ZGate.values(), which has ten constants, so only 0–9 decode and larger values
		// throw.
		dataStructures.incrementalData.directionOfRotation = DirectionOfRotation.values()[(data[0] & 0x10)>0?1:0];
		dataStructures.incrementalData.zGate = ZGate.values()[data[0] & 0xF];

		return dataStructures;
	

		
	}
	
	public void writeEEPROM(DataStructures guiData)
	{
		byte[] byteAray = Utility.Uint32ToByteArrayLittleEnd(guiData.incrementalData.resolution);
		MainController.converter.writeEepromSpi((byte) 0x4, (byte) 0x00, byteAray);
		
		// The byte is read first so that bits 7–5 survive: 0xA3 with direction 1 and ZA (8)
		// becomes 0xB3, then 0xB8.
		byteAray = MainController.converter.readEepromSpi((byte) 0x04, (byte) 0x06, 1);	
		byteAray[0] = guiData.incrementalData.directionOfRotation.value == 1? Utility.setByteBit(byteAray[0], 4) : Utility.resetByteBit(byteAray[0], 4);
		byteAray[0] = (byte) ((byteAray[0] & 0xF0) | guiData.incrementalData.zGate.value);
		MainController.converter.writeEepromSpi((byte) 0x04, (byte) 0x06, byteAray);
	}
	
		
	
	public static void main(String[] args) throws Exception 
	{
		int testNo =6;
		MainController.serial = new Serial();		
		MainController.serial.hotPlugCheck();
		
		// The harness uses its own converter, but case 4 goes through verifyEncoderID and so
		// through MainController.converter.
		FenacConverter converter = new FenacConverter(IcMuEncoder.I2C_ADDRESS);
		IcPzEncoder encoder = new IcPzEncoder();
		
		switch (testNo) 
		{
		case 1:
			byte[] data = converter.readEepromSpi((byte) 0x04, (byte) 0x00, 4);
			int per = Utility.byteArrayToUint32LittleEnd(data);
			System.out.println("per = "+per);
			break;
		case 2:
			byte[] data3 = converter.readEepromSpi((byte) 0x04, (byte) 0x06, 1);
			System.out.println("direction byte = "+data3[0]);
			break;	
		case 3:
			// Case 3 polls the position twice a second forever and ignores every exception, so it
			// only stops with the process.
			while(true)
			{
				try
				{
					int val = converter.readPosition();
					System.out.println(val);
					Thread.sleep(500);
				}
				catch(Exception e)
				{				
				}
			}
		case 4:
			System.out.println(encoder.verifyEncoderID());
			break;
		case 5:
			byte[] dataCrc1 = converter.readEeprom(IcMuEncoder.RegisterAddr.CFGEW.value, 1);
			System.out.println(dataCrc1[0]);

			byte[] crcCalc = new byte[] {0x0E};
			converter.writeEeprom(IcMuEncoder.RegisterAddr.PA0_CONF.value, crcCalc);
			
			byte[] crcVer = new byte[] {0x0D};
			converter.writeEeprom(IcMuEncoder.RegisterAddr.PA0_CONF.value, crcVer);
			
			byte[] dataCrc2 = converter.readEeprom(IcMuEncoder.RegisterAddr.CFGEW.value, 1);
			System.out.println(dataCrc2[0]);
			
			// 2048 becomes the two little-endian bytes 00 08.
			byte[] byteAray = Utility.shortToByteArrayLittleEnd(2048, 2);
			converter.writeEeprom(IcMuEncoder.RegisterAddr.RESABZ.value, byteAray);
		
			
			byte[] crcCalc2 = new byte[] {0x0E};
			converter.writeEeprom(IcMuEncoder.RegisterAddr.PA0_CONF.value, crcCalc2);
			
			byte[] crcVer2 = new byte[] {0x0D};
			converter.writeEeprom(IcMuEncoder.RegisterAddr.PA0_CONF.value, crcVer2);
			
			byte[] dataCrc3 = converter.readEeprom(IcMuEncoder.RegisterAddr.CFGEW.value, 1);
			System.out.println(dataCrc3[0]);
			break;
		case 6:
			byte[] data1 = converter.readEepromSpi((byte) 0x04, (byte) 0x00, 4);
			System.out.println( "per = "+Utility.byteArrayToUint32LittleEnd(data1));
			
			byte [] dataWrite = new byte[1];
			dataWrite[0] = (byte) 0xFF;
			converter.writeEepromSpi((byte) 0x04, (byte) 0x04, dataWrite);
			break;
		default:
			break;
		}

	}

}
