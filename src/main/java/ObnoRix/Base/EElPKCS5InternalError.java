package ObnoRix.Base;

/**
 * Raised when a PKCS#5 computation fails internally.
 */
public class EElPKCS5InternalError extends EObnoRixError
{
    public EElPKCS5InternalError(String Message)
    {
        super(Message);
    }
}
