package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

/**
 * Reports an error code of the SSH layer to the handler.
 */
public class TSSHErrorEvent extends FpcBaseProcVarType
{
    /**
     * The handler as an object; the event calls its TSSHErrorEventCallback method.
     */
    public interface Callback
    {
        void TSSHErrorEventCallback(TObject Sender, int ErrorCode);
    }

    public TSSHErrorEvent()
    {
    }

    public TSSHErrorEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public TSSHErrorEvent(Callback Handler)
    {
        super(Handler, "TSSHErrorEventCallback", new Class[] { TObject.class, int.class });
    }

    public final void invoke(TObject Sender, int ErrorCode)
    {
        invokeObjectFunc(new Object[] { Sender, ErrorCode });
    }
}
