/*
 * Pairs an access method, held as a byte array, with a TElGeneralName location. The location
 * object is created with the description and freed in Destroy, so callers always receive that same
 * instance.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElAccessDescription extends TObject {
    protected byte[] FAccessMethod;
    protected TElGeneralName FGeneralName;

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy() {
        FGeneralName.Free();
        super.Destroy();
    }

    public TElAccessDescription() {
        super();
        FGeneralName = new TElGeneralName();
    }

    public final byte[] TElAccessDescription$AccessMethod$public$getter$664() {
        byte[] result = new byte[0];
        result = FAccessMethod;
        return result;
    }

    /**
     * Stores the given array reference without copying it; the Get/Set pair below reads and writes
     * this same field.
     */
    public final void TElAccessDescription$AccessMethod$public$setter$665(byte[] newValue) {
        FAccessMethod = newValue;
    }

    public final TElGeneralName TElAccessDescription$AccessLocation$public$getter$668() {
        TElGeneralName result = FGeneralName;
        return result;
    }

    public final byte[] GetAccessMethod() {
        byte[] result = new byte[0];
        result = FAccessMethod;
        return result;
    }

    public final void SetAccessMethod(byte[] Value) {
        FAccessMethod = Value;
    }

    public final TElGeneralName GetAccessLocation() {
        TElGeneralName result = FGeneralName;
        return result;
    }

    public static void fpc_init_typed_consts_helper() {}
}
