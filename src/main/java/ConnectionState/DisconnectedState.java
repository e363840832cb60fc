/*
 * Idle state. connect either starts the encrypted tunnels and waits in ConnectingEncState, or
 * moves straight to ConnectedNonEncState and reports a connection on port 4040 without any tunnel.
 */
package ConnectionState;

import Connection.ConnectEvent;
import Connection.DataTunnelManager;

import Server.SshServer;

public class DisconnectedState extends ConnectionState {

    public DisconnectedState(DataTunnelManager context) {
        this.context = context;
    }

    @Override
    public void connect(ConnectEvent ev) {
        if (ev.enc) {
            context.connState = new ConnectingEncState(context);
            tunels.connect(ev.server, ev.port, ev.proxy, ev.enc);
        } else {
            context.connState = new ConnectedNonEncState(context);
            context.RaiseConnected(ev.server, 4040, false);
        }
    }

    @Override
    public void disconnect() {
        // Reports DISCONNECTED even though nothing is open, so a call to end while idle still
        // produces an event.
        context.RaiseDisconnected();
    }

    @Override
    public void OnDisconnected(SshServer s) {
    }

    @Override
    public void OnConnected(SshServer s) {
    }

    /**
     * Tunnel progress that arrives while idle is still passed on to observers.
     */
    @Override
    public void OnConnecting(SshServer s) {
        context.RaiseConnecting(s);
    }

    @Override
    public void OnDiconnecting(SshServer s) {
        context.RaiseDisconnecting(s);
    }
}
