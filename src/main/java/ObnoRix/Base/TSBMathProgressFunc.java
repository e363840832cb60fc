package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Called by the long big-number operations (prime searches, modular powers) with the caller's
 * Data; it returns true to go on and false to cancel the operation.
 */
public class TSBMathProgressFunc extends FpcBaseProcVarType
{
	public TSBMathProgressFunc()
	{
		super();
	}

	public TSBMathProgressFunc(TMethod Method)
	{
		super(Method);
	}

	public TSBMathProgressFunc(Object Instance, String MethodName, Class[] ArgTypes)
	{
		super(Instance, MethodName, ArgTypes);
	}

	public final boolean invoke(TObject Data)
	{
		return (Boolean) invokeObjectFunc(new Object[] { Data });
	}
}
