/*
 * Runs a resource garbage collector's work loop on its own thread. The collector-taking
 * constructor creates the thread suspended at priority 2 and stores the collector, and Execute
 * hands control to that collector's ThreadProc. The other constructors and the reflective Create
 * path build instances without a collector.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class TResGarbColThread extends TElThread
{
    protected TResourceGarbageCollector fResourceGarbageCollector;

    static {
        fpc_init_typed_consts_helper();
    }

    public TResGarbColThread(TResourceGarbageCollector AResourceGarbageCollector)
    {
        // The thread is created suspended, so the loop cannot start before the collector field
        // below is assigned; it runs only after the owner calls Resume.
        super(true);
        SBThreading$$43SetPriority$public(2);
        fResourceGarbageCollector = AResourceGarbageCollector;
    }

    @Override
    public void Execute()
    {
        // Returns only when ThreadProc sees the collector's terminate flag, which ends the thread.
        fResourceGarbageCollector.ThreadProc();
    }

    public TResGarbColThread()
    {
    }

    public TResGarbColThread(boolean CreateSuspended)
    {
        super(CreateSuspended);
    }

    /**
     * Ignores c and always builds a TResGarbColThread with no collector set.
     */
    public static TResGarbColThread Create__fpcvirtualclassmethod__(Class<? extends TElThread> c, boolean CreateSuspended)
    {
        return new TResGarbColThread(CreateSuspended);
    }

    // Dispatches to Create__fpcvirtualclassmethod__ of the given class through reflection
    public static TResGarbColThread Create(Class<? extends TElThread> c, boolean CreateSuspended)
    {
        CreateProcVar pv = new CreateProcVar();
        Class[] argTypes = new Class[2];
        argTypes[0] = Class.class;
        argTypes[1] = boolean.class;
        new CreateProcVar(c, "Create__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(pv);
        return pv.invoke(CreateSuspended);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    private static final class CreateProcVar extends FpcBaseProcVarType
    {
        public CreateProcVar(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public CreateProcVar(TMethod meth)
        {
            super(meth);
        }

        public CreateProcVar()
        {
        }

        public final TResGarbColThread invoke(boolean CreateSuspended)
        {
            Object[] args = new Object[1];
            args[0] = CreateSuspended;
            return (TResGarbColThread) invokeObjectFunc(args);
        }
    }
}
