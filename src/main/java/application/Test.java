/*
 * Scratch checks of byte-order conversions built on ByteBuffer.
 */
package application;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class Test 
{

	 /**
	  * Writes val as eight bytes and keeps the first four, whatever retByteCount is. In
	  * little-endian order those are the low bytes, so 2048 gives 00 08 00 00.
	  */
	 public static byte[] shortToByteArray(long val, int retByteCount, ByteOrder byteOrder)
	 { 
		 ByteBuffer buffer = ByteBuffer.allocate(8);
		 buffer.order(byteOrder);
		
		 byte[] byteAray = buffer.putLong(val).array();

		 byteAray = Arrays.copyOfRange(byteAray, 0, 4);

		 return byteAray;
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
	
	public static void main(String[] args) 
	{
		 ByteBuffer buffer = ByteBuffer.allocate(4);
		 buffer.order(ByteOrder.LITTLE_ENDIAN);
		 
		 byte[] byteAray = buffer.putInt((2048)).array();
		 
		// %08X on these bytes prints 00000000, then 00000008, for 2048.
		System.out.println(String.format("%08X", byteAray[0]));
		System.out.println(String.format("%08X", byteAray[1]));
		
		System.out.println("test");

	}

}
