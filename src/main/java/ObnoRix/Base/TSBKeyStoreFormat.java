package ObnoRix.Base;

/**
 * Format a key material was loaded from and is saved to: raw (0) or PKCS#8 (1).
 */
public enum TSBKeyStoreFormat
{
    ksfRaw, ksfPKCS8;

    public final int fpcOrdinal()
    {
        return ordinal();
    }
}
