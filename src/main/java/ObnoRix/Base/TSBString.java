package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * A string passed by reference: the callee writes the result into Value. The static assign
 * members stand for the record's conversions from and to String.
 */
public class TSBString extends FpcBaseRecordType
{
    public String Value = "";

    public TSBString()
    {
    }

    /** Resets the holder to the empty string, as a fresh record. */
    public final void fpcInitializeRec()
    {
        Value = "";
    }

    /** Copies this value into dest, so the caller's holder sees it. */
    public final void fpcDeepCopy(TSBString dest)
    {
        dest.Value = Value;
    }

    public static TSBString assign(String value)
    {
        TSBString result = new TSBString();
        result.Value = value;
        return result;
    }

    public static String assign(TSBString value)
    {
        return value.Value;
    }
}
