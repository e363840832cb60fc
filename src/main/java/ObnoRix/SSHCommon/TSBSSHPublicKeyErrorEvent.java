package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

/**
 * Reports an error of the public key subsystem to the handler.
 */
public class TSBSSHPublicKeyErrorEvent extends FpcBaseProcVarType
{
    public TSBSSHPublicKeyErrorEvent()
    {
    }

    public final void invoke(TObject Sender, int ErrorCode, String Comment)
    {
        invokeObjectFunc(new Object[] { Sender, ErrorCode, Comment });
    }
}
