/*
 * Performs Diffie-Hellman style modular exponentiation as a built-in public key operation on top
 * of TElBuiltInPublicKeyCrypto. Key material is accepted only when its algorithm identifier is
 * 29703. EncryptInit then requires a public key and DecryptInit a secret one, and both empty the
 * FSpool buffer. The Update calls append input to FSpool, and the Final calls compute G^X mod P or
 * PeerY^X mod P and pass the result to WriteToOutput; X comes from FSpool when it holds bytes and
 * from the key otherwise. The static Create overloads look up a Create__fpcvirtualclassmethod__ on
 * the given class by reflection and call it through MethodPointer.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElBuiltInDHPublicKeyCrypto extends TElBuiltInPublicKeyCrypto {

  /**
   * Input collected by EncryptUpdate or DecryptUpdate since the last Init or Reset; when
   * non-empty, the Final calls use it as the exponent instead of the key's stored X.
   */
  byte[] FSpool;

  protected boolean GetSupportsEncryption() {
    // Only the encrypt and decrypt paths are implemented here, so the encryption path is reported
    // as supported.
    boolean result = true;
    return result;
  }

  protected boolean GetSupportsSigning() {
    boolean result = false;
    return result;
  }

  protected void SetKeyMaterial(TElCustomCryptoKey Material) {
    try {
      // Only material whose algorithm identifier is 29703 is kept; anything else is refused before
      // FKeyMaterial changes, so a failed call leaves the previous key in place.
      if (Material.SBCryptoProv$$65GetAlgorithm$public() == 29703) {
        FKeyMaterial = Material;
      } else {
        throw new EElBuiltInCryptoProviderError("Bad key material");
      }
    } catch (Throwable e) {
      // The catch passes every throwable on unchanged, checked ones included, without wrapping.
      throw rethrow(e);
    }
  }

  protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInDHPublicKeyCrypto> c, int Alg) {
    boolean result = false;
    // Recognises exactly one integer identifier, the same value SetKeyMaterial and
    // EstimateOutputSize check.
    result = Alg == 29703;
    return result;
  }

  protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInDHPublicKeyCrypto> c, byte[] OID) {
    // No OID is recognised, so OID-based lookup never selects this class.
    boolean result = false;
    return result;
  }

  protected static String GetName__fpcvirtualclassmethod__(Class<? extends TElBuiltInDHPublicKeyCrypto> c) {
    String result = "";
    result = "DH";
    return result;
  }

  protected static String GetDescription__fpcvirtualclassmethod__(Class<? extends TElBuiltInDHPublicKeyCrypto> c) {
    String result = "";
    result = "Implements Diffie-Hellman key exchange algorithm";
    return result;
  }

  protected void WriteToOutput(byte[] Buffer, int Index, int Size) {
    super.WriteToOutput(Buffer, Index, Size);
  }

  protected void Reset() {
    // Clearing the spool here means a later Final falls back to the key's own exponent unless new
    // input is added.
    super.Reset();
    FSpool = new byte[0];
  }

  public TElBuiltInDHPublicKeyCrypto(byte[] OID) {
  }

  public TElBuiltInDHPublicKeyCrypto(int Alg) {
  }

  public TElBuiltInDHPublicKeyCrypto() {
    super();
  }

  public void Destroy() {
    super.Destroy();
  }

  public void EncryptInit() {
    try {
      if (FKeyMaterial == null) {
        throw new EElBuiltInCryptoProviderError("Bad key material");
      }
      // Encryption raises the key's generator to a power, so a key flagged as public is required;
      // a key that is not public fails with the same message as a missing key.
      if (FKeyMaterial.SBCryptoProv$$47GetIsPublic$public() == false) {
        throw new EElBuiltInCryptoProviderError("Bad key material");
      }
      FSpool = new byte[0];
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  public void EncryptUpdate(byte[] Buffer, int Index, int Size) {
    // A null spool counts as empty, so Update works even if Init was never called.
    int OldLen = FSpool == null ? 0 : FSpool.length;
    // The spool grows to OldLen + Size and the new bytes are copied in at offset OldLen, so calls
    // concatenate. For example, calls with 3 and then 5 bytes leave an 8-byte spool, and a Size of
    // 0 leaves it unchanged.
    FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[OldLen + Size], false, true);
    SBUtils.Move(Buffer, Index, FSpool, OldLen, Size);
  }

  public void EncryptFinal() {
    byte[] Res = new byte[0];
    byte[] FmtSource = new byte[0];
    TLInt G = null;
    // Each single-element array acts as an out parameter: the local is stored into it before a
    // call and read back afterwards, so the local and the array stay in step.
    TLInt[] soutG = new TLInt[1];
    TLInt X = null;
    TLInt[] soutX = new TLInt[1];
    TLInt P = null;
    TLInt[] soutP = new TLInt[1];
    TLInt R = null;
    TLInt[] soutR = new TLInt[1];
    int Size;
    byte[] GV = new byte[0];
    byte[] XV = new byte[0];
    byte[] PV = new byte[0];
    FmtSource = new byte[0];

    SBMath.LCreate(soutG);
    G = soutG[0];
    SBMath.LCreate(soutX);
    X = soutX[0];
    SBMath.LCreate(soutP);
    P = soutP[0];
    SBMath.LCreate(soutR);
    R = soutR[0];
    try {

      // All three values are read as byte buffers through the key material getter; EncryptFinal
      // does no key check of its own and relies on EncryptInit having done it.
      GV = TElBuiltInPublicKeyCrypto$KeyMaterial$public$getter$351().GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_G), SBUtils.EmptyBuffer());
      XV = TElBuiltInPublicKeyCrypto$KeyMaterial$public$getter$351().GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_X), SBUtils.EmptyBuffer());
      PV = TElBuiltInPublicKeyCrypto$KeyMaterial$public$getter$351().GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_P), SBUtils.EmptyBuffer());

      soutG[0] = G;
      SBUtils.PointerToLInt(soutG, GV, GV != null ? GV.length : 0);
      G = soutG[0];

      // spooled input, if any, takes the place of the stored exponent
      if ((FSpool == null ? 0 : FSpool.length) == 0) {
        soutX[0] = X;
        SBUtils.PointerToLInt(soutX, XV, XV != null ? XV.length : 0);
        X = soutX[0];
      } else {
        soutX[0] = X;
        SBUtils.PointerToLInt(soutX, FSpool, FSpool != null ? FSpool.length : 0);
        X = soutX[0];
      }

      soutP[0] = P;
      SBUtils.PointerToLInt(soutP, PV, PV != null ? PV.length : 0);
      P = soutP[0];
      soutR[0] = R;
      // Computes R = G^X mod P. The progress function and the null and false arguments are passed
      // as given to LMModPower.
      SBMath.LMModPower(G, X, P, soutR, new TSBMathProgressFunc(), null, false);
      R = soutR[0];

      // R.Length is multiplied by four to size the buffer. For example, a Length of 32 gives 128
      // bytes.
      Size = R.Length << 2;
      Res = (byte[]) system.fpc_setlength_dynarr_generic(Res, new byte[Size], false, true);
      byte[][] soutRes = new byte[1][];
      system.fpc_initialize_array_dynarr(soutRes, 0);
      soutRes[0] = Res;
      int[] soutSize = new int[1];
      soutSize[0] = Size;
      // LIntToPointer writes the bytes into Res and reports a byte count back through soutSize,
      // and that reported count, not the initial estimate, decides how much reaches WriteToOutput.
      SBUtils.LIntToPointer(R, soutRes, soutSize);
      Res = soutRes[0];
      Size = soutSize[0];

      WriteToOutput(Res, 0, Size);

    } finally {
      soutG[0] = G;
      SBMath.LDestroy(soutG);
      G = soutG[0];
      soutX[0] = X;
      SBMath.LDestroy(soutX);
      X = soutX[0];
      soutP[0] = P;
      SBMath.LDestroy(soutP);
      P = soutP[0];
      soutR[0] = R;
      SBMath.LDestroy(soutR);
      R = soutR[0];
      Res = new byte[0];
      FmtSource = new byte[0];
      GV = new byte[0];
      XV = new byte[0];
      PV = new byte[0];
    }


  }

  public void DecryptInit() {
    try {
      if (FKeyMaterial == null) {
        throw new EElBuiltInCryptoProviderError("Bad key material");
      }
      // Decryption combines the peer's public value with a private exponent, so a key flagged as
      // secret is required here rather than a public one.
      if (FKeyMaterial.SBCryptoProv$$50GetIsSecret$public() == false) {
        throw new EElBuiltInCryptoProviderError("Bad key material");
      }
      FSpool = new byte[0];
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  public void DecryptUpdate(byte[] Buffer, int Index, int Size) {
    int OldLen = FSpool == null ? 0 : FSpool.length;
    FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[OldLen + Size], false, true);
    SBUtils.Move(Buffer, Index, FSpool, OldLen, Size);
  }

  public void DecryptFinal() {
    byte[] Res = new byte[0];
    byte[] FmtSource = new byte[0];
    TLInt Y = null;
    TLInt[] soutY = new TLInt[1];
    TLInt X = null;
    TLInt[] soutX = new TLInt[1];
    TLInt P = null;
    TLInt[] soutP = new TLInt[1];
    TLInt R = null;
    TLInt[] soutR = new TLInt[1];
    int Size;
    byte[] PV = new byte[0];
    byte[] PeerYV = new byte[0];
    byte[] XV = new byte[0];
    FmtSource = new byte[0];

    SBMath.LCreate(soutY);
    Y = soutY[0];
    SBMath.LCreate(soutX);
    X = soutX[0];
    SBMath.LCreate(soutP);
    P = soutP[0];
    SBMath.LCreate(soutR);
    R = soutR[0];
    try {

      PV = TElBuiltInPublicKeyCrypto$KeyMaterial$public$getter$351().GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_P), SBUtils.EmptyBuffer());
      // The peer's value is the base here, unlike EncryptFinal, which uses the generator G.
      PeerYV = TElBuiltInPublicKeyCrypto$KeyMaterial$public$getter$351().GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_PEER_Y), SBUtils.EmptyBuffer());

      soutY[0] = Y;
      SBUtils.PointerToLInt(soutY, PeerYV, PeerYV != null ? PeerYV.length : 0);
      Y = soutY[0];

      // spooled input, if any, takes the place of the stored exponent
      if ((FSpool == null ? 0 : FSpool.length) == 0) {
        // The key's X is read only on this branch, so spooled input means the stored exponent is
        // never fetched.
        XV = TElBuiltInPublicKeyCrypto$KeyMaterial$public$getter$351().GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_DH_X), SBUtils.EmptyBuffer());
        soutX[0] = X;
        SBUtils.PointerToLInt(soutX, XV, XV != null ? XV.length : 0);
        X = soutX[0];
      } else {
        soutX[0] = X;
        SBUtils.PointerToLInt(soutX, FSpool, FSpool != null ? FSpool.length : 0);
        X = soutX[0];
      }

      soutP[0] = P;
      SBUtils.PointerToLInt(soutP, PV, PV != null ? PV.length : 0);
      P = soutP[0];
      soutR[0] = R;
      // Computes R = PeerY^X mod P, which is the shared value, and encodes it to bytes the same
      // way as EncryptFinal.
      SBMath.LMModPower(Y, X, P, soutR, new TSBMathProgressFunc(), null, false);
      R = soutR[0];

      Size = R.Length << 2;
      Res = (byte[]) system.fpc_setlength_dynarr_generic(Res, new byte[Size], false, true);
      byte[][] soutRes = new byte[1][];
      system.fpc_initialize_array_dynarr(soutRes, 0);
      soutRes[0] = Res;
      int[] soutSize = new int[1];
      soutSize[0] = Size;
      SBUtils.LIntToPointer(R, soutRes, soutSize);
      Res = soutRes[0];
      Size = soutSize[0];

      WriteToOutput(Res, 0, Size);

    } finally {
      soutY[0] = Y;
      SBMath.LDestroy(soutY);
      Y = soutY[0];
      soutX[0] = X;
      SBMath.LDestroy(soutX);
      X = soutX[0];
      soutP[0] = P;
      SBMath.LDestroy(soutP);
      P = soutP[0];
      soutR[0] = R;
      SBMath.LDestroy(soutR);
      R = soutR[0];
      Res = new byte[0];
      FmtSource = new byte[0];
      PV = new byte[0];
      PeerYV = new byte[0];
      XV = new byte[0];
    }


  }

  public long EstimateOutputSize(byte[] InBuffer, long InIndex, long InSize, TSBBuiltInPublicKeyOperation Operation) {
    long result = 0;
    try {
      // Converts the key's bit length to whole bytes, dropping any remainder. For example, 1024
      // bits gives 128 and 1025 bits also gives 128.
      int PLen = TElBuiltInPublicKeyCrypto$KeyMaterial$public$getter$351().SBCryptoProv$$62GetBits$public() >>> 3;
      int Ordinal = Operation.fpcOrdinal();
      // ordinals 2 and 4 are the signing operations
      if (Ordinal == 2 || Ordinal == 4) {
        throw new EElBuiltInCryptoProviderError("Not a signing algorithm");
      } else if (TElBuiltInPublicKeyCrypto$KeyMaterial$public$getter$351().SBCryptoProv$$65GetAlgorithm$public() == 29703) {
        // only the operations with ordinals 0 and 1 limit the input length
        if (Ordinal >= 2) {
          result = PLen;
        } else if (InSize <= PLen) {
          result = PLen;
        } else {
          throw new EElBuiltInCryptoProviderError("Input too long");
        }
      } else {
        // Reached when the key's algorithm identifier is not 29703, even if the operation itself
        // is allowed.
        throw new EElBuiltInCryptoProviderError("Bad key material");
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
    return result;
  }

  protected static boolean IsAlgorithmSupported(Class<? extends TElBuiltInDHPublicKeyCrypto> c, int Alg) {
    // Delegates to the base class's static method with the same class argument rather than calling
    // the __fpcvirtualclassmethod__ variant above directly.
    boolean result = TElBuiltInPublicKeyCrypto.IsAlgorithmSupported(c, Alg);
    return result;
  }

  protected static boolean IsAlgorithmSupported(Class<? extends TElBuiltInDHPublicKeyCrypto> c, byte[] OID) {
    boolean result = TElBuiltInPublicKeyCrypto.IsAlgorithmSupported(c, OID);
    return result;
  }

  protected static String GetName(Class<? extends TElBuiltInDHPublicKeyCrypto> c) {
    String result = "";
    result = TElBuiltInPublicKeyCrypto.GetName(c);
    return result;
  }

  protected static String GetDescription(Class<? extends TElBuiltInDHPublicKeyCrypto> c) {
    String result = "";
    result = TElBuiltInPublicKeyCrypto.GetDescription(c);
    return result;
  }

  public static TElBuiltInDHPublicKeyCrypto Create(Class<? extends TElBuiltInDHPublicKeyCrypto> c, byte[] OID) throws ClassNotFoundException {
    TElBuiltInDHPublicKeyCrypto result;
    MethodPointer pv;

    pv = new MethodPointer();
    Class[] cs = new Class[2];
    cs[0] = Class.class;
    // "[B" is the JVM name of the byte[] class, which is why this overload declares
    // ClassNotFoundException.
    cs[1] = Class.forName("[B");
    // The lookup targets the given class c, so a subclass that declares its own
    // Create__fpcvirtualclassmethod__ with these parameter types creates its own type.
    new MethodPointer(c, "Create__fpcvirtualclassmethod__", cs).fpcDeepCopy(pv);
    result = pv.invoke(OID);
    return result;
  }

  public static TElBuiltInDHPublicKeyCrypto Create(Class<? extends TElBuiltInDHPublicKeyCrypto> c, int Alg) {
    TElBuiltInDHPublicKeyCrypto result;
    MethodPointer pv;

    pv = new MethodPointer();
    Class[] cs = new Class[2];
    cs[0] = Class.class;
    cs[1] = int.class;
    new MethodPointer(c, "Create__fpcvirtualclassmethod__", cs).fpcDeepCopy(pv);
    result = pv.invoke(Alg);
    return result;
  }

  public static TElBuiltInDHPublicKeyCrypto Create(Class<? extends TElBuiltInDHPublicKeyCrypto> c) {
    TElBuiltInDHPublicKeyCrypto result;
    MethodPointer pv;

    pv = new MethodPointer();
    Class[] cs = new Class[1];
    cs[0] = Class.class;
    new MethodPointer(c, "Create__fpcvirtualclassmethod__", cs).fpcDeepCopy(pv);
    result = pv.invoke();
    return result;
  }

  public static TElBuiltInDHPublicKeyCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInDHPublicKeyCrypto> c, byte[] OID) {
    TElBuiltInDHPublicKeyCrypto result = null;
    // This constructor and the int one have empty bodies, so the OID and Alg values are not
    // stored.
    result = new TElBuiltInDHPublicKeyCrypto(OID);
    return result;
  }

  public static TElBuiltInDHPublicKeyCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInDHPublicKeyCrypto> c, int Alg) {
    TElBuiltInDHPublicKeyCrypto result = null;
    result = new TElBuiltInDHPublicKeyCrypto(Alg);
    return result;
  }

  public static TElBuiltInDHPublicKeyCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInDHPublicKeyCrypto> c) {
    TElBuiltInDHPublicKeyCrypto result = null;
    result = new TElBuiltInDHPublicKeyCrypto();
    return result;
  }

  public static void fpc_init_typed_consts_helper() {
    /* Do nothing */
  }

  static {
    // The helper is empty, so loading the class runs no further setup.
    fpc_init_typed_consts_helper();
  }

  // lets checked exceptions pass through methods that do not declare them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is erased at run time, so the original throwable is thrown as it is; the
    // RuntimeException return type lets callers write throw rethrow(e).
    throw (T) thrown;
  }

  /**
   * Holds a reflective method reference; each invoke overload passes its arguments as an Object
   * array and casts the result back to this class.
   */
  private static class MethodPointer extends FpcBaseProcVarType {

    public MethodPointer(TMethod m) {
      super(m);
    }

    public MethodPointer(Object inst, String name, Class[] params) {
      super(inst, name, params);
    }

    public MethodPointer() {
      super();
    }

    public TElBuiltInDHPublicKeyCrypto invoke(byte[] OID) {
      TElBuiltInDHPublicKeyCrypto result;
      result = (TElBuiltInDHPublicKeyCrypto) invokeObjectFunc(new Object[]{OID});
      return result;
    }

    public TElBuiltInDHPublicKeyCrypto invoke(int Alg) {
      TElBuiltInDHPublicKeyCrypto result;
      result = (TElBuiltInDHPublicKeyCrypto) invokeObjectFunc(new Object[]{Alg});
      return result;
    }

    public TElBuiltInDHPublicKeyCrypto invoke() {
      TElBuiltInDHPublicKeyCrypto result;
      result = (TElBuiltInDHPublicKeyCrypto) invokeObjectFunc(new Object[0]);
      return result;
    }
  }
}
