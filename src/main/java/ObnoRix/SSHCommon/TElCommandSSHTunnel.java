/*
 * Command tunnel holding a list of commands, an environment list and optional terminal settings.
 * The first command doubles as the single command behind GetCommand and SetCommand, whose byte
 * variants convert through ASCII. Attaching a TElTerminalInfo registers TerminalChange for its
 * changes, so size updates are pushed to every connection as resize requests.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TNotifyEvent;

import java.io.UnsupportedEncodingException;

import org.freepascal.rtl.TObject;

public class TElCommandSSHTunnel extends TElCustomSSHTunnel
{
TElStringList FCommands = new TElStringList();
/**
 * Starts at 0, and only SetActiveCommand moves it, staying within the list's range.
 */
int FActiveCommand;
TElStringList FEnvironment = new TElStringList();
TElTerminalInfo FTerminalInfo;
boolean FRequestTerminal;

/**
 * Runs on each terminal info change and sends the current cols, rows, width and height to every
 * connection through its FParent, addressed by that connection's remote channel. It does nothing
 * unless a tunnel list whose SSHClass getter is non-null and a terminal info are both present.
 */
protected final void TerminalChange(TObject Sender)
{
    if ((FTunnelList != null) && (FTunnelList.TElSSHTunnelList$SSHClass$public$getter$504() != null) && (FTerminalInfo != null))
    {
        for(int I = 0, stop = this.GetConnectionCount() - 1; I <= stop; I++)
            (GetConnectionsPrp(I)).FParent.SendTerminalResize((GetConnectionsPrp(I)).FRemoteChannel, FTerminalInfo.TElTerminalInfo$Cols$public$getter$27(), FTerminalInfo.TElTerminalInfo$Rows$public$getter$33(), FTerminalInfo.TElTerminalInfo$Width$public$getter$30(), FTerminalInfo.TElTerminalInfo$Height$public$getter$36());
    }
}

public final void SetActiveCommand(int Value)
{
    // Out-of-range values, and any value when the list is empty, are ignored and keep the previous
    // index; e.g. with 2 commands, 2 is rejected and 1 is accepted.
    if ((Value >= 0) && (FCommands.GetCount() > Value))
        FActiveCommand = Value;
}

public final String GetCommand()
{
    String result = "";
    if (FCommands.GetCount() <= 0)
        result = ""; else
        result = FCommands.GetString(0);
    return result;
}

public final void SetCommand(String ACommand)
{
    // Replaces the first entry when one exists, otherwise adds it, so this setter alone only ever
    // grows the list from 0 to 1 entry.
    if (FCommands.GetCount() != 0)
        FCommands.SetString(0, ACommand); else
        FCommands.Add(ACommand);
}

public final byte[] GetCommandB()
{
    byte[] result = new byte[0];
    result = SBUtils.GetBytesASCIIStr(GetCommand());
    return result;
}

public final void SetCommandB(byte[] ACommand) throws UnsupportedEncodingException
{
    // A null array is read as length 0.
    SetCommand(SBUtils.GetStringASCII(ACommand, 0, ACommand != null ? ACommand.length : 0));
}

public final TElTerminalInfo GetTerminalInfo()
{
    TElTerminalInfo result = null;
    result = FTerminalInfo;
    return result;
}

public final void SetTerminalInfo(TElTerminalInfo Info)
{
    // Detaches TerminalChange from the previous info object before the field is replaced, so the
    // old object stops driving resizes for this tunnel.
    if ((FTerminalInfo != Info))
    {
        if (FTerminalInfo != null)
            FTerminalInfo.RemoveChangeNotification((TNotifyEvent)(new TNotifyEvent(this, "TerminalChange", new Class[]{ TObject.class })));
    }
    FTerminalInfo = Info;
    if (FTerminalInfo != null)
        FTerminalInfo.AddChangeNotification((TNotifyEvent)(new TNotifyEvent(this, "TerminalChange", new Class[]{ TObject.class })));
}

public TElCommandSSHTunnel()
{
    super();
    FActiveCommand = 0;
    // Terminal requests are on unless switched off.
    FRequestTerminal = true;
}

public void Destroy()
{
	{
		// Each list goes through a one-element array so the call can replace the reference, and
		// the field takes back what the array holds; super.Destroy runs only after both lists.
		Object[] subj = new Object[]{ FEnvironment };
		SBUtils.FreeAndNil(subj);
		FEnvironment = (TElStringList)subj[0];
	}
	{
		Object[] subj = new Object[]{ FCommands };
		SBUtils.FreeAndNil(subj);
		FCommands = (TElStringList)subj[0];
	}
	super.Destroy();
}

public final TElStringList TElCommandSSHTunnel$Commands$public$getter$549()
{
    TElStringList result = null;
    result = FCommands;
    return result;
}

public final int TElCommandSSHTunnel$ActiveCommand$public$getter$552()
{
    int result = 0;
    result = FActiveCommand;
    return result;
}

public final TElStringList TElCommandSSHTunnel$Environment$public$getter$555()
{
    TElStringList result = null;
    result = FEnvironment;
    return result;
}

public final boolean TElCommandSSHTunnel$RequestTerminal$public$getter$560()
{
    boolean result = false;
    result = FRequestTerminal;
    return result;
}

public final void TElCommandSSHTunnel$RequestTerminal$public$setter$561(boolean value)
{
    FRequestTerminal = value;
}

public final TElStringList GetCommands()
{
    TElStringList result = null;
    result = FCommands;
    return result;
}

public final int GetActiveCommand()
{
    int result = 0;
    result = FActiveCommand;
    return result;
}

public final TElStringList GetEnvironment()
{
    TElStringList result = null;
    result = FEnvironment;
    return result;
}

public final boolean GetRequestTerminal()
{
    boolean result = false;
    result = FRequestTerminal;
    return result;
}

public final void SetRequestTerminal(boolean Value)
{
    FRequestTerminal = Value;
}

public static void fpc_init_typed_consts_helper()
{
}

static
{
    fpc_init_typed_consts_helper();
}
}
