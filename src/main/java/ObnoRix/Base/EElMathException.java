package ObnoRix.Base;

/**
 * Raised by the big-number routines, for example when a prime search is cancelled through its
 * progress function.
 */
public class EElMathException extends EObnoRixError
{
	public EElMathException(String Message)
	{
		super(Message);
	}
}
