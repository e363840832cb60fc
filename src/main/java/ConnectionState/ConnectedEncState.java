/*
 * State for a live encrypted tunnel. A new connect request either switches to another encrypted
 * server or tears the tunnels down to drop encryption. A disconnect reported by the tunnels ends
 * in DisconnectedState.
 */
package ConnectionState;

import Connection.ConnectEvent;
import Connection.DataTunnelManager;
import Connection.SshTunelPair;

import Server.SshServer;

public class ConnectedEncState extends ConnectionState {

    SshTunelPair tunels = SshTunelPair.INSTANCE;
    /**
     * Set only by disconnect. It lets OnDisconnected tell a requested close, reported as
     * DISCONNECTED, from an unexpected drop, reported as DOWN.
     */
    boolean expectDisconnect = false;

    public ConnectedEncState(DataTunnelManager context) {
        this.context = context;
    }

    @Override
    public void connect(ConnectEvent ev) {
        switchServer(ev);
    }

    @Override
    public void disconnect() {
        expectDisconnect = true;
        // The state is swapped before disconnectAll, so callbacks raised during teardown are
        // handled by DisconnectingEncState.
        context.connState = new DisconnectingEncState(context);
        tunels.disconnectAll();
    }

    public void switchServer(ConnectEvent ev) {
        if (ev.enc) {
            context.connState = new SwitchingEncServer(context);
            tunels.connectOther(ev.server, ev.port, ev.proxy, ev.enc);
        } else {
            // The target server is passed to DisablingEncState so it can be used once the tunnels
            // are closed.
            context.connState = new DisablingEncState(context, ev.server);
            tunels.disconnectAll();
        }
    }

    @Override
    public void OnConnecting(SshServer s) {
        context.RaiseDisconnecting(s);
    }

    @Override
    public void OnDiconnecting(SshServer s) {
        context.RaiseConnecting(s);
    }

    @Override
    public void OnDisconnected(SshServer s) {
        context.connState = new DisconnectedState(context);
        if (expectDisconnect) {
            context.RaiseDisconnected();
        } else {
            context.RaiseDown();
        }
    }

    @Override
    public void OnConnected(SshServer s) {
    }

    private void goToDisconnected() {
        context.connState = new DisconnectedState(context);
        context.RaiseDisconnected();
    }
}
