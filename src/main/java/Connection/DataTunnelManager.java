/*
 * Front end for the data connection: it holds the current ConnectionState, hands start, switchEnc
 * and end to it, and broadcasts the resulting DataConnectionEvents to registered observers. States
 * call back through the public Raise methods, which map onto the package-private On methods.
 * connected records the server last reported as connected and is cleared on disconnect. The
 * constructor points the SshTunelPair singleton back at this manager, so tunnel callbacks always
 * reach the most recently created manager.
 */
package Connection;

import ConnectionState.ConnectionState;
import ConnectionState.DisconnectedState;

import Server.SshServer;

import Settings.Settings;

import Web.DownloadProxy;

import java.util.ArrayList;

public class DataTunnelManager implements IDataTunnelManager
{

    private ArrayList<IDataConnectionObserver> observers;
    /**
     * Replaced by the state objects themselves on each transition, so the object held here changes
     * as the connection progresses.
     */
    public ConnectionState connState;
    public SshServer connected = null;

    public DataTunnelManager() {
        observers = new ArrayList<IDataConnectionObserver>();
        connState = new DisconnectedState(this);
        SshTunelPair.INSTANCE.manager = this;
    }

    @Override
    public void registerObserver(IDataConnectionObserver observer) {
        observers.add(observer);
    }

    @Override
    public void removeObserver(IDataConnectionObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void start(SshServer server, final int port, DownloadProxy proxy) {
        // Encryption is requested only when Settings.encMode equals 1; any other value asks the
        // current state for an unencrypted connection.
        connState.connect(new ConnectEvent(server, port, proxy, Settings.encMode == 1));
    }
    
    @Override
    public void switchEnc() {
        // Acts only while a server is marked connected. It reconnects to that same server on the
        // configured local port without a proxy, and the current state decides whether this
        // enables or drops encryption.
        if (connected != null) {
            connState.connect(new ConnectEvent(connected, Settings.localPort, null, Settings.encMode == 1));
        }
    }

    void NotifyObservers(DataConnectionEvent ev) {
        for (IDataConnectionObserver ob : observers) {
            ob.OnEvent(ev);
        }
    }

    /**
     * The port and enc values are carried only on CONNECTED events; other event types leave them
     * unset.
     */
    void OnConnected(SshServer s, int port, boolean enc) {
        connected = s;
        DataConnectionEvent event = new DataConnectionEvent(s, DataConnectionEventType.CONNECTED);
        event.port = port;
        event.enc = enc;
        NotifyObservers(event);
    }

    void OnDisconnected(SshServer s) {
        connected = null;
        NotifyObservers(new DataConnectionEvent(s, DataConnectionEventType.DISCONNECTED));
    }

    public void OnError(int error) {
    }

    @Override
    public void end() {
        connState.disconnect();
    }

    @Override
    public boolean isActive() {
        // True in every state except DisconnectedState, so connecting, switching and disconnecting
        // states also count as active.
        return !(connState instanceof DisconnectedState);
    }

    void OnConnecting(SshServer s) {
        NotifyObservers(new DataConnectionEvent(s, DataConnectionEventType.CONNECTING));
    }

    void OnDisconnecting(SshServer s) {
        NotifyObservers(new DataConnectionEvent(s, DataConnectionEventType.DISCONNECTING));
    }

    void OnSwitching(SshServer s) {
        NotifyObservers(new DataConnectionEvent(s, DataConnectionEventType.SWITCHING));
    }

    void OnDown(SshServer s) {
        NotifyObservers(new DataConnectionEvent(s, DataConnectionEventType.DOWN));
    }

    public void RaiseConnected(SshServer server, int port, boolean enc) {
        OnConnected(server, port, enc);
    }

    /**
     * Observers receive a DISCONNECTED event with a null server.
     */
    public void RaiseDisconnected() {
        OnDisconnected(null);
    }

    public void RaiseConnecting(SshServer server) {
        OnConnecting(server);
    }

    public void RaiseDisconnecting(SshServer server) {
        OnDisconnecting(server);
    }

    public void RaiseSwitching(SshServer server) {
        OnSwitching(server);
    }

    /**
     * Reports the last connected server without clearing connected.
     */
    public void RaiseDown() {
        OnDown(this.connected);
    }

    /**
     * A completed switch reaches observers as an ordinary CONNECTED event.
     */
    public void RaiseSwitched(SshServer server, int port, boolean enc) {
        OnConnected(server, port, enc);
    }
}
