package ObnoRix.Base;

/**
 * Origin of a stream seek: from the start, from the current position, or from the end (ordinals 0, 1, 2).
 */
public enum TSBSeekOrigin
{
    soFromBeginning, soFromCurrent, soFromEnd;

    public final int fpcOrdinal()
    {
        return ordinal();
    }

    public static TSBSeekOrigin fpcValueOf(int ordinal)
    {
        return values()[ordinal];
    }
}
