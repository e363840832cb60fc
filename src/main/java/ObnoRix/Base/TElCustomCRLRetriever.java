package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * Fetches CRLs from a distribution point location of a kind it supports.
 */
public abstract class TElCustomCRLRetriever extends TObject
{
    public abstract boolean Supports(TSBGeneralName NameType, String Location);

    public abstract TElCertificateRevocationList GetCRL(TElX509Certificate Certificate, TElX509Certificate CACertificate, TSBGeneralName NameType, String Location);
}
