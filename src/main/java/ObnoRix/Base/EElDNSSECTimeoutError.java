package ObnoRix.Base;

/**
 * Raised when a host name lookup for a socket runs out of time (lookup result 42755).
 */
public class EElDNSSECTimeoutError extends EElDNSSECError {
  public EElDNSSECTimeoutError() {
    super(SBSocket.sTimeout, SBSocket.SB_SOCKET_ERROR_DNS_TIMEOUT);
  }
}
