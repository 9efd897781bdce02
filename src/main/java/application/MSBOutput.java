/*
 * Each code equals the constant's ordinal and its bit count minus 13, so BIT13 is 0 and BIT20 is
 * 7.
 */
package application;

enum MSBOutput
{
    BIT13(0),
    BIT14(1),
    BIT15(2),
    BIT16(3),
    BIT17(4),
    BIT18(5),
    BIT19(6),
    BIT20(7),
    BIT21(8),
    BIT22(9),
    BIT23(10),
    BIT24(11),
    BIT25(12),
    BIT26(13),
    BIT27(14),
    BIT28(15),
    BIT29(16),
    BIT30(17),
    BIT31(18),
    BIT32(19),
    BIT33(20),
    BIT34(21),
    BIT35(22),
    BIT36(23),
    BIT37(24);
    
    public final int value;
    MSBOutput(int value)
    {
        this.value = value; 
    }
}
