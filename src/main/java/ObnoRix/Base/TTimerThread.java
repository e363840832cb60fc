/*
 * Runs a timer on its own thread. Execute sleeps in steps of FTimerStep milliseconds, adds each
 * step to FCounter, and fires OnTimer once the counter passes FInterval, then resets it. While
 * disabled, it polls every 500 ms without counting. Setting TerminateNow ends the loop, after
 * which OnFinish runs if it is assigned. Event properties are stored and returned as deep copies,
 * and Create builds an instance through a named class method of a given class.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TTimerThread extends TElThread
{

    protected final void DoTimer()
    {
        if (FOnTimer.method.code != null)
        {
            FOnTimer.invoke(this);
        }
    }

    protected final void SetInterval(int Interval)
    {
        FInterval = Interval;
    }

    protected final void SetEnabled(boolean Value)
    {
        FEnabled = Value;
    }

    protected final boolean GetEnabled()
    {
        return FEnabled;
    }

    public TTimerThread()
    {
	    super(true);
	    FOnTimer = new TNotifyEvent();
	    FOnFinish = new TNotifyEvent();
	    FInterval = 1000;
	    FCounter = 0;
	    FTimerStep = 100;
	    FTerminate = false;
	    FEnabled = true;
    }

    @Override
	public void Destroy()
    {
    	// Clearing FEnabled first keeps Execute in its 500 ms polling branch instead of firing
    	// OnTimer during teardown.
    	FEnabled = false;
    	super.Destroy();
    }

    @Override
    public void Execute()
    {
	    try
	    {
	    	// Example with the defaults, step 100 and interval 1000: the counter reaches 1000
	    	// after ten steps, and 1000 < 1000 is false, so OnTimer first fires at 1100 ms and the
	    	// count restarts from zero.
	    	while (!TTimerThread$TerminateNow$public$getter$27())
	    	{
	    		// FCounter keeps its value while disabled, so counting resumes where it stopped.
	    		if (!FEnabled)
	    		{
	    			java.lang.Thread.sleep((long)500);
	    			continue;
	    		}
	    		
	    		java.lang.Thread.sleep(FTimerStep);
		        FCounter += FTimerStep;
		        if (FInterval < FCounter)
		        {
		        	DoTimer();
		        	FCounter = 0;
		        }
	    	}
	    	
	    	if (FOnFinish.method.code != null)
	    		FOnFinish.invoke(this);
	    }
	    catch (Throwable E)
	    {
	    	// rethrow never returns; the throw only satisfies the compiler, and checked exceptions
	    	// such as InterruptedException leave Execute unwrapped.
	    	throw rethrow(E);
	    }
    }

    TNotifyEvent FOnTimer;
    long FCounter;
    TNotifyEvent FOnFinish;
    int FInterval;

    /**
     * Returns a copy, so changing the result does not change the stored event; the setter instead
     * copies into the existing FOnTimer object.
     */
    public final TNotifyEvent TTimerThread$OnTimer$public$getter$11()
    {
        TNotifyEvent result = new TNotifyEvent();
        FOnTimer.fpcDeepCopy(result);
        return result;
    }

    public final void TTimerThread$OnTimer$public$setter$12(TNotifyEvent newVal)
    {
        newVal.fpcDeepCopy(FOnTimer);
    }

    public final TNotifyEvent TTimerThread$OnFinish$public$getter$15()
    {
        TNotifyEvent result = new TNotifyEvent();
        FOnFinish.fpcDeepCopy(result);
        return result;
    }

    public final void TTimerThread$OnFinish$public$setter$16(TNotifyEvent newVal)
    {
        newVal.fpcDeepCopy(FOnFinish);
    }

    public final int TTimerThread$Interval$public$getter$19()
    {
        return FInterval;
    }

    public final void SBTimer$$20SetInterval$public(int Interval)
    {
        SetInterval(Interval);
    }

    int FTimerStep;
    public final int TTimerThread$TimerStep$public$getter$23()
    {
        return FTimerStep;
    }

    public final void TTimerThread$TimerStep$public$setter$24(int newVal)
    {
        FTimerStep = newVal;
    }

    volatile boolean FTerminate;
    public final boolean TTimerThread$TerminateNow$public$getter$27()
    {
        return FTerminate;
    }

    public final void TTimerThread$TerminateNow$public$setter$28(boolean newVal)
    {
        FTerminate = newVal;
    }

    boolean FEnabled;
    public final boolean SBTimer$$31GetEnabled$public()
    {
        return GetEnabled();
    }

    public final void SBTimer$$32SetEnabled$public(boolean Value)
    {
        SetEnabled(Value);
    }

    /**
     * Sets only the two events. FInterval, FTimerStep and FCounter stay zero and FEnabled stays
     * false, so Execute only polls until SetEnabled(true) and a nonzero TimerStep are set.
     */
    public TTimerThread(boolean CreateSuspended)
    {
        super(CreateSuspended);
        FOnTimer = new TNotifyEvent();
        FOnFinish = new TNotifyEvent();
    }

    public static TTimerThread Create__fpcvirtualclassmethod__(Class<? extends TElThread> c, boolean CreateSuspended)
    {
        return new TTimerThread(CreateSuspended);
    }

    // Dispatches to Create__fpcvirtualclassmethod__ of the given class through reflection
    public static TTimerThread Create(Class<? extends TElThread> c, boolean CreateSuspended)
    {
        CreateProcVar pv = new CreateProcVar();
        Class[] argTypes = new Class[2];
        argTypes[0] = Class.class;
        argTypes[1] = boolean.class;
        // The proc var is bound to the method named Create__fpcvirtualclassmethod__ on c, with
        // Class and boolean parameter types, and is copied into pv.
        new CreateProcVar(c, "Create__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(pv);
        return pv.invoke(CreateSuspended);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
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

        public final TTimerThread invoke(boolean CreateSuspended)
        {
            Object[] args = new Object[1];
            args[0] = CreateSuspended;
            return (TTimerThread) invokeObjectFunc(args);
        }
    }

    static {
    	fpc_init_typed_consts_helper();
	}
}
