package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * A file's creation, modification and last access times.
 */
public class TElVFSFileTimes extends FpcBaseRecordType {
  public Date CreationTime;
  public Date ModificationTime;
  public Date LastAccessTime;

  public TElVFSFileTimes() {
  }
}
