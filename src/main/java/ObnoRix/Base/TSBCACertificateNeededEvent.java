package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Asks the handler for the issuer certificate of Certificate; it returns the certificate or null.
 */
public class TSBCACertificateNeededEvent extends FpcBaseProcVarType
{
    public TSBCACertificateNeededEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public TSBCACertificateNeededEvent(TMethod Method)
    {
        super(Method);
    }

    public TSBCACertificateNeededEvent()
    {
    }

    public final TElX509Certificate invoke(TObject Sender, TElX509Certificate Certificate)
    {
        return (TElX509Certificate) invokeObjectFunc(new Object[] { Sender, Certificate });
    }
}
