/*
 * Encodes a PKCS#7 attribute list into an ASN.1 tag whose own tag byte the caller chooses. For
 * each attribute, in index order, it appends a SEQUENCE holding the attribute's OID and a SET of
 * its values.
 */
package ObnoRix.Base;

public final class SBPKCS7Utils {

    /**
     * Each value is added with WriteHeader false, so its bytes are written as they are with no
     * header added. An attribute with no values still gets an empty SET, and an empty list adds no
     * fields to Tag.
     */
    public static final void SaveAttributes(TElASN1ConstrainedTag Tag, TElPKCS7Attributes Attributes, byte tagByte) {
        TElASN1ConstrainedTag CTag;
        TElASN1SimpleTag STag;
        short TagID = (short) (tagByte & 0xFF);
        Tag.TElASN1CustomTag$TagId$public$setter$21((byte) TagID);
        int tempvar2 = Attributes.GetCount() - 1;
        int i = 0;
        if (i <= tempvar2) {
            i--;
            do {
                i++;

                CTag = (TElASN1ConstrainedTag) Tag.GetField(Tag.AddField(true));
                CTag.TElASN1CustomTag$TagId$public$setter$21((byte) 48);

                STag = (TElASN1SimpleTag) CTag.GetField(CTag.AddField(false));
                STag.TElASN1CustomTag$TagId$public$setter$21((byte) 6);
                STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer((byte[]) Attributes.FAttributes.GetElementByIndex(i)));

                // CTag is reassigned to the inner SET here, so the value loop below appends into
                // the SET and not into the SEQUENCE.
                CTag = (TElASN1ConstrainedTag) CTag.GetField(CTag.AddField(true));
                CTag.TElASN1CustomTag$TagId$public$setter$21((byte) 49);

                int tempvar11 = Attributes.GetValues(i).GetCount() - 1;
                int j = 0;
                if (j <= tempvar11) {
                    j--;
                    do {
                        j++;

                        STag = (TElASN1SimpleTag) CTag.GetField(CTag.AddField(false));
                        // Turning off the header output makes each stored value act as a complete,
                        // already encoded element inside the SET.
                        STag.TElASN1CustomTag$WriteHeader$public$setter$29(false);
                        STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer((byte[]) Attributes.GetValues(i).GetElementByIndex(j)));
                    }
                    while (!(j >= tempvar11));
                }
            }
            while (!(i >= tempvar2));
        }
    }

    public SBPKCS7Utils() {

    }

}
