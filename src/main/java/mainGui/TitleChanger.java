/*
 * Rewrites the frame title on each connection event. Once connected it shows the server address
 * and whether the link is encrypted; while connecting, switching or disconnecting it shows a
 * progress word; in every other case it shows the bare name.
 */
package mainGui;

import Connection.DataConnectionEvent;
import Connection.DataConnectionEventType;
import Connection.IDataConnectionObserver;

import javax.swing.JFrame;

/**
 * Shows the connection in the window's title.
 */
public class TitleChanger implements IDataConnectionObserver {

	static final String TITLE = "Identity Cloaker";

	private final JFrame frame;

	public TitleChanger(JFrame frame) {
		this.frame = frame;
	}

	@Override
	public void OnEvent(DataConnectionEvent event) {
		switch (event.type) {
		case CONNECTED:
			frame.setTitle(TITLE + " - " + event.s.getRemoteHostIp() + (event.enc ? " (encrypted)" : " (not encrypted)"));
			break;
		case CONNECTING:
			frame.setTitle(TITLE + " - connecting...");
			break;
		case SWITCHING:
			frame.setTitle(TITLE + " - switching...");
			break;
		case DISCONNECTING:
			frame.setTitle(TITLE + " - disconnecting...");
			break;
		// The default branch covers DISCONNECTED, DOWN and any other type.
		default:
			frame.setTitle(TITLE);
		}
	}
}
