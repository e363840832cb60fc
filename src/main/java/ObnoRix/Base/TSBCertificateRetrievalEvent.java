/*
 * Typed wrapper around a handler method bound through the base class. invoke boxes four arguments
 * in the handler's parameter order and casts the result of invokeObjectFunc to a certificate.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Asks the handler to fetch the certificate at URL; it returns the certificate or null.
 */
public class TSBCertificateRetrievalEvent extends FpcBaseProcVarType
{
    public TSBCertificateRetrievalEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public TSBCertificateRetrievalEvent(TMethod Method)
    {
        super(Method);
    }

    public TSBCertificateRetrievalEvent()
    {
    }

    public final TElX509Certificate invoke(TObject Sender, TElX509Certificate Certificate, TSBGeneralName NameType, String URL)
    {
        // A null result passes the cast. A result of another type throws ClassCastException.
        return (TElX509Certificate) invokeObjectFunc(new Object[] { Sender, Certificate, NameType, URL });
    }
}
