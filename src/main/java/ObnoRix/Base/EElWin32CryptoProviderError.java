package ObnoRix.Base;

/**
 * Raised by the Win32 crypto provider, its keys and contexts.
 */
public class EElWin32CryptoProviderError extends EElCryptoProviderError
{
	public EElWin32CryptoProviderError(String Message)
	{
		super(Message);
	}

	/**
	 * The message is a Format pattern filled with Args.
	 */
	public EElWin32CryptoProviderError(String Message, Object[] Args)
	{
		super(SBStrUtils.Format(Message, Args));
	}
}
