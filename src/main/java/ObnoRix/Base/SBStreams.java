/*
 * Copies bytes from one TElStream to another in three overloads, and adds thin position and size
 * helpers plus file-mode constants. Each overload reads chunks from the source into a byte buffer,
 * writes them to the destination and returns the number of bytes copied. They differ in where the
 * copy starts and how it stops. The two Offset overloads seek the source first and can restore its
 * earlier position in finally. The last overload also reports progress after each chunk.
 */
package ObnoRix.Base;

public final class SBStreams
{
	//Export methods
	public static final long CopyStream(TElStream SrcStream, TElStream DestStream, long Count)
	{
		// Copies up to Count bytes from the source's current position. The result counts bytes by
		// how far the destination's position moved, not by how many bytes Write was asked for.
		long Result = 0;
		byte[] Buffer = new byte[0];
		try
		{
            // A negative Count copies nothing and returns 0, while a Count of 0 is treated below
            // as copy-all.
            if (Count < 0) return 0;
            
            //the source size and current position are used to choose
			//the size of the copy buffer
			long SrcSize;
            long SrcCurrPos;
			long iStreamCopyBufferSize;
            
            if (Count == 0)
            {
                //copy everything, starting from the beginning of the source
                Count = Long.MAX_VALUE;
                // Rewinding makes a zero Count mean the whole stream, not what remains after the
                // current position.
                SrcStream.SetPosition(0);
            }

            Result = 0;
            
            SrcSize = StreamSize(SrcStream);
            SrcCurrPos = StreamPosition(SrcStream);
            
            // The buffer covers the rest of the source, up to STREAM_CACHE_SIZE and Count. For
            // example, size 100000 at position 40000 gives a 60000-byte buffer. An unknown size,
            // or a position at or past the end, falls back to 32768.
            if (SrcSize <= 0)
            {
                iStreamCopyBufferSize = 32768;
            }
            else
            {
                iStreamCopyBufferSize = (SrcSize - SrcCurrPos);
                if (iStreamCopyBufferSize <= 0)
                {
                    iStreamCopyBufferSize = 32768;
                }
            }
            if (iStreamCopyBufferSize > STREAM_CACHE_SIZE)
                iStreamCopyBufferSize = STREAM_CACHE_SIZE;
            if (iStreamCopyBufferSize > Count)
                iStreamCopyBufferSize = Count;
            // The clamps above keep the size at most 131072, so the int cast cannot overflow.
            Buffer = new byte[(int)iStreamCopyBufferSize];
            long iRead, iWritten, iTotalWritten;
            while (Count > Result)
            {
                //amount of data still to be copied
                iRead = Count - Result;
                //limiting data to the buffer size max
                if (iStreamCopyBufferSize < iRead)
                    iRead = iStreamCopyBufferSize;
                iRead = SrcStream.Read(Buffer, 0, (int)iRead);
                if (iRead > 0)
                {
                    iTotalWritten = 0;
                    // Resends the unwritten tail of the chunk from offset iTotalWritten. For
                    // example, if a 60000-byte chunk moves the destination by 40000, the next
                    // Write sends the last 20000 bytes from offset 40000.
                    do
                    {
                        iWritten = StreamPosition(DestStream);
                        DestStream.Write(Buffer, (int)iTotalWritten, (int)(iRead - iTotalWritten));
                        iWritten = StreamPosition(DestStream) - iWritten;
                        if (iWritten > 0)
                        {
                            //could save to destination
                            iTotalWritten += iWritten;
                            Result += iWritten;
                        }
                        else
                        {
                            //could not write to the destination
                            break;
                        }
                    }
                    while (iRead > iTotalWritten);
                }
                else
                {
                    break;
                }
                // A destination that accepted nothing also ends the outer loop, so no further data
                // is read that could not be written.
                if (iWritten == 0) break;
            }
		}
		finally
		{
			Buffer = new byte[0];
		}
		    
		return Result;
	}
    
    /**
     * Chunk size of 8192 bytes for the Offset overload without progress.
     */
    static int copyStream148BufferSize = 8 * 1024;
	
	public static final long CopyStream(TElStream SrcStream, TElStream DestStream, long Offset, long Count, boolean PreservePosition)
	{
		long Result = 0;
		byte[] Buf = new byte[0];
        long ToRead;
        long ToWrite;
		// OldPos is taken before the seek to Offset. With PreservePosition, the source therefore
		// returns to the caller's position even if a read or write throws.
		long OldPos = StreamPosition(SrcStream);
		try
		{
			Buf = new byte[copyStream148BufferSize];
			Result = 0;
			SrcStream.SetPosition(Offset);
			// Stops once Count bytes are copied or the source position reaches its length. Each
			// pass counts what Read returned, so Count 20000 moves chunks of 8192, 8192 and 3616.
			while ((Count > 0) && (StreamSize(SrcStream) > StreamPosition(SrcStream)))
            {
				ToRead = SBUtils.Min(Count, copyStream148BufferSize);
				ToWrite = SrcStream.Read(Buf, 0, (int)ToRead);
				DestStream.Write(Buf, 0, (int)ToWrite);
				Count -= ToWrite;
				Result += ToWrite;
			}
		}
		finally
		{
			if (PreservePosition) SrcStream.SetPosition(OldPos);	
			Buf = new byte[0];
		}
		
		return Result;
	}
    
    static int copyStream149BufferSize = 8 * 1024;
    static final String SStreamNotAssigned = "Stream is not assigned";
    /**
     * Caps the first overload's copy buffer at 131072 bytes.
     */
    static final int STREAM_CACHE_SIZE = 128*1024;
    
    public static final long CopyStream(TElStream Source, TElStream Dest, long Offset, long Count, boolean PreservePosition, TSBProgressEvent event)
	{
        TSBProgressEvent ProgressEvent = new TSBProgressEvent();
        // The caller's event is deep-copied, and only the local copy is invoked.
        event.fpcDeepCopy(ProgressEvent);
		long Result = 0;
		long OldPos;
		byte[] Buf = new byte[0];
		long ToRead;
		long ToWrite;
		long Total;
		boolean Cancelled;
	
		// Unlike the first overload, a Count of 0 here copies nothing.
		if (Count == 0) return Result;
        
		OldPos = StreamPosition(Source);

        try
        {
            Buf = new byte[copyStream149BufferSize];
            Result = 0;
            Source.SetPosition(Offset);
            // Total keeps the requested count, so each progress call reports, for example, 8192 of
            // 20000 after the first chunk.
            Total = Count;
            while (true)
            {
                ToRead = SBUtils.Min(Count, copyStream149BufferSize);
                ToWrite = Source.Read(Buf, 0, (int)ToRead);
                // A zero-byte read ends the copy, which also covers the source running out before
                // Count is reached.
                if (ToWrite == 0) break;
                Dest.Write(Buf, 0, (int)ToWrite);
                Count -= ToWrite;
                Result += ToWrite;
                Cancelled = false;
                // The callback runs only when a method is bound. A true return cancels the copy
                // and leaves Result as the bytes copied so far.
                if (ProgressEvent.method.code != null)
                    Cancelled = ProgressEvent.invoke(null, Total, Result);

                if (Cancelled)
                    break;
            }
        }
        finally
        {
            if (PreservePosition) Source.SetPosition(OldPos);
            Buf = new byte[0];
        }

        return Result;
	}

	/**
	 * Passes through to GetPosition, as StreamSize does to GetLength.
	 */
	public static final long StreamPosition(TElStream Stream)
	{
		long Result = Stream.GetPosition();
		return Result;
	}

	public static final long StreamSize(TElStream Stream)
	{
		long Result = Stream.GetLength();
		return Result;
	}

	public static final void SetStreamPosition(TElStream Stream, long Position)
	{
        Stream.SetPosition(Position);
	}
    
	/**
	 * fmCreate to fmOpenReadWrite are distinct single bits, while each share value from 18 to 24
	 * includes fmExclusive's 16 bit.
	 */
	public final static byte fmCreate = (byte) 1;
	public final static byte fmOpenRead = (byte) 2;
	public final static byte fmOpenWrite = (byte) 4;
	public final static byte fmOpenReadWrite = (byte) 8;

	public final static byte fmExclusive = (byte) 16;
	public final static byte fmShareExclusive = (byte) 18;
	public final static byte fmShareDenyWrite = (byte) 20;
	public final static byte fmShareDenyRead = (byte) 22;
	public final static byte fmShareDenyNone = (byte) 24;

}
