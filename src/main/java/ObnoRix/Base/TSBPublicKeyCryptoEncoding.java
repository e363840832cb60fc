package ObnoRix.Base;

/**
 * Encoding of the input or output of a public-key operation.
 */
public enum TSBPublicKeyCryptoEncoding
{
	pkeBinary, pkeBase64;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
