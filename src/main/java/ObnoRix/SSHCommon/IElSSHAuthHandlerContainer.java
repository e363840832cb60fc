package ObnoRix.SSHCommon;

/**
 * A component that keeps authentication handlers: the SSH class itself, or a wrapper that hands
 * them on to the SSH class it owns (GetControl).
 */
public interface IElSSHAuthHandlerContainer
{
	TElSSHClass GetControl();

	void AddAuthHandler(TElSSHAuthHandler Handler);

	void RemoveAuthHandler(TElSSHAuthHandler Handler);

	TElSSHAuthHandler GetAuthHandler(int index);
}
