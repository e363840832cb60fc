/*
 * Configures an X11 forwarding tunnel: authentication protocol bytes, screen number, an
 * environment list, a request-terminal flag, optional terminal info and an optional target tunnel.
 * SetTarget accepts only null or a shell, subsystem or command tunnel. Terminal info works as in
 * the shell tunnel: SetTerminalInfo registers a TNotifyEvent bound to TerminalChange, which sends
 * the info's sizes over each current connection.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TNotifyEvent;

import org.freepascal.rtl.TObject;

public class TElX11ForwardSSHTunnel extends TElCustomSSHTunnel
{
    /**
     * Null until a setter assigns it. Both getters return the stored array, not a copy.
     */
    byte[] FAuthenticationProtocol;
    int FScreenNumber;
    TElTerminalInfo FTerminalInfo;
    TElCustomSSHTunnel FTarget;
    TElStringList FEnvironment = new TElStringList();
    /**
     * Defaults to true, and the generated accessor pair and Get/SetRequestTerminal share this
     * field.
     */
    boolean FRequestTerminal = true;
    
	public final TElTerminalInfo GetTerminalInfo()
	{
		return FTerminalInfo;
	}

	;
	public final void SetTerminalInfo(TElTerminalInfo Info)
	{
		// Removal happens only when another object replaces a non-null one. Assigning the same
		// object again adds a second registration.
		if ((FTerminalInfo != Info) && (FTerminalInfo != null))
			FTerminalInfo.RemoveChangeNotification(new TNotifyEvent(this, "TerminalChange", new Class[] { TObject.class }));
		FTerminalInfo = Info;
		if (FTerminalInfo != null)
			FTerminalInfo.AddChangeNotification(new TNotifyEvent(this, "TerminalChange", new Class[] { TObject.class }));
	}

	;
	// Only session-requesting tunnels may be targets
	public final void SetTarget(TElCustomSSHTunnel Value)
	{
		// A null Value clears the target. Any other class, other tunnel kinds included, throws
		// EElSSHError before FTarget changes, so the previous target stays.
		if (!((Value == null) || (Value instanceof TElShellSSHTunnel) ||
			(Value instanceof TElSubsystemSSHTunnel) ||
			(Value instanceof TElCommandSSHTunnel)))
			throw rethrow(new EElSSHError("Session-requesting tunnel objects are only allowed"));
		FTarget = Value;
	}

	;
	// Sends the new terminal size over every open connection
	public final void TerminalChange(TObject Sender)
	{
		// Public here, unlike in the shell tunnel. It does nothing unless the tunnel list, its SSH
		// class and the terminal info are all present, and it sends columns, rows, width, height
		// in that order.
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
	public TElX11ForwardSSHTunnel()
	{ 
		super();
        FTarget = null;
    }

	@Override
	public void Destroy()
	{
		// The one-element array lets FreeAndNil change the slot, and the field takes back whatever
		// it left there.
		Object[] os = new Object[] { FEnvironment };
		SBUtils.FreeAndNil(os);
		FEnvironment = (TElStringList)os[0];
		super.Destroy();
	}

	public final byte[] TElX11ForwardSSHTunnel$AuthenticationProtocol$public$getter$706()
	{
		byte[] result = new byte[0];
		result = FAuthenticationProtocol;
		return result;
	}

	public final void TElX11ForwardSSHTunnel$AuthenticationProtocol$public$setter$707(byte[] newValue)
	{
		FAuthenticationProtocol = newValue;
	}

	public final int TElX11ForwardSSHTunnel$ScreenNumber$public$getter$710()
	{
		return FScreenNumber;
	}

	public final void TElX11ForwardSSHTunnel$ScreenNumber$public$setter$711(int newValue)
	{
		FScreenNumber = newValue;
	}

	public final TElStringList TElX11ForwardSSHTunnel$Environment$public$getter$716()
	{
		return FEnvironment;
	}

	public final boolean TElX11ForwardSSHTunnel$RequestTerminal$public$getter$719()
	{
		return FRequestTerminal;
	}

	public final void TElX11ForwardSSHTunnel$RequestTerminal$public$setter$720(boolean newValue)
	{
		FRequestTerminal = newValue;
	}

	public final TElCustomSSHTunnel TElX11ForwardSSHTunnel$Target$public$getter$723()
	{
		return FTarget;
	}

	public final byte[] GetAuthenticationProtocol() { byte[] result = new byte[0]; result = FAuthenticationProtocol; return result; }
	public final void SetAuthenticationProtocol(byte[] Value) { FAuthenticationProtocol = Value; }
    public final int GetScreenNumber() { return FScreenNumber; }
	public final void SetScreenNumber(int Value) { FScreenNumber = Value; }
	public final TElStringList GetEnvironment() { return FEnvironment; }
	public final boolean GetRequestTerminal() { return FRequestTerminal; }
	public final void SetRequestTerminal(boolean Value) { FRequestTerminal = Value; }
	public final TElCustomSSHTunnel GetTarget() { return FTarget; }
    public static void fpc_init_typed_consts_helper() {}
    
    static 
    {
        fpc_init_typed_consts_helper();
    }

	// Throws any exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
