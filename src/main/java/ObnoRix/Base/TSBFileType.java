/*
 * Maps file-entry kinds to and from their ordinals 0 to 2.
 */
package ObnoRix.Base;

/**
 * Kind of a file-system entry.
 */
public enum TSBFileType
{
    sftUnknown, sftFile, sftDirectory;

    public final int fpcOrdinal()
    {
        return ordinal();
    }

    /**
     * An ordinal outside 0..2 throws ArrayIndexOutOfBoundsException.
     */
    public static TSBFileType fpcValueOf(int ordinal)
    {
        return values()[ordinal];
    }
}
