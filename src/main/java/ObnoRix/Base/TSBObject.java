package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * An object reference passed by reference: the callee writes the result into Value.
 */
public class TSBObject extends FpcBaseRecordType
{
    public Object Value;

    public TSBObject()
    {
    }

    /** Copies this reference into dest, so the caller's holder sees it. */
    public final void fpcDeepCopy(TSBObject dest)
    {
        dest.Value = Value;
    }

    public static TSBObject assign(Object value)
    {
        TSBObject result = new TSBObject();
        result.Value = value;
        return result;
    }
}
