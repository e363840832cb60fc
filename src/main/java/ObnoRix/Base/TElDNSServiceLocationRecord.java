/*
 * Models a DNS service location record whose owner name has the form _SERVICE._PROTOCOL.DOMAIN.
 * Read lets the base class parse the common fields, then splits the base name FName into service,
 * protocol and domain. Only when both separators are present does it decode priority, weight, port
 * and target from the raw record data FData. SaveRData writes those four values back in the same
 * order, and CalcRData gives the size of that output. Assign copies these fields after the base
 * class fields, and Create builds instances through a class-method call by name.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

//
//    TElDNSServiceLocationRecord class
//
public class TElDNSServiceLocationRecord extends TElDNSResourceRecord
{
	/**
	 * Domain, protocol and service come only from the owner name in Read; only the target is part
	 * of the record data.
	 */
	protected String FDomain = "";
	/**
	 * Port, priority and weight are unsigned 16-bit values held in a signed short, so 65535 is
	 * stored as -1. The getters mask with 0xffff and cast back, which keeps the same bits, so
	 * callers must mask again to read the value as an int.
	 */
	protected short FPort = (short)(0);
	protected short FPriority = (short)(0);
	protected String FProtocol = "";
	protected String FService = "";
	protected String FTarget = "";
	protected short FWeight = (short)(0);

	/**
	 * Sums 6 bytes for the three 16-bit fields, the target's character count and 2 more. A null
	 * target counts as 0, so a 10-character target gives 10 + 6 + 2 = 18 and a null one gives 8.
	 */
	protected int CalcRData()
	{
		int targetLength;
		if (FTarget == null)
			targetLength = 0;
		else
			targetLength = FTarget.length();
		int result = targetLength + 6 + 2;
		return result;
	}

	/**
	 * Writes priority, weight and port as 16-bit values, then the target name, at Index in Buffer.
	 * Each helper takes the buffer and index in single-element arrays and may replace either one.
	 * Both are therefore copied back into Buffer and Index after every call; skipping a copy-back
	 * would make the next field overwrite the previous one or go to a stale buffer.
	 */
	protected void SaveRData(byte[][] Buffer, int[] Index)
	{
		short data = ((short)((short)((int)(FPriority) & 0xffff)));
		byte[][] Bufferx2 = new byte[1][];
		system.fpc_initialize_array_dynarr(Bufferx2,0);
		Bufferx2[0] = Buffer[0];
		int[] Indexx3 = new int[1];
		Indexx3[0] = Index[0];
		SBUtils.SwapUInt16(data, Bufferx2, Indexx3);
		Buffer[0] = Bufferx2[0];
		Index[0] = Indexx3[0];
		short data0 = ((short)((short)((int)(FWeight) & 0xffff)));
		byte[][] Buffer0x1 = new byte[1][];
		system.fpc_initialize_array_dynarr(Buffer0x1,0);
		Buffer0x1[0] = Buffer[0];
		int[] Index0x1y1 = new int[1];
		Index0x1y1[0] = Index[0];
		SBUtils.SwapUInt16(data0, Buffer0x1, Index0x1y1);
		Buffer[0] = Buffer0x1[0];
		Index[0] = Index0x1y1[0];
		short data1 = ((short)((short)((int)(FPort) & 0xffff)));
		byte[][] Buffer0x2 = new byte[1][];
		system.fpc_initialize_array_dynarr(Buffer0x2,0);
		Buffer0x2[0] = Buffer[0];
		int[] Index0x2y2 = new int[1];
		Index0x2y2[0] = Index[0];
		SBUtils.SwapUInt16(data1, Buffer0x2, Index0x2y2);
		Buffer[0] = Buffer0x2[0];
		Index[0] = Index0x2y2[0];
		// The target goes last, after the three fixed fields, matching the order in which Read
		// decodes them.
		String Name;
		Name = FTarget;
		byte[][] Buffer0x3 = new byte[1][];
		system.fpc_initialize_array_dynarr(Buffer0x3,0);
		Buffer0x3[0] = Buffer[0];
		int[] Index0x3y3 = new int[1];
		Index0x3y3[0] = Index[0];
		SBDNSSECUtils.WriteDomainName(Name, Buffer0x3, Index0x3y3);
		Buffer[0] = Buffer0x3[0];
		Index[0] = Index0x3y3[0];
	}

	/**
	 * Read takes the name parts from FName and does not check the type.
	 */
	public TElDNSServiceLocationRecord()
	{
		super();
		SetType(TSBDNSResourceType.dnsServiceLocation);
	}

	public void Assign(TElDNSResourceRecord Source)
	{
		// Base fields are copied from any source, but the service location fields are copied only
		// when Source is also of this class; any other record type leaves them unchanged.
		super.Assign(Source);
		if (Source instanceof TElDNSServiceLocationRecord)
		{
			FDomain = ((TElDNSServiceLocationRecord)(Source)).FDomain;
			FPort = (short)(((int)(((TElDNSServiceLocationRecord)(Source)).FPort) & 0xffff));
			FPriority = (short)(((int)(((TElDNSServiceLocationRecord)(Source)).FPriority) & 0xffff));
			FProtocol = ((TElDNSServiceLocationRecord)(Source)).FProtocol;
			FService = ((TElDNSServiceLocationRecord)(Source)).FService;
			FTarget = ((TElDNSServiceLocationRecord)(Source)).FTarget;
			FWeight = (short)(((int)(((TElDNSServiceLocationRecord)(Source)).FWeight) & 0xffff));
		}
	}

	/**
	 * The base class reads from a copy of Offset, and the advanced value is written back before
	 * the name is parsed. Domain, protocol and service are reset first, so a partial parse leaves
	 * none of them from an earlier read.
	 */
	public void Read(byte[] Buffer, short[] Offset)
	{
		short data = ((short)((short)((int)(Offset[0]) & 0xffff)));
		short[] Offsetx2 = new short[1];
		Offsetx2[0] = data;
		super.Read(Buffer, Offsetx2);
		Offset[0] = (short)((int)(Offsetx2[0]) & 0xffff);
		FDomain = "";
		FProtocol = "";
		FService = "";
		int nameLength;
		if (FName == null)
			nameLength = 0;
		else
			nameLength = FName.length();
		// A name shorter than 2 characters, or one not starting with an underscore, raises error
		// 42813 before any part is set.
		if (nameLength < 2 || FName.charAt(0) != '_')
			throw new EElDNSSECError(SBStrUtils.Format("Invalid Service Location name format: %s (expected _SERVICE._PROTOCOL.DOMAIN.NAME)", new Object[]
				{
					FName
				}), 42813);
		String Temp = "";
		Temp = FName;
		// Pos is 1-based and returns 0 when there is no dot. For _sip._tcp.example.com, P is 5.
		// Copy from position 2 for 3 characters gives sip, and Delete removes the first 5
		// characters, leaving _tcp.example.com.
		int P = (int)system.Pos((byte)'.', Temp) & 0xffff;
		// Without a dot, the whole name, underscore included, becomes the service and nothing else
		// is read.
		if (P >= 1)
		{
			FService = SBStrUtils.Copy(Temp, 2, P - 2);
			String data0 = Temp;
			String[] Tempx1 = new String[1];
			system.fpc_initialize_array_unicodestring(Tempx1,0);
			Tempx1[0] = data0;
			system.Delete(Tempx1, 1, P);
			Temp = Tempx1[0];
			int tempLength;
			if (Temp == null)
				tempLength = 0;
			else
				tempLength = Temp.length();
			// The remainder must again start with an underscore, or the same error is raised.
			if (tempLength < 2 || Temp.charAt(0) != '_')
				throw new EElDNSSECError(SBStrUtils.Format("Invalid Service Location name format: %s (expected _SERVICE._PROTOCOL.DOMAIN.NAME)", new Object[]
					{
						FName
					}), 42813);
			// Continuing the example, P is 5 again, which gives protocol tcp and leaves domain
			// example.com.
			P = (int)system.Pos((byte)'.', 
				Temp) & 0xffff;
			// Without a second dot, the remainder becomes the protocol, the domain stays empty,
			// and the numeric fields and target are not read from the data.
			if (P >= 1)
			{
				FProtocol = SBStrUtils.Copy(Temp, 2, P - 2);
				String data0z = Temp;
				String[] Temp0z = new String[1];
				system.fpc_initialize_array_unicodestring(Temp0z,0);
				Temp0z[0] = data0z;
				system.Delete(Temp0z, 1, P);
				Temp = Temp0z[0];
				FDomain = Temp;
				// RDATA: priority, weight and port (16 bits each), then the target name
				P = 0;
				// Offsets 0, 2 and 4 hold the three fixed fields, so the target name starts at
				// offset 6.
				FPriority = (short)((int)(SBUtils.SwapUInt16(FData, P)) & 0xffff);
				P += 2;
				FWeight = (short)((int)(SBUtils.SwapUInt16(FData, P)) & 0xffff);
				P += 2;
				FPort = (short)((int)(SBUtils.SwapUInt16(FData, P)) & 0xffff);
				P += 2;
				byte[] data1z = FData;
				short[] Offsetx3 = 
					new short[1];
				Offsetx3[0] = ((short)((short)((int)(P) & 0xffff)));
				FTarget = SBDNSSECUtils.ReadDomainName(data1z, Offsetx3);
				P = (int)Offsetx3[0] & 0xffff;
			}
			else
				FProtocol = Temp;
		}
		else
			FService = Temp;
	}


	/**
	 * These property accessors read and write the same fields as the Get and Set methods further
	 * down.
	 */
	public final String TElDNSServiceLocationRecord$Domain$public$getter$454()
	{
		String result = "";
		result = FDomain;
		return result;
	}

	public final void TElDNSServiceLocationRecord$Domain$public$setter$455(String newValue)
	{
		FDomain = newValue;
	}

	public final short TElDNSServiceLocationRecord$Port$public$getter$458()
	{
		int result = (int)(FPort) & 0xffff;
		return (short)result;
	}

	public final void TElDNSServiceLocationRecord$Port$public$setter$459(short newValue)
	{
		int sourceShort = 							((int)(((short)((short)newValue & 0xffff))) & 0xffff);
		FPort = (short)sourceShort;
	}

	public final short TElDNSServiceLocationRecord$Priority$public$getter$462()
	{
		int result = (int)(FPriority) & 0xffff;
		return (short)result;
	}

	public final void TElDNSServiceLocationRecord$Priority$public$setter$463(short newValue)
	{
		int sourceShort = 							((int)(((short)((short)newValue & 0xffff))) & 0xffff);
		FPriority = (short)sourceShort;
	}

	public final String TElDNSServiceLocationRecord$Protocol$public$getter$466()
	{
		String result = "";
		result = FProtocol;
		return result;
	}

	public final void TElDNSServiceLocationRecord$Protocol$public$setter$467(String newValue)
	{
		FProtocol = newValue;
	}

	public final String TElDNSServiceLocationRecord$Service$public$getter$470()
	{
		String result = "";
		result = FService;
		return result;
	}

	public final void TElDNSServiceLocationRecord$Service$public$setter$471(String newValue)
	{
		FService = newValue;
	}

	public final String TElDNSServiceLocationRecord$Target$public$getter$474()
	{
		String result = "";
		result = FTarget;
		return result;
	}

	public final void TElDNSServiceLocationRecord$Target$public$setter$475(String newValue)
	{
		FTarget = newValue;
	}

	public final short TElDNSServiceLocationRecord$Weight$public$getter$478()
	{
		int result = (int)(FWeight) & 0xffff;
		return (short)result;
	}

	public final void TElDNSServiceLocationRecord$Weight$public$setter$479(short newValue)
	{
		int sourceShort = 							((int)(((short)((short)newValue & 0xffff))) & 0xffff);
		FWeight = (short)sourceShort;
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

	public final short GetPort()
	{
		int result = (int)(FPort) & 0xffff;
		return (short)result;
	}

	public final void SetPort(short valueShort)
	{
		int Value = (int)(valueShort) & 0xffff;
		FPort = (short)Value;
	}

	public final short GetPriority()
	{
		int result = (int)(FPriority) & 0xffff;
		return (short)result;
	}

	public final void SetPriority(short valueShort)
	{
		int Value = (int)(valueShort) & 0xffff;
		FPriority = (short)Value;
	}

	public final String GetProtocol()
	{
		String result = "";
		result = FProtocol;
		return result;
	}

	public final void SetProtocol(String Value)
	{
		FProtocol = Value;
	}

	public final String GetService()
	{
		String result = "";
		result = FService;
		return result;
	}

	public final void SetService(String Value)
	{
		FService = Value;
	}

	public final String GetTarget()
	{
		String result = "";
		result = FTarget;
		return result;
	}

	public final void SetTarget(String Value)
	{
		FTarget = Value;
	}

	public final short GetWeight()
	{
		int result = (int)(FWeight) & 0xffff;
		return (short)result;
	}

	public final void SetWeight(short valueShort)
	{
		int Value = (int)(valueShort) & 0xffff;
		FWeight = (short)Value;
	}

	/**
	 * Ignores ClassRef and always returns a new plain instance; Create reaches it by name.
	 */
	public static TElDNSServiceLocationRecord Create__fpcvirtualclassmethod__(Class<? extends TElDNSResourceRecord> ClassRef)
	{
		TElDNSServiceLocationRecord result = new TElDNSServiceLocationRecord();
		return result;
	}
	
	/**
	 * Wraps ClassRef and the method name Create__fpcvirtualclassmethod__ in a procedure variable,
	 * invokes it with no arguments and casts the returned object to this class.
	 */
	public static TElDNSServiceLocationRecord Create(Class<? extends TElDNSResourceRecord> ClassRef)
	{
		final class CreateProcVar extends FpcBaseProcVarType
		{
			public CreateProcVar(Object aObj, String aMethName, Class[] aParamTypes)
			{
				super(aObj, aMethName, aParamTypes);
			}

			public CreateProcVar(TMethod aMeth)
			{
				super(aMeth);
			}

			public CreateProcVar()
			{
				super();
			}

			public final TElDNSServiceLocationRecord invoke()
			{
				Object[] params = new Object[0];
				TElDNSServiceLocationRecord result = (TElDNSServiceLocationRecord)(invokeObjectFunc( params));
				return result;
			}
		}
		CreateProcVar tmp = 
					 new CreateProcVar(ClassRef, "Create__fpcvirtualclassmethod__", new Class[]
			{
				Class.class
			});
		TElDNSServiceLocationRecord result = tmp.invoke();
		return result;
	}

	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
