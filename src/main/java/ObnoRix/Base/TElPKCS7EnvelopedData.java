/*
 * Holds the parts of a CMS/PKCS#7 EnvelopedData structure: version, recipient list, encrypted
 * content, originator certificates and CRLs, and unprotected attributes. All of these are created
 * in the constructor and released in Destroy. Recipients are added as new empty objects and
 * reached by index. Serialisation goes through the owning message, which writes the structure into
 * a temporary ASN.1 tag whose first field is then saved into the caller's buffer. A second
 * SaveToBuffer overload adapts a TSBInteger size holder to the array-based one.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 *  CMS/PKCS#7 EnvelopedData.
 *
 */
public class TElPKCS7EnvelopedData extends TObject {
    int FVersion;

    /**
     * List of TElPKCS7Recipient objects, each created by AddRecipient.
     */
    ArrayList FRecipientList;
    TElPKCS7EncryptedContent FEncryptedContent;
    TElMemoryCertStorage FOriginatorCertificates;
    TElMemoryCRLStorage FOriginatorCRLs;
    TElPKCS7Attributes FUnprotectedAttributes;
    TElPKCS7Message FOwner;

    /**
     * Integer algorithm identifier, 0 after construction; this class only stores and returns it.
     */
    int FContentEncryptionAlgorithm;
    boolean FCMSFormat;

    final int GetRecipientCount() {
        return FRecipientList.GetCount();
    }

    /**
     * Empties the recipient list and both originator stores and sets the attribute count to 0;
     * Destroy calls this before releasing the containers.
     */
    final void Clear() {
        FRecipientList.clear();
        FOriginatorCertificates.Clear();
        FOriginatorCRLs.Clear();
        FUnprotectedAttributes.SetCount(0);
    }

    /**
     * Returns null when Index is at or past the count; with 2 recipients, indexes 0 and 1 return
     * entries and 2 gives null.
     */
    final TElPKCS7Recipient GetRecipient(int Index) {
        TElPKCS7Recipient result = null;
        if (FRecipientList.GetCount() <= Index) {
            result = null;
        } else {
            result = (TElPKCS7Recipient)(FRecipientList.GetElementByIndex(Index));
        }

        return result;
    }

    public TElPKCS7EnvelopedData() {
        super();
        FRecipientList = new ArrayList();
        FEncryptedContent = new TElPKCS7EncryptedContent();
        FContentEncryptionAlgorithm = 0;
        FCMSFormat = false;
        FOriginatorCertificates = new TElMemoryCertStorage(null);
        FOriginatorCRLs = new TElMemoryCRLStorage();
        FUnprotectedAttributes = new TElPKCS7Attributes();
    }

    public void Destroy() {
        Clear();
        Object[] tempOutArray1 = new Object[]{FRecipientList};
        SBUtils.FreeAndNil(tempOutArray1);
        FRecipientList = (ArrayList)tempOutArray1[0];
        Object[] tempOutArray2 = new Object[]{FEncryptedContent};
        SBUtils.FreeAndNil(tempOutArray2);
        FEncryptedContent = (TElPKCS7EncryptedContent)tempOutArray2[0];

        Object[] tempOutArray3 = new Object[]{FOriginatorCertificates};
        SBUtils.FreeAndNil(tempOutArray3);
        FOriginatorCertificates = (TElMemoryCertStorage)tempOutArray3[0];
        Object[] tempOutArray4 = new Object[]{FOriginatorCRLs};
        SBUtils.FreeAndNil(tempOutArray4);
        FOriginatorCRLs = (TElMemoryCRLStorage)tempOutArray4[0];
        Object[] tempOutArray5 = new Object[]{FUnprotectedAttributes};
        SBUtils.FreeAndNil(tempOutArray5);
        FUnprotectedAttributes = (TElPKCS7Attributes)tempOutArray5[0];
        super.Destroy();
    }

    /**
     * Appends a new empty recipient and returns its index, which the caller then passes to
     * GetRecipient to fill the recipient in.
     */
    public final int AddRecipient() {
        return FRecipientList.Add(new TElPKCS7Recipient());
    }

    /**
     * Returns false and leaves the list untouched when Index is at or past the count; otherwise
     * removes the entry at Index and returns true.
     */
    public final boolean RemoveRecipient(int Index) {
        if (FRecipientList.GetCount() <= Index) {
            return false;
        } else {
            FRecipientList.RemoveAt(Index);
            return true;
        }
    }

    /**
     * Needs FOwner set, because the owner's SaveEnvelopedData builds the tree. Size[0] is the
     * capacity on entry and the field's reported size on return; bytes are copied to Buffer[0] at
     * StartIndex only on success.
     */
    public final boolean SaveToBuffer(byte[][] Buffer, int StartIndex, int[] Size) {
        byte[] Buf = new byte[0];
        boolean result = false;
        TElASN1ConstrainedTag Tag;
        TElASN1CustomTag Field;

        Tag = new TElASN1ConstrainedTag();
        try {
            FOwner.SaveEnvelopedData(Tag);

            if (Tag.SBASN1Tree$$157GetCount$public() > 0) {
                // A scratch buffer of Size[0] bytes receives the field's encoding before it is
                // copied out.
                Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[Size[0]], false, true);
                Field = Tag.GetField(0);
                byte[][] tempOutArray2 = new byte[][]{Buf};
                int[] tempOutArray3 = new int[]{Size[0]};
                result = Field.SaveToBuffer(tempOutArray2, tempOutArray3);
                Buf = tempOutArray2[0];
                Size[0] = tempOutArray3[0];
                if (result) {
                    SBUtils.Move(Buf, 0, Buffer[0], StartIndex, Size[0]);
                }
            }
        } finally {
            // Frees the tag whether or not saving throws.
            Object[] tempOutArray4 = new Object[]{Tag};
            SBUtils.FreeAndNil(tempOutArray4);
            Tag = (TElASN1ConstrainedTag)tempOutArray4[0];
        }

        return result;
    }

    /**
     * Copies Size.Value into an array cell for the other overload and writes the updated size
     * back, so the caller sees it through the same TSBInteger. The bytes land in the passed array
     * itself; the reassignment of the local Buffer does not reach the caller.
     */
    public final boolean SaveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size) {
        boolean result = false;
        int Tmp = 0;
        Tmp = Size.Value;
        byte[][] tempOutArray1 = new byte[][]{Buffer};
        int[] tempOutArray2 = new int[]{Tmp};
        result = SaveToBuffer(tempOutArray1, StartIndex, tempOutArray2);
        Buffer = tempOutArray1[0];
        Tmp = tempOutArray2[0];
        Size.Value = Tmp;
        return result;
    }

    public final int TElPKCS7EnvelopedData$Version$public$getter$159() {
        return FVersion;
    }

    public final void TElPKCS7EnvelopedData$Version$public$setter$160(int value) {
        FVersion = value;
    }

    public final TElPKCS7Recipient SBPKCS7$$163GetRecipient$public(int Index)  {
        TElPKCS7Recipient result = null;

        result = GetRecipient(Index);
        return result;
    }

    public final int SBPKCS7$$166GetRecipientCount$public()  {
        int result = 0;

        result = GetRecipientCount();
        return result;
    }

    public final TElPKCS7EncryptedContent TElPKCS7EnvelopedData$EncryptedContent$public$getter$169() {
        return FEncryptedContent;
    }

    /**
     * Replaces the reference only; Destroy frees whichever content object is set at that time.
     */
    public final void TElPKCS7EnvelopedData$EncryptedContent$public$setter$170(TElPKCS7EncryptedContent value) {
        FEncryptedContent = value;
    }

    public final int TElPKCS7EnvelopedData$ContentEncryptionAlgorithm$public$getter$173() {
        return FContentEncryptionAlgorithm;
    }

    public final void TElPKCS7EnvelopedData$ContentEncryptionAlgorithm$public$setter$174(int value) {
        FContentEncryptionAlgorithm = value;
    }

    public final boolean TElPKCS7EnvelopedData$CMSFormat$public$getter$177() {
        return FCMSFormat;
    }

    public final void TElPKCS7EnvelopedData$CMSFormat$public$setter$178(boolean value) {
        FCMSFormat = value;
    }

    public final TElMemoryCertStorage TElPKCS7EnvelopedData$OriginatorCertificates$public$getter$181() {
        return FOriginatorCertificates;
    }

    public final TElMemoryCRLStorage TElPKCS7EnvelopedData$OriginatorCRLs$public$getter$184() {
        return FOriginatorCRLs;
    }

    public final TElPKCS7Attributes TElPKCS7EnvelopedData$UnprotectedAttributes$public$getter$187() {
        return FUnprotectedAttributes;
    }

}
