/*
 * Drives the client side of an SSH-1 session after the key exchange: choosing and retrying
 * authentication methods, requesting compression and a pty, setting up the listed forwarding
 * tunnels one by one, and finally starting a shell or command. Each step sends one request, and a
 * matching *Allowed or *Allocated callback, driven by the server's reply, resumes the chain.
 * FLastAuthMask, FLastKeyIndex and FLastTunnelIndex record where the chain paused so a refusal can
 * move to the next candidate. It also encrypts with the server or host RSA public key, reporting
 * the needed output size when the caller's buffer is too small.
 */
package ObnoRix.SSHClient;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElRSAKeyMaterial;
import ObnoRix.Base.TElRSAPublicKeyCrypto;
import ObnoRix.Base.TNotifyEvent;
import ObnoRix.SSHCommon.SBSSHUtils;
import ObnoRix.SSHCommon.TElAuthenticationAgentSSHTunnel;
import ObnoRix.SSHCommon.TElCommandSSHTunnel;
import ObnoRix.SSHCommon.TElCustomSSHTunnel;
import ObnoRix.SSHCommon.TElRemotePortForwardSSHTunnel;
import ObnoRix.SSHCommon.TElSSHClass;
import ObnoRix.SSHCommon.TElSSHKey;
import ObnoRix.SSHCommon.TElShellSSHTunnel;
import ObnoRix.SSHCommon.TElX11ForwardSSHTunnel;
import ObnoRix.SSHCommon.TRSAParams;
import ObnoRix.SSHCommon.TSSH1Params;
import org.freepascal.rtl.system;

public class TElSSHClient extends TElSSHClass
{
  /**
   * RSA public parameters used by SSH1EncryptWithServerRSAKey.
   */
  protected TRSAParams FSSH1ServerRSAParams;
  /**
   * RSA public parameters used by SSH1EncryptWithHostRSAKey.
   */
  protected TRSAParams FSSH1HostRSAParams;
  /**
   * Its Auth bit mask seeds SSH1StartClientAuthentication.
   */
  protected TSSH1Params FSSH1Params;
  /**
   * Index in FTunnelList of the first shell or command tunnel, or -1 when SSH1LoginCompleted finds
   * neither.
   */
  protected int FSSH1ShellTunnelIndex;
  /**
   * Set by SSH1LoginCompleted: 1 for a shell tunnel, 2 for a command tunnel, 3 when neither is
   * present.
   */
  protected int FSSH1SessionType;


  /**
   * Remote channel -1 marks the shell or command connection that SSH1EstablishTunneling creates,
   * so its data goes out as stdin data rather than as channel data.
   */
  protected final void SSH1SendTunnelData(int RemoteChannel, byte[] Buffer, int Offset, int Size)
    {
    if (RemoteChannel != -1)
        SSH1SendChannelData(RemoteChannel, Buffer, Offset, Size);
    else
        SSH1SendStdinData(Buffer, Offset, Size);
    }


  /**
   * Builds the message in FOutBuffer: a type byte at index 16, then a length-prefixed protocol
   * name, a length-prefixed display string and a 4-byte screen value, each placed right after the
   * previous one.
   */
  protected final void SSH1SendX11RequestForwarding()
    {
    byte[] Proto = new byte[0];
    byte[] Display = new byte[0];
    byte[] ProtoSize = new byte[0];
    byte[] DisplaySize = new byte[0];
    byte[] Screen = new byte[0];
    FOutBuffer[16] = (byte)(34);
    // Protocol and display text and the screen number are fixed here, not taken from the tunnel.
    Proto = SBUtils.BytesOfString("MIT-MAGIC-COOKIE-1");
    ProtoSize = SBSSHUtils.WriteUINT32((Proto != null ?Proto.length : 0));
    Display = SBUtils.BytesOfString("abcd");
    DisplaySize = SBSSHUtils.WriteUINT32((Display != null ?Display.length : 0));
    Screen = SBSSHUtils.WriteUINT32(150);
    SBUtils.Move(ProtoSize, 0, FOutBuffer, 0 + (1 + 16), (ProtoSize != null ?ProtoSize.length : 0));
    SBUtils.Move(Proto, 0, FOutBuffer, 0 + (1 + 16) + (ProtoSize != null ?ProtoSize.length : 0), (Proto != null ?Proto.length : 0));
    SBUtils.Move(DisplaySize, 0, FOutBuffer, 0 + (1 + 16) + (ProtoSize != null ?ProtoSize.length : 0) + (Proto != null ?Proto.length : 0), (DisplaySize != null ?DisplaySize.length : 0));
    SBUtils.Move(Display, 0, FOutBuffer, 0 + ( 0 + 0) + 1 + (16) + (ProtoSize != null ?ProtoSize.length : 0) + (Proto != null ?Proto.length : 0) + (DisplaySize != null ?DisplaySize.length : 0), (Display != null ?Display.length : 0));
    SBUtils.Move(Screen, 0, FOutBuffer, 0 + ( 0 + 0) + ( 0 + 0) + 1 + (16) + (ProtoSize != null ?ProtoSize.length : 0) + (Proto != null ?Proto.length : 0) + (DisplaySize != null ?DisplaySize.length : 0) + (Display != null ?Display.length : 0), (Screen != null ?Screen.length : 0));
    // The length passed counts the type byte plus the payload, not the 16 bytes before it,
    // matching SSH1SendWindowSize's 16 + 1.
    SSH1SendOnTransportLayer(0 + ( 0 + 0) + ( 0 + 0) + 1 + (ProtoSize != null ?ProtoSize.length : 0) + (Proto != null ?Proto.length : 0) + (DisplaySize != null ?DisplaySize.length : 0) + (Display != null ?Display.length : 0) + (Screen != null ?Screen.length : 0));
    }


  /**
   * Writes the type byte at index 16, then Rows, Cols, Width and Height as big-endian 32-bit
   * values at offsets 17, 21, 25 and 29, for 17 bytes in all.
   */
  protected final void SSH1SendWindowSize(int Rows, int Cols, int Width, int Height)
    {
    FOutBuffer[16] = (byte)(11);
    FOutBuffer[0 + ( 0 + 1) + 16] = (byte)((Rows >>> 24) & 0xff);
    FOutBuffer[1 + ( 0 + 1) + 16] = (byte)((Rows >>> 16) & 0xff);
    FOutBuffer[2 + ( 0 + 1) + 16] = (byte)((Rows >>> 8) & 0xff);
    FOutBuffer[3 + ( 0 + 1) + 16] = (byte)((Rows) & 0xff);
    FOutBuffer[0 + ( 4 + 1) + 16] = (byte)((Cols >>> 24) & 0xff);
    FOutBuffer[1 + ( 4 + 1) + 16] = (byte)((Cols >>> 16) & 0xff);
    FOutBuffer[2 + ( 4 + 1) + 16] = (byte)((Cols >>> 8) & 0xff);
    FOutBuffer[3 + ( 4 + 1) + 16] = (byte)((Cols) & 0xff);
    FOutBuffer[0 + ( 8 + 1) + 16] = (byte)((Width >>> 24) & 0xff);
    FOutBuffer[1 + ( 8 + 1) + 16] = (byte)((Width >>> 16) & 0xff);
    FOutBuffer[2 + ( 8 + 1) + 16] = (byte)((Width >>> 8) & 0xff);
    FOutBuffer[3 + ( 8 + 1) + 16] = (byte)((Width) & 0xff);
    FOutBuffer[0 + ( 12 + 1) + 16] = (byte)((Height >>> 24) & 0xff);
    FOutBuffer[1 + ( 12 + 1) + 16] = (byte)((Height >>> 16) & 0xff);
    FOutBuffer[2 + ( 12 + 1) + 16] = (byte)((Height >>> 8) & 0xff);
    FOutBuffer[3 + ( 12 + 1) + 16] = (byte)((Height) & 0xff);
    SSH1SendOnTransportLayer(16 + 1);
    }


  protected final void SSH1StartClientAuthentication()
    {
    // Starts with every method enabled in the configured mask; later refusals continue from
    // FLastAuthMask.
    SSH1ContinueClientAuthentication(FSSH1Params.Auth);
    }


  // Tries the remaining methods in turn: rhosts, RSA, password, rhosts-RSA
  protected final void SSH1ContinueClientAuthentication(int AuthMask)
    {
    // Each branch clears its own bit into FLastAuthMask before sending, so a refusal callback
    // resumes with only the untried methods. Example: mask 0x06 tries RSA and stores 0x04, so once
    // RSA fails, password is tried next.
    if ((AuthMask & 0x01) != 0)
      {
      FLastAuthMask = (int)(AuthMask & (~(1)));
      SSH1SendAuthRhosts();
      }
    else
      if ((AuthMask & 0x02) != 0)
        {
        // FCurrentRSAAuth records which RSA flavour (bit 2 or 8) is in progress.
        FCurrentRSAAuth = 2;
        FLastAuthMask = (int)(AuthMask & (~(2)));
        SSH1EstablishAuthRSA(0);
        }
      else
        if ((AuthMask & 0x04) != 0)
          {
          FLastAuthMask = (int)(AuthMask & (~(4)));
          SSH1SendAuthPassword();
          }
        else
          if ((AuthMask & 0x08) != 0)
            {
            FCurrentRSAAuth = 8;
            FLastAuthMask = (int)(AuthMask & (~(8)));
            SSH1EstablishAuthRhostsRSA(0);
            }
          else
            {
            // Reached when no bits remain, so the connection is closed with an error.
            DoError(10);
            CloseByError("Authentication failed");
            }
    }


  protected final void SSH1LoginCompleted()
    {
    // The success event fires only when a handler is assigned.
    if (((TNotifyEvent) FOnAuthenticationSuccess).method.code != null)
        ((TNotifyEvent) FOnAuthenticationSuccess).invoke(this);
    FSSH1ShellTunnelIndex = -1;
    FSSH1SessionType = 3;
    // The first shell or command tunnel in list order wins, and the scan stops there. Later ones
    // are ignored for the session type.
    if (FTunnelList != null)
      for (int i = 0, stop_ = FTunnelList.GetCount() - 1; i <= stop_; i += 1)
        if ((FTunnelList.GetTunnels(i) instanceof TElShellSSHTunnel))
          {
          FSSH1SessionType = 1;
          FSSH1ShellTunnelIndex = (int)(i);
          break;
          }
        else
          if ((FTunnelList.GetTunnels(i) instanceof TElCommandSSHTunnel))
            {
            FSSH1SessionType = 2;
            FSSH1ShellTunnelIndex = (int)(i);
            break;
            }
    // With compression requested, the pty request waits until SSH1CompressionAllowed runs.
    // Otherwise shell and command sessions ask for a pty now, and other sessions open the
    // connection at once.
    if (FRequestCompression)
        SSH1SendRequestCompression();
    else
      switch (FSSH1SessionType)
        {
        case 2:
        case 1 :
          SSH1SendRequestPty();
          break;
        default:
          DoOpenConnection();
          break;
        }
    }


  protected final void SSH1PtyAllocated()
    {
    // Forwarding tunnels are requested only after the pty exists, starting at index 0.
    SSH1EstablishTunneling(0);
    }


  protected final void SSH1ShellAllocated()
    {
    DoOpenConnection();
    }


  protected final void SSH1CompressionAllowed(boolean Allow)
    {
    // On acceptance zlib is set up and algorithm 1 is used both ways. On refusal both directions
    // use 0. Either way the pty is requested next.
    FUseCompression = Allow;
    if (Allow == false)
      {
      FCompressionAlgorithmCS = 0;
      FCompressionAlgorithmSC = 0;
      }
    else
      {
      InitZlib(false);
      FCompressionAlgorithmCS = 1;
      FCompressionAlgorithmSC = 1;
      }
    SSH1SendRequestPty();
    }


  /**
   * A refused key moves on to the next stored key. Acceptance is not handled here.
   */
  protected final void SSH1AuthRSAAllowed(boolean Allow)
    {
    if (Allow == false)
        SSH1EstablishAuthRSA(FLastKeyIndex + 1);
    }


  protected final void SSH1AuthRhostsRSAAllowed(boolean Allow)
    {
    // Same key advance as SSH1AuthRSAAllowed, for the rhosts-RSA method.
    if (Allow == false)
        SSH1EstablishAuthRhostsRSA(FLastKeyIndex + 1);
    }


  protected final void SSH1AuthTISAllowed(boolean Allow)
    {
    }


  protected final void SSH1AuthRhostsAllowed(boolean Allow)
    {
    // Rhosts has only one attempt, so a refusal reports failure code 1 and moves to the next
    // method.
    if (Allow == false)
      {
      DoAuthenticationFailed(1);
      SSH1ContinueClientAuthentication(FLastAuthMask);
      }
    }


  protected final void SSH1AuthPasswordAllowed(boolean Allow)
    {
    // A refused password reports failure code 4 and moves on to the remaining methods.
    if (Allow == false)
      {
      DoAuthenticationFailed(4);
      SSH1ContinueClientAuthentication(FLastAuthMask);
      }
    }


  protected final void SSH1PortForwardAllowed(boolean Allow)
    {
    // A refused forwarding marks only that tunnel with an error. Setup still continues with the
    // next tunnel.
    if (Allow == false)
        FTunnelList.GetTunnels(FLastTunnelIndex).DoError(1, null);
    SSH1EstablishTunneling(FLastTunnelIndex + 1);
    }


  protected final void SSH1X11ForwardAllowed(boolean Allow)
    {
    // Same handling as SSH1PortForwardAllowed, for X11 forwarding.
    if (Allow == false)
        FTunnelList.GetTunnels(FLastTunnelIndex).DoError(1, null);
    SSH1EstablishTunneling(FLastTunnelIndex + 1);
    }


  protected final void SSH1AgentForwardAllowed(boolean Allow)
    {
    // Same handling as SSH1PortForwardAllowed, for agent forwarding.
    if (Allow == false)
        FTunnelList.GetTunnels(FLastTunnelIndex).DoError(1, null);
    SSH1EstablishTunneling(FLastTunnelIndex + 1);
    }


  protected final void SSH1EstablishTunneling(int TunnelIndex)
    {
    // Saved so the *Allowed callbacks know which tunnel the server answered and where to resume.
    FLastTunnelIndex = (int)(TunnelIndex);
    // Past the end of the list, all forwardings are done, and the shell or command is started
    // according to the session type.
    if (FTunnelList == null || FTunnelList.GetCount() <= TunnelIndex)
      switch (FSSH1SessionType)
        {
        case 1:
          {
          SSH1SendExecShell();
          // The shell connection uses channel -1 on both sides, so SSH1SendTunnelData routes its
          // data as stdin. It is registered in FChannels and in the tunnel's own connection list
          // before DoOpen is raised.
          TElSSHClientTunnelConnection Connection = new TElSSHClientTunnelConnection();
          Connection.TElSSHTunnelConnection$Tunnel$public$setter$351(FTunnelList.GetTunnels(FSSH1ShellTunnelIndex));
          Connection.SetParent(this);
          Connection.SetLocalChannel(-1);
          Connection.SetRemoteChannel(-1);
          Connection.SetInternalType(3);
          FChannels.Add(Connection);
          Connection.TElSSHTunnelConnection$Tunnel$public$getter$350().TElCustomSSHTunnel$ConnectionsList$public$getter$462().Add(Connection);
          FTunnelList.GetTunnels(FSSH1ShellTunnelIndex).DoOpen(Connection);
          DoOpenConnection();
          break;

        }
        case 2:
          {
          // The command bytes come from the command tunnel chosen in SSH1LoginCompleted.
          SSH1SendExecCmd(((TElCommandSSHTunnel) FTunnelList.GetTunnels(FSSH1ShellTunnelIndex)).GetCommandB());
          TElSSHClientTunnelConnection Connection = new TElSSHClientTunnelConnection();
          Connection.TElSSHTunnelConnection$Tunnel$public$setter$351(FTunnelList.GetTunnels(FSSH1ShellTunnelIndex));
          Connection.SetParent(this);
          Connection.SetLocalChannel(-1);
          Connection.SetRemoteChannel(-1);
          Connection.SetInternalType(2);
          FChannels.Add(Connection);
          // Unlike the shell case, the connection is registered through AddConnection rather than
          // added to the list directly.
          Connection.TElSSHTunnelConnection$Tunnel$public$getter$350().AddConnection(Connection);
          FTunnelList.GetTunnels(FSSH1ShellTunnelIndex).DoOpen(Connection);
          DoOpenConnection();
          break;

        }
        default:
          DoOpenConnection();
          break;
        }
    else
      {
      TElCustomSSHTunnel Tunnel = FTunnelList.GetTunnels(TunnelIndex);
      // Port values are masked to 16 bits and passed as short, so ports above 32767 arrive as
      // negative shorts.
      if ((Tunnel instanceof TElRemotePortForwardSSHTunnel))
          SSH1SendPortForwardRequest((short)(((TElRemotePortForwardSSHTunnel) Tunnel).TElRemotePortForwardSSHTunnel$Port$public$getter$606() & 0xffff), ((TElRemotePortForwardSSHTunnel) Tunnel).GetToHost(), (short)(((TElRemotePortForwardSSHTunnel) Tunnel).TElRemotePortForwardSSHTunnel$ToPort$public$getter$612() & 0xffff));
      else
        if ((Tunnel instanceof TElX11ForwardSSHTunnel))
            SSH1SendX11RequestForwarding();
        else
          if ((Tunnel instanceof TElAuthenticationAgentSSHTunnel))
              SSH1SendAgentRequestForwarding();
          else
              SSH1EstablishTunneling(TunnelIndex + 1);
      }
    }


  protected final void SSH1EstablishAuthRSA(int KeyIndex)
    {
    // Stored so SSH1AuthRSAAllowed can resume at FLastKeyIndex + 1.
    FLastKeyIndex = (int)(KeyIndex);
    // Once the keys run out, failure code 2 is reported and the remaining methods are tried.
    if (FKeyStorage == null || FKeyStorage.GetCount() <= KeyIndex)
      {
      DoAuthenticationFailed(2);
      SSH1ContinueClientAuthentication(FLastAuthMask);
      }
    else
      {
      TElSSHKey Key = FKeyStorage.GetKeys(KeyIndex);
      // Null slots are skipped.
      if (Key == null)
          SSH1EstablishAuthRSA(KeyIndex + 1);
      else
        if (Key.TElSSHKey$Algorithm$public$getter$107() != 0)
            SSH1AuthRSAAllowed(false);
        else
            SSH1SendAuthRSA(Key.TElSSHKey$RSAPublicModulus$public$getter$75(), (Key.TElSSHKey$RSAPublicModulus$public$getter$75() != null ? Key.TElSSHKey$RSAPublicModulus$public$getter$75().length : 0));
      }
    }


  protected final void SSH1EstablishAuthRhostsRSA(int KeyIndex)
    {
    // Works like SSH1EstablishAuthRSA, but sends both modulus and exponent and reports failure
    // code 8 when the keys run out.
    FLastKeyIndex = (int)(KeyIndex);
    if (FKeyStorage == null || FKeyStorage.GetCount() <= KeyIndex)
      {
      DoAuthenticationFailed(8);
      SSH1ContinueClientAuthentication(FLastAuthMask);
      }
    else
      {
      TElSSHKey Key = FKeyStorage.GetKeys(KeyIndex);
      if (Key == null)
          SSH1EstablishAuthRhostsRSA(KeyIndex + 1);
      else
        if (Key.TElSSHKey$Algorithm$public$getter$107() != 0)
            SSH1AuthRhostsRSAAllowed(false);
        else
            SSH1SendAuthRhostsRSA(Key.TElSSHKey$RSAPublicModulus$public$getter$75(), (Key.TElSSHKey$RSAPublicModulus$public$getter$75() != null ? Key.TElSSHKey$RSAPublicModulus$public$getter$75().length : 0), Key.TElSSHKey$RSAPublicExponent$public$getter$71(), (Key.TElSSHKey$RSAPublicExponent$public$getter$71() != null ? Key.TElSSHKey$RSAPublicExponent$public$getter$71().length : 0));
      }
    }


  protected final void SSH1CloseTunnel(TElSSHClientTunnelConnection Tunnel)
    {
    // The local side is marked closed before the close message is sent.
    Tunnel.SetLocalChannelClosed(true);
    SSH1SendChannelClose(Tunnel.GetRemoteChannel());
    }


  protected final void SSH1ExecuteCommand(String Command)
    {
    SSH1SendExecCmd(SBUtils.BytesOfString(Command));
    }


  protected final void SSH1EncryptWithServerRSAKey(byte[] InBuffer, byte[][] OutBuffer, int[] OutSize)
    {
    byte[] Modulus = new byte[0];
    byte[] Exponent = new byte[0];
    int InSize = (InBuffer != null ?InBuffer.length : 0);
    // Modulus.Length counts 32-bit words, so << 2 gives the byte size. A 32-word (1024-bit)
    // modulus needs 128 bytes. If OutSize[0] is smaller, nothing is encrypted and OutSize[0] is
    // set to that size so the caller can allocate and call again.
    if (FSSH1ServerRSAParams.Modulus.Length << 2 <= OutSize[0])
      try
        {
        TElRSAPublicKeyCrypto Crypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
        try
          {
          TElRSAKeyMaterial KeyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, null);
          try
            {
            Modulus = (byte[]) system.fpc_setlength_dynarr_generic(Modulus, new byte[FSSH1ServerRSAParams.Modulus.Length << 2], false, true);
            int ModulusSize = (Modulus != null ?Modulus.length : 0);
            byte[][] tempModulus = new byte[][]{Modulus};
            int[] tempModulusSize = new int[]{ModulusSize};
            // LIntToPointer writes the big integer into the buffer and updates the size holder
            // with the bytes actually used. That size, not the buffer length, is passed to
            // LoadPublic.
            SBUtils.LIntToPointer(FSSH1ServerRSAParams.Modulus, tempModulus, 0, tempModulusSize);
            Modulus = tempModulus[0];
            ModulusSize = tempModulusSize[0];
            Exponent = (byte[]) system.fpc_setlength_dynarr_generic(Exponent, new byte[FSSH1ServerRSAParams.PublicExponent.Length << 2], false, true);
            int ExponentSize = (Exponent != null ?Exponent.length : 0);
            byte[][] tempExponent = new byte[][]{Exponent};
            int[] tempExponentSize = new int[]{ExponentSize};
            SBUtils.LIntToPointer(FSSH1ServerRSAParams.PublicExponent, tempExponent, 0, tempExponentSize);
            Exponent = tempExponent[0];
            ExponentSize = tempExponentSize[0];
            KeyMaterial.LoadPublic(Modulus, 0, ModulusSize, Exponent, 0, ExponentSize);
            Crypto.SetKeyMaterial(KeyMaterial);
            // On success OutSize[0] becomes the ciphertext length returned by Encrypt.
            OutSize[0] = (int)(Crypto.Encrypt(InBuffer, 0, InSize, OutBuffer[0], 0, OutSize[0]));
            }
   finally
            {
            // Key material and crypto object are released in nested finally blocks, so both are
            // freed even when Encrypt throws.
            Object[] tempVar = new Object[]{KeyMaterial};
            SBUtils.FreeAndNil(tempVar);
            KeyMaterial = (TElRSAKeyMaterial)(tempVar[0]);
            }
          }
 finally
          {
          Object[] tempVar2 = new Object[]{Crypto};
          SBUtils.FreeAndNil(tempVar2);
          Crypto = (TElRSAPublicKeyCrypto)(tempVar2[0]);
          }
        }
      catch (Throwable E)
        {
        // Any failure during setup or encryption is reported as a zero output size rather than
        // thrown.
        OutSize[0] = 0;
        }
    else
        OutSize[0] = (int)(FSSH1ServerRSAParams.Modulus.Length << 2);
    }


  /**
   * Same procedure as SSH1EncryptWithServerRSAKey, but uses FSSH1HostRSAParams.
   */
  protected final void SSH1EncryptWithHostRSAKey(byte[] InBuffer, byte[][] OutBuffer, int[] OutSize)
    {
    byte[] Modulus = new byte[0];
    byte[] Exponent = new byte[0];
    int InSize = (InBuffer != null ?InBuffer.length : 0);
    // Returns the required byte count without encrypting when the output buffer is too small.
    if (FSSH1HostRSAParams.Modulus.Length << 2 <= OutSize[0])
      try
        {
        TElRSAPublicKeyCrypto Crypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
        try
          {
          TElRSAKeyMaterial KeyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, null);
          try
            {
            Modulus = (byte[]) system.fpc_setlength_dynarr_generic(Modulus, new byte[FSSH1HostRSAParams.Modulus.Length << 2], false, true);
            int ModulusSize = (Modulus != null ?Modulus.length : 0);
            byte[][] tempModulus = new byte[][]{Modulus};
            int[] tempModulusSize = new int[]{ModulusSize};
            SBUtils.LIntToPointer(FSSH1HostRSAParams.Modulus, tempModulus, 0, tempModulusSize);
            Modulus = tempModulus[0];
            ModulusSize = tempModulusSize[0];
            Exponent = (byte[]) system.fpc_setlength_dynarr_generic(Exponent, new byte[FSSH1HostRSAParams.PublicExponent.Length << 2], false, true);
            int ExponentSize = (Exponent != null ?Exponent.length : 0);
            byte[][] tempExponent = new byte[][]{Exponent};
            int[] tempExponentSize = new int[]{ExponentSize};
            SBUtils.LIntToPointer(FSSH1HostRSAParams.PublicExponent, tempExponent, 0, tempExponentSize);
            Exponent = tempExponent[0];
            ExponentSize = tempExponentSize[0];
            KeyMaterial.LoadPublic(Modulus, 0, ModulusSize, Exponent, 0, ExponentSize);
            Crypto.SetKeyMaterial(KeyMaterial);
            OutSize[0] = (int)(Crypto.Encrypt(InBuffer, 0, InSize, OutBuffer[0], 0, OutSize[0]));
            }
   finally
            {
            Object[] tempVar = new Object[]{KeyMaterial};
            SBUtils.FreeAndNil(tempVar);
            KeyMaterial = (TElRSAKeyMaterial)(tempVar[0]);
            }
          }
 finally
          {
          Object[] tempVar2 = new Object[]{Crypto};
          SBUtils.FreeAndNil(tempVar2);
          Crypto = (TElRSAPublicKeyCrypto)(tempVar2[0]);
          }
        }
      catch (Throwable E)
        {
        // Failures yield OutSize[0] = 0 instead of an exception.
        OutSize[0] = 0;
        }
    else
        OutSize[0] = (int)(FSSH1HostRSAParams.Modulus.Length << 2);
    }

}
