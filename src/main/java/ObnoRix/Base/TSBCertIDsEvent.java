package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Hands the handler the issuer IDs (TElPKCS7FakedIssuer) of the certificates a message needs.
 */
public class TSBCertIDsEvent extends FpcBaseProcVarType
{
    public TSBCertIDsEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public TSBCertIDsEvent(TMethod Method)
    {
        super(Method);
    }

    public TSBCertIDsEvent()
    {
    }

    public final void invoke(TObject Sender, ArrayList CertIDs)
    {
        invokeObjectFunc(new Object[] { Sender, CertIDs });
    }
}
