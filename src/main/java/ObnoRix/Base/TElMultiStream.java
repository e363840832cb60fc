/*
 * Presents several streams as one read-only stream laid end to end, in the order they were added.
 * Reads find the stream that holds the shared position from the cumulative lengths, then continue
 * into the following streams. The total length is cached and recomputed lazily after AddStream
 * invalidates it. Writing and resizing throw UnsupportedOperationException.
 */
package ObnoRix.Base;

public class TElMultiStream extends TElStream 
{
    /**
     * Holds TElDataStream wrappers, each recording whether the inner stream is freed along with
     * the wrapper.
     */
    protected ArrayList FStreams = new ArrayList();

	/**
	 * Cached sum of the stream lengths. It is valid only while FSizeValid is true, and it is not
	 * refreshed if a stream changes length after it was added.
	 */
	protected long FTotalSize;
	protected boolean FSizeValid;

	protected long FPosition;

	/**
	 * Frees every wrapper and then empties the list. It is called from Destroy.
	 */
	protected final void CleanupStreams()
	{
        for (int i = 0, stop_ = FStreams.GetCount() - 1; i <= stop_; i++)
		{
            ((TElDataStream)(FStreams.GetElementByIndex(i))).Free();
		}
		FStreams.clear();
	}

	protected final long GetTotalSize()
	{
		long result = 0;
		if (!FSizeValid)
		{
			result = 0;
			for (int i = 0, stop_ = FStreams.GetCount() - 1; i <= stop_; i++)
				result = result + ((TElDataStream)(FStreams.GetElementByIndex(i))).TElDataStream$Stream$public$getter$78().GetLength();
			FTotalSize = result;
			FSizeValid = true;
		}
		else
			result = FTotalSize;
		return result;
	}

	/**
	 * Locates the stream containing FPosition by summing lengths. For example, with lengths 10 and
	 * 5 and FPosition 12, the first stream ends at 10, so the second stream is chosen with inner
	 * position 2. The read then moves forward across streams until Count bytes are read or the
	 * streams end. It returns the bytes read, which is 0 when FPosition is at or past the end.
	 */
	protected final int DoRead(byte[] Buffer, int Offset, int Count)
	{
		long LeftToRead = 0;
		int cStream = 0;
		TElStream CurStream = null;
		long curPos = 0;
		long CurToRead = 0;
		long iStreamRead = 0;
		long StreamStart = 0;
		long StreamLen = 0;
		int result = 0;
		LeftToRead = (long)Count;
		result = 0;
		cStream = 0;
		StreamStart = 0;
		for (; FStreams.GetCount() > cStream; cStream++)
		{
			StreamLen = ((TElDataStream)(FStreams.GetElementByIndex(cStream))).TElDataStream$Stream$public$getter$78().GetLength();
			if (StreamStart + StreamLen > FPosition)
				break;
			StreamStart += StreamLen;
		}

		if (FStreams.GetCount() == cStream)
			result = 0;
		else
		{
			while (FStreams.GetCount() > cStream)
			{
				/* the position is set on every pass, because the position of
				the underlying stream may be changed from outside. */

				CurStream = ((TElDataStream)(FStreams.GetElementByIndex(cStream))).TElDataStream$Stream$public$getter$78();
				CurStream.SetPosition(FPosition - StreamStart);
				curPos = CurStream.GetPosition();
				// The count is clipped to what this stream has left, so a read that spans a
				// boundary goes on into the next stream.
				CurToRead = SBUtils.Min(CurStream.GetLength() - curPos, LeftToRead);
				iStreamRead = CurStream.Read(Buffer, Offset, (int)CurToRead);
				FPosition += iStreamRead;
				result += iStreamRead;
				Offset += iStreamRead;
				LeftToRead -= iStreamRead;
				if (LeftToRead == 0)
					return result;
				cStream++;
				StreamStart += CurStream.GetLength();
			} 
		}
		return result;
	}

	public  TElMultiStream()
	{
		super();
		FTotalSize = 0;
		// An empty stream has length 0, so the cache starts out valid.
		FSizeValid = true;
	}
	public void Destroy()
	{
		CleanupStreams();
		super.Destroy();
	}

	/**
	 * Returns false and does nothing if the same stream object, compared by reference, was already
	 * added.
	 */
	public final boolean AddStream(TElStream AStream, boolean FreeStream)
	{
		boolean result = false;
        for (int i = 0, stop_ = FStreams.GetCount() - 1; i <= stop_; i++)
		{
            if (((TElDataStream)(FStreams.GetElementByIndex(i))).TElDataStream$Stream$public$getter$78() == AStream)
			{
				result = false;
				return result;
			}
		}

		TElDataStream DS = new TElDataStream(AStream, FreeStream);

		FStreams.Add(DS);
		// The new stream changes the total, so the next length query recomputes it.
		FSizeValid = false;
		result = true;
		return result;
	}

	// Inherited from the TElStream class

	public int Read(byte[] Buffer, int Offset, int Count)
	{
		return DoRead(Buffer, Offset, Count);
	}

	public void Write(byte[] Buffer, int Offset, int Count)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Positions are clamped to 0..Total. For soFromEnd a non-negative offset counts back from the
	 * end, so Total 15 and Offset 4 give 11. An offset of at least Total gives 0, and a negative
	 * offset leaves the position unchanged. A negative offset with soFromBeginning is ignored.
	 */
	public long Seek(long Offset, TSBSeekOrigin Origin)
	{
		long Total = GetTotalSize();
		switch (Origin)
		{
			case soFromBeginning:
				if (Offset >= 0)
					FPosition = SBUtils.Min(Total, Offset);
				break;
			case soFromCurrent:
				if (Offset >= 0)
				{
					if (Offset > 0)
						FPosition = SBUtils.Min(Total, FPosition + Offset);
				}
				else
					FPosition = SBUtils.Max(0, FPosition + Offset);
				break;
			case soFromEnd:
				if (Total > Offset)
				{
					if (Offset >= 0)
						FPosition = Total - Offset;
				}
				else
					FPosition = 0;
				break;
		}
		return FPosition;
	}

	public long GetLength()
	{
		return GetTotalSize();
	}

	public void SetLength(long NewSize)
	{
		throw new UnsupportedOperationException();
	}
	public long GetPosition() 
	{
		return FPosition;
	}
	public void SetPosition(long Pos) 
	{
		Seek(Pos, TSBSeekOrigin.soFromBeginning);
	}
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() { }}
