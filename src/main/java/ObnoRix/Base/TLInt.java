package ObnoRix.Base;

/**
 * A non-negative big number: Length 32-bit digits, least significant first, in Digits. Digits
 * past Length are zero. The capacity is MAXDIGIT digits (65536 bits), room for the products of
 * the largest keys.
 */
public class TLInt
{
	public static final int MAXDIGIT = 2048;

	public int Length;
	public int[] Digits = new int[MAXDIGIT];
}
