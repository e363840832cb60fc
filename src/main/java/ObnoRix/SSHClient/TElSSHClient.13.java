/*
 * Handles the server messages that drive an SSH client's user authentication and channel setup,
 * parsing each from a buffer whose byte 0 is the message type, so fields start at offset 1. A
 * userauth failure updates the enabled auth-type bits and resumes authentication, while banner,
 * key-OK, keyboard-interactive and password-change messages feed user event handlers before
 * replying. On the channel side, an open confirmation stores the remote channel parameters and
 * starts the request for the tunnel's kind. Each later channel success moves the connection's
 * internal state on and starts the next interactive session. Any parse exception reports error 6
 * and closes the connection.
 */
package ObnoRix.SSHClient;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElStringList;
import ObnoRix.SSHCommon.SBSSHUtils;
import ObnoRix.SSHCommon.TElCommandSSHTunnel;
import ObnoRix.SSHCommon.TElCustomSSHTunnel;
import ObnoRix.SSHCommon.TElLocalPortForwardSSHTunnel;
import ObnoRix.SSHCommon.TElSSHClass;
import ObnoRix.SSHCommon.TElSSHKey;
import ObnoRix.SSHCommon.TElShellSSHTunnel;
import ObnoRix.SSHCommon.TElSubsystemSSHTunnel;
import ObnoRix.SSHCommon.TElX11ForwardSSHTunnel;
import ObnoRix.SSHCommon.TSSHAuthenticationKeyboardEvent;
import ObnoRix.SSHCommon.TSSHBannerEvent;
import ObnoRix.SSHCommon.TSSHPrivateKeyNeededEvent;
import org.freepascal.rtl.system;

//This class implements the SSH client.
public class TElSSHClient extends TElSSHClass
{
	/**
	 * When set, a command tunnel is opened right after its exec request is sent.
	 */
	protected boolean FIsPMPServer;
	protected TSSHPrivateKeyNeededEvent FOnPrivateKeyNeeded;
	/**
	 * Name and instruction of the last keyboard-interactive request, kept after the parse returns.
	 */
	protected String FKbdIntName, FKbdIntInstruction;
	/**
	 * Last auth-method list sent by the server, reused when a password change is declined.
	 */
	protected String FSSH2AuthTypesStr;
	/**
	 * FAuthAttemptsDone counts failures of the current method 4 or 16 and is reset to 0 once it
	 * reaches the FAuthAttempts limit.
	 */
	protected int FAuthAttempts, FAuthAttemptsDone;
	/**
	 * Highest priority found among the four known auth types in the first failure reply.
	 */
	protected int FCurrAuthPriority;
	// Auth method names as listed by the server, and the auth type bits matching them
	static String[] AuthTypeNames;
	static int[] AuthTypeConsts;
	
	/**
	 * A copy of the whole packet is kept in FSSH2UserauthServerAlgs before parsing.
	 */
	protected final void SSH2ParseServerUserauthFailure(byte[] Buffer, int Size)
	{
		String AuthTypes = "";
		int Index;
		boolean PartialSuccess;
		FSSH2UserauthServerAlgs = new byte[Size];
		SBUtils.Move(Buffer, 0, FSSH2UserauthServerAlgs, 0, Size);
		try {
			AuthTypes = SBSSHUtils.ReadString(Buffer, 1, Size);
			// The method list is an SSH string with a 4-byte length prefix, so the partial-success
			// flag follows at 1 + 4 + length; for "password" that gives 13.
			Index = 5 + (AuthTypes == null ? 0 : AuthTypes.length());
			PartialSuccess = SBSSHUtils.ReadBoolean(Buffer, Index, Size);
		} catch (Throwable e) {
			DoError(6);
			CloseByError("Invalid packet");
			return;
		}
		if (FSSH2LastUserauthMethod == 4 || FSSH2LastUserauthMethod == 16) {
			FAuthAttemptsDone++;
			// With FAuthAttempts 3, the third failure clears the method's bit so it is not offered
			// again.
			if (FAuthAttempts <= FAuthAttemptsDone) {
				FSSH2EnabledAuthTypes &= ~FSSH2LastUserauthMethod;
				FAuthAttemptsDone = 0;
			}
			// A partial success means the method was accepted but more are required, so no failure
			// event is raised.
			if (!PartialSuccess)
				DoAuthenticationFailed(FSSH2LastUserauthMethod);
		} else if (FSSH2LastUserauthMethod == 2 && (FKeyStorage == null || FKeyStorage.GetCount() < FSSH2LastKeyIndex)) {
			FSSH2EnabledAuthTypes &= ~2;
		} else if (FSSH2LastUserauthMethod == 8 && (FKeyStorage == null || FKeyStorage.GetCount() < FSSH2LastKeyIndex)) {
			FSSH2EnabledAuthTypes &= ~8;
		} else if (FSSH2LastUserauthMethod == -1) {
			int SupportedAuths = 0;
			FCurrAuthPriority = 0;
			int typeIndex = -1;
			// Indices 0 to 3 are read, so both tables need at least four entries. A type is
			// supported when its name occurs anywhere in the list, while the priority maximum
			// covers all four whether supported or not.
			do {
				typeIndex++;
				if (system.Pos(AuthTypeNames[typeIndex], AuthTypes) > 0)
					SupportedAuths |= AuthTypeConsts[typeIndex];
				if (GetAuthTypePriorities(AuthTypeConsts[typeIndex]) > FCurrAuthPriority)
					FCurrAuthPriority = GetAuthTypePriorities(AuthTypeConsts[typeIndex]);
			} while (!(typeIndex >= 3));
			DoAuthenticationStart(SupportedAuths);
		}
		FSSH2AuthTypesStr = AuthTypes;
		SSH2ContinueAuthentication(AuthTypes);
	}
	
	protected final void SSH2ParseServerUserauthBanner(byte[] Buffer, int Size)
	{
		byte[] Msg = {}, Lang = {};
		int Index;
		try {
			Index = 1;
			Msg = SBSSHUtils.ReadBuffer(Buffer, Index, Size);
			Index += ((Msg) == null ? 0 : Msg.length) + 4;
			Lang = SBSSHUtils.ReadBuffer(Buffer, Index, Size);
		} catch (Throwable e) {
			DoError(6);
			CloseByError("Invalid packet");
			return;
		}
		if (((TSSHBannerEvent) FOnBanner).method.code != null)
			((TSSHBannerEvent) FOnBanner).invoke(this, Msg, Lang);
	}
	
	/**
	 * FSSH2LastKeyIndex is 1-based, so key N is read from storage slot N-1; an index below 1 means
	 * no key was offered and the packet is rejected.
	 */
	protected final void SSH2ParseServerUserauthPKOK(byte[] Buffer, int Size)
	{
		if (FSSH2LastKeyIndex >= 1) {
			TElSSHKey Key = FKeyStorage.GetKeys(FSSH2LastKeyIndex - 1);
			boolean Succ;
			// A public-only key cannot sign, so the handler may load the private part; a true
			// result from it skips the key.
			if (!Key.TElSSHKey$IsPrivate$public$getter$125()) {
				if (((TSSHPrivateKeyNeededEvent) FOnPrivateKeyNeeded).method.code == null) {
					Succ = false;
				} else {
					boolean Skip = false;
					Skip = ((TSSHPrivateKeyNeededEvent) FOnPrivateKeyNeeded).invoke(this, Key);
					if (!Skip && Key.TElSSHKey$IsPrivate$public$getter$125())
						Succ = true;
					else
						Succ = false;
				}
			} else {
				Succ = true;
			}
			// Without a usable private key the same index goes back to SSH2EstablishAuthPublicKey;
			// otherwise the signed request is sent.
			if (!Succ)
				SSH2EstablishAuthPublicKey(FSSH2LastKeyIndex);
			else
				SSH2SendUserauthRequestPublickeySignature();
		} else {
			DoError(6);
			CloseByError("Invalid packet");
		}
	}
	
	/**
	 * Reads name, instruction and language as length-prefixed buffers, each advancing Index by
	 * length + 4, then a 4-byte prompt count.
	 */
	protected final void SSH2ParseServerUserauthInfoRequest(byte[] Buffer, int Size)
	{
		byte[] Name = {}, Instruction = {}, Lang = {}, Tmp = {};
		boolean[] Echo;
		int Index, Num;
		TElStringList Prompt, Response;
		Prompt = new TElStringList();
		Response = new TElStringList();
		Index = 1;
		try {
			Name = SBSSHUtils.ReadBuffer(Buffer, Index, Size);
			Index += ((Name) == null ? 0 : Name.length) + 4;
			FKbdIntName = DecodeString(Name);
			Instruction = SBSSHUtils.ReadBuffer(Buffer, Index, Size);
			Index += ((Instruction) == null ? 0 : Instruction.length) + 4;
			FKbdIntInstruction = DecodeString(Instruction);
			Lang = SBSSHUtils.ReadBuffer(Buffer, Index, Size);
			Index += ((Lang) == null ? 0 : Lang.length) + 4;
			Num = SBSSHUtils.ReadLength(Buffer, Index, Size);
		} catch (Throwable e) {
			DoError(6);
			CloseByError("Invalid packet");
			return;
		}
		Index += 4;
		// Each prompt needs at least a 4-byte length and a 1-byte echo flag, so the count is
		// capped at the remaining bytes divided by 5: with Size 30 and Index 20, at most 2
		// prompts.
		if (Num < 0 || Num > (Size - Index) / 5) {
			DoError(6);
			CloseByError("Invalid packet");
			return;
		}
		Echo = new boolean[Num];
		{
			int Last = Num - 1;
			for (int j = 0; j <= Last; j++) {
				try {
					Tmp = SBSSHUtils.ReadBuffer(Buffer, Index, Size);
					Index += ((Tmp) == null ? 0 : Tmp.length) + 4;
					boolean B1 = SBSSHUtils.ReadBoolean(Buffer, Index, Size);
					Index++;
					Prompt.Add(DecodeString(Tmp));
					Echo[j] = B1;
				} catch (Throwable e) {
					DoError(6);
					CloseByError("Invalid packet");
					return;
				}
			}
		}
		// Without a handler Response stays empty, and only the single-prompt case below gets an
		// answer.
		if (((TSSHAuthenticationKeyboardEvent) FOnAuthenticationKeyboard).method.code != null)
			((TSSHAuthenticationKeyboardEvent) FOnAuthenticationKeyboard).invoke(this, Prompt, Echo, Response);
		// A lone prompt left unanswered is filled with the stored password.
		if (Prompt.GetCount() == 1 && Response.GetCount() == 0)
			Response.Add(FPassword);
		SSH2SendUserauthInfoResponse(Response, Num);
	}
	
	protected final void SSH2ParseServerUserauthPasswdChangeReq(byte[] Buffer, int Size)
	{
		byte[] Prompt = {};
		String NewPass = "";
		String PromptStr = "";
		try {
			Prompt = SBSSHUtils.ReadBuffer(Buffer, 1, Size);
		} catch (Throwable e) {
			DoError(6);
			CloseByError("Invalid packet");
			return;
		}
		PromptStr = DecodeString(Prompt);
		// A one-element array lets the handler return the new password.
		String[] NewPassRef = new String[1];
		NewPassRef[0] = NewPass;
		boolean Changed = DoPasswordChangeRequest(PromptStr, NewPassRef);
		NewPass = NewPassRef[0];
		// Declining clears auth bit 4 and resumes from the saved server list.
		if (!Changed) {
			FSSH2EnabledAuthTypes &= ~4;
			SSH2ContinueAuthentication(FSSH2AuthTypesStr);
		} else {
			SSH2SendUserauthRequestPassword(true, NewPass);
		}
	}
	
	protected final void SSH2ParseServerGlobalRequest(byte[] Buffer, int Size)
	{
		String Name = "";
		int Index;
		boolean WantsReply;
		byte[] Data = {};
		try {
			Name = SBSSHUtils.ReadString(Buffer, 1, Size);
			Index = 5 + (Name == null ? 0 : Name.length());
			WantsReply = SBSSHUtils.ReadBoolean(Buffer, Index, Size);
			// Index is moved past the want-reply byte, and trailing request data is read only if
			// bytes remain.
			if (Size > ++Index)
				Data = SBSSHUtils.ReadBuffer(Buffer, Index, Size - Index);
		} catch (Throwable e) {
			DoError(6);
			CloseByError("Invalid packet");
			return;
		}
		// Only a request with this exact name gets a success reply; every other request that wants
		// a reply gets a failure, and those that do not get none.
		if ("ping-mocana-com".equals(Name) && WantsReply)
			SSH2SendRequestSuccess(SBUtils.EmptyArray());
		else if (WantsReply)
			SSH2SendRequestFailure();
	}
	
	protected final void SSH2ParseServerChannelOpenConfirmation(byte[] Buffer, int Size)
	{
		int LocCh, RemCh, WinSize, MaxPacketSize;
		TElSSHClientTunnelConnection Conn;
		try {
			// Four 4-byte fields follow the type byte at offsets 1, 5, 9 and 13.
			LocCh = SBSSHUtils.ReadLength(Buffer, 1, Size);
			RemCh = SBSSHUtils.ReadLength(Buffer, 5, Size);
			WinSize = SBSSHUtils.ReadLength(Buffer, 9, Size);
			MaxPacketSize = SBSSHUtils.ReadLength(Buffer, 13, Size);
		} catch (Throwable e) {
			DoError(6);
			CloseByError("Invalid packet");
			return;
		}
		// A zero window is replaced by 131072 bytes.
		if (WinSize == 0)
			WinSize = 128 * 1024;
		// Channels are matched by local channel number; an unknown channel is ignored.
		Conn = SSH1GetTunnelConnectionByLocalChannel(LocCh);
		if (Conn != null) {
			Conn.SetRemoteChannel(RemCh);
			Conn.SetWindowSize(WinSize);
			Conn.SetMaxPacketSize(MaxPacketSize);
			// If an X11 tunnel targets this channel's tunnel, the X11 request is sent first with
			// state 11; the tunnel's own request follows from the success handler.
			TElX11ForwardSSHTunnel X11 = FindBoundX11Tunnel(this, Conn.TElSSHTunnelConnection$Tunnel$public$getter$350());
			if (X11 == null) {
				if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElShellSSHTunnel)
					SSH2EstablishShell(Conn);
				else if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElCommandSSHTunnel)
					SSH2EstablishCommand(Conn);
				else if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElSubsystemSSHTunnel)
					SSH2EstablishSubsystem(Conn);
				else if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElLocalPortForwardSSHTunnel)
					Conn.TElSSHTunnelConnection$Tunnel$public$getter$350().DoOpen(Conn);
				else if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElX11ForwardSSHTunnel)
					SSH2EstablishX11(Conn);
			} else {
				Conn.SetInternalState(11);
				SSH2SendChannelRequestX11(Conn.GetRemoteChannel(), X11.TElX11ForwardSSHTunnel$AuthenticationProtocol$public$getter$706(), X11.TElX11ForwardSSHTunnel$ScreenNumber$public$getter$710());
			}
		}
	}
	
	/**
	 * Returns the first X11 tunnel whose Target is the same object as Tunnel, or null when the
	 * list is missing or holds no match.
	 */
	public static final TElX11ForwardSSHTunnel FindBoundX11Tunnel(TElSSHClient self, TElCustomSSHTunnel Tunnel)
	{
		TElX11ForwardSSHTunnel result = null;
		if (self.FTunnelList != null) {
			int Last = self.FTunnelList.GetCount() - 1;
			for (int I = 0; I <= Last; I++) {
				if (self.FTunnelList.GetTunnels(I) instanceof TElX11ForwardSSHTunnel && ((TElX11ForwardSSHTunnel) self.FTunnelList.GetTunnels(I)).TElX11ForwardSSHTunnel$Target$public$getter$723() == Tunnel) {
					result = (TElX11ForwardSSHTunnel) self.FTunnelList.GetTunnels(I);
					return result;
				}
			}
		}
		return result;
	}
	
	/**
	 * Drives each channel through its request sequence by internal state; a success for an unknown
	 * channel closes the connection.
	 */
	protected final void SSH2ParseServerChannelSuccess(byte[] Buffer, int Size)
	{
		String Cmd = "";
		TElSSHClientTunnelConnection Conn;
		int Ch;
		try {
			Ch = SBSSHUtils.ReadLength(Buffer, 1, Size);
		} catch (Throwable e) {
			DoError(6);
			CloseByError("Invalid packet");
			return;
		}
		Conn = SSH1GetTunnelConnectionByLocalChannel(Ch);
		if (Conn != null) {
			// State 2 sends the environment and then the main request, recording 6, 8, 9 or 10 so
			// the next success opens the tunnel.
			if (Conn.GetInternalState() == 2) {
				if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElShellSSHTunnel) {
					SSH2SendEnvironment(Conn.GetRemoteChannel(), ((TElShellSSHTunnel) Conn.TElSSHTunnelConnection$Tunnel$public$getter$350()).TElShellSSHTunnel$Environment$public$getter$522());
					Conn.SetInternalState(6);
					SSH2SendChannelRequestShell(Conn.GetRemoteChannel());
				} else if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElCommandSSHTunnel) {
					SSH2SendEnvironment(Conn.GetRemoteChannel(), ((TElCommandSSHTunnel) Conn.TElSSHTunnelConnection$Tunnel$public$getter$350()).TElCommandSSHTunnel$Environment$public$getter$555());
					Conn.SetInternalState(8);
					int CmdIndex = ((TElCommandSSHTunnel) Conn.TElSSHTunnelConnection$Tunnel$public$getter$350()).TElCommandSSHTunnel$ActiveCommand$public$getter$552();
					// When ActiveCommand is past the end of Commands an empty exec is sent;
					// otherwise the command event fires before the exec request.
					if (((TElCommandSSHTunnel) Conn.TElSSHTunnelConnection$Tunnel$public$getter$350()).TElCommandSSHTunnel$Commands$public$getter$549().GetCount() <= CmdIndex) {
						SSH2SendChannelRequestExec(Conn.GetRemoteChannel(), "");
					} else {
						Cmd = ((TElCommandSSHTunnel) Conn.TElSSHTunnelConnection$Tunnel$public$getter$350()).TElCommandSSHTunnel$Commands$public$getter$549().GetString(CmdIndex);
						DoSendCommandRequest((TElCommandSSHTunnel) Conn.TElSSHTunnelConnection$Tunnel$public$getter$350(), Cmd, CmdIndex);
						SSH2SendChannelRequestExec(Conn.GetRemoteChannel(), Cmd);
					}
					if (FIsPMPServer)
						Conn.TElSSHTunnelConnection$Tunnel$public$getter$350().DoOpen(Conn);
				} else if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElSubsystemSSHTunnel) {
					Conn.SetInternalState(9);
					SSH2SendChannelRequestSubsystem(Conn.GetRemoteChannel(), ((TElSubsystemSSHTunnel) Conn.TElSSHTunnelConnection$Tunnel$public$getter$350()).TElSubsystemSSHTunnel$SubsystemB$public$getter$576());
				} else if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElX11ForwardSSHTunnel) {
					SSH2SendEnvironment(Conn.GetRemoteChannel(), ((TElX11ForwardSSHTunnel) Conn.TElSSHTunnelConnection$Tunnel$public$getter$350()).TElX11ForwardSSHTunnel$Environment$public$getter$716());
					Conn.SetInternalState(10);
					SSH2SendChannelRequestX11(Conn.GetRemoteChannel(), ((TElX11ForwardSSHTunnel) Conn.TElSSHTunnelConnection$Tunnel$public$getter$350()).TElX11ForwardSSHTunnel$AuthenticationProtocol$public$getter$706(), ((TElX11ForwardSSHTunnel) Conn.TElSSHTunnelConnection$Tunnel$public$getter$350()).TElX11ForwardSSHTunnel$ScreenNumber$public$getter$710());
				}
				// The next tunnel's session is started without waiting for this channel to finish.
				SSH2EstablishSingleInteractiveSession(FLastTunnelIndex + 1);
			} else if (Conn.GetInternalState() == 6) {
				Conn.TElSSHTunnelConnection$Tunnel$public$getter$350().DoOpen(Conn);
				SSH2EstablishSingleInteractiveSession(FLastTunnelIndex + 1);
			} else if (Conn.GetInternalState() == 8) {
				Conn.TElSSHTunnelConnection$Tunnel$public$getter$350().DoOpen(Conn);
				SSH2EstablishSingleInteractiveSession(FLastTunnelIndex + 1);
			} else if (Conn.GetInternalState() == 9) {
				Conn.TElSSHTunnelConnection$Tunnel$public$getter$350().DoOpen(Conn);
				SSH2EstablishSingleInteractiveSession(FLastTunnelIndex + 1);
			} else if (Conn.GetInternalState() == 10) {
				Conn.TElSSHTunnelConnection$Tunnel$public$getter$350().DoOpen(Conn);
				SSH2EstablishSingleInteractiveSession(FLastTunnelIndex + 1);
			} else if (Conn.GetInternalState() == 11) {
				if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElShellSSHTunnel)
					SSH2EstablishShell(Conn);
				else if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElCommandSSHTunnel)
					SSH2EstablishCommand(Conn);
				else if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElSubsystemSSHTunnel)
					SSH2EstablishSubsystem(Conn);
				else if (Conn.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElX11ForwardSSHTunnel)
					SSH2EstablishX11(Conn);
			}
		} else {
			DoError(6);
			CloseByError("Invalid packet");
		}
	}
}
