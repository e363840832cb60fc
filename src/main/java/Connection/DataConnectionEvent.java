package Connection;

import Server.SshServer;

/**
 * What the tunnel manager tells its observers: the server, what happened, and for CONNECTED the
 * local or proxy port and whether the connection is encrypted.
 */
public class DataConnectionEvent {

    public SshServer s;
    public DataConnectionEventType type;
    public int port;
    public boolean enc;

    public DataConnectionEvent(SshServer s, DataConnectionEventType type) {
        this.s = s;
        this.type = type;
    }
}
