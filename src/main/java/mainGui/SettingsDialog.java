/*
 * Modal preferences dialog that edits two static values in Settings: the local port and whether to
 * ask before exiting. The constructor builds the widgets, lays them out with GroupLayout, then
 * fills them from Settings. OK writes both values back and calls Settings.save, while Cancel only
 * hides the dialog, so nothing changes.
 */
package mainGui;

import Settings.Settings;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.border.EmptyBorder;

public class SettingsDialog extends JDialog {

	private final JPanel contentPanel = new JPanel();
	private JPanel buttonPane;
	/**
	 * Kept as a field so the OK listener can read it; it is parsed with Integer.valueOf, which
	 * does not trim, so text such as "8080 " with a trailing space is rejected.
	 */
	private JTextField localPort;

	public SettingsDialog(JFrame mainFrame) {

		// Modal, so a caller's setVisible(true) blocks until OK or Cancel hides the dialog.
		setModal(true);
		setTitle("Identity Cloaker - Preferences");
		// The size must be set before setLocationRelativeTo, which centres this 450x300 box on
		// mainFrame and so replaces the 100,100 position.
		setBounds(100, 100, 450, 300);
		setLocationRelativeTo(mainFrame);
		JCheckBox chckbxAlwaysAksMe = new JCheckBox("Always aks me before exiting Identity Cloaker");
		contentPanel.setLayout(new FlowLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));

		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// On a bad port the handler returns before either value is written, so the dialog
				// stays open and the checkbox change is not applied either.
				try {
					Settings.localPort = Integer.valueOf(localPort.getText());
				} catch (NumberFormatException e) {
					JOptionPane.showMessageDialog(SettingsDialog.this, "Please enter a valid port number.", "Identity Cloaker - Preferences", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// Both fields are assigned before save, so the saved state includes the new port
				// and checkbox value together.
				Settings.askOnExit = chckbxAlwaysAksMe.isSelected();
				Settings.save();

				setVisible(false);
			}
		});
		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		// Pressing Enter, for example in the port field, triggers OK.
		getRootPane().setDefaultButton(okButton);

		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Hides without touching Settings; the edits are dropped because the constructor
				// reloads the widgets from Settings.
				setVisible(false);
			}
		});
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);

		JLabel lblLocalPort = new JLabel("Local Port:");

		localPort = new JTextField();
		localPort.setColumns(10);
		GroupLayout groupLayout = new GroupLayout(getContentPane());
		// Horizontal layout: the checkbox is followed by contentPanel at a fixed 434 px,
		// buttonPane is also 434 px, and the last row is the label followed by the port field.
		groupLayout.setHorizontalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(chckbxAlwaysAksMe)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 434, GroupLayout.PREFERRED_SIZE))
						.addComponent(buttonPane, GroupLayout.PREFERRED_SIZE, 434, GroupLayout.PREFERRED_SIZE)
						.addGroup(groupLayout.createSequentialGroup()
								.addContainerGap()
								.addComponent(lblLocalPort)
								.addPreferredGap(ComponentPlacement.UNRELATED)
								.addComponent(localPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				);
		// Vertical layout: the checkbox row comes first, then the label and field aligned on their
		// text baseline, then a fixed 178 px gap, then the buttons at the bottom.
		groupLayout.setVerticalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addGroup(groupLayout.createSequentialGroup()
										.addContainerGap()
										.addComponent(chckbxAlwaysAksMe)))
										.addPreferredGap(ComponentPlacement.UNRELATED)
										.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
												.addComponent(lblLocalPort)
												.addComponent(localPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
												.addGap(178)
												.addComponent(buttonPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				);
		getContentPane().setLayout(groupLayout);
		// Loaded after layout so the widgets show the current Settings; for example, a localPort
		// of 8080 appears as the text "8080".
		localPort.setText(String.valueOf(Settings.localPort));
		chckbxAlwaysAksMe.setSelected(Settings.askOnExit);

	}
}
