/*
 * Holds settings shared by OCSP classes: an owned requestor name, a referenced signing certificate
 * storage, an include-certificates flag and a certificate-needed event. The requestor name lives
 * from the constructor until Destroy. The event is copied on every read and write rather than
 * shared.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElOCSPClass extends TObject {
    protected boolean FDisposed;

    protected boolean FIncludeCertificates;

    /**
     * No setter exists; callers get this object through its getter and fill it in place.
     */
    protected TElGeneralName FRequestorName;

    /**
     * Only a reference is kept, and Destroy does not free it, so the storage stays with whoever
     * passed it in.
     */
    protected TElCustomCertStorage FSigningCertStorage;

    /**
     * The getters hand back a deep copy, so changing the returned event does not change this one.
     * A change has to be passed back through a setter.
     */
    protected TSBOCSPCertificateNeededEvent FOnCertificateNeeded = new TSBOCSPCertificateNeededEvent();

    static {
        fpc_init_typed_consts_helper();
    }

    public final void SetSigningCertStorage(TElCustomCertStorage Value) {
        FSigningCertStorage = Value;
    }

    public TElOCSPClass() {
        super();
        FRequestorName = new TElGeneralName();
    }

    public void Destroy() {
        // FreeAndNil works on a one-element array, and the field is read back from it, so the
        // field takes whatever value the call leaves there.
        Object[] Ref = new Object[] { FRequestorName };
        SBUtils.FreeAndNil(Ref);
        FRequestorName = (TElGeneralName)Ref[0];
        super.Destroy();
    }

    public final TElGeneralName TElOCSPClass$RequestorName$public$getter$65() {
        final TElGeneralName result;
        result = FRequestorName;
        return result;
    }

    public final boolean TElOCSPClass$IncludeCertificates$public$getter$68() {
        final boolean result;
        result = FIncludeCertificates;
        return result;
    }

    public final void TElOCSPClass$IncludeCertificates$public$setter$69(boolean newValue) {
        FIncludeCertificates = newValue;
    }

    public final TElCustomCertStorage TElOCSPClass$SigningCertStorage$public$getter$72() {
        final TElCustomCertStorage result;
        result = FSigningCertStorage;
        return result;
    }

    public final TSBOCSPCertificateNeededEvent TElOCSPClass$OnCertificateNeeded$public$getter$75() {
        final TSBOCSPCertificateNeededEvent result = new TSBOCSPCertificateNeededEvent();
        FOnCertificateNeeded.fpcDeepCopy(result);
        return result;
    }

    public final void TElOCSPClass$OnCertificateNeeded$public$setter$76(TSBOCSPCertificateNeededEvent newValue) {
        newValue.fpcDeepCopy(FOnCertificateNeeded);
    }

    public final boolean GetIncludeCertificates() {
        final boolean result;
        result = FIncludeCertificates;
        return result;
    }

    public final void SetIncludeCertificates(boolean Value) {
        FIncludeCertificates = Value;
    }

    public final TElCustomCertStorage GetSigningCertStorage() {
        final TElCustomCertStorage result;
        result = FSigningCertStorage;
        return result;
    }

    public final TSBOCSPCertificateNeededEvent GetOnCertificateNeeded() {
        final TSBOCSPCertificateNeededEvent result = new TSBOCSPCertificateNeededEvent();
        FOnCertificateNeeded.fpcDeepCopy(result);
        return result;
    }

    public final void SetOnCertificateNeeded(TSBOCSPCertificateNeededEvent event) {
        final TSBOCSPCertificateNeededEvent Value = new TSBOCSPCertificateNeededEvent();
        event.fpcDeepCopy(Value);

        Value.fpcDeepCopy(FOnCertificateNeeded);
    }

    public static void fpc_init_typed_consts_helper() {}
}
