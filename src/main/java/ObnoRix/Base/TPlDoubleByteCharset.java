package ObnoRix.Base;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

/**
 * A 94x94 two-byte character set (each byte 0x21..0x7E, plus fShift on the wire) whose table is
 * the JDK's EUC charset: a code point is encoded there and kept when it comes out as
 * EUCPrefix() followed by two bytes 0xA1..0xFE, which are the set's two bytes with the high bit.
 */
public abstract class TPlDoubleByteCharset extends TPlCharset {
  private CharsetEncoder FEncoder;
  private CharsetDecoder FDecoder;

  public TPlDoubleByteCharset() {
  }

  public TPlDoubleByteCharset(int Shift) {
    super(Shift);
  }

  public TPlDoubleByteCharset(boolean NoInit) {
    super(NoInit);
  }

  protected abstract Charset GetEUCCharset();

  protected abstract byte[] GetEUCPrefix();

  @Override
  public boolean CanConvert(int Char) {
    return Encode(Char) >= 0;
  }

  @Override
  public int ConvertFromUCS(int Char) {
    int Code = Encode(Char);
    if (Code < 0)
      return -1;
    fBuffer.PutByte((byte) ((Code >>> 8) + fShift));
    fBuffer.PutByte((byte) ((Code & 0xff) + fShift));
    return 2;
  }

  @Override
  public int ConvertToUCS(TElStream Stream, int[] Char) {
    Char[0] = 0xfffd;
    boolean[] Exists = new boolean[1];
    int B1 = fBuffer.GetByte(Stream, Exists) & 0xff;
    if (!Exists[0])
      return 0;
    int B2 = fBuffer.GetByte(Stream, Exists) & 0xff;
    if (!Exists[0]) {
      fBuffer.ReturnByte();
      return 0;
    }
    Char[0] = Decode(B1, B2);
    return 2;
  }

  @Override
  public int ConvertBufferToUCS(byte[] Buffer, int Offset, int Count, boolean IsLastChunk, int[] Char) {
    Char[0] = 0xfffd;
    if (Count < 2)
      return 0;
    Char[0] = Decode(Buffer[Offset] & 0xff, Buffer[Offset + 1] & 0xff);
    return 2;
  }

  @Override
  public String GetCategory() {
    return "Chinese";
  }

  /**
   * The set's two bytes (0x21..0x7E each) as one number, or -1 when the set lacks Char.
   */
  final int Encode(int Char) {
    if (Char < 0 || Char > 0x10ffff)
      return -1;
    if (FEncoder == null)
      FEncoder = GetEUCCharset().newEncoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT);
    byte[] Prefix = GetEUCPrefix();
    ByteBuffer Out;
    try {
      FEncoder.reset();
      Out = FEncoder.encode(CharBuffer.wrap(Character.toChars(Char)));
    } catch (CharacterCodingException E) {
      return -1;
    }
    if (Out.remaining() != Prefix.length + 2)
      return -1;
    for (byte B : Prefix) {
      if (Out.get() != B)
        return -1;
    }
    int B1 = Out.get() & 0xff;
    int B2 = Out.get() & 0xff;
    if (B1 < 0xa1 || B1 > 0xfe || B2 < 0xa1 || B2 > 0xfe)
      return -1;
    return ((B1 & 0x7f) << 8) | (B2 & 0x7f);
  }

  /**
   * The code point of the wire bytes B1 B2, or U+FFFD when they are outside the set.
   */
  final int Decode(int B1, int B2) {
    int G1 = (B1 - fShift) & 0xff;
    int G2 = (B2 - fShift) & 0xff;
    if (G1 < 0x21 || G1 > 0x7e || G2 < 0x21 || G2 > 0x7e)
      return 0xfffd;
    if (FDecoder == null)
      FDecoder = GetEUCCharset().newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT);
    byte[] Prefix = GetEUCPrefix();
    byte[] Bytes = new byte[Prefix.length + 2];
    System.arraycopy(Prefix, 0, Bytes, 0, Prefix.length);
    Bytes[Prefix.length] = (byte) (G1 | 0x80);
    Bytes[Prefix.length + 1] = (byte) (G2 | 0x80);
    String Text;
    try {
      FDecoder.reset();
      Text = FDecoder.decode(ByteBuffer.wrap(Bytes)).toString();
    } catch (CharacterCodingException E) {
      return 0xfffd;
    }
    if (Text.length() == 0 || Text.codePointCount(0, Text.length()) != 1)
      return 0xfffd;
    return Text.codePointAt(0);
  }
}
