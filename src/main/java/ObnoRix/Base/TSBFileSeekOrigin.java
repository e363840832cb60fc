package ObnoRix.Base;

/**
 * Origin of a file-system adapter seek; ordinals match TSBSeekOrigin.
 */
public enum TSBFileSeekOrigin
{
    sfsoBeginning, sfsoCurrent, sfsoEnd;

    public final int fpcOrdinal()
    {
        return ordinal();
    }

    public static TSBFileSeekOrigin fpcValueOf(int ordinal)
    {
        return values()[ordinal];
    }
}
