/*
 * Gives each of the eight A/B frequency options a fixed code from 0 to 7 in declaration order.
 */
package application;

enum ABFrequency {
	// F6_25MHz,F3_125MHz,F1_5625MHz,F781_25KHz,F390_625KHz,F195_3125KHz,F48_828KHz,F12_2KHz
	
	F6_25MHz(0),F3_13MHz(1),F1_56MHz(2),F781_25KHz(3),F390_63KHz(4),F195_31KHz(5),F48_83KHz(6),F12_2KHz(7);
	
	public final int value;
    private ABFrequency(int value) { this.value = value; }
}
