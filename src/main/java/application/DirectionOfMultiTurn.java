/*
 * Gives the two multi-turn counting directions the codes 0 and 1.
 */
package application;

// CW|CCW
enum DirectionOfMultiTurn {
	CW(0),CCW(1);
	
	public final int value;
    private DirectionOfMultiTurn(int value) { this.value = value; }
}
