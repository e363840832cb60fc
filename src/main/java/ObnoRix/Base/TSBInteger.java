package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * An integer passed by reference: the callee writes the result into Value. The static members
 * stand for the record's operators (conversion from and to int, comparison, arithmetic).
 */
public class TSBInteger extends FpcBaseRecordType
{
    public int Value;

    public TSBInteger()
    {
    }

    /** Copies this value into dest, so the caller's holder sees it. */
    public final void fpcDeepCopy(TSBInteger dest)
    {
        dest.Value = Value;
    }

    public static TSBInteger assign(int value)
    {
        TSBInteger result = new TSBInteger();
        result.Value = value;
        return result;
    }

    public static int assign(TSBInteger value)
    {
        return value.Value;
    }

    public static boolean equal(TSBInteger left, int right)
    {
        return left.Value == right;
    }

    public static boolean not_equal(TSBInteger left, int right)
    {
        return left.Value != right;
    }

    public static boolean lower(TSBInteger left, int right)
    {
        return left.Value < right;
    }

    public static boolean lower_or_equal(TSBInteger left, int right)
    {
        return left.Value <= right;
    }

    public static boolean lower_or_equal(TSBInteger left, TSBInteger right)
    {
        return left.Value <= right.Value;
    }

    public static boolean greater(TSBInteger left, int right)
    {
        return left.Value > right;
    }

    public static boolean greater(TSBInteger left, TSBInteger right)
    {
        return left.Value > right.Value;
    }

    public static TSBInteger plus(TSBInteger left, TSBInteger right)
    {
        return assign(left.Value + right.Value);
    }

    public static TSBInteger minus(TSBInteger left, int right)
    {
        return assign(left.Value - right);
    }

    public static TSBInteger minus(int left, TSBInteger right)
    {
        return assign(left - right.Value);
    }
}
