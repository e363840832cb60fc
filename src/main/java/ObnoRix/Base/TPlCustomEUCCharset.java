/*
 * Implements an EUC-style mixed charset that sends each character to one of several sub-charsets
 * held in FCharsets, counted by FCount. The no-argument constructor builds them from
 * GetCharsetsCount and GetCharsetClass, with index 0 unshifted and every later index shifted by
 * 0x80. Encoding picks the first sub-charset that accepts the code point and writes a 0x8E prefix
 * for index 2 or 0x8F beyond it. Decoding reads the lead byte and maps 0x8F to index 3, 0x8E to
 * index 2, other bytes from 0x80 to index 1 and lower bytes to index 0. The static Create
 * overloads reach the matching Create__fpcvirtualclassmethod__ on a given class through small
 * typed wrappers.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TPlCustomEUCCharset extends TPlMixedCharset 
{
  /**
   * Returns the byte count reported by the sub-charset at Index; any prefix byte is added by
   * ConvertFromUCS, not here.
   */
  protected  int ConvertFromUCSBy(int Index, int Char ){
		int result;
		result = FCharsets[Index].ConvertFromUCS(Char);
		return result;
  }  
  /**
   * The decoded code point is copied from a local holder into Char[0], so Char needs at least one
   * element.
   */
  protected int ConvertToUCSBy(int Index, final TElStream Stream, int[] Char ) 
  {
        int result;
        int[] charRef = new int[1];
        result = FCharsets[Index].ConvertToUCS(Stream, charRef);
        Char[0] = charRef[0];
        return result;
    
  }
  /**
   * Offset and Count are passed on unchanged, so a caller that has already read a prefix byte must
   * advance them itself.
   */
  protected int ConvertBufferToUCSBy(int Index, final byte[] Buffer, int Offset, int Count, boolean IsLastChunk, int[] Char ) 
  {
        int result;
        int[] charRef = new int[1];
        result = FCharsets[Index].ConvertBufferToUCS(Buffer, Offset, Count, IsLastChunk, charRef);
        Char[0] = charRef[0];
        return result;
    
  }
  /**
   * Example: with four charsets the shifts are 0, 0x80, 0x80 and 0x80.
   */
  protected int GetCharsetShift(int Index ){
		int result;
		// Any index from 1 up gets 0x80, including one past the last charset.
		if (Index >= 1) 
  {
		result = 0x80;
  } else {
			result = 0;
		}
		return result;
  }
  public TPlCustomEUCCharset() {	
  super();
  // FCount must be set before the loop because it bounds it.
  FCount = GetCharsetsCount();
  for(int I=0;I<FCount;I++) {	
    TPlCharset charset = TPlCharset.Create(GetCharsetClass( I), GetCharsetShift(I));
    FCharsets[I] = charset;
  }
  }
  public TPlCustomEUCCharset(boolean NoInit ) 
  {	
		// Does not set FCount or create any charsets.
		super(NoInit);
  }
  /**
   * Only hands Shift to the base constructor.
   */
  public TPlCustomEUCCharset(int Shift) {	super(Shift);
  }
  public int ConvertFromUCS(int Char ) 
  {
        int result;
        // Prepare buffer for the single-shift prefix.
        byte[] OutChar = new byte[0];
        // OutChar becomes one byte long; a zero in it means no prefix is written.
        OutChar = (byte[])(system.fpc_setlength_dynarr_generic(OutChar, new byte[1], false, true));

        int I = 0;

        // Select first charset being able to convert the character.
        result = -1;
        I = 0;
        while (FCount > I && !FCharsets[I].CanConvert(Char)) 
        {
          I++;
        }
        if (I < FCount) 
  
        {
          result = 0;
  
          // Write the single-shift prefix if necessary.
          if (I == 2) 
  
          {
            OutChar[0] = (byte)0x8E;
          } 
          else 
          {
            if (I <= 2) 
  
            {
              OutChar[0] = 0;
            } 
            else 
            {
              OutChar[0] = (byte)0x8F;
            }
          }
          if (OutChar[0] != 0) 
  
          {
            // The prefix is written before the character bytes and counts as one byte in the
            // result.
            TPlCharset$Buffer$public$getter$75().Put(OutChar, 0, 1);
            result += 1;
          }
  
          // Convert character also.
          result += ConvertFromUCSBy(I, Char);
        }
        return result;
    
  }
  public int ConvertToUCS(final TElStream Stream, int[] Char ) 
  {
        int result;
        int InChar;
        boolean Exists= false;
        // Get first byte.

        result = 0;
        boolean[] existsRef = new boolean[1]; existsRef[0] = Exists;
        // Masked to 0..255 so the comparisons with 0x80, 0x8E and 0x8F see the unsigned byte
        // value.
        InChar = TPlCharset$Buffer$public$getter$75().GetByte(Stream, existsRef) & 0xFF;
        Exists = existsRef[0];
        // When no byte is available, zero bytes are consumed and U+FFFD is reported.
        if (!Exists) 
        {
          result = 0;
          Char[0]=0xFFFD;
        } 
        else 
        {
          if (InChar >= 0x80) 
  
          {
            // 0x8F counts as a prefix only when a fourth charset exists; with three charsets it
            // falls through to index 1.
            if (FCount > 3 && InChar == 0x8F) 
  
            {
              int[] charRef = new int[1];
              result = ConvertToUCSBy(3, Stream, charRef);
              Char[0] = charRef[0];
              // A positive count gains one for the prefix byte. Otherwise ReturnByte is called and
              // the zero or negative count is returned unchanged.
              if (result > 0) 
  
              {
                result += 1;
              } 
              else 
              {
                TPlCharset$Buffer$public$getter$75().ReturnByte();
              }
            } 
            else 
            {
              if (FCount > 2 && InChar == 0x8E) 
  
              {
                int[] charRef = new int[1];
                result = ConvertToUCSBy(2, Stream, charRef);
                Char[0] = charRef[0];
                if (result > 0) 
  
                {
                  result += 1;
                } 
                else 
                {
                  TPlCharset$Buffer$public$getter$75().ReturnByte();
                }
              } 
              else 
              {
                // Here ReturnByte comes before delegating, because this lead byte is part of the
                // character rather than a separate prefix.
                TPlCharset$Buffer$public$getter$75().ReturnByte();
                int[] charRef = new int[1];
                result = ConvertToUCSBy(1, Stream, charRef);
                Char[0] = charRef[0];
              }
            }
          } 
  
          else 
          {
            // Bytes below 0x80 are handled the same way, by the charset at index 0.
            TPlCharset$Buffer$public$getter$75().ReturnByte();
            int[] charRef = new int[1];
            result = ConvertToUCSBy(0, Stream, charRef);
            Char[0] = charRef[0];
          }
        }

        return result;
    
  }
  public int ConvertBufferToUCS(final byte[] Buffer, int Offset, int Count, boolean IsLastChunk, int[] Char ) 
  {
        int result;
        short InChar;

        result = 0;

        // A zero or negative Count consumes nothing and yields U+FFFD.
        if (Count <= 0) 
        {
          result = 0;
          Char[0]=0xFFFD;
        } 
        else 
        {
          InChar = (short)((int)Buffer[Offset]&0xFF);
          if (InChar >= 0x80) 
  
          {
            if (FCount > 3 && InChar == 0x8F) 
  
            {
              int[] charRef = new int[1];
              // The prefix byte is skipped with Offset + 1 and Count - 1, so a lone 0x8F at the
              // end of a chunk reaches the sub-charset with Count 0.
              result = ConvertBufferToUCSBy(3, Buffer, Offset + 1, Count - 1, IsLastChunk, charRef);
              Char[0] = charRef[0];
              if (result > 0) 
  
              {
                // Adds one for the skipped prefix byte only when the sub-charset consumed
                // something.
                result += 1;
              }
            } 
            else 
            {
              if (FCount > 2 && InChar == 0x8E) 
  
              {
                int[] charRef = new int[1];
                result = ConvertBufferToUCSBy(2, Buffer, Offset + 1, Count - 1, IsLastChunk, charRef);
                Char[0] = charRef[0];
                if (result > 0) 
  
                {
                  result += 1;
                }
              } 
              else 
              {
                int[] charRef = new int[1];
                // Other lead bytes from 0x80 stay inside the range, so Offset and Count are passed
                // unchanged.
                result = ConvertBufferToUCSBy(1, Buffer, Offset, Count, IsLastChunk, charRef);
                Char[0] = charRef[0];
              }
            }
          } 
  
          else 
          {
            int[] charRef = new int[1];
            result = ConvertBufferToUCSBy(0, Buffer, Offset, Count, IsLastChunk, charRef);
            Char[0] = charRef[0];
          }
        }
        return result;
    
  }

 
  static {
		// Runs the empty helper once, when the class loads.
		fpc_init_typed_consts_helper();
	}
  /**
   * Defers entirely to TPlMixedCharset.
   */
  protected static boolean AllowSerializationData(final Class c) {	boolean _result;
  {
    _result = ObnoRix.Base.TPlMixedCharset.AllowSerializationData(c);
  }
  return _result;
   }
  protected static boolean AllowSerializationData__fpcvirtualclassmethod__(Class c) {	
    boolean result;
  {
    result= ObnoRix.Base.TPlMixedCharset.AllowSerializationData__fpcvirtualclassmethod__(c);
  }
    return result;
  }
  public static TPlCustomEUCCharset Create(Class  c) {	TPlCustomEUCCharset _result;
  {
    // Looks up Create__fpcvirtualclassmethod__ with a single Class parameter on c by name, invokes
    // it and casts the result. The version declared here builds a fully initialised instance.
    _result = (TPlCustomEUCCharset)((ProcVarNoArg)new ProcVarNoArg(c,"Create__fpcvirtualclassmethod__",new Class[]{java.lang.Class.class})).invoke();
  }
  return _result;
   }
  public static TPlCustomEUCCharset Create__fpcvirtualclassmethod__(Class c) {	
    TPlCustomEUCCharset result;
  {
    result = new TPlCustomEUCCharset();
  }
    return result;
  }
  public static TPlCustomEUCCharset Create(Class  c, boolean  NoInit) {	TPlCustomEUCCharset _result;
  {
    // Same lookup with an extra boolean parameter; NoInit is boxed by the wrapper.
    _result = (TPlCustomEUCCharset)((ProcVarNoInit)new ProcVarNoInit(c,"Create__fpcvirtualclassmethod__",new Class[]{java.lang.Class.class, java.lang.Boolean.TYPE})).invoke(NoInit);
  }
  return _result;
   }
  public static TPlCustomEUCCharset Create__fpcvirtualclassmethod__(Class c, boolean NoInit) {	
    TPlCustomEUCCharset result;
  {
    result = new TPlCustomEUCCharset(NoInit);
  }
    return result;
  }
  public static TPlCustomEUCCharset Create(Class  c, int  Shift) {	TPlCustomEUCCharset _result;
  {
    // Same lookup with an extra int parameter carrying Shift.
    _result = (TPlCustomEUCCharset)((ProcVarShift)new ProcVarShift(c,"Create__fpcvirtualclassmethod__",new Class[]{java.lang.Class.class, java.lang.Integer.TYPE})).invoke(Shift);
  }
  return _result;
   }
  public static TPlCustomEUCCharset Create__fpcvirtualclassmethod__(Class  c, int  Shift) {	
    TPlCustomEUCCharset result;
  {
    result = new TPlCustomEUCCharset( Shift);
  }
    return result;
  }
	/**
	 * invoke passes an empty argument array and casts the returned object.
	 */
	private static  final class  ProcVarNoArg extends FpcBaseProcVarType{
		public ProcVarNoArg( Object Inst, String MethodName, Class[] types) {	super(Inst,MethodName,types);	}
		public ProcVarNoArg( TMethod meth) {	super(meth);	}
		public ProcVarNoArg(){	super();	} 
		final public TPlCustomEUCCharset invoke( ){
      return (TPlCustomEUCCharset) invokeObjectFunc(new Object[]{});
		}
	}
	/**
	 * invoke boxes NoInit as the single argument.
	 */
	private static  final class  ProcVarNoInit extends FpcBaseProcVarType{
		public ProcVarNoInit( Object Inst, String MethodName, Class[] types) {	super(Inst,MethodName,types);	}
		public ProcVarNoInit( TMethod meth) {	super(meth);	}
		public ProcVarNoInit(){	super();	} 
		final public TPlCustomEUCCharset invoke( boolean NoInit){
      return (TPlCustomEUCCharset) invokeObjectFunc(new Object[]{new Boolean(NoInit)});
		}
	}
	/**
	 * invoke boxes Shift as the single argument.
	 */
	private static  final class  ProcVarShift extends FpcBaseProcVarType{
		public ProcVarShift( Object Inst, String MethodName, Class[] types) {	super(Inst,MethodName,types);	}
		public ProcVarShift( TMethod meth) {	super(meth);	}
		public ProcVarShift(){	super();	} 
		final public TPlCustomEUCCharset invoke( int Shift){
      return (TPlCustomEUCCharset) invokeObjectFunc(new Object[]{new Integer(Shift)});
		}
	}
	public static void fpc_init_typed_consts_helper(){}

}
