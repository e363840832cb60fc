package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Asks the handler for the password of a key in a Java key store; it sets Password and returns true, or false to give up.
 */
public class TElJKSPasswordEvent extends FpcBaseProcVarType
{
    public TElJKSPasswordEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public TElJKSPasswordEvent(TMethod Method)
    {
        super(Method);
    }

    public TElJKSPasswordEvent()
    {
    }

    public final boolean invoke(String Alias, TSBString Password)
    {
        return (Boolean) invokeObjectFunc(new Object[] { Alias, Password });
    }
}
