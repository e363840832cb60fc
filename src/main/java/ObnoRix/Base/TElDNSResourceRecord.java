/*
 * Holds one DNS resource record: a name, a TTL, a type kept both as an enum and as a numeric code,
 * a class, and a raw data buffer. Read fills the buffer from a length-prefixed block in a packet.
 * Prepare instead builds the buffer from a canonical name, the code and class, an original TTL and
 * the data section. Write copies whatever buffer is present to a stream. Prepare depends on
 * CalcRData and SaveRData, which this class does not provide, so it only works in a subclass that
 * supplies them.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElDNSResourceRecord extends TObject
{
    // size of Data part; descendants override it, here it raises an error.
    protected int CalcRData()
    {
        String[] ss = new String[1];
        system.fpc_initialize_array_unicodestring(ss, 0);
        // The message includes the runtime class name, so the error names the concrete subclass
        // that lacks the override.
        system.fpc_unicodestr_concat(ss, "\"CalcRData\" is not implemented in class ", getClass().getName());
        throw new EObnoRixError(ss[0]);
    }

    protected void SaveRData( byte [][]Buffer, int []Index)
    {
        throw new EObnoRixError("Not implemented");
        // !!!: Todo
    }

    public final void SetCode( short code)
    {
        short Value = 0;
        Value = code;
        // FType is looked up again only when the code actually changes, so setting the same code
        // twice does no lookup.
        if (FTypeCode != Value) {
            FTypeCode = Value;
            FType = SBDNSSECUtils.ResourceCodeToType(Value);
        }

    }

    public final void SetType( TSBDNSResourceType Value)
    {
        if (FType != Value) {
            FType = Value;
            // The type with ordinal 0 maps to code 0 without a lookup; any other type is
            // translated by ResourceTypeToCode.
            if (Value.fpcOrdinal() != 0) {
                FTypeCode = (short)SBDNSSECUtils.ResourceTypeToCode(Value);
            }
            else {
                FTypeCode = 0;
            }

        }

    }

    public TElDNSResourceRecord()
    {
        super();
        // A new record has an empty FData, so Write outputs nothing until Read or Prepare fills
        // it.
        FClass = 0;
        FData = new byte [ 0];
        FName = "";
        FTimeToLive = 0;
        FType = TSBDNSResourceType.dnsUnknownResource;
        FTypeCode = 0;
    }

    public void Assign( TElDNSResourceRecord Source)
    {
        // Only name, TTL, type and type code are copied; class and data keep the target's values.
        FName = Source.FName;
        FTimeToLive = Source.FTimeToLive;
        FType = Source.FType;
        FTypeCode = Source.FTypeCode;
    }

    public void Prepare( String CanonicalName, int OriginalTTL)
    {
        int Size = 0;
        int Index = 0;
        // Size from the subclass sizes the data section and is also written as its length field.
        // The buffer is Size plus 12 plus the character count of the name. Fields are then written
        // at a running Index in order: name, type code, class, original TTL, data length, data.
        Size = CalcRData();
        FData = (byte[]) system.fpc_setlength_dynarr_generic(FData, new byte[(Size + 2 + 4 + 2 + 2 + 2) + ((CanonicalName == null) ? 0 : CanonicalName.length())], false, true);
        Index = 0;
        // canonical name, split into labels by dots
        {
                byte [][]ref = {FData};
            // Each write passes one-element arrays, and both the buffer and the advanced index are
            // copied back before the next field is written.
            int[] IndexRef = {Index};
            SBDNSSECUtils.WriteDomainName(CanonicalName, ref, IndexRef);
            FData = ref[0];
            Index = IndexRef[0];
        }

        // code
        {
                byte [][]ref = {FData};
            int[] IndexRef = {Index};
            SBUtils.SwapUInt16((short)FTypeCode, ref, IndexRef);
            FData = ref[0];
            Index = IndexRef[0];
        }

        // class
        {
                byte [][]ref = {FData};
            int[] IndexRef = {Index};
            SBUtils.SwapUInt16((short)FClass, ref, IndexRef);
            FData = ref[0];
            Index = IndexRef[0];
        }

        // original TTL
        {
                byte [][]ref = {FData};
            int[] IndexRef = {Index};
            SBUtils.SwapUInt32((int)OriginalTTL, ref, IndexRef);
            FData = ref[0];
            Index = IndexRef[0];
        }

        // data length
        {
                byte [][]ref = {FData};
            int[] IndexRef = {Index};
            SBUtils.SwapUInt16((short)Size, ref, IndexRef);
            FData = ref[0];
            Index = IndexRef[0];
        }

        // data itself
        {
                byte [][]ref = {FData};
            int[] IndexRef = {Index};
            SaveRData(ref, IndexRef);
            FData = ref[0];
            Index = IndexRef[0];
        }

    }

    // reads RR data from buffer (usually, DNS packet). Index is incremented according to consumed bytes.
    public void Read(byte []Buffer, short [] offset)
    {
        int Size = 0;
        FData = new byte [ 0];
        // Both bytes of the 16-bit length prefix are bounds-checked before it is read. The offset
        // is treated as unsigned by masking with 0xffff, and the position of the second check is
        // clamped to 0xffff.
        SBDNSSECUtils.CheckBufferBounds(Buffer, offset[0]);
        SBDNSSECUtils.CheckBufferBounds(Buffer, (short)Math.min((offset[0] & 0xffff) + 1, 0xffff));
        Size = SBUtils.SwapUInt16(Buffer, offset[0] & 0xffff) & 0xffff;
        offset[0] = (short)((offset[0] + 2) & 0xffff);
        // For example, offset 10 with a length of 3 reads the prefix at bytes 10 and 11, checks
        // bytes 12 and 14, copies bytes 12 to 14 into FData, and leaves offset at 15. A zero
        // length leaves FData empty and advances offset by 2 only.
        if (Size > 0) {
            SBDNSSECUtils.CheckBufferBounds(Buffer, offset[0]);
            SBDNSSECUtils.CheckBufferBounds(Buffer, (short)Math.min((offset[0] & 0xffff) + Size - 1, 0xffff));
            FData = (byte[]) system.fpc_setlength_dynarr_generic(FData, new byte[Size], false, true);
            SBUtils.Move(Buffer, offset[0] & 0xffff, FData, 0, Size);
            // The new offset is stored masked to 16 bits, so a position past 0xffff wraps around.
            offset[0] = (short)((offset[0] + Size) & 0xffff);
        }

    }

    // saves data to Stream. Data can be generated using Prepare() call.
    public void Write(TElStream Stream)
    {
        {
                // An empty or null buffer writes nothing to the stream.
                if ((FData != null ? FData.length : 0) > 0) {
                Stream.Write(FData, 0, (FData != null ? FData.length : 0));
            }

        }

    }

    /**
     * The returned array is FData itself, so changing its bytes changes the record's data.
     */
    final public byte []TElDNSResourceRecord$Data$public$getter$69() {
        byte []result = new byte [ 0];
        result = FData;
        return result;
    }

    // RR name.
    final public  String TElDNSResourceRecord$Name$public$getter$72() {
        String result = "";
        result = FName;
        return result;
    }

    final public  void TElDNSResourceRecord$Name$public$setter$73(String newValue) {
        FName = newValue;
    }

    // RR class.
    final public  short getResourceClassAccessor() {
        short result = 0;
        result = FClass;
        return result;
    }

    /**
     * Setting the class leaves the type and the type code untouched.
     */
    final public  void TElDNSResourceRecord$ResourceClass$public$setter$77(short value) {
        FClass = value;
    }

    final public  short getResourceCodeAccessor() {
        short result = 0;
        result = FTypeCode;
        return result;
    }

    final public  TSBDNSResourceType TElDNSResourceRecord$ResourceType$public$getter$83() {
        TSBDNSResourceType result = FType;
        return result;
    }

    // time to live (expiration time) for the record.
    final public  int getTimeToLiveAccessor() {
        int result = 0;
        result = FTimeToLive;
        return result;
    }

    /**
     * This property-style setter and the matching getters write and read the same fields as the
     * Get and Set methods below.
     */
    final public  void TElDNSResourceRecord$TimeToLive$public$setter$87(int newValue) {
        FTimeToLive = newValue;
    }

    /**
     * Returns FData itself, not a copy.
     */
    final public byte []GetData() {
        byte []result = new byte [ 0];
        result = FData;
        return result;
    }

    final public  String GetName() {
        String result = "";
        result = FName;
        return result;
    }

    final public  void SetName( String Value)
    {
        FName = Value;
    }

    final public  short GetResourceClass() {
        short result = 0;
        result = FClass;
        return result;
    }

    final public  void SetResourceClass( short Value)
    {
        FClass = Value;
    }

    final public  short GetResourceCode() {
        short result = 0;
        result = FTypeCode;
        return result;
    }

    final public  TSBDNSResourceType GetResourceType() {
        TSBDNSResourceType result = FType;
        return result;
    }

    final public  int GetTimeToLive() {
        int result = 0;
        result = FTimeToLive;
        return result;
    }

    final public  void SetTimeToLive( int Value)
    {
        FTimeToLive = Value;
    }

    /**
     * FType and FTypeCode are kept in step by SetCode and SetType; assigning either field directly
     * skips that pairing.
     */
    protected String FName;
    protected int FTimeToLive;
    protected TSBDNSResourceType FType;
    protected short FTypeCode;
    protected short FClass;
    protected byte []FData = new byte[]{};

    public static TElDNSResourceRecord Create__fpcvirtualclassmethod__(Class<? extends TElDNSResourceRecord> cls){
        TElDNSResourceRecord result = null;
        result = new TElDNSResourceRecord();
        return result;
    }

    public static TElDNSResourceRecord Create(Class<? extends TElDNSResourceRecord> cls){
        return CreateMethodPointer.Create(cls).invoke();
    }

    private static final class CreateMethodPointer extends FpcBaseProcVarType {
        public CreateMethodPointer(Object inst, String methodName, Class []argTypes) {
            super(inst, methodName, argTypes);
        }

        public CreateMethodPointer(TMethod meth) {
            super(meth);
        }

        public CreateMethodPointer() {
            super();
        }

        public static CreateMethodPointer Create(Class<? extends TElDNSResourceRecord> cls){
            CreateMethodPointer pv = new CreateMethodPointer();
            // Works the same way as the question list's factory pointer: it binds the named static
            // factory on cls and deep-copies the pointer into pv.
            new CreateMethodPointer(cls, "Create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class}).fpcDeepCopy(pv);
            return pv;
        }

        public final TElDNSResourceRecord invoke(){
            return (TElDNSResourceRecord)invokeObjectFunc(new Object[]{});
        }
    }


    /**
     * initializes typed constants (none in this class)
     */
    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
