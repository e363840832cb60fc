package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

/**
 * Tells the handler that the SSH connection is open.
 */
public class TSSHOpenConnectionEvent extends FpcBaseProcVarType
{
    public TSSHOpenConnectionEvent()
    {
    }

    public final void invoke(TObject Sender)
    {
        invokeObjectFunc(new Object[] { Sender });
    }
}
