package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of TElSocket.AsyncConnectEx handed to its nested FD_ISSET; that helper reads nothing
 * from it.
 */
final class $SBSocket$$_fpc_nestedvars$225 extends FpcBaseRecordType {
  public $SBSocket$$_fpc_nestedvars$225() {
  }
}
