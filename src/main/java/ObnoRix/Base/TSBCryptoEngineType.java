package ObnoRix.Base;

/**
 * Engine set of the built-in provider manager: the default providers, or the FIPS-compliant Windows one.
 */
public enum TSBCryptoEngineType
{
	cetDefault, cetFIPS;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
