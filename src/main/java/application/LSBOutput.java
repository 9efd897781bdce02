package application;

/**
 * value runs 0..15 and equals the ordinal, so BITn maps to n.
 */
enum LSBOutput
{
    BIT0(0),
    BIT1(1),
    BIT2(2),
    BIT3(3),
    BIT4(4),
    BIT5(5),
    BIT6(6),
    BIT7(7),
    BIT8(8),
    BIT9(9),
    BIT10(10),
    BIT11(11),
    BIT12(12),
    BIT13(13),
    BIT14(14),
    BIT15(15);
    
    public final int value;
    LSBOutput(int value)
    {
        this.value = value; 
    }
}
