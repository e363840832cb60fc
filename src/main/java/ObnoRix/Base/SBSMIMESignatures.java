/*
 * Holds the DER content octets of object identifiers used in S/MIME signed attributes and
 * capability lists, each wrapped as a constant buffer.
 */
package ObnoRix.Base;

/**
 * OIDs (DER content bytes) of the S/MIME signed attributes and capability ciphers.
 */
public final class SBSMIMESignatures
{
    /** 1.2.840.113549.1.9.3 */
    public static final TBufferTypeConst OID_CONTENT_TYPE = Pkcs9Oid(3);
    /** 1.2.840.113549.1.9.4 */
    public static final TBufferTypeConst OID_MESSAGE_DIGEST = Pkcs9Oid(4);
    /** 1.2.840.113549.1.9.5 */
    public static final TBufferTypeConst OID_SIGNING_TIME = Pkcs9Oid(5);
    /** 1.2.840.113549.1.9.15 */
    public static final TBufferTypeConst OID_SMIME_CAPABILITIES = Pkcs9Oid(15);
    /** 1.3.14.3.2.7 */
    public static final TBufferTypeConst OID_DES_CBC = TBufferTypeConst.assign(new byte[] { 0x2B, 0x0E, 3, 2, 7 });
    /** 1.2.840.113549.3.7 */
    public static final TBufferTypeConst OID_DES_EDE3_CBC = TBufferTypeConst.assign(new byte[] { 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 3, 7 });
    /** 1.2.840.113549.3.2 */
    public static final TBufferTypeConst OID_RC2_CBC = TBufferTypeConst.assign(new byte[] { 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 3, 2 });

    /**
     * The PKCS #9 attributes share the arc 1.2.840.113549.1.9 and differ only in the last arc,
     * written here as one byte. That is valid only for values below 128, such as 3, 4, 5 and 15.
     * For 15 the encoding ends 1, 9, 15.
     */
    private static TBufferTypeConst Pkcs9Oid(int Last)
    {
        return TBufferTypeConst.assign(new byte[] { 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 1, 9, (byte) Last });
    }
}
