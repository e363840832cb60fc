/*
 * Plain holder for the parts of a CMS/PKCS#7 DigestedData structure: version, content, digest, and
 * the digest algorithm with its parameters. Each field has a getter and a setter that store or
 * return the array reference as given, with no checks. No code here computes or compares the
 * digest against the content.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 *  CMS/PKCS#7 DigestedData.
 *
 */
public class TElPKCS7DigestedData extends TObject {
    int FVersion;

    /**
     * None of the byte-array fields is initialised, so each getter returns null until its setter
     * has been called.
     */
    byte[] FContent;
    byte[] FDigest;
    byte[] FDigestAlgorithm;
    byte[] FDigestAlgorithmParams;

    public final byte[] TElPKCS7DigestedData$DigestAlgorithm$public$getter$354() {
        return FDigestAlgorithm;
    }

    public final void TElPKCS7DigestedData$DigestAlgorithm$public$setter$355(byte[] value) {
        FDigestAlgorithm = value;
    }

    public final byte[] TElPKCS7DigestedData$DigestAlgorithmParams$public$getter$358() {
        return FDigestAlgorithmParams;
    }

    public final void TElPKCS7DigestedData$DigestAlgorithmParams$public$setter$359(byte[] value) {
        FDigestAlgorithmParams = value;
    }

    public final byte[] TElPKCS7DigestedData$Content$public$getter$362() {
        return FContent;
    }

    public final void TElPKCS7DigestedData$Content$public$setter$363(byte[] value) {
        FContent = value;
    }

    public final byte[] TElPKCS7DigestedData$Digest$public$getter$366() {
        return FDigest;
    }

    public final void TElPKCS7DigestedData$Digest$public$setter$367(byte[] value) {
        FDigest = value;
    }

    public final int TElPKCS7DigestedData$Version$public$getter$370() {
        return FVersion;
    }

    public final void TElPKCS7DigestedData$Version$public$setter$371(int value) {
        FVersion = value;
    }

}
