package Commands;

import Connection.DataTunnelManager;

import Settings.Settings;

import Web.DownloadDataFacade;

import mainGui.Gui;
import mainGui.GuiMediator;

/**
 * The program's commands for the parts of the window that hold no reference to the managers. Main
 * and Gui set the fields before any command runs.
 */
public class Commands {

	public static DownloadDataFacade down;
	public static DataTunnelManager dataMngr;
	public static GuiMediator guiMngr;

	public static void downProxyList() {
		down.downloadList(Settings.user);
	}

	/**
	 * seconds between automatic server switches; 0 never switches.
	 */
	public static void setSwitchInterval(int seconds) {
		Gui.connTimer.setSwitchInterval(seconds);
	}

	public static boolean isConnected() {
		return dataMngr.isActive();
	}

	public static void switchEnc() {
		guiMngr.switchEnc();
	}

	public static void disconenct() {
		guiMngr.disconnect();
	}
}
