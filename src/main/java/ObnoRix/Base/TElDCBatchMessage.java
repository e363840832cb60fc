/*
 * Holds an ordered list of other messages as one batch message. On save, each message writes
 * itself into its own child node named "BatchElement". On load, such children are rebuilt through
 * a message factory. Assign and Clone deep-copy the list by cloning each element. Add can store
 * either the caller's message or a clone of it.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElDCBatchMessage extends TElDCBaseMessage
{
	protected ArrayList FMessages;
	
	protected static String GetMessageTypeID__fpcvirtualclassmethod__(Class< ? extends TElDCBaseMessage> Self)
	{
		String result = "";
		result = new String("Message.Batch");
		return result;
	}
	
	@Override
	protected void CustomSaveToNode(TElDCNode Node)
	{
		int I = 0;
		int Idx = 0;
		{
			// for-loop goes from BeforeStart to AfterStop
			int AfterStop = FMessages.GetCount() - 1;
			int BeforeStart = 0;
			I = BeforeStart - 1;
			if (AfterStop > I)
			{
				while (true)
				{
					I++;
					Idx = Node.AddNode();
					Node.GetNode(Idx).TElDCNode$Name$public$setter$30("BatchElement");
					((TElDCBaseMessage) FMessages.GetElementByIndex(I)).SaveToNode(Node.GetNode(Idx));
					if (!(AfterStop > I))
						break;
				};
			}
		}
	}
	
	@Override
	protected void CustomLoadFromNode(TElDCNode Node)
	{
		TElDCBaseMessage Req = null;
		TElDCMessageFactory Fac = null;
		int I = 0;
		// Clearing first makes a load replace the current contents rather than append to them.
		Clear();
		Fac = new TElDCMessageFactory();
		try 
		{
			{
				// for-loop goes from BeforeStart to AfterStop
				int AfterStop = Node.GetNodeCount() - 1;
				int BeforeStart = 0;
				I = BeforeStart - 1;
				if (AfterStop > I)
				{
					while (true)
					{
						I++;
						// Child nodes with any other name are skipped without error.
						if (system.fpc_unicodestr_compare_equal(Node.GetNode(I).TElDCNode$Name$public$getter$29(), "BatchElement") == 0)
						{
							Req = Fac.CreateInstance(Node.GetNode(I));
							FMessages.Add(Req);
						}
						if (!(AfterStop > I))
							break;
					};
				}
			}
		}
		finally 
		{
			{
				Object[] Ref = new Object[1];
				Ref[0] = Fac;
				// The factory is released in the finally block even if creating a message throws.
				SBUtils.FreeAndNil(Ref);
				Fac = (TElDCMessageFactory) (Ref[0]);
			}
		}
	}
	
	final public TElDCBaseMessage GetMessage(int Index)
	{
		TElDCBaseMessage result = null;
		// The index goes straight to the list, with no range check here.
		result = (TElDCBaseMessage) FMessages.GetElementByIndex(Index);
		return result;
	}
	
	final public int GetCount()
	{
		int result = 0;
		result = FMessages.GetCount();
		return result;
	}
	
	public TElDCBatchMessage()
	{
		FMessages = new ArrayList();
	}
	
	@Override
	public void Destroy()
	{
		// The list is emptied before it is released.
		Clear();
		Object[] Ref = new Object[1];
		Ref[0] = FMessages;
		SBUtils.FreeAndNil(Ref);
		FMessages = (ArrayList) (Ref[0]);
		super.Destroy();
	}
	
	@Override
	public void Assign(TElDCBaseMessage Source)
	{
		int I = 0;
		try
		{
			// The type check runs before any state changes, so a rejected source leaves this batch
			// untouched.
			if (!(Source instanceof TElDCBatchMessage))
				throw new EElDCMessageError("Bad object type");
			super.Assign(Source);
			FMessages.clear();
			{
				// for-loop goes from BeforeStart to AfterStop
				int AfterStop = ((TElDCBatchMessage) Source).FMessages.GetCount() - 1;
				int BeforeStart = 0;
				I = BeforeStart - 1;
				if (AfterStop > I)
				{
					while (true)
					{
						I++;
						// Each element is cloned, so the two batches hold no shared message
						// objects.
						FMessages.Add(((TElDCBaseMessage) ((TElDCBatchMessage) Source).FMessages.GetElementByIndex(I)).Clone());
						if (!(AfterStop > I))
							break;
					};
				}
			}
		}
		catch (Throwable Undeclared)
		{
			// Rethrows the caught exception unchanged without wrapping it.
			throw rethrow(Undeclared);
		}
	}
	
	@Override
	public TElDCBaseMessage Clone()
	{
		TElDCBaseMessage result = null;
		// Starts from an empty batch and lets Assign copy the base state and clone every element.
		result = new TElDCBatchMessage();
		result.Assign(this);
		return result;
	}
	
	final public int Add(TElDCBaseMessage Message, boolean CreateCopy)
	{
		int result = 0;
		TElDCBaseMessage Req = null;
		// When CreateCopy is false, the caller's own object is stored, so later changes to it show
		// up inside the batch.
		if (!CreateCopy)
			Req = Message;
		else
		Req = Message.Clone();
		// Returns whatever the list's Add returns.
		result = FMessages.Add(Req);
		return result;
	}
	
	final public void Remove(int Index)
	{
		FMessages.RemoveAt(Index);
	}
	
	final public void Clear()
	{
		FMessages.clear();
	}
	
	public TElDCBatchMessage(TElDCBaseMessage OrigMessage)
	{
		super(OrigMessage);
		// The base constructor handles OrigMessage, and the list starts empty.
		FMessages = new ArrayList();
	}
	
	protected static String GetMessageTypeID(Class< ? extends TElDCBaseMessage> Tp)
	{
		String result = "";
		result = TElDCBaseMessage.GetMessageTypeID(Tp);
		return result;
	}
	
	public static TElDCBatchMessage Create__fpcvirtualclassmethod__(Class< ? extends TElDCBaseMessage> Self)
	{
		TElDCBatchMessage result = new TElDCBatchMessage();
		return result;
	}
	
	// dispatches to Create__fpcvirtualclassmethod__ of the given class
	public static TElDCBatchMessage Create(Class< ? extends TElDCBaseMessage> Self)
	{
		VirtualCreateProcVar Pv = new VirtualCreateProcVar();
		Class[] ArgTypes = new Class[1];
		ArgTypes[0] = Class.class;
		// Binds a proc var to Self's Create__fpcvirtualclassmethod__, whose one parameter is a
		// Class, copies it into Pv, then invokes it.
		new VirtualCreateProcVar(Self, "Create__fpcvirtualclassmethod__", ArgTypes).fpcDeepCopy(Pv);
		TElDCBatchMessage result = Pv.invoke();
		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	// rethrows checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException rethrow(Throwable Thrown) throws T
	{
		throw (T) Thrown;
	}
	
	private static final class VirtualCreateProcVar extends FpcBaseProcVarType
	{
		public VirtualCreateProcVar(Object Inst, String MethodName, Class[] ArgTypes)
		{
			super(Inst, MethodName, ArgTypes);
		}
		
		public VirtualCreateProcVar(TMethod Meth)
		{
			super(Meth);
		}
		
		public VirtualCreateProcVar()
		{
		}
		
		public final TElDCBatchMessage invoke()
		{
			Object[] Args = new Object[0];
			// The untyped result of the call is cast to TElDCBatchMessage.
			TElDCBatchMessage result = (TElDCBatchMessage) invokeObjectFunc(Args);
			return result;
		}
	}
	
	static 
	{
		// Runs the empty typed-constant helper when the class loads.
		fpc_init_typed_consts_helper();
	}
}
