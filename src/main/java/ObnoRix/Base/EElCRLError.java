package ObnoRix.Base;

/**
 * Raised on malformed certificate revocation lists and CRL extensions.
 */
public class EElCRLError extends EObnoRixError
{
    public EElCRLError(String Message)
    {
        super(Message);
    }
}
