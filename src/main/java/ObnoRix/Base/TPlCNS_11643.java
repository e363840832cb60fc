/*
 * Encodes and decodes a character set split into eight planes, each handled by its own sub-charset
 * and selected by one lead byte. Encoding tries the sub-charsets in order, writes the lead byte of
 * the first one that accepts the character to the shared buffer, and then lets that sub-charset
 * write the rest. Decoding reads the lead byte, maps it to a plane index and hands the following
 * bytes to that sub-charset.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TPlCNS_11643 extends TPlMixedCharset {
  /**
   * Sub-charset classes indexed by plane; filled in the static block, with index 7 holding the
   * plane reached by lead byte 0xAF.
   */
  static Class<? extends TPlCharset>[] charsetClasses = null;

  @Override
  protected Class GetCharsetClass(int Index) {
    Class<? extends TPlCharset> result = null;
    result = charsetClasses[Index];
    return result;
  }

  /**
   * Eight planes, matching the eight entries of charsetClasses.
   */
  @Override
  protected int GetCharsetsCount() {
    int result = 0x0;
    result = 0x8;
    return result;
  }

  /**
   * Every sub-charset gets the same shift of 0x80, whatever its index.
   */
  @Override
  protected int GetCharsetShift(int Index) {
    int result = 0x0;
    result = 0x80;
    return result;
  }

  /**
   * Stops at the first of the FCount sub-charsets whose CanConvert accepts the character. Its lead
   * byte goes into fBuffer before that sub-charset writes its own bytes. The result is whatever
   * the chosen sub-charset's ConvertFromUCS returns. If none accepts the character, nothing is
   * written and 0 is returned.
   */
  @Override
  public int ConvertFromUCS(int Char) {
    int result = 0x0;
    byte[] OutChar = new byte[0];
    Outer: {
      int I = 0x0;
      OutChar = (byte[])system.fpc_setlength_dynarr_generic(OutChar, new byte[1], false, true);
      I = 0x0;
      while (FCount > I) {
        if (FCharsets[I].CanConvert(Char)) {
          // planes 1..7 are prefixed with 0xA1..0xA7, the last plane with 0xAF
          if (I >= 0x7) {
            OutChar[0] = (byte)0xaf;
          } else {
            OutChar[0] = (byte)((I + 0xa1) & 0xff);
          }
          fBuffer.Put(OutChar, 0, 1);
          result = FCharsets[I].ConvertFromUCS(Char);
          break Outer;
        }
        I++;
      }
    }
    return result;
  }

  /**
   * Reads one byte from the stream through fBuffer. A byte that is not a lead byte is pushed back,
   * and the method returns 0 with U+FFFD.
   */
  @Override
  public int ConvertToUCS(TElStream Stream, int[] Char) {
    int result = 0x0;
    boolean Exists = false;
    short InChar = 0;
    Outer: {
      TPlCharset Charset = null;
      int[] TempChar = new int[1];
      boolean[] ExistsRef = new boolean[1];
      Exists = false;
      ExistsRef[0] = Exists;
      InChar = (short)(fBuffer.GetByte(Stream, ExistsRef) & 0xff);
      Exists = ExistsRef[0];
      // only the lead bytes 0xA1..0xA7 and 0xAF select a plane
      if ((InChar - 0xa1 < 0x0 || InChar - 0xa1 >= 0x7) && InChar - 0xa1 != 0xe) {
        fBuffer.ReturnByte();
        result = 0x0;
        Char[0] = 0xfffd;
        break Outer;
      }
      // Maps a lead byte to a plane index: 0xA3 gives 2, while 0xAF gives 14, which is then
      // clamped to 7, the last plane.
      InChar = (short)((InChar - 0xa1) & 0xff);
      if (InChar > 0x7) {
        InChar = (short)0x7;
      }
      Charset = FCharsets[InChar];
      result = Charset.ConvertToUCS(Stream, TempChar);
      Char[0] = TempChar[0];
      // When the sub-charset decodes nothing, the lead byte is pushed back into fBuffer so that a
      // later read sees it again.
      if (result == 0x0) {
        fBuffer.ReturnByte();
      }
    }
    return result;
  }

  /**
   * Works on an in-memory buffer instead of a stream. The byte at Offset is the lead byte, the
   * sub-charset decodes from the next byte on, and the return value is the total number of bytes
   * used. Empty input or a byte that is not a lead byte returns 0 with U+FFFD.
   */
  @Override
  public int ConvertBufferToUCS(byte[] Buffer, int Offset, int Count, boolean IsLastChunk, int[] Char) {
    int result = 0x0;
    short InChar = 0;
    Outer: {
      TPlCharset Charset = null;
      int[] TempChar = new int[1];
      if (Count <= 0x0) {
        result = 0x0;
        Char[0] = 0xfffd;
        break Outer;
      }
      result = 0x0;
      InChar = (short)(Buffer[Offset] & 0xff);
      // only the lead bytes 0xA1..0xA7 and 0xAF select a plane
      if ((InChar - 0xa1 < 0x0 || InChar - 0xa1 >= 0x7) && InChar - 0xa1 != 0xe) {
        result = 0x0;
        Char[0] = 0xfffd;
        break Outer;
      }
      InChar = (short)((InChar - 0xa1) & 0xff);
      if (InChar > 0x7) {
        InChar = (short)0x7;
      }
      Charset = FCharsets[InChar];
      result = Charset.ConvertBufferToUCS(Buffer, Offset + 0x1, Count - 0x1, IsLastChunk, TempChar);
      Char[0] = TempChar[0];
      // The lead byte is counted only on success: lead byte 0xA2 followed by two bytes that the
      // sub-charset decodes returns 3.
      if (result > 0x0) {
        result++;
      }
    }
    return result;
  }

  protected static boolean AllowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
    boolean result = false;
    result = TPlMixedCharset.AllowSerializationData__fpcvirtualclassmethod__(cls);
    return result;
  }

  public TPlCNS_11643() {
  }

  public TPlCNS_11643(int Shift) {
    super(Shift);
  }

  public TPlCNS_11643(boolean NoInit) {
    super(NoInit);
  }

  protected static boolean AllowSerializationData(Class<? extends TPlCharset> cls) {
    boolean result = false;
    result = TPlMixedCharset.AllowSerializationData(cls);
    return result;
  }

  static {
    charsetClasses = new Class[] { TPlCNS_11643_1.class,
    TPlCNS_11643_2.class,
    TPlCNS_11643_3.class,
    TPlCNS_11643_4.class,
    TPlCNS_11643_5.class,
    TPlCNS_11643_6.class,
    TPlCNS_11643_7.class,
    TPlCNS_11643_F.class};
    fpc_init_typed_consts_helper();
  }

  /**
   * @Description public static create methods
   */
  public static TPlCNS_11643 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
    return new TPlCNS_11643();
  }
  /**
   * Binds the static Create__fpcvirtualclassmethod__ of the class passed in and invokes it through
   * a procedure-variable wrapper, so the class argument chooses which factory, and hence which
   * constructor, runs.
   */
  public static TPlCNS_11643 Create(Class<? extends TPlCharset> cls) {
    TPlCNS_11643 result = null;
    TPlCNS_11643.CreateNoArgProc pv = new TPlCNS_11643.CreateNoArgProc();
    new TPlCNS_11643.CreateNoArgProc(cls, "Create__fpcvirtualclassmethod__", new Class<?>[] { (Class<?>)Class.class}).fpcDeepCopy(pv);
    result = pv.invoke();
    return result;
  }

  public static TPlCNS_11643 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls, int Shift) {
    return new TPlCNS_11643(Shift);
  }
  public static TPlCNS_11643 Create(Class<? extends TPlCharset> cls, int Shift) {
    TPlCNS_11643 result = null;
    TPlCNS_11643.CreateShiftProc pv = new TPlCNS_11643.CreateShiftProc();
    new TPlCNS_11643.CreateShiftProc(cls, "Create__fpcvirtualclassmethod__", new Class<?>[] { (Class<?>)Class.class, (Class<?>)Integer.TYPE}).fpcDeepCopy(pv);
    result = pv.invoke(Shift);
    return result;
  }

  public static TPlCNS_11643 Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls, boolean NoInit) {
    return new TPlCNS_11643(NoInit);
  }
  public static TPlCNS_11643 Create(Class<? extends TPlCharset> cls, boolean NoInit) {
    TPlCNS_11643 result = null;
    TPlCNS_11643.CreateNoInitProc pv = new TPlCNS_11643.CreateNoInitProc();
    new TPlCNS_11643.CreateNoInitProc(cls, "Create__fpcvirtualclassmethod__", new Class<?>[] { (Class<?>)Class.class, (Class<?>)Boolean.TYPE}).fpcDeepCopy(pv);
    result = pv.invoke(NoInit);
    return result;
  }

  public static void fpc_init_typed_consts_helper() {
  }

  /**
   * Wrapper that boxes the arguments into an Object array, calls the bound method through
   * invokeObjectFunc and casts the result back.
   */
  private static final class CreateNoArgProc extends FpcBaseProcVarType {
    public CreateNoArgProc(Object inst, String methodName, Class[] argsInfo) {
      super(inst,methodName,argsInfo);
    }

    public CreateNoArgProc(TMethod meth) {
      super(meth);
    }

    public CreateNoArgProc() {
      super();
    }

    public final TPlCNS_11643 invoke() {
      TPlCNS_11643 result = null;
      Object[] args = new Object[0];
      Object[] argsAlias = args;
      result = (TPlCNS_11643) invokeObjectFunc(argsAlias);
      return result;
    }

  }

  private static final class CreateShiftProc extends FpcBaseProcVarType {
    public CreateShiftProc(Object inst, String methodName, Class[] argsInfo) {
      super(inst,methodName,argsInfo);
    }

    public CreateShiftProc(TMethod meth) {
      super(meth);
    }

    public CreateShiftProc() {
      super();
    }

    public final TPlCNS_11643 invoke(int Shift) {
      TPlCNS_11643 result = null;
      Object[] args = new Object[1];
      args[0] = Shift;
      Object[] argsAlias = args;
      result = (TPlCNS_11643) invokeObjectFunc(argsAlias);
      return result;
    }

  }

  private static final class CreateNoInitProc extends FpcBaseProcVarType {
    public CreateNoInitProc(Object inst, String methodName, Class[] argsInfo) {
      super(inst,methodName,argsInfo);
    }

    public CreateNoInitProc(TMethod meth) {
      super(meth);
    }

    public CreateNoInitProc() {
      super();
    }

    public final TPlCNS_11643 invoke(boolean NoInit) {
      TPlCNS_11643 result = null;
      Object[] args = new Object[1];
      args[0] = NoInit;
      Object[] argsAlias = args;
      result = (TPlCNS_11643) invokeObjectFunc(argsAlias);
      return result;
    }

  }

}
