package ObnoRix.Base;

/**
 * Operation a built-in context was started for; ordinals 1 to 6 are the public-key operations that EstimateOutputSize maps.
 */
public enum TSBBuiltInCryptoContextOperation
{
	ccoUndefined, ccoEncrypt, ccoDecrypt, ccoSign, ccoVerify, ccoSignDetached, ccoVerifyDetached, ccoHash;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
