package ObnoRix.SSHClient;

import ObnoRix.Base.SBStrUtils;
import ObnoRix.SSHCommon.EElSSHError;

/**
 * Raised by the port forwarding classes when connecting, listening or looking up a connection fails.
 */
public class EElSSHForwardingError extends EElSSHError
{
	public EElSSHForwardingError(String Message)
	{
		super(Message);
	}

	/**
	 * The message is a Format pattern filled with Args.
	 */
	public EElSSHForwardingError(String Message, Object[] Args)
	{
		super(SBStrUtils.Format(Message, Args));
	}
}
