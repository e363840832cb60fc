package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * A time-stamping authority's answer: its status, the failure bits and the timestamp token (CMS).
 */
public class TElTSPReply extends TObject
{
    public int ServerResult;
    public int FailureInfo;
    public byte[] ReplyCMS = new byte[0];
}
