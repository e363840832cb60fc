/*
 * Decompresses zlib data on demand and serves it as a read-only stream. The input comes from
 * either a source stream or the compressed content parts of a PKCS7 compressed-data object. Read
 * first returns any leftover output held in a byte spool. It then reads input in chunks of up to
 * 32768 bytes and feeds each chunk to the zlib context, whose output callback appends to the
 * spool, and copies spool bytes to the caller. FRead, FWritten and FTotalOut track input consumed,
 * output delivered and estimated length. Seek only reports the length and the position.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

class TElZlibDecompressingStream extends TElStream
{
	/**
	 * When null, Read takes its input from the content parts of FSourceData instead.
	 */
	TElStream FSourceStream;
	TElPKCS7CompressedData FSourceData;
	/**
	 * Index of the content part being read, paired with the count of bytes already read from it.
	 */
	int FCurrentContentPart;
	long FCurrentContentPartRead;
	TZlibContext FZLibCtx = new TZlibContext();
	/**
	 * Compressed bytes consumed so far; FTotalIn - FRead caps each input read.
	 */
	long FRead;
	long FWritten;
	/**
	 * Decompressed bytes that have been produced but not yet returned to a caller.
	 */
	byte[] FSpool;
	long FTotalIn;
	/**
	 * Length estimate: kept one byte above known output until finalization, then set to the exact
	 * total.
	 */
	long FTotalOut;
	/**
	 * Prevents Destroy from finalizing the zlib context a second time after Read has already done
	 * so.
	 */
	boolean FFinalized;
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();

	/**
	 * With a 10-byte spool and Size 4, this copies 4 bytes, shifts bytes 4..9 down to 0..5,
	 * shrinks the spool to 6 and returns 4.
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

	final void WriteToSpool(byte[] Buffer, int StartIndex, int Size)
	{
		int OldLen;
		OldLen = (FSpool != null ? FSpool.length : 0);
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[OldLen + Size], false, true);
		SBUtils.Move(Buffer, StartIndex, FSpool, OldLen, Size);
	}

	/**
	 * Output callback for DecompressEx: it stores each decompressed chunk in the spool and always
	 * returns true.
	 */
	final boolean ZLibOutput(byte[] Buffer, int Size, TObject Param)
	{
		boolean result;
		WriteToSpool(Buffer, 0, Size);
		result = true;
		return result;
	}

	public TElZlibDecompressingStream(TElStream SourceStream, int Count)
	{
		super();
		TSBProgressEvent Procv;
		FSourceData = null;
		FSourceStream = SourceStream;
		FRead = 0;
		FWritten = 0;
		FSpool = new byte[0];
		// A Count of zero means the rest of the stream. For example, with length 100 and position
		// 20, Count 50 gives 50 and Count 0 gives 80.
		if (Count != 0)
			FTotalIn = SBUtils.Min(Count, SourceStream.GetLength() - SourceStream.GetPosition());
		else
			FTotalIn = SourceStream.GetLength() - SourceStream.GetPosition();
		FTotalOut = 1;
		FFinalized = false;
		Procv = new TSBProgressEvent();
		Procv.fpcDeepCopy(FOnProgress);
		SBZlib.InitializeDecompressionEx(FZLibCtx, true);
	}

	public TElZlibDecompressingStream(TElPKCS7CompressedData Source)
	{
		super();
		TSBProgressEvent Procv;
		int I;
		FSourceData = Source;
		FCurrentContentPart = 0;
		FSourceStream = null;
		FRead = 0;
		FCurrentContentPartRead = 0;
		FWritten = 0;
		FSpool = new byte[0];
		FTotalIn = 0;
		I = 0;
		// Sums the sizes of all content parts into the input budget; the loop is skipped when
		// there are no parts.
		int LastIndex = Source.SBPKCS7$$219GetCompressedContentPartCount$public() - 1;
		if (LastIndex >= 0)
			do
			{
				FTotalIn = FTotalIn + Source.SBPKCS7$$216GetCompressedContentPart$public(I).SBASN1Tree$$79GetSize$public();
				++I;
			}
			while (!(I > LastIndex));
		FTotalOut = 1;
		FFinalized = false;
		Procv = new TSBProgressEvent();
		Procv.fpcDeepCopy(FOnProgress);
		SBZlib.InitializeDecompressionEx(FZLibCtx, true);
	}

	public void Destroy()
	{
		if (!FFinalized)
			SBZlib.FinalizeDecompressionEx(FZLibCtx);
		super.Destroy();
	}

	public int Read(byte[] Buffer, int Offset, int Count)
	{
		try
		{
			int result;
			byte[] Buf;
			int DataLeft;
			int Ptr;
			int Len;
			boolean Cancel;
			result = 0;
			Buf = new byte[0];
			Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[32768], false, true);
			DataLeft = Count;
			Ptr = Offset;
			// Pending spool output is served before any new input is read.
			Len = ReadFromSpool(Buffer, Ptr, DataLeft);
			Ptr += Len;
			DataLeft -= Len;
			FWritten += Len;
			result += Len;
			while (DataLeft > 0)
			{
				if (!FFinalized)
				{
					if (FSourceStream == null)
					{
						// Moves to the next part only once the current part is fully read, and
						// advances at most one part per iteration.
						if ((FCurrentContentPart < FSourceData.SBPKCS7$$219GetCompressedContentPartCount$public()) && (FSourceData.SBPKCS7$$216GetCompressedContentPart$public(FCurrentContentPart).SBASN1Tree$$79GetSize$public() <= FCurrentContentPartRead))
						{
							FCurrentContentPart += 1;
							FCurrentContentPartRead = 0;
						}
						if (FSourceData.SBPKCS7$$219GetCompressedContentPartCount$public() <= FCurrentContentPart)
							Len = 0;
						else
						{
							Len = FSourceData.SBPKCS7$$216GetCompressedContentPart$public(FCurrentContentPart).Read(Buf, 0, (int)SBUtils.Min(Buf != null ? Buf.length : 0, FTotalIn - FRead), FCurrentContentPartRead);
							FCurrentContentPartRead += Len;
						}
					}
					else
						Len = FSourceStream.Read(Buf, 0, (int)SBUtils.Min(Buf != null ? Buf.length : 0, FTotalIn - FRead));
					FRead += Len;
					Cancel = false;
					// Once no input arrives, the context is finalized and later iterations only
					// drain the spool.
					if (Len <= 0)
					{
						SBZlib.FinalizeDecompressionEx(FZLibCtx);
						FFinalized = true;
					}
					else
						SBZlib.DecompressEx(FZLibCtx, Buf, Len, new TSBZLibOutputFunc(this, "ZLibOutput", new Class[] {Class.forName("[B"), int.class, TObject.class}), null);
					// Calls the progress handler only if one is assigned; a true result aborts the
					// read with an exception.
					if (FOnProgress.method.code != null)
						Cancel = FOnProgress.invoke(this, FTotalIn, FRead);
					if (Cancel)
						throw new EElMessageError("Cancelled by user");
				}
				Len = (FSpool != null ? FSpool.length : 0);
				Len = (int)SBUtils.Min((long)Len, (long)DataLeft);
				ReadFromSpool(Buffer, Ptr, DataLeft);
				Ptr += Len;
				FWritten += Len;
				result += Len;
				DataLeft -= Len;
				// For example, with FWritten 100 and 50 bytes still spooled, the estimate is 151.
				if (!FFinalized)
					FTotalOut = FWritten + (FSpool != null ? FSpool.length : 0) + 1;
				else
					FTotalOut = FWritten;
				if (!FFinalized)
					continue;
				// After finalization an empty spool ends the loop, so the result can be less than
				// Count, or 0 at the end.
				if ((FSpool != null ? FSpool.length : 0) == 0)
					break;
			}
			return result;
		}
		catch (Throwable undeclared)
		{
			// Passes on checked exceptions, such as those from Class.forName, without declaring
			// them.
			throw rethrow(undeclared);
		}
	}

	public void Write(byte[] Buffer, int Offset, int Count)
	{
	}

	public long Seek(long Offset, TSBSeekOrigin Origin)
	{
		long result;
		// The position never moves: origin ordinal 2 with offset 0 gives FTotalOut, ordinal 1 with
		// offset 0 gives FWritten, and anything else gives 0.
		if ((Origin.fpcOrdinal() == 2) && (Offset == 0))
			result = FTotalOut;
		else
			if ((Origin.fpcOrdinal() == 1) && (Offset == 0))
				result = FWritten;
			else
				result = 0;
		return result;
	}

	public final TSBProgressEvent TElZlibDecompressingStream$OnProgress$public$getter$675()
	{
		// Returns a copy of the stored handler rather than the field itself.
		TSBProgressEvent result = new TSBProgressEvent();
		FOnProgress.fpcDeepCopy(result);
		return result;
	}

	public final void TElZlibDecompressingStream$OnProgress$public$setter$676(TSBProgressEvent __fpc_newval__)
	{
		__fpc_newval__.fpcDeepCopy(FOnProgress);
	}

	public TElZlibDecompressingStream()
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
