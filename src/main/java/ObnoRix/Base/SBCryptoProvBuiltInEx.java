package ObnoRix.Base;

/**
 * The provider that the built-in provider manager registers: the one shared built-in provider,
 * which serves ciphers, hashes and the public-key algorithms alike.
 */
public final class SBCryptoProvBuiltInEx
{
	public static TElBuiltInCryptoProvider BuiltInCryptoProviderEx()
	{
		return SBCryptoProvBuiltIn.BuiltInCryptoProvider();
	}
}
