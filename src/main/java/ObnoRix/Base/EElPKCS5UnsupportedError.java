package ObnoRix.Base;

/**
 * Raised when a PKCS#5 algorithm is not supported.
 */
public class EElPKCS5UnsupportedError extends EObnoRixError
{
    public EElPKCS5UnsupportedError(String Message)
    {
        super(Message);
    }
}
