/*
 * Holds the common state of an encoded tag (its identifier byte, header flags, offsets, sizes and
 * depth) and builds the tag's header. The header is the tag byte followed by a length, written in
 * short form up to 127 or in long form as a 0x80-plus-count byte and big-endian length bytes. The
 * load and save entry points that take offsets or holder arrays copy or wrap their arguments and
 * then delegate to overridable methods, which in this class return false or do nothing. CheckType
 * tests an expected tag byte and constrained flag against this tag, and the generated-style
 * accessors expose the fields.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElASN1CustomTag extends TObject 
{
	/**
	 * Full identifier byte. The low five bits are the tag number read by GetTagNum, while
	 * CheckType and ComposeHeader use the whole byte.
	 */
	protected byte FTagId;
    /**
     * Starts true. Both setWriteHeader and the WriteHeader setter write it, and in this class only
     * its getter reads it.
     */
    protected boolean FWriteHeader = true;
    protected boolean FUndefSize;
    protected long FTagOffset;
    protected long FTagSize;
    protected int FTagHeaderSize;
    protected long FTagContentSize;
    protected int FDepth;
    
    /**
     * The base answer is false. CheckType reaches this through
     * SBASN1Tree$$32GetConstrained$public, so an override changes what CheckType accepts.
     */
    protected boolean GetConstrained()
    {
        boolean result = false;
        return result;
    }
	
	/**
	 * Keeps the low five bits of the tag byte: 0x30 gives 0x10 and 0xA1 gives 0x01.
	 */
	protected final byte GetTagNum()
	{
		return (byte)(((FTagId & 0xFF) & 0xFF) & 0x1F);
	}
	
	protected long GetEncodedLen()
    {
        long result = 0;
        return result;
    }
	
	// Builds the tag byte followed by the length in short or long form
	protected final byte[] ComposeHeader(long Len)
	{
		byte[] result = new byte[0];
		long HLen;
		long Tmp;
		byte[] HeaderBuf = new byte[0];
		try
		{
			// HLen ends as one plus the number of bytes needed to hold Len. For example, Len 300
			// (0x012C) needs two bytes, so HLen is 3 and the header becomes tag, 0x82, 0x01, 0x2C.
			if (Len > 127)
			{
				HLen = 1;
				Tmp = Len;
				while (Tmp > 0)
				{
					Tmp = Tmp >>> 8;
					HLen++;
				}
			}
			else
				HLen = 1;
			// The array length is HLen + 1. That is two bytes in short form, or the tag, the count
			// byte and the length bytes in long form.
			HeaderBuf = (byte[])system.fpc_setlength_dynarr_generic(HeaderBuf, new byte[(int)(HLen + 1)], false, true);
			HeaderBuf[0] = (byte)(TElASN1CustomTag$TagId$public$getter$20() & 0xFF);
			// Short form applies when HLen is 1: a Len up to 127 goes into the single length byte,
			// so Len 5 gives tag, 0x05.
			if (HLen != 1)
			{
				// 0x80 plus the count of length bytes marks the long form. The loop then writes
				// Len big-endian, shifting by (HLen - i) * 8 so that index 2 gets the highest
				// byte.
				HeaderBuf[1] = (byte)((int)((HLen + 0x80) - 1) & 0xFF);
				for (int i = 2; i <= (int)HLen; i++)
					HeaderBuf[i] = (byte)((Len >>> (int)((HLen - i) << 3)) & 0xFF);		
			}
			else
				HeaderBuf[1] = (byte)((int)Len & 0xFF);
			result = HeaderBuf;
		}
		finally
		{
			HeaderBuf = new byte[0];
		}
		return result;
	}
	
	protected boolean UnknownSize()
    {
        boolean result = false;
        return result;
    }
	
	@Override
	public void Destroy() {
		super.Destroy();
	}
	
	/**
	 * The base version parses nothing and reports false. The ranged overload delegates here.
	 */
	public boolean LoadFromBuffer(byte[] Buffer)
    {
        boolean result = false;
        return result;
    }
	
	/**
	 * Returns false when Count exceeds SBASN1Tree.G_MaxASN1BufferLength. Otherwise it copies Count
	 * bytes from StartIndex into a fresh array and passes that to the one-argument overload, so
	 * that overload sees a buffer starting at index 0.
	 */
	public boolean LoadFromBuffer(byte[] Buffer, int StartIndex, int Count) {
		boolean result;
		byte[] TmpBuf = new byte[0];
		if (SBASN1Tree.G_MaxASN1BufferLength >= Count) {
			try {
				TmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(TmpBuf, new byte[Count], false, true);
				SBUtils.Move(Buffer, StartIndex, TmpBuf, 0, Count);
				result = LoadFromBuffer(TmpBuf);
			} finally {
				TmpBuf = new byte[0];
			}
		} else
			result = false;
		return result;
	}
	
	/**
	 * Buffer[0] and Size[0] are in-out parameters. The array is first grown to at least Size[0].
	 * The three-argument overload then fills it from index 0 through holder arrays, whose contents
	 * are copied back afterwards.
	 */
	public final boolean SaveToBuffer(byte[][] Buffer, int[] Size)
    {
        boolean result;
        if ((Buffer[0] != null ? Buffer[0].length : 0) < Size[0])
			Buffer[0] = (byte[])system.fpc_setlength_dynarr_generic(Buffer[0], new byte[Size[0]], false, true);
		// With a nonzero requested size, the array is afterwards resized to the size the overload
		// reported, which trims or grows it. With a zero size, the array is left as the overload
		// returned it.
		if (Size[0] != 0)
		{
			byte[][] bufHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(bufHolder, 0);
            byte[][] bufRef = bufHolder;
            bufRef[0] = Buffer[0];
            int[] sizeHolder = new int[1];
            sizeHolder[0] = Size[0];
			boolean saved = this.SaveToBuffer(bufRef, 0, sizeHolder);
			Buffer[0] = bufRef[0];
			Size[0] = sizeHolder[0];
			result = saved;
			Buffer[0] = (byte[])system.fpc_setlength_dynarr_generic(Buffer[0], new byte[Size[0]], false, true);
		}
		else
		{
			byte[][] bufHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(bufHolder, 0);
            byte[][] bufRef = bufHolder;
            bufRef[0] = Buffer[0];
            int[] sizeHolder = new int[1];
            sizeHolder[0] = Size[0];
			boolean saved = this.SaveToBuffer(bufRef, 0, sizeHolder);
			Buffer[0] = bufRef[0];
			Size[0] = sizeHolder[0];
			result = saved;
		}
        return result;
    }
	
	/**
	 * The base version writes nothing and returns false. The two-argument holder overload calls it
	 * with StartIndex 0.
	 */
	public boolean SaveToBuffer(byte[][] Buffer, int StartIndex, int[] Size)
    {
        boolean result = false;
        return result;
    }
	
	/**
	 * Wraps the array and Size.Value in holders, calls the holder-based overload and stores the
	 * reported size back into Size.Value.
	 */
	public final boolean SaveToBuffer(byte[] Buffer, TSBInteger Size)
    {
        boolean result;
        int Tmp;
        Tmp = Size.Value;
		byte[][] bufHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(bufHolder, 0);
        byte[][] bufRef = bufHolder;
        bufRef[0] = Buffer;
        int[] sizeHolder = new int[1];
        sizeHolder[0] = Tmp;
		boolean saved = this.SaveToBuffer(bufRef, sizeHolder);
		Buffer = bufRef[0];
		Tmp = sizeHolder[0];
		result = saved;
        Size.Value = Tmp;
        return result;
    }
	
	public boolean SaveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size)
    {
        boolean result = false;
        return result;
    }
	
	/**
	 * True only when the whole tag byte equals TagId and the constrained flag matches. For
	 * example, a stored 0x30 checked against TagId 0x31 fails on the byte comparison alone.
	 */
	public final boolean CheckType(byte TagId, boolean Constrained)
    {
        boolean result;
        if ((FTagId & 0xFF) != (int)((TagId & 0xFF) & 0xFF) || (SBASN1Tree$$32GetConstrained$public() != Constrained))
        {
            result = false;
        }
        else
        {
            result = true;
        }
        return result;
    }
	
	public boolean LoadFromStream(TElStream Stream, long Count)
    {
        boolean result = false;
        return result;
    }
	
	/**
	 * The base version writes nothing to the stream.
	 */
	public void SaveToStream(TElStream Stream)
    {
        
    }
	
	public final byte TElASN1CustomTag$TagId$public$getter$20()
    {
        return (byte)((FTagId & 0xFF) & 0xFF);
    }
	
	public final void TElASN1CustomTag$TagId$public$setter$21(byte value)
    {
        FTagId = (byte)((value & 0xFF) & 0xFF);
    }
	
	public final boolean TElASN1CustomTag$UndefSize$public$getter$24()
    {
        boolean result = FUndefSize;
        return result;
    }
	
	public final void TElASN1CustomTag$UndefSize$public$setter$25(boolean value)
    {
        FUndefSize = value;
    }
	
	public final boolean TElASN1CustomTag$WriteHeader$public$getter$28()
    {
        boolean result = FWriteHeader;
        return result;
    }
	
	public final void TElASN1CustomTag$WriteHeader$public$setter$29(boolean value)
    {
        FWriteHeader = value;
    }
	
	public final boolean SBASN1Tree$$32GetConstrained$public()
    {
        boolean result = GetConstrained();
        return result;
    }
	
	/**
	 * Returns the same low five bits as GetTagNum.
	 */
	public final byte SBASN1Tree$$35GetTagNum$public()
    {
        return (byte)((GetTagNum() & 0xFF) & 0xFF);
    }
	
	public final long TElASN1CustomTag$TagOffset$public$getter$38()
    {
        long result = FTagOffset;
        return result;
    }
	
	public final long TElASN1CustomTag$TagSize$public$getter$41()
    {
        long result = FTagSize;
        return result;
    }
	
	public final int TElASN1CustomTag$TagHeaderSize$public$getter$44()
    {
        int result = FTagHeaderSize;
        return result;
    }
	
	public final long TElASN1CustomTag$TagContentSize$public$getter$47()
    {
        long result = FTagContentSize;
        return result;
    }
	
	public final int TElASN1CustomTag$Depth$public$getter$50()
    {
        int result = FDepth;
        return result;
    }
	
	// The tag id and write-header setters under the names other files call them by.
	public final void setTagId(byte value)
	{
		TElASN1CustomTag$TagId$public$setter$21(value);
	}

	/**
	 * Writes the field directly, with the same effect as the WriteHeader setter.
	 */
	public final void setWriteHeader(boolean value)
	{
		FWriteHeader = value;
	}

	/**
	 * A new tag starts at depth 0.
	 */
	public TElASN1CustomTag()
	{
		FDepth = 0;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
}
