package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Procedure variable reporting progress of a long computation with its user data; the handler returns true to cancel.
 */
public class TSBProgressFunc extends FpcBaseProcVarType
{
    public TSBProgressFunc()
    {
    }

    public TSBProgressFunc(TMethod meth)
    {
        super(meth);
    }

    public TSBProgressFunc(Object inst, String methodName, Class[] argTypes)
    {
        super(inst, methodName, argTypes);
    }

    public final boolean invoke(long Total, long Current, TObject Data)
    {
        return (Boolean) invokeObjectFunc(new Object[] { Total, Current, Data });
    }
}
