package ObnoRix.Base;

/**
 * How an opened file is shared with other openers; ordinals 0 to 2 deny others, 3 shares.
 */
public enum TSBFileShareMode
{
    ssmDenyRead, ssmDenyWrite, ssmDenyReadWrite, ssmDenyNone;

    public final int fpcOrdinal()
    {
        return ordinal();
    }

    public static TSBFileShareMode fpcValueOf(int ordinal)
    {
        return values()[ordinal];
    }
}
