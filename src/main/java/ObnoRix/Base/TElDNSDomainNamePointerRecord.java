/*
 * Holds a DNS domain name pointer record, whose only data is one domain name. The constructor sets
 * the record type and an empty name. Read takes the name from the buffer, SaveRData writes it back
 * with WriteDomainName, and CalcRData sizes it.
 */
package ObnoRix.Base;

public class TElDNSDomainNamePointerRecord
    extends TElDNSResourceRecord
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * A null value is tolerated by CalcRData, which then counts it as length 0.
	 */
	protected String FDomain;

    protected @Override int CalcRData()
    {
    	int result = 0;
        int res = 0;
        // Two bytes are added to the name's character count. "host.example" (12 characters) gives
        // 14, matching 4host7example plus a terminating zero byte.
        res = ((FDomain == null) ? 0 : FDomain.length()) + 2;
        result = res;
        return result;
    }

    protected @Override void SaveRData(byte[][] Buffer, int[] Index)
    {
        SBDNSSECUtils.WriteDomainName(FDomain, Buffer, Index);
    }

    public TElDNSDomainNamePointerRecord()
    {
        super();
        FDomain = "";
        // The type is set here, so each new instance already carries the domain-name-pointer type
        // before any Read or Assign.
        SetType(TSBDNSResourceType.dnsDomainNamePointer);
    }

    public @Override void Assign(TElDNSResourceRecord Source)
    {
        super.Assign(Source);
        if (Source instanceof TElDNSDomainNamePointerRecord)
            FDomain = ((TElDNSDomainNamePointerRecord)Source).FDomain;
    }

    /**
     * The name is parsed starting two bytes past the offset held on entry. It uses its own
     * tempOffset, so offset[] keeps whatever value super.Read left in it.
     */
    public @Override void Read(byte[] Buffer, short[] offset)
    {
    	int len = 0;
        // The entry offset is saved before super.Read, because that call can move offset[0].
        len = offset[0] & 0xffff;
        super.Read(Buffer, offset);
        len += 2;
        // Fails before parsing if the buffer does not reach the computed start position.
        SBDNSSECUtils.CheckBufferBounds(Buffer, (short)len);
        short[] tempOffset = new short[]{ (short)(len & 0xffff) };
		FDomain = SBDNSSECUtils.ReadDomainName(Buffer, tempOffset);
		len = tempOffset[0] & 0xffff;
    }

    public final String TElDNSDomainNamePointerRecord$Domain$public$getter$287()
    {
    	String result = "";
        result = FDomain;
        return result;
    }

    public final void TElDNSDomainNamePointerRecord$Domain$public$setter$288(String value)
    {
        FDomain = value;
    }

    public final String GetDomain()
    {
    	String result = "";
        result = FDomain;
        return result;
    }

    public final void SetDomain(String Value)
    {
        FDomain = Value;
    }

    public static TElDNSDomainNamePointerRecord Create__fpcvirtualclassmethod__(java.lang.Class<? extends TElDNSResourceRecord> type) {
		TElDNSDomainNamePointerRecord result = new TElDNSDomainNamePointerRecord();
		return result;
	}
	/**
	 * Invokes the static Create__fpcvirtualclassmethod__ method of the given type through
	 * FpcBaseProcVarType. The result is cast, so type must produce a
	 * TElDNSDomainNamePointerRecord.
	 */
	public static TElDNSDomainNamePointerRecord Create(java.lang.Class<? extends TElDNSResourceRecord> type) {
		final class ClassMethodInvoker
			extends
				org.freepascal.rtl.FpcBaseProcVarType
		{

			public ClassMethodInvoker(Object inst, String methodName, Class<?>[] argTypes) {
				super(inst, methodName, argTypes);
			}

			public ClassMethodInvoker(org.freepascal.rtl.TMethod meth) {
				super(meth);
			}

			public ClassMethodInvoker() {
				super();
			}

			public TElDNSDomainNamePointerRecord invoke()
			{
				Object[] _args = {};
				return (TElDNSDomainNamePointerRecord)invokeObjectFunc(_args);
			}

		}

		ClassMethodInvoker $pv = new ClassMethodInvoker();
		new ClassMethodInvoker(type, "Create__fpcvirtualclassmethod__", new Class<?>[]{
			java.lang.Class.class
		}).fpcDeepCopy($pv);

		return $pv.invoke();
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
