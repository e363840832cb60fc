/*
 * Encodes and decodes UTF-8 for TPlCharset and keeps no fields of its own. ConvertFromUCS takes
 * the byte count from UTF8Ranges and builds the sequence from the back. ConvertToUCS reads from a
 * stream and ConvertBufferToUCS from a byte array. Both read a lead byte, take the length and
 * payload mask from UT8LeadBytes and UT8LeadMasks, then append six bits from each following byte.
 * WriteFileHeader emits the byte order mark.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TPlUTF8 extends TPlCharset {
   static {
      fpc_init_typed_consts_helper();
   }
   private static final class CreateProc extends FpcBaseProcVarType {
      public CreateProc(Object inst, String methodName, Class[] argTypes) {
         super(inst, methodName, argTypes);
      }
      public CreateProc(TMethod meth) {
         super(meth);
      }
      public CreateProc() {
         super();
      }
      public final TPlUTF8 invoke() {
         return (TPlUTF8) this.invokeObjectFunc(new Object[0]);
      }
   }
   private static final class CreateShiftProc extends FpcBaseProcVarType {
      public CreateShiftProc(Object inst, String methodName, Class[] argTypes) {
         super(inst, methodName, argTypes);
      }
      public CreateShiftProc(TMethod meth) {
         super(meth);
      }
      public CreateShiftProc() {
         super();
      }
      public final TPlUTF8 invoke(int Shift) {
         return (TPlUTF8) this.invokeObjectFunc(new Object[] {Shift});
      }
   }
   private static final class CreateNoInitProc extends FpcBaseProcVarType {
      public CreateNoInitProc(Object inst, String methodName, Class[] argTypes) {
         super(inst, methodName, argTypes);
      }
      public CreateNoInitProc(TMethod meth) {
         super(meth);
      }
      public CreateNoInitProc() {
         super();
      }
      public final TPlUTF8 invoke(boolean NoInit) {
         return (TPlUTF8) this.invokeObjectFunc(new Object[] {NoInit});
      }
   }
   /**
    * Writes EF BB BF, the UTF-8 byte order mark (signed bytes -17, -69, -65), and returns 3.
    */
   @Override
   public int WriteFileHeader() {
      final int WriteFileHeader_result;
      byte[] Header = new byte[0];
      Header = (byte[]) system.fpc_setlength_dynarr_generic(Header, new byte[3], false, true);
      Header[0] = -17;
      Header[1] = -69;
      Header[2] = -65;
      this.TPlCharset$Buffer$public$getter$75().Put(Header, 0, 3);
      WriteFileHeader_result = 3;
      return WriteFileHeader_result;
   }
   @Override
   public String GetAliases() {
      String GetAliases_result;
      GetAliases_result = "";
      GetAliases_result = "utf-8,iso-10646-utf-8,utf8,unicode-1-1-utf-8,unicode-2-0-utf-8,x-unicode-2-0-utf-8,65001";
      return GetAliases_result;
   }
   /**
    * Returns the number of bytes written. Values above 0x7FFFFFFF are compared unsigned, so they
    * and any negative int give -1.
    */
   @Override
   public int ConvertFromUCS(int Char) {
      int ConvertFromUCS_result;
      byte[] OutBuffer = new byte[0];
      OutBuffer = (byte[]) system.fpc_setlength_dynarr_generic(OutBuffer, new byte[7], false, true);
      if(((long) Char & 4294967295L) > 2147483647L) 
      {
         return -1;
      }
      else
      {
         // Scans from 6 down to the first UTF8Ranges entry not above Char (compared unsigned);
         // that index is the sequence length.
         for (ConvertFromUCS_result = 6; ((long) Char & 4294967295L) < ((long) SBChSConv.UTF8Ranges[ConvertFromUCS_result] & 4294967295L); --ConvertFromUCS_result) {
         }
         // Fills bytes from the last index back to 0, shifting Char right by 6 each step.
         // Continuation bytes keep six bits with 0x80 set, and index 0 ORs the lead pattern onto
         // what remains. For 0xE9 with length 2, index 1 gets 0x29 | 0x80 = 0xA9 and index 0 gets
         // 3 | UT8LeadBytes[2].
         for (int Index = ConvertFromUCS_result - 1; true ; --Index) {
            short OutChar = (short) (Char & 0xff);
            Char = Char >>> 6;
            if(Index != 0) 
            {
               OutChar = (short)(OutChar & 0x3f | 0x80);
            }
            else
            {
               OutChar = (short)(OutChar | (SBChSConv.UT8LeadBytes[ConvertFromUCS_result] & 0xff));
            }
            OutBuffer[Index] = (byte) OutChar;
            if(Index == 0) 
               break;
         }
         // Only the first result bytes of the seven-byte buffer are written.
         this.TPlCharset$Buffer$public$getter$75().Put(OutBuffer, 0, ConvertFromUCS_result);
         return ConvertFromUCS_result;
      }
   }
   /**
    * Reads one sequence and returns its byte count. If the stream ends partway, the bytes already
    * read go back to the buffer and the result is 0 with Char[0] = 65533.
    */
   @Override
   public int ConvertToUCS(TElStream Stream, int[] Char) {
      int ConvertToUCS_result;
      boolean Exists = false;
      int Index = 0;
      ConvertToUCS_result = 0;
      final boolean[] ExistsRef = new boolean[] {Exists};
      final short InChar = (short) (this.TPlCharset$Buffer$public$getter$75().GetByte(Stream, ExistsRef) & 0xff);
      Exists = ExistsRef[0];
      if(Exists) 
      {
         // A byte below 192, including a stray 0x80..0xBF byte, comes back as its own value in one
         // byte.
         if(InChar >= 192) 
         {
            // The highest index from 6 down whose lead byte is not above InChar gives the length.
            // UT8LeadMasks keeps only the payload bits of the lead byte.
            for (ConvertToUCS_result = 6; (SBChSConv.UT8LeadBytes[ConvertToUCS_result] & 0xff) > InChar; --ConvertToUCS_result) 
            {
            }
            Index = 1;
            Char[0] = InChar & (SBChSConv.UT8LeadMasks[ConvertToUCS_result] & 0xff);
            // Index counts the bytes read so far, lead byte included, which is exactly what
            // ReturnBytes must give back on a short stream. Continuation bytes are not checked for
            // the 10 prefix; only their low six bits are used.
            for (; ConvertToUCS_result > Index; ++Index)
            {
               final boolean[] NextExistsRef = new boolean[] {Exists};
               final short InChar2 = (short) (this.TPlCharset$Buffer$public$getter$75().GetByte(Stream, NextExistsRef) & 0xff);
               Exists = NextExistsRef[0];
               if(!Exists) 
                  break;
               Char[0] = Char[0] << 6 | InChar2 & 0x3f;
            }
         }
         else
         {
            ConvertToUCS_result = 1;
            Char[0] = InChar;
         }
      }
      if(!Exists) 
      {
         if(Index > 0) 
         {
            this.TPlCharset$Buffer$public$getter$75().ReturnBytes(Index);
         }
         Char[0] = 65533;
         ConvertToUCS_result = 0;
      }
      else
      {
         // A decoded 0xFFFE or 0xFEFF of any length is reported as 65535.
         if((Char[0] == 65534) ? true : Char[0] == 65279) 
         {
            Char[0] = 65535;
         }
      }
      return ConvertToUCS_result;
   }
   /**
    * Decodes from Buffer at Offset and returns the bytes consumed. With no bytes, or fewer than
    * the lead byte calls for, nothing is consumed and the result is 0 with Char[0] = 65533.
    */
   @Override
   public int ConvertBufferToUCS(byte[] Buffer, int Offset, int Count, boolean IsLastChunk, int[] Char) {
      int ConvertBufferToUCS_result;
      if(Count <= 0) 
      {
         Char[0] = 65533;
         ConvertBufferToUCS_result = 0;
      }
      else
      {
         final short InChar = (short) (Buffer[Offset] & 0xff);
         if(InChar >= 192) 
         {
            for (ConvertBufferToUCS_result = 6; (SBChSConv.UT8LeadBytes[ConvertBufferToUCS_result] & 0xff) > InChar; --ConvertBufferToUCS_result) 
            {
            }
            if(Count >= ConvertBufferToUCS_result) 
            {
               Char[0] = InChar & (SBChSConv.UT8LeadMasks[ConvertBufferToUCS_result] & 0xff);
               ++Offset;
               for (int Remaining = ConvertBufferToUCS_result - 1; Remaining > 0; --Remaining)
               {
                  Char[0] = Char[0] << 6 | (Buffer[Offset] & 0xff) & 0x3f;
                  ++Offset;
               }
               // Here only 3-byte results are checked for 0xFFFE and 0xFEFF, unlike in
               // ConvertToUCS.
               if(ConvertBufferToUCS_result == 3) 
               {
                  if((Char[0] == 65534) ? true : Char[0] == 65279) 
                  {
                     Char[0] = 65535;
                  }
               }
            }
            else
            {
               Char[0] = 65533;
               ConvertBufferToUCS_result = 0;
            }
         }
         else
         {
            Char[0] = InChar;
            ConvertBufferToUCS_result = 1;
         }
      }
      return ConvertBufferToUCS_result;
   }
   @Override
   public String GetCategory() {
      String GetCategory_result;
      GetCategory_result = "";
      GetCategory_result = "Unicode";
      return GetCategory_result;
   }
   @Override
   public String GetDescription() {
      String GetDescription_result;
      GetDescription_result = "";
      GetDescription_result = "Unicode (UTF-8)";
      return GetDescription_result;
   }
   protected static boolean AllowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> self) {
      final boolean AllowSerializationData__fpcvirtualclassmethod___result;
      AllowSerializationData__fpcvirtualclassmethod___result = TPlCharset.AllowSerializationData__fpcvirtualclassmethod__(self);
      return AllowSerializationData__fpcvirtualclassmethod___result;
   }
   protected static boolean AllowSerializationData(Class<? extends TPlCharset> self) {
      final boolean AllowSerializationData_result;
      AllowSerializationData_result = TPlCharset.AllowSerializationData(self);
      return AllowSerializationData_result;
   }
   public TPlUTF8() {
   }
   public TPlUTF8(int Shift) {
      super(Shift);
   }
   public TPlUTF8(boolean NoInit) {
      super(NoInit);
   }
   /**
    * Dispatches through vmt's Create__fpcvirtualclassmethod__ via a procedure variable, so the
    * type built follows vmt. The Shift and NoInit overloads do the same with their argument.
    */
   public static TPlUTF8 Create(Class<? extends TPlCharset> vmt) {
      final TPlUTF8 Create_result;
      final CreateProc pv = new CreateProc();
      new CreateProc(vmt, "Create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(pv);
      Create_result = pv.invoke();
      return Create_result;
   }
   public static TPlUTF8 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> vmt) {
      final TPlUTF8 Create__fpcvirtualclassmethod___result;
      Create__fpcvirtualclassmethod___result = new TPlUTF8();
      return Create__fpcvirtualclassmethod___result;
   }
   public static TPlUTF8 Create(Class<? extends TPlCharset> vmt, int Shift) {
      final TPlUTF8 Create_result;
      final CreateShiftProc pv = new CreateShiftProc();
      new CreateShiftProc(vmt, "Create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class}).fpcDeepCopy(pv);
      Create_result = pv.invoke(Shift);
      return Create_result;
   }
   public static TPlUTF8 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> vmt, int Shift) {
      final TPlUTF8 Create__fpcvirtualclassmethod___result;
      Create__fpcvirtualclassmethod___result = new TPlUTF8(Shift);
      return Create__fpcvirtualclassmethod___result;
   }
   public static TPlUTF8 Create(Class<? extends TPlCharset> vmt, boolean NoInit) {
      final TPlUTF8 Create_result;
      final CreateNoInitProc pv = new CreateNoInitProc();
      new CreateNoInitProc(vmt, "Create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class}).fpcDeepCopy(pv);
      Create_result = pv.invoke(NoInit);
      return Create_result;
   }
   public static TPlUTF8 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> vmt, boolean NoInit) {
      final TPlUTF8 Create__fpcvirtualclassmethod___result;
      Create__fpcvirtualclassmethod___result = new TPlUTF8(NoInit);
      return Create__fpcvirtualclassmethod___result;
   }
   public static void fpc_init_typed_consts_helper()
   {
   }
}
