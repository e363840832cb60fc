/*
 * Holds a handler that is told a CRL was used. invoke passes the sender, the certificate, its CA
 * certificate and the CRL to invokeObjectFunc as one array.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Tells the handler that a CRL was used to check a certificate.
 */
public class TSBAfterCRLUseEvent extends FpcBaseProcVarType
{
    public TSBAfterCRLUseEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        // Binds by the handler's instance, method name and argument types.
        super(Instance, MethodName, ArgTypes);
    }

    public TSBAfterCRLUseEvent(TMethod Method)
    {
        super(Method);
    }

    public TSBAfterCRLUseEvent()
    {
    }

    public final void invoke(TObject Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate, TElCertificateRevocationList CRL)
    {
        invokeObjectFunc(new Object[] { Sender, Certificate, CACertificate, CRL });
    }
}
