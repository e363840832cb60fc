/*
 * Wraps a notification handler bound through the base class. invoke boxes five arguments for
 * invokeObjectFunc and discards the result, so the handler can only observe the failure.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Tells the handler that an OCSP request to a location failed.
 */
public class TSBCertificateValidatorOCSPErrorEvent extends FpcBaseProcVarType
{
    public TSBCertificateValidatorOCSPErrorEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public TSBCertificateValidatorOCSPErrorEvent(TMethod Method)
    {
        super(Method);
    }

    public TSBCertificateValidatorOCSPErrorEvent()
    {
    }

    public final void invoke(TObject Sender, TElX509Certificate Certificate, String Location, TElOCSPClient Client, int ErrorCode)
    {
        // ErrorCode is autoboxed to Integer to fit the Object array. The element order must match
        // the handler's parameter list.
        invokeObjectFunc(new Object[] { Sender, Certificate, Location, Client, ErrorCode });
    }
}
