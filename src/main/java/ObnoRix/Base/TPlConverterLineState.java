package ObnoRix.Base;

/**
 * Whether TPlConverter has opened a line (written its line begin) or closed it (line end).
 */
public enum TPlConverterLineState {
  lsStarted,
  lsFinished;

  public final int fpcOrdinal() {
    return ordinal();
  }
}
