package ObnoRix.Base;

import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.freepascal.rtl.TObject;

/**
 * zlib compression (RFC 1950/1951), handed on to the JDK's Deflater and Inflater. The plain
 * variants are the zlib format of the SSH packet compression, each packet ending with a sync
 * flush; the Ex variants compress a whole message in raw deflate (a negative window size, as
 * zlib's deflateInit2 takes it; the JDK's deflater always uses the largest window).
 */
public final class SBZlib
{
	private SBZlib()
	{
	}

	public static void InitializeCompression(TZlibContext Context, int CompressionLevel)
	{
		Context.Compressor = new Deflater(LevelOf(CompressionLevel), false);
	}

	public static void InitializeDecompression(TZlibContext Context)
	{
		Context.Decompressor = new Inflater(false);
	}

	/** WindowBits below zero selects raw deflate, without the zlib header and checksum. */
	public static void InitializeCompressionEx(TZlibContext Context, int CompressionLevel, int WindowBits)
	{
		Context.Compressor = new Deflater(LevelOf(CompressionLevel), WindowBits < 0);
	}

	/** Raw selects raw deflate data, without the zlib header and checksum. */
	public static void InitializeDecompressionEx(TZlibContext Context, boolean Raw)
	{
		Context.Decompressor = new Inflater(Raw);
	}

	private static int LevelOf(int CompressionLevel)
	{
		if (CompressionLevel < 0 || CompressionLevel > 9)
			return Deflater.DEFAULT_COMPRESSION;
		return CompressionLevel;
	}

	/** Flush value of the last call: the deflater was told to finish, so it runs until finished. */
	private static final int FINISHING = -1;

	/**
	 * Runs the deflater with Flush into OutBuffer[0], whose first OutSize[0] bytes are the room
	 * given; the array is replaced by a larger one when the output needs more. OutSize[0] is set
	 * to the bytes written.
	 */
	private static void Deflate(Deflater D, int Flush, byte[][] OutBuffer, int[] OutSize)
	{
		byte[] Out = OutBuffer[0];
		int Capacity = Math.min(Math.max(OutSize[0], 0), (Out != null) ? Out.length : 0);
		int Written = 0;
		while (true)
		{
			if (Written == Capacity)
			{
				Capacity = Capacity * 2 + 64;
				byte[] Bigger = new byte[Capacity];
				if (Out != null)
					System.arraycopy(Out, 0, Bigger, 0, Written);
				Out = Bigger;
			}
			int N = D.deflate(Out, Written, Capacity - Written, (Flush == FINISHING) ? Deflater.NO_FLUSH : Flush);
			Written += N;
			if ((Flush == FINISHING) ? D.finished() : (Written < Capacity && D.needsInput()))
				break;
		}
		OutBuffer[0] = Out;
		OutSize[0] = Written;
	}

	/** Compresses one SSH packet: the output ends with a sync flush so the peer can decode it at once. */
	public static void Compress(TZlibContext Context, byte[] InBuffer, int InSize, byte[][] OutBuffer, int[] OutSize)
	{
		Context.Compressor.setInput(InBuffer, 0, InSize);
		Deflate(Context.Compressor, Deflater.SYNC_FLUSH, OutBuffer, OutSize);
	}

	/** Feeds a part of a message; the deflater may keep output back until FinalizeCompressionEx. */
	public static void CompressEx(TZlibContext Context, byte[] InBuffer, int InSize, byte[][] OutBuffer, int[] OutSize)
	{
		Context.Compressor.setInput(InBuffer, 0, InSize);
		Deflate(Context.Compressor, Deflater.NO_FLUSH, OutBuffer, OutSize);
	}

	/** Writes the rest of the compressed message and releases the deflater. */
	public static void FinalizeCompressionEx(TZlibContext Context, byte[][] OutBuffer, int[] OutSize)
	{
		if (Context.Compressor == null)
		{
			OutSize[0] = 0;
			return;
		}
		Context.Compressor.finish();
		Deflate(Context.Compressor, FINISHING, OutBuffer, OutSize);
		Context.Compressor.end();
		Context.Compressor = null;
	}

	/**
	 * Decompresses InSize bytes of InBuffer, handing each piece of output to OutputFunc with
	 * Param. Stops early when OutputFunc returns false.
	 */
	public static void DecompressEx(TZlibContext Context, byte[] InBuffer, int InSize, TSBZLibOutputFunc OutputFunc, TObject Param)
	{
		Inflater I = Context.Decompressor;
		I.setInput(InBuffer, 0, InSize);
		byte[] Out = new byte[16384];
		try
		{
			while (!I.finished())
			{
				int N = I.inflate(Out);
				if (N > 0)
				{
					if (!OutputFunc.invoke(Out, N, Param))
						return;
				}
				else if (I.needsInput() || I.needsDictionary())
					break;
			}
		}
		catch (DataFormatException e)
		{
			throw new EObnoRixError("Invalid compressed data: " + e.getMessage());
		}
	}

	/** Releases the inflater. */
	public static void FinalizeDecompressionEx(TZlibContext Context)
	{
		if (Context.Decompressor != null)
		{
			Context.Decompressor.end();
			Context.Decompressor = null;
		}
	}
}
