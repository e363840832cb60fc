package ObnoRix.Base;

/**
 * The CRL manager that certificate validators share, counted by use.
 */
public final class SBCRLStorage
{
    private static TElCRLManager Manager;
    private static int ManagerUseCount;

    /** The shared manager, made on first use; every call must be paired with CRLManagerRelease. */
    public static synchronized TElCRLManager CRLManagerAddRef()
    {
        if (Manager == null)
        {
            Manager = new TElCRLManager();
        }
        ManagerUseCount++;
        return Manager;
    }

    /** Drops one use of the shared manager and frees it after the last. */
    public static synchronized void CRLManagerRelease()
    {
        if (ManagerUseCount > 0 && --ManagerUseCount == 0)
        {
            Manager.Free();
            Manager = null;
        }
    }
}
