package ObnoRix.Base;

/**
 * Raised on malformed OCSP requests and responses.
 */
public class EElOCSPError extends EObnoRixError
{
    public EElOCSPError(String Message)
    {
        super(Message);
    }
}
