package ObnoRix.Base;

/**
 * Operation carried by a distributed cryptography message.
 */
public enum TSBDCOperation
{
    dcUnknown, dcRawSign;

    public final int fpcOrdinal()
    {
        return ordinal();
    }
}
