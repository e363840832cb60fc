package ObnoRix.Base;

/**
 * Mode of operation of the built-in ciphers. Ordinal 4 (CFB8) is the mode in which GOST key
 * meshing runs, and 5 (CCM) and 6 (GCM) are the AEAD modes, 5 alone taking the CCM size fields.
 */
public enum TSBBuiltInSymmetricCryptoMode
{
	cmDefault, cmECB, cmCBC, cmCTR, cmCFB8, cmCCM, cmGCM;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
