package ObnoRix.SSHCommon;

/**
 * Tunnel for authentication agent forwarding: the client asks the server to forward agent
 * requests, and each agent channel the server opens is handed to this tunnel's connections.
 */
public class TElAuthenticationAgentSSHTunnel extends TElCustomSSHTunnel
{
	public TElAuthenticationAgentSSHTunnel()
	{
		super();
	}
}
