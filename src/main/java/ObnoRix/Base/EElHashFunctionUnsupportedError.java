package ObnoRix.Base;

/**
 * Raised when a hash or MAC algorithm is not supported.
 */
public class EElHashFunctionUnsupportedError extends EObnoRixError
{
	public EElHashFunctionUnsupportedError(String Message)
	{
		super(Message);
	}
}
