package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

/**
 * Tells the handler that an authentication method (an SSH_AUTH_TYPE_* bit) failed.
 */
public class TSSHAuthenticationFailedEvent extends FpcBaseProcVarType
{
    /**
     * The handler as an object; the event calls its TSSHAuthenticationFailedEventCallback method.
     */
    public interface Callback
    {
        void TSSHAuthenticationFailedEventCallback(TObject Sender, int AuthenticationType);
    }

    public TSSHAuthenticationFailedEvent()
    {
    }

    public TSSHAuthenticationFailedEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public TSSHAuthenticationFailedEvent(Callback Handler)
    {
        super(Handler, "TSSHAuthenticationFailedEventCallback", new Class[] { TObject.class, int.class });
    }

    public final void invoke(TObject Sender, int AuthenticationType)
    {
        invokeObjectFunc(new Object[] { Sender, AuthenticationType });
    }
}
