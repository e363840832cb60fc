package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Asks the handler for CRLs to check Certificate; it returns a CRL storage or null.
 */
public class TSBCRLNeededEvent extends FpcBaseProcVarType
{
    public TSBCRLNeededEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public TSBCRLNeededEvent(TMethod Method)
    {
        super(Method);
    }

    public TSBCRLNeededEvent()
    {
    }

    public final TElCustomCRLStorage invoke(TObject Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate)
    {
        return (TElCustomCRLStorage) invokeObjectFunc(new Object[] { Sender, Certificate, CACertificate });
    }
}
