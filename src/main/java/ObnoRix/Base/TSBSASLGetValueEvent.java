package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Asks the handler for a SASL value (such as a user name or password) by name; it sets Value[0].
 */
public class TSBSASLGetValueEvent extends FpcBaseProcVarType
{
    public TSBSASLGetValueEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public TSBSASLGetValueEvent(TMethod Method)
    {
        super(Method);
    }

    public TSBSASLGetValueEvent()
    {
    }

    public final void invoke(String Name, String[] Value)
    {
        invokeObjectFunc(new Object[] { Name, Value });
    }
}
