/*
 * Keeps a stream's contents in a byte array and exposes them as an ANSI string. Setting data
 * replaces the array and rewinds the stream. Resizing first grows or shrinks the array, then lets
 * the parent class update its own size bookkeeping.
 */
package ObnoRix.Base;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

public class TPlAnsiStringStream extends TPlCustomStringStream {
  static {
    fpc_init_typed_consts_helper();
  }

  /*
   * @abstract: Retrieves the data within the stream as a regular string
   */
  protected final AnsistringClass GetData() {
    AnsistringClass result = null;
    result = SBUtils.AnsiStringOfBytes(fData);
    return result;
  }

  /*
   * @abstract: Sets the stream's data
   */
  protected final void SetData(AnsistringClass Value) {
    fData = SBUtils.BytesOfString(Value);
    fPosition = 0x0;
    // A null array from the conversion gives a size of zero rather than failing.
    fSize = (fData != null) ? fData.length : 0x0;
  }

  @Override
  protected void internalSetSize(long NewSize) {
    if (NewSize < 0x0) {
      NewSize = 0x0;
    }
    fData = (byte[])system.fpc_setlength_dynarr_generic(fData, new byte[(int)NewSize], false, true);
    super.internalSetSize(NewSize);
  }

  public final AnsistringClass SBChSConv$$435GetData$public() {
    AnsistringClass result = null;
    result = GetData();
    return result;
  }

  public final void SBChSConv$$436SetData$public(AnsistringClass Value) {
    SetData(Value);
  }

  public static void fpc_init_typed_consts_helper() {
  }

}
