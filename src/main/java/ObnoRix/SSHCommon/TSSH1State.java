package ObnoRix.SSHCommon;

/**
 * Whether the packets of an SSH session are encrypted yet (used for both protocol versions).
 */
public enum TSSH1State
{
    stNotEncrypted, stEncrypted;

    public final int fpcOrdinal()
    {
        return ordinal();
    }
}
