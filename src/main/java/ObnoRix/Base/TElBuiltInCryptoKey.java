/*
 * Base key type for the built-in provider that stores an integer mode, an IV and a key value, and
 * rejects the operations it does not support. Setters pass the given arrays through
 * SBUtils.CloneArray, while getters return the stored field itself, so a value that was never set
 * reads as null. ChangeAlgorithm, PrepareForEncryption, PrepareForSigning and Equals always throw.
 * Reset, CancelPreparation and Persistentiate do nothing, and AsyncOperationFinished always
 * returns false.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public abstract class TElBuiltInCryptoKey extends TElCustomCryptoKey
{
  static {
    fpc_init_typed_consts_helper();
  }
  
  
  protected int FMode;
  protected byte[] FIV;
  protected byte[] FValue;
  
  protected int GetMode()
  {
    int result = 0;
    result = FMode;
    return result;
  }
  
  protected void SetMode(int Value)
  {
    FMode = Value;
  }
  
  /**
   * The empty array is discarded right away; FIV is returned as stored, and is null before SetIV
   * is called.
   */
  protected byte[] GetIV()
  {
    byte[] result = new byte[0];
    result = FIV;
    return result;
  }
  
  protected void SetIV(byte[] Value)
  {
    FIV = SBUtils.CloneArray(Value);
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
    
  }
  
  /**
   * Throws EElCryptoProviderError whatever the argument, rethrown unchanged through rethrow$.
   */
  public void ChangeAlgorithm(int Algorithm)
  {
    try
    {
      throw new EElCryptoProviderError("The algorithm cannot be changed");
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }
  
  public void PrepareForEncryption(boolean MultiUse)
  {
    try
    {
      throw new EElBuiltInCryptoProviderError("Unsupported operation");
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }
  
  public void PrepareForSigning(boolean MultiUse)
  {
    try
    {
      throw new EElBuiltInCryptoProviderError("Unsupported operation");
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }
  
  public void CancelPreparation()
    throws InterruptedException
  {
    
  }
  
  public boolean AsyncOperationFinished()
  {
    boolean result = false;
    result = false;
    return result;
  }
  
  /**
   * Never compares anything; every call throws.
   */
  public boolean Equals(TElCustomCryptoKey Source, boolean PublicOnly, TElCPParameters Params)
  {
    try
    {
      throw new EElBuiltInCryptoProviderError("Method not implemented");
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }
  
  public void Persistentiate()
  {
    
  }
  
  public TElBuiltInCryptoKey(TElCustomCryptoProvider CryptoProvider)
  {
    super(CryptoProvider);
  }
  
  public TElBuiltInCryptoKey() {}
  
  /**
   * Always returns null, whatever provider is passed.
   */
  private static TElBuiltInCryptoKey Create__fpcvirtualclassmethod__(final Class<? extends TElBuiltInCryptoKey> Self, TElCustomCryptoProvider CryptoProvider)
  {
    return null;
  }
  
  /**
   * Self is typed Object here and is bound, with the method name and the parameter types (Class,
   * provider), to a proc-var; the result is whatever that bound method returns, cast to
   * TElBuiltInCryptoKey.
   */
  public static TElBuiltInCryptoKey Create(Object Self, TElCustomCryptoProvider CryptoProvider)
  {
    CreateProc proc = new CreateProc();
    Class<?>[] args = new Class<?>[2];
    args[0] = Class.class;
    args[1] = TElCustomCryptoProvider.class;
    new CreateProc(Self, "Create__fpcvirtualclassmethod__", args).fpcDeepCopy(proc);
    TElBuiltInCryptoKey result = null;
    result = proc.invoke(CryptoProvider);
    return result;
  }
  
  private static final class CreateProc extends FpcBaseProcVarType {
    public CreateProc(Object inst, String methodName, Class<?>[] argTypes) {
      super(inst, methodName, argTypes);
    }
    
    public CreateProc(TMethod meth) {
      super(meth);
    }
    
    public CreateProc() {
      super();
    }
    
    /**
     * Wraps the provider as the single argument and casts the reflective result.
     */
    public final TElBuiltInCryptoKey invoke(TElCustomCryptoProvider CryptoProvider) {
      Object[] args = new Object[1];
      args[0] = CryptoProvider;
      TElBuiltInCryptoKey ret = (TElBuiltInCryptoKey)invokeObjectFunc(args);
      return ret;
    }
  }
  
  public static void fpc_init_typed_consts_helper()
  {
    
  }

  // rethrows checked exceptions without declaring them
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
