/*
 * Wraps a handler method as a callable value, bound by instance, method name and argument types,
 * by a TMethod, or left unbound; invoke passes Sender and Signer on.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Lets the handler adjust the signer before a timestamp reply is signed.
 */
public class TSBTSPBeforeSignEvent extends FpcBaseProcVarType
{
    public TSBTSPBeforeSignEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public TSBTSPBeforeSignEvent(TMethod Method)
    {
        super(Method);
    }

    public TSBTSPBeforeSignEvent()
    {
    }

    public final void invoke(TObject Sender, TElMessageSigner Signer)
    {
        // Any value the handler returns is dropped.
        invokeObjectFunc(new Object[] { Sender, Signer });
    }
}
