package ObnoRix.Base;

/**
 * The half of a stream connection that TElSocket.ShutdownSocket closes: ordinal 0 the receiving
 * side, 1 the sending side, 2 both.
 */
public enum TElShutdownDirection {
  sdReceive,
  sdSend,
  sdSendAndReceive;

  public final int fpcOrdinal() {
    return ordinal();
  }
}
