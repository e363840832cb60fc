package ObnoRix.SSHClient;

import ObnoRix.Base.EObnoRixError;

/**
 * Raised by TElSimpleSSHClient when it is used in the wrong state or the connection is lost; the
 * code is a socket error number or one of the SSH error codes.
 */
public class EElSimpleSSHClientError extends EObnoRixError
{
	public EElSimpleSSHClientError(String Message)
	{
		super(Message);
	}

	public EElSimpleSSHClientError(String Message, int ErrorCode)
	{
		super(Message, ErrorCode);
	}
}
