/*
 * Eight options coded 0–7 by ordinal, from BITNO0 to BIT70.
 */
package application;

enum ZeroBitsOutput
{	
	BITNO0(0), 
	BIT10(1), 
	BIT20(2), 
	BIT30(3), 
	BIT40(4), 
	BIT50(5), 
	BIT60(6), 
	BIT70(7);
	
	public final int value;
	
	ZeroBitsOutput(int value)
	{
		this.value = value; 
	}
}
