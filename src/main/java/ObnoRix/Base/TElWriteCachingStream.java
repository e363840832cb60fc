/*
 * Buffers written bytes in FCache and passes them to the wrapped TElStream when the cache fills,
 * writing straight through when a write exceeds a whole cache. FDataInCache counts the pending
 * bytes at the start of FCache. Flush, Seek, SetCacheSize and Destroy push those bytes out before
 * changing position, size or lifetime.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public class TElWriteCachingStream extends  TElStream
{
	protected byte[] FCache;
	protected int FCacheSize;
	protected int FDataInCache;
	
	protected TElStream FStream = null;
	
	protected final void SetCacheSize(int Value) 
	{
		// Flushes first so pending bytes go out before the buffer is replaced. This throws if no
		// stream is set yet.
		Flush();
		FCache = (byte[]) system.fpc_setlength_dynarr_generic(FCache, new byte[Value], false, true);
		FCacheSize = Value;
		FDataInCache = 0;
	}

	protected final void SetStream(TElStream Stream) 
	{
		FStream = Stream;
		// Resets the count without flushing, so bytes cached before the switch are written to
		// neither stream.
		FDataInCache = 0;
	}

	public TElWriteCachingStream() 
	{
		super();
		FCache = (byte[]) system.fpc_setlength_dynarr_generic(FCache, new byte[131072], false, true);
		FCacheSize = 131072;
		FDataInCache = 0;
	}

	public void Destroy() 
	{
		if (FStream != null)
			Flush();
		FCache = new byte[0];
		FStream = null;
		super.Destroy();
	}

	public final void Flush() 
	{
		if (FStream == null)
			throw new EObnoRixError("Stream is not assigned");
		if (FDataInCache > 0)
		{
			FStream.Write(FCache, 0, FDataInCache);
			FDataInCache = 0;
		}
	}

	public int Read(byte[] Buffer, int Offset, int Count) 
	{
		int result;
		result = 0;
		return result;
	}

	public void Write(byte[] Buffer, int Offset, int Count) 
	{
		// Uses <=, so an exact fit also sends the cache out. With an 8-byte cache holding 5,
		// writing 3 sends all 8 and leaves 0. Writing 10 fills 3, sends 8, then caches the other 7
		// since 8 >= 7.
		if ((FCacheSize - FDataInCache) <= Count)
		{
			// fill the cache up and write it out, then cache the rest or write it directly if it doesn't fit
			int sz = (FCacheSize - FDataInCache);
			SBUtils.Move(Buffer, Offset, FCache, FDataInCache, sz);
			FStream.Write(FCache, 0, FCacheSize);
			Offset += sz;
			Count -= sz;
			if (FCacheSize >= Count)
			{
				SBUtils.Move(Buffer, Offset, FCache, 0, Count);
				FDataInCache = Count;
			}
			else
			{
				FStream.Write(Buffer, Offset, Count);
				FDataInCache = 0;
			}
		}
		else
		{
			SBUtils.Move(Buffer, Offset, FCache, FDataInCache, Count);
			FDataInCache += Count;
		}
	}

	public long Seek(long Offset, TSBSeekOrigin Origin) 
	{
		long result;
		if (FStream == null)
			throw new EObnoRixError("Stream is not assigned");
		// Pending bytes land at the current position before moving.
		Flush();
		result = FStream.Seek(Offset, Origin);
		return result;
	}

	public final TElStream TElWriteCachingStream$Stream$public$getter$139() 
	{
		TElStream result;
		result = FStream;
		return result;
	}

	public final void SBStreams$$140SetStream$public(TElStream value) 
	{
		SetStream(value);
	}

	public final int TElWriteCachingStream$CacheSize$public$getter$143() 
	{
		int result;
		result = FCacheSize;
		return result;
	}

	public final void SBStreams$$144SetCacheSize$public(int value) 
	{
		SetCacheSize(value);
	}


	public static void fpc_init_typed_consts_helper()
	{
	}
	static
	{
		fpc_init_typed_consts_helper();
	}
}
