package ConnectionState;

import Connection.ConnectEvent;
import Connection.DataTunnelManager;
import Connection.SshTunelPair;

import Server.SshServer;

/**
 * One state of the tunnel manager. connect and disconnect are the manager's requests; the On
 * methods are the events of the tunnels, passed on by SshTunelPair. A state moves the manager on by
 * setting context.connState and reports through context's Raise methods.
 */
public abstract class ConnectionState {

    protected DataTunnelManager context;
    protected SshTunelPair tunels = SshTunelPair.INSTANCE;

    public abstract void connect(ConnectEvent ev);

    public abstract void disconnect();

    public abstract void OnConnected(SshServer s);

    public abstract void OnDisconnected(SshServer s);

    public abstract void OnConnecting(SshServer s);

    public abstract void OnDiconnecting(SshServer s);
}
