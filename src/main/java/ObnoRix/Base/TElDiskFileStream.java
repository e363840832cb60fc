package ObnoRix.Base;

/**
 * A file stream opened by a disk file-system adapter, which it records as its owner.
 */
public class TElDiskFileStream extends TElFileStream
{
    public TElCustomFileSystemAdapter FAdapter;

    public TElDiskFileStream(String FileName, String Mode, boolean Shared)
    {
        super(FileName, Mode, Shared);
    }
}
