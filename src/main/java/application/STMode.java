/*
 * Three modes coded by ordinal: ABSOLUTE 0, USER_RESOLUTION 1, RAW_DATA 2.
 */
package application;

enum STMode
{
	ABSOLUTE(0), 
	USER_RESOLUTION(1), 
	RAW_DATA(2);
	
	public final int value;
	
	STMode(int value)
	{
		this.value = value; 
	}
}
