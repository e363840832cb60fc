package ObnoRix.SSHClient;

import ObnoRix.Base.TElSocket;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

/**
 * Asks the handler whether to take a newly accepted local socket; true rejects it.
 */
public class TSBSSHSocketAcceptEvent extends FpcBaseProcVarType
{
    public TSBSSHSocketAcceptEvent()
    {
    }

    public final boolean invoke(TObject Sender, TElSocket Socket)
    {
        return (Boolean) invokeObjectFunc(new Object[] { Sender, Socket });
    }
}
