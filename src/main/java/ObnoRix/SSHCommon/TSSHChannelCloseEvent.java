/*
 * Wraps a channel-close notice for a handler; invoke puts Sender and the TSSHCloseType into one
 * argument array for invokeObjectFunc.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

/**
 * Tells the handler that a channel closed, and how.
 */
public class TSSHChannelCloseEvent extends FpcBaseProcVarType
{
    public TSSHChannelCloseEvent()
    {
    }

    public TSSHChannelCloseEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    /**
     * Whatever invokeObjectFunc returns is ignored here.
     */
    public final void invoke(TObject Sender, TSSHCloseType CloseType)
    {
        invokeObjectFunc(new Object[] { Sender, CloseType });
    }
}
