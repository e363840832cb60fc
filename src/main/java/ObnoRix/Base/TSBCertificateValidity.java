package ObnoRix.Base;

/**
 * Outcome of a certificate validation.
 */
public enum TSBCertificateValidity
{
    cvOk, cvSelfSigned, cvInvalid, cvStorageError, cvChainUnvalidated;

    public final int fpcOrdinal()
    {
        return ordinal();
    }
}
