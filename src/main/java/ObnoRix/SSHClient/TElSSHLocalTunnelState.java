/*
 * Holds the per-tunnel state for local forwarding. It pairs a configured forwarding tunnel with
 * its own local-port tunnel object and the listening thread that serves it.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.SBUtils;
import ObnoRix.SSHCommon.TElLocalPortForwardSSHTunnel;

public class TElSSHLocalTunnelState extends TElSSHTunnelState
{
	@Override
	protected void Import(TElSSHForwardingTunnel Tunnel)
	{
		super.Import(Tunnel);
		// The forwarded port becomes the tunnel's Port, and the destination host and port become
		// ToHost and ToPort.
		FTunnel.TElLocalPortForwardSSHTunnel$Port$public$setter$663(Tunnel.FForwardedPort);
		FTunnel.SetToHost(Tunnel.FDestHost);
		FTunnel.TElLocalPortForwardSSHTunnel$ToPort$public$setter$673(Tunnel.FDestPort);
	}

	public TElSSHLocalTunnelState(TElSSHForwardingTunnel Tunnel)
	{
		super(Tunnel);
		// Created here so FTunnel is never null when OpenTunnel wires its handlers.
		FTunnel = new TElLocalPortForwardSSHTunnel();
	}

	@Override
	public void Destroy()
	{
		Object[] os = new Object[] {FTunnel};
		// The tunnel object belongs to this state and is freed before the base destructor runs.
		SBUtils.FreeAndNil(os);
		FTunnel = (TElLocalPortForwardSSHTunnel)os[0];
		super.Destroy();
	}

	static
	{		
		fpc_init_typed_consts_helper();
	};

	public TElSSHLocalTunnelState()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	protected TElLocalPortForwardSSHTunnel FTunnel;
	protected TElSSHLPFListeningThread FThread;
}
