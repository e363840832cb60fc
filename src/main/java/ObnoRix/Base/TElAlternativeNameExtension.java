/*
 * Represents an X.509 subject or issuer alternative name extension whose names are kept in a
 * TElGeneralNames list. The constructor flag chooses which default OID GetOID reports, and SetOID
 * accepts only one of those two OIDs. SetValue decodes DER bytes into the name list. GetValue
 * encodes the list on demand unless a stored raw value is present.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

// alternative name
public class TElAlternativeNameExtension extends TElCustomExtension {
    protected TElGeneralNames FContent;
    protected boolean FIssuerAltName;

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    protected void Clear() {
        {
            // Replaces the name list with a new empty one instead of emptying it in place.
            FContent.Free();
            FContent = new TElGeneralNames();
        }
    }

    @Override
    public byte[] GetOID() {
        byte[] result = new byte[0];
        // An explicitly set OID takes priority; otherwise the issuer flag decides.
        if (((FOID != null) ? FOID.length : 0) <= 0) {
            if (!(FIssuerAltName)) {
                result = TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_SUBJECT_ALTERNATIVE_NAME);
            } else {
                result = TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_ISSUER_ALTERNATIVE_NAME);
            }
        } else
            result = FOID;

        return result;
    }

    @Override
    public void SetOID(byte[] Value) {
        // Any other OID is ignored without error, and the previous one stays.
        if ((SBUtils.CompareContent(Value, TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_SUBJECT_ALTERNATIVE_NAME)) || SBUtils.CompareContent(Value, TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_ISSUER_ALTERNATIVE_NAME)))) {
            FOID = Value;
        }
    }

    @Override
    public void SetValue(byte[] Value) {
        super.SetValue(Value);
        TElASN1ConstrainedTag tag = new TElASN1ConstrainedTag();
        try {
            // The value must decode to exactly one top-level SEQUENCE (0x30, constructed);
            // anything else raises the invalid extension error. The temporary tag is freed in the
            // finally block on every path.
            if (!(tag.LoadFromBuffer(Value))) {
                {
                    RaiseInvalidExtensionError();
                }
            } else if (((tag.SBASN1Tree$$157GetCount$public() != 1) || !(tag.GetField(0).CheckType((byte) (0x30), true)))) {
                {
                    RaiseInvalidExtensionError();
                }
            } else {
                FContent.LoadFromTag((TElASN1ConstrainedTag) (tag.GetField(0)), false);
            }
        } finally {
            Object[] h = new Object[1];
            h[0] = tag;
            SBUtils.FreeAndNil(h);
            tag = (TElASN1ConstrainedTag) (h[0]);
        }
        ;
    }

    @Override
    public byte[] GetValue() {
        byte[] result = new byte[0];
        TElASN1ConstrainedTag tag = null;
        int size = 0;
        // A non-empty stored value takes precedence, so changes to the name list are encoded only
        // while no raw value is held.
        if (((FValue != null) ? FValue.length : 0) <= 0) {
            tag = new TElASN1ConstrainedTag();
            try {
                FContent.SaveToTag(tag);
                // first pass obtains the required size, second pass encodes
                byte[][] h = new byte[1][];
                system.fpc_initialize_array_dynarr(h, 0);
                h[0] = result;
                int[] h1 = new int[1];
                h1[0] = size;
                // This first call starts from an empty array and a size of 0, so it only reports
                // the needed size back through h1.
                tag.SaveToBuffer(h, h1);
                result = h[0];
                size = h1[0];
                result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[size], false, true);
                byte[][] h2 = new byte[1][];
                system.fpc_initialize_array_dynarr(h2, 0);
                h2[0] = result;
                int[] h3 = new int[1];
                h3[0] = size;
                tag.SaveToBuffer(h2, h3);
                result = h2[0];
                size = h3[0];
                // Trims the array to the size that the second pass actually reported.
                result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[size], false, true);
            } finally {
                Object[] os = new Object[1];
                os[0] = tag;
                SBUtils.FreeAndNil(os);
                tag = (TElASN1ConstrainedTag) (os[0]);
            }
            ;
        } else
            result = FValue;

        return result;
    }

    public TElAlternativeNameExtension(boolean IssuerAltName) {
        super();
        FContent = new TElGeneralNames();
        FIssuerAltName = IssuerAltName;
    }

    @Override
    public void Destroy() {
        {
            FContent.Free();
            super.Destroy();
        }
    }

    public final TElGeneralNames TElAlternativeNameExtension$Content$public$getter$467() {
        TElGeneralNames result = FContent;
        return result;
    }

    public final TElGeneralNames GetContent() {
        TElGeneralNames result = FContent;
        return result;
    }

    public TElAlternativeNameExtension() {}

    public static void fpc_init_typed_consts_helper() {}
}
