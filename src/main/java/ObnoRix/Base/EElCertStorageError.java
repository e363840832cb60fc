package ObnoRix.Base;

/**
 * Raised by certificate storages.
 */
public class EElCertStorageError extends EObnoRixError
{
    public EElCertStorageError(String Message)
    {
        super(Message);
    }
}
