/*
 * Converts between code points and 4-byte units, in the byte order chosen by BigEndian. Writing
 * checks the range and puts four bytes into the shared buffer. Reading gathers four bytes from the
 * stream through the buffer, or from a caller's array, and Decode turns them into a code point.
 */
package ObnoRix.Base;

/**
 * UTF-32, little-endian: four bytes a code point. A byte-order mark read in the text yields no
 * character (0xFFFF).
 */
public class TPlUTF32 extends TPlCharset {
  public TPlUTF32() {
  }

  public TPlUTF32(int Shift) {
    super(Shift);
  }

  public TPlUTF32(boolean NoInit) {
    super(NoInit);
  }

  protected boolean BigEndian() {
    return false;
  }

  @Override
  public boolean CanConvert(int Char) {
    return Char >= 0 && Char <= 0x10ffff;
  }

  @Override
  public int ConvertFromUCS(int Char) {
    if (!CanConvert(Char))
      return -1;
    for (int I = 0; I < 4; I++)
      fBuffer.PutByte((byte) (Char >>> (BigEndian() ? 24 - 8 * I : 8 * I)));
    return 4;
  }

  @Override
  public int ConvertToUCS(TElStream Stream, int[] Char) {
    Char[0] = 0xfffd;
    byte[] Bytes = new byte[4];
    boolean[] Exists = new boolean[1];
    for (int I = 0; I < 4; I++) {
      Bytes[I] = fBuffer.GetByte(Stream, Exists);
      if (!Exists[0]) {
        fBuffer.ReturnBytes(I);
        return 0;
      }
    }
    Char[0] = Decode(Bytes, 0);
    return 4;
  }

  @Override
  public int ConvertBufferToUCS(byte[] Buffer, int Offset, int Count, boolean IsLastChunk, int[] Char) {
    Char[0] = 0xfffd;
    if (Count < 4)
      return 0;
    Char[0] = Decode(Buffer, Offset);
    return 4;
  }

  @Override
  public int WriteFileHeader() {
    // The header is U+FEFF written as an ordinary character: FF FE 00 00 in little-endian.
    return ConvertFromUCS(0xfeff);
  }

  int Decode(byte[] Bytes, int Offset) {
    int Value = 0;
    for (int I = 0; I < 4; I++)
      Value |= (Bytes[Offset + I] & 0xff) << (BigEndian() ? 24 - 8 * I : 8 * I);
    if (Value == 0xfeff)
      return 0xffff;
    // A value with the top bit set is a negative int and fails the check, and so does 0x110000.
    // Both give U+FFFD.
    return Value >= 0 && Value <= 0x10ffff ? Value : 0xfffd;
  }

  @Override
  public String GetAliases() {
    return "utf-32,utf-32le,ucs-4,iso-10646-ucs-4,12000";
  }

  @Override
  public String GetCategory() {
    return "Unicode";
  }

  @Override
  public String GetDescription() {
    return "Unicode (UTF-32)";
  }

  /**
   * Class constructors that TPlCharset.Create dispatches to by name.
   */
  public static TPlUTF32 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
    return new TPlUTF32();
  }

  public static TPlUTF32 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls, int Shift) {
    return new TPlUTF32(Shift);
  }

  public static TPlUTF32 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls, boolean NoInit) {
    return new TPlUTF32(NoInit);
  }
}
