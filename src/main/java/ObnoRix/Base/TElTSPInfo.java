/*
 * Holds the fields of a timestamp info record: serial number, nonce, time, accuracy in seconds,
 * milliseconds and microseconds with a flag saying whether accuracy is set, and a TSA general name
 * with its own flag. A new instance owns a TElGeneralName and starts with a random 8-byte nonce.
 * Reset returns every field to empty or zero values, Assign copies another instance's fields, and
 * Destroy frees the owned name. Arrays and the Date are shared by reference with callers, while
 * the name object is kept and updated in place.
 */
package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElTSPInfo extends TObject
{
	/**
	 * Wraps a method bound by name and argument types; invoke calls it with no arguments and casts
	 * the result to TElTSPInfo.
	 */
	private static final class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar(Object inst, String methodName, java.lang.Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public CreateProcVar(TMethod meth)
		{
			super(meth);
		}
		
		public CreateProcVar()
		{
			super();
		}
		
		public final TElTSPInfo invoke()
		{
			Object[] args = new Object[]{};
			TElTSPInfo result = (TElTSPInfo)invokeObjectFunc(args);
			return result;
		}
		
	}
	
	protected byte[] FSerialNumber;
	protected byte[] FNonce;
	/**
	 * Null in a new instance until set; Reset sets it to OLE date 0.
	 */
	protected Date FTime;
	protected int FAccuracySec;
	protected int FAccuracyMilli;
	protected int FAccuracyMicro;
	/**
	 * The flag is kept apart from the values: Reset zeros the three accuracy fields and clears it,
	 * and no accuracy setter changes it, so callers set it themselves.
	 */
	protected boolean FAccuracySet;
	protected TElGeneralName FTSAName;
	protected boolean FTSANameSet;
	
	public void Destroy()
	{
		TObject[] __translatedVar0 = new TObject[]{FTSAName};
		SBUtils.FreeAndNil(__translatedVar0);
		FTSAName = (TElGeneralName)__translatedVar0[0];
		super.Destroy();
	}
	
	public void Assign(TElTSPInfo Source)
	{
		try
		{
			// A null Source also fails instanceof and raises EConvertError.
			if (!(Source instanceof TElTSPInfo))
			{
				throw new EConvertError("Invalid object type");
			}
			// Arrays and the Date are shared with Source rather than copied, so later changes to
			// Source's arrays show up here.
			FNonce = Source.FNonce;
			FSerialNumber = Source.FSerialNumber;
			FTime = Source.FTime;
			FAccuracySet = Source.FAccuracySet;
			FAccuracySec = Source.FAccuracySec;
			FAccuracyMilli = Source.FAccuracyMilli;
			FAccuracyMicro = Source.FAccuracyMicro;
			// The name is copied into this object's own TElGeneralName rather than sharing
			// Source's.
			FTSAName.Assign(Source.FTSAName);
			FTSANameSet = Source.FTSANameSet;
		}
		catch (Throwable e)
		{
			// Any failure, including the EConvertError above, propagates unchanged.
			throw sneakyThrow(e);
		}
	}
	
	public void Reset()
	{
		// Unlike the constructor, Reset leaves an empty nonce, so a random nonce exists only after
		// construction.
		FNonce = SBUtils.EmptyBuffer();
		FSerialNumber = SBUtils.EmptyArray();
		FTime = SBUtils.DateTimeFromOADate(0);
		FAccuracySet = false;
		FAccuracySec = 0;
		FAccuracyMilli = 0;
		FAccuracyMicro = 0;
		// The name object is kept and only its type is set to unknown, so references from
		// GetTSAName stay valid.
		FTSAName.SetNameType(TSBGeneralName.gnUnknown);
		FTSANameSet = false;
	}
	
	public final byte[] TElTSPInfo$SerialNumber$public$getter$8() 
	{
		byte[] result = new byte[0];
		result = GetSerialNumber();
		return result;
	}
	
	public final void TElTSPInfo$SerialNumber$public$setter$9(byte[] Value) 
	{
		SetSerialNumber(Value);
	}
	
	/**
	 * Reads FNonce directly instead of through the overridable GetNonce, so a subclass override
	 * does not affect this accessor; the other property accessors here do the same, except
	 * SerialNumber, which goes through GetSerialNumber.
	 */
	public final byte[] TElTSPInfo$Nonce$public$getter$12() 
	{
		byte[] result = new byte[0];
		result = FNonce;
		return result;
	}
	
	public final void TElTSPInfo$Nonce$public$setter$13(byte[] Value) 
	{
		FNonce = Value;
	}
	
	public final Date TElTSPInfo$Time$public$getter$16() 
	{
		Date result;
		result = FTime;
		return result;
	}
	
	public final void TElTSPInfo$Time$public$setter$17(Date Value) 
	{
		FTime = Value;
	}
	
	public final int TElTSPInfo$AccuracySec$public$getter$20() 
	{
		int result = 0;
		result = FAccuracySec;
		return result;
	}
	
	public final void TElTSPInfo$AccuracySec$public$setter$21(int Value) 
	{
		FAccuracySec = Value;
	}
	
	public final int TElTSPInfo$AccuracyMilli$public$getter$24() 
	{
		int result = 0;
		result = FAccuracyMilli;
		return result;
	}
	
	public final void TElTSPInfo$AccuracyMilli$public$setter$25(int Value) 
	{
		FAccuracyMilli = Value;
	}
	
	public final int TElTSPInfo$AccuracyMicro$public$getter$28() 
	{
		int result = 0;
		result = FAccuracyMicro;
		return result;
	}
	
	public final void TElTSPInfo$AccuracyMicro$public$setter$29(int Value) 
	{
		FAccuracyMicro = Value;
	}
	
	public final boolean TElTSPInfo$AccuracySet$public$getter$32() 
	{
		boolean result = false;
		result = FAccuracySet;
		return result;
	}
	
	public final void TElTSPInfo$AccuracySet$public$setter$33(boolean Value) 
	{
		FAccuracySet = Value;
	}
	
	/**
	 * There is no setter; callers change the name by editing the returned object.
	 */
	public final TElGeneralName TElTSPInfo$TSAName$public$getter$36() 
	{
		TElGeneralName result;
		result = FTSAName;
		return result;
	}
	
	public final boolean TElTSPInfo$TSANameSet$public$getter$39() 
	{
		boolean result = false;
		result = FTSANameSet;
		return result;
	}
	
	public final void TElTSPInfo$TSANameSet$public$setter$40(boolean Value) 
	{
		FTSANameSet = Value;
	}
	
	/**
	 * Ignores c and always returns a plain TElTSPInfo, so Create gives a subclass instance only
	 * where the method found on c builds one.
	 */
	public static TElTSPInfo Create__fpcvirtualclassmethod__(java.lang.Class<? extends TElTSPInfo> c)
	{
		TElTSPInfo result = new TElTSPInfo();
		return result;
	}
	
	// Dispatches to the class's own Create__fpcvirtualclassmethod__ by reflection
	public static TElTSPInfo Create(java.lang.Class<? extends TElTSPInfo> c)
	{
		// The bound method is copied into CreateProcVarRef_ and then invoked; the cast in invoke
		// needs it to return a TElTSPInfo.
		CreateProcVar CreateProcVarRef_ = new CreateProcVar();
		((CreateProcVar)new CreateProcVar((Class)c, "Create__fpcvirtualclassmethod__", new java.lang.Class[]{java.lang.Class.class})).fpcDeepCopy(CreateProcVarRef_);
		TElTSPInfo result = ((CreateProcVar)CreateProcVarRef_).invoke();
		return result;
	}
	
	public final byte[] GetSerialNumber()
	{
		byte[] result = new byte[0];
		result = FSerialNumber;
		return result;
	}
	
	public final void SetSerialNumber(byte[] Value)
	{
		FSerialNumber = Value;
	}
	
	public byte[] GetNonce()
	{
		byte[] result = new byte[0];
		result = FNonce;
		return result;
	}
	
	public void SetNonce(byte[] Value)
	{
		FNonce = Value;
	}
	
	public Date GetTime()
	{
		Date result;
		result = FTime;
		return result;
	}
	
	public void SetTime(Date Value)
	{
		FTime = Value;
	}
	
	public int GetAccuracySec()
	{
		int result = 0;
		result = FAccuracySec;
		return result;
	}
	
	public void SetAccuracySec(int Value)
	{
		FAccuracySec = Value;
	}
	
	public int GetAccuracyMilli()
	{
		int result = 0;
		result = FAccuracyMilli;
		return result;
	}
	
	public void SetAccuracyMilli(int Value)
	{
		FAccuracyMilli = Value;
	}
	
	public int GetAccuracyMicro()
	{
		int result = 0;
		result = FAccuracyMicro;
		return result;
	}
	
	public void SetAccuracyMicro(int Value)
	{
		FAccuracyMicro = Value;
	}
	
	public boolean GetAccuracySet()
	{
		boolean result = false;
		result = FAccuracySet;
		return result;
	}
	
	public void SetAccuracySet(boolean Value)
	{
		FAccuracySet = Value;
	}
	
	public TElGeneralName GetTSAName()
	{
		TElGeneralName result = null;
		result = FTSAName;
		return result;
	}
	
	public boolean GetTSANameSet()
	{
		boolean result = false;
		result = FTSANameSet;
		return result;
	}
	
	public void SetTSANameSet(boolean Value)
	{
		FTSANameSet = Value;
	}
	
	public TElTSPInfo()
	{
		FTSAName = new TElGeneralName();
		// Sizes FNonce to 8 bytes and fills them from SBRandom.
		FNonce = (byte[])system.fpc_setlength_dynarr_generic(FNonce, new byte[8], false, true);
		// The first byte is then adjusted: 0xFE becomes 0x7F and 0x80 becomes 0x01. Read as a
		// big-endian signed integer, the nonce is therefore positive and never zero.
		SBRandom.SBRndGenerate(FNonce, 0, (FNonce != null) ? FNonce.length : 0);
		// Leading byte: top bit cleared, lowest bit set
		FNonce[0] = (byte)((((Byte)((byte)FNonce[0])).intValue() | 1) & 127);
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is not checked at run time, so the original Throwable propagates as is;
		// the RuntimeException return type only lets callers write throw.
		throw (T)thrown;
	}
	
}
