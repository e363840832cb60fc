/*
 * Holds one DNSSEC signature (RRSIG) record: it decodes the record's raw rdata into typed fields,
 * encodes the fields back into rdata, and checks a parsed record against a set of supported
 * algorithms, its signer, its label count and its validity window. Read lets the base class fill
 * FData and then decodes fixed offsets 0 to 17 and the signer name from offset 18, with the rest
 * as the signature. Prepare writes the same layout back in the same order. FCoveredCode and
 * FCoveredType are two views of one value, and SetCoveredCode and SetCoveredType keep them paired.
 * Validate returns 0 or the code of the first check that fails.
 */
package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.FpcBitSet;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElDNSSignatureRecord extends TElDNSResourceRecord
{
    /**
     * Algorithm number, held as an unsigned byte; rdata offset 2, and Validate looks it up in
     * supportedAlgorithms.
     */
    protected byte FAlgorithm;

    /**
     * Numeric covered type at rdata offset 0; it is always changed together with FCoveredType
     * through the two setters below.
     */
    protected short FCoveredCode;

    protected TSBDNSResourceType FCoveredType;

    /**
     * Expiration and inception are stored as Date but travel in rdata as 32-bit Unix seconds, at
     * offsets 8 and 12.
     */
    protected Date FExpiration;

    protected Date FInception;

    protected short FKeyTag;

    /**
     * Label count at offset 3; Validate rejects a record whose value is larger than the label
     * count of the owner name.
     */
    protected byte FLabels;

    protected int FOriginalTTL;

    /**
     * Signature bytes, which are all rdata bytes that follow the signer name.
     */
    protected byte[] FSignature;

    protected String FSigner;

    /**
     * Compares as unsigned 16-bit values, so a code of 65535 passed as short -1 matches a stored
     * 65535. On a change it derives FCoveredType from the code first; an equal code leaves both
     * fields untouched.
     */
    final protected void SetCoveredCode(short value)
    {
        int xValue;
        xValue = value & (int)0xffff;
        if ((FCoveredCode & (int)0xffff) != xValue)
        {
            FCoveredType = SBDNSSECUtils.ResourceCodeToType((short)xValue);
            FCoveredCode = (short)xValue;
        }
    }

    /**
     * Compares enum ordinals and, on a change, derives the numeric code from the type so both
     * fields stay consistent.
     */
    final protected void SetCoveredType(TSBDNSResourceType value)
    {
        if (value.fpcOrdinal() != FCoveredType.fpcOrdinal())
        {
            FCoveredCode = (short)(SBDNSSECUtils.ResourceTypeToCode(value) & (int)0xffff);
            FCoveredType = value;
        }
    }

    // Algorithm numbers accepted by Validate
    static FpcBitSet supportedAlgorithms = new FpcBitSet();

    /**
     * Starts from zeros, the Unix epoch for both dates, an empty signature, an empty signer and
     * the unknown covered type, so no field is null before Read or a setter runs.
     */
    public TElDNSSignatureRecord()
    {
        super();
        this.FAlgorithm = 0;
        this.FCoveredCode = 0;
        this.FCoveredType = TSBDNSResourceType.dnsUnknownResource;
        this.FExpiration = new Date(0);
        this.FInception = new Date(0);
        this.FKeyTag = 0;
        this.FLabels = 0;
        this.FOriginalTTL = 0;
        this.FSignature = new byte[0];
        this.FSigner = "";
    }

    /**
     * The base class copies the common record data first. The signature fields are copied only
     * when Source is also a signature record. The signature array is cloned, while the Date
     * objects are assigned by reference.
     */
    @Override
    public void Assign(TElDNSResourceRecord Source)
    {
        super.Assign(Source);
        if (Source instanceof TElDNSSignatureRecord)
        {
            this.FAlgorithm = (byte)(((TElDNSSignatureRecord)(Source)).FAlgorithm & (int)0xff);
            this.FCoveredCode = (short)(((TElDNSSignatureRecord)(Source)).FCoveredCode & (int)0xffff);
            this.FCoveredType = ((TElDNSSignatureRecord)(Source)).FCoveredType;
            this.FExpiration = ((TElDNSSignatureRecord)(Source)).FExpiration;
            this.FInception = ((TElDNSSignatureRecord)(Source)).FInception;
            this.FKeyTag = (short)(((TElDNSSignatureRecord)(Source)).FKeyTag & (int)0xffff);
            this.FLabels = (byte)(((TElDNSSignatureRecord)(Source)).FLabels & (int)0xff);
            this.FOriginalTTL = ((TElDNSSignatureRecord)(Source)).FOriginalTTL;
            this.FSignature = SBUtils.CloneArray(((TElDNSSignatureRecord)(Source)).FSignature);
            this.FSigner = ((TElDNSSignatureRecord)(Source)).FSigner;
        }
    }

    /**
     * Rebuilds FData in rdata layout: covered code (2 bytes), algorithm, labels, original TTL,
     * expiration, inception (4 bytes each), key tag (2 bytes), then the signer name from offset
     * 18. The buffer holds 18 fixed bytes plus the signer length plus 2, so an 11-character signer
     * gives 31 bytes.
     */
    @Override
    public void Prepare(String CanonicalName, int AOriginalTTL)
    {
        int v;
        v = (FSigner  ==  null ? 0 : FSigner.length()) + (int)18;
        v += 2;
        FData = (byte[])system.fpc_setlength_dynarr_generic(FData, new byte[v], false, true);
        v = 0;

        // Covered type
        short coveredCode = (short)(FCoveredCode & (int)0xffff);
        // The Swap and Write helpers take the array and the position in one-element holders. After
        // each call FData and v are reloaded from the holders, so the next field starts where the
        // previous one ended.
        byte[][] coveredData = new byte[1][];
        coveredData[0] = FData;
        int[] coveredPos = new int[1];
        coveredPos[0] = v;
        SBUtils.SwapUInt16(coveredCode, coveredData, coveredPos);
        FData = coveredData[0];
        v = coveredPos[0];

        // Algorithm and labels are single bytes at offsets 2 and 3.
        FData[v] = (byte)(FAlgorithm & (int)0xff);
        v++;
        FData[v] = (byte)(FLabels & (int)0xff);
        v++;

        int originalTTL = FOriginalTTL;
        byte[][] ttlData = new byte[1][];
        ttlData[0] = FData;
        int[] ttlPos = new int[1];
        ttlPos[0] = v;
        SBUtils.SwapUInt32(originalTTL, ttlData, ttlPos);
        FData = ttlData[0];
        v = ttlPos[0];

        // Expiration
        int expirationTime = (int)(SBUtils.DateTimeToUnixTime(FExpiration));
        byte[][] expirationData = new byte[1][];
        expirationData[0] = FData;
        int[] expirationPos = new int[1];
        expirationPos[0] = v;
        SBUtils.SwapUInt32(expirationTime, expirationData, expirationPos);
        FData = expirationData[0];
        v = expirationPos[0];

        // Inception
        int inceptionTime = (int)(SBUtils.DateTimeToUnixTime(FInception));
        byte[][] inceptionData = new byte[1][];
        inceptionData[0] = FData;
        int[] inceptionPos = new int[1];
        inceptionPos[0] = v;
        SBUtils.SwapUInt32(inceptionTime, inceptionData, inceptionPos);
        FData = inceptionData[0];
        v = inceptionPos[0];

        // Key tag at offset 16 is the last fixed field before the signer.
        short keyTag = (short)(FKeyTag & (int)0xffff);
        byte[][] keyTagData = new byte[1][];
        keyTagData[0] = FData;
        int[] keyTagPos = new int[1];
        keyTagPos[0] = v;
        SBUtils.SwapUInt16(keyTag, keyTagData, keyTagPos);
        FData = keyTagData[0];
        v = keyTagPos[0];

        // The signer name starts at offset 18, which is the same offset Read uses.
        String signer = FSigner;
        byte[][] signerData = new byte[1][];
        signerData[0] = FData;
        int[] signerPos = new int[1];
        signerPos[0] = v;
        SBDNSSECUtils.WriteDomainName(signer, signerData, signerPos);
        FData = signerData[0];
        v = signerPos[0];
    }

    /**
     * Decodes the rdata that super.Read leaves in FData. It needs at least 19 bytes: the 18 fixed
     * bytes plus one byte of signer name. If the signer name ends at index 31 of a 40-byte FData,
     * the signature is the last 9 bytes.
     */
    @Override
    public void Read(byte[] Buffer, short[] pos)
    {
        try
        {
            // The short position is copied into a fresh holder for the base read, and the advanced
            // value is copied back to the caller's pos.
            short[] posArray = new short[1];
            posArray[0] = (short)(pos[0] & (int)0xffff);
            super.Read(Buffer, posArray);
            pos[0] = (short)(posArray[0] & (int)0xffff);

            // Data that is too short fails with code 42811 before any field changes.
            if ((FData != null ? FData.length : 0) < 19)
            {
                throw new EElDNSSECError(SBStrUtils.Format("Invalid Signature (RRSIG) record data size: %d (expected at least 19 bytes)", new Object[]{new Integer((FData != null ? FData.length : 0))}), 42811);
            }

            // Goes through the public covered-code setter so FCoveredType is derived from the
            // decoded code.
            SBDNSSECTypes$$610SetCoveredCode$public((short)(SBUtils.SwapUInt16(FData, 0) & (int)0xffff));
            FAlgorithm = (byte)(FData[2] & (int)0xff);
            FLabels = (byte)(FData[3] & (int)0xff);

            // The TTL is kept as a signed int with its raw 32 bits.
            FOriginalTTL = SBUtils.SwapUInt32(FData, 4);

            // Expiration
            FExpiration = SBUtils.UnixTimeToDateTime(SBUtils.SwapUInt32(FData, 8) & (long)0xffffffffL);

            // Inception
            FInception = SBUtils.UnixTimeToDateTime(SBUtils.SwapUInt32(FData, 12) & (long)0xffffffffL);

            FKeyTag = (short)(SBUtils.SwapUInt16(FData, 16) & (int)0xffff);

            // i starts at the signer and, after ReadDomainName, marks the first signature byte.
            int i = 18;
            short[] signerPos = new short[1];
            signerPos[0] = (short)(i);
            String signer = SBDNSSECUtils.ReadDomainName(FData, signerPos);
            i = signerPos[0] & (int)0xffff;

            FSigner = signer;

            // The signature length is FData.length - i; when the name runs to the end of the data,
            // the signature is empty.
            FSignature = (byte[])system.fpc_setlength_dynarr_generic(FSignature, new byte[(FData != null ? FData.length : 0) - i], false, true);
            SBUtils.Move(FData, i, FSignature, 0, (FSignature != null ? FSignature.length : 0));
        }
        catch (Throwable e)
        {
            // Every throwable, including EElDNSSECError, propagates unchanged and without
            // wrapping.
            throw rethrow(e);
        }
    }

    /**
     * Checks run in a fixed order, and the first failure returns its code: 42773 for an
     * unsupported algorithm; 42770 when the owner name is not under the signer or the labels field
     * exceeds the owner's label count; 42771 when expired; and 42772 when not yet valid. If
     * LabelCount gives 3 for the owner name, a labels value of 4 returns 42770.
     */
    public final int Validate()
    {
        int result = 0;
        // Masking turns algorithm bytes 128 to 255 into positive set indices.
        if (!supportedAlgorithms.contains(((int)(FAlgorithm & (int)0xff))))
        {
            result = 42773;
            return result;
        }
        if (!SBDNSSECUtils.IsSubdomain(TElDNSResourceRecord$Name$public$getter$72(), TElDNSSignatureRecord$Signer$public$getter$641()))
        {
            result = 42770;
            return result;
        }
        if ((TElDNSSignatureRecord$Labels$public$getter$629() & (int)0xff) > (int)(SBDNSSECUtils.LabelCount(TElDNSResourceRecord$Name$public$getter$72())))
        {
            result = 42770;
            return result;
        }
        // checking time limits
        double now;
        {
            Date vl;
            vl = SBUtils.UTCNow();
            now = SBUtils.DateTimeToOADate(vl);
        }
        // Only an expiration strictly before now fails; an expiration equal to now passes.
        if (SBUtils.DateTimeToOADate(TElDNSSignatureRecord$Expiration$public$getter$617()) < now)
        {
            result = 42771;
            return result;
        }
        // An inception later than now means the signature is not yet valid.
        if (SBUtils.DateTimeToOADate(TElDNSSignatureRecord$Inception$public$getter$621()) > now)
        {
            result = 42772;
            return result;
        }
        return result;
    }
    /**
     * The accessor pairs with property-style names do the same work as the plain Get and Set
     * methods further down; the byte and short ones round-trip through an unsigned mask.
     */
    final public byte TElDNSSignatureRecord$Algorithm$public$getter$605()
    {
        byte result = 0;

        short xResult = (short)(FAlgorithm & (int)0xff);
        result = (byte)xResult;

        return result;
    }
    final public void TElDNSSignatureRecord$Algorithm$public$setter$606(byte value)
    {
        short xValue;

        xValue = (short)(value & (int)0xff);
        FAlgorithm = (byte) xValue;
    }
    final public short TElDNSSignatureRecord$CoveredCode$public$getter$609()
    {
        short result = 0;
        int xResult;

        xResult = FCoveredCode & (int)0xffff;
        result = (short)xResult;

        return result;
    }
    /**
     * This is the public way to set the covered code; it delegates to the protected setter, so the
     * covered type follows.
     */
    final public void SBDNSSECTypes$$610SetCoveredCode$public(short value)
    {
        int xValue;

        xValue = value & (int)0xffff;
        SetCoveredCode((short) xValue);
    }
    final public TSBDNSResourceType TElDNSSignatureRecord$CoveredType$public$getter$613()
    {
        TSBDNSResourceType result;

        result = FCoveredType;
        return result;
    }
    /**
     * This is the public way to set the covered type; the code is derived from it.
     */
    final public void SBDNSSECTypes$$614SetCoveredType$public(TSBDNSResourceType value)
    {
        SetCoveredType(value);
    }
    final public Date TElDNSSignatureRecord$Expiration$public$getter$617()
    {
        Date result;

        result = FExpiration;
        return result;
    }
    final public void TElDNSSignatureRecord$Expiration$public$setter$618(Date value)
    {
        FExpiration = value;
    }
    final public Date TElDNSSignatureRecord$Inception$public$getter$621()
    {
        Date result;

        result = FInception;
        return result;
    }
    final public void TElDNSSignatureRecord$Inception$public$setter$622(Date value)
    {
        FInception = value;
    }
    final public short TElDNSSignatureRecord$KeyTag$public$getter$625()
    {
        short result = 0;
        int xResult;

        xResult = FKeyTag & (int)0xffff;
        result = (short)xResult;

        return result;
    }
    final public void TElDNSSignatureRecord$KeyTag$public$setter$626(short value)
    {
        int xValue;

        xValue = value & (int)0xffff;
        FKeyTag = (short) xValue;
    }
    final public byte TElDNSSignatureRecord$Labels$public$getter$629()
    {
        byte result = 0;

        short xResult = (short)(FLabels & (int)0xff);
        result = (byte)xResult;

        return result;
    }
    final public void TElDNSSignatureRecord$Labels$public$setter$630(byte value)
    {
        short xValue;

        xValue = (short)(value & (int)0xff);
        FLabels = (byte) xValue;
    }
    final public int TElDNSSignatureRecord$OriginalTTL$public$getter$633()
    {
        int result = 0;

        result = FOriginalTTL;
        return result;
    }
    final public void TElDNSSignatureRecord$OriginalTTL$public$setter$634(int value)
    {
        FOriginalTTL = value;
    }
    /**
     * Returns the internal array itself, so changes the caller makes to it change this record.
     */
    final public byte[] TElDNSSignatureRecord$Signature$public$getter$637()
    {
        byte[] result = new byte[0];

        result = FSignature;
        return result;
    }
    /**
     * Stores the caller's array reference without copying it.
     */
    final public void TElDNSSignatureRecord$Signature$public$setter$638(byte[] value)
    {
        FSignature = value;
    }
    final public String TElDNSSignatureRecord$Signer$public$getter$641()
    {
        String result = "";

        result = FSigner;
        return result;
    }
    final public void TElDNSSignatureRecord$Signer$public$setter$642(String value)
    {
        FSigner = value;
    }
    /**
     * The plain accessors mirror the property-style ones. The covered code and type have getters
     * here, but their setting goes through the SBDNSSECTypes methods.
     */
    final public byte GetAlgorithm()
    {
        byte result = 0;

        short xResult = (short)(FAlgorithm & (int)0xff);
        result = (byte)xResult;

        return result;
    }
    final public void SetAlgorithm(byte value)
    {
        short xValue;

        xValue = (short)(value & (int)0xff);
        FAlgorithm = (byte) xValue;
    }
    final public short GetCoveredCode()
    {
        short result = 0;
        int xResult;

        xResult = FCoveredCode & (int)0xffff;
        result = (short)xResult;

        return result;
    }
    final public TSBDNSResourceType GetCoveredType()
    {
        TSBDNSResourceType result;

        result = FCoveredType;
        return result;
    }
    final public Date GetExpiration()
    {
        Date result;

        result = FExpiration;
        return result;
    }
    final public void SetExpiration(Date value)
    {
        FExpiration = value;
    }
    final public Date GetInception()
    {
        Date result;

        result = FInception;
        return result;
    }
    final public void SetInception(Date value)
    {
        FInception = value;
    }
    final public short GetKeyTag()
    {
        short result = 0;
        int xResult;

        xResult = FKeyTag & (int)0xffff;
        result = (short)xResult;

        return result;
    }
    final public void SetKeyTag(short value)
    {
        int xValue;

        xValue = value & (int)0xffff;
        FKeyTag = (short) xValue;
    }
    final public byte GetLabels()
    {
        byte result = 0;

        short xResult = (short)(FLabels & (int)0xff);
        result = (byte)xResult;

        return result;
    }
    final public void SetLabels(byte value)
    {
        short xValue;

        xValue = (short)(value & (int)0xff);
        FLabels = (byte) xValue;
    }
    final public int GetOriginalTTL()
    {
        int result = 0;

        result = FOriginalTTL;
        return result;
    }
    final public void SetOriginalTTL(int value)
    {
        FOriginalTTL = value;
    }
    /**
     * Like the property getter, this hands out the internal signature array.
     */
    final public byte[] GetSignature()
    {
        byte[] result = new byte[0];

        result = FSignature;
        return result;
    }
    final public void SetSignature(byte[] value)
    {
        FSignature = value;
    }
    final public String GetSigner()
    {
        String result = "";

        result = FSigner;
        return result;
    }
    final public void SetSigner(String value)
    {
        FSigner = value;
    }
    /**
     * Builds a default record; Create reaches this method by name.
     */
    public static TElDNSSignatureRecord Create__fpcvirtualclassmethod__(Class<? extends TElDNSResourceRecord> Self)
    {
        TElDNSSignatureRecord result = null;
        result = new TElDNSSignatureRecord();
        return result;
    }

    /**
     * Wraps the method named "Create__fpcvirtualclassmethod__" on the Self class in a procvar,
     * copies it into a second wrapper and invokes that copy. The class passed as Self therefore
     * decides which method runs.
     */
    public static TElDNSSignatureRecord Create(Class<? extends TElDNSResourceRecord> Self)
    {
        TElDNSSignatureRecord result;
        __fpc_virtualclassmethod_pv_t663 __fpc_virtualclassmethod_v663 = new __fpc_virtualclassmethod_pv_t663();
        __fpc_virtualclassmethod_pv_t663 __fpc_virtualclassmethod_tmp663 = new __fpc_virtualclassmethod_pv_t663(Self, "Create__fpcvirtualclassmethod__", new Class[] {Class.class});
        __fpc_virtualclassmethod_tmp663.fpcDeepCopy(__fpc_virtualclassmethod_v663);
        result = ((__fpc_virtualclassmethod_pv_t663)__fpc_virtualclassmethod_v663).invoke();
        return result;
    }

    /**
     * Called once from the static initializer.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Fills supportedAlgorithms when the class loads, so the set is ready before any Validate
     * call.
     */
    static
    {
        system.fpc_bitset_copy(system.fpc_bitset_from_string("\u57a0"), supportedAlgorithms);
        fpc_init_typed_consts_helper();
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is erased at run time, so the original throwable is thrown as is even when
        // it is checked. The RuntimeException return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }

    /**
     * This procvar type wraps a reflective method reference whose invoke result is cast to
     * TElDNSSignatureRecord.
     */
    private final static class __fpc_virtualclassmethod_pv_t663 extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_pv_t663(Object aselfPointer, String aprocvarname, Class[] aargtypes)
        {
            super(aselfPointer, aprocvarname, aargtypes);
        }

        public __fpc_virtualclassmethod_pv_t663(TMethod src)
        {
            super(src);
        }

        public __fpc_virtualclassmethod_pv_t663()
        {
            super();
        }

        /**
         * Calls the wrapped method with no arguments and casts the object it returns.
         */
        public final TElDNSSignatureRecord invoke()
        {
            return (TElDNSSignatureRecord)this.invokeObjectFunc(new Object[] {});
        }
    }
}
