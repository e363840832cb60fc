package ObnoRix.Base;

/**
 * Padding of the last block of a block cipher: none, or PKCS#5 (each pad byte holds the pad
 * length).
 */
public enum TSBSymmetricCipherPadding
{
	cpNone, cpPKCS5;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
