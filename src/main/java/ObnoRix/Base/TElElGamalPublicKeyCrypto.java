package ObnoRix.Base;

/**
 * Elgamal encryption, decryption, signing and verification through a cryptographic provider; ciphertexts and signatures are the DER SEQUENCE of their two values.
 */
public class TElElGamalPublicKeyCrypto extends TElPublicKeyCrypto
{

	public TElElGamalPublicKeyCrypto(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(OID, Manager, CryptoProvider);
	}

	public TElElGamalPublicKeyCrypto(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(Alg, Manager, CryptoProvider);
	}

	public TElElGamalPublicKeyCrypto(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(Manager, CryptoProvider);
	}

	public TElElGamalPublicKeyCrypto(byte[] OID, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(OID, null, CryptoProvider);
	}

	public TElElGamalPublicKeyCrypto(int Alg, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(Alg, null, CryptoProvider);
	}

	public TElElGamalPublicKeyCrypto(TElCustomCryptoProvider CryptoProvider)
	{
		Initialize((TElCustomCryptoProviderManager) null, CryptoProvider);
	}

	public TElElGamalPublicKeyCrypto()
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
		if (!IsAlgorithmSupported__fpcvirtualclassmethod__(TElElGamalPublicKeyCrypto.class, OID))
			throw new EElPublicKeyCryptoError(SBStrUtils.Format("Unsupported algorithm: %s", new Object[] { SBStrUtils.OIDToStr(OID) }));
		Initialize(Manager, CryptoProvider);
		int SigAlg = SBConstants.GetAlgorithmByOID(OID, false);
		if (SBConstants.GetHashAlgorithmBySigAlgorithm(SigAlg) != 32767)
			FHashAlg = SBConstants.GetHashAlgorithmBySigAlgorithm(SigAlg);
	}

	@Override
	protected void Initialize(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		if (!IsAlgorithmSupported__fpcvirtualclassmethod__(TElElGamalPublicKeyCrypto.class, Alg))
			throw new EElPublicKeyCryptoError(SBStrUtils.Format("Unsupported algorithm: %d", new Object[] { Alg }));
		Initialize(Manager, CryptoProvider);
		if ((Alg != 29699) && (SBConstants.GetHashAlgorithmBySigAlgorithm(Alg) != 32767))
			FHashAlg = SBConstants.GetHashAlgorithmBySigAlgorithm(Alg);
	}

	@Override
	protected void Reset()
	{
		super.Reset();
		FHashAlg = 28929;
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElElGamalPublicKeyCrypto> cls, int Alg)
	{
		if (Alg == 29699)
			return true;
		byte[] OID = SBConstants.GetOIDBySigAlgorithm(Alg);
		return ((OID != null ? OID.length : 0) > 0) && IsAlgorithmSupported__fpcvirtualclassmethod__(cls, OID);
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElElGamalPublicKeyCrypto> cls, byte[] OID)
	{
		return false;
	}

	protected static String GetName__fpcvirtualclassmethod__(Class<? extends TElElGamalPublicKeyCrypto> cls)
	{
		return "Elgamal";
	}

	protected static String GetDescription__fpcvirtualclassmethod__(Class<? extends TElElGamalPublicKeyCrypto> cls)
	{
		return "Implements Elgamal encryption and signing";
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
	public void SetKeyMaterial(TElPublicKeyMaterial Material)
	{
		if (!FBusy)
		{
			if ((Material != null) && !(Material instanceof TElElGamalKeyMaterial))
				throw new EElPublicKeyCryptoError("Bad key material");
			FKeyMaterial = Material;
		}
	}

	public final void SetKeyMaterial(TElElGamalKeyMaterial Material)
	{
		SetKeyMaterial((TElPublicKeyMaterial) Material);
	}

	protected final void CheckKey(boolean Secret)
	{
		if (!(FKeyMaterial instanceof TElElGamalKeyMaterial))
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
		StartContext(TSBPublicKeyOperation.pkoSignDetached, 29699, null, 0, 0);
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
		StartContext(TSBPublicKeyOperation.pkoVerifyDetached, 29699, Signature, Index, SigSize);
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
	protected void EncryptInit()
	{
		if (!GetSupportsEncryption())
			throw new EElPublicKeyCryptoError("Unsupported operation");
		CheckKey(false);
		StartContext(TSBPublicKeyOperation.pkoEncrypt, 29699, null, 0, 0);
	}

	@Override
	protected void EncryptUpdate(byte[] Buffer, int Index, int Size)
	{
		UpdateContext(TSBPublicKeyOperation.pkoEncrypt, Buffer, Index, Size);
	}

	@Override
	protected void EncryptFinal()
	{
		FinishContext(TSBPublicKeyOperation.pkoEncrypt);
	}

	@Override
	protected void DecryptInit()
	{
		if (!GetSupportsEncryption())
			throw new EElPublicKeyCryptoError("Unsupported operation");
		CheckKey(true);
		StartContext(TSBPublicKeyOperation.pkoDecrypt, 29699, null, 0, 0);
	}

	@Override
	protected void DecryptUpdate(byte[] Buffer, int Index, int Size)
	{
		UpdateContext(TSBPublicKeyOperation.pkoDecrypt, Buffer, Index, Size);
	}

	@Override
	protected void DecryptFinal()
	{
		FinishContext(TSBPublicKeyOperation.pkoDecrypt);
	}

	@Override
	protected int EstimateOutputSize(byte[] InBuffer, int InIndex, int InSize, TSBPublicKeyOperation Operation)
	{
		if (!(FKeyMaterial instanceof TElElGamalKeyMaterial))
			throw new EElPublicKeyCryptoError("Bad key material");
		int PLen = (FKeyMaterial.GetBits() + 7) >>> 3;
		if (Operation == TSBPublicKeyOperation.pkoDecrypt)
			return PLen;
		return ((PLen + 3) << 1) + 4;
	}
}
