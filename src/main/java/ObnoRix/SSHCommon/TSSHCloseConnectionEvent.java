/*
 * Notifies a handler that the connection ended; invoke passes only Sender, as a one-element
 * argument array, to invokeObjectFunc.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

/**
 * Tells the handler that the SSH connection has closed.
 */
public class TSSHCloseConnectionEvent extends FpcBaseProcVarType
{
    public TSSHCloseConnectionEvent()
    {
    }

    public TSSHCloseConnectionEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public final void invoke(TObject Sender)
    {
        // Any result from invokeObjectFunc is discarded.
        invokeObjectFunc(new Object[] { Sender });
    }
}
