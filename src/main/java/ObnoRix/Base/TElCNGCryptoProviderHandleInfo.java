package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * One CNG storage provider handle tracked by TElCNGCryptoProviderHandleManager, with the number of
 * holders that still use it; an entry starts with one holder, the one that opened it.
 */
public class TElCNGCryptoProviderHandleInfo extends TObject
{
	protected long FHandle;
	protected int FRefCount;

	public TElCNGCryptoProviderHandleInfo(long Handle)
	{
		FHandle = Handle;
		FRefCount = 1;
	}
}
