package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

/**
 * Tells the handler that a command is about to be requested on a channel.
 */
public class TSSHCommandExecutionEvent extends FpcBaseProcVarType
{
    public TSSHCommandExecutionEvent()
    {
    }

    public TSSHCommandExecutionEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public final void invoke(TObject Sender, String Command, int CommandIdx)
    {
        invokeObjectFunc(new Object[] { Sender, Command, CommandIdx });
    }
}
