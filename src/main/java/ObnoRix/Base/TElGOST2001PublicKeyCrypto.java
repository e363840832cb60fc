/*
 * Binds the GOST R 34.10-2001 key algorithm to the base public-key machinery. The base class
 * drives the provider context, and this class supplies the algorithm code, the key material class,
 * the default hash and the three wrapping parameters. UKM, EphemeralKey and CEKMAC go into the
 * context through AdjustContextProps. EncryptFinal copies UKM and CEKMAC back out once wrapping
 * finishes. Their setters take effect only while no operation is running.
 */
package ObnoRix.Base;

/**
 * GOST R 34.10-2001 signing and verification (s followed by r) and key wrapping (RFC 4357) through a cryptographic provider. Encrypt wraps a content encryption key for the peer whose public key EphemeralKey holds, and leaves the UKM used and the MAC of the wrapped key in UKM and CEKMAC; Decrypt unwraps with the UKM, CEKMAC and the sender's EphemeralKey.
 */
public class TElGOST2001PublicKeyCrypto extends TElPublicKeyCrypto
{
	protected byte[] FUKM = new byte[0];
	protected byte[] FEphemeralKey = new byte[0];
	protected byte[] FCEKMAC = new byte[0];

	/**
	 * Each constructor passes its arguments to an Initialize overload, and the forms without a
	 * manager pass null for it.
	 */
	public TElGOST2001PublicKeyCrypto(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(OID, Manager, CryptoProvider);
	}

	public TElGOST2001PublicKeyCrypto(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(Alg, Manager, CryptoProvider);
	}

	public TElGOST2001PublicKeyCrypto(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(Manager, CryptoProvider);
	}

	public TElGOST2001PublicKeyCrypto(byte[] OID, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(OID, null, CryptoProvider);
	}

	public TElGOST2001PublicKeyCrypto(int Alg, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(Alg, null, CryptoProvider);
	}

	public TElGOST2001PublicKeyCrypto(TElCustomCryptoProvider CryptoProvider)
	{
		Initialize((TElCustomCryptoProviderManager) null, CryptoProvider);
	}

	/**
	 * The casts select the Initialize overload that takes a manager and a provider, because bare
	 * null arguments carry no type.
	 */
	public TElGOST2001PublicKeyCrypto()
	{
		Initialize((TElCustomCryptoProviderManager) null, (TElCustomCryptoProvider) null);
	}

	@Override
	protected void Reset()
	{
		super.Reset();
		// The hash is set after super.Reset, so this value replaces anything the base reset
		// assigns.
		FHashAlg = 28940;
	}

	@Override
	protected int GetAlgorithm()
	{
		return 29706;
	}

	@Override
	protected Class<? extends TElPublicKeyMaterial> GetKeyMaterialClass()
	{
		return TElGOST2001KeyMaterial.class;
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElGOST2001PublicKeyCrypto> cls, int Alg)
	{
		// This returns true for the class's own algorithm code, and also for any code that
		// IsSignatureAlgorithmSupported accepts.
		return (Alg == 29706) || IsSignatureAlgorithmSupported(cls, Alg);
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElGOST2001PublicKeyCrypto> cls, byte[] OID)
	{
		// Only these two OIDs match: the bare key algorithm and the hash-with-signature pairing.
		// Any other content returns false.
		if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3410_2001)))
			return true;
		if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3411_1994_WITH_GOST_R3410_2001)))
			return true;
		return false;
	}

	protected static String GetName__fpcvirtualclassmethod__(Class<? extends TElGOST2001PublicKeyCrypto> cls)
	{
		return "GOST R 34.10-2001";
	}

	protected static String GetDescription__fpcvirtualclassmethod__(Class<? extends TElGOST2001PublicKeyCrypto> cls)
	{
		return "Implements GOST R 34.10-2001 signing, verification and key wrapping";
	}

	@Override
	public boolean GetSupportsEncryption()
	{
		return true;
	}

	@Override
	public boolean GetSupportsSigning()
	{
		return true;
	}

	@Override
	protected int EstimateOutputSize(byte[] InBuffer, int InIndex, int InSize, TSBPublicKeyOperation Operation)
	{
		// The key material check runs before any sizing. Wrapping and unwrapping estimate at least
		// 32 bytes, so 16 input bytes give 32 and 48 give 48. Every other operation gets a fixed
		// 64.
		CheckKeyMaterial();
		if ((Operation == TSBPublicKeyOperation.pkoEncrypt) || (Operation == TSBPublicKeyOperation.pkoDecrypt))
			return Math.max(InSize, 32);
		return 64;
	}

	@Override
	protected void AdjustContextProps(TElCPParameters Params)
	{
		super.AdjustContextProps(Params);
		// All three values are added as they stand when the context is set up, so UKM,
		// EphemeralKey and CEKMAC must be set before an operation starts.
		Params.Add(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_GOST3410_UKM), FUKM, (byte) 0);
		Params.Add(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_GOST3410_EPHEMERAL_KEY), FEphemeralKey, (byte) 0);
		Params.Add(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_GOST3410_CEK_MAC), FCEKMAC, (byte) 0);
	}

	/**
	 * Keeps the UKM and the MAC that the wrapping used before the context is released.
	 */
	@Override
	protected void EncryptFinal()
	{
		try
		{
			// The properties are read after FinishContext and before the finally block releases
			// FContext. The release also runs when finishing or reading throws.
			FinishContext(TSBPublicKeyOperation.pkoEncrypt, false);
			FUKM = FContext.GetContextProp(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_GOST3410_UKM), SBUtils.EmptyBuffer());
			FCEKMAC = FContext.GetContextProp(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_GOST3410_CEK_MAC), SBUtils.EmptyBuffer());
		}
		finally
		{
			ReleaseContext();
		}
	}

	/**
	 * This returns the stored array itself, so changes the caller makes to it reach the next
	 * operation.
	 */
	public final byte[] TElGOST2001PublicKeyCrypto$UKM$public$getter$2299()
	{
		return FUKM;
	}

	public final void TElGOST2001PublicKeyCrypto$UKM$public$setter$2300(byte[] Value)
	{
		// While FBusy is set, the value is dropped without any error, so it cannot alter an
		// operation in progress.
		if (!FBusy)
			FUKM = SBUtils.CloneArray(Value);
	}

	public final byte[] TElGOST2001PublicKeyCrypto$CEKMAC$public$getter$2303()
	{
		return FCEKMAC;
	}

	public final void TElGOST2001PublicKeyCrypto$CEKMAC$public$setter$2304(byte[] Value)
	{
		if (!FBusy)
			FCEKMAC = SBUtils.CloneArray(Value);
	}

	public final void TElGOST2001PublicKeyCrypto$EphemeralKey$public$setter$2308(byte[] Value)
	{
		if (!FBusy)
			FEphemeralKey = SBUtils.CloneArray(Value);
	}
}
