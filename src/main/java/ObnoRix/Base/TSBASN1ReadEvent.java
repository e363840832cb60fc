package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Asks the handler for more ASN.1 input: it fills Buffer[0] and sets Size[0] to the bytes given (0 at the end).
 */
public class TSBASN1ReadEvent extends FpcBaseProcVarType
{
    public TSBASN1ReadEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public TSBASN1ReadEvent(TMethod Method)
    {
        super(Method);
    }

    public TSBASN1ReadEvent()
    {
    }

    public final void invoke(TObject Sender, byte[][] Buffer, int[] Size)
    {
        invokeObjectFunc(new Object[] { Sender, Buffer, Size });
    }
}
