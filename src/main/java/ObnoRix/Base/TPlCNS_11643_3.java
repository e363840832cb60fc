package ObnoRix.Base;

import java.nio.charset.Charset;

/**
 * CNS 11643 plane 3, with the JDK's EUC-TW table, where this plane is written
 * after the bytes 0x8E 0xA3.
 */
public class TPlCNS_11643_3 extends TPlDoubleByteCharset {
  static final byte[] Prefix = {(byte) 0x8e, (byte) 0xa3};

  public TPlCNS_11643_3() {
  }

  public TPlCNS_11643_3(int Shift) {
    super(Shift);
  }

  public TPlCNS_11643_3(boolean NoInit) {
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
    return "cns11643-3";
  }

  @Override
  public String GetDescription() {
    return "Chinese Traditional (CNS 11643 plane 3)";
  }

  /**
   * Class constructors that TPlCharset.Create dispatches to by name.
   */
  public static TPlCNS_11643_3 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
    return new TPlCNS_11643_3();
  }

  public static TPlCNS_11643_3 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls, int Shift) {
    return new TPlCNS_11643_3(Shift);
  }

  public static TPlCNS_11643_3 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls, boolean NoInit) {
    return new TPlCNS_11643_3(NoInit);
  }
}
