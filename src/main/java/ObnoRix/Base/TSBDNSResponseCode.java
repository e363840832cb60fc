package ObnoRix.Base;

/**
 * The response code of a DNS message (RCODE, extended by the OPT record). Ordinal 1 is success
 * and ordinal 4 a name that does not exist, as TElDNSResolver reads them.
 */
public enum TSBDNSResponseCode {
  dnsUnknownResponse,
  dnsNoError,
  dnsFormatError,
  dnsServerFailure,
  dnsNameError,
  dnsNotImplemented,
  dnsRefused,
  dnsNameExists,
  dnsRRSetExists,
  dnsRRSetNotExists,
  dnsNotAuthoritative,
  dnsNotInZone,
  dnsBadVersion;

  public final int fpcOrdinal() {
    return ordinal();
  }
}
