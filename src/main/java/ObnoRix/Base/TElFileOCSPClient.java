/*
 * An OCSP client that sends nothing over the network itself: PerformRequest builds the encoded
 * request with CreateRequest and passes it, with the base class URL, to the application's
 * OnOCSPValidationNeeded handler. The handler's reply is copied into ServerReply.Reply and parsed
 * by ProcessReply. SupportsLocation returns false for every URI. The handler is stored and read
 * back as deep copies of the event value.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public class TElFileOCSPClient extends TElOCSPClient
{
    /**
     * Starts as an empty event; a null method.code means no handler is set.
     */
    TSBOCSPValidationNeededEvent FOnOCSPValidationNeeded = new TSBOCSPValidationNeededEvent();

    @Override
    public boolean SupportsLocation(String URI) {
        boolean result = false;
        result = false;
        return result;
    }

    @Override
    public int PerformRequest(TElOCSPServerResultWithReply ServerReply) {
        int result = 0;
        if ( FOnOCSPValidationNeeded.method.code == null ) {
            result = 79877;
        }
        else {
            TElMemoryStream RequestStream = new TElMemoryStream(), ReplyStream = new TElMemoryStream();
            try {
                TElOCSPClientRequest Request = new TElOCSPClientRequest();
                // The encoded request is built once; the handler reads it from RequestStream and
                // writes the reply to ReplyStream.
                CreateRequest(Request);
                RequestStream.Write(Request.Value,0,(Request.Value == null) ? 0 : Request.Value.length);
                // Rewinds the stream so the handler reads the request from its first byte.
                RequestStream.SetPosition(0);
                boolean Success = true;
                Success = FOnOCSPValidationNeeded.invoke(this, TElOCSPClient$URL$public$getter$186(), RequestStream, ReplyStream);
                if ( !(Success) ) {
                    result = 79878;
                }
                else {
                    // The reply array is sized to the reply stream's length, so a handler that
                    // wrote nothing leaves it empty.
                    ServerReply.Reply = (byte[])system.fpc_setlength_dynarr_generic(ServerReply.Reply, new byte[(int)ReplyStream.GetLength()], false, true);
                    if ( ((ServerReply.Reply == null) ? 0 : ServerReply.Reply.length) == 0 ) {
                        result = 79875;
                    }
                    else {
                        // Moves back to the start so the copy begins at the first byte the handler
                        // wrote.
                        ReplyStream.SetPosition(0);
                        ReplyStream.Read(ServerReply.Reply,0,(ServerReply.Reply == null) ? 0 : ServerReply.Reply.length);
                        TElOCSPServerErrorParam ServerRes = new TElOCSPServerErrorParam();
                        try {
                            result = ProcessReply(ServerReply.Reply, ServerRes);
                            // The server status is copied out before ServerRes is freed in the
                            // finally block.
                            ServerReply.Result = ServerRes.Value;
                        }
                        finally {
                            {Object[] _ta =  new Object[] {ServerRes}; SBUtils.FreeAndNil(_ta); ServerRes = (TElOCSPServerErrorParam)_ta[0]; }
                        }
                         // try
                    }
                }
                 // if not Success
            }
            finally {
                {Object[] _ta =  new Object[] {RequestStream}; SBUtils.FreeAndNil(_ta); RequestStream = (TElMemoryStream)_ta[0]; }
                {Object[] _ta =  new Object[] {ReplyStream}; SBUtils.FreeAndNil(_ta); ReplyStream = (TElMemoryStream)_ta[0]; }
            }
             // try
        }
         // if Assigned
        return result;
    }
    public final TSBOCSPValidationNeededEvent TElFileOCSPClient$OnOCSPValidationNeeded$public$getter$223() {
      TSBOCSPValidationNeededEvent result = new TSBOCSPValidationNeededEvent();
      // The caller gets a copy, so changing it does not change the stored handler.
      FOnOCSPValidationNeeded.fpcDeepCopy(result);
      return result;
    }
    public final void TElFileOCSPClient$OnOCSPValidationNeeded$public$setter$224(TSBOCSPValidationNeededEvent value) {
      value.fpcDeepCopy(FOnOCSPValidationNeeded);
    }

	    public final TSBOCSPValidationNeededEvent GetOnOCSPValidationNeeded(){
	       TSBOCSPValidationNeededEvent result = new TSBOCSPValidationNeededEvent();

	        TElFileOCSPClient$OnOCSPValidationNeeded$public$getter$223().fpcDeepCopy(result);

	       return result;
	    }
	    public final void SetOnOCSPValidationNeeded(TSBOCSPValidationNeededEvent event){
	       TSBOCSPValidationNeededEvent Value = new TSBOCSPValidationNeededEvent(), _p_0 = new TSBOCSPValidationNeededEvent();

	        // The event is copied twice before storing, so the field never shares the caller's
	        // object.
	        event.fpcDeepCopy(Value);

	        Value.fpcDeepCopy(_p_0);
	        TElFileOCSPClient$OnOCSPValidationNeeded$public$setter$224(_p_0);

	    }

    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper()
    {
      
    }
    
}
