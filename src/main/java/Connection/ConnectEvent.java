package Connection;

import Server.SshServer;

import Web.DownloadProxy;

/**
 * A request to the current ConnectionState: connect to server on the local port, through proxy when
 * one is given, encrypted or not.
 */
public class ConnectEvent {

    public SshServer server;
    public int port;
    public DownloadProxy proxy;
    public boolean enc;

    public ConnectEvent(SshServer server, int port, DownloadProxy proxy, boolean enc) {
        this.server = server;
        this.port = port;
        this.proxy = proxy;
        this.enc = enc;
    }
}
