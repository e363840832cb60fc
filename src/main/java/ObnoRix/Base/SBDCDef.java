package ObnoRix.Base;

/**
 * The request factory that distributed cryptography signing uses unless told otherwise.
 */
public final class SBDCDef
{
    private static TElDCDefaultRequestFactory Factory;

    public static synchronized TElDCDefaultRequestFactory DefaultDCRequestFactory()
    {
        if (Factory == null)
        {
            Factory = new TElDCDefaultRequestFactory();
        }
        return Factory;
    }
}
