/*
 * Reads and writes one DNS resource record whose data is an algorithm byte, a flags byte, a 16-bit
 * iteration count, a one-byte salt length and the salt bytes. Read lets the base class parse the
 * record first and then decodes FData into the fields. CalcRData and SaveRData together produce
 * the encoded form and must agree on its size. Bit 0 of the flags is exposed as the opt-out
 * switch, and instances are made through the reflective Create factory.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElDNSNextSecure3ParamRecord extends TElDNSResourceRecord
{
    protected byte FAlgorithm = (byte)0;

    protected byte FFlags = (byte)0;

    /**
     * Held in a signed short, so counts above 32767 show up negative: 40000 is stored and returned
     * as -25536, and callers must mask with 65535 to read it unsigned.
     */
    protected /* unsigned */ short FIterations = (short)0;

    /**
     * Starts as an empty array; Read replaces it only when the salt length byte fits within FData.
     */
    protected byte[] FSalt = {  };

    /**
     * The size must equal what SaveRData writes: an 8-byte salt gives 1 + 1 + 2 + 1 + 8 = 13, and
     * a null or empty salt gives 5.
     */
    protected /* virtual */ int CalcRData()
    {
        int result;
        result = 0;
        // algorithm, flags, iterations, salt length byte and the salt itself
        result = (FSalt != null ? FSalt.length : 0) + 5;
        return result;
    }

    /**
     * Buffer[0] and Index[0] are in/out holders: bytes are stored straight into Buffer[0] from
     * Index[0] onward, so the caller must leave room for CalcRData() bytes, and Index[0] ends just
     * past the last byte written.
     */
    protected /* virtual */ void SaveRData(byte[][] Buffer, int[] Index)
    {
        Buffer[0][Index[0]] = (byte)((short)(FAlgorithm & 255));
        ++Index[0];
        Buffer[0][Index[0]] = (byte)((short)(FFlags & 255));
        ++Index[0];
        // SBUtils.SwapUInt16 takes its own one-element holders, so the buffer and index are passed
        // through copies and the index it leaves is copied back before the salt is written.
        byte[][] tmpBuffer = new byte[1][];
        system.fpc_initialize_array_dynarr(tmpBuffer, 0);
        tmpBuffer[0] = Buffer[0];
        int[] tmpIndex = new int[1];
        tmpIndex[0] = Index[0];
        SBUtils.SwapUInt16((short)(FIterations & 65535), tmpBuffer, tmpIndex);
        Buffer[0] = tmpBuffer[0];
        Index[0] = tmpIndex[0];
        int BlockSize = 0;
        BlockSize = (FSalt != null ? FSalt.length : 0);
        // Only the low 8 bits of the salt length are stored, so a salt must be at most 255 bytes
        // long for Read to get it back.
        Buffer[0][Index[0]] = (byte)((short)(BlockSize & 255));
        ++Index[0];
        // An empty salt leaves just the zero length byte.
        if (BlockSize > 0)
        {
            SBUtils.Move(FSalt, (int)0, Buffer[0], Index[0], BlockSize);
            Index[0] += BlockSize;
        };
    }

    public final /* property */
    boolean GetOptOut()
    {
        boolean result;
        // Opt-out is bit 0 of the flags byte: flags 0x03 reads as true and 0x02 as false.
        result = !(((int)(byte)(short)(FFlags & 255) & 1)==0);
        return result;
    }

    public final /* property */
    void SetOptOut(boolean Value)
    {
        // Changes only bit 0 and keeps the other flag bits: flags 0x03 with false becomes 0x02,
        // and 0x02 with true becomes 0x03.
        if (!Value)
            FFlags = (byte)(((byte)(FFlags & 255) & 254) & 255);
        else
            FFlags = (byte)(((byte)(FFlags & 255) | 1) & 255);
    }

    /**
     * The base class copies its own part first; the typed fields are copied only when Source is
     * this class, with the salt taken through SBUtils.CloneArray.
     */
    public /* virtual */ void Assign(TElDNSResourceRecord Source)
    {
        super.Assign(Source);
        if (Source instanceof TElDNSNextSecure3ParamRecord)
        {
            FAlgorithm = (byte)(((TElDNSNextSecure3ParamRecord)Source).FAlgorithm & 255);
            FFlags = (byte)(((TElDNSNextSecure3ParamRecord)Source).FFlags & 255);
            FIterations = (short)(((TElDNSNextSecure3ParamRecord)Source).FIterations & 65535);
            FSalt = SBUtils.CloneArray(((TElDNSNextSecure3ParamRecord)Source).FSalt);
        };
    }

    /**
     * offset is passed through a temporary holder to the base Read, and its updated value is
     * copied back; the record fields are then decoded from FData.
     */
    public /* virtual */ void Read(byte[] Buffer, short[] offset)
    {
        short[] tmpoffset = new short[1];
        tmpoffset[0] = offset[0];
        tmpoffset[0] = (short)(tmpoffset[0] & 65535);
        super.Read(Buffer, tmpoffset);
        offset[0] = tmpoffset[0];
        offset[0] = (short)(offset[0] & 65535);
        int DataLen = (FData != null ? FData.length : 0);
        // With fewer than 5 data bytes the method returns and every field keeps its previous
        // value.
        if (DataLen < 5)
            return;
        FAlgorithm = FData[0];
        FFlags = FData[1];
        FIterations = (short)(SBUtils.SwapUInt16(FData, 2) & 65535);
        // The salt is read only when all of its bytes are present: a length byte of 4 needs at
        // least 9 data bytes, otherwise the old salt stays.
        if (DataLen < 5 + (FData[4] & 255))
            return;
        FSalt = (byte[])system.fpc_setlength_dynarr_generic(FSalt, new byte[(int)((short)(FData[4] & 255))], false, true);
        SBUtils.Move(FData, (int)5, FSalt, (int)0, (int)((short)(FData[4] & 255)));
    }

    public final /* property */
    byte TElDNSNextSecure3ParamRecord$Algorithm$public$getter$826()
    {
        byte result;
        result = (byte)((short)(FAlgorithm & 255));
        return result;
    }

    public final /* property */
    void TElDNSNextSecure3ParamRecord$Algorithm$public$setter$827(byte value)
    {
        FAlgorithm = (byte)((short)(value & 255));
    }

    public final /* property */
    byte TElDNSNextSecure3ParamRecord$Flags$public$getter$830()
    {
        byte result;
        result = (byte)((short)(FFlags & 255));
        return result;
    }

    public final /* property */
    void TElDNSNextSecure3ParamRecord$Flags$public$setter$831(byte value)
    {
        FFlags = (byte)((short)(value & 255));
    }

    public final /* property */
    short TElDNSNextSecure3ParamRecord$Iterations$public$getter$834()
    {
        short result;
        result = (short)(FIterations & 65535);
        return result;
    }

    public final /* property */
    void TElDNSNextSecure3ParamRecord$Iterations$public$setter$835(short value)
    {
        FIterations = (short)(value & 65535);
    }

    public final /* property */
    byte TElDNSNextSecure3ParamRecord$Salt$public$getter$840()[]
    {
        byte result[];
        result = FSalt;
        return result;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show up in the record.
     */
    public final /* property */
    void TElDNSNextSecure3ParamRecord$Salt$public$setter$841(byte value[])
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
     * Returned as a short so the flags read as 0..255 rather than a negative byte.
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

    public static /*constructor*/
    TElDNSNextSecure3ParamRecord Create__fpcvirtualclassmethod__(/*class*/ Class<? extends TElDNSResourceRecord> cls)
    {
        TElDNSNextSecure3ParamRecord result;
        result = new TElDNSNextSecure3ParamRecord();
        return result;
    }

    /**
     * Looks up the factory by name on the class passed in, through the proc-var wrapper, and calls
     * it, instead of calling this class's factory directly.
     */
    public static /*constructor*/
    TElDNSNextSecure3ParamRecord Create(/*class*/ Class<? extends TElDNSResourceRecord> cls)
    {
        TElDNSNextSecure3ParamRecord result;
        CreateProcVar tmpProc = new CreateProcVar();
        ((CreateProcVar)new CreateProcVar(cls,
            "Create__fpcvirtualclassmethod__",
            new Class[]{Class.class})).fpcDeepCopy(tmpProc);
        result = ((CreateProcVar)tmpProc).invoke();
        return result;
    }

    /**
     * Wraps a reflective reference to a factory method so that invoke returns its result cast to
     * this record type.
     */
    private static final class CreateProcVar extends FpcBaseProcVarType
    {
        public CreateProcVar() {}
        public CreateProcVar(TMethod aMethod) { super(aMethod); }
        public CreateProcVar(Object aObject, String aMemberName, Class[] aArgs) { super(aObject, aMemberName, aArgs); }

        public final TElDNSNextSecure3ParamRecord invoke()
        {
            Object[] invokeargs = new Object[]{};
            return (TElDNSNextSecure3ParamRecord)invokeObjectFunc(invokeargs);
        }
    }

// start of initialization part
    static {
        // Runs the typed-constant helper when the class loads; its body is empty.
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {
    }
// end of initialization part
};
