package ObnoRix.Base;

/**
 * DNS resource record types. The ordinals pick the record class in
 * TElDNSResourceRecordSet.CreateResourceByType; SBDNSSECUtils maps them to and from wire codes.
 */
public enum TSBDNSResourceType {
  dnsUnknownResource,
  dnsIPv4Address,
  dnsNameServer,
  dnsCanonicalName,
  dnsStartOfAuthority,
  dnsWellKnownService,
  dnsDomainNamePointer,
  dnsHostInfo,
  dnsMailInfo,
  dnsMailExchange,
  dnsTextStrings,
  dnsIPv6Address,
  dnsServiceLocation,
  dnsExtensions,
  dnsDelegationSigner,
  dnsSignature,
  dnsNextSecure,
  dnsPublicKey,
  dnsNextSecure3,
  dnsNextSecure3Param;

  public final int fpcOrdinal() {
    return ordinal();
  }
}
