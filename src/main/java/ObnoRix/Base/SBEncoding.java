package ObnoRix.Base;

import java.io.ByteArrayOutputStream;

/**
 * Base64, Base32 and Base16 encodings. The buffer-filling members follow the library's two-call
 * form: when Size[0] (or the buffer) is too small, only Size[0] is set to the size needed and
 * false returned; otherwise the output is written, Size[0] set to its length and true returned.
 */
public final class SBEncoding
{
    private SBEncoding()
    {
    }

    private static final String Base64Alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    private static final String Base32Alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    private static final String Base32HexAlphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUV";

    /** Line length of wrapped Base64 output; lines end with CR LF. */
    private static final int Base64LineLength = 64;

    private static boolean Deliver(byte[] Data, byte[][] OutBuffer, int[] OutSize)
    {
        if (OutBuffer[0] == null || OutSize[0] < Data.length || OutBuffer[0].length < Data.length)
        {
            OutSize[0] = Data.length;
            return false;
        }
        System.arraycopy(Data, 0, OutBuffer[0], 0, Data.length);
        OutSize[0] = Data.length;
        return true;
    }

    /** Base64 of the input, broken into CR LF-ended lines when WrapLines is set. */
    public static boolean Base64Encode(byte[] InBuffer, byte[][] OutBuffer, int[] OutSize, boolean WrapLines)
    {
        byte[] in = InBuffer == null ? new byte[0] : InBuffer;
        StringBuilder sb = new StringBuilder();
        int lineLength = 0;
        for (int i = 0; i < in.length; i += 3)
        {
            int b0 = in[i] & 0xFF;
            int b1 = i + 1 < in.length ? in[i + 1] & 0xFF : 0;
            int b2 = i + 2 < in.length ? in[i + 2] & 0xFF : 0;
            char[] quad = {
                Base64Alphabet.charAt(b0 >> 2),
                Base64Alphabet.charAt(((b0 & 3) << 4) | (b1 >> 4)),
                i + 1 < in.length ? Base64Alphabet.charAt(((b1 & 15) << 2) | (b2 >> 6)) : '=',
                i + 2 < in.length ? Base64Alphabet.charAt(b2 & 63) : '=' };
            for (char c : quad)
            {
                if (WrapLines && lineLength == Base64LineLength)
                {
                    sb.append("\r\n");
                    lineLength = 0;
                }
                sb.append(c);
                lineLength++;
            }
        }
        return Deliver(SBUtils.BytesOfString(sb.toString()), OutBuffer, OutSize);
    }

    /**
     * Decodes Base64 text, skipping white space and line breaks; false with Size[0] = 0 for text
     * that is not Base64.
     */
    public static boolean Base64Decode(byte[] InBuffer, byte[][] OutBuffer, int[] OutSize)
    {
        byte[] decoded = DecodeBase64(InBuffer == null ? new byte[0] : InBuffer);
        if (decoded == null)
        {
            OutSize[0] = 0;
            return false;
        }
        return Deliver(decoded, OutBuffer, OutSize);
    }

    /** As Base64Decode, for Base64 text held as UTF-16 little-endian characters. */
    public static boolean Base64UnicodeDecode(byte[] InBuffer, byte[][] OutBuffer, int[] OutSize)
    {
        byte[] in = InBuffer == null ? new byte[0] : InBuffer;
        byte[] narrow = new byte[in.length / 2];
        for (int i = 0; i < narrow.length; i++)
        {
            narrow[i] = in[2 * i + 1] == 0 ? in[2 * i] : (byte) '!';
        }
        return Base64Decode(narrow, OutBuffer, OutSize);
    }

    private static byte[] DecodeBase64(byte[] In)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int acc = 0;
        int bits = 0;
        int padding = 0;
        int count = 0;
        for (byte b : In)
        {
            char c = (char) (b & 0xFF);
            if (c == ' ' || c == '\r' || c == '\n' || c == '\t')
            {
                continue;
            }
            if (c == '=')
            {
                padding++;
                count++;
                continue;
            }
            int v = Base64Alphabet.indexOf(c);
            if (v < 0 || padding > 0)
            {
                return null;
            }
            count++;
            acc = (acc << 6) | v;
            bits += 6;
            if (bits >= 8)
            {
                bits -= 8;
                out.write((acc >> bits) & 0xFF);
            }
        }
        if (count % 4 != 0 || padding > 2)
        {
            return null;
        }
        return out.toByteArray();
    }

    /**
     * Base32 of the buffer without padding; with ExtendedHexAlphabet the "base32hex" alphabet
     * (0-9, A-V) is used, otherwise the standard one (A-Z, 2-7).
     */
    public static byte[] Base32EncodeBuffer(byte[] Buffer, boolean ExtendedHexAlphabet)
    {
        String alphabet = ExtendedHexAlphabet ? Base32HexAlphabet : Base32Alphabet;
        StringBuilder sb = new StringBuilder();
        int acc = 0;
        int bits = 0;
        for (byte b : Buffer == null ? new byte[0] : Buffer)
        {
            acc = (acc << 8) | (b & 0xFF);
            bits += 8;
            while (bits >= 5)
            {
                bits -= 5;
                sb.append(alphabet.charAt((acc >> bits) & 31));
            }
        }
        if (bits > 0)
        {
            sb.append(alphabet.charAt((acc << (5 - bits)) & 31));
        }
        return SBUtils.BytesOfString(sb.toString());
    }

    /** Bytes of hexadecimal text (either case); raises EConvertError for text that is not hex. */
    public static byte[] Base16DecodeString(String S)
    {
        int[] size = { 0 };
        SBUtils.StringToBinary(S, null, size);
        byte[] result = new byte[size[0]];
        if (!SBUtils.StringToBinary(S, result, size))
        {
            throw new EConvertError("Invalid Base16 text");
        }
        return result;
    }
}
