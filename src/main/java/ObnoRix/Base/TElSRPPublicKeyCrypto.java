package ObnoRix.Base;

/**
 * Holds SRP key material for the objects that dispatch on the key type; SRP is a password protocol, so this object neither signs nor encrypts.
 */
public class TElSRPPublicKeyCrypto extends TElPublicKeyCrypto
{

	public TElSRPPublicKeyCrypto(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(OID, Manager, CryptoProvider);
	}

	public TElSRPPublicKeyCrypto(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(Alg, Manager, CryptoProvider);
	}

	public TElSRPPublicKeyCrypto(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(Manager, CryptoProvider);
	}

	public TElSRPPublicKeyCrypto(byte[] OID, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(OID, null, CryptoProvider);
	}

	public TElSRPPublicKeyCrypto(int Alg, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(Alg, null, CryptoProvider);
	}

	public TElSRPPublicKeyCrypto(TElCustomCryptoProvider CryptoProvider)
	{
		Initialize((TElCustomCryptoProviderManager) null, CryptoProvider);
	}

	public TElSRPPublicKeyCrypto()
	{
		Initialize((TElCustomCryptoProviderManager) null, (TElCustomCryptoProvider) null);
	}

	@Override
	protected void Initialize(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		super.Initialize(Manager, CryptoProvider);
		Reset();
	}

	@Override
	protected void Initialize(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		if (!IsAlgorithmSupported__fpcvirtualclassmethod__(TElSRPPublicKeyCrypto.class, OID))
			throw new EElPublicKeyCryptoError(SBStrUtils.Format("Unsupported algorithm: %s", new Object[] { SBStrUtils.OIDToStr(OID) }));
		Initialize(Manager, CryptoProvider);
		int SigAlg = SBConstants.GetAlgorithmByOID(OID, false);
		if (SBConstants.GetHashAlgorithmBySigAlgorithm(SigAlg) != 32767)
			FHashAlg = SBConstants.GetHashAlgorithmBySigAlgorithm(SigAlg);
	}

	@Override
	protected void Initialize(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		if (!IsAlgorithmSupported__fpcvirtualclassmethod__(TElSRPPublicKeyCrypto.class, Alg))
			throw new EElPublicKeyCryptoError(SBStrUtils.Format("Unsupported algorithm: %d", new Object[] { Alg }));
		Initialize(Manager, CryptoProvider);
		if ((Alg != 29707) && (SBConstants.GetHashAlgorithmBySigAlgorithm(Alg) != 32767))
			FHashAlg = SBConstants.GetHashAlgorithmBySigAlgorithm(Alg);
	}

	@Override
	protected void Reset()
	{
		super.Reset();
		FHashAlg = 32767;
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSRPPublicKeyCrypto> cls, int Alg)
	{
		if (Alg == 29707)
			return true;
		byte[] OID = SBConstants.GetOIDBySigAlgorithm(Alg);
		return ((OID != null ? OID.length : 0) > 0) && IsAlgorithmSupported__fpcvirtualclassmethod__(cls, OID);
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSRPPublicKeyCrypto> cls, byte[] OID)
	{
		return false;
	}

	protected static String GetName__fpcvirtualclassmethod__(Class<? extends TElSRPPublicKeyCrypto> cls)
	{
		return "SRP";
	}

	protected static String GetDescription__fpcvirtualclassmethod__(Class<? extends TElSRPPublicKeyCrypto> cls)
	{
		return "SRP key holder; no public-key operations";
	}

	@Override
	public boolean GetSupportsEncryption()
	{
		return false;
	}

	@Override
	public boolean GetSupportsSigning()
	{
		return false;
	}

	@Override
	public void SetKeyMaterial(TElPublicKeyMaterial Material)
	{
		if (!FBusy)
		{
			if ((Material != null) && !(Material instanceof TElSRPKeyMaterial))
				throw new EElPublicKeyCryptoError("Bad key material");
			FKeyMaterial = Material;
		}
	}

	public final void SetKeyMaterial(TElSRPKeyMaterial Material)
	{
		SetKeyMaterial((TElPublicKeyMaterial) Material);
	}

	protected final void CheckKey(boolean Secret)
	{
		if (!(FKeyMaterial instanceof TElSRPKeyMaterial))
			throw new EElPublicKeyCryptoError("Bad key material");
		if (Secret ? !FKeyMaterial.GetIsSecretKey() : !FKeyMaterial.GetIsPublicKey())
			throw new EElPublicKeyCryptoError(Secret ? "Secret key not found" : "Public key not found");
	}

	@Override
	protected int EstimateOutputSize(byte[] InBuffer, int InIndex, int InSize, TSBPublicKeyOperation Operation)
	{
		if (!(FKeyMaterial instanceof TElSRPKeyMaterial))
			throw new EElPublicKeyCryptoError("Bad key material");
		throw new EElPublicKeyCryptoError("Unsupported operation");
	}
}
