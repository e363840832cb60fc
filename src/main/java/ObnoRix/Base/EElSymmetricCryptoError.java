package ObnoRix.Base;

public class EElSymmetricCryptoError extends EObnoRixError
{
	public EElSymmetricCryptoError(String Message)
	{
		super(Message);
	}

	/**
	 * The message is a Format pattern filled with Args.
	 */
	public EElSymmetricCryptoError(String Message, Object[] Args)
	{
		super(SBStrUtils.Format(Message, Args));
	}
}
