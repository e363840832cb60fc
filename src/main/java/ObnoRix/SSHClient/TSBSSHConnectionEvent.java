package ObnoRix.SSHClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

/**
 * Tells the handler about a forwarded connection that opened, changed, closed or works.
 */
public class TSBSSHConnectionEvent extends FpcBaseProcVarType
{
    public TSBSSHConnectionEvent()
    {
    }

    public final void invoke(TObject Sender, TElSSHForwardedConnection Conn)
    {
        invokeObjectFunc(new Object[] { Sender, Conn });
    }
}
