package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * Fetches certificates (such as a CA certificate named in an AIA extension) from a location of a
 * kind it supports.
 */
public abstract class TElCustomCertificateRetriever extends TObject
{
    public TElCustomCertificateRetriever(TObject AOwner)
    {
    }

    public TElCustomCertificateRetriever()
    {
    }

    public abstract boolean SupportsLocation(TSBGeneralName NameType, String URI);

    public abstract TElX509Certificate RetrieveCertificate(TElX509Certificate Certificate, TSBGeneralName NameType, String URL);
}
