package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of TElDNSNextSecureRecord.SaveRData shared with its nested StoreBlockInfo: the record,
 * the output buffer and index, and the bitmap block being written.
 */
final class $SBDNSSECTypes$$_fpc_nestedvars$675 extends FpcBaseRecordType {
  public TElDNSNextSecureRecord $self;
  public byte[][] Buffer;
  public int[] Index;
  public int BlockSize;
  public int I;
  public int BN;

  public $SBDNSSECTypes$$_fpc_nestedvars$675() {
  }
}
