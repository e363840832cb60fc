/*
 * Models a DNS well-known-service (WKS) resource record made of an IPv4 address string, a protocol
 * byte and a service bitmap. Read runs the base-class parse and then splits the raw FData into
 * those three fields, after which FData is emptied. SaveRData and CalcRData write the same layout
 * back out: four address bytes, one protocol byte, then the bitmap. GetBit and SetBit treat the
 * bitmap as a growable bit array indexed from the most significant bit of byte 0. Create reaches
 * Create__fpcvirtualclassmethod__ through a reflective invoker rather than calling the constructor
 * directly.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElDNSWellKnownServiceRecord extends TElDNSResourceRecord {
    /**
     * Gives the bitmap's capacity in bits, not the number of set bits: a 3-byte bitmap gives 24,
     * and a null or empty one gives 0.
     */
    public final int GetCount() {
        return (FBits != null ? FBits.length : 0) << 3;
    }
    /**
     * Dotted-decimal IPv4 text; Read builds it from the first four rdata bytes and SaveRData hands
     * it to WriteIPv4Address.
     */
    protected String FAddress;
    /**
     * Fifth rdata byte, stored and written back unchanged.
     */
    protected byte FProtocol;

    static {
        fpc_init_typed_consts_helper();
    }
    
    @Override
    public void Assign(TElDNSResourceRecord Source) {
        super.Assign(Source);
        if (Source instanceof TElDNSWellKnownServiceRecord) {
            FAddress = ((TElDNSWellKnownServiceRecord)(Source)).FAddress;
            FProtocol = ((TElDNSWellKnownServiceRecord)(Source)).FProtocol;
            // The bitmap is cloned so that the two records do not share one array.
            FBits = SBUtils.CloneArray(((TElDNSWellKnownServiceRecord)(Source)).FBits);
        }
    }
    
    /**
     * Bit Index n lives in byte n/8 at mask 1 << (7 - n%8).
     */
    protected byte[] FBits = new byte[0];
    
    // Bits are stored most significant first within each byte
    public final boolean GetBit(int Index) {
        try {
            if (Index >= 0) {
                int index = Index / 8;
                // Example: Index 10 gives byte 1 and bit 7-2=5, so mask 0x20.
                short bit = (short)((short)(7 - (Index % 8)) & 0xFF);
                // An index past the end of the array reads as false instead of failing, so any
                // non-negative index is valid here.
                if (((FBits != null ? FBits.length : 0) > index) && (((int)(1 << bit) & (int)(FBits[index] & 0xFF)) != 0)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                // Negative indexes are rejected with error code 42808, the same as in SetBit.
                throw new EElDNSSECError(SBStrUtils.Format("Invalid index value: %d", new Object[]{Integer.valueOf(Index)}), 42808);
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
    
    public final void SetBit(int Index, boolean Value) {
        try {
            if (Index >= 0) {
                int index = Index / 8;
                short bit = (short)((short)(7 - (Index % 8)) & 0xFF);
                // The array is extended to index+1 bytes even when clearing a bit; a new zero byte
                // added that way is removed again by the trimming step below.
                if ((FBits != null ? FBits.length : 0) <= index) {
                    byte[] buf;
                    buf = new byte[index + 1];
                    FBits = (byte[])system.fpc_setlength_dynarr_generic(FBits, buf, false, true);
                }
                if (!Value) {
                    FBits[index] = (byte)((int)(FBits[index] & 0xFF) & (~((int)(1 << bit)))&0xFF);
                    // Drop a trailing byte that became empty
                    if (((int)(FBits[index] & 0xFF) == 0) && ((index + 1) == (FBits != null ? FBits.length : 0))) {
                        FBits = (byte[])system.fpc_setlength_dynarr_generic(FBits, new byte[index], false, true);
                    }
                } else {
                    FBits[index] = (byte)((int)(FBits[index] & 0xFF) | (int)(1 << bit)&0xFF);
                }
            } else {
                Object[] vt$temp = new Object[]{Integer.valueOf(Index)};
                throw new EElDNSSECError(SBStrUtils.Format("Invalid index value: %d", vt$temp), 42808);            
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
    
    /**
     * Empties only the bitmap; address and protocol are left as they are.
     */
    public final void Clear() {
        FBits = new byte[0];
    }

    
    
    
    @Override
    protected void SaveRData(byte[][] Buffer, int[] Index) {
        SBDNSSECUtils.WriteIPv4Address(FAddress, Buffer, Index);       
        Buffer[0][Index[0]] = (byte)(FProtocol & 0xFF);
        Index[0]++;
        int l = (FBits != null ? FBits.length : 0);
        if (l > 0) {
            SBUtils.Move(FBits, 0, Buffer[0], Index[0], l);
            Index[0] += l;
        }
    }
    
    @Override
    protected int CalcRData() {
        // 5 is the four address bytes plus the protocol byte; a 3-byte bitmap gives 8.
        return ((FBits != null ? FBits.length : 0) + 5);
    }
    
    @Override
    public void Read(byte[] Buffer, short[] pos) {
        try {
            // pos is passed through a temporary array so the base Read can advance it, and the new
            // position is copied back afterwards.
            short[] vtb$temp3 = new short[]{(short)(pos[0] & 0xFFFF)};
            super.Read(Buffer, vtb$temp3);
            pos[0] = ((short)(vtb$temp3[0] & 0xFFFF));
            // Fewer than 5 bytes cannot hold an address and protocol, so this fails with code
            // 42809.
            if ((FData != null ? FData.length : 0) >= 5) {
                FAddress = SBStrUtils.Format("%d.%d.%d.%d", new Object[]{Integer.valueOf(FData[0] & 0xFF), Integer.valueOf(FData[1] & 0xFF), Integer.valueOf(FData[2] & 0xFF), Integer.valueOf(FData[3] & 0xFF)});                
                FProtocol = (byte)(FData[4] & 0xFF);
                byte[] buf;
                // Everything after the fifth byte becomes the bitmap; exactly 5 bytes gives an
                // empty bitmap.
                buf = new byte[(FData != null ? FData.length : 0) - 5];
                FBits = (byte[])system.fpc_setlength_dynarr_generic(FBits, buf, false, true);
                if ((FBits != null ? FBits.length : 0) > 0) {
                    SBUtils.Move(FData, 5, FBits, 0, (FBits != null ? FBits.length : 0));
                }
                // From here on the parsed fields are the only copy of the data; SaveRData rebuilds
                // the rdata from them.
                FData = new byte[0];
            } else {
                Object[] vt$temp = new Object[]{Integer.valueOf((FData != null ? FData.length : 0))};
                throw new EElDNSSECError(SBStrUtils.Format("Invalid Well-Known-Service (WKS) record data size: %d (expected at least 5 bytes)", vt$temp), 42809);
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
    
    /**
     * Returns the same value as GetAddress; the Protocol pair below likewise matches GetProtocol
     * and SetProtocol.
     */
    public final String TElDNSWellKnownServiceRecord$Address$public$getter$253() {
        String result = "";
        result = FAddress;
        return result;
    }
    
    public final void TElDNSWellKnownServiceRecord$Address$public$setter$254(String newValue) {
        FAddress = newValue;
    }
    
    public final byte TElDNSWellKnownServiceRecord$Protocol$public$getter$261() {
        byte result = (byte)0;
        result = (byte)(FProtocol & 0xFF);
        return result;
    }
    
    public final void TElDNSWellKnownServiceRecord$Protocol$public$setter$262(byte newValue) {
        FProtocol = (byte)(newValue & 0xFF);
    }
    
    public final String GetAddress() {
        String result = "";
        result = FAddress;
        return result;
    }
    
    public final void SetAddress(String Value) {
        FAddress = Value;
    }
    
    public final byte GetProtocol() {
        byte result = (byte)0;
        result = (byte)(FProtocol & 0xFF);
        return result;
    }
    
    public final void SetProtocol(byte Value) {
        FProtocol = (byte)(Value & 0xFF);
    }
    
    /**
     * A new record starts with an empty address, protocol 0 and no bitmap bits, with its type set
     * to well-known service.
     */
    public TElDNSWellKnownServiceRecord() {
        super();
        FAddress = "";
        FProtocol = (byte)(0 & 0xFF);
        SetType(TSBDNSResourceType.dnsWellKnownService);
    }
    public static TElDNSWellKnownServiceRecord Create__fpcvirtualclassmethod__(java.lang.Class<? extends TElDNSResourceRecord> cls$) {
        TElDNSWellKnownServiceRecord result = new TElDNSWellKnownServiceRecord();
        return result;
    }
    /**
     * Looks up Create__fpcvirtualclassmethod__ by name on cls$, copies that handle into method$
     * and invokes it; the version shown here builds a plain new record.
     */
    public static TElDNSWellKnownServiceRecord Create(java.lang.Class<? extends TElDNSResourceRecord> cls$) {
        TElDNSWellKnownServiceRecord result;
        ClassMethodInvoker method$ = new ClassMethodInvoker();
        new ClassMethodInvoker(cls$, "Create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class}).fpcDeepCopy(method$);
        result = method$.invoke();
        return result;
    }
    
    public static void fpc_init_typed_consts_helper() {
    }
    
    /**
     * Throws any Throwable, checked ones included, without declaring it, because of the unchecked
     * generic cast; the RuntimeException return type only lets callers write "throw
     * rethrow$(...)".
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    /**
     * Thin typed wrapper over FpcBaseProcVarType whose invoke casts the reflective call's result
     * to a WKS record.
     */
    private static final class ClassMethodInvoker extends FpcBaseProcVarType {
        public ClassMethodInvoker(Object cls$, String name$, Class[] aparamtypes$) {
            super(cls$, name$, aparamtypes$);
        }
        public ClassMethodInvoker(TMethod meth$) {
            super(meth$);
        }
        public ClassMethodInvoker() {
                super();
        }
        public final TElDNSWellKnownServiceRecord invoke() {
            TElDNSWellKnownServiceRecord result;
            
            
            result = (TElDNSWellKnownServiceRecord)invokeObjectFunc(new Object[]{});
            return result;
        }
    }
}
