package ObnoRix.Base;

/**
 * OCSP OIDs (DER content bytes) and helpers shared by the OCSP request and response code.
 */
public final class SBOCSPCommon
{
    /** 1.3.6.1.5.5.7.48.1.1 */
    public static final TBufferTypeConst SB_OCSP_OID_BASIC_RESPONSE = TBufferTypeConst.assign(new byte[] { 0x2B, 6, 1, 5, 5, 7, 0x30, 1, 1 });
    /** 1.3.6.1.5.5.7.48.1.2 */
    public static final TBufferTypeConst SB_OCSP_OID_NONCE = TBufferTypeConst.assign(new byte[] { 0x2B, 6, 1, 5, 5, 7, 0x30, 1, 2 });
    /** 1.3.6.1.5.5.7.48.1.4, the acceptable response types extension */
    public static final TBufferTypeConst SB_OCSP_OID_OCSP_RESPONSE = TBufferTypeConst.assign(new byte[] { 0x2B, 6, 1, 5, 5, 7, 0x30, 1, 4 });

    /** Reason code (CRLReason 0..10) to its flag bit, as TElReasonCodeCRLExtension keeps reasons; 0 for other codes. */
    public static int EnumToReasonFlag(int Value)
    {
        return Value >= 0 && Value <= 10 ? 1 << Value : 0;
    }

    /** The magnitude of a DER INTEGER's content, without its leading zero padding. */
    public static byte[] ReadAsnInteger(byte[] Content)
    {
        int Start = 0;
        while (Start < Content.length - 1 && Content[Start] == 0)
        {
            Start++;
        }
        return SBUtils.CloneBuffer(Content, Start, Content.length - Start);
    }
}
