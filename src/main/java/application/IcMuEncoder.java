/*
 * Reads and writes the encoder's EEPROM settings through MainController.converter, which must be
 * set before any method runs. readEEPROM decodes resolution, index pulse length and direction of
 * rotation into a DataStructures. writeEEPROM writes these settings back, changing only the
 * relevant bits of shared registers, and ends by storing a CRC16 computed from registers read back
 * afterward, so that step must follow the setting writes. A CRC8 helper covers registers 0x23 to
 * 0x2E, and main holds manual hardware checks chosen by testNo.
 */
package application;

public class IcMuEncoder{
		
	// I2C address of the encoder
	final static byte I2C_ADDRESS = (byte)0xA0;
	final static int ENABLE_ENCODER = 1;
	
	// EEPROM register addresses of the encoder
	enum RegisterAddr {
		
		MODEAB((byte)0x0B),
											
		CFGEW((byte)0x0C),
		ESSIMT_ROTMT_LIN_FILT((byte)0x0E),
		GETMT_CHKMT_SBLMT_MODEMT((byte)0x10),
		OUTZERO_OUTMSB((byte)0x11),										
		GSSI_RSSI_MODEST_OUTLSB((byte)0x12),
		RESABZ((byte)0x13),
		DEV_ID((byte)0x38),
		MFG_ID((byte)0x3E),
		LENZ_CHYSAB_PP60UVW_INVA_INVB_INVZ((byte)0x16),
		RPL_PPUVW((byte)0x17),
		ROT_SSAB_ENIFAUTO_FRQAB((byte)0x15),
		PA0_CONF((byte)0x30),
		/**
		 * CRC16 sits at 0x21, outside both ranges read by crc16ForRegs0020303F, so writing the
		 * checksum does not change the value it is computed from.
		 */
		CRC16((byte)0x21);
	
		
		public final byte value;
	    private RegisterAddr(byte value) { this.value = value; }
	}
	public void disableAngleTestMode() {
	}
	 
	public void readEeprom() {
	}

	public boolean verifyEncoderID(){
		
		byte[] replyPayload;
		// Tries up to three reads of the two manufacturer ID bytes and accepts the first reply
		// that decodes, in the platform charset, to "iC".
		for (int i = 0; i < 3; i++) {
			replyPayload = MainController.converter.readEeprom(RegisterAddr.MFG_ID.value,2);
			if (new String(replyPayload).equals("iC")){
				return true;
			}
		}
		return false;
	}

	public  int readPosition() {
		return MainController.converter.readPosition();
	}
	
					
	/*===================================================================================================*
	 * 					CRC8 and CRC16 calculation over the encoder registers                            *
	 *===================================================================================================*/
	byte calculateCrc8ForRegs232E(byte[] regs){ 
		
		// The CRC starts at 1, and the 12 bytes are fed most significant bit first: when the top
		// bits of the CRC and the data differ, the shifted CRC is XORed with 0x97.
		byte ucDataStream=0,ucCRC8=1;
		int iCRC_CRC8Poly=0x97;
		for(int j=0;j<12;j++){
			  ucDataStream = regs[j];
			  for(int i=0;i<=7;i++){ 
				  if((ucCRC8 & 0x80) != (ucDataStream & 0x80))
					   ucCRC8 =(byte)((ucCRC8<<1)^iCRC_CRC8Poly);
				  else
					   ucCRC8=(byte)(ucCRC8<<1);
				  ucDataStream = (byte)(ucDataStream<<1);
			  }
		}
		return ucCRC8;
	}
	
	int calculateCrc16ForRegs0020303F(int crc_value, byte new_byte)
	{
		// Feeds one byte MSB first, comparing against bit 15 of crc_value. When the XOR branch
		// runs, the 0x10000 part of 0x11021 clears the bit just shifted into position 16. The
		// other branch lets higher bits build up, which the caller masks off at the end.
		int iCRC_CRC16 = 0x11021;
		for (int i = 0; i < 8; i++) {
			if ((crc_value >> 8 & 0x80) != (new_byte & 0x80)) {
				crc_value = crc_value << 1 ^ iCRC_CRC16;
			} else {
				crc_value = crc_value << 1;
			}
			new_byte = (byte)(new_byte << 1);
		}
		/* update crc value */
		return crc_value;
	}
	
	
	/**
	 * Reads the 12 registers 0x23 through 0x2E with one serial request each and returns their
	 * CRC8.
	 */
	public byte crc8ForRegs232E() { 
		
		byte regAddr;
		byte[] icRegsForCrc = new byte[12];
		
		int i = 0;
		for(regAddr = 0x23; regAddr <= 0x2E; regAddr++) {
			icRegsForCrc[i] = MainController.converter.readEepromOneByte(regAddr);
			i++;
		};
		return calculateCrc8ForRegs232E(icRegsForCrc);
	}
	
	public int crc16ForRegs0020303F() {
		byte regAddr;
		int icRegsForCrc[] = new int[49];
		// Range 0x00–0x20 gives 33 bytes and 0x30–0x3F gives 16, filling all 49 slots.
		int noOfBytes = 49;
		int i = 0;
		
		for(regAddr = 0x00; regAddr <= 0x20; regAddr++) {
			// Bytes are sign-extended into the int array, but the cast back to byte before hashing
			// restores their original bits.
			icRegsForCrc[i] = MainController.converter.readEepromOneByte(regAddr);
			i++;
		}
		
		for(regAddr = 0x30; regAddr <= 0x3F; regAddr++) {
			icRegsForCrc[i] = MainController.converter.readEepromOneByte(regAddr);
			i++;
		};
		
		// Starts from 1, and only the low 16 bits are kept once all bytes are processed.
		int crc = 1;
		for (i=0;i<noOfBytes ;i++)
		{
			crc = calculateCrc16ForRegs0020303F(crc, (byte)icRegsForCrc[i]);
		}

		crc &= 0xFFFF;
		
		return crc;
	}
	/*===================================================================================================*
	 * 					Reading of Eeprom Data into local structure                                      *
	 *===================================================================================================*/
	public DataStructures readEEPROM(){ 
		DataStructures dataStructures = new DataStructures();
		
		byte[] data = MainController.converter.readEeprom(RegisterAddr.RESABZ.value, 2);
		// The register holds resolution minus one in little-endian order, so a stored 1023 reads
		// as 1024.
		dataStructures.incrementalData.resolution = Utility.byteArrayToUint16LittleEnd(data) + 1;

		data = MainController.converter.readEeprom(RegisterAddr.LENZ_CHYSAB_PP60UVW_INVA_INVB_INVZ.value, 1);
		// Index pulse length is the top two bits; masking with 0x03 drops the sign bits that the
		// shift copies from a negative byte.
		dataStructures.incrementalData.indexPulseLength = IndexPulseLength.values()[(data[0] >>6) & 0x03];

		data = MainController.converter.readEeprom(RegisterAddr.ROT_SSAB_ENIFAUTO_FRQAB.value, 1);
		// Bit 7 set maps to NO_INVERSION and bit 7 clear to INVERSION; writeEEPROM uses the same
		// mapping.
		dataStructures.incrementalData.directionOfRotation = DirectionOfRotation.values()[(data[0] & 0x80) > 0 ? 0 : 1];
		
		return dataStructures;
	}	
	
	
	/*===================================================================================================*
	 * 					Writing of local structure into Eeprom                                           *
	 *===================================================================================================*/

	public void writeEEPROM(DataStructures guiData){ 

		byte alreadySetValue = 0;
		MainController.converter.writeEepromOneByte(RegisterAddr.MODEAB.value, (byte)0x03);
		// Stored as resolution minus one, the inverse of readEEPROM, so 1024 is written as 1023 in
		// two little-endian bytes.
		byte[] byteAray = Utility.shortToByteArrayLittleEnd(guiData.incrementalData.resolution-1, 2);
		MainController.converter.writeEeprom(RegisterAddr.RESABZ.value, byteAray);

		// Reads the current byte so that only bits 6–7 change: 0x3F keeps the lower six bits and
		// the index pulse length value is shifted into the top.
		alreadySetValue = MainController.converter.readEepromOneByte(RegisterAddr.LENZ_CHYSAB_PP60UVW_INVA_INVB_INVZ.value);
		alreadySetValue = (byte) ((alreadySetValue & 0x3F) | (guiData.incrementalData.indexPulseLength.value << 6));
		MainController.converter.writeEepromOneByte(RegisterAddr.LENZ_CHYSAB_PP60UVW_INVA_INVB_INVZ.value, alreadySetValue);

		// Reads the current byte again so that only bit 7 changes.
		alreadySetValue = MainController.converter.readEepromOneByte(RegisterAddr.ROT_SSAB_ENIFAUTO_FRQAB.value);
		alreadySetValue = guiData.incrementalData.directionOfRotation.value == 0 ? Utility.setByteBit(alreadySetValue, 7) : Utility.resetByteBit(alreadySetValue, 7);
		MainController.converter.writeEepromOneByte(RegisterAddr.ROT_SSAB_ENIFAUTO_FRQAB.value, alreadySetValue);

		// The CRC is computed after all writes from registers read back over serial, and it is
		// stored big-endian, unlike the little-endian resolution.
		byteAray = Utility.Uint16ToByteArrayBigEnd(crc16ForRegs0020303F());
		MainController.converter.writeEeprom(RegisterAddr.CRC16.value, byteAray);
	}
	
	
	/**
	 * Manual hardware check that opens the serial link and runs the case chosen by testNo; the
	 * encoder methods used in cases 3 and 4 go through MainController.converter, not the local
	 * converter created here.
	 */
	public static void main(String args[]) throws Exception {	
		int testNo = 11;
		
		MainController.serial = new Serial();
		MainController.serial.hotPlugCheck();
		
		FenacConverter converter = new FenacConverter(I2C_ADDRESS);
		
		IcMuEncoder encoder = new IcMuEncoder();
		switch (testNo) {
			case 1:
				byte[] data = new byte[2];
					data[0] = 0x00;
					data[1] = 0x04;
					converter.writeEeprom(RegisterAddr.RESABZ.value, data);
					break;
			case 2:
				String res1 = new String(converter.readEeprom(RegisterAddr.DEV_ID.value,2));
				System.out.println(res1);
				String res2 = new String(converter.readEeprom(RegisterAddr.MFG_ID.value,2));
				System.out.println(res2);
				break;
			case 3:
				// Case 3 loops forever, printing the position every 500 ms and ignoring errors.
				while(true) {
					try {
						int val = encoder.readPosition();
						System.out.println(val);
						Thread.sleep(500);
					} catch (Exception e) {
					}
				}
			case 4:
				System.out.println(encoder.verifyEncoderID());
				break;
			case 5:
				// Prints CFGEW before and after two PA0_CONF writes, and again after the
				// resolution is changed.
				byte[] dataCrc1 = converter.readEeprom(RegisterAddr.CFGEW.value , 1);
				System.out.println(dataCrc1[0]);
				
				byte[] crcCalc = new byte[]{(byte) 0x0E};
				converter.writeEeprom(RegisterAddr.PA0_CONF.value , crcCalc);

				byte[] crcVer = new byte[]{(byte) 0x0D};
				converter.writeEeprom(RegisterAddr.PA0_CONF.value , crcVer);
				
				dataCrc1 = converter.readEeprom(RegisterAddr.CFGEW.value , 1);
				System.out.println(dataCrc1[0]);
				
				byte[] byteAray = Utility.shortToByteArrayLittleEnd(2048, 2);
				converter.writeEeprom(RegisterAddr.RESABZ.value, byteAray);

				
				crcCalc = new byte[]{(byte) 0x0E};
				converter.writeEeprom(RegisterAddr.PA0_CONF.value , crcCalc);

				crcVer = new byte[]{(byte) 0x0D};
				converter.writeEeprom(RegisterAddr.PA0_CONF.value , crcVer);
				
				dataCrc1 = converter.readEeprom(RegisterAddr.CFGEW.value , 1);
				System.out.println(dataCrc1[0]);
				break;
			case 11:
				// Case 11 writes the same byte 0x11 twice, once through each write overload, then
				// reads it back without printing it.
				byte alreadySetValue = 0x11;
				byte[] data1 = new byte[]{0x11};
				converter.writeEepromOneByte(RegisterAddr.LENZ_CHYSAB_PP60UVW_INVA_INVB_INVZ.value, alreadySetValue);
				converter.writeEeprom(RegisterAddr.LENZ_CHYSAB_PP60UVW_INVA_INVB_INVZ.value, data1);
				converter.readEeprom(RegisterAddr.LENZ_CHYSAB_PP60UVW_INVA_INVB_INVZ.value, 1);
				break;
			default:
				break;
		}
		
		
	}
		
	
}
