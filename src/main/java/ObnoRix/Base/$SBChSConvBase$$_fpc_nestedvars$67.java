package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of TPlCharset.GetResID handed to its nested ExtractClassName, which reads nothing from it.
 */
final class $SBChSConvBase$$_fpc_nestedvars$67 extends FpcBaseRecordType {
  public $SBChSConvBase$$_fpc_nestedvars$67() {
  }
}
