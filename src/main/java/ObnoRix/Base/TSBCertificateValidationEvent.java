/*
 * Wraps a handler bound through the base class. invoke boxes four arguments for invokeObjectFunc
 * and drops its return value, so results travel back only through the Params object.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Asks the handler to validate a certificate; it reports through Params.
 */
public class TSBCertificateValidationEvent extends FpcBaseProcVarType
{
    /**
     * Binds by instance, method name and parameter types. ArgTypes should list the four parameter
     * types of invoke in the same order.
     */
    public TSBCertificateValidationEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public TSBCertificateValidationEvent(TMethod Method)
    {
        super(Method);
    }

    public TSBCertificateValidationEvent()
    {
    }

    public final void invoke(TObject Sender, TElX509Certificate Certificate, TElCustomCertStorage AdditionalCertificates, TElCertificateValidationEventParams Params)
    {
        invokeObjectFunc(new Object[] { Sender, Certificate, AdditionalCertificates, Params });
    }
}
