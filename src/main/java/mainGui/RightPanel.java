/*
 * Stacks the status panel above the encryption control panel and routes events to them. Each
 * connection event type maps to one StatusPanel method, a downloaded list initialises both panels,
 * and each timer tick goes to the status panel. The timer model is passed straight to StatusPanel.
 */
package mainGui;

import Connection.DataConnectionEvent;
import Connection.IDataConnectionObserver;

import Server.ServersList;

import Time.ConnTimerModel;
import Time.ITimerObserver;

import Web.IProxyListObserver;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * The status panel over the encryption panel; passes the connection events and the timer's ticks
 * on to the status panel.
 */
public class RightPanel extends JPanel implements IDataConnectionObserver, IProxyListObserver, ITimerObserver {

	StatusPanel statusPanel;
	EncControlPanel encControlPanel;

	public RightPanel(ConnTimerModel timerModel) {
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		statusPanel = new StatusPanel(timerModel);
		encControlPanel = new EncControlPanel();
		add(statusPanel);
		add(encControlPanel);
	}

	@Override
	public void OnEvent(DataConnectionEvent event) {
		switch (event.type) {
		case CONNECTING:
			statusPanel.OnConnecting(event.s);
			break;
		case CONNECTED:
			statusPanel.OnConnected(event.s);
			break;
		case SWITCHING:
			statusPanel.OnSwitching(event.s);
			break;
		case DISCONNECTING:
			statusPanel.OnDisconnecting(event.s);
			break;
		// The default branch covers DISCONNECTED, DOWN and any other type, and each of them shows
		// as disconnected.
		default:
			statusPanel.OnDisconnected();
		}
	}

	@Override
	public void OnProxyListDowloaded(ServersList sl) {
		statusPanel.init();
		encControlPanel.init();
	}

	@Override
	public void OnListDownFailed() {
	}

	@Override
	public void Tick() {
		statusPanel.Tick();
	}
}
