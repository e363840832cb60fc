/*
 * Holds a handler for ASN.1 tag headers, bound by instance and method name, from a TMethod, or
 * left unbound. invoke passes the tag ID, content length, header length and undefined-length flag
 * on to it.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Reports the header of an ASN.1 tag before its content is read.
 */
public class TSBASN1TagHeaderEvent extends FpcBaseProcVarType
{
    public TSBASN1TagHeaderEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public TSBASN1TagHeaderEvent(TMethod Method)
    {
        super(Method);
    }

    public TSBASN1TagHeaderEvent()
    {
    }

    public final void invoke(TObject Sender, byte TagID, long TagLen, int HeaderLen, boolean UndefLen)
    {
        // The primitive arguments are boxed into the Object array in this order.
        invokeObjectFunc(new Object[] { Sender, TagID, TagLen, HeaderLen, UndefLen });
    }
}
