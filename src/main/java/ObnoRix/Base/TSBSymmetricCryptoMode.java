package ObnoRix.Base;

/**
 * Mode of operation of TElSymmetricCrypto. The ordinals agree with SBSymmetricCrypto's
 * conversions: 3 (CTR) and 4 (CFB8) keep output size equal to input, 5 (GCM) and 6 (CCM) are
 * the AEAD modes, and 6 alone takes the CCM size fields.
 */
public enum TSBSymmetricCryptoMode
{
	cmDefault, cmECB, cmCBC, cmCTR, cmCFB8, cmGCM, cmCCM;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
