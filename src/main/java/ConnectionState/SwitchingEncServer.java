/*
 * State while a second encrypted tunnel to a new server opens alongside the current one. Once it
 * connects, the old tunnel is closed under DisconnectiongOldEnc. If a tunnel drops first, all
 * tunnels are torn down while the pair is still active, and otherwise the link is reported DOWN.
 */
package ConnectionState;

import Connection.ConnectEvent;
import Connection.DataTunnelManager;
import Connection.SshTunelPair;

import Server.SshServer;

public class SwitchingEncServer extends ConnectionState {

    SshTunelPair tunels = SshTunelPair.INSTANCE;

    public SwitchingEncServer(DataTunnelManager context) {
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

    @Override
    public void OnConnecting(SshServer s) {
        context.RaiseSwitching(s);
    }

    @Override
    public void OnDiconnecting(SshServer s) {
        context.RaiseDown();
    }

    @Override
    public void OnDisconnected(SshServer s) {
        // The state is not changed after disconnectAll, so the next disconnected callback,
        // arriving with the pair inactive, takes the else branch and reports DOWN.
        if (tunels.isActive()) {
            tunels.disconnectAll();
        } else {
            context.connState = new DisconnectedState(context);
            context.RaiseDown();
        }
    }

    @Override
    public void OnConnected(SshServer s) {
        // The state changes before disconnectOld, so the old tunnel's callbacks are handled by
        // DisconnectiongOldEnc.
        context.connState = new DisconnectiongOldEnc(context, s);
        tunels.disconnectOld();
    }

    private void goToDisconnected() {
        context.connState = new DisconnectedState(context);
        context.RaiseDisconnected();
    }
}
