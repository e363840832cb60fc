/*
 * Defines a base character-set converter. Its decode and encode hooks (ConvertBufferToUCS,
 * ConvertToUCS, ConvertFromUCS, GetCategory) report through SBChSConvBase.AbstractError and return
 * zero, so concrete charsets override them and inherit the shared logic. ConvertBufferToUTF16
 * calls ConvertBufferToUCS in a loop and turns each code point into one or two UTF-16 units until
 * input or output room runs out. WriteString pushes bytes into the IPlConvBuffer given to
 * SetBuffer, so a buffer must be set before writing. The static Create overloads pick a factory
 * method on the requested class by reflection.
 */
package ObnoRix.Base;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Base implementation of IPlCharset; most query methods return fixed defaults ("" aliases, '?'
 * default char, no header or line markers).
 */
public class TPlCharset extends TObject implements IPlCharset {
  /**
   * Output sink for WriteString; Reset clears it only when one has been set.
   */
  IPlConvBuffer fBuffer;

  /**
   * Number of leading characters WriteString skips; set only by the Shift constructor, otherwise
   * 0.
   */
  int fShift;

  /**
   * @Description public methods
   */
  /*
   * @abstract: set Buffer
   */
  public void SetBuffer(IPlConvBuffer Value) {
    fBuffer = Value;
  }

  /**
   * Reports every code point as convertible.
   */
  public boolean CanConvert(int Char) {
    boolean result = false;
    result = true;
    return result;
  }

  public String GetAliases() {
    String result = null;
    result = "";
    return result;
  }

  /**
   * @abstract: retrieve default char
   * @return: a default char for charset. 0x3F ('?') by default
   */
  public int GetDefaultChar() {
    int result = 0x0;
    result = 0x3f;
    return result;
  }

  /**
   * @abstract: reset charset to initial state
   */
  public void Reset() {
    // The null check lets Reset run before any buffer is attached.
    if (fBuffer != null) {
      fBuffer.Clear(false);
    }
  }

  public void FinalizeCharset() {
  }

  /**
   * Base version has no table, so WriteDefaultChar on a plain TPlCharset yields 0.
   */
  public int ConvertFromUCS(int Char) {
    int result = 0x0;
    SBChSConvBase.AbstractError(getClass().getName(), "ConvertFromUCS");
    result = 0x0;
    return result;
  }

  public int ConvertToUCS(TElStream Stream, int[] Char) {
    int result = 0x0;
    // Char is preset to U+FFFD so a caller reading it after the abstract report sees the
    // replacement character, and the 0 byte count tells callers nothing was consumed.
    Char[0] = 0xfffd;
    SBChSConvBase.AbstractError(getClass().getName(), "ConvertToUCS");
    result = 0x0;
    return result;
  }

  public int ConvertBufferToUCS(byte[] Buffer, int Offset, int Count, boolean IsLastChunk, int[] Char) {
    int result = 0x0;
    // Returning 0 here makes ConvertBufferToUTF16 stop at its first step and report DstCount 0.
    Char[0] = 0xfffd;
    SBChSConvBase.AbstractError(getClass().getName(), "ConvertBufferToUCS");
    result = 0x0;
    return result;
  }

  /**
   * DstCount[0] is the capacity of DstBuffer[0] from DstOffset on input and the number of UTF-16
   * units written on output; the result is the number of source bytes consumed.
   */
  public final int ConvertBufferToUTF16(byte[] SrcBuffer, int SrcOffset, int SrcCount, boolean IsLastChunk, char[][] DstBuffer, int DstOffset, int[] DstCount) {
    int result = 0x0;
    int Char = 0;
    int Written = 0;
    int n = 0x0;
    n = 0x0;
    if (SrcCount > 0x0) {
      Written = 0x0;
      while (SrcCount > 0x0) {
        int[] decoded = new int[1];
        // The one-slot array carries the decoded code point back; n is the byte count it used, and
        // n <= 0 means no progress, which ends the loop.
        n = ConvertBufferToUCS(SrcBuffer, SrcOffset, SrcCount, IsLastChunk, decoded);
        Char = decoded[0];
        if (n > 0x0) {
          result += n;
          SrcOffset += n;
          SrcCount -= n;
          // 0xFFFF means the consumed bytes produce no character
          if (Char == 0xffff) {
            continue;
          }
          // Values past the Unicode range are written as '?' (0x3F) instead.
          if (Char > 0x10ffff) {
            Char = 0x3f;
          }
          // BMP characters take one UTF-16 unit, the rest a surrogate pair
          if ((Char ^ 0x80000000) <= -0x7fff0001) {
            if ((Written + 1) > DstCount[0]) {
              break;
            }
            DstBuffer[0][DstOffset] = (char)Char;
            DstOffset++;
            Written++;
          } else {
            if ((Written + 2) > DstCount[0]) {
              break;
            }
            // Example: U+1F600 becomes 0xF600, high unit 0xD800 + 0x3D = 0xD83D, low unit 0xDC00 +
            // 0x200 = 0xDE00.
            Char -= 0x10000;
            DstBuffer[0][DstOffset] = (char)(0xd800 + ((Char >>> 0xa) & 0x3ff));
            DstBuffer[0][DstOffset + 1] = (char)(0xdc00 + (Char & 0x3ff));
            DstOffset += 2;
            Written += 2;
          }
        } else {
          break;
        }
      }
      // Reached when input is used up, the decoder stops, or the next character would not fit.
      DstCount[0] = Written;
    } else {
      DstCount[0] = 0x0;
    }
    return result;
  }

  public String GetCategory() {
    String result = null;
    SBChSConvBase.AbstractError(getClass().getName(), "GetCategory");
    result = "";
    return result;
  }

  /**
   * @abstract: descriptive functions
   */
  public String GetDescription() {
    String result = null;
    result = "";
    return result;
  }

  /**
   * Takes the first entry of the comma-separated alias list; with no comma the whole list is the
   * name.
   */
  public String GetName() {
    String result = null;
    int I = 0x0;
    result = GetAliases();
    // Pos is 1-based, so for "utf-8,utf8" it gives 6 and Copy keeps the 5 characters "utf-8".
    I = system.Pos((byte)',', result);
    if (I > 0x0) {
      result = SBStrUtils.Copy(result, 0x1, I - 0x1);
    }
    return result;
  }

  /**
   * Builds name + "." + simple class name, or "@." + simple class name when the name is empty,
   * e.g. "@.TPlCharset" for this base class.
   */
  public final String GetResID() {
    String result = null;
    $SBChSConvBase$$_fpc_nestedvars$67 nestedVars;
    nestedVars = new $SBChSConvBase$$_fpc_nestedvars$67();
    result = GetName();
    if (result == null || result.length() <= 0x0) {
      String[] dest = new String[1];
      system.fpc_initialize_array_unicodestring(dest, 0x0);
      dest[0] = result;
      system.fpc_unicodestr_concat(dest, "@.", $GetResID$220$ExtractClassName(nestedVars, this.getClass().getName()));
      result = dest[0];
    } else {
      String[] dest = new String[1];
      system.fpc_initialize_array_unicodestring(dest, 0x0);
      dest[0] = result;
      String[] parts = new String[3];
      system.fpc_initialize_array_unicodestring(parts, 0x0);
      parts[0] = result;
      parts[1] = ".";
      parts[2] = $GetResID$220$ExtractClassName(nestedVars, this.getClass().getName());
      system.fpc_unicodestr_concat_multi(dest, parts);
      result = dest[0];
    }
    return result;
  }

  /**
   * Strips everything up to and including the last dot of a qualified class name.
   */
  public static final String $GetResID$220$ExtractClassName($SBChSConvBase$$_fpc_nestedvars$67 parentFrame, String S) {
    String result = null;
    result = S;
    // Converts the 0-based dot index to a 1-based count: "ObnoRix.Base.TPlCharset" gives 13, so
    // Delete removes 13 characters and leaves "TPlCharset"; with no dot the count is 0 and nothing
    // is removed.
    int index = (result.lastIndexOf(".") + 0x1);
    String[] dest = new String[1];
    system.fpc_initialize_array_unicodestring(dest, 0x0);
    dest[0] = result;
    system.Delete(dest, 0x1, index);
    result = dest[0];
    return result;
  }

  public int WriteDefaultChar() {
    int result = 0x0;
    // Encodes '?' (or a subclass's default) through the subclass's ConvertFromUCS.
    result = ConvertFromUCS(GetDefaultChar());
    return result;
  }

  public int WriteFileHeader() {
    int result = 0x0;
    result = 0x0;
    return result;
  }

  public int WriteLineBegin() {
    int result = 0x0;
    result = 0x0;
    return result;
  }

  public int WriteLineEnd() {
    int result = 0x0;
    result = 0x0;
    return result;
  }

  /**
   * Returns the full length of Str even when fShift characters are skipped.
   */
  public final int WriteString(AnsistringClass Str) {
    int result = 0x0;
    byte[] OutChar = new byte[0];
    int I = 0x0;
    OutChar = (byte[])system.fpc_setlength_dynarr_generic(OutChar, new byte[1], false, true);
    result = (Str == null) ? 0x0 : Str.length();
    // Unsigned test for a nonzero length; a null or empty Str writes nothing and needs no buffer.
    if ((result ^ 0x80000000) > -0x80000000) {
      // Example: length 5 and fShift 1 gives I = 0..3, reading indexes 1..4, so four bytes are
      // sent to fBuffer.
      for (I = 0x0; I <= result - fShift - 0x1; I++) {
        // Only the low 8 bits of each character are kept, one byte per Put call.
        OutChar[0] = (byte)(int)Str.charAt(I + fShift + 0x1 - 0x1);
        fBuffer.Put(OutChar, 0, 1);
      }
    }
    return result;
  }

  public final IPlConvBuffer TPlCharset$Buffer$public$getter$75() {
    IPlConvBuffer result = null;
    result = fBuffer;
    return result;
  }

  /**
   * @Description protected methods
   */
  protected static HashTable GetConversionTablesHashTable() {
    HashTable result = null;
    // The unlocked check skips the lock once the shared table exists; the second check under
    // BackGeneratorLock lets only one of several concurrent first callers create it.
    if (SBChSConvBase.ConversionTablesHashTable == null) {
      SBChSConvBase.BackGeneratorLock.Enter();
      try {
        if (SBChSConvBase.ConversionTablesHashTable == null) {
          SBChSConvBase.ConversionTablesHashTable = new HashTable();
        }
      }
      finally {
        SBChSConvBase.BackGeneratorLock.Leave();
      }
    }
    result = SBChSConvBase.ConversionTablesHashTable;
    return result;
  }

  /**
   * Reads four bytes little-endian: 01 02 03 04 gives 0x04030201; iOffset + 3 must be inside B1.
   */
  protected static int IntegerFromBytes(byte[] B1, int iOffset) {
    int result = 0x0;
    result = B1[iOffset] & 0xff;
    result |= ((B1[iOffset + 1] & 0xff) << 0x8);
    result |= ((B1[iOffset + 2] & 0xff) << 0x10);
    result |= ((B1[iOffset + 3] & 0xff) << 0x18);
    return result;
  }

  protected static boolean AllowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
    boolean result = false;
    result = false;
    return result;
  }

  public TPlCharset() {
  }

  public TPlCharset(int Shift) {
    fShift = Shift;
  }

  public TPlCharset(boolean NoInit) {
  }

  /**
   * Looks up the method named AllowSerializationData__fpcvirtualclassmethod__ on cls, so the
   * answer comes from that class's version; the base version answers false.
   */
  protected static boolean AllowSerializationData(Class<? extends TPlCharset> cls) {
    boolean result = false;
    TPlCharset.AllowSerializationProc pv = new TPlCharset.AllowSerializationProc();
    new TPlCharset.AllowSerializationProc(cls, "AllowSerializationData__fpcvirtualclassmethod__", new Class<?>[] { (Class<?>)Class.class}).fpcDeepCopy(pv);
    result = pv.invoke();
    return result;
  }

  /**
   * @Description public static create methods
   */
  public static TPlCharset Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
    return new TPlCharset();
  }
  /**
   * Creates through the Create__fpcvirtualclassmethod__ found on cls, so a subclass that declares
   * its own receives the call and not this base factory.
   */
  public static TPlCharset Create(Class<? extends TPlCharset> cls) {
    TPlCharset result = null;
    TPlCharset.CreateNoArgProc pv = new TPlCharset.CreateNoArgProc();
    new TPlCharset.CreateNoArgProc(cls, "Create__fpcvirtualclassmethod__", new Class<?>[] { (Class<?>)Class.class}).fpcDeepCopy(pv);
    result = pv.invoke();
    return result;
  }

  public static TPlCharset Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls, int Shift) {
    return new TPlCharset(Shift);
  }
  /**
   * Same dispatch as the no-argument Create, matching the (Class, int) signature and passing Shift
   * on to it.
   */
  public static TPlCharset Create(Class<? extends TPlCharset> cls, int Shift) {
    TPlCharset result = null;
    TPlCharset.CreateShiftProc pv = new TPlCharset.CreateShiftProc();
    new TPlCharset.CreateShiftProc(cls, "Create__fpcvirtualclassmethod__", new Class<?>[] { (Class<?>)Class.class, (Class<?>)Integer.TYPE}).fpcDeepCopy(pv);
    result = pv.invoke(Shift);
    return result;
  }

  public static TPlCharset Create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls, boolean NoInit) {
    return new TPlCharset(NoInit);
  }
  /**
   * Same dispatch, matching the (Class, boolean) signature; the base NoInit constructor ignores
   * the flag.
   */
  public static TPlCharset Create(Class<? extends TPlCharset> cls, boolean NoInit) {
    TPlCharset result = null;
    TPlCharset.CreateNoInitProc pv = new TPlCharset.CreateNoInitProc();
    new TPlCharset.CreateNoInitProc(cls, "Create__fpcvirtualclassmethod__", new Class<?>[] { (Class<?>)Class.class, (Class<?>)Boolean.TYPE}).fpcDeepCopy(pv);
    result = pv.invoke(NoInit);
    return result;
  }

  static {
    // Runs when the class loads, before any Create call, and brings up SBChSConvBase state such as
    // the lock used by GetConversionTablesHashTable.
    fpc_init_typed_consts_helper();
    SBChSConvBase.Initialize();
  }

  public static void fpc_init_typed_consts_helper() {
  }

/**
   * @Description private static classes
   */
  private static final class CreateNoArgProc extends FpcBaseProcVarType {
    public CreateNoArgProc(Object inst, String methodName, Class[] argsInfo) {
      super(inst, methodName, argsInfo);
    }

    public CreateNoArgProc(TMethod meth) {
      super(meth);
    }

    public CreateNoArgProc() {
      super();
    }

    /**
     * Calls the bound factory with no extra arguments and casts the returned object to TPlCharset.
     */
    public final TPlCharset invoke() {
      TPlCharset result = null;
      Object[] args = new Object[0];
      Object[] argsAlias = args;
      result = (TPlCharset)invokeObjectFunc(argsAlias);
      return result;
    }

  }

  private static final class CreateNoInitProc extends FpcBaseProcVarType {
    public CreateNoInitProc(Object inst, String methodName, Class[] argsInfo) {
      super(inst, methodName, argsInfo);
    }

    public CreateNoInitProc(TMethod meth) {
      super(meth);
    }

    public CreateNoInitProc() {
      super();
    }

    /**
     * Boxes NoInit as a Boolean so invokeObjectFunc can pass it as the boolean parameter.
     */
    public final TPlCharset invoke(boolean NoInit) {
      TPlCharset result = null;
      Object[] args = new Object[1];
      args[0] = NoInit;
      Object[] argsAlias = args;
      result = (TPlCharset)invokeObjectFunc(argsAlias);
      return result;
    }

  }

  private static final class CreateShiftProc extends FpcBaseProcVarType {
    public CreateShiftProc(Object inst, String methodName, Class[] argsInfo) {
      super(inst, methodName, argsInfo);
    }

    public CreateShiftProc(TMethod meth) {
      super(meth);
    }

    public CreateShiftProc() {
      super();
    }

    /**
     * Boxes Shift as an Integer for the int parameter of the bound factory.
     */
    public final TPlCharset invoke(int Shift) {
      TPlCharset result = null;
      Object[] args = new Object[1];
      args[0] = Shift;
      Object[] argsAlias = args;
      result = (TPlCharset)invokeObjectFunc(argsAlias);
      return result;
    }

  }

  private static final class AllowSerializationProc extends FpcBaseProcVarType {
    public AllowSerializationProc(Object inst, String methodName, Class[] argsInfo) {
      super(inst, methodName, argsInfo);
    }

    public AllowSerializationProc(TMethod meth) {
      super(meth);
    }

    public AllowSerializationProc() {
      super();
    }

    public final boolean invoke() {
      boolean result = false;
      Object[] args = new Object[0];
      Object[] argsAlias = args;
      // Unboxes the Boolean returned by the bound method; a null return would fail here.
      result = ((Boolean)invokeObjectFunc(argsAlias)).booleanValue();
      return result;
    }

  }

}
