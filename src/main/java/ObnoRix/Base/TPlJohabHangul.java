/*
 * Converts between Unicode Hangul and a two-byte code that packs three 5-bit indexes, H1 for the
 * leading consonant, H2 for the vowel and H3 for the final consonant, plus a fixed offset.
 * Precomposed syllables from 44032 to 55203 are split with the arithmetic offset = (lead*21 +
 * vowel)*28 + final. Standalone jamo in three code-point ranges set one index and leave the others
 * at zero. The stream decoder and the buffer decoder share the same unpacking and differ only in
 * how they get bytes and hand them back.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TPlJohabHangul extends TPlCharset {
  static { fpc_init_typed_consts_helper(); }
  
  /**
   * Accepts exactly the syllable range and the three jamo ranges that ConvertFromUCS handles.
   */
  public boolean CanConvert(int Char) {
    boolean result = false;
    result = ((Char >= 44032) && (Char <= 55203)) || ((Char >= 4352) && (Char <= 4370)) || 
      ((Char >= 4448) && (Char <= 4469)) || ((Char >= 4520) && (Char <= 4546));
    return result;
  }
  
  /**
   * Returns -1 for code points outside the supported ranges. Otherwise it puts two bytes, high
   * byte first, into the buffer and returns 2.
   */
  public int ConvertFromUCS(int Char) {
    int result = 0;
    byte[] vBuf = new byte[0];
    vBuf = (byte[]) system.fpc_setlength_dynarr_generic(vBuf, new byte[2], false, true);
    int H1 = 0; int H2 = 0; int H3 = 0;
    result = -1;
    int OutChar =  (int) 0;
    if ((Char >= 44032) && (Char <= 55203)) {
      // Worked example: 44032 gives offset 0, so H3 is 0, H2 is 1 and H1 is 1.
      Char -= 44032;
      H3 = Char % 28;
      Char /= 28;
      H2 = Char % 21 + 1;
      H1 = Char / 21 + 1;
    } else if ((Char >= 4352) && (Char <= 4370)) {
      H1 = Char - 4352 + 1;
    } else if ((Char >= 4448) && (Char <= 4469)) {
      // Vowel jamo use a 0-based H2, unlike the one-based H1 and H3 set in the other branches.
      H2 = Char - 4448;
    } else if ((Char >= 4520) && (Char <= 4546)) {
      H3 = Char - 4520 + 1;
    } else {
      return result;
    }
    // Packs vowel indexes in groups of 6 per block of 8, so codes 6 and 7 of each block go unused;
    // H3 is shifted up by one and skips encoded value 18. For 44032, H2 stays 1 and H3 becomes 1.
    // The packed value is 1 | 1024 | 32 = 1057, and adding 33856 gives 34913, written as bytes 136
    // and 97.
    H2 = (H2 / 6 << 3) + H2 % 6;
    if (H3 >= 17) H3 = H3 + 2;
    else H3 = H3 + 1;
    OutChar = (H3 | (H1 << 10 | H2 << 5)) + 33856;
    result = 2;
    vBuf[0] =  (byte) (OutChar >>> 8);
    vBuf[1] =  (byte) (OutChar & 255);
    {IPlConvBuffer tmpVar = TPlCharset$Buffer$public$getter$75();
      tmpVar.Put(vBuf, 0, 2);
    }
    return result;
  }
  
  /**
   * Reads two bytes from Stream and returns 2 when they fall in the lead range 132..211 and the
   * trail range 64..253. Otherwise bytes are returned to the buffer, 0 is returned and Char is
   * left unset.
   */
  public int ConvertToUCS(TElStream Stream, int[] Char) {
    int result = 0;
    boolean Exists = false;
    int H1 = 0; int H2 = 0; int H3 = 0;
    {IPlConvBuffer buffer = TPlCharset$Buffer$public$getter$75();
      boolean[] existsFlag;
      existsFlag = new boolean[1];
      existsFlag[0] = Exists;
      H1 = (buffer.GetByte(Stream, existsFlag) & 255);
      Exists = existsFlag[0];
    }
    if (!(Exists)) {
      H2 = 0;
    } else {
      {IPlConvBuffer buffer = TPlCharset$Buffer$public$getter$75();
        boolean[] existsFlag;
        existsFlag = new boolean[1];
        existsFlag[0] = Exists;
        H2 = (buffer.GetByte(Stream, existsFlag) & 255);
        Exists = existsFlag[0];
      }
    }
    if (!(Exists)) {
      {IPlConvBuffer tmpVar = TPlCharset$Buffer$public$getter$75();
        tmpVar.ReturnByte();
      }
    } else {
      Exists = (H1 >= 132) && (H1 <= 211) && (H2 >= 64) && (H2 <= 253);
    }
    if (!(Exists)) {
      {IPlConvBuffer tmpVar = TPlCharset$Buffer$public$getter$75();
        tmpVar.ReturnBytes((short) 2);
      }
      return result;
    }
    result = 2;
    // Subtracting the two byte offsets separately undoes the single 33856 added by ConvertFromUCS,
    // because the encoder's low packed byte never exceeds 191 and so never carries. For bytes 136
    // and 97 this gives H3 = 33 | 4 << 8 = 1057, hence H1 1, H2 1, H3 1.
    H1 -= 132;
    H2 -= 64;
    H3 = H2 | H1 << 8;
    H1 = H3 >>> 10 & 31;
    H2 = H3 >>> 5 & 31;
    H3 = H3 & 31;
    // Inverse of the vowel packing: codes 6 and 7 of each block of 8 mean no vowel, and for
    // example code 9 becomes 1*6+1 = 7.
    H2 = H2 % 8 >= 6 ? 0 :  (int) (H2 / 8) * 6 + H2 % 8;
    // final consonant code 18 is unused, codes above it are shifted by one
    switch (H3) {
      case 0: case 18:
        H3 = 0;
        break;

      default:
        if (H3 <= 18) H3--;
        else H3 -= 2;
        break;

    }
    // A pair that passes the byte-range check can still unpack to an all-zero or out-of-range
    // combination; both bytes are consumed anyway and 65533 is reported.
    if ((H1 == 0) && (H2 == 0) && (H3 == 0) || (H1 > 19) || (H2 > 21) || (H3 > 27)) {
      Char[0] =  (int) 65533;
      return result;
    }
    // Combinations with a single index map back to the jamo ranges, and the final-consonant case
    // adds 4519 because its decoded index is one-based. Otherwise the syllable formula recomposes
    // the character, giving 0 + 44032 + 0 = 44032 in the example.
    if ((H1 == 0) && (H2 == 0)) {
      Char[0] = H3 + 4519;
    } else if (H1 == 0) {
      Char[0] = H2 + 4448;
    } else if (H2 == 0) {
      Char[0] = H1 + 4351;
    } else {
      Char[0] = H3 + 44032 + (H2 - 1 + 21 * (H1 - 1)) * 28;
    }
    return result;
  }
  
  /**
   * Same decoding as ConvertToUCS, applied to Buffer[Offset] and Buffer[Offset+1]. Fewer than two
   * bytes or an out-of-range pair returns 0 with 65533, whatever the value of IsLastChunk.
   */
  public int ConvertBufferToUCS(byte[] Buffer, int Offset, int Count, boolean IsLastChunk, int[] Char) {
    int result = 0;
    if (Count <= 1) {
      Char[0] =  (int) 65533;
      result = 0;
      return result;
    }
    int H1 = Buffer[Offset] & 255;
    int H2 = Buffer[Offset + 1] & 255;
    boolean Exists = (H1 >= 132) && (H1 <= 211) && (H2 >= 64) && (H2 <= 253);
    if (!(Exists)) {
      Char[0] =  (int) 65533;
      result = 0;
      return result;
    }
    result = 2;
    H1 -= 132;
    H2 -= 64;
    int H3 = H2 | H1 << 8;
    H1 = H3 >>> 10 & 31;
    H2 = H3 >>> 5 & 31;
    H3 = H3 & 31;
    H2 = H2 % 8 >= 6 ? 0 :  (int) (H2 / 8) * 6 + H2 % 8;
    // final consonant code 18 is unused, codes above it are shifted by one
    switch (H3) {
      case 0: case 18:
        H3 = 0;
        break;

      default:
        if (H3 <= 18) H3--;
        else H3 -= 2;
        break;

    }
    if ((H1 == 0) && (H2 == 0) && (H3 == 0) || (H1 > 19) || (H2 > 21) || (H3 > 27)) {
      Char[0] =  (int) 65533;
      return result;
    }
    if ((H1 == 0) && (H2 == 0)) {
      Char[0] = H3 + 4519;
    } else if (H1 == 0) {
      Char[0] = H2 + 4448;
    } else if (H2 == 0) {
      Char[0] = H1 + 4351;
    } else {
      Char[0] = H3 + 44032 + (H2 - 1 + 21 * (H1 - 1)) * 28;
    }
    return result;
  }
  
  protected static boolean AllowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> __cls) {
    return TPlCharset.AllowSerializationData__fpcvirtualclassmethod__(__cls);
  }
  
  public TPlJohabHangul() {
    super();
  }
  
  public TPlJohabHangul(int Shift) {
    super(Shift);
  }
  
  public TPlJohabHangul(boolean NoInit) {
    super(NoInit);
  }
  
  public static TPlJohabHangul Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> __cls) {
    return new TPlJohabHangul();
  }
  
  public static TPlJohabHangul Create(Class<? extends TPlCharset> __cls) {
    // dispatch to the Create__fpcvirtualclassmethod__ of the given class
    CreateNoArgProcVar pv = new CreateNoArgProcVar();
    Class[] argTypes = new Class[1];
    argTypes[0] = Class.class;
    new CreateNoArgProcVar(__cls, "Create__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(pv);
    return pv.invoke();
  }
  
  public static TPlJohabHangul Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> __cls, int Shift) {
    return new TPlJohabHangul(Shift);
  }
  
  /**
   * Looks up Create__fpcvirtualclassmethod__ on __cls by argument types, copies the bound call
   * into pv and invokes it with Shift.
   */
  public static TPlJohabHangul Create(Class<? extends TPlCharset> __cls, int Shift) {
    CreateIntProcVar pv = new CreateIntProcVar();
    Class[] argTypes = new Class[2];
    argTypes[0] = Class.class;
    argTypes[1] = int.class;
    new CreateIntProcVar(__cls, "Create__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(pv);
    return pv.invoke(Shift);
  }
  
  public static TPlJohabHangul Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> __cls, boolean NoInit) {
    return new TPlJohabHangul(NoInit);
  }
  
  public static TPlJohabHangul Create(Class<? extends TPlCharset> __cls, boolean NoInit) {
    CreateBoolProcVar pv = new CreateBoolProcVar();
    Class[] argTypes = new Class[2];
    argTypes[0] = Class.class;
    argTypes[1] = boolean.class;
    new CreateBoolProcVar(__cls, "Create__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(pv);
    return pv.invoke(NoInit);
  }
  
  protected static boolean AllowSerializationData(Class<? extends TPlCharset> __cls) {
    return TPlCharset.AllowSerializationData(__cls);
  }
  
  public static void fpc_init_typed_consts_helper() {}
  
  /**
   * Typed wrapper that casts the bound factory's result to TPlJohabHangul.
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
    public final TPlJohabHangul invoke() {
      Object[] osArgs = new Object[0]; return (TPlJohabHangul)invokeObjectFunc(osArgs);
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
    public final TPlJohabHangul invoke(boolean NoInit) {
      Object[] osArgs = new Object[1];
      osArgs[0] = NoInit;
      return (TPlJohabHangul)invokeObjectFunc(osArgs);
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
    public final TPlJohabHangul invoke(int Shift) {
      Object[] osArgs = new Object[1];
      osArgs[0] = (Integer)Shift;
      return (TPlJohabHangul)invokeObjectFunc(osArgs);
    }
  }
}
