package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

/**
 * Passes a public key listed by the public key subsystem, with its attributes, to the handler.
 */
public class TSBSSHPublicKeyPublicKeyEvent extends FpcBaseProcVarType
{
    public TSBSSHPublicKeyPublicKeyEvent()
    {
    }

    public final void invoke(TObject Sender, TElSSHKey Key, TElSSHPublicKeyAttributes Attributes)
    {
        invokeObjectFunc(new Object[] { Sender, Key, Attributes });
    }
}
