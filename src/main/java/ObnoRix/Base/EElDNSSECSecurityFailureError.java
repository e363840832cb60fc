package ObnoRix.Base;

/**
 * Raised when a host name lookup for a socket ends with a DNSSEC status that the settings do not
 * allow; SecurityStatus keeps that status.
 */
public class EElDNSSECSecurityFailureError extends EElDNSSECError {
  public final byte SecurityStatus;

  public EElDNSSECSecurityFailureError(byte SecurityStatus) {
    super(SBStrUtils.Format("DNS security failure (status %d)", new Object[] {Integer.valueOf(SecurityStatus & 0xff)}), SBSocket.SB_SOCKET_ERROR_DNS_SECURITY_FAILURE);
    this.SecurityStatus = SecurityStatus;
  }
}
