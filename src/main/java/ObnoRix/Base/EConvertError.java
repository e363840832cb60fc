package ObnoRix.Base;

/**
 * Raised where a value cannot be converted to the requested type.
 */
public class EConvertError extends EObnoRixError
{
    public EConvertError(String message)
    {
        super(message);
    }
}
