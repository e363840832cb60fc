/*
 * State after the new encrypted server has connected while the old tunnel is being closed. When a
 * tunnel reports disconnected, the pair's active flag decides the outcome. If the pair is still
 * active, the switch succeeded and the new server is reported on the pair's port. Otherwise the
 * link is reported DOWN.
 */
package ConnectionState;

import Connection.ConnectEvent;
import Connection.DataTunnelManager;
import Connection.SshTunelPair;

import Server.SshServer;

public class DisconnectiongOldEnc extends ConnectionState {

    SshTunelPair tunels = SshTunelPair.INSTANCE;
    /**
     * The newly connected server, which is reported once the old tunnel is gone.
     */
    SshServer server;

    public DisconnectiongOldEnc(DataTunnelManager context, SshServer server) {
        this.server = server;
        this.context = context;
    }

    @Override
    public void connect(ConnectEvent ev) {
    }

    @Override
    public void disconnect() {
        goToDisconnected();
    }

    public void switchEnc(ConnectEvent ev) {
        goToDisconnected();
    }

    public void switchServer(ConnectEvent ev) {
        goToDisconnected();
    }

    private void goToDisconnected() {
        context.connState = new DisconnectedState(context);
        context.RaiseDisconnected();
    }

    @Override
    public void OnDisconnected(SshServer s) {
        // Example: with the new tunnel still up, the manager moves to ConnectedEncState and emits
        // CONNECTED for the new server, carrying tunels.port and enc true.
        if (tunels.isActive()) {
            context.connState = new ConnectedEncState(context);
            context.RaiseSwitched(server, tunels.port, true);
        } else {
            context.connState = new DisconnectedState(context);
            context.RaiseDown();
        }
    }

    /**
     * Any connected callback arriving during this phase abandons the switch and reports
     * DISCONNECTED.
     */
    @Override
    public void OnConnected(SshServer s) {
        goToDisconnected();
    }

    @Override
    public void OnConnecting(SshServer s) {
    }

    @Override
    public void OnDiconnecting(SshServer s) {
    }
}
