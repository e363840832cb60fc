package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

/**
 * Tells the handler that the peer's terminal window changed size.
 */
public class TSSHWindowChangedEvent extends FpcBaseProcVarType
{
    public TSSHWindowChangedEvent()
    {
    }

    public final void invoke(TObject Sender, int Cols, int Rows, int Width, int Height)
    {
        invokeObjectFunc(new Object[] { Sender, Cols, Rows, Width, Height });
    }
}
