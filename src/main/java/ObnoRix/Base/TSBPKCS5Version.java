package ObnoRix.Base;

/**
 * Password-based encryption scheme version: PKCS#5 v1 or v2.
 */
public enum TSBPKCS5Version
{
    sbP5v1, sbP5v2;

    public final int fpcOrdinal()
    {
        return ordinal();
    }
}
