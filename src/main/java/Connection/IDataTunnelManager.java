/*
 * Runs the tunnel connection: start opens it to a server, end closes it, and registered observers
 * get its DataConnectionEvents.
 */
package Connection;

import Server.SshServer;

import Web.DownloadProxy;

public interface IDataTunnelManager {

    void registerObserver(IDataConnectionObserver observer);

    void removeObserver(IDataConnectionObserver observer);

    void start(SshServer server, int port, DownloadProxy proxy);

    void switchEnc();

    void end();

    boolean isActive();
}
