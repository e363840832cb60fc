/*
 * Maps code points to and from GB 2312 by running each character through the JDK's GB2312 encoder
 * or decoder, as the base class does. A code point is kept only when it encodes to exactly two
 * bytes.
 */
package ObnoRix.Base;

import java.nio.charset.Charset;

/**
 * GB 2312-80, the 94x94 simplified Chinese set, with the JDK's EUC-CN (GB2312) table.
 */
public class TPlGB_2312 extends TPlDoubleByteCharset {
  /**
   * The prefix is empty, so the base class wants an EUC output of exactly two bytes, each
   * 0xA1..0xFE.
   */
  static final byte[] Prefix = new byte[0];

  public TPlGB_2312() {
  }

  public TPlGB_2312(int Shift) {
    super(Shift);
  }

  public TPlGB_2312(boolean NoInit) {
    super(NoInit);
  }

  @Override
  protected Charset GetEUCCharset() {
    return Charset.forName("GB2312");
  }

  @Override
  protected byte[] GetEUCPrefix() {
    return Prefix;
  }

  @Override
  public String GetAliases() {
    return "gb_2312-80,iso-ir-58,chinese,csiso58gb231280";
  }

  @Override
  public String GetDescription() {
    return "Chinese Simplified (GB 2312-80)";
  }

  /**
   * Class constructors that TPlCharset.Create dispatches to by name.
   */
  public static TPlGB_2312 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
    return new TPlGB_2312();
  }

  public static TPlGB_2312 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls, int Shift) {
    return new TPlGB_2312(Shift);
  }

  public static TPlGB_2312 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls, boolean NoInit) {
    return new TPlGB_2312(NoInit);
  }
}
