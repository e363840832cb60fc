package ObnoRix.Base;

/**
 * Helpers for the library's error handling.
 */
public final class TBaseHelper
{
    private TBaseHelper()
    {
    }

    /** Raises the given error. */
    public static void raise(RuntimeException Error)
    {
        throw Error;
    }
}
