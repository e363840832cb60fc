package ObnoRix.Base;

/**
 * Raised inside certificate validation when a step (such as CRL retrieval) fails; the validator catches it.
 */
public class EElValidationFailedInternalError extends EObnoRixError
{
    public EElValidationFailedInternalError(String Message)
    {
        super(Message);
    }
}
