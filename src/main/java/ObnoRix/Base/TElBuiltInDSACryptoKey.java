/*
 * Holds a key made of P, Q, G, Y and X byte arrays plus an encoded private-key blob, and lets the
 * crypto provider generate, import, export, clone, compare and inspect it. Generation, secret
 * import and encoding call SBDSA routines in two passes: the first call reports sizes through
 * single-element array cells, the buffers are resized, and a second call fills them. The public
 * and secret flags record which parts are present; Generate, ImportSecret, SetKeyProp,
 * ClearSecret, ClonePublic and Reset keep them current. GetKeyProp and SetKeyProp expose each
 * parameter by property ID. PrepareForSigning starts a background computation from P, Q and G and
 * keeps its token until Reset, Destroy or CancelPreparation frees it.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElBuiltInDSACryptoKey extends TElBuiltInCryptoKey
{
  /**
   * True when P, Q, G and Y are all present; SetKeyProp recomputes it after each change, and
   * Generate and ImportSecret set it.
   */
  boolean FPublicKey;
  /**
   * True when the private value X is present along with the domain parameters; ClearSecret and
   * ClonePublic drop it.
   */
  boolean FSecretKey;
  /**
   * Encoded private key, written by Generate through EncodePrivateKey or copied from the input in
   * ImportSecret, and returned unchanged by ExportSecret.
   */
  byte[] FKeyBlob;
  byte[] FP;
  byte[] FQ;
  byte[] FG;
  byte[] FY;
  byte[] FX;
  /**
   * Passed to SBDSA.IsValidKey and set only through the strict-validation key property.
   */
  boolean FStrictKeyValidation;
  /**
   * Hash algorithm constant, where 0 means none chosen yet; in that case GetKeyProp picks one from
   * the size of Q and stores it here.
   */
  int FHashAlgorithm;
  /**
   * Token of a pending computation started by PrepareForSigning; while it is non-null, a second
   * preparation is refused.
   */
  TElPublicKeyComputationToken FToken = null;
  /**
   * Set to true when PrepareForSigning was called with MultiUse false, and to false otherwise.
   */
  boolean FReleaseToken;

  /**
   * Replaces each parameter with the result of TrimParam, skipping X when it is empty;
   * ImportSecret calls this as its last step.
   */
  final void TrimParams() {
    FP = SBCryptoProvBuiltInPKI.TrimParam(FP);
    FQ = SBCryptoProvBuiltInPKI.TrimParam(FQ);
    FG = SBCryptoProvBuiltInPKI.TrimParam(FG);
    FY = SBCryptoProvBuiltInPKI.TrimParam(FY);
    if ((FX != null ? FX.length : 0) > 0)
      FX = SBCryptoProvBuiltInPKI.TrimParam(FX);
  }

  /**
   * Generates new parameters of PBits and QBits and encodes them into FKeyBlob. The provider's
   * MaxPublicKeySize applies only when it is positive: with a limit of 2048 and PBits 3072 it
   * throws, and with a limit of 0 any size passes.
   */
  final void Generate(int PBits, int QBits) {
    try {
      boolean Result;
      int PSize = 0;
      int QSize = 0;
      int GSize = 0;
      int YSize = 0;
      int XSize = 0;
      int BufSize = 0;

      if ((FCryptoProvider != null) && (FCryptoProvider.TElCustomCryptoProvider$Options$public$getter$265().TElCustomCryptoProviderOptions$MaxPublicKeySize$public$getter$179() > 0) && (FCryptoProvider.TElCustomCryptoProvider$Options$public$getter$265().
        TElCustomCryptoProviderOptions$MaxPublicKeySize$public$getter$179() < PBits))
        throw new EElBuiltInCryptoProviderError("Public key is too long");

      // GenerateEx is called twice: first with the current buffers, then again after they are resized
      byte[][] PCell = new byte[][] { FP };
      // Each single-element array acts as a by-reference argument, since GenerateEx may replace
      // the array and writes the size; values are read back after each call.
      int[] PSizeCell = new int[] { PSize };
      byte[][] QCell = new byte[][] { FQ };
      int[] QSizeCell = new int[] { QSize };
      byte[][] GCell = new byte[][] { FG };
      int[] GSizeCell = new int[] { GSize };
      byte[][] YCell = new byte[][] { FY };
      int[] YSizeCell = new int[] { YSize };
      byte[][] XCell = new byte[][] { FX };
      int[] XSizeCell = new int[] { XSize };
      SBDSA.GenerateEx(

        PBits,
        QBits,
        PCell,
        PSizeCell,
        QCell,
        QSizeCell,
        GCell,
        GSizeCell,
        YCell,
        YSizeCell,
        XCell,
        XSizeCell,
        new TSBMathProgressFunc(),
        (TObject) null);

      // Read back what the first pass reported; these sizes decide how large each buffer becomes
      // before the second pass.
      FP = PCell[0];
      PSize = PSizeCell[0];
      FQ = QCell[0];
      QSize = QSizeCell[0];
      FG = GCell[0];
      GSize = GSizeCell[0];
      FY = YCell[0];
      YSize = YSizeCell[0];
      FX = XCell[0];
      XSize = XSizeCell[0];

      // Resize every buffer to its reported size so that the second pass has room to write into.
      FP = (byte[]) system.fpc_setlength_dynarr_generic(FP, new byte[PSize], false, true);
      FQ = (byte[]) system.fpc_setlength_dynarr_generic(FQ, new byte[QSize], false, true);
      FG = (byte[]) system.fpc_setlength_dynarr_generic(FG, new byte[GSize], false, true);
      FY = (byte[]) system.fpc_setlength_dynarr_generic(FY, new byte[YSize], false, true);
      FX = (byte[]) system.fpc_setlength_dynarr_generic(FX, new byte[XSize], false, true);

      // Load the resized arrays into the cells again, because the cells still refer to the arrays
      // from before the resize.
      PCell[0] = FP;
      PSizeCell[0] = PSize;
      QCell[0] = FQ;
      QSizeCell[0] = QSize;
      GCell[0] = FG;
      GSizeCell[0] = GSize;
      YCell[0] = FY;
      YSizeCell[0] = YSize;
      XCell[0] = FX;
      XSizeCell[0] = XSize;
      Result = SBDSA.GenerateEx(

        PBits,
        QBits,
        PCell,
        PSizeCell,
        QCell,
        QSizeCell,
        GCell,
        GSizeCell,
        YCell,
        YSizeCell,
        XCell,
        XSizeCell,
        new TSBMathProgressFunc(),
        (TObject) null);

      FP = PCell[0];
      PSize = PSizeCell[0];
      FQ = QCell[0];
      QSize = QSizeCell[0];
      FG = GCell[0];
      GSize = GSizeCell[0];
      FY = YCell[0];
      YSize = YSizeCell[0];
      FX = XCell[0];
      XSize = XSizeCell[0];

      // Only the second pass's result is checked; the first pass serves to obtain the sizes.
      if (!Result)
        throw new EElBuiltInCryptoProviderError("Key generation failed");

      // Encoding uses the same two-pass pattern: the first EncodePrivateKey call yields BufSize,
      // and the second writes into a blob of that length.
      byte[][] BlobCell = new byte[][] { FKeyBlob };
      int[] BufSizeCell = new int[] { BufSize };
      SBDSA.EncodePrivateKey(FP, FQ, FG, FY, FX, BlobCell, BufSizeCell);

      FKeyBlob = BlobCell[0];
      BufSize = BufSizeCell[0];
      FKeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(FKeyBlob, new byte[BufSize], false, true);

      BlobCell[0] = FKeyBlob;
      BufSizeCell[0] = BufSize;
      SBDSA.EncodePrivateKey(FP, FQ, FG, FY, FX, BlobCell, BufSizeCell);

      FKeyBlob = BlobCell[0];
      BufSize = BufSizeCell[0];

      // A final resize to the sizes the second passes reported, so that each array's length
      // matches its content; GetBits depends on the length of FP.
      FP = (byte[]) system.fpc_setlength_dynarr_generic(FP, new byte[PSize], false, true);
      FQ = (byte[]) system.fpc_setlength_dynarr_generic(FQ, new byte[QSize], false, true);
      FG = (byte[]) system.fpc_setlength_dynarr_generic(FG, new byte[GSize], false, true);
      FY = (byte[]) system.fpc_setlength_dynarr_generic(FY, new byte[YSize], false, true);
      FX = (byte[]) system.fpc_setlength_dynarr_generic(FX, new byte[XSize], false, true);
      FKeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(FKeyBlob, new byte[BufSize], false, true);

      // Both flags are set only after every step has succeeded, so an exception earlier leaves
      // them as they were.
      FSecretKey = true;
      FPublicKey = true;
    } catch (Throwable e) {
      // rethrow passes on the caught exception itself, checked or not, so callers see the type
      // thrown inside.
      throw rethrow(e);
    }
  }

  protected boolean GetIsPublic()  {
    return FPublicKey;
  }

  protected boolean GetIsSecret()  {
    return FSecretKey;
  }

  protected boolean GetIsExportable() {
    return true;
  }

  protected boolean GetIsPersistent() {
    return false;
  }

  /**
   * X takes part in validation only when the key holds a secret part; otherwise IsValidKey
   * receives false for that flag.
   */
  protected boolean GetIsValid() {
    if (!FSecretKey) {
      return SBDSA.IsValidKey(FP, FQ, FG, FY, FX, false, FStrictKeyValidation);
    } else {
      return SBDSA.IsValidKey(FP, FQ, FG, FY, FX, true, FStrictKeyValidation);
    }
  }

  /**
   * Bit size is the byte length of P times eight; for example, a 128-byte P gives 1024.
   */
  protected int GetBits() {
    return (FP != null ? FP.length : 0) << 3;
  }

  protected int GetAlgorithm() {
    return 29698;
  }

  protected TElCustomCryptoKeyStorage GetKeyStorage() {
    return null;
  }

  /**
   * Reset leaves every array empty and both flags false, so a new key holds nothing until it is
   * generated, imported or set.
   */
  public TElBuiltInDSACryptoKey(TElCustomCryptoProvider CryptoProvider) {
    super(CryptoProvider);
    Reset();
  }

  /**
   * The pending token is freed before the base class is destroyed.
   */
  public void Destroy()
  {
    if (FToken != null) {
      Object[] TokenCell = new Object[] { FToken };
      SBUtils.FreeAndNil(TokenCell);
      FToken = (TElPublicKeyComputationToken) TokenCell[0];
    }
    super.Destroy();
  }

  /**
   * Also frees any pending signing token, so a key that has been reset must be prepared again.
   */
  public void Reset() {
    super.Reset();
    FPublicKey = false;
    FSecretKey = false;
    FKeyBlob = new byte[0];
    FP = new byte[0];
    FQ = new byte[0];
    FG = new byte[0];
    FY = new byte[0];
    FX = new byte[0];
    FStrictKeyValidation = false;
    FHashAlgorithm = 0;
    if (FToken != null) {
      Object[] TokenCell = new Object[] { FToken };
      SBUtils.FreeAndNil(TokenCell);
      FToken = (TElPublicKeyComputationToken) TokenCell[0];
    }

  }

  /**
   * Chooses QBits and then delegates to the two-argument Generate, which checks the size limit
   * again. Trace: Bits 2048, no QBITS entry in Params and FHashAlgorithm 0 give HAsh_bits 0, so
   * QBits falls through to 256.
   */
  public void Generate(int Bits, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData) {
    try {
      TSBProgressFunc ProgressFunc = new TSBProgressFunc();
      func.fpcDeepCopy(ProgressFunc);
      int QBits = 0;
      int Index;
      int HAsh_bits;

      if ((FCryptoProvider != null) && (FCryptoProvider.TElCustomCryptoProvider$Options$public$getter$265().TElCustomCryptoProviderOptions$MaxPublicKeySize$public$getter$179() > 0) && (FCryptoProvider.TElCustomCryptoProvider$Options$public$getter$265().
        TElCustomCryptoProviderOptions$MaxPublicKeySize$public$getter$179() < Bits))
        throw new EElBuiltInCryptoProviderError("Public key is too long");
      // if Params contains DSA cryptoprop "QBits", its used as required
      if (Params != null) {
        for (Index = 0;Index <= Params.GetCount() - 1; ++Index) {
          if (SBUtils.CompareContent(Params.GetOIDs(Index), TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_QBITS))) {
            // The first QBITS entry wins, because the loop stops there.
            QBits = SBCryptoProvUtils.GetIntegerPropFromBuffer(Params.GetValues(Index), 0);
            break;
          }
        }
      }

      // otherwise QBits is the hash size of the configured hash algorithm
      switch (FHashAlgorithm) {
        // Each known hash constant maps to its output size in bits; an unknown one yields 0 and
        // leads to the size-based choice. For example, FHashAlgorithm 28932 gives QBits 256 when
        // Params set nothing.
        case 28929:
          HAsh_bits = 160;
          break;
        case 28935:
          HAsh_bits = 224;
          break;
        case 28932:
          HAsh_bits = 256;
          break;
        case 28933:
          HAsh_bits = 384;
          break;
        case 28934:
          HAsh_bits = 512;
          break;
        default:
          HAsh_bits = 0;
      }
      if (QBits == 0)
        QBits = HAsh_bits;

      // otherwise, if no QBits found, it is taken according to the key size
      if (QBits == 0) {
        // For example, Bits 1024 gives 160, 3072 gives 256, 4096 gives 384 and 10000 gives 512.
        if (Bits <= 1024)
          QBits = 160;
        else
        if (Bits <= 2048)
          QBits = 256;
        else
        if (Bits <= 3072)
          QBits = 256;
        else
        if (Bits <= 8192)
          QBits = 384;
        else
          QBits = 512;
      }

      Generate(Bits, QBits);
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Accepts a structure whose first and only child has tag type 2, and stores that child's content
   * as Y. Only Y is replaced; P, Q, G and both flags stay as they were.
   */
  public void ImportPublic(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params) {
    try {
      TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
      boolean Succ;
      try {
        Succ = false;
        // A failed load, a wrong child count or a wrong type each leave Succ false and lead to the
        // error below.
        if (Tag.LoadFromBuffer(Buffer, StartIndex, Size)) {
          if (Tag.SBASN1Tree$$157GetCount$public() == 1) {
            if (Tag.GetField(0).CheckType((byte) 2, false)) {
              FY = ((TElASN1SimpleTag) Tag.GetField(0)).SBASN1Tree$$101GetContent$public();
              Succ = true;
            }
          }
        }
        if (!Succ)
          throw new EElBuiltInCryptoProviderError("Invalid public key");

      } finally {
        // The tag is freed whether parsing succeeded or threw.
        Object[] TagCell = new Object[] { Tag };
        SBUtils.FreeAndNil(TagCell);
        Tag = (TElASN1ConstrainedTag) TagCell[0];
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Decodes a private key into P, Q, G, Y and X, keeps the raw input as FKeyBlob, and marks the
   * key as both public and secret.
   */
  public void ImportSecret(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params) {
    try {
      byte[] TmpBuf = new byte[0];
      boolean Result;
      int PSize = 0;
      int QSize = 0;
      int GSize = 0;
      int YSize = 0;
      int XSize = 0;
      try {
        // Works on a copy of the requested slice, so the decoder reads from offset 0.
        TmpBuf = SBUtils.CloneBuffer(Buffer, StartIndex, Size);

        // the first call reports the parameter sizes, the second one fills the resized buffers
        byte[][] PCell = new byte[][] { FP };
        int[] PSizeCell = new int[] { PSize };
        byte[][] QCell = new byte[][] { FQ };
        int[] QSizeCell = new int[] { QSize };
        byte[][] GCell = new byte[][] { FG };
        int[] GSizeCell = new int[] { GSize };
        byte[][] YCell = new byte[][] { FY };
        int[] YSizeCell = new int[] { YSize };
        byte[][] XCell = new byte[][] { FX };
        int[] XSizeCell = new int[] { XSize };
        SBDSA.DecodePrivateKey(TmpBuf, PCell,
          PSizeCell, QCell, QSizeCell, GCell,
          GSizeCell, YCell, YSizeCell, XCell, XSizeCell);
        FP = PCell[0];
        PSize = PSizeCell[0];
        FQ = QCell[0];
        QSize = QSizeCell[0];
        FG = GCell[0];
        GSize = GSizeCell[0];
        FY = YCell[0];
        YSize = YSizeCell[0];
        FX = XCell[0];
        XSize = XSizeCell[0];

        // A size of zero or less for any of the five values after the sizing pass rejects the
        // input before anything is allocated.
        if ((PSize <= 0) || (QSize <= 0) || (GSize <= 0) || (YSize <= 0) || (XSize <= 0))
          throw new EElCryptoKeyError("Invalid secret key");

        FP = (byte[]) system.fpc_setlength_dynarr_generic(FP, new byte[PSize], false, true);
        FQ = (byte[]) system.fpc_setlength_dynarr_generic(FQ, new byte[QSize], false, true);
        FG = (byte[]) system.fpc_setlength_dynarr_generic(FG, new byte[GSize], false, true);
        FY = (byte[]) system.fpc_setlength_dynarr_generic(FY, new byte[YSize], false, true);
        FX = (byte[]) system.fpc_setlength_dynarr_generic(FX, new byte[XSize], false, true);

        PCell[0] = FP;
        PSizeCell[0] = PSize;
        QCell[0] = FQ;
        QSizeCell[0] = QSize;
        GCell[0] = FG;
        GSizeCell[0] = GSize;
        YCell[0] = FY;
        YSizeCell[0] = YSize;
        XCell[0] = FX;
        XSizeCell[0] = XSize;
        Result = SBDSA.DecodePrivateKey(TmpBuf, PCell,
          PSizeCell, QCell, QSizeCell, GCell,
          GSizeCell, YCell, YSizeCell, XCell, XSizeCell);
        FP = PCell[0];
        PSize = PSizeCell[0];
        FQ = QCell[0];
        QSize = QSizeCell[0];
        FG = GCell[0];
        GSize = GSizeCell[0];
        FY = YCell[0];
        YSize = YSizeCell[0];
        FX = XCell[0];
        XSize = XSizeCell[0];

        if (!Result)
          throw new EElCryptoKeyError("Invalid secret key");

        FPublicKey = true;
        FSecretKey = true;

        // FKeyBlob takes its length from Size and is filled from the copy, so ExportSecret later
        // returns exactly the imported bytes.
        FKeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(FKeyBlob, new byte[Size], false, true);
        SBUtils.Move(TmpBuf, 0, FKeyBlob, 0, (FKeyBlob != null ? FKeyBlob.length : 0));
        // Trimming runs after the blob has been saved, so the blob keeps the input encoding while
        // the fields hold the trimmed values.
        TrimParams();

      } finally {
        // Releases the local reference to the copy on both the normal and the exception path.
        TmpBuf = new byte[] {};
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Encodes Y as a single element of tag type 2. A Size[0] of 0 acts as a size query; otherwise
   * Size[0] is the caller's capacity.
   */
  public void ExportPublic(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params) {
    try {
      byte[] TmpBuf = new byte[0];
      int EstSize = 0;

      TmpBuf = SBUtils.EmptyArray();
      TElASN1SimpleTag Tag = new TElASN1SimpleTag();
      try {
        Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
        Tag.SBASN1Tree$$102SetContent$public(FY);

        // The first SaveToBuffer call, with an empty buffer and size 0, only reports the encoded
        // length in EstSize.
        EstSize = 0;
        byte[][] BufCell = new byte[][] { TmpBuf };
        int[] SizeCell = new int[] { EstSize };
        Tag.SaveToBuffer(BufCell, SizeCell);
        TmpBuf = BufCell[0];
        EstSize = SizeCell[0];

        // Example with an encoded length of 131: Size[0] 0 becomes 131 and the method returns,
        // Size[0] 100 throws, and Size[0] 200 encodes, after which Size[0] holds the length that
        // SaveToBuffer reports.
        if (Size[0] < EstSize) {
          if (Size[0] != 0)
            throw new EElBuiltInCryptoProviderError("Buffer too small");

          Size[0] = EstSize;
          return;
        }

        // The second pass writes into a buffer of the estimated length, and the caller's capacity
        // is passed as the size.
        TmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(TmpBuf, new byte[EstSize], false, true);
        BufCell[0] = TmpBuf;
        SizeCell[0] = Size[0];
        Tag.SaveToBuffer(BufCell, SizeCell);
        TmpBuf = BufCell[0];
        Size[0] = SizeCell[0];

        // Buffer[0] must hold at least StartIndex plus Size[0] bytes.
        SBUtils.Move(TmpBuf, 0, Buffer[0], StartIndex, Size[0]);

      } finally {
        Object[] TagCell = new Object[] { Tag };
        SBUtils.FreeAndNil(TagCell);
        Tag = (TElASN1SimpleTag) TagCell[0];
        TmpBuf = new byte[] {};
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Copies FKeyBlob unchanged. A Size[0] of 0 only reports the blob length; any other value is a
   * capacity that must be at least that length, and on return it holds the number of bytes copied.
   */
  public void ExportSecret(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params) {
    try {
      if (Size[0] != 0) {
        if ((FKeyBlob != null ? FKeyBlob.length : 0) > Size[0])
          throw new EElCryptoKeyError("Buffer too small");
        Size[0] = (FKeyBlob != null ? FKeyBlob.length : 0);
        SBUtils.Move(FKeyBlob, 0, Buffer[0], StartIndex, Size[0]);
      } else
        Size[0] = (FKeyBlob != null ? FKeyBlob.length : 0);
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * The arrays are assigned by reference, so the clone and this key share them. FToken and
   * FReleaseToken are not carried over, so the clone starts out unprepared.
   */
  public TElCustomCryptoKey Clone(TElCPParameters Params) {
    TElCustomCryptoKey result;
    TElBuiltInDSACryptoKey Res;

    Res = new TElBuiltInDSACryptoKey(FCryptoProvider);

    Res.FKeyBlob = FKeyBlob;
    Res.FP = FP;
    Res.FQ = FQ;
    Res.FG = FG;
    Res.FY = FY;
    Res.FX = FX;

    Res.FPublicKey = FPublicKey;
    Res.FSecretKey = FSecretKey;
    Res.FHashAlgorithm = FHashAlgorithm;
    Res.FStrictKeyValidation = FStrictKeyValidation;

    result = Res;

    return result;
  }

  /**
   * The result shares P, Q, G and Y with this key but has an empty X and a cleared secret flag.
   */
  public TElCustomCryptoKey ClonePublic(TElCPParameters Params) {
    TElCustomCryptoKey result = null;
    TElBuiltInDSACryptoKey Res;

    result = Clone(Params);

    Res = (TElBuiltInDSACryptoKey) result;

    Res.FX = SBUtils.EmptyArray();
    Res.FSecretKey = false;

    return result;
  }

  /**
   * Clearing the public part clears everything, since Reset empties every field and both flags.
   */
  public void ClearPublic() {
    Reset();
  }

  /**
   * P, Q, G, Y and the public flag stay as they are.
   */
  public void ClearSecret() {
    FX = SBUtils.EmptyArray();
    FSecretKey = false;
  }

  /**
   * Returns Default for an unknown PropID, and returns parameter arrays by reference. The QBITS
   * value comes from the untrimmed length of FQ times eight, whereas the hash choice uses the
   * trimmed length.
   */
  public byte[] GetKeyProp(byte[] PropID, byte[] Default) {
    byte[] result = new byte[0];

    byte[] B1; // trimmed Q, used to pick the hash algorithm

    if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_STRICT_VALIDATION)))
      result = SBCryptoProvUtils.GetBufferFromBool(FStrictKeyValidation);
    else
    if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM))) {
      // If hash algorithm is already set, return it,
      // if not, select one according to the size of Q
      if (FHashAlgorithm == 0) {
        // For example, a Q that trims to 20 bytes gives 160 bits, which is not above 160, so
        // 28929; 32 bytes gives 256, so 28932; 48 bytes gives 384, so 28933. The choice is stored,
        // so later calls return the same one.
        B1 = SBCryptoProvBuiltInPKI.TrimParam(FQ);
        int B1_bits = (B1 != null ? B1.length : 0) << 3;
        if (B1_bits > 160)
          if (B1_bits > 224)
            if (B1_bits > 256)
              if (B1_bits > 384)
                FHashAlgorithm = 28934;
              else
                FHashAlgorithm = 28933;
            else
              FHashAlgorithm = 28932;
          else
            FHashAlgorithm = 28935;
        else
          FHashAlgorithm = 28929;
      }
      result = SBConstants.GetOIDByHashAlgorithm(FHashAlgorithm);
    } else
    if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P)))
      result = FP;
    else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q)))
      result = FQ;
    else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G)))
      result = FG;
    else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_X)))
      result = FX;
    else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y)))
      result = FY;
    else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_QBITS)))
      result = SBCryptoProvUtils.GetBufferFromInteger(((FQ != null ? FQ.length : 0) << 3));
    else
      result = Default;

    return result;
  }

  /**
   * Stores Value under the matching ID, keeping the array by reference. After any call, even one
   * with an unknown ID, both flags are recomputed from which arrays are non-empty.
   */
  public void SetKeyProp(byte[] PropID, byte[] Value) {
    try {
      if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_STRICT_VALIDATION)))
        FStrictKeyValidation = SBCryptoProvUtils.GetBoolFromBuffer(Value, false);
      else
      if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM))) {
        FHashAlgorithm = SBConstants.GetHashAlgorithmByOID(Value);
      } else
      if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P)))
        FP = Value;
      else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q)))
        FQ = Value;
      else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G)))
        FG = Value;
      else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_X)))
        FX = Value;
      else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y)))
        FY = Value;
      else if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_QBITS)))
        throw new EElBuiltInCryptoProviderError("Cannot modify read-only property");

      // For example, after P, Q, G and X are set but Y is not, FPublicKey becomes false and
      // FSecretKey true.
      if (((FP != null ? FP.length : 0) > 0) && ((FQ != null ? FQ.length : 0) > 0) && ((FG != null ? FG.length : 0) > 0) && ((FY != null ? FY.length : 0) > 0))
        FPublicKey = true;
      else
        FPublicKey = false;

      if (((FP != null ? FP.length : 0) > 0) && ((FQ != null ? FQ.length : 0) > 0) && ((FG != null ? FG.length : 0) > 0) && ((FX != null ? FX.length : 0) > 0))
        FSecretKey = true;
      else
        FSecretKey = false;
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Turns P, Q and G into big integers, hands them to the global async calculator and keeps the
   * returned token. The size limit is checked against GetBits, which is the byte length of P times
   * eight.
   */
  public void PrepareForSigning(boolean MultiUse) {
    try {
      if (FToken != null)
        throw new EElBuiltInCryptoProviderError("Key is already prepared");

      if ((FCryptoProvider != null) && (FCryptoProvider.TElCustomCryptoProvider$Options$public$getter$265().TElCustomCryptoProviderOptions$MaxPublicKeySize$public$getter$179() > 0) && (FCryptoProvider.TElCustomCryptoProvider$Options$public$getter$265().
        TElCustomCryptoProviderOptions$MaxPublicKeySize$public$getter$179() < SBCryptoProv$$62GetBits$public()))
        throw new EElBuiltInCryptoProviderError("Public key is too long");

      TLInt DSAP;
      TLInt DSAQ;
      TLInt DSAG;
      {
        // LCreate returns the new integer through a cell acting as an out parameter; the same
        // pattern is used for each value.
        TLInt[] TMPCELL = new TLInt[1];
        SBMath.LCreate(TMPCELL);
        DSAP = TMPCELL[0];
      }

      {
        TLInt[] TMPCELL = new TLInt[1];
        SBMath.LCreate(TMPCELL);
        DSAQ = TMPCELL[0];
      }

      {
        TLInt[] TMPCELL = new TLInt[1];
        SBMath.LCreate(TMPCELL);
        DSAG = TMPCELL[0];
      }
      try {
        {
          TLInt[] TMPCELL = new TLInt[1];
          TMPCELL[0] = DSAP;
          byte[] tmpArray1 = FP;
          SBUtils.PointerToLInt(TMPCELL, tmpArray1, 0, (tmpArray1 != null ? tmpArray1.length : 0));
          DSAP = TMPCELL[0];
        }

        {
          TLInt[] TMPCELL = new TLInt[1];
          TMPCELL[0] = DSAQ;
          byte[] tmpArray2 = FQ;
          SBUtils.PointerToLInt(TMPCELL, tmpArray2, 0, (tmpArray2 != null ? tmpArray2.length : 0));
          DSAQ = TMPCELL[0];
        }

        {
          TLInt[] TMPCELL = new TLInt[1];
          TMPCELL[0] = DSAG;
          byte[] tmpArray3 = FG;
          SBUtils.PointerToLInt(TMPCELL, tmpArray3, 0, (tmpArray3 != null ? tmpArray3.length : 0));
          DSAG = TMPCELL[0];
        }

        // The temporary integers are destroyed in the finally block right after this call, whether
        // it succeeds or throws.
        FToken = SBPKIAsync.GetGlobalAsyncCalculator().BeginDSASigning(DSAP,
                DSAQ, DSAG);

        if (!MultiUse)
          FReleaseToken = true;
        else
          FReleaseToken = false;

      } finally {
        {
          TLInt[] TMPCELL = new TLInt[1];
          TMPCELL[0] = DSAP;
          SBMath.LDestroy(TMPCELL);
          DSAP = TMPCELL[0];
        }

        {
          TLInt[] TMPCELL = new TLInt[1];
          TMPCELL[0] = DSAQ;
          SBMath.LDestroy(TMPCELL);
          DSAQ = TMPCELL[0];
        }

        {
          TLInt[] TMPCELL = new TLInt[1];
          TMPCELL[0] = DSAG;
          SBMath.LDestroy(TMPCELL);
          DSAG = TMPCELL[0];
        }

      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Cancel may throw or be interrupted; the token is freed in the finally block either way, so the
   * key can be prepared again afterwards.
   */
  public void CancelPreparation() throws InterruptedException {
    if (FToken != null) {
      try {
        FToken.Cancel();
      } finally {
        Object[] TokenCell = new Object[] { FToken };
        SBUtils.FreeAndNil(TokenCell);
        FToken = (TElPublicKeyComputationToken) TokenCell[0];
      }
    }
  }

  /**
   * Returns false when nothing is prepared, so false means either not started or still running.
   */
  public boolean AsyncOperationFinished() {
    if (FToken == null)
      return false;

    return FToken.SBPKIAsync$$39GetFinished$public();
  }

  /**
   * Keys with different algorithm IDs are unequal. Otherwise P, Q, G, X and Y are compared in that
   * order through Source.GetKeyProp; once one fails, the later comparisons are skipped, but their
   * properties are still fetched.
   */
  public boolean Equals(TElCustomCryptoKey Source, boolean PublicOnly, TElCPParameters Params) {
    boolean result = false;
    byte[] B1 = new byte[0];
    try {
      do {
        // Leaves the do-while(false) with result still false.
        if (Source.SBCryptoProv$$65GetAlgorithm$public() != this.SBCryptoProv$$65GetAlgorithm$public()) {
          break;
        }
        result = true;

        B1 = Source.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), null);
        if (result) {
          if (((B1 != null ? B1.length : 0) == (FP != null ? FP.length : 0)) && SBUtils.CompareMem(FP, 0, B1, 0, (FP != null ? FP.length : 0))) {
            result = true;
          } else {
            result = false;
          }
        }
        B1 = Source.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
        if (result) {
          // P, Q, G, X and Y must match in both length and content; X only when PublicOnly is false.
          if (((B1 != null ? B1.length : 0) == (FQ != null ? FQ.length : 0)) && SBUtils.CompareMem(FQ, 0, B1, 0, (FQ != null ? FQ.length : 0))) {
            result = true;
          } else {
            result = false;
          }
        }
        B1 = Source.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), null);
        if (result) {
          if (((B1 != null ? B1.length : 0) == (FG != null ? FG.length : 0)) && SBUtils.CompareMem(FG, 0, B1, 0, (FG != null ? FG.length : 0))) {
            result = true;
          } else {
            result = false;
          }
        }

        // X is not compared when PublicOnly is true, so two keys that differ only in X are then
        // equal.
        B1 = Source.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_X), null);
        if (result && !PublicOnly) {
          if (((B1 != null ? B1.length : 0) == (FX != null ? FX.length : 0)) && SBUtils.CompareMem(FX, 0, B1, 0, (FX != null ? FX.length : 0))) {
            result = true;
          } else {
            result = false;
          }
        }
        B1 = Source.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), null);
        if (result) {
          if (((B1 != null ? B1.length : 0) == (FY != null ? FY.length : 0)) && SBUtils.CompareMem(FY, 0, B1, 0, (FY != null ? FY.length : 0))) {
            result = true;
          } else {
            result = false;
          }
        }

      } while (false);

    } finally {
      B1 = new byte[] {};
    }
    return result;
  }

  /**
   * This constructor skips Reset, so the fields keep Java defaults (null arrays, false flags); the
   * length checks throughout treat null as length 0.
   */
  public TElBuiltInDSACryptoKey() {
  }

  // dispatches to Create__fpcvirtualclassmethod__ of the given class
  public static TElBuiltInDSACryptoKey Create(Class<? extends TElBuiltInDSACryptoKey> c, TElCustomCryptoProvider CryptoProvider)
  {
    // Looks up Create__fpcvirtualclassmethod__ with a (Class, TElCustomCryptoProvider) signature
    // on the given class c and calls it with CryptoProvider.
    VirtualClassMethodPv pv = new VirtualClassMethodPv();
    new VirtualClassMethodPv(c, "Create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);

    return pv.invoke(CryptoProvider);
  }

  /**
   * Target of the lookup in Create; builds a key bound to the given provider, with Reset applied.
   */
  public static TElBuiltInDSACryptoKey Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInDSACryptoKey> c, TElCustomCryptoProvider CryptoProvider)
  {
    return new TElBuiltInDSACryptoKey(CryptoProvider);
  }

  // rethrows any exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Wraps the looked-up method; invoke casts the method's result to this key type.
   */
  private static final class VirtualClassMethodPv extends FpcBaseProcVarType
  {
    public VirtualClassMethodPv(Object inst, String methodName, Class[] argTypes) {  super(inst, methodName, argTypes); }
    public VirtualClassMethodPv(TMethod m) {  super(m); }
    public VirtualClassMethodPv() { super(); }
    public final TElBuiltInDSACryptoKey invoke(TElCustomCryptoProvider CryptoProvider) { return (TElBuiltInDSACryptoKey)invokeObjectFunc(new Object[]{CryptoProvider}); }
  }

  static {
    // Runs the typed-constant initialisation helper when the class loads; the helper has an empty
    // body here.
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }
}
