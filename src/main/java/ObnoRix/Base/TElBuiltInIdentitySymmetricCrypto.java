/*
 * Implements a pass-through symmetric cipher: both stream-block routines copy Size bytes from the
 * input buffer to the output buffer unchanged, so encrypting and decrypting return the input.
 * Instances get a zero key size and a 1-byte block. The key hooks store or ignore key material.
 * The class-level queries report a stream cipher that accepts one numeric algorithm ID and one
 * OID. Each static Create overload binds the matching Create__fpcvirtualclassmethod__ on the class
 * passed as cls, by name and parameter types, and calls it through a small procedure-variable
 * wrapper, so the class argument decides which factory runs.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

// Identity "cipher": data is copied unchanged in both directions.
public class TElBuiltInIdentitySymmetricCrypto extends TElBuiltInSymmetricCrypto
{
  /**
   * Only the reference is kept and no key schedule is derived, because neither block routine reads
   * the key.
   */
  protected void SetKeyMaterial(TElCustomCryptoKey Material) 
  {
    FKeyMaterial = Material;
  }
  
  
  /**
   * OutBuffer is a one-element holder for the destination array, and bytes Index..Index+Size-1 of
   * Buffer land at OutIndex onward; for example Index 4, OutIndex 0 and Size 3 copy Buffer[4..6]
   * into OutBuffer[0][0..2].
   */
  protected void EncryptStreamBlock(byte[] Buffer, int Index, byte[][] OutBuffer, int OutIndex, int Size) 
  {
    SBUtils.Move(Buffer, Index, OutBuffer[0], OutIndex, Size);
  }
  
  /**
   * This is the same copy as encryption, which is why an encrypt-then-decrypt round trip gives
   * back the original bytes.
   */
  protected void DecryptStreamBlock(byte[] Buffer, int Index, byte[][] OutBuffer, int OutIndex, int Size) 
  {
    SBUtils.Move(Buffer, Index, OutBuffer[0], OutIndex, Size);
  }
  
  /**
   * Both expansion hooks are empty because there is no key schedule to build in either direction.
   */
  protected void ExpandKeyForEncryption() 
  {
    
  }
  
  protected void ExpandKeyForDecryption() 
  {
    
  }
  
  /**
   * Always true, so the algorithm is treated as stream-oriented, matching the byte-for-byte copy
   * and the 1-byte block size.
   */
  protected static boolean GetIsStreamCipher__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls) 
  {
    boolean result = true;
    return result;
  }
  
  /**
   * Exactly one numeric ID, 28682, is accepted; every other value, including 0 and negatives,
   * gives false.
   */
  protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID) 
  {
    boolean result;
    switch(AlgID)
    {
      case 28682:
        result = true;
      break;
      default: result = false;
    }
    
    return result;
  }
  
  protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] AlgOID) 
  {
    // True only when the given OID has the same bytes as SB_OID_IDENTITY, so both length and
    // content must match.
    boolean result = SBUtils.CompareContent(AlgOID, TBufferTypeConst.assign(SBConstants.SB_OID_IDENTITY));
    return result;
  }
  
  /**
   * Both overloads write zero into both boxes whatever the ID or OID, replacing whatever the
   * caller passed in.
   */
  protected static void GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID, final int[] KeyLen, final int[] BlockLen) 
  {
    KeyLen[0] = 0;
    BlockLen[0] = 0;
  }
  
  protected static void GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] OID, final int[] KeyLen, final int[] BlockLen) 
  {
    KeyLen[0] = 0;
    BlockLen[0] = 0;
  }
  
  /**
   * The three mode-taking constructors end in the same state whatever AlgID or AlgOID is passed:
   * zero key size and 1-byte block, assigned after super(Mode) so these values win over anything
   * the base constructor sets.
   */
  public TElBuiltInIdentitySymmetricCrypto(int AlgID, TSBBuiltInSymmetricCryptoMode Mode) 
  {
    super(Mode);
    FKeySize = 0;
    FBlockSize = 1;
  }
  
  public TElBuiltInIdentitySymmetricCrypto(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) 
  {
    super(Mode);
    FKeySize = 0;
    FBlockSize = 1;
  }
  
  public TElBuiltInIdentitySymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode) 
  {
    super(Mode);
    FKeySize = 0;
    FBlockSize = 1;
  }
  
  /**
   * This constructor does not run the mode constructor, so FKeySize and FBlockSize keep whatever
   * the base no-argument constructor leaves.
   */
  public TElBuiltInIdentitySymmetricCrypto() {  }
  
  /**
   * Forwards unchanged to the base class's static query of the same name and returns its answer.
   */
  protected static boolean GetIsStreamCipher(Class<? extends TElBuiltInSymmetricCrypto> cls) 
  {
    boolean result = TElBuiltInSymmetricCrypto.GetIsStreamCipher(cls);
    return result;
  }
  
  protected static boolean IsAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID) 
  {
    boolean result = TElBuiltInSymmetricCrypto.IsAlgorithmSupported(cls, AlgID);
    return result;
  }
  
  /**
   * Declares ClassNotFoundException only because the base overload it forwards to does.
   */
  protected static boolean IsAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] AlgOID) throws ClassNotFoundException 
  {
    boolean result = TElBuiltInSymmetricCrypto.IsAlgorithmSupported(cls, AlgOID);
    return result;
  }
  
  /**
   * Copies the caller's values into fresh one-element boxes, lets the base method write them, then
   * copies both results back, so the caller's arrays end with the base method's final values.
   */
  protected static void GetDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID, final int[] KeyLen, final int[] BlockLen) 
  {
    int[] KeyLenBox = new int[1];
    KeyLenBox[0] = KeyLen[0];
    int[] BlockLenBox = new int[1];
    BlockLenBox[0] = BlockLen[0];
    TElBuiltInSymmetricCrypto.GetDefaultKeyAndBlockLengths(cls, AlgID, KeyLenBox, BlockLenBox);
    KeyLen[0] = KeyLenBox[0];
    BlockLen[0] = BlockLenBox[0];
  }
  
  protected static void GetDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] OID, final int[] KeyLen, final int[] BlockLen) throws ClassNotFoundException 
  {
    int[] KeyLenBox = new int[1];
    KeyLenBox[0] = KeyLen[0];
    int[] BlockLenBox = new int[1];
    BlockLenBox[0] = BlockLen[0];
    TElBuiltInSymmetricCrypto.GetDefaultKeyAndBlockLengths(cls, OID, KeyLenBox, BlockLenBox);
    KeyLen[0] = KeyLenBox[0];
    BlockLen[0] = BlockLenBox[0];
  }
  
  /**
   * This is the direct factory that the reflective Create(cls, AlgID, Mode) reaches by name.
   */
  public static TElBuiltInIdentitySymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID, TSBBuiltInSymmetricCryptoMode Mode) 
  {
    TElBuiltInIdentitySymmetricCrypto result = new TElBuiltInIdentitySymmetricCrypto(AlgID, Mode);
    return result;
  }
  
  private static final class CreateAlgIdProcVar extends FpcBaseProcVarType {
    public CreateAlgIdProcVar(Object inst, String methodName, Class[] argTypes)  {
      super(inst, methodName, argTypes);
    }
    public CreateAlgIdProcVar(TMethod pvt)  {
      super(pvt);
    }
    public CreateAlgIdProcVar() { }
    
    /**
     * Packs the two arguments into an Object array, with AlgID boxed as an Integer, and casts the
     * bound function's result; any other returned type fails with ClassCastException.
     */
    public final TElBuiltInIdentitySymmetricCrypto invoke(int AlgID, TSBBuiltInSymmetricCryptoMode Mode) {
      Object[] args = new Object[2];
      final Object[] argsRef = args;
      argsRef[0] = AlgID;argsRef[1] = Mode;
      TElBuiltInIdentitySymmetricCrypto result = (TElBuiltInIdentitySymmetricCrypto) invokeObjectFunc(args); 
      return result;
    }
  }
  
  
  
  /**
   * The type list Class, int and mode must match the three-parameter factory exactly or the
   * binding cannot find it; fpcDeepCopy fills pv from the freshly bound wrapper before pv is
   * invoked with AlgID and Mode.
   */
  public static TElBuiltInIdentitySymmetricCrypto Create(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID, TSBBuiltInSymmetricCryptoMode Mode)  {
    CreateAlgIdProcVar pv = new CreateAlgIdProcVar();
    
    Class[] argTypes = new Class[3];
    final Class[] argTypesRef = argTypes;
    argTypesRef[0] = Class.class;argTypesRef[1] = int.class;argTypesRef[2] = TSBBuiltInSymmetricCryptoMode.class;
    new CreateAlgIdProcVar(cls, "Create__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(pv);
    TElBuiltInIdentitySymmetricCrypto result = pv.invoke( AlgID, Mode );
    return result;
  }
  
  public static TElBuiltInIdentitySymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) 
  {
    TElBuiltInIdentitySymmetricCrypto result = new TElBuiltInIdentitySymmetricCrypto(AlgOID, Mode);
    return result;
  }
  
  private static final class CreateOidProcVar extends FpcBaseProcVarType {
    public CreateOidProcVar(Object inst, String methodName, Class[] argTypes)  {
      super(inst, methodName, argTypes);
    }
    public CreateOidProcVar(TMethod pvt)  {
      super(pvt);
    }
    public CreateOidProcVar() { }
    
    public final TElBuiltInIdentitySymmetricCrypto invoke(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) {
      Object[] args = new Object[2];
      final Object[] argsRef = args;
      argsRef[0] = AlgOID;argsRef[1] = Mode;
      TElBuiltInIdentitySymmetricCrypto result = (TElBuiltInIdentitySymmetricCrypto) invokeObjectFunc(args); 
      return result;
    }
  }
  
  
  
  public static TElBuiltInIdentitySymmetricCrypto Create(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws ClassNotFoundException  {
    CreateOidProcVar pv = new CreateOidProcVar();
    
    Class[] argTypes = new Class[3];
    final Class[] argTypesRef = argTypes;
    // "[B" is the JVM name of byte[], and resolving it through Class.forName is why this overload
    // declares ClassNotFoundException.
    argTypesRef[0] = Class.class;argTypesRef[1] = Class.forName("[B");argTypesRef[2] = TSBBuiltInSymmetricCryptoMode.class;
    new CreateOidProcVar(cls, "Create__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(pv);
    TElBuiltInIdentitySymmetricCrypto result = pv.invoke( AlgOID, Mode );
    return result;
  }
  
  public static TElBuiltInIdentitySymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, TSBBuiltInSymmetricCryptoMode Mode) 
  {
    TElBuiltInIdentitySymmetricCrypto result = new TElBuiltInIdentitySymmetricCrypto(Mode);
    return result;
  }
  
  private static final class CreateModeProcVar extends FpcBaseProcVarType {
    public CreateModeProcVar(Object inst, String methodName, Class[] argTypes)  {
      super(inst, methodName, argTypes);
    }
    public CreateModeProcVar(TMethod pvt)  {
      super(pvt);
    }
    public CreateModeProcVar() { }
    
    public final TElBuiltInIdentitySymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode Mode) {
      Object[] args = new Object[1];
      final Object[] argsRef = args;
      argsRef[0] = Mode;
      TElBuiltInIdentitySymmetricCrypto result = (TElBuiltInIdentitySymmetricCrypto) invokeObjectFunc(args); 
      return result;
    }
  }
  
  
  
  /**
   * Uses the same binding pattern with a two-entry type list, for the mode-only factory.
   */
  public static TElBuiltInIdentitySymmetricCrypto Create(Class<? extends TElBuiltInSymmetricCrypto> cls, TSBBuiltInSymmetricCryptoMode Mode)  {
    CreateModeProcVar pv = new CreateModeProcVar();
    
    Class[] argTypes = new Class[2];
    final Class[] argTypesRef = argTypes;
    argTypesRef[0] = Class.class;argTypesRef[1] = TSBBuiltInSymmetricCryptoMode.class;
    new CreateModeProcVar(cls, "Create__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(pv);
    TElBuiltInIdentitySymmetricCrypto result = pv.invoke( Mode );
    return result;
  }
  
  static {
    // Runs once when the class loads; the helper body is empty.
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper() {
  
  }
  
  
}
