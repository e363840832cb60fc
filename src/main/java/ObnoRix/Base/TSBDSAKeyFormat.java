package ObnoRix.Base;

/**
 * Encoding of DSA key material.
 */
public enum TSBDSAKeyFormat
{
	dsaFIPS, dsaRaw;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
