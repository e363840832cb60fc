/*
 * Builds SSH2 connection-layer messages for the client and sends them: channel requests (shell,
 * exec, subsystem, X11, signal, env, window-change, keepalive), channel open replies, close, EOF,
 * window adjust, data and TCP/IP forwarding global requests. Every sender writes the message type
 * byte at FOutBuffer[5], serializes its fields into a temporary buffer with the SBSSHUtils
 * writers, copies them to FOutBuffer from index 6, and passes the type byte plus field length to
 * SSH2SendOnTransportLayer. Channel teardown, authentication start and bulk data sending also
 * update the shared channel list and counters inherited from TElSSHClass.
 */
package ObnoRix.SSHClient;
import ObnoRix.Base.SBRandom;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElStringList;
import ObnoRix.SSHCommon.SBSSHUtils;
import ObnoRix.SSHCommon.TElSSHClass;
import org.freepascal.rtl.system;

public class TElSSHClient extends TElSSHClass {

	/**
	 * When set, SSH2SendTunnelData caps each data chunk at 34000 bytes in addition to the usual
	 * limits.
	 */
	protected boolean FIsTectia;
	/**
	 * Reset to zero each time client authentication starts.
	 */
	protected int FAuthAttemptsDone;
	// Characters the faked X11 cookie is drawn from
	static byte[] SSH2SendChannelRequestX11$$296$HexAlphabet;

	/**
	 * Sends a "shell" channel request with want-reply true, so the server is asked to confirm or
	 * reject it.
	 */
	protected final void SSH2SendChannelRequestShell(int Channel) {
		byte[] Tmp = new byte[0];
		// Type 98 is the SSH channel request message; the fields that follow start at index 6.
		FOutBuffer[5] = 98;
		Tmp = SBSSHUtils.WriteUINT32(Channel);
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("shell"), false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteBoolean(true));
		SBUtils.Move(Tmp, 0, FOutBuffer, 6, ((int)(Tmp == null ? 0l: Tmp.length)));
		// The length passed counts the type byte plus the serialized fields, so a 20-byte Tmp
		// gives 21.
		SSH2SendOnTransportLayer((int) (1 + (Tmp == null ? 0l: Tmp.length)));
	}

	/**
	 * Same as the shell request, plus the command, which is turned into bytes by EncodeString
	 * before being length-prefixed.
	 */
	protected final void SSH2SendChannelRequestExec(int Channel, String Command) {
		byte[] Tmp = new byte[0];
		FOutBuffer[5] = 98;
		Tmp = SBSSHUtils.WriteUINT32(Channel);
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("exec"), false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteBoolean(true));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(this.EncodeString(Command), false));
		SBUtils.Move(Tmp, 0, FOutBuffer, 6, ((int)(Tmp == null ? 0l: Tmp.length)));
		SSH2SendOnTransportLayer((int) (1 + (Tmp == null ? 0l: Tmp.length)));
	}

	/**
	 * The keepalive request is sent with want-reply false, so no answer is requested from the
	 * server.
	 */
	protected final void SSH2SendChannelRequestKeepAlive(int Channel) {
		byte[] Tmp = new byte[0];
		FOutBuffer[5] = 98;
		Tmp = SBSSHUtils.WriteUINT32(Channel);
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("keepalive@openssh.com"), false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteBoolean(false));
		SBUtils.Move(Tmp, 0, FOutBuffer, 6, ((int)(Tmp == null ? 0l: Tmp.length)));
		SSH2SendOnTransportLayer((int) (1 + (Tmp == null ? 0l: Tmp.length)));
	}

	protected final void SSH2SendChannelRequestSubsystem(int Channel, byte[] SubSystem) {
		byte[] Tmp = new byte[0];
		FOutBuffer[5] = 98;
		Tmp = SBSSHUtils.WriteUINT32(Channel);
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("subsystem"), false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteBoolean(true));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SubSystem, false));
		SBUtils.Move(Tmp, 0, FOutBuffer, 6, ((int)(Tmp == null ? 0l: Tmp.length)));
		SSH2SendOnTransportLayer((int) (1 + (Tmp == null ? 0l: Tmp.length)));
	}

	/**
	 * Asks for X11 forwarding on the channel, sending a freshly generated 32-character random
	 * cookie rather than a caller-supplied one; the cookie is not kept after the call.
	 */
	protected final void SSH2SendChannelRequestX11(int Channel, byte[] AuthProto, int ScreenNumber) {
		byte[] Tmp = new byte[0];
		byte[] FakedCookie = new byte[0];
		int I = 0;
		FOutBuffer[5] = 98;
		FakedCookie = (byte[]) system.fpc_setlength_dynarr_generic(FakedCookie, new byte[32], false, true);
		Tmp = new byte[0];
		// Fill the 32-byte faked cookie with random characters from the alphabet
		I--;
		do {
			I++;
			FakedCookie[I] = ((byte)(SSH2SendChannelRequestX11$$296$HexAlphabet[SBRandom.SBRndGenerate(16)] & 0xFF));
		} while (!(I == 31));
		Tmp = SBSSHUtils.WriteUINT32(Channel);
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("x11-req"), false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteBoolean(true));
		// The single-connection flag is false, so more than one X11 connection may be forwarded.
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteBoolean(false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(AuthProto, false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(FakedCookie, false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(ScreenNumber));
		SBUtils.Move(Tmp, 0, FOutBuffer, 6, ((int)(Tmp == null ? 0l: Tmp.length)));
		SSH2SendOnTransportLayer((int) (1 + (Tmp == null ? 0l: Tmp.length)));
	}

	/**
	 * Signal and env requests both go with want-reply false.
	 */
	protected final void SSH2SendChannelRequestSignal(int Channel, byte[] Signal) {
		byte[] Tmp = new byte[0];
		FOutBuffer[5] = 98;
		Tmp = SBSSHUtils.WriteUINT32(Channel);
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("signal"), false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteBoolean(false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(Signal, false));
		SBUtils.Move(Tmp, 0, FOutBuffer, 6, ((int)(Tmp == null ? 0l: Tmp.length)));
		SSH2SendOnTransportLayer((int) (1 + (Tmp == null ? 0l: Tmp.length)));
	}

	protected final void SSH2SendChannelRequestEnv(int Channel, byte[] VarName, byte[] VarValue) {
		byte[] Tmp = new byte[0];
		FOutBuffer[5] = 98;
		Tmp = SBSSHUtils.WriteUINT32(Channel);
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("env"), false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteBoolean(false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(VarName, false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(VarValue, false));
		SBUtils.Move(Tmp, 0, FOutBuffer, 6, ((int)(Tmp == null ? 0l: Tmp.length)));
		SSH2SendOnTransportLayer((int) (1 + (Tmp == null ? 0l: Tmp.length)));
	}

	/**
	 * Channel close (type 97) carries only the 4-byte channel number, so the transport length is
	 * fixed at 5.
	 */
	protected final void SSH2SendChannelClose(int Channel) {
		byte[] Tmp = new byte[0];
		FOutBuffer[5] = 97;
		Tmp = SBSSHUtils.WriteUINT32(Channel);
		SBUtils.Move(Tmp, 0, FOutBuffer, 6, 4);
		SSH2SendOnTransportLayer(5);
	}

	/**
	 * Type 91 reply to a server-opened channel; field order is recipient (remote) channel, our
	 * local channel, initial window, then maximum packet size.
	 */
	protected final void SSH2SendChannelOpenConfirmation(int RemoteChannel, int LocalChannel, int WinSize, int MaxPacketSize) {
		byte[] Tmp = new byte[0];
		FOutBuffer[5] = 91;
		Tmp = SBSSHUtils.WriteUINT32(RemoteChannel);
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(LocalChannel));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(WinSize));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(MaxPacketSize));
		SBUtils.Move(Tmp, 0, FOutBuffer, 6, ((int)(Tmp == null ? 0l: Tmp.length)));
		SSH2SendOnTransportLayer((int) (1 + (Tmp == null ? 0l: Tmp.length)));
	}

	/**
	 * Type 92 reply refusing a server-opened channel, with reason code, comment and language tag.
	 */
	protected final void SSH2SendChannelOpenFailure(int RemoteChannel, int ReasonCode, byte[] Comment, byte[] LanguageTag) {
		byte[] Tmp = new byte[0];
		FOutBuffer[5] = 92;
		Tmp = SBSSHUtils.WriteUINT32(RemoteChannel);
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(ReasonCode));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(Comment, false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(LanguageTag, false));
		SBUtils.Move(Tmp, 0, FOutBuffer, 6, ((int)(Tmp == null ? 0l: Tmp.length)));
		SSH2SendOnTransportLayer((int) (1 + (Tmp == null ? 0l: Tmp.length)));
	}

	/**
	 * EOF (type 96) uses the same fixed 5-byte layout as close.
	 */
	protected final void SSH2SendChannelEOF(int RemoteChannel) {
		byte[] Tmp = new byte[0];
		FOutBuffer[5] = 96;
		Tmp = SBSSHUtils.WriteUINT32(RemoteChannel);
		SBUtils.Move(Tmp, 0, FOutBuffer, 6, 4);
		SSH2SendOnTransportLayer(5);
	}

	/**
	 * Window adjust (type 93) is always 9 bytes: type, channel and the number of bytes to add to
	 * the window.
	 */
	protected final void SSH2SendChannelWindowAdjust(int RemoteChannel, int WinSize) {
		byte[] Tmp = new byte[0];
		FOutBuffer[5] = 93;
		Tmp = SBSSHUtils.WriteUINT32(RemoteChannel);
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(WinSize));
		SBUtils.Move(Tmp, 0, FOutBuffer, 6, 8);
		SSH2SendOnTransportLayer(9);
	}

	/**
	 * Informs the server of a new terminal size in columns, rows and pixel width and height; no
	 * reply is requested.
	 */
	protected final void SSH2SendChannelRequestWindowChange(int RemoteChannel, int Cols, int Rows, int Width, int Height) {
		byte[] Tmp = new byte[0];
		FOutBuffer[5] = 98;
		Tmp = SBSSHUtils.WriteUINT32(RemoteChannel);
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("window-change"), false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteBoolean(false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(Cols));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(Rows));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(Width));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(Height));
		SBUtils.Move(Tmp, 0, FOutBuffer, 6, ((int)(Tmp == null ? 0l: Tmp.length)));
		SSH2SendOnTransportLayer((int) (1 + (Tmp == null ? 0l: Tmp.length)));
	}

	protected final void SSH2SendGlobalRequestTcpIpForward(byte[] Addr, short PortShort) {
		// Widens the signed short to its unsigned value, so a PortShort of -1 is written as 65535
		// and 8080 stays 8080.
		int Port = PortShort & 0xffff;
		byte[] Tmp = new byte[0];
		// Type 80 is the SSH global request; it has no channel number, so the request name comes
		// first.
		FOutBuffer[5] = 80;
		Tmp = SBSSHUtils.WriteString(SBUtils.BytesOfString("tcpip-forward"), false);
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteBoolean(true));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(Addr, false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(Port));
		SBUtils.Move(Tmp, 0, FOutBuffer, 6, ((int)(Tmp == null ? 0l: Tmp.length)));
		SSH2SendOnTransportLayer((int) (1 + (Tmp == null ? 0l: Tmp.length)));
	}

	/**
	 * Cancel request uses want-reply false, unlike the forward request above.
	 */
	protected final void SSH2SendGlobalRequestCancelTcpIpForward(byte[] Addr, short PortShort) {
		int Port = PortShort & 0xffff;
		byte[] Tmp = new byte[0];
		FOutBuffer[5] = 80;
		Tmp = SBSSHUtils.WriteString(SBUtils.BytesOfString("cancel-tcpip-forward"), false);
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteBoolean(false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(Addr, false));
		Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(Port));
		SBUtils.Move(Tmp, 0, FOutBuffer, 6, ((int)(Tmp == null ? 0l: Tmp.length)));
		SSH2SendOnTransportLayer((int) (1 + (Tmp == null ? 0l: Tmp.length)));
	}

	/**
	 * Closes and frees one tunnel connection, then may close the whole SSH connection once no
	 * channels remain.
	 */
	protected final void SSH2DestroyChannel(TElSSHClientTunnelConnection Conn, boolean KeepConnection) {
		if ( Conn != null )
		{
			// Close is notified before the connection is removed from FChannels and its tunnel,
			// and Free comes last because the earlier steps still use Conn.
			Conn.DoClose(Conn.GetCloseType());
			FChannels.remove(Conn);
			Conn.TElSSHTunnelConnection$Tunnel$public$getter$350().RemoveConnection(Conn);
			Conn.Free();
		}

		// This check runs even when Conn is null, so a call with null can still close an idle
		// connection.
		if ( FCloseIfNoActiveTunnels && (FChannels.GetCount() == 0) )
		{
			if ( !KeepConnection )
				DoCloseConnection();
		}
	}

	/**
	 * Resets key index, enabled-method mask and attempt counter before the first "none" request,
	 * so a restarted authentication does not carry state from a previous one.
	 */
	protected final void SSH2StartClientAuthentication() {
		FSSH2LastKeyIndex = 0;
		// -1 sets every bit of the mask.
		FSSH2EnabledAuthTypes = -1;
		FAuthAttemptsDone = 0;
		SSH2SendUserauthRequestNone();
	}

	/**
	 * Splits the data into channel data messages that respect the peer's maximum packet size and
	 * the local caps.
	 */
	protected final void SSH2SendTunnelData(int RemoteChannel, byte[] Buffer, int Offset, int Size) {
		int Len = 0;
		byte[] Tmp = new byte[0];
		TElSSHClientTunnelConnection Conn = SSH1GetTunnelConnectionByRemoteChannel(RemoteChannel);
		int Ptr = 0;
		while ( Size > 0 ) 
		{
			// Example: Size 100000 with a max packet size of 32768 gives chunks of 32768, 32768,
			// 32768 and 1696.
			Len = (int) SBUtils.Min((long)Conn.GetMaxPacketSize(), (long)Size);
			if ( FIsTectia )
				Len = (int) SBUtils.Min(34000L, Len);
			// This cap applies whether or not FIsTectia is set.
			Len = (int) SBUtils.Min(Len, 131944L);
			FOutBuffer[5] = 94;
			Tmp = SBSSHUtils.WriteUINT32(RemoteChannel);
			Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(Len));
			SBUtils.Move(Tmp, 0, FOutBuffer, 6, 8);
			// Data is copied after the 8-byte header of channel number and length, which sits at
			// indices 6 to 13.
			SBUtils.Move(Buffer, Offset + Ptr, FOutBuffer, 14, Len);
			// Type byte plus the 8-byte header plus the chunk.
			SSH2SendOnTransportLayer(9 + Len);
			Ptr += Len;
			Size -= Len;
		}
	}

	/**
	 * Sends one env request per list entry in list order; an empty list sends nothing.
	 */
	protected final void SSH2SendEnvironment(int RemoteChannel, TElStringList Environment) {
		int I = 0;
		byte[] N = new byte[0];
		byte[] V = new byte[0];
		for ( I = 0; I <= (Environment.GetCount() - 1); I++ )
		{
			N = EncodeString(Environment.Name(I));
			// The value is looked up by the entry's name, not by index, and both are encoded with
			// EncodeString.
			V = EncodeString(Environment.Value(Environment.Name(I)));
			SSH2SendChannelRequestEnv(RemoteChannel, N, V);
		}

	}

}
