package ObnoRix.Base;

/**
 * RC4 through a crypto provider. The number of keystream bytes to drop goes to the provider's
 * context with the other initialization parameters (see TElSymmetricCrypto.InitializeEncryption).
 */
public class TElRC4SymmetricCrypto extends TElSymmetricCrypto
{
	protected int FSkipKeystreamBytes;

	public TElRC4SymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		super(AlgID, Mode, Manager, CryptoProvider);
	}

	public TElRC4SymmetricCrypto(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
	{
		super(AlgOID, Mode, CryptoProvider);
	}

	public TElRC4SymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
	{
		super(28673, Mode, CryptoProvider);
	}

	public final int SBSymmetricCrypto$$1004GetSkipKeystreamBytes$public()
	{
		return FSkipKeystreamBytes;
	}

	public final void SBSymmetricCrypto$$1005SetSkipKeystreamBytes$public(int Value)
	{
		FSkipKeystreamBytes = Value;
	}
}
