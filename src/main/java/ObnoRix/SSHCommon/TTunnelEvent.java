/*
 * Forwards a tunnel open or close notice to a handler; invoke wraps Sender and the
 * TElSSHTunnelConnection in an argument array for invokeObjectFunc.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

/**
 * Tells the handler that a tunnel connection opened or closed.
 */
public class TTunnelEvent extends FpcBaseProcVarType
{
    public TTunnelEvent()
    {
    }

    public TTunnelEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public final void invoke(TObject Sender, TElSSHTunnelConnection TunnelConnection)
    {
        // The return value is not used.
        invokeObjectFunc(new Object[] { Sender, TunnelConnection });
    }
}
