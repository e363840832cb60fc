/*
 * Wraps a notification handler bound through the base class. invoke boxes five arguments for
 * invokeObjectFunc and discards the result, so the handler can only observe the failure.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Tells the handler that CRL retrieval from a location failed.
 */
public class TSBCertificateValidatorCRLErrorEvent extends FpcBaseProcVarType
{
    public TSBCertificateValidatorCRLErrorEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public TSBCertificateValidatorCRLErrorEvent(TMethod Method)
    {
        super(Method);
    }

    public TSBCertificateValidatorCRLErrorEvent()
    {
    }

    public final void invoke(TObject Sender, TElX509Certificate Certificate, String Location, TElCustomCRLRetriever Retriever, int ErrorCode)
    {
        // ErrorCode is autoboxed to Integer to fit the Object array. The element order must match
        // the handler's parameter list.
        invokeObjectFunc(new Object[] { Sender, Certificate, Location, Retriever, ErrorCode });
    }
}
