package ObnoRix.Base;

/**
 * Encoding of Diffie-Hellman key material.
 */
public enum TSBDHKeyFormat
{
	dhRaw, dhX942;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
