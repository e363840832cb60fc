/*
 * Reads the Netscape certificate type extension, a DER BIT STRING, into an integer flag mask held
 * in FCertType. SetValue takes the first flag byte after the unused-bits count and maps its bits,
 * from the most significant down, onto the low bits of the mask. It ORs them into whatever
 * FCertType already holds. Clear resets the mask to 0, and both getter pairs and both setters work
 * on the same field.
 */
package ObnoRix.Base;

public class TElNetscapeCertTypeExtension extends TElCustomExtension {
    protected int FCertType;

    static {
        fpc_init_typed_consts_helper();
    }

    protected void Clear() {
        super.Clear();
        FCertType = 0x0;
    }

    public void SetValue(byte[] Value) {
        TElASN1ConstrainedTag Tag = null;
        short LVal = 0;
        super.SetValue(Value);
        Tag = new TElASN1ConstrainedTag();
        try {
            if (!Tag.LoadFromBuffer(Value)) {
                RaiseInvalidExtensionError();
            } else {
                // Exactly one element is required, and it must be a primitive BIT STRING (tag
                // 0x03).
                if (Tag.SBASN1Tree$$157GetCount$public() != 1 || !Tag.GetField(0).CheckType((byte)0x03, false)) {
                    RaiseInvalidExtensionError();
                } else {
                    byte[] Content = ((TElASN1SimpleTag)Tag.GetField(0)).SBASN1Tree$$101GetContent$public();
                    // Byte 0 of the BIT STRING is the unused-bits count; the flags follow in byte 1
                    if ((Content != null ? Content.length : 0) <= 1){
                        LVal = 0;
                    } else {
                        // Masking with 0xFF turns the signed Java byte into a value in 0..255, so
                        // a byte of -96 gives 160 (0xA0). Bytes after index 1 are never read.
                        LVal = (short)(((TElASN1SimpleTag)Tag.GetField(0)).SBASN1Tree$$101GetContent$public()[1] & 0xFF);
                    }
                    // Bits map in reverse order: 0x80 gives 0x01, 0x40 gives 0x02, and so on down
                    // to 0x01 giving 0x40, with no check for 0x08. For a byte of 0xA0 the mask
                    // gains 0x01 and 0x04, giving 0x05.
                    if ((LVal & 0x80) == 0x80) {
                        TElNetscapeCertTypeExtension$CertType$public$setter$307(TElNetscapeCertTypeExtension$CertType$public$getter$306() | 0x01);
                    }
                    if ((LVal & 0x40) == 0x40) {
                        TElNetscapeCertTypeExtension$CertType$public$setter$307(TElNetscapeCertTypeExtension$CertType$public$getter$306() | 0x02);
                    }
                    if ((LVal & 0x20) == 0x20) {
                        TElNetscapeCertTypeExtension$CertType$public$setter$307(TElNetscapeCertTypeExtension$CertType$public$getter$306() | 0x04);
                    }
                    if ((LVal & 0x10) == 0x10) {
                        TElNetscapeCertTypeExtension$CertType$public$setter$307(TElNetscapeCertTypeExtension$CertType$public$getter$306() | 0x08);
                    }
                    if ((LVal & 0x4) == 0x4) {
                        TElNetscapeCertTypeExtension$CertType$public$setter$307(TElNetscapeCertTypeExtension$CertType$public$getter$306() | 0x10);
                    }
                    if ((LVal & 0x2) == 0x2) {
                        TElNetscapeCertTypeExtension$CertType$public$setter$307(TElNetscapeCertTypeExtension$CertType$public$getter$306() | 0x20);
                    }
                    if ((LVal & 0x1) == 0x1) {
                        TElNetscapeCertTypeExtension$CertType$public$setter$307(TElNetscapeCertTypeExtension$CertType$public$getter$306() | 0x40);
                    }
                }
            }
        } finally {
            Object[] Ref = new Object[] { Tag };
            SBUtils.FreeAndNil(Ref);
            Tag = (TElASN1ConstrainedTag)Ref[0];
        }
    }

    public final int TElNetscapeCertTypeExtension$CertType$public$getter$306() {
        final int result;
        result = FCertType;
        return result;
    }

    public final void TElNetscapeCertTypeExtension$CertType$public$setter$307(int newValue) {
        FCertType = newValue;
    }

    public final int GetCertType() {
        final int result;
        result = FCertType;
        return result;
    }

    public final void SetCertType(int Value) {
        FCertType = Value;
    }

    public static void fpc_init_typed_consts_helper() {}

    // The same members under the names other files call them by.
    public final int getCertType()
    {
        return GetCertType();
    }
}
