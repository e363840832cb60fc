/*
 * Loads PKCS#7 messages and, when they hold compressed data, inflates the content into a caller
 * buffer or an output stream. On the buffer path, DecompressContent drives SBZlib with ZLibOutput
 * as callback, which spools output up to the caller's capacity while counting the full length. A
 * buffer that is too small therefore yields 8196, with OutSize set to the size needed. On the
 * stream path, 32768-byte chunks are read from a decompressing stream built over the message's
 * compressed data and written out. A successful load of compressed data records its inner content
 * type for the ContentType getter.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElMessageDecompressor extends TElMessageProcessor  // Class:TElMessageDecompressor
{
	
	/**
	 * Accumulates inflated bytes during one DecompressContent call, never more than FZLibLimit of
	 * them.
	 */
	byte[] FZLibSpool;
	byte[] FContentType;
	private int FZLibLimit;
	private int FZLibTotal;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Output callback for DecompressEx. The total counts every byte and saturates at
	 * Integer.MAX_VALUE, while the spool keeps only what fits under the limit. For example, with
	 * limit 100, 90 spooled and Size 30, Count is 10 and the total grows by 30. It always returns
	 * true, so extra output is counted rather than stopping decompression.
	 */
	final boolean ZLibOutput(byte[] Buffer, int Size, TObject Param)
	{
		boolean result = false;
		int OldLen;
		int Count;
		
		FZLibTotal = (Size > Integer.MAX_VALUE - FZLibTotal) ? Integer.MAX_VALUE : FZLibTotal + Size;
		OldLen = FZLibSpool!=null?FZLibSpool.length:0;
		Count = Math.min(Size, FZLibLimit - OldLen);
		if (Count > 0)
		{
			FZLibSpool = (byte[])system.fpc_setlength_dynarr_generic(FZLibSpool,  new byte [OldLen + Count], false, true);
			SBUtils.Move(Buffer, 0, FZLibSpool, OldLen, Count);
		}
		result = true;
		return result;
	}
	
	/**
	 * Resets the spool, total and limit on every call, so the callback's state covers only this
	 * input. A negative OutSize is treated as a limit of 0.
	 */
	protected final boolean DecompressContent(byte[] InBuffer, byte[] OutBuffer, TSBInteger OutSize) throws ClassNotFoundException
	{
		boolean result = false;
		TZlibContext ZLibCtx = new TZlibContext();
		
		FZLibSpool = new byte[0];
		FZLibTotal = 0;
		FZLibLimit = Math.max(TSBInteger.assign(OutSize), 0);
		SBZlib.InitializeDecompressionEx(ZLibCtx, true);
		
		int inSize = InBuffer!=null?InBuffer.length:0;
		Class params[] = new Class[3];
		// The descriptor array must match ZLibOutput's signature (byte[], int, TObject) for the
		// by-name binding to resolve.
		Class byteClass = Class.forName("[B");
		params[0] = byteClass;
		params[1] = int.class;
		params[2] = TObject.class;
		TSBZLibOutputFunc Func = new TSBZLibOutputFunc(this, "ZLibOutput" , params);

		SBZlib.DecompressEx(ZLibCtx, InBuffer, inSize, Func, null);
		
		SBZlib.FinalizeDecompressionEx(ZLibCtx);
		// OutSize always receives the decompressed length; data is copied only if it fits
		if (TSBInteger.lower(OutSize, FZLibTotal))
		{
			// Too small: with OutSize 50 and 80 inflated bytes, this returns false and OutSize
			// becomes 80.
			TSBInteger.assign(FZLibTotal).fpcDeepCopy(OutSize);
			result = false;
		}
		else
		{
			TSBInteger.assign(FZLibTotal).fpcDeepCopy(OutSize);
			SBUtils.Move(FZLibSpool, 0, OutBuffer, 0, TSBInteger.assign(OutSize));
			result = true;
			
		}
		// Drop the spool so inflated data is not held between calls.
		FZLibSpool = new byte[0];
		return result;
	}
	
	/**
	 * Builds a stream that yields inflated bytes from Source. Progress is bound by name to
	 * OnDecompressingStreamProgress with parameter types (TObject, long, long), which must stay
	 * matched.
	 */
	protected final TElStream CreateDecompressingStream(TElPKCS7CompressedData Source)
	{
		TElStream result;		
		result = new TElZlibDecompressingStream(Source);
		Class parameters [] = new Class[3];
		parameters[0] = TObject.class;
		parameters[1] = long.class;
		parameters[2] = long.class;
		((TElZlibDecompressingStream)result).TElZlibDecompressingStream$OnProgress$public$setter$676(new TSBProgressEvent(this, "OnDecompressingStreamProgress", parameters));
		return result;
		
	}
	
	protected final boolean OnDecompressingStreamProgress(TObject Sender, long Total, long Current)
	{
		boolean result = false;
		if (FOnProgress.method.code != null)
		{
			result = FOnProgress.invoke(this, Total, Current);
		}
		return result;
	}
	
	public TElMessageDecompressor(TObject AOwner)
	{
		
	}
	
	public TElMessageDecompressor()
	{
		
	}
	
	public void Destroy()
	{
		super.Destroy();
	}
	
	/**
	 * Treats the whole InBuffer as the message and writes output from index 0.
	 */
	public final int Decompress(byte[] InBuffer, byte[] OutBuffer, TSBInteger OutSize) throws ClassNotFoundException, InterruptedException
	{
		int result = 0;
		result = this.Decompress(InBuffer, 0, InBuffer!= null?InBuffer.length:0, OutBuffer, 0, OutSize);
		return result;
	}
	
	/**
	 * Returns 0 on success, 8198 if the message does not load, 8222 if it is not compressed data,
	 * and 8196 if OutSize is too small. In that last case OutSize holds the length needed, so the
	 * caller can retry.
	 */
	public final int Decompress(byte[] InBuffer, int InStartIndex, int InSize, byte[] OutBuffer, int OutStartIndex, TSBInteger OutSize) throws ClassNotFoundException, InterruptedException
	{
		
		int result = 0;
		byte[] TmpBuffer = new byte[0];
		SBUtils.CheckLicenseKey();
		
		if (SBUtils.GetVersion() != 0 || (system.fpc_unicodestr_compare_equal(SBUtils.GetUserName(), SBUtils.GetCompanyName()) != 0))
		{
			java.lang.Thread.currentThread();
			Thread.sleep(1500);
			
		}
		TElPKCS7Message FMessage = new TElPKCS7Message();
		
		// Loads from a copy of exactly InSize bytes starting at InStartIndex.
		TmpBuffer = (byte[])system.fpc_setlength_dynarr_generic(TmpBuffer, new byte[InSize], false, true);
		SBUtils.Move(InBuffer, InStartIndex, TmpBuffer, 0, InSize);
		result = FMessage.LoadFromBuffer(TmpBuffer);
		if (result == 0)
		{
			// 7: compressed data content
			if (FMessage.TElPKCS7Message$ContentType$public$getter$604().fpcOrdinal() == 7)
			{
				// Records the inner content type before decompressing, so it is set even if
				// decompression then fails.
				FContentType = SBUtils.CloneBuffer(FMessage.TElPKCS7Message$CompressedData$public$getter$615().TElPKCS7CompressedData$ContentType$public$getter$208());
				// The scratch buffer takes the caller's capacity; DecompressContent fills it and
				// rewrites OutSize.
				TmpBuffer = (byte[])system.fpc_setlength_dynarr_generic(TmpBuffer, new byte[TSBInteger.assign(OutSize)], false, true);
				if (this.DecompressContent(FMessage.TElPKCS7Message$CompressedData$public$getter$615().SBPKCS7$$212GetCompressedContent$public(), TmpBuffer, OutSize) == false)
				{
					result = 8196;
				}
				else
				{
					
					// Copies only the inflated length, now in OutSize, into OutBuffer at
					// OutStartIndex.
					SBUtils.Move(TmpBuffer, 0, OutBuffer, OutStartIndex, TSBInteger.assign(OutSize));
					result = 0;
				}
				Object x[] = new Object[1];
				x[0] = FMessage;
				SBUtils.FreeAndNil(x);
				FMessage = (TElPKCS7Message)x[0];
			}
			else
			{
				// unexpected content type
				result = 8222;
				Object x[] = new Object[1];
				x[0] = FMessage;
				SBUtils.FreeAndNil(x);
				FMessage = (TElPKCS7Message)x[0];
			}
		}
		else
		{
			Object x[] = new Object[1];
			x[0] = FMessage;
			SBUtils.FreeAndNil(x);
			FMessage = (TElPKCS7Message)x[0];
			// message could not be loaded
			result = 8198;
			
		}
		
		return result;
	}

	/**
	 * DoExit first marks whether decompression must be skipped after a load failure or wrong type,
	 * then becomes the loop's stop flag. InCount is narrowed to int for LoadFromStream.
	 */
	public final int Decompress(TElStream InStream, TElStream OutStream, long InCount) throws ClassNotFoundException, InterruptedException
	{
		
		int result = 0;
		byte[] Buffer = new byte[0];
		boolean DoExit;
		int Read;
		
		SBUtils.CheckLicenseKey();
		
		if (SBUtils.GetVersion() != 0 || (system.fpc_unicodestr_compare_equal(SBUtils.GetUserName(), SBUtils.GetCompanyName()) != 0))
		{
			java.lang.Thread.currentThread();
			Thread.sleep(1500);
		}
		
		TElStream DecomprStream = null;
		
		TElPKCS7Message FMessage = new TElPKCS7Message();
		DoExit = true;
		try
		{
			result = FMessage.LoadFromStream(InStream, (int) InCount);
			if (result == 0)
			{
				// 7: compressed data content
				if (FMessage.TElPKCS7Message$ContentType$public$getter$604().fpcOrdinal() == 7)
				{
					FContentType = SBUtils.CloneBuffer(FMessage.TElPKCS7Message$CompressedData$public$getter$615().TElPKCS7CompressedData$ContentType$public$getter$208());
					DoExit = false;
				}
				else
				{
					// unexpected content type
					result = 8222;
					Object x[] = new Object[1];
					x[0] = FMessage;
					SBUtils.FreeAndNil(x);
					FMessage = (TElPKCS7Message)x[0];
				}
			}
			else
			{
				Object x[] = new Object[1];
				x[0] = FMessage;
				SBUtils.FreeAndNil(x);
				FMessage = (TElPKCS7Message)x[0];
				// message could not be loaded
				result = 8198;
			}
			
			if (DoExit == false)
			{
				try	
				{
					DecomprStream = CreateDecompressingStream(FMessage.TElPKCS7Message$CompressedData$public$getter$615());
					// Fixed 32768-byte chunk buffer, reused on every read.
					Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte[32768], false, true);
					while (DoExit == false)
					{
						Read = DecomprStream.Read(Buffer, 0, 32768);
						if (Read > 0)
						{
							OutStream.Write(Buffer, 0, Read);
						}
						// A read of 0 bytes ends the copy loop; positive counts are written and
						// reading continues.
						DoExit = (Read == 0);
					}
				}
				finally
				{
					// Frees the decompressing stream before the outer finally frees the message it
					// reads from.
					Object x[] = new Object[1];
					x[0] = DecomprStream;
					SBUtils.FreeAndNil(x);
					DecomprStream = (TElStream)x[0];
				}
			}
		}
		finally
		{
			Object x[] = new Object[1];
			x[0] = FMessage;
			SBUtils.FreeAndNil(x);
			FMessage = (TElPKCS7Message)x[0];
		}
		return result;
	}
	
	/**
	 * Returns the stored reference from the last load of compressed data, not a copy.
	 */
	public final byte[] TElMessageDecompressor$ContentType$public$getter$498()
	{
		byte[] result = new byte[0];
		result = FContentType;
		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
