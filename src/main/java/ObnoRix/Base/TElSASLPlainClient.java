/*
 * Implements the client side of the SASL PLAIN mechanism. The user name and password are kept in
 * the inherited value store under the keys "UserName" and "Password". ProcessChallenge ignores the
 * challenge content and answers once with a zero byte, the user name, a zero byte and the
 * password, then sets FComplete. Later calls return an empty response.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElSASLPlainClient extends TElSASLClient
{

  /**
   * Starts false in the constructor and is set true only by ProcessChallenge. No shown code resets
   * it, so one instance answers with credentials only once.
   */
  boolean FComplete;

  final String GetPassword()
  {
    String result;
    result = "";
    result = SBSASL$$68GetValue$public("Password");

    return result;
  }

  final String GetUserName()
  {
    String result;
    result = "";
    result = SBSASL$$68GetValue$public("UserName");

    return result;
  }

  final void SetPassword(String AValue)
  {
    SBSASL$$69SetValue$public("Password", AValue);

  }

  final void SetUserName(String AValue)
  {
    SBSASL$$69SetValue$public("UserName", AValue);

  }

  @Override
  protected boolean GetComplete()
  {
    boolean result;
    result = FComplete;

    return result;
  }

  @Override
  protected String GetMechanismName()
  {
    String result;
    result = "";
    result = "PLAIN";

    return result;
  }

  // Builds the PLAIN message: #0 UserName #0 Password
  @Override
  public void ProcessChallenge(byte[] Challenge, byte[][] Response)
  {
    // Cleared first so the caller's slot holds the new array, never an earlier response.
    Response[0] = null;
    byte[] AUserName;
    AUserName = new byte [0];
    byte[] APassword;
    APassword = new byte [0];
    int Index;
    int Size;
    AUserName = SBUtils.EmptyArray();
    APassword = SBUtils.EmptyArray();
    // Once credentials have been sent, any further challenge gets a zero-length response instead
    // of repeating them.
    if (FComplete) 
      Response[0] = new byte [0];
    else
    {
      AUserName = SBUtils.BytesOfString(RequestValue("UserName"));
      APassword = SBUtils.BytesOfString(RequestValue("Password"));
      // The size is both lengths plus two separator bytes. For user "bob" and password "pw" this
      // gives 7 bytes: 0, b, o, b, 0, p, w.
      Response[0] = (byte[]) system.fpc_setlength_dynarr_generic(Response[0], new byte[((APassword != null) ? APassword.length : 0) + ((AUserName != null) ? AUserName.length : 0) + 2], false, true);
      Index = 0;
      Response[0][Index] = 0;
      Index++;
      Size = ((AUserName != null) ? AUserName.length : 0);
      // An empty user name skips the copy, leaving two adjacent zero separators.
      if (Size > 0)
      {
        SBUtils.Move(AUserName, 0, Response[0], Index, Size);
        Index += Size;
      }
      Response[0][Index] = 0;
      Index++;
      Size = ((APassword != null) ? APassword.length : 0);
      if (Size > 0)
        SBUtils.Move(APassword, 0, Response[0], Index, Size);

      // Set only after the response is fully built, so GetComplete reports true from the next call
      // on.
      FComplete = true;
    }
  }

  public final String SBSASL$$101GetPassword$public()
  {
    String result;
    result = "";
    result = GetPassword();

    return result;
  }

  public final void SBSASL$$102SetPassword$public(String AValue)
  {
    SetPassword(AValue);
  }

  public final String SBSASL$$105GetUserName$public()
  {
    String result;
    result = "";
    result = GetUserName();

    return result;
  }

  public final void SBSASL$$106SetUserName$public(String AValue)
  {
    SetUserName(AValue);
  }

  public static TElSASLPlainClient Create__fpcvirtualclassmethod__(Class<? extends TElSASLClient> AThis)
  {
    TElSASLPlainClient result;
    result = new TElSASLPlainClient();

    return result;
  }

  /**
   * Wraps AThis and the method name in a procedure variable, deep-copies it into pv and invokes it
   * with no arguments to obtain the new instance.
   */
  public static TElSASLPlainClient Create(Class<? extends TElSASLClient> AThis)
  {
    TElSASLPlainClient result;
    CreateProcVar pv;

    pv = new CreateProcVar();
    ((CreateProcVar)new CreateProcVar(AThis, "Create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(pv);
    result = ((CreateProcVar)pv).invoke();

    return result;
  }

  private final static class CreateProcVar extends FpcBaseProcVarType
  {
    public CreateProcVar(Object inst, String methodName, Class[] argTypes) {
      super(inst, methodName, argTypes);
    }
    public CreateProcVar(TMethod meth) {
      super(meth);
    }
    public CreateProcVar() {
    }

    public final TElSASLPlainClient invoke()
    {
      TElSASLPlainClient result;
      Object[] args;

      args = new Object[0];
      Object[] argsCopy = args;
      result = (TElSASLPlainClient) invokeObjectFunc(args);

      return result;
    }
  }

  public TElSASLPlainClient()
  {
    super();

    FComplete = false;
  }

  public static void fpc_init_typed_consts_helper()
  {

  }


  static
  {
    fpc_init_typed_consts_helper();
  }

}
