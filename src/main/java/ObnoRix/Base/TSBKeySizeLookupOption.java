package ObnoRix.Base;

/**
 * Public key size criterion of a certificate lookup: at most the minimum, at least the maximum, or between the two.
 */
public enum TSBKeySizeLookupOption
{
	ksloSmaller, ksloGreater, ksloBetween;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
