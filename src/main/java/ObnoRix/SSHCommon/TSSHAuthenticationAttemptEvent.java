package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

/**
 * Tells the handler that an authentication method is being tried, with its parameter (a key for public key methods).
 */
public class TSSHAuthenticationAttemptEvent extends FpcBaseProcVarType
{
    public TSSHAuthenticationAttemptEvent()
    {
    }

    public TSSHAuthenticationAttemptEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public final void invoke(TObject Sender, int AuthType, TObject AuthParam)
    {
        invokeObjectFunc(new Object[] { Sender, AuthType, AuthParam });
    }
}
