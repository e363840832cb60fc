/*
 * Defines the message type identified as Message.Unsupported, which carries no data of its own.
 * Saving and loading add nothing to the node. Assign only checks the source type before handing
 * off to the base class, and Clone and Create produce fresh instances of this class.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElDCUnsupportedMessage extends TElDCBaseMessage
{

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Returns the fixed type identifier for this class and does not read clazz.
     */
    protected static String GetMessageTypeID__fpcvirtualclassmethod__(Class<? extends TElDCBaseMessage> clazz)
    {
        String result = "";
        result = "Message.Unsupported";
        return result;
    }

    /**
     * The class declares no fields, so there is nothing of its own to write.
     */
    @Override
    protected void CustomSaveToNode(TElDCNode Node)
    {
    }

    /**
     * Likewise there is nothing of its own to read back from the node.
     */
    @Override
    protected void CustomLoadFromNode(TElDCNode Node)
    {
    }

    public TElDCUnsupportedMessage()
    {

    }

    @Override
    public void Assign(TElDCBaseMessage Source)
    {
        try
        {
            // A source of any other message class is rejected before any state is copied.
            if (!(Source instanceof TElDCUnsupportedMessage))
            {
                throw new EElDCMessageError("Bad object type");
            }
            super.Assign(Source);
        }
        catch (Throwable undeclared)
        {
            // Errors from the check or from the base copy propagate unchanged.
            throw rethrow$(undeclared);
        }
    }

    @Override
    public TElDCBaseMessage Clone()
    {
        TElDCBaseMessage result;
        result = new TElDCUnsupportedMessage();
        // The copy has the same class as this message, so the type check in Assign passes.
        result.Assign(this);
        return result;
    }

    public TElDCUnsupportedMessage(TElDCBaseMessage OrigMessage)
    {
        super(OrigMessage);
    }

    protected static String GetMessageTypeID(Class<? extends TElDCBaseMessage> clazz)
    {
        String result = "";
        // Delegates to the base class lookup with clazz; the literal identifier is in the variant
        // above.
        result = TElDCBaseMessage.GetMessageTypeID(clazz);
        return result;
    }

    public static TElDCUnsupportedMessage Create__fpcvirtualclassmethod__(Class<? extends TElDCBaseMessage> clazz)
    {
        TElDCUnsupportedMessage result;
        result = new TElDCUnsupportedMessage();
        return result;
    }

    public static TElDCUnsupportedMessage Create(final Class<? extends TElDCBaseMessage>  clazz)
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

            public final TElDCUnsupportedMessage invoke()
            {
                TElDCUnsupportedMessage result;
                Object[] args = new Object[0];
                result = (TElDCUnsupportedMessage)invokeObjectFunc(args);
                return result;
            }
        }

        // resolve the class's virtual constructor by name and call it
        CreateVirtualProcVar procVar = new CreateVirtualProcVar();
        // Looks up the one-Class-parameter method Create__fpcvirtualclassmethod__ on clazz, copies
        // the binding into procVar and calls it without arguments.
        new CreateVirtualProcVar(clazz, "Create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(procVar);
        return procVar.invoke();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
    {
        // The unchecked cast is erased, so the same throwable object is thrown without being
        // wrapped.
        throw (T) thrown;
    }

}
