package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

/**
 * Asks the handler to read up to MaxSize bytes from the transport into Buffer; returns the count read.
 */
public class TSSHReceiveEvent extends FpcBaseProcVarType
{
    public TSSHReceiveEvent()
    {
    }

    public TSSHReceiveEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public final int invoke(TObject Sender, byte[] Buffer, int MaxSize)
    {
        return (Integer) invokeObjectFunc(new Object[] { Sender, Buffer, MaxSize });
    }
}
