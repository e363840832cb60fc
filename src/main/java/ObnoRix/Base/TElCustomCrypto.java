package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * Common base of the high-level crypto objects (symmetric and public-key), which run their
 * operations through a cryptographic provider.
 */
public abstract class TElCustomCrypto extends TObject
{
	public TElCustomCrypto()
	{
		super();
	}
}
