package ObnoRix.Base;

/**
 * Operation of a public-key crypto object; ordinals 2 and 4 are the non-detached sign and verify.
 */
public enum TSBPublicKeyOperation
{
	pkoEncrypt, pkoDecrypt, pkoSign, pkoSignDetached, pkoVerify, pkoVerifyDetached, pkoDecryptKey;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
