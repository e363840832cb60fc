package ObnoRix.Base;

/**
 * The built-in provider's unit: the shared provider instance, the RSA scheme names its contexts
 * accept, and the conversions between the provider's mode and padding codes and the built-in
 * cipher's own types.
 */
public final class SBCryptoProvBuiltIn
{
	public static final TBufferTypeConst SB_ALGSCHEME_PKCS1 = SBPublicKeyCrypto.SB_ALGSCHEME_PKCS1;
	public static final TBufferTypeConst SB_ALGSCHEME_OAEP = SBPublicKeyCrypto.SB_ALGSCHEME_OAEP;
	public static final TBufferTypeConst SB_ALGSCHEME_PSS = SBPublicKeyCrypto.SB_ALGSCHEME_PSS;

	private static TElBuiltInCryptoProvider BuiltInCryptoProv = null;

	/**
	 * The shared built-in provider, created on first use.
	 */
	public static synchronized TElBuiltInCryptoProvider BuiltInCryptoProvider()
	{
		if (BuiltInCryptoProv == null)
			BuiltInCryptoProv = new TElBuiltInCryptoProvider();
		return BuiltInCryptoProv;
	}

	/**
	 * Provider mode codes: 0 default, 1 ECB, 2 CBC, 3 CFB8, 4 CTR, 6 GCM, 7 CCM.
	 */
	public static TSBBuiltInSymmetricCryptoMode ConvertSymmetricCipherMode(int Mode)
	{
		switch (Mode)
		{
			case 1:
				return TSBBuiltInSymmetricCryptoMode.cmECB;
			case 2:
				return TSBBuiltInSymmetricCryptoMode.cmCBC;
			case 3:
				return TSBBuiltInSymmetricCryptoMode.cmCFB8;
			case 4:
				return TSBBuiltInSymmetricCryptoMode.cmCTR;
			case 6:
				return TSBBuiltInSymmetricCryptoMode.cmGCM;
			case 7:
				return TSBBuiltInSymmetricCryptoMode.cmCCM;
			default:
				return TSBBuiltInSymmetricCryptoMode.cmDefault;
		}
	}

	public static int ConvertSymmetricCipherMode(TSBBuiltInSymmetricCryptoMode Mode)
	{
		switch (Mode)
		{
			case cmECB:
				return 1;
			case cmCBC:
				return 2;
			case cmCFB8:
				return 3;
			case cmCTR:
				return 4;
			case cmGCM:
				return 6;
			case cmCCM:
				return 7;
			default:
				return 0;
		}
	}

	/**
	 * Provider padding codes: 0 none, 1 PKCS#5.
	 */
	public static TSBSymmetricCipherPadding ConvertSymmetricCipherPadding(int Padding)
	{
		return (Padding == 1) ? TSBSymmetricCipherPadding.cpPKCS5 : TSBSymmetricCipherPadding.cpNone;
	}

	public static int ConvertSymmetricCipherPadding(TSBSymmetricCipherPadding Padding)
	{
		return (Padding == TSBSymmetricCipherPadding.cpPKCS5) ? 1 : 0;
	}
}
