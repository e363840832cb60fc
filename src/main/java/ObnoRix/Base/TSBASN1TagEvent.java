package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Reports one parsed ASN.1 tag to its handler; the handler sets Valid[0] to false to stop the parse.
 */
public class TSBASN1TagEvent extends FpcBaseProcVarType
{
    public TSBASN1TagEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public TSBASN1TagEvent(TMethod Method)
    {
        super(Method);
    }

    public TSBASN1TagEvent()
    {
    }

    public final void invoke(TObject Sender, short TagType, boolean TagConstrained, byte[] Tag, int TagSize, long Size, byte[] Data, int BitRest, boolean[] Valid)
    {
        invokeObjectFunc(new Object[] { Sender, TagType, TagConstrained, Tag, TagSize, Size, Data, BitRest, Valid });
    }
}
