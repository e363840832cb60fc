package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

/**
 * Passes a block of data (channel data or debug data) to the handler.
 */
public class TSSHDataEvent extends FpcBaseProcVarType
{
    public TSSHDataEvent()
    {
    }

    public TSSHDataEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public final void invoke(TObject Sender, byte[] Buffer)
    {
        invokeObjectFunc(new Object[] { Sender, Buffer });
    }
}
