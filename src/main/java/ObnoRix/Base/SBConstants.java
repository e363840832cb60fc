/*
 * Maps the library's algorithm identifiers to and from object identifier content octets through
 * four private tables: ciphers, hashes, MACs and MGF1; public-key algorithms; signature
 * algorithms; and PBE schemes. IdByOID and OIDById scan one table row by row, and the first match
 * wins; each public lookup chooses which tables to try and in what order. Object identifier
 * constants are encoded once, at class load, by Oid. NormalizeAlgorithmConstant links the two
 * identifier families by turning a certificate identifier into the provider identifier of its
 * public-key algorithm.
 */
package ObnoRix.Base;

import org.freepascal.rtl.AnsistringClass;

/**
 * Constants shared by the library: encoded object identifiers (the DER content octets, without tag
 * and length), algorithm identifiers and the tables between them, line-break buffers and time-tick
 * units.
 *
 * Algorithm identifiers come in two families. Provider identifiers: symmetric ciphers 0x7001 to
 * 0x70FF, hashes 0x7101 to 0x71FF, PBE schemes 0x7201 to 0x72FF, MACs 0x7301 to 0x73FF, public-key
 * algorithms 0x7401 to 0x74FF, and MGF1 0x0201. Certificate identifiers (small numbers) name the
 * public-key and signature algorithms of certificates and messages: 0 RSA, 1 MD2 with RSA, 2 MD5
 * with RSA, 3 SHA-1 with RSA, 4 DSA, 5 DSA with SHA-1, 6 DH, 7 to 10 SHA-224/256/384/512 with RSA,
 * 11 RSA-PSS, 12 RSA-OAEP, 13 RIPEMD-160 with RSA, 15 ECDSA with SHA-1, 16 ECDSA (recommended
 * hash), 17 to 20 ECDSA with SHA-224/256/384/512, 21 EC public key, 22 ECDSA (specified hash),
 * 23 GOST R 34.10-94, 24 GOST R 34.10-2001, 25 and 26 GOST R 34.11-94 with those. 0x7FFF is unknown.
 */
public final class SBConstants
{
    private SBConstants()
    {
    }

    /**
     * Lies outside every provider range and is not a certificate identifier. Each identifier
     * lookup below returns it when nothing matches, while the object identifier lookups return an
     * empty buffer instead.
     */
    public static final int SB_ALGORITHM_UNKNOWN = 0x7FFF;

    /**
     * Each cipher constant here has a row in AlgorithmTable, so GetOIDByAlgorithm finds its
     * identifier. IsSymmetricKeyAlgorithm also accepts the identity cipher, 0x700A, because it
     * lies in the range.
     */
    public static final int SB_ALGORITHM_CNT_RC4 = 0x7001;
    public static final int SB_ALGORITHM_CNT_DES = 0x7002;
    public static final int SB_ALGORITHM_CNT_3DES = 0x7003;
    public static final int SB_ALGORITHM_CNT_RC2 = 0x7004;
    public static final int SB_ALGORITHM_CNT_AES128 = 0x7005;
    public static final int SB_ALGORITHM_CNT_AES192 = 0x7006;
    public static final int SB_ALGORITHM_CNT_AES256 = 0x7007;
    public static final int SB_ALGORITHM_CNT_IDENTITY = 0x700A;
    public static final int SB_ALGORITHM_CNT_BLOWFISH = 0x7010;
    public static final int SB_ALGORITHM_CNT_CAST128 = 0x7013;
    public static final int SB_ALGORITHM_CNT_CAMELLIA128 = 0x7019;
    public static final int SB_ALGORITHM_CNT_CAMELLIA192 = 0x701A;
    public static final int SB_ALGORITHM_CNT_CAMELLIA256 = 0x701B;
    public static final int SB_ALGORITHM_CNT_GOST_28147_1989 = 0x7023;

    /**
     * Each hash constant has a row in AlgorithmTable. GetHashAlgorithmByOID and
     * GetOIDByHashAlgorithm accept these rows and no others from that table, because of the 0x7101
     * to 0x71FF range check.
     */
    public static final int SB_ALGORITHM_DGST_SHA1 = 0x7101;
    public static final int SB_ALGORITHM_DGST_MD5 = 0x7102;
    public static final int SB_ALGORITHM_DGST_MD2 = 0x7103;
    public static final int SB_ALGORITHM_DGST_SHA256 = 0x7104;
    public static final int SB_ALGORITHM_DGST_SHA384 = 0x7105;
    public static final int SB_ALGORITHM_DGST_SHA512 = 0x7106;
    public static final int SB_ALGORITHM_DGST_SHA224 = 0x7107;
    public static final int SB_ALGORITHM_DGST_RIPEMD160 = 0x7109;
    public static final int SB_ALGORITHM_DGST_GOST_R3411_1994 = 0x710C;

    /**
     * PBE schemes appear only in PBETable, so GetAlgorithmByOID and GetOIDByAlgorithm never see
     * them, and no Is method here covers their range.
     */
    public static final int SB_ALGORITHM_PBE_SHA1_RC4_128 = 0x7201;
    public static final int SB_ALGORITHM_PBE_SHA1_RC4_40 = 0x7202;
    public static final int SB_ALGORITHM_PBE_SHA1_3DES = 0x7203;
    public static final int SB_ALGORITHM_PBE_SHA1_RC2_128 = 0x7204;
    public static final int SB_ALGORITHM_PBE_SHA1_RC2_40 = 0x7205;

    public static final int SB_ALGORITHM_MAC_HMACSHA1 = 0x7301;

    /**
     * No table lists these provider identifiers; the tables key public-key algorithms by
     * certificate identifier, and NormalizeAlgorithmConstant maps those identifiers onto these.
     */
    public static final int SB_ALGORITHM_PK_RSA = 0x7401;
    public static final int SB_ALGORITHM_PK_DSA = 0x7402;
    public static final int SB_ALGORITHM_PK_ELGAMAL = 0x7403;
    public static final int SB_ALGORITHM_PK_GOST_R3410_1994 = 0x7404;
    public static final int SB_ALGORITHM_PK_EC = 0x7405;
    public static final int SB_ALGORITHM_PK_ECDSA = 0x7406;
    public static final int SB_ALGORITHM_PK_DH = 0x7407;
    public static final int SB_ALGORITHM_PK_GOST_R3410_2001 = 0x740A;

    /**
     * Lies below every range the Is methods check, so none of them accepts it, although
     * AlgorithmTable maps it to the MGF1 identifier.
     */
    public static final int SB_CERT_MGF1 = 0x0201;

    /** Ticks are 100-nanosecond units. */
    public static final long TicksPerMS = 10000L;
    /**
     * Each unit builds on the one before: a second is 10,000,000 ticks, an hour 36,000,000,000 and
     * a day 864,000,000,000. From the hour on, the values exceed the int range, which is why these
     * are long.
     */
    public static final long TicksPerSec = 1000L * TicksPerMS;
    public static final long TicksPerMinute = 60L * TicksPerSec;
    public static final long TicksPerHour = 60L * TicksPerMinute;
    public static final long TicksPerDay = 24L * TicksPerHour;

    /**
     * Shared line-break byte sequences, where 13 is CR and 10 is LF: CR LF, CR LF CR LF, LF and LF
     * LF.
     */
    public static final AnsistringClass CRLFByteArray = new AnsistringClass(new byte[] { 13, 10 });
    public static final AnsistringClass CRLFCRLFByteArray = new AnsistringClass(new byte[] { 13, 10, 13, 10 });
    public static final AnsistringClass LFByteArray = new AnsistringClass(new byte[] { 10 });
    public static final AnsistringClass LFLFByteArray = new AnsistringClass(new byte[] { 10, 10 });

    /** The DER content octets of a dotted object identifier. */
    private static TBufferTypeConst Oid(String dotted)
    {
        // String.split takes a regular expression, so the dot must be escaped; an unescaped dot
        // would match every character. The input needs at least two arcs, or reading arcs[1]
        // throws.
        String[] arcs = dotted.split("\\.");
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write(Integer.parseInt(arcs[0]) * 40 + Integer.parseInt(arcs[1]));
        for (int i = 2; i < arcs.length; i++)
        {
            // Parsed as a long so that an arc above the int range can still be encoded.
            long arc = Long.parseLong(arcs[i]);
            // Counts the 7-bit groups the arc needs. For 113549, a shift by 7 gives 887, by 14
            // gives 6 and by 21 gives 0, so three groups; an arc of zero still takes one group.
            int groups = 1;
            while ((arc >>> (7 * groups)) != 0)
            {
                groups++;
            }
            // Writes the groups most significant first and sets the 0x80 continuation bit on every
            // group but the last. 113549 gives 0x86 (6), 0xF7 (119) and 0x0D (13), and "1.2.840"
            // gives 2A 86 48.
            for (int g = groups - 1; g >= 0; g--)
            {
                int b = (int) ((arc >>> (7 * g)) & 0x7F);
                out.write(g > 0 ? (b | 0x80) : b);
            }
        }
        // Only content octets are produced; SBASN1.WriteOID adds tag 6 and the length when the
        // value is written out.
        return TBufferTypeConst.assign(out.toByteArray());
    }

    /** A library-internal identifier: a name with no registered object identifier. */
    private static TBufferTypeConst Internal(String name)
    {
        // The name's ASCII text is stored as it is, not encoded as an object identifier, so such a
        // constant matches a buffer that holds the same text.
        return TBufferTypeConst.assign(name.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
    }

    /**
     * Static fields are initialised in textual order, so these constants and the Internal ones
     * must stay above the tables that list them; a table placed earlier would capture nulls.
     */
    public static final TBufferTypeConst SB_CERT_OID_COMMON_NAME = Oid("2.5.4.3");
    public static final TBufferTypeConst SB_CERT_OID_SURNAME = Oid("2.5.4.4");
    public static final TBufferTypeConst SB_CERT_OID_SERIAL_NUMBER = Oid("2.5.4.5");
    public static final TBufferTypeConst SB_CERT_OID_COUNTRY = Oid("2.5.4.6");
    public static final TBufferTypeConst SB_CERT_OID_LOCALITY = Oid("2.5.4.7");
    public static final TBufferTypeConst SB_CERT_OID_STATE_OR_PROVINCE = Oid("2.5.4.8");
    public static final TBufferTypeConst SB_CERT_OID_ORGANIZATION = Oid("2.5.4.10");
    public static final TBufferTypeConst SB_CERT_OID_ORGANIZATION_UNIT = Oid("2.5.4.11");
    public static final TBufferTypeConst SB_CERT_OID_TITLE = Oid("2.5.4.12");
    public static final TBufferTypeConst SB_CERT_OID_NAME = Oid("2.5.4.41");
    public static final TBufferTypeConst SB_CERT_OID_GIVEN_NAME = Oid("2.5.4.42");
    public static final TBufferTypeConst SB_CERT_OID_INITIALS = Oid("2.5.4.43");
    public static final TBufferTypeConst SB_CERT_OID_EMAIL = Oid("1.2.840.113549.1.9.1");
    public static final TBufferTypeConst SB_CERT_OID_PERMANENT_IDENTIFIER = Oid("1.3.6.1.5.5.7.8.3");
    public static final TBufferTypeConst SB_OID_RC4 = Oid("1.2.840.113549.3.4");
    public static final TBufferTypeConst SB_OID_DES_CBC = Oid("1.3.14.3.2.7");
    public static final TBufferTypeConst SB_OID_DES_EDE3_CBC = Oid("1.2.840.113549.3.7");
    public static final TBufferTypeConst SB_OID_RC2_CBC = Oid("1.2.840.113549.3.2");
    public static final TBufferTypeConst SB_OID_AES128_CBC = Oid("2.16.840.1.101.3.4.1.2");
    public static final TBufferTypeConst SB_OID_AES192_CBC = Oid("2.16.840.1.101.3.4.1.22");
    public static final TBufferTypeConst SB_OID_AES256_CBC = Oid("2.16.840.1.101.3.4.1.42");
    public static final TBufferTypeConst SB_OID_BLOWFISH_CBC = Oid("1.3.6.1.4.1.3029.1.2");
    public static final TBufferTypeConst SB_OID_CAST5_CBC = Oid("1.2.840.113533.7.66.10");
    public static final TBufferTypeConst SB_OID_CAMELLIA128_CBC = Oid("1.2.392.200011.61.1.1.1.2");
    public static final TBufferTypeConst SB_OID_CAMELLIA192_CBC = Oid("1.2.392.200011.61.1.1.1.3");
    public static final TBufferTypeConst SB_OID_CAMELLIA256_CBC = Oid("1.2.392.200011.61.1.1.1.4");
    public static final TBufferTypeConst SB_OID_GOST_28147_1989 = Oid("1.2.643.2.2.21");
    public static final TBufferTypeConst SB_OID_MD2 = Oid("1.2.840.113549.2.2");
    public static final TBufferTypeConst SB_OID_MD5 = Oid("1.2.840.113549.2.5");
    public static final TBufferTypeConst SB_OID_SHA1 = Oid("1.3.14.3.2.26");
    public static final TBufferTypeConst SB_OID_SHA224 = Oid("2.16.840.1.101.3.4.2.4");
    public static final TBufferTypeConst SB_OID_SHA256 = Oid("2.16.840.1.101.3.4.2.1");
    public static final TBufferTypeConst SB_OID_SHA384 = Oid("2.16.840.1.101.3.4.2.2");
    public static final TBufferTypeConst SB_OID_SHA512 = Oid("2.16.840.1.101.3.4.2.3");
    public static final TBufferTypeConst SB_OID_RIPEMD160 = Oid("1.3.36.3.2.1");
    public static final TBufferTypeConst SB_OID_GOST_R3411_1994 = Oid("1.2.643.2.2.9");
    public static final TBufferTypeConst SB_OID_RSA_HMACSHA1 = Oid("1.2.840.113549.2.7");
    public static final TBufferTypeConst SB_OID_MGF1 = Oid("1.2.840.113549.1.1.8");
    public static final TBufferTypeConst SB_OID_OAEP_SRC_SPECIFIED = Oid("1.2.840.113549.1.1.9");
    public static final TBufferTypeConst SB_OID_RSAENCRYPTION = Oid("1.2.840.113549.1.1.1");
    public static final TBufferTypeConst SB_OID_EA_RSA = Oid("2.5.8.1.1");
    public static final TBufferTypeConst SB_OID_MD2_RSAENCRYPTION = Oid("1.2.840.113549.1.1.2");
    public static final TBufferTypeConst SB_OID_MD5_RSAENCRYPTION = Oid("1.2.840.113549.1.1.4");
    public static final TBufferTypeConst SB_OID_SHA1_RSAENCRYPTION = Oid("1.2.840.113549.1.1.5");
    /**
     * These two constants hold the same encoding. SigTable lists both under identifier 3, so
     * lookups in either direction give the same answer, and GetOIDBySigAlgorithm(3) writes the
     * 1.2.840.113549.1.1.5 constant listed first.
     */
    public static final TBufferTypeConst SB_OID_SHA1_RSAENCRYPTION2 = Oid("1.3.14.3.2.29");
    public static final TBufferTypeConst SB_OID_SHA1_RSA = Oid("1.3.14.3.2.29");
    public static final TBufferTypeConst SB_OID_SHA224_RSAENCRYPTION = Oid("1.2.840.113549.1.1.14");
    public static final TBufferTypeConst SB_OID_SHA256_RSAENCRYPTION = Oid("1.2.840.113549.1.1.11");
    public static final TBufferTypeConst SB_OID_SHA384_RSAENCRYPTION = Oid("1.2.840.113549.1.1.12");
    public static final TBufferTypeConst SB_OID_SHA512_RSAENCRYPTION = Oid("1.2.840.113549.1.1.13");
    public static final TBufferTypeConst SB_OID_RSAOAEP = Oid("1.2.840.113549.1.1.7");
    public static final TBufferTypeConst SB_OID_RSAPSS = Oid("1.2.840.113549.1.1.10");
    public static final TBufferTypeConst SB_OID_RSASIGNATURE_RIPEMD160 = Oid("1.3.36.3.3.1.2");
    public static final TBufferTypeConst SB_OID_RSASIGNATURE_RIPEMD160_ISO9796 = Oid("1.3.36.3.4.3.2.2");
    public static final TBufferTypeConst SB_OID_DSA = Oid("1.2.840.10040.4.1");
    public static final TBufferTypeConst SB_OID_DSA_ALT = Oid("1.3.14.3.2.12");
    public static final TBufferTypeConst SB_OID_DSA_SHA1 = Oid("1.2.840.10040.4.3");
    public static final TBufferTypeConst SB_OID_DSA_SHA1_ALT = Oid("1.3.14.3.2.27");
    public static final TBufferTypeConst SB_OID_DH = Oid("1.2.840.10046.2.1");
    public static final TBufferTypeConst SB_OID_EC_KEY = Oid("1.2.840.10045.2.1");
    public static final TBufferTypeConst SB_OID_ECDSA_SHA1 = Oid("1.2.840.10045.4.1");
    public static final TBufferTypeConst SB_OID_ECDSA_RECOMMENDED = Oid("1.2.840.10045.4.2");
    /**
     * The bare ECDSA-with-specified-hash arc. The four SHA-2 ECDSA identifiers that follow extend
     * it by one arc, so their encodings begin with its bytes.
     */
    public static final TBufferTypeConst SB_OID_ECDSA_SPECIFIED = Oid("1.2.840.10045.4.3");
    public static final TBufferTypeConst SB_OID_ECDSA_SHA224 = Oid("1.2.840.10045.4.3.1");
    public static final TBufferTypeConst SB_OID_ECDSA_SHA256 = Oid("1.2.840.10045.4.3.2");
    public static final TBufferTypeConst SB_OID_ECDSA_SHA384 = Oid("1.2.840.10045.4.3.3");
    public static final TBufferTypeConst SB_OID_ECDSA_SHA512 = Oid("1.2.840.10045.4.3.4");
    public static final TBufferTypeConst SB_OID_FLD_TYPE_FP = Oid("1.2.840.10045.1.1");
    public static final TBufferTypeConst SB_OID_FLD_TYPE_F2M = Oid("1.2.840.10045.1.2");
    public static final TBufferTypeConst SB_OID_FLD_BASIS_N = Oid("1.2.840.10045.1.2.3.1");
    public static final TBufferTypeConst SB_OID_FLD_BASIS_T = Oid("1.2.840.10045.1.2.3.2");
    public static final TBufferTypeConst SB_OID_FLD_BASIS_P = Oid("1.2.840.10045.1.2.3.3");
    public static final TBufferTypeConst SB_OID_GOST_R3410_1994 = Oid("1.2.643.2.2.20");
    public static final TBufferTypeConst SB_OID_GOST_R3410_2001 = Oid("1.2.643.2.2.19");
    public static final TBufferTypeConst SB_OID_GOST_R3411_1994_WITH_GOST_R3410_1994 = Oid("1.2.643.2.2.4");
    public static final TBufferTypeConst SB_OID_GOST_R3411_1994_WITH_GOST_R3410_2001 = Oid("1.2.643.2.2.3");
    public static final TBufferTypeConst SB_OID_GOST_R3411_1994_PARAM_CP = Oid("1.2.643.2.2.30.1");
    public static final TBufferTypeConst SB_OID_GOST_28147_1989_PARAM_CP_TEST = Oid("1.2.643.2.2.31.0");
    public static final TBufferTypeConst SB_OID_GOST_28147_1989_PARAM_CP_A = Oid("1.2.643.2.2.31.1");
    public static final TBufferTypeConst SB_OID_GOST_28147_1989_PARAM_CP_B = Oid("1.2.643.2.2.31.2");
    public static final TBufferTypeConst SB_OID_GOST_28147_1989_PARAM_CP_C = Oid("1.2.643.2.2.31.3");
    public static final TBufferTypeConst SB_OID_GOST_28147_1989_PARAM_CP_D = Oid("1.2.643.2.2.31.4");
    public static final TBufferTypeConst SB_OID_GOST_R3410_1994_PARAM_CP_TEST = Oid("1.2.643.2.2.32.0");
    public static final TBufferTypeConst SB_OID_GOST_R3410_1994_PARAM_CP_A = Oid("1.2.643.2.2.32.2");
    public static final TBufferTypeConst SB_OID_GOST_R3410_1994_PARAM_CP_B = Oid("1.2.643.2.2.32.3");
    public static final TBufferTypeConst SB_OID_GOST_R3410_1994_PARAM_CP_C = Oid("1.2.643.2.2.32.4");
    public static final TBufferTypeConst SB_OID_GOST_R3410_1994_PARAM_CP_D = Oid("1.2.643.2.2.32.5");
    public static final TBufferTypeConst SB_OID_GOST_R3410_1994_PARAM_CP_XCHA = Oid("1.2.643.2.2.33.1");
    public static final TBufferTypeConst SB_OID_GOST_R3410_1994_PARAM_CP_XCHB = Oid("1.2.643.2.2.33.2");
    public static final TBufferTypeConst SB_OID_GOST_R3410_1994_PARAM_CP_XCHC = Oid("1.2.643.2.2.33.3");
    public static final TBufferTypeConst SB_OID_EC_GOST_CP_TEST = Oid("1.2.643.2.2.35.0");
    public static final TBufferTypeConst SB_OID_EC_GOST_CP_A = Oid("1.2.643.2.2.35.1");
    public static final TBufferTypeConst SB_OID_EC_GOST_CP_B = Oid("1.2.643.2.2.35.2");
    public static final TBufferTypeConst SB_OID_EC_GOST_CP_C = Oid("1.2.643.2.2.35.3");
    public static final TBufferTypeConst SB_OID_EC_GOST_CP_XCHA = Oid("1.2.643.2.2.36.0");
    public static final TBufferTypeConst SB_OID_EC_GOST_CP_XCHB = Oid("1.2.643.2.2.36.1");
    public static final TBufferTypeConst SB_OID_PBKDF2 = Oid("1.2.840.113549.1.5.12");
    public static final TBufferTypeConst SB_OID_PKCS7_DATA = Oid("1.2.840.113549.1.7.1");
    public static final TBufferTypeConst SB_OID_CONTENT_TYPE = Oid("1.2.840.113549.1.9.3");
    public static final TBufferTypeConst SB_OID_MESSAGE_DIGEST = Oid("1.2.840.113549.1.9.4");
    public static final TBufferTypeConst SB_OID_SIGNING_TIME = Oid("1.2.840.113549.1.9.5");
    public static final TBufferTypeConst SB_OID_COUNTER_SIGNATURE = Oid("1.2.840.113549.1.9.6");
    public static final TBufferTypeConst SB_OID_TIMESTAMP_TOKEN = Oid("1.2.840.113549.1.9.16.2.14");
    public static final TBufferTypeConst SB_OID_SERVER_AUTH = Oid("1.3.6.1.5.5.7.3.1");
    public static final TBufferTypeConst SB_OID_CLIENT_AUTH = Oid("1.3.6.1.5.5.7.3.2");
    public static final TBufferTypeConst SB_OID_CODE_SIGNING = Oid("1.3.6.1.5.5.7.3.3");
    public static final TBufferTypeConst SB_OID_EMAIL_PROT = Oid("1.3.6.1.5.5.7.3.4");
    public static final TBufferTypeConst SB_OID_TIME_STAMPING = Oid("1.3.6.1.5.5.7.3.8");
    public static final TBufferTypeConst SB_OID_OCSP_SIGNING = Oid("1.3.6.1.5.5.7.3.9");
    public static final TBufferTypeConst SB_OID_QT_CPS = Oid("1.3.6.1.5.5.7.2.1");
    public static final TBufferTypeConst SB_OID_QT_UNOTICE = Oid("1.3.6.1.5.5.7.2.2");
    public static final TBufferTypeConst SB_OID_ACCESS_METHOD_OCSP = Oid("1.3.6.1.5.5.7.48.1");
    public static final TBufferTypeConst SB_OID_ACCESS_METHOD_CAISSUER = Oid("1.3.6.1.5.5.7.48.2");
    public static final TBufferTypeConst SB_OID_PBE_SHA1_RC4_128 = Oid("1.2.840.113549.1.12.1.1");
    public static final TBufferTypeConst SB_OID_PBE_SHA1_RC4_40 = Oid("1.2.840.113549.1.12.1.2");
    public static final TBufferTypeConst SB_OID_PBE_SHA1_3DES = Oid("1.2.840.113549.1.12.1.3");
    public static final TBufferTypeConst SB_OID_PBE_SHA1_RC2_128 = Oid("1.2.840.113549.1.12.1.5");
    public static final TBufferTypeConst SB_OID_PBE_SHA1_RC2_40 = Oid("1.2.840.113549.1.12.1.6");

    /** The identity (no-op) cipher. */
    public static final TBufferTypeConst SB_OID_IDENTITY = Internal("identity");
    /** The SSL 3 hash pair (MD5 and SHA-1 together), as signed in SSL 3 and TLS 1.0/1.1. */
    public static final TBufferTypeConst SB_OID_SSL3 = Internal("ssl3-md5-sha1");
    /** An elliptic-curve field given by its own parameters rather than a named type. */
    public static final TBufferTypeConst SB_OID_FLD_CUSTOM = Internal("custom-field");

    /** Symmetric ciphers, hashes, MACs and MGF1: provider identifier and object identifier. */
    private static final Object[][] AlgorithmTable = {
        { SB_ALGORITHM_CNT_RC4, SB_OID_RC4 },
        { SB_ALGORITHM_CNT_DES, SB_OID_DES_CBC },
        { SB_ALGORITHM_CNT_3DES, SB_OID_DES_EDE3_CBC },
        { SB_ALGORITHM_CNT_RC2, SB_OID_RC2_CBC },
        { SB_ALGORITHM_CNT_AES128, SB_OID_AES128_CBC },
        { SB_ALGORITHM_CNT_AES192, SB_OID_AES192_CBC },
        { SB_ALGORITHM_CNT_AES256, SB_OID_AES256_CBC },
        { SB_ALGORITHM_CNT_IDENTITY, SB_OID_IDENTITY },
        { SB_ALGORITHM_CNT_BLOWFISH, SB_OID_BLOWFISH_CBC },
        { SB_ALGORITHM_CNT_CAST128, SB_OID_CAST5_CBC },
        { SB_ALGORITHM_CNT_CAMELLIA128, SB_OID_CAMELLIA128_CBC },
        { SB_ALGORITHM_CNT_CAMELLIA192, SB_OID_CAMELLIA192_CBC },
        { SB_ALGORITHM_CNT_CAMELLIA256, SB_OID_CAMELLIA256_CBC },
        { SB_ALGORITHM_CNT_GOST_28147_1989, SB_OID_GOST_28147_1989 },
        { SB_ALGORITHM_DGST_SHA1, SB_OID_SHA1 },
        { SB_ALGORITHM_DGST_MD5, SB_OID_MD5 },
        { SB_ALGORITHM_DGST_MD2, SB_OID_MD2 },
        { SB_ALGORITHM_DGST_SHA256, SB_OID_SHA256 },
        { SB_ALGORITHM_DGST_SHA384, SB_OID_SHA384 },
        { SB_ALGORITHM_DGST_SHA512, SB_OID_SHA512 },
        { SB_ALGORITHM_DGST_SHA224, SB_OID_SHA224 },
        { SB_ALGORITHM_DGST_RIPEMD160, SB_OID_RIPEMD160 },
        { SB_ALGORITHM_DGST_GOST_R3411_1994, SB_OID_GOST_R3411_1994 },
        { SB_ALGORITHM_MAC_HMACSHA1, SB_OID_RSA_HMACSHA1 },
        { SB_CERT_MGF1, SB_OID_MGF1 },
    };

    /** Public-key algorithms: certificate identifier and object identifier (first one is written). */
    private static final Object[][] PKTable = {
        { 0, SB_OID_RSAENCRYPTION },
        { 0, SB_OID_EA_RSA },
        { 4, SB_OID_DSA },
        { 4, SB_OID_DSA_ALT },
        { 6, SB_OID_DH },
        { 12, SB_OID_RSAOAEP },
        { 21, SB_OID_EC_KEY },
        { 23, SB_OID_GOST_R3410_1994 },
        { 24, SB_OID_GOST_R3410_2001 },
    };

    /** Signature algorithms: certificate identifier, object identifier, hash, public-key family. */
    private static final Object[][] SigTable = {
        { 1, SB_OID_MD2_RSAENCRYPTION, SB_ALGORITHM_DGST_MD2, 0 },
        { 2, SB_OID_MD5_RSAENCRYPTION, SB_ALGORITHM_DGST_MD5, 0 },
        { 3, SB_OID_SHA1_RSAENCRYPTION, SB_ALGORITHM_DGST_SHA1, 0 },
        { 3, SB_OID_SHA1_RSAENCRYPTION2, SB_ALGORITHM_DGST_SHA1, 0 },
        { 3, SB_OID_SHA1_RSA, SB_ALGORITHM_DGST_SHA1, 0 },
        { 5, SB_OID_DSA_SHA1, SB_ALGORITHM_DGST_SHA1, 4 },
        { 5, SB_OID_DSA_SHA1_ALT, SB_ALGORITHM_DGST_SHA1, 4 },
        { 7, SB_OID_SHA224_RSAENCRYPTION, SB_ALGORITHM_DGST_SHA224, 0 },
        { 8, SB_OID_SHA256_RSAENCRYPTION, SB_ALGORITHM_DGST_SHA256, 0 },
        { 9, SB_OID_SHA384_RSAENCRYPTION, SB_ALGORITHM_DGST_SHA384, 0 },
        { 10, SB_OID_SHA512_RSAENCRYPTION, SB_ALGORITHM_DGST_SHA512, 0 },
        { 11, SB_OID_RSAPSS, SB_ALGORITHM_UNKNOWN, 0 },
        { 13, SB_OID_RSASIGNATURE_RIPEMD160, SB_ALGORITHM_DGST_RIPEMD160, 0 },
        { 15, SB_OID_ECDSA_SHA1, SB_ALGORITHM_DGST_SHA1, 21 },
        { 16, SB_OID_ECDSA_RECOMMENDED, SB_ALGORITHM_UNKNOWN, 21 },
        { 17, SB_OID_ECDSA_SHA224, SB_ALGORITHM_DGST_SHA224, 21 },
        { 18, SB_OID_ECDSA_SHA256, SB_ALGORITHM_DGST_SHA256, 21 },
        { 19, SB_OID_ECDSA_SHA384, SB_ALGORITHM_DGST_SHA384, 21 },
        { 20, SB_OID_ECDSA_SHA512, SB_ALGORITHM_DGST_SHA512, 21 },
        { 22, SB_OID_ECDSA_SPECIFIED, SB_ALGORITHM_UNKNOWN, 21 },
        { 25, SB_OID_GOST_R3411_1994_WITH_GOST_R3410_1994, SB_ALGORITHM_DGST_GOST_R3411_1994, 23 },
        { 26, SB_OID_GOST_R3411_1994_WITH_GOST_R3410_2001, SB_ALGORITHM_DGST_GOST_R3411_1994, 24 },
    };

    /** PKCS #12 password-based encryption schemes. */
    private static final Object[][] PBETable = {
        { SB_ALGORITHM_PBE_SHA1_RC4_128, SB_OID_PBE_SHA1_RC4_128 },
        { SB_ALGORITHM_PBE_SHA1_RC4_40, SB_OID_PBE_SHA1_RC4_40 },
        { SB_ALGORITHM_PBE_SHA1_3DES, SB_OID_PBE_SHA1_3DES },
        { SB_ALGORITHM_PBE_SHA1_RC2_128, SB_OID_PBE_SHA1_RC2_128 },
        { SB_ALGORITHM_PBE_SHA1_RC2_40, SB_OID_PBE_SHA1_RC2_40 },
    };

    /**
     * Scans the rows in order and returns column 0 of the first row whose stored identifier
     * SBUtils.CompareContent accepts against OID; if no row matches, it returns 0x7FFF.
     */
    private static int IdByOID(Object[][] table, byte[] OID)
    {
        for (Object[] row : table)
        {
            if (SBUtils.CompareContent(OID, TBufferTypeConst.assign((TBufferTypeConst) row[1])))
            {
                return (Integer) row[0];
            }
        }
        return SB_ALGORITHM_UNKNOWN;
    }

    /** The first object identifier listed for the identifier, or an empty buffer. */
    private static byte[] OIDById(Object[][] table, int id)
    {
        // The first matching row wins, so an identifier with several rows writes the one listed
        // first: 0 gives rsaEncryption rather than 2.5.8.1.1, and 4 gives 1.2.840.10040.4.1.
        for (Object[] row : table)
        {
            // id is a primitive int, so the Integer is unboxed and compared by value, not by
            // reference.
            if ((Integer) row[0] == id)
            {
                return TBufferTypeConst.assign((TBufferTypeConst) row[1]);
            }
        }
        // An empty buffer signals "not found"; GetOIDByAlgorithm tests for length zero before
        // trying the next table.
        return SBUtils.EmptyBuffer();
    }

    public static boolean IsSymmetricKeyAlgorithm(int Algorithm)
    {
        // Only the bounds are checked, so any value in the range passes: 0x7008 is accepted even
        // though no constant names it.
        return Algorithm >= 0x7001 && Algorithm <= 0x70FF;
    }

    public static boolean IsHashAlgorithm(int Algorithm)
    {
        // The hash lookups use this as a filter; 0x7FFF fails it, so an unknown result stays
        // unknown.
        return Algorithm >= 0x7101 && Algorithm <= 0x71FF;
    }

    public static boolean IsMACAlgorithm(int Algorithm)
    {
        return Algorithm >= 0x7301 && Algorithm <= 0x73FF;
    }

    public static boolean IsPublicKeyAlgorithm(int Algorithm)
    {
        // True for the provider public-key identifiers 0x7401 to 0x74FF and false for certificate
        // identifiers such as 0 (RSA) or 21 (EC key).
        return Algorithm >= 0x7401 && Algorithm <= 0x74FF;
    }

    /**
     * Maps a certificate public-key or signature identifier to the provider identifier of its
     * public-key algorithm (for example 3, SHA-1 with RSA, to 0x7401); other values are returned
     * as they are.
     */
    public static int NormalizeAlgorithmConstant(int Value)
    {
        // Certificate identifiers sit far below 0x7001, so the default case passes provider
        // identifiers, 0x7FFF and unlisted values through unchanged; 14, for example, is returned
        // as 14. As examples of mapping, 17 (ECDSA with SHA-224) gives 0x7406 and 21 (EC key)
        // gives 0x7405.
        switch (Value)
        {
            // RSA-PSS (11) and RSA-OAEP (12) also count as RSA.
            case 0: case 1: case 2: case 3: case 7: case 8: case 9: case 10: case 11: case 12: case 13:
                return SB_ALGORITHM_PK_RSA;
            case 4: case 5:
                return SB_ALGORITHM_PK_DSA;
            case 6:
                return SB_ALGORITHM_PK_DH;
            // 21 is the EC public key itself, so it maps to the EC family, while the ECDSA
            // signatures below map to ECDSA.
            case 21:
                return SB_ALGORITHM_PK_EC;
            case 15: case 16: case 17: case 18: case 19: case 20: case 22:
                return SB_ALGORITHM_PK_ECDSA;
            // Each GOST signature follows its public-key algorithm: 25 goes with the 1994 key and
            // 26 with the 2001 key.
            case 23: case 25:
                return SB_ALGORITHM_PK_GOST_R3410_1994;
            case 24: case 26:
                return SB_ALGORITHM_PK_GOST_R3410_2001;
            default:
                return Value;
        }
    }

    /**
     * The identifier of any algorithm by its object identifier: ciphers, hashes, MACs and MGF1 by
     * provider identifier; public-key and signature algorithms by certificate identifier, or by
     * the provider identifier of their public-key algorithm when UseCryptoProvConstants is set.
     */
    public static int GetAlgorithmByOID(byte[] OID, boolean UseCryptoProvConstants)
    {
        // AlgorithmTable is searched first. A match there is already a provider identifier, so
        // UseCryptoProvConstants is not applied to it.
        int result = IdByOID(AlgorithmTable, OID);
        if (result == SB_ALGORITHM_UNKNOWN)
        {
            // Public-key rows are searched before signature rows, and the two tables use disjoint
            // identifiers. For example, SB_OID_RSAOAEP gives 12, or 0x7401 when normalised, and
            // SB_OID_ECDSA_SHA256 gives 18, or 0x7406.
            result = IdByOID(PKTable, OID);
            if (result == SB_ALGORITHM_UNKNOWN)
            {
                result = IdByOID(SigTable, OID);
            }
            // Normalising is skipped for 0x7FFF, which it would return unchanged anyway.
            if (result != SB_ALGORITHM_UNKNOWN && UseCryptoProvConstants)
            {
                result = NormalizeAlgorithmConstant(result);
            }
        }
        return result;
    }

    /** The object identifier of any algorithm identifier of either family, or an empty buffer. */
    public static byte[] GetOIDByAlgorithm(int Algorithm)
    {
        // Tables are tried in this order: ciphers, hashes and MACs first, then signatures, then
        // public keys. Because their identifier sets are disjoint, the order does not change which
        // row matches.
        byte[] result = OIDById(AlgorithmTable, Algorithm);
        if (result.length == 0)
        {
            result = OIDById(SigTable, Algorithm);
        }
        if (result.length == 0)
        {
            result = OIDById(PKTable, Algorithm);
        }
        // Provider public-key identifiers have no table rows, so they reach this switch. 0x7406
        // (ECDSA) shares the EC key identifier with 0x7405, and 0x7403 (ElGamal) or any other
        // unlisted value keeps the empty buffer.
        if (result.length == 0)
        {
            switch (Algorithm)
            {
                case SB_ALGORITHM_PK_RSA:
                    result = TBufferTypeConst.assign(SB_OID_RSAENCRYPTION);
                    break;
                case SB_ALGORITHM_PK_DSA:
                    result = TBufferTypeConst.assign(SB_OID_DSA);
                    break;
                case SB_ALGORITHM_PK_DH:
                    result = TBufferTypeConst.assign(SB_OID_DH);
                    break;
                case SB_ALGORITHM_PK_EC:
                case SB_ALGORITHM_PK_ECDSA:
                    result = TBufferTypeConst.assign(SB_OID_EC_KEY);
                    break;
                case SB_ALGORITHM_PK_GOST_R3410_1994:
                    result = TBufferTypeConst.assign(SB_OID_GOST_R3410_1994);
                    break;
                case SB_ALGORITHM_PK_GOST_R3410_2001:
                    result = TBufferTypeConst.assign(SB_OID_GOST_R3410_2001);
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    public static int GetHashAlgorithmByOID(byte[] OID)
    {
        // Searches AlgorithmTable and keeps the answer only if it is a hash: SB_OID_AES128_CBC
        // finds 0x7005 there, which the range check turns into 0x7FFF.
        int result = IdByOID(AlgorithmTable, OID);
        return IsHashAlgorithm(result) ? result : SB_ALGORITHM_UNKNOWN;
    }

    public static byte[] GetOIDByHashAlgorithm(int Algorithm)
    {
        // A non-hash identifier gives an empty buffer even when AlgorithmTable holds it, as with
        // 0x7001 for RC4.
        return IsHashAlgorithm(Algorithm) ? OIDById(AlgorithmTable, Algorithm) : SBUtils.EmptyBuffer();
    }

    public static int GetPKAlgorithmByOID(byte[] OID)
    {
        // Returns certificate identifiers without normalising them. RSA comes back as 0, so only
        // 0x7FFF means "not found".
        return IdByOID(PKTable, OID);
    }

    public static byte[] GetOIDByPKAlgorithm(int Algorithm)
    {
        // Expects a certificate identifier: 0x7401 gives an empty buffer, because the table holds
        // 0 for RSA.
        return OIDById(PKTable, Algorithm);
    }

    public static int GetSigAlgorithmByOID(byte[] OID)
    {
        // Returns the certificate identifier of the signature; both SHA-1 with RSA encodings map
        // to 3.
        return IdByOID(SigTable, OID);
    }

    public static byte[] GetOIDBySigAlgorithm(int Algorithm)
    {
        return OIDById(SigTable, Algorithm);
    }

    public static int GetPBEAlgorithmByOID(byte[] OID)
    {
        // Searches PBETable alone and returns one of 0x7201 to 0x7205, or 0x7FFF.
        return IdByOID(PBETable, OID);
    }

    public static byte[] GetOIDByPBEAlgorithm(int Algorithm)
    {
        return OIDById(PBETable, Algorithm);
    }

    /** The hash of a signature algorithm (certificate identifier), or 0x7FFF where it has none fixed. */
    public static int GetHashAlgorithmBySigAlgorithm(int Algorithm)
    {
        // Reads column 2 of the first row with that identifier: 8 gives 0x7104 (SHA-256). The rows
        // for 11, 16 and 22 hold 0x7FFF, and an identifier with no row, such as 0 or any provider
        // identifier, also gives 0x7FFF.
        for (Object[] row : SigTable)
        {
            if ((Integer) row[0] == Algorithm)
            {
                return (Integer) row[2];
            }
        }
        return SB_ALGORITHM_UNKNOWN;
    }

    /**
     * The signature algorithm that signs with the given public-key algorithm (certificate or
     * provider identifier) over the given hash, or 0x7FFF where there is none.
     */
    public static int GetSigAlgorithmByHashAlgorithm(int BasePKAlg, int HashAlg)
    {
        // The caller may pass either identifier family, because both sides are normalised to
        // provider identifiers before comparing. Passing 0 or 0x7401 for RSA together with 0x7101
        // finds row 3 first.
        int family = NormalizeAlgorithmConstant(BasePKAlg);
        for (Object[] row : SigTable)
        {
            // The family column holds the certificate identifiers 0, 4, 21, 23 and 24, which
            // normalise to RSA, DSA, EC, GOST 1994 and GOST 2001.
            int rowFamily = NormalizeAlgorithmConstant((Integer) row[3]);
            // The ECDSA clause is needed because ECDSA inputs (0x7406, or signature identifiers 15
            // to 20 and 22) normalise to 0x7406, while the rows' EC family normalises to 0x7405;
            // for example, 0x7406 with 0x7104 gives 18. Excluding 0x7FFF keeps the rows without a
            // fixed hash (11, 16 and 22) from ever being returned.
            if ((rowFamily == family || (family == SB_ALGORITHM_PK_ECDSA && rowFamily == SB_ALGORITHM_PK_EC))
                    && (Integer) row[2] == HashAlg && HashAlg != SB_ALGORITHM_UNKNOWN)
            {
                return (Integer) row[0];
            }
        }
        return SB_ALGORITHM_UNKNOWN;
    }
}
