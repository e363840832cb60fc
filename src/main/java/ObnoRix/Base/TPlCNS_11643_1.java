package ObnoRix.Base;

import java.nio.charset.Charset;

/**
 * CNS 11643 plane 1, with the JDK's EUC-TW table, where this plane is written
 * as two bytes alone.
 */
public class TPlCNS_11643_1 extends TPlDoubleByteCharset {
  static final byte[] Prefix = new byte[0];

  public TPlCNS_11643_1() {
  }

  public TPlCNS_11643_1(int Shift) {
    super(Shift);
  }

  public TPlCNS_11643_1(boolean NoInit) {
    super(NoInit);
  }

  @Override
  protected Charset GetEUCCharset() {
    return Charset.forName("x-EUC-TW");
  }

  @Override
  protected byte[] GetEUCPrefix() {
    return Prefix;
  }

  @Override
  public String GetAliases() {
    return "cns11643-1";
  }

  @Override
  public String GetDescription() {
    return "Chinese Traditional (CNS 11643 plane 1)";
  }

  /**
   * Class constructors that TPlCharset.Create dispatches to by name.
   */
  public static TPlCNS_11643_1 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
    return new TPlCNS_11643_1();
  }

  public static TPlCNS_11643_1 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls, int Shift) {
    return new TPlCNS_11643_1(Shift);
  }

  public static TPlCNS_11643_1 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls, boolean NoInit) {
    return new TPlCNS_11643_1(NoInit);
  }
}
