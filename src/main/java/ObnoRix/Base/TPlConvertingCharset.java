/*
 * Wraps a base charset and re-codes two-byte characters between the base charset's byte pairs and
 * this charset's own byte pairs, using the ConvertFrom and ConvertTo hooks that subclasses supply.
 * Encoding lets fBase write a character, then takes back the two bytes it wrote, converts them and
 * writes them again. Decoding reads two bytes, converts them, pushes them back into the buffer and
 * lets fBase decode them, restoring the original bytes on failure. fBase and this object share one
 * conversion buffer through SetBuffer. The static Create methods build instances by reflection on
 * a given class.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlConvertingCharset extends TPlCharset 
{
  /**
   * Charset that does the actual Unicode mapping; built in the default and Shift constructors from
   * GetBaseCharsetClass.
   */
  protected TPlCharset fBase;
  /**
   * Hook that maps a byte pair produced by fBase into this charset's pair, in place; a negative
   * value in either slot means the pair has no mapping.
   */
  protected void ConvertFrom(int[] C1, int[] C2){
		SBChSConvBase.AbstractError(getClass().getName(),"ConvertFrom");
  }
  /**
   * Reverse hook that maps this charset's byte pair into a pair fBase can decode, in place; a
   * negative value in either slot marks failure.
   */
  protected void ConvertTo(int[] C1, int[] C2){
		SBChSConvBase.AbstractError(getClass().getName(),"ConvertTo");
  }
  /**
   * Subclasses must return the class of the wrapped charset; the constructors call this before any
   * subclass field is set.
   */
  protected Class GetBaseCharsetClass(){
		SBChSConvBase.AbstractError(getClass().getName(),"GetBaseCharsetClass");
    return null;
  }
  /**
   * fBase must use the same buffer, because both methods below revoke or return bytes that fBase
   * wrote or will read.
   */
  public void SetBuffer (final IPlConvBuffer  Value) {
    super.SetBuffer(Value);
    fBase.SetBuffer(Value);
  }
  public TPlConvertingCharset() {	
		super();
    fBase = ObnoRix.Base.TPlCharset.Create(GetBaseCharsetClass());
  }
  public TPlConvertingCharset(int Shift) {	
    // Runs after the implicit super() call; fShift is only stored here and is not handed on to
    // fBase.
    fBase = ObnoRix.Base.TPlCharset.Create(GetBaseCharsetClass());
    fShift = Shift;
  }
  public TPlConvertingCharset(boolean NoInit ) 
  {	
		// Creates no base charset, so fBase stays unassigned in this path.
		super(NoInit);
  }
  public void Destroy() {	
    super.Destroy();
  }
  public boolean CanConvert(int Char) {	
    boolean result;
  result = fBase.CanConvert(Char);
    return result;
  }
  public int ConvertFromUCS(int Char) {	
    int result;
    int C1; 
    int C2;
    // A result of 2 is the only case that gets re-coded; one-byte and failed results are returned
    // as fBase produced them.
    result = fBase.ConvertFromUCS(Char);
    if (result == 2) {
      // Bytes come back last-written first, so the second byte is revoked before the first.
      C2 = ((int)fBuffer.RevokeByte()) & ((int)0xFF);
      C1 = ((int)fBuffer.RevokeByte()) & ((int)0xFF);
      int[] c1Ref = new int[1]; c1Ref[0] = C1;
      int[] c2Ref = new int[1]; c2Ref[0] = C2;
      ConvertFrom(c1Ref, c2Ref);
      C1 = c1Ref[0];
      C2 = c2Ref[0];
      // On failure both bytes stay revoked and -1 is returned, so nothing of this character
      // remains in the buffer.
      if (C1 < 0 || C2 < 0) {
        result = -1;
      } else {
        fBuffer.PutByte((byte)(C1 & 0xFF));
        fBuffer.PutByte((byte)(C2 & 0xFF));
      }
    }
    return result;
  }
  public int ConvertToUCS(final TElStream  Stream, int[] Char) {	
    int result;
    int C1; 
    int C2; 
    int S1; 
    int S2; 
    boolean Exists = false;
    result = 0;
    Char[0]=0xFFFD;
    boolean[] existsRef = new boolean[1]; existsRef[0] = Exists;
    // Both bytes are masked to 0..255 before conversion, so the hook never sees sign-extended
    // values.
    C1 = TPlCharset$Buffer$public$getter$75().GetByte(Stream, existsRef) & 0xFF;
    Exists = existsRef[0];
    if (Exists) 
    {
      boolean[] existsRef2 = new boolean[1]; existsRef2[0] = Exists;
      C2 = TPlCharset$Buffer$public$getter$75().GetByte(Stream, existsRef2) & 0xFF;
      Exists = existsRef2[0];
      if (!Exists) 
      {
        // With only one byte available, the first byte is handed back and the result stays 0.
        TPlCharset$Buffer$public$getter$75().ReturnByte();
      } 
      else 
      {
        S1 = C1;
        S2 = C2;
        int[] s1Ref = new int[1]; s1Ref[0] = S1;
        int[] s2Ref = new int[1]; s2Ref[0] = S2;
        ConvertTo(s1Ref, s2Ref);
        S1 = s1Ref[0];
        S2 = s2Ref[0];
        if (S1 < 0 || S2 < 0) 
        {
          Char[0]=0xFFFD;
        } 
        else 
        {
          // Push the converted bytes back and let the base charset decode them.
          TPlCharset$Buffer$public$getter$75().ReturnByte((byte)(S2 & 0xFF));
          // S2 is returned before S1, the same order used to restore C2 and C1 below, so that S1
          // leads when fBase reads.
          TPlCharset$Buffer$public$getter$75().ReturnByte((byte)(S1 & 0xFF));
          int[] charRef = new int[1];
          result = fBase.ConvertToUCS(Stream, charRef);
          Char[0] = charRef[0];
          if (Char[0] == 0xFFFD) 
          {
            boolean[] existsRef3 = new boolean[1]; existsRef3[0] = Exists;
            // Reads the two substituted bytes out again so that the original pair can be restored
            // in their place.
            S1 = TPlCharset$Buffer$public$getter$75().GetByte(Stream, existsRef3) & 0xFF;
            Exists = existsRef3[0];
            boolean[] existsRef4 = new boolean[1]; existsRef4[0] = Exists;
            S2 = TPlCharset$Buffer$public$getter$75().GetByte(Stream, existsRef4) & 0xFF;
            Exists = existsRef4[0];
          }
        }
        // Covers both a failed ConvertTo and a failed base decode: the result is 0 and the
        // unconverted bytes are put back.
        if (Char[0] == 0xFFFD) 
        {
          result = 0;
          // Restore the original bytes.
          TPlCharset$Buffer$public$getter$75().ReturnByte((byte)(C2 & 0xFF));
          TPlCharset$Buffer$public$getter$75().ReturnByte((byte)(C1 & 0xFF));
        }
      }
    }
    return result;
  }
  public int ConvertBufferToUCS(final byte[]  Buffer, int Offset, int Count, boolean IsLastChunk, int[] 
      Char) {	
    int result;
    final int cntConstTmpBuf= 2;
    byte TmpBuf [] = new byte [cntConstTmpBuf];
    int C1; 
    int C2;
    // A single byte can never form a character here; for example Count 1 yields 0 and U+FFFD.
    if (Count <= 1) 
    {
      result = 0;
      Char[0]=0xFFFD;
    } 
    else 
    {
      C1 = ((int)((int)Buffer[Offset])) & ((int)0xFF);
      C2 = ((int)((int)Buffer[Offset+1])) & ((int)0xFF);
      int[] c1Ref = new int[1]; c1Ref[0] = C1;
      int[] c2Ref = new int[1]; c2Ref[0] = C2;
      ConvertTo(c1Ref, c2Ref);
      C1 = c1Ref[0];
      C2 = c2Ref[0];
      if (C1 < 0 || C2 < 0) 
      {
        result = 0;
        Char[0]=0xFFFD;
      } 
      else 
      {
        TmpBuf[0] = (byte)(C1 & 0xFF);
        TmpBuf[1] = (byte)(C2 & 0xFF);
        int[] charRef = new int[1];
        // The converted pair sits in a two-byte temporary array marked as the last chunk, so fBase
        // cannot ask for more input.
        result = fBase.ConvertBufferToUCS(TmpBuf, 0, 2, true, charRef);
        Char[0] = charRef[0];
        // Any base result other than 2, such as a one-byte decode, is rejected as 0 and U+FFFD.
        if (result != 2) 
        {
          result = 0;
          Char[0]=0xFFFD;
        }
      }
    }
    return result;
  }
  protected static boolean AllowSerializationData(Class  c) {	boolean _result;
  {
    _result = ObnoRix.Base.TPlCharset.AllowSerializationData(c);
  }
  return _result;
   }
  protected static boolean AllowSerializationData__fpcvirtualclassmethod__(Class c) {	
    boolean result;
  {
    result= ObnoRix.Base.TPlCharset.AllowSerializationData__fpcvirtualclassmethod__(c);
  }
    return result;
  }
  public static TPlConvertingCharset Create(Class  c) {	TPlConvertingCharset _result;
  {
    // Looks up the static method Create__fpcvirtualclassmethod__ with a Class parameter on class c
    // and invokes it, so a subclass that declares its own version is the one built.
    _result = (TPlConvertingCharset)((ProcVarNoArg)new ProcVarNoArg(c,"Create__fpcvirtualclassmethod__",new Class[]{java.lang.Class.class})).invoke();
  }
  return _result;
   }
  public static TPlConvertingCharset Create__fpcvirtualclassmethod__(Class c) {	
    TPlConvertingCharset result;
  {
    result = new TPlConvertingCharset();
  }
    return result;
  }
  public static TPlConvertingCharset Create(Class  c, int  Shift) {	TPlConvertingCharset _result;
  {
    _result = (TPlConvertingCharset)((ProcVarShift)new ProcVarShift(c,"Create__fpcvirtualclassmethod__",new Class[]{java.lang.Class.class, java.lang.Integer.TYPE})).invoke(Shift);
  }
  return _result;
   }
  public static TPlConvertingCharset Create__fpcvirtualclassmethod__(Class  c, int  Shift) {	
    TPlConvertingCharset result;
  {
    result = new TPlConvertingCharset( Shift);
  }
    return result;
  }
  public static TPlConvertingCharset Create(Class  c, boolean  NoInit) {	TPlConvertingCharset _result;
  {
    _result = (TPlConvertingCharset)((ProcVarNoInit)new ProcVarNoInit(c,"Create__fpcvirtualclassmethod__",new Class[]{java.lang.Class.class, java.lang.Boolean.TYPE})).invoke(NoInit);
  }
  return _result;
   }
  public static TPlConvertingCharset Create__fpcvirtualclassmethod__(Class c, boolean NoInit) {	
    TPlConvertingCharset result;
  {
    result = new TPlConvertingCharset(NoInit);
  }
    return result;
  }
  	/**
  	 * Typed wrappers around FpcBaseProcVarType; each invoke passes its arguments boxed, matching
  	 * the parameter types given in the Create overloads.
  	 */
  	private static  final class  ProcVarNoArg extends FpcBaseProcVarType{
		public ProcVarNoArg( Object Inst, String MethodName, Class[] types) {	super(Inst,MethodName,types);	}
		public ProcVarNoArg( TMethod meth) {	super(meth);	}
		public ProcVarNoArg(){	super();	} 
		final public TPlConvertingCharset invoke( ){
      return (TPlConvertingCharset) invokeObjectFunc(new Object[]{});
		}
	}
	private static  final class  ProcVarShift extends FpcBaseProcVarType{
		public ProcVarShift( Object Inst, String MethodName, Class[] types) {	super(Inst,MethodName,types);	}
		public ProcVarShift( TMethod meth) {	super(meth);	}
		public ProcVarShift(){	super();	} 
		final public TPlConvertingCharset invoke( int Shift){
      return (TPlConvertingCharset) invokeObjectFunc(new Object[]{new Integer(Shift)});
		}
	}
	private static  final class  ProcVarNoInit extends FpcBaseProcVarType{
		public ProcVarNoInit( Object Inst, String MethodName, Class[] types) {	super(Inst,MethodName,types);	}
		public ProcVarNoInit( TMethod meth) {	super(meth);	}
		public ProcVarNoInit(){	super();	} 
		final public TPlConvertingCharset invoke( boolean NoInit){
      return (TPlConvertingCharset) invokeObjectFunc(new Object[]{new Boolean(NoInit)});
		}
	}
	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper(){}

}
