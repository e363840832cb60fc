package ObnoRix.SSHCommon;

/**
 * Which part of the next packet the receive state machine waits for: its header (the first block) or the rest of the record.
 */
public enum TSSHReceiveState
{
    rsRecordHeaderWanted, rsRecordWanted;

    public final int fpcOrdinal()
    {
        return ordinal();
    }
}
