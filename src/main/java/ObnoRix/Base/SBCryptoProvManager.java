package ObnoRix.Base;

/**
 * Holds the default provider manager: a built-in provider manager, created on first use, whose
 * default provider is the built-in one.
 */
public final class SBCryptoProvManager
{
	private static TElCustomCryptoProviderManager DefaultManager = null;

	public static synchronized TElCustomCryptoProviderManager DefaultCryptoProviderManager()
	{
		if (DefaultManager == null)
			DefaultManager = new TElBuiltInCryptoProviderManager();
		return DefaultManager;
	}
}
