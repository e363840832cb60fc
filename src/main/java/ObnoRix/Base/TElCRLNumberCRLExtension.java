/*
 * Keeps a CRL number as raw big-endian integer content bytes in FBinaryNumber and converts it two
 * ways. SetValue and GetValue convert between those bytes and an encoding of tag 2, one length
 * byte, then the content. GetNumber and SetNumber convert between those bytes and a 32-bit int.
 * Clear resets the content to an empty buffer.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public class TElCRLNumberCRLExtension extends TElCustomExtension
{

  byte[] FBinaryNumber;

  public static void fpc_init_typed_consts_helper(){
    return;
  }

  protected void Clear()
  {
    FBinaryNumber = SBUtils.EmptyBuffer();
  }

  /**
   * The OID is always the fixed CRL number constant, which is why SetOID ignores its argument.
   */
  public byte[] GetOID()
  {
    byte[] result = new byte[0];
    result = TBufferTypeConst.assign(SBCRL.SB_OID_EXT_CRLNUMBER);
    return result;
  }

  public void SetOID(byte[] Value)
  {
    // do nothing
  }

  public void SetValue(byte[] Value)
  {
    byte[] TmpValue = new byte[0];
    int Len = 0;
    super.SetValue(Value);
    // The base class has already stored the raw value, so null or one-byte input leaves
    // FBinaryNumber as it was.
    if ((Value != null ? Value.length : 0) < 2)
    {
      return;
    }
    if ((Value[0]& 0xff) == ((byte) 2))
    {
      Len = ((int) Value[1]& 0xff);
      // A length byte larger than the bytes present aborts parsing, e.g. 02 03 01 gives Len 3 > 1;
      // bytes after Len are ignored.
      if (Len > Value.length - 2)
      {
        return;
      }
      TmpValue = (byte[]) system.fpc_setlength_dynarr_generic(TmpValue, new byte[Len], false, true);
      SBUtils.Move(Value, 2, TmpValue, 0, Len);
      FBinaryNumber = SBUtils.CloneBuffer(TmpValue);
    }
  }

  public byte[] GetValue()
  {
    byte[] result = new byte[0];
    if ((FBinaryNumber != null ? FBinaryNumber.length : 0)!=0)
    {
      result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[(FBinaryNumber != null ? FBinaryNumber.length : 0) + 2], false, true);
      result[0] = 2;
      result[1] = (byte)((FBinaryNumber != null ? FBinaryNumber.length : 0)& 0xff);
      SBUtils.Move(FBinaryNumber, 0, result, 2, (FBinaryNumber != null ? FBinaryNumber.length : 0));
    }
    else
    {
      // Empty content is emitted as integer zero, 02 01 00.
      result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[3], false, true);
      result[0] = 2;
      result[1] = 1;
      result[2] = 0;
    }
    return result;
  }

  public final int GetNumber()
  {
    int result = 0;
    if ((FBinaryNumber != null ? FBinaryNumber.length : 0) == 0)
    {
      result = 0;
      return result;
    }
    // Five or more bytes are rejected even when the leading ones are zero.
    if ((FBinaryNumber != null ? FBinaryNumber.length : 0)>=5)
    {
      throw sneakyThrow(new EElCRLError("Number is too long to fit into 32 bit integer"));
    }
    result = 0;
    int Idx =0;
    {
      result = 0;
      // big-endian: the last byte is the least significant one
      for (int stop = (FBinaryNumber != null ? FBinaryNumber.length : 0), _i_ = stop; _i_ >= 1; _i_--)
      {
        Idx = _i_;
        // Example: content 01 00 gives 0 at shift 0 plus 1 at shift 8, which is 256; four bytes
        // with the top bit set yield a negative int.
        result = result | (((FBinaryNumber[Idx- 1]& 0xff)) << (int)((stop - Idx) * 8));
      }
    }
    return result;
  }

  public final void SetNumber(int Value)
  {
    byte[] bytes = new byte[0];
    // Zero is stored as empty content, which GetValue turns back into 02 01 00.
    if (Value == 0)
    {
      FBinaryNumber = new byte[0];
      return;
    }
    bytes = (byte[]) system.fpc_setlength_dynarr_generic(bytes, new byte[4], false, true);
    bytes[0] = (byte)((Value >> 24 & 0xff)& 0xff);
    bytes[1] = (byte)((Value >> 16 & 0xff)& 0xff);
    bytes[2] = (byte)((Value >> 8 & 0xff)& 0xff);
    bytes[3] = (byte)((Value & 0xff)& 0xff);
    int Idx =0;
    Idx = 0;
    // Leading zero bytes are dropped only while the next byte is below 0x80, so the value stays
    // positive. For 128, 00 00 00 80 stops at Idx 2 and gives 00 80.
    while (Idx < 3 && (bytes[Idx]& 0xff) == 0 && (bytes[Idx + 1]& 0xff) < 0x80) {
      Idx = Idx + 1;
    }
    FBinaryNumber = (byte[]) system.fpc_setlength_dynarr_generic(FBinaryNumber, new byte[(4 - Idx)], false, true);
    SBUtils.Move(bytes, Idx, FBinaryNumber, 0, (FBinaryNumber != null ? FBinaryNumber.length : 0));
  }

  /**
   * The getters return the stored array itself, and the setters keep the caller's array.
   */
  public final byte[] BinaryNumberGetter()
  {
    byte[] result = new byte[0];
    result = FBinaryNumber;
    return result;
  }

  public final void BinaryNumberSetter(byte[] __fpc_newval__)
  {
    FBinaryNumber = __fpc_newval__;
  }

  public final byte[] GetBinaryNumber()
  {
    byte[] result = new byte[0];
    result = FBinaryNumber;
    return result;
  }

  public final void SetBinaryNumber(byte[] Value)
  {
    FBinaryNumber = Value;
  }

  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }

  static
  {
    fpc_init_typed_consts_helper();
  }
}
