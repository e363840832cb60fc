package ObnoRix.Base;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

import org.freepascal.rtl.AnsistringClass;

/**
 * String helpers of the library. Positions in Copy are 1-based, as in Pascal; positions in SBCopy
 * and SBPos are 0-based. Conversions between text and UTF-8 or UTF-16 go through the global string
 * converter, which the Unicode unit installs.
 */
public final class SBStrUtils
{
    private SBStrUtils()
    {
    }

    public static final String EmptyString = "";

    private static TElStringConverter GlobalConverter;

    /** Installs the converter used for text conversions (null removes it). */
    public static void SetGlobalConverter(TElStringConverter Converter)
    {
        GlobalConverter = Converter;
    }

    /** The installed converter; when none is, the Unicode unit installs its own first. */
    private static TElStringConverter Converter()
    {
        if (GlobalConverter == null)
        {
            SBUnicode.Initialize();
        }
        return GlobalConverter;
    }

    public static byte[] StrToUTF8(String S)
    {
        return Converter().StrToUtf8(S);
    }

    public static String UTF8ToStr(byte[] Buffer)
    {
        return Converter().Utf8ToStr(Buffer);
    }

    /** The text as UTF-16 little-endian bytes. */
    public static byte[] StrToWideStr(String S)
    {
        return Converter().StrToWideStr(S);
    }

    /** Text from UTF-16 little-endian bytes. */
    public static String WideStrToStr(byte[] Buffer)
    {
        return Converter().WideStrToStr(Buffer);
    }

    /** Text from bytes in the platform's default encoding. */
    public static String DefEncodingToStr(byte[] Buffer)
    {
        return Buffer == null ? "" : new String(Buffer, Charset.defaultCharset());
    }

    /** Swaps the two bytes of each UTF-16 unit (little-endian to big-endian). */
    public static byte[] LittleEndianToBigEndianUnicode(byte[] Buffer)
    {
        byte[] result = SBUtils.CloneBuffer(Buffer);
        for (int i = 0; i + 1 < result.length; i += 2)
        {
            byte t = result[i];
            result[i] = result[i + 1];
            result[i + 1] = t;
        }
        return result;
    }

    /** Swaps the two bytes of each UTF-16 unit (big-endian to little-endian). */
    public static byte[] BigEndianToLittleEndianUnicode(byte[] Buffer)
    {
        return LittleEndianToBigEndianUnicode(Buffer);
    }

    /** Count characters of S from 1-based Index; the range is clipped to the string. */
    public static String Copy(String S, int Index, int Count)
    {
        if (S == null)
        {
            return "";
        }
        int start = Math.max(Index, 1) - 1;
        if (start >= S.length() || Count <= 0)
        {
            return "";
        }
        long end = Math.min((long) start + Count, S.length());
        return S.substring(start, (int) end);
    }

    /** Count bytes of Buffer from 0-based Index (a dynamic array, unlike a string); the range is clipped to the buffer. */
    public static byte[] Copy(byte[] Buffer, int Index, int Count)
    {
        int len = Buffer == null ? 0 : Buffer.length;
        int start = Math.max(Index, 0);
        if (start >= len || Count <= 0)
        {
            return new byte[0];
        }
        long end = Math.min((long) start + Count, len);
        return SBUtils.CloneBuffer(Buffer, start, (int) (end - start));
    }

    public static byte[] SBCopy(byte[] Buffer)
    {
        return SBUtils.CloneBuffer(Buffer);
    }

    /** Count bytes of Buffer from 0-based StartIndex; the range is clipped to the buffer. */
    public static byte[] SBCopy(byte[] Buffer, int StartIndex, int Count)
    {
        int len = Buffer == null ? 0 : Buffer.length;
        int start = Math.max(StartIndex, 0);
        if (start >= len || Count <= 0)
        {
            return new byte[0];
        }
        long end = Math.min((long) start + Count, len);
        return SBUtils.CloneBuffer(Buffer, start, (int) (end - start));
    }

    /** 0-based position of the first occurrence of SubStr in Buffer, or -1. */
    public static int SBPos(AnsistringClass SubStr, byte[] Buffer)
    {
        return IndexOf(SubStr == null ? new byte[0] : SubStr.getBytes(), Buffer, 0);
    }

    /** 0-based position of the first occurrence of the string of bytes SubStr at or after StartIndex, or -1. */
    public static int SBPos(String SubStr, byte[] Buffer, int StartIndex)
    {
        return IndexOf(SBUtils.BytesOfString(SubStr), Buffer, StartIndex);
    }

    /** 0-based position of the first occurrence of SubStr at or after StartIndex, or -1. */
    public static int SBPos(byte[] SubStr, byte[] Buffer, int StartIndex)
    {
        return IndexOf(SubStr == null ? new byte[0] : SubStr, Buffer, StartIndex);
    }

    private static int IndexOf(byte[] Sub, byte[] Buffer, int StartIndex)
    {
        int len = Buffer == null ? 0 : Buffer.length;
        for (int i = Math.max(StartIndex, 0); i + Sub.length <= len; i++)
        {
            if (SBUtils.CompareMem(Buffer, i, Sub, 0, Sub.length))
            {
                return i;
            }
        }
        return -1;
    }

    /** 0-based position of the first C in S, or -1. */
    public static int StringIndexOf(String S, char C)
    {
        return S == null ? -1 : S.indexOf(C);
    }

    /** The parts of S between separators (empty parts kept). */
    public static String[] StringSplit(String S, char Separator)
    {
        ArrayList<String> parts = new ArrayList<String>();
        String s = S == null ? "" : S;
        int start = 0;
        for (int i = 0; i <= s.length(); i++)
        {
            if (i == s.length() || s.charAt(i) == Separator)
            {
                parts.add(s.substring(start, i));
                start = i + 1;
            }
        }
        return parts.toArray(new String[0]);
    }

    /** Upper-cases the ASCII letters of a byte buffer (a copy). */
    public static byte[] SBUppercase(byte[] Buffer)
    {
        byte[] result = SBUtils.CloneBuffer(Buffer);
        for (int i = 0; i < result.length; i++)
        {
            if (result[i] >= 'a' && result[i] <= 'z')
            {
                result[i] = (byte) (result[i] - 32);
            }
        }
        return result;
    }

    /** The buffer without its leading zero bytes. */
    public static byte[] TrimLeadingZeros(byte[] Buffer)
    {
        return SBUtils.TrimZeros(Buffer);
    }

    public static String LowerCase(String S)
    {
        return S == null ? "" : S.toLowerCase(Locale.ROOT);
    }

    public static String UpperCase(String S)
    {
        return S == null ? "" : S.toUpperCase(Locale.ROOT);
    }

    /** S without leading and trailing spaces and control characters. */
    public static String Trim(String S)
    {
        return S == null ? "" : S.trim();
    }

    public static boolean SameText(String S1, String S2)
    {
        return SBUtils.CompareText(S1, S2) == 0;
    }

    public static String IntToStr(int Value)
    {
        return Integer.toString(Value);
    }

    /** The integer written in S (decimal, or hexadecimal after '$' or 0x); raises EConvertError otherwise. */
    public static int StrToInt(String S)
    {
        String s = Trim(S);
        try
        {
            if (s.startsWith("$"))
            {
                return (int) Long.parseLong(s.substring(1), 16);
            }
            if (s.startsWith("0x") || s.startsWith("0X"))
            {
                return (int) Long.parseLong(s.substring(2), 16);
            }
            return Integer.parseInt(s);
        }
        catch (NumberFormatException e)
        {
            throw new EConvertError("'" + S + "' is not a valid integer value");
        }
    }

    public static int StrToIntDef(String S, int Default)
    {
        try
        {
            return StrToInt(S);
        }
        catch (EConvertError e)
        {
            return Default;
        }
    }

    /** Dotted text of an encoded object identifier (DER content octets). */
    public static String OIDToStr(byte[] OID)
    {
        if (OID == null || OID.length == 0)
        {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        BigInteger value = BigInteger.ZERO;
        boolean first = true;
        for (byte b : OID)
        {
            value = value.shiftLeft(7).or(BigInteger.valueOf(b & 0x7F));
            if ((b & 0x80) == 0)
            {
                if (first)
                {
                    int v = value.min(BigInteger.valueOf(80)).intValue();
                    int top = v < 40 ? 0 : (v < 80 ? 1 : 2);
                    sb.append(top).append('.').append(value.subtract(BigInteger.valueOf(40L * top)));
                    first = false;
                }
                else
                {
                    sb.append('.').append(value);
                }
                value = BigInteger.ZERO;
            }
        }
        return sb.toString();
    }

    /** Encoded object identifier (DER content octets) of dotted text; raises EConvertError on bad text. */
    public static byte[] StrToOID(String S)
    {
        String[] arcs = StringSplit(Trim(S), '.');
        try
        {
            if (arcs.length < 2)
            {
                throw new NumberFormatException();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            BigInteger firstTwo = BigInteger.valueOf(Integer.parseInt(arcs[0]) * 40L).add(new BigInteger(arcs[1]));
            WriteBase128(out, firstTwo);
            for (int i = 2; i < arcs.length; i++)
            {
                WriteBase128(out, new BigInteger(arcs[i]));
            }
            return out.toByteArray();
        }
        catch (NumberFormatException e)
        {
            throw new EConvertError("'" + S + "' is not a valid object identifier");
        }
    }

    private static void WriteBase128(ByteArrayOutputStream Out, BigInteger Value)
    {
        if (Value.signum() < 0)
        {
            throw new NumberFormatException();
        }
        int groups = Math.max(1, (Value.bitLength() + 6) / 7);
        for (int g = groups - 1; g >= 0; g--)
        {
            int b = Value.shiftRight(7 * g).intValue() & 0x7F;
            Out.write(g > 0 ? (b | 0x80) : b);
        }
    }

    /**
     * True when a host name matches a certificate name: equal ignoring case, or the name starts
     * with "*." and the host has exactly one more label in front of the same rest.
     */
    public static boolean DomainNameMatchesCertSN(String DomainName, String CertSN)
    {
        String host = LowerCase(DomainName);
        String name = LowerCase(CertSN);
        if (host.length() == 0 || name.length() == 0)
        {
            return false;
        }
        if (name.startsWith("*."))
        {
            String rest = name.substring(1);
            int dot = host.indexOf('.');
            return dot > 0 && host.substring(dot).equals(rest);
        }
        return host.equals(name);
    }

    /** True when Name matches Mask, where '*' stands for any run of characters and '?' for one. */
    public static boolean FilenameMatchesMask(String Name, String Mask, boolean CaseSensitive)
    {
        String n = Name == null ? "" : Name;
        String m = Mask == null ? "" : Mask;
        if (!CaseSensitive)
        {
            n = n.toUpperCase(Locale.ROOT);
            m = m.toUpperCase(Locale.ROOT);
        }
        int ni = 0;
        int mi = 0;
        int starMask = -1;
        int starName = 0;
        while (ni < n.length())
        {
            if (mi < m.length() && (m.charAt(mi) == '?' || m.charAt(mi) == n.charAt(ni)))
            {
                ni++;
                mi++;
            }
            else if (mi < m.length() && m.charAt(mi) == '*')
            {
                starMask = mi++;
                starName = ni;
            }
            else if (starMask >= 0)
            {
                mi = starMask + 1;
                ni = ++starName;
            }
            else
            {
                return false;
            }
        }
        while (mi < m.length() && m.charAt(mi) == '*')
        {
            mi++;
        }
        return mi == m.length();
    }

    /**
     * Pascal-style formatting: each %[index:][-][width][.precision]type takes the next argument
     * (or the one at index); types d and u (integers), x (hexadecimal, upper case), s (text),
     * f, e, g and n (numbers); %% is a percent sign. Precision pads d, u and x with zeros, cuts
     * s, and sets the decimals of f, e, g and n. A bad format raises EConvertError.
     */
    public static String Format(String Fmt, Object[] Args)
    {
        StringBuilder sb = new StringBuilder();
        int next = 0;
        int i = 0;
        String f = Fmt == null ? "" : Fmt;
        try
        {
            while (i < f.length())
            {
                char c = f.charAt(i++);
                if (c != '%')
                {
                    sb.append(c);
                    continue;
                }
                if (f.charAt(i) == '%')
                {
                    sb.append('%');
                    i++;
                    continue;
                }
                int specStart = i;
                while (Character.isDigit(f.charAt(i)))
                {
                    i++;
                }
                if (f.charAt(i) == ':')
                {
                    next = Integer.parseInt(f.substring(specStart, i));
                    i++;
                }
                else
                {
                    i = specStart;
                }
                boolean left = false;
                if (f.charAt(i) == '-')
                {
                    left = true;
                    i++;
                }
                int width = -1;
                int start = i;
                while (Character.isDigit(f.charAt(i)))
                {
                    i++;
                }
                if (i > start)
                {
                    width = Integer.parseInt(f.substring(start, i));
                }
                int precision = -1;
                if (f.charAt(i) == '.')
                {
                    start = ++i;
                    while (Character.isDigit(f.charAt(i)))
                    {
                        i++;
                    }
                    precision = Integer.parseInt(f.substring(start, i));
                }
                char type = Character.toLowerCase(f.charAt(i++));
                Object arg = Args[next++];
                String text;
                switch (type)
                {
                    case 'd':
                    case 'u':
                    {
                        long v = ((Number) arg).longValue();
                        if (type == 'u' && arg instanceof Integer)
                        {
                            v &= 0xFFFFFFFFL;
                        }
                        String digits = Long.toString(Math.abs(v));
                        text = (v < 0 ? "-" : "") + ZeroPad(digits, precision);
                        break;
                    }
                    case 'x':
                    {
                        long v = ((Number) arg).longValue();
                        if (arg instanceof Integer)
                        {
                            v &= 0xFFFFFFFFL;
                        }
                        text = ZeroPad(Long.toHexString(v).toUpperCase(Locale.ROOT), precision);
                        break;
                    }
                    case 's':
                        text = String.valueOf(arg);
                        if (precision >= 0 && text.length() > precision)
                        {
                            text = text.substring(0, precision);
                        }
                        break;
                    case 'f':
                    case 'n':
                        text = String.format(Locale.ROOT, type == 'n' ? "%,." + (precision < 0 ? 2 : precision) + "f" : "%." + (precision < 0 ? 2 : precision) + "f", ((Number) arg).doubleValue());
                        break;
                    case 'e':
                        text = String.format(Locale.ROOT, "%." + (precision < 0 ? 15 : precision) + "E", ((Number) arg).doubleValue());
                        break;
                    case 'g':
                        text = precision < 0 ? String.valueOf(((Number) arg).doubleValue()) : String.format(Locale.ROOT, "%." + precision + "G", ((Number) arg).doubleValue());
                        break;
                    default:
                        throw new IllegalArgumentException();
                }
                while (text.length() < width)
                {
                    text = left ? text + " " : " " + text;
                }
                sb.append(text);
            }
        }
        catch (RuntimeException e)
        {
            throw new EConvertError("Format '" + Fmt + "' invalid or incompatible with argument");
        }
        return sb.toString();
    }

    private static String ZeroPad(String Digits, int Length)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = Digits.length(); i < Length; i++)
        {
            sb.append('0');
        }
        return sb.append(Digits).toString();
    }
}
