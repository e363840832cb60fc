/*
 * Adapts a GOST 28147-89 block cipher engine (TElGOST) to the built-in symmetric crypto framework,
 * which works on 8-byte blocks passed as two 32-bit words. The constructors check the algorithm ID
 * or OID and create the engine. SetKeyMaterial validates key and IV lengths, and InitializeCipher,
 * called from both key-expansion hooks, resets the engine and loads that key and IV into it. When
 * FUseKeyMeshing is set and the mode ordinal is 4, every 128 blocks the block methods derive a new
 * key and IV through DoKeyMeshing. SetParamSet and SetSBoxes replace the substitution tables, and
 * the static Create overloads dispatch through reflective procedure-variable wrappers to the
 * matching factory class-methods.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElBuiltInGOST28147SymmetricCrypto extends TElBuiltInSymmetricCrypto
{
  
  /**
   * Engine that does the block work. The argument-taking constructors and InitializeCipher create
   * it, DoKeyMeshing rekeys it, and Destroy frees it.
   */
  protected TElGOST fGOST;
  /**
   * Counts blocks since the last key expansion or key meshing; it advances only while
   * FUseKeyMeshing is true.
   */
  protected int FProcessedBlocks;
  /**
   * Every constructor with arguments sets this to false; only the public setter turns it on.
   */
  protected boolean FUseKeyMeshing;
  
  /**
   * Runs the empty typed-constant initializer once, when the class loads.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  /**
   * Rejects material unless its IV is empty or exactly 8 bytes and its value is exactly
   * TElGOST.KeySize bytes long, so the base class only stores lengths the engine accepts. For
   * example, a 16-byte IV throws before the value length is even checked.
   */
  protected void SetKeyMaterial(TElCustomCryptoKey Material)
  {
    try
    {
      int S;
      
      S = (Material.SBCryptoProv$$72GetIV$public() != null ? Material.SBCryptoProv$$72GetIV$public().length : 0);
      if ((S != 0) && (S != 8))
      {
        throw new EElSymmetricCryptoError("Invalid key material");
      }
      S = TElGOST.KeySize(TElGOST.class);
      if ((Material.SBCryptoProv$$68GetValue$public() != null ? Material.SBCryptoProv$$68GetValue$public().length : 0) == S)
      {
        super.SetKeyMaterial(Material);
      }
      else
      {
        throw new EElSymmetricCryptoError("Invalid key material");
      }
    }
    catch (Throwable e)
    {
      // Passes any failure on unchanged, checked exceptions included, without wrapping it.
      throw rethrow(e);
    }
  }
  
  /**
   * Derives a fresh key by decrypting the 32-byte constant C with the current key, then encrypts
   * the incoming IV words with that new key to give the next IV. IV0 and IV1 are one-element
   * in/out holders whose contents are overwritten.
   */
  protected final void DoKeyMeshing(int[] IV0, int[] IV1)
  {
    byte[] NewKey;
    int i;
    byte[] OldIV;
    byte[] NewIV;
    byte[] C;

    NewKey = new byte[32];
    OldIV = new byte[8];
    NewIV = new byte[8];
    C = new byte[32];
    SBUtils.Move(SBGOSTCommon.SB_GOST_CRYPTOPRO_KEYMESH_C, 0, C, 0, (32));
    // Starting at -1 and incrementing before use runs the loop for i = 0, 1, 2 and 3, so the
    // offsets 0, 8, 16 and 24 cover all 32 bytes of C and of NewKey.
    i = (int) -1;
    do
    {
      i++;

      // The one-element holder lets Decrypt_Block replace the output array; the result is read
      // back into NewKey after the call.
      byte[][] _NewKey = new byte[1][];
      _NewKey[0] = NewKey;
      int[] _OutLen = new int[1];
      fGOST.Decrypt_Block(C, 0 + i * 8, 8, _NewKey, _OutLen, 0 + i * 8);
      NewKey = _NewKey[0];
    }
    while (!(i >= 3));
    // Reset comes before loading the derived key, and mode 0 matches what InitializeCipher sets,
    // so the engine continues from the same setup but with the new key.
    fGOST.Reset();
    fGOST.SBGOST2814789$$34SetKey$public(NewKey);
    fGOST.TElGOST$Mode$public$setter$42(0);
    
    // UIntsToBlock8 packs the two IV words into 8 bytes; BlockToUInts8 below unpacks the encrypted
    // result the same way.
    UIntsToBlock8(IV0[0], IV1[0], OldIV);

    byte[][] _NewIV = new byte[1][];
    _NewIV[0] = NewIV;
    int[] _OutLen = new int[1];
    fGOST.Encrypt_Block(OldIV, 0, 8, _NewIV, _OutLen, 0);
    NewIV = _NewIV[0];

    int[] _IV0 = new int[1];
    int[] _IV1 = new int[1];
    BlockToUInts8(NewIV, _IV0, _IV1);
    IV0[0] = _IV0[0];
    IV1[0] = _IV1[0];
  }
  
  /**
   * Meshing is checked before the block is processed. With meshing on, blocks 1 to 128 use the
   * original key; on the 129th call the counter reads 128, so B0 and B1 are replaced by the meshed
   * values, the counter drops to 0, and then it advances to 1. The meshed words are what the
   * engine then encrypts.
   */
  protected void EncryptBlock8(int[] B0, int[] B1)
  {
    if (FUseKeyMeshing)
    {
      if ((FProcessedBlocks == 128) && (FMode.fpcOrdinal() == 4))
      {
        int[] _B0 = new int[1];
        _B0[0] = B0[0];
        int[] _B1 = new int[1];
        _B1[0] = B1[0];
        DoKeyMeshing(_B0, _B1);
        B0[0] = _B0[0];
        B1[0] = _B1[0];
        FProcessedBlocks = 0;
      }
      FProcessedBlocks++;
    }

    int[] _B0 = new int[1];
    _B0[0] = B0[0];
    int[] _B1 = new int[1];
    _B1[0] = B1[0];
    fGOST.EncryptBlock(_B0, _B1);
    B0[0] = _B0[0];
    B1[0] = _B1[0];
  }
  
  /**
   * Uses the same counting and meshing schedule as EncryptBlock8, so decryption rekeys at the same
   * block index as encryption. Any difference in FUseKeyMeshing or mode between the two sides
   * breaks the output after block 128.
   */
  protected void DecryptBlock8(int[] B0, int[] B1)
  {
    if (FUseKeyMeshing)
    {
      if ((FProcessedBlocks == 128) && (FMode.fpcOrdinal() == 4))
      {
        int[] _B0 = new int[1];
        _B0[0] = B0[0];
        int[] _B1 = new int[1];
        _B1[0] = B1[0];
        DoKeyMeshing(_B0, _B1);
        B0[0] = _B0[0];
        B1[0] = _B1[0];
        FProcessedBlocks = 0;
      }
      FProcessedBlocks++;
    }

    int[] _B0 = new int[1];
    _B0[0] = B0[0];
    int[] _B1 = new int[1];
    _B1[0] = B1[0];
    fGOST.DecryptBlock(_B0, _B1);
    B0[0] = _B0[0];
    B1[0] = _B1[0];
  }
  
  /**
   * Reloads key and IV into the engine and restarts the meshing count, so each new encryption pass
   * begins its 128-block schedule from zero.
   */
  protected void ExpandKeyForEncryption()
  {
    InitializeCipher();
    FProcessedBlocks = 0;
  }
  
  /**
   * Same as the encryption setup; both directions share one key schedule and one counter reset.
   */
  protected void ExpandKeyForDecryption()
  {
    InitializeCipher();
    FProcessedBlocks = 0;
  }
  
  /**
   * Accepts only the numeric ID 28707, the same value the ID constructor requires.
   */
  protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID)
  {
    boolean result;
    result = (AlgID == 28707);
    return result;
  }
  
  /**
   * Wraps a named method called through FpcBaseProcVarType and casts its result; Create(cls,
   * AlgID, Mode) uses it to reach the ID factory.
   */
  static private final class CreateByAlgIdProcVar extends FpcBaseProcVarType
  {
    public CreateByAlgIdProcVar(Object inst, String methodName, Class[] argTypes) { super(inst, methodName, argTypes); }

    public CreateByAlgIdProcVar(TMethod meth) { super(meth); }

    public CreateByAlgIdProcVar() { super(); }

    public final TElBuiltInGOST28147SymmetricCrypto invoke(int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
    {
      Object[] args = new Object[]{ AlgID, Mode };
      return (TElBuiltInGOST28147SymmetricCrypto) this.invokeObjectFunc(args);
    }
  }
  
  /**
   * Same wrapper for the OID-taking factory signature.
   */
  static private final class CreateByOidProcVar extends FpcBaseProcVarType
  {
    public CreateByOidProcVar(Object inst, String methodName, Class[] argTypes) { super(inst, methodName, argTypes); }

    public CreateByOidProcVar(TMethod meth) { super(meth); }

    public CreateByOidProcVar() { super(); }

    public final TElBuiltInGOST28147SymmetricCrypto invoke(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
    {
      Object[] args = new Object[]{ AlgOID, Mode };
      return (TElBuiltInGOST28147SymmetricCrypto) this.invokeObjectFunc(args);
    }
  }
  
  /**
   * Same wrapper for the mode-only factory signature.
   */
  static private final class CreateByModeProcVar extends FpcBaseProcVarType
  {
    public CreateByModeProcVar(Object inst, String methodName, Class[] argTypes) { super(inst, methodName, argTypes); }

    public CreateByModeProcVar(TMethod meth) { super(meth); }

    public CreateByModeProcVar() { super(); }

    public final TElBuiltInGOST28147SymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode Mode)
    {
      Object[] args = new Object[]{ Mode };
      return (TElBuiltInGOST28147SymmetricCrypto) this.invokeObjectFunc(args);
    }
  }
  
  /**
   * Supported only when the OID matches the GOST 28147-1989 OID byte for byte.
   */
  protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] AlgOID)
  {
    boolean result;
    result = SBUtils.CompareContent(AlgOID, TBufferTypeConst.assign(SBConstants.SB_OID_GOST_28147_1989));
    return result;
  }
  
  /**
   * Ignores AlgID and always reports the engine's own key and block sizes.
   */
  protected static void GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID, int[] KeyLen, int[] BlockLen)
  {
    KeyLen[0] = TElGOST.KeySize(TElGOST.class);
    BlockLen[0] = TElGOST.BlockSize(TElGOST.class);
  }
  
  /**
   * Ignores the OID, like the ID overload.
   */
  protected static void GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] OID, int[] KeyLen, int[] BlockLen)
  {
    KeyLen[0] = TElGOST.KeySize(TElGOST.class);
    BlockLen[0] = TElGOST.BlockSize(TElGOST.class);
  }
  
  /**
   * Reuses an existing engine after Reset, or creates one if none exists, then sets mode 0 and
   * loads key and IV from FKeyMaterial. Key material must therefore be set before either
   * key-expansion hook runs.
   */
  protected final void InitializeCipher()
  {
    if (fGOST == null)
    {
      fGOST = new TElGOST();
    }
    else
    {
      fGOST.Reset();
    }
    fGOST.TElGOST$Mode$public$setter$42(0);
    fGOST.SBGOST2814789$$34SetKey$public(FKeyMaterial.SBCryptoProv$$68GetValue$public());
    fGOST.SBGOST2814789$$38SetIV$public(FKeyMaterial.SBCryptoProv$$72GetIV$public());
  }
  
  /**
   * Maps each of five parameter-set OIDs to its S-box table and hands that table to the engine.
   * Any other OID throws before the engine changes, and a missing engine throws "Invalid context",
   * which can happen after the no-argument constructor.
   */
  protected final void SetParamSet(byte[] Value)
  {
    try
    {
      String SBoxes;
      
      SBoxes = "";
      if (fGOST == null)
      {
        throw new EElSymmetricCryptoError("Invalid context");
      }
      if (SBUtils.CompareContent(Value, TBufferTypeConst.assign(SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_TEST)))
      {
        SBoxes = SBGOSTCommon.SB_GOST28147_89_TestParamSet;
      }
      else if (SBUtils.CompareContent(Value, TBufferTypeConst.assign(SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_A)))
      {
        SBoxes = SBGOSTCommon.SB_GOST28147_89_CryptoPro_A_ParamSet;
      }
      else if (SBUtils.CompareContent(Value, TBufferTypeConst.assign(SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_B)))
      {
        SBoxes = SBGOSTCommon.SB_GOST28147_89_CryptoPro_B_ParamSet;
      }
      else if (SBUtils.CompareContent(Value, TBufferTypeConst.assign(SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_C)))
      {
        SBoxes = SBGOSTCommon.SB_GOST28147_89_CryptoPro_C_ParamSet;
      }
      else if (SBUtils.CompareContent(Value, TBufferTypeConst.assign(SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_D)))
      {
        SBoxes = SBGOSTCommon.SB_GOST28147_89_CryptoPro_D_ParamSet;
      }
      else
      {
        throw new EElBuiltInCryptoProviderError("Invalid property value");
      }

      fGOST.Init(TElGOSTBase.MakeSubstBlock(TElGOST.class, SBoxes));
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }
  
  /**
   * Accepts raw S-boxes only when exactly 128 bytes are given; null or any other length throws.
   * The bytes go to MakeSubstBlock as a string.
   */
  protected final void SetSBoxes(byte[] Value)
  {
    try
    {
      if ((Value != null ? Value.length : 0) == 128)
      {
        fGOST.Init(TElGOSTBase.MakeSubstBlock(TElGOST.class, SBUtils.StringOfBytes(Value)));
      }
      else
      {
        throw new EElBuiltInCryptoProviderError("Invalid property value");
      }
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }
  
  /**
   * Passes the engine through a one-element array so FreeAndNil can clear the reference written
   * back into fGOST, then lets the base class finish.
   */
  public void Destroy()
  {
    Object[] __temp0;
    if (fGOST != null)
    {
      __temp0 = new Object[]{ fGOST };
      SBUtils.FreeAndNil(__temp0);
      fGOST = (TElGOST)__temp0[0];
    }
    super.Destroy();
  }
  
  /**
   * Any ID other than 28707 throws, with the ID formatted into the message; otherwise the engine
   * and the fixed sizes are set up.
   */
  public TElBuiltInGOST28147SymmetricCrypto(int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
  {
    super(Mode);

    try
    {
      Object[] __temp0;
      if (AlgID != 28707)
      {
        __temp0 = new Object[]{ AlgID };
        throw new EElSymmetricCryptoError(SBStrUtils.Format("Unsupported algorithm (%d)", __temp0));
      }
      else
      {
        fGOST = new TElGOST();
        FBlockSize = TElGOST.BlockSize(TElGOST.class);
        FKeySize = TElGOST.KeySize(TElGOST.class);
        FUseKeyMeshing = false;
      }
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }
  
  /**
   * Stores the given OID in FOID only after it matches the GOST 28147-1989 OID; a mismatch throws
   * with the OID shown as text.
   */
  public TElBuiltInGOST28147SymmetricCrypto(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
  {
    super(Mode);

    try
    {
      Object[] __temp0;
      if (!SBUtils.CompareContent(AlgOID, TBufferTypeConst.assign(SBConstants.SB_OID_GOST_28147_1989)))
      {
        __temp0 = new Object[]{ SBStrUtils.OIDToStr(AlgOID) };
        throw new EElSymmetricCryptoError(SBStrUtils.Format("Unsupported algorithm (%s)", __temp0));
      }
      else
      {
        fGOST = new TElGOST();
        FOID = AlgOID;
        FBlockSize = TElGOST.BlockSize(TElGOST.class);
        FKeySize = TElGOST.KeySize(TElGOST.class);
        FUseKeyMeshing = false;
      }
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }
  
  /**
   * Performs no algorithm check; only the mode is chosen.
   */
  public TElBuiltInGOST28147SymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode)
  {
    super(Mode);
    fGOST = new TElGOST();
    FBlockSize = TElGOST.BlockSize(TElGOST.class);
    FKeySize = TElGOST.KeySize(TElGOST.class);
    FUseKeyMeshing = false;
  }
  
  public final void SBCryptoProvBuiltInSym$$456SetParamSet$public(byte[] Value)
  {
    SetParamSet(Value);
  }
  
  public final void SBCryptoProvBuiltInSym$$459SetSBoxes$public(byte[] Value)
  {
    SetSBoxes(Value);
  }
  
  /**
   * Reports whether the 128-block key meshing is enabled.
   */
  public final boolean TElBuiltInGOST28147SymmetricCrypto$UseKeyMeshing$public$getter$462()
  {
    boolean result;
    result = FUseKeyMeshing;
    return result;
  }
  
  /**
   * Does not touch FProcessedBlocks, so turning meshing on midway keeps whatever count has built
   * up.
   */
  public final void TElBuiltInGOST28147SymmetricCrypto$UseKeyMeshing$public$setter$463(boolean value)
  {
    FUseKeyMeshing = value;
  }
  
  /**
   * Defers to the base class answer.
   */
  protected static boolean GetIsStreamCipher__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls)
  {
    boolean result;
    result = TElBuiltInSymmetricCrypto.GetIsStreamCipher__fpcvirtualclassmethod__(cls);
    return result;
  }
  
  /**
   * Leaves fGOST null, so SetParamSet throws until InitializeCipher has run.
   */
  public TElBuiltInGOST28147SymmetricCrypto()
  {
  }
  
  /**
   * Calls the base class version, not the GOST-specific ID check above.
   */
  protected static boolean IsAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID)
  {
    boolean result;
    result = TElBuiltInSymmetricCrypto.IsAlgorithmSupported(cls, AlgID);
    return result;
  }
  
  /**
   * Calls the base class version with the OID.
   */
  protected static boolean IsAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] AlgOID) throws ClassNotFoundException
  {
    boolean result;
    result = TElBuiltInSymmetricCrypto.IsAlgorithmSupported(cls, AlgOID);
    return result;
  }
  
  /**
   * Copies the values into fresh holders, calls the base class, and writes both results back to
   * the caller's arrays.
   */
  protected static void GetDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID, int[] KeyLen, int[] BlockLen)
  {
    int[] _KeyLen = new int[1];
        _KeyLen[0] = KeyLen[0];
    int[] _BlockLen = new int[1];
        _BlockLen[0] = BlockLen[0];
    TElBuiltInSymmetricCrypto.GetDefaultKeyAndBlockLengths(cls, AlgID, _KeyLen, _BlockLen);
        KeyLen[0] = _KeyLen[0];
        BlockLen[0] = _BlockLen[0];
  }
  
  /**
   * OID counterpart of the holder copy-in and copy-out above.
   */
  protected static void GetDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] OID, int[] KeyLen, int[] BlockLen) throws ClassNotFoundException
  {
    int[] _KeyLen = new int[1];
        _KeyLen[0] = KeyLen[0];
    int[] _BlockLen = new int[1];
        _BlockLen[0] = BlockLen[0];
    TElBuiltInSymmetricCrypto.GetDefaultKeyAndBlockLengths(cls, OID, _KeyLen, _BlockLen);
        KeyLen[0] = _KeyLen[0];
        BlockLen[0] = _BlockLen[0];
  }
  
  /**
   * Factory that the reflective Create reaches by name; it always builds this class.
   */
  public static TElBuiltInGOST28147SymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
  {
    TElBuiltInGOST28147SymmetricCrypto result;
    result = new TElBuiltInGOST28147SymmetricCrypto(AlgID, Mode);
    return result;
  }
  
  /**
   * Builds a procedure variable naming Create__fpcvirtualclassmethod__ on cls with the argument
   * types (Class, int, mode), copies it into __temp0, and invokes it, returning the cast result.
   */
  public static TElBuiltInGOST28147SymmetricCrypto Create(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
  {
    CreateByAlgIdProcVar __temp0 = new CreateByAlgIdProcVar();

    {
      Class[] argTypes = new Class[] { Class.class, Integer.TYPE, TSBBuiltInSymmetricCryptoMode.class };
      new CreateByAlgIdProcVar(cls, "Create__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(__temp0);
    }

    TElBuiltInGOST28147SymmetricCrypto result = __temp0.invoke( AlgID, Mode );
    return result;
  }
  
  public static TElBuiltInGOST28147SymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
  {
    TElBuiltInGOST28147SymmetricCrypto result;
    result = new TElBuiltInGOST28147SymmetricCrypto(AlgOID, Mode);
    return result;
  }
  
  public static TElBuiltInGOST28147SymmetricCrypto Create(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws ClassNotFoundException
  {
    CreateByOidProcVar __temp0 = new CreateByOidProcVar();

    {
      // "[B" is the JVM class name of byte[], so the lookup matches the AlgOID parameter of the
      // OID factory.
      Class[] argTypes = new Class[] { Class.class, Class.forName("[B"), TSBBuiltInSymmetricCryptoMode.class };
      new CreateByOidProcVar(cls, "Create__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(__temp0);
    }

    TElBuiltInGOST28147SymmetricCrypto result = __temp0.invoke( AlgOID, Mode );
    return result;
  }
  
  public static TElBuiltInGOST28147SymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, TSBBuiltInSymmetricCryptoMode Mode)
  {
    TElBuiltInGOST28147SymmetricCrypto result;
    result = new TElBuiltInGOST28147SymmetricCrypto(Mode);
    return result;
  }
  
  /**
   * Mode-only counterpart; the argument list has just Class and the mode.
   */
  public static TElBuiltInGOST28147SymmetricCrypto Create(Class<? extends TElBuiltInSymmetricCrypto> cls, TSBBuiltInSymmetricCryptoMode Mode)
  {
    CreateByModeProcVar __temp0 = new CreateByModeProcVar();

    {
      Class[] argTypes = new Class[] { Class.class, TSBBuiltInSymmetricCryptoMode.class };
      new CreateByModeProcVar(cls, "Create__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(__temp0);
    }

    TElBuiltInGOST28147SymmetricCrypto result = __temp0.invoke( Mode );
    return result;
  }
  
    /**
     * Calls the base class version unchanged.
     */
    protected static boolean GetIsStreamCipher(Class<? extends TElBuiltInSymmetricCrypto> cls)
    {
      boolean result;
      result = TElBuiltInSymmetricCrypto.GetIsStreamCipher(cls);
      return result;
    }
  

	
	/**
	 * Has no body; the static block calls it once when the class loads.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
  
  // Rethrows any throwable, checked ones included, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
  
}
