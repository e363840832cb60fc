/*
 * Adapts the generic public-key crypto base to Elgamal. It reports algorithm 29699, uses
 * TElElGamalKeyMaterial as its key material, and supports both encryption and signing. Buffer
 * sizes are worked out from the key's bit length through EstimateOutputSize.
 */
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
	protected void Reset()
	{
		super.Reset();
		// This runs after the base reset, so 28929 replaces whatever hash identifier the base set.
		FHashAlg = 28929;
	}

	@Override
	protected int GetAlgorithm()
	{
		return 29699;
	}

	@Override
	protected Class<? extends TElPublicKeyMaterial> GetKeyMaterialClass()
	{
		return TElElGamalKeyMaterial.class;
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElElGamalPublicKeyCrypto> cls, int Alg)
	{
		// Besides 29699, any identifier that the signature-algorithm check accepts also counts as
		// supported.
		return (Alg == 29699) || IsSignatureAlgorithmSupported(cls, Alg);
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
	protected int EstimateOutputSize(byte[] InBuffer, int InIndex, int InSize, TSBPublicKeyOperation Operation)
	{
		CheckKeyMaterial();
		// The bit length is rounded up to whole bytes. For example, a 1024-bit key gives 128, so
		// decryption needs 128 bytes and every other operation needs ((128 + 5) << 1) + 4 = 270.
		int PLen = (FKeyMaterial.GetBits() + 7) >>> 3;
		if (Operation == TSBPublicKeyOperation.pkoDecrypt)
			return PLen;
		return ((PLen + 5) << 1) + 4;
	}
}
