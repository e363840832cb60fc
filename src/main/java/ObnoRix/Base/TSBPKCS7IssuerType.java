package ObnoRix.Base;

/**
 * How a PKCS#7 signer or recipient names its certificate: issuer and serial number (0) or subject key identifier (1).
 */
public enum TSBPKCS7IssuerType
{
    itIssuerAndSerialNumber, itSubjectKeyIdentifier;

    public final int fpcOrdinal()
    {
        return ordinal();
    }
}
