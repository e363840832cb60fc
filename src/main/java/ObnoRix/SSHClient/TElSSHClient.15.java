/*
 * Client side of an SSH-2 transport: builds outgoing SSH messages in FOutBuffer, frames them, and
 * handles several server replies. Each sender writes its message type at offset 5 and its fields
 * after it, then calls SSH2SendOnTransportLayer. That method compresses the payload when
 * compression is active, adds length and padding, and, once the session state is encrypted,
 * appends a MAC, encrypts and sends. Server replies update tunnel windows, complete pending remote
 * port forwardings in request order, and pick the next user authentication method from the names
 * the server still accepts.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBMath;
import ObnoRix.Base.SBRandom;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TLInt;
import ObnoRix.Base.TSBMathProgressFunc;
import ObnoRix.SSHCommon.SBSSHUtils;
import ObnoRix.SSHCommon.TElRemotePortForwardSSHTunnel;
import ObnoRix.SSHCommon.TElSSHClass;
import ObnoRix.SSHCommon.TSBSSHAuthOrder;
import org.freepascal.rtl.system;

public class TElSSHClient extends TElSSHClass
{
	protected TSBSSHAuthOrder FAuthOrder;
	protected boolean FWrkArdFSecure1;
	protected boolean FIsOpenSSH;
	/**
	 * Pending remote-forwarding tunnels in the order they were requested; global request replies
	 * carry no tunnel identity, so each success or failure reply is matched to the oldest entry.
	 */
	protected ArrayList FRequestedRemoteForwardings;
	protected boolean FSSH2ZlibInitialized;
	protected boolean FKexInitSent;
	protected boolean FRequestPasswordChange;
	/**
	 * Set once the password-change callback has been asked, so the prompt is shown at most once
	 * and later calls fall through to normal method selection.
	 */
	protected boolean FPasswordChangeRequested;
	/**
	 * Parallel arrays of five entries pairing each method name searched for in the server's list
	 * with its auth-type bit (2 publickey, 4 password, 8 hostbased, 0x10 keyboard-interactive).
	 */
	static String[] SSH2ContinueAuthentication$$266$AuthTypeNames;
	static int[] SSH2ContinueAuthentication$$266$AuthTypeConsts;

	protected final void SSH2ParseServerChannelWindowAdjust(byte[] Buffer, int Size)
	{
		
		int LocCh = 0;
		int BytesToAdd = 0;
		TElSSHClientTunnelConnection Conn = null;
		
		try
		{
			// Both fields are read after the one-byte message type: recipient channel at offset 1,
			// byte count at offset 5.
			LocCh = SBSSHUtils.ReadLength(Buffer, 1, Size);
			BytesToAdd = SBSSHUtils.ReadLength(Buffer, 5, Size);
			// find corresponding local channel
			Conn = SSH1GetTunnelConnectionByLocalChannel(LocCh);
			
			if (Conn != null)
			{
				// increment sending window size
				if ((BytesToAdd & 0xffffffffL) + ((long)(Conn.GetWindowSize()) & 0xffffffffL) <= 0xffffffffL)
					Conn.SetWindowSize(BytesToAdd + Conn.GetWindowSize());
				else
					Conn.SetWindowSize(-1);
				// For OpenSSH peers, a window that has reached exactly 0x40000 through an adjust
				// of 0x20000 is reset to 0x20000.
				if (FIsOpenSSH && Conn.GetWindowSize() == 0x40000 && BytesToAdd == 0x20000)
					Conn.SetWindowSize(0x20000);
				// try send data
				Conn.SendData(SBUtils.EmptyBuffer());
			}
		}
		catch (Throwable e)
		{
			DoError(6);
			CloseByError("Invalid packet");
		}
	}

	protected final void SSH2ParseServerRequestSuccess(byte[] Buffer, int Size)
	{
				
		TElRemotePortForwardSSHTunnel Tunnel = null;
		int RealPort = 0;
		if (FRequestedRemoteForwardings.GetCount() > 0)
		{
			Tunnel = (TElRemotePortForwardSSHTunnel) FRequestedRemoteForwardings.GetElementByIndex(0);
			// A fixed requested port is taken as the bound port. With port 0 the server chose one,
			// and it is read from the reply as a uint32 after the message byte.
			if (Tunnel.TElRemotePortForwardSSHTunnel$Port$public$getter$606() != 0)
			{
				Tunnel.TElRemotePortForwardSSHTunnel$BoundPort$public$setter$617(Tunnel.TElRemotePortForwardSSHTunnel$Port$public$getter$606());
			}
			else
			{
				try
				{
					RealPort = SBSSHUtils.ReadLength(Buffer, 1, Size);
					Tunnel.TElRemotePortForwardSSHTunnel$BoundPort$public$setter$617(RealPort);
				}
				catch (Throwable e)
				{
					// fail silently
					Tunnel.TElRemotePortForwardSSHTunnel$BoundPort$public$setter$617(0);
				}
			}
			// The entry is removed before the success callback runs, so a callback that starts a
			// new forwarding does not see a stale head.
			FRequestedRemoteForwardings.RemoveAt(0);
			Tunnel.DoSetupSucceeded();
		}
	}

	protected final void SSH2ParseServerRequestFailure(byte[] Buffer, int Size)
	{
		TElRemotePortForwardSSHTunnel Tunnel = null;
		if (FRequestedRemoteForwardings.GetCount() > 0)
		{
			Tunnel = (TElRemotePortForwardSSHTunnel) FRequestedRemoteForwardings.GetElementByIndex(0);
			FRequestedRemoteForwardings.RemoveAt(0);
			Tunnel.DoSetupFailed();
		}
	}

	/**
	 * Picks the next authentication request from the comma-separated AuthTypes the server still
	 * accepts. Only methods enabled in both FAuthenticationTypes and FSSH2EnabledAuthTypes are
	 * considered.
	 */
	protected final void SSH2ContinueAuthentication(String AuthTypes)
	{
		String PromptStr = "";
		String NewPass = "";
		// A pending password change is handled first, and only once; after it the normal selection
		// below runs.
		if (!FRequestPasswordChange || FPasswordChangeRequested) {
			// Order ordinal 2 selects by priority. The other orders use a fixed chain in which
			// keyboard-interactive comes first (ordinal 0) or last (ordinal 1).
			if (FAuthOrder.fpcOrdinal() == 2) {
				int MaxPriority = 0;
				int AuthTypeIndex = -1;
				// Runs I1 from 4 down to 0. Because of the >= test, a tie at equal priority goes
				// to the lower index, and priority 0 methods still qualify.
				int I1 = 4;
				I1++;
				do {
					I1--;
					if (GetAuthTypePriorities(SSH2ContinueAuthentication$$266$AuthTypeConsts[I1]) >= MaxPriority) {
						if (((SSH2ContinueAuthentication$$266$AuthTypeConsts[I1] & FAuthenticationTypes) > 0) && ((SSH2ContinueAuthentication$$266$AuthTypeConsts[I1] & FSSH2EnabledAuthTypes) > 0) && (system.Pos(SSH2ContinueAuthentication$$266$AuthTypeNames[I1], AuthTypes) > 0)) {
							MaxPriority = GetAuthTypePriorities(SSH2ContinueAuthentication$$266$AuthTypeConsts[I1]);
							AuthTypeIndex = I1;
						}
					}
				} while (!(I1 <= 0));
				if (AuthTypeIndex < 0) {
					DoError(114);
					CloseByError("No more authentication methods available");
				}
				else {
					{
						// Dispatches on the chosen bit by successive subtraction: 2 publickey, 4
						// password, 8 hostbased, 16 keyboard-interactive.
						int remaining2 = SSH2ContinueAuthentication$$266$AuthTypeConsts[AuthTypeIndex] - 2;
						if (remaining2 >= 0) {
							if (0 != remaining2) {
								remaining2 -= 2;
								if (0 != remaining2) {
									remaining2 -= 4;
									if (0 != remaining2) {
										remaining2 -= 8;
										if (0 == remaining2) SSH2EstablishAuthKeyboardInteractive();
									}
									else {
										// The key index restarts only when switching from another
										// method. Repeating hostbased continues with the next key.
										if (FSSH2LastUserauthMethod != 8) FSSH2LastKeyIndex = 0;
										{
											SSH2EstablishAuthHostbased(FSSH2LastKeyIndex);
										}
									}
								}
								else {
									SSH2SendUserauthRequestPassword(false, "");
								}
							}
							else {
								// Switching to publickey restarts key iteration at the first key
								// and clears FWrkArdFSecure1.
								if (FSSH2LastUserauthMethod != 2) {
									FSSH2LastKeyIndex = 0;
									FWrkArdFSecure1 = false;
								}
								{
									SSH2EstablishAuthPublicKey(FSSH2LastKeyIndex);
								}
							}
						}
					}
				}
			}
			else {
				if (((FSSH2EnabledAuthTypes & 0x10) > 0) && ((FAuthenticationTypes & 0x10) > 0) && FAuthOrder.fpcOrdinal() == 0 && (system.Pos("keyboard-interactive", AuthTypes) > 0)) {
					{
						SSH2EstablishAuthKeyboardInteractive();
					}
				}
				else if (((FSSH2EnabledAuthTypes & 2) > 0) && ((FAuthenticationTypes & 2) > 0) && (system.Pos("publickey", AuthTypes) > 0)) {
					if (FSSH2LastUserauthMethod != 2) {
						FSSH2LastKeyIndex = 0;
						FWrkArdFSecure1 = false;
					}
					{
						SSH2EstablishAuthPublicKey(FSSH2LastKeyIndex);
					}
				}
				else if (((FSSH2EnabledAuthTypes & 4) > 0) && ((FAuthenticationTypes & 4) > 0) && (system.Pos("password", AuthTypes) > 0)) {
					{
						SSH2SendUserauthRequestPassword(false, "");
					}
				}
				else if (((FSSH2EnabledAuthTypes & 8) > 0) && ((FAuthenticationTypes & 8) > 0) && (system.Pos("hostbased", AuthTypes) > 0)) {
					if (FSSH2LastUserauthMethod != 8) FSSH2LastKeyIndex = 0;
					{
						SSH2EstablishAuthHostbased(FSSH2LastKeyIndex);
					}
				}
				else if (((FSSH2EnabledAuthTypes & 0x10) > 0) && ((FAuthenticationTypes & 0x10) > 0) && FAuthOrder.fpcOrdinal() == 1 && (system.Pos("keyboard-interactive", AuthTypes) > 0)) {
					{
						SSH2EstablishAuthKeyboardInteractive();
					}
				}
				else {
					DoError(114);
					CloseByError("No more authentication methods available");
				}
			}
		}
		else {
			PromptStr = "New password needed";
			String[] NewPassCopyIn = new String[1];
			system.fpc_initialize_array_unicodestring(NewPassCopyIn, 0);
			NewPassCopyIn[0] = NewPass;
			// The new password is passed through a one-element array so the callback can fill it.
			// If the callback declines, no request is sent here, yet the flag below is still set.
			if (DoPasswordChangeRequest(PromptStr, NewPassCopyIn))
				SSH2SendUserauthRequestPassword(true, NewPassCopyIn[0]);
			NewPass = NewPassCopyIn[0];
			FPasswordChangeRequested = true;
		}
	}

	protected final void SSH2SendOnTransportLayer(int Size)
	{
		
		byte[] LTmpBuf = new byte[0];
		byte[] MAC = new byte[0];
		int I1 = 0;
		// The message type byte is kept as FSSH2ClientLastMessage before compression can change
		// the bytes at offset 5.
		FSSH2ClientLastMessage = (int)((FOutBuffer[5]) & 255);
		// Compression is applied only in state ordinal 1, with algorithm 1 or 2 and after zlib
		// setup. The packet header at offsets 0..4 is not compressed, only the payload.
		if (((FSSH2Params.CompAlgorithmCS == 1) || (FSSH2Params.CompAlgorithmCS == 2)) && FSSH2State.fpcOrdinal() == 1 && FSSH2ZlibInitialized) {
			try {
				// not dealing with head
				LTmpBuf = (byte[])(system.fpc_setlength_dynarr_generic(LTmpBuf, new byte[Size], false, true));
				SBUtils.Move(FOutBuffer, 5, LTmpBuf, 0, Size);
				byte[][] LTmpBufCopyIn = new byte[1][];
				system.fpc_initialize_array_dynarr(LTmpBufCopyIn, 0);
				LTmpBufCopyIn[0] = LTmpBuf;
				int[] I1CopyIn = new int[1];
				I1CopyIn[0] = I1;
				SSH2CompressPacket(LTmpBuf, LTmpBufCopyIn, I1CopyIn);
				LTmpBuf = LTmpBufCopyIn[0];
				I1 = I1CopyIn[0];
				SBUtils.Move(LTmpBuf, 0, FOutBuffer, 5, I1);
				// Size now holds the compressed length that the framing below uses.
				Size = I1;
			}
			catch (Throwable e) {
				DoError(106);
				CloseByError(e.getMessage());
				return;
			}
		}
		int BlSize = SBSSHClient.Max(8, FSSH2Params.EncCSBlockSize);
		// Padding makes 4 + 1 + Size + padding a multiple of the block size (at least 8) and is at
		// least 4. For example, with Size 1 and block 8: 8 - 6 = 2, raised to 10, giving a length
		// field of 12 and 16 bytes in all.
		short PaddingLen = (short)(((BlSize - ((Size + 5) % BlSize)) & 0xFF));
		if (PaddingLen < 4) PaddingLen = (short)((PaddingLen + (BlSize & 0xFF)) & 0xFF);
		FOutBuffer[0] = (byte)((((Size + PaddingLen + 1) >>> 24) & 255) & 0xFF);
		FOutBuffer[1] = (byte)(((((Size + PaddingLen + 1) >>> 16) & 255) & 0xFF) & 0xFF);
		FOutBuffer[2] = (byte)(((((Size + PaddingLen + 1) >>> 8) & 255) & 0xFF) & 0xFF);
		FOutBuffer[3] = (byte)((((Size + PaddingLen + 1) & 255) & 0xFF) & 0xFF);
		FOutBuffer[4] = (byte)((PaddingLen & 255));
		// Padding is zeroed first and overwritten with random bytes only when encrypting.
		SBUtils.FillChar(FOutBuffer, PaddingLen, (byte) 0, Size + 5);
		if (FSSH2State.fpcOrdinal() == 1) {
			{
				int i1 = (int)(PaddingLen - 1);
				I1 = 0;
				if (i1 >= I1) {
					I1--;
					do {
						I1++;
						FOutBuffer[I1 + (Size + 5)] = (byte)((SBRandom.SBRndGenerate(255) & 255));
					} while (!(i1 <= I1));
				}
			}
			// The MAC is computed over the plaintext packet before encryption, and later appended
			// unencrypted after the ciphertext.
			MAC = SSH2ComputeMAC(FOutBuffer, (Size + 5) + PaddingLen, true);
			byte[] BufInOutCopyIn = FOutBuffer;
			byte[][] BufInOutCopyInOut = new byte[1][];
			system.fpc_initialize_array_dynarr(BufInOutCopyInOut, 0);
			BufInOutCopyInOut[0] = FOutBuffer;
			SSH2EncryptPacket(BufInOutCopyIn, BufInOutCopyInOut, (Size + 5) + PaddingLen);
			FOutBuffer = BufInOutCopyInOut[0];
		}
		// The sequence number counts every packet, including unencrypted ones, because the MAC
		// computation depends on it.
		FSSH2ClientSequenceNumber++;
		if (FSSH2State.fpcOrdinal() != 1) DoSend(FOutBuffer, (Size + 5) + PaddingLen);
		else {
			SBUtils.Move(MAC, 0, FOutBuffer, (Size + 5) + PaddingLen, (MAC != null ? MAC.length : 0));
			DoSend(FOutBuffer, (((MAC != null ? MAC.length : 0)) + (Size + 5)) + PaddingLen);
		}
		
	}

	protected final void SSH2SendDisconnect(int ReasonCode, byte[] Desc)
	{
		
		byte[] LTmpBuf = new byte[0];
		byte[] Tmp = new byte[0];
		// DISCONNECT payload: uint32 reason code, description string, then an empty language tag
		// string.
		FOutBuffer[5] = 1;
		Tmp = SBSSHUtils.WriteUINT32(ReasonCode);
		LTmpBuf = SBSSHUtils.WriteString(Desc, false);
		int LTSize = (Tmp != null ? Tmp.length : 0);
		Tmp = (byte[])(system.fpc_setlength_dynarr_generic(Tmp, new byte[LTSize + (LTmpBuf != null ? LTmpBuf.length : 0)], false, true));
		SBUtils.Move(LTmpBuf, 0, Tmp, LTSize, (LTmpBuf != null ? LTmpBuf.length : 0));
		LTmpBuf = SBSSHUtils.WriteString(SBUtils.BytesOfString(""), false);
		LTSize = (Tmp != null ? Tmp.length : 0);
		Tmp = (byte[])(system.fpc_setlength_dynarr_generic(Tmp, new byte[LTSize + (LTmpBuf != null ? LTmpBuf.length : 0)], false, true));
		SBUtils.Move(LTmpBuf, 0, Tmp, LTSize, (LTmpBuf != null ? LTmpBuf.length : 0));
		SBUtils.Move(Tmp, 0, FOutBuffer, 6, (Tmp != null ? Tmp.length : 0));
		// Adds 1 for the message type byte.
		SSH2SendOnTransportLayer((Tmp != null ? Tmp.length : 0) + 1);
		
	}

	protected final void SSH2SendKexInit()
	{
		byte[] S = new byte[0];
		int I = 0;
		int P = 0;
		P = 5;
		// KEXINIT: a 16-byte random cookie at offsets 6..21, also saved in FClientCookie, followed
		// by the ten name-lists.
		FOutBuffer[P] = 20;
		I = 0;
		I--;
		do {
			I++;
			FClientCookie[I] = (byte)((SBRandom.SBRndGenerate(255) & 255));
			FOutBuffer[P + I + 1] = (byte)((FClientCookie[I] & 255));
		} while (!(I >= 15));
		I = P + 17;
		S = WriteKexAlgorithms();
		SBUtils.Move(S, 0, FOutBuffer, I, (S != null ? S.length : 0));
		I += (S != null ? S.length : 0);
		S = WriteServerHostKeyAlgorithms();
		SBUtils.Move(S, 0, FOutBuffer, I, (S != null ? S.length : 0));
		I += (S != null ? S.length : 0);
		S = WriteEncAlgorithmsCS();
		SBUtils.Move(S, 0, FOutBuffer, I, (S != null ? S.length : 0));
		I += (S != null ? S.length : 0);
		S = WriteEncAlgorithmsSC();
		SBUtils.Move(S, 0, FOutBuffer, I, (S != null ? S.length : 0));
		I += (S != null ? S.length : 0);
		S = WriteMACAlgorithmsCS();
		SBUtils.Move(S, 0, FOutBuffer, I, (S != null ? S.length : 0));
		I += (S != null ? S.length : 0);
		S = WriteMACAlgorithmsSC();
		SBUtils.Move(S, 0, FOutBuffer, I, (S != null ? S.length : 0));
		I += (S != null ? S.length : 0);
		S = WriteCompAlgorithmsCS();
		SBUtils.Move(S, 0, FOutBuffer, I, (S != null ? S.length : 0));
		I += (S != null ? S.length : 0);
		S = WriteCompAlgorithmsSC();
		SBUtils.Move(S, 0, FOutBuffer, I, (S != null ? S.length : 0));
		I += (S != null ? S.length : 0);
		S = WriteLanguagesCS();
		SBUtils.Move(S, 0, FOutBuffer, I, (S != null ? S.length : 0));
		I += (S != null ? S.length : 0);
		S = WriteLanguagesSC();
		SBUtils.Move(S, 0, FOutBuffer, I, (S != null ? S.length : 0));
		I += (S != null ? S.length : 0);
		// Five zero bytes: first_kex_packet_follows false and the reserved uint32.
		FOutBuffer[I] = 0;
		FOutBuffer[I + 1] = 0;
		FOutBuffer[I + 2] = 0;
		FOutBuffer[I + 3] = 0;
		FOutBuffer[I + 4] = 0;
		// After the subtraction, I + 5 is the payload length from offset 5 up to the end of the
		// zero bytes. That payload is kept in ClientKexInit for the exchange hash.
		I -= 5;
		FHandshakeParams.ClientKexInit = (byte[])(system.fpc_setlength_dynarr_generic(FHandshakeParams.ClientKexInit, new byte[I + 5], false, true));
		SBUtils.Move(FOutBuffer, 5, FHandshakeParams.ClientKexInit, 0, I + 5);
		FKexActive = true;
		SSH2SendOnTransportLayer(I + 5);
		
	}

	protected final void SSH2SendKexDHInit()
	{
		byte[] S = new byte[0];
		byte[] LTmpBuf = new byte[0];
		int P = 0;
		int Sz = 0;
		P = 5;
		FOutBuffer[P] = 30;
		// The scratch buffer is sized at four bytes per unit of E.Length. LIntToPointer returns
		// the actual byte count in Sz.
		Sz = FDHParams.E.Length << 2;
		LTmpBuf = (byte[])(system.fpc_setlength_dynarr_generic(LTmpBuf, new byte[Sz], false, true));

		byte[][] LTmpBufCopyIn = new byte[1][];
		system.fpc_initialize_array_dynarr(LTmpBufCopyIn, 0);
		LTmpBufCopyIn[0] = LTmpBuf;
		int[] SzCopyIn = new int[1];
		SzCopyIn[0] = Sz;
		SBUtils.LIntToPointer(FDHParams.E, LTmpBufCopyIn, SzCopyIn);
		LTmpBuf = LTmpBufCopyIn[0];
		Sz = SzCopyIn[0];
		SBUtils.Move(LTmpBuf, 0, FOutBuffer, P + 5, Sz);
		S = SBSSHUtils.WriteSSH2MPInt(LTmpBuf, Sz);
		// The mpint (length prefix plus value) is written at offset 6, right after the message
		// type.
		SBUtils.Move(S, 0, FOutBuffer, P + 1, (S != null ? S.length : 0));
		SSH2SendOnTransportLayer((S != null ? S.length : 0) + 1);
		
	}

	protected final void SSH2SendKexDHGexRequest()
	{
		byte[] S = new byte[0];
		int P = 0;
		P = 5;
		FOutBuffer[P] = 34;
		// Group-exchange request with min 1024, preferred 1024 and max 8192 bits. Each value is
		// kept in FHandshakeParams for the exchange hash. The payload is 1 + 3 × 4 = 13 bytes.
		S = SBSSHUtils.WriteUINT32(1024);
		FHandshakeParams.Min = S;
		SBUtils.Move(S, 0, FOutBuffer, P + 1, (S != null ? S.length : 0));
		FHandshakeParams.N = S;
		SBUtils.Move(S, 0, FOutBuffer, P + 5, (S != null ? S.length : 0));
		S = SBSSHUtils.WriteUINT32(8192);
		FHandshakeParams.Max = S;
		SBUtils.Move(S, 0, FOutBuffer, P + 9, (S != null ? S.length : 0));
		SSH2SendOnTransportLayer(13);
		
	}

	protected final void SSH2SendKexDHGexInit()
	{
		byte[] S = new byte[0];
		byte[] Buf = new byte[0];
		int P = 0;
		int Sz = 0;
		P = 5;
		FOutBuffer[P] = 32;
		TLInt[] ECopyIn = new TLInt[1];
		ECopyIn[0] = FDHParams.E;
		// Computes E = G^X mod P from the group the server supplied, storing the result in
		// FDHParams.E.
		SBMath.LMModPower(FDHParams.G, FDHParams.X, FDHParams.P, ECopyIn, new TSBMathProgressFunc(), null, false);
		FDHParams.E = ECopyIn[0];
		// 10000 bytes is an upper bound for the encoded value. LIntToPointer reduces Sz to the
		// bytes actually written.
		Sz = 10000;
		Buf = (byte[])(system.fpc_setlength_dynarr_generic(Buf, new byte[Sz], false, true));
		byte[][] BufCopyIn = new byte[1][];
		system.fpc_initialize_array_dynarr(BufCopyIn, 0);
		BufCopyIn[0] = Buf;
		int[] SzCopyIn = new int[1];
		SzCopyIn[0] = Sz;
		SBUtils.LIntToPointer(FDHParams.E, BufCopyIn, SzCopyIn);
		Buf = BufCopyIn[0];
		Sz = SzCopyIn[0];
		S = SBSSHUtils.WriteSSH2MPInt(Buf, Sz);
		SBUtils.Move(S, 0, FOutBuffer, P + 1, (S != null ? S.length : 0));
		// The encoded E is kept for the exchange hash.
		FHandshakeParams.E = S;
		SSH2SendOnTransportLayer((S != null ? S.length : 0) + 1);
		
	}

	protected final void SSH2SendKexRSASecret(byte[] Buffer, int StartIndex, int Size)
	{
		
		byte[] Tmp = new byte[0];
		// The secret is sent as an SSH string: a uint32 length and then Size bytes, so the payload
		// is Size + 5.
		FOutBuffer[5] = 31;
		Tmp = SBSSHUtils.WriteUINT32(Size);
		SBUtils.Move(Tmp, 0, FOutBuffer, 6, 4);
		SBUtils.Move(Buffer, StartIndex, FOutBuffer, 10, Size);
		SSH2SendOnTransportLayer(Size + 5);
		
	}

	protected final void SSH2SendNewKeys()
	{
		FOutBuffer[5] = 21;
		SSH2SendOnTransportLayer(1);
		// Cleared once NEWKEYS has been sent, marking the end of this client-initiated key
		// exchange.
		FKexInitSent = false;
	}

	protected final void SSH2SendIgnore(byte[] Data)
	{
		byte[] Tmp = new byte[0];
		// IGNORE message carrying Data as an SSH string.
		FOutBuffer[5] = 2;
		Tmp = SBSSHUtils.WriteString(Data, false);
		SBUtils.Move(Tmp, 0, FOutBuffer, 6, (Tmp != null ? Tmp.length : 0));
		SSH2SendOnTransportLayer((Tmp != null ? Tmp.length : 0) + 1);
	}

	protected final void SSH2FlushConnections()
	{
		int I = 0;
		// Holds the shared read lock while walking FChannels so the list is not changed mid-loop.
		// The finally releases it even if a SendData call throws.
		FSharedResource.WaitToRead();
		try {
			{
				int i1 = (int)(FChannels.GetCount() - 1);
				I = 0;
				if (i1 >= I) {
					I--;
					do {
						I++;
						((TElSSHClientTunnelConnection)(FChannels.GetElementByIndex(I))).SendData(SBUtils.EmptyBuffer());
					} while (!(i1 <= I));
				}
			}
			// An empty SendData on each channel pushes out whatever it has queued as the window
			// allows.
			I = 0;
		}
		finally
		{
			FSharedResource.Done();
		}
	}

	protected final void SSH2SendServiceRequest(byte[] ServiceName)
	{
		
		byte[] SN = new byte[0];
		// SERVICE_REQUEST: uint32 length then the name bytes. A null name yields a zero-length
		// string and a payload of 5.
		FOutBuffer[5] = 5;
		SN = SBSSHUtils.WriteUINT32(((ServiceName != null ? ServiceName.length : 0)));
		SBUtils.Move(SN, 0, FOutBuffer, 6, 4);
		SBUtils.Move(ServiceName, 0, FOutBuffer, 10, (ServiceName != null ? ServiceName.length : 0));
		SSH2SendOnTransportLayer((ServiceName != null ? ServiceName.length : 0) + 5);
		
	}

}
