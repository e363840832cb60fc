package ObnoRix.Base;

/**
 * RSA scheme of the built-in engine.
 */
public enum TSBBuiltInRSAPublicKeyCryptoType
{
	rsapktPKCS1, rsapktOAEP, rsapktPSS, rsapktSSL3;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
