package ObnoRix.SSHCommon;

/**
 * How a channel ended: the command returned an exit status, was ended by a signal, or the channel failed.
 */
public enum TSSHCloseType
{
    ctReturn, ctSignal, ctError;

    public final int fpcOrdinal()
    {
        return ordinal();
    }
}
