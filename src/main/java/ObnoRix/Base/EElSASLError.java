package ObnoRix.Base;

/**
 * Raised by SASL clients; ErrorCode tells the failure.
 */
public class EElSASLError extends EObnoRixError
{
    public EElSASLError(String Message)
    {
        super(Message);
    }

    public EElSASLError(String Message, int ErrorCode)
    {
        super(Message);
        this.ErrorCode = ErrorCode;
    }

    public int ErrorCode;
}
