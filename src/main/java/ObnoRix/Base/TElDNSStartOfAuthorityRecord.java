/*
 * Holds a DNS start-of-authority record: two domain names (server and person) and five 32-bit
 * counters (serial, refresh, retry, expire, minimum TTL). Read lets the base class consume the
 * record, then parses the SOA fields from the same buffer. SaveRData writes the seven fields back
 * in the same order Read consumes them, and CalcRData sizes them. Assign copies the fields between
 * records, and each field has two equivalent getter/setter pairs.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElDNSStartOfAuthorityRecord extends  TElDNSResourceRecord 
{
	//field declarations;
	protected int FExpire;
	protected int FMinimumTTL;
	protected String FPerson;
	protected int FRefresh;
	protected int FRefreshRetry;
	protected int FSerial;
	protected String FServer;
	/**
	 * Sums the character lengths of the two names and then adds a fixed 24. For example, server
	 * "ns1.example.com" (15) and person "admin.example.com" (17) give 15 + 17 + 24 = 56.
	 */
	protected int CalcRData()
	{
		int result = 0;
		result = 0;
		// The constructor sets both names to "", so the null branches are taken only after a
		// setter stores null; such a name counts as zero length.
		if (FPerson == null)
		{
			
			result = 0;
		}
		else
		{
			result = FPerson.length();
		}
		if (FServer == null)
		{
			
			result = result + 0;
		}
		else
		{
			result = result + FServer.length();
		}
		// Adds 2 for each of the two names and 4 for each of the five 32-bit counters, 24 in all.
		result = result + 2 + 2 + 4 + 4 + 4 + 4 + 4;
		return result;
	}
	public TElDNSStartOfAuthorityRecord()
	{
		super();
		//initialize fields;
		FSerial = 0;
		FRefresh = 0;
		FRefreshRetry = 0;
		FExpire = 0;
		FMinimumTTL = 0;
		FServer = "";
		FPerson = "";
		SetType(TSBDNSResourceType.dnsStartOfAuthority);
	}
	public void Assign(TElDNSResourceRecord Source)
	{
		super.Assign(Source);
		// Copies the SOA fields only when Source is also a start-of-authority record. Any other
		// record type gets only the base-class fields copied by super.Assign. The strings are
		// shared by reference, which is harmless because Java strings are immutable.
		if (Source instanceof TElDNSStartOfAuthorityRecord)
		{
			
			FExpire = ((TElDNSStartOfAuthorityRecord)Source).FExpire;
			FMinimumTTL = ((TElDNSStartOfAuthorityRecord)Source).FMinimumTTL;
			FRefresh = ((TElDNSStartOfAuthorityRecord)Source).FRefresh;
			FRefreshRetry = ((TElDNSStartOfAuthorityRecord)Source).FRefreshRetry;
			FPerson = ((TElDNSStartOfAuthorityRecord)Source).FPerson;
			FSerial = ((TElDNSStartOfAuthorityRecord)Source).FSerial;
			FServer = ((TElDNSStartOfAuthorityRecord)Source).FServer;
		}
	}
	public void Read(byte[] Buffer, short[] offset)
	{
		// the SOA fields are parsed from a local position taken before the base read;
		// the caller's offset keeps the value set by the base class
		int i = offset[0] & 0xffff;
		short[] pos = new short[1];
		super.Read(Buffer, offset);
		// The names start two bytes past the caller's original offset, for example offset 10 gives
		// 12. Positions are masked to 16 bits, so they wrap past 65535.
		i = (i + 2) & 0xffff;
		SBDNSSECUtils.CheckBufferBounds(Buffer, (short) i);
		pos[0] = (short) i;
		// ReadDomainName advances pos past the name, and i picks up that position so the person
		// name and then the counters follow on directly.
		FServer =  SBDNSSECUtils.ReadDomainName(Buffer, pos);
		i = pos[0] & 0xffff;
		SBDNSSECUtils.CheckBufferBounds(Buffer, (short) i);
		pos[0] = (short) i;
		FPerson =  SBDNSSECUtils.ReadDomainName(Buffer, pos);
		i = pos[0] & 0xffff;
		SBDNSSECUtils.CheckBufferBounds(Buffer, (short) i);
		// Each counter takes four bytes, read at i after a bounds check. The order is serial,
		// refresh, retry, expire, minimum TTL, matching SaveRData.
		FSerial = SBUtils.SwapUInt32(Buffer, i);
		i = (i + 4) & 0xffff;
		SBDNSSECUtils.CheckBufferBounds(Buffer, (short) i);
		FRefresh = SBUtils.SwapUInt32(Buffer, i);
		i = (i + 4) & 0xffff;
		SBDNSSECUtils.CheckBufferBounds(Buffer, (short) i);
		FRefreshRetry = SBUtils.SwapUInt32(Buffer, i);
		i = (i + 4) & 0xffff;
		SBDNSSECUtils.CheckBufferBounds(Buffer, (short) i);
		FExpire = SBUtils.SwapUInt32(Buffer, i);
		i = (i + 4) & 0xffff;
		SBDNSSECUtils.CheckBufferBounds(Buffer, (short) i);
		FMinimumTTL = SBUtils.SwapUInt32(Buffer, i);
		i = (i + 4) & 0xffff;
	}
	/**
	 * Writes the rdata in the layout Read expects: server name, person name, then the five
	 * counters. Each helper receives the shared Index holder so the next write starts where the
	 * previous one ended.
	 */
	protected void SaveRData(byte[][] Buffer, int[] Index)
	{
		SBDNSSECUtils.WriteDomainName(FServer, Buffer, Index);
		SBDNSSECUtils.WriteDomainName(FPerson, Buffer, Index);
		SBUtils.SwapUInt32(FSerial, Buffer, Index);
		SBUtils.SwapUInt32(FRefresh, Buffer, Index);
		SBUtils.SwapUInt32(FRefreshRetry, Buffer, Index);
		SBUtils.SwapUInt32(FExpire, Buffer, Index);
		SBUtils.SwapUInt32(FMinimumTTL, Buffer, Index);
	}
	/**
	 * This getter and GetExpire both return FExpire, and the two setters both assign it; the other
	 * fields follow the same pattern.
	 */
	public final int TElDNSStartOfAuthorityRecord$Expire$public$getter$189()
	{
		int result;
		result =  FExpire;
		return result;
	}
	public final int GetExpire()
	{
		int result;
		result =  FExpire;
		return result;
	}
	public final void TElDNSStartOfAuthorityRecord$Expire$public$setter$190(int __newval)
	{
		FExpire = __newval;
	}
	
	public final void SetExpire(int Value)
	{
		FExpire = Value;
	}
	public final int TElDNSStartOfAuthorityRecord$MinimumTTL$public$getter$193()
	{
		int result;
		result =  FMinimumTTL;
		return result;
	}
	public final int GetMinimumTTL()
	{
		int result;
		result =  FMinimumTTL;
		return result;
	}
	public final void TElDNSStartOfAuthorityRecord$MinimumTTL$public$setter$194(int __newval)
	{
		FMinimumTTL = __newval;
	}
	
	public final void SetMinimumTTL(int Value)
	{
		FMinimumTTL = Value;
	}
	public final String TElDNSStartOfAuthorityRecord$Person$public$getter$197()
	{
		String result;
		result  =  "";
		result =  FPerson;
		return result;
	}
	public final String GetPerson()
	{
		String result;
		result  =  "";
		result =  FPerson;
		return result;
	}
	public final void TElDNSStartOfAuthorityRecord$Person$public$setter$198(String __newval)
	{
		FPerson = __newval;
	}
	
	public final void SetPerson(String Value)
	{
		FPerson = Value;
	}
	public final int TElDNSStartOfAuthorityRecord$Refresh$public$getter$201()
	{
		int result;
		result =  FRefresh;
		return result;
	}
	public final int GetRefresh()
	{
		int result;
		result =  FRefresh;
		return result;
	}
	public final void TElDNSStartOfAuthorityRecord$Refresh$public$setter$202(int __newval)
	{
		FRefresh = __newval;
	}
	
	public final void SetRefresh(int Value)
	{
		FRefresh = Value;
	}
	public final int TElDNSStartOfAuthorityRecord$RefreshRetry$public$getter$205()
	{
		int result;
		result =  FRefreshRetry;
		return result;
	}
	public final int GetRefreshRetry()
	{
		int result;
		result =  FRefreshRetry;
		return result;
	}
	public final void TElDNSStartOfAuthorityRecord$RefreshRetry$public$setter$206(int __newval)
	{
		FRefreshRetry = __newval;
	}
	
	public final void SetRefreshRetry(int Value)
	{
		FRefreshRetry = Value;
	}
	public final int TElDNSStartOfAuthorityRecord$Serial$public$getter$209()
	{
		int result;
		result =  FSerial;
		return result;
	}
	public final int GetSerial()
	{
		int result;
		result =  FSerial;
		return result;
	}
	public final void TElDNSStartOfAuthorityRecord$Serial$public$setter$210(int __newval)
	{
		FSerial = __newval;
	}
	
	public final void SetSerial(int Value)
	{
		FSerial = Value;
	}
	public final String TElDNSStartOfAuthorityRecord$Server$public$getter$213()
	{
		String result;
		result  =  "";
		result =  FServer;
		return result;
	}
	public final String GetServer()
	{
		String result;
		result  =  "";
		result =  FServer;
		return result;
	}
	public final void TElDNSStartOfAuthorityRecord$Server$public$setter$214(String __newval)
	{
		FServer = __newval;
	}
	
	public final void SetServer(String Value)
	{
		FServer = Value;
	}
	/**
	 * Ignores cls1 and always returns a new start-of-authority record.
	 */
	public static TElDNSStartOfAuthorityRecord Create__fpcvirtualclassmethod__(Class<? extends TElDNSResourceRecord> cls1)
	{
		TElDNSStartOfAuthorityRecord result = null;
		result = new TElDNSStartOfAuthorityRecord();
		return result;
	}
	public static TElDNSStartOfAuthorityRecord Create(Class<? extends TElDNSResourceRecord> cls1)
	{
		class CreateProcVar extends FpcBaseProcVarType
		{
			public  CreateProcVar(Object __fpc_selftemp, String __fpc_mname,Class[] __fpc_argsTypes){ super(__fpc_selftemp, __fpc_mname, __fpc_argsTypes); }
			public  CreateProcVar(TMethod __meth){super(__meth);}
			public  CreateProcVar(){}
			public TElDNSStartOfAuthorityRecord invoke()
			{
				TElDNSStartOfAuthorityRecord result;
				Object[] args = new Object[0];
				result = (TElDNSStartOfAuthorityRecord)invokeObjectFunc(args);
				return result;
			}
		}
		;
		CreateProcVar __self__ = new CreateProcVar();
		// Wraps a method reference naming the static factory, with a Class parameter, on cls1. It
		// copies that reference into __self__ and invokes it with no arguments, returning the cast
		// result.
		CreateProcVar __fpcproc__ = new CreateProcVar(cls1, "Create__fpcvirtualclassmethod__", new Class[]{Class.class 
		});
		__fpcproc__.fpcDeepCopy(__self__);
		return __self__.invoke();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
	static
	{
		fpc_init_typed_consts_helper();
	}
}
