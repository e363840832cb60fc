package ObnoRix.Base;

/**
 * Helpers of the tar reader and writer: octal number fields, and the tar header records to and
 * from their byte layout (the 257-byte base header, then the 88 ustar bytes).
 */
public final class SBTar {
  public static final int BASE_HEADER_SIZE = 257;
  public static final int USTAR_HEADER_SIZE = 88;

  /**
   * Value in octal, zero-padded on the left to Digits digits (more when it does not fit).
   */
  public static final String Dec2Oct(long Value, int Digits) {
    StringBuilder Result = new StringBuilder(Long.toOctalString(Value));
    while (Result.length() < Digits)
      Result.insert(0, '0');
    return Result.toString();
  }

  /**
   * The value of octal text; reading stops at the first character that is not an octal digit,
   * and empty text gives 0.
   */
  public static final long Oct2Dec(String Value) {
    long Result = 0;
    if (Value == null)
      return 0;
    for (int I = 0; I < Value.length(); I++) {
      char C = Value.charAt(I);
      if (C < '0' || C > '7')
        break;
      Result = (Result << 3) + (C - '0');
    }
    return Result;
  }

  /**
   * Value up to (not including) its first zero byte.
   */
  public static final byte[] TruncArray(byte[] Value) {
    int Len = 0;
    while (Len < Value.length && Value[Len] != 0)
      Len++;
    byte[] Result = new byte[Len];
    System.arraycopy(Value, 0, Result, 0, Len);
    return Result;
  }

  /**
   * Clears Item to an empty entry with zeroed header fields.
   */
  public static final void FillItem(TElTarEntry Item) {
    Item.Base = new TElBaseTarHeader();
    Item.UStar = new TElUStarTarHeader();
    Item.HasUStar = false;
    Item.FileSize = 0;
    Item.FilePos = 0;
  }

  public static final void ByteToBaseHeader(byte[] Buffer, TElBaseTarHeader Header) {
    int[] Offset = {0};
    Take(Buffer, Offset, Header.Name);
    Take(Buffer, Offset, Header.Mode);
    Take(Buffer, Offset, Header.UID);
    Take(Buffer, Offset, Header.GID);
    Take(Buffer, Offset, Header.Size);
    Take(Buffer, Offset, Header.MTime);
    Take(Buffer, Offset, Header.CheckSum);
    Take(Buffer, Offset, Header.Link);
    Take(Buffer, Offset, Header.LinkName);
  }

  public static final void ByteToUStarHeader(byte[] Buffer, TElUStarTarHeader Header) {
    int[] Offset = {0};
    Take(Buffer, Offset, Header.Magic);
    Take(Buffer, Offset, Header.UName);
    Take(Buffer, Offset, Header.GName);
    Take(Buffer, Offset, Header.DevMajor);
    Take(Buffer, Offset, Header.DevMinor);
  }

  public static final byte[] BaseHeaderToByte(TElBaseTarHeader Header) {
    byte[] Result = new byte[BASE_HEADER_SIZE];
    int[] Offset = {0};
    Give(Header.Name, Result, Offset);
    Give(Header.Mode, Result, Offset);
    Give(Header.UID, Result, Offset);
    Give(Header.GID, Result, Offset);
    Give(Header.Size, Result, Offset);
    Give(Header.MTime, Result, Offset);
    Give(Header.CheckSum, Result, Offset);
    Give(Header.Link, Result, Offset);
    Give(Header.LinkName, Result, Offset);
    return Result;
  }

  public static final byte[] UStarHeaderToByte(TElUStarTarHeader Header) {
    byte[] Result = new byte[USTAR_HEADER_SIZE];
    int[] Offset = {0};
    Give(Header.Magic, Result, Offset);
    Give(Header.UName, Result, Offset);
    Give(Header.GName, Result, Offset);
    Give(Header.DevMajor, Result, Offset);
    Give(Header.DevMinor, Result, Offset);
    return Result;
  }

  // fills Field from Buffer at Offset[0]; bytes past the end of Buffer read as zero
  static void Take(byte[] Buffer, int[] Offset, byte[] Field) {
    for (int I = 0; I < Field.length; I++)
      Field[I] = Offset[0] + I < Buffer.length ? Buffer[Offset[0] + I] : 0;
    Offset[0] += Field.length;
  }

  static void Give(byte[] Field, byte[] Buffer, int[] Offset) {
    System.arraycopy(Field, 0, Buffer, Offset[0], Field.length);
    Offset[0] += Field.length;
  }
}
