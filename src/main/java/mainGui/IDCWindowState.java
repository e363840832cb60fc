package mainGui;

import Settings.Settings;

import java.awt.Frame;
import java.awt.SystemTray;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;

/**
 * Minimising hides the window to the tray when the settings ask for it and there is a tray; the
 * tray's menu shows it again.
 */
public class IDCWindowState implements WindowStateListener {

	@Override
	public void windowStateChanged(WindowEvent e) {
		if ((e.getNewState() & Frame.ICONIFIED) != 0 && Settings.hiteToTray && SystemTray.isSupported())
			e.getWindow().setVisible(false);
	}
}
