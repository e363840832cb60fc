package ObnoRix.Base;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * A stream over a file on disk. Mode "r" opens an existing file for reading; "rw" opens it for
 * reading and writing, creating it when absent. A file opened unshared is locked (exclusively
 * when writable) for as long as the stream lives.
 */
public class TElFileStream extends TElStream
{
    protected RandomAccessFile FFile;

    protected FileLock FLock;

    public TElFileStream(String FileName, String Mode, boolean Shared)
    {
        try
        {
            FFile = new RandomAccessFile(FileName, Mode);
            if (!Shared)
            {
                try
                {
                    FLock = FFile.getChannel().tryLock(0, Long.MAX_VALUE, "r".equals(Mode));
                }
                catch (OverlappingFileLockException e)
                {
                    FLock = null;
                }
                catch (IOException e)
                {
                    try
                    {
                        FFile.close();
                    }
                    catch (IOException ignored)
                    {
                    }
                    throw e;
                }
                if (FLock == null)
                {
                    FFile.close();
                    throw new EObnoRixError("File is in use: " + FileName);
                }
            }
        }
        catch (IOException e)
        {
            throw new EObnoRixError("Cannot open file " + FileName + ": " + e.getMessage());
        }
    }

    /**
     * Opens with a numeric mode: the low two bits give the access (0 read, 1 write, 2 read and
     * write), and share bit 0x40 (deny none) opens the file shared.
     */
    public TElFileStream(String FileName, short Mode)
    {
        this(FileName, (Mode & 3) == 0 ? "r" : "rw", (Mode & 0x40) != 0);
    }

    @Override
    public int Read(byte[] Buffer, int Offset, int Count)
    {
        try
        {
            int total = 0;
            while (total < Count)
            {
                int n = FFile.read(Buffer, Offset + total, Count - total);
                if (n <= 0)
                {
                    break;
                }
                total += n;
            }
            return total;
        }
        catch (IOException e)
        {
            throw new EObnoRixError(e.getMessage());
        }
    }

    @Override
    public void Write(byte[] Buffer, int Offset, int Count)
    {
        try
        {
            FFile.write(Buffer, Offset, Count);
        }
        catch (IOException e)
        {
            throw new EObnoRixError(e.getMessage());
        }
    }

    @Override
    public long Seek(long Offset, TSBSeekOrigin Origin)
    {
        try
        {
            long base = 0;
            if (Origin == TSBSeekOrigin.soFromCurrent)
            {
                base = FFile.getFilePointer();
            }
            else if (Origin == TSBSeekOrigin.soFromEnd)
            {
                base = FFile.length();
            }
            FFile.seek(Math.max(base + Offset, 0));
            return FFile.getFilePointer();
        }
        catch (IOException e)
        {
            throw new EObnoRixError(e.getMessage());
        }
    }

    @Override
    public void SetLength(long l)
    {
        try
        {
            FFile.setLength(l);
        }
        catch (IOException e)
        {
            throw new EObnoRixError(e.getMessage());
        }
    }

    /** Releases the lock and closes the file. */
    @Override
    public void Destroy()
    {
        try
        {
            if (FLock != null)
            {
                FLock.release();
            }
            FFile.close();
        }
        catch (IOException e)
        {
            throw new EObnoRixError(e.getMessage());
        }
        super.Destroy();
    }
}
