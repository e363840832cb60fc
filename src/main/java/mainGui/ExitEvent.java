package mainGui;

import Connection.IDataTunnelManager;

import Settings.Settings;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

/**
 * Closing the window ends the program: after a confirmation when askOnExit is set, the connection
 * is ended and the settings saved.
 */
public class ExitEvent extends WindowAdapter {

	private final IDataTunnelManager mngr;

	public ExitEvent(IDataTunnelManager mngr) {
		this.mngr = mngr;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		if (Settings.askOnExit) {
			int res = JOptionPane.showConfirmDialog(e.getWindow(), "Do you really want to exit Identity Cloaker?", "Exit", JOptionPane.YES_NO_OPTION);
			if (res != JOptionPane.YES_OPTION)
				return;
		}
		mngr.end();
		Settings.save();
		System.exit(0);
	}
}
