/*
 * The message-only form leaves the error code at 0; the second form stores the code given.
 */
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

    public EElCertStorageError(String Message, int ErrorCode)
    {
        super(Message, ErrorCode);
    }
}
