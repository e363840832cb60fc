/*
 * Buffers bytes for a charset converter in one byte array that reading and writing share. On
 * input, GetByte pulls bytes from the stream one at a time and keeps them, so a converter can step
 * back with ReturnByte, ReturnBytes or Restart and read them again until Clear drops them. On
 * output, Put and PutByte append, RevokeByte takes back the last byte, and Flush writes everything
 * and empties the buffer.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * IPlConvBuffer over one growing byte array. Input: bytes from fPosition to fSize have been read
 * from the stream but not consumed; GetByte hands them out before reading more. Output: Put
 * appends at fSize and Flush writes everything out.
 */
public class TPlConvBuffer extends TObject implements IPlConvBuffer {
  protected byte[] fData = new byte[16];
  protected int fSize;
  protected int fPosition;

  /**
   * With KeepUnread, the unconsumed bytes move to the front: fSize 10 and fPosition 4 leave 6
   * bytes at 0..5 and fSize 6.
   */
  public void Clear(boolean KeepUnread) {
    if (KeepUnread && fPosition < fSize) {
      System.arraycopy(fData, fPosition, fData, 0, fSize - fPosition);
      fSize -= fPosition;
    } else
      fSize = 0;
    fPosition = 0;
  }

  public void Restart() {
    fPosition = 0;
  }

  public byte GetByte(TElStream Stream, boolean[] Exists) {
    if (fPosition >= fSize) {
      int Value = Stream == null ? -1 : Stream.ReadByte();
      if (Value < 0) {
        Exists[0] = false;
        return 0;
      }
      Grow(fSize + 1);
      fData[fSize++] = (byte) Value;
    }
    Exists[0] = true;
    return fData[fPosition++];
  }

  public void ReturnByte() {
    if (fPosition > 0)
      fPosition--;
  }

  /**
   * At position 0 there is no consumed byte to step back over, so the content shifts right by one
   * to make room at index 0.
   */
  public void ReturnByte(byte Value) {
    if (fPosition > 0) {
      fPosition--;
    } else {
      Grow(fSize + 1);
      System.arraycopy(fData, 0, fData, 1, fSize);
      fSize++;
    }
    fData[fPosition] = Value;
  }

  public void ReturnBytes(int Count) {
    fPosition = Math.max(0, fPosition - Count);
  }

  public void Put(byte[] Data, int Offset, int Count) {
    if (Count <= 0)
      return;
    Grow(fSize + Count);
    System.arraycopy(Data, Offset, fData, fSize, Count);
    fSize += Count;
  }

  public void PutByte(byte Value) {
    Grow(fSize + 1);
    fData[fSize++] = Value;
  }

  public byte RevokeByte() {
    if (fSize <= 0)
      throw new EPlConvError(true, null, "Conversion buffer is empty");
    return fData[--fSize];
  }

  public void Flush(TElStream Stream) {
    if (fSize > 0 && Stream != null)
      Stream.Write(fData, 0, fSize);
    fSize = 0;
    fPosition = 0;
  }

  void Grow(int Size) {
    if (fData.length < Size) {
      // Capacity at least doubles, so a 16-byte array that must hold 17 grows to 32.
      byte[] Grown = new byte[Math.max(Size, fData.length * 2)];
      System.arraycopy(fData, 0, Grown, 0, fSize);
      fData = Grown;
    }
  }
}
