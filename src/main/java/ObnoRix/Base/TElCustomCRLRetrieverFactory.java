package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * Registered with TElCRLManager: says which locations it serves and makes a CRL retriever for a
 * validator.
 */
public abstract class TElCustomCRLRetrieverFactory extends TObject
{
    public abstract boolean Supports(TSBGeneralName NameType, String Location);

    public abstract TElCustomCRLRetriever GetRetrieverInstance(TObject Validator);
}
