/*
 * Renders each cell through the default label, then swaps in the icon and name of a CountryItem.
 * Other values keep the default text, and selection colours still come from the superclass.
 */
package mainGui.CountryCombo;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Shows a CountryItem as its icon and name.
 */
public class CountryComboRenderer extends DefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value instanceof CountryItem) {
			CountryItem item = (CountryItem) value;
			label.setIcon(item.icon);
			label.setText(item.name);
		}
		return label;
	}
}
