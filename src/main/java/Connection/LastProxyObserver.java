package Connection;

import Settings.Settings;

/**
 * Remembers the proxy of each connection, so that "Last Session" connects to it again.
 */
public class LastProxyObserver implements IDataConnectionObserver {

    @Override
    public void OnEvent(DataConnectionEvent event) {
        if (event.type == DataConnectionEventType.CONNECTED && event.s != null) {
            Settings.lastProxy = event.s.getRemoteHostIp();
            Settings.save();
        }
    }
}
