package ObnoRix.Base;

/**
 * Which engine a built-in context wraps; the ordinals follow the engine fields: 1 symmetric cipher, 2 public key, 3 hash.
 */
public enum TSBBuiltInCryptoContextType
{
	cctUndefined, cctSymCrypto, cctPKICrypto, cctHash;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
