/*
 * Holds an OCSP responder identifier made of a relative distinguished name and a key hash byte
 * array. The name object is created with the instance, emptied by Clear and freed by Destroy. The
 * hash is replaced as a whole through its setters.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElOCSPResponderID extends TObject {
    protected TElRelativeDistinguishedName FName = new TElRelativeDistinguishedName();

    /**
     * Stays null until Clear or a setter assigns it, and the getters return the stored array
     * itself, not a copy.
     */
    protected byte[] FSHA1KeyHash;

    static {
        fpc_init_typed_consts_helper();
    }

    public void Destroy() {
        Object[] Ref = new Object[] { FName };
        SBUtils.FreeAndNil(Ref);
        FName = (TElRelativeDistinguishedName)Ref[0];
        super.Destroy();
    }

    public final void Clear() {
        FSHA1KeyHash = SBUtils.EmptyBuffer();
        // The name object is emptied in place rather than replaced, so references taken from
        // GetName stay current.
        FName.Clear();
    }

    public final TElRelativeDistinguishedName TElOCSPResponderID$Name$public$getter$8() {
        final TElRelativeDistinguishedName result;
        result = FName;
        return result;
    }

    public final byte[] TElOCSPResponderID$SHA1KeyHash$public$getter$11() {
        byte[] result;
        result = new byte[0];
        result = FSHA1KeyHash;
        return result;
    }

    public final void TElOCSPResponderID$SHA1KeyHash$public$setter$12(byte[] newValue) {
        FSHA1KeyHash = newValue;
    }

    public final TElRelativeDistinguishedName GetName() {
        final TElRelativeDistinguishedName result;
        result = FName;
        return result;
    }

    public final byte[] GetSHA1KeyHash() {
        byte[] result;
        result = new byte[0];
        result = FSHA1KeyHash;
        return result;
    }

    public final void SetSHA1KeyHash(byte[] Value) {
        FSHA1KeyHash = Value;
    }

    public static void fpc_init_typed_consts_helper() {}
}
