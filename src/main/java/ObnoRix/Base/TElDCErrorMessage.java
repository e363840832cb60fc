/*
 * Carries an integer error code and a text message. Saving writes them as child nodes "Code" and
 * "ErrorMessage", and loading reads them back, with 0 and an empty string when a child is absent.
 * Two pairs of accessors, property-style and Get/Set, read and write the same two fields. Create
 * finds the factory method of the class passed in by reflection, through a proc-var wrapper.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElDCErrorMessage extends TElDCBaseMessage
{
	protected int FCode;
	protected String FErrorMessage;
	
	protected static String GetMessageTypeID__fpcvirtualclassmethod__(Class< ? extends TElDCBaseMessage> Self)
	{
		String result = "";
		result = new String("Message.Error");
		return result;
	}
	
	@Override
	protected void CustomSaveToNode(TElDCNode Node)
	{
		Node.AddNode("Code", FCode);
		Node.AddNode("ErrorMessage", FErrorMessage);
	}
	
	@Override
	protected void CustomLoadFromNode(TElDCNode Node)
	{
		// A missing "Code" gives 0 and a missing "ErrorMessage" gives an empty string, the same
		// values the constructor sets.
		FCode = Node.ReadInteger("Code", 0, false);
		FErrorMessage = Node.ReadString("ErrorMessage", "", false);
	}
	
	public TElDCErrorMessage()
	{
		// The starting values match the load defaults, so a new message and one loaded from an
		// empty node agree.
		FCode = 0;
		FErrorMessage = SBStrUtils.EmptyString;
	}
	
	@Override
	public void Assign(TElDCBaseMessage Source)
	{
		try
		{
			// Any source that is not an error message is rejected with EElDCMessageError, rethrown
			// unchanged by the catch.
			if (!(Source instanceof TElDCErrorMessage))
				throw new EElDCMessageError("Bad object type");
			super.Assign(Source);
		}
		catch (Throwable Undeclared)
		{
			throw rethrow(Undeclared);
		}
	}
	
	@Override
	public TElDCBaseMessage Clone()
	{
		TElDCBaseMessage result = null;
		// Clone builds a default error message and lets Assign fill it.
		result = new TElDCErrorMessage();
		result.Assign(this);
		return result;
	}
	
	/**
	 * Property-style getter over the same field that GetCode reads.
	 */
	final public int TElDCErrorMessage$Code$public$getter$91()
	{
		return FCode;
	}
	
	final public void TElDCErrorMessage$Code$public$setter$92(int NewValue)
	{
		FCode = NewValue;
	}
	
	/**
	 * Property-style getter over the same field that GetErrorMessage reads.
	 */
	final public String TElDCErrorMessage$ErrorMessage$public$getter$95()
	{
		String result = "";
		result = FErrorMessage;
		return result;
	}
	
	final public void TElDCErrorMessage$ErrorMessage$public$setter$96(String NewValue)
	{
		FErrorMessage = NewValue;
	}
	
	final public int GetCode()
	{
		int result = 0;
		result = FCode;
		return result;
	}
	
	final public void SetCode(int Value)
	{
		FCode = Value;
	}
	
	final public String GetErrorMessage()
	{
		String result = "";
		result = FErrorMessage;
		return result;
	}
	
	final public void SetErrorMessage(String Value)
	{
		FErrorMessage = Value;
	}
	
	public TElDCErrorMessage(TElDCBaseMessage OrigMessage)
	{
		super(OrigMessage);
	}
	
	protected static String GetMessageTypeID(Class< ? extends TElDCBaseMessage> Tp)
	{
		String result = "";
		result = TElDCBaseMessage.GetMessageTypeID(Tp);
		return result;
	}
	
	public static TElDCErrorMessage Create__fpcvirtualclassmethod__(Class< ? extends TElDCBaseMessage> Self)
	{
		TElDCErrorMessage result = new TElDCErrorMessage();
		return result;
	}
	
	// dispatches to Create__fpcvirtualclassmethod__ of the given class
	public static TElDCErrorMessage Create(Class< ? extends TElDCBaseMessage> Self)
	{
		VirtualCreateProcVar Pv = new VirtualCreateProcVar();
		Class[] ArgTypes = new Class[1];
		ArgTypes[0] = Class.class;
		// Binds to Create__fpcvirtualclassmethod__ on the class passed as Self, so a subclass's
		// version runs, then invokes it and casts the result.
		new VirtualCreateProcVar(Self, "Create__fpcvirtualclassmethod__", ArgTypes).fpcDeepCopy(Pv);
		TElDCErrorMessage result = Pv.invoke();
		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	// rethrows checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException rethrow(Throwable Thrown) throws T
	{
		// The unchecked cast lets checked exceptions propagate without being declared.
		throw (T) Thrown;
	}
	
	/**
	 * Wraps a reflective method reference; invoke calls it with no arguments and casts the object
	 * it returns.
	 */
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
		
		public final TElDCErrorMessage invoke()
		{
			Object[] Args = new Object[0];
			TElDCErrorMessage result = (TElDCErrorMessage) invokeObjectFunc(Args);
			return result;
		}
	}
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
}
