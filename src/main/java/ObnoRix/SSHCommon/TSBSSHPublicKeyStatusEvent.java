package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

/**
 * Passes a status reply of the public key subsystem to the handler.
 */
public class TSBSSHPublicKeyStatusEvent extends FpcBaseProcVarType
{
    public TSBSSHPublicKeyStatusEvent()
    {
    }

    public final void invoke(TObject Sender, int Status, String Description, String Lang)
    {
        invokeObjectFunc(new Object[] { Sender, Status, Description, Lang });
    }
}
