/*
 * Runs a method on its own Java Thread: each constructor wraps ThreadFunc in a TThreadMethod and
 * hands it to a new Thread. ThreadFunc calls the overridable Execute unless Terminate has already
 * set the volatile FTerminated flag, so a long Execute should poll that flag to stop early.
 * Priority is kept in FPriority and applied to the thread through SetPriority.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElThread extends TObject
{
	
	/**
	 * Calls a method as a function taking CreateSuspended and returning a TElThread. Create uses
	 * it to reach the static factory.
	 */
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
            super();
        }
		
		public final TElThread invoke(boolean CreateSuspended)
		{
			return (TElThread)this.invokeObjectFunc(new Object[] {CreateSuspended});
		}
	}

	boolean FFreeOnTerminate;
	volatile boolean FTerminated = false;
	Thread FThread;
	int FPriority = 5;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Any Throwable from Execute is caught and dropped, so a failure in Execute is never reported
	 * to the caller. Afterwards the thread interrupts itself.
	 */
	final void ThreadFunc() 
	{
		try
		{
			if (!TElThread$Terminated$public$getter$39())
			{
				try
				{
					this.Execute();
				}
				catch(Throwable e){
					
				}
			}
			FThread.interrupt();
		}
		finally
		{
			
		}
	}
	final void SetPriority(int Value) {
		if (FThread != null)
			FThread.setPriority(Value);
		FPriority = Value;
	}
	protected void Execute() 
	{
		
	}

	/**
	 * Invokes a copy of method directly on the calling thread.
	 */
	protected final void Synchronize(TThreadMethod method)
	{
		TThreadMethod AMethod;
		AMethod = new TThreadMethod();
		method.fpcDeepCopy(AMethod);
		AMethod.invoke();
	}
	/**
	 * Starts the thread at once, before any subclass constructor body has run.
	 */
	public TElThread() 
	{
		FThread = new Thread((TThreadMethod)new TThreadMethod(this, "ThreadFunc", new Class[] {}));
		FThread.start();
	}
	public TElThread(boolean CreateSuspended) 
	{
		FThread = new Thread((TThreadMethod)new TThreadMethod(this, "ThreadFunc", new Class[] {}));
		if (!CreateSuspended)
			FThread.start();
	}
	/**
	 * Starts a thread that is not alive, and resumes one that is.
	 */
	public final void Resume() {
		if (!FThread.isAlive())
			FThread.start();
		else
			FThread.resume();
	}
	public final void Terminate() {
		FTerminated = true;
	}
	/**
	 * Blocks until ThreadFunc returns. An interruption during join is thrown on unchanged, as an
	 * unchecked throw.
	 */
	public final void WaitFor()  {
		try 
		{
			FThread.join();
		}
		catch(Throwable e)
		{
			throw rethrow(e);
		}
	}
	public final boolean TElThread$FreeOnTerminate$public$getter$35() { return FFreeOnTerminate; }
	public final void TElThread$FreeOnTerminate$public$setter$36(boolean propValue) { FFreeOnTerminate = propValue;}
    public final boolean TElThread$Terminated$public$getter$39() { return FTerminated; }
    public final int TElThread$Priority$public$getter$42() { return FPriority; }
    public final void SBThreading$$43SetPriority$public(int Value) { SetPriority(Value); }
	public static TElThread Create__fpcvirtualclassmethod__(Class<? extends TElThread> c, boolean CreateSuspended) 
	{
		return new TElThread(CreateSuspended);
	}
    /**
     * Calls Create__fpcvirtualclassmethod__ with c and CreateSuspended through a CreateProcVar,
     * which constructs a plain TElThread.
     */
    public static TElThread Create(Class<? extends TElThread> c, boolean CreateSuspended)
    {
    	CreateProcVar procVar = new CreateProcVar();
    	new CreateProcVar(c, "Create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class}).fpcDeepCopy(procVar);
    	return procVar.invoke(CreateSuspended);
    }

	public static void fpc_init_typed_consts_helper()
	{
	}

	// rethrows any throwable, checked or not, without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
     
}
