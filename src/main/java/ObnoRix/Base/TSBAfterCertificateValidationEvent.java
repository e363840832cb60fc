package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Lets the handler review a validation result; it may change the validity, reason and whether validation goes on through Params.
 */
public class TSBAfterCertificateValidationEvent extends FpcBaseProcVarType
{
    public TSBAfterCertificateValidationEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public TSBAfterCertificateValidationEvent(TMethod Method)
    {
        super(Method);
    }

    public TSBAfterCertificateValidationEvent()
    {
    }

    public final void invoke(TObject Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate, TElAfterCertificateValidationEventParams Params)
    {
        invokeObjectFunc(new Object[] { Sender, Certificate, CACertificate, Params });
    }
}
