package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Asks the handler for the alias of a certificate saved to a Java key store; it sets Alias and returns true, or returns false to use the default alias.
 */
public class TElJKSAliasNeededEvent extends FpcBaseProcVarType
{
    public TElJKSAliasNeededEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public TElJKSAliasNeededEvent(TMethod Method)
    {
        super(Method);
    }

    public TElJKSAliasNeededEvent()
    {
    }

    public final boolean invoke(TElX509Certificate Cert, TSBString Alias)
    {
        return (Boolean) invokeObjectFunc(new Object[] { Cert, Alias });
    }
}
