package application;

enum Filter {
	// 0dB, 15.0dB, 21.2dB, 27.1dB, 39.2dB, 45.0dB, 51.1dB
	
	F0dB(0),F15dB(1),F21dB(2),F27dB(3),F39dB(4),F45dB(5),F51dB(6);
	
	/**
	 * Code for each filter step; it equals the ordinal.
	 */
	public final int value;
    private Filter(int value) { this.value = value; }
	
}
