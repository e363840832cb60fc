/*
 * Configures a shell session tunnel with an environment list, a flag for requesting a terminal,
 * and an optional TElTerminalInfo whose sizes it sends to the server. SetTerminalInfo registers a
 * TNotifyEvent bound to TerminalChange with the info object. TerminalChange walks the current
 * connections and sends the info's columns, rows, width and height on each one's remote channel.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TNotifyEvent;

import org.freepascal.rtl.TObject;

public class TElShellSSHTunnel extends TElCustomSSHTunnel 
{
    TElTerminalInfo FTerminalInfo = null;
    TElStringList FEnvironment = new TElStringList(); 
    /**
     * Defaults to true, and both accessor pairs below share this one field.
     */
    boolean FRequestTerminal = true;
    
	// Sends the new terminal size over every open connection
	protected final void TerminalChange(TObject Sender)
	{
		// Does nothing unless the tunnel list, its SSH class and the terminal info are all set.
		// The count is taken once before the loop, and the arguments go as columns, rows, width,
		// height.
		if ((FTunnelList != null) && (FTunnelList.TElSSHTunnelList$SSHClass$public$getter$504() != null) && (FTerminalInfo != null))
		{
			int I;
			int count = GetConnectionCount();
			for (I = 0; I <= count - 1; I++)
				GetConnectionsPrp(I).FParent.SendTerminalResize(GetConnectionsPrp(I).FRemoteChannel, 
				FTerminalInfo.TElTerminalInfo$Cols$public$getter$27(), 
				FTerminalInfo.TElTerminalInfo$Rows$public$getter$33(), 
				FTerminalInfo.TElTerminalInfo$Width$public$getter$30(), 
				FTerminalInfo.TElTerminalInfo$Height$public$getter$36());
		}
	}

	;

	public final TElTerminalInfo GetTerminalInfo()
	{
		return FTerminalInfo;
	}

	;
	public final void SetTerminalInfo(TElTerminalInfo Info)
	{
		// The old info is detached only when a different object replaces it. Assigning the same
		// non-null object again skips removal but still adds another registration.
		if ((FTerminalInfo != Info) && (FTerminalInfo != null))
			FTerminalInfo.RemoveChangeNotification(new TNotifyEvent(this, "TerminalChange", new Class[] { TObject.class }));
		FTerminalInfo = Info;
		if (FTerminalInfo != null)
			FTerminalInfo.AddChangeNotification(new TNotifyEvent(this, "TerminalChange", new Class[] { TObject.class }));
	}

	;
	
	/* Destructor handler */
	@Override
	public void Destroy()
	{
		if (FTerminalInfo != null)
			FTerminalInfo.RemoveChangeNotification(new TNotifyEvent(this, "TerminalChange", new Class[] { TObject.class }));
		// FreeAndNil gets a one-element array so it can change the slot, and the field takes back
		// whatever it left there.
		Object[] os = new Object[] { FEnvironment };
		SBUtils.FreeAndNil(os);
		FEnvironment = (TElStringList)os[0];
		super.Destroy();
	}

	public final TElStringList TElShellSSHTunnel$Environment$public$getter$522()
	{
		return FEnvironment;
	}

	public final boolean TElShellSSHTunnel$RequestTerminal$public$getter$525()
	{
		return FRequestTerminal;
	}

	public final void TElShellSSHTunnel$RequestTerminal$public$setter$526(boolean newValue)
	{
		FRequestTerminal = newValue;
	}

	public final TElStringList GetEnvironment() { return FEnvironment; }
	public final boolean GetRequestTerminal() { return FRequestTerminal; }
	public final void SetRequestTerminal(boolean Value) { FRequestTerminal = Value; }
    public static void fpc_init_typed_consts_helper() {}
    static 
    {
        fpc_init_typed_consts_helper();
    }

}
