/*
 * Puts an icon with a popup menu in the system tray and keeps that menu in step with the program's
 * state. The constructor builds the menu, wires each item to the mediator or to the main frame,
 * and adds the icon. trayIcon stays null when there is no tray or adding the icon fails, and both
 * observer methods check it first. Connection events relabel the connect item and enable the
 * server change only while connected; a downloaded list enables the connect item.
 */
package TrayIcon;

import Connection.DataConnectionEvent;
import Connection.DataConnectionEventType;
import Connection.IDataConnectionObserver;

import Server.ServersList;

import Web.IProxyListObserver;

import java.awt.AWTException;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import main.Main;
import mainGui.GuiMediator;

/**
 * The tray icon and its menu: show the window, connect or disconnect, change the server, exit.
 * Where the desktop has no tray there is no icon, and the events change nothing.
 */
public class IdcTrayIcon implements IDataConnectionObserver, IProxyListObserver {

	/**
	 * Null means there is no icon in the tray. The handlers then return early, so connect and
	 * changeServer are not touched while they may be unset.
	 */
	private TrayIcon trayIcon = null;
	private MenuItem connect;
	private MenuItem changeServer;

	public IdcTrayIcon(final GuiMediator mediator) {
		if (!SystemTray.isSupported())
			return;

		PopupMenu menu = new PopupMenu();
		connect = new MenuItem("Connect");
		changeServer = new MenuItem("Change Server");
		MenuItem show = new MenuItem("Show Identity Cloaker");
		MenuItem exit = new MenuItem("Exit");
		// Both items start disabled: connect until OnProxyListDowloaded runs, changeServer until a
		// CONNECTED event arrives.
		connect.setEnabled(false);
		changeServer.setEnabled(false);

		show.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Main.frame.setVisible(true);
				Main.frame.setExtendedState(Frame.NORMAL);
				Main.frame.toFront();
			}
		});
		connect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mediator.connect();
			}
		});
		changeServer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mediator.chagneServer();
			}
		});
		exit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Main.frame.setVisible(true);
				mediator.exit();
			}
		});
		menu.add(show);
		menu.add(connect);
		menu.add(changeServer);
		menu.addSeparator();
		menu.add(exit);

		Image image = Toolkit.getDefaultToolkit().getImage(IdcTrayIcon.class.getResource("/connected.png"));
		trayIcon = new TrayIcon(image, "Identity Cloaker", menu);
		trayIcon.setImageAutoSize(true);
		try {
			SystemTray.getSystemTray().add(trayIcon);
		} catch (AWTException e) {
			// Dropping the icon here turns every later event into a no-op, just as on a desktop
			// without a tray.
			trayIcon = null;
		}
	}

	@Override
	public void OnEvent(DataConnectionEvent event) {
		if (trayIcon == null)
			return;
		boolean connected = event.type == DataConnectionEventType.CONNECTED;
		// CONNECTING, SWITCHING and DISCONNECTING are neither down nor connected, so for them the
		// item reads Disconnect while Change Server stays disabled.
		boolean down = event.type == DataConnectionEventType.DISCONNECTED || event.type == DataConnectionEventType.DOWN;
		connect.setLabel(down ? "Connect" : "Disconnect");
		changeServer.setEnabled(connected);
		trayIcon.setToolTip(connected ? "Identity Cloaker - " + event.s.getRemoteHostIp() : "Identity Cloaker");
	}

	@Override
	public void OnProxyListDowloaded(ServersList sl) {
		if (trayIcon != null)
			connect.setEnabled(true);
	}

	@Override
	public void OnListDownFailed() {
	}
}
