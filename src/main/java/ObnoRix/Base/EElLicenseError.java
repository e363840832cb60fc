package ObnoRix.Base;

/**
 * Raised where the licence key does not enable the requested functionality.
 */
public class EElLicenseError extends EObnoRixError
{
    public EElLicenseError(String message)
    {
        super(message);
    }
}
