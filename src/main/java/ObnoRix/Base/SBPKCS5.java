package ObnoRix.Base;

/**
 * The password-based encryption schemes of PKCS#5 that TElPKCS5PBE reads, one column a table,
 * indexed alike: PBES1 with DES (MD2, MD5, SHA-1), PBES1 with RC2 (MD2, MD5, SHA-1), then PBES2.
 */
public final class SBPKCS5
{
    static final int SB_PKCS5_PBES1 = 29249;
    static final int SB_PKCS5_PBES2 = 29250;

    /** 1.2.840.113549.1.5.1, .3, .10, .4, .6, .11 and .13 */
    public static final TBufferTypeConst[] SB_PKCS5_SUPPORTED_OIDs = {
        Pkcs5Oid(1), Pkcs5Oid(3), Pkcs5Oid(10), Pkcs5Oid(4), Pkcs5Oid(6), Pkcs5Oid(11), Pkcs5Oid(13) };

    /** The scheme each OID stands for. */
    public static final int[] SB_PKCS5_SUPPORTED_ALGs = {
        SB_PKCS5_PBES1, SB_PKCS5_PBES1, SB_PKCS5_PBES1, SB_PKCS5_PBES1, SB_PKCS5_PBES1, SB_PKCS5_PBES1, SB_PKCS5_PBES2 };

    public static final int[] SB_PKCS5_PBES_FUNCTIONS = SB_PKCS5_SUPPORTED_ALGs;

    /** PBES1 key derivation hash; PBES2 reads its own from the parameters. */
    public static final int[] SB_PKCS5_HASH_FUNCTIONS = {
        SBConstants.SB_ALGORITHM_DGST_MD2, SBConstants.SB_ALGORITHM_DGST_MD5, SBConstants.SB_ALGORITHM_DGST_SHA1,
        SBConstants.SB_ALGORITHM_DGST_MD2, SBConstants.SB_ALGORITHM_DGST_MD5, SBConstants.SB_ALGORITHM_DGST_SHA1,
        SBConstants.SB_ALGORITHM_DGST_SHA1 };

    /** PBES1 cipher; PBES2 reads its own from the parameters (32767: none fixed). */
    public static final int[] SB_PKCS5_BLOCK_FUNCTIONS = {
        SBConstants.SB_ALGORITHM_CNT_DES, SBConstants.SB_ALGORITHM_CNT_DES, SBConstants.SB_ALGORITHM_CNT_DES,
        SBConstants.SB_ALGORITHM_CNT_RC2, SBConstants.SB_ALGORITHM_CNT_RC2, SBConstants.SB_ALGORITHM_CNT_RC2, 32767 };

    private static TBufferTypeConst Pkcs5Oid(int Last)
    {
        return TBufferTypeConst.assign(new byte[] { 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 1, 5, (byte) Last });
    }
}
