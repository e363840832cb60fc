/*
 * Holds the authority information access extension as an ordered list of TElAccessDescription
 * entries, each an access method OID with a location. SetValue parses DER bytes and appends one
 * description for each well-formed entry. GetCount, SetCount, GetAccessDescriptions and Remove
 * then work on the list by index. The OID is fixed, and SetOID ignores its argument.
 */
package ObnoRix.Base;

public class TElAuthorityInformationAccessExtension extends TElCustomExtension {
    /**
     * Holds TElAccessDescription objects, which are cast back on retrieval.
     */
    protected ArrayList FList;

    static {
        fpc_init_typed_consts_helper();
    }

    protected final void ClearList() {
        FList.clear();
    }

    @Override
    protected void Clear() {
        ClearList();
    }

    public final int GetCount() {
        int result = 0;
        result = FList.GetCount();
        return result;
    }

    /**
     * Growing appends new empty descriptions until the count reaches Value. Shrinking passes Value
     * and the surplus GetCount() - Value to removeRange; for example, 5 entries and Value 3 give
     * removeRange(3, 2).
     */
    public final void SetCount(int Value) {
        if (FList.GetCount() <= Value) {
            {
                while (FList.GetCount() < Value)
                    FList.Add((TElAccessDescription) (new TElAccessDescription()));
            }
        } else {
            FList.removeRange(Value, FList.GetCount() - Value);
        }
    }

    @Override
    public byte[] GetOID() {
        byte[] result = new byte[0];
        result = TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_AUTHORITY_INFORMATION_ACCESS);
        return result;
    }

    @Override
    public void SetOID(byte[] Value) {
    }

    @Override
    public void SetValue(byte[] Value) {
        TElASN1ConstrainedTag tag = null;
        int i = 0;
        TElAccessDescription ad = null;
        super.SetValue(Value);
        tag = new TElASN1ConstrainedTag();
        try {
            // Requires one top-level SEQUENCE, and every element inside it must also be a
            // SEQUENCE, or the invalid extension error is raised.
            if (!(tag.LoadFromBuffer(Value))) {
                {
                    RaiseInvalidExtensionError();
                }
            } else if (((tag.SBASN1Tree$$157GetCount$public() != 1) || !(tag.GetField(0).CheckType((byte) (0x30), true)))) {
                {
                    RaiseInvalidExtensionError();
                }
            } else {
                {
                    {
                        // The bound is the child count minus one, so an empty outer SEQUENCE adds
                        // nothing; otherwise i runs from 0 to the bound inclusive.
                        int _stop_value_0 = ((TElASN1ConstrainedTag) (tag.GetField(0))).SBASN1Tree$$157GetCount$public() - 1;
                        i = 0;
                        if (_stop_value_0 >= i) {
                            i--;
                            do {
                                i++;
                                // Keeps only entries with exactly two fields whose first field is
                                // a primitive OBJECT IDENTIFIER (0x06); other SEQUENCE entries are
                                // skipped silently. AccessMethod gets the OID's content octets,
                                // and the second field is decoded as the general name.
                                if (!(((TElASN1ConstrainedTag) (tag.GetField(0))).GetField(i).CheckType((byte) (0x30), true))) {
                                    {
                                        RaiseInvalidExtensionError();
                                    }
                                } else if (((((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag.GetField(0))).GetField(i)).SBASN1Tree$$157GetCount$public() == 2) && (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag.GetField(0))).GetField(i)).GetField(0).CheckType((byte) (0x06), false)))) {
                                    {
                                        ad = new TElAccessDescription();
                                        ad.FAccessMethod = ((TElASN1SimpleTag) (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag.GetField(0))).GetField(i)).GetField(0))).SBASN1Tree$$101GetContent$public();
                                        ad.FGeneralName.LoadFromTag(((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag.GetField(0))).GetField(i)).GetField(1));
                                        // New entries are appended after any already in the list.
                                        FList.Add((ad));
                                    }
                                }
                            } while (!(_stop_value_0 <= i));
                        }

                    }
                }
            }
        } finally {
            Object[] h = new Object[1];
            h[0] = tag;
            SBUtils.FreeAndNil(h);
            tag = (TElASN1ConstrainedTag) (h[0]);
        }
        ;
    }

    public final TElAccessDescription GetAccessDescriptions(int Index) {
        TElAccessDescription result = null;
        // Index goes straight to the list, which decides how out-of-range values are handled.
        result = (TElAccessDescription) (FList.GetElementByIndex(Index));
        return result;
    }

    @Override
    public void Destroy() {
        {
            ClearList();
            super.Destroy();
        }
    }

    public final void Remove(int Index) {
        TElAccessDescription p = null;
        p = (TElAccessDescription) FList.GetElementByIndex(Index);
        FList.RemoveAt(Index);
    }

    public TElAuthorityInformationAccessExtension() {
        super();
        FList = new ArrayList();
    }

    public static void fpc_init_typed_consts_helper() {}
}
