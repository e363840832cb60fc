/*
 * Binds the GOST R 34.10-94 key algorithm to the base public-key machinery, which runs the
 * provider context. This class supplies the algorithm code, the key material class, the default
 * hash and the output size, and it declares signing support.
 */
package ObnoRix.Base;

/**
 * GOST R 34.10-94 signing and verification through a cryptographic provider; the signature is s followed by r, each as long as Q.
 */
public class TElGOST94PublicKeyCrypto extends TElPublicKeyCrypto
{

	/**
	 * Each constructor passes its arguments to an Initialize overload, with null for a missing
	 * manager, and the no-argument form passes null for both.
	 */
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
	protected void Reset()
	{
		super.Reset();
		// The default hash is looked up from the GOST R 34.11-94 OID rather than fixed. It is set
		// after super.Reset, so it replaces the base value.
		FHashAlg = SBConstants.GetHashAlgorithmByOID(TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3411_1994));
	}

	@Override
	protected int GetAlgorithm()
	{
		return 29700;
	}

	@Override
	protected Class<? extends TElPublicKeyMaterial> GetKeyMaterialClass()
	{
		return TElGOST94KeyMaterial.class;
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElGOST94PublicKeyCrypto> cls, int Alg)
	{
		// This returns true for the class's own algorithm code, or for any code that
		// IsSignatureAlgorithmSupported accepts.
		return (Alg == 29700) || IsSignatureAlgorithmSupported(cls, Alg);
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElGOST94PublicKeyCrypto> cls, byte[] OID)
	{
		// Only these two OIDs match: the bare key algorithm and the hash-with-signature pairing.
		// Anything else returns false.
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
	public boolean GetSupportsSigning()
	{
		return true;
	}

	@Override
	protected int EstimateOutputSize(byte[] InBuffer, int InIndex, int InSize, TSBPublicKeyOperation Operation)
	{
		CheckKeyMaterial();
		// Every operation gets twice the length of Q after TrimParam, so a 32-byte Q gives 64. The
		// cast throws ClassCastException unless the key material is a TElGOST94KeyMaterial.
		return SBCryptoProvBuiltInPKI.TrimParam(((TElGOST94KeyMaterial) FKeyMaterial).GetQ()).length << 1;
	}
}
