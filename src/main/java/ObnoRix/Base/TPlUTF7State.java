package ObnoRix.Base;

/**
 * Where TPlUTF7 stands: in direct characters, inside a base64 run, or just after the '+' that
 * opens one.
 */
public enum TPlUTF7State {
  usDirect,
  usBase64,
  usShift;

  public final int fpcOrdinal() {
    return ordinal();
  }
}
