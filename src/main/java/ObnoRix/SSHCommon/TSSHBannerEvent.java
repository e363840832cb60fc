package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

/**
 * Passes the server's authentication banner and its language tag to the handler.
 */
public class TSSHBannerEvent extends FpcBaseProcVarType
{
    public TSSHBannerEvent()
    {
    }

    public TSSHBannerEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public final void invoke(TObject Sender, byte[] Text, byte[] Language)
    {
        invokeObjectFunc(new Object[] { Sender, Text, Language });
    }
}
