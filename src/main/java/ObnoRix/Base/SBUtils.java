package ObnoRix.Base;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.Locale;
import java.util.TimeZone;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.TObject;

/**
 * General helpers of the library: byte buffers (copy, compare, concatenate, byte order), strings
 * of bytes, dates, tick counts, message digests, and the licence check.
 *
 * Strings of bytes map each byte to the character of the same code (0 to 255) and back. Dates
 * are instants; a Pascal date-time number (days since 30 December 1899) is read on the UTC clock.
 */
public final class SBUtils
{
    private SBUtils()
    {
    }

    private static final char[] HexDigits = "0123456789ABCDEF".toCharArray();

    /** The instant of date-time number 0, 30 December 1899 00:00 UTC, in Unix milliseconds. */
    private static final long DateTimeZeroMillis = -2209161600000L;

    private static final long MillisPerDay = 86400000L;

    // ---------------------------------------------------------------- licence

    /**
     * Takes a licence key. No key is accepted, so nothing is recorded and the licence stays
     * empty.
     */
    public static void SetLicenseKey(String Key)
    {
        // Every key is refused: the set of licensed components is left empty.
    }

    /** The component groups the licence enables: none, as no key is ever accepted. */
    public static EnumSet<TSBLicenseType> GetLicense()
    {
        return EnumSet.noneOf(TSBLicenseType.class);
    }

    /** Raises EElLicenseError unless a licence is in force, which is never the case. */
    public static void CheckLicenseKey()
    {
        if (GetLicense().isEmpty())
        {
            throw new EElLicenseError("No valid ObnoRix license key has been set.");
        }
    }

    /** Version of the licence in force: 0, as there is none. */
    public static int GetVersion()
    {
        return GetLicense().isEmpty() ? 0 : 1;
    }

    /** Name of the licensed user: empty, as there is no licence. */
    public static String GetUserName()
    {
        return "";
    }

    /** Name of the licensed company: empty, as there is no licence. */
    public static String GetCompanyName()
    {
        return "";
    }

    // ---------------------------------------------------------------- buffers

    public static byte[] EmptyBuffer()
    {
        return new byte[0];
    }

    public static byte[] EmptyArray()
    {
        return new byte[0];
    }

    /** A zero-filled buffer of the given size. */
    public static byte[] ZeroArray(int Size)
    {
        return new byte[Size];
    }

    public static void ZeroMemory(byte[] Buffer, int Offset, int Count)
    {
        Arrays.fill(Buffer, Offset, Offset + Count, (byte) 0);
    }

    /** Sets Count bytes of Buffer, from StartIndex, to Value. */
    public static void FillChar(byte[] Buffer, int Count, byte Value, int StartIndex)
    {
        Arrays.fill(Buffer, StartIndex, StartIndex + Count, Value);
    }

    public static byte[] CloneBuffer(byte[] Buffer)
    {
        return Buffer == null ? new byte[0] : Buffer.clone();
    }

    public static byte[] CloneBuffer(byte[] Buffer, int StartIndex, int Count)
    {
        return Arrays.copyOfRange(Buffer, StartIndex, StartIndex + Count);
    }

    public static byte[] CloneArray(byte[] Buffer)
    {
        return CloneBuffer(Buffer);
    }

    public static byte[] SubArray(byte[] Buffer, int StartIndex, int Count)
    {
        return CloneBuffer(Buffer, StartIndex, Count);
    }

    /** Copies Count items; overlapping ranges are copied as if through a temporary buffer. */
    public static void Move(byte[] Source, int SourceIndex, byte[] Dest, int DestIndex, int Count)
    {
        if (Count > 0)
        {
            System.arraycopy(Source, SourceIndex, Dest, DestIndex, Count);
        }
    }

    public static void Move(Object[] Source, int SourceIndex, Object[] Dest, int DestIndex, int Count)
    {
        if (Count > 0)
        {
            System.arraycopy(Source, SourceIndex, Dest, DestIndex, Count);
        }
    }

    /** Copies Count bytes of a byte string into the byte string held by Dest[0], growing it if needed. */
    public static void Move(AnsistringClass Source, int SourceIndex, AnsistringClass[] Dest, int DestIndex, int Count)
    {
        byte[] target = Dest[0] == null ? new byte[0] : Dest[0].getBytes();
        if (target.length < DestIndex + Count)
        {
            target = Arrays.copyOf(target, DestIndex + Count);
        }
        Move(Source.getBytes(), SourceIndex, target, DestIndex, Count);
        Dest[0] = new AnsistringClass(target);
    }

    public static void JMove(byte[] Source, int SourceIndex, byte[] Dest, int DestIndex, int Count)
    {
        Move(Source, SourceIndex, Dest, DestIndex, Count);
    }

    public static byte[] ByteArrayToJByteArray(byte[] Buffer)
    {
        return CloneBuffer(Buffer);
    }

    public static byte[] ByteArrayToJByteArray(byte[] Buffer, int StartIndex, int Count)
    {
        return CloneBuffer(Buffer, StartIndex, Count);
    }

    public static byte[] JByteArrayToByteArray(byte[] Buffer)
    {
        return CloneBuffer(Buffer);
    }

    public static byte[] SBConcatBuffers(byte[] Buffer1, byte[] Buffer2)
    {
        byte[] a = Buffer1 == null ? new byte[0] : Buffer1;
        byte[] b = Buffer2 == null ? new byte[0] : Buffer2;
        byte[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    public static byte[] SBConcatMultipleBuffers(byte[][] Buffers)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] b : Buffers)
        {
            if (b != null)
            {
                out.write(b, 0, b.length);
            }
        }
        return out.toByteArray();
    }

    /** True when both buffers have the same length and bytes (null counts as empty). */
    public static boolean CompareContent(byte[] Buffer1, byte[] Buffer2)
    {
        return Arrays.equals(Buffer1 == null ? new byte[0] : Buffer1, Buffer2 == null ? new byte[0] : Buffer2);
    }

    /** True when the buffer holds exactly the bytes of the string of bytes S. */
    public static boolean CompareContent(byte[] Buffer, String S)
    {
        return CompareContent(Buffer, BytesOfString(S));
    }

    public static boolean CompareBufferType(byte[] Buffer1, byte[] Buffer2)
    {
        return CompareContent(Buffer1, Buffer2);
    }

    public static boolean CompareMem(byte[] Buffer1, byte[] Buffer2)
    {
        return CompareContent(Buffer1, Buffer2);
    }

    /** True when the rest of Buffer1 from Offset1 equals the rest of Buffer2 from Offset2. */
    public static boolean CompareMem(byte[] Buffer1, int Offset1, byte[] Buffer2, int Offset2)
    {
        int len1 = (Buffer1 == null ? 0 : Buffer1.length) - Offset1;
        int len2 = (Buffer2 == null ? 0 : Buffer2.length) - Offset2;
        return len1 == len2 && len1 >= 0 && CompareMem(Buffer1, Offset1, Buffer2, Offset2, len1);
    }

    /** True when Count bytes match; false where either range runs past its buffer. */
    public static boolean CompareMem(byte[] Buffer1, int Offset1, byte[] Buffer2, int Offset2, int Count)
    {
        if (Count <= 0)
        {
            return true;
        }
        if (Buffer1 == null || Buffer2 == null || Offset1 < 0 || Offset2 < 0
                || Offset1 + Count > Buffer1.length || Offset2 + Count > Buffer2.length)
        {
            return false;
        }
        for (int i = 0; i < Count; i++)
        {
            if (Buffer1[Offset1 + i] != Buffer2[Offset2 + i])
            {
                return false;
            }
        }
        return true;
    }

    /** A copy with the bytes in reverse order. */
    public static byte[] ChangeByteOrder(byte[] Buffer)
    {
        byte[] result = new byte[Buffer == null ? 0 : Buffer.length];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = Buffer[result.length - 1 - i];
        }
        return result;
    }

    /** Reverses the byte order inside each 4-byte group of Buffer[0] (a trailing part is left). */
    public static void SwapBigEndianDWords(byte[][] Buffer)
    {
        byte[] b = CloneBuffer(Buffer[0]);
        for (int i = 0; i + 4 <= b.length; i += 4)
        {
            byte t = b[i];
            b[i] = b[i + 3];
            b[i + 3] = t;
            t = b[i + 1];
            b[i + 1] = b[i + 2];
            b[i + 2] = t;
        }
        Buffer[0] = b;
    }

    /** The buffer without its leading zero bytes. */
    public static byte[] TrimZeros(byte[] Buffer)
    {
        int i = 0;
        int len = Buffer == null ? 0 : Buffer.length;
        while (i < len && Buffer[i] == 0)
        {
            i++;
        }
        return CloneBuffer(Buffer == null ? new byte[0] : Buffer, i, len - i);
    }

    /** Reads Count bytes (fewer at the end of the stream); an error ends the reading. */
    public static byte[] StreamToBuffer(InputStream Stream, int Count)
    {
        byte[] result = new byte[Math.max(Count, 0)];
        int total = 0;
        try
        {
            while (total < result.length)
            {
                int n = Stream.read(result, total, result.length - total);
                if (n < 0)
                {
                    break;
                }
                total += n;
            }
        }
        catch (IOException e)
        {
            throw new EObnoRixError(e.getMessage());
        }
        return total == result.length ? result : Arrays.copyOf(result, total);
    }

    // ---------------------------------------------------------------- integers and byte order

    public static byte[] GetByteArrayFromByte(byte Value)
    {
        return new byte[] { Value };
    }

    public static byte[] GetByteArrayFromWordBE(short Value)
    {
        return new byte[] { (byte) (Value >>> 8), (byte) Value };
    }

    public static byte[] GetByteArrayFromDWordBE(int Value)
    {
        return new byte[] { (byte) (Value >>> 24), (byte) (Value >>> 16), (byte) (Value >>> 8), (byte) Value };
    }

    /** Writes Value little-endian into Dest at Index. */
    public static void GetByteArrayFromDWordLE(int Value, byte[] Dest, int Index)
    {
        Dest[Index] = (byte) Value;
        Dest[Index + 1] = (byte) (Value >>> 8);
        Dest[Index + 2] = (byte) (Value >>> 16);
        Dest[Index + 3] = (byte) (Value >>> 24);
    }

    /** The four bytes of Value, most significant first (network order). */
    public static byte[] GetBytes32(int Value)
    {
        return GetByteArrayFromDWordBE(Value);
    }

    /** The eight bytes of Value, most significant first. */
    public static byte[] GetBytes64(long Value)
    {
        byte[] result = new byte[8];
        for (int i = 0; i < 8; i++)
        {
            result[i] = (byte) (Value >>> (56 - 8 * i));
        }
        return result;
    }

    /** The 32-bit value stored little-endian at Index. */
    public static int GetInt32(byte[] Buffer, int Index)
    {
        return (Buffer[Index] & 0xFF) | ((Buffer[Index + 1] & 0xFF) << 8) | ((Buffer[Index + 2] & 0xFF) << 16)
                | ((Buffer[Index + 3] & 0xFF) << 24);
    }

    public static int GetUInt32(byte[] Buffer, int Index)
    {
        return GetInt32(Buffer, Index);
    }

    /** Writes Value little-endian at Index of Buffer[0], growing the buffer where it is too short. */
    public static void PlaceIntToByteArray(byte[][] Buffer, int Index, int Value)
    {
        Buffer[0] = EnsureLength(Buffer[0], Index + 4);
        GetByteArrayFromDWordLE(Value, Buffer[0], Index);
    }

    /** The bytes of Value, most significant first, without leading zero bytes (at least one byte). */
    public static byte[] SwapSomeInt(int Value)
    {
        byte[] all = GetByteArrayFromDWordBE(Value);
        int i = 0;
        while (i < 3 && all[i] == 0)
        {
            i++;
        }
        return CloneBuffer(all, i, 4 - i);
    }

    /** The 16-bit value stored big-endian at Index (0 to 65535). */
    public static int SwapUInt16(byte[] Buffer, int Index)
    {
        return ((Buffer[Index] & 0xFF) << 8) | (Buffer[Index + 1] & 0xFF);
    }

    /** Sets Buffer[0] to the two big-endian bytes of Value. */
    public static void SwapUInt16(short Value, byte[][] Buffer)
    {
        Buffer[0] = EnsureLength(Buffer[0], 2);
        Buffer[0][0] = (byte) (Value >>> 8);
        Buffer[0][1] = (byte) Value;
    }

    /** Writes Value big-endian at Index[0] of Buffer[0] (growing it if needed) and advances Index. */
    public static void SwapUInt16(short Value, byte[][] Buffer, int[] Index)
    {
        Buffer[0] = EnsureLength(Buffer[0], Index[0] + 2);
        Buffer[0][Index[0]] = (byte) (Value >>> 8);
        Buffer[0][Index[0] + 1] = (byte) Value;
        Index[0] += 2;
    }

    /** The 32-bit value stored big-endian at Index. */
    public static int SwapUInt32(byte[] Buffer, int Index)
    {
        return ((Buffer[Index] & 0xFF) << 24) | ((Buffer[Index + 1] & 0xFF) << 16) | ((Buffer[Index + 2] & 0xFF) << 8)
                | (Buffer[Index + 3] & 0xFF);
    }

    /** Writes Value big-endian at Index[0] of Buffer[0] (growing it if needed) and advances Index. */
    public static void SwapUInt32(int Value, byte[][] Buffer, int[] Index)
    {
        Buffer[0] = EnsureLength(Buffer[0], Index[0] + 4);
        byte[] b = GetByteArrayFromDWordBE(Value);
        System.arraycopy(b, 0, Buffer[0], Index[0], 4);
        Index[0] += 4;
    }

    private static byte[] EnsureLength(byte[] Buffer, int Length)
    {
        if (Buffer == null)
        {
            return new byte[Length];
        }
        return Buffer.length < Length ? Arrays.copyOf(Buffer, Length) : Buffer;
    }

    public static int Min(int A, int B)
    {
        return Math.min(A, B);
    }

    public static long Min(long A, long B)
    {
        return Math.min(A, B);
    }

    public static int Max(int A, int B)
    {
        return Math.max(A, B);
    }

    public static long Max(long A, long B)
    {
        return Math.max(A, B);
    }

    /** Upper-case hexadecimal of Value, zero-padded to at least Digits digits. */
    public static String IntToHex(int Value, int Digits)
    {
        String s = Integer.toHexString(Value).toUpperCase(Locale.ROOT);
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < Digits; i++)
        {
            sb.append('0');
        }
        return sb.append(s).toString();
    }

    // ---------------------------------------------------------------- strings of bytes

    /** The bytes of a string of bytes: each character's low 8 bits. */
    public static byte[] BytesOfString(String S)
    {
        if (S == null)
        {
            return new byte[0];
        }
        byte[] result = new byte[S.length()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = (byte) S.charAt(i);
        }
        return result;
    }

    public static byte[] BytesOfString(AnsistringClass S)
    {
        return S == null ? new byte[0] : S.getBytes();
    }

    public static byte[] BufferTypeOfString(String S)
    {
        return BytesOfString(S);
    }

    public static byte[] BufferTypeOfChar(byte C)
    {
        return new byte[] { C };
    }

    /** The string of bytes for the buffer: byte b gives the character of code b (0 to 255). */
    public static String StringOfBytes(byte[] Buffer)
    {
        return Buffer == null ? "" : StringOfBytes(Buffer, 0, Buffer.length);
    }

    public static String StringOfBytes(byte[] Buffer, int StartIndex, int Count)
    {
        return new String(Buffer, StartIndex, Count, StandardCharsets.ISO_8859_1);
    }

    public static AnsistringClass AnsiStringOfBytes(byte[] Buffer)
    {
        return new AnsistringClass(CloneBuffer(Buffer));
    }

    /** The string's characters as UTF-16 little-endian bytes. */
    public static byte[] WideBytesOf(String S)
    {
        return S == null ? new byte[0] : S.getBytes(StandardCharsets.UTF_16LE);
    }

    public static String WideStringOf(byte[] Buffer)
    {
        return Buffer == null ? "" : new String(Buffer, StandardCharsets.UTF_16LE);
    }

    public static byte[] GetBytesStr(String S)
    {
        return BytesOfString(S);
    }

    public static byte[] GetBytesASCIIStr(String S)
    {
        return S == null ? new byte[0] : S.getBytes(StandardCharsets.US_ASCII);
    }

    public static byte[] GetBytesUTF8Str(String S)
    {
        return S == null ? new byte[0] : S.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] GetBytesUTF16LEStr(String S)
    {
        return WideBytesOf(S);
    }

    public static String GetStringASCII(byte[] Buffer, int StartIndex, int Count)
    {
        return new String(Buffer, StartIndex, Count, StandardCharsets.US_ASCII);
    }

    public static String GetStringUTF8(byte[] Buffer, int StartIndex, int Count)
    {
        return new String(Buffer, StartIndex, Count, StandardCharsets.UTF_8);
    }

    public static String GetStringUTF16LE(byte[] Buffer, int StartIndex, int Count)
    {
        return new String(Buffer, StartIndex, Count, StandardCharsets.UTF_16LE);
    }

    public static String GetStringUTF16BE(byte[] Buffer, int StartIndex, int Count)
    {
        return new String(Buffer, StartIndex, Count, StandardCharsets.UTF_16BE);
    }

    public static String GetStringUTF32LE(byte[] Buffer, int StartIndex, int Count)
    {
        return new String(Buffer, StartIndex, Count, Charset.forName("UTF-32LE"));
    }

    public static int length(String S)
    {
        return S == null ? 0 : S.length();
    }

    /** Ordinal comparison: negative, zero or positive. */
    public static int CompareStr(String S1, String S2)
    {
        return (S1 == null ? "" : S1).compareTo(S2 == null ? "" : S2);
    }

    /** Comparison ignoring the case of ASCII letters: negative, zero or positive. */
    public static int CompareText(String S1, String S2)
    {
        return (S1 == null ? "" : S1).toUpperCase(Locale.ROOT).compareTo((S2 == null ? "" : S2).toUpperCase(Locale.ROOT));
    }

    /** Upper-case hexadecimal, two digits a byte. */
    public static String BinaryToString(byte[] Buffer)
    {
        if (Buffer == null)
        {
            return "";
        }
        StringBuilder sb = new StringBuilder(Buffer.length * 2);
        for (byte b : Buffer)
        {
            sb.append(HexDigits[(b >> 4) & 0x0F]).append(HexDigits[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Decodes hexadecimal (either case) into Buffer. When Buffer is too small (or null), only
     * Size[0] is set to the size needed and false returned; an odd length or non-hex character
     * gives false.
     */
    public static boolean StringToBinary(String S, byte[] Buffer, int[] Size)
    {
        int len = S == null ? 0 : S.length();
        if (len % 2 != 0)
        {
            return false;
        }
        int needed = len / 2;
        if (Buffer == null || Size[0] < needed || Buffer.length < needed)
        {
            Size[0] = needed;
            return false;
        }
        for (int i = 0; i < needed; i++)
        {
            int hi = Character.digit(S.charAt(2 * i), 16);
            int lo = Character.digit(S.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0)
            {
                return false;
            }
            Buffer[i] = (byte) ((hi << 4) | lo);
        }
        Size[0] = needed;
        return true;
    }

    // ---------------------------------------------------------------- objects

    /** Frees the object held in Obj[0] (when it is a library object) and clears the reference. */
    public static void FreeAndNil(Object[] Obj)
    {
        Object o = Obj[0];
        Obj[0] = null;
        if (o instanceof TObject)
        {
            ((TObject) o).Free();
        }
    }

    public static boolean FileExists(String FileName)
    {
        return FileName != null && new File(FileName).isFile();
    }

    // ---------------------------------------------------------------- time

    /** Milliseconds from an arbitrary fixed point, wrapping around in 32 bits. */
    public static int GetTickCount()
    {
        return (int) (System.nanoTime() / 1000000L);
    }

    /** Milliseconds from tick Previous to tick Current, counting across a 32-bit wrap. */
    public static int TickDiff(int Previous, int Current)
    {
        return Current - Previous;
    }

    public static Date Now()
    {
        return new Date();
    }

    /** The current time; instants carry no zone, so this is the same instant as Now. */
    public static Date UTCNow()
    {
        return new Date();
    }

    /** The given local wall-clock time expressed on the UTC clock. */
    public static Date LocalTimeToUTCTime(Date Value)
    {
        long t = Value.getTime();
        return new Date(t - TimeZone.getDefault().getOffset(t));
    }

    public static Date AddSeconds(Date Value, int Seconds)
    {
        return new Date(Value.getTime() + Seconds * 1000L);
    }

    /** The date for a date-time number (days since 30 December 1899; fraction is time of day). */
    public static Date DateTimeFromOADate(double Value)
    {
        return new Date(DateTimeZeroMillis + Math.round(Value * MillisPerDay));
    }

    public static double DateTimeToOADate(Date Value)
    {
        return (double) (Value.getTime() - DateTimeZeroMillis) / MillisPerDay;
    }

    /** True for no date or for date-time number 0. */
    public static boolean IsEmptyDateTime(Date Value)
    {
        return Value == null || Value.getTime() == DateTimeZeroMillis;
    }

    public static long DateTimeToUnixTime(Date Value)
    {
        return Math.floorDiv(Value.getTime(), 1000L);
    }

    public static Date UnixTimeToDateTime(long Value)
    {
        return new Date(Value * 1000L);
    }

    private static SimpleDateFormat UtcFormat(String Pattern)
    {
        SimpleDateFormat f = new SimpleDateFormat(Pattern, Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        f.setLenient(false);
        return f;
    }

    /** ASN.1 GeneralizedTime, YYYYMMDDHHMMSSZ. */
    public static String DateTimeToGeneralizedTime(Date Value)
    {
        return UtcFormat("yyyyMMddHHmmss").format(Value) + "Z";
    }

    /**
     * ASN.1 UTCTime, YYMMDDHHMMSSZ; with FourDigitYear the year is written in full
     * (YYYYMMDDHHMMSSZ).
     */
    public static String DateTimeToUTCTime(Date Value, boolean FourDigitYear)
    {
        return UtcFormat(FourDigitYear ? "yyyyMMddHHmmss" : "yyMMddHHmmss").format(Value) + "Z";
    }

    /**
     * Reads ASN.1 GeneralizedTime: YYYYMMDDHH[MM[SS[.fff]]] followed by Z, by +hhmm/-hhmm, or by
     * nothing (read as UTC). Text that is not such a time gives date-time number 0.
     */
    public static Date GeneralizedTimeToDateTime(String Value)
    {
        return ParseAsn1Time(Value, 4);
    }

    /**
     * Reads ASN.1 UTCTime, YYMMDDHHMM[SS] then Z or an offset; a two-digit year below 50 is in
     * the 2000s, otherwise the 1900s. With FourDigitYear the year is read as four digits. Text that
     * is not such a time gives date-time number 0.
     */
    public static Date UTCTimeToDateTime(String Value, boolean FourDigitYear)
    {
        return ParseAsn1Time(Value, FourDigitYear ? 4 : 2);
    }

    private static Date ParseAsn1Time(String Value, int YearDigits)
    {
        try
        {
            String s = Value == null ? "" : Value.trim();
            int zone = 0;
            int zoneStart = s.length();
            if (s.endsWith("Z"))
            {
                zoneStart = s.length() - 1;
            }
            else if (s.length() >= 5 && (s.charAt(s.length() - 5) == '+' || s.charAt(s.length() - 5) == '-'))
            {
                zoneStart = s.length() - 5;
                int hh = Integer.parseInt(s.substring(zoneStart + 1, zoneStart + 3));
                int mm = Integer.parseInt(s.substring(zoneStart + 3, zoneStart + 5));
                zone = (hh * 60 + mm) * 60000 * (s.charAt(zoneStart) == '-' ? -1 : 1);
            }
            String body = s.substring(0, zoneStart);
            long fractionMillis = 0;
            int dot = body.indexOf('.');
            if (dot < 0)
            {
                dot = body.indexOf(',');
            }
            if (dot >= 0)
            {
                String frac = (body.substring(dot + 1) + "000").substring(0, 3);
                fractionMillis = Long.parseLong(frac);
                body = body.substring(0, dot);
            }
            String year;
            if (YearDigits == 2)
            {
                int yy = Integer.parseInt(body.substring(0, 2));
                year = Integer.toString(yy < 50 ? 2000 + yy : 1900 + yy);
                body = body.substring(2);
            }
            else
            {
                year = body.substring(0, 4);
                body = body.substring(4);
            }
            // month, day and hour, then optional minutes and seconds (missing ones are 0)
            if (body.length() < 6 || body.length() % 2 != 0 || body.length() > 10)
            {
                throw new ParseException(Value, 0);
            }
            String full = year + body + "0000".substring(0, 10 - body.length());
            Date d = UtcFormat("yyyyMMddHHmmss").parse(full);
            return new Date(d.getTime() + fractionMillis - zone);
        }
        catch (ParseException | RuntimeException e)
        {
            return DateTimeFromOADate(0);
        }
    }

    // ---------------------------------------------------------------- message digests

    public static byte[] DigestToByteArray128(TMessageDigest128 Digest)
    {
        return Digest.ToBytes();
    }

    public static byte[] DigestToByteArray160(TMessageDigest160 Digest)
    {
        return Digest.ToBytes();
    }

    public static byte[] DigestToByteArray256(TMessageDigest256 Digest)
    {
        return Digest.ToBytes();
    }

    public static byte[] DigestToBinary128(TMessageDigest128 Digest)
    {
        return Digest.ToBytes();
    }

    public static byte[] DigestToBinary160(TMessageDigest160 Digest)
    {
        return Digest.ToBytes();
    }

    /** The digest as hexadecimal, in lower case when LowerCase is set. */
    public static String DigestToStr128(TMessageDigest128 Digest, boolean LowerCase)
    {
        String s = BinaryToString(Digest.ToBytes());
        return LowerCase ? s.toLowerCase(Locale.ROOT) : s;
    }

    /** Fills Digest from the 16 bytes of Buffer at Index. */
    public static void ByteArrayToDigest128(byte[] Buffer, int Index, TMessageDigest128 Digest)
    {
        TMessageDigest128.FromBytes(Buffer, Index).fpcDeepCopy(Digest);
    }

    /** Fills Digest from the 20 bytes of Buffer at Index. */
    public static void ByteArrayToDigest160(byte[] Buffer, int Index, TMessageDigest160 Digest)
    {
        TMessageDigest160.FromBytes(Buffer, Index).fpcDeepCopy(Digest);
    }

    /** Fills Digest from the first 20 bytes of Buffer. */
    public static void BinaryToDigest(byte[] Buffer, TMessageDigest160 Digest)
    {
        ByteArrayToDigest160(Buffer, 0, Digest);
    }

    public static boolean CompareMD128(TMessageDigest128 Digest1, TMessageDigest128 Digest2)
    {
        return Arrays.equals(Digest1.ToBytes(), Digest2.ToBytes());
    }

    public static boolean CompareMD160(TMessageDigest160 Digest1, TMessageDigest160 Digest2)
    {
        return Arrays.equals(Digest1.ToBytes(), Digest2.ToBytes());
    }

    /** Size in bits of the hash algorithm's digest, or -1 for an unknown algorithm. */
    public static int GetDigestSizeBits(int Algorithm)
    {
        switch (Algorithm)
        {
            case SBConstants.SB_ALGORITHM_DGST_MD2:
            case SBConstants.SB_ALGORITHM_DGST_MD5:
                return 128;
            case SBConstants.SB_ALGORITHM_DGST_SHA1:
            case SBConstants.SB_ALGORITHM_DGST_RIPEMD160:
                return 160;
            case SBConstants.SB_ALGORITHM_DGST_SHA224:
                return 224;
            case SBConstants.SB_ALGORITHM_DGST_SHA256:
            case SBConstants.SB_ALGORITHM_DGST_GOST_R3411_1994:
                return 256;
            case SBConstants.SB_ALGORITHM_DGST_SHA384:
                return 384;
            case SBConstants.SB_ALGORITHM_DGST_SHA512:
                return 512;
            default:
                return -1;
        }
    }

    // ---------------------------------------------------------------- DSA signature encoding

    /**
     * Encodes R and S as the DER SEQUENCE of two INTEGERs. When Blob[0] is too small, only
     * BlobSize[0] is set to the size needed and false returned.
     */
    public static boolean EncodeDSASignature(byte[] R, byte[] S, byte[][] Blob, int[] BlobSize)
    {
        byte[] r = DerInteger(R);
        byte[] s = DerInteger(S);
        byte[] body = SBConcatBuffers(r, s);
        byte[] seq = SBConcatBuffers(SBConcatBuffers(new byte[] { 0x30 }, DerLength(body.length)), body);
        if (Blob[0] == null || BlobSize[0] < seq.length || Blob[0].length < seq.length)
        {
            BlobSize[0] = seq.length;
            return false;
        }
        System.arraycopy(seq, 0, Blob[0], 0, seq.length);
        BlobSize[0] = seq.length;
        return true;
    }

    /**
     * Decodes the DER SEQUENCE of two INTEGERs into R and S (unsigned, without leading zeros).
     * When R[0] or S[0] is too small, only the sizes needed are set and false returned; a malformed
     * blob gives false with sizes 0.
     */
    public static boolean DecodeDSASignature(byte[] Blob, byte[][] R, int[] RSize, byte[][] S, int[] SSize)
    {
        int[] pos = { 0 };
        byte[] r;
        byte[] s;
        try
        {
            if (Blob == null || Blob.length < 2 || Blob[0] != 0x30)
            {
                throw new IllegalArgumentException();
            }
            pos[0] = 1;
            int seqLen = ReadDerLength(Blob, pos);
            if (pos[0] + seqLen != Blob.length)
            {
                throw new IllegalArgumentException();
            }
            r = ReadDerInteger(Blob, pos);
            s = ReadDerInteger(Blob, pos);
            if (pos[0] != Blob.length)
            {
                throw new IllegalArgumentException();
            }
        }
        catch (RuntimeException e)
        {
            RSize[0] = 0;
            SSize[0] = 0;
            return false;
        }
        if (R[0] == null || S[0] == null || RSize[0] < r.length || SSize[0] < s.length
                || R[0].length < r.length || S[0].length < s.length)
        {
            RSize[0] = r.length;
            SSize[0] = s.length;
            return false;
        }
        System.arraycopy(r, 0, R[0], 0, r.length);
        System.arraycopy(s, 0, S[0], 0, s.length);
        RSize[0] = r.length;
        SSize[0] = s.length;
        return true;
    }

    private static byte[] DerLength(int Length)
    {
        if (Length < 0x80)
        {
            return new byte[] { (byte) Length };
        }
        byte[] value = SwapSomeInt(Length);
        return SBConcatBuffers(new byte[] { (byte) (0x80 | value.length) }, value);
    }

    /** An unsigned big-endian number as a DER INTEGER (zero byte added where the top bit is set). */
    private static byte[] DerInteger(byte[] Value)
    {
        byte[] v = TrimZeros(Value);
        if (v.length == 0 || (v[0] & 0x80) != 0)
        {
            v = SBConcatBuffers(new byte[] { 0 }, v);
        }
        return SBConcatBuffers(SBConcatBuffers(new byte[] { 0x02 }, DerLength(v.length)), v);
    }

    private static int ReadDerLength(byte[] Blob, int[] Pos)
    {
        int first = Blob[Pos[0]++] & 0xFF;
        if (first < 0x80)
        {
            return first;
        }
        int count = first & 0x7F;
        if (count == 0 || count > 4)
        {
            throw new IllegalArgumentException();
        }
        int len = 0;
        for (int i = 0; i < count; i++)
        {
            len = (len << 8) | (Blob[Pos[0]++] & 0xFF);
        }
        if (len < 0)
        {
            throw new IllegalArgumentException();
        }
        return len;
    }

    private static byte[] ReadDerInteger(byte[] Blob, int[] Pos)
    {
        if (Blob[Pos[0]++] != 0x02)
        {
            throw new IllegalArgumentException();
        }
        int len = ReadDerLength(Blob, Pos);
        byte[] v = CloneBuffer(Blob, Pos[0], len);
        Pos[0] += len;
        return TrimZeros(v);
    }

    // ---------------------------------------------------------------- big numbers

    /** Number of significant bits of the big-endian unsigned number in Count bytes from StartIndex. */
    public static int BufferBitCount(byte[] Buffer, int StartIndex, int Count)
    {
        for (int i = 0; i < Count; i++)
        {
            int b = Buffer[StartIndex + i] & 0xFF;
            if (b != 0)
            {
                return (Count - i - 1) * 8 + (32 - Integer.numberOfLeadingZeros(b));
            }
        }
        return 0;
    }

    /** The number as Length * 4 big-endian bytes (its digits, most significant first). */
    private static byte[] LIntBytes(TLInt A)
    {
        int words = Math.max(A.Length, 1);
        byte[] result = new byte[words * 4];
        for (int i = 0; i < words; i++)
        {
            int d = A.Digits[i];
            int p = (words - 1 - i) * 4;
            result[p] = (byte) (d >>> 24);
            result[p + 1] = (byte) (d >>> 16);
            result[p + 2] = (byte) (d >>> 8);
            result[p + 3] = (byte) d;
        }
        return result;
    }

    /** Writes the number big-endian, 4 bytes a digit, into Buffer[0] (enlarged if too short); Size[0] gets the byte count. */
    public static void LIntToPointer(TLInt A, byte[][] Buffer, int[] Size)
    {
        LIntToPointer(A, Buffer, 0, Size);
    }

    /** As LIntToPointer, writing at StartIndex of Buffer[0]. */
    public static void LIntToPointer(TLInt A, byte[][] Buffer, int StartIndex, int[] Size)
    {
        byte[] bytes = LIntBytes(A);
        Buffer[0] = EnsureLength(Buffer[0], StartIndex + bytes.length);
        System.arraycopy(bytes, 0, Buffer[0], StartIndex, bytes.length);
        Size[0] = bytes.length;
    }

    /** Sets Buffer[0] to the number's big-endian bytes without leading zeros (one byte for zero). */
    public static void LIntToPointer(TLInt A, byte[][] Buffer)
    {
        byte[] bytes = TrimZeros(LIntBytes(A));
        Buffer[0] = bytes.length == 0 ? new byte[1] : bytes;
    }

    /** As LIntToPointer, without leading zero bytes (one byte for zero). */
    public static void LIntToPointerTrunc(TLInt A, byte[][] Buffer, int[] Size)
    {
        byte[] bytes = TrimZeros(LIntBytes(A));
        if (bytes.length == 0)
        {
            bytes = new byte[1];
        }
        Buffer[0] = EnsureLength(Buffer[0], bytes.length);
        System.arraycopy(bytes, 0, Buffer[0], 0, bytes.length);
        Size[0] = bytes.length;
    }

    public static void PointerToLInt(TLInt[] A, byte[] Buffer)
    {
        PointerToLInt(A, Buffer, 0, Buffer == null ? 0 : Buffer.length);
    }

    public static void PointerToLInt(TLInt[] A, byte[] Buffer, int Size)
    {
        PointerToLInt(A, Buffer, 0, Size);
    }

    /**
     * Sets A[0] (created when null) to the big-endian unsigned number in Size bytes of Buffer from
     * StartIndex.
     */
    public static void PointerToLInt(TLInt[] A, byte[] Buffer, int StartIndex, int Size)
    {
        if (A[0] == null)
        {
            A[0] = new TLInt();
        }
        TLInt a = A[0];
        Arrays.fill(a.Digits, 0);
        int words = 0;
        for (int i = 0; i < Size; i++)
        {
            int b = Buffer[StartIndex + Size - 1 - i] & 0xFF;
            a.Digits[i / 4] |= b << (8 * (i % 4));
            if (b != 0)
            {
                words = i / 4 + 1;
            }
        }
        a.Length = Math.max(words, 1);
    }
}
