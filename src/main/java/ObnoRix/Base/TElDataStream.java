/*
 * Wraps a TElStream together with the position it had when the wrapper was built and a flag saying
 * whether the wrapper owns it. Destroy runs Close, which frees the stream only when FFreeOnSent is
 * set, so a stream the wrapper does not own stays usable by its caller.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElDataStream extends TObject {
    protected long FStart;
    protected TElStream FStream;
    protected boolean FFreeOnSent;

    static {
        fpc_init_typed_consts_helper();
    }

    protected final void Close() {
        if (FFreeOnSent) {
            { Object[] __o_o__ = new Object[]{FStream};
            SBUtils.FreeAndNil(__o_o__); FStream = (TElStream)__o_o__[0]; }
        }
    }
    
    public void Destroy() {
        Close();
        super.Destroy();
    }
    
    public final long TElDataStream$Start$public$getter$75() {
        long result = 0L;
        result = FStart;
        return result;
    }
    
    public final TElStream TElDataStream$Stream$public$getter$78() {
        TElStream result = (TElStream)null;
        result = (TElStream)FStream;
        return result;
    }
    
    public final void TElDataStream$Stream$public$setter$79(TElStream newValue) {
        FStream = newValue;
    }
    
    public final boolean TElDataStream$FreeOnSent$public$getter$82() {
        boolean result = false;
        result = FFreeOnSent;
        return result;
    }
    
    public final void TElDataStream$FreeOnSent$public$setter$83(boolean newValue) {
        FFreeOnSent = newValue;
    }
    
    public TElDataStream(TElStream LStream, boolean LFreeOnSent) {
        super();
        FStream = LStream;
        // Start is captured once here; no code here updates it when the stream is later read or
        // moved.
        FStart = LStream.GetPosition();
        FFreeOnSent = LFreeOnSent;
    }
    /**
     * Without a stream, FStart stays 0 and FFreeOnSent false, so Close does nothing.
     */
    public TElDataStream() {
        super();
        FStream = (TElStream)null;
    }
    
    public static void fpc_init_typed_consts_helper() {
    }
    
    
}
