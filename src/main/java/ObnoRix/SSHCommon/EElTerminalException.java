package ObnoRix.SSHCommon;

/**
 * Raised by TElTerminalInfo for a terminal mode opcode it does not know.
 */
public class EElTerminalException extends EElSSHError
{
	public EElTerminalException(String Message)
	{
		super(Message);
	}
}
