/*
 * Index pulse lengths whose value runs 0–3 in steps of 90, so L270 is 2.
 */
package application;

enum IndexPulseLength
{
    L90(0),
    L180(1),
    L270(2),
    L360(3);
    
    public final int value;
    IndexPulseLength(int value)
    {
        this.value = value; 
    }
}
