package ObnoRix.Base;

/**
 * When a file certificate storage reads its file: at once (0) or on first access (1).
 */
public enum TSBFileCertStorageAccessType
{
    csatImmediate, csatOnDemand;

    public final int fpcOrdinal()
    {
        return ordinal();
    }
}
