package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * An OCSP responder's status (0 is successful) together with the encoded reply.
 */
public class TElOCSPServerResultWithReply extends TObject
{
    public short Result;
    public byte[] Reply = new byte[0];
}
