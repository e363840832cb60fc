/*
 * Builds client-side SSH2 protocol data: it signs a 20-byte exchange hash with a stored DSA or RSA
 * key and wraps it as an SSH signature blob, fills in Diffie-Hellman group parameters and the
 * client's public value, maps algorithm names to table indices, encodes pseudo-terminal modes and
 * writes the key exchange name list. Most methods read or write inherited state such as
 * FKeyStorage, FDHParams, FSSH2Params and FSortedKexAlgorithms, so the DH group must be set before
 * GenerateDHX runs. Multiprecision results travel through one-element arrays that act as
 * by-reference parameters.
 */
package ObnoRix.SSHClient;
import ObnoRix.Base.SBMath;
import ObnoRix.Base.SBRandom;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElDSAPublicKeyCrypto;
import ObnoRix.Base.TElPublicKeyMaterial;
import ObnoRix.Base.TElRSAPublicKeyCrypto;
import ObnoRix.Base.TLInt;
import ObnoRix.Base.TSBMathProgressFunc;
import ObnoRix.SSHCommon.SBSSHConstants;
import ObnoRix.SSHCommon.SBSSHUtils;
import ObnoRix.SSHCommon.TElSSHClass;
import ObnoRix.SSHCommon.TElTerminalInfo;
import org.freepascal.rtl.system;

public class TElSSHClient extends TElSSHClass 
{
  /**
   * Its negation is passed to TrimValueEx when an RSA signature is trimmed, so it changes how
   * leading bytes of that signature are handled.
   */
  protected boolean FWrkArdFSecure1;
  /**
   * When set, an RSA signature whose first byte has its top bit set gets a 0x00 byte prepended.
   */
  protected boolean FIsTectia;
  /**
   * When set, an RSA signature that starts with 0x00 followed by a byte of 128 or more loses that
   * leading zero.
   */
  protected boolean FIsOpenSSH;
  /**
   * Shift amount read three times by SSH2KexDHPower; being static, it is shared by every client
   * instance.
   */
  static int SSH2KexDHPower$$345$E;

  /**
   * Returns an empty array unless Hash is exactly 20 bytes. With a valid KeyIndex it returns
   * string(AlgId) followed by string(signature). An out-of-range index raises error 200 and closes
   * the connection. Any exception while signing also yields an empty array.
   */
  protected final byte[] SSH2CalculateSignature(byte[] Hash, int KeyIndex)
  {
    byte[] result = new byte[0];;
    byte[] rPart = new byte[0];;
    byte[] sPart = new byte[0];;
    String AlgId = "";
    int sigSize = 0;
    byte[] sigValue = new byte[0];;
    TElPublicKeyMaterial KeyMaterial = null;
    boolean ReleaseKeyMaterial = false;
    TElDSAPublicKeyCrypto DSACrypto = null;
    TElRSAPublicKeyCrypto RSACrypto = null;
    int RSize = 0;
    int SSize = 0;
    sigValue = new byte[0];
    result = new byte[0];

    if ((Hash != null ? Hash.length : 0) == 20)
    {
      if (FKeyStorage != null && FKeyStorage.GetCount() > KeyIndex && KeyIndex >= 0)
      {
        // The RSA branch below runs when the key algorithm is 0, or when the key is
        // certificate-based (format ordinal 3) with certificate key algorithm 0. Other keys go on
        // to the DSA test, and if that fails the result stays empty.
        if (FKeyStorage.GetKeys(KeyIndex).TElSSHKey$Algorithm$public$getter$107() != 0 && (FKeyStorage.GetKeys(KeyIndex).TElSSHKey$KeyFormat$public$getter$117().fpcOrdinal() != 3 || FKeyStorage.GetKeys(KeyIndex).TElSSHKey$Certificate$public$getter$133().GetPublicKeyAlgorithm() != 0))
        {
          if (FKeyStorage.GetKeys(FSSH2LastKeyIndex - 1).TElSSHKey$Algorithm$public$getter$107() == 1 || FKeyStorage.GetKeys(KeyIndex).TElSSHKey$KeyFormat$public$getter$117().fpcOrdinal() == 3 && FKeyStorage.GetKeys(KeyIndex).TElSSHKey$Certificate$public$getter$133().GetPublicKeyAlgorithm() == 4)
          {
            try {
              DSACrypto = new TElDSAPublicKeyCrypto(FCryptoProviderManager, null);
              try {
                // Format ordinal 3 means the key comes from an X.509 certificate, so its key
                // material is taken from the certificate and not from the key itself.
                if (FKeyStorage.GetKeys(KeyIndex).TElSSHKey$KeyFormat$public$getter$117().fpcOrdinal() != 3)
                {
                  KeyMaterial = FKeyStorage.GetKeys(KeyIndex).TElSSHKey$KeyMaterial$public$getter$136();
                  ReleaseKeyMaterial = false;
                }
                else
                {
                  KeyMaterial = FKeyStorage.GetKeys(KeyIndex).TElSSHKey$Certificate$public$getter$133().TElX509Certificate$KeyMaterial$public$getter$440();
                  ReleaseKeyMaterial = false;
                }

                try {
                  DSACrypto.SetKeyMaterial(KeyMaterial);
                  DSACrypto.SetInputIsHash(true);
                  DSACrypto.SetHashAlgorithm(28929);
                  // The first SignDetached call, with an empty buffer and size 0, gives the size
                  // used to allocate sigValue. The second call fills it, and the final resize
                  // keeps only the bytes actually written.
                  sigSize = 0;
                  sigSize = DSACrypto.SignDetached(Hash, 0, Hash != null ? Hash.length : 0, sigValue, 0, sigSize);
                  sigValue = (byte[])system.fpc_setlength_dynarr_generic(sigValue, new byte[sigSize], false, true);
                  sigSize = DSACrypto.SignDetached(Hash, 0, Hash != null ? Hash.length : 0, sigValue, 0, sigSize);
                  sigValue = (byte[])system.fpc_setlength_dynarr_generic(sigValue, new byte[sigSize], false, true);
                } finally {
                  if (ReleaseKeyMaterial)
                  {
                    Object[] os = new Object[1];
                    os[0] = KeyMaterial;
                    SBUtils.FreeAndNil(os);
                    KeyMaterial = (TElPublicKeyMaterial)os[0];
                  }
                }

                // Each output is wrapped in a one-element array so DecodeSignature can replace
                // both the buffer and its length. The first call sizes rPart and sPart, and the
                // second call at 114 fills them.
                byte[][] rOutArr = new byte[1][];
                          system.fpc_initialize_array_dynarr(rOutArr,0);
                byte[][] rOutRef = rOutArr;
                          rOutRef[0] = rPart;
                int[] rLenArr = new int[1];
                      rLenArr[0] = RSize;
                byte[][] sOutArr = new byte[1][];
                          system.fpc_initialize_array_dynarr(sOutArr,0);
                byte[][] sOutRef = sOutArr;
                          sOutRef[0] = sPart;
                int[] sLenArr = new int[1];
                      sLenArr[0] = SSize;
                DSACrypto.DecodeSignature(sigValue, 0, sigSize, rOutRef, 0, rLenArr, sOutRef, 0, sLenArr);
                rPart = rOutArr[0];
                RSize = rLenArr[0];
                sPart = sOutArr[0];
                SSize = sLenArr[0];
                rPart = (byte[])system.fpc_setlength_dynarr_generic(rPart, new byte[RSize], false, true);
                sPart = (byte[])system.fpc_setlength_dynarr_generic(sPart, new byte[SSize], false, true);

                byte[][] rOutArr2 = new byte[1][];
                          system.fpc_initialize_array_dynarr(rOutArr2,0);
                byte[][] rOutRef2 = rOutArr2;
                          rOutRef2[0] = rPart;
                int[] rLenArr2 = new int[1];
                      rLenArr2[0] = RSize;
                byte[][] sOutArr2 = new byte[1][];
                          system.fpc_initialize_array_dynarr(sOutArr2,0);
                byte[][] sOutRef2 = sOutArr2;
                          sOutRef2[0] = sPart;
                int[] sLenArr2 = new int[1];
                      sLenArr2[0] = SSize;
                DSACrypto.DecodeSignature(sigValue, 0, sigSize, rOutRef2, 0, rLenArr2, sOutRef2, 0, sLenArr2);
                rPart = rOutArr2[0];
                RSize = rLenArr2[0];
                sPart = sOutArr2[0];
                SSize = sLenArr2[0];
                rPart = (byte[])system.fpc_setlength_dynarr_generic(rPart, new byte[RSize], false, true);
                sPart = (byte[])system.fpc_setlength_dynarr_generic(sPart, new byte[SSize], false, true);

                // R and S are stripped of leading zeros and left-padded to 20 bytes each
                while (((rPart[0] & 0xff) == 0))
                  rPart = SBUtils.CloneBuffer(rPart, 1, (rPart != null ? rPart.length : 0) - 1);

                while (((sPart[0] & 0xff) == 0))
                  sPart = SBUtils.CloneBuffer(sPart, 1, (sPart != null ? sPart.length : 0) - 1);

                while ((rPart != null ? rPart.length : 0) < 20)
                  rPart = SBUtils.SBConcatBuffers(SBUtils.BufferTypeOfChar((byte)0), rPart);

                while ((sPart != null ? sPart.length : 0) < 20)
                  sPart = SBUtils.SBConcatBuffers(SBUtils.BufferTypeOfChar((byte)0), sPart);

                result = SBUtils.SBConcatBuffers(rPart, sPart);
              } finally {
                Object[] os = new Object[1];
                os[0] = DSACrypto;
                SBUtils.FreeAndNil(os);
                DSACrypto = (TElDSAPublicKeyCrypto)os[0];
              }
            } catch (Throwable e) {
              result = new byte[0];
              return result;
            }

            // A plain key is always named "ssh-dss". A certificate key uses "x509v3-sign-dss"
            // unless CertAuthMode has ordinal 3, in which case it falls back to "ssh-dss".
            if (FKeyStorage.GetKeys(KeyIndex).TElSSHKey$KeyFormat$public$getter$117().fpcOrdinal() != 3)
              AlgId = "ssh-dss";
            else
            if (TElSSHClient$CertAuthMode$public$getter$460().fpcOrdinal() != 3)
              AlgId = "x509v3-sign-dss";
            else
              AlgId = "ssh-dss";

            // Both the name and the 40-byte blob are written as SSH strings and concatenated.
            result = SBUtils.SBConcatBuffers(SBSSHUtils.WriteString(SBUtils.BytesOfString(AlgId), false), SBSSHUtils.WriteString(result, false));
          }
        }
        else
        {
          try {
            RSACrypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
            try {
              if (FKeyStorage.GetKeys(KeyIndex).TElSSHKey$KeyFormat$public$getter$117().fpcOrdinal() != 3)
              {
                KeyMaterial = FKeyStorage.GetKeys(KeyIndex).TElSSHKey$KeyMaterial$public$getter$136();
                ReleaseKeyMaterial = false;
              }
              else
              {
                KeyMaterial = FKeyStorage.GetKeys(KeyIndex).TElSSHKey$Certificate$public$getter$133().TElX509Certificate$KeyMaterial$public$getter$440();
                ReleaseKeyMaterial = false;
              }

              try {
                RSACrypto.SetKeyMaterial(KeyMaterial);
                RSACrypto.SetInputIsHash(true);
                RSACrypto.SetHashAlgorithm(28929);
                sigSize = 0;
                // Same two-pass sizing as the DSA branch, except that the RSA signature goes
                // straight into result.
                sigSize = RSACrypto.SignDetached(Hash, 0, Hash != null ? Hash.length : 0, result, 0, sigSize);
                result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[sigSize], false, true);
                sigSize = RSACrypto.SignDetached(Hash, 0, Hash != null ? Hash.length : 0, result, 0, sigSize);
                result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[sigSize], false, true);
              } finally {
                if (ReleaseKeyMaterial)
                {
                  Object[] os = new Object[1];
                  os[0] = KeyMaterial;
                  SBUtils.FreeAndNil(os);
                  KeyMaterial = (TElPublicKeyMaterial)os[0];
                }
              }
            } finally {
              Object[] os = new Object[1];
              os[0] = RSACrypto;
              SBUtils.FreeAndNil(os);
              RSACrypto = (TElRSAPublicKeyCrypto)os[0];
            }
          } catch (Throwable e) {
            result = new byte[0];
            return result;
          }

          // TrimValueEx may replace the buffer, so it is passed by reference and read back
          // afterwards.
          byte[][] sigOutArr = new byte[1][];
                    system.fpc_initialize_array_dynarr(sigOutArr,0);
          byte[][] sigOutRef = sigOutArr;
                    sigOutRef[0] = result;
          SBSSHClient.TrimValueEx(sigOutRef, !FWrkArdFSecure1, sigSize);
          result = sigOutRef[0];

          // Example: a signature 9A 12 ... becomes 00 9A 12 ... for Tectia peers. The OpenSSH rule
          // below does the reverse and turns 00 9A 12 ... into 9A 12 ....
          if (FIsTectia && (result != null ? result.length : 0) > 0 && (result[0] & 0xff) >= 128)
            result = SBUtils.SBConcatBuffers(SBUtils.BufferTypeOfChar((byte)0), result);

          if (FIsOpenSSH && (result != null ? result.length : 0) > 1 && (result[0] & 0xff) == 0 && (result[1] & 0xff) >= 128)
            result = SBUtils.CloneBuffer(result, 1, (result != null ? result.length : 0) - 1);

          // Name selection follows the same rule as the DSA branch, using "ssh-rsa" and
          // "x509v3-sign-rsa".
          if (FKeyStorage.GetKeys(KeyIndex).TElSSHKey$KeyFormat$public$getter$117().fpcOrdinal() != 3)
            AlgId = "ssh-rsa";
          else
          if (TElSSHClient$CertAuthMode$public$getter$460().fpcOrdinal() != 3)
            AlgId = "x509v3-sign-rsa";
          else
            AlgId = "ssh-rsa";

          result = SBUtils.SBConcatBuffers(SBSSHUtils.WriteString(SBUtils.BytesOfString(AlgId), false), SBSSHUtils.WriteString(result, false));
        }
      }
      else
      {
        DoError(200);
        CloseByError("Internal error");
      }
    }

    return result;
  }


  /**
   * Fills FDHParams for the negotiated KexAlgorithm and computes the client public value E = G^X
   * mod P. Values 2 and 3 each load their own fixed hex modulus. Any other value leaves P as it
   * was.
   */
  protected final void SSH2KexDHGroupGenerate()
  {
    if (FSSH2Params.KexAlgorithm != 2)
    {
      if (FSSH2Params.KexAlgorithm == 3)
      {
        {
          TLInt[] pHolder = new TLInt[1];
          pHolder[0] = FDHParams.P;
          SBMath.LInit(pHolder, "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F83655D23DCA3AD961C62F356208552BB9ED529077096966D670C354E4ABC9804F1746C08CA18217C32905E462E36CE3BE39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6955817183995497CEA956AE515D2261898FA051015728E5A8AACAA68FFFFFFFFFFFFFFFF");
          FDHParams.P = pHolder[0];
        }
      }
    }
    else
    {
      {
        TLInt[] pHolder = new TLInt[1];
        pHolder[0] = FDHParams.P;
        SBMath.LInit(pHolder, "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE65381FFFFFFFFFFFFFFFF");
        FDHParams.P = pHolder[0];
      }
    }

    {
      TLInt[] gHolder = new TLInt[1];
      gHolder[0] = FDHParams.G;
      SBMath.LInit(gHolder, "02");
      FDHParams.G = gHolder[0];
    }
    {
      // Q is derived as (P - one) shifted right by one bit. The temporary one is destroyed
      // afterwards, so it does not outlive this block.
      TLInt[] oneHolder = new TLInt[1];
      SBMath.LCreate(oneHolder);
      TLInt one = oneHolder[0];

      TLInt pValue = FDHParams.P;
      TLInt[] qHolder = new TLInt[1];
      qHolder[0] = FDHParams.Q;
      SBMath.LSub(pValue, one, qHolder);
      FDHParams.Q = qHolder[0];

      TLInt[] qShiftHolder = new TLInt[1];
      qShiftHolder[0] = FDHParams.Q;
      SBMath.LShr(qShiftHolder);
      FDHParams.Q = qShiftHolder[0];

      TLInt[] oneDestroyHolder = new TLInt[1];
      oneDestroyHolder[0] = one;
      SBMath.LDestroy(oneDestroyHolder);
      one = oneDestroyHolder[0];
    }

    // X must be generated after P is set, because GenerateDHX sizes X from P.Length.
    GenerateDHX();
    TLInt gValue = FDHParams.G;
    TLInt xValue = FDHParams.X;
    TLInt pModulus = FDHParams.P;
    {
      TLInt[] eHolder = new TLInt[1];
      eHolder[0] = FDHParams.E;
      SBMath.LMModPower(gValue, xValue, pModulus, eHolder, new TSBMathProgressFunc(), null, false);
      FDHParams.E = eHolder[0];
    }
  }

  /**
   * Returns the 1-based position of KexStr among SSH2KexStrings entries 0 to 5, or -1 if no entry
   * matches. The do-while checks Index 1 through 6 before the post-increment test fails. The
   * 1-based value matches WriteKexAlgorithms, which subtracts 1 before indexing.
   */
  protected final int SSH2GetKexByName(String KexStr)
  {
    int result = -1;
    int Index = 1;
    do {
      if (SBUtils.CompareStr(SBSSHConstants.SSH2KexStrings[Index - 1], KexStr) == 0)
      {
        result = Index;
        break;
      }

    } while (Index++ < 6);

    return result;
  }

  /**
   * Returns the 0-based index of EncStr among SSH2CipherStrings entries 0 to 30, or -1. The
   * post-increment test lets the body run 31 times.
   */
  protected final int SSH2GetEncryptionAlgorithmByName(String EncStr)
  {
    int result = -1;
    int Index = 0;
    do {
      if (SBUtils.CompareStr(SBSSHConstants.SSH2CipherStrings[Index], EncStr) == 0)
      {
        result = Index;
        break;
      }

    } while (Index++ < 30);

    return result;
  }

  /**
   * Returns the 0-based index of PubStr among SSH2PublicStrings entries 0 to 7, or -1 if there is
   * no exact match.
   */
  protected final int SSH2GetPublicKeyAlgorithmByName(String PubStr)
  {
    int result = -1;
    int Index = 0;
    do {
      if (SBUtils.CompareStr(SBSSHConstants.SSH2PublicStrings[Index], PubStr) == 0)
      {
        result = Index;
        break;
      }

    } while (Index++ < 7);

    return result;
  }

  /**
   * Returns the 0-based index of MacStr among SSH2MacStrings entries 0 to 15, or -1 if no name
   * matches.
   */
  protected final int SSH2GetMacAlgorithmByName(String MacStr)
  {
    int result = -1;
    int Index = 0;
    do {
      if (SBUtils.CompareStr(SBSSHConstants.SSH2MacStrings[Index], MacStr) == 0)
      {
        result = Index;
        break;
      }

    } while (Index++ < 15);

    return result;
  }

  /**
   * Returns the 0-based index of CompStr among SSH2CompStrings entries 0 to 2, or -1 if no name
   * matches.
   */
  protected final int SSH2GetCompressionAlgorithmByName(String CompStr)
  {
    int result = -1;
    int Index = 0;
    do {
      if (SBUtils.CompareStr(SBSSHConstants.SSH2CompStrings[Index], CompStr) == 0)
      {
        result = Index;
        break;
      }

    } while (Index++ < 2);

    return result;
  }

  /**
   * Builds the encoded terminal modes as a sequence of one opcode byte followed by a uint32 value.
   * Two speed entries are appended at the end, then a single 0 byte closes the list.
   */
  protected final byte[] SSH2EncodePtyModes(TElTerminalInfo TerminalInfo)
  {
    byte[] result = new byte[0];
    byte[] LTemp = new byte[0];
    result = new byte[0];
    // LTemp is a reusable one-byte buffer that holds each opcode before it is appended.
    LTemp = (byte[])system.fpc_setlength_dynarr_generic(LTemp, new byte[1], false, true);
    if (TerminalInfo != null)
    {
      int Index = 1;
      do {
        try {
          // Opcodes 1 to 159 are queried. A value of -32768 marks an unset mode and is skipped,
          // and an exception for one opcode is swallowed so the remaining opcodes are still
          // encoded.
          short value = TerminalInfo.GetOpcodes((byte)(Index & 0xff));
          if (value != -32768)
          {
            LTemp[0] = (byte)(Index & 0xff);
            result = SBUtils.SBConcatBuffers(result, LTemp);
            result = SBUtils.SBConcatBuffers(result, SBSSHUtils.WriteUINT32(value));
          }
        }
        catch (Throwable e)
        {
        }
      } while (Index++ < 159);
      // Opcodes 128 and 129 are always sent as 38400, the input and output terminal speeds in
      // SSH's encoded modes.
      LTemp[0] = (byte)128;
      result = SBUtils.SBConcatBuffers(result, LTemp);
      result = SBUtils.SBConcatBuffers(result, SBSSHUtils.WriteUINT32(38400));
      LTemp[0] = (byte)129;
      result = SBUtils.SBConcatBuffers(result, LTemp);
      result = SBUtils.SBConcatBuffers(result, SBSSHUtils.WriteUINT32(38400));
      LTemp[0] = 0;
      result = SBUtils.SBConcatBuffers(result, LTemp);
    }
    else
    {
      // Without terminal info, 47 default pairs from PtyCodesFirsts and PtyCodesSeconds are
      // written, and each value is masked to 0 to 255.
      int Index = 0;
      do {
        LTemp[0] = (byte)(SBSSHConstants.PtyCodesFirsts[Index] & 0xff);
        result = SBUtils.SBConcatBuffers(result, LTemp);
        result = SBUtils.SBConcatBuffers(result, SBSSHUtils.WriteUINT32(SBSSHConstants.PtyCodesSeconds[Index] & 0xff));
      } while (Index++ < 46);
      LTemp[0] = (byte)128;
      result = SBUtils.SBConcatBuffers(result, LTemp);
      result = SBUtils.SBConcatBuffers(result, SBSSHUtils.WriteUINT32(38400));
      LTemp[0] = (byte)129;
      result = SBUtils.SBConcatBuffers(result, LTemp);
      result = SBUtils.SBConcatBuffers(result, SBSSHUtils.WriteUINT32(38400));
      LTemp[0] = 0;
      result = SBUtils.SBConcatBuffers(result, LTemp);
    }

    return result;
  }


  /**
   * Computes a result from baseValue, exponent and modulusSource into outValue[0]. The caller must
   * supply a one-element array whose slot already holds a TLInt, because that object is passed to
   * LMultSh and then replaced. The modulus and product temporaries are created here and destroyed
   * before returning.
   */
  protected final void SSH2KexDHPower(TLInt baseValue, TLInt exponent, TLInt modulusSource, TLInt[] outValue)
  {
    TLInt[] modHolder = new TLInt[1];
    SBMath.LCreate(modHolder);
    TLInt modulus = modHolder[0];
    TLInt[] prodHolder = new TLInt[1];
    SBMath.LCreate(prodHolder);
    TLInt product = prodHolder[0];

    // modulusSource is combined with the static shift into a new modulus, and every later step
    // works against that modulus rather than modulusSource itself.
    int shift = SSH2KexDHPower$$345$E;
    {
      TLInt[] modHolder2 = new TLInt[1];
      modHolder2[0] = modulus;
      SBMath.LMultSh(modulusSource, shift, modHolder2);
      modulus = modHolder2[0];
    }

    {
      TLInt[] prodHolder2 = new TLInt[1];
      prodHolder2[0] = product;
      SBMath.LMModPower(baseValue, exponent, modulus, prodHolder2, new TSBMathProgressFunc(), null, false);
      product = prodHolder2[0];
    }

    int shift2 = SSH2KexDHPower$$345$E;
    {
      TLInt[] outHolder = new TLInt[1];
      outHolder[0] = outValue[0];
      SBMath.LMultSh(product, shift2, outHolder);
      outValue[0] = outHolder[0];
    }

    // outValue[0] is reduced by the modulus, and LDivSh then writes into outValue[0] using the
    // shift. LTrim finishes by normalising the stored number.
    TLInt wide = outValue[0];
    {
      TLInt[] remHolder = new TLInt[1];
      remHolder[0] = product;
      SBMath.LMod(wide, modulus, remHolder);
      product = remHolder[0];
    }

    SBMath.LDivSh(product, SSH2KexDHPower$$345$E, outValue[0], modulus);
    {
      TLInt[] trimHolder = new TLInt[1];
      trimHolder[0] = outValue[0];
      SBMath.LTrim(trimHolder);
      outValue[0] = trimHolder[0];
    }

    {
      TLInt[] modDestroyHolder = new TLInt[1];
      modDestroyHolder[0] = modulus;
      SBMath.LDestroy(modDestroyHolder);
      modulus = modDestroyHolder[0];
    }
    {
      TLInt[] prodDestroyHolder = new TLInt[1];
      prodDestroyHolder[0] = product;
      SBMath.LDestroy(prodDestroyHolder);
      product = prodDestroyHolder[0];
    }
  }

  /**
   * Fills FDHParams.X with random data sized by P.Length, so P must be loaded first.
   */
  protected final void GenerateDHX()
  {
    SBRandom.SBRndGenerateLInt(FDHParams.X, FDHParams.P.Length);
  }

  /**
   * Joins the names for FSortedKexAlgorithms, which holds 1-based indices into SSH2KexStrings,
   * with commas. The joined list is returned as one SSH string. For example, [2, 1] gives the
   * second name, a comma, then the first name.
   */
  protected final byte[] WriteKexAlgorithms()
  {
    byte[] result = new byte[0];
    int kexIndex = 0;
    result = new byte[0];
    int lastIndex = (FSortedKexAlgorithms != null ? FSortedKexAlgorithms.length : 0) - 1;
    if (lastIndex >= kexIndex)
    {
      do
      {
        result = SBUtils.SBConcatBuffers(result, SBUtils.BytesOfString(SBSSHConstants.SSH2KexStrings[FSortedKexAlgorithms[kexIndex] - 1]));
        result = SBUtils.SBConcatBuffers(result, SBSSHConstants.COMMA);
      } while (lastIndex > kexIndex++);

    }

    // Every name was followed by a comma, so one byte is dropped to remove the trailing comma. An
    // empty list skips this step and encodes an empty string.
    if ((result != null ? result.length : 0) != 0)
    {
      result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[(result != null ? result.length : 0) - 1], false, true);
    }

    result = SBSSHUtils.WriteString(result, false);
    return result;
  }
}
