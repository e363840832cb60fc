package ObnoRix.Base;

/**
 * Raised when PKCS#5 parameters (salt, iterations, algorithm parameters) are invalid.
 */
public class EElPKCS5InvalidParameterError extends EObnoRixError
{
    public EElPKCS5InvalidParameterError(String Message)
    {
        super(Message);
    }
}
