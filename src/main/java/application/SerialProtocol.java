package application;

public class SerialProtocol 
{
	static final char CR = '\r';
	static final char LF = '\n';
	
	/**
	 * XORs the low 8 bits of each char. An empty string gives 0.
	 */
	byte xorChecksum(String str)
	{
		byte crc=0;
		int size = str.length();
		
		for(int i = 0 ; i < size ; i++)
		{
			crc ^= str.charAt(i); 
		}
		return crc;
	}
	
	String byteToHexString(byte val)
	{
		return String.format("%02X", val);
	}
	
	byte hexStringToByte(String str)
	{
		// Reads two hex chars, so "FF" parses to 255 and is cast to -1.
		return (byte) Integer.parseInt(str, 16);
	}
	
		
	String txMessage(int command, byte data[], int dataSize)
	{
		/*
		 * | $ | Command - 1 Byte | , | Data - n Bytes | * | CRC - 1 Byte | CR (0x0D) | LF (0x0A) |
		 * <footer> = <CR><LF>
		 * Besides the leading '$', command, data and checksum are sent as hex ASCII.
		 * For example: the byte 0x01 will be sent as "01"
		 * */
		
		String txData = byteToHexString((byte) command) + ","; // Ex: 02,
		
		if(data != null)
		{
			for(int i=0;i<dataSize;i++)
				txData += byteToHexString(data[i]);
		}
	
		// The checksum covers the command, the comma and the data, but not '$'. With null data and
		// command 2, the frame is "$02,*2E\r\n".
		byte checksum = xorChecksum(txData);		
		
		return "$" + txData + "*" + byteToHexString(checksum) + CR + LF; // Final output protocol top to bottom.
	}
	
	/**
	 * 
	 * @param str
	 * @param startIndex
	 * @param length
	 * @return returns the substring [startIndex, startIndex + length)
	 */
	String subString(String str, int startIndex, int length)
	{
		return str.substring(startIndex, startIndex + length);
	}
	
	byte[] rxMessage(String rxData)
	{
		byte[] data;
		//	 $ 0 2 , 4 D 5 5 * 5 E       \r \n
		//     0 1 2 3 4 5 6 7 8 9 10 11 12 
		if(rxData.length() % 2 == 0)
		{
			System.out.println("size error");
			return null;
		}
		
		// Checks the '$' header, CR LF as the last two chars, and '*' five from the end.
		if(rxData.charAt(0) != '$' || rxData.charAt(rxData.length() - 1) != LF || rxData.charAt(rxData.length() - 2) != CR  || rxData.charAt(rxData.length() - 5) != '*')
		{
			System.out.println("header error");
			return null;
		}

		// Covers index 1 up to the '*'. For the sample frame that is "02,4D55".
		byte checksum = xorChecksum(subString(rxData, 1, rxData.length() - 6));
		if(hexStringToByte(subString(rxData, rxData.length() - 4, 2)) != checksum)
		{
			System.out.println("checksum error");
			return null;
		}
		
		// Skips "$" plus the command and comma, four chars, and drops the five-char trailer. The
		// sample gives "4D55", which becomes {0x4D, 0x55}. The command byte is not returned.
		String rxDataPaylod = subString(rxData, 4, rxData.length() - (4+1+4));
		
		// Array size
		int rxDataSize = rxDataPaylod.length() / 2;
		data = new byte[rxDataSize];
		
		for(int i=0;i<rxDataSize;i++)
			data[i] = hexStringToByte(subString(rxDataPaylod, i*2, 2));
		
		return data;
	}
	
	public void test(int testNo)
	{
		if(testNo == 1)
		{
			rxMessage("$02,4D55*5E\r\n");
		}
		else if (testNo == 2)
		{
			String str = String.format("%04X", 1024);
			System.out.println(str);
		}
	}
	
	public static void main(String[] args) 
	{
		SerialProtocol serial = new SerialProtocol();
		serial.test(1);
	}

}
