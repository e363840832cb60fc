package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Procedure variable comparing two items of a string list by index: negative, zero or positive.
 */
public class TStringListComparer extends FpcBaseProcVarType
{
    public TStringListComparer()
    {
    }

    public TStringListComparer(TMethod meth)
    {
        super(meth);
    }

    public TStringListComparer(Object inst, String methodName, Class[] argTypes)
    {
        super(inst, methodName, argTypes);
    }

    public final int invoke(TElStringList List, int Index1, int Index2)
    {
        return (Integer) invokeObjectFunc(new Object[] { List, Index1, Index2 });
    }
}
