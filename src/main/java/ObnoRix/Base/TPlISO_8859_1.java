/*
 * Converts code points 0..255 to and from single bytes. Writing puts one shifted byte into the
 * shared buffer. Reading takes one byte, from the stream through the buffer or from a caller's
 * array, and removes the shift.
 */
package ObnoRix.Base;

/**
 * ISO-8859-1 (Latin-1), the code points 0..255. Each character is one byte; fShift is added
 * on writing and taken off on reading.
 */
public class TPlISO_8859_1 extends TPlCharset {
  public TPlISO_8859_1() {
  }

  public TPlISO_8859_1(int Shift) {
    super(Shift);
  }

  public TPlISO_8859_1(boolean NoInit) {
    super(NoInit);
  }

  @Override
  public boolean CanConvert(int Char) {
    // Anything outside 0..0xFF, negative values included, cannot be written.
    return Char >= 0 && Char < 0x100;
  }

  @Override
  public int ConvertFromUCS(int Char) {
    if (!CanConvert(Char))
      return -1;
    // The cast keeps the low 8 bits, so with shift 0x80 the code point 0x41 becomes byte 0xC1.
    fBuffer.PutByte((byte) (Char + fShift));
    return 1;
  }

  @Override
  public int ConvertToUCS(TElStream Stream, int[] Char) {
    boolean[] Exists = new boolean[1];
    int InChar = fBuffer.GetByte(Stream, Exists) & 0xff;
    // At the end of input nothing is consumed; the caller gets 0 bytes and U+FFFD.
    if (!Exists[0]) {
      Char[0] = 0xfffd;
      return 0;
    }
    Char[0] = Decode(InChar);
    return 1;
  }

  @Override
  public int ConvertBufferToUCS(byte[] Buffer, int Offset, int Count, boolean IsLastChunk, int[] Char) {
    if (Count <= 0) {
      Char[0] = 0xfffd;
      return 0;
    }
    Char[0] = Decode(Buffer[Offset] & 0xff);
    return 1;
  }

  // a byte outside the charset decodes to U+FFFD
  int Decode(int InChar) {
    // Masking undoes the shift modulo 256: with shift 0x80, byte 0xC1 gives (0xC1 - 0x80) & 0xFF =
    // 0x41.
    int Char = (InChar - fShift) & 0xff;
    return Char < 0x100 ? Char : 0xfffd;
  }

  @Override
  public String GetAliases() {
    return "iso-8859-1,iso_8859-1,latin1,l1,iso-ir-100,cp819,ibm819,csisolatin1,28591";
  }

  @Override
  public String GetCategory() {
    return "Western European";
  }

  @Override
  public String GetDescription() {
    return "Western European (ISO)";
  }

  /**
   * Class constructors that TPlCharset.Create dispatches to by name.
   */
  public static TPlISO_8859_1 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
    return new TPlISO_8859_1();
  }

  public static TPlISO_8859_1 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls, int Shift) {
    return new TPlISO_8859_1(Shift);
  }

  public static TPlISO_8859_1 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls, boolean NoInit) {
    return new TPlISO_8859_1(NoInit);
  }
}
