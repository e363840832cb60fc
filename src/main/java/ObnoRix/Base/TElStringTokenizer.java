/*
 * Splits a source string into tokens, one per call, using a set of delimiter characters, an
 * optional pair of quote characters and an escape character. The state is a 1-based cursor
 * FPosition plus an FInQuote flag. DoGetNext advances both, and GetNext, GetRest and GetAll are
 * thin wrappers over it. Every setter stores its value and then calls Reset, so changing any
 * option or the source restarts tokenizing from the first character. Optional trimming of spaces
 * and surrounding quotes is applied to each token after it is cut.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElStringTokenizer extends TObject
{

  static {
    fpc_init_typed_consts_helper();
  }
  

  /**
   * 1-based index of the next character to read. DoGetNext reads charAt(FPosition - 1), so this
   * must be at least 1 before tokenizing, which Reset and every setter ensure. A value above the
   * source length means no tokens remain.
   */
  protected int FPosition;
  
  protected char FClosingQuote;
  
  /**
   * True while between an opening quote and its closing quote; delimiters met in that state are
   * copied into the token instead of ending it.
   */
  protected boolean FInQuote;
  
  protected boolean FReturnEmptyTokens;
  
  protected String FDelimiters = "";
  
  protected char FEscapeChar;
  
  protected char FOpeningQuote;
  
  protected String FSourceString = "";
  
  protected boolean FTrimQuotes;
  
  protected boolean FTrimSpaces;
  
  /**
   * Cuts the next token into Value[0] and returns true, or returns false when the cursor is past
   * the end. With CareForDelimiters false no character ends the token, so the whole remainder is
   * returned. For "a,,b" with delimiter "," the calls give "a", then "b", then false; with
   * ReturnEmptyTokens set they give "a", "", "b". A trailing delimiter, as in "a,", yields no
   * final empty token, because the cursor then already exceeds the length.
   */
  protected final boolean DoGetNext(boolean CareForDelimiters, String[] Value)
  {
    boolean result;
    boolean LastToken;
    int Prev;
    
    result = false;
    LastToken = false;
    if ((FSourceString == null ? 0 : FSourceString.length()) >= FPosition) {
      Prev = FPosition;
      Value[0] = "";
      do
      {
        if ((FSourceString == null ? 0 : FSourceString.length()) < FPosition) {
          // Running off the end is treated like hitting a delimiter, so the final token is closed
          // by the else branch below.
          LastToken = true;
        }
        if (!LastToken) {
          if (FInQuote)
          {
            // An escape followed by the closing quote skips the escape, so the quote is appended
            // and quoting continues. An unescaped closing quote ends quoting but is itself kept in
            // the token.
            if (FSourceString.charAt(FPosition - 1) != FEscapeChar) {
              if (FSourceString.charAt(FPosition - 1) == FClosingQuote) {
                FInQuote = false;
              }
            }
            else if (((FSourceString == null ? 0 : FSourceString.length()) >= FPosition + 1) && (FSourceString.charAt(FPosition + 1 - 1) == FClosingQuote)) {
              FPosition++;
            }
            String[] box = new String[1];
            system.fpc_initialize_array_unicodestring(box, 0);
            String[] cell = box;
            cell[0] = Value[0];
            system.fpc_unicodestr_concat(cell, Value[0], system.fpc_uchar_to_unicodestr(FSourceString.charAt(FPosition - 1)));
            Value[0] = cell[0];
            FPosition++;
            continue;
          }
          // Quoting starts only when both quote characters are non-zero; the opening quote is kept
          // in the token.
          if ((FSourceString.charAt(FPosition - 1) == FOpeningQuote) && (FClosingQuote != '\000') && (FOpeningQuote != '\000'))
          {
            FInQuote = true;
            String[] box = new String[1];
            system.fpc_initialize_array_unicodestring(box, 0);
            String[] cell = box;
            cell[0] = Value[0];
            system.fpc_unicodestr_concat(cell, Value[0], system.fpc_uchar_to_unicodestr(FSourceString.charAt(FPosition - 1)));
            Value[0] = cell[0];
            FPosition++;
            continue;
          }
        }
        if ((!LastToken) && ((!CareForDelimiters) || (system.Pos(FSourceString.charAt(FPosition - 1), FDelimiters) <= 0)))
        {
          String[] box = new String[1];
          system.fpc_initialize_array_unicodestring(box, 0);
          String[] cell = box;
          cell[0] = Value[0];
          system.fpc_unicodestr_concat(cell, Value[0], system.fpc_uchar_to_unicodestr(FSourceString.charAt(FPosition - 1)));
          Value[0] = cell[0];
          FPosition++;
        } else {
          // Characters were consumed since Prev, so the token is non-empty: step past the
          // delimiter and return it.
          if (FPosition != Prev)
          {
            FPosition++;
            result = true;
            break;
          }
          // Empty token: it is skipped by moving Prev and the cursor past the delimiter and
          // scanning on, unless empty tokens are requested, in which case an empty string is
          // returned.
          if (!TElStringTokenizer$ReturnEmptyTokens$public$getter$125()) {
            Value[0] = "";
            Prev = FPosition + 1;
            FPosition++;
            // At the end of the string with nothing consumed, leave with result false.
            if (LastToken) {
              break;
            }
          }
          else
          {
            FPosition++;
            result = true;
            break;
          }
        }
      } while (true);
    }
    if (!result) {
      return result;
    }
    // Trimming runs only on a returned token, spaces first, so quotes exposed by the trim can then
    // be stripped.
    if (TElStringTokenizer$TrimSpaces$public$getter$149()) {
      Value[0] = SBStrUtils.Trim(Value[0]);
    }
    if (TElStringTokenizer$TrimQuotes$public$getter$145()) {
      // strip the surrounding quote characters
      if ((Value[0] == null ? 0 : Value[0].length()) >= 1) {
        // The closing quote is removed only when at least two characters exist. The opening quote
        // is checked independently, so a token carrying just one of the quotes loses only that
        // one.
        if ((Value[0].length() >= 2) && (Value[0].charAt(Value[0].length() - 1) == FClosingQuote)) {
          Value[0] = SBStrUtils.Copy(Value[0], 1, Value[0].length() - 1);
        }
        if (Value[0].charAt(0) == FOpeningQuote) {
          Value[0] = SBStrUtils.Copy(Value[0], 2, (Value[0] == null ? 0 : Value[0].length()) - 1);
        }
      }
    }
    return result;
  }
  
  protected final void SetClosingQuote(char Value)
  {
    FClosingQuote = Value;
    Reset();
  }
  
  protected final void SetReturnEmptyTokens(boolean Value)
  {
    FReturnEmptyTokens = Value;
    Reset();
  }
  
  protected final void SetDelimiters(String Value)
  {
    FDelimiters = Value;
    Reset();
  }
  
  protected final void SetEscapeChar(char Value)
  {
    FEscapeChar = Value;
    Reset();
  }
  
  protected final void SetOpeningQuote(char Value)
  {
    FOpeningQuote = Value;
    Reset();
  }
  
  protected final void SetSourceString(String Value)
  {
    FSourceString = Value;
    Reset();
  }
  
  protected final void SetTrimQuotes(boolean Value)
  {
    FTrimQuotes = Value;
    Reset();
  }
  
  protected final void SetTrimSpaces(boolean Value)
  {
    FTrimSpaces = Value;
    Reset();
  }
  
  /**
   * Returns a new list holding every token from the current cursor on; the caller owns the list.
   */
  public final TElStringList GetAll()
  {
    TElStringList result;
    
    result = new TElStringList();
    GetAll(result);
    return result;
  }
  
  /**
   * Appends tokens from GetNext until it returns false. It does not call Reset, so tokens already
   * consumed are not repeated.
   */
  public final void GetAll(TElStringList ResultList)
  {
    String tmp;
    
    tmp = "";
    do
    {
      String[] cell;
      String[] box = new String[1];
      system.fpc_initialize_array_unicodestring(box, 0);
      cell = box;
      cell[0] = tmp;
      if (!GetNext(cell)) {
        break;
      }
      tmp = cell[0];
      ResultList.Add(tmp);
    } while (true);
  }
  
  /**
   * Copies Value[0] into a fresh one-element box for DoGetNext and writes the result back, with
   * delimiters honored.
   */
  public final boolean GetNext(String[] Value)
  {
    boolean result;
    String[] cell;
    
    String[] box = new String[1];
    system.fpc_initialize_array_unicodestring(box, 0);
    cell = box;
    cell[0] = Value[0];
    result = DoGetNext(true, cell);
    Value[0] = cell[0];
    return result;
  }
  
  /**
   * Returns everything from the cursor to the end as one token, with quote tracking and trimming
   * still applied; it returns false only when nothing remains.
   */
  public final boolean GetRest(String[] Value)
  {
    boolean result;
    String[] cell;
    
    String[] box = new String[1];
    system.fpc_initialize_array_unicodestring(box, 0);
    cell = box;
    cell[0] = Value[0];
    result = DoGetNext(false, cell);
    Value[0] = cell[0];
    return result;
  }
  
  /**
   * Restarts at the first character and drops any open quote, so a half-read quoted section cannot
   * carry into the next pass.
   */
  public final void Reset()
  {
    FPosition = 1;
    FInQuote = false;
  }
  
  public final char TElStringTokenizer$ClosingQuote$public$getter$121()
  {
    char result;
    
    result = FClosingQuote;
    return result;
  }
  
  /**
   * The public setters route through the protected ones, so each change also resets the cursor.
   */
  public final void SBStringList$$122SetClosingQuote$public(char Value)
  {
    SetClosingQuote(Value);
  }
  
  public final boolean TElStringTokenizer$ReturnEmptyTokens$public$getter$125()
  {
    boolean result;
    
    result = FReturnEmptyTokens;
    return result;
  }
  
  public final void SBStringList$$126SetReturnEmptyTokens$public(boolean Value)
  {
    SetReturnEmptyTokens(Value);
  }
  
  public final String TElStringTokenizer$Delimiters$public$getter$129()
  {
    String result;
    
    result = "";
    result = FDelimiters;
    return result;
  }
  
  public final void SBStringList$$130SetDelimiters$public(String Value)
  {
    SetDelimiters(Value);
  }
  
  public final char TElStringTokenizer$EscapeChar$public$getter$133()
  {
    char result;
    
    result = FEscapeChar;
    return result;
  }
  
  public final void SBStringList$$134SetEscapeChar$public(char Value)
  {
    SetEscapeChar(Value);
  }
  
  public final char TElStringTokenizer$OpeningQuote$public$getter$137()
  {
    char result;
    
    result = FOpeningQuote;
    return result;
  }
  
  public final void SBStringList$$138SetOpeningQuote$public(char Value)
  {
    SetOpeningQuote(Value);
  }
  
  public final String TElStringTokenizer$SourceString$public$getter$141()
  {
    String result;
    
    result = "";
    result = FSourceString;
    return result;
  }
  
  public final void SBStringList$$142SetSourceString$public(String Value)
  {
    SetSourceString(Value);
  }
  
  public final boolean TElStringTokenizer$TrimQuotes$public$getter$145()
  {
    boolean result;
    
    result = FTrimQuotes;
    return result;
  }
  
  public final void SBStringList$$146SetTrimQuotes$public(boolean Value)
  {
    SetTrimQuotes(Value);
  }
  
  public final boolean TElStringTokenizer$TrimSpaces$public$getter$149()
  {
    boolean result;
    
    result = FTrimSpaces;
    return result;
  }
  
  public final void SBStringList$$150SetTrimSpaces$public(boolean Value)
  {
    SetTrimSpaces(Value);
  }
  
  public static void fpc_init_typed_consts_helper() {}
}
