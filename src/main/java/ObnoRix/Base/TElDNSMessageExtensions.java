/*
 * Holds the extension settings of a DNS message: an enabled flag, a 16-bit flags word, a payload
 * size, a response code and an 8-bit version. Assign fills them either from another instance or
 * from a TElDNSExtensionsRecord; in the second case Enabled becomes true. Clear resets all five.
 * GetDNSSECOK and SetDNSSECOK read and change only the top bit of the flags word. The 16-bit
 * values live in signed shorts, so anything above 32767 appears negative unless masked with
 * 0xffff.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElDNSMessageExtensions extends TObject
{
    protected boolean FEnabled = false;
    protected short FFlags = 0;
    protected short FPayloadSize = 0;
    protected short FResponseCode = 0;
    protected byte FVersion = 0;

    /**
     * (short)0x8000 widens to 0xFFFF8000, and the AND with the masked flags keeps only bit 15.
     * Flags of 0x8001 give true, and 0x7FFF give false.
     */
    public final boolean GetDNSSECOK()
    {
        boolean result = false;
        result = ((FFlags & 0xffff) & (short)(0x8000)) != 0;
        return result;
    }

    /**
     * Other flag bits are preserved: clearing 0x8001 gives 0x0001, and setting 0x0001 gives
     * 0x8001.
     */
    public final void SetDNSSECOK(boolean Value)
    {
        if (!(Value))
        {
            FFlags = (short)((FFlags & 0xffff) & (short)(0x7fff));
        }
        else
        {
            FFlags = (short)((FFlags & 0xffff) | 0x8000);
        };
    }

    public void Assign(TObject Source)
    {
        // The record branch runs only for a TElDNSExtensionsRecord that is not also a
        // TElDNSMessageExtensions. A source that is neither, including null, matches no instanceof
        // and leaves every field unchanged.
        if (!((Source instanceof TElDNSMessageExtensions)) && ((Source instanceof TElDNSExtensionsRecord)))
        {
            // Enabled is set to true rather than read from the record; the other four values come
            // through the record's generated getters.
            FEnabled = true;
            FFlags = (short)(((TElDNSExtensionsRecord)Source).TElDNSExtensionsRecord$Flags$public$getter$517() & 0xffff);
            FPayloadSize = (short)(((TElDNSExtensionsRecord)Source).TElDNSExtensionsRecord$PayloadSize$public$getter$521() & 0xffff);
            FResponseCode = (short)(((TElDNSExtensionsRecord)Source).TElDNSExtensionsRecord$ResponseCode$public$getter$525() & 0xffff);
            FVersion = (byte)(((TElDNSExtensionsRecord)Source).TElDNSExtensionsRecord$Version$public$getter$529() & 0xff);
        }
        else
        {
            if ((Source instanceof TElDNSMessageExtensions))
            {
                // Copies all five fields, including Enabled, as they stand.
                FEnabled = ((TElDNSMessageExtensions)Source).FEnabled;
                FFlags = (short)(((TElDNSMessageExtensions)Source).FFlags & 0xffff);
                FPayloadSize = (short)(((TElDNSMessageExtensions)Source).FPayloadSize & 0xffff);
                FResponseCode = (short)(((TElDNSMessageExtensions)Source).FResponseCode & 0xffff);
                FVersion = (byte)(((TElDNSMessageExtensions)Source).FVersion & 0xff);
            };
        };
    }

    /**
     * Resets every field to the value a new instance starts with.
     */
    public void Clear()
    {
        FEnabled = false;
        FFlags = 0;
        FPayloadSize = 0;
        FResponseCode = 0;
        FVersion = 0;
    }

    /**
     * These numbered getter/setter pairs act on the same fields as the Get/Set methods below. The
     * & 0xffff and & 0xff masks followed by the narrowing cast leave the stored bits unchanged, so
     * they neither clamp nor validate.
     */
    public final boolean TElDNSMessageExtensions$Enabled$public$getter$79() { boolean result = false; result = FEnabled; return result; };
    public final void TElDNSMessageExtensions$Enabled$public$setter$80(boolean value) { FEnabled = value; };

    public final short TElDNSMessageExtensions$Flags$public$getter$85() { short result = 0; result = (short)(FFlags & 0xffff); return result; };
    public final void TElDNSMessageExtensions$Flags$public$setter$86(short value) { FFlags = (short)(value & 0xffff); };

    public final short TElDNSMessageExtensions$PayloadSize$public$getter$89() { short result = 0; result = (short)(FPayloadSize & 0xffff); return result; };
    public final void TElDNSMessageExtensions$PayloadSize$public$setter$90(short value) { FPayloadSize = (short)(value & 0xffff); };
    public final short TElDNSMessageExtensions$ResponseCode$public$getter$93() { short result = 0; result = (short)(FResponseCode & 0xffff); return result; };
    public final void TElDNSMessageExtensions$ResponseCode$public$setter$94(short value) { FResponseCode = (short)(value & 0xffff); };

    public final byte TElDNSMessageExtensions$Version$public$getter$97() { byte result = 0; result = (byte)(FVersion & 0xff); return result; };
    public final void TElDNSMessageExtensions$Version$public$setter$98(byte value) { FVersion = (byte)(value & 0xff); };

    
    public final boolean GetEnabled()
    {
        boolean result = false;
        result = FEnabled;
        return result;
    }

    public final void SetEnabled(boolean Value)
    {
        FEnabled = Value;
    }

    public final short GetFlags()
    {
        short result = 0;
        result = (short)(FFlags & 0xffff);
        return result;
    }

    public final void SetFlags(short Value)
    {
        FFlags = (short)(Value & 0xffff);
    }

    public final short GetPayloadSize()
    {
        short result = 0;
        result = (short)(FPayloadSize & 0xffff);
        return result;
    }

    public final void SetPayloadSize(short Value)
    {
        FPayloadSize = (short)(Value & 0xffff);
    }

    public final short GetResponseCode()
    {
        short result = 0;
        result = (short)(FResponseCode & 0xffff);
        return result;
    }

    public final void SetResponseCode(short Value)
    {
        FResponseCode = (short)(Value & 0xffff);
    }

    public final byte GetVersion()
    {
        byte result = 0;
        result = (byte)(FVersion & 0xff);
        return result;
    }

    public final void SetVersion(byte Value)
    {
        FVersion = (byte)(Value & 0xff);
    }

    /**
     * Binds a proc-var to AClass's Create__fpcvirtualclassmethod__, deep-copies it into ptc, and
     * invokes the copy with no arguments.
     */
    public static TElDNSMessageExtensions Create(Class<? extends TElDNSMessageExtensions> AClass)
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
        public final TElDNSMessageExtensions invoke() {
            Object[] params = new Object[] {};
            return (TElDNSMessageExtensions)invokeObjectFunc(params);
        }
    }

    /**
     * AClass is unused; the result is a new instance with all fields at their defaults.
     */
    public static TElDNSMessageExtensions Create__fpcvirtualclassmethod__(Class<? extends TElDNSMessageExtensions> AClass)
    {
        TElDNSMessageExtensions Result = null;
        Result = new TElDNSMessageExtensions();
        return Result;
    }

    static {
        fpc_init_typed_consts_helper();
    }
    static public void fpc_init_typed_consts_helper() {
    }
}
