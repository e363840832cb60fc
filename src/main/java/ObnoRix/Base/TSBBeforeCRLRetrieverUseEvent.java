/*
 * Typed wrapper around a handler method bound through the base class. invoke boxes its five
 * arguments into an array in the handler's parameter order and casts the result of
 * invokeObjectFunc to a CRL retriever.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Lets the handler pick the CRL retriever for a location; it returns the retriever or null.
 */
public class TSBBeforeCRLRetrieverUseEvent extends FpcBaseProcVarType
{
    public TSBBeforeCRLRetrieverUseEvent(Object Instance, String MethodName, Class[] ArgTypes)
    {
        super(Instance, MethodName, ArgTypes);
    }

    public TSBBeforeCRLRetrieverUseEvent(TMethod Method)
    {
        super(Method);
    }

    public TSBBeforeCRLRetrieverUseEvent()
    {
    }

    public final TElCustomCRLRetriever invoke(TObject Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate, TSBGeneralName NameType, String Location)
    {
        // A null result passes the cast unchanged. A result of any other type throws
        // ClassCastException.
        return (TElCustomCRLRetriever) invokeObjectFunc(new Object[] { Sender, Certificate, CACertificate, NameType, Location });
    }
}
