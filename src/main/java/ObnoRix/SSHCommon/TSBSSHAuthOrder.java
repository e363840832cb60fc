package ObnoRix.SSHCommon;

/**
 * The order of the authentication methods: keyboard-interactive first (the default), keyboard-interactive last, or by the priorities set per method.
 */
public enum TSBSSHAuthOrder
{
    aoDefault, aoKbdIntLast, aoCustom;

    public final int fpcOrdinal()
    {
        return ordinal();
    }
}
