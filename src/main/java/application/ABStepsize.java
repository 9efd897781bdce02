package application;

enum ABStepsize {
	//18BIT, 17BIT, 16BIT, 15BIT
	BIT18(0),BIT17(1),BIT16(2),BIT15(3);
	
	/**
	 * Code sent for each step size; it equals the ordinal.
	 */
	public final int value;
    private ABStepsize(int value) { this.value = value; }
    
}
