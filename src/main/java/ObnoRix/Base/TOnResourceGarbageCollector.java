package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Procedure variable called by the resource garbage collector on each of its passes.
 */
public class TOnResourceGarbageCollector extends FpcBaseProcVarType
{
    public TOnResourceGarbageCollector()
    {
    }

    public TOnResourceGarbageCollector(TMethod meth)
    {
        super(meth);
    }

    public TOnResourceGarbageCollector(Object inst, String methodName, Class[] argTypes)
    {
        super(inst, methodName, argTypes);
    }

    public final void invoke(TObject Sender)
    {
        invokeObjectFunc(new Object[] { Sender });
    }
}
