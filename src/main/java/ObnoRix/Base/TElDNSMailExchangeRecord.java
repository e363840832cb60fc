/*
 * Models a DNS mail-exchange record, which holds a 16-bit preference and an exchange domain name,
 * and moves both between its fields and a byte buffer. Read first lets the base class parse the
 * shared record data. Only if that leaves FData non-empty does Read take the preference through
 * SBUtils.SwapUInt16 and then the name through SBDNSSECUtils.ReadDomainName. SaveRData writes the
 * same two values in the same order, and CalcRData gives their length figure.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElDNSMailExchangeRecord extends TElDNSResourceRecord
{
    protected String FExchange = "";
    protected short FPreference = 0;

    /**
     * The length is the exchange string's character count plus 2 plus 2, with null counted as 0.
     * For "mx.example.org" (14 chars) that is 18, and for a null or empty name it is 4.
     */
    protected int CalcRData()
    {
        int result;
        int ExchangeLen = 0;
        if ((FExchange == null))
        {
            ExchangeLen = 0;
        }
        else
        {
            ExchangeLen = FExchange.length();
        }
        result = ExchangeLen + 2 + 2;
        return result;
    }

    /**
     * Buffer and Index are one-element holders owned by the caller. Each helper gets fresh holders
     * whose contents are copied back afterwards. So the name write starts from any reallocated
     * array and advanced index left by the preference write, and the caller sees the final ones.
     */
    protected void SaveRData(byte Buffer[][], int Index[])
    {
        String LDomainName = "";
        short LPreference = 0;

        LDomainName = FExchange;
        LPreference = (short)(FPreference & 0xffff);
        {
            byte[][] ausw_00 = new byte[1][];
            system.fpc_initialize_array_dynarr(ausw_00, 0);
            ausw_00[0] = Buffer[0];
            int[] ausw_idx_00 = new int[1];
            ausw_idx_00[0] = Index[0];
            SBUtils.SwapUInt16(LPreference, ausw_00, ausw_idx_00);
            Buffer[0] = ausw_00[0];
            Index[0] = ausw_idx_00[0];
        }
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

    public TElDNSMailExchangeRecord()
    {
        SetType(TSBDNSResourceType.dnsMailExchange);
    }
        

    public void Assign(TElDNSResourceRecord Source)
    {
        // The base class copies the shared fields first. Exchange and preference are copied only
        // from another mail-exchange record; otherwise they keep their current values.
        super.Assign(Source);
        if ((Source instanceof TElDNSMailExchangeRecord))
        {
            FExchange = ((TElDNSMailExchangeRecord)Source).FExchange;
            FPreference = (short)(((TElDNSMailExchangeRecord)Source).FPreference & 0xffff);
        };
    }

    /**
     *  Reads resource record data from the buffer.
     */
    public void Read(byte Buffer[],short offset[])
    {
        String domainName = "";
        int pos = 0;

        // Saved start index
        {
            // Keep the start position, because super.Read moves offset[0] and the MX fields are
            // located from this saved start.
            pos = offset[0] & 0xffff;
        }
        // Read common resource record data.
        {
            short[] ausw_00 = new short[1];
            ausw_00[0] = (short)(offset[0] & 0xffff);
            super.Read(Buffer, (short[])(ausw_00));
            offset[0] = (short)(ausw_00[0] & 0xffff);
        }
        // The saved start plus 2, kept in 16 bits: a start of 40 gives 42, and 0xFFFF wraps to 1.
        pos = (pos + 2) & 0xffff;
        // Read DNS MX-record data.
        if (FData!= null && FData.length > 0)
        {
            SBDNSSECUtils.CheckBufferBounds(Buffer, (short)(pos));
            FPreference = (short)(SBUtils.SwapUInt16(Buffer, pos) & 0xffff);
            pos = (pos + 2) & 0xffff;
            // Mail Exchange domain name.
            SBDNSSECUtils.CheckBufferBounds(Buffer, (short)(pos));
            {
                short[] ausw_01 = new short[1];
                ausw_01[0] = (short)(pos);
                // ReadDomainName advances the holder past the name. The final pos is not copied to
                // offset, so the caller's offset stays where super.Read left it.
                domainName = SBDNSSECUtils.ReadDomainName(Buffer, (short[])(ausw_01));
                pos = ausw_01[0] & 0xffff;
            };
            FExchange = domainName;
        };
    }

    /**
     * These generated pairs act on the same fields as the Get/Set methods below. The & 0xffff mask
     * before the short cast leaves the bits unchanged, so a preference above 32767 reads back
     * negative unless the caller masks it.
     */
    public final String TElDNSMailExchangeRecord$Exchange$public$getter$371() { String result = ""; result = FExchange; return result; };
        public final void TElDNSMailExchangeRecord$Exchange$public$setter$372(String value) { FExchange = value; };

    public final short TElDNSMailExchangeRecord$Preference$public$getter$375() { short result = 0; result = (short)(FPreference & 0xffff); return result; };
        public final void TElDNSMailExchangeRecord$Preference$public$setter$376(short value) { FPreference = (short)(value & 0xffff); };


        public final String GetExchange()
    {
        String result = "";
        result = FExchange;
        return result;
    }

    public final void SetExchange(String Value)
    {
        FExchange = Value;
    }

    public final short GetPreference()
    {
        short result = 0;
        result = (short)(FPreference & 0xffff);
        return result;
    }

    public final void SetPreference(short Value)
    {
        FPreference = (short)(Value & 0xffff);
    }

    /**
     * Binds a proc-var to AClass's Create__fpcvirtualclassmethod__ taking a Class, deep-copies it
     * into ptc, and invokes the copy with no arguments, casting the result.
     */
    public static TElDNSMailExchangeRecord Create(Class<? extends TElDNSResourceRecord> AClass)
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
        public final TElDNSMailExchangeRecord invoke() {
            Object[] params = new Object[] {};
            return (TElDNSMailExchangeRecord)invokeObjectFunc(params);
        }
    }

    public static TElDNSMailExchangeRecord Create__fpcvirtualclassmethod__(Class<? extends TElDNSResourceRecord> AClass)
    {
        TElDNSMailExchangeRecord Result = null;
        Result = new TElDNSMailExchangeRecord();
        return Result;
    }

    static {
        fpc_init_typed_consts_helper();
    }
    static public void fpc_init_typed_consts_helper() {
    }
}
