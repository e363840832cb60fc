/*
 * Creates remote port forwarding sessions and exposes settings for destination DNS, IPv6 and proxy
 * use by forwarded connections.
 */
package ObnoRix.SSHClient;

/**
 * <p>Remote port forwarding component; some of its properties are kept
 * in the first TElSSHForwardingTunnel.</p>
 */
public class TElSSHRemotePortForwarding extends TElSSHCustomForwarding
{
	@Override
	protected TElSSHForwardingSession CreateSession()
	{
		TElSSHForwardingSession result = new TElSSHRemotePortForwardingSession(this);
		return result;
	}

	/**
	 * Even reading creates the first tunnel when the list is empty. An empty list goes to one
	 * tunnel, and the getter returns that new tunnel's default.
	 */
	public final boolean GetUseDefaultBindAddress()
	{
		boolean result;
		if (FTunnels.GetCount() == 0)
		{
			FTunnels.Add(new TElSSHForwardingTunnel(this));
		}
		result = ((TElSSHForwardingTunnel)FTunnels.GetElementByIndex(0)).TElSSHForwardingTunnel$UseDefaultBindAddress$public$getter$164();
		return result;
	}


	public final void SetUseDefaultBindAddress(boolean Value)
	{
		// Writing also creates the first tunnel when none exists, so the value is never lost.
		if (FTunnels.GetCount() == 0)
		{
			FTunnels.Add(new TElSSHForwardingTunnel(this));
		}
		((TElSSHForwardingTunnel)FTunnels.GetElementByIndex(0)).TElSSHForwardingTunnel$UseDefaultBindAddress$public$setter$165(Value);
	}

	/**
	 * Both accessor pairs for DestUseDNS read and write the same FDestUseDNS field; the same holds
	 * for the proxy setting.
	 */
	public final boolean TElSSHRemotePortForwarding$DestUseDNS$public$getter$916()
	{
		return FDestUseDNS;
	}

	public final void TElSSHRemotePortForwarding$DestUseDNS$public$setter$917(boolean __fpc_newval__)
	{
		FDestUseDNS = __fpc_newval__;
	}

	public final boolean TElSSHRemotePortForwarding$UseProxySettingsForForwardedConnections$public$getter$924()
	{
		return FUseProxySettingsForForwardedConnections;
	}

	public final void TElSSHRemotePortForwarding$UseProxySettingsForForwardedConnections$public$setter$925(boolean __fpc_newval__)
	{
		FUseProxySettingsForForwardedConnections = __fpc_newval__;
	}

	public final boolean GetDestUseDNS()
	{
		return FDestUseDNS;
	}

	public final void SetDestUseDNS(boolean Value)
	{
		FDestUseDNS = Value;
	}

	/**
	 * Both IPv6 overrides only delegate to the base class.
	 */
	@Override
	public boolean GetDestUseIPv6()
	{
		return super.GetDestUseIPv6();
	}

	@Override
	public void SetDestUseIPv6(boolean Value)
	{
		super.SetDestUseIPv6(Value);
	}

	public final boolean GetUseProxySettingsForForwardedConnections()
	{
		return FUseProxySettingsForForwardedConnections;
	}

	public final void SetUseProxySettingsForForwardedConnections(boolean Value)
	{
		FUseProxySettingsForForwardedConnections = Value;
	}

	static
	{		
		fpc_init_typed_consts_helper();
	};

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Forwarded connections do not use proxy settings unless this is set.
	 */
	boolean FUseProxySettingsForForwardedConnections = false;
}
