/*
 * Each value equals its ordinal, which readEEPROM relies on when it indexes values().
 */
package application;

enum ZGate
{
	ZAB10(0),
	ZAB11(1), 
	ZAB01(2),
	ZAB00(3),
	ZA1(4),
	ZA0(5),
	ZB1(6),
	ZB0(7),
	ZA(8),
	ZB(9);
	
	public final int value;
	
	ZGate(int value)
	{
		this.value = value; 
	}
}
