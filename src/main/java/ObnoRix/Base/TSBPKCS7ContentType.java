package ObnoRix.Base;

/**
 * Content type of a PKCS#7 message, in the order TElPKCS7Message writes and checks them.
 */
public enum TSBPKCS7ContentType
{
    ctData, ctSignedData, ctEnvelopedData, ctSignedAndEnvelopedData, ctDigestedData, ctEncryptedData, ctAuthenticatedData, ctCompressedData, ctTimestampedData, ctUnknown;

    public final int fpcOrdinal()
    {
        return ordinal();
    }
}
