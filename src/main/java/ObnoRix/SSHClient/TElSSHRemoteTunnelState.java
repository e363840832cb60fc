/*
 * Extends the shared tunnel state with the remote-forward tunnel object it owns. The constructor
 * creates that object, Import copies the forwarding tunnel's settings onto it, and Destroy frees
 * it. Host and port map across: forwarded host and port become the tunnel's Host and Port, and
 * destination host and port become ToHost and ToPort.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.SBUtils;
import ObnoRix.SSHCommon.TElRemotePortForwardSSHTunnel;

public class TElSSHRemoteTunnelState extends TElSSHTunnelState
{
    protected TElRemotePortForwardSSHTunnel FTunnel;

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    protected void Import(TElSSHForwardingTunnel Tunnel)
    {
        // The base fields are filled first; the tunnel is then set from the forwarding tunnel's
        // own fields.
        super.Import(Tunnel);
        FTunnel.TElRemotePortForwardSSHTunnel$Host$public$setter$603(Tunnel.FForwardedHost);
        FTunnel.TElRemotePortForwardSSHTunnel$Port$public$setter$607(Tunnel.FForwardedPort);
        FTunnel.SetToHost(Tunnel.FDestHost);
        FTunnel.TElRemotePortForwardSSHTunnel$ToPort$public$setter$613(Tunnel.FDestPort);
        FTunnel.TElRemotePortForwardSSHTunnel$UseDefaultBindAddress$public$setter$621(Tunnel.TElSSHForwardingTunnel$UseDefaultBindAddress$public$getter$164());
    }

    public TElSSHRemoteTunnelState(TElSSHForwardingTunnel tunnel)
    {
        super(tunnel);
        FTunnel = new TElRemotePortForwardSSHTunnel();
    }

    @Override
    public void Destroy()
    {
        // FTunnel is freed before the base destroy runs, through a one-element array so FreeAndNil
        // can clear it.
        Object[] os = new Object[]{FTunnel};
        SBUtils.FreeAndNil(os);
        FTunnel = (TElRemotePortForwardSSHTunnel)os[0];
        super.Destroy();
    }

    /**
     * This constructor leaves FTunnel null, so Import and Destroy must not be used on such an
     * instance.
     */
    public TElSSHRemoteTunnelState() {}

    public static void fpc_init_typed_consts_helper(){}
}
