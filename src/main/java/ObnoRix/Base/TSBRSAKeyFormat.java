package ObnoRix.Base;

/**
 * RSA key encoding: plain PKCS#1, or restricted to OAEP or PSS.
 */
public enum TSBRSAKeyFormat
{
	rsaPKCS1, rsaOAEP, rsaPSS;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
