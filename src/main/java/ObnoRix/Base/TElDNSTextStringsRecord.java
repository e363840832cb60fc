/*
 * Holds a DNS text-strings record as a list of lines. Read parses the raw record data left by the
 * base read into length-prefixed strings and appends them to the list. SaveRData writes each line
 * back, and CalcRData sizes them as byte length plus one. The list accessors delegate to the
 * internal string list, which Destroy releases.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElDNSTextStringsRecord extends  TElDNSResourceRecord 
{
	//field declarations;
	protected TElStringList FLines;
	/**
	 * Counts each line's byte length plus one length byte. For example, lines "ab" and "cde" give
	 * 3 + 4 = 7, and an empty list gives 0.
	 */
	protected int CalcRData()
	{
		int result = 0;
		//finalization required;
		byte[] tmp= new byte[0];
		try
		{
			result = 0;
			tmp = SBUtils.EmptyArray();
			{
				int last = FLines.GetCount() - 1;
				int i = 0;
				// Starting i at -1 and incrementing first visits indices 0 through last; the loop
				// is skipped when the list is empty.
				if (i <= last)
				{
					i--;
					for(;;)
					{
						i++;
						tmp = SBUtils.BytesOfString(FLines.GetString(i));
						result = result + (tmp != null ? tmp.length : 0) + 1;
						if (!(last > i)) break;
					}
					
				}
			}
		}
		finally
		{
			//finalize variables;
			tmp = new byte[0];
		}
		return result;
	}
	protected void SaveRData(byte[][] Buffer, int[] Index)
	{
		{
			int last = FLines.GetCount() - 1;
			int i = 0;
			if (i <= last)
			{
				i--;
				for(;;)
				{
					i++;
					SBDNSSECUtils.WriteString(FLines.GetString(i), Buffer, Index);
					if (!(last > i)) break;
				}
				
			}
		}
	}
	public final int GetCount()
	{
		int result;
		result =  FLines.GetCount();
		return result;
	}
	public final String GetLine(int Index)
	{
		String result;
		result  =  "";
		result =  FLines.GetString(Index);
		return result;
	}
	public final void SetLine(int Index, String Value)
	{
		FLines.SetString(Index, Value);
	}
	public TElDNSTextStringsRecord()
	{
		super();
		//initialize fields;
		FLines = new TElStringList();
		SetType(TSBDNSResourceType.dnsTextStrings);
	}
	public void Destroy()
	{
		// The reference is passed in a one-element array so FreeAndNil can replace it, and the
		// result is written back to FLines.
		Object[] lines = new Object[]{FLines};
		SBUtils.FreeAndNil(lines);
		FLines = (TElStringList) lines[0];
		super.Destroy();
	}
	public void Assign(TElDNSResourceRecord Source)
	{
		super.Assign(Source);
		if (Source instanceof TElDNSTextStringsRecord)
		{
			
			FLines.Assign(((TElDNSTextStringsRecord)Source).FLines);
		}
	}
	public void Read(byte[] Buffer, short[] offset)
	{
		int i = 0;
		String s = "";
		super.Read(Buffer, offset);
		i = 0;
		// Walks FData as a length byte n followed by n bytes. A zero length adds no line, and a
		// length running past the end stops parsing while keeping the lines already added. For
		// example, [2,'h','i',0,1,'x'] adds "hi", skips the 0, adds "x", then i reaches 6 and the
		// loop ends.
		while (!( (FData != null ? FData.length : 0) <= i ))
		{
			if ((FData[i] & 0xff) > 0)
			{
				
				if (i + 1 + (FData[i] & 0xff) > FData.length)
				{
					break;
				}
				s =  SBUtils.StringOfBytes(FData, i + 1, FData[i] & 0xff);
				// Lines are appended to whatever the list already holds, so a second Read on the
				// same record extends it.
				FLines.Add(s);
				i = i + (FData[i] & 0xff);
			}
			i = i + 1;
		}
		// The raw bytes are discarded once parsed, leaving the lines as the only copy of the data.
		FData = new byte[0];
	}
	public final int Add(String S)
	{
		int result;
		result =  FLines.Add(S);
		return result;
	}
	public final void Clear()
	{
		FLines.clear();
	}
	public final void Delete(int Index)
	{
		FLines.RemoveAt(Index);
	}
	public static TElDNSTextStringsRecord Create__fpcvirtualclassmethod__(Class<? extends TElDNSResourceRecord> cls1)
	{
		TElDNSTextStringsRecord result = null;
		result = new TElDNSTextStringsRecord();
		return result;
	}
	/**
	 * Builds a method reference to the static factory through cls1 and invokes it; the factory
	 * itself returns a new text-strings record.
	 */
	public static TElDNSTextStringsRecord Create(Class<? extends TElDNSResourceRecord> cls1)
	{
		class CreateProcVar extends FpcBaseProcVarType
		{
			public  CreateProcVar(Object __fpc_selftemp, String __fpc_mname,Class[] __fpc_argsTypes){ super(__fpc_selftemp, __fpc_mname, __fpc_argsTypes); }
			public  CreateProcVar(TMethod __meth){super(__meth);}
			public  CreateProcVar(){}
			public TElDNSTextStringsRecord invoke()
			{
				TElDNSTextStringsRecord result;
				Object[] args = new Object[0];
				result = (TElDNSTextStringsRecord)invokeObjectFunc(args);
				return result;
			}
		}
		;
		CreateProcVar __self__ = new CreateProcVar();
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
