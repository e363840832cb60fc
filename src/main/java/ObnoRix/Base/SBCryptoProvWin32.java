package ObnoRix.Base;

/**
 * The Win32 (CryptoAPI) crypto provider unit: the process-wide provider instance and the
 * constants its contexts use.
 */
public final class SBCryptoProvWin32
{
	/**
	 * The largest result one operation gives: a 16384-bit key, the largest CryptoAPI takes, makes
	 * 2048-byte signatures and ciphertexts.
	 */
	public static final int SB_MAX_OPRESULT_SIZE = 2048;

	// the RSA schemes a context can take; the same values as the public-key classes pass
	public static final TBufferTypeConst SB_ALGSCHEME_PKCS1 = SBPublicKeyCrypto.SB_ALGSCHEME_PKCS1;
	public static final TBufferTypeConst SB_ALGSCHEME_OAEP = SBPublicKeyCrypto.SB_ALGSCHEME_OAEP;
	public static final TBufferTypeConst SB_ALGSCHEME_PSS = SBPublicKeyCrypto.SB_ALGSCHEME_PSS;

	private static TElWin32CryptoProvider Win32Prov;

	private SBCryptoProvWin32()
	{
	}

	/** The shared Win32 provider, made on first use. */
	public static synchronized TElWin32CryptoProvider Win32CryptoProvider()
	{
		if (Win32Prov == null)
			Win32Prov = new TElWin32CryptoProvider();
		return Win32Prov;
	}
}
