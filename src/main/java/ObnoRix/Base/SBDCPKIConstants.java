package ObnoRix.Base;

/**
 * OIDs that name the entries of a distributed cryptography response's key list. They are local
 * to this library, so they sit under the UUID arc 2.25.
 */
public final class SBDCPKIConstants
{
    /** 2.25.1: a certificate of the chain */
    public static final TBufferTypeConst SB_OID_DC_CERTIFICATE = TBufferTypeConst.assign(new byte[] { 0x69, 1 });
    /** 2.25.2: the signing certificate */
    public static final TBufferTypeConst SB_OID_DC_SIGNING_CERTIFICATE = TBufferTypeConst.assign(new byte[] { 0x69, 2 });
}
