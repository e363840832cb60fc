package ObnoRix.SSHClient;

import ObnoRix.Base.TElSocket;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

/**
 * Hands a socket accepted by the listening thread to its session.
 */
public class TSBSSHLPFAcceptEvent extends FpcBaseProcVarType
{
    public TSBSSHLPFAcceptEvent()
    {
    }

    public TSBSSHLPFAcceptEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public final void invoke(TObject Sender, TElSocket Socket)
    {
        invokeObjectFunc(new Object[] { Sender, Socket });
    }
}
