/*
 * Returns a new vertical separator on each call, capped at 2 by 40 pixels so a layout that honours
 * maximum sizes cannot stretch it.
 */
package mainGui;

import java.awt.Dimension;

import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * The vertical separators between the toolbar buttons.
 */
public class SeparatorFactory {

	public static JSeparator getSeparator() {
		JSeparator separator = new JSeparator(SwingConstants.VERTICAL);
		separator.setMaximumSize(new Dimension(2, 40));
		return separator;
	}
}
