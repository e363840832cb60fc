package Connection;

import Commands.Commands;

import Server.SshServer;

import javax.swing.SwingUtilities;

/**
 * Connects again to the server whose connection dropped. The reconnect waits until every observer
 * has seen the DOWN event.
 */
public class ReconnectingObserver implements IDataConnectionObserver {

    @Override
    public void OnEvent(DataConnectionEvent event) {
        if (event.type == DataConnectionEventType.DOWN && event.s != null) {
            final SshServer server = event.s;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    Commands.guiMngr.connect(server);
                }
            });
        }
    }
}
