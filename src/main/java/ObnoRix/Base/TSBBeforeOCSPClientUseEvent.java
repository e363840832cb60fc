package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Lets the handler pick the OCSP client for a location; it returns the client or null.
 */
public class TSBBeforeOCSPClientUseEvent extends FpcBaseProcVarType
{
    public TSBBeforeOCSPClientUseEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public TSBBeforeOCSPClientUseEvent(TMethod Method)
    {
        super(Method);
    }

    public TSBBeforeOCSPClientUseEvent()
    {
    }

    public final TElOCSPClient invoke(TObject Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate, String OCSPLocation)
    {
        return (TElOCSPClient) invokeObjectFunc(new Object[] { Sender, Certificate, CACertificate, OCSPLocation });
    }
}
