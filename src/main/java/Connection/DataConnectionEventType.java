/*
 * Phases the tunnel manager reports to observers; ReconnectingObserver reconnects on DOWN.
 */
package Connection;

public enum DataConnectionEventType {
    CONNECTED, DISCONNECTED, CONNECTING, DISCONNECTING, SWITCHING, DOWN
}
