package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

/**
 * Tells the handler that authentication starts, with the methods the server supports as a bit mask.
 */
public class TSSHAuthenticationStartEvent extends FpcBaseProcVarType
{
    public TSSHAuthenticationStartEvent()
    {
    }

    public TSSHAuthenticationStartEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public final void invoke(TObject Sender, int SupportedAuths)
    {
        invokeObjectFunc(new Object[] { Sender, SupportedAuths });
    }
}
