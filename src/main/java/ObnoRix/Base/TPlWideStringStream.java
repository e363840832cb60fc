/*
 * Holds string stream content in the byte form from SBUtils.WideBytesOf, turns it back into a
 * string with WideStringOf, and keeps the byte size even on resize.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public class TPlWideStringStream extends TPlCustomStringStream {
   static {
      fpc_init_typed_consts_helper();
   }
   protected final String GetData() {
      String GetData_result;
      GetData_result = "";
      GetData_result = SBUtils.WideStringOf(this.fData);
      return GetData_result;
   }
   /**
    * Replacing the data rewinds to position 0 and sets the size to the new byte count, or 0 when
    * it is null.
    */
   protected final void SetData(String Value) {
      this.fData = SBUtils.WideBytesOf(Value);
      this.fPosition = 0;
      this.fSize = (this.fData != null ? this.fData.length : 0);
   }
   /**
    * A negative size is clamped to 0 and an odd size is rounded up, e.g. 5 becomes (5 + 1) / 2 * 2
    * = 6, before both the array and the base size are set.
    */
   @Override
   protected void internalSetSize(long NewSize) {
      if(NewSize < 0L) 
      {
         NewSize = 0L;
      }
      NewSize = (NewSize + 1L) / 2L << 1;
      this.fData = (byte[]) system.fpc_setlength_dynarr_generic(this.fData, new byte[(int) NewSize], false, true);
      super.internalSetSize(NewSize);
   }
   /**
    * Public wrappers around the protected accessors.
    */
   public final String SBChSConv$$446GetData$public() {
      return GetData();
   }
   public final void SBChSConv$$447SetData$public(String Value) {
      SetData(Value);
   }
   public static void fpc_init_typed_consts_helper()
   {
   }
}
