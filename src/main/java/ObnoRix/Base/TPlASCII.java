/*
 * Maps US-ASCII between code points and single bytes through the inherited fBuffer; both read
 * paths share Decode, so the shift is undone and out-of-range bytes become U+FFFD the same way.
 */
package ObnoRix.Base;

/**
 * US-ASCII, the 7-bit code points 0..127. Each character is one byte; fShift is added on
 * writing and taken off on reading.
 */
public class TPlASCII extends TPlCharset {
  public TPlASCII() {
  }

  public TPlASCII(int Shift) {
    super(Shift);
  }

  public TPlASCII(boolean NoInit) {
    super(NoInit);
  }

  @Override
  public boolean CanConvert(int Char) {
    return Char >= 0 && Char < 0x80;
  }

  @Override
  public int ConvertFromUCS(int Char) {
    if (!CanConvert(Char))
      return -1;
    // Example: with fShift 0x20, 'A' (0x41) is written as byte 0x61; the cast keeps only the low
    // eight bits.
    fBuffer.PutByte((byte) (Char + fShift));
    return 1;
  }

  @Override
  public int ConvertToUCS(TElStream Stream, int[] Char) {
    boolean[] Exists = new boolean[1];
    int InChar = fBuffer.GetByte(Stream, Exists) & 0xff;
    // With no byte available, zero bytes are reported consumed and U+FFFD is a placeholder.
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
    // One byte always completes a character, so IsLastChunk has no effect here.
    Char[0] = Decode(Buffer[Offset] & 0xff);
    return 1;
  }

  // a byte outside the charset decodes to U+FFFD
  int Decode(int InChar) {
    // The mask wraps the subtraction: with fShift 0x20, byte 0x10 gives 0xF0, which then decodes
    // to U+FFFD.
    int Char = (InChar - fShift) & 0xff;
    return Char < 0x80 ? Char : 0xfffd;
  }

  @Override
  public String GetAliases() {
    return "us-ascii,ascii,iso646-us,us,cp367,ibm367,csascii,20127";
  }

  @Override
  public String GetCategory() {
    return "Western European";
  }

  @Override
  public String GetDescription() {
    return "US-ASCII";
  }

  /**
   * Class constructors that TPlCharset.Create dispatches to by name.
   */
  public static TPlASCII Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
    return new TPlASCII();
  }

  public static TPlASCII Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls, int Shift) {
    return new TPlASCII(Shift);
  }

  public static TPlASCII Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls, boolean NoInit) {
    return new TPlASCII(NoInit);
  }
}
