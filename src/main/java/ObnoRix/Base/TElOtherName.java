/*
 * Holds an other-name entry as two raw byte arrays, an OID and its value, with property-style
 * getter and setter pairs plus plain getters that return the same fields.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElOtherName extends TObject {
    byte[] FOID;
    byte[] FValue;

public final byte[] TElOtherName$OID$public$getter$42() {
        // Both fields start null, so every getter returns null until the matching setter has run;
        // the empty-array starting value is always overwritten.
        byte[] result = new byte[0];
        result = FOID;
        return result;
    }

public final void TElOtherName$OID$public$setter$43(byte[] value) {
        FOID = value;
    }

public final byte[] TElOtherName$Value$public$getter$46() {
        byte[] result = new byte[0];
        result = FValue;
        return result;
    }

public final void TElOtherName$Value$public$setter$47(byte[] value) {
        FValue = value;
    }

public final byte[] GetOID() {
        byte[] result = new byte[0];
        result = FOID;
        return result;
    }

public final byte[] GetValue() {
        byte[] result = new byte[0];
        result = FValue;
        return result;
    }

static {
        fpc_init_typed_consts_helper();
    }

public static void fpc_init_typed_consts_helper() {
    }
}
