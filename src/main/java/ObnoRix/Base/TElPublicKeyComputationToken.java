/*
 * Holds the state of one background big-number computation that a TElPublicKeyComputationThread
 * runs for a TElPublicKeyAsyncCalculator. The constructor creates the thread, registers the token
 * with its owner and allocates eight big numbers that every algorithm-specific field aliases. A
 * Begin method copies inputs into the token or into the thread. Start then sets the thread's
 * priority and resumes it. When the thread ends, its callback clears FThread, and GetFinished,
 * JWait, Cancel and Destroy all watch that field.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElPublicKeyComputationToken extends TObject 
{
	
	TElThread FThread;
	boolean FThreadFinished;
	TElPublicKeyAsyncCalculator FOwner;
	TSBPublicKeyComputationTokenType FTokenType;
	/**
	 * Eight big numbers owned by the token; every FElg*, FPrime, FRSA* and FDSA* field below only
	 * aliases a slot of this array, so FElgA, FPrime, FRSAM and FDSAP are all slot 0 and writing
	 * one algorithm's field overwrites the same-slot fields of the others.
	 */
	TLInt[] FLIntArray = new TLInt[8];
	TLInt FElgA;
	TLInt FElgP;
	TLInt FElgQ;
	TLInt FElgR;
	TLInt FElgT1;
	TLInt FElgT2;
	TLInt FElgT3;
    TLInt FElgKInv;
    TLInt FPrime;
    TLInt FRSAM;
    TLInt FRSAPrivExp;
    TLInt FRSAPubExp;
    TLInt FRSAPrime1;
    TLInt FRSAPrime2;
    TLInt FRSAExp1;
    TLInt FRSAExp2;
    TLInt FRSACoeff;
    TLInt FDSAP;
    TLInt FDSAQ;
    TLInt FDSAG;
    TLInt FDSAY;
    TLInt FDSAX;
    TLInt FDSAT1;
    TLInt FDSAR;
    TLInt FDSAK;
    byte[] FKeyBlob;
    
    /**
     * Data associated with token.
     */
    TObject FData;
    boolean FDisposed;
    
    

    final void OnThreadTerminate(TObject Sender) {
        // Called with the finishing thread; its completion flag is copied before the reference is
        // dropped, since the thread frees itself on terminate.
        FThreadFinished = ((TElPublicKeyComputationThread)Sender).FFinished;
        // Clearing FThread is the signal that GetFinished, JWait, Cancel and Destroy wait for.
        FThread = null;
    }

    final boolean GetFinished() {
        boolean Result;
        if (FThread != null) {
            Result = false;
        } else {
            Result = true;
        }
        return Result;
    }

    protected final void BeginElgamalEncryption(TLInt P,TLInt G,TLInt Y) {
        // LCopy takes a one-element array as a by-reference argument and may replace the
        // reference, so the element is written back to FElgP.
        TLInt[] tempRef_FElgP = new TLInt[]{FElgP};
		SBMath.LCopy(tempRef_FElgP, P);
		FElgP = tempRef_FElgP[0];
		// G and Y go into the thread's own numbers rather than the token's, so FThread must still
		// be non-null when a Begin method is called.
		SBMath.LCopy2(((TElPublicKeyComputationThread)FThread) .FElgG ,G);
        SBMath.LCopy2(((TElPublicKeyComputationThread)FThread) .FElgY,Y);
        
    }

    protected final void BeginElgamalSigning(TLInt P,TLInt G) {
    	TLInt[] tempRef_FElgP = new TLInt[]{FElgP};
        SBMath.LCopy(tempRef_FElgP, P);
        FElgP = tempRef_FElgP[0];
        SBMath.LCopy2(((TElPublicKeyComputationThread)FThread) .FElgG, G);
    }

    protected final void BeginPrimeGeneration(int Bits) {
		((TElPublicKeyComputationThread)FThread) .FBits = Bits;
    }

    protected final void BeginDSASigning(TLInt P,TLInt Q,TLInt G) {
    	TLInt[] tempRef_FDSAP = new TLInt[]{FDSAP};
        SBMath.LCopy(tempRef_FDSAP, P);
        FDSAP = tempRef_FDSAP[0];
        TLInt[] tempRef_FDSAQ = new TLInt[]{FDSAQ};
		SBMath.LCopy(tempRef_FDSAQ, Q);
		FDSAQ = tempRef_FDSAQ[0];
		SBMath.LCopy2(((TElPublicKeyComputationThread)FThread) .FElgG,G);
    }

    protected final void BeginRSAGeneration(int Bits) {
        ((TElPublicKeyComputationThread)FThread) .FBits = Bits;
    }

    protected final void BeginDSAGeneration(int Bits) {
        ((TElPublicKeyComputationThread)FThread) .FBits = Bits;
    }

    protected final void BeginElgamalGeneration(int Bits) {
        ((TElPublicKeyComputationThread)FThread) .FBits = Bits;
    }

    protected final void Start() {
        if (FThread != null) {
            // Priority is read from the owner on each call, so a change on the calculator takes
            // effect at the next Start or Resume.
            FThread.SBThreading$$43SetPriority$public(FOwner.TElPublicKeyAsyncCalculator$Priority$public$getter$71());
            FThread.Resume();
        }
    }

    protected final void Resume() {
        if (FThread != null) {
            FThread.SBThreading$$43SetPriority$public(FOwner.TElPublicKeyAsyncCalculator$Priority$public$getter$71());
            FThread.Resume();
        }
    }

    protected final void Stop() {
        if (FThread != null) {
            // Only requests termination; FThread stays set until the thread reports back through
            // OnThreadTerminate.
            FThread.Terminate();
        }
    }

    protected final void JWait() {
        // Polls every 50 ms with no timeout and returns only once OnThreadTerminate has cleared
        // FThread.
        while (FThread != null) {
            SBThreading.Sleep(50);
        }
    }

    public TElPublicKeyComputationToken(TSBPublicKeyComputationTokenType TokenType, TElPublicKeyAsyncCalculator Owner) {
        FThread = new TElPublicKeyComputationThread(this);
        // The thread frees itself when done, so the token only drops its reference and never frees
        // it.
        FThread.TElThread$FreeOnTerminate$public$setter$36(true);
        FTokenType = TokenType;
        FOwner = Owner;
        // Registers with the owner's list; Destroy undoes this through FOwner.Release.
        FOwner.AddTokenToList(this);

        for (int tempForVar = 0; tempForVar < 8; tempForVar++) 
		{
        	TLInt[] tempRef_V = new TLInt[]{FLIntArray[tempForVar]};
			SBMath.LCreate(tempRef_V);
			FLIntArray[tempForVar] = tempRef_V[0];
        }

        FElgA = FLIntArray[0];
        FElgP = FLIntArray[1];
        FElgQ = FLIntArray[2];
        FElgR = FLIntArray[3];
        FElgT1 = FLIntArray[4];
        FElgT2 = FLIntArray[5];
        FElgT3 = FLIntArray[6];
        FElgKInv = FLIntArray[7];

        FPrime = FLIntArray[0];

        FRSAM = FLIntArray[0];
        FRSAPrivExp = FLIntArray[1];
        FRSAPubExp = FLIntArray[2];
        FRSAPrime1 = FLIntArray[3];
        FRSAPrime2 = FLIntArray[4];
        FRSAExp1 = FLIntArray[5];
        FRSAExp2 = FLIntArray[6];
        FRSACoeff = FLIntArray[7];

        FDSAP = FLIntArray[0];
        FDSAQ = FLIntArray[1];
        FDSAG = FLIntArray[2];
        FDSAY = FLIntArray[3];
        FDSAX = FLIntArray[4];
        FDSAT1 = FLIntArray[5];
        FDSAR = FLIntArray[6];
        FDSAK = FLIntArray[7];

        FDisposed = false;
    }

    /**
     * Cancels the calculation, removes the token from the owner's list and frees it.
     */
    public void Destroy() {
        if (FThread != null) {
            Stop();
            // Waits for the thread to report back before the big numbers are destroyed below, so
            // they are not freed while the computation still runs.
            while (FThread != null) {
                SBThreading.Sleep(100);
            }
        }

        FOwner.Release(this);

        for (int tempForVar = 0; tempForVar < 8; tempForVar++) 
		{
        	TLInt[] tempRef_V = new TLInt[]{FLIntArray[tempForVar]};
			SBMath.LDestroy(tempRef_V);
			FLIntArray[tempForVar] = tempRef_V[0];
        }


        super.Destroy();
    }

    /**
	 * This method cancels calculation and waits until it has stopped.
	 */
    public final void Cancel()
		throws InterruptedException 
	{
        if (FThread != null) {
            FThread.Terminate();
            JWait();
        }
    }

    /**
	 * Specifies the type of public key computation token.
	 */
    public final TSBPublicKeyComputationTokenType TElPublicKeyComputationToken$TokenType$public$getter$36() {
        TSBPublicKeyComputationTokenType Result;
        Result = FTokenType;
        return Result;
    }

    /**
	 * Specifies if all operations are finished.
	 */
    public final boolean SBPKIAsync$$39GetFinished$public() {
        boolean Result;
        Result = GetFinished();
        return Result;
    }

    /**
	 * Data associated with token.
	 */
    public final TObject TElPublicKeyComputationToken$Data$public$getter$42() {
        TObject Result;
        Result = FData;
        return Result;
    }

    public final void TElPublicKeyComputationToken$Data$public$setter$43(TObject value) {
        FData = value;
    }
    
    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
    
    public TElPublicKeyComputationToken() {}
}
