/*
 * Compresses byte buffers or streams with zlib and wraps the result in a PKCS#7 compressed-data
 * message, returning an error code. The buffer path runs Compress, then CompressContent, which
 * deflates into FCompressedContent before the message encodes it. The last input and output are
 * cached, so a repeat call with identical bytes skips deflation. The stream path instead wraps the
 * input in a compressing stream whose progress is routed through OnCompressingStreamProgress to
 * FOnProgress. Content type, fragment size and the undefined-size flag are copied into each new
 * message.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElMessageCompressor extends TElMessageProcessor  // Class:TElMessageCompressor
{
	
	boolean FUseUndefSize;
	/**
	 * Copy of the last input given to CompressContent, compared against the next input to detect a
	 * repeat.
	 */
	byte[] FContentToCompress;
	/**
	 * Output for FContentToCompress; when this is empty the cache check is skipped, so clearing it
	 * forces recompression.
	 */
	byte[] FCompressedContent;
	byte[] FContentType;
	int FCompressionLevel = 6;
	int FFragmentSize = 65536;
	
	/**
	 * Deflates InBuffer into FCompressedContent in two phases, CompressEx then
	 * FinalizeCompressionEx, each passing a one-element array and a one-element count so the
	 * callee can replace the buffer and report bytes used.
	 */
	protected final void CompressContent(byte[] InBuffer, int CompressionLevel)
	{
		TZlibContext ZLibCtx = new TZlibContext();
		byte inputBuffer [][] = null;
		byte[] FinBuf;
		int InSize, FSize, CSize;
		
		FinBuf =  new byte[0];
		int br[] = new int [1];
		boolean same = false;
		
		InSize = InBuffer!= null?InBuffer.length:0;
		// skip recompression when the same content was already compressed
		if ((FCompressedContent!= null?FCompressedContent.length:0) > 0)
		{
			if ((FContentToCompress!= null?FContentToCompress.length:0) == InSize)
			{
				if (SBUtils.CompareMem(InBuffer, 0, FContentToCompress, 0, InSize) == true)
				{
					same = true;
				}
				if (same)
				{
					return;
				}
			}
		}
		
		// The cache is refreshed before compressing, so it always matches the input that
		// FCompressedContent is about to hold.
		FContentToCompress = (byte[])system.fpc_setlength_dynarr_generic(FContentToCompress, new byte [InSize], false, true);
		
		SBUtils.Move(InBuffer, 0, FContentToCompress, 0, InSize);
		// Initial capacity is input plus a fifth plus 128; for 1000 input bytes that is 1000 + 200
		// + 128 = 1328.
		FCompressedContent = (byte[])system.fpc_setlength_dynarr_generic(FCompressedContent, new byte [InSize + (InSize / 5) + 128], false, true);
		
		CSize = FCompressedContent!=null?FCompressedContent.length:0;
		SBZlib.InitializeCompressionEx(ZLibCtx, CompressionLevel, -13);
		
		inputBuffer = new byte [1][];
		system.fpc_initialize_array_dynarr(inputBuffer, 0);
		inputBuffer[0] = FCompressedContent;
		
		// br goes in as the buffer capacity and comes back as the number of bytes CompressEx
		// wrote.
		br[0] = CSize;		
		
		SBZlib.CompressEx(ZLibCtx, InBuffer, InSize, inputBuffer, br);
		
		FCompressedContent = inputBuffer[0];
		CSize =br[0] ;
		
		// The finalize buffer gets whatever space is left after CSize; with 1328 capacity and 900
		// written, that is 428 bytes.
		FinBuf = (byte[])system.fpc_setlength_dynarr_generic(FinBuf, new byte [(FCompressedContent!= null?FCompressedContent.length:0) - CSize], false, true);
		
		FSize = FinBuf != null?FinBuf.length : 0;
		
		inputBuffer = new byte [1][];
		system.fpc_initialize_array_dynarr(inputBuffer, 0);
		inputBuffer[0] = FinBuf;
		
		br[0] = FSize;
		SBZlib.FinalizeCompressionEx(ZLibCtx, inputBuffer, br);
		FinBuf = inputBuffer[0] ;
		FSize = br[0]; 
		
		// The flushed tail is appended right after the CSize bytes already written, then the array
		// is trimmed to CSize + FSize.
		SBUtils.Move(FinBuf, 0, FCompressedContent, CSize, FSize);
		FCompressedContent = (byte[])system.fpc_setlength_dynarr_generic(FCompressedContent, new byte [CSize + FSize], false, true);
	}
	
	protected final TElStream CreateCompressingStream(TElStream Source, long Count)
	{
		TElStream result;
		result = new TElZlibCompressingStream(Source, FCompressionLevel, (int)Count);
		Class parameters [] = new Class[3];
		parameters[0] = TObject.class;
		parameters[1] = long.class;
		parameters[2] = long.class;
		((TElZlibCompressingStream)result).TElZlibCompressingStream$OnProgress$public$setter$696(new TSBProgressEvent(this, "OnCompressingStreamProgress", parameters));
		return result;
	}
	
	/**
	 * Forwards stream progress to FOnProgress with this compressor as sender; returns false when
	 * no handler is assigned.
	 */
	protected final boolean OnCompressingStreamProgress(TObject Sender, long Total, long Current)
	{
		boolean result = false;
		if (FOnProgress.method.code != null)
		{
			result = FOnProgress.invoke(this, Total, Current);
		}
		return result;
	}
	
	public TElMessageCompressor(TObject AOwner)
	{
		
		FContentType = SBUtils.EmptyBuffer();
		FUseUndefSize = true;
		FContentToCompress =  new byte[0];
		FCompressedContent =  new byte[0];
	}
	
	public TElMessageCompressor()
	{
		
		FContentType = SBUtils.EmptyBuffer();
		FUseUndefSize = true;
		FContentToCompress =  new byte[0];
		FCompressedContent =  new byte[0];
	}
	
	public void Destroy()
	{
		super.Destroy();
	}
	
	/**
	 * OutSize gives the capacity of OutBuffer on entry and receives the encoded length; returns 0
	 * on success or 8196 when SaveToBuffer fails.
	 */
	public final int Compress(byte[] InBuffer, byte[] OutBuffer, TSBInteger OutSize) throws InterruptedException
	{
		
		int result = 0;
		
		SBUtils.CheckLicenseKey();
		
		// When either check holds, each call is delayed by 1500 ms before any work starts.
		if (SBUtils.GetVersion() != 0 || (system.fpc_unicodestr_compare_equal(SBUtils.GetUserName(), SBUtils.GetCompanyName()) != 0))
		{
			Thread.currentThread();
			Thread.sleep(1500);
		}
		
		TElPKCS7Message FMessage = new TElPKCS7Message();
		FMessage.TElPKCS7Message$ContentType$public$setter$605(TSBPKCS7ContentType.ctCompressedData);
		try
		{
			FMessage.TElPKCS7Message$CompressedData$public$getter$615().TElPKCS7CompressedData$ContentType$public$setter$209(SBUtils.CloneBuffer(FContentType));
			FMessage.TElPKCS7Message$CompressedData$public$getter$615().TElPKCS7CompressedData$FragmentSize$public$setter$223(FFragmentSize);
			FMessage.TElPKCS7Message$UseUndefSize$public$setter$641(FUseUndefSize);
			// Must run before the data source is initialised, since Init reads FCompressedContent
			// as filled here.
			this.CompressContent(InBuffer, FCompressionLevel);
			FMessage.TElPKCS7Message$CompressedData$public$getter$615().SBPKCS7$$226GetDataSource$public().Init(FCompressedContent);
			if (FMessage.SaveToBuffer(OutBuffer, OutSize) == false)
			{
				// encoding failed
				result = 8196;
			}
		}
		finally
		{
			// FreeAndNil takes an array slot so it can set the reference to null; the finally
			// block releases the message even if encoding throws.
			Object x [] = new Object[1];
			x[0] = FMessage;
			SBUtils.FreeAndNil(x);
			FMessage = (TElPKCS7Message)x[0];
		}
		
		return result;
	}
	
	public final int Compress(byte[] InBuffer, int InStartIndex, int InSize, byte[] OutBuffer, int OutStartIndex, TSBInteger OutSize) throws InterruptedException
	{
		
		int result = 0;
		byte[] TmpInBuf = new byte[0];
		byte[] TmpOutBuf = new byte[0];
		
		// The caller's array is used directly only when it starts at index 0 or below and its
		// length equals InSize; otherwise the range is copied out.
		if ((InStartIndex <= 0) && ((InBuffer!= null?InBuffer.length:0) == InSize))
		{
			TmpInBuf = InBuffer;
		}
		else
		{
			
			TmpInBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpInBuf, new byte [InSize], false, true);
			SBUtils.Move(InBuffer, InStartIndex, TmpInBuf, 0, InSize);
		}
		
		// A temporary output buffer of the requested capacity is used, and results reach OutBuffer
		// at OutStartIndex only on success with a non-zero size.
		TmpOutBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpOutBuf, new byte [TSBInteger.assign(OutSize)], false, true);
		result = Compress(TmpInBuf, TmpOutBuf, OutSize);
		if ((result == 0) && (TSBInteger.greater(OutSize, 0)))
		{
			SBUtils.Move(TmpOutBuf, 0, OutBuffer, OutStartIndex, TSBInteger.assign(OutSize));
		}
		
		return result;
	}
	
	/**
	 * Returns 0 unless an exception is thrown; InCount is passed to the compressing stream as its
	 * byte count.
	 */
	public final int Compress(TElStream InStream, TElStream OutStream, long InCount) throws InterruptedException
	{
		
		int result = 0;
		
		SBUtils.CheckLicenseKey();
		
		if (SBUtils.GetVersion() != 0 || (system.fpc_unicodestr_compare_equal(SBUtils.GetUserName(), SBUtils.GetCompanyName()) != 0))
		{
			Thread.currentThread();
			Thread.sleep(1500);
		}
		
		TElPKCS7Message FMessage = new TElPKCS7Message();
		FMessage.TElPKCS7Message$ContentType$public$setter$605(TSBPKCS7ContentType.ctCompressedData);
		
		TElStream ComprStream = CreateCompressingStream(InStream, InCount);
		try
		{
			FMessage.TElPKCS7Message$CompressedData$public$getter$615().TElPKCS7CompressedData$ContentType$public$setter$209(SBUtils.CloneBuffer(FContentType));
			FMessage.TElPKCS7Message$CompressedData$public$getter$615().TElPKCS7CompressedData$FragmentSize$public$setter$223(FFragmentSize);
			FMessage.TElPKCS7Message$UseUndefSize$public$setter$641(FUseUndefSize);
			FMessage.TElPKCS7Message$CompressedData$public$getter$615().SBPKCS7$$226GetDataSource$public().Init(ComprStream, true);
			FMessage.SaveToStream(OutStream);
		}
		finally
		{
			Object x [] = new Object[1];
			x[0] = FMessage;
			SBUtils.FreeAndNil(x);
			FMessage = (TElPKCS7Message)x[0];
			// The compressing stream is freed here after the message, whether or not SaveToStream
			// succeeded.
			x[0] = ComprStream;
			SBUtils.FreeAndNil(x);
			ComprStream = (TElStream)x[0];
		}
		
		return result;
	}
	
	public final byte[] TElMessageCompressor$ContentType$public$getter$513()
	{
		byte[] result = new byte[0];
		result = FContentType;
		return result;
	}
	
	public final void TElMessageCompressor$ContentType$public$setter$514(byte[] value)
	{
		
		FContentType = value;
	}
	
	public final int TElMessageCompressor$CompressionLevel$public$getter$517()
	{
		int result;
		result = FCompressionLevel;
		return result;
	}
	
	/**
	 * A different level clears the cached output, so the next Compress cannot reuse data deflated
	 * at the old level.
	 */
	public final void TElMessageCompressor$CompressionLevel$public$setter$518(int value)
	{
		
		if (FCompressionLevel != value)
		{
			FCompressedContent = new byte[0];
		}
		FCompressionLevel = value;
	}
	
	public final int TElMessageCompressor$FragmentSize$public$getter$521()
	{
		int result;
		result = FFragmentSize;
		return result;
	}
	
	public final void TElMessageCompressor$FragmentSize$public$setter$522(int value)
	{
		
		FFragmentSize = value;
	}
	
	public final boolean TElMessageCompressor$UseUndefSize$public$getter$525()
	{
		boolean result;
		result = FUseUndefSize;
		return result;
	}
	
	public final void TElMessageCompressor$UseUndefSize$public$setter$526(boolean value)
	{
		
		FUseUndefSize = value;
	}

 	static	
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
