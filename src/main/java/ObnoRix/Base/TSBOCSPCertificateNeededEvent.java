package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Asks the handler for the certificate to sign an OCSP request with; it returns the certificate or null.
 */
public class TSBOCSPCertificateNeededEvent extends FpcBaseProcVarType
{
    public TSBOCSPCertificateNeededEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public TSBOCSPCertificateNeededEvent(TMethod Method)
    {
        super(Method);
    }

    public TSBOCSPCertificateNeededEvent()
    {
    }

    public final TElX509Certificate invoke(TObject Sender)
    {
        return (TElX509Certificate) invokeObjectFunc(new Object[] { Sender });
    }
}
