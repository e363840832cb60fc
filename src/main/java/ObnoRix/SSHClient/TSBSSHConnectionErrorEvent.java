package ObnoRix.SSHClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

/**
 * Reports an error of a forwarded connection to the handler.
 */
public class TSBSSHConnectionErrorEvent extends FpcBaseProcVarType
{
    public TSBSSHConnectionErrorEvent()
    {
    }

    public final void invoke(TObject Sender, TElSSHForwardedConnection Conn, int ErrorCode)
    {
        invokeObjectFunc(new Object[] { Sender, Conn, ErrorCode });
    }
}
