/*
 * Converts between Java strings and UTF-8 or UTF-16LE byte arrays, and also keeps four charset
 * converter objects whose default-charset side follows FDefCharset. The constructor builds the
 * converters with "utf-8" as the default. SetDefCharset later retargets the default side of each
 * converter, and Destroy releases all of them before the inherited teardown. The four string
 * conversion methods call SBUtils directly and do not use the converter objects.
 */
package ObnoRix.Base;

public class TElUnicodeConverter extends TElStringConverter {
  /**
   * The four converters pair the default charset with "utf8" or "unicode", one converter per
   * direction; this one reads the default charset and writes "utf8".
   */
  protected TPlConverter FAnsiToUtf8;
  protected TPlConverter FUtf8ToAnsi;
  protected TPlConverter FAnsiToUnicode;
  protected TPlConverter FUnicodeToAnsi;

  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * Default codepage to operate with
   */
  @Override
  protected void SetDefCharset(String Value) {
    FDefCharset = Value;
    // Only the default-charset end of each converter changes: the source for the two that read
    // from it and the destination for the two that write into it. The fixed "utf8" and "unicode"
    // ends stay as the constructor set them. The converters must already exist, which the
    // constructor ensures.
    FAnsiToUtf8.SBChSConv$$47SetSrcName$public(FDefCharset);
    FUtf8ToAnsi.SBChSConv$$40SetDstName$public(FDefCharset);
    FAnsiToUnicode.SBChSConv$$47SetSrcName$public(FDefCharset);
    FUnicodeToAnsi.SBChSConv$$40SetDstName$public(FDefCharset);
  }

  public TElUnicodeConverter() {
    FDefCharset = "utf-8";
    FAnsiToUtf8 = new TPlConverter();
    FAnsiToUtf8.SBChSConv$$47SetSrcName$public(FDefCharset);
    FAnsiToUtf8.SBChSConv$$40SetDstName$public("utf8");
    FUtf8ToAnsi = new TPlConverter();
    FUtf8ToAnsi.SBChSConv$$47SetSrcName$public("utf8");
    FUtf8ToAnsi.SBChSConv$$40SetDstName$public(FDefCharset);
    FAnsiToUnicode = new TPlConverter();
    FAnsiToUnicode.SBChSConv$$47SetSrcName$public(FDefCharset);
    FAnsiToUnicode.SBChSConv$$40SetDstName$public("unicode");
    FUnicodeToAnsi = new TPlConverter();
    FUnicodeToAnsi.SBChSConv$$47SetSrcName$public("unicode");
    FUnicodeToAnsi.SBChSConv$$40SetDstName$public(FDefCharset);
  }

  @Override
  public void Destroy() {
    // FreeAndNil receives its target through a one-element array so that it can replace the
    // reference. Each field is read back from the slot afterwards, for all four converters in
    // turn, before the inherited Destroy runs.
    Object[] fobj = new Object[1];
    fobj[0] = FAnsiToUtf8;
    SBUtils.FreeAndNil(fobj);
    FAnsiToUtf8 = (TPlConverter) fobj[0];
    fobj[0] = FUtf8ToAnsi;
    SBUtils.FreeAndNil(fobj);
    FUtf8ToAnsi = (TPlConverter) fobj[0];
    fobj[0] = FAnsiToUnicode;
    SBUtils.FreeAndNil(fobj);
    FAnsiToUnicode = (TPlConverter) fobj[0];
    fobj[0] = FUnicodeToAnsi;
    SBUtils.FreeAndNil(fobj);
    FUnicodeToAnsi = (TPlConverter) fobj[0];
    super.Destroy();
  }

  @Override
  public byte[] StrToUtf8(String Source) {
    byte[] result = new byte[0];
    result = SBUtils.GetBytesUTF8Str(Source);
    return result;
  }

  @Override
  public String Utf8ToStr(byte[] Source) {
    String result = "";
    // A null Source is passed on with length 0 instead of dereferencing Source.length.
    result = SBUtils.GetStringUTF8(Source, 0, Source != null ? Source.length : 0);
    return result;
  }

  @Override
  public byte[] StrToWideStr(String Source) {
    byte[] result = new byte[0];
    // UTF-16 little-endian puts two bytes per BMP character, low byte first, so "AB" becomes 41 00
    // 42 00.
    result = SBUtils.GetBytesUTF16LEStr(Source);
    return result;
  }

  @Override
  public String WideStrToStr(byte[] Source) {
    String result = "";
    result = SBUtils.GetStringUTF16LE(Source, 0, Source != null ? Source.length : 0);
    return result;
  }

  public static void fpc_init_typed_consts_helper() {
  }
}
