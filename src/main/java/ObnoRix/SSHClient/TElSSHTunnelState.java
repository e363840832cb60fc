/*
 * Holds one forwarding tunnel's settings, its active flag and its bound port, as captured by
 * Import. Matches checks whether a forwarding tunnel still has the same endpoints. FFwdTunnel
 * points back to the forwarding tunnel that the state was made from.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.SBUtils;

import org.freepascal.rtl.TObject;

public class TElSSHTunnelState extends TObject {
    protected boolean FActive;

    protected String FForwardedHost;

    protected int FForwardedPort;

    protected String FDestHost;

    protected int FDestPort;

    protected boolean FDestUseIPv6;

    protected boolean FForwardedUseIPv6;

    /**
     * Starts at 0 in the tunnel constructor; this class does not set it anywhere else.
     */
    protected int FBoundPort;

    protected boolean FUseProxySettingsForForwardedConnections;

    protected TElSSHForwardingTunnel FFwdTunnel;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Takes a snapshot of the tunnel's settings, so later changes to the tunnel are not seen until
     * Import runs again.
     */
    protected void Import(TElSSHForwardingTunnel Tunnel) {
        FForwardedHost = Tunnel.TElSSHForwardingTunnel$ForwardedHost$public$getter$132();
        FForwardedPort = Tunnel.TElSSHForwardingTunnel$ForwardedPort$public$getter$136();
        FDestHost = Tunnel.TElSSHForwardingTunnel$DestHost$public$getter$140();
        FDestPort = Tunnel.TElSSHForwardingTunnel$DestPort$public$getter$144();
        FDestUseIPv6 = Tunnel.TElSSHForwardingTunnel$DestUseIPv6$public$getter$148();
        FForwardedUseIPv6 = Tunnel.TElSSHForwardingTunnel$ForwardedUseIPv6$public$getter$152();
        FUseProxySettingsForForwardedConnections = Tunnel.TElSSHForwardingTunnel$UseProxySettingsForForwardedConnections$public$getter$156();
    }

    /**
     * Only the forwarded host and port and the destination host and port are compared; the IPv6
     * and proxy flags are not. For example, two tunnels that differ only in DestUseIPv6 still
     * match. A nonzero CompareStr result on either host means no match.
     */
    protected boolean Matches(TElSSHForwardingTunnel Tunnel) {
        boolean result;
        if (SBUtils.CompareStr(this.FForwardedHost, Tunnel.TElSSHForwardingTunnel$ForwardedHost$public$getter$132()) != 0 || Tunnel.TElSSHForwardingTunnel$ForwardedPort$public$getter$136() != this.FForwardedPort || SBUtils.CompareStr(this.FDestHost, Tunnel.TElSSHForwardingTunnel$DestHost$public$getter$140()) != 0 || Tunnel.TElSSHForwardingTunnel$DestPort$public$getter$144() != this.FDestPort)
        {
            result = false;
        } else
        {
            result = true;
        }
        return result;
    }

    /**
     * A new state starts inactive with bound port 0 until tunnel setup reports otherwise.
     */
    public TElSSHTunnelState(TElSSHForwardingTunnel Tunnel) {
        super();
        this.FFwdTunnel = Tunnel;
        this.FBoundPort = 0;
        this.FActive = false;
    }

    public TElSSHTunnelState() {
        super();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
