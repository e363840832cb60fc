package ObnoRix.Base;

/**
 * SRP (Secure Remote Password, RFC 5054) verifier material: the group prime N, generator G, salt
 * and verifier V. It is no key of a cryptographic provider, so it signs and encrypts nothing.
 */
public class TElSRPKeyMaterial extends TElPublicKeyMaterial
{
	protected byte[] FN = new byte[0];
	protected byte[] FG = new byte[0];
	protected byte[] FSalt = new byte[0];
	protected byte[] FVerifier = new byte[0];

	public TElSRPKeyMaterial(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
	{
		super(Manager, Prov);
	}

	public TElSRPKeyMaterial()
	{
		super((TElCustomCryptoProvider) null);
	}

	@Override
	public boolean GetValid()
	{
		return (FN.length > 0) && (FG.length > 0) && (FVerifier.length > 0);
	}

	@Override
	public int GetBits()
	{
		return SBCryptoProvBuiltInPKI.TrimParam(FN).length << 3;
	}

	public final byte[] GetN()
	{
		return FN;
	}

	public final byte[] GetG()
	{
		return FG;
	}

	public final byte[] GetSalt()
	{
		return FSalt;
	}
}
