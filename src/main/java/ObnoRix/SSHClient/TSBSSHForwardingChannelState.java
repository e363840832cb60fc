package ObnoRix.SSHClient;

/**
 * The state of the SSH channel of a forwarded connection.
 */
public enum TSBSSHForwardingChannelState
{
    fcsEstablishing, fcsActive, fcsClosing, fcsClosed;

    public final int fpcOrdinal()
    {
        return ordinal();
    }
}
