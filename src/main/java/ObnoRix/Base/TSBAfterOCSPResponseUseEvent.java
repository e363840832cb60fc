/*
 * Holds a handler that is told an OCSP response was used. invoke passes the sender, the
 * certificate, its CA certificate and the response to invokeObjectFunc as one array.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Tells the handler that an OCSP response was used to check a certificate.
 */
public class TSBAfterOCSPResponseUseEvent extends FpcBaseProcVarType
{
    public TSBAfterOCSPResponseUseEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        // Binds by the handler's instance, method name and argument types.
        super(Instance, MethodName, ArgTypes);
    }

    public TSBAfterOCSPResponseUseEvent(TMethod Method)
    {
        super(Method);
    }

    public TSBAfterOCSPResponseUseEvent()
    {
    }

    public final void invoke(TObject Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate, TElOCSPResponse Response)
    {
        invokeObjectFunc(new Object[] { Sender, Certificate, CACertificate, Response });
    }
}
