package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of TElDNSResolver.VerifyNonExistenceOfName shared with its nested FindCoveringNSEC: the
 * zone whose NSEC chain is searched.
 */
final class $SBDNSSEC$$_fpc_nestedvars$398 extends FpcBaseRecordType {
  public String ZoneName = "";
  public String $hiddenZoneName = "";

  public $SBDNSSEC$$_fpc_nestedvars$398() {
  }
}
