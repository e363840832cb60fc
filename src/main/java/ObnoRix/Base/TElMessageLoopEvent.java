package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Procedure variable for one pass of the caller's message loop; the handler returns false to stop waiting.
 */
public class TElMessageLoopEvent extends FpcBaseProcVarType
{
    public TElMessageLoopEvent()
    {
    }

    public TElMessageLoopEvent(TMethod meth)
    {
        super(meth);
    }

    public TElMessageLoopEvent(Object inst, String methodName, Class[] argTypes)
    {
        super(inst, methodName, argTypes);
    }

    public final boolean invoke()
    {
        return (Boolean) invokeObjectFunc(new Object[0]);
    }
}
