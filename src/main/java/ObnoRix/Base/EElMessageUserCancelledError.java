package ObnoRix.Base;

/**
 * Raised when the user cancels a message operation.
 */
public class EElMessageUserCancelledError extends EElMessageError
{
    public EElMessageUserCancelledError(String Message)
    {
        super(Message);
    }
}
