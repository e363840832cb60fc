package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Receives the stream of a file opened by a file-system adapter's GetFileStream.
 */
public class TElVFSOutputFileStream extends FpcBaseRecordType {
  public TElStream Stream;

  public TElVFSOutputFileStream() {
  }
}
