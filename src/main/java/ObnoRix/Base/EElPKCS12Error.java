package ObnoRix.Base;

/**
 * Raised on malformed PKCS#12 data.
 */
public class EElPKCS12Error extends EObnoRixError
{
    public EElPKCS12Error(String Message)
    {
        super(Message);
    }
}
