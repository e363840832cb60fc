package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

/**
 * Tells the handler that a tunnel failed to open, with the error code and the tunnel's data.
 */
public class TTunnelErrorEvent extends FpcBaseProcVarType
{
    public TTunnelErrorEvent()
    {
    }

    public TTunnelErrorEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public final void invoke(TObject Sender, int Error, TObject Data)
    {
        invokeObjectFunc(new Object[] { Sender, Error, Data });
    }
}
