package ObnoRix.Base;

/**
 * Raised on X.509 certificate errors; ErrorCode is one of the SB_X509_ERROR_* codes.
 */
public class EElX509Error extends EObnoRixError
{
    public EElX509Error(String Message)
    {
        super(Message);
    }

    public EElX509Error(String Message, int ErrorCode)
    {
        super(Message);
        this.ErrorCode = ErrorCode;
    }

    public int ErrorCode;
}
