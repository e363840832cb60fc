package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Procedure variable for a notification: called with the object that sends it.
 */
public class TNotifyEvent extends FpcBaseProcVarType
{
    /** A handler given as an object rather than a method name. */
    public interface Callback
    {
        void TNotifyEventCallback(TObject sender);
    }

    public TNotifyEvent(Callback callback)
    {
        super(callback, "TNotifyEventCallback", new Class[] { TObject.class });
    }

    public TNotifyEvent()
    {
    }

    public TNotifyEvent(TMethod meth)
    {
        super(meth);
    }

    public TNotifyEvent(Object inst, String methodName, Class[] argTypes)
    {
        super(inst, methodName, argTypes);
    }

    public final void invoke(TObject Sender)
    {
        invokeObjectFunc(new Object[] { Sender });
    }
}
