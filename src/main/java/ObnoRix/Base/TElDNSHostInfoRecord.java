/*
 * Holds two text fields, a CPU name and an OS name, as the data of a host-information record.
 * CalcRData sizes that data, SaveRData writes the two strings in order, and Read lets the base
 * reader fill FData before parsing the strings out of it. Assign and the accessors share the two
 * protected fields, and Create builds instances through reflective class-method dispatch.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElDNSHostInfoRecord extends TElDNSResourceRecord {
    protected String FCPU = "";

    protected String FOS = "";

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    protected int CalcRData() {
        int result = 0;
        // Each string counts one extra byte for its length prefix, and null counts as empty; CPU
        // "x86" and OS "Linux" give 3 + 5 + 2 = 10.
        result = (FOS == null ? 0 : FOS.length()) + (FCPU == null ? 0 : FCPU.length()) + 1 + 1;
        return result;
    }

    @Override
    protected void SaveRData(byte[][] Buffer, int[] Index) {
        // WriteString may replace the array or move the index, so both go through holders and are
        // copied back before the next string; CPU must be written before OS.
        byte[][] pBuffer = new byte[1][];
        system.fpc_initialize_array_dynarr(pBuffer, 0);
        pBuffer[0] = Buffer[0];
        int[] pIndex = new int[1];
        pIndex[0] = Index[0];
        SBDNSSECUtils.WriteString(FCPU, pBuffer, pIndex);
        Buffer[0] = pBuffer[0];
        Index[0] = pIndex[0];
        byte[][] pBuffer1 = new byte[1][];
        system.fpc_initialize_array_dynarr(pBuffer1, 0);
        pBuffer1[0] = Buffer[0];
        int[] pIndex1 = new int[1];
        pIndex1[0] = Index[0];
        SBDNSSECUtils.WriteString(FOS, pBuffer1, pIndex1);
        Buffer[0] = pBuffer1[0];
        Index[0] = pIndex1[0];
    }

    public TElDNSHostInfoRecord() {
        super();
        SetType(TSBDNSResourceType.dnsHostInfo);
    }

    @Override
    public void Assign(TElDNSResourceRecord Source) {
        super.Assign(Source);
        // Strings are shared rather than copied, since Java strings are immutable; a source of
        // another record class leaves CPU and OS unchanged.
        if (Source instanceof TElDNSHostInfoRecord) {
            FCPU = ((TElDNSHostInfoRecord)Source).FCPU;
            FOS = ((TElDNSHostInfoRecord)Source).FOS;
        }
    }

    @Override
    public void Read(byte[] Buffer, short[] pos) {
        short[] pos1 = new short[1];
        pos1[0] = (short) (pos[0] & (int)(0x0000FFFFL));
        // The base reader advances the copied position, which is written back so the caller
        // resumes after this record.
        super.Read(Buffer, pos1);
        pos[0] = (short) (pos1[0] & (int)(0x0000FFFFL));
        int offset = 0;
        // Parsing runs only when the first two bytes of FData read as a nonzero 16-bit value;
        // otherwise CPU and OS keep their earlier values.
        if (((SBUtils.SwapUInt16(FData, offset)) & (int)(0x0000FFFFL)) > 0) {
            offset = (offset + 2) & (int)(0x0000FFFFL);
            // Each string is a length byte followed by that many bytes; with 03 'x' '8' '6' at
            // offset 2, CPU becomes "x86" and the offset moves to 6.
            SBDNSSECUtils.CheckBufferBounds(FData, (short) offset);
            // A zero length byte leaves the field as it was instead of clearing it, and for CPU it
            // also leaves the offset where it is.
            if ((FData[offset] & (int)(0xFF)) > 0) {
                FCPU = SBUtils.StringOfBytes(FData, offset + 1, FData[offset] & (int)(0xFF));
                offset = (offset + ((FData[offset] & (int)(0xFF)) + 1)) & (int)(0x0000FFFFL);
            }
            // Bounds are checked again before the OS length byte is read.
            SBDNSSECUtils.CheckBufferBounds(FData, (short) offset);
            if ((FData[offset] & (int)(0xFF)) > 0) {
                FOS = SBUtils.StringOfBytes(FData, offset + 1, FData[offset] & (int)(0xFF));
            }
        }
    }

    /**
     * Same fields as GetCPU/SetCPU and GetOS/SetOS below.
     */
    public final String TElDNSHostInfoRecord$CPU$public$getter$311() {
        String result = "";
        result = FCPU;
        return result;
    }

    public final void TElDNSHostInfoRecord$CPU$public$setter$312(String newValue) {
        FCPU = newValue;
    }

    public final String TElDNSHostInfoRecord$OS$public$getter$315() {
        String result = "";
        result = FOS;
        return result;
    }

    public final void TElDNSHostInfoRecord$OS$public$setter$316(String newValue) {
        FOS = newValue;
    }

    /**
     * The name of the hardware or/and CPU for this host.
     */
    public final String GetCPU() {
        String result = "";
        result = FCPU;
        return result;
    }

    public final void SetCPU(String Value) {
        FCPU = Value;
    }

    /**
     * The name of the operating system for this host.
     */
    public final String GetOS() {
        String result = "";
        result = FOS;
        return result;
    }

    public final void SetOS(String Value) {
        FOS = Value;
    }

    public static TElDNSHostInfoRecord Create__fpcvirtualclassmethod__(Class<? extends TElDNSResourceRecord> c) {
        TElDNSHostInfoRecord result = new TElDNSHostInfoRecord();
        return result;
    }

    public static TElDNSHostInfoRecord Create(Class<? extends TElDNSResourceRecord> c) {
        // dispatches to the class's own Create__fpcvirtualclassmethod__ (virtual class constructor)
        CreateProcVar pv = new CreateProcVar();
        Class[] argTypes = new Class[1];
        argTypes[0] = Class.class;
        new CreateProcVar(c, "Create__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(pv);
        TElDNSHostInfoRecord result = pv.invoke();
        return result;
    }

    public static void fpc_init_typed_consts_helper() {}

    private static final class CreateProcVar extends FpcBaseProcVarType {
        public CreateProcVar(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public CreateProcVar(TMethod meth) {
            super(meth);
        }

        public CreateProcVar() {}

        public final TElDNSHostInfoRecord invoke() {
            Object[] args = new Object[0];
            TElDNSHostInfoRecord result = (TElDNSHostInfoRecord) invokeObjectFunc(args);
            return result;
        }
    }
}
