/*
 * Static helpers that turn encoder counts into degrees and pull fixed-width text fields out of a
 * serial buffer where each field ends with an 'F'. Both parsers remove everything up to and
 * including that marker, so repeated calls walk through successive frames.
 */
package application;

public class AngleCalc {
	
	/**
	 * Scales a count to degrees; for example 1024 of resolution 4096 gives 90.0.
	 */
	public static float rawPosToAngle(int rawPosition, int resolution) {
		return ((float)rawPosition / resolution) * 360;
	}
	
	/**
	 * Reads the four characters before the first 'F' as a decimal count. With fewer than four,
	 * data stays empty, parseInt fails and -1 is returned after the prefix has already been
	 * removed.
	 */
	public static int parseRawCount(StringBuffer buffer) {
		try {
			String data = "";
			System.out.println(buffer.toString());
			int findIndex = buffer.indexOf("F");
			if (findIndex == -1) {
				return -1;
			}
			System.out.println(findIndex);
			
			if (findIndex >= 4) {
				data = buffer.substring(findIndex -4, findIndex);
				System.out.println(data);
			}
			buffer.delete(0, findIndex + 1);
			return Integer.parseInt(data);
		} catch (Exception e) {
			return -1;
		}
	}
	
	public static String parseEepromData(StringBuffer buffer) {
		try {
			String data = "";
			System.out.println(buffer.toString());
			int findIndex = buffer.indexOf("F");
			if (findIndex == -1) {
				return null;
			}
			
			// Requires an 'R' exactly 45 characters before the marker; when fewer precede it,
			// charAt throws and the catch returns null with the buffer untouched.
			if (buffer.charAt(findIndex - 45) != 'R') {
				return null;
			}
			
			System.out.println(findIndex);
			
			if (findIndex >= 45) {
				data = buffer.substring(findIndex -44, findIndex);
				System.out.println(data);
			}
			buffer.delete(0, findIndex + 1);
			return data;
		} catch (Exception e) {
			return null;
		}
		
	}
	
	public static void main(String arg[]) {
		StringBuffer buffer = new StringBuffer("");
		buffer.append("F0123");
		buffer.append("F5897");
		buffer.append("F1258");
		buffer.append("F3597");
		buffer.append("F1598");
		
		// The first 'F' has nothing before it, so the first call returns -1 and the next returns
		// 123 from "0123".
		while(true) {
			int count = parseRawCount(buffer);
			System.out.println("buffer = "+buffer);
			System.out.println("count = "+count);
			Utility.sleep(500);
		}
	}
}
