package ObnoRix.Base;

/**
 * Operation on a built-in public-key engine; ordinals 2 and 4 are the non-detached sign and verify.
 */
public enum TSBBuiltInPublicKeyOperation
{
	pkoEncrypt, pkoDecrypt, pkoSign, pkoSignDetached, pkoVerify, pkoVerifyDetached;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
