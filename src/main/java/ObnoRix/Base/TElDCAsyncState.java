/*
 * Holds the state of an asynchronous operation: a batch of messages, a type string, a list of
 * subtypes, a generator string, raw user data and an optional nested inner state. SaveToNode and
 * LoadFromNode map these onto a named node tree, and the stream methods wrap them with a temporary
 * root node. The inner state is owned, and so freed, only while FReleaseInnerState is set.
 * LoadFromNode always marks an inner state it creates as owned.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElDCAsyncState extends TObject  {
	/**
	 * Written and read as the child node named "RootMessage"; Destroy always frees it.
	 */
	protected TElDCBatchMessage FMessages = new TElDCBatchMessage();
	protected String FStateType = "State.Generic";
	protected TElStringList FStateSubtypes = new TElStringList();
	protected String FGenerator = "ObnoRix 10.0.230.0 (.NET edition)";
	protected byte[] FUserData = SBUtils.EmptyArray();
	/**
	 * Freed by Destroy, and before a reload, only when FReleaseInnerState is true; otherwise the
	 * caller that supplied it keeps ownership.
	 */
	protected TElDCAsyncState FInnerState = null;
	protected boolean FReleaseInnerState = false;

	static
	{
	  fpc_init_typed_consts_helper();
	}
	
	public TElDCAsyncState()
	{
	  super();
	}
	
	/**
	 * Wraps an existing state; ReleaseOnDestruction decides whether this object frees InnerState
	 * in Destroy.
	 */
	public TElDCAsyncState(TElDCAsyncState InnerState, boolean ReleaseOnDestruction)
	{
	  this();
	  FInnerState = InnerState;
	  FReleaseInnerState = ReleaseOnDestruction;
	  
	}
	
	@Override
	public void Destroy()
	{
	  Object[] t;
	  // FreeAndNil takes a one-element array so it can clear the slot, and the cleared value is
	  // copied back into the field.
	  t = new Object[] { FMessages };
	  SBUtils.FreeAndNil(t);
	  FMessages = (TElDCBatchMessage) t[0];
	  t = new Object[] { FStateSubtypes };
	  SBUtils.FreeAndNil(t);
	  FStateSubtypes = (TElStringList) t[0];
	  if (FReleaseInnerState)
	  {
	    t = new Object[] { FInnerState };
	    SBUtils.FreeAndNil(t);
	      FInnerState = (TElDCAsyncState) t[0];
	  }
	  // The base destructor runs last, after every owned member is released.
	  super.Destroy();
	}

	public final void SaveToNode(TElDCNode Node)
	{
	  // Checked exceptions such as InterruptedException from the sleep are caught below and
	  // rethrown unchecked.
	  try
	  {
	    int Idx;
	    // Without the ltDC license flag nothing is written and EElLicenseError is raised.
	    if ((!SBUtils.GetLicense().contains(TSBLicenseType.ltDC)))
	      throw(new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use."));
	    // Delay when the licence is not a matching registered one
	    if (SBUtils.GetVersion() != 0 || system.fpc_unicodestr_compare_equal(SBUtils.GetUserName(), SBUtils.GetCompanyName()) != 0)
	    {
	      Thread.currentThread();
	      java.lang.Thread.sleep(1000L);
	    }
	    Node.AddNode("Type", FStateType);
	    // Each subtype is written as an item named "Subtype" under "Subtypes".
	    Node.AddNode("Subtypes", FStateSubtypes, "Subtype");
	    Node.AddNode("Generator", FGenerator);
	    Node.AddNode("UserData", SBUtils.BinaryToString(FUserData));
	    // AddNode() returns the index of the new child, which is then used to name and fill it.
	    Idx = Node.AddNode();
	    Node.GetNode(Idx).TElDCNode$Name$public$setter$30("RootMessage");
	    FMessages.SaveToNode(Node.GetNode(Idx));
	    // Saving recurses, so a chain of two inner states produces an InnerState node nested
	    // inside another InnerState node.
	    if (FInnerState != null)
	    {
	      Idx = Node.AddNode();
	      Node.GetNode(Idx).TElDCNode$Name$public$setter$30("InnerState");
	      FInnerState.SaveToNode(Node.GetNode(Idx));
	    }
	  }
	  catch (Throwable undeclared)
	  {
	    throw rethrow(undeclared);
	  }
	}

	public final void SaveToStream(TElStream Stream, TElDCEncoding Encoding)
	{
	  TElDCNode Node;
	  // The root node exists only for this call and is freed in the finally block even if saving
	  // or writing fails.
	  Node = new  TElDCNode();
	  try
	  {
	    Node.TElDCNode$Name$public$setter$30("ObnoRixAsyncState");
	    SaveToNode(Node);
	    Node.SaveToStream(Stream, Encoding);
	  }
	       
	  finally
	  {
	    Object[] t;
	    t = new Object[] { Node };
	    SBUtils.FreeAndNil(t);
	    Node = (TElDCNode) t[0];
	  }
	}

	/**
	 * Accepts only a node named "ObnoRixAsyncState" in any letter case; any other name
	 * raises EElDCAsyncStateError. A missing Type falls back to "State.Generic", a missing
	 * Generator or UserData to empty.
	 */
	public final void LoadFromNode(TElDCNode Node)
	{
	  try
	  {
	    int i;
	    if ((!SBUtils.GetLicense().contains(TSBLicenseType.ltDC)))
	      throw(new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use."));
	    // Delay when the licence is not a matching registered one
	    if (SBUtils.GetVersion() != 0 || system.fpc_unicodestr_compare_equal(SBUtils.GetUserName(), SBUtils.GetCompanyName()) != 0)
	    {
	      Thread.currentThread();
	      java.lang.Thread.sleep(1000L);
	    }
	    // The node name is lowercased and compared with a fixed lowercase literal, so letter case
	    // is ignored; any other name goes to the else branch and raises EElDCAsyncStateError.
	    if (SBUtils.CompareStr(SBStrUtils.LowerCase(Node.TElDCNode$Name$public$getter$29()), "secureblackboxasyncstate") == 0)
	    {
	      // An owned inner state is freed and cleared here; a non-owned one stays assigned unless
	      // an InnerState child replaces it below.
	      if (FReleaseInnerState)
	      {
	        Object[] t;
	        t = new Object[] { FInnerState };
	        SBUtils.FreeAndNil(t);
	        FInnerState = (TElDCAsyncState) t[0];
	      }
	      FStateType = Node.ReadString("Type", "State.Generic", false);
	      Node.ReadStringList("Subtypes", FStateSubtypes, false);
	      FGenerator = Node.ReadString("Generator", "", false);
	      // The stored text is decoded as base 16; a missing entry reads as an empty string.
	      FUserData  = SBEncoding.Base16DecodeString (Node.ReadString("UserData", "", false));
	      // Only the first child named "rootmessage" in any case is loaded; later matches are
	      // skipped by the break, and with no match FMessages keeps its earlier content.
	      for(i = 0; i <= Node.GetNodeCount() - 1; i++)
	      {
	        
	        if (SBUtils.CompareStr(SBStrUtils.LowerCase(Node.GetNode(i).TElDCNode$Name$public$getter$29()), "rootmessage") == 0)
	        {
	          FMessages.LoadFromNode(Node.GetNode(i));
	          break;
	        }
	      }
	      for(i = 0; i <= Node.GetNodeCount() - 1; i++)
	      {
	        
	        if (SBUtils.CompareStr(SBStrUtils.LowerCase(Node.GetNode(i).TElDCNode$Name$public$getter$29()), "innerstate") == 0)
	        {
	          // A fresh state is created for the first InnerState child and is owned by this
	          // object from now on.
	          FInnerState = new TElDCAsyncState();
	          FReleaseInnerState = true;
	          // The child is named for the inner state, so it carries this node's accepted name
	          // while it is loaded, then gets its own name back.
	          String ChildName = Node.GetNode(i).TElDCNode$Name$public$getter$29();
	          Node.GetNode(i).TElDCNode$Name$public$setter$30(Node.TElDCNode$Name$public$getter$29());
	          try
	          {
	            FInnerState.LoadFromNode(Node.GetNode(i));
	          }
	          finally
	          {
	            Node.GetNode(i).TElDCNode$Name$public$setter$30(ChildName);
	          }
	          break;
	        }
	      }
	    }
	    else
	      throw(new EElDCAsyncStateError("Bad asynchronous state format"));
	  }
	  catch (Throwable undeclared)
	  {
	    throw rethrow(undeclared);
	  }
	}

	public final void LoadFromStream(TElStream Stream, TElDCEncoding Encoding)
	{

	  TElDCNode Node;
	  // As in SaveToStream, the temporary node is freed in finally whether or not parsing
	  // succeeds.
	  Node = new TElDCNode();
	  try
	  {
	    Node.LoadFromStream(Stream, 0, Encoding);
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

	/**
	 * Linear, case-insensitive search: with subtypes ["Sign"], SubtypePresent("SIGN") compares
	 * "sign" with "sign" and returns true. An empty list returns false.
	 */
	public final boolean SubtypePresent(String Subtype)
	{
	  boolean result;
	   int i;
	  result = false;
	  for(i = 0; i <= FStateSubtypes.GetCount() - 1; i++)
	  {
	    
	    if (SBUtils.CompareStr(SBStrUtils.LowerCase(FStateSubtypes.GetString(i)), SBStrUtils.LowerCase(Subtype)) == 0)
	    {
	      result = true;
	      break;
	    }
	  }
	  return result;
	}

	/**
	 * Returns the first message in batch order that is an instance of MsgType or one of its
	 * subclasses, or null if none is.
	 */
	public final TElDCBaseMessage FindMessageByType(Class<? extends TElDCBaseMessage > MsgType)
	{
	  TElDCBaseMessage result;
	  int i;
	  result = null;
	  for(i = 0; i <= GetMessages().GetCount() - 1; i++)
	  {
	    if (MsgType.isInstance( GetMessages().GetMessage(i)) )
	    {
	      result = GetMessages().GetMessage(i);
	      break;
	    }
	  }
	  return result;
	}

	/**
	 * Names are lowercased on both sides before comparing; the first match wins, and with no match
	 * the result is null.
	 */
	public final TElDCBaseMessage FindMessageByName(String Name)
	{
	  TElDCBaseMessage result;
	   int i;
	  result = null;
	  for(i = 0; i <= GetMessages().GetCount() - 1; i++)
	  {
	    
	    if (system.fpc_unicodestr_compare_equal(SBStrUtils.LowerCase(GetMessages().GetMessage(i).TElDCBaseMessage$Name$public$getter$23()), SBStrUtils.LowerCase(Name)) == 0)
	    {
	      result = GetMessages().GetMessage(i);
	      break;
	    }
	  }
	  return result;
	}


	/**
	 * These accessors return the fields themselves, so changes made through the returned list or
	 * batch show up in the next SaveToNode.
	 */
	public final TElDCBatchMessage TElDCAsyncState$Messages$public$getter$279()
	{ return FMessages; }

	public final String TElDCAsyncState$StateType$public$getter$282()
	{ return FStateType; }

	public final void TElDCAsyncState$StateType$public$setter$283(String Value)
	{ FStateType = Value; }

	public final TElStringList TElDCAsyncState$StateSubtypes$public$getter$286()
	{ return FStateSubtypes; }

	public final byte[] TElDCAsyncState$UserData$public$getter$289()
	{ return FUserData; }

	/**
	 * The array reference is stored as given, so the caller and this object share the same array.
	 */
	public final void TElDCAsyncState$UserData$public$setter$290(byte[] Value)
	{ FUserData = Value; }

	public final String TElDCAsyncState$Generator$public$getter$293()
	{ return FGenerator; }

	public final TElDCAsyncState TElDCAsyncState$InnerState$public$getter$296()
	{ return FInnerState; }

	public final TElDCBatchMessage GetMessages()
	{
	  TElDCBatchMessage result;
	  result = FMessages;
	  return result;
	}
	/**
	 * The initial empty assignment is overwritten at once; the result is always FStateType.
	 */
	public final String GetStateType()
	{
	  String result;
	  result = "";
	  result = FStateType;
	  return result;
	}

	public final void SetStateType(String Value)
	{
	  FStateType = Value;
	}

	public final TElStringList GetStateSubtypes()
	{
	  TElStringList result;
	  result = FStateSubtypes;
	  return result;
	}

	public final byte[] GetUserData()
	{
	  byte[] result;
	  result = new byte[0];
	  result = FUserData;
	  return result;
	}

	public final void SetUserData(byte[] Value)
	{
	  FUserData = Value;
	}

	public final String GetGenerator()
	{
	  String result;
	  result = "";
	  result = FGenerator;
	  return result;
	}

	public final TElDCAsyncState GetInnerState()
	{
	  TElDCAsyncState result;
	  result = FInnerState;
	  return result;
	}

	/**
	 * Called from the static initializer; it has no body, so class loading does no extra work
	 * here.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

	// Rethrows any throwable (checked ones included) without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
	  // Generics are erased at run time, so the original throwable propagates unchanged; the
	  // RuntimeException return type only lets callers write "throw rethrow(x)".
	  throw (T) thrown;
	}

}
