/*
 * Runs local port forwarding over an SSH session. Each tunnel gets a listening thread, and each
 * socket that thread accepts becomes a forwarded connection, opened through the tunnel's channel
 * unless dynamic forwarding is on. Tunnel and listener callbacks are event objects built from this
 * object plus a method name string, so renaming any handler method breaks its binding. SOCKS
 * events from connections reach the owner's handlers through DoSynchronize: arguments and results
 * pass through shared FLast* fields while FGuiCS is held. Connecting opens the auto-open tunnels,
 * and disconnecting terminates connections, then closes and frees every tunnel state.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.SBThreading;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElSocket;
import ObnoRix.Base.TNotifyEvent;
import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TThreadMethod;
import ObnoRix.SSHCommon.TElLocalPortForwardSSHTunnel;
import ObnoRix.SSHCommon.TElSSHTunnelConnection;
import ObnoRix.SSHCommon.TTunnelErrorEvent;
import ObnoRix.SSHCommon.TTunnelEvent;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElSSHLocalPortForwardingSession extends TElSSHForwardingSession
{
	/**
	 * Called once the listening thread has bound its socket. It passes the actually bound port to
	 * the forwarding tunnel and records whether IPv6 is in use. A missing state or forwarding
	 * tunnel skips both steps.
	 */
	final void OnServerThreadListeningStarted(TObject Sender)
	{
		TElSSHLocalTunnelState State = (TElSSHLocalTunnelState)((TElSSHLPFListeningThread)Sender).FState;
		if ((State != null) && (State.FFwdTunnel != null))
		{
			State.FFwdTunnel.DoTunnelOpened(((TElSSHLPFListeningThread)Sender).FBoundPort);
			State.FFwdTunnel.FUsingIPv6 = ((TElSSHLPFListeningThread)Sender).FUsingIPv6;
		}
	}

	/**
	 * The channel's Data is expected to hold the TElSSHForwardedConnection. The connection is
	 * linked to its channel before the intercept hears of the open, so the intercept sees a
	 * connected object.
	 */
	final void OnTunnelOpen(TObject Sender, TElSSHTunnelConnection TunnelConnection) throws ClassNotFoundException
	{
		((TElSSHForwardedConnection)TunnelConnection.TElSSHTunnelConnection$Data$public$getter$354()).SetConnection(TunnelConnection);
		if ((FOwner != null) && (FOwner.FIntercept != null))
		{
			FOwner.FIntercept.ChannelOpen((TElSSHForwardedConnection)TunnelConnection.TElSSHTunnelConnection$Data$public$getter$354());
		}
	}

	final void OnTunnelClose(TObject Sender, TElSSHTunnelConnection TunnelConnection)
	{
		TElSSHForwardedConnection Fwd = (TElSSHForwardedConnection)TunnelConnection.TElSSHTunnelConnection$Data$public$getter$354();
		if (Fwd != null)
		{
			// Data is cleared before ConnClosed, so a repeated close callback for the same channel
			// finds null and does not close the connection twice.
			TunnelConnection.TElSSHTunnelConnection$Data$public$setter$355(null);
			Fwd.ConnClosed();
		}
	}

	/**
	 * Data carries the forwarded connection that failed. The error is reported first, then the
	 * connection is closed. Null Data is ignored.
	 */
	final void OnTunnelError(TObject Sender, int Error, TObject Data)
	{
		TElSSHForwardedConnection Fwd = (TElSSHForwardedConnection)Data;
		if (Fwd != null)
		{
		   OnConnectionError(Fwd, Error);
		   Fwd.ConnClosed();
		}
	}

	/**
	 * Handlers are bound before Import. The state is added to FStates before its listener starts,
	 * so SessionDisconnected can still find and close it if starting fails. FActive is set only
	 * when StartListeningThread returns normally.
	 */
	@Override
	protected void OpenTunnel(TElSSHForwardingTunnel Tunnel)
	{
		TElSSHLocalTunnelState State = new TElSSHLocalTunnelState(Tunnel);
		State.FTunnel.SetTunnelList(FTunnelList);
		State.FTunnel.TElCustomSSHTunnel$OnOpen$public$setter$473(new TTunnelEvent(this, "OnTunnelOpen",
				new Class[] {TObject.class, TElSSHTunnelConnection.class}));
		State.FTunnel.TElCustomSSHTunnel$OnClose$public$setter$477(new TTunnelEvent(this, "OnTunnelClose",
				new Class[] {TObject.class, TElSSHTunnelConnection.class}));
		State.FTunnel.TElCustomSSHTunnel$OnError$public$setter$481(new TTunnelErrorEvent(this, "OnTunnelError",
				new Class[] {TObject.class, int.class, TObject.class}));
		State.Import(Tunnel);
		FStatesCS.Acquire();
		try
		{
			FStates.Add(State);
		}
		finally
		{
			FStatesCS.Release();
		}
		try
		{
			StartListeningThread(State);
			State.FActive = true;
		}
		catch (Throwable e)
		{
			// a failure to start listening is reported as a non-fatal error
			OnClientNonFatalError(this, FLastNonFatalError);
			// Both flags are reset so the next start attempt does not inherit this failure's code
			// or end its wait loop at once.
			FNonFatalError = false;	
			FLastNonFatalError = 0;
		}
	}

	/**
	 * The listener is stopped first, so no new connection is accepted while existing ones close.
	 * The close loop holds FCS, the same lock OnServerThreadAccept holds around Tunnel.Open.
	 */
	@Override
	protected void InternalCloseTunnel(TElSSHTunnelState State)
	{
		TElSSHLocalTunnelState St = (TElSSHLocalTunnelState)State;
		if (St.FThread != null)
		{
			StopListeningThread(St);
		}
		FCS.Acquire();
		try
		{
			for (int I = 0; I <= St.FTunnel.GetConnectionCount() - 1; I++)
			{
				St.FTunnel.GetConnectionsPrp(I).Close(false);
			}
		}
		finally
		{
			FCS.Release();
		}
	}

	@Override
	protected void Initialize()
	{
	}

	@Override
	protected void FinalizeSession()
	{
	}


	/**
	 * Runs through DoSynchronize. FLastAuthMethod is wrapped in a TSBInteger so the handler can
	 * change it by reference. The result is then copied back for DoConnectionSocksAuthMethodChoose
	 * to read.
	 */
	protected final void DoConnectionSocksAuthMethodChooseSync()
	{
		TSBInteger Ref = new TSBInteger();
		TSBInteger.assign(FLastAuthMethod).fpcDeepCopy(Ref);
		FLastBool = ((TSBSSHSocksAuthMethodChooseEvent)((TElSSHLocalPortForwarding)FOwner).FOnConnectionSocksAuthMethodChoose).invoke(FOwner, FLastConn, FLastAuthMethods, Ref);
		FLastAuthMethod = TSBInteger.assign(Ref);
	}


	/**
	 * Reads username and password from FLastStr1 and FLastStr2, and leaves the handler's verdict
	 * in FLastBool.
	 */
	protected final void DoConnectionSocksAuthPasswordSync()
	{
		FLastBool = ((TSBSSHSocksAuthPasswordEvent)((TElSSHLocalPortForwarding)FOwner).FOnConnectionSocksAuthPassword).invoke(FOwner, FLastConn, FLastStr1, FLastStr2);
	}


	/**
	 * Reads the destination host from FLastStr1 and the port from FLastInt, and leaves the
	 * handler's verdict in FLastBool.
	 */
	protected final void DoConnectionSocksConnectSync()
	{
		FLastBool = ((TSBSSHSocksConnectEvent)((TElSSHLocalPortForwarding)FOwner).FOnConnectionSocksConnect).invoke(FOwner, FLastConn, FLastStr1, FLastInt);
	}


	@Override
	protected void BeforeConnecting()
	{
		super.BeforeConnecting();
	}

	/**
	 * Opens, in index order, each owner tunnel whose AutoOpen is true; the others wait for an
	 * explicit open.
	 */
	@Override
	protected void SessionConnected()
	{
		for (int I = 0, _now = FOwner.GetTunnelCount() - 1; I <= _now; I++)
		{
			if (FOwner.GetTunnel(I).TElSSHForwardingTunnel$AutoOpen$public$getter$160())
			{
				OpenTunnel(FOwner.GetTunnel(I));
			}
		}
	}

	/**
	 * Connections are first told to terminate, flushing cached data if FFlushCachedData is set.
	 * Then each state is closed and freed, and the list is emptied while FStatesCS is still held.
	 */
	@Override
	protected void SessionDisconnected()
	{
		FConnListCS.Acquire();
		try
		{
			for (int I = 0, _now = FConnections.GetCount() - 1; I <= _now; I++)
			{
				((TElSSHForwardedConnection)FConnections.GetElementByIndex(I)).StartTermination(FFlushCachedData);
			}
		}
		finally
		{
			FConnListCS.Release();
		}
		FStatesCS.Acquire();
		try
		{
			for (int I = 0, _now = FStates.GetCount() - 1; I <= _now; I++)
			{
				TElSSHTunnelState State = (TElSSHTunnelState)FStates.GetElementByIndex(I);
				InternalCloseTunnel(State);				
				Object[] os = new Object[] {State};
				// FreeAndNil takes an array so it can null the slot; the value is read back into
				// State.
				SBUtils.FreeAndNil(os);
				State = (TElSSHTunnelState)os[0];
			}
			FStates.clear();
		}
		finally
		{
			FStatesCS.Release();
		}
	}

	@Override
	protected void SocketDisconnected()
	{
	}

	/**
	 * One-element arrays act as in/out parameters. If no handler is assigned, AuthMethod and
	 * Cancel are left as passed. FLastAuthMethods is resized to the input length, so for
	 * AuthMethods {0, 2} it becomes a two-element copy. FGuiCS stays held across DoSynchronize, so
	 * another connection cannot overwrite the FLast* fields mid-call.
	 */
	protected final void DoConnectionSocksAuthMethodChoose(TElSSHForwardedConnection Conn, int[] AuthMethods, int[] AuthMethod, boolean[] Cancel)
	{
		int[] _AuthMethods = new int[AuthMethods != null ? AuthMethods.length : 0];
		system.fpc_copy_shallow_array(AuthMethods, _AuthMethods, -1, -1);
	    if (((TSBSSHSocksAuthMethodChooseEvent)((TElSSHLocalPortForwarding)FOwner).FOnConnectionSocksAuthMethodChoose).method.code != null)
		{
			FGuiCS.Acquire();
			try
			{
				FLastConn = Conn;
				FLastAuthMethods = (int[])system.fpc_setlength_dynarr_generic(FLastAuthMethods, new int[_AuthMethods.length], false, true);
				for (int I = 0, _now = (FLastAuthMethods != null ? FLastAuthMethods.length : 0) - 1; I <= _now; I++)
				{
					FLastAuthMethods[I] = _AuthMethods[I];
				}
				FLastAuthMethod = AuthMethod[0];
				FLastBool = Cancel[0];
				DoSynchronize(new TThreadMethod(this, "DoConnectionSocksAuthMethodChooseSync", new Class[0]));
				AuthMethod[0] = FLastAuthMethod;
				Cancel[0] = FLastBool;
			}
			finally
			{
				FGuiCS.Release();
			}
		}
	}

	/**
	 * Same in/out pattern: Accept keeps its incoming value unless an assigned handler changes
	 * FLastBool.
	 */
	protected final void DoConnectionSocksAuthPassword(TElSSHForwardedConnection Conn, String Username, String Password, boolean[] Accept)
	{
		if (((TSBSSHSocksAuthPasswordEvent)((TElSSHLocalPortForwarding)FOwner).FOnConnectionSocksAuthPassword).method.code != null)
		{
			FGuiCS.Acquire();
			try
			{
				FLastConn = Conn;
				FLastStr1 = Username;
				FLastStr2 = Password;
				FLastBool = Accept[0];
				DoSynchronize(new TThreadMethod(this, "DoConnectionSocksAuthPasswordSync", new Class[0]));
				Accept[0] = FLastBool;
			}
			finally
			{
				FGuiCS.Release();
			}
		}
	}

	/**
	 * Same in/out pattern for the requested destination: Allow changes only through an assigned
	 * handler.
	 */
	protected final void DoConnectionSocksConnect(TElSSHForwardedConnection Conn, String DestHost, int DestPort, boolean[] Allow)
	{
		if (((TSBSSHSocksConnectEvent)((TElSSHLocalPortForwarding)FOwner).FOnConnectionSocksConnect).method.code != null)
		{
			FGuiCS.Acquire();
			try
			{
				FLastConn = Conn;
				FLastStr1 = DestHost;
				FLastInt = DestPort;
				FLastBool = Allow[0];
				DoSynchronize(new TThreadMethod(this, "DoConnectionSocksConnectSync", new Class[0]));
				Allow[0] = FLastBool;
			}
			finally
			{
				FGuiCS.Release();
			}
		}
	}

	/**
	 * Starts the listener and polls every 10 ms until it reports listening or FError or
	 * FNonFatalError is set. With Timeout 5000, once more than 5000 GetTickCount units have
	 * passed, the thread is stopped and the attempt fails. A Timeout of zero or less waits with no
	 * limit. On success the owner's OnTunnelOpen handler runs; on failure EElSSHForwardingError is
	 * thrown.
	 */
	protected final void StartListeningThread(TElSSHLocalTunnelState State)
	{
		try
		{
			TElSSHLPFListeningThread ServerThread = new TElSSHLPFListeningThread(this, State.FForwardedHost, State.FForwardedPort, State.FForwardedUseIPv6);
			ServerThread.TElSSHLPFListeningThread$OnAccept$public$setter$1111(new TSBSSHLPFAcceptEvent(this, "OnServerThreadAccept",
					new Class[] {TObject.class, TElSocket.class}));
			ServerThread.TElSSHLPFListeningThread$OnListeningStarted$public$setter$1115(new TNotifyEvent(this, "OnServerThreadListeningStarted",
					new Class[] {TObject.class}));
			ServerThread.FState = State;
			// The thread frees itself on termination. Code waiting on it relies on State.FThread
			// being cleared, not on joining the thread.
			ServerThread.TElThread$FreeOnTerminate$public$setter$36(true);
			State.FThread = ServerThread;
			int Timeout = FOwner.TElSSHCustomForwarding$SocketTimeout$public$getter$474();
			int Start = (int)SBUtils.GetTickCount();
			// Cleared before the thread starts, so a code left from an earlier attempt is not
			// reported for this one.
			FLastNonFatalError = 0;
			ServerThread.Resume();

			while ((!FError) && (!FNonFatalError) && (!ServerThread.FListeningStarted))
			{
				SBThreading.Sleep(10);
				if (Timeout > 0)
				{
					if ((int)SBUtils.GetTickCount() - Start > Timeout)
					{
						StopListeningThread(State);
						FNonFatalError = true;
						break;
					}
				}
			}
			if (!FNonFatalError)
			{
				if ((FOwner != null) && ((TSBSSHTunnelEvent)FOwner.FOnTunnelOpen).method.code != null)
				{
					FGuiCS.Acquire();
					try
					{
						FLastFwdTunnel = State.FFwdTunnel;
						DoSynchronize(new TThreadMethod(this, "DoTunnelOpenSync", new Class[0]));
					}
					finally
					{
						FGuiCS.Release();
					}
				}
			}
			else
			{
				FNonFatalError = false;
				throw new EElSSHForwardingError("Listen error");
			}
		}
		catch (Throwable e)
		{
			// Rethrows the original throwable unchanged, including checked ones.
			throw rethrow(e);
		}
	}

	/**
	 * Blocks, sleeping in 100 ms steps, until something sets State.FThread to null, as
	 * OnServerThreadTerminate does in its finally block.
	 */
	protected final void StopListeningThread(TElSSHLocalTunnelState State)
	{
		if (State.FThread != null)
		{
			State.FThread.Terminate();
			while (State.FThread != null)
			{
				SBThreading.Sleep(100);
			}
		}
	}

	/**
	 * Builds a forwarded connection from the owner's settings and the state's endpoints, registers
	 * it and starts its thread. With dynamic forwarding no channel is opened here. Otherwise the
	 * channel opens under FCS, carrying the client's own address and port when
	 * ReportRealClientLocationToServer is set.
	 */
	final void OnServerThreadAccept(TObject Sender, TElSocket Socket)
	{
		String RemoteHost = "";
		TElSSHForwardedConnection Conn = new TElSSHForwardedConnection(this);
		Conn.TElThread$FreeOnTerminate$public$setter$36(true);
		Conn.TElSSHForwardedConnection$AutoAdjustPriority$public$setter$1288(FOwner.FAutoAdjustPriority);
		Conn.TElSSHForwardedConnection$KeepAlivePeriod$public$setter$1332(FOwner.TElSSHCustomForwarding$KeepAlivePeriod$public$getter$440());
		Conn.SetSocket(Socket);
		Socket.TElSocket$UseIPv6$public$setter$323(FOwner.FUseIPv6);
		TElSSHLocalTunnelState State = (TElSSHLocalTunnelState)((TElSSHLPFListeningThread)Sender).FState;
		Conn.FTunnel = State.FFwdTunnel;
		TElLocalPortForwardSSHTunnel Tunnel = State.FTunnel;
		Conn.FForwardedHost = State.FForwardedHost;
		Conn.FForwardedPort = State.FForwardedPort;
		Conn.FDestHost = State.FDestHost;
		Conn.FDestPort = State.FDestPort;
		Conn.FBoundPort = ((TElSSHLPFListeningThread)Sender).FBoundPort;
		Conn.FForwardedUsingIPv6 = ((TElSSHLPFListeningThread)Sender).FUsingIPv6;
		Conn.FUseDynamicForwarding = State.FFwdTunnel.FUseDynamicForwarding;
		Conn.FResolveDynamicForwardingAddresses = State.FFwdTunnel.FResolveDynamicForwardingAddresses;
		Conn.FDynForwardingTunnel = Tunnel;
		{
			this.AddConnectionToList(Conn);
			Conn.Resume();

			if (!Conn.FUseDynamicForwarding)
			{
				FCS.Acquire();
				try
				{
					if (!((TElSSHLocalPortForwarding)FOwner).TElSSHLocalPortForwarding$ReportRealClientLocationToServer$public$getter$870())
					{
						Tunnel.Open(Conn);
					}
					else
					{
						// pass the real client address and port to the server
						RemoteHost = Socket.GetAddress();
						int RemotePort = Socket.TElSocket$Port$public$getter$262();
						Tunnel.Open(Conn, RemoteHost, RemotePort);
					}
				}
				finally
				{
					FCS.Release();
				}
			}
		}
	}

	/**
	 * FActive makes the close event and DoTunnelClosed fire at most once per state. The finally
	 * block always clears FThread, which releases the wait in StopListeningThread.
	 */
	final void OnServerThreadTerminate(TObject Sender)
	{
		TElSSHLocalTunnelState State = (TElSSHLocalTunnelState)((TElSSHLPFListeningThread)Sender).FState;
		try
		{
			if (State.FActive)
			{
				State.FActive = false;
				if ((FOwner != null) && ((TSBSSHTunnelEvent)FOwner.FOnTunnelClose).method.code != null)
				{
					FGuiCS.Acquire();
					try
					{
						FLastFwdTunnel = State.FFwdTunnel;
						DoSynchronize(new TThreadMethod(this, "DoTunnelCloseSync", new Class[0]));
					}
					finally
					{
						FGuiCS.Release();
					}
				}
				if (State.FFwdTunnel != null)
				{
					State.FFwdTunnel.DoTunnelClosed();
				}
			}
		}
		finally
		{
			State.FThread = null;
		}
	}

	public TElSSHLocalPortForwardingSession(TElSSHCustomForwarding Owner)
	{
		super(Owner);
	}

	static
	{		
		fpc_init_typed_consts_helper();
	};

	/**
	 * Ignores cls and always builds this class with the given suspension flag.
	 */
	public static TElSSHLocalPortForwardingSession Create__fpcvirtualclassmethod__(Class cls, boolean CreateSuspended)
	{
		TElSSHLocalPortForwardingSession result = new TElSSHLocalPortForwardingSession(CreateSuspended);
		return result;
	}

	/**
	 * Looks up the factory on cls by name and calls it reflectively, so a class given here must
	 * have a method with exactly that name and signature.
	 */
	public static TElSSHLocalPortForwardingSession Create(Class cls, boolean CreateSuspended)
	{
		CreateSessionProcVar pv = new CreateSessionProcVar();
		new CreateSessionProcVar(cls, "Create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class}).fpcDeepCopy(pv);
		TElSSHLocalPortForwardingSession result = pv.invoke(CreateSuspended);
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}

	/**
	 * Typed wrapper over a reflective method reference. invoke boxes the flag and casts the result
	 * to this session type.
	 */
	private static final class CreateSessionProcVar extends FpcBaseProcVarType
	{
		public CreateSessionProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateSessionProcVar(TMethod meth)
		{
			super(meth);
		}

		public CreateSessionProcVar() {}

		public final TElSSHLocalPortForwardingSession invoke(boolean CreateSuspended)
		{
			return (TElSSHLocalPortForwardingSession)invokeObjectFunc(new Object[] {CreateSuspended});
		}

	}

	public TElSSHLocalPortForwardingSession()
	{
	}

	public TElSSHLocalPortForwardingSession(boolean CreateSuspended)
	{
		super(CreateSuspended);
	}

	/**
	 * Shuttle fields for the auth-method event. They are written and read only while FGuiCS is
	 * held.
	 */
	int[] FLastAuthMethods;
	int FLastAuthMethod;
}
