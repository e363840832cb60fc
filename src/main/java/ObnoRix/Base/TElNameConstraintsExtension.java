/*
 * Holds a certificate name-constraints extension as two lists of TElNameConstraint entries, one
 * permitted and one excluded. SetValue decodes the encoded value into these lists by passing each
 * subtrees block to ReadGeneralSubtrees, and the count setters, getters and remove methods let
 * callers edit the lists directly. GetOID reports the fixed name-constraints identifier. ClearList
 * frees every entry in both lists before emptying them, and Destroy runs it before the base
 * destructor.
 */
package ObnoRix.Base;

public class TElNameConstraintsExtension extends TElCustomExtension {
    /**
     * Filled from the [0] block by SetValue or grown by SetPermittedCount; FExcludedList below
     * works the same way for the [1] block.
     */
    protected ArrayList FPermittedList = new ArrayList();

    protected ArrayList FExcludedList = new ArrayList();

    static {
        fpc_init_typed_consts_helper();
    }

    protected void Clear() {
        ClearList();
    }

    protected final void ClearList() {
        int I = 0;
        final int ForLimit0 = FPermittedList.GetCount() - 1;
        for (I = 0; I <= ForLimit0; I++) {
            Object[] Ref = new Object[] { FPermittedList.GetElementByIndex(I) };
            SBUtils.FreeAndNil(Ref);
        }
        final int ForLimit1 = FExcludedList.GetCount() - 1;
        for (I = 0; I <= ForLimit1; I++) {
            Object[] Ref = new Object[] { FExcludedList.GetElementByIndex(I) };
            SBUtils.FreeAndNil(Ref);
        }
        FPermittedList.clear();
        FExcludedList.clear();
    }

    public final int GetPermittedCount() {
        final int result;
        result = FPermittedList.GetCount();
        return result;
    }

    public final int GetExcludedCount() {
        final int result;
        result = FExcludedList.GetCount();
        return result;
    }

    /**
     * Grows by appending new empty constraints until the count equals Value. Otherwise it passes
     * the start index Value and the surplus count: for 5 entries and Value 2 that is
     * removeRange(2, 3). SetExcludedCount below follows the same steps.
     */
    public final void SetPermittedCount(int Value) {
        if (FPermittedList.GetCount() <= Value) {
            while (FPermittedList.GetCount() < Value) {
                FPermittedList.Add(new TElNameConstraint());
            }
        } else {
            FPermittedList.removeRange(Value, FPermittedList.GetCount() - Value);
        }
    }

    public final void SetExcludedCount(int Value) {
        if (FExcludedList.GetCount() <= Value) {
            while (FExcludedList.GetCount() < Value) {
                FExcludedList.Add(new TElNameConstraint());
            }
        } else {
            FExcludedList.removeRange(Value, FExcludedList.GetCount() - Value);
        }
    }

    /**
     * Always returns the name-constraints identifier constant, whatever was passed to SetOID.
     */
    public byte[] GetOID() {
        byte[] result;
        result = new byte[0];
        result = TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_NAME_CONSTRAINTS);
        return result;
    }

    public void SetOID(byte[] Value) {}

    public void SetValue(byte[] Value) {
        final $SBX509Ext$$_fpc_nestedvars$520 nestedVars = new $SBX509Ext$$_fpc_nestedvars$520();
        nestedVars.$self = this;
        TElASN1ConstrainedTag Tag = null;
        TElASN1ConstrainedTag SeqTag = null;
        int CurrTagIndex = 0;
        // The base class receives the raw bytes before parsing, so it has them even if parsing
        // then reports an error.
        super.SetValue(Value);
        Tag = new TElASN1ConstrainedTag();
        try {
            if (!Tag.LoadFromBuffer(Value)) {
                nestedVars.$self.RaiseInvalidExtensionError();
            } else {
                // The value must decode to exactly one top-level element, and that element must be
                // a SEQUENCE.
                if (Tag.SBASN1Tree$$157GetCount$public() != 1 || !Tag.GetField(0).CheckType((byte)0x30, true)) {
                    nestedVars.$self.RaiseInvalidExtensionError();
                } else {
                    SeqTag = (TElASN1ConstrainedTag)Tag.GetField(0);
                    // CurrTagIndex moves on only when [0] is present, so a sequence holding only
                    // [1] is found at index 0 by the second check.
                    CurrTagIndex = 0;
                    // [0] permittedSubtrees
                    if (SeqTag.SBASN1Tree$$157GetCount$public() > CurrTagIndex) {
                        if (SeqTag.GetField(CurrTagIndex).CheckType((byte)0xA0, true)) {
                            $SetValue$1282$ReadGeneralSubtrees(nestedVars, (TElASN1ConstrainedTag)SeqTag.GetField(CurrTagIndex), nestedVars.$self.FPermittedList);
                            CurrTagIndex++;
                        }
                    }
                    // [1] excludedSubtrees
                    if (SeqTag.SBASN1Tree$$157GetCount$public() > CurrTagIndex) {
                        if (SeqTag.GetField(CurrTagIndex).CheckType((byte)0xA1, true)) {
                            $SetValue$1282$ReadGeneralSubtrees(nestedVars, (TElASN1ConstrainedTag)SeqTag.GetField(CurrTagIndex), nestedVars.$self.FExcludedList);
                        }
                    }
                }
            }
        } finally {
            // Runs on success and on error, so the parsed tree is freed either way.
            Object[] Ref = new Object[] { Tag };
            SBUtils.FreeAndNil(Ref);
            Tag = (TElASN1ConstrainedTag)Ref[0];
        }
    }

    // Each GeneralSubtree is SEQUENCE { base, [0] minimum OPTIONAL, [1] maximum OPTIONAL }
    public static final void $SetValue$1282$ReadGeneralSubtrees($SBX509Ext$$_fpc_nestedvars$520 nestedVars, TElASN1ConstrainedTag Tag, ArrayList List) {
        int I = 0;
        int Index = 0;
        final int ForLimit0 = Tag.SBASN1Tree$$157GetCount$public() - 1;
        // Every child must be a SEQUENCE. For each one, a new entry is appended before its fields
        // are read.
        for (I = 0; I <= ForLimit0; I++) {
            if (!Tag.GetField(I).CheckType((byte)0x30, true)) {
                nestedVars.$self.RaiseInvalidExtensionError();
            } else {
                // Add returns the new entry's index, which the lines below use to reach the entry
                // and fill it.
                Index = List.Add(new TElNameConstraint());
                TElASN1ConstrainedTag SubtreeTag = (TElASN1ConstrainedTag)Tag.GetField(I);
                int CurrIndex = 0;
                if (SubtreeTag.SBASN1Tree$$157GetCount$public() > CurrIndex) {
                    ((TElNameConstraint)List.GetElementByIndex(Index)).FBase.LoadFromTag(SubtreeTag.GetField(CurrIndex));
                    CurrIndex++;
                    if (SubtreeTag.SBASN1Tree$$157GetCount$public() > CurrIndex) {
                        // Minimum is read only from a context [0] field and is set to 0 when that
                        // field is missing. Maximum below has no such default, so the new entry
                        // keeps its initial value when [1] is absent.
                        if (SubtreeTag.GetField(CurrIndex).CheckType((byte)0x80, false)) {
                            ((TElNameConstraint)List.GetElementByIndex(Index)).FMinimum = SBASN1Tree.ASN1ReadInteger((TElASN1SimpleTag)SubtreeTag.GetField(CurrIndex));
                            CurrIndex++;
                        } else {
                            ((TElNameConstraint)List.GetElementByIndex(Index)).FMinimum = 0;
                        }
                    } else {
                        ((TElNameConstraint)List.GetElementByIndex(Index)).FMinimum = 0;
                    }
                    // CurrIndex is 1 if minimum was absent and 2 if it was present, so maximum is
                    // looked for right after whichever field came last.
                    if (SubtreeTag.SBASN1Tree$$157GetCount$public() > CurrIndex) {
                        if (SubtreeTag.GetField(CurrIndex).CheckType((byte)0x81, false)) {
                            ((TElNameConstraint)List.GetElementByIndex(Index)).FMaximum = SBASN1Tree.ASN1ReadInteger((TElASN1SimpleTag)SubtreeTag.GetField(CurrIndex));
                        }
                    }
                }
            }
        }
    }

    /**
     * Index must lie from 0 to GetPermittedCount() - 1. GetExcludedSubtrees has the same range
     * against GetExcludedCount().
     */
    public final TElNameConstraint GetPermittedSubtrees(int Index) {
        final TElNameConstraint result;
        result = (TElNameConstraint)FPermittedList.GetElementByIndex(Index);
        return result;
    }

    public final TElNameConstraint GetExcludedSubtrees(int Index) {
        final TElNameConstraint result;
        result = (TElNameConstraint)FExcludedList.GetElementByIndex(Index);
        return result;
    }

    /**
     * Frees the entries of both lists before the base class tears itself down.
     */
    public void Destroy() {
        ClearList();
        super.Destroy();
    }

    /**
     * Removes the list slot only. Unlike ClearList, it does not call FreeAndNil on the entry, and
     * RemoveExcluded behaves the same way.
     */
    public final void RemovePermitted(int Index) {
        FPermittedList.RemoveAt(Index);
    }

    public final void RemoveExcluded(int Index) {
        FExcludedList.RemoveAt(Index);
    }

    public static void fpc_init_typed_consts_helper() {}
}
