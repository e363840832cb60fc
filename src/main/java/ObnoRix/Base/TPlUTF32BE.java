/*
 * Big-endian UTF-32. It overrides only BigEndian, so TPlUTF32 writes and reads the most
 * significant byte first.
 */
package ObnoRix.Base;

/**
 * UTF-32, big-endian.
 */
public class TPlUTF32BE extends TPlUTF32 {
  public TPlUTF32BE() {
  }

  public TPlUTF32BE(int Shift) {
    super(Shift);
  }

  public TPlUTF32BE(boolean NoInit) {
    super(NoInit);
  }

  @Override
  protected boolean BigEndian() {
    // With true here, U+0041 is written as 00 00 00 41 and the header as 00 00 FE FF.
    return true;
  }

  @Override
  public String GetAliases() {
    return "utf-32be,12001";
  }

  @Override
  public String GetDescription() {
    return "Unicode (UTF-32 Big-Endian)";
  }

  /**
   * Class constructors that TPlCharset.Create dispatches to by name.
   */
  public static TPlUTF32BE Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
    return new TPlUTF32BE();
  }

  public static TPlUTF32BE Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls, int Shift) {
    return new TPlUTF32BE(Shift);
  }

  public static TPlUTF32BE Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls, boolean NoInit) {
    return new TPlUTF32BE(NoInit);
  }
}
