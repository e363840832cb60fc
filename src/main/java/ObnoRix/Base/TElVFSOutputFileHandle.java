package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.TObject;

/**
 * Receives the handle of a file opened by a file-system adapter; null when nothing was opened.
 */
public class TElVFSOutputFileHandle extends FpcBaseRecordType {
  public TObject Handle;

  public TElVFSOutputFileHandle() {
  }
}
