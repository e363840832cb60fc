package ObnoRix.SSHClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

/**
 * Asks the handler whether a SOCKS client may connect to the given destination; true allows it.
 */
public class TSBSSHSocksConnectEvent extends FpcBaseProcVarType
{
    public TSBSSHSocksConnectEvent()
    {
    }

    public final boolean invoke(TObject Sender, TElSSHForwardedConnection Conn, String DestHost, int DestPort)
    {
        return (Boolean) invokeObjectFunc(new Object[] { Sender, Conn, DestHost, DestPort });
    }
}
