package ObnoRix.Base;

/**
 * Raised when a distributed cryptography asynchronous state cannot be read.
 */
public class EElDCAsyncStateError extends EObnoRixError
{
    public EElDCAsyncStateError(String Message)
    {
        super(Message);
    }
}
