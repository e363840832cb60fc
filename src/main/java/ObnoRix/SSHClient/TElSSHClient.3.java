/*
 * Client side of an SSH connection. ParseServerIdentificationString reads the server's
 * identification line, picks SSH protocol 1 or 2 from FVersions, and sets quirk flags and limits
 * for known server software. SendIdentificationString sends the client's own line. The tunnel
 * operations then branch on the chosen FVersion to SSH1 or SSH2 senders. Zlib contexts for each
 * protocol version are set up one version at a time but always finalized together, with two flags
 * recording which pairs are live.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.SBZlib;
import ObnoRix.Base.TElSharedResource;
import ObnoRix.Base.TZlibContext;
import ObnoRix.SSHCommon.SBSSHConstants;
import ObnoRix.SSHCommon.TElCustomSSHTunnel;
import ObnoRix.SSHCommon.TElCustomSSHTunnelParams;
import ObnoRix.SSHCommon.TElRemotePortForwardSSHTunnel;
import ObnoRix.SSHCommon.TElSSHClass;
import ObnoRix.SSHCommon.TElSSHTunnelConnection;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElSSHClient extends TElSSHClass
{
    /**
     * Raw bytes after "SSH-<version>-" in the server line, set by ParseServerIdentificationString
     * and searched for the quirk markers below.
     */
    protected byte[] FServerSoftwareName;
    protected TSSHClientState FClientState;
    protected TZlibContext FSSH1CompressionCtx;
    protected TZlibContext FSSH1DecompressionCtx;
    /**
     * Quirk flags, each true when its marker text appears anywhere in FServerSoftwareName, so
     * several can be true at once.
     */
    protected boolean FIsTectia;
    protected boolean FIsFreeSSHD;
    protected boolean FIsFreSSH;
    protected boolean FIsTectiaExtremeSwitch;
    protected boolean FIsOpenSSH;
    protected boolean FIsGlobalscapeSSH;
    protected boolean FIsMikrotik29;
    protected boolean FIsWSFTP;
    protected boolean FIsModSftp;
    protected boolean FIsPMPServer;
    protected boolean FIsZServer;
    /**
     * Packet limit chosen per server: 32768 for Tectia or WS_FTP servers, otherwise
     * FMaxSSHPacketSize.
     */
    protected int FCurMaxPacketSize;
    protected int FMaxSSHPacketSize;
    /**
     * Tell FinalizeZlib which context pairs to finalize; InitZlib sets them and FinalizeZlib
     * clears them.
     */
    protected boolean FSSH1ZlibInitialized;
    protected boolean FSSH2ZlibInitialized;
    /**
     * One priority per auth type, indexed by the bit position of the type's single-bit flag.
     */
    protected int[] FAuthPriorities;
    protected int FDefaultWindowSize;
    protected int FMinWindowSize;
    protected boolean FForwardKexinit;
    /**
     * Bind host sent by CancelTunnel when the tunnel uses the default bind address.
     */
    static String CancelTunnel$$149$DefHost;

    /**
     * Turns off every symmetric, public key, key exchange and MAC algorithm on the client reached
     * through $parentfp.$self.
     */
    public static final void $AdjustCiphers$469$DisableAll(final $SBSSHClient$$_fpc_nestedvars$134 $parentfp) {
        $AdjustCiphers$469$DisableAllSym($parentfp);
        $AdjustCiphers$469$DisableAllPK($parentfp);
        $AdjustCiphers$469$DisableAllKex($parentfp);
        $AdjustCiphers$469$DisableAllMac($parentfp);
    }

    public static final void $AdjustCiphers$469$DisableAllKex(final $SBSSHClient$$_fpc_nestedvars$134 $parentfp) {
        TElSSHClient _self = $parentfp.$self;
        int I;
        I = 0;
        // disables key exchange algorithms 1..6
        do {
            I++;
            _self.SetKexAlgorithms((short)I, false);
        } while (I < 6);
    }

    public static final void $AdjustCiphers$469$DisableAllMac(final $SBSSHClient$$_fpc_nestedvars$134 $parentfp) {
        TElSSHClient _self = $parentfp.$self;
        int I;
        I = -1;
        // disables MAC algorithms 0..15
        do {
            I++;
            _self.SetMACAlgorithms((short)I, false);
        } while (I < 15);
    }

    /**
     * Finalizes the zlib compression and decompression contexts that are initialized.
     */
    protected final void FinalizeZlib() {
        byte[] OutBuf = new byte[0];
        int OutLen;
        if(FSSH1ZlibInitialized) {
            try {
                // A 64 KiB buffer takes any output flushed while compression finishes; it is not
                // read afterwards.
                OutLen = 65536;
                OutBuf = (byte[]) system.fpc_setlength_dynarr_generic(OutBuf, new byte[OutLen], false, true);
                SBZlib.FinalizeCompressionEx(FSSH1CompressionCtx, new byte[][]{OutBuf}, new int[]{OutLen});
                SBZlib.FinalizeDecompressionEx(FSSH1DecompressionCtx);
            } finally {
                FSSH1ZlibInitialized = false;
            }
        }
        if(FSSH2ZlibInitialized) {
            try {
                OutLen = 65536;
                OutBuf = (byte[]) system.fpc_setlength_dynarr_generic(OutBuf, new byte[OutLen], false, true);
                SBZlib.FinalizeCompressionEx(FSSH2CompressionCtx, new byte[][]{OutBuf}, new int[]{OutLen});
                SBZlib.FinalizeDecompressionEx(FSSH2DecompressionCtx);
            } finally {
                FSSH2ZlibInitialized = false;
            }
        }
    }

    public final boolean GetThreadSafe() {
        // Thread safety is simply the Enabled state of the shared resource.
        return GetSharedResource().TElSharedResource$Enabled$public$getter$9();
    }

    public final void SetThreadSafe(boolean Value) {
        GetSharedResource().TElSharedResource$Enabled$public$setter$10(Value);
    }

    public final String GetServerSoftwareName() {
        String result = "";
        result = SBUtils.StringOfBytes(FServerSoftwareName);
        return result;
    }

    /**
     * Example: Index 8 (binary 1000) shifts to 4, 2, then 1, so Idx is 3 and the result is
     * FAuthPriorities[3]. With several bits set, only the highest counts. A zero or negative Index
     * leaves Idx at 0.
     */
    public final int GetAuthTypePriorities(int Index) {
        int result = 0;
        int Idx;
        Idx = 0;
        // Index is a single-bit flag; Idx becomes its bit position
        while (Index > 1) {
            Index = Index >>> 1;
            Idx++;
        }

        // A null array or an out-of-range position yields 0 instead of throwing.
        if ((FAuthPriorities == null ? 0 : FAuthPriorities.length) <= Idx) {
            result = 0;
        } else {
            result = FAuthPriorities[Idx];
        }
        return result;
    }

    public final void SetAuthTypePriorities(int Index, int Value) {
        int Idx;
        Idx = 0;
        while (Index > 1) {
            Index = Index >>> 1;
            Idx++;
        }

        // Positions beyond the array are ignored; the array is never grown here.
        if ((FAuthPriorities == null ? 0 : FAuthPriorities.length) > Idx) {
            FAuthPriorities[Idx] = Value;
        }
    }

    protected final TElSharedResource GetSharedResource() {
        TElSharedResource result = null;
        result = FSharedResource;
        return result;
    }

    /**
     * Sends the client identification string to the server.
     */
    protected final void SendIdentificationString() {
        byte[] IdString = new byte[0];
        int i;
        int Index;
        IdString = SBUtils.BytesOfString(FSoftwareName);
        // The name is cut at the first space, then at the first "-". For example, "Client-1.0
        // build" becomes "Client-1.0" and then "Client".
        i = SBStrUtils.SBPos(AnsistringClass.CreateFromLiteralStringBytes(" ", (short)0), IdString);
        if(i >= 0) {
            IdString = SBStrUtils.Copy(IdString, 0, i);
        }
        Index = SBStrUtils.SBPos(AnsistringClass.CreateFromLiteralStringBytes("-", (short)0), IdString);
        if(Index >= 0) {
            IdString = SBStrUtils.Copy(IdString, 0, Index);
        }
        // Version 2 adds the "SSH-2.0-" prefix and version 1 adds "SSH-1.5-". Any other FVersion
        // sends the bare name.
        switch ((int)FVersion) {
        case 2:
            IdString = SBUtils.SBConcatBuffers(SBUtils.BytesOfString("SSH-2.0-"), IdString);
            break;

        case 1:
            IdString = SBUtils.SBConcatBuffers(SBUtils.BytesOfString("SSH-1.5-"), IdString);
            break;

        }
        // Lines longer than 253 bytes are cut to 252. This happens before the newline is added, so
        // the terminator is never cut off.
        if((IdString == null ? 0 : IdString.length) > 253) {
            IdString = SBStrUtils.Copy(IdString, 0, 252);
        }
        // Stored before FServerNewLine is appended, so the handshake parameters hold the line
        // without its ending.
        FHandshakeParams.ClientVersionString = IdString;
        IdString = SBUtils.SBConcatBuffers(IdString, FServerNewLine);
        FClientState = TSSHClientState.csIdentificationLineSent;
        DoSend(IdString, IdString == null ? 0 : IdString.length);
    }

    @Override
    protected void SendTunnelData(int RemoteChannel, byte[] Buffer, int Offset, int Size) {
        // Sending on an inactive connection reports error 222 and sends nothing.
        if(!FActive) {
            DoError(222);
            return;
        }
        switch ((int)FVersion) {
        case 2:
            SSH2SendTunnelData(RemoteChannel, Buffer, Offset, Size);
            break;

        case 1:
            SSH1SendTunnelData(RemoteChannel, Buffer, Offset, Size);
            break;

        }
    }

    @Override
    protected void SendTunnelSignal(int RemoteChannel, byte[] Signal) {
        // Signals are sent only under SSH2; for SSH1 this does nothing.
        switch ((int)FVersion) {
        case 2:
            SSH2SendChannelRequestSignal(RemoteChannel, Signal);
            break;

        }
    }

    @Override
    protected void SendTunnelEOF(int RemoteChannel) {
        // EOF is sent only under SSH2; for SSH1 this does nothing.
        switch ((int)FVersion) {
        case 2:
            SSH2SendChannelEOF(RemoteChannel);
            break;

        }
    }

    @Override
    protected void SendTerminalResize(int RemoteChannel, int Cols, int Rows, int Width, int Height) {
        // Every non-2 version uses the SSH1 message, which takes no channel and gets Rows before
        // Cols.
        switch ((int)FVersion) {
        case 2:
            SSH2SendChannelRequestWindowChange(RemoteChannel, Cols, Rows, Width, Height);
            break;
        default:
            SSH1SendWindowSize(Rows, Cols, Width, Height);
            break;

        }
    }

    @Override
    protected void CloseTunnel(TElSSHTunnelConnection Tunnel, boolean FlushCachedData) {
        switch ((int)FVersion) {
        case 2:
            // The cast throws ClassCastException if the tunnel is not a
            // TElSSHClientTunnelConnection. The SSH1 branch ignores FlushCachedData.
            SSH2CloseTunnel((TElSSHClientTunnelConnection)Tunnel, FlushCachedData);
            break;
        case 1:
            SSH1CloseTunnel((TElSSHClientTunnelConnection)Tunnel);
            break;

        }
    }

    @Override
    protected void ConnectTunnel(TElCustomSSHTunnel Tunnel, TObject Data, TElCustomSSHTunnelParams Params) {
        switch ((int)FVersion) {
        case 2:
            SSH2ConnectTunnel(Tunnel, Data, Params);
            break;
        case 1:
            // The SSH1 path does not receive Params.
            SSH1ConnectTunnel(Tunnel, Data);
            break;

        }
    }

    @Override
    protected void CancelTunnel(TElCustomSSHTunnel Tunnel) {
        String Host = "";
        // Only SSH2 remote port forwards send a cancel request; all other tunnels are left alone
        // here.
        if(FVersion == 2 && Tunnel instanceof TElRemotePortForwardSSHTunnel) {
            if(!(((TElRemotePortForwardSSHTunnel)Tunnel).TElRemotePortForwardSSHTunnel$UseDefaultBindAddress$public$getter$620())) {
                Host = ((TElRemotePortForwardSSHTunnel)Tunnel).TElRemotePortForwardSSHTunnel$Host$public$getter$602();
            } else {
                Host = CancelTunnel$$149$DefHost;
            }
            // The port is masked to 16 bits and passed as a short, so ports above 32767 become
            // negative Java shorts with the same bit pattern.
            SSH2SendGlobalRequestCancelTcpIpForward(SBUtils.BytesOfString(Host), (short)((((TElRemotePortForwardSSHTunnel)Tunnel).TElRemotePortForwardSSHTunnel$Port$public$getter$606()) & 0xFFFF));
        }
    }

    /**
     * @param SSHVer2 true to initialize the SSH2 zlib contexts, false for the SSH1 ones
     */
    protected final void InitZlib(boolean SSHVer2) {
        if(!SSHVer2) {
            if(FSSH1ZlibInitialized) {
                // FinalizeZlib finalizes every live pair, so re-initializing one version also
                // finalizes the other version's contexts if they were set up.
                FinalizeZlib();
            }
            // FCompressionLevel is read only here, so changing it affects only the next InitZlib.
            SBZlib.InitializeCompression(FSSH1CompressionCtx, FCompressionLevel);
            SBZlib.InitializeDecompression(FSSH1DecompressionCtx);
            FSSH1ZlibInitialized = true;
        } else {
            if(FSSH2ZlibInitialized) {
                FinalizeZlib();
            }
            SBZlib.InitializeCompression(FSSH2CompressionCtx, FCompressionLevel);
            SBZlib.InitializeDecompression(FSSH2DecompressionCtx);
            FSSH2ZlibInitialized = true;
        }
    }

    /**
     * Parses the server's identification string to select the SSH version
     * and to detect known server implementations.
     * 
     * @param Buffer the received identification line.
     * @param Size the number of bytes in Buffer.
     */
    protected final void ParseServerIdentificationString(byte[] Buffer, int Size) {
        byte[] VersionStr = new byte[0];
        byte[] LTmpBuf = new byte[0];
        int Index;
        byte[] serverVersion;
        // Fewer than 8 bytes cannot hold a 4-byte prefix, the shortest version "1.5" and a
        // separator, so error 1 is reported.
        if(Size < 8) {
            DoError(1);
            return;
        }
        // The first four bytes are skipped without being compared.
        LTmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(LTmpBuf, new byte[Size - 4], false, true);
        SBUtils.Move(Buffer, 4, LTmpBuf, 0, Size - 4);
        // Index is where the first SBSSHConstants.MINUS match sits after the prefix, and so is
        // also the version's length. For "SSH-2.0-OpenSSH_8.9" with Size 19, LTmpBuf is
        // "2.0-OpenSSH_8.9", Index is 3 and VersionStr is "2.0".
        Index = SBSSHClient.MemPos(SBSSHConstants.MINUS, 1, LTmpBuf, Size - 4);
        if(Index >= 0) {
            VersionStr = (byte[]) system.fpc_setlength_dynarr_generic(VersionStr, new byte[Index], false, true);
            SBUtils.Move(Buffer, 4, VersionStr, 0, Index);
        } else {
            DoError(1);
            return;
        }
        // FVersions is a bit mask where 2 allows SSH2 and 1 allows SSH1. A "1.99" server gets SSH2
        // when allowed, then SSH1, and otherwise error 2.
        if(SBUtils.CompareContent(VersionStr, "1.99")) {
            if((FVersions & 2) != 2) {
                if((FVersions & 1) != 1) {
                    DoError(2);
                    return;
                } else {
                    FVersion = 1;
                }
            } else {
                FVersion = 2;
            }
        } else if(SBUtils.CompareContent(VersionStr, "1.5")) {
            if((FVersions & 1) != 1) {
                DoError(2);
                return;
            } else {
                FVersion = 1;
            }
        } else if(SBUtils.CompareContent(VersionStr, "2.0")) {
            if((FVersions & 2) != 2) {
                DoError(2);
                return;
            } else {
                FVersion = 2;
            }
        } else {
            DoError(2);
            return;
        }
        if(Size - Index - 5 >= 0) {
            // The name starts at Index + 5, just after the prefix, version and separator. In the
            // example above that is offset 8, length 19 - 3 - 5 = 11, giving "OpenSSH_8.9".
            FServerSoftwareName = (byte[]) system.fpc_setlength_dynarr_generic(FServerSoftwareName, new byte[Size - Index - 5], false, true);
            SBUtils.Move(Buffer, Index + 5, FServerSoftwareName, 0, Size - Index - 5);
        } else {
            DoError(1);
            return;
        }
        // The server version string is rebuilt from the parsed parts, not copied from Buffer, so
        // it always starts with "SSH-".
        serverVersion = SBUtils.SBConcatMultipleBuffers(new byte[][]{SBUtils.BytesOfString("SSH-"), VersionStr, SBUtils.BufferTypeOfChar((byte)0x2d), FServerSoftwareName});
        FHandshakeParams.ServerVersionString = serverVersion;
        FIsTectia = SBStrUtils.SBPos(SBUtils.BytesOfString("SSH Secure Shell"), FServerSoftwareName, 0) != -1 || SBStrUtils.SBPos(SBUtils.BytesOfString("SSH Tectia Server"), FServerSoftwareName, 0) != -1;
        FIsFreeSSHD = !(SBStrUtils.SBPos(SBUtils.BytesOfString("WeOnlyDo"), FServerSoftwareName, 0) == -1);
        FIsFreSSH = !(SBStrUtils.SBPos(SBUtils.BytesOfString("FreSSH"), FServerSoftwareName, 0) == -1);
        // "SSH Secure Shell Toolkit" contains "SSH Secure Shell", so this flag always implies
        // FIsTectia.
        FIsTectiaExtremeSwitch = !(SBStrUtils.SBPos(SBUtils.BytesOfString("SSH Secure Shell Toolkit"), FServerSoftwareName, 0) == -1);
        FIsOpenSSH = !(SBStrUtils.SBPos(SBUtils.BytesOfString("OpenSSH"), FServerSoftwareName, 0) == -1);
        FIsGlobalscapeSSH = !(SBStrUtils.SBPos(SBUtils.BytesOfString("GlobalScape"), FServerSoftwareName, 0) == -1);
        FIsMikrotik29 = !(SBStrUtils.SBPos(SBUtils.BytesOfString("Mikrotik_v2.9"), FServerSoftwareName, 0) == -1);
        FIsWSFTP = !(SBStrUtils.SBPos(SBUtils.BytesOfString("WS_FTP"), FServerSoftwareName, 0) == -1);
        FIsModSftp = !(SBStrUtils.SBPos(SBUtils.BytesOfString("mod_sftp/0.9"), FServerSoftwareName, 0) == -1);
        FIsPMPServer = !(SBStrUtils.SBPos(SBUtils.BytesOfString("PMP SCP Server"), FServerSoftwareName, 0) == -1);
        FIsZServer = !(SBStrUtils.SBPos(SBUtils.BytesOfString("zFTPServer"), FServerSoftwareName, 0) == -1);
        if(FIsTectia || FIsWSFTP) {
            FCurMaxPacketSize = 32768;
        } else {
            FCurMaxPacketSize = FMaxSSHPacketSize;
        }
        // The FreSSH/GlobalScape check runs second, so a name matching both groups ends with
        // FLastChannelIndex -1.
        if(FIsFreeSSHD) {
            FLastChannelIndex = 1;
        }
        if(FIsFreSSH || FIsGlobalscapeSSH) {
            FLastChannelIndex = -1;
        }
        if(FIsTectiaExtremeSwitch) {
            // Caps the default window. For example, 131072 becomes 65536 and smaller values stay
            // as they are.
            FDefaultWindowSize = (int) SBUtils.Min(FDefaultWindowSize, 65536L);
        }
        if(FIsModSftp) {
            // Raises the minimum window to at least 16384.
            FMinWindowSize = SBSSHClient.Max(FMinWindowSize, 16384);
        }
        if(FIsZServer) {
            FForwardKexinit = true;
        }
    }
}
