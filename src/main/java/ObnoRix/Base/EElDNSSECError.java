package ObnoRix.Base;

/**
 * Raised by the DNS and DNSSEC classes on malformed data or a failed lookup; the code is one of
 * the 427xx/428xx DNSSEC codes.
 */
public class EElDNSSECError extends EObnoRixError {
  public EElDNSSECError(String Message) {
    super(Message);
  }

  public EElDNSSECError(String Message, int ErrorCode) {
    super(Message, ErrorCode);
  }
}
