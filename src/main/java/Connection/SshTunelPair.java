package Connection;

import Server.SshServer;

import Web.DownloadProxy;

/**
 * The two tunnels that let a new server's tunnel open while the old one still carries the traffic.
 * current is the tunnel opened last, old the other one. Every tunnel event goes on to the manager's
 * current ConnectionState.
 */
public enum SshTunelPair {
    INSTANCE;

    /**
     * The manager whose connState receives the tunnel events; each DataTunnelManager hands itself
     * on here when it is built.
     */
    DataTunnelManager manager;
    /**
     * Local port of the tunnel opened last.
     */
    public int port;
    DataTunnelInterface current = new DataTunnel(this);
    DataTunnelInterface old = new DataTunnel(this);

    public void connect(SshServer server, int port, DownloadProxy proxy, boolean enc) {
        this.port = port;
        current.start(server, port, proxy);
    }

    /**
     * Opens the idle tunnel while the current one stays up. Both listen at the same time, so the
     * new one takes the next port when the requested one is held by the current tunnel.
     */
    public void connectOther(SshServer server, int port, DownloadProxy proxy, boolean enc) {
        int otherPort = port == this.port ? port + 1 : port;
        DataTunnelInterface idle = old;
        old = current;
        current = idle;
        this.port = otherPort;
        current.start(server, otherPort, proxy);
    }

    public void disconnectOld() {
        old.end();
    }

    /**
     * Closes every open tunnel; with none open the current one is ended anyway, so that it
     * reports disconnected to the caller.
     */
    public void disconnectAll() {
        if (!isActive()) {
            current.end();
            return;
        }
        if (old.isActive()) {
            old.end();
        }
        if (current.isActive()) {
            current.end();
        }
    }

    public boolean isActive() {
        return current.isActive() || old.isActive();
    }

    void OnConnecting(SshServer s) {
        manager.connState.OnConnecting(s);
    }

    void OnConnected(SshServer s) {
        manager.connState.OnConnected(s);
    }

    void OnDisconnecting(SshServer s) {
        manager.connState.OnDiconnecting(s);
    }

    void OnDisconnected(SshServer s) {
        manager.connState.OnDisconnected(s);
    }
}
