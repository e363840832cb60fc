package ObnoRix.Base;

/**
 * Read-only wrapper that reads the underlying stream in large blocks. Bytes from FNextDataInCache
 * up to FDataInCache were read from FStream but not yet returned, so FStream is ahead of this
 * stream's position by that many bytes.
 */
public class TElReadCachingStream extends TElStream
{
    protected byte[] FCache;

    protected int FCacheSize;

    protected int FDataInCache;

    protected int FNextDataInCache;

    protected TElStream FStream = null;

    /** Sets the size of the read cache; any cached data is discarded.
    	@param Value New cache size in bytes.
    	*/
    protected final void SetCacheSize(int Value)
    {
        if (FDataInCache > 0)
        {
            // Rewind the underlying stream over the unreturned bytes so none are lost when the
            // cache is dropped.
            FStream.Seek(-(FDataInCache - FNextDataInCache), TSBSeekOrigin.soFromCurrent);
        }
    
        FCache = new byte[Value];
        FCacheSize = Value;
        FDataInCache = 0;
        FNextDataInCache = 0;
    }
    
    /** Sets the underlying stream and empties the cache.
    	@param Value The stream to read from.
    	*/
    protected final void SetStream(TElStream Value)
    {
        // The cache is emptied without seeking the previous stream back.
        FStream = Value;
        FDataInCache = 0;
        FNextDataInCache = 0;
    }
    
    public TElReadCachingStream()
    {
        super();
        // allocate the default cache of 128 KB
    
        FCache = new byte[131072];
        FCacheSize = 131072;
    
        FDataInCache = 0;
        FNextDataInCache = 0;
    }
    
    public void Destroy()
    {
        FCache = new byte[0];
        FStream = null;
        super.Destroy();
    }
    
    /** Reads data from the underlying stream through the cache.
    	@param Buffer buffer of bytes.
    	@param Offset offset of bytes.
    	@param Count count of bytes.
    	@returns The number of bytes read.
    	*/
    public int Read(byte[] Buffer, int Offset, int Count)
    {
        int result = 0;
        int Ptr;
        Ptr = Offset;
    
        if (FStream == null)
            throw new EObnoRixError("Stream is not assigned");
    
        // Example: with 100 bytes cached and 40 returned, a request for 100 copies the 60 left. It
        // then refills the cache and takes the other 40 from it.
        if ((FDataInCache - FNextDataInCache) < Count)
        {
            if (FDataInCache > FNextDataInCache)
            {
                SBUtils.Move(FCache, FNextDataInCache, 
                    Buffer, Offset, FDataInCache - FNextDataInCache);
                result = FDataInCache - FNextDataInCache;
                Count -= result;
                Ptr += result;
            }
            else
                result = 0;
            // Requests larger than the cache bypass it and read straight into Buffer.
            if (FCacheSize >= Count)
            {
                FDataInCache = FStream.Read(FCache, 0, FCacheSize);
                // A short read at the end of FStream shortens the result rather than failing.
                if (FDataInCache < Count)
                    Count = FDataInCache;
                SBUtils.Move(FCache, 0, Buffer, Ptr, Count);
                FNextDataInCache = Count;
                result += Count;
            }
            else
            {
                result += FStream.Read(Buffer, Ptr, Count);
                FDataInCache = 0;
                FNextDataInCache = 0;
            }
        }
        else
        {
            SBUtils.Move(FCache, FNextDataInCache, Buffer, Offset, Count);
            result = Count;
            FNextDataInCache += Count;        
        }
    
        return result;
    }
    
    /** Writing is not supported; the call does nothing.
    	@param Buffer buffer of bytes.
    	@param Offset offset of bytes.
    	@param Count count of bytes.
    	*/
    public void Write(byte[] Buffer, int Offset, int Count)
    {
    }
    
    /** Moves the stream position, reusing cached data where possible.
    	@param Offset offset.
    	@param Origin the origin the offset is relative to.
    	@returns The new position.
    	*/
    public long Seek(long Offset, TSBSeekOrigin Origin)
    {
        long result = 0;
    
        if (FStream == null)
            throw new EObnoRixError("Stream is not assigned");
    
        switch (Origin)
        {
            case soFromCurrent:
                // Forward moves must land inside the cached bytes, and backward moves may reach
                // the cache start. Both only shift the cache pointer.
                if ((Offset >= 0) && (FDataInCache > (Offset + FNextDataInCache)))
                {
                    FNextDataInCache += (int) Offset;
                    // The logical position is the underlying position less the unreturned cached
                    // bytes.
                    result = FStream.GetPosition() - (FDataInCache - FNextDataInCache);
                }
                else if ((Offset < 0) && ((Offset + FNextDataInCache) >= 0))
                {
                    FNextDataInCache += (int) Offset;
                    result = FStream.GetPosition() - (FDataInCache - FNextDataInCache);
                }
                else
                {
                    result = FStream.Seek(Offset - (FDataInCache - FNextDataInCache), Origin);
                    FDataInCache = 0;
                    FNextDataInCache = 0;
                }
                break;
            default:
                // Other origins discard the cache, since its bytes no longer match the new
                // position.
                result = FStream.Seek(Offset, Origin);
                FDataInCache = 0;
                FNextDataInCache = 0;
                break;
        }
    
        return result;
    }
    
    public final TElStream TElReadCachingStream$Stream$public$getter$118()
    {
        return FStream;
    }
    
    public final void SBStreams$$119SetStream$public(TElStream Value)
    {
        SetStream(Value);
    }
    
    public final int TElReadCachingStream$CacheSize$public$getter$122()
    {
        return FCacheSize;
    }
    
    public final void SBStreams$$123SetCacheSize$public(int Value)
    {
        SetCacheSize(Value);
    }
    
    public static void fpc_init_typed_consts_helper() {}
    
    /* Initializer */
    static
    {
        fpc_init_typed_consts_helper();
    }
} /* TElReadCachingStream */
