package ObnoRix.Base;

/**
 * Operation of a public-key crypto object; the working thread dispatches on ordinals 0 to 5.
 */
public enum TSBPublicKeyOperation
{
	pkoEncrypt, pkoDecrypt, pkoSign, pkoVerify, pkoSignDetached, pkoVerifyDetached, pkoDecryptKey;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
