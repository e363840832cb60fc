package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

/**
 * Asks the handler to send the given bytes over the transport.
 */
public class TSSHSendEvent extends FpcBaseProcVarType
{
    public TSSHSendEvent()
    {
    }

    public TSSHSendEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public final void invoke(TObject Sender, byte[] Buffer)
    {
        invokeObjectFunc(new Object[] { Sender, Buffer });
    }
}
