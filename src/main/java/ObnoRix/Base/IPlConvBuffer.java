package ObnoRix.Base;

/**
 * The byte buffer between a stream and a charset. On the input side GetByte reads ahead from the
 * stream and the Return methods push bytes back to be read again; on the output side Put and
 * PutByte collect bytes, RevokeByte takes the last one back and Flush writes them out.
 */
public interface IPlConvBuffer {
  /**
   * Empties the buffer; with KeepUnread the bytes read ahead but not consumed stay, to be read
   * first.
   */
  void Clear(boolean KeepUnread);

  /**
   * Rewinds reading to the first byte the buffer still holds.
   */
  void Restart();

  byte GetByte(TElStream Stream, boolean[] Exists);

  /**
   * Pushes back the byte read last.
   */
  void ReturnByte();

  /**
   * Pushes back Value, so that the next GetByte returns it.
   */
  void ReturnByte(byte Value);

  /**
   * Pushes back the Count bytes read last.
   */
  void ReturnBytes(int Count);

  void Put(byte[] Data, int Offset, int Count);

  void PutByte(byte Value);

  /**
   * Removes and returns the byte put last.
   */
  byte RevokeByte();

  void Flush(TElStream Stream);
}
