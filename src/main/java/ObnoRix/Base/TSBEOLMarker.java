package ObnoRix.Base;

/**
 * End-of-line marker written between lines of a text key.
 */
public enum TSBEOLMarker
{
    emCRLF, emLF, emCR;

    public final int fpcOrdinal()
    {
        return ordinal();
    }

    public static TSBEOLMarker fpcValueOf(int ordinal)
    {
        return values()[ordinal];
    }
}
