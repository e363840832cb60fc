/*
 * Handles the client side of SSH version 1 traffic: it answers RSA authentication challenges,
 * accepts or refuses forwarding requests from the server, routes channel data and close
 * handshakes, surfaces debug text and frames outgoing packets. Each parser reads its fields from
 * offset 1 of the packet buffer, skipping byte 0. On malformed input it reports an error and
 * closes the connection through CloseByError. Server-initiated opens are matched against
 * FTunnelList, while replies to channels the client opened are found by local channel number.
 * Outgoing payloads are staged in FOutBuffer from offset 16, and SSH1SendOnTransportLayer fills
 * the bytes in front of them with padding and the length.
 */
package ObnoRix.SSHClient;
import ObnoRix.Base.EObnoRixError;
import ObnoRix.Base.SBCRC;
import ObnoRix.Base.SBMD;
import ObnoRix.Base.SBRandom;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElRSAKeyMaterial;
import ObnoRix.Base.TElRSAPublicKeyCrypto;
import ObnoRix.Base.TMD5Context;
import ObnoRix.Base.TMessageDigest128;
import ObnoRix.Base.TSBInteger;
import ObnoRix.SSHCommon.SBSSHUtils;
import ObnoRix.SSHCommon.TElAuthenticationAgentSSHTunnel;
import ObnoRix.SSHCommon.TElRemotePortForwardSSHTunnel;
import ObnoRix.SSHCommon.TElSSHClass;
import ObnoRix.SSHCommon.TElSSHKey;
import ObnoRix.SSHCommon.TElX11ForwardSSHTunnel;
import ObnoRix.SSHCommon.TSBSSHKeyFormat;
import ObnoRix.SSHCommon.TSSH1Params;
import ObnoRix.SSHCommon.TSSH1State;
import ObnoRix.SSHCommon.TSSHCloseType;
import org.freepascal.rtl.system;

public class TElSSHClient extends TElSSHClass 
{
  /**
   * Connection phase; an ordinal of 1 makes SSH1SendOnTransportLayer use random padding and
   * encrypt packets.
   */
  protected TSSH1State FSSH1State;
  /**
   * Negotiated parameters; the RSA challenge response hashes the first 16 bytes of its SessionID.
   */
  protected TSSH1Params FSSH1Params;
  /**
   * First payload byte of the last packet sent, captured before compression rewrites FOutBuffer.
   */
  protected int FSSH1ClientLastMessage;
  
  protected final void SSH1ParseServerAuthRSAChallenge(byte[] Buffer, int Size) 
  {
    boolean B1;
    byte[] Challenge, DecChallenge, Blob;
    TMD5Context Ctx;
    TMessageDigest128 M128;
    int Sz;
    TElRSAPublicKeyCrypto Crypto;
    TElRSAKeyMaterial KeyMaterial;
    TSBInteger BlobSize;
    TSBSSHKeyFormat OldKeyFormat;
    TElSSHKey Key;
    
    Challenge = new byte[0];
    DecChallenge = new byte[0];
    Blob = new byte[0];
    BlobSize = new TSBInteger();
    Crypto = null;
    KeyMaterial = null;
    Key = null;
    try 
    {
      // The challenge is an SSH1 multiple-precision integer right after the message byte; a read
      // failure ends the connection before any key is touched.
      Challenge = SBSSHUtils.ReadSSH1MPInt(Buffer, 1, Size);
      B1 = false;
    } 
    catch (Throwable e) 
    {
      DoError(6);
      CloseByError("Invalid packet");
      return;
    }
    try 
    {
      try 
      {
        Crypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
        KeyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, null);
        // Uses the key selected by FLastKeyIndex; a missing key is thrown as an error so the outer
        // catch turns it into the invalid-challenge path.
        Key = FKeyStorage.GetKeys(FLastKeyIndex);
        if (Key == null) 
        {
          throw (new EObnoRixError(""));
        }

        // The key's format is switched to binary only to export the private blob, and the finally
        // block restores it even if export fails.
        OldKeyFormat = Key.TElSSHKey$KeyFormat$public$getter$117();
        try 
        {
          Key.TElSSHKey$KeyFormat$public$setter$118(TSBSSHKeyFormat.kfBinary);
          // the first call only reports the blob size
          TSBInteger.assign(0).fpcDeepCopy(BlobSize);
          Key.SavePrivateKey(Blob, BlobSize, "");
          // Resizes Blob to the length reported by the first SavePrivateKey call, then exports
          // again into it.
          Blob = (byte []) system.fpc_setlength_dynarr_generic(Blob, new byte[TSBInteger.assign(BlobSize)], false, true);
          Key.SavePrivateKey(Blob, BlobSize, "");
        } 
        finally 
        {
          Key.TElSSHKey$KeyFormat$public$setter$118(OldKeyFormat);
        } 
        
        KeyMaterial.LoadSecret(Blob, 0, TSBInteger.assign(BlobSize));
        
        Crypto.SetKeyMaterial(KeyMaterial);
        
        Sz = 0;
        
        // the first call only reports the output size
        Sz = Crypto.Decrypt(Challenge, 0, Challenge != null ? Challenge.length : 0, DecChallenge, 0, Sz);
        // The first Decrypt call with a zero-length output only sizes DecChallenge; after the
        // second call the array is trimmed to the bytes actually produced.
        DecChallenge = (byte []) system.fpc_setlength_dynarr_generic(DecChallenge, new byte[Sz], false, true);
        Sz = Crypto.Decrypt(Challenge, 0, Challenge != null ? Challenge.length : 0, DecChallenge, 0, Sz);
        DecChallenge = (byte []) system.fpc_setlength_dynarr_generic(DecChallenge, new byte[Sz], false, true);
        Challenge = DecChallenge;
        // B1 becomes true only after every step above succeeds; any exception leaves it false.
        B1 = true;
      } 
      finally 
      {
        // FreeAndNil takes a one-element array so it can clear the reference; the local is read
        // back afterwards.
        Object[] tempObject0 = new Object[1];
        tempObject0[0] = KeyMaterial;
        SBUtils.FreeAndNil(tempObject0);
        KeyMaterial = (TElRSAKeyMaterial) tempObject0[0];
        
        Object[] tempObject1 = new Object[1];
        tempObject1[0] = Crypto;
        SBUtils.FreeAndNil(tempObject1);
        Crypto = (TElRSAPublicKeyCrypto) tempObject1[0];
      }
    } 
    catch (Throwable e) 
    {
      B1 = false;
    } 
    // A decrypted challenge of any length other than 32 bytes is rejected the same way as a failed
    // decryption.
    if ((!B1) || ((Challenge != null ? Challenge.length : 0) != 32)) 
    {
      DoError(9);
      CloseByError("Invalid RSA challenge");
    } 
    else 
    {
      Ctx = new TMD5Context();
      M128 = new TMessageDigest128();
      
      SBMD.InitializeMD5(Ctx);
      
      // Response is MD5(challenge || session ID), 16 bytes, as SSH1 RSA authentication requires.
      SBMD.HashMD5(Ctx, Challenge, Challenge != null ? Challenge.length : 0);
      SBMD.HashMD5(Ctx, FSSH1Params.SessionID, 16);
      SBMD.FinalizeMD5(Ctx).fpcDeepCopy(M128);
      SSH1SendAuthRSAResponse(SBUtils.DigestToByteArray128(M128), 16);
    }
  }
  
  protected final void SSH1ParseServerPortOpen(byte[] Buffer, int Size) 
  {
    String HostName;
    String OrigString;
    TElSSHClientTunnelConnection Conn;
    int ServerChannel;
    int Port;
    boolean Found;
    int ClientChannel;

    HostName = "";
    OrigString = "";
    Conn = null;
    try 
    {
      // Layout: server channel at 1, host string at 5, port at 9 plus host length, originator
      // string after it; offsets assume the 4-byte length prefix of each string.
      ServerChannel = SBSSHUtils.ReadLength(Buffer, 1, Size);
      HostName = SBSSHUtils.ReadString(Buffer, 5, Size);
      // Only the low 16 bits are kept as the port, so a field of 65616 yields 80.
      Port = ((int) SBSSHUtils.ReadLength(Buffer, 9 + (HostName == null ? 0 : HostName.length()), Size)) & 65535;
      OrigString = SBSSHUtils.ReadString(Buffer, 13 + (HostName == null ? 0 : HostName.length()), Size);
    } 
    catch (Throwable e) 
    {
      DoError(6);
      CloseByError("Invalid packet");
      return;
    } 
    
    Found = false;
    if (FTunnelList != null) 
    {
      for (int stop = FTunnelList.GetCount() - 1, index = 0,inc = 1 ; inc < 0 ? index >= stop : index <= stop ; index+= inc) 
      {
        // Accepts only the first remote-forward tunnel whose ToPort and ToHost both match the
        // request.
        if ((FTunnelList.GetTunnels(index) instanceof TElRemotePortForwardSSHTunnel) && (((TElRemotePortForwardSSHTunnel)FTunnelList.GetTunnels(index)).TElRemotePortForwardSSHTunnel$ToPort$public$getter$612() == Port) && (SBUtils.CompareStr(((TElRemotePortForwardSSHTunnel)FTunnelList.GetTunnels(index)).GetToHost(), HostName) == 0)) 
        {
          TElSSHClientTunnelConnection[] tempObject0 = new TElSSHClientTunnelConnection[1];
          tempObject0[0] = Conn;
          // SSH1CreateServerClientChannel returns the new local channel number and hands the
          // connection back through the one-element array.
          int tempInt0 = SSH1CreateServerClientChannel(ServerChannel, index, tempObject0);
          Conn = tempObject0[0];
          ClientChannel = tempInt0;
          // The confirmation goes to the server before the tunnel's DoOpen handler runs.
          SSH1SendChannelOpenConfirmation(ServerChannel, ClientChannel);
          FTunnelList.GetTunnels(index).DoOpen(Conn);
          Found = true;
          break;
        }
      }
    }
    if (!Found) 
    {
      // Sent when FTunnelList is null, empty or has no match.
      SSH1SendChannelOpenFailure(ServerChannel);
    }
  }
  
  protected final void SSH1ParseServerChannelData(byte[] Buffer, int Size) 
  {
    byte[] Data;
    TElSSHClientTunnelConnection Conn;
    int ClientChannel;

    Data = new byte[0];
    try 
    {
      // Packet holds the local channel number at 1 and a length-prefixed data buffer at 5.
      ClientChannel = SBSSHUtils.ReadLength(Buffer, 1, Size);
      Data = SBSSHUtils.ReadBuffer(Buffer, 5, Size);
    } 
    catch (Throwable e) 
    {
      DoError(6);
      CloseByError("Invalid packet");
      return;
    } 
    
    Conn = SSH1GetTunnelConnectionByLocalChannel(ClientChannel);
    // Data for an unknown local channel is treated as a protocol error and closes the whole
    // connection.
    if (Conn == null) 
    {
      DoError(6);
      CloseByError("Invalid packet");
    } 
    else 
    {
      Conn.DoData(Data);
    }
  }
  
  protected final void SSH1ParseServerChannelOpenConfirmation(byte[] Buffer, int Size) 
  {
    int ClientCh;
    int ServerCh;
    TElSSHClientTunnelConnection Conn;

    // Nine bytes cover the message byte plus the client and server channel numbers.
    if (Size >= 9) 
    {
      ClientCh = SBSSHUtils.ReadLength(Buffer, 1, Size);
      ServerCh = SBSSHUtils.ReadLength(Buffer, 5, Size);
      Conn = SSH1GetTunnelConnectionByLocalChannel(ClientCh);
      if (Conn == null) 
      {
        DoError(6);
        CloseByError("Invalid packet");
      } 
      else 
      {
        // Stores the server's channel number before DoOpen, so handlers can send on the connection
        // right away.
        Conn.SetRemoteChannel(ServerCh);
        Conn.TElSSHTunnelConnection$Tunnel$public$getter$350().DoOpen(Conn);
      }
    } 
    else 
    {
      DoError(6);
      CloseByError("Invalid packet");
    }
  }
  
  protected final void SSH1ParseServerChannelOpenFailure(byte[] Buffer, int Size) 
  {
    int Ch;
    TElSSHClientTunnelConnection Conn;

    if (Size >= 5) 
    {
      Ch = SBSSHUtils.ReadLength(Buffer, 1, Size);
      Conn = SSH1GetTunnelConnectionByLocalChannel(Ch);
      if (Conn == null) 
      {
        DoError(6);
        CloseByError("Invalid packet");
      } 
      else 
      {
        // The connection is removed from FChannels and from its tunnel's list before it is freed,
        // so neither list keeps a freed object.
        FChannels.remove(Conn);
        Conn.TElSSHTunnelConnection$Tunnel$public$getter$350().TElCustomSSHTunnel$ConnectionsList$public$getter$462().remove(Conn);
        // The tunnel's error handler gets the connection's Data value, since the connection itself
        // is freed right after.
        Conn.TElSSHTunnelConnection$Tunnel$public$getter$350().DoError(2, Conn.TElSSHTunnelConnection$Data$public$getter$354());
        
        Object[] tempObject0 = new Object[1];
        tempObject0[0] = Conn;
        SBUtils.FreeAndNil(tempObject0);
        Conn = (TElSSHClientTunnelConnection) tempObject0[0];
      }
    } 
    else 
    {
      DoError(6);
      CloseByError("Invalid packet");
    }
  }
  
  protected final void SSH1ParseServerChannelClose(byte[] Buffer, int Size) 
  {
    int Ch;
    TElSSHClientTunnelConnection Conn;

    if (Size >= 5) 
    {
      Ch = SBSSHUtils.ReadLength(Buffer, 1, 4);
      Conn = SSH1GetTunnelConnectionByLocalChannel(Ch);
      if (Conn != null) 
      {
        // Close handling order: confirm to the server, notify the connection, release the channel,
        // then send our own close only if the local side has not already closed.
        SSH1SendChannelCloseConfirmation(Conn.GetRemoteChannel());
        Conn.DoClose(TSSHCloseType.ctReturn);
        SSH1CloseChannel(Conn.GetRemoteChannel(), false);
        if (Conn != null) 
        {
          if (!Conn.GetLocalChannelClosed()) 
          {
            SSH1SendChannelClose(Conn.GetRemoteChannel());
          }
        }
      } 
      else 
      {
        DoError(6);
        CloseByError("Invalid packet");
      }
    } 
    else 
    {
      DoError(6);
      CloseByError("Invalid packet");
    }
  }
  
  protected final void SSH1ParseServerChannelCloseConfirmation(byte[] Buffer, int Size) 
  {
    int Ch;

    if (Size >= 5) 
    {
      Ch = SBSSHUtils.ReadLength(Buffer, 1, 4);
      // Channel release for a close confirmation is delegated to SSH1CloseChannel with its flag
      // set to true.
      SSH1CloseChannel(Ch, true);
    } 
    else 
    {
      DoError(6);
      CloseByError("Invalid packet");
    }
  }
  
  protected final void SSH1ParseServerAgentOpen(byte[] Buffer, int Size) 
  {
    int ServerChannel;
    TElSSHClientTunnelConnection Conn;
    boolean Found;
    int ClientChannel;

    Conn = null;
    if (Size >= 5) 
    {
      ServerChannel = SBSSHUtils.ReadLength(Buffer, 1, Size);
      Found = false;
      if (FTunnelList != null) 
      {
        for (int stop = FTunnelList.GetCount() - 1, index = 0,inc = 1 ; inc < 0 ? index >= stop : index <= stop ; index+= inc) 
        {
          // Any authentication-agent tunnel qualifies; the first one in the list takes the
          // request.
          if (FTunnelList.GetTunnels(index) instanceof TElAuthenticationAgentSSHTunnel) 
          {
            TElSSHClientTunnelConnection[] tempObject0 = new TElSSHClientTunnelConnection[1];
            tempObject0[0] = Conn;
            int tempInt0 = SSH1CreateServerClientChannel(ServerChannel, index, tempObject0);
            Conn = tempObject0[0];
            ClientChannel = tempInt0;
            SSH1SendChannelOpenConfirmation(ServerChannel, ClientChannel);
            FTunnelList.GetTunnels(index).DoOpen(Conn);
            Found = true;
            break;
          }
        }
      }
      if (!Found) 
      {
        SSH1SendChannelOpenFailure(ServerChannel);
      }
    } 
    else 
    {
      DoError(6);
      CloseByError("Invalid packet");
    }
  }
  
  protected final void SSH1ParseServerX11Open(byte[] Buffer, int Size) 
  {
    byte[] Orig;
    TElSSHClientTunnelConnection Conn;
    int ServerChannel;
    boolean Found;
    int ClientChannel;

    Orig = new byte[0];
    Conn = null;
    try 
    {
      ServerChannel = SBSSHUtils.ReadLength(Buffer, 1, Size);
      // The originator buffer is parsed only to validate the packet; the first X11 tunnel in the
      // list takes the request.
      Orig = SBSSHUtils.ReadBuffer(Buffer, 5, Size);
    } 
    catch (Throwable e) 
    {
      DoError(6);
      CloseByError("Invalid packet");
      return;
    } 
    Found = false;
    if (FTunnelList != null) 
    {
      for (int stop = FTunnelList.GetCount() - 1, index = 0,inc = 1 ; inc < 0 ? index >= stop : index <= stop ; index+= inc) 
      {
        if (FTunnelList.GetTunnels(index) instanceof TElX11ForwardSSHTunnel) 
        {
          TElSSHClientTunnelConnection[] tempObject0 = new TElSSHClientTunnelConnection[1];
          tempObject0[0] = Conn;
          int tempInt0 = SSH1CreateServerClientChannel(ServerChannel, index, tempObject0);
          Conn = tempObject0[0];
          ClientChannel = tempInt0;
          SSH1SendChannelOpenConfirmation(ServerChannel, ClientChannel);
          FTunnelList.GetTunnels(index).DoOpen(Conn);
          Found = true;
          break;
        }
      }
    }
    if (!Found) 
    {
      SSH1SendChannelOpenFailure(ServerChannel);
    }
  }
  
  protected final void SSH1ParseServerDebug(byte[] Buffer, int Size) 
  {
    byte[] DebugStr;

    DebugStr = new byte[0];
    try 
    {
      // Debug text is a length-prefixed buffer right after the message byte.
      DebugStr = SBSSHUtils.ReadBuffer(Buffer, 1, Size);
    } 
    catch (Throwable e) 
    {
      DoError(6);
      CloseByError("Invalid packet");
      return;
    } 
    DoDataDebug(DebugStr);
  }
  
  protected final void SSH1SendOnTransportLayer(int Size) 
  {
    int TotalLen;
    int PaddingLen;
    int CheckSum;
    int J;
    
    byte[] LTmpBuf;
    LTmpBuf = new byte[0];
    
    FSSH1ClientLastMessage = (int) (FOutBuffer[16] & 255);
    
    if (FUseCompression) 
    {
      try 
      {
        // The payload is copied out first because SSH1CompressPacket writes its output back into
        // FOutBuffer at offset 16 and returns the new size.
        LTmpBuf = (byte []) system.fpc_setlength_dynarr_generic(LTmpBuf, new byte[Size], false, true);
        SBUtils.Move(FOutBuffer, 16, LTmpBuf, 0, Size);
        byte[][] tempObject0 = new byte[1][];
        system.fpc_initialize_array_dynarr(tempObject0, 0);
        tempObject0[0] = FOutBuffer;
        int[] tempObjectOut0 = new int[1];
        tempObjectOut0[0] = Size;
        SSH1CompressPacket(LTmpBuf, tempObject0, 16, tempObjectOut0);
        FOutBuffer = tempObject0[0];
        Size = tempObjectOut0[0];
      } 
      catch (Throwable e) 
      {
        DoError(106);
        CloseByError(e.getMessage());
        return;
      } 
    }
    
    TotalLen = Size + 4;
    // PaddingLen is always 1 to 8: with Size 10, TotalLen is 14 and padding is 2, and with Size 4,
    // TotalLen is 8 and padding is a full 8 bytes.
    PaddingLen = 8 - (TotalLen) % (8);
    
    // padding is written in front of the payload: zeros before encryption starts, random bytes afterwards
    if (FSSH1State.fpcOrdinal() != 1) 
    {
      for (int stop = PaddingLen - 1, index = 0,inc = 1 ; inc < 0 ? index >= stop : index <= stop ; index+= inc) 
      {
        FOutBuffer[15 - index] = 0;
      }
    } 
    else 
    {
      for (int stop = PaddingLen - 1, index = 0,inc = 1 ; inc < 0 ? index >= stop : index <= stop ; index+= inc) 
      {
        FOutBuffer[15 - index] = (byte) (SBRandom.SBRndGenerate(256) & 255);
      }
    } 
    
    // The CRC covers padding and payload, which start at 16 - PaddingLen, and is stored right
    // after the payload.
    CheckSum = SBCRC.CRC32(FOutBuffer, 16 - PaddingLen, Size + PaddingLen);
    
    // byte-swap to big-endian order
    J = (int) CheckSum;
    J = (J << 24) & 0xff000000 | (J << 8) & 16711680 |
    (J >>> 24) & 255 | (J >>> 8) & 65280;
    SBUtils.Move(SBUtils.GetBytes32(J), 0, FOutBuffer, Size + 16, 4);
    
    if (FSSH1State.fpcOrdinal() == 1) 
    {
      // Padding, payload and CRC are encrypted together in a temporary copy, then copied back in
      // place; the length prefix stays in clear.
      LTmpBuf = (byte []) system.fpc_setlength_dynarr_generic(LTmpBuf, new byte[TotalLen + PaddingLen], false, true);
      SBUtils.Move(FOutBuffer, 16 - PaddingLen, LTmpBuf, 0, TotalLen + PaddingLen);
      byte[][] tempObject1 = new byte[1][];
      system.fpc_initialize_array_dynarr(tempObject1, 0);
      tempObject1[0] = LTmpBuf;
      SSH1EncryptPacket(LTmpBuf, tempObject1, TotalLen + PaddingLen);
      LTmpBuf = tempObject1[0];
      SBUtils.Move(LTmpBuf, 0, FOutBuffer, 16 - PaddingLen, TotalLen + PaddingLen);
    } 
    
    // The length field holds TotalLen, payload plus CRC, excluding padding, and goes in the 4
    // bytes before the padding.
    J = (int) TotalLen;
    J = (J << 24) & 0xff000000 | (J << 8) & 16711680 |
    (J >>> 24) & 255 | (J >>> 8) & 65280;
    SBUtils.Move(SBUtils.GetBytes32(J), 0, FOutBuffer, 16 - PaddingLen - 4, 4);
    
    // With Size 10 the frame runs from offset 10 to 29: length at 10, padding at 14, payload at
    // 16, CRC at 26, so 20 bytes are sent.
    LTmpBuf = (byte []) system.fpc_setlength_dynarr_generic(LTmpBuf, new byte[TotalLen + PaddingLen + 4], false, true);
    SBUtils.Move(FOutBuffer, 16 - PaddingLen - 4, LTmpBuf, 0, TotalLen + PaddingLen + 4);
    DoSend(LTmpBuf, TotalLen + PaddingLen + 4);
  }
}
