/*
 * Converts between Java strings and byte arrays. UTF-8 and UTF-16LE go through SBUtils helpers,
 * and named charsets use String.getBytes and the String constructor with a charset name, with
 * results passed through SBUtils array conversion.
 */
package ObnoRix.Base;

import java.io.UnsupportedEncodingException;

public class TElPlatformStringConverter extends TElStringConverter
{
  @Override
  protected void SetDefCharset( String Value)
  {
          // Only stores the name; no charset lookup or check happens here.
          FDefCharset = Value;
  }

  @Override
  public byte[] StrToUtf8( String Source)
  {
    byte[] result = new byte[0];
    result = SBUtils.GetBytesUTF8Str(Source);
    return result;
  }

  @Override
  public String Utf8ToStr( byte[] Source)
  {
    String result = "";
    // A null Source is treated as length 0 rather than dereferenced for its length.
    result = SBUtils.GetStringUTF8(Source, 0, (Source == null ? 0 : Source.length));
    return result;
  }

  @Override
  public byte[] StrToWideStr( String Source)
  {
    byte[] result = new byte[0];
    result = SBUtils.GetBytesUTF16LEStr(Source);
    return result;
  }

  @Override
  public String WideStrToStr( byte[] Source)
  {
    String result = "";
    // Decodes the bytes as UTF-16LE, two bytes per code unit, so this is the inverse of
    // StrToWideStr.
    result = SBUtils.GetStringUTF16LE(Source, 0, (Source == null ? 0 : Source.length));
    return result;
  }

  /**
   * Encodes as UTF-8 in every case, whatever value Encoding has.
   */
  public final byte[] EncodeStr( String Source, int Encoding) throws UnsupportedEncodingException
  {
    byte[] result = new byte[0];
    result = SBUtils.JByteArrayToByteArray(Source.getBytes("utf-8"));
    return result;
  }

  public final String DecodeStr( byte[] Source, int Encoding) throws UnsupportedEncodingException
  {
    String result = "";
    result = new String(SBUtils.ByteArrayToJByteArray(Source),"utf-8");
    return result;
  }

  /**
   * Encoding is a Java charset name; an unknown name throws UnsupportedEncodingException.
   */
  public final byte[] EncodeStr( String Source, String Encoding) throws UnsupportedEncodingException
  {
    byte[] result = new byte[0];
    result = SBUtils.JByteArrayToByteArray(Source.getBytes(Encoding));
    return result;
  }

  public final String DecodeStr( byte[] Source, String Encoding) throws UnsupportedEncodingException
  {
    String result = "";
    result = new String(SBUtils.ByteArrayToJByteArray(Source),Encoding);
    return result;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static {
    fpc_init_typed_consts_helper();
  }

}
