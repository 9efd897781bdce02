/*
 * Codes rotation as 0 or 1, each equal to the constant's ordinal.
 */
package application;

// NO_INVERSION|INVERSION
enum DirectionOfRotation {
	NO_INVERSION(0),INVERSION(1);
	
	public final int value;
    private DirectionOfRotation(int value) { this.value = value; }
}
