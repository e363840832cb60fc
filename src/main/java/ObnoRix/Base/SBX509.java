/*
 * Holds X.509 constants, error codes and message texts, plus helpers for PVK private key files,
 * certificate serial numbers and opening a Windows system certificate store. The PVK helpers lay
 * out the 24-byte header, derive a 16-byte key from salt and password with SHA-1, and test a key
 * by RC4-decrypting 4 bytes against a fixed value. The two serial helpers share the
 * NegativeSerialWorkaround switch, which decides whether a leading padding byte in a certificate
 * serial is taken into account. RaiseX509Error turns error codes into EElX509Error exceptions.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBX509
{
    //Constants
    public final static short cfUnknown = (short) 0;
    /**
     * Certificate format codes run from 1 to 4, with 0 meaning unknown. The kff key file codes
     * below also start at 0, so a bare number only makes sense together with the kind of format it
     * refers to.
     */
    public final static short cfDER = (short) 0x1;
    public final static short cfPEM = (short) 0x2;
    public final static short cfPFX = (short) 0x3;
    public final static short cfSPC = (short) 0x4;
    public final static short kffUnknown = (short) 0;
    public final static short kffDER = (short) 1;
    public final static short kffPEM = (short) 2;
    /* PKCS#12 */
    public final static short kffPFX = (short) 3;
    /* MS Private Key Blob */
    public final static short kffPVK = (short) 4;
    public final static short kffNET = (short) 5;
    /* Unencrypted PKCS#8 */
    public final static short kffPKCS8 = (short) 6;
    /**
     * RaiseX509Error gives a message only for 0x5001 to 0x5007; for 0x5008 and 0x5009 it returns
     * without throwing.
     */
    public final static int SB_X509_ERROR_INVALID_PVK_FILE = 0x5001;
    public final static int SB_X509_ERROR_INVALID_PASSWORD = 0x5002;
    public final static int SB_X509_ERROR_NO_PRIVATE_KEY = 0x5003;
    public final static int SB_X509_ERROR_UNSUPPORTED_ALGORITHM = 0x5004;
    public final static int SB_X509_ERROR_INVALID_PRIVATE_KEY = 0x5005;
    public final static int SB_X509_ERROR_INTERNAL_ERROR = 0x5006;
    public final static int SB_X509_ERROR_BUFFER_TOO_SMALL = 0x5007;
    public final static int SB_X509_ERROR_NO_CERTIFICATE = 0x5008;
    public final static int SB_X509_ERROR_UNRECOGNIZED_FORMAT = 0x5009;

    /**
     * Storage type identifiers
     */
    public final static byte BT_WINDOWS = (byte) 1;
    /**
     * Storage types are distinct bits, so several can be combined in one value with OR.
     */
    public final static byte BT_PKCS11 = (byte) 2;
    public final static byte BT_WAB = (byte) 4;
    public final static byte BT_OUTLOOK = (byte) 8;
    public final static byte BT_FILE = (byte) 16;
    /**
     * Validity flags for validate event
     */
    public final static short vrBadData = (short) 1;
    /**
     * Validity results are single bits that combine: an expired certificate from an unknown CA
     * gives 0x8 | 0x20 = 0x28.
     */
    public final static short vrRevoked = (short) 2;
    // certificate is revoked
    public final static short vrNotYetValid = (short) 0x4;
    // certificate is not yet valid
    public final static short vrExpired = (short) 0x8;
    // certificate is expired
    public final static short vrInvalidSignature = (short) 0x10;
    // certificate has invalid signature
    public final static short vrUnknownCA = (short) 0x20;
    // certificate has unknown CA
    public final static short vrCAUnauthorized = (short) 0x40;
    // unauthorized certificate authority
    /**
     * The certificate could not be verified with CRL
     */
    public final static short vrCRLNotVerified = (short) 0x80;
    public final static short vrOCSPNotVerified = (short) 0x100;
    public final static short vrIdentityMismatch = (short) 0x200;
    //certificate identity cannot be validated as desired
    public final static short vrNoKeyUsage = (short) 0x400;
    //certificate has wrong key usage  
    public final static short vrBlocked = (short) 0x800;
    //certificate is blocked by policy
    public static boolean NegativeSerialWorkaround = true;

    // *
    // * Errors missing from SBConstants
    // *
    static final String sInvalidPVKFormat = "Invalid file format (possibly not a PVK?)";
    static final String sIncorrectPassphrase = "Incorrect password";
    static final String sNotEnoughBufferSpace = "Not enough buffer space";
    static final String SInvalidtbsCert = "Invalid certificate data";
    static final String SPrivateKeyNotFound = "Private key not found";
    static final String SInvalidPointer = "Invalid pointer";
    static final String SInvalidRequestSignature = "Invalid request signature";
    static final String SUnknownAlgorithm = "Unknown algorithm";
    static final String SInternalError = "Internal Error. Please contact Contoso support for details.";
    static final String SNoCertificateFound = "No certificate found";
    static final String SInvalidCertificate = "No X.509 certificate data found";
    static final String SInvalidPrivateKey = "No private key found";
    static final String SInvalidAlgorithmIdentifier = "Invalid algorithm identifier";
    static final String SCertAlgorithmMismatch = "Certificate algorithm mismatch";
    static final String SInvalidPublicKeyAlgorithm = "Invalid public key algorithm";
    static final String SInvalidSignatureAlgorithm = "Invalid signature algorithm";
    static final String SCertIsNotBeingGenerated = "Certificate is not being generated (use BeginGenerate() method)";
    static final String SCertificateTooLong = "Certificate is too long";
    static final String SPublicKeyTooLong = "Public key is too long";
    static final String SInvalidPKCS15ASN1Data = "Invalid PKCS#15 ASN.1 data";
    static final String SInvalidPassword = "Invalid password";
    static final String SInvalidKeyMaterial = "Invalid key material";
    static final String SInvalidParameter = "Invalid parameter";
    static final String SInvalidPublicKey = "Invalid public key";
    static final String SFailedToSetFriendlyName = "Failed to set certificate friendly name";
    /**
     * SInvalidPublicKeyPar takes one %s argument, and SInvalidPublicKeyParInnEx takes two, the
     * second for the inner exception text.
     */
    static final String SInvalidPublicKeyPar = "Invalid or unsupported public key in certificate <%s>";
    static final String SInvalidPublicKeyParInnEx = "Invalid or unsupported public key in certificate <%s> (inner exception: %s)";
    static final short SB_MAX_CERT_LENGTH = (short) 0x8000;
    static final short SB_CERT_BUFFER_SIZE = (short) 4096;

    //Export methods
    // *
    // * PVK file handling
    // *
    public final static byte[] PVKHeaderToByteArray(TPVKHeader Header)
    {
        byte[] Result = new byte[0];
        
        // Writes six 32-bit little-endian fields at offsets 0, 4, 8, 12, 16 and 20, giving 24
        // bytes in the order magic, reserved, keytype, encrypted, saltlen, keylen.
        Result = new byte[24];
        SBUtils.GetByteArrayFromDWordLE(Header.magic, Result, 0);
        SBUtils.GetByteArrayFromDWordLE(Header.reserved, Result, 4);
        SBUtils.GetByteArrayFromDWordLE(Header.keytype, Result, 8);
        SBUtils.GetByteArrayFromDWordLE(Header.encrypted, Result, 12);
        SBUtils.GetByteArrayFromDWordLE(Header.saltlen, Result, 16);
        SBUtils.GetByteArrayFromDWordLE(Header.keylen, Result, 20);
        return Result;
    }

    public final static byte[] PVK_DeriveKey(byte[] Password, byte[] Salt, boolean AWeakMethod)
    {
        byte[] Result = new byte[0];
        TMessageDigest160 M160 = new TMessageDigest160();

        // Hashes the salt followed by the password, so the order of the two matters for the
        // 20-byte SHA-1 result.
        SBSHA.HashSHA1(SBUtils.SBConcatBuffers(Salt, Password)).fpcDeepCopy(M160);

        Result = new byte[16];
        // Normally the first 16 of the 20 digest bytes are kept. When AWeakMethod is true only the
        // first 5 are kept and the other 11 are zeroed, so just 40 bits of the key depend on the
        // password.
        if (!AWeakMethod)
        {
            SBUtils.Move(SBUtils.DigestToByteArray160(M160), 0, Result, 0, (Result != null) ? Result.length : 0);
        }
        else
        {
            SBUtils.Move(SBUtils.DigestToByteArray160(M160), 0, Result, 0, 5);
            SBUtils.ZeroMemory(Result, 5, 11);
        }
        
        return Result;
    }

    public final static void RaiseX509Error(int ErrorCode)
    {
        try
        {
            // Each listed code throws an EElX509Error carrying its message and the code itself;
            // any other code falls through and the method returns normally.
            switch (ErrorCode)
            {
                case SB_X509_ERROR_INVALID_PVK_FILE:
                    throw new EElX509Error(sInvalidPVKFormat, ErrorCode);
                case SB_X509_ERROR_INVALID_PASSWORD:
                    throw new EElX509Error(sIncorrectPassphrase, ErrorCode);
                case SB_X509_ERROR_NO_PRIVATE_KEY:
                    throw new EElX509Error(SPrivateKeyNotFound, ErrorCode);
                case SB_X509_ERROR_UNSUPPORTED_ALGORITHM:
                    throw new EElX509Error(SUnknownAlgorithm, ErrorCode);
                case SB_X509_ERROR_INVALID_PRIVATE_KEY:
                    throw new EElX509Error(SInvalidPrivateKey, ErrorCode);
                case SB_X509_ERROR_INTERNAL_ERROR:
                    throw new EElX509Error(SInternalError, ErrorCode);
                case SB_X509_ERROR_BUFFER_TOO_SMALL:
                    throw new EElX509Error(sNotEnoughBufferSpace, ErrorCode);
            }
        }
        catch (Throwable e)
        {
            // Passes the caught exception on unchanged through rethrow rather than wrapping it.
            throw rethrow(e);
        }
    }

    // throws the given exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to the erased type T is not checked at run time, so any Throwable, checked or
        // not, leaves without a throws clause. The RuntimeException return type only lets callers
        // write throw rethrow(e) so that the compiler sees the path end.
        throw (T) thrown;
    }

    /**
     * GetSerialNumber() may return the serial number with a leading zero byte
     * added as ASN.1 high-bit padding, while most applications don't add it.
     * This function compares the serial numbers taking that padding into
     * account when NegativeSerialWorkaround is enabled.
     */
    public final static boolean SerialNumberCorresponds(TElX509Certificate Cert, byte[] Serial)
    {
        boolean Result = false;
        // Uses a plain byte comparison unless the certificate has a negative serial and
        // NegativeSerialWorkaround is on. That public static switch also governs
        // GetOriginalSerialNumber, so changing it affects both methods.
        if (!Cert.hasNegativeSerial() || !SBX509.NegativeSerialWorkaround)
        {
            Result = SBUtils.CompareContent(Cert.GetSerialNumber(), Serial);
        }
        else
        {
            // With one 0x00 byte prefixed to Serial, a stored serial 00 8A 01 matches a supplied
            // 8A 01, but a supplied 00 8A 01 no longer does.
            Result = SBUtils.CompareContent(Cert.GetSerialNumber(),
            		SBUtils.SBConcatBuffers(SBUtils.BufferTypeOfChar((byte)0), Serial) );
        }
        return Result;
    }

    /**
     * GetSerialNumber() may return the serial number with a leading zero byte
     * added as ASN.1 high-bit padding. This function returns the serial
     * number without that initial 0x00 byte.
     */
    public final static byte[] GetOriginalSerialNumber(TElX509Certificate Cert)
    {
        byte[] Result = new byte[0];
        
        Result = SBUtils.CloneBuffer(Cert.GetSerialNumber());
        
        // Under the same condition as SerialNumberCorresponds the first byte is dropped, so 00 8A
        // 01 becomes 8A 01.
        if (Cert.hasNegativeSerial() && SBX509.NegativeSerialWorkaround)
        {
        	Result = SBUtils.CloneBuffer(Result, 1, ((Result != null) ? Result.length : 0) - 1);
        }
        
        return Result;
    }

    static final boolean PVK_CheckKey(byte[] Key,
    		byte[] InBuffer, int InStartIndex,
    		byte[][] OutBuffer, int OutStartIndex,
    		TRC4Context Context
    		)
    {
        byte[] Buf = new byte[0];

        // Keys the caller's RC4 context here; since RC4 is a stream cipher, the context comes back
        // advanced past the 4 bytes decrypted below.
        SBRC4.Initialize(Context, Key);
        Buf = new byte[4];
        // InBuffer must hold at least 4 bytes from InStartIndex. Only those 4 bytes are decrypted,
        // working on a separate copy.
        SBUtils.Move(InBuffer, InStartIndex, Buf, 0, 4);
        // Decrypt returns its output through a one-element array, so the result is read back from
        // holder[0].
        byte[][] bufHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(bufHolder, 0);
        byte[][] holder = bufHolder;
        holder[0] = Buf;
        SBRC4.Decrypt(Context, Buf, holder, 4);
        Buf = holder[0];
        // the decrypted block must start with the expected key blob magic
        boolean result = SBUtils.GetInt32(Buf, 0) == 843141970;
        // Copies the bytes into OutBuffer[0] at OutStartIndex only on a match; on a mismatch
        // OutBuffer is left as it was and false is returned.
        if (result)
        {
            SBUtils.Move(Buf, 0, OutBuffer[0], OutStartIndex, 4);
        }

        return result;
    }

    static final long OpenSystemStoreByName(String Name, TSBStorageAccessType Access)
    {
        long Result = 0;
        int Flag = 0;
        // store location flag chosen by the ordinal of the access type
        switch (Access.fpcOrdinal()) {
		case 0:
			Flag = 0x00040000;
			break;
		case 1:
			Flag = 0x00010000;
			break;
		case 2:
			Flag = 0x00070000;
			break;
		case 3:
			Flag = 0x00020000;
			break;
		case 4:
			Flag = 0x00090000;
			break;
		case 5:
			Flag = 0x00080000;
			break;
		case 6:
			Flag = 0x00050000;
			break;
		case 7:
			Flag = 0x00060000;
			break;
        }
        
        // The name goes to native code as a pointer, which the finally block frees even if
        // CertOpenStore throws.
        JNI.Pointer StrBuf = JNI.Pointer.getInstance(Name, true);
        try {
        	// PKCS_7_ASN_ENCODING | X509_ASN_ENCODING
        	Result = JNI.CertOpenStore("System", 0x00010001, 0, Flag, StrBuf);
        }
        finally {
        	StrBuf.free();
        }
        
        // A zero handle means CertOpenStore did not open the store, so CertOpenSystemStore is
        // tried by name; 0 comes back if both fail.
        if (Result==0) Result = JNI.CertOpenSystemStore(0, Name);
        
        return Result;
    }

}
