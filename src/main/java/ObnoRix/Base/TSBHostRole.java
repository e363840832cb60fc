package ObnoRix.Base;

/**
 * Role of the host a certificate is checked for: 1 server, 2 client, 3 both.
 */
public enum TSBHostRole
{
    hrNone, hrServer, hrClient, hrBoth;

    public final int fpcOrdinal()
    {
        return ordinal();
    }

    public static TSBHostRole fpcValueOf(int ordinal)
    {
        return values()[ordinal];
    }
}
