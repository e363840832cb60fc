package ObnoRix.SSHCommon;

import ObnoRix.Base.TSBString;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

/**
 * Asks the handler for a new password when the server requests a change; it returns true to cancel.
 */
public class TSSHPasswordChangeRequestEvent extends FpcBaseProcVarType
{
    public TSSHPasswordChangeRequestEvent()
    {
    }

    public TSSHPasswordChangeRequestEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public final boolean invoke(TObject Sender, String Prompt, TSBString NewPassword)
    {
        return (Boolean) invokeObjectFunc(new Object[] { Sender, Prompt, NewPassword });
    }
}
