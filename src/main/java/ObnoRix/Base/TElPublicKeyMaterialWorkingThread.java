/*
 * Generates key material on a background thread for an owning TElPublicKeyMaterial and reports the
 * outcome back to that owner. Execute picks the owner's generation call from the owner's type and
 * QBits, records whether it succeeded or the exception message, then calls OnThreadTerminate on
 * the owner. The owner-taking constructor creates the thread suspended, so Bits and QBits can be
 * set through the setters before it runs.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

class TElPublicKeyMaterialWorkingThread extends TElThread 
{

	boolean FSuccess;
	int FBits;
	int FQBits;
	String FErrorMessage;
	TElPublicKeyMaterial FOwner;
	
	// Returns whether the thread has been asked to terminate.
	final boolean ProgressHandler(long Total, long Current, TObject Data)
	{
		boolean result = TElThread$Terminated$public$getter$39();
		return result;
	}

	@Override
	protected void Execute()
    {
        // Reset first so a run that throws leaves Success false.
        FSuccess = false;
        try
        {
            // The two-argument call is used only for a DSA owner with nonzero QBits: FBits 2048
            // and FQBits 256 take the DSA branch, while FQBits 0 falls back to the single-argument
            // call.
            if ((!(FOwner instanceof TElDSAKeyMaterial)) || (FQBits == 0))
            {
                FOwner.InternalGenerate(FBits);
            }
            else
            {
                ((TElDSAKeyMaterial )(FOwner)).InternalGenerate(FBits, FQBits);
            }
            FSuccess = true;
        }
        catch (Throwable E)
        {
            // Any Throwable ends up here, leaving FSuccess false; getMessage can return null.
            FErrorMessage = E.getMessage();
        }

        // Sits outside the try, so the owner is notified after both success and failure.
        FOwner.OnThreadTerminate(this);
    }

    public TElPublicKeyMaterialWorkingThread(boolean CreateSuspended)
    {
    	super(CreateSuspended);
        FSuccess = false;
        FBits = 0;
        FQBits = 0;
        FErrorMessage = "";
        FOwner = null;
    }

    public TElPublicKeyMaterialWorkingThread(TElPublicKeyMaterial Owner)
    {
        // Always suspended, unlike the other constructor, which takes the flag from the caller.
        super(true);
        FSuccess = false;
        FBits = 0;
        FQBits = 0;
        FErrorMessage = "";
        FOwner = Owner;
    }

    /**
     * Leaves every field at its Java default, so FErrorMessage is null rather than "".
     */
    public TElPublicKeyMaterialWorkingThread()
    {
		
	}

	public static TElPublicKeyMaterialWorkingThread Create__fpcvirtualclassmethod__(Class context, boolean CreateSuspended)
	{
		TElPublicKeyMaterialWorkingThread result =  new TElPublicKeyMaterialWorkingThread(CreateSuspended);
		return result;
	}

	public static TElPublicKeyMaterialWorkingThread Create(Class context, boolean CreateSuspended)
	{
		CreateProcType pv = new CreateProcType();
		((CreateProcType)new CreateProcType(context, "Create__fpcvirtualclassmethod__", new Class[] { Class.class, boolean.class } )).fpcDeepCopy(pv);
		TElPublicKeyMaterialWorkingThread result = pv.invoke(CreateSuspended);
		return result;
	}
	private static final class CreateProcType extends FpcBaseProcVarType
    {
		public CreateProcType(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		public CreateProcType(TMethod meth)
		{
			super(meth);
		}
		public CreateProcType()
		{
			
	    }

		public final TElPublicKeyMaterialWorkingThread invoke(boolean CreateSuspended)
		{
			TElPublicKeyMaterialWorkingThread result = (TElPublicKeyMaterialWorkingThread)invokeObjectFunc( new Object[]{ CreateSuspended });
			return result;
		}
    } 

	/**
	 * Meaningful only once Execute has returned.
	 */
	public final boolean TElPublicKeyMaterialWorkingThread$Success$public$getter$2442()
    {
		boolean result;
        result = FSuccess;
        return result;
    }

    public final int TElPublicKeyMaterialWorkingThread$Bits$public$getter$2445()
    {
    	int result;
        result = FBits;
        return result;
    }

    public final void TElPublicKeyMaterialWorkingThread$Bits$public$setter$2446(int value)
    {
        FBits = value;
    }

    public final int TElPublicKeyMaterialWorkingThread$QBits$public$getter$2449()
    {
    	int result;
        result = FQBits;
        return result;
    }

    public final void TElPublicKeyMaterialWorkingThread$QBits$public$setter$2450(int value)
    {
        FQBits = value;
    }

    public final String TElPublicKeyMaterialWorkingThread$ErrorMessage$public$getter$2453()
    {
        String result = "";
        result = FErrorMessage;
        return result;
    }

	public static void fpc_init_typed_consts_helper() 
	{
		
	}
	
	static 
	{
		// Runs the empty helper once, when the class is loaded.
		fpc_init_typed_consts_helper();
	}
}
