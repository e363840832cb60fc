package ObnoRix.SSHCommon;

import ObnoRix.Base.TElStringList;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

/**
 * Asks the handler to answer the prompts of a keyboard-interactive request; it fills Responses.
 */
public class TSSHAuthenticationKeyboardEvent extends FpcBaseProcVarType
{
    public TSSHAuthenticationKeyboardEvent()
    {
    }

    public TSSHAuthenticationKeyboardEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public final void invoke(TObject Sender, TElStringList Prompts, boolean[] Echo, TElStringList Responses)
    {
        invokeObjectFunc(new Object[] { Sender, Prompts, Echo, Responses });
    }
}
