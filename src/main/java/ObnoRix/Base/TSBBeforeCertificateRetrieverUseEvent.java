/*
 * Typed wrapper around a handler method bound through the base class. invoke boxes four arguments
 * into an array in the handler's parameter order and casts the result of invokeObjectFunc to a
 * certificate retriever.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Lets the handler pick the certificate retriever for a location; it returns the retriever or null.
 */
public class TSBBeforeCertificateRetrieverUseEvent extends FpcBaseProcVarType
{
    public TSBBeforeCertificateRetrieverUseEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public TSBBeforeCertificateRetrieverUseEvent(TMethod Method)
    {
        super(Method);
    }

    public TSBBeforeCertificateRetrieverUseEvent()
    {
    }

    public final TElCustomCertificateRetriever invoke(TObject Sender, TElX509Certificate Certificate, TSBGeneralName NameType, String Location)
    {
        // Null passes the cast unchanged. A result of another type throws ClassCastException.
        return (TElCustomCertificateRetriever) invokeObjectFunc(new Object[] { Sender, Certificate, NameType, Location });
    }
}
