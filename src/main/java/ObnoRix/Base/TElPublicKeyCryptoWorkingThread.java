/*
 * Runs one queued public-key operation on a background thread by calling into its owning
 * TElPublicKeyCrypto. Before running, the caller sets the operation, the stream-input flag and,
 * for stream work, the streams and byte counts through the property accessors. Execute chooses
 * between the owner's in-memory Internal* methods and their stream overloads by the operation
 * ordinal. It stores the verification result, the success flag or the exception message, then
 * hands itself back through FOwner.OnThreadTerminate. The static Create looks up a class's virtual
 * constructor method by name through a procedure-variable wrapper and calls it.
 */
package ObnoRix.Base;

import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

class TElPublicKeyCryptoWorkingThread extends TElThread 
{
	
	/**
	 * Set true only when the dispatched operation returns without throwing; reset at the start of
	 * each run.
	 */
	boolean FSuccess;

    public TElPublicKeyCryptoWorkingThread(boolean CreateSuspended) {
        super(CreateSuspended);
        // This constructor leaves FOwner null; it must be assigned before Execute runs, because
        // Execute calls into the owner on every path.
        FOwner = null;
        FInStream = null;
        FOutStream = null;
        FSigStream = null;
        FStreamInput = false;
        FSuccess = false;
        FErrorMessage = "";
    }

    public TElPublicKeyCryptoWorkingThread(TElPublicKeyCrypto Owner) {
        // Passes true so the thread is created suspended and runs only after it is resumed, once
        // the caller has set the operation and streams.
        super(true);
        FInStream = null;
        FOutStream = null;
        FSigStream = null;
        FStreamInput = false;
        FSuccess = false;
        FErrorMessage = "";
        FOwner = Owner;
    }

    TElPublicKeyCrypto FOwner;

    InputStream FInStream;
    OutputStream FOutStream;
    InputStream FSigStream;

    int FCount;
    int FSigCount;
    TSBPublicKeyOperation FOperation;

    /**
     * Written only by the verify operations (ordinals 4 and 5); every other operation leaves the
     * previous value in place.
     */
    TSBPublicKeyVerificationResult FVerificationResult;
    /**
     * False runs the owner's in-memory Internal* methods; true runs their stream overloads with
     * FInStream, FOutStream and FCount.
     */
    boolean FStreamInput;

    /**
     * Empty unless the last run threw, in which case it holds that exception's message.
     */
    String FErrorMessage;

    /**
     * Stream for the input data.
     */
    public final InputStream TElPublicKeyCryptoWorkingThread$InStream$public$getter$2474() {
        InputStream result;
        result = FInStream;
        return result;
    }

    public final void TElPublicKeyCryptoWorkingThread$InStream$public$setter$2475(InputStream value) {
        FInStream = value;
    }

    public final OutputStream TElPublicKeyCryptoWorkingThread$OutStream$public$getter$2478() {
        OutputStream result;
        result = FOutStream;
        return result;
    }

    public final void TElPublicKeyCryptoWorkingThread$OutStream$public$setter$2479(OutputStream value) {
        FOutStream = value;
    }

    public final InputStream TElPublicKeyCryptoWorkingThread$SigStream$public$getter$2482() {
        InputStream result;
        result = FSigStream;
        return result;
    }

    public final void TElPublicKeyCryptoWorkingThread$SigStream$public$setter$2483(InputStream value) {
        FSigStream = value;
    }

    public final int TElPublicKeyCryptoWorkingThread$Count$public$getter$2486() {
        int result;
        result = FCount;
        return result;
    }

    public final void TElPublicKeyCryptoWorkingThread$Count$public$setter$2487(int value) {
        FCount = value;
    }

    public final int TElPublicKeyCryptoWorkingThread$SigCount$public$getter$2490() {
        int result;
        result = FSigCount;
        return result;
    }

    public final void TElPublicKeyCryptoWorkingThread$SigCount$public$setter$2491(int value) {
        FSigCount = value;
    }

    /**
     * Operation queued for deferred processing.
     */
    public final TSBPublicKeyOperation TElPublicKeyCryptoWorkingThread$Operation$public$getter$2494() {
        TSBPublicKeyOperation result;
        result = FOperation;
        return result;
    }

    public final void TElPublicKeyCryptoWorkingThread$Operation$public$setter$2495(TSBPublicKeyOperation value) {
        FOperation = value;
    }

    public final TSBPublicKeyVerificationResult TElPublicKeyCryptoWorkingThread$VerificationResult$public$getter$2498() {
        TSBPublicKeyVerificationResult result;
        result = FVerificationResult;
        return result;
    }

    public final boolean TElPublicKeyCryptoWorkingThread$StreamInput$public$getter$2501() {
        boolean result;
        result = FStreamInput;
        return result;
    }

    public final void TElPublicKeyCryptoWorkingThread$StreamInput$public$setter$2502(boolean value) {
        FStreamInput = value;
    }

    public final String TElPublicKeyCryptoWorkingThread$ErrorMessage$public$getter$2505() {
        String result = "";
        result = FErrorMessage;
        return result;
    }

    /**
     * True if the last operation was successful.
     */
    public final boolean TElPublicKeyCryptoWorkingThread$Success$public$getter$2508() {
        boolean result;
        result = FSuccess;
        return result;
    }

    final boolean ProgressHandler(long Total, long Current, TObject Data) {
        boolean result;
        // Returns true once termination has been requested; Total, Current and Data are ignored.
        result = TElThread$Terminated$public$getter$39();
        return result;
    }

    protected void Execute() {
        // Reset first so a rerun does not report the outcome of an earlier operation.
        FSuccess = false;
        FErrorMessage = "";
        try {
            // operation ordinals: encrypt, decrypt, sign, sign detached, verify, verify detached
            if (!FStreamInput) {
                // An ordinal outside 0 to 5 matches no case, runs nothing and still reaches
                // FSuccess = true.
                switch (FOperation.fpcOrdinal()) {
                    case 0:
                        FOwner.InternalEncrypt();
                        break;
                    case 1:
                        FOwner.InternalDecrypt();
                        break;
                    case 2:
                        FOwner.InternalSign();
                        break;
                    case 3:
                        FOwner.InternalSignDetached();
                        break;
                    case 4:
                        FVerificationResult = FOwner.InternalVerify();
                        break;
                    case 5:
                        FVerificationResult = FOwner.InternalVerifyDetached();
                        break;
                }

            } else {
                switch (FOperation.fpcOrdinal()) {
                    case 0:
                        FOwner.InternalEncrypt(FInStream, FOutStream, FCount);
                        break;
                    case 1:
                        FOwner.InternalDecrypt(FInStream, FOutStream, FCount);
                        break;
                    case 2:
                        FOwner.InternalSign(FInStream, FOutStream, FCount);
                        break;
                    case 3:
                        FOwner.InternalSignDetached(FInStream, FOutStream, FCount);
                        break;
                    case 4:
                        // Plain verify passes FOutStream as its second stream, while detached
                        // verify below uses FSigStream with its own FSigCount.
                        FVerificationResult = FOwner.InternalVerify(FInStream, FOutStream, FCount);
                        break;
                    case 5:
                        FVerificationResult = FOwner.InternalVerifyDetached(FInStream, FSigStream, FCount, FSigCount);
                        break;
                }

            }

            FSuccess = true;
        } catch (Throwable e) {
            // Any Throwable is caught here, so FSuccess stays false; getMessage may return null,
            // which then replaces the empty string.
            FErrorMessage = e.getMessage();
        }


        // Reached on both success and failure, so the owner is notified each time, after the
        // result fields are set.
        FOwner.OnThreadTerminate(this);
    }
    
    public TElPublicKeyCryptoWorkingThread() {}

	public static TElPublicKeyCryptoWorkingThread Create__fpcvirtualclassmethod__(Class c, boolean CreateSuspended)
	{
		TElPublicKeyCryptoWorkingThread tempResult;
		// Ignores c and always builds this class with the given suspended flag.
		tempResult = new TElPublicKeyCryptoWorkingThread(CreateSuspended);
		return tempResult;
	}

	public static TElPublicKeyCryptoWorkingThread Create(Class c, boolean CreateSuspended)
	{
		TElPublicKeyCryptoWorkingThread tempResult;
		CreateProcVar pv = new CreateProcVar();
		// resolves the virtual class method of the given class by name
		(new CreateProcVar(c, "Create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class })).fpcDeepCopy(pv);
		tempResult = (TElPublicKeyCryptoWorkingThread) pv.invoke(CreateSuspended);
		return tempResult;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper(){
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
		{}
		
		public final TElPublicKeyCryptoWorkingThread invoke(boolean CreateSuspended)
		{
			// Boxes the flag into the argument array, invokes the bound method and casts its
			// result back to the thread type.
			return (TElPublicKeyCryptoWorkingThread) invokeObjectFunc(new Object[] {CreateSuspended});
		}
	}
}
