/*
 * State while the encrypted tunnels close after a requested disconnect. Connect requests are
 * ignored here. Either the tunnels' disconnected callback or a second disconnect call moves to
 * DisconnectedState and reports DISCONNECTED.
 */
package ConnectionState;

import Connection.ConnectEvent;
import Connection.DataTunnelManager;
import Connection.SshTunelPair;

import Server.SshServer;

public class DisconnectingEncState extends ConnectionState {

    SshTunelPair tunels = SshTunelPair.INSTANCE;
    public DataTunnelManager context;

    public DisconnectingEncState(DataTunnelManager context) {
        this.context = context;
    }

    @Override
    public void connect(ConnectEvent ev) {
    }

    @Override
    public void disconnect() {
        goToDisconnected();
    }

    @Override
    public void OnDisconnected(SshServer s) {
        goToDisconnected();
    }

    @Override
    public void OnConnected(SshServer s) {
    }

    /**
     * Progress events from the tunnels are still relayed to observers while they close.
     */
    @Override
    public void OnConnecting(SshServer s) {
        context.RaiseConnecting(s);
    }

    @Override
    public void OnDiconnecting(SshServer s) {
        context.RaiseDisconnecting(s);
    }

    private void goToDisconnected() {
        context.connState = new DisconnectedState(context);
        context.RaiseDisconnected();
    }
}
