package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * Registered with TElCertificateRetrieverManager: says which locations it serves and makes a
 * retriever for a validator.
 */
public abstract class TElCustomCertificateRetrieverFactory extends TObject
{
    public abstract boolean SupportsLocation(TSBGeneralName NameType, String URI);

    public abstract TElCustomCertificateRetriever GetClientInstance(TObject Validator);
}
