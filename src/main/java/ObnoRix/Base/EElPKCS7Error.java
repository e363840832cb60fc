package ObnoRix.Base;

/**
 * Raised on malformed PKCS#7 data.
 */
public class EElPKCS7Error extends EObnoRixError
{
    public EElPKCS7Error(String Message)
    {
        super(Message);
    }
}
