/*
 * Wraps a notification handler bound through the base class. invoke boxes six arguments into an
 * array for invokeObjectFunc and discards the result.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Tells the handler that a CRL was retrieved from a location.
 */
public class TSBCRLRetrievedEvent extends FpcBaseProcVarType
{
    public TSBCRLRetrievedEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public TSBCRLRetrievedEvent(TMethod Method)
    {
        super(Method);
    }

    public TSBCRLRetrievedEvent()
    {
    }

    public final void invoke(TObject Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate, TSBGeneralName NameType, String Location, TElCertificateRevocationList CRL)
    {
        // The order is the checked certificate, its issuer, the source's name type and location,
        // and then the CRL itself, as the handler declares them.
        invokeObjectFunc(new Object[] { Sender, Certificate, CACertificate, NameType, Location, CRL });
    }
}
