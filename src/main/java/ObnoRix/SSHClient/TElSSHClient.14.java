/*
 * Parses SSH2 channel messages arriving from the server for the client side, and turns them into
 * tunnel events and replies. Each parser reads fields at fixed offsets after the leading message
 * type byte and looks up the connection by its local channel number. On any read failure or
 * unknown channel it reports error 6 and closes the whole session. Data handlers shrink and refill
 * each connection's receive window, and open handlers bind server-started channels to configured
 * tunnels. Close and failure handlers advance command lists or session setup through the internal
 * state and flags that each connection carries between these methods.
 */
package ObnoRix.SSHClient;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.SSHCommon.EElSSHSilentException;
import ObnoRix.SSHCommon.SBSSHUtils;
import ObnoRix.SSHCommon.TElCommandSSHTunnel;
import ObnoRix.SSHCommon.TElCustomSSHTunnel;
import ObnoRix.SSHCommon.TElRemotePortForwardSSHTunnel;
import ObnoRix.SSHCommon.TElSSHClass;
import ObnoRix.SSHCommon.TElShellSSHTunnel;
import ObnoRix.SSHCommon.TElSubsystemSSHTunnel;
import ObnoRix.SSHCommon.TElX11ForwardSSHTunnel;
import ObnoRix.SSHCommon.TSSHCloseType;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElSSHClient extends TElSSHClass 
{
	/**
	 * Decoded text of the description string from the most recent channel open failure.
	 */
	protected String FErrorString;
	/**
	 * When set, a command tunnel's connection is reported open right after its exec request is
	 * sent.
	 */
	protected boolean FIsPMPServer;
	/**
	 * Amount added to a connection's receive window, and granted to the server, each time the
	 * window is refilled.
	 */
	protected int FDefaultWindowSize;
	/**
	 * Refill threshold: once a connection's receive window drops below this, it grows by
	 * FDefaultWindowSize.
	 */
	protected int FMinWindowSize;

	/**
	 * Handles the server's failure reply to a channel request, and the connection's internal state
	 * decides what follows. States 9 and 10 report error 705 to the tunnel. State 2 moves on to
	 * the tunnel's main request and continues setup. State 11 reports the failure to the X11
	 * forwarding tunnel that targets this one, then sets up the session anyway. Any exception
	 * while handling the reply is treated as a malformed packet.
	 */
	protected final void SSH2ParseServerChannelFailure(byte[] Buffer, int Size) 
	{
		TElSSHClientTunnelConnection Conn;
		String cmd = "";
		int CmdIndex;
		int i;
		int I;
		int Ch;
		try 
		{
			// The recipient channel is the four bytes after the message type byte.
			Ch = SBSSHUtils.ReadLength(Buffer, 1, Size);
			Conn = SSH1GetTunnelConnectionByLocalChannel(Ch);
			if (Conn != null) 
			{
				switch (Conn.GetInternalState()) 
				{
					// In these states the failure is final for the tunnel, and the connection's
					// Data object is passed along with error 705.
					case 9:
					case 10:
						this.DoTunnelError(Conn.TElSSHTunnelConnection$Tunnel$public$getter$350(), 705, Conn.TElSSHTunnelConnection$Data$public$getter$354());
						break;
					case 2:
						// Each tunnel type moves to its own state before its request is sent, so
						// the next reply is matched against that state.
						if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElShellSSHTunnel) 
						{
							Conn.SetInternalState(6);
							this.SSH2SendChannelRequestShell(Conn.GetRemoteChannel());
						} 
						else 
						{
							if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElCommandSSHTunnel) 
							{
								Conn.SetInternalState(8);
								CmdIndex = ((TElCommandSSHTunnel)Conn.TElSSHTunnelConnection$Tunnel$public$getter$350()).TElCommandSSHTunnel$ActiveCommand$public$getter$552();
								// When ActiveCommand is past the end of the list (for example 2
								// commands and index 2), an empty exec request is sent instead of
								// a command.
								if (((TElCommandSSHTunnel)Conn.TElSSHTunnelConnection$Tunnel$public$getter$350()).TElCommandSSHTunnel$Commands$public$getter$549().GetCount() <= CmdIndex) 
								{
									this.SSH2SendChannelRequestExec(Conn.GetRemoteChannel(), "");
								} 
								else 
								{
									cmd = ((TElCommandSSHTunnel)Conn.TElSSHTunnelConnection$Tunnel$public$getter$350()).TElCommandSSHTunnel$Commands$public$getter$549().GetString(CmdIndex);
									// Listeners see the command text and its index before the exec
									// request goes out.
									this.DoSendCommandRequest((TElCommandSSHTunnel)Conn.TElSSHTunnelConnection$Tunnel$public$getter$350(), cmd, CmdIndex);
									this.SSH2SendChannelRequestExec(Conn.GetRemoteChannel(), cmd);
								}

								if (this.FIsPMPServer) 
								{
									Conn.TElSSHTunnelConnection$Tunnel$public$getter$350().DoOpen(Conn);
								}
							} 
							else 
							{
								if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElSubsystemSSHTunnel) 
								{
									Conn.SetInternalState(9);
									this.SSH2SendChannelRequestSubsystem(Conn.GetRemoteChannel(), ((TElSubsystemSSHTunnel)Conn.TElSSHTunnelConnection$Tunnel$public$getter$350()).TElSubsystemSSHTunnel$SubsystemB$public$getter$576());
								} 
								else 
								{
									if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElX11ForwardSSHTunnel) 
									{
										Conn.SetInternalState(10);
										this.SSH2SendChannelRequestX11(Conn.GetRemoteChannel(), ((TElX11ForwardSSHTunnel)Conn.TElSSHTunnelConnection$Tunnel$public$getter$350()).TElX11ForwardSSHTunnel$AuthenticationProtocol$public$getter$706(), ((TElX11ForwardSSHTunnel)Conn.TElSSHTunnelConnection$Tunnel$public$getter$350()).TElX11ForwardSSHTunnel$ScreenNumber$public$getter$710());
									}
								}
							}
						}

						// Runs for every state-2 failure whatever the tunnel type, continuing with
						// the tunnel after the last one handled.
						this.SSH2EstablishSingleInteractiveSession(this.FLastTunnelIndex + 1);
						break;
					case 11:
						// Scans the tunnel list from index 0 to i inclusive; the pre-decrement
						// makes the first pass test index 0, and the loop stops at the first X11
						// tunnel whose Target is this connection's tunnel.
						i = FTunnelList.GetCount() - 1;
						I = 0;
						if (i >= I) 
						{
							I--;
							do 
							{
								I++;
								if ((FTunnelList.GetTunnels(I) instanceof TElX11ForwardSSHTunnel) && (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() == ((TElX11ForwardSSHTunnel)FTunnelList.GetTunnels(I)).TElX11ForwardSSHTunnel$Target$public$getter$723())) 
								{
									this.DoTunnelError(FTunnelList.GetTunnels(I), 705, null);
									break;
								}
							} 
							while (0 != i - I);

						}

						// After the error is reported, setup still goes on with the establish step
						// for the tunnel's type; other tunnel types do nothing.
						if (!(Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElShellSSHTunnel)) 
						{
							if (!(Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElCommandSSHTunnel)) 
							{
								if (!(Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElSubsystemSSHTunnel)) 
								{
									if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElX11ForwardSSHTunnel) 
									{
										this.SSH2EstablishX11(Conn);
									}
								} 
								else 
								{
									this.SSH2EstablishSubsystem(Conn);
								}
							} 
							else 
							{
								this.SSH2EstablishCommand(Conn);
							}
						} 
						else 
						{
							this.SSH2EstablishShell(Conn);
						}

						break;
				}
			} 
			else 
			{
				// A failure for a channel number with no connection is treated as a malformed
				// packet.
				this.DoError(6);
				this.CloseByError("Invalid packet");
			}
		} 
		catch(Throwable ex)
		{
			this.DoError(6);
			this.CloseByError("Invalid packet");
		}

	}

	/**
	 * Delivers channel data to its connection after checking the length and charging the receive
	 * window.
	 */
	protected final void SSH2ParseServerChannelData(byte[] Buffer, int Size) 
	{
		byte[] LTmpBuf;
		int Ch;
		int Len;
		TElSSHClientTunnelConnection Conn;
		LTmpBuf = new byte[0];
		try 
		{
			Ch = SBSSHUtils.ReadLength(Buffer, 1, Size);
		} 
		catch(Throwable e) {
			this.DoError(6);
			this.CloseByError("Invalid packet");
			return;
		}

		Conn = this.SSH1GetTunnelConnectionByLocalChannel(Ch);
		if (Conn != null) 
		{
			try 
			{
				// The data length follows the channel at offset 5, and the bytes themselves start
				// at offset 9.
				Len = SBSSHUtils.ReadLength(Buffer, 5, Size);
			} 
			catch(Throwable e) 
			{
				this.DoError(6);
				this.CloseByError("Invalid packet");
				return;
			}

			// The data must fit inside the packet: with Size 20, Len may be at most 11, since 9
			// bytes come before it.
			if ((Len < 0) || (Len > Size - 9)) 
			{
				this.DoError(6);
				this.CloseByError("Invalid packet");
				return;
			}

			// Each received byte uses up receive window. For example, with window 20000, Len 5000
			// and FMinWindowSize 16384, the window falls to 15000, so it is raised by
			// FDefaultWindowSize and the same amount is granted to the server.
			Conn.SetLocalWindowSize(Conn.GetLocalWindowSize() - Len);
			if (Conn.GetLocalWindowSize() < FMinWindowSize) 
			{
				Conn.SetLocalWindowSize(Conn.GetLocalWindowSize() + FDefaultWindowSize);
				this.SSH2SendChannelWindowAdjust(Conn.GetRemoteChannel(), FDefaultWindowSize);
			}

			if (Conn != null) 
			{
				// Copies exactly Len bytes into a fresh array, so the handler does not see the
				// rest of the packet.
				LTmpBuf = (byte[])(system.fpc_setlength_dynarr_generic(LTmpBuf, new byte[Len], false, true));
				SBUtils.Move(Buffer, 9, LTmpBuf, 0, Len);
				Conn.DoData(LTmpBuf);
			}
		}
		else
		{
			this.DoError(6);
			this.CloseByError("Invalid packet");
		}

	}

	/**
	 * Same flow as channel data, with a four-byte data type code between the channel and the
	 * length, so the bytes start at offset 13.
	 */
	protected final void SSH2ParseServerChannelExtendedData(byte[] Buffer, int Size)
	{
		byte[] LTmpBuf;
		int Ch;
		int DataType;
		int Len;
		TElSSHClientTunnelConnection Conn;
		LTmpBuf = new byte[0];
		try
		{
			Ch = SBSSHUtils.ReadLength(Buffer, 1, Size);
		}
		catch(Throwable e) 
		{
			this.DoError(6);
			this.CloseByError("Invalid packet");
			return;
		}

		Conn = this.SSH1GetTunnelConnectionByLocalChannel(Ch);
		if (Conn != null) 
		{
			try 
			{
				DataType = SBSSHUtils.ReadLength(Buffer, 5, Size);
				Len = SBSSHUtils.ReadLength(Buffer, 9, Size);
			} 
			catch(Throwable e) 
			{
				this.DoError(6);
				this.CloseByError("Invalid packet");
				return;
			}

			// Thirteen header bytes come before the data, so Len may be at most Size - 13.
			if ((Len < 0) || (Len > Size - 13)) 
			{
				this.DoError(6);
				this.CloseByError("Invalid packet");
				return;
			}

			Conn.SetLocalWindowSize(Conn.GetLocalWindowSize() - Len);
			if (Conn.GetLocalWindowSize() < FMinWindowSize) 
			{
				Conn.SetLocalWindowSize(Conn.GetLocalWindowSize() + FDefaultWindowSize);
				this.SSH2SendChannelWindowAdjust(Conn.GetRemoteChannel(), FDefaultWindowSize);
			}

			if (Conn != null) 
			{
				// The type code is stored on the connection before the handler runs, so the
				// handler can read it.
				Conn.FExtDataType = DataType;
				LTmpBuf = (byte[])(system.fpc_setlength_dynarr_generic(LTmpBuf, new byte[Len], false, true));
				SBUtils.Move(Buffer, 13, LTmpBuf, 0, Len);
				Conn.DoExtendedData(LTmpBuf);
			}
		}
		else
		{
			this.DoError(6);
			this.CloseByError("Invalid packet");
		}

	}

	/**
	 * Handles a channel open started by the server. Only the forwarded-tcpip and x11 channel types
	 * are acted on; any other type passes through with no action here.
	 */
	protected final void SSH2ParseServerChannelOpen(byte[] Buffer, int Size) 
	{
		byte[] Str;
		byte[] Addr;
		int Port;
		byte[] OrigIP;
		int Index;
		TElCustomSSHTunnel Tunnel;
		TElSSHClientTunnelConnection Conn;
		TElSSHClientTunnelConnection[] connections;
		int RemChannel;
		int WinSize;
		int MaxPacketSize;
		Str = new byte[0];
		Addr = new byte[0];
		OrigIP = new byte[0];
		try 
		{
			// The channel type string has a length prefix, so the later fields shift by its
			// length. With "x11" (3 bytes), the sender channel is at 8, the window size at 12 and
			// the maximum packet size at 16, and Index ends at 20, where the type-specific fields
			// begin.
			Str = SBSSHUtils.ReadBuffer(Buffer, 1, Size);
			RemChannel = SBSSHUtils.ReadLength(Buffer, 5 + (Str != null ? Str.length : 0), Size);
			Index = 9 + (Str != null ? Str.length : 0);
			WinSize = SBSSHUtils.ReadLength(Buffer, Index, Size);
			Index += 4;
			MaxPacketSize = SBSSHUtils.ReadLength(Buffer, Index, Size);
			Index += 4;
		} 
		catch(Throwable e) 
		{
			this.DoError(6);
			this.CloseByError("Invalid packet");
			return;
		}

		Tunnel = null;
		Conn = null;
		if (SBUtils.CompareContent(Str, "forwarded-tcpip")) 
		{
			try 
			{
				// forwarded-tcpip carries the connected address, its port and the originator
				// address; only the port is used below to pick a tunnel.
				Addr = SBSSHUtils.ReadBuffer(Buffer, Index, Size);
				Index += 4 + (Addr != null ? Addr.length : 0);
				Port = SBSSHUtils.ReadLength(Buffer, Index, Size);
				Index += 4;
				OrigIP = SBSSHUtils.ReadBuffer(Buffer, Index, Size);
			} 
			catch(Throwable e) 
			{
				this.DoError(6);
				this.CloseByError("Invalid packet");
				return;
			}

			Tunnel = null;
			Conn = null;
			if (this.FTunnelList != null) 
			{
				int i = this.FTunnelList.GetCount() - 1;
				Index = 0;
				if (i >= Index) 
				{
					Index--;
					do 
					{
						Index++;
						// The first remote port forwarding tunnel whose requested Port or
						// BoundPort equals the connected port is chosen.
						if ((FTunnelList.GetTunnels(Index) instanceof TElRemotePortForwardSSHTunnel) && ((((TElRemotePortForwardSSHTunnel)FTunnelList.GetTunnels(Index)).TElRemotePortForwardSSHTunnel$Port$public$getter$606() == Port) || (((TElRemotePortForwardSSHTunnel)FTunnelList.GetTunnels(Index)).TElRemotePortForwardSSHTunnel$BoundPort$public$getter$616() == Port))) 
						{
							Tunnel = FTunnelList.GetTunnels(Index);
							break;
						}
					} 
					while (0 != i - Index);

				}

			}

			if (Tunnel != null) 
			{
				// SSH2CreateChannel returns the new connection through the one-element array.
				connections = new TElSSHClientTunnelConnection[] {Conn};
				SSH2CreateChannel(Tunnel, connections);
				Conn = connections[0];
				Conn.SetRemoteChannel(RemChannel);
				Conn.SetWindowSize(WinSize);
				// The receive window is fixed at 32768 here, apart from FDefaultWindowSize, and
				// the same value is confirmed as both the initial window and the maximum packet
				// size.
				Conn.SetLocalWindowSize(32768);
				Conn.SetMaxPacketSize(MaxPacketSize);
				this.SSH2SendChannelOpenConfirmation(Conn.GetRemoteChannel(), Conn.GetLocalChannel(), 32768, 32768);
				// The tunnel is told about the connection only after the confirmation is sent.
				Tunnel.DoOpen(Conn);
			}
		} 
		else 
		{
			if (SBUtils.CompareContent(Str, "x11")) 
			{
				try 
				{
					// x11 carries the originator address and port, and neither one selects the
					// tunnel.
					OrigIP = SBSSHUtils.ReadBuffer(Buffer, Index, Size);
					Index += 4 + (OrigIP != null ? OrigIP.length : 0);
					Port = SBSSHUtils.ReadLength(Buffer, Index, Size);
				} 
				catch(Throwable e) 
				{
					this.DoError(6);
					this.CloseByError("Invalid packet");
					return;
				}

				Tunnel = null;
				Conn = null;
				if (this.FTunnelList != null) 
				{
					int i = this.FTunnelList.GetCount() - 1;
					Index = 0;
					if (i >= Index) 
					{
						Index--;
						do 
						{
							Index++;
							// The first X11 forwarding tunnel in the list takes every incoming x11
							// channel.
							if (FTunnelList.GetTunnels(Index) instanceof TElX11ForwardSSHTunnel) 
							{
								Tunnel = FTunnelList.GetTunnels(Index);
								break;
							}
						} 
						while (0 != i - Index);

					}

				}

				// An x11 open with no X11 tunnel configured ends the session with error 200.
				if (Tunnel == null) 
				{
					this.DoError(200);
					this.CloseByError("Internal error");
				} 
				else 
				{
					connections = new TElSSHClientTunnelConnection[] {Conn};
					SSH2CreateChannel(Tunnel, connections);
					Conn = connections[0];
					Conn.SetRemoteChannel(RemChannel);
					Conn.SetWindowSize(WinSize);
					Conn.SetLocalWindowSize(32768);
					this.SSH2SendChannelOpenConfirmation(Conn.GetRemoteChannel(), Conn.GetLocalChannel(), 32768, 32768);
					Tunnel.DoOpen(Conn);
				}
			}
		}

	}

	/**
	 * Handles the server refusing a channel this client opened. The connection is removed from the
	 * channel list and from its tunnel, and the tunnel receives the server's reason code.
	 */
	protected final void SSH2ParseServerChannelOpenFailure(byte[] Buffer, int Size) 
	{
		int LocCh;
		int ReasonCode;
		byte[] Info;
		TElSSHClientTunnelConnection Conn;
		Info = new byte[0];
		try 
		{
			LocCh = SBSSHUtils.ReadLength(Buffer, 1, Size);
			ReasonCode = SBSSHUtils.ReadLength(Buffer, 5, Size);
			// Fields are the local channel at 1, the reason code at 5, and a length-prefixed
			// description at 9, whose text is kept in FErrorString.
			Info = SBSSHUtils.ReadBuffer(Buffer, 9, Size);
			if ((Info != null ? Info.length : 0) > 0) 
			{
				this.DoDataDebug(Info);
			}

			FErrorString = this.DecodeString(Info);
			Conn = this.SSH1GetTunnelConnectionByLocalChannel(LocCh);
			if (Conn == null) 
			{
				this.DoError(6);
				this.CloseByError("Invalid packet");
			} 
			else 
			{
				FChannels.remove(Conn);
				Conn.TElSSHTunnelConnection$Tunnel$public$getter$350().RemoveConnection(Conn);
				Conn.TElSSHTunnelConnection$Tunnel$public$getter$350().DoError(ReasonCode, Conn.TElSSHTunnelConnection$Data$public$getter$354());
				// A locked connection is still in use elsewhere, so it is only marked dirty
				// instead of being freed now.
				if (!Conn.FLockFlag) 
				{
					Object[] os = new Object[1];
					os[0] = Conn;
					SBUtils.FreeAndNil(os);
					Conn = (TElSSHClientTunnelConnection)os[0];
				} 
				else 
				{
					Conn.FDirtyFlag = true;
				}
			}
		} 
		catch(Throwable e) 
		{
			this.DoError(6);
			this.CloseByError("Invalid packet");
			return;
		}

	}

	/**
	 * On end of data from the server, this side closes the channel once. The LocalChannelClosed
	 * flag stops a later close message from sending a second close.
	 */
	protected final void SSH2ParseServerChannelEOF(byte[] Buffer, int Size) 
	{
		int LocCh;
		TElSSHClientTunnelConnection Conn;
		try 
		{
			LocCh = SBSSHUtils.ReadLength(Buffer, 1, Size);
		} 
		catch(Throwable e) 
		{
			this.DoError(6);
			this.CloseByError("Invalid packet");
			return;
		}

		Conn = this.SSH1GetTunnelConnectionByLocalChannel(LocCh);
		if (Conn != null) 
		{
			if (!Conn.GetLocalChannelClosed()) 
			{
				this.SSH2SendChannelClose(Conn.GetRemoteChannel());
				Conn.SetLocalChannelClosed(true);
			}
		} 
		else 
		{
			this.DoError(6);
			this.CloseByError("Invalid packet");
		}

	}

	/**
	 * Handles the server closing a channel. It answers with a close if none was sent yet and
	 * destroys the connection. For a command tunnel with commands left, it starts the next command
	 * on a new session channel.
	 */
	protected final void SSH2ParseServerChannelClose(byte[] Buffer, int Size) 
	{
		int LocCh;
		TElSSHClientTunnelConnection Conn;
		TElSSHClientTunnelConnection[] connections;
		TElCommandSSHTunnel CmdTunnel;
		TObject CmdData;
		try 
		{
			LocCh = SBSSHUtils.ReadLength(Buffer, 1, Size);
		} 
		catch(Throwable e) 
		{
			this.DoError(6);
			this.CloseByError("Invalid packet");
			return;
		}

		Conn = this.SSH1GetTunnelConnectionByLocalChannel(LocCh);
		if (Conn != null) 
		{
			Conn.SetRemoteChannelClosed(true);
			if (!Conn.GetLocalChannelClosed()) 
			{
				this.SSH2SendChannelClose(Conn.GetRemoteChannel());
				Conn.SetLocalChannelClosed(true);
			}

			// The tunnel and Data are captured before the connection is destroyed, because the
			// next command's connection reuses the same Data.
			if (!(Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElCommandSSHTunnel)) 
			{
				CmdTunnel = null;
				CmdData = null;
			} 
			else 
			{
				CmdTunnel = (TElCommandSSHTunnel)(Conn.TElSSHTunnelConnection$Tunnel$public$getter$350());
				CmdData = Conn.TElSSHTunnelConnection$Data$public$getter$354();
			}

			// Another command follows when Count - 1 > ActiveCommand: with 3 commands and index 1
			// it goes on to index 2, and at index 2 it stops. The same test is passed to
			// SSH2DestroyChannel.
			this.SSH2DestroyChannel(Conn, (CmdTunnel != null) && (CmdTunnel.TElCommandSSHTunnel$Commands$public$getter$549().GetCount() - 1 > CmdTunnel.TElCommandSSHTunnel$ActiveCommand$public$getter$552()));
			if ((CmdTunnel != null) && (CmdTunnel.TElCommandSSHTunnel$Commands$public$getter$549().GetCount() - 1 > CmdTunnel.TElCommandSSHTunnel$ActiveCommand$public$getter$552())) 
			{
				CmdTunnel.SetActiveCommand(CmdTunnel.TElCommandSSHTunnel$ActiveCommand$public$getter$552() + 1);
				Conn = null;
				connections = new TElSSHClientTunnelConnection[] {Conn};
				SSH2CreateChannel(CmdTunnel, connections);
				Conn = connections[0];
				Conn.TElSSHTunnelConnection$Data$public$setter$355(CmdData);
				// Only the session open request is sent here.
				this.SSH2SendChannelOpenSession(Conn.GetLocalChannel());
			}
		}

	}

	/**
	 * Handles a channel request from the server. exit-status and exit-signal record how the remote
	 * process ended, and every other request name is refused. When the want-reply flag B1 is set,
	 * a success or failure reply goes back, and a request for an unknown channel ends the session
	 * with error 102.
	 */
	protected final void SSH2ParseServerChannelRequest(byte[] Buffer, int Size) 
	{
		int LocCh;
		byte[] S;
		byte[] Signal;
		boolean B1;
		TElSSHClientTunnelConnection Conn;
		boolean Succ;
		int Index;
		int ExitStatus;
		Signal = new byte[0];
		S = new byte[0];
		try 
		{
			LocCh = SBSSHUtils.ReadLength(Buffer, 1, Size);
			S = SBSSHUtils.ReadBuffer(Buffer, 5, Size);
			// The want-reply flag sits right after the request name: for "exit-status" (11 bytes)
			// it is at 20, and the status word starts at 21.
			B1 = SBSSHUtils.ReadBoolean(Buffer, 9 + (S != null ? S.length : 0), Size);
		} 
		catch(Throwable e) 
		{
			this.DoError(6);
			this.CloseByError("Invalid packet");
			return;
		}

        Succ = true;
        if (SBUtils.CompareContent(S, "exit-status")) 
        {
            try
            {
                if (B1) 
                {
                    RaiseSpecException();
                }

                ExitStatus = SBSSHUtils.ReadLength(Buffer, 10 + (S != null ? S.length : 0), Size);
            } 
            catch(Throwable e)
            {
                this.DoError(6);
                this.CloseByError("Invalid packet");
                return;
            }

            // An exit status for an unknown channel is dropped without an error.
            Conn = this.SSH1GetTunnelConnectionByLocalChannel(LocCh);
            if (Conn != null) 
            {
                Conn.SetExitStatus(ExitStatus);
                Conn.SetCloseType(TSSHCloseType.ctReturn);
            }
        }
        else 
        {
            if (SBUtils.CompareContent(S, "exit-signal")) 
            {
                try 
                {
                    if (B1) 
                    {
                        RaiseSpecException();
                    }

                    // exit-signal carries a signal name, then a boolean that is read but not used,
                    // then an error message string.
                    Signal = SBSSHUtils.ReadBuffer(Buffer, 10 + (S != null ? S.length : 0), Size);
                } 
                catch(Throwable e) 
                {
                    this.DoError(6);
                    this.CloseByError("Invalid packet");
                    return;
                }

                Index = 10 + (S != null ? S.length : 0) + 4 + (Signal != null ? Signal.length : 0);
                SBSSHUtils.ReadBoolean(Buffer, Index, Size);
                Index++;
                // A missing or unreadable message is accepted and becomes empty text.
                try 
                {
                    S = SBSSHUtils.ReadBuffer(Buffer, Index, Size);
                } 
                catch(Throwable e) 
                {
                    S = new byte[0];
                }

                Conn = this.SSH1GetTunnelConnectionByLocalChannel(LocCh);
                if (Conn != null) 
                {
                    // When ended by a signal, the exit status is set to 0 and the close type to
                    // ctSignal.
                    Conn.SetExitStatus(0);
                    Conn.SetExitSignal(SBStrUtils.DefEncodingToStr(Signal));
                    Conn.SetExitMessage(this.DecodeString(S));
                    Conn.SetCloseType(TSSHCloseType.ctSignal);
                }

            }
            else
            {
                // Both branches refuse the request, so any name other than the two above is
                // answered with failure when a reply is wanted.
                if (SBUtils.CompareContent(S, "keepalive@openssh.com")) 
                {
                    Succ = false;
                }
                else
                {
                    Succ = false;
                }

            }

        }

        // This is reached with B1 set only for refused requests, since a wanted reply on
        // exit-status or exit-signal leaves earlier as an invalid packet.
        if (B1) 
        {
            Conn = this.SSH1GetTunnelConnectionByLocalChannel(LocCh);
            if (Conn == null) 
            {
                this.DoError(102);
                this.CloseByError("Invalid packet");
            } 
            else 
            {
                if (!Succ) 
                {
                    this.SSH2SendChannelFailure(Conn.GetRemoteChannel());
                } 
                else 
                {
                    this.SSH2SendChannelSuccess(Conn.GetRemoteChannel());
                }
            }
        }

    }

	// Thrown when a reply is wanted for exit-status/exit-signal; caught by the caller as an invalid packet
	public static final void RaiseSpecException() 
	{
        try
        {
            throw new EElSSHSilentException("Internally used and handled exception. Please ignore.");
        }
        catch  (Throwable caught)
        {
            throw rethrow$(caught);
        }

    }


}
