/*
 * State while tunnels open to add encryption to a plain connection. Success moves to
 * ConnectedEncState and is reported as a switch on the tunnel pair's port. A disconnect before
 * that reports DOWN. Connect requests are ignored, while switchEnc, switchServer and disconnect
 * fall back to DisconnectedState.
 */
package ConnectionState;

import Connection.ConnectEvent;
import Connection.DataTunnelManager;
import Connection.SshTunelPair;

import Server.SshServer;

public class EnablingEncState extends ConnectionState {

    SshTunelPair tunels = SshTunelPair.INSTANCE;

    public EnablingEncState(DataTunnelManager context) {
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
    public void OnDisconnected(SshServer s) {
        context.connState = new DisconnectedState(context);
        context.RaiseDown();
    }

    @Override
    public void OnConnected(SshServer s) {
        // The server reported is the one from the tunnel callback, and the port comes from the
        // pair rather than from the original request.
        context.connState = new ConnectedEncState(context);
        context.RaiseSwitched(s, tunels.port, true);
    }

    private void goToDisconnected() {
        context.connState = new DisconnectedState(context);
        context.RaiseDisconnected();
    }

    /**
     * Connecting progress is shown to observers as SWITCHING rather than CONNECTING.
     */
    @Override
    public void OnConnecting(SshServer s) {
        context.RaiseSwitching(s);
    }

    @Override
    public void OnDiconnecting(SshServer s) {
    }
}
