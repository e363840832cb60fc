/*
 * Builds the client's algorithm offer lists, closes the connection, raises user callbacks and
 * converts server host keys into key material. Each Write method turns a sorted array or a flag
 * array of algorithm indices, inherited from TElSSHClass, into a comma-separated name list wrapped
 * by SBSSHUtils.WriteString; the language lists are always empty. PublicKeyToKeyMaterial turns a
 * host key blob, or a certificate for algorithms 2 and 3, into RSA or DSA material, and can fire
 * key validation first. PerformClose closes channels, sends a disconnect unless aborting, and
 * resets the client state, with FClosing blocking re-entry.
 */
package ObnoRix.SSHClient;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElDSAKeyMaterial;
import ObnoRix.Base.TElPublicKeyMaterial;
import ObnoRix.Base.TElRSAKeyMaterial;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TSBString;
import ObnoRix.SSHCommon.SBSSHConstants;
import ObnoRix.SSHCommon.SBSSHUtils;
import ObnoRix.SSHCommon.TElCommandSSHTunnel;
import ObnoRix.SSHCommon.TElSSHClass;
import ObnoRix.SSHCommon.TElSSHKey;
import ObnoRix.SSHCommon.TElSSHTunnelConnection;
import ObnoRix.SSHCommon.TElShellSSHTunnel;
import ObnoRix.SSHCommon.TSSHCommandExecutionEvent;
import ObnoRix.SSHCommon.TSSHPasswordChangeRequestEvent;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * SSH client on top of TElSSHClass; the inherited channel list, protocol version, sorted algorithm
 * arrays and crypto provider manager are the shared state these methods read.
 */
public class TElSSHClient extends TElSSHClass 
{

  /**
   * Set back to csBefore by PerformClose once the base close has finished.
   */
  protected TSSHClientState FClientState;
  /**
   * True only while PerformClose runs, so a nested close request made during channel closing or
   * the base Close does nothing.
   */
  protected boolean FClosing;
  /**
   * Optional handler raised by DoSendCommandRequest; it is called only when assigned.
   */
  protected TSSHCommandExecutionEvent FOnSendCommandRequest;
  /**
   * Optional handler that supplies a new password; DoPasswordChangeRequest reads its cancel
   * result.
   */
  protected TSSHPasswordChangeRequestEvent FOnPasswordChangeRequest;



  /**
   * Joins the names of FSortedPublicKeyAlgorithms in array order, so indices naming a and b give
   * the bytes a,b, which are then wrapped by WriteString.
   */
  protected final byte[] WriteServerHostKeyAlgorithms() 
  {
    byte[] result = new byte[0];
    result = new byte[0];
    int i = 0;
    {
      // A null or empty array gives stop = -1, so the do-while body never runs and an empty list
      // is written.
      int stop = (FSortedPublicKeyAlgorithms != null ? FSortedPublicKeyAlgorithms.length : 0)-1;
      if (stop >= i)
      do {
        result = SBUtils.SBConcatBuffers(result, SBUtils.BytesOfString(SBSSHConstants.SSH2PublicStrings[FSortedPublicKeyAlgorithms[i]]));
        result = SBUtils.SBConcatBuffers(result, SBSSHConstants.COMMA);
        i++;
      } while (i != stop + 1);
    }
    // Every name was followed by a comma, so the last byte is dropped; an empty result has nothing
    // to trim.
    if ((result != null ? result.length : 0) != 0) 
    {
      result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[result.length-1], false, true);
    }
    result = SBSSHUtils.WriteString(result, false);
    return result;
  }


  /**
   * Same join-and-trim pattern over FSortedEncryptionAlgorithms; the SC variant yields identical
   * bytes because both directions read the same sorted array.
   */
  protected final byte[] WriteEncAlgorithmsCS() 
  {
    byte[] result = new byte[0];
    result = new byte[0];
    int i = 0;
    {
      int stop = (FSortedEncryptionAlgorithms != null ? FSortedEncryptionAlgorithms.length : 0)-1;
      if (stop >= i)
      do {
        result = SBUtils.SBConcatBuffers(result, SBUtils.BytesOfString(SBSSHConstants.SSH2CipherStrings[FSortedEncryptionAlgorithms[i]]));
        result = SBUtils.SBConcatBuffers(result, SBSSHConstants.COMMA);
        i++;
      } while (i != stop + 1);
    }
    if ((result != null ? result.length : 0) != 0) 
    {
      result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[result.length-1], false, true);
    }
    result = SBSSHUtils.WriteString(result, false);
    return result;
  }


  protected final byte[] WriteEncAlgorithmsSC() 
  {
    byte[] result = new byte[0];
    result = new byte[0];
    int i = 0;
    {
      int stop = (FSortedEncryptionAlgorithms != null ? FSortedEncryptionAlgorithms.length : 0)-1;
      if (stop >= i)
      do {
        result = SBUtils.SBConcatBuffers(result, SBUtils.BytesOfString(SBSSHConstants.SSH2CipherStrings[FSortedEncryptionAlgorithms[i]]));
        result = SBUtils.SBConcatBuffers(result, SBSSHConstants.COMMA);
        i++;
      } while (i != stop + 1);
    }
    if ((result != null ? result.length : 0) != 0) 
    {
      result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[result.length-1], false, true);
    }
    result = SBSSHUtils.WriteString(result, false);
    return result;
  }


  /**
   * Same pattern over FSortedMacAlgorithms; both directions read the same array, so CS and SC
   * lists match.
   */
  protected final byte[] WriteMACAlgorithmsCS() 
  {
    byte[] result = new byte[0];
    result = new byte[0];
    int i = 0;
    {
      int stop = (FSortedMacAlgorithms != null ? FSortedMacAlgorithms.length : 0)-1;
      if (stop >= i)
      do {
        result = SBUtils.SBConcatBuffers(result, SBUtils.BytesOfString(SBSSHConstants.SSH2MacStrings[FSortedMacAlgorithms[i]]));
        result = SBUtils.SBConcatBuffers(result, SBSSHConstants.COMMA);
        i++;
      } while (i != stop + 1);
    }
    if ((result != null ? result.length : 0) != 0) 
    {
      result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[result.length-1], false, true);
    }
    result = SBSSHUtils.WriteString(result, false);
    return result;
  }


  protected final byte[] WriteMACAlgorithmsSC() 
  {
    byte[] result = new byte[0];
    result = new byte[0];
    int i = 0;
    {
      int stop = (FSortedMacAlgorithms != null ? FSortedMacAlgorithms.length : 0)-1;
      if (stop >= i)
      do {
        result = SBUtils.SBConcatBuffers(result, SBUtils.BytesOfString(SBSSHConstants.SSH2MacStrings[FSortedMacAlgorithms[i]]));
        result = SBUtils.SBConcatBuffers(result, SBSSHConstants.COMMA);
        i++;
      } while (i != stop + 1);
    }
    if ((result != null ? result.length : 0) != 0) 
    {
      result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[result.length-1], false, true);
    }
    result = SBSSHUtils.WriteString(result, false);
    return result;
  }


  /**
   * Compression walks the fixed indices 0 to 2 and keeps those whose flag is set, so
   * FCompressionAlgorithms must hold at least three entries.
   */
  protected final byte[] WriteCompAlgorithmsCS() 
  {
    byte[] result = new byte[0];
    result = new byte[0];
    int i = 0;
    // FRequestCompression only sets the order: false lists enabled indices ascending, true
    // descending. With flags true, false, true the lists are names 0,2 and 2,0, so index 2 comes
    // first when compression is requested.
    if (!FRequestCompression) 
    {
      do {
        if (FCompressionAlgorithms[i]) 
        {
          result = SBUtils.SBConcatBuffers(result, SBUtils.BytesOfString(SBSSHConstants.SSH2CompStrings[i]));
          result = SBUtils.SBConcatBuffers(result, SBSSHConstants.COMMA);
        }
        i++;
      } while (i != 2 + 1);
    }
    else 
    {
      i = 2;
      do {
        if (FCompressionAlgorithms[i]) 
        {
          result = SBUtils.SBConcatBuffers(result, SBUtils.BytesOfString(SBSSHConstants.SSH2CompStrings[i]));
          result = SBUtils.SBConcatBuffers(result, SBSSHConstants.COMMA);
        }
        i--;
      } while (i != -1);
    }
    if ((result != null ? result.length : 0) != 0) 
    {
      result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[result.length-1], false, true);
    }
    result = SBSSHUtils.WriteString(result, false);
    return result;
  }


  /**
   * Mirrors WriteCompAlgorithmsCS, so both directions always offer the same compression list in
   * the same order.
   */
  protected final byte[] WriteCompAlgorithmsSC() 
  {
    byte[] result = new byte[0];
    result = new byte[0];
    int i = 0;
    if (!FRequestCompression) 
    {
      do {
        if (FCompressionAlgorithms[i]) 
        {
          result = SBUtils.SBConcatBuffers(result, SBUtils.BytesOfString(SBSSHConstants.SSH2CompStrings[i]));
          result = SBUtils.SBConcatBuffers(result, SBSSHConstants.COMMA);
        }
        i++;
      } while (i != 2 + 1);
    }
    else 
    {
      i = 2;
      do {
        if (FCompressionAlgorithms[i]) 
        {
          result = SBUtils.SBConcatBuffers(result, SBUtils.BytesOfString(SBSSHConstants.SSH2CompStrings[i]));
          result = SBUtils.SBConcatBuffers(result, SBSSHConstants.COMMA);
        }
        i--;
      } while (i != -1);
    }
    if ((result != null ? result.length : 0) != 0) 
    {
      result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[result.length-1], false, true);
    }
    result = SBSSHUtils.WriteString(result, false);
    return result;
  }


  /**
   * Both language lists are an empty name list wrapped by WriteString.
   */
  protected final byte[] WriteLanguagesCS() 
  {
    byte[] result = new byte[0];
    result = SBSSHUtils.WriteString(SBUtils.BytesOfString(""), false);
    return result;
  }


  protected final byte[] WriteLanguagesSC() 
  {
    byte[] result = new byte[0];
    result = SBSSHUtils.WriteString(SBUtils.BytesOfString(""), false);
    return result;
  }


  /**
   * Closes without aborting, so a disconnect message carrying reasonLine is still sent before the
   * base close.
   */
  protected final void CloseByError(String reasonLine) 
  {
    PerformClose(false, reasonLine);
  }


  protected final void DoSendCommandRequest(TObject sender, String command, int param) 
  {
    {
      // Nothing happens when no handler is assigned.
      if (FOnSendCommandRequest.method.code != null) 
        FOnSendCommandRequest.invoke(sender, command, param);
    }
  }


  /**
   * Only passes the event to the base class.
   */
  @Override
  protected void DoTunnelOpen(TElSSHTunnelConnection sender) 
  {
    super.DoTunnelOpen(sender);
  }



  /**
   * Returns true unless the handler cancels; newPass is a one-element holder the caller reads the
   * password from.
   */
  protected final boolean DoPasswordChangeRequest(String prompt, String[] newPass) 
  {
    TSBString Pass = new TSBString();
    boolean Cancel = false;
    // With no handler, Cancel stays false and newPass is untouched, so the result is true.
    if (FOnPasswordChangeRequest.method.code != null) 
    {
        Cancel = FOnPasswordChangeRequest.invoke(this, prompt, Pass);
      // The password is copied out even when the handler cancels, so callers must check the return
      // value first.
      newPass[0] = TSBString.assign(Pass);
    }
    return !Cancel;
  }


  /**
   * Converts a host key blob into public key material, returning null when it cannot be read or
   * the key type is not RSA or DSA. validateResult is the one-element holder passed to
   * DoKeyValidate.
   */
  protected final TElPublicKeyMaterial PublicKeyToKeyMaterial(byte[] keyBlob, int defaultAlgorithm, boolean fireValidate,
      boolean[] validateResult) 
  {
    byte[] keyStr = new byte[0];
    byte[] key = new byte[0];
    TElSSHKey sshKey = null;
    TElPublicKeyMaterial result = null;
    TElX509Certificate certificate = null;
    try 
    {
      // Reads the leading length-prefixed algorithm name. For a 50-byte blob with a 7-byte name,
      // the key data starts at offset 4 + 7 = 11 and is 50 - 11 = 39 bytes long.
      keyStr = SBSSHUtils.ReadBuffer(keyBlob, 0, keyBlob != null ? keyBlob.length : 0);
      // algorithms 2 and 3 carry an X.509 certificate instead of a plain key blob
      if (defaultAlgorithm == 2 || defaultAlgorithm == 3) 
      {
        key = new byte[(keyBlob != null ? keyBlob.length : 0) - 4 - (keyStr != null ? keyStr.length : 0)];
        SBUtils.Move(keyBlob, (keyStr != null ? keyStr.length : 0) + 4, key, 0, key.length);
      }
    } catch (Throwable E) 
    {
      // If the blob cannot be read, plain key algorithms give null, while certificate algorithms
      // treat the whole blob as the certificate and take the name from SSH2PublicStrings.
      if (defaultAlgorithm != 2 && defaultAlgorithm != 3) 
        return result;
      keyStr = SBUtils.BytesOfString(SBSSHConstants.SSH2PublicStrings[defaultAlgorithm]);
      key = keyBlob;
    } 
    if (defaultAlgorithm == 2 || defaultAlgorithm == 3) 
    {
      try 
      {
        certificate = new TElX509Certificate(null);
        certificate.LoadFromBuffer(key, 0, key != null ? key.length : 0);
        // The material is cloned because the certificate it belongs to is freed in the finally
        // block.
        result = (TElPublicKeyMaterial)certificate.TElX509Certificate$KeyMaterial$public$getter$440().clone();
        // Validation runs only after the certificate loaded, using an SSH key imported from it.
        if (fireValidate) 
        {
          sshKey = new TElSSHKey();
          sshKey.Import(certificate);
            DoKeyValidate(sshKey, validateResult);
        }
      } catch (Throwable E) 
      {
      } 
      finally 
      {
          // FreeAndNil works on a one-element holder so it can replace the reference; each local
          // is read back from the holder afterwards.
          Object[] arg0 = new Object[1];
          arg0[0] = sshKey;
          SBUtils.FreeAndNil(arg0);
          sshKey = (TElSSHKey)arg0[0];
          Object[] arg1 = new Object[1];
          arg1[0] = certificate;
          SBUtils.FreeAndNil(arg1);
          certificate = (TElX509Certificate)arg1[0];
      }
    }
    else 
    {
      key = new byte[(keyBlob != null ? keyBlob.length : 0) - 4 - (keyStr != null ? keyStr.length : 0)];
      SBUtils.Move(keyBlob, (keyStr != null ? keyStr.length : 0) + 4, key, 0, key.length);
      sshKey = new TElSSHKey();
      try 
      {
        // Only a zero return goes on to validation and conversion; any other value leaves result
        // null.
        if (sshKey.LoadPublicKeyFromBlob(SBUtils.StringOfBytes(keyStr), keyBlob, 0, keyBlob != null ? keyBlob.length : 0) == 0) 
        {
          if (fireValidate) 
          {
                DoKeyValidate(sshKey, validateResult);
          }
          // Algorithm value 0 builds RSA material from modulus and exponent, 1 builds DSA material
          // from p, q, g and y, and any other value leaves result null.
          if (sshKey.TElSSHKey$Algorithm$public$getter$107() == 0) 
          {
            result = new TElRSAKeyMaterial(FCryptoProviderManager, null);
            try 
            {
              byte[] modulus = sshKey.TElSSHKey$RSAPublicModulus$public$getter$75();
              byte[] exponent = sshKey.TElSSHKey$RSAPublicExponent$public$getter$71();
              ((TElRSAKeyMaterial)result).LoadPublic(modulus, 0, modulus != null ? modulus.length : 0, 
                  exponent, 0, exponent != null ? exponent.length : 0);
            }
            catch (Throwable E)
            {
                // If loading fails, the partly built material is freed and result is read back
                // from the holder.
                Object[] arg0 = new Object[1];
                arg0[0] = result;
                SBUtils.FreeAndNil(arg0);
                result = (TElPublicKeyMaterial)arg0[0];
            }
          }
          else 
            if (sshKey.TElSSHKey$Algorithm$public$getter$107() == 1) 
            {
              result = new TElDSAKeyMaterial(FCryptoProviderManager, null);
              try 
              {
                byte[] p = sshKey.TElSSHKey$DSSP$public$getter$83();
                byte[] q = sshKey.TElSSHKey$DSSQ$public$getter$87();
                byte[] g = sshKey.TElSSHKey$DSSG$public$getter$91();
                byte[] y = sshKey.TElSSHKey$DSSY$public$getter$95();
                ((TElDSAKeyMaterial)result).ImportPublicKey(p, 0, p != null ? p.length : 0, 
                    q, 0, q != null ? q.length : 0,
                    g, 0, g != null ? g.length : 0,
                    y, 0, y != null ? y.length : 0);
              }
              catch (Throwable E)
              {
                  // Same cleanup as the RSA case, for DSA material that failed to import.
                  Object[] arg0 = new Object[1];
                  arg0[0] = result;
                  SBUtils.FreeAndNil(arg0);
                  result = (TElPublicKeyMaterial)arg0[0];
              }
            }
        }
      }
      finally
      {
          // The temporary SSH key is freed on every path, including early exits and exceptions.
          Object[] arg0 = new Object[1];
          arg0[0] = sshKey;
          SBUtils.FreeAndNil(arg0);
          sshKey = (TElSSHKey)arg0[0];
      }
    }
    return result;
  }


  /**
   * Reads the inherited key-exchange flag.
   */
  protected final boolean GetIsKexActive() 
  {
    boolean result = FKexActive;
    return result;
  }


  /**
   * abort true skips the disconnect message and only closes channels and the base connection.
   */
  protected final void PerformClose(boolean abort, String closeReason) 
  {
    if (!FClosing) 
    {
      FClosing = true;
      try 
      {
        // If this throws, nothing is closed and the finally block still clears FClosing.
        SBUtils.CheckLicenseKey();
        int i = 0;
        {
          int stop = FChannels.GetCount()-1;
          if (stop >= i)
          do {
            TElSSHClientTunnelConnection connection = (TElSSHClientTunnelConnection)FChannels.GetElementByIndex(i);
            // Version 2 closes every channel; version 1 skips shell and command tunnels, whose
            // channels stay open until the base Close.
            if (FVersion == 2 || FVersion == 1 && 
                !(connection.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElShellSSHTunnel) &&
                !(connection.TElSSHTunnelConnection$Tunnel$public$getter$350() instanceof TElCommandSSHTunnel)) 
              connection.Close(false);
            i++;
          } while (i != stop + 1);
        }
        if (!abort) 
        {
          // Version 2 sends a disconnect carrying closeReason; otherwise an EOF goes first, then
          // the disconnect.
          if (FVersion != 1) 
          {
            SSH2SendDisconnect(11, SBUtils.BytesOfString(closeReason));
          }
          else 
          {
            SSH1SendEOF();
            SSH1SendDisconnect(SBUtils.BytesOfString(closeReason));
          }
        }
        // The base close runs after the messages are sent so they go out before the connection
        // ends; the state is reset only if it returns normally.
        super.Close(abort);
        FClientState = TSSHClientState.csBefore;
      } 
      finally 
      {
        FClosing = false;
      }
    }
  }


  /**
   * Only passes the event to the base class.
   */
  @Override
  protected void DoCloseConnection() 
  {
    super.DoCloseConnection();
  }



}
