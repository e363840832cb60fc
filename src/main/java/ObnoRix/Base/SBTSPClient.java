package ObnoRix.Base;

/**
 * Request formats and option bits of the time-stamping clients.
 */
public final class SBTSPClient
{
    /** Request format: an RFC 3161 TimeStampReq. */
    public static final int tsfRFC3161 = 0;

    /** Option: send the requested policy. */
    public static final int tsoIncludeReqPolicy = 1;
    /** Option: accept a reply whose nonce does not match. */
    public static final int tsoIgnoreBadNonce = 2;
    /** Option: accept a reply whose signature does not verify. */
    public static final int tsoIgnoreBadSignature = 4;
}
