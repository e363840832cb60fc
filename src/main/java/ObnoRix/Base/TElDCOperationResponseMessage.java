/*
 * Holds a reply that reports an operation kind, a byte result and a set of keys, and moves them to
 * and from a node tree. CustomSaveToNode writes three entries named Operation, OperationResult and
 * Keys, and CustomLoadFromNode reads the same names back into the fields. Assign and Clone copy
 * one message into another of the same type. The Create methods look up the
 * Create__fpcvirtualclassmethod__ method on a given class by name. Getters and setters hand out
 * the stored references directly rather than copies.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElDCOperationResponseMessage extends TElDCBaseMessage
{
    protected TSBDCOperation FOperation;
    /**
     * The getters, setters and Assign store and return this array by reference, so a caller that
     * changes it also changes every message sharing it.
     */
    protected byte[] FOperationResult;
    /**
     * This object is created in both constructors and released in Destroy. Assign and load refill
     * it in place instead of replacing it.
     */
    protected TElRelativeDistinguishedName FKeysRDN;

    static
    {
        fpc_init_typed_consts_helper();
    }

    protected static String GetMessageTypeID__fpcvirtualclassmethod__(Class<? extends TElDCBaseMessage> clazz)
    {
        String result = "";
        // Fixed type ID for this message class. The plain GetMessageTypeID below calls the base
        // class version instead of returning this value directly.
        result = "Message.OperationResponse";
        return result;
    }

    @Override
    protected void CustomSaveToNode(TElDCNode Node)
    {
        Node.AddNode("Operation", SBDC.OperationTypeToStr(FOperation));
        Node.AddNode("OperationResult", SBUtils.BinaryToString(FOperationResult));
        Node.AddNode("Keys", FKeysRDN, "Key");
    }

    @Override
    protected void CustomLoadFromNode(TElDCNode Node)
    {
        String OpStr = "";
        String SrcStr = "";

        // get operation
        OpStr = Node.ReadString("Operation", "Unknown", false);
        FOperation = SBDC.StrToOperationType(OpStr);

        // get operation result
        SrcStr = Node.ReadString("OperationResult", "", false);
        FOperationResult = SBEncoding.Base16DecodeString(SrcStr);

        // Clearing first means keys from an earlier load or Assign are not kept next to the ones
        // read from this node.
        FKeysRDN.Clear();
        Node.ReadRDN("Keys", FKeysRDN, false);
    }

    public TElDCOperationResponseMessage()
    {
        FOperation = TSBDCOperation.dcUnknown;
        // A new message starts with an empty buffer rather than null, so saving it right away
        // still has a result to write.
        FOperationResult = SBUtils.EmptyBuffer();
        FKeysRDN = new TElRelativeDistinguishedName();
    }

    @Override
    public void Destroy()
    {
        {
            // FreeAndNil takes a one-element array so it can change the reference. Copying element
            // 0 back stores whatever it left in the field before the base class is torn down.
            Object[] __temp_obj = new Object[1];
            __temp_obj[0] = FKeysRDN;
            SBUtils.FreeAndNil(__temp_obj);
            FKeysRDN = (TElRelativeDistinguishedName)(__temp_obj[0]);
        }
        super.Destroy();
    }

    @Override
    public void Assign(TElDCBaseMessage Source)
    {
        try
        {
            // The type is checked before anything is copied, so a wrong source changes no fields
            // and ends in EElDCMessageError.
            if (!(Source instanceof TElDCOperationResponseMessage))
            {
                throw new EElDCMessageError("Bad object type");
            }
            super.Assign(Source);
            FOperation = ((TElDCOperationResponseMessage)Source).FOperation;
            // The byte array is shared, not copied, while the keys are copied into this message's
            // own RDN object.
            FOperationResult = ((TElDCOperationResponseMessage)Source).FOperationResult;
            FKeysRDN.Assign(((TElDCOperationResponseMessage)Source).FKeysRDN);
        }
        catch (Throwable undeclared)
        {
            // Any Throwable, including checked ones, leaves unchanged and without a declaration
            // through rethrow$.
            throw rethrow$(undeclared);
        }
    }

    @Override
    public TElDCBaseMessage Clone()
    {
        TElDCBaseMessage result;
        result = new TElDCOperationResponseMessage();
        // Assign's type check always passes here because the source is this, so the copy takes
        // base state, operation, result and keys.
        result.Assign(this);
        return result;
    }

    public final TSBDCOperation TElDCOperationResponseMessage$Operation$public$getter$195()
    {
        TSBDCOperation result;
        result = FOperation;
        return result;
    }

    public final void TElDCOperationResponseMessage$Operation$public$setter$196(TSBDCOperation newValue)
    {
        FOperation = newValue;
    }

    public final byte[] TElDCOperationResponseMessage$OperationResult$public$getter$199()
    {
        byte[] result = new byte[0];
        result = FOperationResult;
        return result;
    }

    public final void TElDCOperationResponseMessage$OperationResult$public$setter$200(byte[] newValue)
    {
        FOperationResult = newValue;
    }

    public final TElRelativeDistinguishedName TElDCOperationResponseMessage$KeysRDN$public$getter$203()
    {
        TElRelativeDistinguishedName result;
        result = FKeysRDN;
        return result;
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

    public final byte[] GetOperationResult()
    {
        byte[] result = new byte[0];
        result = FOperationResult;
        return result;
    }

    public final void SetOperationResult(byte[] Value)
    {
        FOperationResult = Value;
    }

    public final TElRelativeDistinguishedName GetKeysRDN()
    {
        TElRelativeDistinguishedName result;
        result = FKeysRDN;
        return result;
    }

    public TElDCOperationResponseMessage(TElDCBaseMessage OrigMessage)
    {
        super(OrigMessage);
        // Only the RDN is set up here; the operation and result fields get no value in this
        // constructor.
        FKeysRDN = new TElRelativeDistinguishedName();
    }

    protected static String GetMessageTypeID(Class<? extends TElDCBaseMessage> clazz)
    {
        String result = "";
        result = TElDCBaseMessage.GetMessageTypeID(clazz);
        return result;
    }

    public static TElDCOperationResponseMessage Create__fpcvirtualclassmethod__(Class<? extends TElDCBaseMessage> clazz)
    {
        TElDCOperationResponseMessage result;
        result = new TElDCOperationResponseMessage();
        return result;
    }

    public static TElDCOperationResponseMessage Create(final Class<? extends TElDCBaseMessage>  clazz)
    {
        class CreateVirtualProcVar extends FpcBaseProcVarType
        {
            public CreateVirtualProcVar(Object inst, String methodName, Class[] argTypes)
            {
                super(inst, methodName, argTypes);
            }

            public CreateVirtualProcVar(TMethod meth)
            {
                super(meth);
            }

            public CreateVirtualProcVar()
            {
            }

            public final TElDCOperationResponseMessage invoke()
            {
                TElDCOperationResponseMessage result;
                Object[] args = new Object[0];
                result = (TElDCOperationResponseMessage)invokeObjectFunc(args);
                return result;
            }
        }

        // resolve the class's virtual constructor by name and call it
        CreateVirtualProcVar procVar = new CreateVirtualProcVar();
        // The bound method is copied into procVar, and invoke then calls it with no arguments and
        // casts the result to this class.
        new CreateVirtualProcVar(clazz, "Create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(procVar);
        return procVar.invoke();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
    {
        // The unchecked cast to T lets a checked exception pass through methods that do not
        // declare it; the declared return value is never produced.
        throw (T) thrown;
    }

}
