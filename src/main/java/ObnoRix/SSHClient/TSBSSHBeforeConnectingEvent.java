package ObnoRix.SSHClient;

import ObnoRix.Base.TElSocket;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

/**
 * Lets the handler adjust the SSH client and its socket before the forwarding connects.
 */
public class TSBSSHBeforeConnectingEvent extends FpcBaseProcVarType
{
    public TSBSSHBeforeConnectingEvent()
    {
    }

    public final void invoke(TObject Sender, TElSSHClient Client, TElSocket Socket)
    {
        invokeObjectFunc(new Object[] { Sender, Client, Socket });
    }
}
