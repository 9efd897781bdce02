/*
 * Sends commands to a converter board over the shared serial link held in MainController.serial,
 * which must be set up before any call. Each method builds a frame from a command code and payload
 * with SerialProtocol.txMessage, sends it with clearWriteRead while waiting for a fixed reply
 * length, and decodes any reply payload with rxMessage. I2C EEPROM commands put i2cAddress in the
 * first payload byte, and the SPI variants put a bank there instead.
 */
package application;

public class FenacConverter {

	byte i2cAddress;

	SerialProtocol protocol = new SerialProtocol();
	
	static final int COMMAND_EEPROM_WRITE = 0x01; 
	static final int COMMAND_EEPROM_READ = 0x02; 
	static final int COMMAND_TEST_MODE = 0x03; 
	static final int COMMAND_READ_POSITION = 0x04; 
	static final int COMMAND_EEPROM_SPI_WRITE = 0x05; 
	static final int COMMAND_EEPROM_SPI_READ = 0x06; 
	static final int COMMAND_SET_RESOLUTION = 0x07;
	
	/**
	 * Reply length in characters for a frame with no payload; each payload byte adds two
	 * characters, so a 4-byte position reply expects 9 + 8 = 17.
	 */
	static final int ZERO_PAYLOAD_LEN = 9;
	
	FenacConverter(byte i2cAddress){
		this.i2cAddress = i2cAddress;
	}
	
	// Read position
	public int readPosition() {
	
		String replyString = MainController.serial.clearWriteRead(protocol.txMessage(COMMAND_READ_POSITION, null, 0), ZERO_PAYLOAD_LEN + 8);
		
		byte[] replyPayload = protocol.rxMessage(replyString);
		
		// The four payload bytes are decoded little-endian into an int.
		return Utility.byteArrayToUint32LittleEnd(replyPayload);
		
	}
		
	// Read EEPROM
		public byte[] readEeprom(byte regAddress, int len){
			
			// The request payload is address, register and byte count; the count is cast to one
			// byte, so a len of 256 is sent as 0.
			byte[] newData= new byte[3];
				
			newData[0] = i2cAddress;
			newData[1] = regAddress;
			newData[2] = (byte) len;
			
			// Expects 9 + 2 × len characters, for example 13 for a two-byte read.
			String replyString = MainController.serial.clearWriteRead(protocol.txMessage(COMMAND_EEPROM_READ, newData, newData.length), ZERO_PAYLOAD_LEN + (len * 2));
			
			return protocol.rxMessage(replyString);
		}
		
		// Read EEPROM over SPI
		public byte[] readEepromSpi(byte bank, byte regAddress, int len){
			
			byte[] newData= new byte[3];
				
			newData[0] = bank;
			newData[1] = regAddress;
			newData[2] = (byte) len;
			
			String replyString = MainController.serial.clearWriteRead(protocol.txMessage(COMMAND_EEPROM_SPI_READ, newData, newData.length), ZERO_PAYLOAD_LEN + (len * 2));
			
			return protocol.rxMessage(replyString);
		}
		
		// Read one byte EEPROM
		public byte readEepromOneByte(byte regAddress){
			
			byte[] newData = readEeprom(regAddress, 1);
			// If the reply payload is empty, indexing it throws ArrayIndexOutOfBoundsException.
			return newData[0];
		}
		
		// Write EEPROM
		public void writeEeprom(byte regAddress, byte[] data){
			
			// Write frame: three header bytes, then the data, so a 2-byte write sends a 5-byte
			// payload; only the bare acknowledgement length is awaited, and the reply is
			// discarded.
			byte[] newData= new byte[data.length + 3];
					
			newData[0] = i2cAddress;
			newData[1] = regAddress;
			newData[2] = (byte) data.length;
					
			System.arraycopy(data, 0, newData, 3, data.length);
			
			MainController.serial.clearWriteRead(protocol.txMessage(COMMAND_EEPROM_WRITE, newData, newData.length), ZERO_PAYLOAD_LEN);

		}
		
		public void writeEepromSpi(byte bank , byte regAddress, byte[] data){
			
			byte[] newData= new byte[data.length + 3];
					
			newData[0] = bank;
			newData[1] = regAddress;
			newData[2] = (byte) data.length;
					
			System.arraycopy(data, 0, newData, 3, data.length);
			
			MainController.serial.clearWriteRead(protocol.txMessage(COMMAND_EEPROM_SPI_WRITE, newData, newData.length), ZERO_PAYLOAD_LEN);
		
	
		}
		
		/**
		 * Copies only the first len bytes; data shorter than len makes arraycopy throw before
		 * anything is sent.
		 */
		public void writeEeprom(byte regAddress, byte[] data ,int len){
			
			byte[] newData= new byte[len + 3];
					
			newData[0] = i2cAddress;
			newData[1] = regAddress;
			newData[2] = (byte) len;
			
			System.arraycopy(data, 0, newData, 3, len);
			
			MainController.serial.clearWriteRead(protocol.txMessage(COMMAND_EEPROM_WRITE, newData, newData.length), ZERO_PAYLOAD_LEN);
		
		}
		
		// Write one byte EEPROM
		public void writeEepromOneByte(byte regAddress, byte data){
			
			byte[] newData= new byte[1];
					
			newData[0] = data;
			
			writeEeprom(regAddress, newData,  1);
		
		}
		
		public void startTestMode() {
			MainController.serial.clearWriteRead(protocol.txMessage(COMMAND_TEST_MODE, null, 0), ZERO_PAYLOAD_LEN);
		}
		
		// Send Resolution
		public void sendResolution(int resolution) {
			// Resets the shared angle that GaugeTasks polls, so the gauge shows 0 before the new
			// resolution is sent as four little-endian bytes.
			MainController.positionAngle = 0;
			
			byte[] newData = Utility.Uint32ToByteArrayLittleEnd(resolution);
			MainController.serial.clearWriteRead(protocol.txMessage(COMMAND_SET_RESOLUTION, newData, 4), ZERO_PAYLOAD_LEN);
			
		}
}
