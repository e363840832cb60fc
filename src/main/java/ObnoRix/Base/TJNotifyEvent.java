/*
 * Binds a one-argument handler so callers can fire it through invoke; any value the bound call
 * returns is dropped.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Procedure variable for a change notification whose sender is any object.
 */
public class TJNotifyEvent extends FpcBaseProcVarType
{
    public TJNotifyEvent()
    {
    }

    public TJNotifyEvent(TMethod meth)
    {
        super(meth);
    }

    public TJNotifyEvent(Object inst, String methodName, Class[] argTypes)
    {
        super(inst, methodName, argTypes);
    }

    public final void invoke(Object Sender)
    {
        // The sender is passed untyped, so any Object, null included, reaches the handler.
        invokeObjectFunc(new Object[] { Sender });
    }
}
