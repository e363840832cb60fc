package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * Registered with TElOCSPClientManager: says which responder locations it serves and makes an
 * OCSP client for a validator.
 */
public abstract class TElCustomOCSPClientFactory extends TObject
{
    public abstract boolean SupportsLocation(String URI);

    public abstract TElOCSPClient GetClientInstance(TObject Validator);
}
