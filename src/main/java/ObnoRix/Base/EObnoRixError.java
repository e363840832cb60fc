package ObnoRix.Base;

/**
 * The base of the library's errors. Unchecked, as the code raises it without throws clauses; it
 * carries an error code besides the message (0 where none is given).
 */
public class EObnoRixError extends RuntimeException
{
    protected int FErrorCode;

    public EObnoRixError(String message)
    {
        super(message);
    }

    public EObnoRixError(String message, int errorCode)
    {
        super(message);
        FErrorCode = errorCode;
    }

    public final int EObnoRixError$ErrorCode$public$getter$110()
    {
        return FErrorCode;
    }
}
