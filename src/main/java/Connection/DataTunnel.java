/*
 * Opens and closes an SSH local port forwarding tunnel to a server and reports each state change
 * to the owning tunnel pair. start configures the forwarding component from the server's
 * addresses, the given local port, an optional web proxy, cipher priorities and a PuTTY-format
 * private key, then opens it. The component's callbacks later report the tunnel as open, closed or
 * failed. The callbacks and end share serverToConnect, which is set just before Open and cleared
 * on close or failed authentication. A server host key is accepted only if it matches the
 * fingerprint recorded in KnownHosts.
 */
package Connection;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TNotifyEvent;
import ObnoRix.SSHClient.TElSSHLocalPortForwarding;
import ObnoRix.SSHCommon.TElSSHKey;
import ObnoRix.SSHCommon.TElSSHMemoryKeyStorage;
import ObnoRix.SSHCommon.TSBSSHKeyFormat;
import ObnoRix.SSHCommon.TSSHAuthenticationFailedEvent;
import ObnoRix.SSHCommon.TSSHErrorEvent;
import ObnoRix.SSHCommon.TSSHKeyValidateEvent;

import Server.PpkKey;
import Server.SshServer;

import Web.DownloadProxy;

import org.freepascal.rtl.TObject;

public class DataTunnel implements DataTunnelInterface {

    private TElSSHLocalPortForwarding forwarding;
    /**
     * Receives every lifecycle notification: connecting, connected, disconnecting and
     * disconnected.
     */
    SshTunelPair tunnelPair;
    private int error = 0;
    /**
     * Holds null until start reaches Open, and again after a close or an authentication failure,
     * so end can report a null server.
     */
    private SshServer serverToConnect = null;
    /**
     * Read only by start, so a change takes effect on the next connection and not on an open
     * tunnel.
     */
    private boolean weakerEnc;

    public final void setWeakerEnc(boolean value) {
        weakerEnc = value;
    }

    public DataTunnel(SshTunelPair dataTunnel) {
        this.tunnelPair = dataTunnel;
        SBUtils.SetLicenseKey("YOUR_OBNORIX_LICENSE_KEY");

        // The callback fields below are assigned before this constructor body runs, because field
        // initializers execute first, so none of the registered handlers is null.
        forwarding = new TElSSHLocalPortForwarding();
        forwarding.SetOnError(new TSSHErrorEvent(forwarding_OnError));
        forwarding.SetOnKeyValidate(new TSSHKeyValidateEvent(forwarding_OnKeyValidate));
        forwarding.SetOnOpen(new TNotifyEvent(forwarding_OnOpen));
        forwarding.SetOnClose(new TNotifyEvent(forwarding_OnClose));
        forwarding.SetOnAuthenticationFailed(new TSSHAuthenticationFailedEvent(forwarding_OnAuthenticationFailed));
    }
    TSSHErrorEvent.Callback forwarding_OnError = new TSSHErrorEvent.Callback() {

        public void TSSHErrorEventCallback(TObject sender, int errorCode) {
            error = errorCode;
        }
    };
    TSSHKeyValidateEvent.Callback forwarding_OnKeyValidate = new TSSHKeyValidateEvent.Callback() {

        // Accepts the key only when its MD5 fingerprint text equals, ignoring case, the
        // fingerprint KnownHosts holds for the connection address; an address with no entry gives
        // null and the key is rejected.
        public boolean TSSHKeyValidateEventCallback(TObject sender, TElSSHKey ServerKey) {
            ServerKey.TElSSHKey$RSAPublicExponent$public$getter$71();
            ServerKey.TElSSHKey$RSAPublicModulus$public$getter$75();
            String fingerprint = SBUtils.DigestToStr128(ServerKey.GetFingerprintMD5(), true);
            KnownHosts k = KnownHosts.GetKnownHosts();
            Object knownFingerprint = k.getFingerprint(forwarding.GetAddress());
            return fingerprint != null && knownFingerprint != null
                    && fingerprint.equalsIgnoreCase(knownFingerprint.toString());
        }
    };
    TNotifyEvent.Callback forwarding_OnOpen = new TNotifyEvent.Callback() {

        public void TNotifyEventCallback(TObject sender) {
            error = 0;
            tunnelPair.OnConnected(serverToConnect);
        }
    };
    TNotifyEvent.Callback forwarding_OnClose = new TNotifyEvent.Callback() {

        public void TNotifyEventCallback(TObject sender) {
            // The server is passed on before it is cleared, so the listener still learns which
            // server closed.
            tunnelPair.OnDisconnected(serverToConnect);
            serverToConnect = null;
        }
    };
    TSSHAuthenticationFailedEvent.Callback forwarding_OnAuthenticationFailed = new TSSHAuthenticationFailedEvent.Callback() {

        public void TSSHAuthenticationFailedEventCallback(TObject sender, int AuthenticationType) {
            // A failed authentication is reported exactly like a closed tunnel.
            tunnelPair.OnDisconnected(serverToConnect);
            serverToConnect = null;
        }
    }; 

    @Override
    public void start(SshServer server, int port, DownloadProxy proxy) {
        try {
            // While the tunnel is active, start changes nothing and only reports connected again
            // for the earlier server, ignoring the new arguments.
            if (!forwarding.GetActive()) {
                tunnelPair.OnConnecting(server);

                forwarding.SetAddress(server.getDestIp());
                forwarding.SetPort(server.getSSHPort());

                forwarding.SetForwardedHost("");
                forwarding.SetForwardedPort(port);

                forwarding.SetDestHost(server.getRemoteHostIp());
                forwarding.SetDestPort(server.getDestPort());

                forwarding.SetUsername(server.getUser());
                forwarding.SetAuthenticationTypes(2);

                // Web tunnel settings are applied only when a proxy is given and enabled.
                if (proxy != null && proxy.getUseProxy()) {
                    forwarding.SetWebTunnelAddress(proxy.getProxy());
                    forwarding.SetWebTunnelAuthentication(1);
                    forwarding.SetWebTunnelUserId(proxy.getProxyLogin());
                    forwarding.SetWebTunnelPassword(proxy.getProxyPass());
                    forwarding.SetWebTunnelPort(proxy.getPort());
                }

                forwarding.SetEncryptionAlgorithms((short) 0, false);
                forwarding.SetEncryptionAlgorithms((short) 15, false);

                // The flag only swaps which of the two entries gets 100 and which gets 99. When it
                // is true, entry 16 gets 100 and entry 18 gets 99.
                if (weakerEnc) {
                    forwarding.SetEncryptionAlgorithmPriority((short) 16, 100);
                    forwarding.SetEncryptionAlgorithmPriority((short) 18, 99);
                } else {
                    forwarding.SetEncryptionAlgorithmPriority((short) 16, 99);
                    forwarding.SetEncryptionAlgorithmPriority((short) 18, 100);
                }

                forwarding.SetFlushCachedDataOnClose(false);

                forwarding.SetAuthenticationTypes(2);
                // A new key storage is built from the shared key on every start and replaces the
                // previous one.
                TElSSHKey key = new TElSSHKey();
                key.TElSSHKey$KeyFormat$public$setter$118(TSBSSHKeyFormat.kfPuTTY);
                key.LoadPrivateKey(PpkKey.INSTANCE.getPpk(), PpkKey.INSTANCE.getPpk().length, "");
                TElSSHMemoryKeyStorage keyStorage = new TElSSHMemoryKeyStorage();
                keyStorage.Add(key);
                forwarding.SBSSHForwarding$$449SetKeyStorage$public(keyStorage);

                // This is set before Open so that an open callback reports this server.
                serverToConnect = server;
                forwarding.Open();
            } else { //already active, so it should be already connected
                tunnelPair.OnConnected(serverToConnect);
            }
        } catch (RuntimeException e) {
            // The server argument is used here because serverToConnect may not be set yet when
            // configuration throws.
            tunnelPair.OnDisconnected(server);
        }

    }

    @Override
    public void end() {
        if (forwarding.GetActive()) {
            // The final disconnected notice for an active tunnel comes from the close callback.
            tunnelPair.OnDisconnecting(serverToConnect);
            forwarding.Close(false);
        } else {
            tunnelPair.OnDisconnected(serverToConnect);
        }
    }

    @Override
    public Boolean isActive() {
        return forwarding.GetActive();
    }
}
