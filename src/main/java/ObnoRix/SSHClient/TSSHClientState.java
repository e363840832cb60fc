package ObnoRix.SSHClient;

/**
 * How far the client got in the protocol start: ordinal 0 until the identification line is exchanged.
 */
public enum TSSHClientState
{
    csBefore, csIdentificationLineSent;

    public final int fpcOrdinal()
    {
        return ordinal();
    }
}
