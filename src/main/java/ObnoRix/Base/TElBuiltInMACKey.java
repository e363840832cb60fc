/*
 * Holds a MAC key as a raw byte array plus a nonce that is exposed as the IV. The key value can be
 * filled with random bytes, imported or exported as public material, cleared, cloned or compared.
 * Secret import, secret export and property storage do nothing, since all key material here is
 * treated as public. Create reaches the class method Create__fpcvirtualclassmethod__ by reflection
 * through a procedure variable.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElBuiltInMACKey extends TElBuiltInCryptoKey
{
  protected boolean GetIsPublic() 
  {
    boolean result = true;
    return result;
  }
  
  protected boolean GetIsSecret() 
  {
    boolean result = false;
    return result;
  }
  
  protected boolean GetIsExportable() 
  {
    boolean result = true;
    return result;
  }
  
  protected boolean GetIsPersistent() 
  {
    boolean result = false;
    return result;
  }
  
  protected boolean GetIsValid() 
  {
    boolean result = true;
    return result;
  }
  
  protected int GetBits() 
  {
    int result;
    // Size in bits is the value length times eight, so a 16-byte value gives 128, and a null value
    // counts as 0.
    result = ((FValue != null ? FValue.length : 0)) << 3;
    return result;
  }
  
  protected int GetAlgorithm() 
  {
    int result = 0;
    return result;
  }
  
  protected TElCustomCryptoKeyStorage GetKeyStorage() 
  {
    TElCustomCryptoKeyStorage result = null;
    return result;
  }
  
  protected int GetMode() 
  {
    int result = 0;
    return result;
  }
  
  protected void SetMode(int Value) 
  {
    
  }
  
  protected byte[] GetIV() 
  {
    byte[] result = new byte[0];
    // Returns the stored nonce array itself, so callers share the field's array.
    result = FNonce;
    return result;
  }
  
  protected void SetIV(byte[] Value) 
  {
    FNonce = SBUtils.CloneArray(Value);
  }
  
  protected byte[] GetValue() 
  {
    byte[] result = new byte[0];
    result = FValue;
    return result;
  }
  
  protected void SetValue(byte[] Value) 
  {
    FValue = SBUtils.CloneArray(Value);
  }
  
  public void Reset() 
  {
    // Only the value is emptied; the nonce is kept.
    FValue = new byte[0];
  }
  
  public void Generate(int Bits, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData) 
  {
    TSBProgressFunc ProgressFunc = new TSBProgressFunc();
    func.fpcDeepCopy(ProgressFunc);
    // Rounds Bits up to whole bytes: 128 gives ((127 >>> 3) + 1) = 16 bytes, while 129 gives 17.
    FValue = (byte[]) system.fpc_setlength_dynarr_generic(FValue, new byte[((Bits - 1) >>> 3) + 1], false, true);
    // Fills every byte of the resized value with random data.
    SBRandom.SBRndGenerate(FValue, 0, (FValue != null ? FValue.length : 0));
  }
  
  public void ImportPublic(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params) 
  {
    // The value becomes exactly Size bytes taken from Buffer at StartIndex; Params is not used.
    FValue = (byte[]) system.fpc_setlength_dynarr_generic(FValue, new byte[Size], false, true);
    SBUtils.Move(Buffer, StartIndex, FValue, 0, Size);
  }
  
  public void ImportSecret(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params) 
  {
    
  }
  
  public void ExportPublic(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params) 
  {
    // This is a size query: when Size[0] is 0 or the buffer is empty, only the needed length is
    // written to Size[0] and nothing is copied, so a caller can allocate and then call again.
    try {  if ((Size[0] == 0) || ((Buffer[0] != null ? Buffer[0].length : 0) == 0)) { Size[0] = (FValue != null ? FValue.length : 0); return; }
    // The room in the buffer is judged by Size[0], not by the array's own length.
    if ((FValue != null ? FValue.length : 0) > Size[0]) throw new EElBuiltInCryptoProviderError("Buffer too small"); 
    // On success Size[0] holds the number of bytes written.
    Size[0] = (FValue != null ? FValue.length : 0); SBUtils.Move(FValue, 0, Buffer[0], StartIndex, Size[0]);
    } catch(Throwable e) {throw rethrow(e);}
  }
  
  public void ExportSecret(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params) 
  {
    // Secret export always reports zero bytes written.
    Size[0] = 0;
  }
  
  public TElCustomCryptoKey Clone(TElCPParameters Params) 
  {
    // Only a built-in provider is accepted. The clone gets the value through SetValuePublic, and
    // its own copy of the nonce array, so the two keys do not share it.
    try {  if (!(FCryptoProvider instanceof TElBuiltInCryptoProvider)) throw new EElBuiltInCryptoProviderError("Unsupported crypto provider"); TElCustomCryptoKey result; result = new TElBuiltInMACKey(FCryptoProvider); ((TElBuiltInMACKey) result).SBCryptoProv$$69SetValue$public(FValue); ((TElBuiltInMACKey) result).FNonce = SBUtils.CloneArray(FNonce); return result;
    } catch(Throwable e) {throw rethrow(e);}
  }
  
  public TElCustomCryptoKey ClonePublic(TElCPParameters Params) 
  {
    // All material here is public, so the public clone is the full clone.
    TElCustomCryptoKey result = Clone(Params);
    return result;
  }
  
  public void ClearPublic() 
  {
    // Clearing public material empties the value through Reset.
    Reset();
  }
  
  public void ClearSecret() 
  {
    
  }
  
  public byte[] GetKeyProp(byte[] PropID, byte[] Default) 
  {
    byte[] result = new byte[0];
    // No properties are stored, so the caller's default is always returned.
    result = Default;
    return result;
  }
  
  public void SetKeyProp(byte[] PropID, byte[] Value) 
  {
    
  }
  
  public void ChangeAlgorithm(int Algorithm) 
  {
    
  }
  
  public boolean Equals(TElCustomCryptoKey Source, boolean PublicOnly, TElCPParameters Params) 
  {
    byte[] B1 = new byte[0];
    boolean result;
    // Keys with different algorithms are unequal at once. Otherwise Source is cast to this class
    // and both value and nonce must match. Lengths are compared before CompareMem, so the byte
    // count it gets fits both arrays, and null and empty arrays both count as length 0.
    try {  B1 = new byte[0]; if (Source.SBCryptoProv$$65GetAlgorithm$public() != this.SBCryptoProv$$65GetAlgorithm$public()) {result = false; return result;} B1 = new byte[0]; result = true; B1 = ((TElBuiltInMACKey) Source).SBCryptoProv$$68GetValue$public(); result = ((result) && (((B1 != null ? B1.length : 0)) == ((FValue != null ? FValue.length : 0))) && (SBUtils.CompareMem(FValue, 0, B1, 0, (FValue != null ? FValue.length : 0)))); B1 = ((TElBuiltInMACKey) Source).FNonce; result = ((result) && (((B1 != null ? B1.length : 0)) == ((FNonce != null ? FNonce.length : 0))) && (SBUtils.CompareMem(FNonce, 0, B1, 0, (FNonce != null ? FNonce.length : 0)))); return result;
    } catch(Throwable e) {B1 = new byte[0]; throw rethrow(e);}
  }
  
  public TElBuiltInMACKey(TElCustomCryptoProvider CryptoProvider) 
  {
    super(CryptoProvider);
    
  }
  
  /**
   * Raw key bytes; their length sets the bit size reported by GetBits.
   */
  protected byte[] FValue;
  /**
   * Nonce exposed through GetIV and SetIV, copied by Clone and compared by Equals.
   */
  protected byte[] FNonce;
  
  public TElBuiltInMACKey() {  }
  
  /**
   * Target that Create calls reflectively; cls is not used, and the result is always a new key of
   * this class.
   */
  public static TElBuiltInMACKey Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInCryptoKey> cls, TElCustomCryptoProvider CryptoProvider) 
  {
    TElBuiltInMACKey result = new TElBuiltInMACKey(CryptoProvider);
    return result;
  }
  
  private static final class CreateProviderProcVar extends FpcBaseProcVarType {
    public CreateProviderProcVar(Object inst, String methodName, Class[] argTypes)  {
      super(inst, methodName, argTypes);
    }
    public CreateProviderProcVar(TMethod pvt)  {
      super(pvt);
    }
    public CreateProviderProcVar() { }
    
    /**
     * Packs the provider into a one-element argument array and casts the reflective result to this
     * class.
     */
    public final TElBuiltInMACKey invoke(TElCustomCryptoProvider CryptoProvider) {
      Object[] args = new Object[1];
      final Object[] argsRef = args;
      argsRef[0] = CryptoProvider;
      TElBuiltInMACKey result = (TElBuiltInMACKey) invokeObjectFunc(args); 
      return result;
    }
  }
  
  
  
  /**
   * Binds a procedure variable to cls and the method name, with argument types (Class, provider),
   * copies it into pv and invokes it with the provider.
   */
  public static TElBuiltInMACKey Create(Class<? extends TElBuiltInCryptoKey> cls, TElCustomCryptoProvider CryptoProvider)  {
    CreateProviderProcVar pv = new CreateProviderProcVar();
    
    Class[] argTypes = new Class[2];
    final Class[] argTypesRef = argTypes;
    argTypesRef[0] = Class.class;argTypesRef[1] = TElCustomCryptoProvider.class;
    new CreateProviderProcVar(cls, "Create__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(pv);
    TElBuiltInMACKey result = pv.invoke( CryptoProvider );
    return result;
  }
  
  static {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper() {
  
  }
  
  /**
   * The unchecked generic cast lets checked exceptions pass on without a throws clause, and the
   * RuntimeException return type lets callers write throw rethrow(e).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
    throw (T)e;
  }
  
}
