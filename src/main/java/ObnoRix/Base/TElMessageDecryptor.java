/*
 * Decrypts PKCS#7 messages that arrive either in memory or from a stream. Each public Decrypt
 * overload loads a TElPKCS7Message, checks its content type, clears the per-call results, and then
 * obtains a symmetric key. For enveloped content the key comes from a certificate in FCertStorage
 * that has a private key. For encrypted-data content the caller passes the key in. DecryptContent
 * then reads the key parameters from the ASN.1 algorithm parameters and streams the ciphertext
 * parts through a TElSymmetricCrypto into a buffer or an output stream. The integer results are 0
 * for success, or one of several status codes that mark each distinct failure.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Every Decrypt call overwrites the recipient IDs, originator certificates, CRLs, unprotected
 * attributes, algorithm, key size and used-certificate index, so the getters describe only the
 * most recent call.
 */
public class TElMessageDecryptor extends TElMessageProcessor
{
  /**
   * Searched by FindRecipientCertificate. When it is null, the certificate-based overloads still
   * extract the recipient IDs and other info, and then return 8194.
   */
  TElCustomCertStorage FCertStorage;
  /**
   * Set from the content encryption algorithm OID at the start of DecryptContent. Both
   * constructors start it at 65535.
   */
  int FAlgorithm;
  /**
   * Key length in bits, taken from the Key argument of DecryptContent. It is 0 when that key is
   * null or empty, for example when only imported key material is used.
   */
  int FBitsInKey;
  /**
   * Index into FCertStorage of the certificate whose key decrypted the message. It is reset to -1
   * at the start of every Decrypt overload and assigned only on a certificate-based success.
   */
  int FUsedCertificate;
  /**
   * Holds one TElPKCS7Issuer per recipient of the last enveloped message loaded. It is emptied by
   * ClearCertIDs.
   */
  ArrayList FCertIDs;
  /**
   * Handler fired by ExtractRecipientIDs after the list is built. It runs only when its method
   * code is assigned.
   */
  TSBCertIDsEvent FOnCertIDs = new TSBCertIDsEvent();
  /**
   * The only bit tested is value 1, read by the certificate-based buffer Decrypt.
   */
  short FDecryptionOptions;
  /**
   * These three stores are cleared at the start of every Decrypt overload and refilled by
   * ExtractOtherInfo for enveloped messages only.
   */
  TElMemoryCertStorage FOriginatorCertificates;
  TElMemoryCRLStorage FOriginatorCRLs;
  TElPKCS7Attributes FUnprotectedAttributes;

  static
  {
    fpc_init_typed_consts_helper();
  }
  
  /**
   * Returns true only when the whole content was decrypted and written. With a null OutStream the
   * plaintext goes into OutBuffer and OutSize receives its length. Otherwise each chunk goes
   * straight to the stream, and OutBuffer and OutSize are left alone. Every exception is swallowed
   * by the outer catch and turns into false.
   */
  protected final boolean DecryptContent(TElPKCS7EncryptedContent Content, byte[] Key, TElSymmetricKeyMaterial KeyMaterial, byte[] OutBuffer, TSBInteger OutSize, TElStream OutStream)
  {
    boolean result;
    long Needed;
    int ChunkOutSize;
    long Total, CurrOffset;
    byte[] IV;
    byte[] InBuf;
    byte[] GOSTParamSet;
    boolean ExternalKeyMaterialUsed;
    TSBSymmetricCryptoMode Mode;
    int I;

    IV = new byte[0];
    InBuf = new byte[0];
    byte[] OutBuf = new byte[0];
    GOSTParamSet = new byte[0];
    // The size pre-check applies only in buffer mode. It compares the total ciphertext size with
    // the caller's capacity, because the plaintext is copied into OutBuffer without further bounds
    // checks.
    if ( OutStream == null )
    {
      Needed = 0;
      int PartCount = Content.SBPKCS7$$136GetEncryptedContentPartCount$public();
      for ( I = 0; PartCount - 1 >= I; I = I+1 )
        Needed += Content.SBPKCS7$$133GetEncryptedContentPart$public(I).SBASN1Tree$$79GetSize$public();
      // For example, parts of 100 and 28 bytes with OutSize 64 set OutSize to 128 and return
      // false. The caller can then retry with a larger buffer.
      if ( TSBInteger.greater(TSBInteger.assign((int)Needed), OutSize) )
      {
        TSBInteger.assign((int)Needed).fpcDeepCopy(OutSize);
        return false;
      }
    }
    FAlgorithm = SBConstants.GetAlgorithmByOID(Content.TElPKCS7EncryptedContent$ContentEncryptionAlgorithm$public$getter$121(), false);
    // Bytes times eight, so a 16-byte key gives 128 bits.
    FBitsInKey = ((Key != null ? Key.length : 0) << 3);
    // This flag decides two things: whether the key and IV are loaded here, and whether the key
    // material is freed in the finally block. A caller's material is left for the caller to free.
    ExternalKeyMaterialUsed = KeyMaterial != null;
    result = false;
    try
    {
      TElSymmetricCryptoFactory Factory = new TElSymmetricCryptoFactory();
      TElSymmetricCrypto Crypto;
      try
      {
        Factory.TElSymmetricCryptoFactory$CryptoProviderManager$public$setter$371( FCryptoProviderManager);
        // The id that later takes the GOST path gets CFB8, the id 28673 gets the default mode, and
        // every other algorithm uses CBC.
        if ( FAlgorithm != 28707 )
        {
          if ( FAlgorithm == 28673 )
            Mode = TSBSymmetricCryptoMode.cmDefault;
          else
            Mode = TSBSymmetricCryptoMode.cmCBC;
        }
        else
          Mode = TSBSymmetricCryptoMode.cmCFB8;
        // The crypto instance outlives the factory, which is freed in the finally block below. A
        // null instance skips decryption and leaves result false.
        Crypto = Factory.CreateInstance(Content.TElPKCS7EncryptedContent$ContentEncryptionAlgorithm$public$getter$121(), Mode);
      }
      finally
      {
        Object _Factory_[] = new Object[] { Factory };
        SBUtils.FreeAndNil(_Factory_);
        Factory = ( TElSymmetricCryptoFactory )_Factory_[0];
      }
      if ( Crypto != null )
      {
        try
        {
          // A local empty material is created so that later code can always call SetKeyMaterial.
          // Only this local material is filled from Key below.
          if ( KeyMaterial == null )
            KeyMaterial = new TElSymmetricKeyMaterial(null);
          try
          {
            // invalid algorithm parameters leave the block with result still false
            decrypt:
            {
              // Supplied key material already carries its own key and IV, so none of the parameter
              // parsing below runs for it.
              if ( !ExternalKeyMaterialUsed )
              {
                KeyMaterial.SetKey(Key);
                if ( FAlgorithm != 28707 )
                {
                  // Id 28673 runs with an empty IV. Id 28676 reads its IV and checks the key
                  // length through ExtractRC2KeyParameters.
                  if ( FAlgorithm == 28673 || FAlgorithm == 28676 )
                  {
                    if ( FAlgorithm != 28676 )
                    {
                      IV = new byte[0];
                    }
                    else 
                    {
                  	  byte[][] wrapperIV = new byte[1][]; 
                  	  system.fpc_initialize_array_dynarr(wrapperIV, 0);
                  	  wrapperIV[0] = IV;
                  	  
                  	  // The IV is copied back from the wrapper on both branches. On failure
                  	  // control leaves the labelled block, so result stays false.
                  	  if ( !ExtractRC2KeyParameters(Content, Key, wrapperIV) )
                  	  {
                  		  IV = wrapperIV[0];
                  		  break decrypt;
                  	  }
                  	  else
                  		  {
                  		  IV = wrapperIV[0];
                  		  }
                    }
                  }
                  else
                  {
                    // Algorithm parameters shorter than one cipher block cannot hold an IV, so the
                    // block is abandoned.
                    if ( Crypto.GetBlockSize() > (Content.TElPKCS7EncryptedContent$ContentEncryptionAlgorithmParams$public$getter$125() != null ? Content.TElPKCS7EncryptedContent$ContentEncryptionAlgorithmParams$public$getter$125().length : 0))
                      break decrypt;
                    IV = (byte[])system.fpc_setlength_dynarr_generic(IV, new byte[Crypto.GetBlockSize()],  false, true);
                    // The IV is the last block-size bytes of the parameters. For example, 18
                    // parameter bytes with a 16-byte block copy bytes 2 through 17, which skips
                    // any leading encoding bytes.
                    SBUtils.Move(Content.TElPKCS7EncryptedContent$ContentEncryptionAlgorithmParams$public$getter$125(), (Content.TElPKCS7EncryptedContent$ContentEncryptionAlgorithmParams$public$getter$125() != null ? Content.TElPKCS7EncryptedContent$ContentEncryptionAlgorithmParams$public$getter$125().length : 0) - Crypto.GetBlockSize(), IV, 0, Crypto.GetBlockSize());
                  }
                } 
                else
                {
              	  byte[][] wrapperGOSTParamSet = new byte[1][]; 
              	  system.fpc_initialize_array_dynarr(wrapperGOSTParamSet, 0);
              	  wrapperGOSTParamSet[0] = GOSTParamSet;
              	  
              	  byte[][] wrapperIV = new byte[1][]; 
              	  system.fpc_initialize_array_dynarr(wrapperIV, 0);
              	  wrapperIV[0] = IV;
              	  
                  // The GOST path takes both the IV and a parameter-set OID from the algorithm
                  // parameters. It fails out of the block when their structure does not match.
                  if ( !ExtractGOSTKeyParameters(Content, wrapperGOSTParamSet, wrapperIV) )
                  	{
                  	GOSTParamSet = wrapperGOSTParamSet[0];
                  	IV = wrapperIV[0];
                      break decrypt;
                  	}
                  else
                  	{
                  	GOSTParamSet = wrapperGOSTParamSet[0];
                  	IV = wrapperIV[0];
                  	}
                  
                  (( TElGOST28147SymmetricCrypto )Crypto).SetParamSet(GOSTParamSet);
                  (( TElGOST28147SymmetricCrypto )Crypto).SetUseKeyMeshing(true);
                }
                // The IV is stored on the local material only. Empty for 28673, it is otherwise
                // filled by one of the branches above.
                KeyMaterial.SetIV(IV);
              }
              Crypto.SetKeyMaterial(KeyMaterial);
              // Padding and the progress handler are configured before InitializeDecryption. The
              // padded final block is handled by FinalizeDecryption.
              Crypto.SetPadding(TSBSymmetricCipherPadding.cpPKCS5);
              { 
                // The progress event binds DecryptProgressFunc by name and by the parameter types
                // listed here. Renaming that method or changing its signature breaks this binding.
                Class c[] = new Class[3];
                
                c[0] = TObject.class;
                c[1] = long.class;
                c[2] = long.class;
              	  	  
              	  Crypto.TElSymmetricCrypto$OnProgress$public$setter$218(new TSBProgressEvent(this, "DecryptProgressFunc", c));            	  
              }  
              Crypto.InitializeDecryption();
              // Input and output chunks are both 32768 bytes. The OutBuf length is passed to
              // DecryptUpdate as the output capacity.
              InBuf = (byte[])system.fpc_setlength_dynarr_generic(InBuf, new byte[32768], false, true);
              OutBuf = (byte[])system.fpc_setlength_dynarr_generic(OutBuf, new byte[32768], false, true);
              
              long CurrOutOffset = 0;
             
              int stop1 = Content.SBPKCS7$$136GetEncryptedContentPartCount$public() - 1;
              // Total is the sum of the ciphertext part sizes. It is used only as the denominator
              // for progress reports.
              for ( I = 0, Total = 0; stop1 >= I; I = I+1 )
              	Total +=  Content.SBPKCS7$$133GetEncryptedContentPart$public(I).SBASN1Tree$$79GetSize$public();
                          
              int stop2 = Content.SBPKCS7$$136GetEncryptedContentPartCount$public() - 1;
              // Each part is read in chunks from its own offset 0. For example, a part of 70000
              // bytes is read as 32768, 32768 and 4464 bytes when Read fills the buffer each time.
              for ( I = 0, CurrOffset = 0; stop2 >= I; I = I+1 )
              {
                while ( Content.SBPKCS7$$133GetEncryptedContentPart$public(I).SBASN1Tree$$79GetSize$public() > CurrOffset )
                {
                  long Read = Content.SBPKCS7$$133GetEncryptedContentPart$public(I).Read(InBuf, 0, (InBuf != null ? InBuf.length : 0), CurrOffset);
                  CurrOffset = CurrOffset+Read;
                  ChunkOutSize = (OutBuf != null ? OutBuf.length : 0);
                  // ChunkOutSize goes in as the capacity and comes back as the number of plaintext
                  // bytes this update produced.
                  ChunkOutSize = Crypto.DecryptUpdate(InBuf, 0, (int)Read, OutBuf, 0, ChunkOutSize);
                  if ( OutStream != null )
                    OutStream.Write(OutBuf, 0, ChunkOutSize);
                  else
                    SBUtils.Move(OutBuf, 0, OutBuffer, (int)CurrOutOffset, ChunkOutSize);
                  CurrOutOffset = CurrOutOffset+ChunkOutSize;
                  // Progress compares ciphertext Total with plaintext written. When the handler
                  // returns false, RaiseCancelledByUserError is called inside the try block.
                  if ( !DoProgress(Total, CurrOutOffset) )
                    RaiseCancelledByUserError();
                }
                // The offset is reset so that the next part is read from its own start.
                CurrOffset = 0;
              }
              ChunkOutSize = (OutBuf != null ? OutBuf.length : 0);
              // Finalisation flushes the last buffered block. Its output is appended after all the
              // update chunks.
              ChunkOutSize = Crypto.FinalizeDecryption(OutBuf, 0, ChunkOutSize);
              if ( OutStream != null )
                OutStream.Write(OutBuf, 0, ChunkOutSize);
              else
              {
                SBUtils.Move(OutBuf, 0, OutBuffer, (int)CurrOutOffset, ChunkOutSize);
                // In buffer mode OutSize becomes the exact plaintext length, update chunks plus
                // the final chunk.
                TSBInteger.assign((int)(CurrOutOffset + ChunkOutSize)).fpcDeepCopy(OutSize);
              }
              result = true;
            }
          }
          finally
          {
            // Only material created in this method is freed. Caller-supplied material stays valid
            // for the caller, who frees it afterwards.
            if ( !ExternalKeyMaterialUsed )
            {
            	Object _KeyMaterial_[] = new Object[] { KeyMaterial };
            	SBUtils.FreeAndNil(_KeyMaterial_);
            	KeyMaterial = ( TElSymmetricKeyMaterial )_KeyMaterial_[0];
            }
          }
        }
        finally
        {
      	Object _Crypto_[] = new Object[] { Crypto };
      	SBUtils.FreeAndNil(_Crypto_);
      	Crypto = ( TElSymmetricCrypto )_Crypto_[0];
        }
      }
    }
    catch (Throwable e)
    {
      // any error is reported as a failed decryption
    }
    return result;
  }
  
  /**
   * Maps an RC2 version identifier to a key length through SBMessages.RC2Identifiers2KeyLength,
   * using the last byte of Id as the index. A null or empty Id reads entry 0, a one-byte Id reads
   * the entry at that byte, and a longer Id reads the entry at its last byte.
   * ExtractRC2KeyParameters shifts the result right by 3, so the table values are treated as bits.
   */
  protected final int GetRC2KeyLengthByIdentifier(byte[] Id)
  {
    int result;

    if ((Id != null ? Id.length : 0) <= 1 )
    {
      if ((Id != null ? Id.length : 0) != 1)
        result = SBMessages.RC2Identifiers2KeyLength[0] &0xFF;
      else
        result = SBMessages.RC2Identifiers2KeyLength[Id[0] &0xFF] &0xFF;
    }
    else
      result = SBMessages.RC2Identifiers2KeyLength[Id[(Id != null ? Id.length : 0) - 1] &0xFF] &0xFF;
    return result;
  }
  
  /**
   * Empties the recipient ID list. It is called before each new message fills the list again, so
   * IDs never accumulate across calls.
   */
  protected final void ClearCertIDs()
  {
    FCertIDs.clear();
  }
  
  /**
   * Returns the first storage certificate with a private key that matches a recipient's issuer,
   * searching recipient by recipient. For each recipient it scans storage indexes from
   * CertIndex[0] to the end. For example, with CertIndex[0] equal to 2 and five certificates,
   * recipient 0 is checked against certificates 2 to 4, then recipient 1 against the same range.
   * On a match it sets Recipient[0] and CertIndex[0]. Without a match it returns null and leaves
   * both out-parameters unchanged.
   */
  protected final TElX509Certificate FindRecipientCertificate(TElPKCS7Message Msg, TElPKCS7Recipient[] Recipient, int[] CertIndex)
  {
    TElX509Certificate result;
    int I, LastCert, J;
    result = null;
    int stop = Msg.TElPKCS7Message$EnvelopedData$public$getter$612().SBPKCS7$$166GetRecipientCount$public() - 1;
    for ( I = 0; stop >= I; I = I+1 )
    {
      for ( LastCert = FCertStorage.GetCount() - 1, J = CertIndex[0]; LastCert >= J; J = J+1 )
      {
        if ( FCertStorage.GetCertificates(J).GetPrivateKeyExists() )
        {
          // Certificates without a private key are skipped, since they cannot decrypt a recipient
          // key. Matching is done only against the recipient's issuer data.
          if (SBMessages.CertCorrespondsToIssuer(FCertStorage.GetCertificates(J), Msg.TElPKCS7Message$EnvelopedData$public$getter$612().SBPKCS7$$163GetRecipient$public(I).TElPKCS7Recipient$Issuer$public$getter$66()) )
          {
            result = FCertStorage.GetCertificates(J);
            Recipient[0] = Msg.TElPKCS7Message$EnvelopedData$public$getter$612().SBPKCS7$$163GetRecipient$public(I);
            CertIndex[0] = J;
            return result;
          }
        }
      }
    }
    return result;
  }
  
  /**
   * Builds a standalone issuer for each recipient by copying its serial number and every issuer
   * name entry: OID, value, tag and group. The OID and value buffers are cloned. The OnCertIDs
   * handler is then invoked with the finished list.
   */
  protected final void ExtractRecipientIDs(TElPKCS7Message Msg)
  {
    TElPKCS7Issuer Issuer;
    int I, J;

    ClearCertIDs();
    int stop = Msg.TElPKCS7Message$EnvelopedData$public$getter$612().SBPKCS7$$166GetRecipientCount$public() - 1;
    for ( I = 0; stop >= I; I = I+1 )
    {
      Issuer = new TElPKCS7FakedIssuer();
      Issuer.TElPKCS7Issuer$SerialNumber$public$setter$39(Msg.TElPKCS7Message$EnvelopedData$public$getter$612().SBPKCS7$$163GetRecipient$public(I).TElPKCS7Recipient$Issuer$public$getter$66().TElPKCS7Issuer$SerialNumber$public$getter$38());
      // The target name is resized to the source count before the indexed setters below write
      // entries 0 to count-1.
      Issuer.TElPKCS7Issuer$Issuer$public$getter$35().SetCount(Msg.TElPKCS7Message$EnvelopedData$public$getter$612().SBPKCS7$$163GetRecipient$public(I).TElPKCS7Recipient$Issuer$public$getter$66().TElPKCS7Issuer$Issuer$public$getter$35().GetCount());
      int stop__ = Msg.TElPKCS7Message$EnvelopedData$public$getter$612().SBPKCS7$$163GetRecipient$public(I).TElPKCS7Recipient$Issuer$public$getter$66().TElPKCS7Issuer$Issuer$public$getter$35().GetCount() - 1;
      for ( J = 0; stop__ >= J; J = J+1 )
      {
          Issuer.TElPKCS7Issuer$Issuer$public$getter$35().SetOIDs(J, SBUtils.CloneBuffer(Msg.TElPKCS7Message$EnvelopedData$public$getter$612().SBPKCS7$$163GetRecipient$public(I).TElPKCS7Recipient$Issuer$public$getter$66().TElPKCS7Issuer$Issuer$public$getter$35().GetOIDs(J)));
          Issuer.TElPKCS7Issuer$Issuer$public$getter$35().SetValues(J, SBUtils.CloneBuffer(Msg.TElPKCS7Message$EnvelopedData$public$getter$612().SBPKCS7$$163GetRecipient$public(I).TElPKCS7Recipient$Issuer$public$getter$66().TElPKCS7Issuer$Issuer$public$getter$35().GetValues(J)));
          Issuer.TElPKCS7Issuer$Issuer$public$getter$35().SetTags(J, (byte)(Msg.TElPKCS7Message$EnvelopedData$public$getter$612().SBPKCS7$$163GetRecipient$public(I).TElPKCS7Recipient$Issuer$public$getter$66().TElPKCS7Issuer$Issuer$public$getter$35().GetTags(J) &0xFF));
          Issuer.TElPKCS7Issuer$Issuer$public$getter$35().SetGroup(J, Msg.TElPKCS7Message$EnvelopedData$public$getter$612().SBPKCS7$$163GetRecipient$public(I).TElPKCS7Recipient$Issuer$public$getter$66().TElPKCS7Issuer$Issuer$public$getter$35().GetGroup(J));
      }
      FCertIDs.Add(Issuer);
    }
    // The handler receives the internal list itself, after every recipient has been added.
    if ( ((TSBCertIDsEvent)FOnCertIDs).method.code != null )
        ((TSBCertIDsEvent)FOnCertIDs).invoke(this, FCertIDs);
  }
  
  /**
   * Appends the enveloped message's originator certificates and CRLs to this object's stores, then
   * copies its unprotected attributes into FUnprotectedAttributes. The Decrypt overloads clear
   * these stores first, so after a call they hold only the current message's data.
   */
  protected final void ExtractOtherInfo(TElPKCS7Message Msg)
  {
    int I;

    int stop1 = Msg.TElPKCS7Message$EnvelopedData$public$getter$612().TElPKCS7EnvelopedData$OriginatorCertificates$public$getter$181().GetCount() - 1;
    for ( I = 0; stop1 >= I; I = I+1 )
      FOriginatorCertificates.Add(Msg.TElPKCS7Message$EnvelopedData$public$getter$612().TElPKCS7EnvelopedData$OriginatorCertificates$public$getter$181().GetCertificates(I), true);
    int stop2 = Msg.TElPKCS7Message$EnvelopedData$public$getter$612().TElPKCS7EnvelopedData$OriginatorCRLs$public$getter$184().GetCount() - 1;
    for ( I = 0; stop2 >= I; I = I+1 )
      FOriginatorCRLs.Add(Msg.TElPKCS7Message$EnvelopedData$public$getter$612().TElPKCS7EnvelopedData$OriginatorCRLs$public$getter$184().GetCRL(I));
    Msg.TElPKCS7Message$EnvelopedData$public$getter$612().TElPKCS7EnvelopedData$UnprotectedAttributes$public$getter$187().Copy(FUnprotectedAttributes);
  }
  
  /**
   * Bound to the crypto progress event in DecryptContent. It forwards Total and Current to this
   * object's FOnProgress handler with this object as sender, and returns false when no handler is
   * assigned.
   */
  protected final boolean DecryptProgressFunc(TObject Sender, long Total, long Current)
  {
      boolean result;
      result = false;
      if ( ((TSBProgressEvent)FOnProgress).method.code != null )
        result = ((TSBProgressEvent)FOnProgress).invoke(this, Total, Current);
      return result;
  }
  
  /**
   * Reads the RC2 IV from the algorithm parameters and checks that Key has the length they imply.
   * It returns false on any structural mismatch. IV[0] is resized to 8 bytes before parsing, so on
   * failure it holds an 8-byte buffer that may not have been filled. Two parameter forms are
   * accepted: a bare ASN.1 OCTET STRING (tag 4), or a SEQUENCE (tag 48) of an INTEGER (tag 2)
   * version identifier followed by an OCTET STRING.
   */
  protected final boolean ExtractRC2KeyParameters(TElPKCS7EncryptedContent Content, byte[] Key, byte[][] IV)
  {
    boolean result;
    TElASN1ConstrainedTag Tag;

    result = false;
    Tag = new TElASN1ConstrainedTag();
    try
    {
      IV[0] = (byte[])system.fpc_setlength_dynarr_generic(IV[0], new byte[8], false, true);
      if ( Tag.LoadFromBuffer(Content.TElPKCS7EncryptedContent$ContentEncryptionAlgorithmParams$public$getter$125())
        && Tag.SBASN1Tree$$157GetCount$public() >= 1 )
      {
        // A primitive first field is taken as the bare IV form. That form requires exactly 8 IV
        // bytes and a 4-byte key.
        if ( !Tag.GetField(0).SBASN1Tree$$32GetConstrained$public() )
        {
        	TElASN1SimpleTag STag = (TElASN1SimpleTag)Tag.GetField(0);
          
          if ( (STag.TElASN1CustomTag$TagId$public$getter$20() &0xFF) != 4 )
            return result;
          if ( (STag.SBASN1Tree$$101GetContent$public() != null ? STag.SBASN1Tree$$101GetContent$public().length : 0) != 8 || (Key != null ? Key.length : 0) != 4 )
            return result;
          SBUtils.Move(STag.SBASN1Tree$$101GetContent$public(), 0, IV[0], 0, 8);
          result = true;
          return result;
        }
        // Otherwise the first field must be a SEQUENCE with exactly two primitive children.
        // Anything else returns false.
        if ( (Tag.GetField(0).TElASN1CustomTag$TagId$public$getter$20() &0xFF) != 48 || ((TElASN1ConstrainedTag)Tag.GetField(0)).SBASN1Tree$$157GetCount$public() != 2 || ((TElASN1ConstrainedTag)Tag.GetField(0)).GetField(0).SBASN1Tree$$32GetConstrained$public() || ((TElASN1ConstrainedTag)Tag.GetField(0)).GetField(1).SBASN1Tree$$32GetConstrained$public() )
          return result;
        TElASN1SimpleTag STag = (TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag.GetField(0)).GetField(0);
        if ( (STag.TElASN1CustomTag$TagId$public$getter$20() &0xFF) != 2 )
          return result;
        // The identifier's content selects a table entry in bits, which becomes bytes. An entry of
        // 128 gives KeyLen 16, so only a 16-byte key passes the check below.
        int KeyLen = GetRC2KeyLengthByIdentifier(STag.SBASN1Tree$$101GetContent$public()) >>> 3;
        STag = (TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag.GetField(0)).GetField(1);
        if ( (STag.TElASN1CustomTag$TagId$public$getter$20() &0xFF) != 4 )
          return result;
        if ( (STag.SBASN1Tree$$101GetContent$public() != null ? STag.SBASN1Tree$$101GetContent$public().length : 0) != 8 || (Key != null ? Key.length : 0) != KeyLen )
          return result;
        SBUtils.Move(STag.SBASN1Tree$$101GetContent$public(), 0, IV[0], 0, 8);
        result = true;
      }
      
    }
    finally
    {
    	Object _Tag_[] = new Object[] { Tag };
    	SBUtils.FreeAndNil(_Tag_);
    	Tag = ( TElASN1ConstrainedTag )_Tag_[0];
    }
    return result;
  }
  
  /**
   * Parses the GOST algorithm parameters. They must be exactly one constructed field holding two
   * children: an OCTET STRING (tag 4) for the IV and an OBJECT IDENTIFIER (tag 6) for the
   * parameter set. On success both content buffers are returned through the out-arrays. On any
   * other shape it returns false and leaves them unchanged.
   */
  protected final boolean ExtractGOSTKeyParameters(TElPKCS7EncryptedContent Content, byte[][] ParamSet, byte[][] IV)
  {
    boolean result;
    TElASN1ConstrainedTag Tag;

    result = false;
    Tag = new TElASN1ConstrainedTag();
    try
    {
      if ( Tag.LoadFromBuffer(Content.TElPKCS7EncryptedContent$ContentEncryptionAlgorithmParams$public$getter$125())
        && Tag.SBASN1Tree$$157GetCount$public() == 1
        && Tag.GetField(0).SBASN1Tree$$32GetConstrained$public() )
      {
        TElASN1ConstrainedTag cTag = (TElASN1ConstrainedTag)Tag.GetField(0);
        if ( cTag.SBASN1Tree$$157GetCount$public() == 2
          && cTag.GetField(0).CheckType((byte)4, false)
          && cTag.GetField(1).CheckType((byte)6, false) )
        {
          IV[0] =((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag.GetField(0)).GetField(0)).SBASN1Tree$$101GetContent$public();
          ParamSet[0] = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag.GetField(0)).GetField(1)).SBASN1Tree$$101GetContent$public();
          result = true;
        }
      }
      
    }
    
    finally
    {
    	Object _Tag_[] = new Object[] { Tag };
    	SBUtils.FreeAndNil(_Tag_);
    	Tag = ( TElASN1ConstrainedTag )_Tag_[0];
    }
    return result;
  }
  
  /**
   * Sets the storage used to find recipient certificates. It takes effect on the next
   * certificate-based Decrypt.
   */
  public final void SetCertStorage(TElCustomCertStorage Value)
  {
    FCertStorage = Value;
  }
  
  /**
   * Counts the recipient IDs extracted from the last enveloped message. Key-based overloads clear
   * the list, so the count is then 0.
   */
  public final int GetCertIDCount()
  {
    int result;

    result = FCertIDs.GetCount();
    return result;
  }
  
  public final int GetUsedCertificate()
  {
    int result;
    result = FUsedCertificate;
    return result;
  }
  
  /**
   * Returns null for an index below 0 or at or above the count, instead of throwing.
   */
  public final TElPKCS7Issuer GetCertIDs(int Index)
  {
    TElPKCS7Issuer result;

    if ( Index < 0 || FCertIDs.GetCount() <= Index )
      result = null;
    else
      result = (TElPKCS7Issuer)FCertIDs.GetElementByIndex(Index);
    return result;
  }
  
  /**
   * Both constructors set up the same initial state: no algorithm yet (65535), empty ID list and
   * error text, no options, and fresh originator stores.
   */
  public TElMessageDecryptor(TObject AOwner)
  {
    FAlgorithm = 65535;
    FCertIDs = new ArrayList();
    FErrorInfo = "";
    FDecryptionOptions = 0;
    FOriginatorCertificates = new TElMemoryCertStorage(null);
    FOriginatorCRLs = new TElMemoryCRLStorage();
    FUnprotectedAttributes = new TElPKCS7Attributes();
  }

  public TElMessageDecryptor()
  {
    FAlgorithm = 65535;
    FCertIDs = new ArrayList();
    FErrorInfo = "";
    FDecryptionOptions = 0;
    FOriginatorCertificates = new TElMemoryCertStorage(null);
    FOriginatorCRLs = new TElMemoryCRLStorage();
    FUnprotectedAttributes = new TElPKCS7Attributes();
  }
  
  public void Destroy()
  {
    super.Destroy();
  }
  
  /**
   * Decrypts an enveloped message from InBuffer into OutBuffer, using a certificate from
   * FCertStorage to recover the content key. It returns 0 on success. Otherwise it returns 8198
   * when loading fails, 8193 for another content type, 8196 with OutSize set to the size needed,
   * 8194 when there is no storage or no certificate matches, 8195 when no key could be recovered,
   * and 8197 when content decryption fails.
   */
  public final int Decrypt(byte[] InBuffer, byte[] OutBuffer, TSBInteger OutSize) throws InterruptedException
  {
    int result;
    byte[] Key;
    TElSymmetricKeyMaterial KeyMaterial;
    TElX509Certificate Certificate;
    TElPKCS7Recipient Recipient;
    int CertIndex;
    TElPKCS7Message FMessage;
    boolean KeyDecrypted;
    int R;
    Key = new byte[0];
    SBUtils.CheckLicenseKey();
    // When the version check or the name comparison is non-zero, every call first pauses for 1.5
    // seconds.
    if ( SBUtils.GetVersion() != 0 || system.fpc_unicodestr_compare_equal(SBUtils.GetUserName(), SBUtils.GetCompanyName()) != 0 )
    {
      java.lang.Thread.currentThread();
      java.lang.Thread.sleep(1500);
    }
    FMessage = new TElPKCS7Message();
    FUsedCertificate = -1;
    CertIndex = -1;
    FErrorInfo = "";
    FOriginatorCertificates.Clear();
    FOriginatorCRLs.Clear();
    FUnprotectedAttributes.SetCount(0);
    Recipient = null;
    KeyMaterial = null;
    // Bit value 1 of the options makes the loader accept input without an outer ContentInfo,
    // preset to enveloped data. result briefly holds the options before the load result replaces
    // it.
    result = TElMessageDecryptor$DecryptionOptions$public$getter$196();
    if ( (result &1) == 1 )
    {
      FMessage.TElPKCS7Message$NoOuterContentInfo$public$setter$645(true);
      FMessage.TElPKCS7Message$ContentType$public$setter$605(TSBPKCS7ContentType.ctEnvelopedData);
    }
    result = FMessage.LoadFromBuffer(InBuffer);
    if ( result == 0 )
    {
      // Ordinal 2 is the type whose EnvelopedData this branch reads.
      if ( FMessage.TElPKCS7Message$ContentType$public$getter$604().fpcOrdinal() == 2 )
      {
        // The caller's buffer must be at least as large as the whole input message. Otherwise
        // OutSize is set to the input length and 8196 is returned.
        if ( !TSBInteger.lower(OutSize, (InBuffer != null ? InBuffer.length : 0)) )
        {
          ExtractRecipientIDs(FMessage);
          ExtractOtherInfo(FMessage);
          if ( FCertStorage != null )
          {
            KeyDecrypted = false;
            CertIndex = 0;
            // Each pass finds the next matching certificate at or after CertIndex and tries to
            // recover the key with it. It moves past certificates that fail and stops at the first
            // success or when no match remains.
            while ( true )
            {
            	TElPKCS7Recipient[] _Recipient_ = new TElPKCS7Recipient[1];
            	_Recipient_[0] = Recipient;
            	
            	int[] _CertIndex_ = new int[1];
            	_CertIndex_[0] = CertIndex;
            	
              Certificate = FindRecipientCertificate(FMessage, _Recipient_, _CertIndex_);
              Recipient = _Recipient_[0];
              CertIndex = _CertIndex_[0];
              if ( Certificate == null )
                break;
              // A second size check against the encrypted content length runs before any key work.
              // On failure OutSize receives that length.
              if ( TSBInteger.lower(OutSize, (FMessage.TElPKCS7Message$EnvelopedData$public$getter$612().TElPKCS7EnvelopedData$EncryptedContent$public$getter$169().SBPKCS7$$129GetEncryptedContent$public() != null ? FMessage.TElPKCS7Message$EnvelopedData$public$getter$612().TElPKCS7EnvelopedData$EncryptedContent$public$getter$169().SBPKCS7$$129GetEncryptedContent$public().length : 0)) )
              {

                  TSBInteger.assign((FMessage.TElPKCS7Message$EnvelopedData$public$getter$612().TElPKCS7EnvelopedData$EncryptedContent$public$getter$169().SBPKCS7$$129GetEncryptedContent$public() != null ? FMessage.TElPKCS7Message$EnvelopedData$public$getter$612().TElPKCS7EnvelopedData$EncryptedContent$public$getter$169().SBPKCS7$$129GetEncryptedContent$public().length : 0)).fpcDeepCopy(OutSize);
                  result = 8196;
                  Object _FMessage_[] = new Object[] { FMessage };
                  SBUtils.FreeAndNil(_FMessage_);
                  FMessage = ( TElPKCS7Message )_FMessage_[0];
                
                return result;
              }
              
              byte[][] _Key_  = new byte[1][];
              system.fpc_initialize_array_dynarr(_Key_, 0);
              _Key_[0] = Key;
              
              // DecryptKey yielding raw key bytes is tried first. If it fails,
              // ImportEncryptedSymmetricKey is tried to produce key material. Either success sets
              // KeyDecrypted.
              if ( !DecryptKey(Certificate, Recipient, _Key_) ){
                	Key = _Key_[0];
            	  
            	  TElSymmetricKeyMaterial[] _KeyMaterial_ = new TElSymmetricKeyMaterial[1];
            	  _KeyMaterial_[0] = KeyMaterial;
            	  
            	  if ( !ImportEncryptedSymmetricKey(Certificate, Recipient, FMessage, _KeyMaterial_) )
            	  {
            	  	KeyMaterial = _KeyMaterial_[0];
            		  // The search resumes at the next storage index, so a certificate that
            		  // matched but could not decrypt is not tried again.
            		  ++CertIndex;
            	  }
            	  else
            	  {
            		  KeyMaterial = _KeyMaterial_[0];
            		  KeyDecrypted = true;
            	  }
            	  	
              }
              else
              {
                Key = _Key_[0];
                KeyDecrypted = true;
              }
              
              // Searching continues while storage indexes remain. Once CertIndex reaches the
              // count, a failed attempt ends with 8195.
              if ( !KeyDecrypted && FCertStorage.GetCount() > CertIndex )
                continue;
              
              if ( !KeyDecrypted )
              {
                result = 8195;
                Object _FMessage_[] = new Object[] { FMessage };
                SBUtils.FreeAndNil(_FMessage_);
                FMessage = ( TElPKCS7Message )_FMessage_[0];
                return result;
              }
              // KeyMaterial is non-null only when the import path succeeded. DecryptContent then
              // uses its key and IV instead of parsing parameters.
              R = DecryptContent(FMessage.TElPKCS7Message$EnvelopedData$public$getter$612().TElPKCS7EnvelopedData$EncryptedContent$public$getter$169(), Key, KeyMaterial, OutBuffer, OutSize, null) ? 0 : 1;
              if ( KeyMaterial != null )
              {
            	  Object _KeyMaterial_[] = new Object[] { KeyMaterial };
            	  SBUtils.FreeAndNil(_KeyMaterial_);
            	  KeyMaterial = ( TElSymmetricKeyMaterial )_KeyMaterial_[0];
              }
              if ( R != 0 )
              {
                result = 8197;
                Object _FMessage_[] = new Object[] { FMessage };
                SBUtils.FreeAndNil(_FMessage_);
                FMessage = ( TElPKCS7Message )_FMessage_[0];
                return result;
              }
              Object _FMessage_[] = new Object[] { FMessage };
              SBUtils.FreeAndNil(_FMessage_);
              FMessage = ( TElPKCS7Message )_FMessage_[0];
              // Records which storage certificate succeeded, for GetUsedCertificate.
              FUsedCertificate = CertIndex;
              result = 0;
              return result;
            }
           
            result = 8194;
            Object _FMessage_[] = new Object[] { FMessage };
            SBUtils.FreeAndNil(_FMessage_);
            FMessage = ( TElPKCS7Message )_FMessage_[0];
            return result;
          }
          result = 8194;
          Object _FMessage_[] = new Object[] { FMessage };
          SBUtils.FreeAndNil(_FMessage_);
          FMessage = ( TElPKCS7Message )_FMessage_[0];
          return result;
        }
        
        TSBInteger.assign((InBuffer != null ? InBuffer.length : 0)).fpcDeepCopy(OutSize);
        result = 8196;
        Object _FMessage_[] = new Object[] { FMessage };
        SBUtils.FreeAndNil(_FMessage_);
        FMessage = ( TElPKCS7Message )_FMessage_[0];
        return result;
        
      }
      
      result = 8193;
      Object _FMessage_[] = new Object[] { FMessage };
      SBUtils.FreeAndNil(_FMessage_);
      FMessage = ( TElPKCS7Message )_FMessage_[0];
    }
    else
    {
      Object _FMessage_[] = new Object[] { FMessage };
      SBUtils.FreeAndNil(_FMessage_);
      FMessage = ( TElPKCS7Message )_FMessage_[0];
      result = 8198;
    }
    return result;
  }
  
  /**
   * Offset-based wrapper around the buffer overload. It copies InSize bytes from InStartIndex and
   * decrypts into a temporary buffer of OutSize bytes. Only on success does it copy OutSize bytes
   * to OutBuffer at OutStartIndex. On 8196, OutSize already holds the size needed.
   */
  public final int Decrypt(byte[] InBuffer, int InStartIndex, int InSize, byte[] OutBuffer, int OutStartIndex, TSBInteger OutSize) throws InterruptedException
  {
    int result;
    byte[] TmpBufIn;
    byte[] TmpBufOut;

    TmpBufIn = new byte[0];
    TmpBufOut = new byte[0];
    TmpBufIn = SBUtils.CloneBuffer(InBuffer, InStartIndex, InSize);
    TmpBufOut = (byte[])system.fpc_setlength_dynarr_generic(TmpBufOut, new byte[TSBInteger.assign(OutSize)],  false, true);
    result = Decrypt(TmpBufIn, TmpBufOut, OutSize);
    if ( result == 0 )
      SBUtils.Move(TmpBufOut, 0, OutBuffer, OutStartIndex, TSBInteger.assign(OutSize));
    return result;
  }
  
  /**
   * Decrypts an encrypted-data message (content type ordinal 5) with a caller-supplied key. No
   * certificate search is done, and FUsedCertificate stays -1. The same input-length size rule
   * applies. It returns 8198 when loading fails or the version is above 2, 8193 for another
   * content type or inner content that is not plain data, 8196 when OutBuffer is too small, and
   * 8197 when decryption fails.
   */
  public final int Decrypt(byte[] InBuffer, byte[] OutBuffer, TSBInteger OutSize, byte[] Key) throws InterruptedException
  {
    int result;
    int KeySize;
    TElPKCS7Message FMessage;
    byte[] StrKey;

    StrKey = new byte[0];
    SBUtils.CheckLicenseKey();
    if ( SBUtils.GetVersion() != 0 || system.fpc_unicodestr_compare_equal(SBUtils.GetUserName(), SBUtils.GetCompanyName()) != 0 )
    {
      java.lang.Thread.currentThread();
      java.lang.Thread.sleep(1500);
    }
    KeySize = Key != null ? Key.length : 0;
    FMessage = new TElPKCS7Message();
    FUsedCertificate = -1;
    FErrorInfo = "";
    FOriginatorCertificates.Clear();
    FOriginatorCRLs.Clear();
    FUnprotectedAttributes.SetCount(0);
    result = FMessage.LoadFromBuffer(InBuffer);
    if ( result == 0 )
    {
      if ( FMessage.TElPKCS7Message$ContentType$public$getter$604().fpcOrdinal() == 5 )
      {
        if ( !TSBInteger.lower(OutSize, (InBuffer != null ? InBuffer.length : 0)) )
        {
          ClearCertIDs();
          // Only EncryptedData versions 0 to 2 are processed. Higher versions return 8198.
          if ( FMessage.TElPKCS7Message$EncryptedData$public$getter$624().TElPKCS7EncryptedData$Version$public$getter$381() <= 2 )
          {
            // The inner content type must equal the PKCS#7 data OID. Other inner types return
            // 8193.
            if ( !SBUtils.CompareContent(FMessage.TElPKCS7Message$EncryptedData$public$getter$624().TElPKCS7EncryptedData$EncryptedContent$public$getter$385().TElPKCS7EncryptedContent$ContentType$public$getter$117(), TBufferTypeConst.assign(SBPKCS7.SB_OID_PKCS7_DATA)) )
            {
              result = 8193;
              Object _FMessage_[] = new Object[] { FMessage };
              SBUtils.FreeAndNil(_FMessage_);
              FMessage = ( TElPKCS7Message )_FMessage_[0];
              return result;
            }
            // The key is copied into a buffer of the same length before it is passed to
            // DecryptContent. A null Key gives an empty key.
            StrKey = (byte[])system.fpc_setlength_dynarr_generic(StrKey, new byte[KeySize],  false, true);
            SBUtils.Move(Key, 0, StrKey, 0, (StrKey != null ? StrKey.length : 0));
            // Passing null key material makes DecryptContent derive the IV from the algorithm
            // parameters.
            result = DecryptContent(FMessage.TElPKCS7Message$EncryptedData$public$getter$624().TElPKCS7EncryptedData$EncryptedContent$public$getter$385(), StrKey, null, OutBuffer, OutSize, null) ? 0 : 8197;
            return result;
          }
          result = 8198;
          Object _FMessage_[] = new Object[] { FMessage };
          SBUtils.FreeAndNil(_FMessage_);
          FMessage = ( TElPKCS7Message )_FMessage_[0];
          return result;
        }
        
        TSBInteger.assign((InBuffer != null ? InBuffer.length : 0)).fpcDeepCopy(OutSize);
        result = 8196;
        Object _FMessage_[] = new Object[] { FMessage };
        SBUtils.FreeAndNil(_FMessage_);
        FMessage = ( TElPKCS7Message )_FMessage_[0];
        return result;
     
      }
      
      result = 8193;
      Object _FMessage_[] = new Object[] { FMessage };
      SBUtils.FreeAndNil(_FMessage_);
      FMessage = ( TElPKCS7Message )_FMessage_[0];
    }
    else
    {
    	Object _FMessage_[] = new Object[] { FMessage };
        SBUtils.FreeAndNil(_FMessage_);
        FMessage = ( TElPKCS7Message )_FMessage_[0];
        result = 8198;
    }
    return result;
  }
  
  /**
   * Offset-based wrapper around the key overload. It copies input and output through temporary
   * buffers in the same way as the certificate-based offset overload.
   */
  public final int Decrypt(byte[] InBuffer, int InStartIndex, int InSize, byte[] OutBuffer, int OutStartIndex, TSBInteger OutSize, byte[] Key) throws InterruptedException
  {
    int result;
    byte[] TmpBufIn;
    byte[] TmpBufOut;

    TmpBufIn = new byte[0];
    TmpBufOut = new byte[0];
    TmpBufIn = SBUtils.CloneBuffer(InBuffer, InStartIndex, InSize);
    TmpBufOut = (byte[])system.fpc_setlength_dynarr_generic(TmpBufOut, new byte[TSBInteger.assign(OutSize)],  false, true);
    result = Decrypt(TmpBufIn, TmpBufOut, OutSize, Key);
    if ( result == 0 )
      SBUtils.Move(TmpBufOut, 0, OutBuffer, OutStartIndex, TSBInteger.assign(OutSize));
    return result;
  }
  
  /**
   * Stream form of certificate-based decryption. It uses the same certificate and key search and
   * the same result codes as the buffer form, except that no size checks apply and 8196 is never
   * returned.
   */
  public final int Decrypt(TElStream InStream, TElStream OutStream, long InCount) throws ClassNotFoundException, InterruptedException
  {
    int result;
    byte[] Key;
    TSBInteger Fake;
    TElPKCS7Message FMessage;
    TElSymmetricKeyMaterial KeyMaterial;
    TElPKCS7Recipient Recipient;
    TElX509Certificate Certificate;
    boolean KeyDecrypted;
    int CertIndex;
    int R;
    byte[] FakeBuf;

    Fake = new TSBInteger();
    Key = new byte[0];
    FakeBuf = new byte[0];
    SBUtils.CheckLicenseKey();
    if ( SBUtils.GetVersion() != 0 || system.fpc_unicodestr_compare_equal(SBUtils.GetUserName(), SBUtils.GetCompanyName()) != 0 )
    {
      java.lang.Thread.currentThread();
      java.lang.Thread.sleep(1500);
    }
    FMessage = new TElPKCS7Message();
    FUsedCertificate = -1;
    CertIndex = -1;
    Recipient = null;
    KeyMaterial = null;
    FErrorInfo = "";
    FOriginatorCertificates.Clear();
    FOriginatorCRLs.Clear();
    FUnprotectedAttributes.SetCount(0);
    // InCount is narrowed to int, so counts above 2147483647 wrap before they reach the loader.
    result = FMessage.LoadFromStream(InStream, (int)InCount);
    if ( result == 0 )
    {
      if ( FMessage.TElPKCS7Message$ContentType$public$getter$604().fpcOrdinal() == 2 )
      {
        ExtractRecipientIDs(FMessage);
        ExtractOtherInfo(FMessage);
        if ( FCertStorage != null )
        {
          KeyDecrypted = false;
          CertIndex = 0;
          while ( true )
          {
        	  TElPKCS7Recipient[] _Recipient_ = new TElPKCS7Recipient[1];
        	  _Recipient_[0] = Recipient;
        	  
        	  int[] _CertIndex_ = new int[1];
        	  _CertIndex_[0] = CertIndex;
        	  
        	  Certificate = FindRecipientCertificate(FMessage, _Recipient_, _CertIndex_);
        	  Recipient = _Recipient_[0];
        	  CertIndex = _CertIndex_[0];
            
            if ( Certificate == null )
              break;
            byte[][] _Key_ = new byte[1][];
            system.fpc_initialize_array_dynarr(_Key_, 0);
            _Key_[0] = Key;
            if ( !DecryptKey(Certificate, Recipient, _Key_) )
            {
            	Key = _Key_[0];
            	
            	TElSymmetricKeyMaterial[] _KeyMaterial_ = new TElSymmetricKeyMaterial[1];
                _KeyMaterial_[0] = KeyMaterial;
            	
            	if ( !ImportEncryptedSymmetricKey(Certificate, Recipient, FMessage, _KeyMaterial_))
            	{
            		KeyMaterial = _KeyMaterial_[0];
            		++CertIndex;
            	}
            	else
            	{
            		KeyMaterial = _KeyMaterial_[0];
            		KeyDecrypted = true;
            	}
            	
              
            }
            else
            {
              Key = _Key_[0];
              KeyDecrypted = true;
            }
            if ( !KeyDecrypted && FCertStorage.GetCount() > CertIndex )
              continue;
            
            if ( !KeyDecrypted )
            {
                result = 8195;
                Object _FMessage_[] = new Object[] { FMessage };
                SBUtils.FreeAndNil(_FMessage_);
                FMessage = ( TElPKCS7Message )_FMessage_[0];
                return result;
            }
              
            // With a non-null OutStream, DecryptContent skips the buffer size check and writes
            // only to the stream. FakeBuf and Fake are never read or written.
            R = DecryptContent(FMessage.TElPKCS7Message$EnvelopedData$public$getter$612().TElPKCS7EnvelopedData$EncryptedContent$public$getter$169(), Key, KeyMaterial, FakeBuf, Fake, OutStream) ? 0 : 1;
            if ( KeyMaterial != null )
            {
            	Object _KeyMaterial_[] = new Object[] { KeyMaterial };
                SBUtils.FreeAndNil(_KeyMaterial_);
                KeyMaterial = ( TElSymmetricKeyMaterial )_KeyMaterial_[0];
            }
                
            if ( R != 0 )
            {
              result = 8197;
              Object _FMessage_[] = new Object[] { FMessage };
              SBUtils.FreeAndNil(_FMessage_);
              FMessage = ( TElPKCS7Message )_FMessage_[0];
              return result;
            }
            Object _FMessage_[] = new Object[] { FMessage };
            SBUtils.FreeAndNil(_FMessage_);
            FMessage = ( TElPKCS7Message )_FMessage_[0];
            FUsedCertificate = CertIndex;
            result = 0;
            return result;
             
          }
          
          // Reached when the search finds no further certificate with a usable private key.
          result = 8194;
          Object _FMessage_[] = new Object[] { FMessage };
          SBUtils.FreeAndNil(_FMessage_);
          FMessage = ( TElPKCS7Message )_FMessage_[0];
          return result;
  
        }
        result = 8194;
        Object _FMessage_[] = new Object[] { FMessage };
        SBUtils.FreeAndNil(_FMessage_);
        FMessage = ( TElPKCS7Message )_FMessage_[0];
        
      }
      else
      {
    	  Object _FMessage_[] = new Object[] { FMessage };
          SBUtils.FreeAndNil(_FMessage_);
          FMessage = ( TElPKCS7Message )_FMessage_[0];
        result = 8193;
      }
    }
    else
    {
        Object _FMessage_[] = new Object[] { FMessage };
        SBUtils.FreeAndNil(_FMessage_);
        FMessage = ( TElPKCS7Message )_FMessage_[0];
      result = 8198;
    }
    return result;
  }
  
  /**
   * Stream form of key-based decryption for encrypted-data messages. It has the same version and
   * inner content-type rules as the buffer form, writes the plaintext to OutStream, and performs
   * no size check.
   */
  public final int Decrypt(TElStream InStream, TElStream OutStream, byte[] Key, long InCount) throws ClassNotFoundException, InterruptedException
  {
    int result;
    int KeySize;
    TSBInteger Fake;
    TElPKCS7Message FMessage;
    byte[] StrKey;
    byte[] FakeBuf;

    Fake = new TSBInteger();
    StrKey = new byte[0];
    FakeBuf = new byte[0];
    SBUtils.CheckLicenseKey();
    if ( SBUtils.GetVersion() != 0 || system.fpc_unicodestr_compare_equal(SBUtils.GetUserName(), SBUtils.GetCompanyName()) != 0 )
    {
      java.lang.Thread.currentThread();
      java.lang.Thread.sleep(1500);
    }
    KeySize = Key != null ? Key.length : 0;
    FMessage = new TElPKCS7Message();
    FUsedCertificate = -1;
    FErrorInfo = "";
    FOriginatorCertificates.Clear();
    FOriginatorCRLs.Clear();
    FUnprotectedAttributes.SetCount(0);
    result = FMessage.LoadFromStream(InStream, (int)InCount);
    if ( result == 0 )
    {
      if ( FMessage.TElPKCS7Message$ContentType$public$getter$604().fpcOrdinal() == 5 )
      {
        ClearCertIDs();
        if ( FMessage.TElPKCS7Message$EncryptedData$public$getter$624().TElPKCS7EncryptedData$Version$public$getter$381() <= 2 )
        {
          if ( !SBUtils.CompareContent(FMessage.TElPKCS7Message$EncryptedData$public$getter$624().TElPKCS7EncryptedData$EncryptedContent$public$getter$385().TElPKCS7EncryptedContent$ContentType$public$getter$117(), TBufferTypeConst.assign(SBPKCS7.SB_OID_PKCS7_DATA)) )
          {
        	  result = 8193;
              Object _FMessage_[] = new Object[] { FMessage };
              SBUtils.FreeAndNil(_FMessage_);
              FMessage = ( TElPKCS7Message )_FMessage_[0];
              return result;
          }
          StrKey = (byte[])system.fpc_setlength_dynarr_generic(StrKey, new byte[KeySize],  false, true);
          SBUtils.Move(Key, 0, StrKey, 0, (StrKey != null ? StrKey.length : 0));
          result = DecryptContent(FMessage.TElPKCS7Message$EncryptedData$public$getter$624().TElPKCS7EncryptedData$EncryptedContent$public$getter$385(), StrKey, null, FakeBuf, Fake, OutStream) ? 0 : 8197;
          return result;
        }
        result = 8198;
        Object _FMessage_[] = new Object[] { FMessage };
        SBUtils.FreeAndNil(_FMessage_);
        FMessage = ( TElPKCS7Message )_FMessage_[0];
        return result;
      }
      
      result = 8193;
      Object _FMessage_[] = new Object[] { FMessage };
      SBUtils.FreeAndNil(_FMessage_);
      FMessage = ( TElPKCS7Message )_FMessage_[0];
    }
    else
    {
      Object _FMessage_[] = new Object[] { FMessage };
      SBUtils.FreeAndNil(_FMessage_);
      FMessage = ( TElPKCS7Message )_FMessage_[0];
      result = 8198;
    }
    return result;
  }
  
  /**
   * Loads Buffer only to inspect it. It returns true when the load succeeds and the content type
   * ordinal is 5, the type the key-based overloads accept, and false otherwise.
   */
  public static boolean IsConventionallyEncrypted(Class<? extends TElMessageDecryptor> c, byte[] Buffer)
  {
    boolean result;
    TElPKCS7Message FMessage;
    int R;

    SBUtils.CheckLicenseKey();
    FMessage = new TElPKCS7Message();
    R = FMessage.LoadFromBuffer(Buffer);
    if ( R != 0 )
      result = false;
    else
    {
      if ( FMessage.TElPKCS7Message$ContentType$public$getter$604().fpcOrdinal() != 5 )
      {
        result = false;
        Object _FMessage_[] = new Object[] { FMessage };
        SBUtils.FreeAndNil(_FMessage_);
        FMessage = ( TElPKCS7Message )_FMessage_[0];
        return result;
      }
      result = true;
    }
    
    Object _FMessage_[] = new Object[] { FMessage };
    SBUtils.FreeAndNil(_FMessage_);
    FMessage = ( TElPKCS7Message )_FMessage_[0];
    return result;
  }
  
  /**
   * These property-style accessors return the same fields as the Get and Set methods further down.
   */
  public final int TElMessageDecryptor$Algorithm$public$getter$169()
  {
    int result;
    result = FAlgorithm;
    return result;
  }
  
  public final int TElMessageDecryptor$BitsInKey$public$getter$172()
  {
    int result;

    result = FBitsInKey;
    return result;
  }
  
  public final boolean TElMessageDecryptor$UseOAEP$public$getter$181()
  {
    boolean result;

    result = FUseOAEP;
    return result;
  }
  
  public final TElMemoryCertStorage TElMessageDecryptor$OriginatorCertificates$public$getter$184()
  {
    TElMemoryCertStorage result;

    result = FOriginatorCertificates;
    return result;
  }
  
  public final TElMemoryCRLStorage TElMessageDecryptor$OriginatorCRLs$public$getter$187()
  {
    TElMemoryCRLStorage result;

    result = FOriginatorCRLs;
    return result;
  }
  
  public final TElPKCS7Attributes TElMessageDecryptor$UnprotectedAttributes$public$getter$190()
  {
    TElPKCS7Attributes result;
    result = FUnprotectedAttributes;
    return result;
  }
  
  public final TElCustomCertStorage TElMessageDecryptor$CertStorage$public$getter$193()
  {
    TElCustomCertStorage result;

    result = FCertStorage;
    return result;
  }
  
  public final short TElMessageDecryptor$DecryptionOptions$public$getter$196()
  {
    short result;

    result = FDecryptionOptions;
    return result;
  }
  
  public final void TElMessageDecryptor$DecryptionOptions$public$setter$197(short __fpc_newval__)
  {
    FDecryptionOptions = __fpc_newval__;
  }
  
  /**
   * Returns a deep copy, so changing the returned event does not change the handler stored here.
   */
  public final TSBCertIDsEvent TElMessageDecryptor$OnCertIDs$public$getter$200()
  {
    TSBCertIDsEvent result;

    result = new TSBCertIDsEvent();
    FOnCertIDs.fpcDeepCopy(result);
    return result;
  }
  
  /**
   * Deep-copies the given event into the stored handler. Later changes to the argument do not
   * affect this object.
   */
  public final void TElMessageDecryptor$OnCertIDs$public$setter$201(TSBCertIDsEvent __fpc_newval__)
  {
    __fpc_newval__.fpcDeepCopy(FOnCertIDs);
  }

  //
  // Getters/setters
  //
  public final int GetAlgorithm()
  {
    int result;
    result = FAlgorithm;
    return result;
  }
  
  public final int GetBitsInKey()
  {
      int result;
      result = FBitsInKey;
    return result;
  }
  
  public final boolean GetUseOAEP()
  {
      boolean result;
      result = FUseOAEP;
    return result;
  }

  public final TElMemoryCertStorage GetOriginatorCertificates()
  {
    TElMemoryCertStorage result;
    result = FOriginatorCertificates;
    return result;
  }

  public final TElMemoryCRLStorage GetOriginatorCRLs()
  {
    TElMemoryCRLStorage result;
    result = FOriginatorCRLs;
    return result;
  }
  public final TElPKCS7Attributes GetUnprotectedAttributes()
  {
      TElPKCS7Attributes result;
      result = FUnprotectedAttributes;
      return result;
  }

  public final TElCustomCertStorage GetCertStorage()
  {
      TElCustomCertStorage result;
      result = FCertStorage;
      return result;
  }

  public final short GetDecryptionOptions()
  {
      short  result;
      result = FDecryptionOptions;
      return result;
  }
  public final void SetDecryptionOptions(short Value)
  {
      FDecryptionOptions = Value;
  }

  /**
   * Same behaviour as the property getter: the caller receives a deep copy of the stored handler.
   */
  public final TSBCertIDsEvent GetOnCertIDs()
  {
      TSBCertIDsEvent result;
      result = new TSBCertIDsEvent();
      FOnCertIDs.fpcDeepCopy(result);
    return result;
  }

  /**
   * Copies the event through a temporary into FOnCertIDs. The stored handler stays independent of
   * the argument.
   */
  public final void SetOnCertIDs(TSBCertIDsEvent event)
  {
    TSBCertIDsEvent Value = new TSBCertIDsEvent();
    event.fpcDeepCopy(Value);
    Value.fpcDeepCopy(FOnCertIDs);
  }
  
  public static void fpc_init_typed_consts_helper()
  {

  }
  
 
}
