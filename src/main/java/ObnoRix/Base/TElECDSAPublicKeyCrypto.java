package ObnoRix.Base;

/**
 * ECDSA signing and verification through a cryptographic provider; the signature is the DER SEQUENCE of r and s.
 */
public class TElECDSAPublicKeyCrypto extends TElPublicKeyCrypto
{

	public TElECDSAPublicKeyCrypto(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(OID, Manager, CryptoProvider);
	}

	public TElECDSAPublicKeyCrypto(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(Alg, Manager, CryptoProvider);
	}

	public TElECDSAPublicKeyCrypto(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(Manager, CryptoProvider);
	}

	public TElECDSAPublicKeyCrypto(byte[] OID, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(OID, null, CryptoProvider);
	}

	public TElECDSAPublicKeyCrypto(int Alg, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(Alg, null, CryptoProvider);
	}

	public TElECDSAPublicKeyCrypto(TElCustomCryptoProvider CryptoProvider)
	{
		Initialize((TElCustomCryptoProviderManager) null, CryptoProvider);
	}

	public TElECDSAPublicKeyCrypto()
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
		if (!IsAlgorithmSupported__fpcvirtualclassmethod__(TElECDSAPublicKeyCrypto.class, OID))
			throw new EElPublicKeyCryptoError(SBStrUtils.Format("Unsupported algorithm: %s", new Object[] { SBStrUtils.OIDToStr(OID) }));
		Initialize(Manager, CryptoProvider);
		int SigAlg = SBConstants.GetAlgorithmByOID(OID, false);
		if (SBConstants.GetHashAlgorithmBySigAlgorithm(SigAlg) != 32767)
			FHashAlg = SBConstants.GetHashAlgorithmBySigAlgorithm(SigAlg);
	}

	@Override
	protected void Initialize(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		if (!IsAlgorithmSupported__fpcvirtualclassmethod__(TElECDSAPublicKeyCrypto.class, Alg))
			throw new EElPublicKeyCryptoError(SBStrUtils.Format("Unsupported algorithm: %d", new Object[] { Alg }));
		Initialize(Manager, CryptoProvider);
		if ((Alg != 29702) && (SBConstants.GetHashAlgorithmBySigAlgorithm(Alg) != 32767))
			FHashAlg = SBConstants.GetHashAlgorithmBySigAlgorithm(Alg);
	}

	@Override
	protected void Reset()
	{
		super.Reset();
		FHashAlg = 32767;
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElECDSAPublicKeyCrypto> cls, int Alg)
	{
		if (Alg == 29702)
			return true;
		byte[] OID = SBConstants.GetOIDBySigAlgorithm(Alg);
		return ((OID != null ? OID.length : 0) > 0) && IsAlgorithmSupported__fpcvirtualclassmethod__(cls, OID);
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElECDSAPublicKeyCrypto> cls, byte[] OID)
	{
		if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_EC_KEY)))
			return true;
		if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_ECDSA_SHA1)))
			return true;
		if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_ECDSA_SHA224)))
			return true;
		if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_ECDSA_SHA256)))
			return true;
		if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_ECDSA_SHA384)))
			return true;
		if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_ECDSA_SHA512)))
			return true;
		if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_ECDSA_RECOMMENDED)))
			return true;
		if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_ECDSA_SPECIFIED)))
			return true;
		return false;
	}

	protected static String GetName__fpcvirtualclassmethod__(Class<? extends TElECDSAPublicKeyCrypto> cls)
	{
		return "ECDSA";
	}

	protected static String GetDescription__fpcvirtualclassmethod__(Class<? extends TElECDSAPublicKeyCrypto> cls)
	{
		return "Implements ECDSA signing and verification";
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
			if ((Material != null) && !(Material instanceof TElECKeyMaterial))
				throw new EElPublicKeyCryptoError("Bad key material");
			FKeyMaterial = Material;
		}
	}

	public final void SetKeyMaterial(TElECKeyMaterial Material)
	{
		SetKeyMaterial((TElPublicKeyMaterial) Material);
	}

	protected final void CheckKey(boolean Secret)
	{
		if (!(FKeyMaterial instanceof TElECKeyMaterial))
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
		StartContext(TSBPublicKeyOperation.pkoSignDetached, 29702, null, 0, 0);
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
		StartContext(TSBPublicKeyOperation.pkoVerifyDetached, 29702, Signature, Index, SigSize);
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
		if (!(FKeyMaterial instanceof TElECKeyMaterial))
			throw new EElPublicKeyCryptoError("Bad key material");
		int QLen = (FKeyMaterial.GetBits() + 7) >>> 3;
		return ((QLen + 3) << 1) + 4;
	}
}
