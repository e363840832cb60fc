package ObnoRix.Base;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * OCSP request helpers: the CertID hashes, the algorithm and extension encodings, the request
 * options, and the OCSP client manager that certificate validators share.
 */
public final class SBOCSPClient
{
    /** TElOCSPClient option: write the request version explicitly. */
    public static final int ocoIncludeVersion = 1;
    /** TElOCSPClient option: ask for basic responses in an acceptable-responses extension. */
    public static final int ocoIncludeSupportedResponseTypes = 2;

    private static TElOCSPClientManager Manager;
    private static int ManagerUseCount;

    /** The shared manager, made on first use; every call must be paired with OCSPClientManagerRelease. */
    public static synchronized TElOCSPClientManager OCSPClientManagerAddRef()
    {
        if (Manager == null)
        {
            Manager = new TElOCSPClientManager();
        }
        ManagerUseCount++;
        return Manager;
    }

    /** Drops one use of the shared manager and frees it after the last. */
    public static synchronized void OCSPClientManagerRelease()
    {
        if (ManagerUseCount > 0 && --ManagerUseCount == 0)
        {
            Manager.Free();
            Manager = null;
        }
    }

    /** Digest of Data by the hash algorithm that HashOID names (through the JDK). */
    static byte[] Hash(byte[] HashOID, byte[] Data)
    {
        String Name;
        switch (SBConstants.GetHashAlgorithmByOID(HashOID))
        {
            case SBConstants.SB_ALGORITHM_DGST_MD5: Name = "MD5"; break;
            case SBConstants.SB_ALGORITHM_DGST_SHA224: Name = "SHA-224"; break;
            case SBConstants.SB_ALGORITHM_DGST_SHA256: Name = "SHA-256"; break;
            case SBConstants.SB_ALGORITHM_DGST_SHA384: Name = "SHA-384"; break;
            case SBConstants.SB_ALGORITHM_DGST_SHA512: Name = "SHA-512"; break;
            case SBConstants.SB_ALGORITHM_DGST_SHA1: Name = "SHA-1"; break;
            default: throw new EElOCSPError("Unsupported hash algorithm");
        }
        try
        {
            return MessageDigest.getInstance(Name).digest(Data == null ? new byte[0] : Data);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new EElOCSPError("Unsupported hash algorithm");
        }
    }

    /** The DER of a distinguished name. */
    static byte[] EncodeName(TElRelativeDistinguishedName Name)
    {
        TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
        try
        {
            Name.SaveToTag(Tag);
            return TElX509Certificate.Encode(Tag);
        }
        finally
        {
            Tag.Free();
        }
    }

    /** Hash of the DER of Certificate's issuer name, as a CertID carries it. */
    public static byte[] issuerNameHash(TElX509Certificate Certificate, byte[] HashOID)
    {
        return Hash(HashOID, EncodeName(Certificate.TElX509Certificate$IssuerRDN$public$getter$408()));
    }

    /** SHA-1 of the subject public key (the BIT STRING content) of Certificate. */
    public static byte[] publicKeyHash(TElX509Certificate Certificate)
    {
        return Hash(TBufferTypeConst.assign(SBConstants.SB_OID_SHA1), Certificate.FTBSCertificate.GetSubjectPublicKeyInfo().GetRawData());
    }

    /** AlgorithmIdentifier of a hash: SEQUENCE { OID, NULL }. */
    public static byte[] WriteHashAlgorithm(byte[] HashOID)
    {
        return SBASN1.WriteSequence(new byte[][] { SBASN1.WriteOID(HashOID), SBASN1.WriteNULL() });
    }

    /**
     * Extension ::= SEQUENCE { OID, OCTET STRING }. A nonzero ValueTag first wraps Value in a
     * primitive of that tag (4 for the nonce); 0 takes Value as already encoded.
     */
    public static byte[] WriteExtension(byte[] OID, byte[] Value, int ValueTag)
    {
        byte[] Content = ValueTag != 0 ? SBASN1.WritePrimitive((byte) ValueTag, Value) : Value;
        return SBASN1.WriteSequence(new byte[][] { SBASN1.WriteOID(OID), SBASN1.WriteOctetString(Content) });
    }

    /** CertID hashes of Certificate: its issuer name, and Issuer's key when Issuer is given. */
    public static void GetOCSPCertID(TElX509Certificate Certificate, TElX509Certificate Issuer, int HashAlgorithm, byte[][] IssuerNameHash, byte[][] IssuerKeyHash)
    {
        byte[] HashOID = SBConstants.GetOIDByHashAlgorithm(HashAlgorithm);
        IssuerNameHash[0] = Hash(HashOID, EncodeName(Certificate.TElX509Certificate$IssuerRDN$public$getter$408()));
        IssuerKeyHash[0] = Issuer == null ? new byte[0] : Hash(HashOID, Issuer.FTBSCertificate.GetSubjectPublicKeyInfo().GetRawData());
    }

    /** CertID hashes for a CMS signer named by issuer and serial number. */
    public static void GetOCSPCertID(TElPKCS7Issuer Signer, TElX509Certificate Issuer, int HashAlgorithm, byte[][] IssuerNameHash, byte[][] IssuerKeyHash)
    {
        byte[] HashOID = SBConstants.GetOIDByHashAlgorithm(HashAlgorithm);
        IssuerNameHash[0] = Hash(HashOID, EncodeName(Signer.TElPKCS7Issuer$Issuer$public$getter$35()));
        IssuerKeyHash[0] = Issuer == null ? new byte[0] : Hash(HashOID, Issuer.FTBSCertificate.GetSubjectPublicKeyInfo().GetRawData());
    }
}
