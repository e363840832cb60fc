package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Procedure variable for a parameterless method run by a thread or synchronised with another;
 * as a Runnable it calls the bound method.
 */
public class TThreadMethod extends FpcBaseProcVarType implements Runnable
{
    public TThreadMethod()
    {
    }

    public TThreadMethod(TMethod meth)
    {
        super(meth);
    }

    public TThreadMethod(Object inst, String methodName, Class[] argTypes)
    {
        super(inst, methodName, argTypes);
    }

    public final void invoke()
    {
        invokeObjectFunc(new Object[0]);
    }

    @Override
    public void run()
    {
        invoke();
    }
}
