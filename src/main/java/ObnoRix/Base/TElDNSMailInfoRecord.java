/*
 * Models a DNS mailbox-information record holding two domain names: a mailbox for errors and a
 * responsible mailbox. Read lets the base class parse the shared record data. Then, if FData is
 * non-empty, it reads the errors mailbox followed by the responsible mailbox, starting two bytes
 * past the saved start. SaveRData writes the names in that same order, so the two methods must
 * stay in step, and CalcRData sizes both names. Create reaches Create__fpcvirtualclassmethod__ by
 * name through a proc-var wrapper.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElDNSMailInfoRecord extends TElDNSResourceRecord
{
    protected String FMailboxForErrors = "";
    protected String FResponsibleMailbox = "";

    /**
     * Each name counts its character length plus 2, with null counted as 0. "err" and "admin" give
     * 3+2+5+2 = 12, and two null names give 4.
     */
    protected int CalcRData()
    {
        int result;
        int MailboxesLength = 0;
        int ErrLen = 0;
        int RespLen = 0;
        if ((FResponsibleMailbox == null))
        {
            RespLen = 0;
        }
        else
        {
            RespLen = FResponsibleMailbox.length();
        }
        if ((FMailboxForErrors == null))
        {
            ErrLen = 0;
        }
        else
        {
            ErrLen = FMailboxForErrors.length();
        }
        MailboxesLength = ErrLen + 2 + RespLen + 2;
        result = MailboxesLength;
        return result;
    }

    /**
     * The buffer and index travel in one-element holders that are copied in and back around each
     * WriteDomainName call. So the second name starts where the first ended, and the caller gets
     * the final array and index.
     */
    protected void SaveRData(byte Buffer[][], int Index[])
    {
        String LDomainName = "";

        LDomainName = FMailboxForErrors;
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
        LDomainName = FResponsibleMailbox;
        {
            byte[][] ausw_01 = new byte[1][];
            system.fpc_initialize_array_dynarr(ausw_01, 0);
            ausw_01[0] = Buffer[0];
            int[] ausw_idx_01 = new int[1];
            ausw_idx_01[0] = Index[0];
            SBDNSSECUtils.WriteDomainName(LDomainName, ausw_01, ausw_idx_01);
            Buffer[0] = ausw_01[0];
            Index[0] = ausw_idx_01[0];
        };
    }

    public TElDNSMailInfoRecord()
    {
        SetType(TSBDNSResourceType.dnsMailInfo);
    }

    public void Assign(TElDNSResourceRecord Source)
    {
        // Shared fields come from the base class. Both mailbox names are copied only when the
        // source is also a mailbox-information record, and the string references are shared.
        super.Assign(Source);
        if ((Source instanceof TElDNSMailInfoRecord))
        {
            FMailboxForErrors = ((TElDNSMailInfoRecord)Source).FMailboxForErrors;
            FResponsibleMailbox = ((TElDNSMailInfoRecord)Source).FResponsibleMailbox;
        };
    }

    public void Read(byte Buffer[],short offset[])
    {
        String domainName = "";
        int pos = 0;
        // Saved start index
        {
            // Saved before super.Read moves offset[0]; the record data is found from this start,
            // not from the updated offset.
            pos = offset[0] & 0xffff;
        }
        // Read common resource record data.
        {
            short[] ausw_00 = new short[1];
            ausw_00[0] = (short)(offset[0] & 0xffff);
            super.Read(Buffer, (short[])(ausw_00));
            offset[0] = (short)(ausw_00[0] & 0xffff);
        }
        // The start plus 2, kept in 16 bits, so a start of 100 becomes 102.
        pos = (pos + 2) & 0xffff;
        // Read DNS MINFO-record data.
        if (FData!= null && FData.length > 0)
        {
            // Mailbox for errors.
            {
                short[] ausw_01 = new short[1];
                ausw_01[0] = (short)(pos);
                // Reads the first name and moves the holder past it, so pos points at the second
                // name.
                domainName = SBDNSSECUtils.ReadDomainName(Buffer, (short[])(ausw_01));
                pos = ausw_01[0] & 0xffff;
            };
            FMailboxForErrors = domainName;
            // Responsible mailbox.
            {
                short[] ausw_02 = new short[1];
                ausw_02[0] = (short)(pos);
                domainName = SBDNSSECUtils.ReadDomainName(Buffer, (short[])(ausw_02));
                // The position after the second name stays local; offset keeps the value
                // super.Read gave it.
                pos = ausw_02[0] & 0xffff;
            };
            FResponsibleMailbox = domainName;
        };
    }

    /**
     * These generated accessors mirror the Get/Set methods below on the same two fields. They do
     * no checks, so null may be stored, and CalcRData then counts it as 0.
     */
    public final String TElDNSMailInfoRecord$MailboxForErrors$public$getter$341() { String result = ""; result = FMailboxForErrors; return result; };
        public final void TElDNSMailInfoRecord$MailboxForErrors$public$setter$342(String value) { FMailboxForErrors = value; };


    public final String TElDNSMailInfoRecord$ResponsibleMailbox$public$getter$345() { String result = ""; result = FResponsibleMailbox; return result; };
        public final void TElDNSMailInfoRecord$ResponsibleMailbox$public$setter$346(String value) { FResponsibleMailbox = value; };

    
    public final String GetMailboxForErrors()
    {
        String result = "";
        result = FMailboxForErrors;
        return result;
    }

    public final void SetMailboxForErrors(String Value)
    {
        FMailboxForErrors = Value;
    }

    public final String GetResponsibleMailbox()
    {
        String result = "";
        result = FResponsibleMailbox;
        return result;
    }

    public final void SetResponsibleMailbox(String Value)
    {
        FResponsibleMailbox = Value;
    }

    /**
     * Builds a proc-var for AClass's Create__fpcvirtualclassmethod__, deep-copies it, and invokes
     * the copy with no arguments.
     */
    public static TElDNSMailInfoRecord Create(Class<? extends TElDNSResourceRecord> AClass)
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
        public final TElDNSMailInfoRecord invoke() {
            Object[] params = new Object[] {};
            return (TElDNSMailInfoRecord)invokeObjectFunc(params);
        }
    }

    /**
     * Ignores AClass and returns a new TElDNSMailInfoRecord, whose constructor sets the
     * dnsMailInfo type.
     */
    public static TElDNSMailInfoRecord Create__fpcvirtualclassmethod__(Class<? extends TElDNSResourceRecord> AClass)
    {
        TElDNSMailInfoRecord Result = null;
        Result = new TElDNSMailInfoRecord();
        return Result;
    }
    static {
        fpc_init_typed_consts_helper();
    }
    static public void fpc_init_typed_consts_helper() {
    }
}
