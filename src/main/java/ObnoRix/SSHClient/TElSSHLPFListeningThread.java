/*
 * Runs a background thread that binds and listens on the configured address and port, then accepts
 * incoming connections until it is terminated. Each accepted socket is offered to the owner
 * chain's intercept and to the forwarding component's Accept handler, either of which may reject
 * it. Sockets that are not rejected go to this thread's OnAccept handler, and all others are
 * closed. Setup failures are reported to the owning session as a non-fatal error, and on every
 * exit Execute calls the owner session's OnServerThreadTerminate with this thread.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElSocket;
import ObnoRix.Base.TElThread;
import ObnoRix.Base.TNotifyEvent;
import ObnoRix.Base.TSBObject;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 *
 *  SSHLPFListeningThread Component
 *
 */
public class TElSSHLPFListeningThread extends TElThread
{
	TElSocket FSocket;
	String FAddress;
	int FPort;
	/**
	 * When this handler's code is null, every accepted connection is closed straight away.
	 */
	TSBSSHLPFAcceptEvent FOnAccept = new TSBSSHLPFAcceptEvent();
	TNotifyEvent FOnListeningStarted = new TNotifyEvent();
	TElSSHForwardingSession FOwner;
	boolean FListeningStarted;
	/**
	 * Port actually in use: equal to FPort unless FPort is 0.
	 */
	int FBoundPort;
	TElSSHTunnelState FState;
	boolean FUseIPv6;
	boolean FUsingIPv6;
	boolean FDisposed;
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * The outer finally notifies the owner on every exit path, including the early return after a
	 * setup failure.
	 */
	protected void Execute() 
	{
		TSBObject tempRef_AccSocket = new TSBObject();
		try 
		{
			// Address, port and IPv6 preference are all set before Bind is called.
			FSocket.SetListenAddress(FAddress);
			FSocket.SetListenPort(FPort);
			FSocket.TElSocket$UseIPv6$public$setter$323(FUseIPv6);
			try 
			{
				if (FSocket.Bind() != 0) {
					throw new EElSSHForwardingError("Failed to bind server socket");
				}
				if (FSocket.Listen() != 0) {
					throw new EElSSHForwardingError("Failed to bind server socket");
				}
				// With FPort 8022, FBoundPort becomes 8022; with FPort 0, the port is read back
				// from the socket after Bind.
				if (FPort != 0) {
					FBoundPort = FPort;
				}
				else {
					FBoundPort = FSocket.TElSocket$BoundPort$public$getter$245();
				}
				// Stores the socket's own report of IPv6 use, kept apart from the requested
				// FUseIPv6.
				FUsingIPv6 = FSocket.TElSocket$UsingIPv6$public$getter$242();
			}
			catch (Throwable tempException1) {
				// Any failure in bind, listen or reading the bound port lands here: the owner's
				// error fields are set and the thread terminates, and the return still runs the
				// outer finally.
				if (FOwner != null) {
					FOwner.FLastNonFatalError = 24578;
					FOwner.FNonFatalError = true;
				}
				Terminate();
				return;
			}
			// The started event fires before FListeningStarted is set, so a handler reading that
			// flag still sees false.
			if (FOnListeningStarted.method.code != null) FOnListeningStarted.invoke(this);
			FListeningStarted = true;
			try 
			{
			    try 
			    {
			        // the socket reference holder is reused across Accept calls
			        while (!TElThread$Terminated$public$getter$39()) {
                        TElSocket AccSocket = null;
                        // Accept gets 2000 as its first argument and writes its result into
                        // tempRef_AccSocket. The loop re-checks Terminated after each call
                        // returns, whether or not a connection arrived.
                        FSocket.Accept(2000, tempRef_AccSocket);
                        AccSocket = (TElSocket)tempRef_AccSocket.Value;
                        boolean Reject = false;
                        // The intercept and the component's OnAccept are consulted only when this
                        // thread has its own OnAccept handler. A true result from either means
                        // reject, and the component handler is skipped once the intercept has
                        // rejected.
                        if (AccSocket != null && (FOnAccept.method.code != null)) {
                            if (FOwner != null && (FOwner.FOwner != null)) {
                                if (FOwner.FOwner.FIntercept != null) {
                                    Reject = FOwner.FOwner.FIntercept.Accept(AccSocket);
                                }
                                if (!Reject && (FOwner.FOwner instanceof TElSSHLocalPortForwarding)) {
                                    if (((TElSSHLocalPortForwarding)FOwner.FOwner).FOnAccept.method.code != null) Reject = ((TElSSHLocalPortForwarding)FOwner.FOwner).FOnAccept.invoke(FOwner.FOwner, AccSocket);
                                }
                            }
                            if (!Reject) {
                                // Once handed to OnAccept, the socket is not closed by this
                                // thread.
                                FOnAccept.invoke(this, AccSocket);
                            }
                            else {
                                try {
                                    AccSocket.Close(true);
                                }
                                catch (Throwable e) {
                                    // errors closing a rejected connection are ignored
                                }
                            }
                        }
                        else if (AccSocket != null) {
                            try {
                                AccSocket.Close(true);
                            }
                            catch (Throwable e) {
                                // errors closing an unhandled connection are ignored
                            }
                        }
			        }
			    }
			    finally 
			    {
			        // The listening socket is closed whether the loop ends by termination or by an
			        // exception, and errors from this close fall to the catch below.
			        FSocket.Close(true);
			    }
			}
			catch (Throwable e) {
			    // any error while listening just ends the thread
			}
		}
		finally 
		{
			if (FOwner != null) {
			    ((TElSSHLocalPortForwardingSession)FOwner).OnServerThreadTerminate(this);
			}
		}
	}
	
		
	public TElSSHLPFListeningThread(TElSSHForwardingSession Owner, String Address, int Port, boolean UseIPv6) {
		// Passes true as CreateSuspended to TElThread.
		super(true);
		FOwner = Owner;
		FAddress = Address;
		FPort = Port;
		FUseIPv6 = UseIPv6;
		FSocket = new TElSocket();
		FSocket.SetSocketType(0);
	}
	
	
	public void Destroy() 
	{
		// FreeAndNil gets the socket in a one-element array and can rewrite that slot, so reading
		// it back keeps FSocket in step before the base class is destroyed.
		Object[] os = new Object[1];
		os[0] = FSocket;
		SBUtils.FreeAndNil(os);
		FSocket = (TElSocket) os[0];
		super.Destroy();
	}
	
	
	/**
	 * Returns a new event object filled from FOnAccept by fpcDeepCopy. The matching setter fills
	 * the existing field from value, so the field object itself is never swapped.
	 */
	public final TSBSSHLPFAcceptEvent TElSSHLPFListeningThread$OnAccept$public$getter$1110() {
		TSBSSHLPFAcceptEvent result = new TSBSSHLPFAcceptEvent();
		FOnAccept.fpcDeepCopy(result);
		return result;
	}
	
	public final void TElSSHLPFListeningThread$OnAccept$public$setter$1111(TSBSSHLPFAcceptEvent value) {
		value.fpcDeepCopy(FOnAccept);
	}
	

	public final TNotifyEvent TElSSHLPFListeningThread$OnListeningStarted$public$getter$1114() {
		TNotifyEvent result = new TNotifyEvent();
		FOnListeningStarted.fpcDeepCopy(result);
		return result;
	}
	
	public final void TElSSHLPFListeningThread$OnListeningStarted$public$setter$1115(TNotifyEvent value) {
		value.fpcDeepCopy(FOnListeningStarted);
	}
	
	
	/**
	 * Behaves like the OnAccept getter and setter above, under plain method names.
	 */
	public final TSBSSHLPFAcceptEvent GetOnAccept() {
		TSBSSHLPFAcceptEvent result = new TSBSSHLPFAcceptEvent();
		FOnAccept.fpcDeepCopy(result);
		return result;
	}
	
	public final void SetOnAccept(TSBSSHLPFAcceptEvent event) {
		event.fpcDeepCopy(FOnAccept);
	}
	
	
	public final TNotifyEvent GetOnListeningStarted() {
		TNotifyEvent result = new TNotifyEvent();
		FOnListeningStarted.fpcDeepCopy(result);
		return result;
	}
	
	public final void SetOnListeningStarted(TNotifyEvent event) {
		event.fpcDeepCopy(FOnListeningStarted);
	}
	
	
	/**
	 * Leaves FSocket, FOwner and the address unset; only the four-argument constructor creates the
	 * socket.
	 */
	public TElSSHLPFListeningThread() {
	}
	
	public TElSSHLPFListeningThread(boolean CreateSuspended) {
		super(CreateSuspended);
	}
	
	
	public static TElSSHLPFListeningThread Create__fpcvirtualclassmethod__(Class c, boolean CreateSuspended) {
		return new TElSSHLPFListeningThread(CreateSuspended);
	}
	
	// dispatches to the class's Create__fpcvirtualclassmethod__ by reflection
	public static TElSSHLPFListeningThread Create(Class c, boolean CreateSuspended) {
		// pv starts empty and is filled by fpcDeepCopy from a proc-var bound to class c and the
		// method name, with Class and boolean argument types.
		__fpc_virtualclassmethod_pv_t1124 pv = new __fpc_virtualclassmethod_pv_t1124();
		Class[] cs = new Class[2];
		cs[0] = Class.class;
		cs[1] = boolean.class;
		new __fpc_virtualclassmethod_pv_t1124(c, "Create__fpcvirtualclassmethod__", cs).fpcDeepCopy(pv);
		return pv.invoke(CreateSuspended);
	}
	
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	
	private static final class __fpc_virtualclassmethod_pv_t1124 extends FpcBaseProcVarType {
		public __fpc_virtualclassmethod_pv_t1124(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}
		
		public __fpc_virtualclassmethod_pv_t1124(TMethod meth) {
			super(meth);
		}
		
		public __fpc_virtualclassmethod_pv_t1124() {
		}
		
		/**
		 * Boxes CreateSuspended into a one-element array and casts the invoked result back to this
		 * thread type.
		 */
		public final TElSSHLPFListeningThread invoke(boolean CreateSuspended) {
			Object[] os = new Object[1];
			os[0] = CreateSuspended;
			return (TElSSHLPFListeningThread) invokeObjectFunc(os);
		}
	}
	
}
