package ObnoRix.SSHClient;

import ObnoRix.Base.TSBInteger;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

/**
 * Asks the handler to pick one of the SOCKS authentication methods a client offers; it sets AuthMethod and returns true to accept.
 */
public class TSBSSHSocksAuthMethodChooseEvent extends FpcBaseProcVarType
{
    public TSBSSHSocksAuthMethodChooseEvent()
    {
    }

    public final boolean invoke(TObject Sender, TElSSHForwardedConnection Conn, int[] AuthMethods, TSBInteger AuthMethod)
    {
        return (Boolean) invokeObjectFunc(new Object[] { Sender, Conn, AuthMethods, AuthMethod });
    }
}
