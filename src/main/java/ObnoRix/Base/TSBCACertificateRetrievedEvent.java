/*
 * Wraps a notification handler bound through the base class. invoke boxes five arguments into an
 * array for invokeObjectFunc and discards the result.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Tells the handler that an issuer certificate was retrieved from a location.
 */
public class TSBCACertificateRetrievedEvent extends FpcBaseProcVarType
{
    public TSBCACertificateRetrievedEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public TSBCACertificateRetrievedEvent(TMethod Method)
    {
        super(Method);
    }

    public TSBCACertificateRetrievedEvent()
    {
    }

    public final void invoke(TObject Sender, TElX509Certificate Certificate, TSBGeneralName NameType, String Location, TElX509Certificate CACertificate)
    {
        // The retrieved issuer comes last, after the certificate it was fetched for and the
        // source's name type and location, matching the handler's parameter order.
        invokeObjectFunc(new Object[] { Sender, Certificate, NameType, Location, CACertificate });
    }
}
