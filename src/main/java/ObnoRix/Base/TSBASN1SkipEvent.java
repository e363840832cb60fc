package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Asks the handler to skip Count[0] bytes of ASN.1 input; the handler sets the count actually skipped.
 */
public class TSBASN1SkipEvent extends FpcBaseProcVarType
{
    public TSBASN1SkipEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public TSBASN1SkipEvent(TMethod Method)
    {
        super(Method);
    }

    public TSBASN1SkipEvent()
    {
    }

    public final void invoke(TObject Sender, long[] Count)
    {
        invokeObjectFunc(new Object[] { Sender, Count });
    }
}
