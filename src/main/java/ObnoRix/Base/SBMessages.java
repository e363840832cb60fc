package ObnoRix.Base;

/**
 * Helpers of the message processors: matching certificates to CMS issuer IDs, and the RC2
 * parameter version tables (RFC 2268).
 */
public final class SBMessages
{
    /** RC2 parameter version to effective key bits: the table SBCryptoProvUtils holds. */
    static final byte[] RC2Identifiers2KeyLength = SBCryptoProvUtils.RC2Identifiers2KeyLength;

    /** Effective key bits to RC2 parameter version: the inverse of RC2Identifiers2KeyLength. */
    static final byte[] RC2KeyLength2Identifiers = new byte[256];

    static
    {
        for (int i = 0; i < 256; i++)
        {
            RC2KeyLength2Identifiers[RC2Identifiers2KeyLength[i] & 0xff] = (byte) i;
        }
    }

    /**
     * True when Issuer names Certificate: by issuer name and serial number, or by subject key
     * identifier.
     */
    public static boolean CertCorrespondsToIssuer(TElX509Certificate Certificate, TElPKCS7Issuer Issuer)
    {
        if (Issuer.TElPKCS7Issuer$IssuerType$public$getter$46() == TSBPKCS7IssuerType.itSubjectKeyIdentifier)
        {
            TElCertificateExtensions Extensions = Certificate.TElX509Certificate$Extensions$public$getter$414();
            // bit 2 of Included: the certificate has a subject key identifier
            return (Extensions.GetIncluded() & 2) != 0 && SBUtils.CompareContent(
                    Extensions.GetSubjectKeyIdentifier().TElSubjectKeyIdentifierExtension$KeyIdentifier$public$getter$213(),
                    Issuer.TElPKCS7Issuer$SubjectKeyIdentifier$public$getter$42());
        }
        return SBRDN.CompareRDN(Certificate.TElX509Certificate$IssuerRDN$public$getter$408(), Issuer.TElPKCS7Issuer$Issuer$public$getter$35())
                && SBX509.SerialNumberCorresponds(Certificate, Issuer.TElPKCS7Issuer$SerialNumber$public$getter$38());
    }
}
