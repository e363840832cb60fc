package ObnoRix.Base;

/**
 * Component groups a licence key may enable.
 */
public enum TSBLicenseType
{
    ltDC, ltSSHC, ltSSHS, ltSFTP;

    public final int fpcOrdinal()
    {
        return ordinal();
    }

    public static TSBLicenseType fpcValueOf(int ordinal)
    {
        return values()[ordinal];
    }
}
