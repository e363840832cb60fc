package ObnoRix.SSHCommon;

import org.freepascal.rtl.TObject;

/**
 * Base of the extra data a tunnel hands to the SSH class when it opens a channel; the kinds of
 * tunnel that need some (a local port forward's originating host and port) derive from it.
 */
public class TElCustomSSHTunnelParams extends TObject
{
	public TElCustomSSHTunnelParams()
	{
		super();
	}
}
