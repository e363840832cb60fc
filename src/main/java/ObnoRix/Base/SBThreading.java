package ObnoRix.Base;

/**
 * Thread helpers.
 */
public final class SBThreading
{
    private SBThreading()
    {
    }

    /** Suspends the calling thread for the given milliseconds; an interrupt ends the wait early. */
    public static void Sleep(int Milliseconds)
    {
        try
        {
            Thread.sleep(Math.max(Milliseconds, 0));
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }
}
