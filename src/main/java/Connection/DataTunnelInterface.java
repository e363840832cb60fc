package Connection;

import Server.SshServer;

import Web.DownloadProxy;

/**
 * One encrypted tunnel: start opens it to server with port as the local port, end closes it.
 */
public interface DataTunnelInterface {

    void start(SshServer server, int port, DownloadProxy proxy);

    void end();

    Boolean isActive();
}
