/*
 * Models a record whose inherited header fields are reused: a 16-bit payload size takes the class
 * slot, and the 32-bit TTL slot carries a response-code byte, an 8-bit version and 16 bits of
 * flags. Read unpacks these from the inherited FClass and FTimeToLive, zeroes those two fields and
 * then defers to the base reader. Write emits the whole record to a stream itself, field by field.
 * The 16-bit values are held in signed shorts and masked with 0xFFFF when widened, so they compare
 * and shift as unsigned values.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElDNSExtensionsRecord extends TElDNSResourceRecord {
    /**
     * Bit 0x8000 is the flag tested by GetDNSSECOK; the other 15 bits are stored as given.
     */
    protected short FFlags = 0;

    protected short FPayloadSize = 0;

    /**
     * After Read, the low 4 bits of this value are always zero, because only one byte of it comes
     * from the TTL slot and Write emits only bits 4..11.
     */
    protected short FResponseCode = 0;

    protected byte FVersion = 0;

    static {
        fpc_init_typed_consts_helper();
    }

    public final boolean GetDNSSECOK() {
        boolean result = false;
        // Tests the top bit; for FFlags = (short)0x8000, widening gives -32768, the mask gives
        // 0x8000, and the result is true.
        result = (FFlags & (int)(0x0000FFFFL) & 0x8000) != 0;
        return result;
    }

    public final void SetDNSSECOK(boolean Value) {
        if (!Value) {
            // Clearing keeps the lower 15 bits, so 0x8001 becomes 0x0001.
            FFlags = (short) (FFlags & (int)(0x0000FFFFL) & 0x7FFF);
        }
        else {
            // Setting ORs in the top bit, so 0x0001 becomes 0x8001, which is stored as a negative
            // short.
            FFlags = (short) (FFlags & (int)(0x0000FFFFL) | (int)(0x8000));
        }
    }

    public TElDNSExtensionsRecord() {
        super();
        // Each new instance is given the extensions record type before any field is set.
        SetType(TSBDNSResourceType.dnsExtensions);
    }

    @Override
    public void Assign(TElDNSResourceRecord Source) {
        super.Assign(Source);
        // Type-specific fields are copied only when Source is this class or a subclass; any other
        // record contributes just the base-class state copied above.
        if (Source instanceof TElDNSExtensionsRecord) {
            FFlags = (short) (((TElDNSExtensionsRecord)Source).FFlags & (int)(0x0000FFFFL));
            FPayloadSize = (short) (((TElDNSExtensionsRecord)Source).FPayloadSize & (int)(0x0000FFFFL));
            FResponseCode = (short) (((TElDNSExtensionsRecord)Source).FResponseCode & (int)(0x0000FFFFL));
            FVersion = (byte) (((TElDNSExtensionsRecord)Source).FVersion & (int)(0xFF));
        }
    }

    @Override
    public void Read(byte[] Buffer, short[] pos) {
        FName = "";
        // The payload size is taken from whatever the class field holds at this point, and the
        // class field is then reset to 0.
        FPayloadSize = (short) (FClass & (int)(0x0000FFFFL));
        FClass = 0;
        // Takes the top TTL byte as bits 4..11 of the response code: a TTL of 0x01000000 shifts to
        // 0x10, so the response code becomes 16.
        FResponseCode = (short) ((FTimeToLive >>> (20)) & (int)(0x00000FF0L) & (int)(0x0000FFFFL));
        // Bits 16..23 give the version and the low 16 bits give the flags; the TTL is then
        // cleared.
        FVersion = (byte) ((FTimeToLive >>> (16)) & (int)(0xFF));
        FFlags = (short) (FTimeToLive & (int)(0x0000FFFFL));
        FTimeToLive = 0;
        // Emulates an in-out parameter: the base reader advances pos1, and the new position is
        // copied back so the caller continues after this record.
        short[] pos1 = new short[1];
        pos1[0] = (short) (pos[0] & (int)(0x0000FFFFL));
        super.Read(Buffer, pos1);
        pos[0] = (short) (pos1[0] & (int)(0x0000FFFFL));
    }

    @Override
    public void Write(TElStream Stream) {
        // Fixed output layout: a zero byte as the name, then type, payload size, response-code
        // byte with version, flags, data length, and the data bytes; each 16-bit value passes
        // through a 2-byte scratch buffer.
        byte[] Buffer = new byte[0];
        try {
            Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte[2], false, true);
            Buffer[0] = 0;
            Stream.Write(Buffer, 0, 1);
            // SwapUInt16 may return a different array through the one-element holder, so the
            // buffer is reread from it after each call.
            byte[][] pBuffer = new byte[1][];
            system.fpc_initialize_array_dynarr(pBuffer, 0);
            pBuffer[0] = Buffer;
            SBUtils.SwapUInt16((short) (FTypeCode & (int)(0x0000FFFFL)), pBuffer);
            Buffer = pBuffer[0];
            Stream.Write(Buffer, 0, 2);
            byte[][] pBuffer1 = new byte[1][];
            system.fpc_initialize_array_dynarr(pBuffer1, 0);
            pBuffer1[0] = Buffer;
            SBUtils.SwapUInt16((short) (FPayloadSize & (int)(0x0000FFFFL)), pBuffer1);
            Buffer = pBuffer1[0];
            Stream.Write(Buffer, 0, 2);
            // Only bits 4..11 of the response code fit here; a response code of 16 yields the byte
            // 0x01, which is what Read decodes.
            Buffer[0] = (byte) (((FResponseCode & (int)(0x0000FFFFL)) >>> (4)) & (int)(0xFF));
            Buffer[1] = (byte) (FVersion & (int)(0xFF));
            Stream.Write(Buffer, 0, 2);
            byte[][] pBuffer2 = new byte[1][];
            system.fpc_initialize_array_dynarr(pBuffer2, 0);
            pBuffer2[0] = Buffer;
            SBUtils.SwapUInt16((short) (FFlags & (int)(0x0000FFFFL)), pBuffer2);
            Buffer = pBuffer2[0];
            Stream.Write(Buffer, 0, 2);
            byte[][] pBuffer3 = new byte[1][];
            system.fpc_initialize_array_dynarr(pBuffer3, 0);
            pBuffer3[0] = Buffer;
            SBUtils.SwapUInt16((short) ((FData != null ? FData.length : 0) & (int)(0x0000FFFFL)), pBuffer3);
            Buffer = pBuffer3[0];
            Stream.Write(Buffer, 0, 2);
            // Null or empty data writes a zero length and no data bytes.
            if ((FData != null ? FData.length : 0) > 0) {
                Stream.Write(FData, 0, FData.length);
            }
        }
        finally {
            // Drops the scratch buffer whether or not a stream write throws; any exception still
            // propagates.
            Buffer = new byte[0];
        }
    }

    /**
     * These generated property accessors read and write the same fields as the Get/Set methods
     * below.
     */
    public final short TElDNSExtensionsRecord$Flags$public$getter$517() {
        short result = 0;
        result = (short) (FFlags & (int)(0x0000FFFFL));
        return result;
    }

    public final void TElDNSExtensionsRecord$Flags$public$setter$518(short value) {
        FFlags = (short) (value & (int)(0x0000FFFFL));
    }

    public final short TElDNSExtensionsRecord$PayloadSize$public$getter$521() {
        short result = 0;
        result = (short) (FPayloadSize & (int)(0x0000FFFFL));
        return result;
    }

    public final void TElDNSExtensionsRecord$PayloadSize$public$setter$522(short value) {
        FPayloadSize = (short) (value & (int)(0x0000FFFFL));
    }

    public final short TElDNSExtensionsRecord$ResponseCode$public$getter$525() {
        short result = 0;
        result = (short) (FResponseCode & (int)(0x0000FFFFL));
        return result;
    }

    public final void TElDNSExtensionsRecord$ResponseCode$public$setter$526(short value) {
        FResponseCode = (short) (value & (int)(0x0000FFFFL));
    }

    public final byte TElDNSExtensionsRecord$Version$public$getter$529() {
        byte result = 0;
        result = (byte) (FVersion & (int)(0xFF));
        return result;
    }

    public final void TElDNSExtensionsRecord$Version$public$setter$530(byte value) {
        FVersion = (byte) (value & (int)(0xFF));
    }

    /**
     * Extension flags; the high bit is the DNSSEC OK flag.
     */
    public final short GetFlags() {
        short result = 0;
        result = (short) (FFlags & (int)(0x0000FFFFL));
        return result;
    }

    public final void SetFlags(short s) {
        FFlags = (short) (s & (int)(0x0000FFFFL));
    }

    /**
     * The largest payload size the sender can handle, carried in the CLASS field.
     */
    public final short GetPayloadSize() {
        short result = 0;
        result = (short) (FPayloadSize & (int)(0x0000FFFFL));
        return result;
    }

    public final void SetPayloadSize(short s) {
        FPayloadSize = (short) (s & (int)(0x0000FFFFL));
    }

    /**
     * The extended response code; its upper 8 bits are carried in the record.
     */
    public final short GetResponseCode() {
        short result = 0;
        result = (short) (FResponseCode & (int)(0x0000FFFFL));
        return result;
    }

    public final void SetResponseCode(short s) {
        FResponseCode = (short) (s & (int)(0x0000FFFFL));
    }

    /**
     * The version of the extension mechanism.
     */
    public final byte GetVersion() {
        byte result = 0;
        result = (byte) (FVersion & (int)(0xFF));
        return result;
    }

    public final void SetVersion(byte b) {
        FVersion = (byte) (b & (int)(0xFF));
    }

    public static TElDNSExtensionsRecord Create__fpcvirtualclassmethod__(Class<? extends TElDNSResourceRecord> c) {
        TElDNSExtensionsRecord result = new TElDNSExtensionsRecord();
        return result;
    }

    public static TElDNSExtensionsRecord Create(Class<? extends TElDNSResourceRecord> c) {
        // dispatches to the class's own Create__fpcvirtualclassmethod__ (virtual class constructor)
        CreateProcVar pv = new CreateProcVar();
        Class[] argTypes = new Class[1];
        argTypes[0] = Class.class;
        new CreateProcVar(c, "Create__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(pv);
        TElDNSExtensionsRecord result = pv.invoke();
        return result;
    }

    /**
     * Has no body, so the call from the static initializer does nothing.
     */
    public static void fpc_init_typed_consts_helper() {}

    private static final class CreateProcVar extends FpcBaseProcVarType {
        public CreateProcVar(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public CreateProcVar(TMethod meth) {
            super(meth);
        }

        public CreateProcVar() {}

        /**
         * Calls the bound method with no arguments and casts its result; a factory that returns
         * another type fails here with a ClassCastException.
         */
        public final TElDNSExtensionsRecord invoke() {
            Object[] args = new Object[0];
            TElDNSExtensionsRecord result = (TElDNSExtensionsRecord) invokeObjectFunc(args);
            return result;
        }
    }
}
