/*
 * Holds the DER content bytes of the certificate extension OIDs (each Javadoc gives the dotted
 * form) and converts IP addresses between text and the raw octets that general names carry.
 * IPAddressToOctets sends only literal-looking text to the JDK parser. Both converters answer bad
 * input with an empty value rather than null or an exception, so callers test the length of the
 * result.
 */
package ObnoRix.Base;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Certificate extension OIDs (DER content bytes) and the IP address conversions that general names
 * use.
 */
public final class SBX509Ext
{
    /** 2.5.29.9 */
    public static final TBufferTypeConst SB_CERT_OID_SUBJECT_DIRECTORY_ATTRIBUTES = TBufferTypeConst.assign(new byte[] { (byte) 0x55, (byte) 0x1D, (byte) 0x09 });
    /** 2.5.29.14 */
    public static final TBufferTypeConst SB_CERT_OID_SUBJECT_KEY_IDENTIFIER = TBufferTypeConst.assign(new byte[] { (byte) 0x55, (byte) 0x1D, (byte) 0x0E });
    /** 2.5.29.15 */
    public static final TBufferTypeConst SB_CERT_OID_KEY_USAGE = TBufferTypeConst.assign(new byte[] { (byte) 0x55, (byte) 0x1D, (byte) 0x0F });
    /** 2.5.29.16 */
    public static final TBufferTypeConst SB_CERT_OID_PRIVATE_KEY_USAGE_PERIOD = TBufferTypeConst.assign(new byte[] { (byte) 0x55, (byte) 0x1D, (byte) 0x10 });
    /** 2.5.29.17 */
    public static final TBufferTypeConst SB_CERT_OID_SUBJECT_ALTERNATIVE_NAME = TBufferTypeConst.assign(new byte[] { (byte) 0x55, (byte) 0x1D, (byte) 0x11 });
    /** 2.5.29.18 */
    public static final TBufferTypeConst SB_CERT_OID_ISSUER_ALTERNATIVE_NAME = TBufferTypeConst.assign(new byte[] { (byte) 0x55, (byte) 0x1D, (byte) 0x12 });
    /** 2.5.29.19 */
    public static final TBufferTypeConst SB_CERT_OID_BASIC_CONSTRAINTS = TBufferTypeConst.assign(new byte[] { (byte) 0x55, (byte) 0x1D, (byte) 0x13 });
    /** 2.5.29.30 */
    public static final TBufferTypeConst SB_CERT_OID_NAME_CONSTRAINTS = TBufferTypeConst.assign(new byte[] { (byte) 0x55, (byte) 0x1D, (byte) 0x1E });
    /** 2.5.29.31 */
    public static final TBufferTypeConst SB_CERT_OID_CRL_DISTRIBUTION_POINTS = TBufferTypeConst.assign(new byte[] { (byte) 0x55, (byte) 0x1D, (byte) 0x1F });
    /** 2.5.29.32 */
    public static final TBufferTypeConst SB_CERT_OID_CERTIFICATE_POLICIES = TBufferTypeConst.assign(new byte[] { (byte) 0x55, (byte) 0x1D, (byte) 0x20 });
    /** 2.5.29.33 */
    public static final TBufferTypeConst SB_CERT_OID_POLICY_MAPPINGS = TBufferTypeConst.assign(new byte[] { (byte) 0x55, (byte) 0x1D, (byte) 0x21 });
    /** 2.5.29.35 */
    public static final TBufferTypeConst SB_CERT_OID_AUTHORITY_KEY_IDENTIFIER = TBufferTypeConst.assign(new byte[] { (byte) 0x55, (byte) 0x1D, (byte) 0x23 });
    /** 2.5.29.36 */
    public static final TBufferTypeConst SB_CERT_OID_POLICY_CONSTRAINTS = TBufferTypeConst.assign(new byte[] { (byte) 0x55, (byte) 0x1D, (byte) 0x24 });
    /** 2.5.29.37 */
    public static final TBufferTypeConst SB_CERT_OID_EXTENDED_KEY_USAGE = TBufferTypeConst.assign(new byte[] { (byte) 0x55, (byte) 0x1D, (byte) 0x25 });
    /** 1.3.6.1.5.5.7.1.1 */
    public static final TBufferTypeConst SB_CERT_OID_AUTHORITY_INFORMATION_ACCESS = TBufferTypeConst.assign(new byte[] { (byte) 0x2B, (byte) 0x06, (byte) 0x01, (byte) 0x05, (byte) 0x05, (byte) 0x07, (byte) 0x01, (byte) 0x01 });
    /** 2.16.840.1.113730.1.1 */
    public static final TBufferTypeConst SB_CERT_OID_NETSCAPE_CERT_TYPE = TBufferTypeConst.assign(new byte[] { (byte) 0x60, (byte) 0x86, (byte) 0x48, (byte) 0x01, (byte) 0x86, (byte) 0xF8, (byte) 0x42, (byte) 0x01, (byte) 0x01 });
    /** 2.16.840.1.113730.1.2 */
    public static final TBufferTypeConst SB_CERT_OID_NETSCAPE_BASE_URL = TBufferTypeConst.assign(new byte[] { (byte) 0x60, (byte) 0x86, (byte) 0x48, (byte) 0x01, (byte) 0x86, (byte) 0xF8, (byte) 0x42, (byte) 0x01, (byte) 0x02 });
    /** 2.16.840.1.113730.1.3 */
    public static final TBufferTypeConst SB_CERT_OID_NETSCAPE_REVOKE_URL = TBufferTypeConst.assign(new byte[] { (byte) 0x60, (byte) 0x86, (byte) 0x48, (byte) 0x01, (byte) 0x86, (byte) 0xF8, (byte) 0x42, (byte) 0x01, (byte) 0x03 });
    /** 2.16.840.1.113730.1.4 */
    public static final TBufferTypeConst SB_CERT_OID_NETSCAPE_CA_REVOKE_URL = TBufferTypeConst.assign(new byte[] { (byte) 0x60, (byte) 0x86, (byte) 0x48, (byte) 0x01, (byte) 0x86, (byte) 0xF8, (byte) 0x42, (byte) 0x01, (byte) 0x04 });
    /** 2.16.840.1.113730.1.7 */
    public static final TBufferTypeConst SB_CERT_OID_NETSCAPE_RENEWAL_URL = TBufferTypeConst.assign(new byte[] { (byte) 0x60, (byte) 0x86, (byte) 0x48, (byte) 0x01, (byte) 0x86, (byte) 0xF8, (byte) 0x42, (byte) 0x01, (byte) 0x07 });
    /** 2.16.840.1.113730.1.8 */
    public static final TBufferTypeConst SB_CERT_OID_NETSCAPE_CA_POLICY = TBufferTypeConst.assign(new byte[] { (byte) 0x60, (byte) 0x86, (byte) 0x48, (byte) 0x01, (byte) 0x86, (byte) 0xF8, (byte) 0x42, (byte) 0x01, (byte) 0x08 });
    /** 2.16.840.1.113730.1.12 */
    public static final TBufferTypeConst SB_CERT_OID_NETSCAPE_SERVER_NAME = TBufferTypeConst.assign(new byte[] { (byte) 0x60, (byte) 0x86, (byte) 0x48, (byte) 0x01, (byte) 0x86, (byte) 0xF8, (byte) 0x42, (byte) 0x01, (byte) 0x0C });
    /** 2.16.840.1.113730.1.13 */
    public static final TBufferTypeConst SB_CERT_OID_NETSCAPE_COMMENT = TBufferTypeConst.assign(new byte[] { (byte) 0x60, (byte) 0x86, (byte) 0x48, (byte) 0x01, (byte) 0x86, (byte) 0xF8, (byte) 0x42, (byte) 0x01, (byte) 0x0D });

    /**
     * The octets of an IPv4 or IPv6 address written as text; an empty buffer when the text is not
     * a literal address.
     */
    public static byte[] IPAddressToOctets(String S)
    {
        String Text = S == null ? "" : S.trim();
        // only literal addresses: a name would need a lookup
        if (Text.isEmpty() || !(Text.indexOf(':') >= 0 || Text.matches("[0-9.]+")))
        {
            return new byte[0];
        }
        // getByName on literal text only parses it. An IPv4 literal yields 4 bytes, an IPv6
        // literal 16, and an IPv4-mapped IPv6 literal comes back from the JDK as a 4-byte IPv4
        // address.
        try
        {
            return InetAddress.getByName(Text).getAddress();
        }
        catch (UnknownHostException e)
        {
            // Text that passed the character test but is not a valid literal, such as "1.2.3.4.5",
            // ends here and gives the empty array.
            return new byte[0];
        }
    }

    /** Text form of 4 (IPv4) or 16 (IPv6) address octets; other lengths give an empty string. */
    public static String OctetsToIPAddress(byte[] Octets)
    {
        // Only the two address lengths are accepted. A 5-byte or empty array, or null, gives an
        // empty string, matching the empty result of the other direction.
        if (Octets == null || (Octets.length != 4 && Octets.length != 16))
        {
            // An empty string is the "no address" answer, so a caller can round-trip the empty
            // array of IPAddressToOctets.
            return "";
        }
        // The length check above already excludes the only case that getByAddress rejects.
        try
        {
            return InetAddress.getByAddress(Octets).getHostAddress();
        }
        catch (UnknownHostException e)
        {
            // A failed conversion gives the same empty string as a bad length.
            return "";
        }
    }
}
