/*
 * Parses one single-response entry of an OCSP reply from an ASN.1 tree into fields, then checks
 * whether a given certificate or PKCS7 signer is the one that entry describes. LoadFromTag must
 * run first. It fills the hash algorithm, issuer name and key hashes, serial number, status,
 * update times and revocation data, which the getters return and the two matching methods compare
 * against. Matching recomputes the candidate's issuer hashes with the stored hash algorithm
 * through SBOCSPClient.GetOCSPCertID, so the comparison always uses the algorithm the response was
 * loaded with.
 */
package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElOCSPSingleResponse extends TObject {
    /**
     * Hash algorithm code derived from the certificate-ID algorithm OID. CertMatches and
     * SignerMatches reuse it to hash the candidate's issuer.
     */
    int FHashAlgorithm;
    byte[] FIssuerNameHash;
    byte[] FIssuerKeyHash;
    byte[] FSerialNumber;
    /**
     * Status code set by LoadFromTag: 0, 1 or 2 depending on the type of outer field 1.
     */
    short FCertStatus;
    Date FThisUpdate;
    Date FNextUpdate;
    /**
     * Written only for revoked entries whose first inner field has type 24. Otherwise it keeps its
     * previous value, which is null on a fresh object.
     */
    Date FRevocationTime;
    /**
     * Flag set built from the reason bits. It is 0 unless a revoked entry carries a well-formed
     * reasons block.
     */
    int FRevocationReasons;

/**
 * Expects a sequence of at least three fields: field 0 is the certificate ID, field 1 the status,
 * field 2 a time, and an optional field 3 wraps the next update. Any shape mismatch throws
 * EElOCSPError. Fields assigned before the failure stay set, so a failed call can leave the object
 * partly updated.
 */
public final void LoadFromTag(TElASN1ConstrainedTag Tag) {
        // EElOCSPError is checked; it leaves this method unchecked
        try {
        TElASN1ConstrainedTag Seq;
        byte[] Alg;
        byte[] AlgParams;
        int B1;
        int Reasons;
        // Start empty so the slots handed to ProcessAlgorithmIdentifier begin with an empty array
        // rather than null.
        Alg = new byte[0];
        AlgParams = new byte[0];
        // Only the low byte of the tag id is compared against 0x30.
        if ((Tag.TElASN1CustomTag$TagId$public$getter$20() & 255) == (int) 0x30) {
            if ((Tag.SBASN1Tree$$157GetCount$public() >= 3) &&
                Tag.GetField((int) 0).CheckType((byte) 0x30, true) &&
                Tag.GetField((int) 2).CheckType((byte) 24, false)) {
                Seq = (TElASN1ConstrainedTag) Tag.GetField((int) 0);
                // The certificate ID must hold exactly four fields, of types 0x30, 4, 4 and 2 in
                // that order. Any other count or type fails.
                if (Seq.SBASN1Tree$$157GetCount$public() == 4) {
                    if (Seq.GetField((int) 0).CheckType((byte) 0x30,
                        true) &&
                    Seq.GetField((int) 1).CheckType((byte) 4, false) &&
                    Seq.GetField((int) 2).CheckType((byte) 4, false) &&
                    Seq.GetField((int) 3).CheckType((byte) 2, false)) {
                        TElASN1CustomTag algId = Seq.GetField(0);
                        // Single-element arrays act as by-reference slots:
                        // ProcessAlgorithmIdentifier writes the OID and parameters into element 0,
                        // and both are copied back right after the call.
                        final byte[][] algOutBox = new byte[1][];
                        system.fpc_initialize_array_dynarr(algOutBox, 0);
                        byte[][] algOutRef = algOutBox;
                        algOutRef[0] = Alg;
                        final byte[][] paramsOutBox = new byte[1][];
                        system.fpc_initialize_array_dynarr(paramsOutBox, 0);
                        byte[][] paramsOutRef = paramsOutBox;
                        paramsOutRef[0] = AlgParams;
                        // A zero return means the identifier parsed. Any other value ends in
                        // EElOCSPError.
                        boolean status = SBPKCS7.ProcessAlgorithmIdentifier(algId, algOutRef, paramsOutRef,
                                       false) == 0;
                        Alg = algOutRef[0];
                        AlgParams = paramsOutRef[0];
                        if (status) {
                            // Converts the OID into the hash algorithm code that the matching
                            // methods use later.
                            FHashAlgorithm = SBConstants.GetHashAlgorithmByOID(Alg);
                            FIssuerNameHash = ((TElASN1SimpleTag) Seq.GetField(
                                1)).SBASN1Tree$$101GetContent$public();
                            FIssuerKeyHash = ((TElASN1SimpleTag) Seq.GetField(
                                2)).SBASN1Tree$$101GetContent$public();
                            FSerialNumber = ((TElASN1SimpleTag) Seq.GetField(
                                3)).SBASN1Tree$$101GetContent$public();
                            // Example: field 1 of type 0x80 gives status 0, a constructed 0xA1
                            // block gives 1, and any other type keeps 2 and skips the revocation
                            // parsing.
                            FCertStatus = (short) 2;
                            if (!Tag.GetField((int) 1).CheckType((byte) 0x80, false)) {
                                if (Tag.GetField((int) 1).CheckType((byte) 0xA1,
                                    true)) {
                                    FCertStatus = (short) 1;
                                    Seq = (TElASN1ConstrainedTag) Tag.GetField(
                                        (int) 1);
                                    // An empty revoked block has no time to read, so it is
                                    // rejected.
                                    if (Seq.SBASN1Tree$$157GetCount$public() < 1) {
                                        throw new EElOCSPError("Invalid single OCSP response");
                                    }
                                    if (Seq.GetField((int) 0).CheckType((byte) 24,
                                        false)) {
                                        FRevocationTime =
                            SBUtils.GeneralizedTimeToDateTime(SBUtils.StringOfBytes(
                                    ((TElASN1SimpleTag) Seq.GetField((int) 0)).SBASN1Tree$$101GetContent$public()));
                                    }
                                    // Reset here so reasons from an earlier load cannot carry over
                                    // when the reasons block is missing or malformed.
                                    FRevocationReasons = 0;
                                    if (Seq.SBASN1Tree$$157GetCount$public() > 1) {
                                        if (Seq.GetField((int) 1).CheckType(
                                            (byte) 0xA0, true)) {
                                            Seq = (TElASN1ConstrainedTag) Seq.
                                            GetField((int) 1);
                                            // Only a block with exactly one primitive inner field
                                            // is read. Otherwise the reasons stay 0.
                                            if ((Seq.SBASN1Tree$$157GetCount$public() == 1) &&
                                                !Seq.GetField((int) 0).SBASN1Tree$$32GetConstrained$public()) {
                                                B1 = SBASN1Tree.ASN1ReadInteger(
                                                             (TElASN1SimpleTag) Seq.GetField(
                                                             (int) 0));
                                                // maps the encoded reason bits onto the reason flags
                                                Reasons = 0;
                                                // Bits 0x400 down to 0x80 keep their value, while
                                                // 0x40 down to 0x2 move to 0x2 up to 0x40 in reverse
                                                // order; bit 0x1 and anything above 0x400 are
                                                // dropped. Example: B1 = 0x442 gives 0x400 | 0x2 |
                                                // 0x40 = 0x442, while B1 = 0x10 gives 0x8.
                                                if (((int) B1 & (int) 0x400) == (int) 0x400) {
                                                    Reasons |= 0x400;
                                                }
                                                if (((int) B1 & (int) 0x200) == (int) 0x200) {
                                                    Reasons |= 0x200;
                                                }
                                                if (((int) B1 & (int) 0x100) == (int) 0x100) {
                                                    Reasons |= 0x100;
                                                }
                                                if (((int) B1 & (int) 0x80) == (int) 0x80) {
                                                    Reasons |= 0x80;
                                                }
                                                if (((int) B1 & (int) 0x40) == (int) 0x40) {
                                                    Reasons |= 0x2;
                                                }
                                                if (((int) B1 & (int) 0x20) == (int) 0x20) {
                                                    Reasons |= 0x4;
                                                }
                                                if (((int) B1 & (int) 0x10) == (int) 0x10) {
                                                    Reasons |= 0x8;
                                                }
                                                if (((int) B1 & (int) 8) == (int) 8) {
                                                    Reasons |= 0x10;
                                                }
                                                if (((int) B1 & (int) 4) == (int) 4) {
                                                    Reasons |= 0x20;
                                                }
                                                if (((int) B1 & (int) 2) == (int) 2) {
                                                    Reasons |= 0x40;
                                                }
                                                FRevocationReasons = Reasons;
                                            }
                                        }
                                    }
                                }
                            } else {
                                FCertStatus = (short) 0;
                            }
                            if (!Tag.GetField((int) 2).CheckType((byte) 24, false)) {
                                throw new EElOCSPError("Invalid single OCSP response");
                            }
                            // The byte content of field 2 goes through StringOfBytes and then
                            // GeneralizedTimeToDateTime.
                            FThisUpdate =
                            SBUtils.GeneralizedTimeToDateTime(SBUtils.StringOfBytes(
                            ((TElASN1SimpleTag) Tag.GetField((int) 2)).SBASN1Tree$$101GetContent$public()));
                            int CurrIndex = 3;
                            // Default used when no next-update block is present or the block is
                            // malformed, so the field is never left null after a successful load.
                            FNextUpdate = SBUtils.DateTimeFromOADate(0.0);
                            // Field 3 is optional. A wrapper of type 0xA0 holding exactly one
                            // field of type 24 sets the next update; any other shape is ignored
                            // without error.
                            if ((Tag.SBASN1Tree$$157GetCount$public() > CurrIndex) &&
                                Tag.GetField(CurrIndex).CheckType((byte) 0xA0, true)) {
                                Seq = (TElASN1ConstrainedTag) Tag.GetField(
                                        CurrIndex);
                                if ((Seq.SBASN1Tree$$157GetCount$public() == 1) &&
                                    Seq.GetField((int) 0).CheckType((byte) 24, false)) {
                                    FNextUpdate =
                            SBUtils.GeneralizedTimeToDateTime(SBUtils.StringOfBytes(
                                    ((TElASN1SimpleTag) Seq.GetField((int) 0)).SBASN1Tree$$101GetContent$public()));
                                }
                            }
                        } else {
                            throw new EElOCSPError("Invalid single OCSP response");
                        }
                    } else {
                        throw new EElOCSPError("Invalid single OCSP response");
                    }
                } else {
                    throw new EElOCSPError("Invalid single OCSP response");
                }
            } else {
                throw new EElOCSPError("Invalid single OCSP response");
            }
        } else {
            throw new EElOCSPError("Invalid single OCSP response");
        }
        } catch (Throwable thrown) {
            // Errors from the called parsers propagate with their original type; nothing is
            // wrapped or swallowed.
            throw rethrow(thrown);
        }
    }

/**
 * Recomputes the issuer name and key hashes for Cert and Issuer with the stored algorithm and
 * compares them with the loaded values. The serial is checked through SerialNumberCorresponds. Any
 * exception thrown along the way is caught and yields false.
 */
public final boolean CertMatches(TElX509Certificate Cert, TElX509Certificate Issuer) {
        boolean result = false;
        byte[] IssuerNameHash = new byte[0];
        byte[] IssuerKeyHash = new byte[0];
        try {
            int hashAlg = FHashAlgorithm;
            // The slots let GetOCSPCertID return both hashes by reference.
            final byte[][] nameHashBox = new byte[1][];
            system.fpc_initialize_array_dynarr(nameHashBox, 0);
            byte[][] nameHashRef = nameHashBox;
            nameHashRef[0] = IssuerNameHash;
            final byte[][] keyHashBox = new byte[1][];
            system.fpc_initialize_array_dynarr(keyHashBox, 0);
            byte[][] keyHashRef = keyHashBox;
            keyHashRef[0] = IssuerKeyHash;
            SBOCSPClient.GetOCSPCertID(Cert, Issuer, hashAlg, nameHashRef, keyHashRef);
            IssuerNameHash = nameHashRef[0];
            IssuerKeyHash = keyHashRef[0];
            if (SBUtils.CompareContent(IssuerNameHash, FIssuerNameHash) &&
                SBX509.SerialNumberCorresponds(Cert, FSerialNumber)) {
                // A null Issuer skips the key-hash comparison, so the name hash and serial alone
                // decide the result.
                if (Issuer == null) {
                    result = true;
                } else {
                    result = SBUtils.CompareContent(IssuerKeyHash,
                             FIssuerKeyHash);
                }
            }
        } catch (Throwable e) {
        }
        return result;
    }

/**
 * Same matching as CertMatches, but for a PKCS7 signer. Here the serial is compared byte for byte
 * with CompareContent against the signer's serial number rather than through
 * SerialNumberCorresponds.
 */
public final boolean SignerMatches(TElPKCS7Issuer Signer, TElX509Certificate Issuer) {
        boolean result = false;
        byte[] IssuerNameHash = new byte[0];
        byte[] IssuerKeyHash = new byte[0];
        try {
            int hashAlg = FHashAlgorithm;
            final byte[][] nameHashBox = new byte[1][];
            system.fpc_initialize_array_dynarr(nameHashBox, 0);
            byte[][] nameHashRef = nameHashBox;
            nameHashRef[0] = IssuerNameHash;
            final byte[][] keyHashBox = new byte[1][];
            system.fpc_initialize_array_dynarr(keyHashBox, 0);
            byte[][] keyHashRef = keyHashBox;
            keyHashRef[0] = IssuerKeyHash;
            SBOCSPClient.GetOCSPCertID(Signer, Issuer, hashAlg, nameHashRef, keyHashRef);
            IssuerNameHash = nameHashRef[0];
            IssuerKeyHash = keyHashRef[0];
            if (SBUtils.CompareContent(IssuerNameHash, FIssuerNameHash) &&
                SBUtils.CompareContent(Signer.TElPKCS7Issuer$SerialNumber$public$getter$38(), FSerialNumber)) {
                if (Issuer == null) {
                    result = true;
                } else {
                    result = SBUtils.CompareContent(IssuerKeyHash,
                             FIssuerKeyHash);
                }
            }
        } catch (Throwable e) {
        }
        return result;
    }

/**
 * The placeholder value is overwritten, so each getter returns exactly the stored field: null for
 * arrays and dates, or 0, until LoadFromTag has set it.
 */
public final int TElOCSPSingleResponse$HashAlgorithm$public$getter$24() {
        int result = 0;
        result = FHashAlgorithm;
        return result;
    }

public final byte[] TElOCSPSingleResponse$IssuerNameHash$public$getter$27() {
        byte[] result = new byte[0];
        // The stored array itself is returned, not a copy.
        result = FIssuerNameHash;
        return result;
    }

public final byte[] TElOCSPSingleResponse$IssuerKeyHash$public$getter$30() {
        byte[] result = new byte[0];
        result = FIssuerKeyHash;
        return result;
    }

public final byte[] TElOCSPSingleResponse$SerialNumber$public$getter$33() {
        byte[] result = new byte[0];
        result = FSerialNumber;
        return result;
    }

public final short TElOCSPSingleResponse$CertStatus$public$getter$36() {
        short result = (short) 0;
        result = FCertStatus;
        return result;
    }

public final Date TElOCSPSingleResponse$ThisUpdate$public$getter$39() {
        Date result = null;
        result = FThisUpdate;
        return result;
    }

public final Date TElOCSPSingleResponse$NextUpdate$public$getter$42() {
        Date result = null;
        result = FNextUpdate;
        return result;
    }

public final Date TElOCSPSingleResponse$RevocationTime$public$getter$45() {
        Date result = null;
        result = FRevocationTime;
        return result;
    }

public final int TElOCSPSingleResponse$RevocationReasons$public$getter$48() {
        int result = 0;
        result = FRevocationReasons;
        return result;
    }

/**
 * Plain accessors returning the same fields as the property getters above.
 */
public final int GetHashAlgorithm() {
        int result = 0;
        result = FHashAlgorithm;
        return result;
    }

public final byte[] GetIssuerNameHash() {
        byte[] result = new byte[0];
        result = FIssuerNameHash;
        return result;
    }

public final byte[] GetIssuerKeyHash() {
        byte[] result = new byte[0];
        result = FIssuerKeyHash;
        return result;
    }

public final byte[] GetSerialNumber() {
        byte[] result = new byte[0];
        result = FSerialNumber;
        return result;
    }

public final short GetCertStatus() {
        short result = (short) 0;
        result = FCertStatus;
        return result;
    }

public final Date GetThisUpdate() {
        Date result = null;
        result = FThisUpdate;
        return result;
    }

public final Date GetNextUpdate() {
        Date result = null;
        result = FNextUpdate;
        return result;
    }

public final Date GetRevocationTime() {
        Date result = null;
        result = FRevocationTime;
        return result;
    }

public final int GetRevocationReasons() {
        int result = 0;
        result = FRevocationReasons;
        return result;
    }

static {
        // The helper it calls has an empty body, so class initialization does nothing more.
        fpc_init_typed_consts_helper();
    }

public static void fpc_init_typed_consts_helper() {
    }

/**
 * Rethrows any Throwable without wrapping, because the unchecked cast to T lets a checked
 * exception leave a method that does not declare it. It never returns normally; the
 * RuntimeException return type only lets callers write throw rethrow(...).
 */
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
