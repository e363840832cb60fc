/*
 * Client-side SSH packet handling, covering SSH1 tunnel channel setup and the SSH2 receive path.
 * Each SSH2 record header goes through SSH2ParseTransportLayerHeader, which decrypts it when
 * needed and works out how many more bytes to wait for. Once a whole packet is buffered and its
 * MAC checked, it goes to SSH2ParseOnTransportLayer. That method decompresses it if needed and
 * routes it by message code to the transport, user-authentication or connection-layer handlers.
 * Channel numbers come from the shared FLastChannelIndex counter, and every connection is
 * registered both in FChannels and in its tunnel's connections list.
 */
package ObnoRix.SSHClient;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElStringList;
import ObnoRix.SSHCommon.SBSSHConstants;
import ObnoRix.SSHCommon.SBSSHUtils;
import ObnoRix.SSHCommon.TElCustomSSHTunnel;
import ObnoRix.SSHCommon.TElLocalPortForwardSSHTunnel;
import ObnoRix.SSHCommon.TElSSHClass;
import ObnoRix.SSHCommon.TSSHReceiveState;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElSSHClient extends TElSSHClass {
/**
 * Filled by SSH2DecompressPacket; SSH2ParseOnTransportLayer then reads the decompressed payload
 * from here and uses its whole length as the packet size.
 */
protected byte[] FDecompressionBuffer;
protected boolean FSSH2ZlibInitialized;
/**
 * Set after the first SSH2SendKexInit so that a server KEXINIT received later does not make the
 * client send its own again.
 */
protected boolean FKexInitSent;

/**
 * Only local port-forward tunnels can be opened here; any other tunnel type is reported through
 * DoTunnelError with the given Data.
 */
protected final void SSH1ConnectTunnel(TElCustomSSHTunnel Tunnel, TObject Data)
{
    if (Tunnel instanceof TElLocalPortForwardSSHTunnel)
    {
        // Local channel numbers restart at 1 when no channels exist and otherwise grow from the
        // last one handed out, e.g. an empty list gives 1 and a last index of 5 gives 6.
        if (FChannels.GetCount() != 0)
            FLastChannelIndex ++;
        else
            FLastChannelIndex = 1;
        TElSSHClientTunnelConnection Connection = new TElSSHClientTunnelConnection();
        Connection.SetLocalChannel(FLastChannelIndex);
        // The remote channel is not known yet, so -1 is stored.
        Connection.SetRemoteChannel(-1);
        Connection.SetParent(this);
        Connection.TElSSHTunnelConnection$Data$public$setter$355(Data);
        Connection.TElSSHTunnelConnection$Tunnel$public$setter$351(Tunnel);
        FChannels.Add(Connection);
        // The connection is added to both lists so it can be found by channel number and through
        // its tunnel.
        Connection.TElSSHTunnelConnection$Tunnel$public$getter$350().TElCustomSSHTunnel$ConnectionsList$public$getter$462().Add(Connection);
        // The port is masked to 16 bits and cast to short, so 40000 is passed as the bit pattern
        // of -25536, not truncated.
        SSH1SendPortOpen(Connection.GetLocalChannel(), ((TElLocalPortForwardSSHTunnel)Tunnel).GetToHost(), (short)(((TElLocalPortForwardSSHTunnel)Tunnel).TElLocalPortForwardSSHTunnel$ToPort$public$getter$672() & 0xFFFF), SBUtils.EmptyBuffer());
    }
    else
        DoTunnelError(Tunnel, 703, Data);
}

/**
 * Connection works as a one-element out parameter: any object already in it is freed first, then
 * it receives the new connection. Returns the new local channel number.
 */
protected final int SSH1CreateServerClientChannel(int ServerChannel, int TunnelIndex, TElSSHClientTunnelConnection[] Connection)
{
    int result = 0;
    if (FChannels.GetCount() != 0)
        FLastChannelIndex ++;
    else
        FLastChannelIndex = 1;
    result = FLastChannelIndex;
    if (Connection[0] != null)
    {
        Object[] var = new Object[1];
        var[0] =Connection[0];
        SBUtils.FreeAndNil(var);
        Connection[0] = (TElSSHClientTunnelConnection)var[0];
    }
    Connection[0] = new TElSSHClientTunnelConnection();
    Connection[0].SetLocalChannel(FLastChannelIndex);
    Connection[0].SetRemoteChannel(ServerChannel);
    Connection[0].SetParent(this);
    // TunnelIndex picks the tunnel from FTunnelList; the remote channel is the one the server
    // supplied.
    Connection[0].TElSSHTunnelConnection$Tunnel$public$setter$351(FTunnelList.GetTunnels(TunnelIndex));
    FChannels.Add(Connection[0]);
    Connection[0].TElSSHTunnelConnection$Tunnel$public$getter$350().TElCustomSSHTunnel$ConnectionsList$public$getter$462().Add(Connection[0]);
    return result;
}

/**
 * Linear search returning the first connection whose local channel matches, or null when none does
 * or FChannels is empty.
 */
protected final TElSSHClientTunnelConnection SSH1GetTunnelConnectionByLocalChannel(int Channel)
{
    TElSSHClientTunnelConnection result = null;
    for (int i = 0, _to = (FChannels.GetCount() - 1); ; i++)
    {
        if (!(i <= _to)) break;
        if (((TElSSHClientTunnelConnection)FChannels.GetElementByIndex(i)).GetLocalChannel() == Channel)
        {
            result = ((TElSSHClientTunnelConnection)FChannels.GetElementByIndex(i));
            return result;
        }
    }
    return result;
}

/**
 * Same linear search as the local-channel lookup, but matching on the remote channel; connections
 * still holding -1 match a request for -1.
 */
protected final TElSSHClientTunnelConnection SSH1GetTunnelConnectionByRemoteChannel(int Channel)
{
    TElSSHClientTunnelConnection result = null;
    for (int i = 0, _to = (FChannels.GetCount() - 1); ; i++)
    {
        if (!(i <= _to)) break;
        if (((TElSSHClientTunnelConnection)FChannels.GetElementByIndex(i)).GetRemoteChannel() == Channel)
        {
            result = ((TElSSHClientTunnelConnection)FChannels.GetElementByIndex(i));
            return result;
        }
    }
    return result;
}

protected final void SSH2ParseTransportLayerHeader(byte[][] Buffer, int Size)
{
    byte[] BufferHash = new byte[0];
    // When FSSH2State has ordinal 1, the header block is decrypted in place before its fields are
    // read.
    if (FSSH2State.fpcOrdinal() == 1)
    {
        byte[][] Decrypted = new byte[1][];
        system.fpc_initialize_array_dynarr(Decrypted, 0);
        Decrypted[0] = Buffer[0];
        SSH2DecryptPacket(Buffer[0], 0, Decrypted, 0, Size);
        Buffer[0] = Decrypted[0];
    }
    /* ---------------- PACKET SIZE (4 bytes, minus the padding length byte) ---------------- */
    FInBufferNeeded = (((Buffer[0][1] & 0xFF) << 16) | ((Buffer[0][0] & 0xFF) << 24) | ((Buffer[0][2] & 0xFF) << 8) | (Buffer[0][3] & 0xFF)) - 1;
    /* ---------------- PAD SIZE ---------------- */
    FPaddingSize = (int)(Buffer[0][4] & 0xFF);
    /* ---------------- COPYING ---------------- */
    FInBufferHeader = (byte[])system.fpc_setlength_dynarr_generic(FInBufferHeader, new byte [5], false, true);
    SBUtils.Move(Buffer[0], 0, FInBufferHeader, 0, 5);
    // Everything after the 5 header bytes is payload that arrived with the header, so it goes
    // straight to FInBuffer.
    SBUtils.Move(Buffer[0], 5, FInBuffer, 0, Size - 5);
    FInBufferIndex = Size - 5;
    // subtract the payload bytes already received with the header
    FInBufferNeeded -= FInBufferIndex;
    // check the maximum packet size value
    if ((FInBufferNeeded > 263168) || (FInBufferNeeded < 0))
    {
        DoError(11);
        CloseByError("Invalid packet size");
        return;
    }
    // calculate the size of the incoming buffer for this header
    if (FSSH2State.fpcOrdinal() == 1)
    {
        // In the decrypting state the trailing MAC is read too, so its digest size is added to the
        // bytes still needed. FInBufferOffset marks where later data continues.
        FInBufferNeeded += SBSSHConstants.SSH2MacDigestSizes[FSSH2Params.MacAlgorithmSC];
        FInBufferOffset = FInBufferIndex;
    }
    // If more bytes are needed, the method returns and the packet is finished by later input; it
    // only goes on when the header block already held the whole packet.
    if (FInBufferNeeded != 0)
    {
        if ((FInBufferNeeded >= 263168) || (FInBufferNeeded < 0))
        {
            FInBufferNeeded = 0;
            DoError(11);
            CloseByError("Invalid packet size");
        }
        return;
    }
    if (FSSH2State.fpcOrdinal() == 1)
    {
        // The MAC check is skipped when MacAlgorithmSC is 4; otherwise the last digest-size bytes
        // of FInBuffer are compared with a MAC computed over header and payload.
        if ((FSSH2Params.MacAlgorithmSC != 4))
        {
            BufferHash = (byte[])system.fpc_setlength_dynarr_generic(BufferHash, new byte [SBSSHConstants.SSH2MacDigestSizes[FSSH2Params.MacAlgorithmSC]], false, true);
            SBUtils.Move(FInBuffer, FInBufferIndex - SBSSHConstants.SSH2MacDigestSizes[FSSH2Params.MacAlgorithmSC], BufferHash, 0, SBSSHConstants.SSH2MacDigestSizes[FSSH2Params.MacAlgorithmSC]);
            if (!SSH2ValidateMAC(FInBufferHeader, FInBufferHeader.length, FInBuffer, FInBufferIndex - SBSSHConstants.SSH2MacDigestSizes[FSSH2Params.MacAlgorithmSC], BufferHash))
            {
                DoError(105);
                CloseByError("Invalid MAC");
                return;
            }
        }
        // The padding and the MAC are cut off the end, so only the payload is parsed.
        SSH2ParseOnTransportLayer(FInBuffer, FInBufferIndex - FPaddingSize - SBSSHConstants.SSH2MacDigestSizes[FSSH2Params.MacAlgorithmSC]);
    }
    else
        SSH2ParseOnTransportLayer(FInBuffer, FInBufferIndex - FPaddingSize);
    FInBufferIndex = 0;
    FReceiveState = TSSHReceiveState.rsRecordHeaderWanted;
    // The receiver resets to wait for the next header, asking for at least 8 bytes or one cipher
    // block if the block is larger.
    FInBufferNeeded = SBSSHClient.Max(8, FSSH2Params.EncSCBlockSize);
}

protected final void SSH2ParseOnTransportLayer(byte[] Buffer, int Size)
{
    byte[] ptr = new byte[0];
    if (Size < 0)
    {
        DoError(6);
        CloseByError("Invalid packet");
        return;
    }
    ptr = Buffer;
    // Decompression only runs for compression algorithms 1 or 2, in state ordinal 1, and only
    // after zlib has been set up.
    if (((FSSH2Params.CompAlgorithmSC == 1) || (FSSH2Params.CompAlgorithmSC == 2)) && (FSSH2State.fpcOrdinal() == 1) && (FSSH2ZlibInitialized))
    {
        try
        {
            SSH2DecompressPacket(Buffer, Size);
            ptr = FDecompressionBuffer;
        }
        catch (Throwable e)
        {
            DoError(106);
            CloseByError(e.getMessage());
            return;
        }
        // After decompression the size is the decompressed buffer length, so an empty result is
        // caught by the check below.
        Size = FDecompressionBuffer != null ? FDecompressionBuffer.length : 0;
    }
    if (Size < 1)
    {
        DoError(6);
        CloseByError("Invalid packet");
        return;
    }
    int Code = ptr[0] & 0xFF;
    // Message codes 50–79 go to the user-authentication handler and 80–127 to the connection
    // handler, as SSH2 assigns those ranges; the switch handles the transport codes.
    if ((Code >= 50) && (Code <= 79))
        SSH2ParseOnUserauthLayer(ptr, Size);
    else if ((Code >= 80) && (Code <= 127))
        SSH2ParseOnConnectionLayer(ptr, Size);
    else
    {
        switch (Code)
        {
            case 1:
                SSH2ParseServerDisconnect(ptr, Size);
                break;
            case 2:
            case 3:
                // ignored messages
                break;
            case 4:
                SSH2ParseServerDebug(ptr, Size);
                break;
            case 6:
                SSH2ParseServerServiceAccept(ptr, Size);
                break;
            case 20:
                SSH2ParseKexInit(ptr, Size);
                break;
            case 21:
                SSH2ParseServerNewkeys(ptr, Size);
                break;
            case 30:
                SSH2ParseKexRSAPubKey(ptr, Size);
                break;
            case 31:
                // Code 31 means different replies depending on the key exchange chosen; for other
                // KexAlgorithm values it is dropped.
                if ((FSSH2Params.KexAlgorithm == 2) || (FSSH2Params.KexAlgorithm == 3))
                    SSH2ParseKexDHReply(ptr, Size);
                else
                    if ((FSSH2Params.KexAlgorithm == 1) || (FSSH2Params.KexAlgorithm == 4))
                SSH2ParseKexDHGexGroup(ptr, Size);
                break;
            case 32:
                SSH2ParseKexRSADone(ptr, Size);
                break;
            case 33:
                SSH2ParseKexDHGexReply(ptr, Size);
                break;
            default:
                DoError(3);
                CloseByError("Invalid packet");
                break;
        }
    }
    // The server sequence number only advances for a packet that got this far; the early error
    // returns above leave it unchanged.
    FSSH2ServerSequenceNumber ++;
}

protected final void SSH2ParseOnUserauthLayer(byte[] Buffer, int Size)
{
    int Offset = 0;
    // User-authentication messages are ignored once authentication has passed.
    if (FSSH2AuthenticationPassed)
        return;
    // Codes are taken relative to 51, so 51–53 are failure, success and banner, and code 60 is
    // read differently depending on the last method tried; other codes in the range are dropped.
    switch ((int)((Buffer[Offset] & 0xFF) - 51))
    {
        case 0:
            SSH2ParseServerUserauthFailure(Buffer, Size);
            break;
        case 1:
            SSH2ParseServerUserauthSuccess(Buffer, Size);
            break;
        case 2:
            SSH2ParseServerUserauthBanner(Buffer, Size);
            break;
        case 9:
            {
                switch ((int)FSSH2LastUserauthMethod)
                {
                    case 2:
                        SSH2ParseServerUserauthPKOK(Buffer, Size);
                        break;
                    case 4:
                        SSH2ParseServerUserauthPasswdChangeReq(Buffer, Size);
                        break;
                    case 16:
                        SSH2ParseServerUserauthInfoRequest(Buffer, Size);
                        break;
                } 
                break;
            }
        default:
            break;
    }
}

protected final void SSH2ParseOnConnectionLayer(byte[] Buffer, int Size)
{
    int Offset = 0;
    // Codes are taken relative to 80; only 80–82 and 90–100 have handlers, and other
    // connection-layer codes are dropped without error.
    switch ((int)(Buffer[Offset] & 0xFF) - 80)
    {
        case 0:
            SSH2ParseServerGlobalRequest(Buffer, Size);
            break;
        case 1:
            SSH2ParseServerRequestSuccess(Buffer, Size);
            break;
        case 2:
            SSH2ParseServerRequestFailure(Buffer, Size);
            break;
        case 10:
            SSH2ParseServerChannelOpen(Buffer, Size);
            break;
        case 11:
            SSH2ParseServerChannelOpenConfirmation(Buffer, Size);
            break;
        case 12:
            SSH2ParseServerChannelOpenFailure(Buffer, Size);
            break;
        case 13:
            SSH2ParseServerChannelWindowAdjust(Buffer, Size);
            break;
        case 14:
            SSH2ParseServerChannelData(Buffer, Size);
            break;
        case 15:
            SSH2ParseServerChannelExtendedData(Buffer, Size);
            break;
        case 16:
            SSH2ParseServerChannelEOF(Buffer, Size);
            break;
        case 17:
            SSH2ParseServerChannelClose(Buffer, Size);
            break;
        case 18:
            SSH2ParseServerChannelRequest(Buffer, Size);
            break;
        case 19:
            SSH2ParseServerChannelSuccess(Buffer, Size);
            break;
        case 20:
            SSH2ParseServerChannelFailure(Buffer, Size);
            break;
    }
}

protected final void SSH2ParseKexInit(byte[] Buffer, int Size)
{
    int Offset = 0;
    int i = 0;
    TElStringList KexLines = null;
    // 17 bytes is the minimum: one message-code byte plus the 16-byte cookie.
    if (Size < 17)
    {
        DoError(6);
        CloseByError("Invalid packet");
        return;
    }
    // The whole KEXINIT payload, message code included, is kept in FHandshakeParams for later use
    // in the handshake.
    FHandshakeParams.ServerKexInit = (byte[])system.fpc_setlength_dynarr_generic(FHandshakeParams.ServerKexInit, new byte [Size], false, true);
    SBUtils.Move(Buffer, 0, FHandshakeParams.ServerKexInit, 0, Size);
    KexLines = new TElStringList();
    try
    {
        /* Msg code */
        /* 16 cookie bytes */
        SBUtils.Move(Buffer,1, FServerCookie, 0, 16);
        Offset = 17;
        try
        {
            // Ten length-prefixed name-lists follow the cookie; each read moves Offset by the
            // string length plus its 4-byte length field.
            for (i = 0; i <= 9; i++)
            {
                KexLines.Add(SBSSHUtils.ReadString(Buffer, Offset, Size));
                String Line = KexLines.GetString(KexLines.GetCount() - 1);
                Offset += (Line == null ? 0 : Line.length()) + 4;
            }
        }
        catch (Throwable E)
        {
            DoError(6);
            CloseByError("Invalid packet");
            return;
        }
        // Algorithms are picked from the ten lists before KexLines is freed by the finally block,
        // which also runs on the early error return.
        SSH2ChooseAlgorithms(KexLines);
    }
    finally
    {
        {
            Object[] var = new Object[1];
            var[0] =KexLines;
            SBUtils.FreeAndNil(var);
            KexLines = (TElStringList)var[0];
        }
    }
    // The client's own KEXINIT is sent here only if it has not been sent yet, after the server's
    // has been parsed.
    FKexActive = true;
    if (!FKexInitSent)
    {
        SSH2SendKexInit();
        FKexInitSent = true;
    }
    // Algorithms 2 and 3 send a DH init right away from a freshly generated key, while 1 and 4
    // first request a group from the server.
    if ((FSSH2Params.KexAlgorithm == 2) || (FSSH2Params.KexAlgorithm == 3))
    {
        SSH2KexDHGroupGenerate();
        SSH2SendKexDHInit();
    }
    else
        if ((FSSH2Params.KexAlgorithm == 1) || (FSSH2Params.KexAlgorithm == 4))
        SSH2SendKexDHGexRequest();
}

}
