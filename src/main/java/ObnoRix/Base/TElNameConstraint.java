/*
 * Holds one name-constraint subtree: a general name used as the base, plus integer minimum and
 * maximum values. The base object is created with the instance and is never replaced. Destroy
 * frees it. The two sets of accessors read and write the same three fields.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElNameConstraint extends TObject {
    /**
     * Both base getters return this same object, and callers fill it in place, as the name
     * constraints parser does with LoadFromTag.
     */
    protected TElGeneralName FBase = new TElGeneralName();

    protected int FMinimum;

    protected int FMaximum;

    static {
        fpc_init_typed_consts_helper();
    }

    public final TElGeneralName TElNameConstraint$Base$public$getter$495() {
        final TElGeneralName result;
        result = FBase;
        return result;
    }

    public final int TElNameConstraint$Minimum$public$getter$498() {
        final int result;
        result = FMinimum;
        return result;
    }

    public final void TElNameConstraint$Minimum$public$setter$499(int newValue) {
        FMinimum = newValue;
    }

    public final int TElNameConstraint$Maximum$public$getter$502() {
        final int result;
        result = FMaximum;
        return result;
    }

    public final void TElNameConstraint$Maximum$public$setter$503(int newValue) {
        FMaximum = newValue;
    }

    public final TElGeneralName GetBase() {
        final TElGeneralName result;
        result = FBase;
        return result;
    }

    public final int GetMinimum() {
        final int result;
        result = FMinimum;
        return result;
    }

    public final void SetMinimum(int Value) {
        FMinimum = Value;
    }

    public final int GetMaximum() {
        final int result;
        result = FMaximum;
        return result;
    }

    public final void SetMaximum(int Value) {
        FMaximum = Value;
    }

    @Override
    public void Destroy() {
        // The base is freed before the inherited teardown runs.
        FBase.Free();
        super.Destroy();
    }

    public static void fpc_init_typed_consts_helper() {}
}
