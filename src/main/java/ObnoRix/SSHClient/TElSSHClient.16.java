/*
 * Builds and sends the client's SSH2 messages for user authentication, global and channel replies,
 * session and direct TCP/IP channel opens, and pseudo-terminal requests. Every sender follows one
 * pattern. It writes a message-type byte at FOutBuffer[5], assembles the payload in a temporary
 * array from length-prefixed strings, uint32 values and booleans, copies it into FOutBuffer from
 * offset 6, and passes the payload length plus one to SSH2SendOnTransportLayer. FOutBuffer is
 * therefore shared state, and each call overwrites what the previous one left there. The
 * public-key flow needs a fixed order: SSH2SendUserauthRequestPublickey records the algorithm name
 * and key blob that SSH2SendUserauthRequestPublickeySignature later signs and resends.
 */
package ObnoRix.SSHClient;
import ObnoRix.Base.SBSHA;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCPParameters;
import ObnoRix.Base.TElCustomCryptoProvider;
import ObnoRix.Base.TElHashFunction;
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TMessageDigest160;
import ObnoRix.Base.TSHA1Context;
import ObnoRix.SSHCommon.SBSSHUtils;
import ObnoRix.SSHCommon.TElCommandSSHTunnel;
import ObnoRix.SSHCommon.TElCustomSSHTunnel;
import ObnoRix.SSHCommon.TElSSHClass;
import ObnoRix.SSHCommon.TElShellSSHTunnel;
import ObnoRix.SSHCommon.TElTerminalInfo;
import ObnoRix.SSHCommon.TElX11ForwardSSHTunnel;
import org.freepascal.rtl.system;

/**
 * Client side of the shared SSH class; its methods only format outgoing messages, relying on
 * inherited fields such as FOutBuffer, FUserName, FSSH2Params and FSSH2LastKeyIndex.
 */
public class TElSSHClient extends TElSSHClass 
{

    /**
     * Sent as the maximum packet size when a session channel is opened; direct TCP/IP opens use a
     * fixed value instead.
     */
    protected int FCurMaxPacketSize;

    /**
     * Sends a request with the "none" method, carrying only the user name and the "ssh-connection"
     * service.
     */
    protected final void SSH2SendUserauthRequestNone()
    {
      byte[] Tmp = new byte[0];
    byte[] UN = new byte[0];
        // Sets the last method to -1, distinct from the 4, 16, 2 and 8 that the other request
        // builders record.
        FSSH2LastUserauthMethod = -1;
        FOutBuffer[5] = 50;
        UN = EncodeString(FUserName);
        Tmp = SBSSHUtils.WriteString(UN, false);
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("ssh-connection"), false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("none"), false));
        // The payload goes at offset 6, directly after the type byte; here and below a null Tmp
        // counts as zero length.
        SBUtils.Move(Tmp, 0, FOutBuffer, 6, Tmp != null ? Tmp.length : 0);
        // The length passed covers the type byte plus the payload, e.g. a 30-byte payload is sent
        // with length 31.
        SSH2SendOnTransportLayer((Tmp != null ? Tmp.length : 0) + 1);
    }

    /**
     * Sends a "password" request; ChangePass selects between a plain login and a password-change
     * request.
     */
    protected final void SSH2SendUserauthRequestPassword(boolean ChangePass, String NewPassword)
    {
      byte[] Tmp = new byte[0];
    byte[] UN = new byte[0];
    byte[] Pass = new byte[0];
    byte[] NewPass = new byte[0];
        // Unlike the none, publickey and hostbased builders, this one reports the attempt through
        // DoAuthenticationAttempt before formatting the request.
        DoAuthenticationAttempt(4, null);
        FSSH2LastUserauthMethod = 4;
        UN = EncodeString(FUserName);
        Pass = EncodeString(FPassword);
        // NewPassword is encoded even when ChangePass is false, although it is only written in the
        // change branch.
        NewPass = EncodeString(NewPassword);
        FOutBuffer[5] = 50;
        Tmp = SBSSHUtils.WriteString(UN, false);
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("ssh-connection"), false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("password"), false));
        // The boolean comes before the passwords: false is followed by the current password only,
        // and true by the current password and then NewPassword.
        if (!ChangePass)
        {
            Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteBoolean(false));
            Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(Pass, false));
        }
        else
        {
            Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteBoolean(true));
            Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(Pass, false));
            Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(NewPass, false));
        }
        SBUtils.Move(Tmp, 0, FOutBuffer, 6, Tmp != null ? Tmp.length : 0);
        SSH2SendOnTransportLayer((Tmp != null ? Tmp.length : 0) + 1);
    }

    /**
     * Sends a "publickey" request with the boolean false and no signature, so the key is offered
     * without proving possession.
     */
    protected final void SSH2SendUserauthRequestPublickey(byte[] AlgName, byte[] PublicKeyBlob)
    {
      byte[] Tmp = new byte[0];
    byte[] UN = new byte[0];
        FSSH2LastUserauthMethod = 2;
        FOutBuffer[5] = 50;
        // The algorithm name and key blob are stored already wrapped as length-prefixed strings,
        // so later builders append them as they are; SSH2SendUserauthRequestPublickeySignature
        // depends on these values being set here first.
        FSSH2UserauthAlgName = SBSSHUtils.WriteString(AlgName, false);
        FSSH2UserauthKeyBlob = SBSSHUtils.WriteString(PublicKeyBlob, false);
        UN = EncodeString(FUserName);
        Tmp = SBSSHUtils.WriteString(UN, false);
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("ssh-connection"), false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("publickey"), false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteBoolean(false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, FSSH2UserauthAlgName);
        Tmp = SBUtils.SBConcatBuffers(Tmp, FSSH2UserauthKeyBlob);
        SBUtils.Move(Tmp, 0, FOutBuffer, 6, Tmp != null ? Tmp.length : 0);
        SSH2SendOnTransportLayer((Tmp != null ? Tmp.length : 0) + 1);
    }

    /**
     * Sends a "hostbased" request in one pass: it hashes the signed data with SHA-1, signs the
     * digest, then rebuilds the same fields and appends the signature.
     */
    protected final void SSH2SendUserauthRequestHostbased(byte[] AlgName, byte[] PublicKeyBlob)
    {
      TMessageDigest160 M160 = new TMessageDigest160();
    TSHA1Context ShaCtx = new TSHA1Context();
    byte[] Tmp = new byte[0];
    byte[] Signature = new byte[0];
    byte[] UN = new byte[0];
    byte[] CHN = new byte[0];
    byte[] CUN = new byte[0];
        FSSH2LastUserauthMethod = 8;
        FOutBuffer[5] = 50;
        // These overwrite any values stored by an earlier publickey request.
        FSSH2UserauthAlgName = SBSSHUtils.WriteString(AlgName, false);
        FSSH2UserauthKeyBlob = SBSSHUtils.WriteString(PublicKeyBlob, false);
        UN = EncodeString(FUserName);
        CUN = EncodeString(FClientUserName);
        // The client host name is converted with BytesOfString, while both user names go through
        // EncodeString.
        CHN = SBUtils.BytesOfString(FClientHostName);
        // The signed data begins with the session identifier as a length-prefixed string: a 4-byte
        // length, e.g. 20 for a 20-byte identifier, followed by the identifier bytes.
        SBSHA.InitializeSHA1(ShaCtx);
        Tmp = SBSSHUtils.WriteUINT32(FSSH2Params.SessionID != null ? FSSH2Params.SessionID.length : 0);
        SBSHA.HashSHA1(ShaCtx, Tmp, 4);
        SBSHA.HashSHA1(ShaCtx, FSSH2Params.SessionID, FSSH2Params.SessionID != null ? FSSH2Params.SessionID.length : 0);
        // Tmp is shrunk to one byte so the type byte 50, which the sent message also carries, is
        // hashed next.
        Tmp = (byte[]) system.fpc_setlength_dynarr_generic(Tmp, new byte[1], false, true);
        Tmp[0] = 50;
        SBSHA.HashSHA1(ShaCtx, Tmp, 1);
        // Tmp is reset so the request fields below are hashed without the earlier bytes.
        Tmp = new byte[0];
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(UN, false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("ssh-connection"), false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("hostbased"), false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, FSSH2UserauthAlgName);
        Tmp = SBUtils.SBConcatBuffers(Tmp, FSSH2UserauthKeyBlob);
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(CHN, false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(CUN, false));
        // The hashed field list must match the sent list below field for field, except that the
        // sent copy adds the signature.
        SBSHA.HashSHA1(ShaCtx, Tmp, Tmp != null ? Tmp.length : 0);
        SBSHA.FinalizeSHA1(ShaCtx).fpcDeepCopy(M160);
        // The 20-byte SHA-1 digest is copied into Tmp; that digest, not the raw data, is what gets
        // signed.
        Tmp = (byte[]) system.fpc_setlength_dynarr_generic(Tmp, new byte[20], false, true);
        SBUtils.Move(SBUtils.DigestToByteArray160(M160), 0, Tmp, 0, 20);
        // The key index passed is one less than FSSH2LastKeyIndex.
        Signature = SSH2CalculateSignature(Tmp, FSSH2LastKeyIndex - 1);
        FOutBuffer[5] = 50;
        // The message is rebuilt from scratch because Tmp currently holds the digest.
        Tmp = SBSSHUtils.WriteString(UN, false);
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("ssh-connection"), false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("hostbased"), false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, FSSH2UserauthAlgName);
        Tmp = SBUtils.SBConcatBuffers(Tmp, FSSH2UserauthKeyBlob);
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(CHN, false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(CUN, false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(Signature, false));
        SBUtils.Move(Tmp, 0, FOutBuffer, 6, Tmp != null ? Tmp.length : 0);
        SSH2SendOnTransportLayer((Tmp != null ? Tmp.length : 0) + 1);
    }

    /**
     * Sends the signed "publickey" request with the boolean true, reusing FSSH2UserauthAlgName and
     * FSSH2UserauthKeyBlob. SSH2SendUserauthRequestPublickey must therefore have run first, and
     * FSSH2LastUserauthMethod keeps the value 2 that it set.
     */
    protected final void SSH2SendUserauthRequestPublickeySignature()
    {
      byte[] Tmp = new byte[0];
    byte[] Signature = new byte[0];
    byte[] HashResult = new byte[0];
    byte[] UN = new byte[0];
        UN = EncodeString(FUserName);
        // 28929: SHA-1 digest algorithm
        TElHashFunction HashFunc  = new TElHashFunction(28929, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
        try
        {
            // Same signed-data layout as the hostbased request (length-prefixed session
            // identifier, the type byte, then the request fields), but hashed through a
            // provider-created hash object instead of the direct SHA-1 routines.
            Tmp = SBSSHUtils.WriteUINT32(FSSH2Params.SessionID != null ? FSSH2Params.SessionID.length : 0);
            HashFunc.Update(Tmp, 0, 4);
            HashFunc.Update(FSSH2Params.SessionID, 0, FSSH2Params.SessionID != null ? FSSH2Params.SessionID.length : 0);
            Tmp = (byte[]) system.fpc_setlength_dynarr_generic(Tmp, new byte[1], false, true);
            Tmp[0] = 50;
            HashFunc.Update(Tmp, 0, 1);
            Tmp = new byte[0];
            Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(UN, false));
            Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("ssh-connection"), false));
            Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("publickey"), false));
            Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteBoolean(true));
            Tmp = SBUtils.SBConcatBuffers(Tmp, FSSH2UserauthAlgName);
            Tmp = SBUtils.SBConcatBuffers(Tmp, FSSH2UserauthKeyBlob);
            // The hashed fields end with the key blob; the signature is added only to the sent
            // copy.
            HashFunc.Update(Tmp, 0, Tmp != null ? Tmp.length : 0);
            HashResult = HashFunc.Finish();
            int unused = 0;
        }
        finally
        {
            // The hash object is released in finally so it is freed even when an update or Finish
            // throws; the array wrapper lets FreeAndNil clear the reference.
            Object[] tempObjArray = new Object[1];
        tempObjArray[0] = HashFunc;
            SBUtils.FreeAndNil(tempObjArray);
        HashFunc = (TElHashFunction)tempObjArray[0];
        }

        // The digest is copied into a new array of the same length, so its size follows whatever
        // Finish returns rather than a fixed 20.
        Tmp = (byte[]) system.fpc_setlength_dynarr_generic(Tmp, new byte[HashResult != null ? HashResult.length : 0], false, true);
        SBUtils.Move(HashResult, 0, Tmp, 0, Tmp != null ? Tmp.length : 0);
        Signature = SSH2CalculateSignature(Tmp, FSSH2LastKeyIndex - 1);
        FOutBuffer[5] = 50;
        Tmp = SBSSHUtils.WriteString(UN, false);
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("ssh-connection"), false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("publickey"), false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteBoolean(true));
        Tmp = SBUtils.SBConcatBuffers(Tmp, FSSH2UserauthAlgName);
        Tmp = SBUtils.SBConcatBuffers(Tmp, FSSH2UserauthKeyBlob);
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(Signature, false));
        SBUtils.Move(Tmp, 0, FOutBuffer, 6, Tmp != null ? Tmp.length : 0);
        SSH2SendOnTransportLayer((Tmp != null ? Tmp.length : 0) + 1);
    }

    /**
     * Sends a "keyboard-interactive" request and, like the password builder, reports the attempt
     * through DoAuthenticationAttempt first.
     */
    protected final void SSH2SendUserauthRequestKeyboardInteractive()
    {
      byte[] Tmp = new byte[0];
    byte[] UN = new byte[0];
        DoAuthenticationAttempt(16, null);
        UN = EncodeString(FUserName);
        FSSH2LastUserauthMethod = 16;
        FOutBuffer[5] = 50;
        Tmp = SBSSHUtils.WriteString(UN, false);
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("ssh-connection"), false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("keyboard-interactive"), false));
        // The two empty strings fill the language and submethods fields that follow the method
        // name.
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString(""), false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString(""), false));
        SBUtils.Move(Tmp, 0, FOutBuffer, 6, Tmp != null ? Tmp.length : 0);
        SSH2SendOnTransportLayer((Tmp != null ? Tmp.length : 0) + 1);
    }

    /**
     * Answers a set of prompts with a uint32 count followed by that many encoded response strings.
     */
    protected final void SSH2SendUserauthInfoResponse(TElStringList Response, int Count)
    {
      byte[] Tmp = new byte[0];
    byte[] encoded = new byte[0];
    String text = "";
        FOutBuffer[5] = 61;
        // The count written is Count, not the list size, so the loop below always emits exactly
        // Count strings.
        Tmp = SBSSHUtils.WriteUINT32(Count);
        // last is the final index. For example, Count 3 gives indexes 0, 1 and 2, and if the list
        // holds only two responses, index 2 is sent empty.
        int last = Count - 1;
        int index = 0;
        if (last >= index)
        {
   // index starts one below 0 because the do-while increments it before use; with Count 0, last is
   // -1, the loop is skipped and only the zero count is sent.
   index -= 1;
            do
            {
     index += 1;
                // missing responses are sent as empty strings
                if (Response.GetCount() <= index)
                    text = "";
                else
                    text = Response.GetString(index);

                encoded = EncodeString(text);
                Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(encoded, false));
            }
            while (!(last == index));
        }

        SBUtils.Move(Tmp, 0, FOutBuffer, 6, Tmp != null ? Tmp.length : 0);
        SSH2SendOnTransportLayer((Tmp != null ? Tmp.length : 0) + 1);
    }

    /**
     * Replies with type byte 81 and appends Data unchanged after it.
     */
    protected final void SSH2SendRequestSuccess(byte[] Data)
    {
      FOutBuffer[5] = 81;
        // Null Data counts as zero length, so only the type byte is sent.
        int Len = Data != null ? Data.length : 0;
        SBUtils.Move(Data, 0, FOutBuffer, 6, Len);
        SSH2SendOnTransportLayer(Len + 1);
    }

    /**
     * Sends just the type byte, with no payload.
     */
    protected final void SSH2SendRequestFailure()
    {
      FOutBuffer[5] = 82;
        SSH2SendOnTransportLayer(1);
    }

    /**
     * Channel replies carry only the channel number, as a uint32 after the type byte.
     */
    protected final void SSH2SendChannelSuccess(int Channel)
    {
      byte[] Tmp = new byte[0];
        FOutBuffer[5] = 99;
        Tmp = SBSSHUtils.WriteUINT32(Channel);
        SBUtils.Move(Tmp, 0, FOutBuffer, 6, Tmp != null ? Tmp.length : 0);
        SSH2SendOnTransportLayer((Tmp != null ? Tmp.length : 0) + 1);
    }

    /**
     * Same layout as SSH2SendChannelSuccess, with type byte 100.
     */
    protected final void SSH2SendChannelFailure(int Channel)
    {
      byte[] Tmp = new byte[0];
        FOutBuffer[5] = 100;
        Tmp = SBSSHUtils.WriteUINT32(Channel);
        SBUtils.Move(Tmp, 0, FOutBuffer, 6, Tmp != null ? Tmp.length : 0);
        SSH2SendOnTransportLayer((Tmp != null ? Tmp.length : 0) + 1);
    }

    /**
     * Opens a "session" channel: the type string, the local channel number, then 32768 and
     * FCurMaxPacketSize in the window and maximum-packet fields.
     */
    protected final void SSH2SendChannelOpenSession(int Channel)
    {
      byte[] Tmp = new byte[0];
        FOutBuffer[5] = 90;
        Tmp = SBSSHUtils.WriteString(SBUtils.BytesOfString("session"), false);
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(Channel));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(32768));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(FCurMaxPacketSize));
        SBUtils.Move(Tmp, 0, FOutBuffer, 6, Tmp != null ? Tmp.length : 0);
        SSH2SendOnTransportLayer((Tmp != null ? Tmp.length : 0) + 1);
    }

    /**
     * Opens a "direct-tcpip" channel toward Host and Port, reports OrigIP and OrigPort as the
     * originator, and uses a fixed window of 32768 and packet size of 16384.
     */
    protected final void SSH2SendChannelOpenDirectTcpIp(int Channel, byte[] Host, short portValue, byte[] OrigIP, short origPortValue)
    {
      // Ports arrive as signed shorts; masking with 65535 restores the unsigned range, e.g. port
      // 65535 arrives as -1 and becomes 65535 again.
      int Port = portValue & 65535;
        int OrigPort = origPortValue & 65535;
        byte[] Tmp = new byte[0];
        FOutBuffer[5] = 90;
        Tmp = SBSSHUtils.WriteString(SBUtils.BytesOfString("direct-tcpip"), false);
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(Channel));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(32768));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(16384));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(Host, false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(Port));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(OrigIP, false));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(OrigPort));
        SBUtils.Move(Tmp, 0, FOutBuffer, 6, Tmp != null ? Tmp.length : 0);
        SSH2SendOnTransportLayer((Tmp != null ? Tmp.length : 0) + 1);
    }

    /**
     * Requests a pseudo-terminal on Channel, taking the terminal type, size and modes from the
     * tunnel's terminal info when the tunnel has one.
     */
    protected final void SSH2SendChannelRequestPty(int Channel)
    {
      byte[] Tmp = new byte[0];
    byte[] TermType = new byte[0];
        TElTerminalInfo TermInfo = null;
        // The tunnel is looked up by the remote channel number, the same value written into the
        // request.
        TElCustomSSHTunnel Tunnel = SSH1GetTunnelConnectionByRemoteChannel(Channel).TElSSHTunnelConnection$Tunnel$public$getter$350();

            // Only shell, command and X11-forward tunnels carry terminal info; any other tunnel
            // type leaves TermInfo null and gets the defaults.
            if (Tunnel instanceof TElShellSSHTunnel)
                TermInfo = ((TElShellSSHTunnel)Tunnel).GetTerminalInfo();
            else
            if (Tunnel instanceof TElCommandSSHTunnel)
                TermInfo = ((TElCommandSSHTunnel)Tunnel).GetTerminalInfo();
            else
            if (Tunnel instanceof TElX11ForwardSSHTunnel)
                TermInfo = ((TElX11ForwardSSHTunnel)Tunnel).GetTerminalInfo();

        // Without terminal info, the terminal type sent is "vt100".
        if (TermInfo == null)
            TermType = SBUtils.BytesOfString("vt100");
        else
            TermType = SBUtils.BytesOfString(TermInfo.GetTerminalType());

        FOutBuffer[5] = 98;
        Tmp = SBSSHUtils.WriteUINT32(Channel);
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SBUtils.BytesOfString("pty-req"), false));
        // The true flag sits in the want-reply position after the request name.
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteBoolean(true));
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(TermType, false));
        if (TermInfo == null)
        {
            // default 80x24 terminal, no pixel size
            Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(80));
            Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(24));
            Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(0));
            Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(0));
        }
        else
        {
            // The order is columns, rows, pixel width, then pixel height.
            Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(TermInfo.TElTerminalInfo$Cols$public$getter$27()));
            Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(TermInfo.TElTerminalInfo$Rows$public$getter$33()));
            Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(TermInfo.TElTerminalInfo$Width$public$getter$30()));
            Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteUINT32(TermInfo.TElTerminalInfo$Height$public$getter$36()));
        }

        // SSH2EncodePtyModes receives TermInfo even when it is null, and its result is sent as one
        // length-prefixed string.
        Tmp = SBUtils.SBConcatBuffers(Tmp, SBSSHUtils.WriteString(SSH2EncodePtyModes(TermInfo), false));
        SBUtils.Move(Tmp, 0, FOutBuffer, 6, Tmp != null ? Tmp.length : 0);
        SSH2SendOnTransportLayer((Tmp != null ? Tmp.length : 0) + 1);
    }

}
