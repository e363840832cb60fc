package User;

import Web.DMProvider;

import javax.swing.SwingWorker;

/**
 * Checks user's credentials against the main server in the background. The result is below 0 when
 * the server can't be reached, 0 when it rejects them and above 0 when it accepts them.
 */
public class AccountValidation extends SwingWorker<Integer, Void> {

	private final AccountValidationInterface callback;
	private final User user;

	public AccountValidation(AccountValidationInterface callback, User user) {
		this.callback = callback;
		this.user = user;
	}

	@Override
	protected Integer doInBackground() {
		return DMProvider.getDMInstance().checkAccount(user);
	}

	@Override
	protected void done() {
		callback.accountValidated(this, user);
	}
}
