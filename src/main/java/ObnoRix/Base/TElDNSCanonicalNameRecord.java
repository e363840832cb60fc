/*
 * Models a DNS canonical name record whose data is one domain name held in FDomain. CalcRData
 * sizes that data, SaveRData writes the name, and Read lets the superclass parse the common fields
 * before it reads the name itself. Assign copies the domain only from another record of this
 * class. The two getter and setter pairs read and write the same field.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * This class implements the DNS canonical name resource record
 */
public class TElDNSCanonicalNameRecord extends TElDNSResourceRecord
{
	protected String FDomain;

	static
	{
		fpc_init_typed_consts_helper();
	}

	protected int CalcRData()
	{
		int result;
		// A null or empty domain gives 2, and a name of 3 characters gives 5.
		result = ((FDomain == null) ? 0 : FDomain.length()) + 2;
		return result;
	}

	protected void SaveRData(byte[][] Buffer, int[] Index)
	{
		SBDNSSECUtils.WriteDomainName(FDomain, Buffer, Index);
	}

	public TElDNSCanonicalNameRecord()
	{
		super();
		// Starting empty rather than null keeps CalcRData and SaveRData working before any domain
		// is set.
		FDomain = "";
		SetType(TSBDNSResourceType.dnsCanonicalName);
	}

	public void Assign(TElDNSResourceRecord Source)
	{
		super.Assign(Source);
		// For a source of another class only the inherited fields are copied, and FDomain keeps
		// its old value.
		if (Source instanceof TElDNSCanonicalNameRecord)
			FDomain = ((TElDNSCanonicalNameRecord)Source).FDomain;
	}

	public void Read(byte[] Buffer, short[] Index)
	{
		// The start position is kept because super.Read advances Index. A start of 10 means the
		// name is read from offset 12, and the result is masked to 16 bits.
		int SaveIndex = Index[0];
		super.Read(Buffer, Index);
		// the domain name follows the two-byte RData length
		SaveIndex = (SaveIndex + 2) & 0xffff;
		// The offset is checked against the buffer before the name is parsed.
		SBDNSSECUtils.CheckBufferBounds(Buffer, (short)SaveIndex);
		short[] offsetRef = new short[1];
		offsetRef[0] = (short)SaveIndex;
		FDomain = SBDNSSECUtils.ReadDomainName(Buffer, offsetRef);
		SaveIndex = offsetRef[0] & 0xffff;
	}

	public final String TElDNSCanonicalNameRecord$Domain$public$getter$165()
	{
		String result = "";
		result = FDomain;
		return result;
	}

	public final void TElDNSCanonicalNameRecord$Domain$public$setter$166(String Value)
	{
		FDomain = Value;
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

	public static TElDNSCanonicalNameRecord Create(Class<? extends TElDNSResourceRecord> _ClassType)
	{
		CreateProcVar procVar = new CreateProcVar();
		Class[] argTypes = new Class[1];
		argTypes[0] = Class.class;
		new CreateProcVar(_ClassType, "Create__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(procVar);
		return procVar.invoke();
	}

	public static TElDNSCanonicalNameRecord Create__fpcvirtualclassmethod__(Class<? extends TElDNSResourceRecord> _ClassType)
	{
		TElDNSCanonicalNameRecord result;
		result = new TElDNSCanonicalNameRecord();
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Dispatches the virtual class constructor of the given class
	 */
	private static final class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateProcVar(TMethod meth)
		{
			super(meth);
		}

		public CreateProcVar()
		{
		}

		public final TElDNSCanonicalNameRecord invoke()
		{
			Object[] args = new Object[0];
			return (TElDNSCanonicalNameRecord) invokeObjectFunc(args);
		}
	}
}
