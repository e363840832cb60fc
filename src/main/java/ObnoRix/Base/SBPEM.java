package ObnoRix.Base;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * PEM armour ("-----BEGIN label-----", optional Proc-Type/DEK-Info headers, Base64 body): decoding
 * and encoding, with the traditional password encryption (key from MD5 over password and salt, CBC
 * cipher) handed on to the JDK. Result codes: 0 success, 7425 not PEM data, 7426 wrong passphrase,
 * 7427 output buffer too small (the size needed is returned), 7428 unsupported encryption.
 */
public final class SBPEM
{
    static final int PEM_DECODE_RESULT_INVALID_FORMAT = 7425;
    static final int PEM_DECODE_RESULT_INVALID_PASSPHRASE = 7426;
    static final int PEM_DECODE_RESULT_NOT_ENOUGH_SPACE = 7427;
    static final int PEM_DECODE_RESULT_UNKNOWN_CIPHER = 7428;

    private static boolean IsBase64Char(int C)
    {
        return (C >= 'A' && C <= 'Z') || (C >= 'a' && C <= 'z') || (C >= '0' && C <= '9') || C == '+' || C == '/' || C == '=';
    }

    private static boolean IsSpace(int C)
    {
        return C == ' ' || C == '\r' || C == '\n' || C == '\t';
    }

    /** True for non-empty data made only of Base64 characters and line breaks. */
    public static boolean IsBase64Sequence(byte[] Buffer)
    {
        boolean Any = false;
        for (byte B : Buffer == null ? new byte[0] : Buffer)
        {
            if (IsBase64Char(B & 0xff))
            {
                Any = true;
            }
            else if (!IsSpace(B & 0xff))
            {
                return false;
            }
        }
        return Any;
    }

    /** True for non-empty UTF-16LE text made only of Base64 characters and line breaks. */
    public static boolean IsBase64UnicodeSequence(byte[] Buffer)
    {
        if (Buffer == null || Buffer.length < 2 || Buffer.length % 2 != 0)
        {
            return false;
        }
        boolean Any = false;
        for (int i = 0; i < Buffer.length; i += 2)
        {
            int C = Buffer[i] & 0xff;
            if (Buffer[i + 1] != 0 || !(IsBase64Char(C) || IsSpace(C)))
            {
                return false;
            }
            Any |= IsBase64Char(C);
        }
        return Any;
    }

    /** True when the data holds a PEM "-----BEGIN " line. */
    public static boolean IsPEMSequence(byte[] Buffer)
    {
        return Buffer != null && new String(Buffer, StandardCharsets.ISO_8859_1).contains("-----BEGIN ");
    }

    /**
     * Decodes the first PEM block of InBuffer into OutBuffer[0] (OutSize[0] bytes are available)
     * and returns its label in Header[0].
     */
    public static int Decode(byte[] InBuffer, byte[][] OutBuffer, String Passphrase, int[] OutSize, String[] Header)
    {
        String Text = new String(InBuffer, StandardCharsets.ISO_8859_1);
        int Begin = Text.indexOf("-----BEGIN ");
        int LabelEnd = Begin < 0 ? -1 : Text.indexOf("-----", Begin + 11);
        if (LabelEnd < 0)
        {
            return PEM_DECODE_RESULT_INVALID_FORMAT;
        }
        String Label = Text.substring(Begin + 11, LabelEnd);
        int End = Text.indexOf("-----END " + Label + "-----", LabelEnd);
        if (End < 0)
        {
            return PEM_DECODE_RESULT_INVALID_FORMAT;
        }
        String DekCipher = null;
        String IV = null;
        StringBuilder Body = new StringBuilder();
        for (String Line : Text.substring(LabelEnd + 5, End).split("\r?\n"))
        {
            int Colon = Line.indexOf(':');
            if (Colon > 0)
            {
                String Name = Line.substring(0, Colon).trim();
                String Value = Line.substring(Colon + 1).trim();
                if (Name.equalsIgnoreCase("DEK-Info"))
                {
                    int Comma = Value.indexOf(',');
                    DekCipher = Comma < 0 ? Value : Value.substring(0, Comma).trim();
                    IV = Comma < 0 ? "" : Value.substring(Comma + 1).trim();
                }
                continue;
            }
            Body.append(Line.trim());
        }
        byte[] Data;
        try
        {
            Data = Base64.getDecoder().decode(Body.toString());
        }
        catch (IllegalArgumentException e)
        {
            return PEM_DECODE_RESULT_INVALID_FORMAT;
        }
        Header[0] = Label;
        if (DekCipher != null)
        {
            String[] Spec = CipherSpec(DekCipher);
            if (Spec == null)
            {
                return PEM_DECODE_RESULT_UNKNOWN_CIPHER;
            }
            byte[] Salt;
            try
            {
                Salt = HexFormat.of().parseHex(IV);
            }
            catch (IllegalArgumentException e)
            {
                return PEM_DECODE_RESULT_INVALID_FORMAT;
            }
            if (Salt.length != Integer.parseInt(Spec[2]))
            {
                return PEM_DECODE_RESULT_INVALID_FORMAT;
            }
            try
            {
                Data = Crypt(Cipher.DECRYPT_MODE, Spec, Passphrase, Salt, Data);
            }
            catch (GeneralSecurityException e)
            {
                return PEM_DECODE_RESULT_INVALID_PASSPHRASE;
            }
        }
        if (OutSize[0] < Data.length)
        {
            OutSize[0] = Data.length;
            return PEM_DECODE_RESULT_NOT_ENOUGH_SPACE;
        }
        if (OutBuffer[0] == null || OutBuffer[0].length < Data.length)
        {
            OutBuffer[0] = new byte[Data.length];
        }
        System.arraycopy(Data, 0, OutBuffer[0], 0, Data.length);
        OutSize[0] = Data.length;
        return 0;
    }

    /** PEM-encodes InBuffer under Header; Encrypt protects it with 3DES-CBC under Passphrase. */
    public static boolean Encode(byte[] InBuffer, byte[][] OutBuffer, int[] OutSize, String Header, boolean Encrypt, String Passphrase)
    {
        return EncodeEx(InBuffer, OutBuffer, OutSize, Header, Encrypt ? SBConstants.SB_ALGORITHM_CNT_3DES : SBConstants.SB_ALGORITHM_CNT_IDENTITY,
                TSBSymmetricCryptoMode.cmCBC, Passphrase);
    }

    /**
     * PEM-encodes InBuffer under Header, encrypted with EncryptionAlgorithm (DES, 3DES or AES in
     * CBC mode) unless it is the identity algorithm. Returns false when OutSize[0] is too small
     * (the size needed is returned) or the algorithm is not supported.
     */
    public static boolean EncodeEx(byte[] InBuffer, byte[][] OutBuffer, int[] OutSize, String Header, int EncryptionAlgorithm,
            TSBSymmetricCryptoMode EncryptionMode, String Passphrase)
    {
        StringBuilder Text = new StringBuilder("-----BEGIN ").append(Header).append("-----\n");
        byte[] Data = InBuffer;
        if (EncryptionAlgorithm != SBConstants.SB_ALGORITHM_CNT_IDENTITY)
        {
            String Name = CipherName(EncryptionAlgorithm);
            if (Name == null || EncryptionMode != TSBSymmetricCryptoMode.cmCBC)
            {
                return false;
            }
            String[] Spec = CipherSpec(Name);
            byte[] IV = new byte[Integer.parseInt(Spec[2])];
            new SecureRandom().nextBytes(IV);
            try
            {
                Data = Crypt(Cipher.ENCRYPT_MODE, Spec, Passphrase, IV, InBuffer);
            }
            catch (GeneralSecurityException e)
            {
                return false;
            }
            Text.append("Proc-Type: 4,ENCRYPTED\nDEK-Info: ").append(Name).append(',').append(HexFormat.of().withUpperCase().formatHex(IV)).append("\n\n");
        }
        String Body = Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(Data);
        Text.append(Body).append(Body.isEmpty() ? "" : "\n").append("-----END ").append(Header).append("-----\n");
        byte[] Result = Text.toString().getBytes(StandardCharsets.ISO_8859_1);
        if (OutSize[0] < Result.length)
        {
            OutSize[0] = Result.length;
            return false;
        }
        if (OutBuffer[0] == null || OutBuffer[0].length < Result.length)
        {
            OutBuffer[0] = new byte[Result.length];
        }
        System.arraycopy(Result, 0, OutBuffer[0], 0, Result.length);
        OutSize[0] = Result.length;
        return true;
    }

    private static String CipherName(int Algorithm)
    {
        switch (Algorithm)
        {
            case SBConstants.SB_ALGORITHM_CNT_DES: return "DES-CBC";
            case SBConstants.SB_ALGORITHM_CNT_3DES: return "DES-EDE3-CBC";
            case SBConstants.SB_ALGORITHM_CNT_AES128: return "AES-128-CBC";
            case SBConstants.SB_ALGORITHM_CNT_AES192: return "AES-192-CBC";
            case SBConstants.SB_ALGORITHM_CNT_AES256: return "AES-256-CBC";
            default: return null;
        }
    }

    /** JDK transformation, key length and IV length of a DEK-Info cipher name. */
    private static String[] CipherSpec(String Name)
    {
        switch (Name.toUpperCase())
        {
            case "DES-CBC": return new String[] { "DES/CBC/PKCS5Padding", "8", "8" };
            case "DES-EDE3-CBC": return new String[] { "DESede/CBC/PKCS5Padding", "24", "8" };
            case "AES-128-CBC": return new String[] { "AES/CBC/PKCS5Padding", "16", "16" };
            case "AES-192-CBC": return new String[] { "AES/CBC/PKCS5Padding", "24", "16" };
            case "AES-256-CBC": return new String[] { "AES/CBC/PKCS5Padding", "32", "16" };
            default: return null;
        }
    }

    /** The key is MD5 chained over password and the first 8 IV bytes, as PEM encryption derives it. */
    private static byte[] Crypt(int Mode, String[] Spec, String Passphrase, byte[] IV, byte[] Data) throws GeneralSecurityException
    {
        byte[] Password = (Passphrase == null ? "" : Passphrase).getBytes(StandardCharsets.UTF_8);
        int KeyLength = Integer.parseInt(Spec[1]);
        byte[] Key = new byte[0];
        byte[] Block = new byte[0];
        MessageDigest MD5 = MessageDigest.getInstance("MD5");
        while (Key.length < KeyLength)
        {
            MD5.update(Block);
            MD5.update(Password);
            MD5.update(IV, 0, 8);
            Block = MD5.digest();
            Key = SBUtils.SBConcatBuffers(Key, Block);
        }
        String Algorithm = Spec[0].substring(0, Spec[0].indexOf('/'));
        Cipher C = Cipher.getInstance(Spec[0]);
        C.init(Mode, new SecretKeySpec(Arrays.copyOf(Key, KeyLength), Algorithm), new IvParameterSpec(IV));
        return C.doFinal(Data);
    }
}
