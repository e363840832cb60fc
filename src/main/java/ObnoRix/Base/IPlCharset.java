package ObnoRix.Base;

/**
 * A charset as TPlConverter drives it: decodes bytes read through its buffer into UCS code
 * points, and encodes code points into its buffer.
 */
public interface IPlCharset {
  void SetBuffer(IPlConvBuffer Value);

  boolean CanConvert(int Char);

  String GetAliases();

  String GetCategory();

  String GetDescription();

  String GetName();

  int GetDefaultChar();

  void Reset();

  /**
   * Writes Char and returns the number of bytes written, or a negative value when the charset
   * cannot encode it.
   */
  int ConvertFromUCS(int Char);

  /**
   * Reads one character into Char[0] and returns the bytes consumed; 0 with U+FFFD means no
   * input was left.
   */
  int ConvertToUCS(TElStream Stream, int[] Char);

  int ConvertBufferToUCS(byte[] Buffer, int Offset, int Count, boolean IsLastChunk, int[] Char);

  int WriteDefaultChar();

  int WriteFileHeader();

  int WriteLineBegin();

  int WriteLineEnd();
}
