/*
 * Base message type for a message-exchange format. Each message carries a random ID, a name, a set
 * of named parameters and an optional owned copy of an earlier original message. SaveToNode and
 * LoadFromNode write and read these fields in a TElDCNode tree and end by calling the
 * CustomSaveToNode and CustomLoadFromNode hooks, where subclasses add their own fields. A
 * per-class type identifier is stored in every node and checked on load. This identifier and the
 * virtual constructor are resolved per class by reflective lookup through the two nested proc-var
 * classes.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElDCBaseMessage extends TObject  {
	/**
	 * Filled with a fresh random value by every constructor through GenerateID.
	 */
	protected String FID;
	/**
	 * Written under "Pars" with one "Par" entry per parameter.
	 */
	protected TElRelativeDistinguishedName FPars = new TElRelativeDistinguishedName();
	protected String FName = SBStrUtils.EmptyString;
	/**
	 * Owned copy: the constructor and Assign clone their source, and Destroy frees it.
	 */
	protected TElDCBaseMessage FOriginalMessage = null;

	static
	{
	  fpc_init_typed_consts_helper();
	}
	
	/**
	 * OrigMessage must not be null, because it is cloned here. The clone means the caller keeps
	 * and frees its own object.
	 */
	public TElDCBaseMessage(TElDCBaseMessage OrigMessage)
	{
	  super();
	  GenerateID();
	  FOriginalMessage = OrigMessage.Clone();
	  
	}
	
	public TElDCBaseMessage()
	{
	  super();
	  GenerateID();
	  FOriginalMessage  = null;
	}
	@Override
	public void Destroy()
	{
	  Object[] t;
	  t = new Object[] { FPars };
	  SBUtils.FreeAndNil(t);
	  FPars = (TElRelativeDistinguishedName) t[0];
	  t = new Object[] { FOriginalMessage };
	  SBUtils.FreeAndNil(t);
	  FOriginalMessage = (TElDCBaseMessage) t[0];
	  super.Destroy();
	}

	/**
	 * The ID is copied too, so a copy shares its source's ID unless GenerateID runs afterwards.
	 * Any previous original message is replaced with a fresh clone of the source's one.
	 */
	public void Assign(TElDCBaseMessage Source)
	{
	  FID = Source.FID;
	  FPars.Assign(Source.FPars);
	  FName = Source.FName;
	  if (Source.FOriginalMessage == null)
	    FOriginalMessage = null;
	  else
	    FOriginalMessage = Source.FOriginalMessage.Clone();
	}

	/**
	 * Builds a plain TElDCBaseMessage. A subclass gets its own type and fields copied only by
	 * overriding this method and Assign.
	 */
	public TElDCBaseMessage Clone()
	{
	  TElDCBaseMessage result;
	  result = new  TElDCBaseMessage();
	  result.Assign(this);
	  return result;
	}

	/**
	 * With RenegerateID true the copy keeps its content but gets a new random ID in place of the
	 * one Assign copied.
	 */
	public final TElDCBaseMessage Clone(boolean RenegerateID)
	{
	  TElDCBaseMessage result;
	  result = Clone();
	  if (RenegerateID)
	    result.GenerateID();
	  return result;
	}

	/**
	 * Base type identifier. A subclass declares a static method with this same name and signature,
	 * which GetMessageTypeID then finds by reflection.
	 */
	protected static String GetMessageTypeID__fpcvirtualclassmethod__(Class<? extends TElDCBaseMessage> c)
	{
	  String result;
	  result = "Message.Base";
	  return result;
	}

	/**
	 * The MessageType entry comes from the runtime class, so LoadFromNode on an instance of the
	 * same class accepts the node.
	 */
	public final void SaveToNode(TElDCNode Node)
	{
	  int Idx;
	  Node.AddNode("MessageType", GetMessageTypeID((Class) getClass()));
	  Node.AddNode("MessageID", FID);
	  Node.AddNode("Name", FName);
	  Node.AddNode("Pars", FPars, "Par");
	  if (FOriginalMessage != null)
	  {
	    // Nested messages recurse, so a chain of original messages becomes a chain of
	    // "OriginalMessage" children.
	    Idx = Node.AddNode("OriginalMessage", "");
	    FOriginalMessage.SaveToNode(Node.GetNode(Idx));
	  }
	  // Runs last, after all base fields are written, so subclass data follows them.
	  CustomSaveToNode(Node);
	}

	/**
	 * Accepts the node only if its MessageType equals this runtime class's identifier. For
	 * example, a node saved with "Message.Base" loaded into a subclass with a different identifier
	 * throws EElDCMessageError.
	 */
	public final void LoadFromNode(TElDCNode Node)
	{
	  try
	  {
	    String Tp;
	    int i;
	    Tp = Node.ReadString("MessageType", "", true);
	    if ((system.fpc_unicodestr_compare_equal(Tp, GetMessageTypeID((Class) getClass())) == 0))
	    {
	      FID = Node.ReadString("MessageID", "", false);
	      FName = Node.ReadString("Name", "", false);
	      // Cleared first so that loading into a reused instance does not merge old and new
	      // parameters.
	      FPars.Clear();
	      Node.ReadRDN("Pars", FPars, false);
	      // The previous original message is freed before the search, so it ends up null when the
	      // node has no OriginalMessage child.
	      Object[] t;
	      t = new Object[] { FOriginalMessage };
	      SBUtils.FreeAndNil(t);
	      FOriginalMessage = (TElDCBaseMessage) t[0];
	      for(i = 0; i <= Node.GetNodeCount() - 1; i++)
	      {
	        if (SBUtils.CompareStr(SBStrUtils.LowerCase(Node.GetNode(i).TElDCNode$Name$public$getter$29()), "originalmessage") == 0)
	        {
	          TElDCMessageFactory Fac;
	          Fac = new TElDCMessageFactory();
	          try
	          {
	            // The factory chooses and builds the message object from the child node. The
	            // factory itself is freed in finally, even if it throws.
	            FOriginalMessage = Fac.CreateInstance(Node.GetNode(i));
	          }
	              
	          finally
	          {
	            Object[] t1;
	            t1 = new Object[] { Fac };
	            SBUtils.FreeAndNil(t1);
	            Fac = (TElDCMessageFactory) t1[0];
	          }
	          break;
	        }
	      }
	      CustomLoadFromNode(Node);
	    }
	    else
	      throw(new EElDCMessageError("Unsupported message type"));
	  }
	  catch (Throwable undeclared)
	  {
	    throw rethrow(undeclared);
	  }
	}

	public final void SaveToStream(TElStream Stream, TElDCEncoding Encoding, String RootNodeName)
	{
	  try
	  {
	    TElDCNode Node;
	    Node = new TElDCNode();
	    try
	    {
	      Node.TElDCNode$Name$public$setter$30(RootNodeName);
	      SaveToNode(Node);
	      // A null encoding falls back to the default one, and only if that is also missing does
	      // the call fail.
	      if (Encoding == null)
	        Encoding = SBDCEnc.GetDefaultDCEncoding();
	      if (Encoding == null)
	        throw(new EElDCMessageError("Encoding object not found"));
	      Encoding.Encode(Node, Stream);
	    }
	         
	    finally
	    {
	      Object[] t;
	      t = new Object[] { Node };
	      SBUtils.FreeAndNil(t);
	      Node = (TElDCNode) t[0];
	    }
	  }
	  catch (Throwable undeclared)
	  {
	    throw rethrow(undeclared);
	  }
	}

	public final void LoadFromStream(TElStream Stream, TElDCEncoding Encoding, int Count)
	{
	  try
	  {
	    TElDCNode Node;
	    Node = new TElDCNode();
	    try
	    {
	      if (Encoding == null)
	        Encoding = SBDCEnc.GetDefaultDCEncoding();
	      if (Encoding == null)
	        throw(new EElDCMessageError("Encoding object not found"));
	      // Count is passed straight to the decoder, which reads the node tree before LoadFromNode
	      // validates it.
	      Encoding.Decode(Node, Stream, Count);
	      LoadFromNode(Node);
	    }
	         
	    finally
	    {
	      Object[] t;
	      t = new Object[] { Node };
	      SBUtils.FreeAndNil(t);
	      Node = (TElDCNode) t[0];
	    }
	  }
	  catch (Throwable undeclared)
	  {
	    throw rethrow(undeclared);
	  }
	}

	protected void CustomSaveToNode(TElDCNode Node)
	{
	}

	protected void CustomLoadFromNode(TElDCNode Node)
	{
	}
	
	public final String TElDCBaseMessage$ID$public$getter$19()
	{ return FID; }
	
	public final void TElDCBaseMessage$ID$public$setter$20(String Value)
	{ FID = Value; }
	
	public final String TElDCBaseMessage$Name$public$getter$23()
	{ return FName; }
	
	public final void TElDCBaseMessage$Name$public$setter$24(String Value)
	{ FName = Value; }
	
	public final TElRelativeDistinguishedName TElDCBaseMessage$Pars$public$getter$27()
	{ return FPars; }
	
	public final TElDCBaseMessage TElDCBaseMessage$OriginalMessage$public$getter$30()
	{ return FOriginalMessage; }
	
	public final String GetID()
	{
	  String result;
	  result = "";
	  result = FID;
	  return result;
	}
	
	public final void SetID(String Value)
	{
	  FID = Value;
	}
	
	public final String GetName()
	{
	  String result;
	  result = "";
	  result = FName;
	  return result;
	}
	
	public final void SetName(String Value)
	{
	  FName = Value;
	}
	
	public final TElRelativeDistinguishedName GetPars()
	{
	  TElRelativeDistinguishedName result;
	  result = FPars;
	  return result;
	}
	
	public final TElDCBaseMessage GetOriginalMessage()
	{
	  TElDCBaseMessage result;
	  result = FOriginalMessage;
	  return result;
	}

	/**
	 * Fills a 16-byte buffer from the random generator and stores its string form as the ID.
	 */
	protected final void GenerateID()
	{
	  byte[] Buf;
	  Buf = new byte[0];
	  Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[16], false, true);
	  SBRandom.SBRndGenerate(Buf, 0, Buf !=null ? Buf.length : 0);
	  FID = SBUtils.BinaryToString(Buf);
	}

	// Virtual class method: dispatches to the given class's own implementation by name
	protected static String GetMessageTypeID(Class<? extends TElDCBaseMessage> c)
	{
	  MessageTypeIDProcVar pv = new MessageTypeIDProcVar();
	  Class[] cs = new Class[1];
	  cs[0] = Class.class;
	  new MessageTypeIDProcVar(c, "GetMessageTypeID__fpcvirtualclassmethod__", cs).fpcDeepCopy(pv);
	  return pv.invoke();
	}

	/**
	 * Base implementation used by Create when c does not declare its own method of this name.
	 */
	public static TElDCBaseMessage Create__fpcvirtualclassmethod__(Class<? extends TElDCBaseMessage> c)
	{
	  TElDCBaseMessage result;
	  result = new TElDCBaseMessage();
	  return result;
	}

	// Virtual class constructor: dispatches to the given class's own implementation by name
	public static TElDCBaseMessage Create(Class<? extends TElDCBaseMessage> c)
	{
	  CreateProcVar pv = new CreateProcVar();
	  Class[] cs = new Class[1];
	  cs[0] = Class.class;
	  new CreateProcVar(c, "Create__fpcvirtualclassmethod__", cs).fpcDeepCopy(pv);
	  return pv.invoke();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	// Rethrows any throwable (checked ones included) without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
	  throw (T) thrown;
	}

	/**
	 * Wraps the reflective call for GetMessageTypeID and casts its result to String.
	 */
	private static final class MessageTypeIDProcVar extends FpcBaseProcVarType
	{
	  public MessageTypeIDProcVar(Object inst, String methodName, Class[] argTypes)
	  {
	    super(inst, methodName, argTypes);
	  }

	  public MessageTypeIDProcVar(TMethod meth)
	  {
	    super(meth);
	  }

	  public MessageTypeIDProcVar()
	  {
	  }

	  public final String invoke()
	  {
	    return (String) invokeObjectFunc(new Object[0]);
	  }
	}

	/**
	 * Wraps the reflective call for Create and casts its result to TElDCBaseMessage.
	 */
	private static final class CreateProcVar extends FpcBaseProcVarType
	{
	  public CreateProcVar(Object inst, String methodName, Class[] argTypes)
	  {
	    super(inst, methodName, argTypes);
	  }

	  public CreateProcVar(TMethod meth)
	  {
	    super(meth);
	  }

	  public CreateProcVar()
	  {
	  }

	  public final TElDCBaseMessage invoke()
	  {
	    return (TElDCBaseMessage) invokeObjectFunc(new Object[0]);
	  }
	}
}
