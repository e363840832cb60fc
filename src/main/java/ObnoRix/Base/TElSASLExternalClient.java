/*
 * Implements a mechanism whose only payload is an authorization identity. On the first
 * ProcessChallenge call it reads the stored AuthID, UTF-8 encodes it and returns it, ignoring the
 * challenge. Completion is kept in FComplete rather than derived from the step count: a missing
 * AuthID leaves the first step incomplete, and a second call finishes with an empty response.
 * AuthID lives in the inherited name/value list, and Create dispatches by name to the factory
 * here.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElSASLExternalClient extends TElSASLClient 
{
  /**
   * Set by the first step when an AuthID was sent, and by the second step in every case.
   */
  boolean FComplete;
  int FStep;
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  final String GetAuthID()
  {
    String result = "";
    result = GetValue("AuthID");
    return result;
  }
  
  
  final void SetAuthID( String AValue )
  {
    SetValue("AuthID", AValue);
  }
  
  
  
  protected boolean GetComplete()
  {
    boolean result = false;
    result = FComplete;
    return result;
  }
  
  
  protected String GetMechanismName()
  {
    String result = "";
    result = "EXTERNAL";
    return result;
  }
  
  
  public void ProcessChallenge( byte[] Challenge, byte[][] Response )
  {
    Response[0] = null;
    String ID = "";
    byte[] Buffer = new byte[0];
    Response[0] = new byte[0]; 
    int Size = 0;
    {
      // As in the other mechanisms, the loop acts as a case statement on FStep; values above 1
      // match no case and return an empty response.
      int stepValue = FStep;
      {
        Integer findCaseVar = stepValue;
        if((findCaseVar == 0) || (findCaseVar == 1))
        {
          Integer step = stepValue;
          while( true ) {
            if (step==0)
            {
              ID = RequestValue("AuthID");
              // Example: an empty AuthID leaves Response empty and FComplete false at step 0, and
              // the next call then completes the exchange.
              if ((ID != null ? ID.length() : 0x0) > 0)
              {
                Buffer = SBStrUtils.StrToUTF8(ID);
                Size = (Buffer != null ? Buffer.length : 0);
                if (Size > 0)
                {
                  // Sizes the response to the encoded length before copying, e.g. a 5-character
                  // ASCII ID gives 5 bytes.
                  Response[0] = (byte[])system.fpc_setlength_dynarr_generic(Response[0],new byte[Size], false,true);
                  SBUtils.Move(Buffer, 0, Response[0], 0, Size);
                }
                FComplete = true;
              }
              FStep++;
              break;
            }
            step--;
            if (step==0)
            {
              // Reached even when step 0 already completed; it sets completion again and returns
              // an empty response.
              FStep++;
              FComplete = true;
              break;
            }
          }
        }
      }
    }
  }
  
  
  /**
   * Step and completion start cleared, so a new instance begins at the identity step.
   */
  public TElSASLExternalClient ()
  {
    super();
    FComplete = false;
    FStep = 0;
  }
  
  
  public final String SBSASL$$209GetAuthID$public()
  {
    String result = "";
    result = GetAuthID();
    return result;
  }
  
  
  public final void SBSASL$$210SetAuthID$public( String AValue )
  {
    SetAuthID(AValue);
  }
  
  
  // Looked up by name from Create.
  public static TElSASLExternalClient Create__fpcvirtualclassmethod__(Class<? extends TElSASLClient> _self)
  {
    TElSASLExternalClient result = new TElSASLExternalClient();
    return result;
  }
  
  
  /**
   * Dispatches by name to the factory above through the procedure-variable wrapper and casts the
   * result.
   */
  public static TElSASLExternalClient Create(Class<? extends TElSASLClient> _self)
  {
    return ((__fpc_virtualclassmethod_pv_t213)new __fpc_virtualclassmethod_pv_t213(_self,"Create__fpcvirtualclassmethod__", new Class[] {Class.class})).invoke();
  }
  
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  private static final class __fpc_virtualclassmethod_pv_t213 extends FpcBaseProcVarType
  {
    
    public __fpc_virtualclassmethod_pv_t213 (Object inst, String methodName, Class[] argTypes)
    {
      super(inst, methodName, argTypes);
    }
    
    
    public __fpc_virtualclassmethod_pv_t213 (TMethod meth)
    {
      super(meth);
    }
    
    
    public __fpc_virtualclassmethod_pv_t213 ()
    {
      super();
    }
    
    
    public final TElSASLExternalClient invoke()
    {
      Object[] args = new Object[] {};
      return (TElSASLExternalClient)invokeObjectFunc(args);
    }
    
  }
  
}
