package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of TElDNSResolver.Verify shared with its nested AddKeysToCache: the resolver, the name
 * checked and the records holding its keys.
 */
final class $SBDNSSEC$$_fpc_nestedvars$394 extends FpcBaseRecordType {
  public TElDNSResolver $self;
  public String Criteria = "";
  public TElDNSResourceRecordSet RRset;

  public $SBDNSSEC$$_fpc_nestedvars$394() {
  }
}
