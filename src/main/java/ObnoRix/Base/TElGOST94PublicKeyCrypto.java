package ObnoRix.Base;

/**
 * GOST R 34.10-94 signing and verification through a cryptographic provider; the signature is s followed by r, each as long as Q.
 */
public class TElGOST94PublicKeyCrypto extends TElPublicKeyCrypto
{

	public TElGOST94PublicKeyCrypto(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(OID, Manager, CryptoProvider);
	}

	public TElGOST94PublicKeyCrypto(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(Alg, Manager, CryptoProvider);
	}

	public TElGOST94PublicKeyCrypto(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(Manager, CryptoProvider);
	}

	public TElGOST94PublicKeyCrypto(byte[] OID, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(OID, null, CryptoProvider);
	}

	public TElGOST94PublicKeyCrypto(int Alg, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(Alg, null, CryptoProvider);
	}

	public TElGOST94PublicKeyCrypto(TElCustomCryptoProvider CryptoProvider)
	{
		Initialize((TElCustomCryptoProviderManager) null, CryptoProvider);
	}

	public TElGOST94PublicKeyCrypto()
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
		if (!IsAlgorithmSupported__fpcvirtualclassmethod__(TElGOST94PublicKeyCrypto.class, OID))
			throw new EElPublicKeyCryptoError(SBStrUtils.Format("Unsupported algorithm: %s", new Object[] { SBStrUtils.OIDToStr(OID) }));
		Initialize(Manager, CryptoProvider);
		int SigAlg = SBConstants.GetAlgorithmByOID(OID, false);
		if (SBConstants.GetHashAlgorithmBySigAlgorithm(SigAlg) != 32767)
			FHashAlg = SBConstants.GetHashAlgorithmBySigAlgorithm(SigAlg);
	}

	@Override
	protected void Initialize(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		if (!IsAlgorithmSupported__fpcvirtualclassmethod__(TElGOST94PublicKeyCrypto.class, Alg))
			throw new EElPublicKeyCryptoError(SBStrUtils.Format("Unsupported algorithm: %d", new Object[] { Alg }));
		Initialize(Manager, CryptoProvider);
		if ((Alg != 29700) && (SBConstants.GetHashAlgorithmBySigAlgorithm(Alg) != 32767))
			FHashAlg = SBConstants.GetHashAlgorithmBySigAlgorithm(Alg);
	}

	@Override
	protected void Reset()
	{
		super.Reset();
		FHashAlg = SBConstants.GetHashAlgorithmByOID(TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3411_1994));
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElGOST94PublicKeyCrypto> cls, int Alg)
	{
		if (Alg == 29700)
			return true;
		byte[] OID = SBConstants.GetOIDBySigAlgorithm(Alg);
		return ((OID != null ? OID.length : 0) > 0) && IsAlgorithmSupported__fpcvirtualclassmethod__(cls, OID);
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElGOST94PublicKeyCrypto> cls, byte[] OID)
	{
		if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3410_1994)))
			return true;
		if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3411_1994_WITH_GOST_R3410_1994)))
			return true;
		return false;
	}

	protected static String GetName__fpcvirtualclassmethod__(Class<? extends TElGOST94PublicKeyCrypto> cls)
	{
		return "GOST R 34.10-94";
	}

	protected static String GetDescription__fpcvirtualclassmethod__(Class<? extends TElGOST94PublicKeyCrypto> cls)
	{
		return "Implements GOST R 34.10-94 signing and verification";
	}

	@Override
	public boolean GetSupportsEncryption()
	{
		return false;
	}

	@Override
	public boolean GetSupportsSigning()
	{
		return true;
	}

	@Override
	public void SetKeyMaterial(TElPublicKeyMaterial Material)
	{
		if (!FBusy)
		{
			if ((Material != null) && !(Material instanceof TElGOST94KeyMaterial))
				throw new EElPublicKeyCryptoError("Bad key material");
			FKeyMaterial = Material;
		}
	}

	public final void SetKeyMaterial(TElGOST94KeyMaterial Material)
	{
		SetKeyMaterial((TElPublicKeyMaterial) Material);
	}

	protected final void CheckKey(boolean Secret)
	{
		if (!(FKeyMaterial instanceof TElGOST94KeyMaterial))
			throw new EElPublicKeyCryptoError("Bad key material");
		if (Secret ? !FKeyMaterial.GetIsSecretKey() : !FKeyMaterial.GetIsPublicKey())
			throw new EElPublicKeyCryptoError(Secret ? "Secret key not found" : "Public key not found");
	}

	@Override
	protected void AdjustContextProps(TElCPParameters Params)
	{
		super.AdjustContextProps(Params);
		if (FHashAlg != 32767)
			Params.Add(TBufferTypeConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), SBConstants.GetOIDByHashAlgorithm(FHashAlg), (byte) 0);
	}

	@Override
	protected void SignInit(boolean Detached)
	{
		if (!GetSupportsSigning())
			throw new EElPublicKeyCryptoError("Unsupported operation");
		if (!Detached)
			throw new EElPublicKeyCryptoError("Only detached signatures are supported");
		CheckKey(true);
		StartContext(TSBPublicKeyOperation.pkoSignDetached, 29700, null, 0, 0);
	}

	@Override
	protected void SignUpdate(byte[] Buffer, int Index, int Size)
	{
		UpdateContext(TSBPublicKeyOperation.pkoSignDetached, Buffer, Index, Size);
	}

	@Override
	protected void SignFinal()
	{
		FinishContext(TSBPublicKeyOperation.pkoSignDetached);
	}

	@Override
	protected void VerifyInit(boolean Detached, byte[] Signature, int Index, int SigSize)
	{
		if (!GetSupportsSigning())
			throw new EElPublicKeyCryptoError("Unsupported operation");
		if (!Detached)
			throw new EElPublicKeyCryptoError("Only detached signatures are supported");
		CheckKey(false);
		StartContext(TSBPublicKeyOperation.pkoVerifyDetached, 29700, Signature, Index, SigSize);
	}

	@Override
	protected void VerifyUpdate(byte[] Buffer, int Index, int Size)
	{
		UpdateContext(TSBPublicKeyOperation.pkoVerifyDetached, Buffer, Index, Size);
	}

	@Override
	protected TSBPublicKeyVerificationResult VerifyFinal()
	{
		return FinishContext(TSBPublicKeyOperation.pkoVerifyDetached);
	}

	@Override
	protected int EstimateOutputSize(byte[] InBuffer, int InIndex, int InSize, TSBPublicKeyOperation Operation)
	{
		if (!(FKeyMaterial instanceof TElGOST94KeyMaterial))
			throw new EElPublicKeyCryptoError("Bad key material");
		return SBCryptoProvBuiltInPKI.TrimParam(((TElGOST94KeyMaterial) FKeyMaterial).GetQ()).length << 1;
	}
}
