package ObnoRix.Base;

import java.nio.charset.Charset;

/**
 * CNS 11643 plane 5, with the JDK's EUC-TW table, where this plane is written
 * after the bytes 0x8E 0xA5.
 */
public class TPlCNS_11643_5 extends TPlDoubleByteCharset {
  static final byte[] Prefix = {(byte) 0x8e, (byte) 0xa5};

  public TPlCNS_11643_5() {
  }

  public TPlCNS_11643_5(int Shift) {
    super(Shift);
  }

  public TPlCNS_11643_5(boolean NoInit) {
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
    return "cns11643-5";
  }

  @Override
  public String GetDescription() {
    return "Chinese Traditional (CNS 11643 plane 5)";
  }

  /**
   * Class constructors that TPlCharset.Create dispatches to by name.
   */
  public static TPlCNS_11643_5 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
    return new TPlCNS_11643_5();
  }

  public static TPlCNS_11643_5 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls, int Shift) {
    return new TPlCNS_11643_5(Shift);
  }

  public static TPlCNS_11643_5 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls, boolean NoInit) {
    return new TPlCNS_11643_5(NoInit);
  }
}
