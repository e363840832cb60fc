/*
 * Describes the signature-algorithm identifier for ECDSA. It validates and reads the parameters
 * field of an ASN.1 identifier, rebuilds that field, and keeps the signature algorithm and hash
 * algorithm consistent with each other. Setting the OID derives the hash from the base class's
 * algorithm code. Setting the hash picks the matching algorithm code, with a fixed fallback pair.
 * The OID in FAlgorithmOID decides which parameter shape is loaded or saved.
 */
package ObnoRix.Base;

public class TElECDSAAlgorithmIdentifier extends TElAlgorithmIdentifier {
    /**
     * Hash algorithm code. The constructor, SetAlgorithmOID, SetHashAlgorithm, LoadParameters and
     * Assign all write it.
     */
    int FHashAlgorithm;

    @Override
    void LoadParameters(TElASN1ConstrainedTag Tag) {
        try {
            // For OIDs other than the specified-parameters OID, a second field must be an ASN.1
            // NULL (tag 5). Any field count other than 2 passes unchecked.
            if (!SBUtils.CompareContent(FAlgorithmOID, TBufferTypeConst.assign(SBConstants.SB_OID_ECDSA_SPECIFIED))) {
                if (Tag.getCount() == 2 && !Tag.GetField(1).CheckType((byte) 5, false)) {
                    throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                }
            } else {
                if (Tag.getCount() < 2) {
                    throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                }

                // The specified form accepts either a bare OBJECT IDENTIFIER (tag 6) or a SEQUENCE
                // (0x30) holding exactly one OBJECT IDENTIFIER. Any other shape throws.
                if (!Tag.GetField(1).CheckType((byte) 6, false)) {
                    if (!Tag.GetField(1).CheckType((byte) 0x30, true) ||
                            ((TElASN1ConstrainedTag) Tag.GetField(1)).getCount() != 1 ||
                            !((TElASN1ConstrainedTag) Tag.GetField(1)).GetField(0).CheckType((byte) 6, false)) {
                        throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                    }
                    FHashAlgorithm =
                            SBConstants.GetHashAlgorithmByOID(
                                    ((TElASN1SimpleTag)
                                            (((TElASN1ConstrainedTag) Tag.GetField(1)).GetField(0))).getContent());
                } else {
                    FHashAlgorithm =
                            SBConstants.GetHashAlgorithmByOID(
                                    ((TElASN1SimpleTag)
                                            Tag.GetField(1)).getContent());
                }
            }
        } catch (Throwable throwable) {
            // Passes the original throwable on unchanged, including checked ones.
            throw rethrow(throwable);
        }
    }

    @Override
    void SaveParameters(TElASN1ConstrainedTag Tag) {
        // The new field is read back at index 1, so Tag must hold exactly one field beforehand.
        Tag.AddField(false);
        if (!SBUtils.CompareContent(FAlgorithmOID, TBufferTypeConst.assign(SBConstants.SB_OID_ECDSA_SPECIFIED))) {
            // Only the tag becomes NULL here; no content is set. In the specified case, the hash
            // is always written as a bare OID and never in the wrapped SEQUENCE form that
            // LoadParameters also accepts.
            Tag.GetField(1).setTagId((byte) 5);
        } else {
            Tag.GetField(1).setTagId((byte) 6);
            ((TElASN1SimpleTag) Tag.GetField(1)).
                    setContent(SBConstants.GetOIDByHashAlgorithm(FHashAlgorithm));
        }
    }

    @Override
    boolean CheckAlgorithmOID(byte[] OID) {
        boolean Result;
        // Seven ECDSA OIDs are accepted; any other value returns false.
        Result = SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_ECDSA_SHA1)) ||
                SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_ECDSA_SHA224)) ||
                SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_ECDSA_SHA256)) ||
                SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_ECDSA_SHA384)) ||
                SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_ECDSA_SHA512)) ||
                SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_ECDSA_RECOMMENDED)) ||
                SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_ECDSA_SPECIFIED));
        return Result;
    }

    @Override
    public void SetAlgorithmOID(byte[] Value) {
        super.SetAlgorithmOID(Value);
        // derive the hash algorithm from the signature algorithm just set
        int algorithm = GetAlgorithm();
        int algorithmcase1, algorithmcase;
        // The chain of subtractions compares the algorithm code against 15, 17, 18, 19, 20 and 22
        // in turn. For example, code 18 gives 18-15=3, which is not 2; then 3-2=1 matches, giving
        // 28932. Codes below 15 or not in the list fall through to 32767.
        if (algorithm >= 15) {
            algorithmcase1 = algorithm;
            algorithmcase = algorithm - 15;
            if (algorithmcase1 == 15) {
                FHashAlgorithm = 28929;
                return;
            }
            algorithmcase1 = algorithmcase;
            algorithmcase = algorithmcase - 2;
            if (algorithmcase1 == 2) {
                FHashAlgorithm = 28935;
                return;
            }
            algorithmcase1 = algorithmcase;
            algorithmcase--;
            if (algorithmcase1 == 1) {
                FHashAlgorithm = 28932;
                return;
            }
            algorithmcase1 = algorithmcase;
            algorithmcase--;
            if (algorithmcase1 == 1) {
                FHashAlgorithm = 28933;
                return;
            }
            algorithmcase1 = algorithmcase;
            algorithmcase--;
            if (algorithmcase1 == 1) {
                FHashAlgorithm = 28934;
                return;
            }
            algorithmcase1 = algorithmcase;
            if (algorithmcase1 == 2) {
                FHashAlgorithm = 28929;
                return;
            }
        }
        FHashAlgorithm = 32767;
    }

    public final void SetHashAlgorithm(int Value) {
        FHashAlgorithm = Value;
        // With algorithm code 22, only the hash field changes. Otherwise this is the inverse of
        // SetAlgorithmOID for codes 15 and 17–20: for example, 28933 gives 28933-28929=4, then
        // 4-3=1, then 1-1=0, then 0 matches neither 1 nor 3, and the next step gives 19.
        if (GetAlgorithm() != 22) {
            // pick the signature algorithm matching the hash algorithm
            int algorithmcase1, algorithmcase;
            if (FHashAlgorithm >= 28929) {
                algorithmcase1 = FHashAlgorithm;
                algorithmcase = FHashAlgorithm - 28929;
                if (algorithmcase1 == 28929) {
                    SetAlgorithm(15);
                    return;
                }
                algorithmcase1 = algorithmcase;
                algorithmcase = algorithmcase - 3;
                if (algorithmcase1 == 3) {
                    SetAlgorithm(18);
                    return;
                }
                algorithmcase1 = algorithmcase;
                algorithmcase--;
                if (algorithmcase1 == 1) {
                    SetAlgorithm(19);
                    return;
                }
                algorithmcase1 = algorithmcase;
                algorithmcase--;
                if (algorithmcase1 == 1) {
                    SetAlgorithm(20);
                    return;
                }
                algorithmcase1 = algorithmcase;
                if (algorithmcase1 == 1) {
                    SetAlgorithm(17);
                    return;
                }
            }
            // An unmatched hash resets to the same hash and OID pair the constructor uses.
            // SetAlgorithmOID then rewrites FHashAlgorithm from the resulting algorithm code.
            FHashAlgorithm = 28929;
            SetAlgorithmOID(TBufferTypeConst.assign(SBConstants.SB_OID_ECDSA_SHA1));
        }
    }

    @Override
    public boolean GetIsSignatureAlgorithm() {
        boolean Result;
        Result = true;
        return Result;
    }

    @Override
    public boolean GetIsPublicKeyAlgorithm() {
        boolean Result;
        Result = false;
        return Result;
    }

    @Override
    public boolean GetIsEncryptionAlgorithm() {
        boolean Result;
        Result = false;
        return Result;
    }

    @Override
    public int GetSignatureHashAlgorithm() {
        int Result;
        Result = getHashAlgorithmValue();
        return Result;
    }

    public TElECDSAAlgorithmIdentifier() {
        SetAlgorithmOID(TBufferTypeConst.assign(SBConstants.SB_OID_ECDSA_SHA1));
        // Assigned after SetAlgorithmOID, so it overrides whatever that call derived.
        FHashAlgorithm = 28929;
    }

    @Override
    public void Assign(TElAlgorithmIdentifier Source) {
        try {
            // The base state is copied before the type check, so a source of the wrong type may
            // already have changed this object when the error is thrown.
            super.Assign(Source);
            if (!(Source instanceof TElECDSAAlgorithmIdentifier)) {
                throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
            } else {
                FHashAlgorithm = ((TElECDSAAlgorithmIdentifier) Source).FHashAlgorithm;
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public final int getHashAlgorithmValue() {
        int Result = FHashAlgorithm;
        return Result;
    }

    public final int GetHashAlgorithm() {
        int Result;
        Result = FHashAlgorithm;
        return Result;
    }

    public static void initTypedConstants() {
    }

    // rethrows any throwable without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original throwable is thrown as-is. Callers can catch
        // Throwable and rethrow it without declaring checked exceptions.
        throw (T) thrown;
    }

    static {
        initTypedConstants();
    }

}
