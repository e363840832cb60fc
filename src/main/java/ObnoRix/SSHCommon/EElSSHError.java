package ObnoRix.SSHCommon;

import ObnoRix.Base.EObnoRixError;

/**
 * Raised by the SSH classes on a misuse or a protocol failure they cannot report through OnError.
 */
public class EElSSHError extends EObnoRixError
{
	public EElSSHError(String Message)
	{
		super(Message);
	}
}
