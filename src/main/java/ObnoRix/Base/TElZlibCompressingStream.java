/*
 * Exposes a byte stream or an ASN.1 data source as a read-only stream of its zlib-compressed
 * bytes. Each Read pulls up to 32 KB of input and compresses it into a 40000-byte scratch buffer.
 * It appends that output to FSpool, then hands the caller as much of the spool as requested, and
 * leftover bytes wait for the next Read. Once input runs out, FinalizeCompression flushes the
 * compressor into the spool a single time, guarded by FFinalized. FRead counts input consumed,
 * FWritten counts output handed out, and FTotalOut is the size estimate Seek reports.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

class TElZlibCompressingStream extends TElStream
{
	TElStream FSourceStream;
	TElASN1DataSource FDataSource;
	TZlibContext FZLibCtx = new TZlibContext();
	long FRead;
	long FWritten;
	/**
	 * Compressed bytes produced but not yet returned, consumed from the front in order.
	 */
	byte[] FSpool;
	/**
	 * Input bytes to compress, fixed in the constructor and used to cap each source read.
	 */
	long FTotalIn;
	/**
	 * While compressing, this is output returned plus spool plus one, so it stays above FWritten
	 * until finalization makes it exact.
	 */
	long FTotalOut;
	boolean FFinalized;
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();

	/**
	 * Copies min(Size, spool length) bytes from the front of the spool and shifts the rest down.
	 * For example, a 10-byte spool read with Size 4 returns 4 and keeps 6.
	 */
	final int ReadFromSpool(byte[] Buffer, int StartIndex, int Size)
	{
		int result;
		result = (int)SBUtils.Min((long)Size, (long)(FSpool != null ? FSpool.length : 0));
		SBUtils.Move(FSpool, 0, Buffer, StartIndex, result);
		SBUtils.Move(FSpool, result, FSpool, 0, (FSpool != null ? FSpool.length : 0) - result);
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[(FSpool != null ? FSpool.length : 0) - result], false, true);
		return result;
	}

	/**
	 * Grows the spool by Size and copies the new bytes after the old contents.
	 */
	final void WriteToSpool(byte[] Buffer, int StartIndex, int Size)
	{
		int OldLen;
		OldLen = (FSpool != null ? FSpool.length : 0);
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[OldLen + Size], false, true);
		SBUtils.Move(Buffer, StartIndex, FSpool, OldLen, Size);
	}

	/**
	 * Does nothing once FFinalized is set. Otherwise it gets the compressor's final output in a 64
	 * KB buffer passed by reference, so the callee can replace the buffer and report the size
	 * used, then spools that output.
	 */
	final void FinalizeCompression()
	{
		byte[] Buffer;
		int Size;
		Buffer = new byte[0];
		if (!FFinalized)
		{
			Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte[65536], false, true);
			Size = (Buffer != null ? Buffer.length : 0);
			byte[][] BufferRef = new byte[1][];
			system.fpc_initialize_array_dynarr(BufferRef, 0);
			final byte[][] BufferRef2 = BufferRef;
			BufferRef2[0] = Buffer;
			int[] SizeRef = new int[] {Size};
			SBZlib.FinalizeCompressionEx(FZLibCtx, BufferRef2, SizeRef);
			Buffer = BufferRef2[0];
			Size = SizeRef[0];
			WriteToSpool(Buffer, 0, Size);
			FFinalized = true;
		}
	}

	public TElZlibCompressingStream(TElStream SourceStream, int CompressionLevel, int Count)
	{
		super();
		TSBProgressEvent Procv;
		FDataSource = null;
		FSourceStream = SourceStream;
		FRead = 0;
		FWritten = 0;
		FSpool = new byte[0];
		// Count 0 means everything from the source's current position to its end; otherwise Count,
		// capped by what remains.
		if (Count != 0)
			FTotalIn = SBUtils.Min(Count, SourceStream.GetLength() - SourceStream.GetPosition());
		else
			FTotalIn = SourceStream.GetLength() - SourceStream.GetPosition();
		FTotalOut = 1;
		FFinalized = false;
		Procv = new TSBProgressEvent();
		Procv.fpcDeepCopy(FOnProgress);
		SBZlib.InitializeCompressionEx(FZLibCtx, CompressionLevel, -13);
	}

	public TElZlibCompressingStream(TElASN1DataSource Source, int CompressionLevel)
	{
		super();
		TSBProgressEvent Procv;
		FDataSource = Source;
		FSourceStream = null;
		FRead = 0;
		FWritten = 0;
		FSpool = new byte[0];
		// The whole ASN.1 source is compressed, read by offset starting at 0.
		FTotalIn = Source.SBASN1Tree$$79GetSize$public();
		FTotalOut = 1;
		FFinalized = false;
		Procv = new TSBProgressEvent();
		Procv.fpcDeepCopy(FOnProgress);
		SBZlib.InitializeCompressionEx(FZLibCtx, CompressionLevel, -13);
	}

	public void Destroy()
	{
		// Flushes the compressor even if Read never reached the end of input.
		FinalizeCompression();
		super.Destroy();
	}

	public int Read(byte[] Buffer, int Offset, int Count)
	{
		try
		{
			int result;
			byte[] Buf;
			byte[] OutBuf;
			int DataLeft;
			int Ptr;
			int OutSize;
			int Len;
			boolean Cancel;
			result = 0;
			Buf = new byte[0];
			OutBuf = new byte[0];
			Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[32768], false, true);
			OutBuf = (byte[])system.fpc_setlength_dynarr_generic(OutBuf, new byte[40000], false, true);
			DataLeft = Count;
			Ptr = Offset;
			// Bytes spooled by earlier calls are served before any new input is read.
			Len = ReadFromSpool(Buffer, Ptr, DataLeft);
			Ptr += Len;
			DataLeft -= Len;
			FWritten += Len;
			result += Len;
			while ((DataLeft > 0))
			{
				if (!FFinalized)
				{
					// Each read asks for at most 32 KB or the input still owed. The ASN.1 source
					// is read at offset FRead, and the stream from its own position.
					if (FSourceStream == null)
						Len = FDataSource.Read(Buf, 0, (int)SBUtils.Min(Buf != null ? Buf.length : 0, FTotalIn - FRead), FRead);
					else
						Len = FSourceStream.Read(Buf, 0, (int)SBUtils.Min(Buf != null ? Buf.length : 0, FTotalIn - FRead));
					FRead += Len;
					Cancel = false;
					// A set progress handler sees total and consumed input, and returning true
					// raises an error out of Read.
					if (FOnProgress.method.code != null)
						Cancel = FOnProgress.invoke(this, FTotalIn, FRead);
					if (Cancel)
						throw new EElMessageError("Cancelled by user");
					// A read of zero or fewer bytes means input is exhausted, so the compressor is
					// finalized and later passes only drain the spool.
					if (Len <= 0)
						FinalizeCompression();
					else
					{
						OutSize = (OutBuf != null ? OutBuf.length : 0);
						byte[][] OutBufRef = new byte[1][];
						system.fpc_initialize_array_dynarr(OutBufRef, 0);
						final byte[][] OutBufRef2 = OutBufRef;
						OutBufRef2[0] = OutBuf;
						int[] OutSizeRef = new int[] {OutSize};
						SBZlib.CompressEx(FZLibCtx, Buf, Len, OutBufRef2, OutSizeRef);
						OutBuf = OutBufRef2[0];
						OutSize = OutSizeRef[0];
						WriteToSpool(OutBuf, 0, OutSize);
					}
				}
				OutSize = (FSpool != null ? FSpool.length : 0);
				// Hands out only what the caller still wants, and the rest stays spooled.
				Len = (int)SBUtils.Min(OutSize & 0xffffffffL, DataLeft);
				ReadFromSpool(Buffer, Ptr, Len);
				Ptr += Len;
				FWritten += Len;
				result += Len;
				DataLeft -= Len;
				if (!FFinalized)
					FTotalOut = FWritten + (FSpool != null ? FSpool.length : 0) + 1;
				else
					FTotalOut = FWritten;
				// Before finalization the loop keeps reading until the request is filled. After
				// it, the loop stops once the spool is empty, so a short result comes at the end
				// of the data.
				if (!FFinalized)
					continue;
				if ((FSpool != null ? FSpool.length : 0) == 0)
					break;
			}
			return result;
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}

	public void Write(byte[] Buffer, int Offset, int Count)
	{
	}

	/**
	 * Only reports sizes: origin ordinal 2 with offset 0 gives FTotalOut, ordinal 1 with offset 0
	 * gives FWritten, and anything else gives 0 without moving.
	 */
	public long Seek(long Offset, TSBSeekOrigin Origin)
	{
		long result;
		if ((Origin.fpcOrdinal() == 2) && (Offset == 0))
			result = FTotalOut;
		else
			if ((Origin.fpcOrdinal() == 1) && (Offset == 0))
				result = FWritten;
			else
				result = 0;
		return result;
	}

	/**
	 * Returns a deep copy, so changing it leaves the stream's handler as it was.
	 */
	public final TSBProgressEvent TElZlibCompressingStream$OnProgress$public$getter$695()
	{
		TSBProgressEvent result = new TSBProgressEvent();
		FOnProgress.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Copies the given handler into FOnProgress instead of keeping the argument.
	 */
	public final void TElZlibCompressingStream$OnProgress$public$setter$696(TSBProgressEvent __fpc_newval__)
	{
		__fpc_newval__.fpcDeepCopy(FOnProgress);
	}

	public TElZlibCompressingStream()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	// Rethrows any exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

}
