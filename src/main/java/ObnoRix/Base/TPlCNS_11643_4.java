package ObnoRix.Base;

import java.nio.charset.Charset;

/**
 * CNS 11643 plane 4, with the JDK's EUC-TW table, where this plane is written
 * after the bytes 0x8E 0xA4.
 */
public class TPlCNS_11643_4 extends TPlDoubleByteCharset {
  static final byte[] Prefix = {(byte) 0x8e, (byte) 0xa4};

  public TPlCNS_11643_4() {
  }

  public TPlCNS_11643_4(int Shift) {
    super(Shift);
  }

  public TPlCNS_11643_4(boolean NoInit) {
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
    return "cns11643-4";
  }

  @Override
  public String GetDescription() {
    return "Chinese Traditional (CNS 11643 plane 4)";
  }

  /**
   * Class constructors that TPlCharset.Create dispatches to by name.
   */
  public static TPlCNS_11643_4 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
    return new TPlCNS_11643_4();
  }

  public static TPlCNS_11643_4 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls, int Shift) {
    return new TPlCNS_11643_4(Shift);
  }

  public static TPlCNS_11643_4 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls, boolean NoInit) {
    return new TPlCNS_11643_4(NoInit);
  }
}
