package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

/**
 * Passes an attribute the public key subsystem supports to the handler.
 */
public class TSBSSHPublicKeyAttributeEvent extends FpcBaseProcVarType
{
    public TSBSSHPublicKeyAttributeEvent()
    {
    }

    public final void invoke(TObject Sender, String Attribute, boolean Compulsory)
    {
        invokeObjectFunc(new Object[] { Sender, Attribute, Compulsory });
    }
}
