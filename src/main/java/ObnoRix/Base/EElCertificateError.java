package ObnoRix.Base;

/**
 * Raised on malformed certificates and certificate extensions.
 */
public class EElCertificateError extends EObnoRixError
{
    public EElCertificateError(String Message)
    {
        super(Message);
    }
}
