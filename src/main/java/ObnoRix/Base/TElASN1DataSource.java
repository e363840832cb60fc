/*
 * Gives sized, offset-based reads over content that lives either in a byte array or in a region of
 * a stream. An Init overload selects the mode and fills the fields for it. GetSize, Read, Clone
 * and ToBuffer then switch on FSourceType, serving ordinal 0 from FContent and ordinal 1 from
 * FContentStream. In the stream mode, a region is either bounded by FContentOffset and
 * FContentSize or marked unknown-size; in the unknown-size case, reads simply continue from the
 * stream's current position.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElASN1DataSource extends TObject
{
    /**
     * The first three fields serve the stream mode, and FContent serves the array mode. Of the
     * shown methods, only Read and ToBuffer consult FUnknownSize, and only in the stream branch.
     */
    TElStream FContentStream;
    long FContentOffset;
    long FContentSize;
    byte[] FContent;
    boolean FUnknownSize;
    TSBASN1DataSourceType FSourceType = TSBASN1DataSourceType.dstBuffer;
    
    /**
     * Returns the array length (0 for a null array) or FContentSize. In the unknown-size stream
     * mode this is 0, because Init sets FContentSize to 0.
     */
    final long GetSize()
    {
        long result;
        switch ((FSourceType).fpcOrdinal())
        {
            case 0:
            {
                result = (long)((byte[])(FContent) != null ? ((byte[])(FContent)).length : 0);
                break;
            }
            case 1:
            {
                result = FContentSize;
                break;
            }
            default:
            {
                result = 0;
                break;
            }
        }
        return result;
    }
	
	/**
	 * Keeps the given array reference, so later changes to that array show through Read and
	 * ToBuffer.
	 */
	public final void Init(byte[] Value)
    {
        FUnknownSize = false;
        FSourceType = TSBASN1DataSourceType.dstBuffer;
        FContent = Value;
    }
	
	public final void Init(TElStream Stream, long Offset, long Size)
    {
        FUnknownSize = false;
        FSourceType = TSBASN1DataSourceType.dstStream;
        FContentStream = Stream;
        FContentOffset = Offset;
        // A Size of 0 means the rest of the stream after Offset: a 1000-byte stream with Offset
        // 200 gives a size of 800.
        if (Size == 0)
            Size = (long)(Stream.GetLength() - Offset);
        FContentSize = Size;
    }
	
	public final void Init(TElStream Stream, boolean UnknownSize)
    {
        FSourceType = TSBASN1DataSourceType.dstStream;
        FContentStream = Stream;
        FUnknownSize = UnknownSize;
        // With a known size, the region starts at the stream's current position and runs to its
        // end. With an unknown size, offset and size stay 0, and reads do not seek.
        if (!UnknownSize)
        {
            FContentOffset = Stream.GetPosition();
            FContentSize = (long)(Stream.GetLength() - FContentOffset);
        }
        else
        {
            FContentOffset = 0;
            FContentSize = 0;
        }
    }
	
	public final void Init(byte[] Buffer, int StartIndex, int Size)
    {
        FUnknownSize = false;
        FSourceType = TSBASN1DataSourceType.dstBuffer;
        // Unlike the single-array Init, this copies Size bytes from StartIndex into a newly sized
        // FContent array.
        FContent = (byte[])system.fpc_setlength_dynarr_generic(FContent, new byte[Size], false, true);
        SBUtils.Move(Buffer, StartIndex, FContent, 0, (FContent != null ? FContent.length : 0));
    }
	
	public final int Read(byte[] Buffer, int StartIndex, int Size, long Offset)
    {
        int result;
        switch ((FSourceType).fpcOrdinal())
        {
            case 0:
            {
                // Copies at most what remains after Offset: a 10-byte array read with Offset 7 and
                // Size 5 yields 3 bytes.
                result = (int)(SBUtils.Min((FContent != null ? FContent.length : 0) - Offset, Size));
                SBUtils.Move(FContent, (int)(Offset), Buffer, StartIndex, result);
                break;
            }
            case 1:
            {
                if (!FUnknownSize)
                {
                    // Clamps the count to the region, seeks to FContentOffset + Offset and returns
                    // the count the stream actually read, which can be lower.
                    result = (int)(SBUtils.Min(FContentSize - Offset, Size));
                    FContentStream.SetPosition(Offset + FContentOffset);
                    result = FContentStream.Read(Buffer, StartIndex, (int)(result));
                }
                else
                {
                    // In unknown-size mode, Offset is ignored and up to Size bytes are read from
                    // wherever the stream currently is.
                    result = Size;
                    result = FContentStream.Read(Buffer, StartIndex, (int)(result));
                }
                break;
            }
            default:
            {
                result = 0;
                break;
            }
        }
        return result;
    }
	
	/**
	 * Copies the mode and the unknown-size flag, plus only the fields of the active mode. The
	 * array or stream object is shared, and Dest's other fields keep their old values.
	 */
	public final void Clone(TElASN1DataSource Dest)
    {
        Dest.FSourceType = FSourceType;
        Dest.FUnknownSize = FUnknownSize;
		
		TSBASN1DataSourceType sourceTypePc = FSourceType;
        if (sourceTypePc.fpcOrdinal() == 0)
            Dest.FContent = FContent;
        else if (sourceTypePc.fpcOrdinal() == 1)
        {
            Dest.FContentStream = FContentStream;
            Dest.FContentOffset = FContentOffset;
            Dest.FContentSize = FContentSize;
        }
    }
	
	public final byte[] ToBuffer()
    {
        byte[] result = new byte[0];
        byte[] TmpBuf = new byte[0];
        int Read;
        int OldSize;
		switch ((FSourceType).fpcOrdinal())
        {
            case 0:
            {
                // Returns FContent itself rather than a copy.
                result = FContent;
                break;
            }
            case 1:
            {
                try
                {
                    if (FUnknownSize)
                    {
                        result = new byte[0];
                        TmpBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpBuf, new byte[32768], false, true);
                        OldSize = 0;
                        // Reads 32768-byte chunks from the current position until a read returns
                        // 0, growing the result each time. For example, 40000 bytes arrive as
                        // 32768, then 7232, then 0, giving a 40000-byte result.
                        do
                        {
                            Read = FContentStream.Read(TmpBuf, 0, 32768);
                            if (Read > 0)
                            {
                                result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[OldSize + Read], false, true);
                                SBUtils.Move(TmpBuf, 0, result, OldSize, Read);
                                OldSize += Read;
                            }
                        }
                        while (Read != 0);
                    }
                    else
                    {
                        // Allocates the declared size, reads once starting at FContentOffset and
                        // trims the result to the count actually read.
                        result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[(int)(FContentSize)], false, true);
                        FContentStream.SetPosition(FContentOffset);
                        Read = FContentStream.Read(result, 0, (result != null ? result.length : 0));
                        result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[Read], false, true);
                    }
                }
                finally
                {
                    TmpBuf = new byte[0];
                }
                break;
            }
            default:
            {
                // Any other source type yields SBUtils.EmptyBuffer().
                result = SBUtils.EmptyBuffer();
                break;
            }
        }
        return result;
    }
	
	public final long SBASN1Tree$$79GetSize$public()
    {
        long result = GetSize();
        return result;
    }
	
	public final boolean TElASN1DataSource$UnknownSize$public$getter$82()
    {
        boolean result = FUnknownSize;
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
