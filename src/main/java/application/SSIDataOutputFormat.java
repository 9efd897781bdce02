/*
 * Output formats coded 0 for BINARY and 1 for GRAY.
 */
package application;

enum SSIDataOutputFormat 
{
	BINARY(0), 
	GRAY(1);
	
	public final int value;
	
	SSIDataOutputFormat(int value)
	{
		this.value = value; 
	}
}
