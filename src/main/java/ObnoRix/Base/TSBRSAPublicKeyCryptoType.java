package ObnoRix.Base;

/**
 * RSA scheme of a public-key crypto object.
 */
public enum TSBRSAPublicKeyCryptoType
{
	rsapktPKCS1, rsapktOAEP, rsapktPSS, rsapktSSL3;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
