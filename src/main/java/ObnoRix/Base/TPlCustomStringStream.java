package ObnoRix.Base;

/**
 * A memory stream over the byte array fData, of which the first fSize bytes are the content;
 * subclasses give the content as an AnsiString or a wide string.
 */
public class TPlCustomStringStream extends TElStream {
  protected byte[] fData = new byte[0];
  protected long fPosition;
  protected long fSize;

  /**
   * Sets the content size; subclasses resize fData first. The position stays within the content.
   */
  protected void internalSetSize(long NewSize) {
    fSize = NewSize;
    if (fPosition > fSize)
      fPosition = fSize;
  }

  public void Clear() {
    internalSetSize(0);
    fPosition = 0;
  }

  @Override
  public int Read(byte[] Buffer, int Offset, int Count) {
    int Size = (int) Math.max(0, Math.min(Count, fSize - fPosition));
    if (Size > 0) {
      System.arraycopy(fData, (int) fPosition, Buffer, Offset, Size);
      fPosition += Size;
    }
    return Size;
  }

  /**
   * Writes at the position, growing the content when the data runs past its end.
   */
  @Override
  public void Write(byte[] Buffer, int Offset, int Count) {
    if (Count <= 0)
      return;
    if (fPosition + Count > fSize)
      internalSetSize(fPosition + Count);
    System.arraycopy(Buffer, Offset, fData, (int) fPosition, Count);
    fPosition += Count;
  }

  @Override
  public long Seek(long Offset, TSBSeekOrigin Origin) {
    long NewPosition;
    if (Origin == TSBSeekOrigin.soFromCurrent)
      NewPosition = fPosition + Offset;
    else if (Origin == TSBSeekOrigin.soFromEnd)
      NewPosition = fSize + Offset;
    else
      NewPosition = Offset;
    fPosition = Math.max(0, NewPosition);
    return fPosition;
  }

  @Override
  public void SetLength(long l) {
    internalSetSize(l);
  }
}
