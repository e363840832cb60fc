package ObnoRix.Base;

/**
 * A key held by Windows CryptoAPI: FHandle is its HCRYPTKEY, 0 while no key is loaded. The key
 * containers that give such keys are Windows' own; contexts work on a duplicate of the handle.
 */
public abstract class TElWin32CryptoKey extends TElCustomCryptoKey
{
	protected long FHandle;

	public TElWin32CryptoKey(TElCustomCryptoProvider CryptoProvider)
	{
		super(CryptoProvider);
	}
}
