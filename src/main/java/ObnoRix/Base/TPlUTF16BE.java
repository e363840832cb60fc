/*
 * Big-endian UTF-16. It overrides only BigEndian, so every read, write and byte-order mark of
 * TPlUTF16 puts the high byte first.
 */
package ObnoRix.Base;

/**
 * UTF-16, big-endian.
 */
public class TPlUTF16BE extends TPlUTF16 {
  public TPlUTF16BE() {
  }

  public TPlUTF16BE(int Shift) {
    super(Shift);
  }

  public TPlUTF16BE(boolean NoInit) {
    super(NoInit);
  }

  @Override
  protected boolean BigEndian() {
    // With true here, 'A' is written as 00 41 and the file header as FE FF.
    return true;
  }

  @Override
  public String GetAliases() {
    return "utf-16be,unicodefffe,1201";
  }

  @Override
  public String GetDescription() {
    return "Unicode (UTF-16 Big-Endian)";
  }

  /**
   * Class constructors that TPlCharset.Create dispatches to by name.
   */
  public static TPlUTF16BE Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
    return new TPlUTF16BE();
  }

  public static TPlUTF16BE Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls, int Shift) {
    return new TPlUTF16BE(Shift);
  }

  public static TPlUTF16BE Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls, boolean NoInit) {
    return new TPlUTF16BE(NoInit);
  }
}
