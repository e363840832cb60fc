package ObnoRix.Base;

/**
 * Raised when a distributed cryptography node cannot be encoded or decoded.
 */
public class EElDCEncodingError extends EObnoRixError
{
    public EElDCEncodingError(String Message)
    {
        super(Message);
    }
}
