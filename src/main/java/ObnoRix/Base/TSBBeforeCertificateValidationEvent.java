/*
 * Wraps a notification handler bound through the base class. invoke passes Sender and the
 * certificate to invokeObjectFunc and discards whatever it returns.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Tells the handler that a certificate is about to be validated.
 */
public class TSBBeforeCertificateValidationEvent extends FpcBaseProcVarType
{
    public TSBBeforeCertificateValidationEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public TSBBeforeCertificateValidationEvent(TMethod Method)
    {
        super(Method);
    }

    public TSBBeforeCertificateValidationEvent()
    {
    }

    /**
     * The array order must follow the handler's parameter list: Sender first, then the
     * certificate.
     */
    public final void invoke(TObject Sender, TElX509Certificate Certificate)
    {
        invokeObjectFunc(new Object[] { Sender, Certificate });
    }
}
