/*
 * Keeps the main window's parts in static fields, so the static addComponentsToPane and the
 * instance methods share them. The order matters. The constructor creates the mediator, server
 * tree and top panel and stores the collaborators. addComponentsToPane then creates the right
 * panel and wait layer and lays everything out. init finally registers the panels, tray icon and
 * layer as observers of the connection manager, timer and download facade. Calling init before
 * addComponentsToPane would register null for the right panel and layer.
 */
package mainGui;

import Commands.Commands;

import Connection.DataTunnelManager;

import Time.ConTimmer;
import Time.ConnTimerModel;

import TrayIcon.IdcTrayIcon;

import Web.DownloadDataFacade;

import java.awt.Container;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class Gui {

	public static GuiMediator guiMediator;
	static TopPanel topPanel;
	static DataTunnelManager mngr;
	public static ConTimmer connTimer;
	public static ServerListGui binTree;
	static ConnTimerModel timerModel; 
	static DownloadDataFacade down;
	static RightPanel rightPanel; 
	static WaitLayer layer;
	

	public Gui(final JFrame main, DataTunnelManager mngr, ConTimmer connTimer, DownloadDataFacade down, ConnTimerModel timerModel) {
		
		guiMediator = new GuiMediator(main, mngr);
		// Commands reaches the mediator through this field.
		Commands.guiMngr = guiMediator;
		binTree = new ServerListGui(guiMediator);
		topPanel = new TopPanel(guiMediator);
		Gui.timerModel = timerModel;
		Gui.mngr = mngr;
		Gui.connTimer = connTimer;
		Gui.down = down;			
	}
	
	public static void addComponentsToPane(final Container pane) {
		JPanel panel = new JPanel();		
		
		panel.setLayout(new BoxLayout(panel,BoxLayout.PAGE_AXIS));

		// The layer wraps the whole panel, and the pane gets the layer's component instead of the
		// panel itself.
		layer = new WaitLayer(panel);

		// The server tree always shows a vertical scrollbar and never a horizontal one.
		JScrollPane tablePane = new JScrollPane(binTree,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		rightPanel = new RightPanel(timerModel);

		panel.add(topPanel);
		
		JPanel main = new JPanel();
		main.setLayout(new BoxLayout(main, BoxLayout.X_AXIS));
		main.add(tablePane);
		main.add(rightPanel);

		panel.add(main);
		panel.add(new StatusBar());
		
		pane.add(layer.getLayer());
		layer.start();			
	}

	public void init()
	{
		mngr.registerObserver(connTimer);		
		connTimer.registerObserver(rightPanel);
		mngr.registerObserver(rightPanel);
		mngr.registerObserver(topPanel);
		// One tray icon observes both connection events and download events.
		IdcTrayIcon tray = new IdcTrayIcon(guiMediator);
		mngr.registerObserver(tray);
		down.registerObserver(guiMediator);
		down.registerObserver(binTree);
		down.registerObserver(topPanel);
		down.registerObserver(rightPanel);
		down.registerObserver(tray);
		down.registerObserver(layer);		
	}
}
