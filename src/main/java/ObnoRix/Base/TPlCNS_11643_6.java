package ObnoRix.Base;

import java.nio.charset.Charset;

/**
 * CNS 11643 plane 6, with the JDK's EUC-TW table, where this plane is written
 * after the bytes 0x8E 0xA6.
 */
public class TPlCNS_11643_6 extends TPlDoubleByteCharset {
  static final byte[] Prefix = {(byte) 0x8e, (byte) 0xa6};

  public TPlCNS_11643_6() {
  }

  public TPlCNS_11643_6(int Shift) {
    super(Shift);
  }

  public TPlCNS_11643_6(boolean NoInit) {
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
    return "cns11643-6";
  }

  @Override
  public String GetDescription() {
    return "Chinese Traditional (CNS 11643 plane 6)";
  }

  /**
   * Class constructors that TPlCharset.Create dispatches to by name.
   */
  public static TPlCNS_11643_6 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
    return new TPlCNS_11643_6();
  }

  public static TPlCNS_11643_6 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls, int Shift) {
    return new TPlCNS_11643_6(Shift);
  }

  public static TPlCNS_11643_6 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls, boolean NoInit) {
    return new TPlCNS_11643_6(NoInit);
  }
}
