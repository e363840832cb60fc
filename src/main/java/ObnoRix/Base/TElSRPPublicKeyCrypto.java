/*
 * Binds SRP key material to the public-key crypto framework without performing any cryptographic
 * operation. Each constructor forwards whatever OID or algorithm number, manager and provider it
 * gets to Initialize, passing null for those it lacks. The class reports algorithm 29707 and
 * TElSRPKeyMaterial as its key class, accepts no OID, and rejects output-size estimation with an
 * exception.
 */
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
		// Both manager and provider are null here; the casts pick the two-argument Initialize
		// overload that a bare null could not.
		Initialize((TElCustomCryptoProviderManager) null, (TElCustomCryptoProvider) null);
	}

	@Override
	protected int GetAlgorithm()
	{
		return 29707;
	}

	@Override
	protected Class<? extends TElPublicKeyMaterial> GetKeyMaterialClass()
	{
		return TElSRPKeyMaterial.class;
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSRPPublicKeyCrypto> cls, int Alg)
	{
		// Besides 29707 itself, any algorithm that IsSignatureAlgorithmSupported accepts for this
		// class also counts as supported.
		return (Alg == 29707) || IsSignatureAlgorithmSupported(cls, Alg);
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSRPPublicKeyCrypto> cls, byte[] OID)
	{
		// No OID maps to this class, whatever its contents.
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
	protected int EstimateOutputSize(byte[] InBuffer, int InIndex, int InSize, TSBPublicKeyOperation Operation)
	{
		// CheckKeyMaterial runs before the throw, so any error it raises takes precedence over the
		// unsupported-operation error.
		CheckKeyMaterial();
		throw new EElPublicKeyCryptoError("Unsupported operation");
	}
}
