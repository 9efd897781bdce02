/*
 * Static helpers that move integers to and from register byte arrays in little- and big-endian
 * order, set or clear single bits, and sleep. IcPzEncoder uses them to pack and unpack EEPROM
 * data.
 */
package application;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class Utility 
{
	public static void sleep(int milsec)
	{
		// An interruption ends the wait early and is swallowed.
		try	
		{
			System.out.println("Waiting, "+milsec+"milisec");
			Thread.sleep(milsec); 
		}
		catch (Exception e) {	}
	}
	

	/**
	 * val is cast to short, so only its low 16 bits count, and the result is always two bytes
	 * whatever retByteCount is. 1024 gives 00 04 little-endian and 04 00 big-endian.
	 */
	public static byte[] shortToByteArray(int val, int retByteCount, ByteOrder byteOrder)
	{ 
		ByteBuffer buffer = ByteBuffer.allocate(4);
		 buffer.order(byteOrder);
		
		byte[] byteAray = buffer.putShort((short) val).array();
		 
		 byteAray = Arrays.copyOfRange(byteAray, 0, 2);
		 
		 return byteAray;
	 }
	
	public static byte[] shortToByteArrayLittleEnd(int val, int retByteCount)
	 { 
		 return shortToByteArray(val, retByteCount, ByteOrder.LITTLE_ENDIAN); 
	 }
	
	public static byte[] shortToByteArrayBigEnd(int val, int retByteCount)
	 { 
		 return shortToByteArray(val, retByteCount, ByteOrder.BIG_ENDIAN); 
	 }
	
	public static int ByteArrayToShort(byte[] data, ByteOrder byteOrder)
	{
		// Reads the first two bytes as a signed short, so FF FF gives -1.
		return ByteBuffer.wrap(data).order(byteOrder).getShort();
	}
	
	/**
	 * Masking with 0xFF keeps negative bytes unsigned: {0x0F, 0x82} gives 0x820F = 33295 here, and
	 * 0x0F82 = 3970 big-endian.
	 */
	public static int byteArrayToUint16LittleEnd(byte[] data)
	{
		/*
		 * data[0] = LSByte
		 * data[1] = MSByte
		 * 
		 * result = data[1] * 256 + data[0];
		 */	
		return (data[0] & 0xFF) + (data[1] & 0xFF) * 256;                
	}
	
	public static int byteArrayToUint16BigEnd(byte[] data)
	{
		/*
		 * data[0] = MSByte
		 * data[1] = LSByte
		 */		
		return (data[1] & 0xFF) + (data[0] & 0xFF) * 256;
	}
	
	public static int byteArrayToUint32LittleEnd(byte[] data)
	{
		// A data[3] of 0x80 or more overflows int and yields a negative result.
		return (data[0] & 0xFF) + (data[1] & 0xFF) * 256 + (data[2] & 0xFF) * 65536 +  (data[3] & 0xFF) * 16777216;
	}
	
	/**
	 * Bits above the low 16 are dropped.
	 */
	public static byte[] Uint16ToByteArrayLittleEnd(long val) 
    {
		byte[] retData = new byte[2]; 
        retData[0] = (byte) (val & 0xFF);
        retData[1] = (byte) ((val >> 8) & 0xFF);
        return retData;
    }
	
    public static byte[] Uint16ToByteArrayBigEnd(long val) 
    {
    	byte[] retData = new byte[2]; 
        retData[0] = (byte) ((val >> 8) & 0xFF);
        retData[1] = (byte) (val & 0xFF);
        return retData;
    }
    
    public static byte[] Uint32ToByteArrayLittleEnd(long val) 
    {
	    byte[] retData = new byte[4]; 
        retData[0] = (byte) (val & 0xFF);
        retData[1] = (byte) ((val >> 8) & 0xFF);
        retData[2] = (byte) ((val >> 16) & 0xFF);
        retData[3] = (byte) ((val >> 24) & 0xFF);
        return retData;
    }
	
    /**
     * setByteBit(0, 6) gives 64, and resetByteBit(0x7F, 3) gives 0x77.
     */
    public static byte setByteBit(byte inData, int bitNo)
    {
    	byte maskVal = (byte)(1 << bitNo);
    	return (byte) (inData | maskVal);    	
    }
    
    public static byte resetByteBit(byte inData, int bitNo)
    {
		byte maskVal = (byte) ~(1 << bitNo);
		return (byte) (inData & maskVal);
    }
    
	
	public static void main (String args[]) 
	{
		int testNo = 21;
		
		switch (testNo) 
		{
		case 1:
			byte[] array = shortToByteArrayLittleEnd(1024,2);
			System.out.println(array[0]);
			System.out.println(array[1]);
			array = shortToByteArrayBigEnd(1024,2);
			System.out.println(array[0]);
			System.out.println(array[1]);
			break;

		
		case 2:
			int val ;	
			byte[] data = {0,4}; 
			val = byteArrayToUint16LittleEnd(data);
			System.out.println(val);
			val = byteArrayToUint16BigEnd(data);
			System.out.println(val);
			break;
					
		// Case 21 reuses val and data declared under case 2, since all cases share the switch's
		// scope.
		case 21:
			val = 0;	
			data = new byte[] {0x0F, (byte)0x82}; 
			val = byteArrayToUint16LittleEnd(data);
			System.out.println(val);
			val = byteArrayToUint16BigEnd(data);
			System.out.println(val);
			break;
				
		case 3:
			byte val1 = 0x00;
			System.out.println(val1);
			val1 = setByteBit(val1, 0x06);
			System.out.println(val1);
			
			break;
		case 4:
			byte val2 = 0x7F;
			System.out.println(val2);
			val2 = resetByteBit(val2, 0x03);
			System.out.println(val2);
			break;
		}
		
		System.out.println("test");
	}
}
