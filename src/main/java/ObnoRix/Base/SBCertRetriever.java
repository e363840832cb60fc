package ObnoRix.Base;

/**
 * The certificate retriever manager that certificate validators share, counted by use.
 */
public final class SBCertRetriever
{
    private static TElCertificateRetrieverManager Manager;
    private static int ManagerUseCount;

    /** The shared manager, made on first use; every call must be paired with CertificateRetrieverManagerRelease. */
    public static synchronized TElCertificateRetrieverManager CertificateRetrieverManagerAddRef()
    {
        if (Manager == null)
        {
            Manager = new TElCertificateRetrieverManager();
        }
        ManagerUseCount++;
        return Manager;
    }

    /** Drops one use of the shared manager and frees it after the last. */
    public static synchronized void CertificateRetrieverManagerRelease()
    {
        if (ManagerUseCount > 0 && --ManagerUseCount == 0)
        {
            Manager.Free();
            Manager = null;
        }
    }
}
