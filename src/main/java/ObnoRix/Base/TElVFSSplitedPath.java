package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * A path split at its last separator by TElCustomFileSystemAdapter.SplitPath.
 */
public class TElVFSSplitedPath extends FpcBaseRecordType {
  public String DirName = "";
  public String FileName = "";

  public TElVFSSplitedPath() {
  }
}
