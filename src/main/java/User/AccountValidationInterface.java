package User;

public interface AccountValidationInterface {

	/**
	 * Called on the event dispatch thread once worker has its result.
	 */
	void accountValidated(AccountValidation worker, User user);
}
