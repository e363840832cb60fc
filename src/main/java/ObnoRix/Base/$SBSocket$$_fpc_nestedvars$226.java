package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of TElSocket.SocksAccept shared with its nested helpers: the socket, the timeout, the
 * last error and the authentication methods the client offered.
 */
final class $SBSocket$$_fpc_nestedvars$226 extends FpcBaseRecordType {
  public TElSocket $self;
  public int Timeout;
  public int Err;
  public int[] AuthMethods = new int[0];
  public int[] $hiddenAuthMethods = new int[0];

  public $SBSocket$$_fpc_nestedvars$226() {
  }
}
