/*
 * Answers a three-call exchange by position and ignores what the challenges contain. The first
 * call returns an empty response, the second the stored user name and the third the stored
 * password, each converted with BytesOfString. FStep counts the calls, and GetComplete turns true
 * only after all three have run. Credentials are written to the inherited name/value list through
 * the accessors before the exchange, and Create dispatches by name to the factory here.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

//+ LOGIN mechanism client.
public class TElSASLLoginClient extends TElSASLClient 
{
  /**
   * Counts calls handled so far; it reaches 3 after the password call, and later calls return an
   * empty response without advancing it.
   */
  int FStep;
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  final String GetPassword()
  {
    String result = "";
    result = GetValue("Password");
    return result;
  }
  
  
  final String GetUserName()
  {
    String result = "";
    result = GetValue("UserName");
    return result;
  }
  
  
  final void SetPassword( String AValue )
  {
    SetValue("Password", AValue);
  }
  
  
  final void SetUserName( String AValue )
  {
    SetValue("UserName", AValue);
  }
  
  
  
  protected boolean GetComplete()
  {
    boolean result = false;
    // Example: FStep values 0, 1 and 2 give false; 3, reached after the password call, gives true.
    if (FStep <= 2)
    {
      result = false;
    }
    else
    {
      result = true;
    }
    return result;
  }
  
  
  protected String GetMechanismName()
  {
    String result = "";
    result = "LOGIN";
    return result;
  }
  
  
  public void ProcessChallenge( byte[] Challenge, byte[][] Response )
  {
    Response[0] = null;
    byte[] Buffer = new byte[0];
    Response[0] = new byte[0]; 
    Buffer = new byte[0]; 
    {
      // The loop stands in for a case statement: step is decremented once per case, so FStep 1
      // stops at the second test and FStep 2 at the third.
      int stepValue = FStep;
      {
        Integer findCaseVar = stepValue;
        if((findCaseVar == 0) || (findCaseVar == 1) || (findCaseVar == 2))
        {
          Integer step = stepValue;
          while( true ) {
            if (step==0)
            {
              FStep++;
              break;
            }
            step--;
            if (step==0)
            {
              // Values come from the stored list only, so a name never set is sent as an empty
              // byte array.
              Response[0] = SBUtils.BytesOfString(RequestValue("UserName"));
              FStep++;
              break;
            }
            step--;
            if (step==0)
            {
              Response[0] = SBUtils.BytesOfString(RequestValue("Password"));
              FStep++;
              break;
            }
          }
        }
      }
    }
  }
  
  
  public TElSASLLoginClient ()
  {
    super();
  }
  
  
  public final String SBSASL$$130GetPassword$public()
  {
    String result = "";
    result = GetPassword();
    return result;
  }
  
  
  public final void SBSASL$$131SetPassword$public( String AValue )
  {
    SetPassword(AValue);
  }
  
  
  public final String SBSASL$$134GetUserName$public()
  {
    String result = "";
    result = GetUserName();
    return result;
  }
  
  
  public final void SBSASL$$135SetUserName$public( String AValue )
  {
    SetUserName(AValue);
  }
  
  
  // Looked up by name from Create.
  public static TElSASLLoginClient Create__fpcvirtualclassmethod__(Class<? extends TElSASLClient> _self)
  {
    TElSASLLoginClient result = new TElSASLLoginClient();
    return result;
  }
  
  
  /**
   * Dispatches by name to the factory above through the procedure-variable wrapper and casts the
   * result to this type.
   */
  public static TElSASLLoginClient Create(Class<? extends TElSASLClient> _self)
  {
    return ((__fpc_virtualclassmethod_pv_t138)new __fpc_virtualclassmethod_pv_t138(_self,"Create__fpcvirtualclassmethod__", new Class[] {Class.class})).invoke();
  }
  
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  private static final class __fpc_virtualclassmethod_pv_t138 extends FpcBaseProcVarType
  {
    
    public __fpc_virtualclassmethod_pv_t138 (Object inst, String methodName, Class[] argTypes)
    {
      super(inst, methodName, argTypes);
    }
    
    
    public __fpc_virtualclassmethod_pv_t138 (TMethod meth)
    {
      super(meth);
    }
    
    
    public __fpc_virtualclassmethod_pv_t138 ()
    {
      super();
    }
    
    
    public final TElSASLLoginClient invoke()
    {
      Object[] args = new Object[] {};
      return (TElSASLLoginClient)invokeObjectFunc(args);
    }
    
  }
  
}
