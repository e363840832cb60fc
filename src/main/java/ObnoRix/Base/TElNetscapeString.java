/*
 * Holds the text of a string-valued extension and supplies the OID that matches the object's
 * runtime class. SetValue fills FContent from a single primitive string element of one of three
 * accepted tag types, and leaves it unchanged in every other case. Clear resets it to an empty
 * string. GetOID tests the subclasses one after another and falls back to an empty buffer for any
 * other class. All content accessors read and write the same field.
 */
package ObnoRix.Base;

public class TElNetscapeString extends TElCustomExtension {
    protected String FContent;

    static {
        fpc_init_typed_consts_helper();
    }

    protected void Clear() {
        super.Clear();
        FContent = "";
    }

    public void SetValue(byte[] Value) {
        TElASN1ConstrainedTag Tag = null;
        // The tag tree is freed in the finally block whether or not the error is raised.
        Tag = new TElASN1ConstrainedTag();
        try {
            if (!Tag.LoadFromBuffer(Value)) {
                RaiseInvalidExtensionError();
            } else {
                // Zero or several top-level elements, or a constructed element, are skipped
                // without an error and without touching FContent.
                if (Tag.SBASN1Tree$$157GetCount$public() == 1) {
                    if (!Tag.GetField(0).SBASN1Tree$$32GetConstrained$public()) {
                        // PrintableString, IA5String, VisibleString
                        switch(Tag.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) {
                            case 19 :
                            case 22 :
                            case 26 :{
                                        FContent = SBUtils.StringOfBytes(((TElASN1SimpleTag)Tag.GetField(0)).SBASN1Tree$$101GetContent$public());
                                    }
                                    break;
                            default :
                                break;
                        }
                    }
                }
            }
        } finally {
            Object[] Ref = new Object[] { Tag };
            SBUtils.FreeAndNil(Ref);
            Tag = (TElASN1ConstrainedTag)Ref[0];
        }
    }

    public byte[] GetOID() {
        byte[] result;
        result = new byte[0];
        // The first matching subclass check decides the OID, so a class derived from one of these
        // gets that class's OID. A plain instance or any other subclass gets
        // SBUtils.EmptyBuffer().
        if(!(this instanceof TElNetscapeBaseURL))
            if (!(this instanceof TElNetscapeRevokeURL))
                if (!(this instanceof TElNetscapeCARevokeURL))
                    if (!(this instanceof TElNetscapeRenewalURL))
                        if (!(this instanceof TElNetscapeCAPolicy))
                            if (!(this instanceof TElNetscapeServerName))
                                if (!(this instanceof TElNetscapeComment))
                                    if (!(this instanceof TElCommonName))
                                        result = SBUtils.EmptyBuffer();
                                    else
                                        result = TBufferTypeConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME);
                                else
                                    result = TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_NETSCAPE_COMMENT);   
                            else 
                                result = TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_NETSCAPE_SERVER_NAME);
                        else
                            result = TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_NETSCAPE_CA_POLICY);
                    else
                        result = TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_NETSCAPE_RENEWAL_URL);
                else
                    result = TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_NETSCAPE_CA_REVOKE_URL);
            else
                result = TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_NETSCAPE_REVOKE_URL);
        else
            result = TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_NETSCAPE_BASE_URL);
        return result;
    }

    public final String TElNetscapeString$Content$public$getter$319() {
        String result;
        result = "";
        result = FContent;
        return result;
    }

    public final void TElNetscapeString$Content$public$setter$320(String newValue) {
        FContent = newValue;
    }

    public final String GetContent() {
        String result;
        result = "";
        result = FContent;
        return result;
    }

    public final void SetContent(String Value) {
        FContent = Value;
    }

    // The content getter under the name TElExtensionWriter calls it by.
    public final String getContent() {
        return GetContent();
    }

    public static void fpc_init_typed_consts_helper() {}
}
