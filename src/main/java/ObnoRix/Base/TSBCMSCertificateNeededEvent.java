package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Asks the handler for the certificate that Lookup describes; it returns the certificate or null.
 */
public class TSBCMSCertificateNeededEvent extends FpcBaseProcVarType
{
    public TSBCMSCertificateNeededEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public TSBCMSCertificateNeededEvent(TMethod Method)
    {
        super(Method);
    }

    public TSBCMSCertificateNeededEvent()
    {
    }

    public final TElX509Certificate invoke(TObject Sender, TElCertificateLookup Lookup)
    {
        return (TElX509Certificate) invokeObjectFunc(new Object[] { Sender, Lookup });
    }
}
