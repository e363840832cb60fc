/*
 * Wraps a handler method as a callable value, bound by instance, method name and argument types,
 * by a TMethod, or left unbound; invoke forwards the call.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Hands the handler the options of a SASL server challenge.
 */
public class TSBSASLChallengeEvent extends FpcBaseProcVarType
{
    public TSBSASLChallengeEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public TSBSASLChallengeEvent(TMethod Method)
    {
        super(Method);
    }

    public TSBSASLChallengeEvent()
    {
    }

    public final void invoke(TElStringList Options)
    {
        // Any value the handler returns is dropped.
        invokeObjectFunc(new Object[] { Options });
    }
}
