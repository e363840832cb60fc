package ObnoRix.SSHCommon;

/**
 * Raised inside the SSH client to leave a step that it then handles itself (a certificate key that
 * does not fit, a key the handler skips); it does not reach the user.
 */
public class EElSSHSilentException extends EElSSHError
{
	public EElSSHSilentException(String Message)
	{
		super(Message);
	}
}
