/*
 * Represents CMS/PKCS#7 EncryptedData as a version plus an owned encrypted-content object, with
 * serialisation handed to the owning message. SaveToBuffer has the owner write the structure into
 * a temporary ASN.1 tag, then saves that tag's first field and copies the bytes out. FOwner must
 * be set before SaveToBuffer is called.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 *  CMS/PKCS#7 EncryptedData.
 *
 */
public class TElPKCS7EncryptedData extends TObject {
    int FVersion;

    TElPKCS7EncryptedContent FEncryptedContent;
    TElPKCS7Message FOwner;

    public TElPKCS7EncryptedData() {
        super();
        FEncryptedContent = new TElPKCS7EncryptedContent();
    }

    public void Destroy() {
        FEncryptedContent.Free();
        super.Destroy();
    }

    /**
     * Size[0] gives the space available and is replaced by the size the field reports. Bytes go to
     * Buffer[0] from StartIndex only when the field save succeeds. If the owner adds no field, the
     * result stays false and Size is unchanged.
     */
    public final boolean SaveToBuffer(byte[][] Buffer, int StartIndex, int[] Size) {
        byte[] Buf = new byte[0];
        boolean result = false;
        TElASN1ConstrainedTag Tag;
        TElASN1CustomTag Field;

        Tag = new TElASN1ConstrainedTag();
        try {
            FOwner.SaveEncryptedData(Tag);

            if (Tag.SBASN1Tree$$157GetCount$public() > 0) {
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
            // Frees the temporary tag even when saving throws.
            Object[] tempOutArray4 = new Object[]{Tag};
            SBUtils.FreeAndNil(tempOutArray4);
            Tag = (TElASN1ConstrainedTag)tempOutArray4[0];
        }

        return result;
    }

    public final int TElPKCS7EncryptedData$Version$public$getter$381() {
        return FVersion;
    }

    public final void TElPKCS7EncryptedData$Version$public$setter$382(int value) {
        FVersion = value;
    }

    public final TElPKCS7EncryptedContent TElPKCS7EncryptedData$EncryptedContent$public$getter$385() {
        return FEncryptedContent;
    }

}
