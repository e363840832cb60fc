package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of TElSocket.HTTPConnect shared with its nested helpers: the socket itself.
 */
final class $SBSocket$$_fpc_nestedvars$160 extends FpcBaseRecordType {
  public TElSocket $self;

  public $SBSocket$$_fpc_nestedvars$160() {
  }
}
