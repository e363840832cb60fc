package ObnoRix.Base;

/**
 * Raised by TElSocket and the DNS client on a wrong socket state, a bad address or a failed
 * negotiation; the code is one of the SB_SOCKET_ERROR_* values or a socket error number.
 */
public class EElSocketError extends EObnoRixError {
  public EElSocketError(String Message) {
    super(Message);
  }

  public EElSocketError(String Message, int ErrorCode) {
    super(Message, ErrorCode);
  }
}
