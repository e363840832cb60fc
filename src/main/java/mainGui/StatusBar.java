package mainGui;

import Settings.Settings;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The bottom line of the window with the program's version.
 */
public class StatusBar extends JPanel {

	public StatusBar() {
		setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
		setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY));
		add(new JLabel("Identity Cloaker " + Settings.version + " (build " + Settings.buld + ")"));
	}
}
