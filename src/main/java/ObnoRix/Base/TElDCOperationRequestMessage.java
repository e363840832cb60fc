/*
 * Carries one operation request (the operation kind, an operation ID, source bytes, hash algorithm
 * bytes and a flag for returning keys) and maps it to and from a TElDCNode tree. CustomSaveToNode
 * writes each field as a named child and CustomLoadFromNode reads the same names back,
 * substituting defaults for any that are missing rather than failing. Assign and Clone copy these
 * fields after the base class copies its own, and Create builds an instance through a method
 * looked up by name on the given class.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;

public class TElDCOperationRequestMessage extends TElDCBaseMessage
{
  protected TSBDCOperation FOperation;
  protected String FOperationID;
  protected byte[] FSource;
  protected byte[] FHashAlgorithm;
  protected boolean FIncludeKeysInResponse;
  
  protected static String GetMessageTypeID__fpcvirtualclassmethod__(Class<? extends TElDCBaseMessage> Self)
  {
    String result;
    result = "Message.OperationRequest";
    return result;
  }
  
  protected void CustomSaveToNode(TElDCNode Node)
  {
    // These child names must match those read in CustomLoadFromNode; byte arrays are written with
    // BinaryToString and read back with Base16DecodeString.
    Node.AddNode("Operation", SBDC.OperationTypeToStr(FOperation));
    Node.AddNode("OperationID", FOperationID);
    Node.AddNode("Source", SBUtils.BinaryToString(FSource));
    Node.AddNode("HashAlgorithm", SBUtils.BinaryToString(FHashAlgorithm));
    Node.AddNode("IncludeKeys", FIncludeKeysInResponse);
  }
  
  
  protected void CustomLoadFromNode(TElDCNode Node)
  {
    String OpStr = SBStrUtils.EmptyString;
    String SrcStr = SBStrUtils.EmptyString;
    // A missing "Operation" child yields the text "Unknown" for StrToOperationType to map.
    OpStr = Node.ReadString("Operation", "Unknown", false);
    FOperation = SBDC.StrToOperationType(OpStr);
    FOperationID = Node.ReadString("OperationID", "", false);
    
    SrcStr = Node.ReadString("Source", "", false);
    FSource = SBEncoding.Base16DecodeString(SrcStr);
    
    SrcStr = Node.ReadString("HashAlgorithm", "", false);
    FHashAlgorithm = SBEncoding.Base16DecodeString(SrcStr);
    
    // Defaults to true when absent, matching the constructor's default.
    FIncludeKeysInResponse = Node.ReadBoolean("IncludeKeys", true, false);
  }

  public TElDCOperationRequestMessage()
  {
    
    
    // These are the values a freshly made message saves: unknown operation, empty ID and buffers,
    // keys included.
    FOperation = TSBDCOperation.dcUnknown;
    FOperationID = SBStrUtils.EmptyString;
    FSource = SBUtils.EmptyBuffer();
    FHashAlgorithm = SBUtils.EmptyBuffer();
    FIncludeKeysInResponse = true;
  }

  public void Destroy()
  {
    super.Destroy();
  }

  public void Assign(TElDCBaseMessage Source)
  {
    try
    {
      // The type check comes first, so a wrong type throws EElDCMessageError before the base class
      // copies anything.
      if (!(Source instanceof TElDCOperationRequestMessage))
        throw new EElDCMessageError("Bad object type");

      super.Assign(Source);
      FOperation = ((TElDCOperationRequestMessage)Source).FOperation;
      FOperationID = ((TElDCOperationRequestMessage)Source).FOperationID;
      // The arrays are shared by reference, not copied, so changing the contents of one message's
      // Source or HashAlgorithm changes the other's.
      FSource = ((TElDCOperationRequestMessage)Source).FSource;
      FHashAlgorithm = ((TElDCOperationRequestMessage)Source).FHashAlgorithm;
      FIncludeKeysInResponse = ((TElDCOperationRequestMessage)Source).FIncludeKeysInResponse;
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public TElDCBaseMessage Clone()
  {
    TElDCBaseMessage result;
    // Assign's type check always passes here because the new object is of this class.
    result = new TElDCOperationRequestMessage();
    result.Assign(this);
    return result;
  }

  public final TSBDCOperation TElDCOperationRequestMessage$Operation$public$getter$141()
  {
    TSBDCOperation result;
    result = FOperation;
    return result;
  }

  public final void TElDCOperationRequestMessage$Operation$public$setter$142(TSBDCOperation newValue)
  {
    FOperation = newValue;
  }

  public final String TElDCOperationRequestMessage$OperationID$public$getter$145()
  {
    String result;
    result = FOperationID;
    return result;
  }

  public final void TElDCOperationRequestMessage$OperationID$public$setter$146(String newValue)
  {
    FOperationID = newValue;
  }

  public final byte[] TElDCOperationRequestMessage$Source$public$getter$149()
  {
    byte[] result;
    result = FSource;
    return result;
  }

  public final void TElDCOperationRequestMessage$Source$public$setter$150(byte[] newValue)
  {
    FSource = newValue;
  }

  public final byte[] TElDCOperationRequestMessage$HashAlgorithm$public$getter$153()
  {
    byte[] result;
    result = FHashAlgorithm;
    return result;
  }

  public final void TElDCOperationRequestMessage$HashAlgorithm$public$setter$154(byte[] newValue)
  {
    FHashAlgorithm = newValue;
  }

  public final boolean TElDCOperationRequestMessage$IncludeKeysInResponse$public$getter$157()
  {
    boolean result;
    result = FIncludeKeysInResponse;
    return result;
  }

  public final void TElDCOperationRequestMessage$IncludeKeysInResponse$public$setter$158(boolean newValue)
  {
    FIncludeKeysInResponse = newValue;
  }

  public final TSBDCOperation GetOperation()
  {
    TSBDCOperation result;
    result = FOperation;
    return result;
  }

  public final void SetOperation(TSBDCOperation Value)
  {
    FOperation = Value;
  }

  public final String GetOperationID()
  {
    String result;
    result = FOperationID;
    return result;
  }

  public final void SetOperationID(String Value)
  {
    FOperationID = Value;
  }

  public final byte[] GetSource()
  {
    byte[] result;
    result = FSource;
    return result;
  }

  public final void SetSource(byte[] Value)
  {
    FSource = Value;
  }

  public final byte[] GetHashAlgorithm()
  {
    byte[] result;
    result = FHashAlgorithm;
    return result;
  }

  public final void SetHashAlgorithm(byte[] Value)
  {
    FHashAlgorithm = Value;
  }

  public final boolean GetIncludeKeysInResponse()
  {
    boolean result;
    result = FIncludeKeysInResponse;
    return result;
  }

  public final void SetIncludeKeysInResponse(boolean Value)
  {
    FIncludeKeysInResponse = Value;
  }

  /**
   * Only the base constructor runs; unlike the no-argument constructor, this one does not set the
   * five fields of this class.
   */
  public TElDCOperationRequestMessage(TElDCBaseMessage OrigMessage)
  {
    super(OrigMessage);
    
  }

  protected static String GetMessageTypeID(Class<? extends TElDCBaseMessage> Self)
  {
    String result;
    // Delegates to TElDCBaseMessage.GetMessageTypeID with the given class instead of returning the
    // fixed string itself.
    result = TElDCBaseMessage.GetMessageTypeID(Self);
    return result;
  }

  public static TElDCOperationRequestMessage Create__fpcvirtualclassmethod__(Class<? extends TElDCBaseMessage> Self)
  {
    TElDCOperationRequestMessage result;
    result = new TElDCOperationRequestMessage();
    return result;
  }

  // dispatches to the Create__fpcvirtualclassmethod__ of the given class
  public static TElDCOperationRequestMessage Create(Class<? extends TElDCBaseMessage> Self)
  {
    TElDCOperationRequestMessage result;
    // Binds Create__fpcvirtualclassmethod__ on Self by name with a single Class parameter,
    // deep-copies that binding into pv, then calls it and returns the result.
    CreateProcVar pv = new CreateProcVar();
    Class[] argTypes = new Class[1];
    argTypes[0] = Class.class;
    new CreateProcVar(Self, "Create__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(pv);
    result = pv.invoke();
    return result;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  // rethrows checked exceptions without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }

  /**
   * Holds the target and method name passed to FpcBaseProcVarType; invoke calls through
   * invokeObjectFunc and casts the result to this message class.
   */
  private static final class CreateProcVar extends FpcBaseProcVarType
  {
    public CreateProcVar(Object inst, String methodName, Class[] argTypes)
    {
      super(inst, methodName, argTypes);
    }

    public CreateProcVar()
    {
    }

    public final TElDCOperationRequestMessage invoke()
    {
      TElDCOperationRequestMessage result;
      result = (TElDCOperationRequestMessage)invokeObjectFunc(new Object[0]);
      return result;
    }
  }


  static 
  {
    fpc_init_typed_consts_helper();
  }
}
