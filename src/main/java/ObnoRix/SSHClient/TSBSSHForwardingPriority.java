package ObnoRix.SSHClient;

/**
 * How busily a forwarded connection's worker loop runs: it sleeps after 1000 passes (normal),
 * after 2000 passes (high), or yields on every pass (highest).
 */
public enum TSBSSHForwardingPriority
{
    sfpNormal, sfpHigh, sfpHighest;

    public final int fpcOrdinal()
    {
        return ordinal();
    }
}
