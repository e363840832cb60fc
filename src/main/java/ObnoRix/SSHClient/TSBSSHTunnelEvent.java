package ObnoRix.SSHClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

/**
 * Tells the handler that a forwarding tunnel opened or closed.
 */
public class TSBSSHTunnelEvent extends FpcBaseProcVarType
{
    public TSBSSHTunnelEvent()
    {
    }

    public final void invoke(TObject Sender, TElSSHForwardingTunnel Tunnel)
    {
        invokeObjectFunc(new Object[] { Sender, Tunnel });
    }
}
