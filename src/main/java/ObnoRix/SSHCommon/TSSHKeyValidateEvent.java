package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

/**
 * Asks the handler whether the server's host key is trusted; true accepts it.
 */
public class TSSHKeyValidateEvent extends FpcBaseProcVarType
{
    /**
     * The handler as an object; the event calls its TSSHKeyValidateEventCallback method.
     */
    public interface Callback
    {
        boolean TSSHKeyValidateEventCallback(TObject Sender, TElSSHKey ServerKey);
    }

    public TSSHKeyValidateEvent()
    {
    }

    public TSSHKeyValidateEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public TSSHKeyValidateEvent(Callback Handler)
    {
        super(Handler, "TSSHKeyValidateEventCallback", new Class[] { TObject.class, TElSSHKey.class });
    }

    public final boolean invoke(TObject Sender, TElSSHKey ServerKey)
    {
        return (Boolean) invokeObjectFunc(new Object[] { Sender, ServerKey });
    }
}
