/*
 * Maps RSA-OAEP parameters between an ASN.1 tag tree and four fields: the hash algorithm, the mask
 * generation function, the MGF hash algorithm and a label string. LoadParameters first resets all
 * four fields to their defaults. It then reads the optional context-tagged [0], [1] and [2]
 * entries of the parameter SEQUENCE, and they must come in ascending order. SaveParameters writes
 * a single NULL when the hash, MGF hash and label all hold their defaults; otherwise it writes a
 * SEQUENCE that holds only the entries that differ from their defaults. Assign copies the four
 * fields from another OAEP identifier, or resets them when the source is a
 * TElRSAAlgorithmIdentifier.
 */
package ObnoRix.Base;

public class TElRSAOAEPAlgorithmIdentifier extends TElAlgorithmIdentifier
{
    /**
     * Hash algorithm code, defaulting to 28929 both here and in LoadParameters; SaveParameters
     * leaves out the [0] entry while it holds that value.
     */
    int FHashAlgorithm = 28929;
    /**
     * Mask generation function code; SaveParameters accepts only 513 and throws for anything else,
     * and LoadParameters always sets it back to 513.
     */
    int FMGF = 513;
    /**
     * Hash algorithm used inside the MGF, defaulting to 28929; SaveParameters writes the [1] entry
     * only when it differs from that default.
     */
    int FMGFHashAlgorithm = 28929;
    /**
     * Label kept as a string; an empty or null value means no [2] entry is written.
     */
    String FStrLabel = "";

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Parses the parameters held in field 1 of Tag. A NULL there leaves every field at its
     * default, a SEQUENCE of up to three context-tagged entries is read, and anything else throws
     * EElAlgorithmIdentifierError.
     */
    @Override
    void LoadParameters(TElASN1ConstrainedTag Tag)
    {
        try
        {
            TElASN1ConstrainedTag STag = null;
            TElASN1ConstrainedTag ATag = null;
            int Index, TagNum;
            // Resets the fields before parsing, so entries absent from the input get defaults
            // instead of keeping values from an earlier load or setter call.
            FHashAlgorithm = 28929;
            FMGFHashAlgorithm = 28929;
            FMGF = 513;
            FStrLabel = "";
            if (!Tag.GetField(1).CheckType((byte)5, false))
            {
                if (!Tag.GetField(1).CheckType((byte)48, true))
                    throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                STag = (TElASN1ConstrainedTag) Tag.GetField(1);
                // More than three entries cannot fit the [0], [1], [2] layout and are rejected;
                // zero entries skip the loop and keep all defaults.
                if (STag.SBASN1Tree$$157GetCount$public() <= 3)
                {
                    Index = 0;
                    TagNum = 0;
                    // TagNum walks the children, and Index is the highest tag number accepted so
                    // far plus one. Each branch rejects its tag when Index is already past it,
                    // which forces ascending order. For children [0] then [2], [0] sets Index to
                    // 1, then [2] passes the Index > 2 check and sets Index to 3, which ends the
                    // loop. For children [1] then [0], [1] sets Index to 2, so [0] fails the Index
                    // > 0 check.
                    while (Index < 3 && STag.SBASN1Tree$$157GetCount$public() > TagNum)
                    {
                        ATag = (TElASN1ConstrainedTag) STag.GetField(TagNum++);
                        // Each explicit tag wrapper must be constructed and must hold exactly one
                        // child, the inner value.
                        if (!(ATag.SBASN1Tree$$32GetConstrained$public()) || ATag.SBASN1Tree$$157GetCount$public() != 1)
                            throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                        // The low byte of the tag id tells [0] (160), [1] (161) and [2] (162)
                        // apart; any other tag throws.
                        if ((ATag.TElASN1CustomTag$TagId$public$getter$20()&0xFF) == 160)
                        {
                            if (Index > 0 || !(ATag.GetField(0).SBASN1Tree$$32GetConstrained$public()))
                                throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                            ATag = (TElASN1ConstrainedTag) ATag.GetField(0);
                            // The inner identifier SEQUENCE must hold an OID, plus at most one
                            // more child, which has to be NULL.
                            if (ATag.SBASN1Tree$$157GetCount$public() > 2 || ATag.SBASN1Tree$$157GetCount$public() < 1 || !(ATag.GetField(0).CheckType((byte)6, false)))
                                throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                            if (ATag.SBASN1Tree$$157GetCount$public() > 1)
                                if (!(ATag.GetField(1).CheckType((byte)5, false)))
                                    throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                            // SBConstants.GetHashAlgorithmByOID turns the OID into a hash code;
                            // what happens with an OID it does not know is decided there.
                            FHashAlgorithm = SBConstants.GetHashAlgorithmByOID(((TElASN1SimpleTag) ATag.GetField(0)).SBASN1Tree$$101GetContent$public());
                            Index = 1;
                        }
                        else
                            if ((ATag.TElASN1CustomTag$TagId$public$getter$20()&0xFF) == 161)
                            {
                                if (Index > 1 || !(ATag.GetField(0).SBASN1Tree$$32GetConstrained$public()))
                                    throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                                ATag = (TElASN1ConstrainedTag) ATag.GetField(0);
                                // The MGF entry needs exactly two children: the MGF OID and a
                                // SEQUENCE holding the MGF's own hash identifier.
                                if (ATag.SBASN1Tree$$157GetCount$public() != 2 || !(ATag.GetField(0).CheckType((byte)6, false)) || !(ATag.GetField(1).CheckType((byte)48, true)))
                                    throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                                // Only the MGF1 OID is accepted, which is why FMGF keeps the 513
                                // set at the start.
                                if (!SBUtils.CompareContent(((TElASN1SimpleTag) ATag.GetField(0)).SBASN1Tree$$101GetContent$public(), TBufferTypeConst.assign(SBConstants.SB_OID_MGF1)))
                                    throw new EElAlgorithmIdentifierError("Unsupported algorithm parameters");
                                ATag = (TElASN1ConstrainedTag) ATag.GetField(1);
                                if (ATag.SBASN1Tree$$157GetCount$public() > 2 || ATag.SBASN1Tree$$157GetCount$public() < 1 || !(ATag.GetField(0).CheckType((byte)6, false)))
                                    throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                                if (ATag.SBASN1Tree$$157GetCount$public() > 1)
                                    if (!(ATag.GetField(1).CheckType((byte)5, false)))
                                        throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                                FMGFHashAlgorithm = SBConstants.GetHashAlgorithmByOID(((TElASN1SimpleTag) ATag.GetField(0)).SBASN1Tree$$101GetContent$public());
                                Index = 2;
                            }
                            else
                                if ((ATag.TElASN1CustomTag$TagId$public$getter$20()&0xFF) == 162)
                                {
                                    // Unlike [0] and [1], the child of the [2] wrapper must itself
                                    // be a SEQUENCE, not just any constructed tag.
                                    if (Index > 2 || !(ATag.GetField(0).CheckType((byte)48, true)))
                                        throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                                    ATag = (TElASN1ConstrainedTag) ATag.GetField(0);
                                    if (ATag.SBASN1Tree$$157GetCount$public() != 2 || !(ATag.GetField(0).CheckType((byte)6, false)))
                                        throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                                    // The source must be the OAEP specified-source OID, and its
                                    // value must be an OCTET STRING that holds the label.
                                    if (!SBUtils.CompareContent(((TElASN1SimpleTag) ATag.GetField(0)).SBASN1Tree$$101GetContent$public(), TBufferTypeConst.assign(SBConstants.SB_OID_OAEP_SRC_SPECIFIED)))
                                        throw new EElAlgorithmIdentifierError("Unsupported algorithm parameters");
                                    if (!(ATag.GetField(1).CheckType((byte)4, false)))
                                        throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                                    // SBUtils.StringOfBytes turns the label bytes into FStrLabel;
                                    // SaveParameters turns it back with BytesOfString.
                                    FStrLabel = SBUtils.StringOfBytes(((TElASN1SimpleTag) ATag.GetField(1)).SBASN1Tree$$101GetContent$public());
                                    Index = 3;
                                }
                                else
                                    throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                    }
                }
                else
                    throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
            }
        }
        catch (Throwable error)
        {
            // Checked and unchecked errors both leave through rethrow$ unchanged; any fields
            // assigned before the failure keep their new values.
            throw rethrow$(error);
        }
    }

    /**
     * Appends the parameters as a new child and reads it back with GetField(1), so Tag is expected
     * to hold exactly one field already.
     */
    @Override
    void SaveParameters(TElASN1ConstrainedTag Tag)
    {
        try
        {
            TElASN1ConstrainedTag sTag = null;
            TElASN1ConstrainedTag aTag = null;
            String label = null;

            // Only MGF code 513 can be written; any other value throws before Tag is touched.
            if (FMGF == 513)
            {
                // When all fields hold defaults, a single NULL parameter is written; a null label
                // counts as empty here.
                if (FHashAlgorithm == 28929 && ((FStrLabel==null)?0:FStrLabel.length()) == 0 && FMGFHashAlgorithm == 28929)
                {
                    Tag.AddField(false);
                    Tag.GetField(1).TElASN1CustomTag$TagId$public$setter$21((byte)5);
                }
                else
                {
                    // Otherwise a SEQUENCE is added and Tag is rebound to it, so the entries below
                    // go inside that SEQUENCE instead of beside the OID.
                    Tag.AddField(true);
                    Tag.GetField(1).TElASN1CustomTag$TagId$public$setter$21((byte)48);
                    Tag = (TElASN1ConstrainedTag) Tag.GetField(1);
                    // Each entry is written only when its field differs from the default, giving
                    // [0] hash, [1] MGF and [2] label in the ascending order LoadParameters
                    // requires. For example, changing only FMGFHashAlgorithm yields a SEQUENCE
                    // with just the [1] entry.
                    if ( FHashAlgorithm != 28929 ) {
                        // AddField returns the index of the new child, and GetField uses that
                        // index to fetch it.
                        sTag = (TElASN1ConstrainedTag) (Tag.GetField(Tag.AddField(true)));
                        sTag.TElASN1CustomTag$TagId$public$setter$21((byte)(0xA0));
                        aTag = (TElASN1ConstrainedTag) (sTag.GetField(sTag.AddField(true)));
                        aTag.TElASN1CustomTag$TagId$public$setter$21((byte)48);
                        TElASN1SimpleTag hashTag = (TElASN1SimpleTag) (aTag.GetField(aTag.AddField(false)));
                        hashTag.TElASN1CustomTag$TagId$public$setter$21((byte)6);
                        hashTag.SBASN1Tree$$102SetContent$public(SBConstants.GetOIDByHashAlgorithm(FHashAlgorithm));
                        hashTag = (TElASN1SimpleTag) (aTag.GetField(aTag.AddField(false)));
                        // The hash identifier gets an explicit NULL second child, which
                        // LoadParameters accepts as optional.
                        hashTag.TElASN1CustomTag$TagId$public$setter$21((byte)5);
                    }
                    if ( FMGFHashAlgorithm != 28929 ) {
                        sTag = (TElASN1ConstrainedTag) (Tag.GetField(Tag.AddField(true)));
                        sTag.TElASN1CustomTag$TagId$public$setter$21((byte)(0xA1));
                        aTag = (TElASN1ConstrainedTag) (sTag.GetField(sTag.AddField(true)));
                        aTag.TElASN1CustomTag$TagId$public$setter$21((byte)48);
                        TElASN1SimpleTag mgfTag = (TElASN1SimpleTag) (aTag.GetField(aTag.AddField(false)));
                        mgfTag.TElASN1CustomTag$TagId$public$setter$21((byte)6);
                        mgfTag.SBASN1Tree$$102SetContent$public(TBufferTypeConst.assign(SBConstants.SB_OID_MGF1));
                        // aTag is rebound to a nested SEQUENCE inside the MGF1 sequence; that
                        // nested SEQUENCE carries the MGF's hash identifier.
                        aTag = (TElASN1ConstrainedTag) (aTag.GetField(aTag.AddField(true)));
                        aTag.TElASN1CustomTag$TagId$public$setter$21((byte)48);
                        TElASN1SimpleTag mgfHashTag = (TElASN1SimpleTag) (aTag.GetField(aTag.AddField(false)));
                        mgfHashTag.TElASN1CustomTag$TagId$public$setter$21((byte)6);
                        mgfHashTag.SBASN1Tree$$102SetContent$public(SBConstants.GetOIDByHashAlgorithm(FMGFHashAlgorithm));
                        mgfHashTag = (TElASN1SimpleTag) (aTag.GetField(aTag.AddField(false)));
                        mgfHashTag.TElASN1CustomTag$TagId$public$setter$21((byte)5);
                    }
                    // A label that is null or empty leaves out the [2] entry entirely.
                    label = TElRSAOAEPAlgorithmIdentifier$StrLabel$public$getter$134();
                    if (((label == null)?0:label.length()) != 0) {
                        sTag = (TElASN1ConstrainedTag) (Tag.GetField(Tag.AddField(true)));
                        sTag.TElASN1CustomTag$TagId$public$setter$21((byte)(0xA2));
                        aTag = (TElASN1ConstrainedTag) (sTag.GetField(sTag.AddField(true)));
                        aTag.TElASN1CustomTag$TagId$public$setter$21((byte)48);
                        TElASN1SimpleTag sourceTag = (TElASN1SimpleTag) (aTag.GetField(aTag.AddField(false)));
                        sourceTag.TElASN1CustomTag$TagId$public$setter$21((byte)6);
                        sourceTag.SBASN1Tree$$102SetContent$public(TBufferTypeConst.assign(SBConstants.SB_OID_OAEP_SRC_SPECIFIED));
                        TElASN1SimpleTag labelTag = (TElASN1SimpleTag) (aTag.GetField(aTag.AddField(false)));
                        labelTag.TElASN1CustomTag$TagId$public$setter$21((byte)4);
                        // SBUtils.BytesOfString turns the label back into bytes, matching
                        // StringOfBytes in LoadParameters.
                        labelTag.SBASN1Tree$$102SetContent$public(SBUtils.BytesOfString(TElRSAOAEPAlgorithmIdentifier$StrLabel$public$getter$134()));
                    }
                }
            }
            else
                throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
        }
        catch (Throwable error)
        {
            // Errors pass through rethrow$ unwrapped; Tag may already hold any children added
            // before the failure.
            throw rethrow$(error);
        }
    }
    /**
     * Matches only the RSA-OAEP OID, compared using SBUtils.CompareContent.
     */
    @Override
    boolean CheckAlgorithmOID(byte[] OID)
    {
        boolean result = false;
        result = SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_RSAOAEP));
        return result;
    }
    /**
     * Marks the identifier as a public key encryption algorithm: this method returns false, and
     * the two methods below return true.
     */
    @Override
    public boolean GetIsSignatureAlgorithm()
    {
        boolean result = false;
        result = false;
        return result;
    }
    @Override
    public boolean GetIsPublicKeyAlgorithm()
    {
        boolean result = false;
        result = true;
        return result;
    }
    @Override
    public boolean GetIsEncryptionAlgorithm()
    {
        boolean result = false;
        result = true;
        return result;
    }
    /**
     * Starts with the RSA-OAEP OID and algorithm code 12; the parameter fields keep their declared
     * defaults.
     */
    public TElRSAOAEPAlgorithmIdentifier()
    {
        FAlgorithmOID = TBufferTypeConst.assign(SBConstants.SB_OID_RSAOAEP);
        FAlgorithm = 12;
    }
    /**
     * super.Assign copies the base state first; a source that is neither an RSA nor an OAEP
     * identifier throws only after that copy has run.
     */
    @Override
    public void Assign(TElAlgorithmIdentifier Source)
    {
        try
        {
            super.Assign(Source);
            // A TElRSAAlgorithmIdentifier carries no OAEP parameters, so all four fields go back
            // to their defaults; 0x201 equals 513.
            if (Source instanceof TElRSAAlgorithmIdentifier) {
                FHashAlgorithm = 28929;
                FStrLabel = "";
                FMGF = 0x201;
                FMGFHashAlgorithm = 28929;
            }
            else if (Source instanceof TElRSAOAEPAlgorithmIdentifier) {
                // Another OAEP identifier has its four fields copied directly, including the label
                // string reference.
                FHashAlgorithm = ((TElRSAOAEPAlgorithmIdentifier) Source).FHashAlgorithm;
                FStrLabel = ((TElRSAOAEPAlgorithmIdentifier) Source).FStrLabel;
                FMGF = ((TElRSAOAEPAlgorithmIdentifier) Source).FMGF;
                FMGFHashAlgorithm = ((TElRSAOAEPAlgorithmIdentifier) Source).FMGFHashAlgorithm;
            }
            else
                throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
        }
        catch (Throwable error)
        {
            throw rethrow$(error);
        }
    }

    /**
     * These numbered accessors read and write the same fields as the plain Get and Set methods
     * below, and neither set checks values; a non-513 MGF only shows up when SaveParameters
     * throws.
     */
    public final int TElRSAOAEPAlgorithmIdentifier$HashAlgorithm$public$getter$122() { int result = 0;result = FHashAlgorithm;return result;}
    public final void TElRSAOAEPAlgorithmIdentifier$HashAlgorithm$public$setter$123(int Value) { FHashAlgorithm = Value; }
    public final int TElRSAOAEPAlgorithmIdentifier$MGF$public$getter$126() { int result = 0;result = FMGF;return result;}
    public final void TElRSAOAEPAlgorithmIdentifier$MGF$public$setter$127(int Value) { FMGF = Value; }
    public final int TElRSAOAEPAlgorithmIdentifier$MGFHashAlgorithm$public$getter$130() { int result = 0;result = FMGFHashAlgorithm;return result;}
    public final void TElRSAOAEPAlgorithmIdentifier$MGFHashAlgorithm$public$setter$131(int Value) { FMGFHashAlgorithm = Value; }
    public final String TElRSAOAEPAlgorithmIdentifier$StrLabel$public$getter$134() { String result = "";result = FStrLabel;return result;
    }
    public final void TElRSAOAEPAlgorithmIdentifier$StrLabel$public$setter$135(String Value) { FStrLabel = Value; }
    /**
     * Plain accessor pairs over the same four fields; calling SetMGF with anything but 513 makes a
     * later SaveParameters call throw.
     */
    public final int GetHashAlgorithm() { int result = 0;result = FHashAlgorithm;return result;}
    public final void SetHashAlgorithm(int Value) { FHashAlgorithm = Value; }

    public final int GetMGF() { int result = 0;result = FMGF;return result;}
    public final void SetMGF(int Value) { FMGF = Value; }
    public final int GetMGFHashAlgorithm() { int result = 0;result = FMGFHashAlgorithm;return result;}
    public final void SetMGFHashAlgorithm(int Value) { FMGFHashAlgorithm = Value; }
    public final String GetStrLabel() { String result = "";result = FStrLabel;return result;
    }
    public final void SetStrLabel(String Value) { FStrLabel = Value; }

    public static void fpc_init_typed_consts_helper() {}

    // Rethrows any throwable without declaring it, so checked errors pass through unwrapped
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
