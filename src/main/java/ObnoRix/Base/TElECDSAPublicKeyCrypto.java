/*
 * Fixes the ECDSA algorithm number and the EC key material class, and estimates the DER signature
 * size from the key's bit size. Signing and verification run in the base class through the
 * provider. This class does not override Reset, so FHashAlg keeps the value the base Reset sets.
 */
package ObnoRix.Base;

/**
 * ECDSA signing and verification through a cryptographic provider; the signature is the DER SEQUENCE of r and s.
 */
public class TElECDSAPublicKeyCrypto extends TElPublicKeyCrypto
{

	/**
	 * Every constructor only forwards to Initialize. The forms without a manager pass null for it,
	 * and the casts select the overload that takes a manager and a provider.
	 */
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
	protected int GetAlgorithm()
	{
		return 29702;
	}

	@Override
	protected Class<? extends TElPublicKeyMaterial> GetKeyMaterialClass()
	{
		return TElECKeyMaterial.class;
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElECDSAPublicKeyCrypto> cls, int Alg)
	{
		// Accepts its own number, 29702, and any number that IsSignatureAlgorithmSupported accepts
		// for this class.
		return (Alg == 29702) || IsSignatureAlgorithmSupported(cls, Alg);
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElECDSAPublicKeyCrypto> cls, byte[] OID)
	{
		// The plain EC key OID selects this class, and so do the OIDs of ECDSA with SHA-1,
		// SHA-224, SHA-256, SHA-384 and SHA-512 and the recommended and specified forms.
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
	public boolean GetSupportsSigning()
	{
		return true;
	}

	@Override
	protected int EstimateOutputSize(byte[] InBuffer, int InIndex, int InSize, TSBPublicKeyOperation Operation)
	{
		CheckKeyMaterial();
		// The key's bit size, rounded up to whole bytes, is taken as the size of r and s, and the
		// same formula as DSA adds the DER overhead. A 256-bit key gives QLen 32 and (35 << 1) + 4
		// = 74 bytes.
		int QLen = (FKeyMaterial.GetBits() + 7) >>> 3;
		return ((QLen + 3) << 1) + 4;
	}
}
