/*
 * Describes a DSA algorithm identifier together with the optional domain parameters P, Q and G,
 * each kept as a byte array. CheckAlgorithmOID decides which OIDs belong to this class.
 * LoadParameters validates an ASN.1 identifier tag and pulls the three parameters out of it, and
 * SaveParameters writes them back as a SEQUENCE of three INTEGERs. FAlgorithm value 4 marks the
 * public-key form, the only one whose parameters are read or written; value 5 is reported as the
 * signature form.
 */
package ObnoRix.Base;

public class TElDSAAlgorithmIdentifier extends TElAlgorithmIdentifier {
    /**
     * Domain parameter bytes as stored in the INTEGER tags; each starts empty.
     */
    byte[] FP;
    byte[] FQ;
    byte[] FG;

    static {
        fpc_init_typed_consts_helper();
    }
   
    void SaveParameters(TElASN1ConstrainedTag Tag) {
        // Parameters are written only for the public-key form and only when all three values are
        // non-empty; otherwise nothing is added to Tag.
        if ((FAlgorithm == 4) &&
            ((FP != null ? FP.length : 0) > 0) && ((FQ != null ? FQ.length : 0) > 0) && ((FG != null ? FG.length : 0) > 0)) {
            Tag.AddField(true);
            // The new field is read back at index 1, so Tag is expected to hold exactly one field
            // before AddField.
            TElASN1ConstrainedTag xParam = (TElASN1ConstrainedTag)(Tag.GetField(1));
            // Tag 48 (0x30) is an ASN.1 SEQUENCE and tag 2 an INTEGER; the three INTEGERs hold P,
            // Q and G in that order.
            xParam.TElASN1CustomTag$TagId$public$setter$21((byte)(48 & 0xFF));
            xParam.AddField(false);
            xParam.GetField(0).TElASN1CustomTag$TagId$public$setter$21((byte)2);
            xParam.AddField(false);
            xParam.GetField(1).TElASN1CustomTag$TagId$public$setter$21((byte)2);
            xParam.AddField(false);
            xParam.GetField(2).TElASN1CustomTag$TagId$public$setter$21((byte)2);
            SBAlgorithmIdentifier.WriteASN1TagData((TElASN1SimpleTag)xParam.GetField(0), FP);
            SBAlgorithmIdentifier.WriteASN1TagData((TElASN1SimpleTag)xParam.GetField(1), FQ);
            SBAlgorithmIdentifier.WriteASN1TagData((TElASN1SimpleTag)xParam.GetField(2), FG);
        }
    }
    void LoadParameters(TElASN1ConstrainedTag Tag) {
        try {
            // DSA-with-SHA1 identifiers allow only absent or NULL parameters
            if (SBUtils.CompareContent(TBufferTypeConst.assign(SBConstants.SB_OID_DSA_SHA1), FAlgorithmOID) || SBUtils.CompareContent(TBufferTypeConst.assign(SBConstants.SB_OID_DSA_SHA1_ALT), FAlgorithmOID)) {
                // Passes when Tag has at most one field or its second field has tag 5, an ASN.1
                // NULL.
                if (!((Tag.SBASN1Tree$$157GetCount$public() <= 1) || ((Tag.GetField(1).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 5))) {
                    throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                }
            }
            // Parameters are parsed only for the public-key form with exactly two fields; a second
            // field that is not a SEQUENCE of exactly three INTEGERs fails with the same error.
            if ((Tag.SBASN1Tree$$157GetCount$public() == 2) && (FAlgorithm == 4)) {
                if (Tag.GetField(1).CheckType((byte)(48 & 0xFF), true)) {
                    TElASN1ConstrainedTag xParam = (TElASN1ConstrainedTag)(Tag.GetField(1));
                    if (!((xParam.SBASN1Tree$$157GetCount$public() == 3) && xParam.GetField(0).CheckType((byte)2, false) && 
                        xParam.GetField(1).CheckType((byte)2, false) && 
                        xParam.GetField(2).CheckType((byte)2, false))) {
                        throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                    }
                    // Field order fixes the meaning: first P, then Q, then G.
                    FP = SBAlgorithmIdentifier.ReadASN1TagData((TElASN1SimpleTag)xParam.GetField(0));
                    FQ = SBAlgorithmIdentifier.ReadASN1TagData((TElASN1SimpleTag)xParam.GetField(1));
                    FG = SBAlgorithmIdentifier.ReadASN1TagData((TElASN1SimpleTag)xParam.GetField(2));
                } else {
                    throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                }
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
    
    boolean CheckAlgorithmOID(byte[] OID) {
        
        boolean result;
        // Only SB_OID_DSA, SB_OID_DSA_ALT, SB_OID_DSA_SHA1 and SB_OID_DSA_SHA1_ALT match; any
        // other OID gives false.
        result = SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_DSA)) || 
           SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_DSA_ALT)) || 
           SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_DSA_SHA1)) || 
           SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_DSA_SHA1_ALT));
        return result;
    }
    
    public boolean GetIsSignatureAlgorithm() {
        boolean result = false;
        result = TElAlgorithmIdentifier$Algorithm$public$getter$37() == 5;
        return result;
    }
    
    public boolean GetIsPublicKeyAlgorithm() {
        boolean result = false;
        result = TElAlgorithmIdentifier$Algorithm$public$getter$37() == 4;
        return result;
    }
    
    public boolean GetIsEncryptionAlgorithm() {
        boolean result = false;
        // Always false, so a DSA identifier never reports itself as an encryption algorithm.
        result = false;
        return result;
    }
    
    public int GetSignatureHashAlgorithm() {
        int result = 0;
        result = 28929;
        return result;
    }
    
    /**
     * Defaults to the SB_OID_DSA OID with algorithm value 4 and empty parameters.
     */
    public TElDSAAlgorithmIdentifier() {
        super();
        FAlgorithmOID = TBufferTypeConst.assign(SBConstants.SB_OID_DSA);
        FAlgorithm = 4;
        FP = new byte[0];
        FQ = new byte[0];
        FG = new byte[0];
    }
    
    public void Assign(TElAlgorithmIdentifier Source) {
        try {
            // The base Assign runs first, so a source of another class has already been copied
            // into the base fields by the time the error is raised.
            super.Assign(Source);
            if (Source instanceof TElDSAAlgorithmIdentifier) {
                FP = SBUtils.CloneArray(((TElDSAAlgorithmIdentifier)(Source)).FP);
                FQ = SBUtils.CloneArray(((TElDSAAlgorithmIdentifier)(Source)).FQ);
                FG = SBUtils.CloneArray(((TElDSAAlgorithmIdentifier)(Source)).FG);
            } else {
                throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
    
    public final byte[] TElDSAAlgorithmIdentifier$P$public$getter$158() {
        byte[] result = new byte[0];
        result = FP;
        return result;
    }
    
    public final void TElDSAAlgorithmIdentifier$P$public$setter$159(byte[] newValue) {
        // Stores the caller's array reference as is, so later changes to that array show through;
        // the other parameter setters behave the same way.
        FP = newValue;
    }
    
    public final byte[] TElDSAAlgorithmIdentifier$Q$public$getter$162() {
        byte[] result = new byte[0];
        result = FQ;
        return result;
    }
    
    public final void TElDSAAlgorithmIdentifier$Q$public$setter$163(byte[] newValue) {
        FQ = newValue;
    }
    
    public final byte[] TElDSAAlgorithmIdentifier$G$public$getter$166() {
        byte[] result = new byte[0];
        result = FG;
        return result;
    }
    
    public final void TElDSAAlgorithmIdentifier$G$public$setter$167(byte[] newValue) {
        FG = newValue;
    }
    
    public final byte[] GetP() {
        byte[] result = new byte[0];
        result = FP;
        return result;
    }
    
    public final void SetP(byte[] Value) {
        FP = Value;
    }
    
    public final byte[] GetQ() {
        byte[] result = new byte[0];
        result = FQ;
        return result;
    }
    
    public final void SetQ(byte[] Value) {
        FQ = Value;
    }
    
    public final byte[] GetG() {
        byte[] result = new byte[0];
        result = FG;
        return result;
    }
    
    public final void SetG(byte[] Value) {
        FG = Value;
    }
    
    public static void fpc_init_typed_consts_helper() {
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
