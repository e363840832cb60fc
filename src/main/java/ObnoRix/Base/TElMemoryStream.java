package ObnoRix.Base;

import java.io.InputStream;

import org.freepascal.rtl.system;

public class TElMemoryStream extends TElStream
{
	protected long FPosition;
	protected byte[] FBuffer;

	/**
	 * <summary>
	 * Default constructor.
	 * </summary>
	 */
	public TElMemoryStream()
	{
		super();
		FBuffer = new byte[0];
		FPosition = 0;
	}

	public TElMemoryStream(byte[] Buffer, int Offset, int Count)
	{
		// Copies Count bytes starting at Offset and leaves the position at 0.
		FBuffer = (byte[])system.fpc_setlength_dynarr_generic(FBuffer, new byte[Count], false, true);
		SBUtils.Move(Buffer, Offset, FBuffer, 0, Count);
		FPosition = 0;
	}

	public TElMemoryStream(InputStream Stream)
	{
		super();
		byte[] Buf = new byte[0];
		int Read = 0;
		FBuffer = new byte[0];
		FPosition = 0;
		if (Stream != null)
		{
			// Reads in 65535-byte chunks until end of input. Any exception ends the loop and is
			// rethrown as an unchecked exception.
			Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[65535], false, true);
			while (true)
			{
				try
				{
					Read = Stream.read(Buf, 0, Buf != null ? Buf.length : 0);
					if (Read > 0)
					{
						Write(SBUtils.JByteArrayToByteArray(Buf), 0, Read);
					}
				}
				catch (java.lang.Throwable e)
				{
					throw new java.lang.RuntimeException(e);
				}

				if (Read == -1)
					break;
			}

			FPosition = 0;
		}
	}

	/**
	 * <summary>
	 * Default destructor.
	 * </summary>
	 */
	public void Destroy()
	{
		FBuffer = new byte[0];
	}

	/**
	 * <summary>
	 * Tries to read "Count" bytes from the stream and fill the "Buffer" array starting from index "Offset"
	 * with the data actually read.
	 * Returns the number of the bytes actually read. If the return value is less than "Count", this usually
	 * means that the end of stream has been reached.
	 * </summary>
	 */
	public int Read(byte[] Buffer, int Offset, int Count)
	{
		int result = 0;
		// Returns 0 for a negative position or count, or at or past the end. Example: length 10,
		// position 7 and Count 5 copy 3 bytes and move the position to 10.
		if ((FPosition >= 0) && (Count >= 0))
		{
			int tempCopy0 = (FBuffer != null) ? (FBuffer.length) : (0);
			result = (int)((tempCopy0) - (FPosition));
			if (result > 0)
			{
				if (Count < result)
				{
					result = Count;
				}
				SBUtils.Move(FBuffer, (int)(FPosition), Buffer, Offset, result);
				FPosition += result;
			}
			else
			{
				result = 0;
			}
		}
		else
		{
			result = 0;
		}
		return result;
	}

	/**
	 * <summary>
	 * Writes "Count" bytes contained in the "Buffer" array starting from index "Offset" to the stream.
	 * When writing to the memory stream, the stream is automatically resized when necessary.
	 * </summary>
	 */
	public void Write(byte[] Buffer, int Offset, int Count)
	{
		long Pos = 0;
		if ((FPosition >= 0) && (Count >= 0))
		{
			// Grows the buffer to end exactly at the new position. Example: length 4, position 2
			// and Count 5 give length 7. Writing 0 bytes at position 0 does nothing.
			Pos = Count + FPosition;
			if (Pos > 0)
			{
				if ((FBuffer != null ? FBuffer.length : 0) < Pos)
				{
					FBuffer = (byte[])system.fpc_setlength_dynarr_generic(FBuffer, new byte[(int)(Pos)], false, true);
				}
				SBUtils.Move(Buffer, Offset, FBuffer, (int)(FPosition), Count);
				FPosition = Pos;
			}
		}
	}

	/**
	 * <summary>
	 * Sets the current position in the stream.
	 * </summary>
	 */
	public long Seek(long Offset, TSBSeekOrigin Origin)
	{
		long result = 0;
		// Ordinal 0 sets the position, 1 moves it, and 2 counts from the end. There is no range
		// check, so a negative position makes Read and Write do nothing.
		switch(Origin.fpcOrdinal())
		{
			case 0:
				FPosition = Offset;
				break;
			case 1:
				FPosition = FPosition + Offset;
				break;
			case 2:
				FPosition = (FBuffer != null ? FBuffer.length : 0) + Offset;
				break;
		}
		result = (long)(FPosition);
		return result;
	}

	/**
	 * <summary>
	 * Returns the size of the stream in bytes.
	 * </summary>
	 */
	public long GetLength()
	{
		long result = 0;
		result = (long)(FBuffer != null ? FBuffer.length : 0);
		return result;
	}

	public void SetLength(long NewSize)
	{
		// Keeps the position from pointing past the new end.
		if (FPosition > NewSize)
		{
			FPosition = NewSize;
		}
		FBuffer = (byte[])system.fpc_setlength_dynarr_generic(FBuffer, new byte[(int)(NewSize)], false, true);
	}

	public final byte[] GetBuffer()
	{
		byte[] result = new byte[0];
		// Returns the internal array, not a copy. Its length equals GetLength.
		result = FBuffer;
		return result;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
