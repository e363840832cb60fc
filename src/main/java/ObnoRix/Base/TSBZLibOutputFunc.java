package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Receives decompressed data from SBZlib.DecompressEx: (Buffer, Size, Param), returning true to
 * go on and false to stop.
 */
public class TSBZLibOutputFunc extends FpcBaseProcVarType
{
	public TSBZLibOutputFunc()
	{
		super();
	}

	public TSBZLibOutputFunc(TMethod Method)
	{
		super(Method);
	}

	public TSBZLibOutputFunc(Object Instance, String MethodName, Class[] ArgTypes)
	{
		super(Instance, MethodName, ArgTypes);
	}

	public final boolean invoke(byte[] Buffer, int Size, TObject Param)
	{
		return (Boolean) invokeObjectFunc(new Object[] { Buffer, Size, Param });
	}
}
