/*
 * Converts text from one charset to another by decoding each source character to a UCS code point
 * and encoding it in the destination charset. The stream overload of Convert does the work. The
 * string and Unicode variants wrap their input in reused, lazily created memory streams, run it,
 * and copy the result out. The source charset reads through the input buffer and the destination
 * charset writes into the output buffer, which is flushed to the destination stream after every
 * character. The IsConvert family forces the error-raising option and turns a raised error into a
 * false result.
 */
package ObnoRix.Base;

import java.util.EnumSet;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TPlConverter extends TObject {
    IPlConvBuffer fInBuffer;
    IPlConvBuffer fOutBuffer;
    /**
     * Holds at most one state at a time, because every update replaces the whole set with a single
     * lsStarted or lsFinished, so line begin and line end markers alternate.
     */
    EnumSet<TPlConverterLineState> fLineStates = EnumSet.noneOf(TPlConverterLineState.class);
    IPlCharset fSrc;
    IPlCharset fDst;
    TElStream fSrcAnsi;
    TElStream fDstAnsi;
    TElStream fSrcWide;
    TElStream fDstWide;
    TElStream fSrcByte;
    TElStream fDstByte;
    
    protected final String GetDstName() {
        String result = "";
        result = fDst.GetName();
        return result;
    }
    
    protected final String GetSrcName() {
        String result = "";
        result = fSrc.GetName();
        return result;
    }
    
    /**
     * The new charset is built and bound to the output buffer before it replaces fDst, so if
     * creation throws, the current destination charset stays in place.
     */
    protected final void SetDstName(String Value) {
        IPlCharset NewCharset;
        NewCharset = SBChSConv.CreateCharset(Value);
        NewCharset.SetBuffer(fOutBuffer);
        fDst = NewCharset;
    }
    
    protected final void SetSrcName(String Value) {
        IPlCharset NewCharset;
        NewCharset = SBChSConv.CreateCharset(Value);
        NewCharset.SetBuffer(fInBuffer);
        fSrc = NewCharset;
    }
    
    /**
     * A null or empty Source gives a null Dest. When source and destination are the same charset
     * object, the bytes are copied unchanged; otherwise the text runs through the stream Convert
     * with no character limit.
     */
    public final void Convert(AnsistringClass Source, AnsistringClass[] Dest, short Options) {
        Dest[0] = null;
        if (((Source == null) ? 0 : Source.length()) != 0) {
            // Compares object identity, not charset names, so two separately created charsets with
            // equal names still take the conversion path.
            if (fDst != fSrc) {
                if (fSrcAnsi == null) {
                    fSrcAnsi = new TPlAnsiStringStream();
                }
                ((TPlAnsiStringStream)fSrcAnsi).SBChSConv$$436SetData$public(Source);
                if (fDstAnsi == null) {
                    fDstAnsi = new TPlAnsiStringStream();
                }
                ((TPlAnsiStringStream)fDstAnsi).Clear();
                Convert(fSrcAnsi, fDstAnsi, Options, 0);
                // Builds the result from the bytes the output buffer flushed into the stream;
                // clearing afterwards keeps the reused stream from holding on to them.
                Dest[0] = SBUtils.AnsiStringOfBytes(((TPlAnsiStringStream)fDstAnsi).fData);
                ((TPlAnsiStringStream)fDstAnsi).Clear();
            } else {
                AnsistringClass[] buf = new AnsistringClass[1];
                system.fpc_initialize_array_ansistring(buf, 0);
                AnsistringClass[] buf1 = buf;
                buf1[0] = Dest[0];
                // Sizes Dest to the source length, then Move copies every byte, so a 5-byte Source
                // yields an identical 5-byte Dest.
                system.fpc_ansistr_setlength(buf1, (Source == null) ? 0 : Source.length(), (short)0);
                Dest[0] = buf1[0];
                AnsistringClass[] buf2 = new AnsistringClass[1];
                system.fpc_initialize_array_ansistring(buf2, 0);
                AnsistringClass[] buf3 = buf2;
                buf3[0] = Dest[0];
                SBUtils.Move(Source, 0, buf3, 0, (Source == null) ? 0 : Source.length());
                Dest[0] = buf3[0];
            }
        } else {
            Dest[0] = null;
        }
    }
    
    /**
     * Option bits as tested below: 1 continues without resetting the charsets, 2 drops illegal
     * characters instead of writing the default character, 4 raises EPlConvError on them, 8 forces
     * a file header, 16 opens a line up front, and 32 closes the last line. A MaxChars of 0 means
     * no limit. Nothing is done for a null stream, an empty source or a source already at its end.
     */
    public final void Convert(TElStream Source, TElStream Dest, short Options, int MaxChars) {
        long l;
        int Char, CharsConverted, Done;
        int[] Char_ = new int[1];
        try {
            if (!(((Source == null) || (Dest == null)) || (Source.GetLength() == ((long)(0))))) {
                l = Source.GetPosition();
                if (((Source.GetLength() - l) != ((long)(0)))) {
                    if (MaxChars == 0) {
                        MaxChars = 0x7fffffff;
                    }
                    CharsConverted = 0;
                    // With bit 1 set, the charsets keep their state from the previous call and
                    // only the input buffer is restarted.
                    if ((Options & 1) == 0) {
                        fSrc.Reset();
                        fDst.Reset();
                    } else {
                        fInBuffer.Restart();
                    }
                    // A file stream at position zero also gets a header, so a fresh file receives
                    // one even without bit 8.
                    if (((Options & 8) != 0) || ((Dest instanceof TElFileStream) && (((Dest)).GetPosition() == ((long)(0))))) {
                        fDst.WriteFileHeader();
                    }
                    if ((Options & 16) != 0) {
                        fDst.WriteLineBegin();
                        system.fpc_enumset_copy(EnumSet.of(TPlConverterLineState.lsStarted), fLineStates);
                    }
                    do {
                        // A failed read that yields 0xFFFD ends the loop; a successful read of
                        // 0xFFFD is kept and is later treated as an illegal source character.
                        if ((fSrc.ConvertToUCS(Source, Char_) == 0) && ((Char = Char_[0]) == 0xFFFD)) {
                            break;
                        }
                        Char = Char_[0];
                        // CR and LF close the current line once, and any other character opens a
                        // line once, so a CR LF pair produces a single line end.
                        if (!(((Char == 0xD) || (Char == 0xA)))) {
                            if (!(fLineStates.contains(TPlConverterLineState.lsStarted))) {
                                fDst.WriteLineBegin();
                                system.fpc_enumset_copy(EnumSet.of(TPlConverterLineState.lsStarted), fLineStates);
                            }
                        } else {
                            if (!(fLineStates.contains(TPlConverterLineState.lsFinished))) {
                                fDst.WriteLineEnd();
                                system.fpc_enumset_copy(EnumSet.of(TPlConverterLineState.lsFinished), fLineStates);
                            }
                        }
                        // 0xFFFD maps to -1 (illegal in the source), 0xFFFF maps to 0 (nothing
                        // written), and every other code point takes the destination charset's own
                        // result, whose negative values are handled as illegal below.
                        Done = (Char == 0xFFFD) ? -1 : ((Char == 0xFFFF) ? 0 : fDst.ConvertFromUCS(Char));
                        if (Done < 0) {
                            // The first argument of EPlConvError tells which side failed: false
                            // goes with the source charset, true with the destination charset.
                            if ((Options & 4) != 0) {
                                if (Char == 0xFFFD) {
                                    throw new EPlConvError(false, fSrc, "Illegal character");
                                } else {
                                    throw new EPlConvError(true, fDst, "Illegal character");
                                }
                            } else {
                                if ((Options & 2) == 0) {
                                    fDst.WriteDefaultChar();
                                }
                            }
                        }
                        // The buffers are cleared and flushed per character, so with bit 4 set,
                        // output written before an error is already in Dest.
                        fInBuffer.Clear(true);
                        fOutBuffer.Flush(Dest);
                        CharsConverted = CharsConverted + 1;
                    } while (!(CharsConverted >= MaxChars));
                    // Without bit 32, the line left open by the last character is not closed.
                    if ((Options & 32) == 0) {
                        return;
                    }
                    fDst.WriteLineEnd();
                    system.fpc_enumset_copy(EnumSet.of(TPlConverterLineState.lsFinished), fLineStates);
                    fOutBuffer.Flush(Dest);
                }
            }
        } catch (Throwable E) {
            throw rethrow(E);
        }
    }
    
    /**
     * Adds bit 4 so that illegal characters raise EPlConvError, which becomes a false result with
     * Dest left null. Other exceptions still propagate.
     */
    public final boolean IsConvert(AnsistringClass Source, AnsistringClass[] Dest, short Options) {
        Dest[0] = null;
        boolean result = false;
        try {
            // Convert raises EPlConvError without declaring it
            if (false) {
                throw (EPlConvError) null;
            }
            AnsistringClass[] outHolder = new AnsistringClass[1];
            system.fpc_initialize_array_ansistring(outHolder, 0);
            AnsistringClass[] outHolder1 = outHolder;
            Convert(Source, outHolder1, (short)(Options | 4));
            Dest[0] = outHolder1[0];
            result = true;
        } catch (EPlConvError E) {
            result = false;
        }
        return result;
    }
    
    /**
     * On false, Dest may already hold the output that was flushed before the failing character.
     */
    public final boolean IsConvert(TElStream Source, TElStream Dest, short Options, int MaxChars) {
        boolean result = false;
        try {
            // Convert raises EPlConvError without declaring it
            if (false) {
                throw (EPlConvError) null;
            }
            Convert(Source, Dest, (short)(Options | 4), MaxChars);
            result = true;
        } catch (EPlConvError E) {
            result = false;
        }
        return result;
    }
    
    /**
     * Reads the String Source through a wide-string stream and returns the bytes that were written
     * to the ansi stream.
     */
    public final void ConvertFromUnicode(String Source, AnsistringClass[] Dest, short Options) {
        Dest[0] = null;
        if (fSrcWide == null) {
            fSrcWide = new TPlWideStringStream();
        }
        ((TPlWideStringStream)fSrcWide).SBChSConv$$447SetData$public(Source);
        if (fDstAnsi == null) {
            fDstAnsi = new TPlAnsiStringStream();
        }
        ((TPlAnsiStringStream)fDstAnsi).Clear();
        Convert(fSrcWide, fDstAnsi, Options, 0);
        Dest[0] = SBUtils.AnsiStringOfBytes(((TPlAnsiStringStream)fDstAnsi).fData);
        ((TPlAnsiStringStream)fDstAnsi).Clear();
    }
    
    /**
     * Runs the ansi Source through the stream Convert into a wide-string stream and turns the
     * collected data into a String.
     */
    public final void ConvertToUnicode(AnsistringClass Source, String[] Dest, short Options) {
        Dest[0] = null;
        if (fSrcAnsi == null) {
            fSrcAnsi = new TPlAnsiStringStream();
        }
        ((TPlAnsiStringStream)fSrcAnsi).SBChSConv$$436SetData$public(Source);
        if (fDstWide == null) {
            fDstWide = new TPlWideStringStream();
        }
        ((TPlWideStringStream)fDstWide).Clear();
        Convert(fSrcAnsi, fDstWide, Options, 0);
        Dest[0] = SBUtils.WideStringOf(((TPlWideStringStream)fDstWide).fData);
        ((TPlWideStringStream)fDstWide).Clear();
    }
    
    /**
     * Unlike IsConvert, any throwable makes this return false, with Dest reset to null.
     */
    public final boolean IsConvertFromUnicode(String Source, AnsistringClass[] Dest, short Options) {
        Dest[0] = null;
        boolean result = false;
        try {
            AnsistringClass[] outHolder = new AnsistringClass[1];
            system.fpc_initialize_array_ansistring(outHolder, 0);
            AnsistringClass[] outHolder1 = outHolder;
            ConvertFromUnicode(Source, outHolder1, (short)(Options | 4));
            Dest[0] = outHolder1[0];
            result = true;
        } catch (Throwable E) {
            Dest[0] = null;
            result = false;
        }
        return result;
    }
    
    /**
     * Any throwable yields false, and on failure Dest is set to an empty string rather than null.
     */
    public final boolean IsConvertToUnicode(AnsistringClass Source, String[] Dest, short Options) {
        Dest[0] = null;
        boolean result = false;
        try {
            String[] strHolder = new String[1];
            system.fpc_initialize_array_unicodestring(strHolder, 0);
            String[] strHolder1 = strHolder;
            ConvertToUnicode(Source, strHolder1, (short)(Options | 4));
            Dest[0] = strHolder1[0];
            result = true;
        } catch (Throwable E) {
            Dest[0] = "";
            result = false;
        }
        return result;
    }
    
    public final IPlCharset TPlConverter$DstCharset$public$getter$36() {
        IPlCharset result = fDst;
        return result;
    }
    
    public final String SBChSConv$$39GetDstName$public() {
        String result = "";
        result = GetDstName();
        return result;
    }
    
    public final void SBChSConv$$40SetDstName$public(String Value) {
        SetDstName(Value);
    }
    
    public final IPlCharset TPlConverter$SrcCharset$public$getter$43() {
        IPlCharset result = fSrc;
        return result;
    }
    
    public final String SBChSConv$$46GetSrcName$public() {
        String result = "";
        result = GetSrcName();
        return result;
    }
    
    public final void SBChSConv$$47SetSrcName$public(String Value) {
        SetSrcName(Value);
    }
    
    /**
     * Binds each charset to its own buffer before use; the given charset references are stored
     * directly.
     */
    public TPlConverter(IPlCharset SrcCharset, IPlCharset DstCharset) {
        super();
        fInBuffer = new TPlConvBuffer();
        fOutBuffer = new TPlConvBuffer();
        fSrc = SrcCharset;
        fSrc.SetBuffer(fInBuffer);
        fDst = DstCharset;
        fDst.SetBuffer(fOutBuffer);
        system.fpc_enumset_copy(EnumSet.noneOf(TPlConverterLineState.class), fLineStates);
    }
    
    public TPlConverter(String SrcCharset, String DstCharset) {
        // Java evaluates constructor arguments left to right, so InitCharsets inside the helper
        // runs before either charset is created.
        this(initAndCreateCharset(SrcCharset), SBChSConv.CreateCharset(DstCharset));
    }
    
    // Charsets must be registered before the first one is created
    private static IPlCharset initAndCreateCharset(String name) {
        SBChSConv.InitCharsets();
        return SBChSConv.CreateCharset(name);
    }
    
    public TPlConverter() {
        this(SBChSConv.GetSystemDefaultCharsetName(), SBChSConv.GetSystemDefaultCharsetName());
    }
    
    /**
     * Frees each lazily created stream through FreeAndNil, which takes a one-element holder and
     * writes the cleared reference back into the field.
     */
    @Override
    public void Destroy() {
        {
            Object[] FreeAndNil$arg0 = new Object[1];FreeAndNil$arg0[0] = fSrcAnsi;
            SBUtils.FreeAndNil(FreeAndNil$arg0);
            fSrcAnsi = (TElStream)FreeAndNil$arg0[0];
        }
        {
            Object[] FreeAndNil$arg0 = new Object[1];FreeAndNil$arg0[0] = fDstAnsi;
            SBUtils.FreeAndNil(FreeAndNil$arg0);
            fDstAnsi = (TElStream)FreeAndNil$arg0[0];
        }
        {
            Object[] FreeAndNil$arg0 = new Object[1];FreeAndNil$arg0[0] = fSrcWide;
            SBUtils.FreeAndNil(FreeAndNil$arg0);
            fSrcWide = (TElStream)FreeAndNil$arg0[0];
        }
        {
            Object[] FreeAndNil$arg0 = new Object[1];FreeAndNil$arg0[0] = fDstWide;
            SBUtils.FreeAndNil(FreeAndNil$arg0);
            fDstWide = (TElStream)FreeAndNil$arg0[0];
        }
        {
            Object[] FreeAndNil$arg0 = new Object[1];FreeAndNil$arg0[0] = fSrcByte;
            SBUtils.FreeAndNil(FreeAndNil$arg0);
            fSrcByte = (TElStream)FreeAndNil$arg0[0];
        }
        {
            Object[] FreeAndNil$arg0 = new Object[1];FreeAndNil$arg0[0] = fDstByte;
            SBUtils.FreeAndNil(FreeAndNil$arg0);
            fDstByte = (TElStream)FreeAndNil$arg0[0];
        }
        super.Destroy();
    }
    
    static {
        fpc_init_typed_consts_helper();
        // Loading this class initializes the charset module once, before any converter can be
        // built.
        SBChSConv.Initialize();
    }
    
    public static void fpc_init_typed_consts_helper() {
    }
    
    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so a checked throwable passes through without a
        // throws clause; the RuntimeException return type only lets callers write throw
        // rethrow(E).
        throw (T) thrown;
    }
}
