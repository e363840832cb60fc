/*
 * Converts between code points and 16-bit code units, with the byte order chosen by BigEndian,
 * which subclasses override. Writing splits code points above U+FFFF into a surrogate pair.
 * Reading, from the stream through the shared buffer or from a caller's array, joins pairs back
 * together. Both read paths return the number of bytes consumed: 0 when too few are there, and
 * U+FFFD for unpaired surrogates.
 */
package ObnoRix.Base;

/**
 * UTF-16, little-endian ("unicode" in Windows terms): two bytes a code unit, a surrogate pair for
 * code points above U+FFFF. A byte-order mark read in the text yields no character (0xFFFF).
 */
public class TPlUTF16 extends TPlCharset {
  public TPlUTF16() {
  }

  public TPlUTF16(int Shift) {
    super(Shift);
  }

  public TPlUTF16(boolean NoInit) {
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
    // Above U+FFFF a pair is written. For U+1F600: 0x1F600 - 0x10000 = 0xF600, high unit 0xD800 +
    // (0xF600 >>> 10) = 0xD83D, low unit 0xDC00 + 0x200 = 0xDE00.
    if (Char < 0x10000) {
      PutUnit(Char);
      return 2;
    }
    Char -= 0x10000;
    PutUnit(0xd800 + (Char >>> 10));
    PutUnit(0xdc00 + (Char & 0x3ff));
    return 4;
  }

  @Override
  public int ConvertToUCS(TElStream Stream, int[] Char) {
    Char[0] = 0xfffd;
    int Unit = GetUnit(Stream);
    if (Unit < 0)
      return 0;
    // A high surrogate needs a following low surrogate. The joining reverses ConvertFromUCS, so
    // 0xD83D 0xDE00 gives U+1F600.
    if (Unit >= 0xd800 && Unit < 0xdc00) {
      int Low = GetUnit(Stream);
      if (Low >= 0xdc00 && Low < 0xe000) {
        Char[0] = 0x10000 + ((Unit - 0xd800) << 10) + (Low - 0xdc00);
        return 4;
      }
      // an unpaired high surrogate is invalid; what follows it is read again
      if (Low >= 0)
        fBuffer.ReturnBytes(2);
      // Only the high surrogate's two bytes count as consumed, and the character stays U+FFFD.
      return 2;
    }
    Char[0] = Unit;
    // 0xFFFE is a byte-order mark read in the other order; it also yields 0xFFFF. A lone low
    // surrogate yields U+FFFD.
    if (Unit == 0xfeff || Unit == 0xfffe)
      Char[0] = 0xffff;
    else if (Unit >= 0xdc00 && Unit < 0xe000)
      Char[0] = 0xfffd;
    return 2;
  }

  @Override
  public int ConvertBufferToUCS(byte[] Buffer, int Offset, int Count, boolean IsLastChunk, int[] Char) {
    Char[0] = 0xfffd;
    if (Count < 2)
      return 0;
    int Unit = UnitAt(Buffer, Offset);
    if (Unit >= 0xd800 && Unit < 0xdc00) {
      // If more data may follow, 0 asks the caller to come back with more bytes. On the last chunk
      // the lone high surrogate is consumed as 2 bytes of U+FFFD.
      if (Count < 4)
        return IsLastChunk ? 2 : 0;
      int Low = UnitAt(Buffer, Offset + 2);
      if (Low >= 0xdc00 && Low < 0xe000) {
        Char[0] = 0x10000 + ((Unit - 0xd800) << 10) + (Low - 0xdc00);
        return 4;
      }
      return 2;
    }
    Char[0] = Unit;
    if (Unit == 0xfeff || Unit == 0xfffe)
      Char[0] = 0xffff;
    else if (Unit >= 0xdc00 && Unit < 0xe000)
      Char[0] = 0xfffd;
    return 2;
  }

  @Override
  public int WriteFileHeader() {
    // The mark goes out in this class's order: bytes FF FE for little-endian, FE FF for
    // big-endian.
    PutUnit(0xfeff);
    return 2;
  }

  void PutUnit(int Unit) {
    if (BigEndian()) {
      fBuffer.PutByte((byte) (Unit >>> 8));
      fBuffer.PutByte((byte) Unit);
    } else {
      fBuffer.PutByte((byte) Unit);
      fBuffer.PutByte((byte) (Unit >>> 8));
    }
  }

  // the next code unit, or -1 (with nothing consumed) when fewer than two bytes are left
  int GetUnit(TElStream Stream) {
    boolean[] Exists = new boolean[1];
    int B1 = fBuffer.GetByte(Stream, Exists) & 0xff;
    if (!Exists[0])
      return -1;
    int B2 = fBuffer.GetByte(Stream, Exists) & 0xff;
    if (!Exists[0]) {
      fBuffer.ReturnByte();
      return -1;
    }
    // Little-endian bytes 0x41 0x00 give unit 0x0041.
    return BigEndian() ? (B1 << 8) | B2 : (B2 << 8) | B1;
  }

  int UnitAt(byte[] Buffer, int Offset) {
    int B1 = Buffer[Offset] & 0xff;
    int B2 = Buffer[Offset + 1] & 0xff;
    return BigEndian() ? (B1 << 8) | B2 : (B2 << 8) | B1;
  }

  @Override
  public String GetAliases() {
    return "utf-16,utf-16le,unicode,ucs-2,iso-10646-ucs-2,1200";
  }

  @Override
  public String GetCategory() {
    return "Unicode";
  }

  @Override
  public String GetDescription() {
    return "Unicode (UTF-16)";
  }

  /**
   * Class constructors that TPlCharset.Create dispatches to by name.
   */
  public static TPlUTF16 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
    return new TPlUTF16();
  }

  public static TPlUTF16 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls, int Shift) {
    return new TPlUTF16(Shift);
  }

  public static TPlUTF16 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls, boolean NoInit) {
    return new TPlUTF16(NoInit);
  }
}
