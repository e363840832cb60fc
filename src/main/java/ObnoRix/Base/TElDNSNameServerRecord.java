/*
 * Models a DNS name-server record whose only data is a host domain name. Read parses the shared
 * record data through the base class. It then reads the name from two bytes past the saved start,
 * whether or not FData holds data. SaveRData writes the name, CalcRData sizes it, and Create
 * reaches Create__fpcvirtualclassmethod__ through a proc-var wrapper.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElDNSNameServerRecord extends TElDNSResourceRecord
{
    protected String FHostName = "";

    /**
     * Host name length plus 2, with null counted as 0: "ns1.example.net" (15 chars) gives 17, and
     * a null name gives 2.
     */
    protected int CalcRData()
    {
        int result;
        int nshlen = 0;
        if ((FHostName == null))
        {
            nshlen = 0;
        }
        else
        {
            nshlen = FHostName.length();
        }
        result = nshlen + 2;
        return result;
    }

    /**
     * The buffer and index go through one-element holders, so a reallocated array and the index
     * past the name reach the caller.
     */
    protected void SaveRData(byte Buffer[][], int Index[])
    {
        String LDomainName = "";

        LDomainName = FHostName;
        {
            byte[][] ausw_00 = new byte[1][];
            system.fpc_initialize_array_dynarr(ausw_00, 0);
            ausw_00[0] = Buffer[0];
            int[] ausw_idx_00 = new int[1];
            ausw_idx_00[0] = Index[0];
            SBDNSSECUtils.WriteDomainName(LDomainName, ausw_00, ausw_idx_00);
            Buffer[0] = ausw_00[0];
            Index[0] = ausw_idx_00[0];
        };
    }

    public TElDNSNameServerRecord()
    {
        SetType(TSBDNSResourceType.dnsNameServer);
    }

    public void Assign(TElDNSResourceRecord Source)
    {
        super.Assign(Source);
        // After the base class copies the shared fields, a source of another record type returns
        // here and FHostName stays unchanged.
        if (!(Source instanceof TElDNSNameServerRecord))
            return;
        FHostName = ((TElDNSNameServerRecord)Source).FHostName;
    }

    /**
     *  Reads resource record data from the Buffer.
     */
    public void Read(byte Buffer[],short offset[])
    {
        int pos = 0;
        String domainName = "";

        // Saved start index.
        pos = offset[0] & 0xffff;
        // Read common resource record data.
        {
            short[] ausw_00 = new short[1];
            ausw_00[0] = (short)(offset[0] & 0xffff);
            super.Read(Buffer, (short[])(ausw_00));
            offset[0] = (short)(ausw_00[0] & 0xffff);
        }
        // The start plus 2, kept in 16 bits, so a start of 10 gives 12.
        pos = (pos + 2) & 0xffff;
        // Read DNS NS-record data.
        SBDNSSECUtils.CheckBufferBounds(Buffer, (short)(pos));
        // Host name domain name.
        {
            short[] ausw_01 = new short[1];
            ausw_01[0] = (short)(pos);
            // The bounds check above runs before this read regardless of FData. The position after
            // the name is not written back, so offset stays where super.Read left it.
            domainName = SBDNSSECUtils.ReadDomainName(Buffer, (short[])(ausw_01));
            pos = ausw_01[0] & 0xffff;
        };
        FHostName = domainName;
    }

    /**
     * Generated accessors on FHostName that duplicate GetHostName and SetHostName; neither rejects
     * null.
     */
    public final String TElDNSNameServerRecord$HostName$public$getter$141() { String result = ""; result = FHostName; return result; } ;
    public final void TElDNSNameServerRecord$HostName$public$setter$142(String value) { FHostName = value; };

    public final String GetHostName()
    {
        String result = "";
        result = FHostName;
        return result;
    }

    public final void SetHostName(String Value)
    {
        FHostName = Value;
    }

    public static TElDNSNameServerRecord Create(Class<? extends TElDNSResourceRecord> AClass)
    {
        CreateProcVar pt =
            new CreateProcVar(AClass, "Create__fpcvirtualclassmethod__", new Class[] {Class.class});
        CreateProcVar ptc = new CreateProcVar();
        pt.fpcDeepCopy(ptc);
        return ptc.invoke();
    }

    private static final class CreateProcVar extends FpcBaseProcVarType {
        public CreateProcVar(Object obj, String name, Class[] params) { super(obj, name, params); }
        public CreateProcVar(TMethod m) { super(m); } public CreateProcVar() { super(); }
        public final TElDNSNameServerRecord invoke() {
            Object[] params = new Object[] {};
            return (TElDNSNameServerRecord)invokeObjectFunc(params);
        }
    }

    /**
     * Ignores AClass and returns a new TElDNSNameServerRecord, whose constructor sets the
     * dnsNameServer type.
     */
    public static TElDNSNameServerRecord Create__fpcvirtualclassmethod__(Class<? extends TElDNSResourceRecord> AClass)
    {
        TElDNSNameServerRecord Result = null;
        Result = new TElDNSNameServerRecord();
        return Result;
    }
    static {
        fpc_init_typed_consts_helper();
    }
    static public void fpc_init_typed_consts_helper() {
    }
}
