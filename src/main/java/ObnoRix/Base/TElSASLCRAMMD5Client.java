/*
 * Implements the client side of a two-call challenge exchange, with FStep choosing what each
 * ProcessChallenge call does. The first call returns an empty response. The second turns the
 * server challenge into a keyed MD5 digest and returns the user name, a space and the digest text.
 * User name and password are written to the inherited name/value list through the accessors, and
 * the second step reads them back with RequestValue. GetComplete reports true once both calls have
 * run, and instances come from the static Create, which dispatches by name to the factory here.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElSASLCRAMMD5Client extends TElSASLClient 
{
  /**
   * Counts the ProcessChallenge calls handled so far; 0 and 1 select a step, and any higher value
   * makes a call a no-op that returns an empty response.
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
  
  
  
  /**
   * Example: after one call FStep is 1 and this returns false; after the second call it is 2 and
   * this returns true.
   */
  protected boolean GetComplete()
  {
    boolean result = false;
    if (FStep <= 1)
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
    result = "CRAM-MD5";
    return result;
  }
  
  
  public void ProcessChallenge( byte[] Challenge, byte[][] Response )
  {
    try
    {
      TMessageDigest128 Digest = new TMessageDigest128();
      Response[0] = null;
      byte[] Buffer = new byte[0];
      byte[] Temp = new byte[0];
      String Pass = "";
      Response[0] = new byte[0]; 
      int Size = 0;
      int Index = 0;
      Temp = new byte[0]; 
      {
        // The while loop emulates a case statement: step counts down from FStep and each zero test
        // is one case, so step 0 only advances the counter and step 1 builds the response.
        int stepValue = FStep;
        {
          Integer findCaseVar = stepValue;
          if((findCaseVar == 0) || (findCaseVar == 1))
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
                {
                  int l1 = 0x0;
                  if (Challenge != null)
                  {
                    l1 = Challenge.length;
                  }
                  // An absent or zero-length challenge aborts before FStep advances, so the same
                  // step can be run again with a new challenge.
                  if (l1 == 0)
                  {
                    throw new EElSASLError("Server challenge cannot be empty", 47697);
                  }
                  Pass = SBUtils.StringOfBytes(Challenge);
                  // The password bytes are passed as the HMAC key argument and the raw challenge
                  // as the message; both credentials come from the stored list, not from the
                  // OnGetValue event.
                  Buffer = SBUtils.BytesOfString(RequestValue("Password"));
                  Digest = SBHMAC.HashMACMD5(Challenge, (Challenge != null ? Challenge.length : 0), Buffer);
                  Temp = SBUtils.BytesOfString(RequestValue("UserName"));
                  //Now Response is userName + SPACE + digest;
                  Response[0] = (byte[])system.fpc_setlength_dynarr_generic(Response[0],new byte[(Temp != null ? Temp.length : 0) + 33], false,true);
                  // The response was sized as name length plus 33, one space byte and room for 32
                  // characters of digest text; e.g. a 3-byte name gives 36 bytes, the space at
                  // index 3 and the digest at 4 to 35.
                  Index = 0;
                  Size = (Temp != null ? Temp.length : 0);
                  // An empty user name skips the copy, which leaves the space at index 0 and the
                  // digest right after it.
                  if (Size > 0)
                  {
                    SBUtils.Move(Temp, 0, Response[0], Index, Size);
                    Index = Index + Size;
                  }
                  Response[0][Index] = 32;
                  Index++;
                  Temp = SBUtils.BytesOfString(SBUtils.DigestToStr128(Digest, true));
                  SBUtils.Move(Temp, 0, Response[0], Index, (Temp != null ? Temp.length : 0));
                  Pass = SBUtils.StringOfBytes(Response[0]);
                  FStep++;
                  break;
                }
              }
            }
          }
        }
      }
    }
    catch (Throwable undeclared$)
    {
      // Any throwable, including the EElSASLError above, leaves unchanged through rethrow$ without
      // a throws clause.
      throw rethrow$(undeclared$);
    }
  }
  
  
  public TElSASLCRAMMD5Client ()
  {
  }
  
  
  /**
   * These public wrappers expose the package-private credential accessors under generated names.
   */
  public final String SBSASL$$159GetPassword$public()
  {
    String result = "";
    result = GetPassword();
    return result;
  }
  
  
  public final void SBSASL$$160SetPassword$public( String AValue )
  {
    SetPassword(AValue);
  }
  
  
  public final String SBSASL$$163GetUserName$public()
  {
    String result = "";
    result = GetUserName();
    return result;
  }
  
  
  public final void SBSASL$$164SetUserName$public( String AValue )
  {
    SetUserName(AValue);
  }
  
  
  // Looked up by name from Create.
  public static TElSASLCRAMMD5Client Create__fpcvirtualclassmethod__(Class<? extends TElSASLClient> _self)
  {
    TElSASLCRAMMD5Client result = new TElSASLCRAMMD5Client();
    return result;
  }
  
  
  /**
   * Builds a procedure-variable wrapper naming Create__fpcvirtualclassmethod__ on the class passed
   * as _self and invokes it, so the class argument selects the factory; the result is cast to this
   * type.
   */
  public static TElSASLCRAMMD5Client Create(Class<? extends TElSASLClient> _self)
  {
    return ((__fpc_virtualclassmethod_pv_t167)new __fpc_virtualclassmethod_pv_t167(_self,"Create__fpcvirtualclassmethod__", new Class[] {Class.class})).invoke();
  }
  
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  
  /**
   * The unchecked cast to the inferred type parameter lets checked throwables escape without a
   * throws clause; the return type exists only so callers can write throw rethrow$(...).
   */
  private static <T extends Throwable> RuntimeException rethrow$( Throwable thrown ) throws T
  {
    throw (T) thrown;
  }
  
  private static final class __fpc_virtualclassmethod_pv_t167 extends FpcBaseProcVarType
  {
    
    public __fpc_virtualclassmethod_pv_t167 (Object inst, String methodName, Class[] argTypes)
    {
      super(inst, methodName, argTypes);
    }
    
    
    public __fpc_virtualclassmethod_pv_t167 (TMethod meth)
    {
      super(meth);
    }
    
    
    public __fpc_virtualclassmethod_pv_t167 ()
    {
      super();
    }
    
    
    /**
     * Runs the bound factory with no arguments and casts what it returns.
     */
    public final TElSASLCRAMMD5Client invoke()
    {
      Object[] args = new Object[] {};
      return (TElSASLCRAMMD5Client)invokeObjectFunc(args);
    }
    
  }
  
}
