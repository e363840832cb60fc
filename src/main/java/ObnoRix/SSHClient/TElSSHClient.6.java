/*
 * Builds and sends the client's SSH-1 messages. Each method writes a one-byte message type at
 * offset 16 of the shared FOutBuffer, lays out the payload from offset 17, and passes the payload
 * length, counted from the type byte, to SSH1SendOnTransportLayer. Multi-byte integers are written
 * either by SBSSHUtils.WriteUINT32 or by byte-reversing an int before SBUtils.GetBytes32. Every
 * sender reuses the same FOutBuffer region, so each message must be handed to
 * SSH1SendOnTransportLayer before the next is built. SSH1SendSessionKey is the step that moves
 * FSSH1State to stEncrypted; the other senders read the user name, password, tunnel list and
 * compression level from inherited fields.
 */
package ObnoRix.SSHClient;
import ObnoRix.Base.SBMath;
import ObnoRix.Base.SBUtils;
import ObnoRix.SSHCommon.SBSSHUtils;
import ObnoRix.SSHCommon.TElCommandSSHTunnel;
import ObnoRix.SSHCommon.TElSSHClass;
import ObnoRix.SSHCommon.TElShellSSHTunnel;
import ObnoRix.SSHCommon.TElTerminalInfo;
import ObnoRix.SSHCommon.TRSAParams;
import ObnoRix.SSHCommon.TSSH1Params;
import ObnoRix.SSHCommon.TSSH1State;
import org.freepascal.rtl.system;

public class TElSSHClient extends TElSSHClass
{

	/**
	 * Compared with FSSH1HostRSAParams in SSH1SendSessionKey to choose which key encrypts first.
	 */
	protected TRSAParams FSSH1ServerRSAParams;
	/**
	 * Its Modulus is the left operand of the LGreater comparison in SSH1SendSessionKey.
	 */
	protected TRSAParams FSSH1HostRSAParams;
	/**
	 * SSH1SendSessionKey sets this to stEncrypted once the key message has been sent.
	 */
	protected TSSH1State FSSH1State;
	/**
	 * Read here for SessionID, SessionKey and Cipher; SessionKey must hold at least 32 bytes and
	 * SessionID at least 16.
	 */
	protected TSSH1Params FSSH1Params;
	/**
	 * Index into FTunnelList of the tunnel whose terminal info SSH1SendRequestPty uses; a negative
	 * value means none, and the terminal type falls back to vt100.
	 */
	protected int FSSH1ShellTunnelIndex;
	/**
	 * Decides how that tunnel is cast in SSH1SendRequestPty: 1 means TElShellSSHTunnel, 2 means
	 * TElCommandSSHTunnel, and any other value leaves the terminal info null.
	 */
	protected int FSSH1SessionType;

	/**
	 * Sends the session key. The 32-byte key, with its first half XORed with the session ID, is
	 * RSA-encrypted with both the host and server keys, then sent with the cipher byte, the server
	 * cookie and the client flags.
	 */
	protected final void SSH1SendSessionKey() 
	{
		byte[] SessionKey = new byte[32];
	    byte[] Buffer = new byte[0];
        byte[] NextBuffer = new byte[0];
        // Starts at -1 so the pre-increment in the do-while visits indices 0 through 15 exactly
        // once.
        int count = 0;
		count--;
		// the first 16 bytes of the session key are XORed with the session ID
		do
		{
	        ++count;
            SessionKey[count] = (byte)(
	            ((int)(FSSH1Params.SessionID[count]) & 0xff)
	            ^ ((int)(FSSH1Params.SessionKey[count]) & 0xff));
		} while (!(count == 15));
		// Bytes 16 to 31 of the session key are copied unchanged.
		SBUtils.Move(FSSH1Params.SessionKey, 16, SessionKey, 16, 16);
		// encrypt with the smaller key first, then with the larger one
		if(!SBMath.LGreater(FSSH1HostRSAParams.Modulus, FSSH1ServerRSAParams.Modulus)) {
			count = 4096;
			// Each encryption gets a 4096-byte output array, with its capacity passed in a
			// one-element int array. The call writes back the array and the number of bytes used,
			// and the array is then trimmed to that count.
			Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte[4096], false, true);
			byte[][] outHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(outHolder, 0);
			byte[][] outRef = outHolder;
			outRef[0] = Buffer;
			int[] outSize = new int[1];
			outSize[0] = count;
			SSH1EncryptWithHostRSAKey(SessionKey, outRef, outSize);
			Buffer = outRef[0];
			count = outSize[0];
			// The trim matters because the next encryption and the length fields below take the
			// whole array length as the data size.
			Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte[count], false, true);
			count = 4096;
			NextBuffer = (byte[])system.fpc_setlength_dynarr_generic(NextBuffer, new byte[4096], false, true);
			byte[][] nextHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(nextHolder, 0);
			byte[][] nextRef = nextHolder;
			nextRef[0] = NextBuffer;
			int[] nextSize = new int[1];
			nextSize[0] = count;
			SSH1EncryptWithServerRSAKey(Buffer, nextRef, nextSize);
			NextBuffer = nextRef[0];
			count = nextSize[0];
			NextBuffer = (byte[])system.fpc_setlength_dynarr_generic(NextBuffer, new byte[count], false, true);
		}
		else {
			// Here the server key is applied first and the host key second, the mirror of the
			// branch above.
			count = 4096;
			Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte[4096], false, true);
			byte[][] outHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(outHolder, 0);
			byte[][] outRef = outHolder;
			outRef[0] = Buffer;
			int[] outSize = new int[1];
			outSize[0] = count;
			SSH1EncryptWithServerRSAKey(SessionKey, outRef, outSize);
			Buffer = outRef[0];
			count = outSize[0];
			Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte[count], false, true);
			count = 4096;
			NextBuffer = (byte[])system.fpc_setlength_dynarr_generic(NextBuffer, new byte[4096], false, true);
			byte[][] nextHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(nextHolder, 0);
			byte[][] nextRef = nextHolder;
			nextRef[0] = NextBuffer;
			int[] nextSize = new int[1];
			nextSize[0] = count;
			SSH1EncryptWithHostRSAKey(Buffer, nextRef, nextSize);
			NextBuffer = nextRef[0];
			count = nextSize[0];
			NextBuffer = (byte[])system.fpc_setlength_dynarr_generic(NextBuffer, new byte[count], false, true);

		}
		int pos = 16;
		FOutBuffer[pos] = 3;
		// Field order after the type byte is cipher (1 byte), server cookie (8), ciphertext bit
		// count (2), ciphertext, then flags (4).
		int cipher = (int)FSSH1Params.Cipher & 0xff;
		FOutBuffer[pos + 1] = (byte)cipher;
		SBUtils.Move(FServerCookie, 0, FOutBuffer, pos + 2, 8);
		// The bit count is the ciphertext length times eight, written as a big-endian 16-bit
		// value; for 256 bytes, 2048 gives 0x08 then 0x00.
		FOutBuffer[pos + 10] = (byte)((((((NextBuffer != null ? NextBuffer.length : 0)) << 3) >>> 8) & 0xff));
		FOutBuffer[pos + 11] = (byte)((((((NextBuffer != null ? NextBuffer.length : 0)) << 3) & 0xff) & 0xff));
		SBUtils.Move(NextBuffer, 0, FOutBuffer, pos + 12, ((NextBuffer != null ? NextBuffer.length : 0)));
    // The flags go out big-endian right after the ciphertext, at offset 28 plus its length.
    int ClientFlags = 3;
		FOutBuffer[pos + 10 + ((NextBuffer != null ? NextBuffer.length : 0)) + 2] = (byte)((ClientFlags >>> 24) & 0xff);
		FOutBuffer[pos + 10 + ((NextBuffer != null ? NextBuffer.length : 0)) + 3] = (byte)(ClientFlags >>> 16);
		FOutBuffer[pos + 10 + ((NextBuffer != null ? NextBuffer.length : 0)) + 4] = (byte)(ClientFlags >>> 8);
		FOutBuffer[pos + 10 + ((NextBuffer != null ? NextBuffer.length : 0)) + 5] = (byte)ClientFlags;
		// The length is 16 fixed bytes (type, cipher, cookie, bit count, flags) plus the
		// ciphertext; 256 bytes of ciphertext gives 272.
		SSH1SendOnTransportLayer(((NextBuffer != null ? NextBuffer.length : 0)) + 10 + 6);
		// The state changes only after the send call, so this message is built and handed over
		// under the earlier state.
		FSSH1State = TSSH1State.stEncrypted;
	}

	/**
	 * Sends the user name as a 4-byte length followed by its bytes; the length passed is the name
	 * length plus the type and length bytes.
	 */
	protected final void SSH1SendUser() 
	{
		byte[] userNameBytes = new byte[0];
        FOutBuffer[16] = 4;
		userNameBytes = SBUtils.BytesOfString(FUserName);
        int len = ((userNameBytes != null ? userNameBytes.length : 0));
		// Reverses the byte order of len before GetBytes32 writes it, so 5, held as 0x00000005,
		// becomes 0x05000000. The same swap recurs in the senders below.
		len = ((len << 24) & 0xff000000) | ((len << 8) & 0x00ff0000) | (len >>> 24 | ((len >>> 8) & 0x0000ff00));
		SBUtils.Move(SBUtils.GetBytes32(len), 0, FOutBuffer, 17, 4);
		SBUtils.Move(userNameBytes, 0, FOutBuffer, 21, ((userNameBytes != null ? userNameBytes.length : 0)));
        SSH1SendOnTransportLayer(((userNameBytes != null ? userNameBytes.length : 0)) + 5);
	}

	/**
	 * Sends FPassword the way SSH1SendUser sends the name: type byte, byte-swapped length, then
	 * the bytes.
	 */
	protected final void SSH1SendAuthPassword()
	{
		byte[] passBytes = new byte[0];
		FOutBuffer[16] = 9;
		passBytes = SBUtils.BytesOfString(FPassword);
        int len = ((passBytes != null ? passBytes.length : 0));
		len = ((len << 24) & 0xff000000) | ((len << 8) & 0x00ff0000) | (len >>> 24 | ((len >>> 8) & 0x0000ff00));
        SBUtils.Move(SBUtils.GetBytes32(len), 0, FOutBuffer, 17, 4);
        SBUtils.Move(passBytes, 0, FOutBuffer, 21, ((passBytes != null ? passBytes.length : 0)));
		SSH1SendOnTransportLayer(((passBytes != null ? passBytes.length : 0)) + 5);
	}

	/**
	 * Sends the RSA modulus for key authentication, preceded by its size in bits as a big-endian
	 * 16-bit value.
	 */
	protected final void SSH1SendAuthRSA(byte[] Modulus, int ModulusSize) 
	{
		byte[] sizeBytes = new byte[0];
		FOutBuffer[16] = 6;
		sizeBytes = (byte[])system.fpc_setlength_dynarr_generic(sizeBytes, new byte[2], false, true);
		// ModulusSize is in bytes. The high byte of ModulusSize*8 is ModulusSize >>> 5 and the low
		// byte is (ModulusSize << 3) & 0xff, so 128 bytes gives 0x04, 0x00 for 1024 bits.
		sizeBytes[0] = (byte)((ModulusSize >>> 5) & 0xff);
		sizeBytes[1] = (byte)(((ModulusSize << 3) & 0xff) & 0xff);
		SBUtils.Move(sizeBytes, 0, FOutBuffer, 17, 2);
		SBUtils.Move(Modulus, 0, FOutBuffer, 19, ModulusSize);
		// One type byte, two size bytes, then the modulus.
		SSH1SendOnTransportLayer(ModulusSize + 3);
	}

	/**
	 * Sends exactly 16 bytes from the start of Buffer whatever Size holds, so Buffer must have at
	 * least 16 bytes.
	 */
	protected final void SSH1SendAuthRSAResponse(byte[] Buffer, int Size)
	{
		FOutBuffer[16] = 8;
		SBUtils.Move(Buffer, 0, FOutBuffer, 17, 16);
		SSH1SendOnTransportLayer(17);
	}

	/**
	 * Sends FUserName as a length-prefixed string built with WriteUINT32 and SBConcatBuffers; the
	 * length passed adds one for the type byte.
	 */
	protected final void SSH1SendAuthRhosts()
	{
		byte[] payload = new byte[0];
		byte[] userNameBytes = new byte[0];
		FOutBuffer[16] = 5;
		userNameBytes = SBUtils.BytesOfString(FUserName);
		payload = SBUtils.SBConcatBuffers(SBSSHUtils.WriteUINT32(((userNameBytes != null ? userNameBytes.length : 0))), userNameBytes);
		SBUtils.Move(payload, 0, FOutBuffer, 17, ((payload != null ? payload.length : 0)));
		SSH1SendOnTransportLayer(((payload != null ? payload.length : 0)) + 1);
	}

	/**
	 * Carries no payload, only the type byte.
	 */
	protected final void SSH1SendAuthTIS() 
	{
		FOutBuffer[16] = 39;
		SSH1SendOnTransportLayer(1);
	}

	/**
	 * Uses FClientUserName, not FUserName, together with the key's exponent and modulus.
	 */
	protected final void SSH1SendAuthRhostsRSA(byte[] Modulus, int ModulusSize, byte[] Exponent, int ExponentSize) 
	{
		byte[] modulusBits = new byte[0];
		byte[] userLen = new byte[0];
		byte[] userNameField = new byte[0];
		byte[] bitCountField = new byte[0];
		byte[] exponentField = new byte[0];
		byte[] userNameBytes = new byte[0];
    FOutBuffer[16] = 35;
		userNameBytes = SBUtils.BytesOfString(FClientUserName);
		userLen = SBSSHUtils.WriteUINT32(((userNameBytes != null ? userNameBytes.length : 0)));
		modulusBits = SBSSHUtils.WriteBitCount(Modulus, ModulusSize);
    // Rebuilds the bit count from the first two bytes of the WriteBitCount output, read
    // big-endian; 0x04, 0x00 gives 1024, which WriteUINT32 then widens to four bytes.
    int hi = (((int)modulusBits[0]) & 255) << 8;
    int bits = (((int)modulusBits[1]) & 255) | hi;
		userNameField = userNameBytes;
		bitCountField = SBSSHUtils.WriteUINT32(bits);
		exponentField = SBSSHUtils.WriteBitCount(Exponent, ExponentSize);
    SBUtils.Move(userLen, 0, FOutBuffer, 17, ((userLen != null ? userLen.length : 0)));
    SBUtils.Move(userNameField, 0, FOutBuffer, 17 + ((userLen != null ? userLen.length : 0)), ((userNameField != null ? userNameField.length : 0)));
    SBUtils.Move(bitCountField, 0, FOutBuffer, 17 + ((userLen != null ? userLen.length : 0)) + ((userNameField != null ? userNameField.length : 0)), ((bitCountField != null ? bitCountField.length : 0)));
    SBUtils.Move(exponentField, 0, FOutBuffer, 17 + ((userLen != null ? userLen.length : 0)) + ((userNameField != null ? userNameField.length : 0)) + ((bitCountField != null ? bitCountField.length : 0)), ((exponentField != null ? exponentField.length : 0)));
    SBUtils.Move(Exponent, 0, FOutBuffer, 17 + ((userLen != null ? userLen.length : 0)), ExponentSize);
    SBUtils.Move(modulusBits, 0, FOutBuffer, 17 + ((userLen != null ? userLen.length : 0)) + ExponentSize, ((modulusBits != null ? modulusBits.length : 0)));
    SBUtils.Move(Modulus, 0, FOutBuffer, 17 + ((userLen != null ? userLen.length : 0)) + ExponentSize + 2, ModulusSize);
    SSH1SendOnTransportLayer(1 + ((userLen != null ? userLen.length : 0)) + ExponentSize + 2 + ModulusSize);
	}

	/**
	 * Requests a pseudo-terminal. The terminal type comes from the tunnel's TElTerminalInfo when
	 * one is found, and is vt100 otherwise.
	 */
	protected final void SSH1SendRequestPty() 
	{
		byte[] ptyName = new byte[0];
		byte[] modes = new byte[0];
		byte[] ptyLenField = new byte[0];
		TElTerminalInfo TermInfo = null;
		int rows = 0;
		int cols = 0;
		int pixelWidth = 0;
		int pixelHeight = 0;
		// Needs both a matching session type and a non-negative tunnel index; otherwise TermInfo
		// stays null.
		if(FSSH1SessionType == 1 && FSSH1ShellTunnelIndex >= 0) {
			TermInfo = ((TElShellSSHTunnel)FTunnelList.GetTunnels(FSSH1ShellTunnelIndex)).GetTerminalInfo();
		}
		else if(FSSH1SessionType == 2 && FSSH1ShellTunnelIndex >= 0) {
			TermInfo = ((TElCommandSSHTunnel)FTunnelList.GetTunnels(FSSH1ShellTunnelIndex)).GetTerminalInfo();
		}
		if(TermInfo == null) {
			ptyName = SBUtils.BytesOfString("vt100");
		}
		else {
			ptyName = SBUtils.BytesOfString(TermInfo.GetTerminalType());
		}
		// Builds a length-prefixed name by writing the 4-byte length and appending the name after
		// it. ptyName is then resized and overwritten with that combined array, so its length
		// below includes the prefix; for vt100 it becomes 9 bytes.
		ptyLenField = SBSSHUtils.WriteUINT32(((ptyName != null ? ptyName.length : 0)));
		int oldLen = ((ptyLenField != null ? ptyLenField.length : 0));
		ptyLenField = (byte[])system.fpc_setlength_dynarr_generic(ptyLenField, new byte[oldLen + ((ptyName != null ? ptyName.length : 0))], false, true);
		SBUtils.Move(ptyName, 0, ptyLenField, oldLen, ((ptyName != null ? ptyName.length : 0)));
		ptyName = (byte[])system.fpc_setlength_dynarr_generic(ptyName, new byte[((ptyLenField != null ? ptyLenField.length : 0))], false, true);
		SBUtils.Move(ptyLenField, 0, ptyName, 0, ((ptyName != null ? ptyName.length : 0)));
		// 24 rows and 80 columns, already byte-swapped
		rows = 24 << 24;
		cols = 80 << 24;
		// SSH1EncodePtyModes receives TermInfo even when it is null.
		modes = SSH1EncodePtyModes(TermInfo);
		FOutBuffer[16] = 10;
		// The layout from offset 17 is the prefixed name, then rows, columns, pixel width and
		// pixel height (4 bytes each), then the encoded modes.
		SBUtils.Move(ptyName, 0, FOutBuffer, 17, ((ptyName != null ? ptyName.length : 0)));
		SBUtils.Move(SBUtils.GetBytes32(rows), 0, FOutBuffer, 17 + ((ptyName != null ? ptyName.length : 0)), 4);
		SBUtils.Move(SBUtils.GetBytes32(cols), 0, FOutBuffer, 21 + ((ptyName != null ? ptyName.length : 0)), 4);
		SBUtils.Move(SBUtils.GetBytes32(pixelWidth), 0, FOutBuffer, 25 + ((ptyName != null ? ptyName.length : 0)), 4);
		SBUtils.Move(SBUtils.GetBytes32(pixelHeight), 0, FOutBuffer, 29 + ((ptyName != null ? ptyName.length : 0)), 4);
		SBUtils.Move(modes, 0, FOutBuffer, 33 + ((ptyName != null ? ptyName.length : 0)), ((modes != null ? modes.length : 0)));
		SSH1SendOnTransportLayer(17 + ((ptyName != null ? ptyName.length : 0)) + ((modes != null ? modes.length : 0)));
	}

	/**
	 * Type byte only, with no payload.
	 */
	protected final void SSH1SendExecShell()
	{
		FOutBuffer[16] = 12;
		SSH1SendOnTransportLayer(1);
	}

	/**
	 * Sends FCompressionLevel as the four bytes written by WriteUINT32.
	 */
	protected final void SSH1SendRequestCompression()
	{
		byte[] levelBytes = new byte[0];
		levelBytes = SBSSHUtils.WriteUINT32(FCompressionLevel);
		FOutBuffer[16] = 37;
		SBUtils.Move(levelBytes, 0, FOutBuffer, 17, 4);
		SSH1SendOnTransportLayer(5);
	}

	/**
	 * Type byte only.
	 */
	protected final void SSH1SendExitConfirmation() 
	{
		FOutBuffer[16] = 33;
		SSH1SendOnTransportLayer(1);
	}

	/**
	 * Sends Cmd as a byte-swapped 4-byte length plus its bytes; a null Cmd is counted as length
	 * zero.
	 */
	protected final void SSH1SendExecCmd(byte[] Cmd) 
	{
		FOutBuffer[16] = 13;
		int len = ((Cmd != null ? Cmd.length : 0));
		len = ((len << 24) & 0xff000000) | ((len << 8) & 0x00ff0000) | (len >>> 24 | ((len >>> 8) & 0x0000ff00));
		SBUtils.Move(SBUtils.GetBytes32(len), 0, FOutBuffer, 17, 4);
		SBUtils.Move(Cmd, 0, FOutBuffer, 21, ((Cmd != null ? Cmd.length : 0)));
		SSH1SendOnTransportLayer(((Cmd != null ? Cmd.length : 0)) + 5);
	}

	/**
	 * Sends Size bytes of Buffer starting at Offset, after a byte-swapped 4-byte length; the
	 * caller must keep Offset+Size within Buffer.
	 */
	protected final void SSH1SendStdinData(byte[] Buffer, int Offset, int Size) 
	{
		FOutBuffer[16] = 16;
		int len = Size;
		len = ((len << 24) & 0xff000000) | ((len << 8) & 0x00ff0000) | (len >>> 24 | ((len >>> 8) & 0x0000ff00));
		SBUtils.Move(SBUtils.GetBytes32(len), 0, FOutBuffer, 17, 4);
		SBUtils.Move(Buffer, Offset, FOutBuffer, 21, Size);
    SSH1SendOnTransportLayer(Size + 5);
	}

	/**
	 * Sends the reason as a byte-swapped length plus its bytes, with five bytes of overhead like
	 * the other string messages.
	 */
	protected final void SSH1SendDisconnect(byte[] ReasonLine)
	{
		FOutBuffer[16] = 1;
		int len = ((ReasonLine != null ? ReasonLine.length : 0));
		len = ((len << 24) & 0xff000000) | ((len << 8) & 0x00ff0000) | (len >>> 24 | ((len >>> 8) & 0x0000ff00));
		SBUtils.Move(SBUtils.GetBytes32(len), 0, FOutBuffer, 17, 4);
		SBUtils.Move(ReasonLine, 0, FOutBuffer, 21, ((ReasonLine != null ? ReasonLine.length : 0)));
		SSH1SendOnTransportLayer(((ReasonLine != null ? ReasonLine.length : 0)) + 5);
	}

	/**
	 * Fields are the remote port, the host string from WriteString, then the port, packed back to
	 * back after the type byte.
	 */
	protected final void SSH1SendPortForwardRequest(short remotePortShort, String Host, short portShort) 
	{
		// Masking to unsigned restores ports above 32767 that arrive negative in a short:
		// (short)50000 is -15536 and becomes 50000.
		int RemotePort = remotePortShort & 0xffff;
		int Port = portShort & 0xffff;
		byte[] remotePortBytes = new byte[0];
		byte[] hostBytes = new byte[0];
		byte[] portBytes = new byte[0];
		FOutBuffer[16] = 28;
		remotePortBytes = SBSSHUtils.WriteUINT32(RemotePort);
		hostBytes = SBSSHUtils.WriteString(SBUtils.BytesOfString(Host), false);
		portBytes = SBSSHUtils.WriteUINT32(Port);
    SBUtils.Move(remotePortBytes, 0, FOutBuffer, 17, ((remotePortBytes != null ? remotePortBytes.length : 0)));
    SBUtils.Move(hostBytes, 0, FOutBuffer, 17 + ((remotePortBytes != null ? remotePortBytes.length : 0)), ((hostBytes != null ? hostBytes.length : 0)));
    SBUtils.Move(portBytes, 0, FOutBuffer, 17 + ((remotePortBytes != null ? remotePortBytes.length : 0)) + ((hostBytes != null ? hostBytes.length : 0)), ((portBytes != null ? portBytes.length : 0)));
    // The length is the type byte plus the actual size of each of the three fields, so a longer
    // host name makes it larger.
    SSH1SendOnTransportLayer(1 + ((remotePortBytes != null ? remotePortBytes.length : 0)) + ((hostBytes != null ? hostBytes.length : 0)) + ((portBytes != null ? portBytes.length : 0)));
	}

	/**
	 * Writes the local channel, host string, port and originator string back to back after the
	 * type byte.
	 */
	protected final void SSH1SendPortOpen(int LocalChannel, String Host, short portShort, byte[] OriginatorString) 
	{
		int Port = portShort & 0xffff;
		byte[] channelBytes = new byte[0];
		byte[] hostBytes = new byte[0];
		byte[] portBytes = new byte[0];
		byte[] originBytes = new byte[0];
    FOutBuffer[16] = 29;
		channelBytes = SBSSHUtils.WriteUINT32(LocalChannel);
		hostBytes = SBSSHUtils.WriteString(SBUtils.BytesOfString(Host), false);
		portBytes = SBSSHUtils.WriteUINT32(Port);
		originBytes = SBSSHUtils.WriteString(OriginatorString, false);
    SBUtils.Move(channelBytes, 0, FOutBuffer, 17, ((channelBytes != null ? channelBytes.length : 0)));
    SBUtils.Move(hostBytes, 0, FOutBuffer, 17 + ((channelBytes != null ? channelBytes.length : 0)), ((hostBytes != null ? hostBytes.length : 0)));
    SBUtils.Move(portBytes, 0, FOutBuffer, 17 + ((channelBytes != null ? channelBytes.length : 0)) + ((hostBytes != null ? hostBytes.length : 0)), ((portBytes != null ? portBytes.length : 0)));
    SBUtils.Move(originBytes, 0, FOutBuffer, 17 + ((channelBytes != null ? channelBytes.length : 0)) + ((hostBytes != null ? hostBytes.length : 0)) + ((portBytes != null ? portBytes.length : 0)), ((originBytes != null ? originBytes.length : 0)));
    SSH1SendOnTransportLayer(1 + ((channelBytes != null ? channelBytes.length : 0)) + ((hostBytes != null ? hostBytes.length : 0)) + ((portBytes != null ? portBytes.length : 0)) + ((originBytes != null ? originBytes.length : 0)));
	}

	protected final void SSH1SendEOF()
	{
		FOutBuffer[16] = 19;
		SSH1SendOnTransportLayer(1);
	}

	protected final void SSH1SendAgentRequestForwarding()
	{
		FOutBuffer[16] = 30;
		SSH1SendOnTransportLayer(1);
	}

	/**
	 * Writes the server's channel first, then the client's.
	 */
	protected final void SSH1SendChannelOpenConfirmation(int ServerChannel, int ClientChannel) 
	{
		byte[] serverChannelBytes = new byte[0];
		byte[] clientChannelBytes = new byte[0];
		FOutBuffer[16] = 21;
		serverChannelBytes = SBSSHUtils.WriteUINT32(ServerChannel);
		clientChannelBytes = SBSSHUtils.WriteUINT32(ClientChannel);
    SBUtils.Move(serverChannelBytes, 0, FOutBuffer, 17, ((serverChannelBytes != null ? serverChannelBytes.length : 0)));
    SBUtils.Move(clientChannelBytes, 0, FOutBuffer, 17 + ((serverChannelBytes != null ? serverChannelBytes.length : 0)), ((clientChannelBytes != null ? clientChannelBytes.length : 0)));
    SSH1SendOnTransportLayer(1 + ((serverChannelBytes != null ? serverChannelBytes.length : 0)) + ((clientChannelBytes != null ? clientChannelBytes.length : 0)));
	}

	/**
	 * Sends only the byte-swapped server channel number after the type byte.
	 */
	protected final void SSH1SendChannelOpenFailure(int ServerChannel) 
	{
		FOutBuffer[16] = 22;
		int channel = ServerChannel;
		channel = ((channel << 24) & 0xff000000) | ((channel << 8) & 0x00ff0000) | (channel >>> 24 | ((channel >>> 8) & 0x0000ff00));
		SBUtils.Move(SBUtils.GetBytes32(channel), 0, FOutBuffer, 17, 4);
		SSH1SendOnTransportLayer(5);
	}

	/**
	 * Puts the channel at offset 17, the length at 21 and the data at 25, giving nine bytes of
	 * overhead with the type byte. Exactly four bytes of each WriteUINT32 result are copied.
	 */
	protected final void SSH1SendChannelData(int ServerChannel, byte[] Buffer, int Offset, int Size) 
	{
		byte[] channelBytes = new byte[0];
		byte[] sizeBytes = new byte[0];
    FOutBuffer[16] = 23;
		channelBytes = SBSSHUtils.WriteUINT32(ServerChannel);
		sizeBytes = SBSSHUtils.WriteUINT32(Size);
    SBUtils.Move(channelBytes, 0, FOutBuffer, 17, 4);
    SBUtils.Move(sizeBytes, 0, FOutBuffer, 21, 4);
    SBUtils.Move(Buffer, Offset, FOutBuffer, 25, Size);
    SSH1SendOnTransportLayer(Size + 9);
	}

	/**
	 * Same layout as SSH1SendChannelOpenFailure, with a different type byte.
	 */
	protected final void SSH1SendChannelClose(int ServerChannel) 
	{
		FOutBuffer[16] = 24;
		int channel = ServerChannel;
		channel = ((channel << 24) & 0xff000000) | ((channel << 8) & 0x00ff0000) | (channel >>> 24 | ((channel >>> 8) & 0x0000ff00));
		SBUtils.Move(SBUtils.GetBytes32(channel), 0, FOutBuffer, 17, 4);
		SSH1SendOnTransportLayer(5);
	}

	/**
	 * Sends the byte-swapped channel number after the type byte, five bytes in all.
	 */
	protected final void SSH1SendChannelCloseConfirmation(int ServerChannel) 
	{
		FOutBuffer[16] = 25;
		int channel = ServerChannel;
		channel = ((channel << 24) & 0xff000000) | ((channel << 8) & 0x00ff0000) | ((channel >>> 24) | ((channel >>> 8) & 0x0000ff00));
		SBUtils.Move(SBUtils.GetBytes32(channel), 0, FOutBuffer, 17, 4);
		SSH1SendOnTransportLayer(5);
	}

}
