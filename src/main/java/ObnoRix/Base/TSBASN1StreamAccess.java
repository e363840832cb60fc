package ObnoRix.Base;

/**
 * How a constrained tag loaded from a stream keeps its content.
 */
public enum TSBASN1StreamAccess
{
    saStoreStream;

    public final int fpcOrdinal()
    {
        return ordinal();
    }
}
