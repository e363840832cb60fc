/*
 * Holds one DNS resource record's data and converts it to and from its wire form: an algorithm
 * byte, a flags byte, a 16-bit iteration count, a length-prefixed salt, a length-prefixed next
 * owner name and a bitmap of resource type codes. Read lets the base class parse the record, then
 * splits the FData bytes into these fields. SaveRData writes them back in the same order, and
 * CalcRData predicts how many bytes that write takes, so both must group the bitmap the same way.
 * The bitmap is one flat array, one bit per code, written in groups of 8 bytes, each with a group
 * number and a byte count and trimmed after its last nonzero byte.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElDNSNextSecure3Record extends TElDNSResourceRecord
{
    protected byte FAlgorithm = (byte)0;

    protected byte FFlags = (byte)0;

    /**
     * Stores an unsigned 16-bit count in a signed short, so every read and write masks it with
     * 65535.
     */
    protected /* unsigned */ short FIterations = (short)0;

    /**
     * Empty by default; a setter can make this null, and the length checks here treat null as
     * length 0.
     */
    protected byte[] FNextOwnerName = {  };

    /**
     * Type bitmap: the byte for a code sits at code >>> 3, and the bit within it is picked by code
     * & 7 through the SBDNSSECTypes tables.
     */
    protected byte[] FResources = {  };

    protected byte[] FSalt = {  };

    /**
     * Counts 5 fixed bytes, the salt, a name-length byte and the name, then for each group of 8
     * resource bytes that has any nonzero byte, 2 header bytes plus its bytes up to the last nonzero one.
     * Empty salt and name with resources {1,0,4} gives 6 + 2 + 3 = 11.
     */
    protected /* virtual */ int CalcRData()
    {
        int result;
        result = 0;
        result = (((FSalt != null ? FSalt.length : 0) + 5) + 1) + (FNextOwnerName != null ? FNextOwnerName.length : 0);
        int BlockSize = 0;
        for (int i = 0, stop = (FResources != null ? FResources.length : 0)-1; i <= stop; i++)
        {
            if ((BlockSize > 0) && ((i & 7)==0))
            {
                result += 2;
                result += BlockSize;
                BlockSize = 0;
            };
            // A group's count runs up to its last nonzero byte; a group of all-zero bytes adds nothing.
            if (!((int)(byte)(short)(FResources[i] & 255)==0))
                BlockSize = (i & 7) + 1;
        };
        if (BlockSize > 0)
        {
            result += 2;
            result += BlockSize;
        };
        return result;
    }

    /**
     * Writes from Index[0] and leaves Index[0] just past the last byte written, so the buffer must
     * already have room for CalcRData() bytes from there.
     */
    protected /* virtual */ void SaveRData(final byte[][] Buffer, final int[] Index)
    {
        int BlockNumber = 0;
        int BlockSize = 0;
        Buffer[0][Index[0]] = (byte)((short)(FAlgorithm & 255));
        ++Index[0];
        Buffer[0][Index[0]] = (byte)((short)(FFlags & 255));
        ++Index[0];
        // The iteration helper works on these holder copies, which are copied back so its write
        // and any index advance carry forward to the salt.
        byte[][] tmpBuffer = new byte[1][];
        system.fpc_initialize_array_dynarr(tmpBuffer, 0);
        tmpBuffer[0] = Buffer[0];
        int[] tmpIndex = new int[1];
        tmpIndex[0] = Index[0];
        SBUtils.SwapUInt16((short)(FIterations & 65535), tmpBuffer, tmpIndex);
        Buffer[0] = tmpBuffer[0];
        Index[0] = tmpIndex[0];
        BlockSize = (FSalt != null ? FSalt.length : 0);
        // Salt length goes out as one byte, the low 8 bits of the array length; the name length
        // below is written the same way.
        Buffer[0][Index[0]] = (byte)((short)(BlockSize & 255));
        ++Index[0];
        if (BlockSize > 0)
        {
            SBUtils.Move(FSalt, (int)0, Buffer[0], Index[0], BlockSize);
            Index[0] += BlockSize;
        };
        BlockSize = (FNextOwnerName != null ? FNextOwnerName.length : 0);
        Buffer[0][Index[0]] = (byte)((short)(BlockSize & 255));
        ++Index[0];
        if (BlockSize > 0)
        {
            SBUtils.Move(FNextOwnerName, (int)0, Buffer[0], Index[0], BlockSize);
            Index[0] += BlockSize;
        };
        // each block of 8 resource bytes is written as: block number, block size, block data
        BlockSize = 0;
        for (int i = 0, stop = (FResources != null ? FResources.length : 0)-1; i <= stop; i++)
        {
            if ((BlockSize > 0) && ((i & 7)==0))
            {
                // A group is flushed on reaching the first index of the next group, so its number
                // is one less than i / 8. With 10 resource bytes where only bytes 0 and 9 are
                // nonzero, i = 8 writes group 0, size 1, byte 0.
                BlockNumber = (int)(i >>> 3) - 1;
                Buffer[0][Index[0]] = (byte)((short)(BlockNumber & 255));
                ++Index[0];
                Buffer[0][Index[0]] = (byte)((short)(BlockSize & 255));
                ++Index[0];
                SBUtils.Move(FResources, BlockNumber << 3, Buffer[0], Index[0], BlockSize);
                Index[0] += BlockSize;
                BlockSize = 0;
            };
            // Same rule as in CalcRData: the size tracks the position of the group's last nonzero
            // byte.
            if (!((int)(byte)(short)(FResources[i] & 255)==0))
                BlockSize = (i & 7) + 1;
        };
        if (BlockSize > 0)
        {
            // The last open group is numbered from the final index. In the 10-byte example this is
            // (10 - 1) >>> 3 = 1, with size (9 & 7) + 1 = 2, so bytes 8 and 9 are written.
            BlockNumber = (int)(((FResources != null ? FResources.length : 0) - 1) >>> 3);
            Buffer[0][Index[0]] = (byte)((short)(BlockNumber & 255));
            ++Index[0];
            Buffer[0][Index[0]] = (byte)((short)(BlockSize & 255));
            ++Index[0];
            SBUtils.Move(FResources, BlockNumber << 3, Buffer[0], Index[0], BlockSize);
            Index[0] += BlockSize;
        };
    }

    public final /* property */
    boolean GetOptOut()
    {
        boolean result;
        // Opt-out is bit 0 of the flags byte.
        result = !(((int)(byte)(short)(FFlags & 255) & 1)==0);
        return result;
    }

    public final /* property */
    boolean GetResourceByCode(short Code)
    {
        boolean result;
        result = false;
        int Index = Code & 65535;
        // For code 28, Offset is 3 and the bit index is 28 & 7 = 4. A code past the end of the
        // array reads as false.
        int Offset = (Index >>> 3) & 65535;
        if ((FResources != null ? FResources.length : 0) > Offset)
        {
            Index &= 7;
            result = !(((SBDNSSECTypes.Bits[Index] & 255) & (FResources[Offset] & 255))==0);
        };
        return result;
    }

    public final /* property */
    boolean GetResourceByType(TSBDNSResourceType Index)
    {
        boolean result;
        // The type is mapped to its numeric code, and the lookup then works as in
        // GetResourceByCode.
        result = GetResourceByCode((short)(SBDNSSECUtils.ResourceTypeToCode(Index) & 65535));
        return result;
    }

    public final /* property */
    void SetOptOut(boolean Value)
    {
        // Clears or sets only bit 0 and leaves the other flag bits as they were.
        if (!Value)
            FFlags = (byte)(((byte)(FFlags & 255) & 254) & 255);
        else
            FFlags = (byte)(((byte)(FFlags & 255) | 1) & 255);
    }

    public final /* property */
    void SetResourceByCode(short Code, boolean Value)
    {
        int Index = Code & 65535;
        int Offset = (Index >>> 3) & 65535;
        // Setting a bit beyond the array grows it to Offset + 1 bytes. For code 28 on an empty
        // array that makes 4 bytes. Clearing a bit beyond it returns without growing.
        if ((FResources != null ? FResources.length : 0) <= Offset)
        {
            if (!Value)
                return;
            FResources = (byte[])system.fpc_setlength_dynarr_generic(FResources, new byte[Offset + 1], false, true);
        };
        Index &= 7;
        if (!Value)
            FResources[Offset] = (byte)((FResources[Offset] & 255) & (SBDNSSECTypes.NotBits[Index] & 255));
        else
            FResources[Offset] = (byte)((FResources[Offset] & 255) | (SBDNSSECTypes.Bits[Index] & 255));
    }

    public final /* property */
    void SetResourceByType(TSBDNSResourceType Index, boolean Value)
    {
        SetResourceByCode((short)(SBDNSSECUtils.ResourceTypeToCode(Index) & 65535), Value);
    }

    /**
     * Fields of this class are taken over only when Source has the same type. The arrays go
     * through SBUtils.CloneArray; other record types get only the base class's fields.
     */
    public /* virtual */ void Assign(TElDNSResourceRecord Source)
    {
        super.Assign(Source);
        if (Source instanceof TElDNSNextSecure3Record)
        {
            FAlgorithm = (byte)(((TElDNSNextSecure3Record)Source).FAlgorithm & 255);
            FFlags = (byte)(((TElDNSNextSecure3Record)Source).FFlags & 255);
            FIterations = (short)(((TElDNSNextSecure3Record)Source).FIterations & 65535);
            FNextOwnerName = SBUtils.CloneArray(((TElDNSNextSecure3Record)Source).FNextOwnerName);
            FResources = SBUtils.CloneArray(((TElDNSNextSecure3Record)Source).FResources);
            FSalt = SBUtils.CloneArray(((TElDNSNextSecure3Record)Source).FSalt);
        };
    }

    /**
     * The offset goes through the base Read in a holder and is copied back; all parsing below
     * reads only FData. Each step returns early on short data and leaves the fields after it as
     * they were.
     */
    public /* virtual */ void Read(byte[] Buffer, short[] offset)
    {
        int Index = 0;
        short Size = 0;
        short Block = 0;
        short[] tmpoffset = new short[1];
        tmpoffset[0] = offset[0];
        tmpoffset[0] = (short)(tmpoffset[0] & 65535);
        super.Read(Buffer, tmpoffset);
        offset[0] = tmpoffset[0];
        offset[0] = (short)(offset[0] & 65535);
        int DataLen = (FData != null ? FData.length : 0);
        if (DataLen < 5)
            return;
        FAlgorithm = FData[0];
        FFlags = FData[1];
        FIterations = (short)(SBUtils.SwapUInt16(FData, 2) & 65535);
        Size = (short)((short)(FData[4] & 255) & 65535);
        // For example, 5 data bytes that declare a salt of 3 return here, and the salt stays as it
        // was.
        if (DataLen < 5 + Size)
            return;
        FSalt = (byte[])system.fpc_setlength_dynarr_generic(FSalt, new byte[(int)Size], false, true);
        SBUtils.Move(FData, (int)5, FSalt, (int)0, (int)Size);
        Index = (Size + 5) & 65535;
        // Returns when no byte is left for the name length.
        if (DataLen <= Index)
            return;
        Size = (short)((short)(FData[Index] & 255) & 65535);
        ++Index;
        Index = Index & 65535;
        if (DataLen - Index < Size)
            return;
        FNextOwnerName = (byte[])system.fpc_setlength_dynarr_generic(FNextOwnerName, new byte[(int)Size], false, true);
        SBUtils.Move(FData, (int)Index, FNextOwnerName, (int)0, (int)Size);
        Index = (Index + Size) & 65535;
        // Each group is a number byte, a size byte and that many bitmap bytes. A zero size skips
        // to the next group, and a missing byte or a short group ends the loop.
        while (true)
        {
            if (((FData != null ? FData.length : 0) <= Index))
                break;
            Block = (short)((short)(FData[Index] & 255) & 65535);
            ++Index;
            Index = Index & 65535;
            if (((FData != null ? FData.length : 0) <= Index))
                break;
            Size = (short)((short)(FData[Index] & 255) & 65535);
            ++Index;
            Index = Index & 65535;
            if (Size <= 0)
                continue;
            if (((FData != null ? FData.length : 0) - Index < Size))
                break;
            // The array length becomes Size + Block * 8, and the bytes land at Block * 8. Block 1
            // with size 2 gives a 10-byte array with data at 8 and 9.
            FResources = (byte[])system.fpc_setlength_dynarr_generic(FResources, new byte[(Size + (Block << 3))], false, true);
            SBUtils.Move(FData, Index, FResources, Block << 3, Size);
            Index = (Index + Size) & 65535;
        };
    }

    /**
     * Property accessors behave like GetAlgorithm and SetAlgorithm. Passing through a short masked
     * with 255 leaves the byte value unchanged.
     */
    public final /* property */
    byte TElDNSNextSecure3Record$Algorithm$public$getter$770()
    {
        byte result;
        result = (byte)((short)(FAlgorithm & 255));
        return result;
    }

    public final /* property */
    void TElDNSNextSecure3Record$Algorithm$public$setter$771(byte value)
    {
        short Value = 0;
        Value = (short)(value & 255);
        FAlgorithm = (byte)Value;
    }

    public final /* property */
    byte TElDNSNextSecure3Record$Flags$public$getter$774()
    {
        byte result;
        result = (byte)((short)(FFlags & 255));
        return result;
    }

    public final /* property */
    void TElDNSNextSecure3Record$Flags$public$setter$775(byte value)
    {
        FFlags = (byte)((short)(value & 255));
    }

    public final /* property */
    short TElDNSNextSecure3Record$Iterations$public$getter$778()
    {
        short result;
        result = (short)(FIterations & 65535);
        return result;
    }

    public final /* property */
    void TElDNSNextSecure3Record$Iterations$public$setter$779(short value)
    {
        FIterations = (short)(value & 65535);
    }

    /**
     * Returns the stored array itself, so changes by the caller change the record and what
     * SaveRData writes.
     */
    public final /* property */
    byte TElDNSNextSecure3Record$NextOwnerName$public$getter$782()[]
    {
        byte result[];
        result = FNextOwnerName;
        return result;
    }

    /**
     * Stores the caller's array reference; null is accepted and then counts as length 0.
     */
    public final /* property */
    void TElDNSNextSecure3Record$NextOwnerName$public$setter$783(byte value[])
    {
        FNextOwnerName = value;
    }

    public final /* property */
    byte TElDNSNextSecure3Record$Salt$public$getter$792()[]
    {
        byte result[];
        result = FSalt;
        return result;
    }

    public final /* property */
    void TElDNSNextSecure3Record$Salt$public$setter$793(byte value[])
    {
        FSalt = value;
    }

    public final byte GetAlgorithm()
    {
        byte result;
        result = (byte)((short)(FAlgorithm & 255));
        return result;
    }

    public final void SetAlgorithm(byte Value)
    {
        FAlgorithm = (byte)((short)(Value & 255));
    }

    /**
     * Widens the flags byte to 0..255. SetFlags keeps only the low 8 bits of its argument.
     */
    public final short GetFlags()
    {
        short result;
        result = (short)(FFlags & 255);
        return result;
    }

    public final void SetFlags(short Value)
    {
        FFlags = (byte)(Value & 255);
    }

    /**
     * The count is unsigned, so values above 32767 show as negative shorts in Java.
     */
    public final short GetIterations()
    {
        short result;
        result = (short)(FIterations & 65535);
        return result;
    }

    public final void SetIterations(short Value)
    {
        FIterations = (short)(Value & 65535);
    }

    public final byte[] GetNextOwnerName()
    {
        byte[] result;
        result = FNextOwnerName;
        return result;
    }

    public final void SetNextOwnerName(byte[] Value)
    {
        FNextOwnerName = Value;
    }

    public final byte[] GetSalt()
    {
        byte[] result;
        result = FSalt;
        return result;
    }

    public final void SetSalt(byte[] Value)
    {
        FSalt = Value;
    }

    /**
     * Ignores cls and always builds a plain TElDNSNextSecure3Record.
     */
    public static /*constructor*/
    TElDNSNextSecure3Record Create__fpcvirtualclassmethod__(/*class*/ Class<? extends TElDNSResourceRecord> cls)
    {
        TElDNSNextSecure3Record result;
        result = new TElDNSNextSecure3Record();
        return result;
    }

    /**
     * Builds a proc var from cls and the name Create__fpcvirtualclassmethod__, deep-copies it into
     * tmpProc and invokes it, casting the result to this class.
     */
    public static /*constructor*/
    TElDNSNextSecure3Record Create(/*class*/ Class<? extends TElDNSResourceRecord> cls)
    {
        TElDNSNextSecure3Record result;
        CreateProcVar tmpProc = new CreateProcVar();
        ((CreateProcVar)new CreateProcVar(cls,
            "Create__fpcvirtualclassmethod__",
            new Class[]{Class.class})).fpcDeepCopy(tmpProc);
        result = ((CreateProcVar)tmpProc).invoke();
        return result;
    }

    /**
     * Wraps an FpcBaseProcVarType so that invoke calls the bound function with no arguments and
     * returns its object as this record type.
     */
    private static final class CreateProcVar extends FpcBaseProcVarType
    {
        public CreateProcVar() {}
        public CreateProcVar(TMethod aMethod) { super(aMethod); }
        public CreateProcVar(Object aObject, String aMemberName, Class[] aArgs) { super(aObject, aMemberName, aArgs); }

        public final TElDNSNextSecure3Record invoke()
        {
            Object[] invokeargs = new Object[]{};
            return (TElDNSNextSecure3Record)invokeObjectFunc(invokeargs);
        }
    }

// start of initialization part
    static {
        // Runs once when the class loads; the helper it calls has an empty body.
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {
    }
// end of initialization part
};
