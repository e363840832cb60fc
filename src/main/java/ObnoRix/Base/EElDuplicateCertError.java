package ObnoRix.Base;

/**
 * Raised when a certificate is added to a storage that already holds it; ErrorCode is the system's code.
 */
public class EElDuplicateCertError extends EElCertStorageError
{
    public EElDuplicateCertError(String Message)
    {
        super(Message);
    }

    public EElDuplicateCertError(String Message, int ErrorCode)
    {
        super(Message);
        this.ErrorCode = ErrorCode;
    }

    public int ErrorCode;
}
