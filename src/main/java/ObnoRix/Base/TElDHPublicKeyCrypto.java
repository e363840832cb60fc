/*
 * Fixes the algorithm number and key material class for Diffie-Hellman and sizes outputs from the
 * prime P. The computation itself runs in the base class, through the provider this object is
 * initialized with.
 */
package ObnoRix.Base;

/**
 * Diffie-Hellman key agreement through a cryptographic provider: Encrypt gives the own public value G^X mod P, Decrypt the secret shared with the peer whose public value the key material holds as PeerY. Input, when given, replaces the own exponent X.
 */
public class TElDHPublicKeyCrypto extends TElPublicKeyCrypto
{

	/**
	 * Every constructor only forwards to Initialize. The forms without a manager pass null for it,
	 * and the casts select the overload that takes a manager and a provider.
	 */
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
	protected int GetAlgorithm()
	{
		return 29703;
	}

	@Override
	protected Class<? extends TElPublicKeyMaterial> GetKeyMaterialClass()
	{
		return TElDHKeyMaterial.class;
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElDHPublicKeyCrypto> cls, int Alg)
	{
		// Accepts its own number, 29703, and any number that IsSignatureAlgorithmSupported accepts
		// for this class.
		return (Alg == 29703) || IsSignatureAlgorithmSupported(cls, Alg);
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElDHPublicKeyCrypto> cls, byte[] OID)
	{
		// Only the one DH OID matches. Any other OID gives false.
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
	protected int EstimateOutputSize(byte[] InBuffer, int InIndex, int InSize, TSBPublicKeyOperation Operation)
	{
		// CheckKeyMaterial runs first because the cast and GetP need key material. Both the own
		// public value and the shared secret are reduced mod P, so each fits in the length of P as
		// TrimParam returns it. The operation argument is not used, so both directions get the
		// same size.
		CheckKeyMaterial();
		return SBCryptoProvBuiltInPKI.TrimParam(((TElDHKeyMaterial) FKeyMaterial).GetP()).length;
	}
}
