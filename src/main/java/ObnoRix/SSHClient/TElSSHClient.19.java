/*
 * Opens, sets up and closes the SSH2 client channels behind each tunnel type. SSH2ConnectTunnel
 * picks the path by tunnel class. A local port forward gets a direct-tcpip channel at once.
 * Command, shell, subsystem and X11 tunnels go through SSH2EstablishSession, which builds the
 * connection with SSH2CreateChannel and sends a session open. A remote forward is queued in
 * FRequestedRemoteForwardings and sent as a tcpip-forward global request. The SSH2Establish*
 * methods later send the per-type channel request to the connection's remote channel number. New
 * local channel numbers come from FLastChannelIndex, and every connection is added to FChannels.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBUtils;
import ObnoRix.SSHCommon.TElCommandSSHTunnel;
import ObnoRix.SSHCommon.TElCustomSSHTunnel;
import ObnoRix.SSHCommon.TElCustomSSHTunnelParams;
import ObnoRix.SSHCommon.TElLocalPortForwardSSHTunnel;
import ObnoRix.SSHCommon.TElLocalPortForwardSSHTunnelParams;
import ObnoRix.SSHCommon.TElRemotePortForwardSSHTunnel;
import ObnoRix.SSHCommon.TElSSHClass;
import ObnoRix.SSHCommon.TElShellSSHTunnel;
import ObnoRix.SSHCommon.TElSubsystemSSHTunnel;
import ObnoRix.SSHCommon.TElX11ForwardSSHTunnel;
import org.freepascal.rtl.TObject;

public class TElSSHClient extends TElSSHClass 
{
	protected final void SSH2EstablishSession(TElCustomSSHTunnel Tunnel, TObject Data) 
	{
		TElSSHClientTunnelConnection Conn;
		Conn = null;
		// The one-slot array acts as an out parameter, so SSH2CreateChannel can hand back the
		// connection it creates; the slot starts null, so nothing is freed.
		TElSSHClientTunnelConnection[] connections = new TElSSHClientTunnelConnection[] {Conn};
		SSH2CreateChannel(Tunnel, connections);
		Conn = connections[0];
		// Data is attached before the open is sent, so it is already on the connection whenever
		// that connection is next used.
		Conn.TElSSHTunnelConnection$Data$public$setter$355(Data);
		// The open message carries the local channel number, because the remote number is still -1
		// at this point.
		SSH2SendChannelOpenSession(Conn.GetLocalChannel());
		return;
	}
	
	protected final void SSH2EstablishShell(TElSSHClientTunnelConnection Connection) 
	{
		// With RequestTerminal set, only a pty request is sent here and the state becomes 2; the
		// shell request itself is not sent from this method in that branch.
		if (!((TElShellSSHTunnel)(Connection.TElSSHTunnelConnection$Tunnel$public$getter$350())).TElShellSSHTunnel$RequestTerminal$public$getter$525())
		{
			Connection.SetLocalWindowSize(32768);
			// Environment variables go out before the state changes to 6 and before the shell
			// request.
			SSH2SendEnvironment(Connection.GetRemoteChannel(), ((TElShellSSHTunnel)(Connection.TElSSHTunnelConnection$Tunnel$public$getter$350())).TElShellSSHTunnel$Environment$public$getter$522());
			Connection.SetInternalState(6);
			SSH2SendChannelRequestShell(Connection.GetRemoteChannel());
		}
		else 
		{
			Connection.SetInternalState(2);
			Connection.SetLocalWindowSize(32768);
			SSH2SendChannelRequestPty(Connection.GetRemoteChannel());
		}
		return;
	}
	
	protected final void SSH2EstablishCommand(TElSSHClientTunnelConnection Connection) 
	{
		String cmd =""; 
		int CmdIndex;
		// As for shells, RequestTerminal switches this to the pty path and no exec is sent here.
		if (!((TElCommandSSHTunnel)(Connection.TElSSHTunnelConnection$Tunnel$public$getter$350())).TElCommandSSHTunnel$RequestTerminal$public$getter$560())
		{
			Connection.SetLocalWindowSize(32768);
			Connection.SetInternalState(8);
			CmdIndex = ((TElCommandSSHTunnel)(Connection.TElSSHTunnelConnection$Tunnel$public$getter$350())).TElCommandSSHTunnel$ActiveCommand$public$getter$552();
			// An ActiveCommand index past the end of the list sends an empty exec and skips
			// DoSendCommandRequest; with 2 commands and index 2, the command is "". Otherwise the
			// indexed command is reported and then sent.
			if (((TElCommandSSHTunnel)(Connection.TElSSHTunnelConnection$Tunnel$public$getter$350())).TElCommandSSHTunnel$Commands$public$getter$549().GetCount() <= CmdIndex) 
			{
				SSH2SendChannelRequestExec(Connection.GetRemoteChannel(), "");
			} 
			else 
			{
				cmd = ((TElCommandSSHTunnel)(Connection.TElSSHTunnelConnection$Tunnel$public$getter$350())).TElCommandSSHTunnel$Commands$public$getter$549().GetString(CmdIndex);
				DoSendCommandRequest((TElCommandSSHTunnel)(Connection.TElSSHTunnelConnection$Tunnel$public$getter$350()), cmd, CmdIndex);
				SSH2SendChannelRequestExec(Connection.GetRemoteChannel(), cmd);
			}
			
			// With FIsPMPServer set, the tunnel's DoOpen fires right after the exec request is
			// sent.
			if (FIsPMPServer) 
			{
				Connection.TElSSHTunnelConnection$Tunnel$public$getter$350().DoOpen(Connection);
			}
		} 
		else 
		{
			Connection.SetInternalState(2);
			Connection.SetLocalWindowSize(32768);
			SSH2SendChannelRequestPty(Connection.GetRemoteChannel());
		}
		
		return;
	}
	
	protected final void SSH2EstablishSubsystem(TElSSHClientTunnelConnection Connection) 
	{
		// Unlike the other session kinds, a subsystem never asks for a terminal.
		Connection.SetInternalState(9);
		Connection.SetLocalWindowSize(32768);
		SSH2SendChannelRequestSubsystem(Connection.GetRemoteChannel(), ((TElSubsystemSSHTunnel)(Connection.TElSSHTunnelConnection$Tunnel$public$getter$350())).TElSubsystemSSHTunnel$SubsystemB$public$getter$576());
		return;
	}
	
	protected final void SSH2EstablishX11(TElSSHClientTunnelConnection Connection) 
	{
		// RequestTerminal leads to the same pty request used for shells and commands; the X11
		// request is sent only when it is false.
		if (!((TElX11ForwardSSHTunnel)(Connection.TElSSHTunnelConnection$Tunnel$public$getter$350())).TElX11ForwardSSHTunnel$RequestTerminal$public$getter$719()) 
		{
			Connection.SetLocalWindowSize(32768);
			Connection.SetInternalState(10);
			SSH2SendChannelRequestX11(Connection.GetRemoteChannel(), ((TElX11ForwardSSHTunnel)(Connection.TElSSHTunnelConnection$Tunnel$public$getter$350())).TElX11ForwardSSHTunnel$AuthenticationProtocol$public$getter$706(), ((TElX11ForwardSSHTunnel)(Connection.TElSSHTunnelConnection$Tunnel$public$getter$350())).TElX11ForwardSSHTunnel$ScreenNumber$public$getter$710());
		} 
		else 
		{
			Connection.SetInternalState(2);
			Connection.SetLocalWindowSize(32768);
			SSH2SendChannelRequestPty(Connection.GetRemoteChannel());
		}
		return;
	}
	
	
	protected final void SSH2CreateChannel(TElCustomSSHTunnel Tunnel, TElSSHClientTunnelConnection[] Connection) 
	{
		// Any object already in the slot is freed before it is replaced.
		if (Connection[0] != null)
			Connection[0].Free();
		Connection[0] = new TElSSHClientTunnelConnection();
		Connection[0].TElSSHTunnelConnection$Tunnel$public$setter$351(Tunnel);
		Connection[0].SetParent(this);
		Connection[0].SetLocalChannelClosed(false);
		Connection[0].SetRemoteChannelClosed(false);
		// The next number is one past FLastChannelIndex, and the counter is raised only after
		// registration; last index 4 gives channel 5 and leaves the counter at 5.
		Connection[0].SetLocalChannel(FLastChannelIndex + 1);
		// -1 means the remote channel is not yet assigned; SSH2CloseTunnel sends nothing while it
		// stays -1.
		Connection[0].SetRemoteChannel(-1); 
		Connection[0].SetInternalType(0);
		Connection[0].SetInternalState(0);
		FChannels.Add(Connection[0]);
		Connection[0].TElSSHTunnelConnection$Tunnel$public$getter$350().AddConnection(Connection[0]);
		FLastChannelIndex ++;
		return;
	}
	
	protected final void SSH2CloseTunnel(TElSSHClientTunnelConnection Tunnel, boolean FlushCachedData) 
	{
		// When flushing, a non-empty window buffer only marks the connection to close once its
		// data is sent, and the method returns; a null buffer counts as empty.
		if (FlushCachedData)
		{
			byte[] bs = Tunnel.GetWindowBuffer();
			if ((bs != null ? bs.length : 0) != 0) 
			{
				Tunnel.SetCloseWhenDataIsSent(true);
				return;
			}
		}
		
		// The local-closed flag makes EOF and close go out at most once. An EOF not yet sent
		// always goes before the close.
		if (!Tunnel.GetLocalChannelClosed() && Tunnel.GetRemoteChannel() != -1) 
		{
			Tunnel.SetLocalChannelClosed(true);
			if (!Tunnel.TElSSHTunnelConnection$EOFSent$public$getter$365()) 
			{
				SSH2SendChannelEOF(Tunnel.GetRemoteChannel());
			}
			
			SSH2SendChannelClose(Tunnel.GetRemoteChannel());
		}
		return;
	}
	
	protected final void SSH2ConnectTunnel(TElCustomSSHTunnel Tunnel, TObject Data, TElCustomSSHTunnelParams Params) 
	{
		String OrigIP = "";
		int LastClientCh;
		int OrigPort;
		TElSSHClientTunnelConnection Connection;
		
		if (Tunnel instanceof TElLocalPortForwardSSHTunnel) 
		{
			// With no channels open, numbering restarts, so the new channel is 1; otherwise it
			// follows FLastChannelIndex, so 7 gives 8.
			if (FChannels.GetCount() != 0) 
			{
				LastClientCh = FLastChannelIndex;
			} 
			else 
			{
				LastClientCh = 0;
			}
			
			FLastChannelIndex = LastClientCh + 1;
			// Params of any other class, or null, falls back to the static default originator
			// address and port.
			if (!(Params instanceof TElLocalPortForwardSSHTunnelParams)) 
			{
				OrigIP = SSH2ConnectTunnel$$323$DefOriginatorIP;
				OrigPort = SSH2ConnectTunnel$$323$DefOriginatorPort;
			} 
			else 
			{
				OrigIP = ((TElLocalPortForwardSSHTunnelParams)(Params)).TElLocalPortForwardSSHTunnelParams$OrigHost$public$getter$688();
				OrigPort = ((TElLocalPortForwardSSHTunnelParams)(Params)).TElLocalPortForwardSSHTunnelParams$OrigPort$public$getter$691();
			}
			
			// This path builds the connection by hand rather than through SSH2CreateChannel, so
			// the closed flags, type and state are not set here.
			Connection = new TElSSHClientTunnelConnection();
			Connection.SetLocalChannel(FLastChannelIndex);
			Connection.SetRemoteChannel(-1);
			Connection.SetParent(this);
			Connection.TElSSHTunnelConnection$Data$public$setter$355(Data);
			Connection.TElSSHTunnelConnection$Tunnel$public$setter$351(Tunnel);
			FChannels.Add(Connection);
			Connection.TElSSHTunnelConnection$Tunnel$public$getter$350().AddConnection(Connection);
			// Ports are masked to 16 bits and cast to short, so 65535 is passed as short -1 with
			// its bits intact.
			SSH2SendChannelOpenDirectTcpIp(Connection.GetLocalChannel(),((TElLocalPortForwardSSHTunnel)(Tunnel)).TElLocalPortForwardSSHTunnel$ToHostB$public$getter$658(),
			(short)(((TElLocalPortForwardSSHTunnel)(Tunnel)).TElLocalPortForwardSSHTunnel$ToPort$public$getter$672()&0xFFFF),
		    SBUtils.BytesOfString(OrigIP),
		    (short)(OrigPort&0xFFFF));
		    
		} 
		else if ((Tunnel instanceof TElCommandSSHTunnel) || (Tunnel instanceof TElShellSSHTunnel) || 
		(Tunnel instanceof TElSubsystemSSHTunnel) || (Tunnel instanceof TElX11ForwardSSHTunnel)) 
		{
			SSH2EstablishSession(Tunnel, Data);
		} 
		else if (Tunnel instanceof TElRemotePortForwardSSHTunnel) 
		{
			// The tunnel is queued before the request is sent.
			FRequestedRemoteForwardings.Add(Tunnel);
            if (!((TElRemotePortForwardSSHTunnel)(Tunnel)).TElRemotePortForwardSSHTunnel$UseDefaultBindAddress$public$getter$620()) 
            {
                OrigIP = ((TElRemotePortForwardSSHTunnel)(Tunnel)).TElRemotePortForwardSSHTunnel$Host$public$getter$602();
            } 
            else 
            {
                // The default bind address is the same static default used for the local-forward
                // originator.
                OrigIP = SSH2ConnectTunnel$$323$DefOriginatorIP;
            }
            
            SSH2SendGlobalRequestTcpIpForward(SBUtils.BytesOfString(OrigIP),
                (short)(((TElRemotePortForwardSSHTunnel)(Tunnel)).TElRemotePortForwardSSHTunnel$Port$public$getter$606()&0xFFFF));
            
    	}
		else 
		{
			// Any other tunnel class is reported through DoTunnelError with code 704 and the
			// caller's Data, and no channel is created.
			DoTunnelError(Tunnel, 704, Data);
		}
		
		return;
	}
	
	
	/**
	 * Read only by SSH2EstablishCommand, where it triggers the immediate DoOpen.
	 */
	protected boolean FIsPMPServer;
	protected ArrayList FRequestedRemoteForwardings;
	
	/**
	 * These defaults stand in when no originator host or port, or no explicit bind host, is given.
	 */
	static String SSH2ConnectTunnel$$323$DefOriginatorIP;
	static int SSH2ConnectTunnel$$323$DefOriginatorPort; 
	
}
