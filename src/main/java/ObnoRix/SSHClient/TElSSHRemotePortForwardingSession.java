/*
 * Runs the client side of remote port forwarding: each configured forwarding tunnel gets a
 * TElSSHRemoteTunnelState, and that state's TElRemotePortForwardSSHTunnel reports back through the
 * OnTunnel* handlers that OpenTunnel assigns. When the session connects, tunnels marked AutoOpen
 * are opened. A setup result flips the state's FActive flag, and each incoming channel becomes a
 * TElSSHForwardedConnection thread that is linked to the tunnel connection through its Data field.
 * FStates is guarded by FStatesCS, FConnections by FConnListCS, tunnel open and close by FCS, and
 * FLastFwdTunnel by FGuiCS. On disconnect, all connections are told to terminate, then every state
 * is closed and freed.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TNotifyEvent;
import ObnoRix.Base.TThreadMethod;
import ObnoRix.SSHCommon.TElRemotePortForwardSSHTunnel;
import ObnoRix.SSHCommon.TElSSHTunnelConnection;
import ObnoRix.SSHCommon.TTunnelErrorEvent;
import ObnoRix.SSHCommon.TTunnelEvent;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElSSHRemotePortForwardingSession extends TElSSHForwardingSession
{
    static {
        fpc_init_typed_consts_helper();
    }

    public TElSSHRemotePortForwardingSession(TElSSHCustomForwarding Owner)
    {
        super(Owner);
    }

    public static TElSSHRemotePortForwardingSession Create(Class c, boolean CreateSuspended)
    {
        TElSSHRemotePortForwardingSession result;
        // Dispatch through the virtual class method so that the implementation of class c is used
        __fpc_virtualclassmethod_pv_t1194 pv = new __fpc_virtualclassmethod_pv_t1194();
        new __fpc_virtualclassmethod_pv_t1194(c, "Create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class}).fpcDeepCopy(pv);
        result = pv.invoke(CreateSuspended);
        return result;
    }

    /**
     * Sender must be the TElRemotePortForwardSSHTunnel of a state in FStates, because its state is
     * looked up to get the forwarding tunnel. Host and port are copied onto the new connection
     * both as its socket target and as its reported forwarded and destination fields.
     */
    final void OnTunnelOpen(TObject Sender, TElSSHTunnelConnection TunnelConnection)
            throws ClassNotFoundException
    {
        TElSSHForwardedConnection Conn;
        Conn = new TElSSHForwardedConnection(this);
        Conn.FTunnel = this.FindStateByTunnel((TElRemotePortForwardSSHTunnel)Sender).FFwdTunnel;
        // The thread frees itself when it terminates, so this session holds no owning reference
        // beyond the connection list.
        Conn.TElThread$FreeOnTerminate$public$setter$36(true);
        Conn.TElSSHForwardedConnection$AutoAdjustPriority$public$setter$1288(FOwner.TElSSHCustomForwarding$AutoAdjustPriority$public$getter$573());
        Conn.TElSSHForwardedConnection$KeepAlivePeriod$public$setter$1332(FOwner.TElSSHCustomForwarding$KeepAlivePeriod$public$getter$440());
        Conn.TElSSHForwardedConnection$EstablishSocketConnection$protected$setter$1257(true);
        Conn.TElSSHForwardedConnection$Host$protected$setter$1261(((TElRemotePortForwardSSHTunnel)Sender).GetToHost());
        Conn.TElSSHForwardedConnection$Port$protected$setter$1265(((TElRemotePortForwardSSHTunnel)Sender).TElRemotePortForwardSSHTunnel$ToPort$public$getter$612());
        Conn.FBoundPort = ((TElRemotePortForwardSSHTunnel)Sender).TElRemotePortForwardSSHTunnel$BoundPort$public$getter$616();
        Conn.FForwardedHost = ((TElRemotePortForwardSSHTunnel)Sender).TElRemotePortForwardSSHTunnel$Host$public$getter$602();
        Conn.FForwardedPort = ((TElRemotePortForwardSSHTunnel)Sender).TElRemotePortForwardSSHTunnel$Port$public$getter$606();
        Conn.FDestHost = ((TElRemotePortForwardSSHTunnel)Sender).GetToHost();
        Conn.FDestPort = ((TElRemotePortForwardSSHTunnel)Sender).TElRemotePortForwardSSHTunnel$ToPort$public$getter$612();
        Conn.TElSSHForwardedConnection$UseOwnerProxySettings$protected$setter$1269(((TElSSHRemotePortForwarding)FOwner).TElSSHRemotePortForwarding$UseProxySettingsForForwardedConnections$public$getter$924());
        // Linking both ways lets OnTunnelClose find this connection again from the tunnel
        // connection's Data.
        Conn.SetConnection(TunnelConnection);
        TunnelConnection.TElSSHTunnelConnection$Data$public$setter$355(Conn);
        this.AddConnectionToList(Conn);
        if (FOwner != null && FOwner.FIntercept != null) {
            FOwner.FIntercept.ChannelOpen(Conn);
        }
        // The thread is resumed only after every field is set, the connection is listed and the
        // intercept is told, so it never runs half configured.
        Conn.Resume();
    }

    final void OnTunnelClose(TObject Sender, TElSSHTunnelConnection TunnelConnection)
    {
        TElSSHForwardedConnection Fwd;
        // Data is cleared before ConnClosed, so a repeated close of the same tunnel connection
        // finds null and does nothing.
        Fwd = (TElSSHForwardedConnection)TunnelConnection.TElSSHTunnelConnection$Data$public$getter$354();
        if (Fwd != null) {
            TunnelConnection.TElSSHTunnelConnection$Data$public$setter$355(null);
            Fwd.ConnClosed();
        }
    }

    final void OnTunnelError(TObject Sender, int Error, TObject Data)
    {
        TElSSHForwardedConnection Fwd;
        // Data is the object passed with the error, used here as the forwarded connection. When it
        // is null, nothing is done.
        Fwd = (TElSSHForwardedConnection)Data;
        if (Fwd != null) {
            Fwd.ConnClosed();
        }
    }

    final void OnTunnelSetupSucceeded(TObject Sender)
    {
        // Marks the tunnel active, passes the port the server bound to the forwarding tunnel, and
        // raises the owner's OnTunnelOpen on the synchronized path if a handler is set.
        TElSSHTunnelState State;
        State = this.FindStateByTunnel((TElRemotePortForwardSSHTunnel)Sender);
        if (State != null) {
            State.FActive = true;
            if (State.FFwdTunnel != null) {
                State.FFwdTunnel.DoTunnelOpened(((TElRemotePortForwardSSHTunnel)Sender).TElRemotePortForwardSSHTunnel$BoundPort$public$getter$616());
            }
            if (FOwner != null && ((TSBSSHTunnelEvent)FOwner.FOnTunnelOpen).method.code != null) {
                // FLastFwdTunnel is set and the synchronized call made while FGuiCS is held, so
                // another event cannot replace the value in between.
                FGuiCS.Acquire();
                try {
                    FLastFwdTunnel = State.FFwdTunnel;
                    DoSynchronize(new TThreadMethod(this, "DoTunnelOpenSync", new Class[]{}));
                }
                finally
                {
                    FGuiCS.Release();
                }
            }
        }
    }

    final void OnTunnelSetupFailed(TObject Sender)
    {
        TElSSHTunnelState State;
        State = this.FindStateByTunnel((TElRemotePortForwardSSHTunnel)Sender);
        if (State != null) {
            State.FActive = false;
            // Reports the failure as non-fatal error 502, then clears FNonFatalError afterwards.
            this.OnClientNonFatalError(this, 502);
            FNonFatalError = false;
        }
    }

    /**
     * Linear search under FStatesCS that compares references, not settings. It returns the first
     * state whose FTunnel is the given object, or null when none is. Each element is cast to
     * TElSSHRemoteTunnelState; OpenTunnel adds only that type.
     */
    final TElSSHTunnelState FindStateByTunnel(TElRemotePortForwardSSHTunnel Tunnel)
    {
        TElSSHTunnelState result;
        int i;
        result = null;
        FStatesCS.Acquire();
        try {
            for (i = 0; i <= FStates.GetCount() - 1; i++) {
                if (((TElSSHRemoteTunnelState)FStates.GetElementByIndex(i)).FTunnel == Tunnel) {
                    result = (TElSSHRemoteTunnelState)FStates.GetElementByIndex(i);
                    break;
                }
            }
        }
        finally
        {
            FStatesCS.Release();
        }
        return result;
    }

    @Override
    protected void OpenTunnel(TElSSHForwardingTunnel Tunnel)
    {
        TElSSHRemoteTunnelState State;
        State = new TElSSHRemoteTunnelState(Tunnel);
        State.FTunnel.SetTunnelList(FTunnelList);
        State.FTunnel.TElCustomSSHTunnel$OnOpen$public$setter$473(new TTunnelEvent(this, "OnTunnelOpen", new Class[]{TObject.class, TElSSHTunnelConnection.class}));
        State.FTunnel.TElCustomSSHTunnel$OnClose$public$setter$477(new TTunnelEvent(this, "OnTunnelClose", new Class[]{TObject.class, TElSSHTunnelConnection.class}));
        State.FTunnel.TElCustomSSHTunnel$OnError$public$setter$481(new TTunnelErrorEvent(this, "OnTunnelError", new Class[]{TObject.class, int.class, TObject.class}));
        State.FTunnel.TElRemotePortForwardSSHTunnel$OnSetupSucceeded$public$setter$625(new TNotifyEvent(this, "OnTunnelSetupSucceeded", new Class[]{TObject.class}));
        State.FTunnel.TElRemotePortForwardSSHTunnel$OnSetupFailed$public$setter$629(new TNotifyEvent(this, "OnTunnelSetupFailed", new Class[]{TObject.class}));
        // Import copies the forwarding tunnel's settings onto both the state and its FTunnel.
        State.Import(Tunnel);
        FStatesCS.Acquire();
        try {
            // The state is listed before Open, so setup callbacks raised by Open can already find
            // it through FindStateByTunnel.
            FStates.Add(State);
        }
        finally
        {
            FStatesCS.Release();
        }
        FCS.Acquire();
        try {
            State.FTunnel.Open(null);
        }
        finally
        {
            FCS.Release();
        }
    }

    @Override
    protected void InternalCloseTunnel(TElSSHTunnelState State)
    {
        int i;
        int last;
        TElSSHRemoteTunnelState St;
        St = (TElSSHRemoteTunnelState)State;
        FCS.Acquire();
        try {
            // A close request goes to the server only if setup succeeded and the owner is still
            // active. The local connections below are closed either way.
            if (St.FActive && FOwner != null && FOwner.GetActive()) {
                St.FTunnel.Close();
            }
            // The upper bound is taken once before the loop. For example, with 3 connections,
            // indices 0 to 2 are closed.
            last = St.FTunnel.GetConnectionCount() - 1;
            for (i = 0; i <= last; i++) {
                St.FTunnel.GetConnectionsPrp(i).Close(false);
            }
        }
        finally
        {
            FCS.Release();
        }

        // Owner and forwarding-tunnel notifications run after FCS is released.
        if (FOwner != null && ((TSBSSHTunnelEvent)FOwner.FOnTunnelClose).method.code != null) {
            FGuiCS.Acquire();
            try {
                FLastFwdTunnel = State.FFwdTunnel;
                DoSynchronize(new TThreadMethod(this, "DoTunnelCloseSync", new Class[]{}));
            }
            finally
            {
                FGuiCS.Release();
            }
        }
        if (State.FFwdTunnel != null) {
            State.FFwdTunnel.DoTunnelClosed();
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

    @Override
    protected void BeforeConnecting()
    {
    }

    /**
     * Walks the owner's tunnels in index order and opens only those whose AutoOpen is true; the
     * others stay closed.
     */
    @Override
    protected void SessionConnected()
    {
        int i;
        int last;
        last = FOwner.GetTunnelCount() - 1;
        for (i = 0; i <= last; i++) {
            if (FOwner.GetTunnel(i).TElSSHForwardingTunnel$AutoOpen$public$getter$160()) {
                this.OpenTunnel(FOwner.GetTunnel(i));
            }
        }
    }

    @Override
    protected void SessionDisconnected()
    {
        int i;
        int last;
        TElSSHTunnelState State;
        FConnListCS.Acquire();
        try {
            last = FConnections.GetCount() - 1;
            // Each connection starts terminating while FConnListCS is held, with FFlushCachedData
            // passed through.
            for (i = 0; i <= last; i++) {
                ((TElSSHForwardedConnection)FConnections.GetElementByIndex(i)).StartTermination(FFlushCachedData);
            }
        }
        finally
        {
            FConnListCS.Release();
        }

        FStatesCS.Acquire();
        try {
            last = FStates.GetCount() - 1;
            for (i = 0; i <= last; i++) {
                State = (TElSSHTunnelState)FStates.GetElementByIndex(i);
                // Each state is closed and then freed. FreeAndNil gets the reference through a
                // one-element array, and the cleared value is read back from it.
                this.InternalCloseTunnel(State);
                Object[] os = new Object[]{State};
                SBUtils.FreeAndNil(os);
                State = (TElSSHTunnelState)os[0];
            }
            // The entries were already freed, so the list is emptied to drop the stale references.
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

    public TElSSHRemotePortForwardingSession()
    {
    }

    public TElSSHRemotePortForwardingSession(boolean CreateSuspended)
    {
        super(CreateSuspended);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    private static final class __fpc_virtualclassmethod_pv_t1194 extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_pv_t1194(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public __fpc_virtualclassmethod_pv_t1194(TMethod meth)
        {
            super(meth);
        }

        public __fpc_virtualclassmethod_pv_t1194()
        {
        }

        /**
         * Boxes CreateSuspended as the single argument and casts the returned object to this
         * class.
         */
        public final TElSSHRemotePortForwardingSession invoke(boolean CreateSuspended)
        {
            Object[] os = new Object[]{CreateSuspended};
            return (TElSSHRemotePortForwardingSession)invokeObjectFunc(os);
        }
    }

    /**
     * c is not used here: the result is always a new TElSSHRemotePortForwardingSession built with
     * CreateSuspended.
     */
    public static TElSSHRemotePortForwardingSession Create__fpcvirtualclassmethod__(Class c, boolean CreateSuspended)
    {
        TElSSHRemotePortForwardingSession result;
        result = new TElSSHRemotePortForwardingSession(CreateSuspended);
        return result;
    }


}
