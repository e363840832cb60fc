/*
 * Stores an IPv6 address as text and converts it to and from 16 bytes of record data. CalcRData
 * reports the fixed size, and SaveRData encodes the text. Read lets the base reader fill FData and
 * then converts it with IPv6ToString, rejecting any other length. Create builds instances through
 * reflective class-method dispatch.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElDNSIPv6AddressRecord extends TElDNSResourceRecord {
    protected String FAddress = "";

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    protected int CalcRData() {
        int result = 0;
        // The data size is fixed at 16 whatever FAddress holds.
        result = 16;
        return result;
    }

    @Override
    protected void SaveRData(byte[][] Buffer, int[] Index) {
        // WriteIPv6Address may replace the array or move the index, so both go through holders and
        // are copied back for the caller.
        byte[][] pBuffer = new byte[1][];
        system.fpc_initialize_array_dynarr(pBuffer, 0);
        pBuffer[0] = Buffer[0];
        int[] pIndex = new int[1];
        pIndex[0] = Index[0];
        SBDNSSECUtils.WriteIPv6Address(FAddress, pBuffer, pIndex);
        Buffer[0] = pBuffer[0];
        Index[0] = pIndex[0];
    }

    public TElDNSIPv6AddressRecord() {
        super();
        SetType(TSBDNSResourceType.dnsIPv6Address);
    }

    @Override
    public void Assign(TElDNSResourceRecord Source) {
        super.Assign(Source);
        // The address is copied only from another IPv6 record; other sources contribute just the
        // base-class state.
        if (Source instanceof TElDNSIPv6AddressRecord) {
            FAddress = ((TElDNSIPv6AddressRecord)Source).FAddress;
        }
    }

    @Override
    public void Read(byte[] Buffer, short[] pos) {
        try {
            // The base reader advances the copied position, which is written back so the caller
            // resumes after this record.
            short[] pos1 = new short[1];
            pos1[0] = (short) (pos[0] & (int)(0x0000FFFFL));
            super.Read(Buffer, pos1);
            pos[0] = (short) (pos1[0] & (int)(0x0000FFFFL));
            // Only exactly 16 bytes are converted; 4 bytes or null data, for example, raise error
            // 42807 with that size in the message and leave FAddress unchanged.
            if ((FData != null ? FData.length : 0) == 16) FAddress = SBDNSSECUtils.IPv6ToString(FData);
            else throw new EElDNSSECError(SBStrUtils.Format("Invalid IPv6 (AAAA) record data size: %d (expected 16 bytes)", new Object[] {Integer.valueOf(FData != null ? FData.length : 0)}), 42807);
        } catch (Throwable e) {
            // Rethrows every exception unchanged, including the size error; the return type only
            // lets the throw statement compile.
            throw sneakyThrow(e);
        }
    }

    public final String TElDNSIPv6AddressRecord$Address$public$getter$430() {
        String result = "";
        result = FAddress;
        return result;
    }

    public final void TElDNSIPv6AddressRecord$Address$public$setter$431(String newValue) {
        FAddress = newValue;
    }

    /**
     * Reads the same field as the generated Address accessors above.
     */
    public final String GetAddress() {
        String result = "";
        result = FAddress;
        return result;
    }

    public final void SetAddress(String Value) {
        FAddress = Value;
    }

    public static TElDNSIPv6AddressRecord Create__fpcvirtualclassmethod__(Class<? extends TElDNSResourceRecord> c) {
        TElDNSIPv6AddressRecord result = new TElDNSIPv6AddressRecord();
        return result;
    }

    public static TElDNSIPv6AddressRecord Create(Class<? extends TElDNSResourceRecord> c) {
        // dispatches to the class's own Create__fpcvirtualclassmethod__ (virtual class constructor)
        CreateProcVar pv = new CreateProcVar();
        Class[] argTypes = new Class[1];
        argTypes[0] = Class.class;
        new CreateProcVar(c, "Create__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(pv);
        TElDNSIPv6AddressRecord result = pv.invoke();
        return result;
    }

    public static void fpc_init_typed_consts_helper() {}

    // rethrows any exception, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final class CreateProcVar extends FpcBaseProcVarType {
        public CreateProcVar(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public CreateProcVar(TMethod meth) {
            super(meth);
        }

        public CreateProcVar() {}

        public final TElDNSIPv6AddressRecord invoke() {
            Object[] args = new Object[0];
            TElDNSIPv6AddressRecord result = (TElDNSIPv6AddressRecord) invokeObjectFunc(args);
            return result;
        }
    }
}
