package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

/**
 * Asks the handler for the private part of a key about to be used; it returns true to skip the key.
 */
public class TSSHPrivateKeyNeededEvent extends FpcBaseProcVarType
{
    public TSSHPrivateKeyNeededEvent()
    {
    }

    public TSSHPrivateKeyNeededEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public final boolean invoke(TObject Sender, TElSSHKey Key)
    {
        return (Boolean) invokeObjectFunc(new Object[] { Sender, Key });
    }
}
