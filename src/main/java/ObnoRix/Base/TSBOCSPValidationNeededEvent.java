package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Asks the handler to answer the OCSP request in Request (for URL): it writes the encoded reply to Reply and returns true on success.
 */
public class TSBOCSPValidationNeededEvent extends FpcBaseProcVarType
{
    public TSBOCSPValidationNeededEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public TSBOCSPValidationNeededEvent(TMethod Method)
    {
        super(Method);
    }

    public TSBOCSPValidationNeededEvent()
    {
    }

    public final boolean invoke(TObject Sender, String URL, TElStream Request, TElStream Reply)
    {
        return (Boolean) invokeObjectFunc(new Object[] { Sender, URL, Request, Reply });
    }
}
