/*
 * State for a connection without a tunnel: no SSH session exists. Disconnecting only reports
 * DISCONNECTED, and tunnel callbacks are ignored.
 */
package ConnectionState;

import Connection.ConnectEvent;
import Connection.DataTunnelManager;
import Connection.SshTunelPair;

import Server.SshServer;

public class ConnectedNonEncState extends ConnectionState {

    SshTunelPair tunels = SshTunelPair.INSTANCE;

    public ConnectedNonEncState(DataTunnelManager context) {
        this.context = context;
    }

    @Override
    public void connect(ConnectEvent ev) {
        switchEnc(ev);
    }

    @Override
    public void disconnect() {
        goToDisconnected();
    }

    /**
     * Enabling encryption opens the tunnels and waits in EnablingEncState. Staying unencrypted
     * re-reports the new server on port 4040 and keeps this state.
     */
    public void switchEnc(ConnectEvent ev) {
        if (ev.enc) {
            context.connState = new EnablingEncState(context);
            tunels.connect(ev.server, ev.port, ev.proxy, ev.enc);
        } else {
            context.RaiseSwitched(ev.server, 4040, false);
        }
    }

    public void switchServer(ConnectEvent ev) {
        context.RaiseSwitched(ev.server, 4040, false);
    }

    private void goToDisconnected() {
        context.connState = new DisconnectedState(context);
        context.RaiseDisconnected();
    }

    @Override
    public void OnDisconnected(SshServer s) {
    }

    @Override
    public void OnConnected(SshServer s) {
    }

    @Override
    public void OnConnecting(SshServer s) {
    }

    @Override
    public void OnDiconnecting(SshServer s) {
    }
}
