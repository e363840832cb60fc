/*
 * Modal dialog prefilled from Settings.user. OK builds a candidate User from the fields and checks
 * it on an AccountValidation worker, with OK disabled until accountValidated runs on the event
 * dispatch thread. A negative, failed or zero result leaves the dialog open with a message. A
 * positive result goes through accept, which updates and saves Settings.user and closes the
 * dialog.
 */
package mainGui;

import Settings.Settings;

import User.AccountValidation;
import User.AccountValidationInterface;
import User.User;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Asks for the account's username and password and checks them against the main server. Accepted
 * credentials become Settings.user and are saved: valid is then true, and downOrUpGrade tells that
 * they belong to another account than before, whose server list differs.
 */
public class AccountInformation extends JDialog implements AccountValidationInterface {

	/**
	 * Only accept sets these two flags, so both stay false when the dialog is cancelled or closed.
	 */
	public boolean valid = false;
	public boolean downOrUpGrade = false;

	private final JTextField username = new JTextField(16);
	private final JPasswordField password = new JPasswordField(16);
	private final JLabel message = new JLabel("For the demo mode, enter DEMO as the username and password.");
	private final JButton okButton = new JButton("OK");

	public AccountInformation(JFrame owner) {
		super(owner, "Identity Cloaker - Account Information", true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		username.setText(Settings.user.getUsername());
		password.setText(Settings.user.getPassword());

		JPanel fields = new JPanel(new GridLayout(2, 2, 5, 5));
		fields.add(new JLabel("Username:"));
		fields.add(username);
		fields.add(new JLabel("Password:"));
		fields.add(password);

		JPanel center = new JPanel(new BorderLayout(5, 5));
		center.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		center.add(fields, BorderLayout.CENTER);
		center.add(message, BorderLayout.SOUTH);

		JButton cancelButton = new JButton("Cancel");
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);

		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				User candidate = new User();
				// The username is trimmed; the password is taken exactly as typed.
				candidate.setUsername(username.getText().trim());
				candidate.setPassword(new String(password.getPassword()));
				// Disabling OK stops a second check from starting while one is running;
				// accountValidated enables it again.
				okButton.setEnabled(false);
				message.setText("Checking the account...");
				new AccountValidation(AccountInformation.this, candidate).execute();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
		pack();
		setLocationRelativeTo(owner);
	}

	@Override
	public void accountValidated(AccountValidation worker, User user) {
		int result;
		try {
			// get does not block here because done has already run; an exception from the worker
			// counts as the server being unreachable, -1.
			result = worker.get();
		} catch (InterruptedException | ExecutionException e) {
			result = -1;
		}
		okButton.setEnabled(true);
		if (result < 0) {
			message.setText("Connection to the main server failed. Try again later.");
		} else if (result == 0) {
			message.setText("User credentials are invalid, check your login details.");
		} else {
			accept(user);
			dispose();
		}
	}

	/**
	 * Makes user the program's account and saves it.
	 */
	void accept(User user) {
		// This must be computed before Settings.user is overwritten. The comparison ignores case,
		// as isDemo does: going from "DEMO" to "demo" is no change, while going from "DEMO" to
		// "user1" sets the flag.
		downOrUpGrade = !user.getUsername().equalsIgnoreCase(Settings.user.getUsername());
		Settings.user.setUsername(user.getUsername());
		Settings.user.setPassword(user.getPassword());
		Settings.save();
		valid = true;
	}
}
