package ObnoRix.Base;

/**
 * Raised when a distributed cryptography message is of the wrong kind or malformed.
 */
public class EElDCMessageError extends EObnoRixError
{
    public EElDCMessageError(String Message)
    {
        super(Message);
    }
}
