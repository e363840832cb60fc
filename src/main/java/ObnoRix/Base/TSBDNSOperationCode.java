package ObnoRix.Base;

/**
 * The operation of a DNS message (the OPCODE header field); dnsUnknownOperation stands for any
 * code that has no name here.
 */
public enum TSBDNSOperationCode {
  dnsUnknownOperation,
  dnsStandardQuery,
  dnsInverseQuery,
  dnsServerStatus,
  dnsNotify,
  dnsUpdate;

  public final int fpcOrdinal() {
    return ordinal();
  }
}
