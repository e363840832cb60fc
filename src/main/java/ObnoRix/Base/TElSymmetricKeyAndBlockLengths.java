package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * Default key and block lengths (in bytes) of a symmetric algorithm, filled in by
 * GetDefaultKeyAndBlockLengths.
 */
public class TElSymmetricKeyAndBlockLengths extends TObject
{
	public int KeyLen;
	public int BlockLen;
}
