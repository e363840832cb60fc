package ObnoRix.Base;

/**
 * Raised by the message processors (signers, encryptors, compressors).
 */
public class EElMessageError extends EObnoRixError
{
    public EElMessageError(String Message)
    {
        super(Message);
    }
}
