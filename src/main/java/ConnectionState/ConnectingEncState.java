package ConnectionState;

import Connection.ConnectEvent;
import Connection.DataTunnelManager;

import Server.SshServer;

/**
 * The first encrypted tunnel is opening from the disconnected state. Connect requests are dropped
 * until it is up.
 */
public class ConnectingEncState extends ConnectionState {

    public ConnectingEncState(DataTunnelManager context) {
        this.context = context;
    }

    @Override
    public void connect(ConnectEvent ev) {
    }

    @Override
    public void disconnect() {
        context.connState = new DisconnectingEncState(context);
        tunels.disconnectAll();
    }

    @Override
    public void OnConnecting(SshServer s) {
        context.RaiseConnecting(s);
    }

    @Override
    public void OnConnected(SshServer s) {
        context.connState = new ConnectedEncState(context);
        context.RaiseConnected(s, tunels.port, true);
    }

    @Override
    public void OnDiconnecting(SshServer s) {
        context.RaiseDisconnecting(s);
    }

    /**
     * The tunnel closed before it was ever up: the connect failed, and nothing was connected that
     * could be reported down.
     */
    @Override
    public void OnDisconnected(SshServer s) {
        context.connState = new DisconnectedState(context);
        context.RaiseDisconnected();
    }
}
