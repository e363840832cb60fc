package ObnoRix.SSHClient;
import ObnoRix.Base.SBCRC;
import ObnoRix.Base.SBMD;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TLInt;
import ObnoRix.Base.TMessageDigest128;
import ObnoRix.SSHCommon.SBSSHUtils;
import ObnoRix.SSHCommon.TElSSHClass;
import ObnoRix.SSHCommon.TElSSHKey;
import ObnoRix.SSHCommon.TRSAParams;
import ObnoRix.SSHCommon.TSSH1Params;
import ObnoRix.SSHCommon.TSSH1State;
import ObnoRix.SSHCommon.TSSHCloseType;
import org.freepascal.rtl.system;

/**
 * Represents a component capable to act as an SSH client.
 * Inherits from {@link TElSSHClass }.
 */
public class TElSSHClient extends TElSSHClass {

    protected String FServerCloseReason;
    protected TRSAParams FSSH1ServerRSAParams;
    protected TRSAParams FSSH1HostRSAParams;
    protected TSSH1State FSSH1State;
    protected TSSH1Params FSSH1Params;
    protected int FSSH1ClientLastMessage;
    protected int FSSH1ServerLastMessage;
    protected int FSSH1ShellTunnelIndex;
    protected byte [] FDecompressionBuffer;

    protected final void SSH1ParseOnTransportLayer(byte[] Buffer, int Size) {
        int LMsgType;
        int LCrc, LCalcCrc;
        byte[] LTmpBuf = new byte[0];
        if (FSSH1State.fpcOrdinal() == 1) {
            byte[][] bufferHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(bufferHolder, 0);
            byte[][] bufferRef = bufferHolder;
            bufferRef[0] = Buffer;
            SSH1DecryptPacket(Buffer, bufferRef, Size);
            Buffer = bufferRef[0];
        }
        if (Size <= 4) {
            LCrc = 1;
            LCalcCrc = 2;
        } else {
            LCrc = SBCRC.CRC32(Buffer, 0, Size - 4);
            int byte3Shifted = (Buffer[Size - 3] & 0xff) << 16;
            int byte4Shifted = (Buffer[Size - 4] & 0xff) << 24 | byte3Shifted;
            int byte2Shifted = (Buffer[Size - 2] & 0xff) << 8 | byte4Shifted;
            LCalcCrc = Buffer[Size - 1] & 0xff | byte2Shifted;
        }
        if ((Size <= 4) || (LCalcCrc != LCrc)) { // invalid checksum on packet
            DoError(4);
            CloseByError("Invalid CRC checksum");
            return;
        } else {
            if (FUseCompression) {
                try {
                    LTmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(LTmpBuf, new byte[Size - FPaddingSize - 4], false, true);
                    SBUtils.Move(Buffer, FPaddingSize, LTmpBuf, 0,
                    Size - FPaddingSize - 4);
                    SSH1DecompressPacket(LTmpBuf);
                    LTmpBuf = new byte[0];
                    LTmpBuf = SBUtils.CloneBuffer(FDecompressionBuffer);
                    Size = FPaddingSize + 4 + (LTmpBuf != null ? LTmpBuf.length : 0);
                } catch (Throwable e) {
                    DoError(106);
                    CloseByError(e.getMessage());
                    return;
                }
            }
            if (Size - FPaddingSize - 4 > 0) {
                if (!FUseCompression) {
                    LTmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(LTmpBuf, new byte[Size - 4 - FPaddingSize], false, true);

                    SBUtils.Move(Buffer, FPaddingSize, LTmpBuf, 0,
                    Size - 4 - FPaddingSize);
                }
                FSSH1ServerLastMessage = LTmpBuf[0] & 0xff;

                LMsgType = FSSH1ServerLastMessage;

                // dispatch on the SSH1 message code
                if (LMsgType >= 1) {
                    switch (LMsgType) {
                        case 1:
                            SSH1ParseServerDisconnect(LTmpBuf, Size - FPaddingSize - 4);
                            return;

                        case 2:
                            SSH1ParseServerPublicKey(LTmpBuf, Size - FPaddingSize - 4);
                            return;

                        case 7:
                            SSH1ParseServerAuthRSAChallenge(LTmpBuf, Size - FPaddingSize - 4);
                            return;

                        case 14:
                            SSH1ParseServerSuccess();
                            return;

                        case 15:
                            SSH1ParseServerFailure();
                            return;

                        case 17:
                            SSH1ParseServerStdout(LTmpBuf, Size - FPaddingSize - 4);
                            return;

                        case 18:
                            SSH1ParseServerStderr(LTmpBuf, Size - FPaddingSize - 4);
                            return;

                        case 20:
                            SSH1ParseServerCommandExitStatus(LTmpBuf, Size - FPaddingSize - 4);
                            return;

                        case 21:
                            SSH1ParseServerChannelOpenConfirmation(LTmpBuf, Size - FPaddingSize - 4);
                            return;

                        case 22:
                            SSH1ParseServerChannelOpenFailure(LTmpBuf, Size - FPaddingSize - 4);
                            return;

                        case 23:
                            SSH1ParseServerChannelData(LTmpBuf, Size - FPaddingSize - 4);
                            return;

                        case 24:
                            SSH1ParseServerChannelClose(LTmpBuf, Size - FPaddingSize - 4);
                            return;

                        case 25:
                            SSH1ParseServerChannelCloseConfirmation(LTmpBuf, Size - FPaddingSize - 4);
                            return;

                        case 27:
                            SSH1ParseServerX11Open(LTmpBuf, Size - FPaddingSize - 4);
                            return;

                        case 29:
                            SSH1ParseServerPortOpen(LTmpBuf, Size - FPaddingSize - 4);
                            return;

                        case 31:
                            SSH1ParseServerAgentOpen(LTmpBuf, Size - FPaddingSize - 4);
                            return;

                        case 32:
                            return; // do nothing
                        case 36:
                            SSH1ParseServerDebug(LTmpBuf, Size - FPaddingSize - 4);
                            return;
                    }
                }

                // Invalid message type
                DoError(5);
                CloseByError("Invalid packet type");
                return;
            } else { // but invalid packet contents
                DoError(5);
                CloseByError("Invalid packet type");
                return;
            }
        }
    }



    protected final void SSH1ParseServerPublicKey(byte [] Buffer, int Size) {
        TElSSHKey Key;
        boolean VResult;
        int SupportedCiphers, SupportedAuths;
        TMessageDigest128 NewSessionID;
        byte [] SPubExp, SMod, HPubExp, HMod;
        int Index;
        byte [] Tmp;


        NewSessionID = new TMessageDigest128();
        SPubExp = new byte[0];
        SMod = new byte[0];
        HPubExp = new byte[0];
        HMod = new byte[0];
        Tmp = new byte[0];

        if ((FSSH1ClientLastMessage != -1) || (Size < 12)) {
            DoError(6);
            CloseByError("Invalid packet");
            return;
        }

        SBUtils.Move(Buffer, 1, FServerCookie, 0, 8);

        SBSSHUtils.ReadLength(Buffer, 9, Size);

        Index = 12;
        try {
            SPubExp = SBSSHUtils.ReadSSH1MPInt(Buffer, 13, Size);
            Index = 13 + ((SPubExp != null ? SPubExp.length : 0) + 2);
            SMod = SBSSHUtils.ReadSSH1MPInt(Buffer, Index, Size);
            Index += ((SMod != null ? SMod.length : 0) + 2);
            SBSSHUtils.ReadLength(Buffer, Index, Size);
            Index += 4;
            HPubExp = SBSSHUtils.ReadSSH1MPInt(Buffer, Index, Size);
            Index = Index + ((HPubExp != null ? HPubExp.length : 0) + 2);
            HMod = SBSSHUtils.ReadSSH1MPInt(Buffer, Index, Size);
            Index += ((HMod != null ? HMod.length : 0) + 2);
            SBSSHUtils.ReadLength(Buffer, Index, Size); // unused
            Index += 4;
            SupportedCiphers = SBSSHUtils.ReadLength(Buffer, Index, Size);
            Index += 4;
            SupportedAuths = SBSSHUtils.ReadLength(Buffer, Index, Size);
        } catch (Throwable e) {
            DoError(6);
            CloseByError("Invalid packet");
            return;
        }
        // verify server key
        Key = new TElSSHKey();
        try {
            Key.TElSSHKey$Algorithm$public$setter$108(0);
            Key.TElSSHKey$RSAPublicExponent$public$setter$72(HPubExp);
            Key.TElSSHKey$RSAPublicModulus$public$setter$76(HMod);
            VResult = true;
            boolean [] validFlags = new boolean[1];
            validFlags[0] = VResult;
            DoKeyValidate(Key, validFlags);
            VResult = validFlags[0];
        } finally {
            Object [] keyHolder = new Object[1];
            keyHolder[0] = Key;
            SBUtils.FreeAndNil(keyHolder);
            Key = (TElSSHKey) keyHolder[0];
        }

        if (!VResult) {
            DoError(109);
            CloseByError("Host key not verifiable");
            return;
        }

        // compute session id

        NewSessionID.A = 39 + SupportedCiphers + SupportedAuths;

        int smodLength = (SMod != null ? SMod.length : 0);
        Tmp = new byte[smodLength + (HMod != null ? HMod.length : 0) + 8];
        SBUtils.Move(HMod, 0, Tmp, 0, (HMod != null ? HMod.length : 0));
        SBUtils.Move(SMod, 0, Tmp, (HMod != null ? HMod.length : 0),
        (SMod != null ? SMod.length : 0));
        SBUtils.Move(FServerCookie, 0, Tmp, (Tmp != null ? Tmp.length : 0) - 8,
        8);

        SBMD.HashMD5(Tmp, (Tmp != null ? Tmp.length : 0)).fpcDeepCopy(NewSessionID);
        SBUtils.Move(SBUtils.DigestToByteArray128(NewSessionID), 0, FSSH1Params.SessionID, 0, 16);

        try {
            int cipher = SSH1ChooseCipher(SupportedCiphers);
            FSSH1Params.Cipher = cipher;
        } catch (Throwable e) {
            DoError(7);
            CloseByError("Unsupported cipher");
            return;
        }
        try {
            int authType = SSH1ChooseAuth(SupportedAuths);
            FSSH1Params.Auth = authType;
        } catch (Throwable e) {
            DoError(8);
            CloseByError("Unsupported AUTH type");
            return;
        }
        SSH1GenerateSessionKey();
        TLInt [] modulusHolder = new TLInt[1];
        modulusHolder[0] = FSSH1ServerRSAParams.Modulus;
        SBUtils.PointerToLInt(modulusHolder, SMod, (SMod != null ? SMod.length : 0));
        FSSH1ServerRSAParams.Modulus = modulusHolder[0];
        TLInt [] publicExpHolder = new TLInt[1];
        publicExpHolder[0] = FSSH1ServerRSAParams.PublicExponent;
        SBUtils.PointerToLInt(publicExpHolder, SPubExp, (SPubExp != null ? SPubExp.length : 0));
        FSSH1ServerRSAParams.PublicExponent = publicExpHolder[0];
        TLInt [] hostModulusHolder = new TLInt[1];
        hostModulusHolder[0] = FSSH1HostRSAParams.Modulus;
        SBUtils.PointerToLInt(hostModulusHolder, HMod, (HMod != null ? HMod.length : 0));
        FSSH1HostRSAParams.Modulus = hostModulusHolder[0];
        TLInt [] hostExpHolder = new TLInt[1];
        hostExpHolder[0] = FSSH1HostRSAParams.PublicExponent;
        SBUtils.PointerToLInt(hostExpHolder, HPubExp, (HPubExp != null ? HPubExp.length : 0));
        FSSH1HostRSAParams.PublicExponent = hostExpHolder[0];
        SSH1SendSessionKey();

    }

    // reacts to a success reply according to the client's last message code
    protected final void SSH1ParseServerSuccess() {
        switch (FSSH1ClientLastMessage) {
            case 3:
                SSH1SendUser();
                break;
            case 4:
                SSH1LoginCompleted();
                break;
            case 5:
                SSH1LoginCompleted();
                break;
            case 8:
                SSH1LoginCompleted();
                break;
            case 9:
                SSH1LoginCompleted();
                break;
            case 10:
                SSH1PtyAllocated();
                break;
            case 12:
                SSH1ShellAllocated();
                break;
            case 28:
                SSH1PortForwardAllowed(true);
                break;
            case 30:
                SSH1AgentForwardAllowed(true);
                break;
            case 34:
                SSH1X11ForwardAllowed(true);
                break;
            case 37:
                SSH1CompressionAllowed(true);
                break;
            default:
                DoError(6);
                CloseByError("Invalid packet");
        }
    }

    // reacts to a failure reply according to the client's last message code
    protected final void SSH1ParseServerFailure() {
        switch (FSSH1ClientLastMessage) {
            case 4:
                SSH1StartClientAuthentication();
                break;
            case 5:
                SSH1AuthRhostsAllowed(false);
                break;
            case 6:
                SSH1AuthRSAAllowed(false);
                break;
            case 8:
                if (FCurrentRSAAuth == 2) {
                    SSH1AuthRSAAllowed(false);
                } else if (FCurrentRSAAuth == 8) {
                    SSH1AuthRhostsRSAAllowed(false);
                } else {
                    DoError(6);
                    CloseByError("Invalid packet");
                }
                break;
            case 9:
                SSH1AuthPasswordAllowed(false);
                break;
            case 10:
                SSH1EstablishTunneling(0);
                break;
            case 28:
                SSH1PortForwardAllowed(false);
                break;
            case 30:
                SSH1AgentForwardAllowed(false);
                break;
            case 34:
                SSH1X11ForwardAllowed(false);
                break;
            case 35:
                SSH1AuthRhostsRSAAllowed(false);
                break;
            case 37:
                SSH1CompressionAllowed(false);
                break;
            case 39:
                SSH1AuthTISAllowed(false);
                break;
            default:
                DoError(6);
                CloseByError("Invalid packet");
        }
    }

    protected final void SSH1ParseServerCommandExitStatus(byte[] Buffer, int Size) {
        int ExitStatus;

        if (Size >= 5) {
            int byte2Shifted = (Buffer[2] & 0xff) << 16;
            int byte1Shifted = (Buffer[1] & 0xff) << 24 | byte2Shifted;
            int byte3Shifted = (Buffer[3] & 0xff) << 8 | byte1Shifted;
            ExitStatus = Buffer[4] & 0xff | byte3Shifted;
        } else {
            DoError(6);
            CloseByError("Invalid packet");
            return;
        }

        SSH1SendExitConfirmation();

        for (int i = 0; i <= FChannels.GetCount() - 1; i++) {
            if ((((TElSSHClientTunnelConnection) FChannels.GetElementByIndex(i)).GetInternalType() == 3) ||
                    (((TElSSHClientTunnelConnection) FChannels.GetElementByIndex(i)).GetInternalType() == 2)) {
                ((TElSSHClientTunnelConnection) FChannels.GetElementByIndex(i)).SetExitStatus(ExitStatus);
                ((TElSSHClientTunnelConnection) FChannels.GetElementByIndex(i)).SetExitMessage("");
                ((TElSSHClientTunnelConnection) FChannels.GetElementByIndex(i)).DoClose(TSSHCloseType.ctReturn);
                DoCloseConnection();
                return;
            }

        }
    }


    protected final void SSH1ParseServerStdout(byte[] Buffer, int Size) {
        byte[] LTmpBuf;

        LTmpBuf = new byte[0];
        if (FSSH1ShellTunnelIndex == -1) {
            return;
        }

        for (int i = 0; i <= FChannels.GetCount() - 1; i++) {
            if ((((TElSSHClientTunnelConnection) FChannels.GetElementByIndex(i)).GetInternalType() == 3) ||
                    (((TElSSHClientTunnelConnection) FChannels.GetElementByIndex(i)).GetInternalType() == 2)) {
                if (Size <= 5) {
                    return;
                }
                LTmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(LTmpBuf, new byte[Size - 5], false, true);
                SBUtils.Move(Buffer, 5, LTmpBuf, 0, Size - 5);
                ((TElSSHClientTunnelConnection) FChannels.GetElementByIndex(i)).DoData(LTmpBuf);
                break;
            }

        }
    }


    protected final void SSH1ParseServerStderr(byte[] Buffer, int Size) {
        byte[] LTmpBuf;

        LTmpBuf = new byte[0];
        if (FSSH1ShellTunnelIndex == -1) {
            return;
        }
        for (int i = 0; i <= FChannels.GetCount() - 1; i++) {
            if (((TElSSHClientTunnelConnection) FChannels.GetElementByIndex(i)).GetInternalType() == 3) {
                if (Size <= 5) {
                    return;
                }
                LTmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(LTmpBuf, new byte[Size - 5], false, true);
                SBUtils.Move(Buffer, 5, LTmpBuf, 0, Size - 5);
                ((TElSSHClientTunnelConnection) FChannels.GetElementByIndex(i)).DoExtendedData(LTmpBuf);
                break;
            }

        }
    }


    protected final void SSH1ParseServerDisconnect(byte [] Buffer, int Size) {
        int Len;

        if ((Size < 5) || (Buffer == null) || (Buffer.length < Size)) {
            DoError(6);
            CloseByError("Invalid packet");
            return;
        }
        int byte2Shifted = (Buffer[2] & 0xff) << 16;
        int byte1Shifted = (Buffer[1] & 0xff) << 24 | byte2Shifted;
        int byte3Shifted = (Buffer[3] & 0xff) << 8 | byte1Shifted;
        Len = Buffer[4] & 0xff | byte3Shifted;
        if ((Len >= 0) && (Size - 5 >= Len)) {
            String [] reasonHolder = new String[1];
            system.fpc_initialize_array_unicodestring(reasonHolder, 0);
            String [] reasonRef = reasonHolder;
            reasonRef[0] = FServerCloseReason;
            system.fpc_unicodestr_setlength(reasonRef, Len);
            FServerCloseReason = reasonRef[0];
            FServerCloseReason = SBUtils.StringOfBytes(Buffer, 5, Len);
        } else {
            DoError(6);
            CloseByError("Invalid packet");
            return;
        }
        // the upper bound is taken once, before any channel is closed
        for (int i = 0, last = FChannels.GetCount() - 1; i <= last; i++) {
            if (FChannels.GetElementByIndex(i) != null) {
                ((TElSSHClientTunnelConnection) FChannels.GetElementByIndex(i)).DoClose(TSSHCloseType.ctError);
            }
        }
        DoCloseConnection();
    }

}
