package ObnoRix.SSHClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

/**
 * Asks the handler to check a SOCKS client's user name and password; true accepts them.
 */
public class TSBSSHSocksAuthPasswordEvent extends FpcBaseProcVarType
{
    public TSBSSHSocksAuthPasswordEvent()
    {
    }

    public final boolean invoke(TObject Sender, TElSSHForwardedConnection Conn, String Username, String Password)
    {
        return (Boolean) invokeObjectFunc(new Object[] { Sender, Conn, Username, Password });
    }
}
