package mainGui;

import Connection.DataConnectionEvent;
import Connection.IDataConnectionObserver;

import Server.ServersList;

import Web.IProxyListObserver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * The toolbar over the control panel. Once the list is downloaded both are filled in; the Connect
 * button follows the connection (it disconnects while one is up or on its way).
 */
public class TopPanel extends JPanel implements IDataConnectionObserver, IProxyListObserver {

	ToolbarPanel toolbarPanel;
	ControlPanel controlPanel;
	GuiMediator mediator;

	public TopPanel(GuiMediator m) {
		mediator = m;
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		toolbarPanel = new ToolbarPanel();
		controlPanel = new ControlPanel(m);
		toolbarPanel.disableCloaking.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mediator.disconnect();
			}
		});
		add(toolbarPanel);
		add(controlPanel);
	}

	@Override
	public void OnProxyListDowloaded(ServersList sl) {
		controlPanel.init(sl);
		toolbarPanel.init();
	}

	@Override
	public void OnListDownFailed() {
	}

	@Override
	public void OnEvent(DataConnectionEvent event) {
		switch (event.type) {
		case CONNECTED:
		case CONNECTING:
		case SWITCHING:
			controlPanel.connectButton.setText("Disconnect");
			controlPanel.connectButton.setEnabled(true);
			break;
		case DISCONNECTING:
			controlPanel.connectButton.setEnabled(false);
			break;
		default:
			controlPanel.connectButton.setText("Connect");
			controlPanel.connectButton.setEnabled(true);
		}
	}
}
