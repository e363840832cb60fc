/*
 * Wraps a handler bound through the base class. invoke hands Sender, the key and a flag holder to
 * invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Asks the handler whether a DNSSEC key can be trusted; it sets Valid[0].
 */
public class TSBDNSKeyValidateEvent extends FpcBaseProcVarType
{
    public TSBDNSKeyValidateEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public TSBDNSKeyValidateEvent(TMethod Method)
    {
        super(Method);
    }

    public TSBDNSKeyValidateEvent()
    {
    }

    public final void invoke(TObject Sender, TElDNSPublicKeyRecord Key, boolean[] Valid)
    {
        // Valid is a one-element array so the handler can write back through it. Because invoke
        // returns nothing, that array is the only channel for the verdict.
        invokeObjectFunc(new Object[] { Sender, Key, Valid });
    }
}
