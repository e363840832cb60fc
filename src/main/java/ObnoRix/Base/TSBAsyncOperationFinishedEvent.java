/*
 * Holds a handler for the end of an asynchronous operation. invoke passes the sender and a success
 * flag to invokeObjectFunc as one array.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Tells the handler that an asynchronous key operation ended, and whether it succeeded.
 */
public class TSBAsyncOperationFinishedEvent extends FpcBaseProcVarType
{
    public TSBAsyncOperationFinishedEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public TSBAsyncOperationFinishedEvent(TMethod Method)
    {
        super(Method);
    }

    public TSBAsyncOperationFinishedEvent()
    {
    }

    public final void invoke(TObject Sender, boolean Success)
    {
        // Success is boxed to a Boolean in the argument array.
        invokeObjectFunc(new Object[] { Sender, Success });
    }
}
