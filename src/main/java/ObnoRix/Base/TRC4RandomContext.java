package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * An RC4 keystream used as a source of random bytes, keyed from SBRandom by SBMath.LRC4Init.
 */
public class TRC4RandomContext extends FpcBaseRecordType
{
	public TRC4Context Context = new TRC4Context();
}
