package ObnoRix.SSHCommon;

/**
 * Raised by the public key subsystem client when it is busy, the protocol version lacks a request,
 * or a key is invalid.
 */
public class EElSSHPublicKeyError extends EElSSHError
{
	public EElSSHPublicKeyError(String Message)
	{
		super(Message);
	}
}
