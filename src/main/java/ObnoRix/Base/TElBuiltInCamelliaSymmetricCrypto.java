/*
 * Implements a cipher with 16-byte blocks on top of TElBuiltInSymmetricCrypto, selected by numeric
 * algorithm ID, by OID, or by mode alone, and driven through SBCamellia. The constructors fix
 * FKeySize and FBlockSize and allocate FKey. SetKeyMaterial checks the IV and key lengths before
 * handing the material to the base class. The expand methods then fill FKey from the key bytes,
 * and the block methods transform four 32-bit words, passing a flag that is true when FKeySize
 * exceeds 16. Static class-method pairs and Create factories answer support and default-length
 * queries, or build instances, through a class reference.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class TElBuiltInCamelliaSymmetricCrypto extends TElBuiltInSymmetricCrypto
{
  static {
    fpc_init_typed_consts_helper();
  }
  
  
  /**
   * Key schedule filled by the expand methods and read by both block methods; every constructor
   * allocates it, so it is non-null once an instance exists.
   */
  protected TSBCamelliaExpandedKey FKey;
  
  protected void SetKeyMaterial(TElCustomCryptoKey Material)
  {
    try
    {
      int len = 0;
      byte[] iv = Material.SBCryptoProv$$72GetIV$public();
      len = 0;
      if (iv != null)
        len = iv.length;
      // An absent or empty IV is accepted; otherwise it must be exactly one 16-byte block, so a
      // 12-byte IV throws here.
      if (len != 0)
        if (len != 16)
          throw new EElSymmetricCryptoError("Invalid key material");
      byte[] value = Material.SBCryptoProv$$68GetValue$public();
      len = 0;
      if (value != null)
        len = value.length;
      // Only 16, 24 or 32 key bytes pass; a 20-byte value, for example, throws before the base
      // class ever sees the material.
      if ((len == 16) || (len == 24) || (len == 32))
        super.SetKeyMaterial(Material);
      else
        throw new EElSymmetricCryptoError("Invalid key material");
    }
    catch (Throwable undeclared$)
    {
      // Any Throwable is rethrown unchanged through rethrow$, so checked exceptions from the base
      // call propagate without a throws clause.
      throw rethrow$(undeclared$);
    }
  }
  
  /**
   * Takes one block as four 32-bit words in one-element arrays, which act as by-reference
   * parameters; the words are copied into fresh holders, transformed by SBCamellia.EncryptBlock
   * and written back, so the caller's arrays end up holding the result.
   */
  protected void EncryptBlock16(int[] B0, int[] B1, int[] B2, int[] B3)
  {
    int[] w0 = new int[1];
    w0[0] = B0[0];
    int[] w1 = new int[1];
    w1[0] = B1[0];
    int[] w2 = new int[1];
    w2[0] = B2[0];
    int[] w3 = new int[1];
    w3[0] = B3[0];
    TSBCamelliaExpandedKey key = FKey;
    // The flag follows the FKeySize set by the constructor, not the actual key length: ID 28698
    // sets 24, giving true, while 28697 sets 16 and 28690 sets 0, both giving false.
    boolean p5 = FKeySize > 16;
    SBCamellia.EncryptBlock(w0, w1, w2, w3, key, p5);
    B0[0] = w0[0];
    B1[0] = w1[0];
    B2[0] = w2[0];
    B3[0] = w3[0];
  }
  
  /**
   * Mirrors EncryptBlock16 step for step, with the same SBCamellia.EncryptBlock call, the same
   * FKey and the same key-size flag.
   */
  protected void DecryptBlock16(int[] B0, int[] B1, int[] B2, int[] B3)
  {
    int[] w0 = new int[1];
    w0[0] = B0[0];
    int[] w1 = new int[1];
    w1[0] = B1[0];
    int[] w2 = new int[1];
    w2[0] = B2[0];
    int[] w3 = new int[1];
    w3[0] = B3[0];
    TSBCamelliaExpandedKey key = FKey;
    boolean p6 = FKeySize > 16;
    SBCamellia.EncryptBlock(w0, w1, w2, w3, key, p6);
    B0[0] = w0[0];
    B1[0] = w1[0];
    B2[0] = w2[0];
    B3[0] = w3[0];
  }
  
  /**
   * Builds FKey from the raw bytes of FKeyMaterial, so key material has to be set before this
   * runs.
   */
  protected void ExpandKeyForEncryption()
  {
    SBCamellia.ExpandKeyForEncryption(FKeyMaterial.SBCryptoProv$$68GetValue$public(), FKey);
  }
  
  /**
   * Same as the encryption expansion but through SBCamellia.ExpandKeyForDecryption, overwriting
   * the same FKey object.
   */
  protected void ExpandKeyForDecryption()
  {
    SBCamellia.ExpandKeyForDecryption(FKeyMaterial.SBCryptoProv$$68GetValue$public(), FKey);
  }
  
  /**
   * Accepts exactly the four IDs that the AlgID constructor handles; any other ID returns false.
   */
  protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(final Class<? extends TElBuiltInSymmetricCrypto> Self, int AlgID)
  {
    boolean result = false;
    result = (((AlgID == 28690) || (AlgID == 28697)) || (AlgID == 28698)) || (AlgID == 28699);
    return result;
  }
  
  /**
   * True only when the OID matches one of the three CBC OID constants byte for byte via
   * SBUtils.CompareContent.
   */
  protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(final Class<? extends TElBuiltInSymmetricCrypto> Self, byte[] AlgOID)
  {
    boolean result = false;
    result = ((SBUtils.CompareContent(AlgOID, TBufferTypeConst.assign(SBConstants.SB_OID_CAMELLIA128_CBC))) || (SBUtils.CompareContent(AlgOID, TBufferTypeConst.assign(SBConstants.SB_OID_CAMELLIA192_CBC)))) || (SBUtils.CompareContent(AlgOID, TBufferTypeConst.assign(SBConstants.SB_OID_CAMELLIA256_CBC)));
    return result;
  }
  
  /**
   * Gives 16, 24 or 32 for 28697, 28698 or 28699, and 0 for both 28690 and unknown IDs, so a key
   * length of 0 alone does not mean the ID is unsupported; the block length is 16 in every case.
   */
  protected static void GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(final Class<? extends TElBuiltInSymmetricCrypto> Self, int AlgID, int[] KeyLen, int[] BlockLen)
  {
    switch (AlgID) {
      case 28690: 
        KeyLen[0] = 0;
        break;
      case 28697: 
        KeyLen[0] = 16;
        break;
      case 28698: 
        KeyLen[0] = 24;
        break;
      case 28699: 
        KeyLen[0] = 32;
        break;
      default: 
        KeyLen[0] = 0;
    }
    BlockLen[0] = 16;
  }
  
  /**
   * Same mapping keyed by OID: the 128, 192 and 256 constants give 16, 24 and 32, anything else
   * gives 0, and the block length is always 16.
   */
  protected static void GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(final Class<? extends TElBuiltInSymmetricCrypto> Self, byte[] OID, int[] KeyLen, int[] BlockLen)
  {
    if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_CAMELLIA128_CBC))) {
      KeyLen[0] = 16;
    } else {
      if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_CAMELLIA192_CBC)))
        KeyLen[0] = 24;
      else
        if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_CAMELLIA256_CBC))) {
          KeyLen[0] = 32;
        }
        else {
          KeyLen[0] = 0;
        }
    }
    BlockLen[0] = 16;
  }
  
  public TElBuiltInCamelliaSymmetricCrypto(int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
  {
    // unsupported algorithms still initialise the base in the default mode before failing
    super(IsAlgorithmSupported__fpcvirtualclassmethod__(TElBuiltInCamelliaSymmetricCrypto.class, AlgID) ? Mode : TSBBuiltInSymmetricCryptoMode.cmDefault);
    FKey = new TSBCamelliaExpandedKey();
    try
    {
      // The ID decides FKeySize; 28690 leaves it 0, so no key length is fixed in advance.
      if (AlgID == 28690) {
        FKeySize = 0;
        FBlockSize = 16;
      }
      else if (AlgID == 28697) {
        FBlockSize = 16;
        FKeySize = 16;
      }
      else if (AlgID == 28698) {
        FBlockSize = 16;
        FKeySize = 24;
      }
      else if (AlgID == 28699) {
        FBlockSize = 16;
        FKeySize = 32;
      }
      else {
        // Any other ID throws after the base has already been built, naming the ID in the message,
        // e.g. "Unsupported algorithm (5)".
        throw new EElSymmetricCryptoError(SBStrUtils.Format("Unsupported algorithm (%d)", new Object[] { Integer.valueOf(AlgID) }));
      }
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }
  
  /**
   * Every accepted OID gives the base cmCBC, so the requested Mode is only checked below and never
   * passed on.
   */
  public TElBuiltInCamelliaSymmetricCrypto(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
  {
    // unsupported OIDs still initialise the base in the default mode before failing
    super(IsAlgorithmSupported__fpcvirtualclassmethod__(TElBuiltInCamelliaSymmetricCrypto.class, AlgOID) ? TSBBuiltInSymmetricCryptoMode.cmCBC : TSBBuiltInSymmetricCryptoMode.cmDefault);
    FKey = new TSBCamelliaExpandedKey();
    try
    {
      if (SBUtils.CompareContent(AlgOID, TBufferTypeConst.assign(SBConstants.SB_OID_CAMELLIA128_CBC)))
      {
        // Only ordinals 0 and 2 are allowed; any other mode throws even for a recognised OID.
        switch (Mode.fpcOrdinal()) {
          case 0: 
          case 2: 
            break;
          default: 
            throw new EElSymmetricCryptoError("Invalid cipher mode of operation");
        }
        // FOID keeps the caller's array reference as given.
        FOID = AlgOID;
        FBlockSize = 16;
        FKeySize = 16;
      }
      else if (SBUtils.CompareContent(AlgOID, TBufferTypeConst.assign(SBConstants.SB_OID_CAMELLIA192_CBC)))
      {
        switch (Mode.fpcOrdinal()) {
          case 0: 
          case 2: 
            break;
          default: 
            throw new EElSymmetricCryptoError("Invalid cipher mode of operation");
        }
        FOID = AlgOID;
        FBlockSize = 16;
        FKeySize = 24;
      }
      else if (SBUtils.CompareContent(AlgOID, TBufferTypeConst.assign(SBConstants.SB_OID_CAMELLIA256_CBC)))
      {
        switch (Mode.fpcOrdinal()) {
          case 0: 
          case 2: 
            break;
          default: 
            throw new EElSymmetricCryptoError("Invalid cipher mode of operation");
        }
        FOID = AlgOID;
        FBlockSize = 16;
        FKeySize = 32;
      }
      else
      {
        throw new EElSymmetricCryptoError(SBStrUtils.Format("Unsupported algorithm (%s)", new Object[] { SBStrUtils.OIDToStr(AlgOID) }));
      }
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }
  
  /**
   * No algorithm check here: the key size stays 0 and only the block size is set.
   */
  public TElBuiltInCamelliaSymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode)
  {
    super(Mode);
    FKey = new TSBCamelliaExpandedKey();
    FKeySize = 0;
    FBlockSize = 16;
  }

  /**
   * Forwards to the base-class method with Self and returns its answer unchanged.
   */
  protected static boolean GetIsStreamCipher__fpcvirtualclassmethod__(final Class<? extends TElBuiltInSymmetricCrypto> Self)
  {
    boolean result = false;
    result = TElBuiltInSymmetricCrypto.GetIsStreamCipher__fpcvirtualclassmethod__(Self);
    return result;
  }
  
  public TElBuiltInCamelliaSymmetricCrypto()
  {
    FKey = new TSBCamelliaExpandedKey();
  }
  
  /**
   * These unsuffixed statics only forward to the base-class methods of the same name with Self;
   * they do not call the Camellia-specific suffixed versions directly.
   */
  protected static boolean IsAlgorithmSupported(final Class<? extends TElBuiltInSymmetricCrypto> Self, int AlgID)
  {
    boolean result = false;
    result = TElBuiltInSymmetricCrypto.IsAlgorithmSupported(Self, AlgID);
    return result;
  }
  
  protected static boolean IsAlgorithmSupported(final Class<? extends TElBuiltInSymmetricCrypto> Self, byte[] AlgOID)
    throws ClassNotFoundException
  {
    boolean result = false;
    result = TElBuiltInSymmetricCrypto.IsAlgorithmSupported(Self, AlgOID);
    return result;
  }
  
  /**
   * Copies KeyLen and BlockLen into fresh holders, lets the base fill them, and copies the results
   * back into the caller's arrays.
   */
  protected static void GetDefaultKeyAndBlockLengths(final Class<? extends TElBuiltInSymmetricCrypto> Self, int AlgID, int[] KeyLen, int[] BlockLen)
  {
    int[] w0 = new int[1];
    w0[0] = KeyLen[0];
    int[] w1 = new int[1];
    w1[0] = BlockLen[0];
    TElBuiltInSymmetricCrypto.GetDefaultKeyAndBlockLengths(Self, AlgID, w0, w1);
    KeyLen[0] = w0[0];
    BlockLen[0] = w1[0];
  }
  
  protected static void GetDefaultKeyAndBlockLengths(final Class<? extends TElBuiltInSymmetricCrypto> Self, byte[] OID, int[] KeyLen, int[] BlockLen)
    throws ClassNotFoundException
  {
    int[] w0 = new int[1];
    w0[0] = KeyLen[0];
    int[] w1 = new int[1];
    w1[0] = BlockLen[0];
    TElBuiltInSymmetricCrypto.GetDefaultKeyAndBlockLengths(Self, OID, w0, w1);
    KeyLen[0] = w0[0];
    BlockLen[0] = w1[0];
  }

  
  /**
   * Constructs directly through the AlgID constructor, so an unsupported ID throws from there.
   */
  public static TElBuiltInCamelliaSymmetricCrypto Create__fpcvirtualclassmethod__(final Class<? extends TElBuiltInSymmetricCrypto> Self, int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
  {
    TElBuiltInCamelliaSymmetricCrypto result = null;
    result = new TElBuiltInCamelliaSymmetricCrypto(AlgID, Mode);
    return result;
  }

  /**
   * Binds a CreateByAlgIdProc by name and parameter types (Class, int, mode) to
   * Create__fpcvirtualclassmethod__ on Self, deep-copies it into proc, then invokes it, so the
   * factory that runs is the one looked up against Self.
   */
  public static TElBuiltInCamelliaSymmetricCrypto Create(final Class<? extends TElBuiltInSymmetricCrypto> Self, int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
  {
    CreateByAlgIdProc proc = new CreateByAlgIdProc();
    Class<?>[] args = new Class<?>[3];
    args[0] = Class.class;
    args[1] = int.class;
    args[2] = TSBBuiltInSymmetricCryptoMode.class;
    new CreateByAlgIdProc(Self, "Create__fpcvirtualclassmethod__", args).fpcDeepCopy(proc);
    TElBuiltInCamelliaSymmetricCrypto result = null;
    result = proc.invoke(AlgID, Mode);
    return result;
  }

  /**
   * Typed wrapper whose invoke boxes the ID and mode, calls the bound method and casts the result.
   */
  private static final class CreateByAlgIdProc extends FpcBaseProcVarType {
    public CreateByAlgIdProc(Object inst, String methodName, Class<?>[] argTypes) {
      super(inst, methodName, argTypes);
    }
    
    public CreateByAlgIdProc(TMethod meth) {
      super(meth);
    }
    
    public CreateByAlgIdProc() {
      super();
    }
    
    public final TElBuiltInCamelliaSymmetricCrypto invoke(int AlgID, TSBBuiltInSymmetricCryptoMode Mode) {
      Object[] args = new Object[2];
      args[0] = new Integer(AlgID);
      args[1] = Mode;
      TElBuiltInCamelliaSymmetricCrypto ret = (TElBuiltInCamelliaSymmetricCrypto)invokeObjectFunc(args);
      return ret;
    }
  }

  public static TElBuiltInCamelliaSymmetricCrypto Create__fpcvirtualclassmethod__(final Class<? extends TElBuiltInSymmetricCrypto> Self, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
  {
    TElBuiltInCamelliaSymmetricCrypto result = null;
    result = new TElBuiltInCamelliaSymmetricCrypto(AlgOID, Mode);
    return result;
  }
  
  public static TElBuiltInCamelliaSymmetricCrypto Create(final Class<? extends TElBuiltInSymmetricCrypto> Self, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
    throws ClassNotFoundException
  {
    CreateByOidProc proc = new CreateByOidProc();
    Class<?>[] args = new Class<?>[3];
    args[0] = Class.class;
    // "[B" is the JVM name of byte[], matching the byte[] AlgOID parameter of the target method.
    args[1] = Class.forName("[B");
    args[2] = TSBBuiltInSymmetricCryptoMode.class;
    new CreateByOidProc(Self, "Create__fpcvirtualclassmethod__", args).fpcDeepCopy(proc);
    TElBuiltInCamelliaSymmetricCrypto result = null;
    result = proc.invoke(AlgOID, Mode);
    return result;
  }

  private static final class CreateByOidProc extends FpcBaseProcVarType {
    public CreateByOidProc(Object inst, String methodName, Class<?>[] argTypes) {
      super(inst, methodName, argTypes);
    }
    
    public CreateByOidProc(TMethod meth) {
      super(meth);
    }
    
    public CreateByOidProc() {
      super();
    }
    
    public final TElBuiltInCamelliaSymmetricCrypto invoke(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) {
      Object[] args = new Object[2];
      args[0] = AlgOID;
      args[1] = Mode;
      TElBuiltInCamelliaSymmetricCrypto ret = (TElBuiltInCamelliaSymmetricCrypto)invokeObjectFunc(args);
      return ret;
    }
  }
  
  public static TElBuiltInCamelliaSymmetricCrypto Create__fpcvirtualclassmethod__(final Class<? extends TElBuiltInSymmetricCrypto> Self, TSBBuiltInSymmetricCryptoMode Mode)
  {
    TElBuiltInCamelliaSymmetricCrypto result = null;
    result = new TElBuiltInCamelliaSymmetricCrypto(Mode);
    return result;
  }
  
  /**
   * Same binding scheme as the other Create overloads, with only Class and mode as parameter
   * types.
   */
  public static TElBuiltInCamelliaSymmetricCrypto Create(final Class<? extends TElBuiltInSymmetricCrypto> Self, TSBBuiltInSymmetricCryptoMode Mode)
  {
    CreateByModeProc proc = new CreateByModeProc();
    Class<?>[] args = new Class<?>[2];
    args[0] = Class.class;
    args[1] = TSBBuiltInSymmetricCryptoMode.class;
    new CreateByModeProc(Self, "Create__fpcvirtualclassmethod__", args).fpcDeepCopy(proc);
    TElBuiltInCamelliaSymmetricCrypto result = null;
    result = proc.invoke(Mode);
    return result;
  }
  
  private static final class CreateByModeProc extends FpcBaseProcVarType {
    public CreateByModeProc(Object inst, String methodName, Class<?>[] argTypes) {
      super(inst, methodName, argTypes);
    }
    
    public CreateByModeProc(TMethod meth) {
      super(meth);
    }
    
    public CreateByModeProc() {
      super();
    }
    
    /**
     * Passes the mode as the single argument and casts the result of the bound method.
     */
    public final TElBuiltInCamelliaSymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode Mode) {
      Object[] args = new Object[1];
      args[0] = Mode;
      TElBuiltInCamelliaSymmetricCrypto ret = (TElBuiltInCamelliaSymmetricCrypto)invokeObjectFunc(args);
      return ret;
    }
  }

  /**
   * Forwards to the base-class GetIsStreamCipher with Self.
   */
  protected static boolean GetIsStreamCipher(final Class<? extends TElBuiltInSymmetricCrypto> Self)
  {
    boolean result = false;
    result = TElBuiltInSymmetricCrypto.GetIsStreamCipher(Self);
    return result;
  }
  
  /**
   * Called from the static initialiser; its body is empty, so loading the class sets up no
   * constants here.
   */
  public static void fpc_init_typed_consts_helper()
  {
    
  }

  // rethrows checked exceptions without declaring them
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
