/*
 * Builds an async state of type "standard" with subtype "pkcs1sig" that carries a single raw-sign
 * operation request for the given data.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElDCDefaultRequestFactory extends TObject
{
	final public TElDCAsyncState CreatePKCS1SignRequest(String OpName, byte[] Source, int HashAlgorithm, boolean IncludeKeysInResponse)
	{
		TElDCAsyncState result = null;
		TElDCOperationRequestMessage SignReq = null;
		result = new TElDCAsyncState();
		result.TElDCAsyncState$StateType$public$setter$283("standard");
		result.TElDCAsyncState$StateSubtypes$public$getter$286().Add("pkcs1sig");
		SignReq = new TElDCOperationRequestMessage();
		
		// A null or empty OpName falls back to the name "MainOperation".
		if ((OpName == null ? 0 : OpName.length()) <= 0)
			SignReq.TElDCBaseMessage$Name$public$setter$24("MainOperation");
		else
		SignReq.TElDCBaseMessage$Name$public$setter$24(OpName);
		SignReq.TElDCOperationRequestMessage$Operation$public$setter$142(TSBDCOperation.dcRawSign);
		SignReq.TElDCOperationRequestMessage$Source$public$setter$150(Source);
		// The numeric hash algorithm is stored as its OID.
		SignReq.TElDCOperationRequestMessage$HashAlgorithm$public$setter$154(SBConstants.GetOIDByHashAlgorithm(HashAlgorithm));
		SignReq.TElDCOperationRequestMessage$IncludeKeysInResponse$public$setter$158(IncludeKeysInResponse);
		// Added without copying, so the state holds this very request object.
		result.TElDCAsyncState$Messages$public$getter$279().Add(SignReq, false);
		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
}
