/*
 * Serves as the base for client-side authentication mechanisms: subclasses implement
 * ProcessChallenge, GetComplete and GetMechanismName, and keep settings such as user name or
 * password in a shared name=value string list. GetValue, SetValue, ValueExists and the
 * one-argument RequestValue all reach that list with a lowercased name. Two event handlers,
 * OnChallenge and OnGetValue, are held as procedure-variable objects and fired only when code is
 * assigned. WrapData and UnwrapData pass bytes through unchanged after a size check,
 * GetSecurityLevel defaults to authentication only, and the static Create dispatches by name to a
 * factory that returns null here.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public abstract class TElSASLClient extends TObject 
{
  /**
   * Holds settings as name=value entries; it is created empty in the constructor and used by every
   * value accessor.
   */
  TElStringList FValues;
  TSBSASLChallengeEvent FOnChallenge;
  TSBSASLGetValueEvent FOnGetValue;
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  /**
   * Refuses an empty or null name with a Throwable that rethrow$ passes on unchecked; otherwise
   * the name is lowercased before the lookup.
   */
  final String GetValue( String Name )
  {
    try
    {
      String result = "";
      if (((Name != null ? Name.length() : 0x0) == 0))
      {
        throw new Throwable("Value name cannot be empty");
      }
      result = FValues.Value(SBStrUtils.LowerCase(Name));
      return result;
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }
  
  
  final void SetValue( String Name, String NewValue )
  {
    try
    {
      String empty = "";
      Integer i = 0;
      if (((Name != null ? Name.length() : 0x0) == 0))
      {
        throw new Throwable("Value name cannot be empty");
      }
      // Any entry found under the lowercased name is removed before the new entry is appended,
      // with the name written as given.
      i = FValues.IndexOfName(SBStrUtils.LowerCase(Name));
      if (i != -1)
      {
        FValues.RemoveAt(i);
      }
      FValues.Add((String)(((empty)+((Name)))+"=")+(NewValue));
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }
  
  
  protected void DoChallenge( TElStringList Options )
  {
    {
      int l1 = 0x0;
      // A handler counts as assigned only when its method code is non-null; with none assigned,
      // the options list goes nowhere.
      if (FOnChallenge.method.code != null)
      {
        l1 = 1;
      }
      if (l1 != 0)
      {
        FOnChallenge.invoke(( TElStringList )(Options));
      }
    }
  }
  
  
  protected abstract boolean GetComplete();
  protected abstract String GetMechanismName();
  protected TSBSASLSecurityLevel GetSecurityLevel()
  {
    TSBSASLSecurityLevel result = TSBSASLSecurityLevel.saslAuthOnly;
    return result;
  }
  
  
  /**
   * OutValue is reset to an empty string first, so the caller gets "" when no handler is set or
   * the handler leaves it; the result says whether a handler was assigned, not whether it supplied
   * a value.
   */
  protected boolean RequestValue( String Name, String[] OutValue )
  {
    boolean result = false;
    OutValue[0] = null;
    OutValue[0] = "";
    {
      int l1 = 0x0;
      if (FOnGetValue.method.code != null)
      {
        l1 = 1;
      }
      if (l1 != 0)
      {
        FOnGetValue.invoke(Name, OutValue);
      }
    }
    result = FOnGetValue.method.code != null;
    return result;
  }
  
  
  /**
   * Reads only the stored list and never the OnGetValue event; a missing name yields an empty
   * string, while an empty name throws from ValueExists.
   */
  protected String RequestValue( String Name )
  {
    String result = "";
    result = "";
    if (ValueExists(Name))
    {
      result = FValues.Value(SBStrUtils.LowerCase(Name));
    }
    return result;
  }
  
  
  /**
   * All three members are created here, so the handler checks in DoChallenge and RequestValue can
   * read method.code without a null test.
   */
  public TElSASLClient ()
  {
    super();
    FOnChallenge = new TSBSASLChallengeEvent();
    FOnGetValue = new TSBSASLGetValueEvent();
    FValues = new TElStringList();
  }
  
  
  public abstract void ProcessChallenge( byte[] Challenge, byte[][] Response );
  
  public boolean ValueExists( String Name )
  {
    try
    {
      boolean result = false;
      if (((Name != null ? Name.length() : 0x0) == 0))
      {
        throw new Throwable("Value name cannot be empty");
      }
      result = FValues.IndexOfName(SBStrUtils.LowerCase(Name)) != -1;
      return result;
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }
  
  
  /**
   * Copies without transformation. It succeeds only if OutSize[0] is at least InSize and
   * OutStartIndex plus OutSize[0] fits within OutData[0]. OutSize[0] is set to InSize either way,
   * so a failed call reports the size needed; e.g. InSize 10 with OutSize 8 returns false and sets
   * OutSize to 10.
   */
  public boolean WrapData( byte[] InData, int InStartIndex, int InSize, byte[][] OutData, int OutStartIndex, int[] OutSize )
  {
    boolean result = false;
    result = false;
    if ((OutSize[0] >= InSize) && ((OutStartIndex + OutSize[0]) <= (OutData[0] != null ? OutData[0].length : 0)))
    {
      result = true;
    }
    if (result)
    {
      SBUtils.Move(InData, InStartIndex, OutData[0], OutStartIndex, InSize);
    }
    OutSize[0] = InSize;
    return result;
  }
  
  
  /**
   * Uses the same check and copy as WrapData, so unwrapping is also a pass-through.
   */
  public boolean UnwrapData( byte[] InData, int InStartIndex, int InSize, byte[][] OutData, int OutStartIndex, int[] OutSize )
  {
    boolean result = false;
    result = false;
    if ((OutSize[0] >= InSize) && ((OutStartIndex + OutSize[0]) <= (OutData[0] != null ? OutData[0].length : 0)))
    {
      result = true;
    }
    if (result)
    {
      SBUtils.Move(InData, InStartIndex, OutData[0], OutStartIndex, InSize);
    }
    OutSize[0] = InSize;
    return result;
  }
  
  
  /**
   * These public wrappers forward to protected or package-private members under generated names.
   */
  public final boolean SBSASL$$59GetComplete$public()
  {
    boolean result = GetComplete();
    return result;
  }
  
  
  public final String SBSASL$$62GetMechanismName$public()
  {
    String result = "";
    result = GetMechanismName();
    return result;
  }
  
  
  public final TSBSASLSecurityLevel SBSASL$$65GetSecurityLevel$public()
  {
    TSBSASLSecurityLevel result = GetSecurityLevel();
    return result;
  }
  
  
  public final String SBSASL$$68GetValue$public( String Name )
  {
    String result = "";
    result = GetValue(Name);
    return result;
  }
  
  
  public final void SBSASL$$69SetValue$public( String Name, String NewValue )
  {
    SetValue(Name, NewValue);
  }
  
  
  /**
   * Returns a separate event object that fpcDeepCopy fills from the stored handler, not the field
   * itself.
   */
  public final TSBSASLChallengeEvent TElSASLClient$OnChallenge$public$getter$72()
  {
    TSBSASLChallengeEvent result = new TSBSASLChallengeEvent();
    FOnChallenge.fpcDeepCopy(result);
    return result;
    
  }
  
  
  /**
   * The new handler is copied into the existing field object, so the field keeps the same instance
   * that the checks in DoChallenge and RequestValue read.
   */
  public final void TElSASLClient$OnChallenge$public$setter$73( TSBSASLChallengeEvent __fpc_newval__ )
  {
    __fpc_newval__.fpcDeepCopy(FOnChallenge);
    
  }
  
  
  public final TSBSASLGetValueEvent TElSASLClient$OnGetValue$public$getter$76()
  {
    TSBSASLGetValueEvent result = new TSBSASLGetValueEvent();
    FOnGetValue.fpcDeepCopy(result);
    return result;
    
  }
  
  
  public final void TElSASLClient$OnGetValue$public$setter$77( TSBSASLGetValueEvent __fpc_newval__ )
  {
    __fpc_newval__.fpcDeepCopy(FOnGetValue);
    
  }
  
  
  // Looked up by name from Create; the abstract base cannot be instantiated.
  public static TElSASLClient Create__fpcvirtualclassmethod__(Class<? extends TElSASLClient> _self)
  {
    return null;
  }
  
  
  /**
   * Uses the same by-name dispatch as the subclasses; called with this class it reaches the
   * factory above and yields null.
   */
  public static TElSASLClient Create(Class<? extends TElSASLClient> _self)
  {
    return ((__fpc_virtualclassmethod_pv_t80)new __fpc_virtualclassmethod_pv_t80(_self,"Create__fpcvirtualclassmethod__", new Class[] {Class.class})).invoke();
  }
  
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  
  /**
   * The unchecked cast to the inferred type parameter lets the Throwables raised above for empty
   * names escape without a throws clause.
   */
  private static <T extends Throwable> RuntimeException rethrow$( Throwable thrown ) throws T
  {
    throw (T) thrown;
  }
  
  private static final class __fpc_virtualclassmethod_pv_t80 extends FpcBaseProcVarType
  {
    
    public __fpc_virtualclassmethod_pv_t80 (Object inst, String methodName, Class[] argTypes)
    {
      super(inst, methodName, argTypes);
    }
    
    
    public __fpc_virtualclassmethod_pv_t80 (TMethod meth)
    {
      super(meth);
    }
    
    
    public __fpc_virtualclassmethod_pv_t80 ()
    {
      super();
    }
    
    
    public final TElSASLClient invoke()
    {
      Object[] args = new Object[] {};
      return (TElSASLClient)invokeObjectFunc(args);
    }
    
  }
  
}
