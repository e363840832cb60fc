/*
 * Maps message type IDs to message classes. The constructor registers six default classes in
 * order. CreateInstance reads "MessageType" from a node and compares it, ignoring case, with each
 * registered class's type ID in registration order. The first match is created through that
 * class's Create and loaded from the node. With no match it returns a TElDCUnsupportedMessage. The
 * stream overload first parses the stream into a temporary node.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElDCMessageFactory extends TObject
{
	/**
	 * Registration order decides which class wins when two share a type ID; duplicates are
	 * allowed.
	 */
	protected ArrayList FRegisteredClasses = new ArrayList();
	
	final protected void RegisterDefaultMessageClasses()
	{
		RegisterClass(TElDCBaseMessage.class);
		RegisterClass(TElDCOperationRequestMessage.class);
		RegisterClass(TElDCOperationResponseMessage.class);
		RegisterClass(TElDCBatchMessage.class);
		RegisterClass(TElDCUnsupportedMessage.class);
		RegisterClass(TElDCErrorMessage.class);
	}
	
	public TElDCMessageFactory()
	{
		RegisterDefaultMessageClasses();
	}
	
	@Override
	public void Destroy()
	{
		Object[] Ref = new Object[1];
		Ref[0] = FRegisteredClasses;
		SBUtils.FreeAndNil(Ref);
		FRegisteredClasses = (ArrayList) (Ref[0]);
		super.Destroy();
	}
	
	final public TElDCBaseMessage CreateInstance(TElStream Stream, TElDCEncoding Encoding)
	{
		TElDCBaseMessage result = null;
		TElDCNode Node = null;
		Node = new TElDCNode();
		try 
		{
			Node.LoadFromStream(Stream, 0, Encoding);
			result = CreateInstance(Node);
		}
		finally 
		{
			{
				Object[] Ref = new Object[1];
				Ref[0] = Node;
				// The temporary node is freed even when parsing or loading throws.
				SBUtils.FreeAndNil(Ref);
				Node = (TElDCNode) (Ref[0]);
			}
		}
		return result;
	}
	
	final public TElDCBaseMessage CreateInstance(TElDCNode Node)
	{
		TElDCBaseMessage result = null;
		String Tp = "";
		int I = 0;
		
		Class< ? extends TElDCBaseMessage > Cls = null;
		result = null;
		Tp = Node.ReadString("MessageType", "", true);
		{
			// for-loop goes from BeforeStart to AfterStop
			int AfterStop = FRegisteredClasses.GetCount() - 1;
			int BeforeStart = 0;
			I = BeforeStart - 1;
			if (AfterStop > I)
			{
				while (true)
				{
					I++;
					Cls = (Class< ? extends TElDCBaseMessage>) FRegisteredClasses.GetElementByIndex(I);
					// Both sides are lowercased first, so a node type "message.batch" matches the
					// ID "Message.Batch".
					if (SBUtils.CompareStr(SBStrUtils.LowerCase(TElDCBaseMessage.GetMessageTypeID(Cls)), SBStrUtils.LowerCase(Tp)) == 0)
					{
						result = TElDCBaseMessage.Create(Cls);
						result.LoadFromNode(Node);
						// Stops at the first match, so a class registered later with the same ID
						// is never reached.
						break;
					}
					if (!(AfterStop > I))
						break;
				};
			}
		}
		// With no match, or no registered classes, the result is an unsupported-message object,
		// never null.
		if (result == null)
			result = new TElDCUnsupportedMessage();
		return result;
	}
	
	final public void RegisterClass(Class< ? extends TElDCBaseMessage> Cls)
	{
		// Appends with no duplicate check; a class registered here loses to any earlier class that
		// has the same ID.
		FRegisteredClasses.Add(Cls);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
}
