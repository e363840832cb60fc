/*
 * Keeps an ordered list of OCSP client factories and asks them, in registration order, for a
 * client that handles a location. When the manager is destroyed, it frees every factory still
 * registered.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElOCSPClientManager extends TObject {
    ArrayList FFactoryList = new ArrayList();

    static {
        fpc_init_typed_consts_helper();
    }

    public void Destroy() {
        int I = 0;
        final int ForLimit0 = FFactoryList.GetCount() - 1;
        for (I = 0; I <= ForLimit0; I++) {
            ((TElCustomOCSPClientFactory)FFactoryList.GetElementByIndex(I)).Free();
        }
        Object[] Ref = new Object[] { FFactoryList };
        SBUtils.FreeAndNil(Ref);
        FFactoryList = (ArrayList)Ref[0];
        super.Destroy();
    }

    /**
     * Returns the client from the first factory whose SupportsLocation is true, or null when none
     * matches or none is registered.
     */
    public final TElOCSPClient FindOCSPClientByLocation(String Location, TObject Validator) {
        TElOCSPClient result = null;
        int I;
        int ForLimit0 = 0;
        TElCustomOCSPClientFactory Factory = null;
        ForLimit0 = FFactoryList.GetCount() - 1;
        for (I = 0; I <= ForLimit0; I++) {
            Factory = (TElCustomOCSPClientFactory)FFactoryList.GetElementByIndex(I);
            if (Factory.SupportsLocation(Location)) {
                result = Factory.GetClientInstance(Validator);
                break;
            }
        }
        return result;
    }

    public final void RegisterOCSPClientFactory(TElCustomOCSPClientFactory Factory) {
        FFactoryList.Add(Factory);
    }

    public final void UnregisterOCSPClientFactory(TElCustomOCSPClientFactory Factory) {
        // The factory is only removed from the list, not freed, so Destroy will no longer free it.
        FFactoryList.remove(Factory);
    }

    public static void fpc_init_typed_consts_helper() {}
}
