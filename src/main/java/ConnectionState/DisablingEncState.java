package ConnectionState;

import Connection.ConnectEvent;
import Connection.DataTunnelManager;

import Server.SshServer;

/**
 * The connection is moving from encrypted to unencrypted: the tunnels are closing, and server is
 * reported on port 4040 without encryption once they are closed.
 */
public class DisablingEncState extends ConnectionState {

    SshServer server;

    public DisablingEncState(DataTunnelManager context, SshServer server) {
        this.context = context;
        this.server = server;
    }

    @Override
    public void connect(ConnectEvent ev) {
    }

    @Override
    public void disconnect() {
        context.connState = new DisconnectedState(context);
        context.RaiseDisconnected();
    }

    @Override
    public void OnDisconnected(SshServer s) {
        context.connState = new ConnectedNonEncState(context);
        context.RaiseSwitched(server, 4040, false);
    }

    @Override
    public void OnConnected(SshServer s) {
    }

    @Override
    public void OnConnecting(SshServer s) {
    }

    /**
     * Observers see the tunnel's closing phase as switching, like EnablingEncState's opening.
     */
    @Override
    public void OnDiconnecting(SshServer s) {
        context.RaiseSwitching(server);
    }
}
