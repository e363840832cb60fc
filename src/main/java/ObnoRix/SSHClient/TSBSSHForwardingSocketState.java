package ObnoRix.SSHClient;

/**
 * The state of the local socket of a forwarded connection.
 */
public enum TSBSSHForwardingSocketState
{
    fssEstablishing, fssActive, fssClosing, fssClosed;

    public final int fpcOrdinal()
    {
        return ordinal();
    }
}
