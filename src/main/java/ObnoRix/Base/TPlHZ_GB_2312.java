/*
 * Converts text between Unicode code points and the HZ form of simplified Chinese, in which bytes
 * switch between two sub-charsets, index 0 (TPlASCII) and index 1 (TPlGB_2312), through the
 * escapes "~{" and "~}". FActive holds the sub-charset in effect and is shared by the encoder and
 * both decoders, so one instance must process a stream in order. Escapes and a tilde followed by
 * CR or LF are handled here. Other code points are encoded by FActive, and other bytes are decoded
 * by it.
 */
package ObnoRix.Base;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlHZ_GB_2312 extends TPlMixedCharset {
  /**
   * Sub-charset currently in effect; each escape read or written moves it between FCharsets[0] and
   * FCharsets[1].
   */
  protected TPlCharset FActive;
  public TPlHZ_GB_2312() {
    super();
    // Text starts in sub-charset 0, so no escape is written before its first characters.
    FActive = FCharsets[0];
  }
  
  /**
   * Unlike the no-argument constructor, this one and the int one do not assign FActive.
   */
  public TPlHZ_GB_2312(boolean NoInit) {
    super(NoInit);
    // No initialization needed.
  }
  
  public TPlHZ_GB_2312(int Shift) {
    super(Shift);
    // No initialization needed.
  }
  
  public String GetCategory() {
    String result = "";
    result = "Chinese";
    return result;
  }
  
  public String GetDescription() {
    String result = "";
    result = "Chinese Simplified (HZ-GB2312)";
    return result;
  }
  
  /**
   * Returns the sum of the byte counts from WriteString and FActive.ConvertFromUCS. When FActive
   * cannot take Char, the code toggles to the other sub-charset and writes that one's escape
   * first, without checking that the other can take Char. For example, with FActive at index 0 and
   * a rejected Char, "~{" is written, FActive becomes index 1, and the character is encoded by it.
   */
  public int ConvertFromUCS(int Char) {
    int result = 0;
    if (!(FActive.CanConvert(Char))) {
      if (FCharsets[0] != FActive) {
        FActive = FCharsets[0];
        result += WriteString(AnsistringClass.CreateFromLiteralStringBytes("~}", (short) 0));
      } else {
        FActive = FCharsets[1];
        result += WriteString(AnsistringClass.CreateFromLiteralStringBytes("~{", (short) 0));
      }
    }
    // In sub-charset 0 a tilde (126) is doubled to "~~" so a decoder does not take it as the start
    // of an escape; in sub-charset 1 it goes to FActive unchanged.
    if ((Char != (int) 126) || (FCharsets[0] != FActive)) {
      result += FActive.ConvertFromUCS(Char);
    } else {
      result += WriteString(AnsistringClass.CreateFromLiteralStringBytes("~~", (short) 0));
    }
    return result;
  }
  
  /**
   * Reads one unit from Stream and returns how many bytes it consumed, with 0 meaning nothing was
   * available. Char is preset to 65533, which is what is left when the stream is empty.
   */
  public int ConvertToUCS(TElStream Stream, int[] Char) {
    int result = 0;
    boolean Exists = false;
    short First = 0; short Second = 0;
    Char[0] =  (int) 65533;
    result = 0;
    {IPlConvBuffer buffer = TPlCharset$Buffer$public$getter$75();
      boolean[] existsFlag;
      existsFlag = new boolean[1];
      existsFlag[0] = Exists;
      First = (short) ((buffer.GetByte(Stream, existsFlag) & 255));
      Exists = existsFlag[0];
    }
    if (!(Exists)) return result;
    // A tilde may start an escape: '{' or '}' switches FActive, '~' yields a literal tilde, and CR
    // or LF after it is consumed without producing a character.
    if (First == 126) {
      {IPlConvBuffer buffer = TPlCharset$Buffer$public$getter$75();
        boolean[] existsFlag;
        existsFlag = new boolean[1];
        existsFlag[0] = Exists;
        Second = (short) ((buffer.GetByte(Stream, existsFlag) & 255));
        Exists = existsFlag[0];
      }
      if (Exists) {
        switch (Second) {
          case 10: case 13: case 123:
            result = 2;
            break;

          case 125: case 126:
            result = 2;
            break;

          // Any other follow-up byte is handed back, so the tilde is decoded below as an ordinary
          // byte.
          default:
            {IPlConvBuffer tmpVar = TPlCharset$Buffer$public$getter$75();
              tmpVar.ReturnByte();
            }
            break;

        }
        if (result != 0) {
          // Escapes report 65535 in Char instead of a decoded character, except "~~", which sets
          // 126 below.
          Char[0] = (int) 65535;
          switch (Second) {
            case 13:
              {IPlConvBuffer buffer = TPlCharset$Buffer$public$getter$75();
                boolean[] existsFlag;
                existsFlag = new boolean[1];
                existsFlag[0] = Exists;
                Second = (short) ((buffer.GetByte(Stream, existsFlag) & 255));
                Exists = existsFlag[0];
              }
              if (Exists) {
                // For "~\r\n" the LF is swallowed too, making the result 3; any other byte after
                // the CR is handed back.
                if (Second != 10) {
                  IPlConvBuffer tmpVar = TPlCharset$Buffer$public$getter$75();
                  tmpVar.ReturnByte();
                } else {
                  result++;
                }
              }
              break;

            case 123:
              FActive = FCharsets[1];
              break;

            case 125:
              FActive = FCharsets[0];
              break;

            case 126:
              Char[0] =  (int) 126;
              break;

          }
        }
      }
    }
    // Pushes the first byte back so FActive rereads it. This path covers a non-tilde byte, a tilde
    // at end of stream and a tilde with an unrecognised follow-up.
    if (result == 0) {
      {IPlConvBuffer tmpVar = TPlCharset$Buffer$public$getter$75();
        tmpVar.ReturnByte();
      }
      int[] CharVar;
      CharVar = new int[1];
      result = FActive.ConvertToUCS(Stream, CharVar);
      Char[0] = CharVar[0];
    }
    return result;
  }
  
  /**
   * Decodes one unit from Buffer[Offset..Offset+Count-1] and returns the bytes consumed. Nothing
   * is pushed back because bytes are only peeked at. A lone tilde as the only byte (Count 1) goes
   * to FActive.
   */
  public int ConvertBufferToUCS(byte[] Buffer, int Offset, int Count, boolean IsLastChunk, int[] Char) {
    int result = 0;
    short First = 0; short Second = 0;
    if (Count <= 0) {
      Char[0] =  (int) 65533;
      result = 0;
      return result;
    }
    result = 0;
    First = (short) ((Buffer[Offset] & 255));
    if ((First == 126) && (Count > 1)) {
      Second = (short) ((Buffer[Offset + 1] & 255));
      switch (Second) {
        case 125: case 126:
          result = 2;
          break;

        case 123:
          result = 2;
          break;

        case 13: case 10:
          result = 2;
          break;

      }
      if (result != 0) {
        Char[0] =  (int) 65535;
        switch (Second) {
          case 126:
            Char[0] =  (int) 126;
            break;

          case 125:
            FActive = FCharsets[0];
            break;

          case 123:
            FActive = FCharsets[1];
            break;

          case 13:
            // When "~\r" ends a chunk that is not the last, 0 is returned so the caller can supply
            // more bytes and see whether an LF follows; in the last chunk the pair counts as 2
            // bytes.
            if (Count <= 2) {
              if (!(IsLastChunk)) {
                Char[0] =  (int) 65533;
                result = 0;
                return result;
              }
            } else {
              Second = (short) ((Buffer[Offset + 2] & 255));
              if (Second == 10) result++;
            }
            break;

        }
      }
    }
    // Ordinary bytes, and a tilde with an unrecognised follow-up, are decoded by the active
    // sub-charset.
    if (result == 0) {
      int[] localChar = new int[1];
      result = FActive.ConvertBufferToUCS(Buffer, Offset, Count, IsLastChunk, localChar);
      Char[0] = localChar[0];
    }
    return result;
  }
  
  public String GetAliases() {
    String result = "";
    result = "hz-gb-2312,hz-gb_2312,hz_gb_2312,hz,52936";
    return result;
  }
  
  protected static boolean AllowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> __cls) {
    return TPlMixedCharset.AllowSerializationData__fpcvirtualclassmethod__(__cls);
  }
  
  public static TPlHZ_GB_2312 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> __cls) {
    return new TPlHZ_GB_2312();
  }
  
  public static TPlHZ_GB_2312 Create(Class<? extends TPlCharset> __cls) {
    // dispatch to the Create__fpcvirtualclassmethod__ of the given class
    CreateNoArgProcVar pv = new CreateNoArgProcVar();
    Class[] argTypes = new Class[1];
    argTypes[0] = Class.class;
    new CreateNoArgProcVar(__cls, "Create__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(pv);
    return pv.invoke();
  }
  
  public static TPlHZ_GB_2312 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> __cls, boolean NoInit) {
    return new TPlHZ_GB_2312(NoInit);
  }
  
  /**
   * Same dispatch as the no-argument Create: the factory named here is looked up on __cls by its
   * argument types, copied into pv and invoked with NoInit.
   */
  public static TPlHZ_GB_2312 Create(Class<? extends TPlCharset> __cls, boolean NoInit) {
    CreateBoolProcVar pv = new CreateBoolProcVar();
    Class[] argTypes = new Class[2];
    argTypes[0] = Class.class;
    argTypes[1] = boolean.class;
    new CreateBoolProcVar(__cls, "Create__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(pv);
    return pv.invoke(NoInit);
  }
  
  public static TPlHZ_GB_2312 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> __cls, int Shift) {
    return new TPlHZ_GB_2312(Shift);
  }
  
  public static TPlHZ_GB_2312 Create(Class<? extends TPlCharset> __cls, int Shift) {
    CreateIntProcVar pv = new CreateIntProcVar();
    Class[] argTypes = new Class[2];
    argTypes[0] = Class.class;
    argTypes[1] = int.class;
    new CreateIntProcVar(__cls, "Create__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(pv);
    return pv.invoke(Shift);
  }
  
  protected static boolean AllowSerializationData(Class<? extends TPlCharset> __cls) {
    return TPlMixedCharset.AllowSerializationData(__cls);
  }
  
  /**
   * Classes for sub-charset indexes 0 and 1, returned by GetCharsetClass; GetCharsetsCount reports
   * 2 to match.
   */
  static Class<? extends TPlCharset>[] charsetClasses = new Class[2];
  static {
    charsetClasses[0] = TPlASCII.class;
    charsetClasses[1] = TPlGB_2312.class;
    fpc_init_typed_consts_helper();
  }
  public static void fpc_init_typed_consts_helper() {}
  
  /**
   * Index must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
   */
  protected Class GetCharsetClass(int Index) {
    Class result = null;
    result = charsetClasses[Index];
    return result;
  }
  
  protected int GetCharsetsCount() {
    int result = 0;
    result = 2;
    return result;
  }
  
  /**
   * Typed wrapper whose invoke casts the bound factory's result to TPlHZ_GB_2312.
   */
  private static final class CreateNoArgProcVar extends FpcBaseProcVarType {
    public CreateNoArgProcVar(Object inst, String methodName, Class[] argTypes) {
      super(inst, methodName, argTypes);
    }
    public CreateNoArgProcVar(TMethod meth) {
      super(meth);
    }
    public CreateNoArgProcVar() {
      super();
    }
    public final TPlHZ_GB_2312 invoke() {
      Object[] osArgs = new Object[0]; return (TPlHZ_GB_2312)invokeObjectFunc(osArgs);
    }
  }
  
  private static final class CreateBoolProcVar extends FpcBaseProcVarType {
    public CreateBoolProcVar(Object inst, String methodName, Class[] argTypes) {
      super(inst, methodName, argTypes);
    }
    public CreateBoolProcVar(TMethod meth) {
      super(meth);
    }
    public CreateBoolProcVar() {
      super();
    }
    public final TPlHZ_GB_2312 invoke(boolean NoInit) {
      Object[] osArgs = new Object[1];
      osArgs[0] = NoInit;
      return (TPlHZ_GB_2312)invokeObjectFunc(osArgs);
    }
  }
  
  private static final class CreateIntProcVar extends FpcBaseProcVarType {
    public CreateIntProcVar(Object inst, String methodName, Class[] argTypes) {
      super(inst, methodName, argTypes);
    }
    public CreateIntProcVar(TMethod meth) {
      super(meth);
    }
    public CreateIntProcVar() {
      super();
    }
    public final TPlHZ_GB_2312 invoke(int Shift) {
      Object[] osArgs = new Object[1];
      osArgs[0] = (Integer)Shift;
      return (TPlHZ_GB_2312)invokeObjectFunc(osArgs);
    }
  }
}
