package ObnoRix.Base;

/**
 * Diffie-Hellman key agreement through a cryptographic provider: Encrypt gives the own public value G^X mod P, Decrypt the secret shared with the peer whose public value the key material holds as PeerY. Input, when given, replaces the own exponent X.
 */
public class TElDHPublicKeyCrypto extends TElPublicKeyCrypto
{

	public TElDHPublicKeyCrypto(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(OID, Manager, CryptoProvider);
	}

	public TElDHPublicKeyCrypto(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(Alg, Manager, CryptoProvider);
	}

	public TElDHPublicKeyCrypto(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(Manager, CryptoProvider);
	}

	public TElDHPublicKeyCrypto(byte[] OID, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(OID, null, CryptoProvider);
	}

	public TElDHPublicKeyCrypto(int Alg, TElCustomCryptoProvider CryptoProvider)
	{
		Initialize(Alg, null, CryptoProvider);
	}

	public TElDHPublicKeyCrypto(TElCustomCryptoProvider CryptoProvider)
	{
		Initialize((TElCustomCryptoProviderManager) null, CryptoProvider);
	}

	public TElDHPublicKeyCrypto()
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
		if (!IsAlgorithmSupported__fpcvirtualclassmethod__(TElDHPublicKeyCrypto.class, OID))
			throw new EElPublicKeyCryptoError(SBStrUtils.Format("Unsupported algorithm: %s", new Object[] { SBStrUtils.OIDToStr(OID) }));
		Initialize(Manager, CryptoProvider);
		int SigAlg = SBConstants.GetAlgorithmByOID(OID, false);
		if (SBConstants.GetHashAlgorithmBySigAlgorithm(SigAlg) != 32767)
			FHashAlg = SBConstants.GetHashAlgorithmBySigAlgorithm(SigAlg);
	}

	@Override
	protected void Initialize(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		if (!IsAlgorithmSupported__fpcvirtualclassmethod__(TElDHPublicKeyCrypto.class, Alg))
			throw new EElPublicKeyCryptoError(SBStrUtils.Format("Unsupported algorithm: %d", new Object[] { Alg }));
		Initialize(Manager, CryptoProvider);
		if ((Alg != 29703) && (SBConstants.GetHashAlgorithmBySigAlgorithm(Alg) != 32767))
			FHashAlg = SBConstants.GetHashAlgorithmBySigAlgorithm(Alg);
	}

	@Override
	protected void Reset()
	{
		super.Reset();
		FHashAlg = 32767;
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElDHPublicKeyCrypto> cls, int Alg)
	{
		if (Alg == 29703)
			return true;
		byte[] OID = SBConstants.GetOIDBySigAlgorithm(Alg);
		return ((OID != null ? OID.length : 0) > 0) && IsAlgorithmSupported__fpcvirtualclassmethod__(cls, OID);
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElDHPublicKeyCrypto> cls, byte[] OID)
	{
		if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_DH)))
			return true;
		return false;
	}

	protected static String GetName__fpcvirtualclassmethod__(Class<? extends TElDHPublicKeyCrypto> cls)
	{
		return "DH";
	}

	protected static String GetDescription__fpcvirtualclassmethod__(Class<? extends TElDHPublicKeyCrypto> cls)
	{
		return "Implements Diffie-Hellman key agreement";
	}

	@Override
	public boolean GetSupportsEncryption()
	{
		return true;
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
			if ((Material != null) && !(Material instanceof TElDHKeyMaterial))
				throw new EElPublicKeyCryptoError("Bad key material");
			FKeyMaterial = Material;
		}
	}

	public final void SetKeyMaterial(TElDHKeyMaterial Material)
	{
		SetKeyMaterial((TElPublicKeyMaterial) Material);
	}

	protected final void CheckKey(boolean Secret)
	{
		if (!(FKeyMaterial instanceof TElDHKeyMaterial))
			throw new EElPublicKeyCryptoError("Bad key material");
		if (Secret ? !FKeyMaterial.GetIsSecretKey() : !FKeyMaterial.GetIsPublicKey())
			throw new EElPublicKeyCryptoError(Secret ? "Secret key not found" : "Public key not found");
	}

	@Override
	protected void EncryptInit()
	{
		if (!GetSupportsEncryption())
			throw new EElPublicKeyCryptoError("Unsupported operation");
		CheckKey(false);
		StartContext(TSBPublicKeyOperation.pkoEncrypt, 29703, null, 0, 0);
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
		StartContext(TSBPublicKeyOperation.pkoDecrypt, 29703, null, 0, 0);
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
		if (!(FKeyMaterial instanceof TElDHKeyMaterial))
			throw new EElPublicKeyCryptoError("Bad key material");
		return SBCryptoProvBuiltInPKI.TrimParam(((TElDHKeyMaterial) FKeyMaterial).GetP()).length;
	}
}
