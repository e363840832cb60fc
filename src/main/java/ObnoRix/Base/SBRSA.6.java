package ObnoRix.Base;

public final class SBRSA
{

    /**
     * Parses a PKCS#1 RSAPrivateKey. That is a SEQUENCE of version, modulus, public exponent,
     * private exponent, prime1, prime2, exponent1, exponent2 and coefficient, in that order. The
     * result is true only when every field fits its caller-supplied capacity and has been copied
     * out. For example, a 128-byte modulus content with PublicModulusSize[0] = 64 returns false,
     * with PublicModulusSize[0] set to 128.
     */
    public static final boolean DecodePrivateKey(byte[] Buffer, byte[][] PublicModulus, int[] PublicModulusSize, byte[][] PublicExponent, int[] PublicExponentSize, byte[][] PrivateExponent, int[] PrivateExponentSize, byte[][] P, int[] PSize, byte[][] Q, int[] QSize, byte[][] E1, int[] E1Size, byte[][] E2, int[] E2Size, byte[][] U, int[] USize)
    {
        boolean result = false;
        TElASN1ConstrainedTag EncodedKey = null;
        TElASN1ConstrainedTag CTag = null;
        byte[] Temp;
        try
        {
            EncodedKey = new TElASN1ConstrainedTag();
            if (EncodedKey.LoadFromBuffer(Buffer))
            {
                // 48 is a constructed SEQUENCE. It must be the first top-level element, and
                // anything after it in the buffer is ignored.
                if ((EncodedKey.SBASN1Tree$$157GetCount$public() >= 1) &&
                    ((EncodedKey.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xff) == 48) &&
                    (EncodedKey.GetField(0).SBASN1Tree$$32GetConstrained$public()))
                {
                    CTag = (TElASN1ConstrainedTag) EncodedKey.GetField(0);
                    // Only the nine-field two-prime layout is accepted. A key with extra fields
                    // fails here.
                    if (CTag.SBASN1Tree$$157GetCount$public() == 9)
                    {
                        // every element of the sequence must be a primitive INTEGER
                        for (int I1 = 0; I1 <= 8; I1++)
                        {
                            // Tag 2 is INTEGER. Rejecting constructed fields here means the later
                            // casts to TElASN1SimpleTag only see primitive fields.
                            if (((CTag.GetField(I1).TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 2) || (CTag.GetField(I1).SBASN1Tree$$32GetConstrained$public()))
                                return result;
                        }
                        {
                        	Temp = ((TElASN1SimpleTag) CTag.GetField(0)).SBASN1Tree$$101GetContent$public();
                            // The version must be exactly one content byte equal to 0. Any other
                            // version returns false without touching the sizes.
                            if (((Temp != null) ? (int) Temp.length : 0) == 1)
                            {
                                if ((Temp[0] & 0xff) == 0)
                                {
                                    Temp = ((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public();
                                    // Each size array enters holding the capacity of the matching
                                    // output array and leaves holding the actual content length. A
                                    // null content counts as length 0.
                                    if ((((Temp != null) ? (int) Temp.length : 0) <= PublicModulusSize[0]))
                                    {
                                    	Temp = ((TElASN1SimpleTag) CTag.GetField(2)).SBASN1Tree$$101GetContent$public();
                                        if ((((Temp != null) ? (int) Temp.length : 0) <= PublicExponentSize[0]))
                                        {
                                            Temp = ((TElASN1SimpleTag) CTag.GetField(3)).SBASN1Tree$$101GetContent$public();
                                            if ((((Temp != null) ? (int) Temp.length : 0) <= PrivateExponentSize[0]))
                                            {
                                                Temp = ((TElASN1SimpleTag) CTag.GetField(4)).SBASN1Tree$$101GetContent$public();
                                                if ((((Temp != null) ? (int) Temp.length : 0) <= PSize[0]))
                                                {
                                                	Temp = ((TElASN1SimpleTag) CTag.GetField(5)).SBASN1Tree$$101GetContent$public();
                                                    if ((((Temp != null) ? (int) Temp.length : 0) <= QSize[0]))
                                                    {
                                                    	Temp = ((TElASN1SimpleTag) CTag.GetField(6)).SBASN1Tree$$101GetContent$public();
                                                        if ((((Temp != null) ? (int) Temp.length : 0) <= E1Size[0]))
                                                        {
                                                        	Temp = ((TElASN1SimpleTag) CTag.GetField(7)).SBASN1Tree$$101GetContent$public();
                                                            if ((((Temp != null) ? (int) Temp.length : 0) <= E2Size[0]))
                                                            {
                                                            	Temp = ((TElASN1SimpleTag) CTag.GetField(8)).SBASN1Tree$$101GetContent$public();
                                                                if ((((Temp != null) ? (int) Temp.length : 0) <= USize[0]))
                                                                {
                                                                    result = true;
                                                                }
                                                                else
                                                                    result = false;
                                                            }
                                                            else
                                                                result = false;
                                                        }
                                                        else
                                                            result = false;
                                                    }
                                                    else
                                                        result = false;
                                                }
                                                else
                                                    result = false;
                                            }
                                            else
                                                result = false;
                                        }
                                        else
                                            result = false;
                                    }
                                    else
                                        result = false;
                                    // Sizes are written back even when result is false, so a
                                    // caller whose buffer was too small learns the lengths it
                                    // needs. They are only reached once the nine INTEGERs and a
                                    // zero version have been confirmed. Other malformed input
                                    // leaves every size unchanged.
                                    Temp = ((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public();
                                    PublicModulusSize[0] = (((Temp != null) ? (int) Temp.length : 0));
                                    Temp = ((TElASN1SimpleTag) CTag.GetField(2)).SBASN1Tree$$101GetContent$public();
                                    PublicExponentSize[0] = (((Temp != null) ? (int) Temp.length : 0));
                                    Temp = ((TElASN1SimpleTag) CTag.GetField(3)).SBASN1Tree$$101GetContent$public();
                                    PrivateExponentSize[0] = (((Temp != null) ? (int) Temp.length : 0));
                                    Temp = ((TElASN1SimpleTag) CTag.GetField(4)).SBASN1Tree$$101GetContent$public();
                                    PSize[0] = (((Temp != null) ? (int) Temp.length : 0));
                                    Temp = ((TElASN1SimpleTag) CTag.GetField(5)).SBASN1Tree$$101GetContent$public();
                                    QSize[0] = (((Temp != null) ? (int) Temp.length : 0));
                                    Temp = ((TElASN1SimpleTag) CTag.GetField(6)).SBASN1Tree$$101GetContent$public();
                                    E1Size[0] = (((Temp != null) ? (int) Temp.length : 0));
                                    Temp = ((TElASN1SimpleTag) CTag.GetField(7)).SBASN1Tree$$101GetContent$public();
                                    E2Size[0] = (((Temp != null) ? (int) Temp.length : 0));
                                    Temp = ((TElASN1SimpleTag) CTag.GetField(8)).SBASN1Tree$$101GetContent$public();
                                    USize[0] = (((Temp != null) ? (int) Temp.length : 0));
                                    // Nothing is copied unless every field fits its capacity. A
                                    // single oversized field means no output array is touched.
                                    if (result)
                                    {
                                        SBUtils.Move(((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public(), 0, PublicModulus[0], 0, PublicModulusSize[0]);
                                        SBUtils.Move(((TElASN1SimpleTag) CTag.GetField(2)).SBASN1Tree$$101GetContent$public(), 0, PublicExponent[0], 0, PublicExponentSize[0]);
                                        SBUtils.Move(((TElASN1SimpleTag) CTag.GetField(3)).SBASN1Tree$$101GetContent$public(), 0, PrivateExponent[0], 0, PrivateExponentSize[0]);
                                        SBUtils.Move(((TElASN1SimpleTag) CTag.GetField(4)).SBASN1Tree$$101GetContent$public(), 0, P[0], 0, PSize[0]);
                                        SBUtils.Move(((TElASN1SimpleTag) CTag.GetField(5)).SBASN1Tree$$101GetContent$public(), 0, Q[0], 0, QSize[0]);
                                        SBUtils.Move(((TElASN1SimpleTag) CTag.GetField(6)).SBASN1Tree$$101GetContent$public(), 0, E1[0], 0, E1Size[0]);
                                        SBUtils.Move(((TElASN1SimpleTag) CTag.GetField(7)).SBASN1Tree$$101GetContent$public(), 0, E2[0], 0, E2Size[0]);
                                        SBUtils.Move(((TElASN1SimpleTag) CTag.GetField(8)).SBASN1Tree$$101GetContent$public(), 0, U[0], 0, USize[0]);
                                    }
                                    return result;
                                }
                            }
                        }
                    }
                }
            }
            // Reached for any structural mismatch, with result still false.
            return result;
        }
        finally
        {
            // Freeing the root also covers CTag, which is one of its fields, so CTag is not freed
            // separately.
            if (EncodedKey != null)
                EncodedKey.Free();
        }
    }

    /**
     * Builds the same nine-field RSAPrivateKey SEQUENCE that DecodePrivateKey reads. The fields
     * must be added in this exact order, because the decoder reads them by position.
     */
    public static final boolean EncodePrivateKey(byte[] PublicModulus, byte[] PublicExponent, byte[] PrivateExponent, byte[] Prime1, byte[] Prime2, byte[] Exponent1, byte[] Exponent2, byte[] Coef, byte[][] OutBuffer, int[] OutSize)
    {
        TElASN1SimpleTag STag = null;
        TElASN1ConstrainedTag Tag;

        Tag = new TElASN1ConstrainedTag();
        Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 48);
        // Fields are appended as primitive tags, matching the decoder's rejection of constructed
        // fields.
        STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
        STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
        // The version is the single byte 0, which is the only value DecodePrivateKey accepts.
        STag.SBASN1Tree$$102SetContent$public(SBUtils.GetByteArrayFromByte((byte) 0));

        STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
        SBASN1Tree.asymWriteInteger(STag, PublicModulus);
        STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
        SBASN1Tree.asymWriteInteger(STag, PublicExponent);
        STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
        SBASN1Tree.asymWriteInteger(STag, PrivateExponent);

        STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
        SBASN1Tree.asymWriteInteger(STag, Prime1);
        STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
        SBASN1Tree.asymWriteInteger(STag, Prime2);

        STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
        SBASN1Tree.asymWriteInteger(STag, Exponent1);
        STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
        SBASN1Tree.asymWriteInteger(STag, Exponent2);
        STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
        SBASN1Tree.asymWriteInteger(STag, Coef);

        // the outputs are only written back once saving has returned
        byte[][] Buf = new byte[][] { OutBuffer[0] };
        int[] Size = new int[] { OutSize[0] };
        // OutSize[0] is passed in as the capacity, and on return Size holds the value SaveToBuffer
        // reports. Both values are copied back whether or not saving succeeded.
        boolean result = Tag.SaveToBuffer(Buf, Size);
        OutBuffer[0] = Buf[0];
        OutSize[0] = Size[0];

        return result;
    }
}
