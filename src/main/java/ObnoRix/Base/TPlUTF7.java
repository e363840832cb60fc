/*
 * Implements the UTF-7 charset: ConvertFromUCS turns 16-bit code points into either direct bytes
 * or base64 runs, which it writes to the inherited buffer. Two decoders rebuild code points, one
 * from a stream and one from a byte array. All three share fState (direct, base64, or the shift
 * state after '+') and fTail/fTailBits, which carry base64 bits left over between calls, so each
 * call continues where the last stopped. After encoding, WriteLineEnd flushes pending bits and
 * closes an open base64 run with '-'. When input ends mid-character, both decoders undo their
 * progress so the same bytes can be fed again with more data.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlUTF7 extends TPlCharset {
   /**
    * Current mode; as the code uses it, ordinal 0 is direct, 1 is base64 and 2 is the shift state
    * entered right after a '+' while decoding.
    */
   TPlUTF7State fState;
   /**
    * Bits carried between calls; only the low fTailBits bits matter, since every use masks the
    * result to 6 or 16 bits.
    */
   int fTail;
   /**
    * Number of pending bits in fTail; both encoder and decoder leave 0, 2 or 4 here.
    */
   int fTailBits;
   static {
      fpc_init_typed_consts_helper();
   }
   /**
    * Wraps a bound method that takes no extra argument and casts its result to TPlUTF7;
    * Create(vmt) uses it.
    */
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
      public final TPlUTF7 invoke() {
         return (TPlUTF7) this.invokeObjectFunc(new Object[0]);
      }
   }
   /**
    * Same wrapper as CreateProc, passing one int Shift argument through to the bound method.
    */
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
      public final TPlUTF7 invoke(int Shift) {
         return (TPlUTF7) this.invokeObjectFunc(new Object[] {Shift});
      }
   }
   /**
    * Same wrapper as CreateProc, passing one boolean NoInit argument through to the bound method.
    */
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
      public final TPlUTF7 invoke(boolean NoInit) {
         return (TPlUTF7) this.invokeObjectFunc(new Object[] {NoInit});
      }
   }
   // Maps '+', '/', '0'..'9', 'A'..'Z', 'a'..'z' to their base64 values via unsigned byte offsets; -1 otherwise
   protected static int GetBase64(byte b) {
      final int GetBase64_result;
      final short Char = (short) (b & 0xff);  
      if (Char >= 43) 
      {
         // Each step subtracts the start of the next range and masks with 0xff, so a byte below
         // that start wraps to 200 or more and fails the later <= checks; e.g. ',' (44) gives
         // fromSlash 253 and ends at -1.
         final int fromPlus = Char - 43 & 0xff;
         if(Char == 43)
         {
            GetBase64_result = 62;
            return GetBase64_result;
         }
         final int fromSlash = fromPlus - 4 & 0xff;
         if(fromPlus == 4)
         {
            GetBase64_result = 63;
            return GetBase64_result;
         }
         final int fromZero = fromSlash - 1 & 0xff;
         if(fromSlash >= 1) 
         {
            final int afterDigits = fromZero - 9 & 0xff;
            if(fromZero <= 9) 
            {
               // '0'..'9' map to 52..61, e.g. '7' (55) gives 59.
               GetBase64_result = Char - 48 + 52;
               return GetBase64_result;
            }
            // afterDigits is Char - 57, so >= 8 means Char >= 'A'; ':' through '@' fall through to
            // -1.
            if(afterDigits >= 8) 
            {
               final int fromUpperA = afterDigits - 8 & 0xff;
               if(fromUpperA <= 25) 
               {
                  // 'A'..'Z' map to 0..25.
                  GetBase64_result = Char - 65;
                  return GetBase64_result;
               }
               final int afterUpper = fromUpperA - 25 & 0xff;
               // afterUpper is Char - 90, so >= 7 means Char >= 'a'; '[' through '`' give -1.
               if(afterUpper >= 7) 
               {
                  final int fromLowerA = afterUpper - 7 & 0xff;
                  if(fromLowerA <= 25) 
                  {
                     // 'a'..'z' map to 26..51, e.g. 'b' (98) gives 27; bytes above 'z' exceed 25
                     // here and give -1.
                     GetBase64_result = Char - 97 + 26;
                     return GetBase64_result;
                  }
               }
            }
         }
      }
      GetBase64_result = -1;
      return GetBase64_result;
   }
   @Override
   public int WriteLineEnd() {
      int WriteLineEnd_result;
      WriteLineEnd_result = 0;
      // Only an open base64 run needs closing; in any other state nothing is written and 0 is
      // returned.
      if(this.fState.fpcOrdinal() == 1) 
      {
         if(this.fTailBits > 0) 
         {
            WriteLineEnd_result = 1;
            // Left-aligns the leftover bits in one 6-bit digit with zero padding, e.g. 4 pending
            // bits are shifted left by 2.
            this.TPlCharset$Buffer$public$getter$75().PutByte((byte) (SBChSConv.Base64Chars[this.fTail << (6 - this.fTailBits) & 0x3f] & 0xff));
            this.fTailBits = 0;
         }
         // The '-' terminator follows every flushed base64 run, so this branch returns 1 or 2.
         ++WriteLineEnd_result;
         this.TPlCharset$Buffer$public$getter$75().PutByte((byte) 45);
      }
      // fTail keeps its value; fTailBits at 0 is what marks it empty for the next run.
      this.fState = TPlUTF7State.usDirect;
      return WriteLineEnd_result;
   }
   @Override
   public String GetAliases() {
      String GetAliases_result;
      GetAliases_result = "";
      GetAliases_result = "utf-7,unicode-1-1-utf-7,csUnicode11,csUnicode11UTF7,UTF7,x-unicode-2-0-utf-7,65000";
      return GetAliases_result;
   }
   public TPlUTF7() {
      super();
      this.fState = TPlUTF7State.usDirect;
   }
   /**
    * Encodes one code point into the buffer and returns how many bytes were written, or -1 with
    * nothing written for values above 0xFFFF (compared unsigned, so negative ints also fail).
    */
   @Override
   public int ConvertFromUCS(int Char) {
      int ConvertFromUCS_result;
      ConvertFromUCS_result = 0;
      if(((long) Char & 4294967295L) > 65535L) 
      {
         return -1;
      }
      else
      {
         final boolean DirectChar;
         // Code points above 'z' (122) are never direct, so the DirectSet lookup only ever sees
         // values up to 122.
         if(((long) Char & 4294967295L) > 122L) 
         {
            DirectChar = false;
         }
         else
         {
            DirectChar = SBChSConv.DirectSet.contains(Char & 0xff);
         }
         if(this.fState.fpcOrdinal() != 0 || DirectChar) 
         {
            // A direct character ends an open base64 run: WriteLineEnd flushes pending bits and
            // writes '-' before the raw byte goes out below.
            if((this.fState.fpcOrdinal() == 1) && DirectChar ) 
            {
               ConvertFromUCS_result += this.WriteLineEnd();
               this.fState = TPlUTF7State.usDirect;
            }
         }
         else
         {
            // From direct mode a non-direct character opens a run with '+'; a '+' reaching here
            // becomes '-' and stays direct, so it is written as "+-".
            ++ConvertFromUCS_result;
            this.TPlCharset$Buffer$public$getter$75().PutByte((byte) 43);
            if(Char == 43) 
            {
               Char = 45;
            }
            else
            {
               this.fState = TPlUTF7State.usBase64;
            }
         }
         if(this.fState.fpcOrdinal() == 1) 
         {
            // Places the pending bits above the new 16 bits, then emits 6-bit groups from the top
            // down while the shift stays >= 0.
            Char = Char | this.fTail << 16;
            final int Bits = this.fTailBits + 10;
            int i = Bits;
            // From an empty tail: Bits 10 emits shifts 10 and 4, leaving 4 bits; the next char
            // gives 14, emitting 14, 8, 2 and leaving 2; the next gives 12, emitting 12, 6, 0 and
            // leaving 0, so three code units become eight digits.
            for(;i >= 0; i = i - 6) 
            {
               ++ConvertFromUCS_result;
               this.TPlCharset$Buffer$public$getter$75().PutByte((byte) (SBChSConv.Base64Chars[Char >>> i & 0x3f] & 0xff));
            }
            this.fTail = Char;
            // The loop stops at i = -2, -4 or -6, so fTailBits becomes 4, 2 or 0.
            this.fTailBits = i + 6;
         }
         else
         {
            ++ConvertFromUCS_result;
            this.TPlCharset$Buffer$public$getter$75().PutByte((byte) (Char & 0xff));
         }
         return ConvertFromUCS_result;
      }
   }
   /**
    * Reads bytes from Stream through the buffer until one code point is complete, stores it in
    * Char[0] and returns the bytes consumed; Char[0] stays 65533 if nothing is produced.
    */
   @Override
   public int ConvertToUCS(TElStream Stream, int[] Char) {
      int ConvertToUCS_result;
      boolean Exists = false;
      ConvertToUCS_result = 0;
      Char[0] = 65533;
      // The start state is saved so the attempt can be undone if input ends; Value and Bits are
      // locals, so fTail and fTailBits change only after a complete character.
      final TPlUTF7State StartState = this.fState;
      int Value = this.fTail;
      int Bits = this.fTailBits;
      for (;;) 
      {
         final boolean[] ExistsRef = new boolean[] {Exists};
         final short InChar = (short)(this.TPlCharset$Buffer$public$getter$75().GetByte(Stream, ExistsRef) & 0xff);
         Exists = ExistsRef[0];
         if(!Exists) 
            break;
         ++ConvertToUCS_result;
         if(this.fState.fpcOrdinal() != 0) 
         {
            // Right after '+', a '-' means a literal '+'; any other byte starts the base64 run and
            // is decoded below.
            if(this.fState.fpcOrdinal() == 2) 
            {
               if(InChar == 45) 
               {
                  Char[0] = 43;
                  this.fState = TPlUTF7State.usDirect;
                  break;
               }
               this.fState = TPlUTF7State.usBase64;
            }
            final int CharValue = TPlUTF7.GetBase64((byte) InChar);
            if(CharValue < 0) 
            {
               // A non-base64 byte ends the run and its leftover bits are dropped. '-' is
               // consumed, but any other byte is pushed back and uncounted, so the loop rereads it
               // in direct mode.
               if(InChar != 45) 
               {
                  this.TPlCharset$Buffer$public$getter$75().ReturnByte();
                  --ConvertToUCS_result;
               }
               this.fState = TPlUTF7State.usDirect;
               Bits = Value = 0;
            }
            else
            {
               Value = CharValue | Value << 6;
               Bits += 6;
               // Emits once 16 bits collect and keeps the rest: for "+AEE", digits 0, 4, 4 give 18
               // bits, Value >>> 2 = 0x41 ('A') and Bits 2.
               if(Bits >= 16) 
               {
                  Bits -= 16;
                  Char[0] = Value >>> Bits & 0xffff;
                  break;
               }
            }
         }
         else
         {
            if(InChar == 43) 
            {
               this.fState = TPlUTF7State.usShift;
            }
            else
            {
               Char[0] = InChar;
               break;
            }
         }
      }
      if(!Exists) 
      {
         // Input ended before a character completed: every counted byte goes back to the buffer,
         // the state rewinds and 0 is returned.
         if(ConvertToUCS_result > 0) 
         {
            this.TPlCharset$Buffer$public$getter$75().ReturnBytes(ConvertToUCS_result);
         }
         ConvertToUCS_result = 0;
         this.fState = StartState;
      }
      else
      {
         this.fTail = Value;
         this.fTailBits = Bits;
      }
      return ConvertToUCS_result;
   }
   /**
    * Decodes one code point from Buffer starting at Offset, reading at most Count bytes, and
    * returns the bytes consumed. If Count runs out first, it returns 0 with Char[0] = 65533 and
    * the start state restored.
    */
   @Override
   public int ConvertBufferToUCS(byte[] Buffer, int Offset, int Count, boolean IsLastChunk, int[] Char) {
      final int ConvertBufferToUCS_result;
      final TPlUTF7State StartState = this.fState;
      int Value = this.fTail;
      int Bits = this.fTailBits;
      int i = 0;
      c_loop_1:
      for (;;)
      {
         if(Count <= i) 
         {
            this.fState = StartState;
            Char[0] = 65533;
            return 0;
         }
         final short InChar = (short) (Buffer[Offset] & 0xff);
         ++Offset;
         ++i;
         if(this.fState.fpcOrdinal() != 0) 
         {
            if(this.fState.fpcOrdinal() == 2) 
            {
               if(InChar == 45) 
               {
                  Char[0] = 43;
                  this.fState = TPlUTF7State.usDirect;
                  this.fTail = Value;
                  this.fTailBits = Bits;
                  break c_loop_1;
               }
               this.fState = TPlUTF7State.usBase64;
            }
            final int CharValue = TPlUTF7.GetBase64((byte) InChar);
            // A non-base64 byte ends the run, clears the tail and yields 65535 in Char[0]. A byte
            // other than '-' is left uncounted, so the caller passes it again.
            if(CharValue < 0) 
            {
               this.fState = TPlUTF7State.usDirect;
               Value = 0;
               Bits = 0;
               if(InChar != 45) 
               {
                  --i;
               }
               this.fTail = Value;
               this.fTailBits = Bits;
               Char[0] = 65535;
               break c_loop_1;
            }
            Value = CharValue | Value << 6;
            Bits += 6;
            // Same 16-bit rule as ConvertToUCS; fTail and fTailBits are written only on exits that
            // return a character.
            if(Bits >= 16) 
            {
               Bits -= 16;
               Char[0] = Value >>> Bits & 0xffff;
               this.fTail = Value;
               this.fTailBits = Bits;
               break c_loop_1;
            }
         }
         else
         {
            if(InChar == 43) 
            {
               this.fState = TPlUTF7State.usShift;
            }
            else
            {
               Char[0] = InChar;
               this.fTail = Value;
               this.fTailBits = Bits;
               break c_loop_1;
            }
         }
      }
      ConvertBufferToUCS_result = i;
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
      GetDescription_result = "Unicode (UTF-7)";
      return GetDescription_result;
   }
   /**
    * Both serialization checks forward to the TPlCharset class method of the same name with self
    * unchanged.
    */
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
   public TPlUTF7(int Shift) {
      super(Shift);
   }
   public TPlUTF7(boolean NoInit) {
      super(NoInit);
   }
   /**
    * Binds a proc var on vmt to the method named Create__fpcvirtualclassmethod__ with a Class
    * parameter, deep-copies it into pv and invokes it, so the lookup runs against the class passed
    * in vmt.
    */
   public static TPlUTF7 Create(Class<? extends TPlCharset> vmt) {
      final TPlUTF7 Create_result;
      final CreateProc pv = new CreateProc();
      new CreateProc(vmt, "Create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(pv);
      Create_result = pv.invoke();
      return Create_result;
   }
   public static TPlUTF7 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> vmt) {
      final TPlUTF7 Create__fpcvirtualclassmethod___result;
      Create__fpcvirtualclassmethod___result = new TPlUTF7();
      return Create__fpcvirtualclassmethod___result;
   }
   /**
    * Same dispatch as Create(vmt), with Shift passed through to the bound method.
    */
   public static TPlUTF7 Create(Class<? extends TPlCharset> vmt, int Shift) {
      final TPlUTF7 Create_result;
      final CreateShiftProc pv = new CreateShiftProc();
      new CreateShiftProc(vmt, "Create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class}).fpcDeepCopy(pv);
      Create_result = pv.invoke(Shift);
      return Create_result;
   }
   public static TPlUTF7 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> vmt, int Shift) {
      final TPlUTF7 Create__fpcvirtualclassmethod___result;
      Create__fpcvirtualclassmethod___result = new TPlUTF7(Shift);
      return Create__fpcvirtualclassmethod___result;
   }
   /**
    * Same dispatch as Create(vmt), with NoInit passed through to the bound method.
    */
   public static TPlUTF7 Create(Class<? extends TPlCharset> vmt, boolean NoInit) {
      final TPlUTF7 Create_result;
      final CreateNoInitProc pv = new CreateNoInitProc();
      new CreateNoInitProc(vmt, "Create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class}).fpcDeepCopy(pv);
      Create_result = pv.invoke(NoInit);
      return Create_result;
   }
   public static TPlUTF7 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> vmt, boolean NoInit) {
      final TPlUTF7 Create__fpcvirtualclassmethod___result;
      Create__fpcvirtualclassmethod___result = new TPlUTF7(NoInit);
      return Create__fpcvirtualclassmethod___result;
   }
   /**
    * Called once from the static initializer when the class loads; its body is empty, so it sets
    * up nothing.
    */
   public static void fpc_init_typed_consts_helper()
   {
   }
}
