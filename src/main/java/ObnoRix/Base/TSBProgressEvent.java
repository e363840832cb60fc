package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Procedure variable reporting progress (total and current amounts); the handler returns true to cancel.
 */
public class TSBProgressEvent extends FpcBaseProcVarType
{
    public TSBProgressEvent()
    {
    }

    public TSBProgressEvent(TMethod meth)
    {
        super(meth);
    }

    public TSBProgressEvent(Object inst, String methodName, Class[] argTypes)
    {
        super(inst, methodName, argTypes);
    }

    public final boolean invoke(TObject Sender, long Total, long Current)
    {
        return (Boolean) invokeObjectFunc(new Object[] { Sender, Total, Current });
    }
}
