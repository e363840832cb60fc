/*
 * Builds time-stamp requests from a precomputed hash and reads the server's replies, as the shared
 * base for concrete clients that implement Timestamp. CreateRequest picks the encoding by
 * FRequestFormat: the plain form is a DER sequence built by CreateRequestRFC3161 around
 * MessageImprint, and the other form wraps that same sequence in a signature made by
 * TElMessageSigner with FCertStorage. ProcessReply decodes a reply that may be Base64, records the
 * server status and failure info, and hands the embedded token to FTSPInfo for parsing. It may
 * also ask the OnCertificateValidate handler about the signer. MatchTSPRequirements then compares
 * the parsed reply with the request's nonce, hash and certificate settings, so it only makes sense
 * after ProcessReply has filled FTSPInfo.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Holds the request settings and the FTSPInfo object, which both carries the outgoing nonce and
 * receives the parsed reply fields; subclasses supply Timestamp.
 */
public abstract class TElCustomTSPClient extends TElTSPClass 
{
    /**
     * Created in the constructor and released in Destroy; CreateRequestRFC3161 reads its nonce,
     * ProcessReply fills it and MatchTSPRequirements checks it.
     */
    protected TElClientTSPInfo FTSPInfo;
    
    protected int FHashAlgorithm;
    protected boolean FIncludeCertificates;
    /**
     * OID bytes for the requested policy; when non-empty they are written into the request.
     */
    protected byte[] FReqPolicy;
    /**
     * Bit set tested against the SBTSPClient tso* flags for including the policy, ignoring a bad
     * signature and ignoring a bad nonce.
     */
    protected int FOptions;
    /**
     * Any value other than SBTSPClient.tsfRFC3161 makes CreateRequest choose the signed CMS
     * request.
     */
    protected int FRequestFormat;
    /**
     * Certificate source given to the message signer in CreateRequestCMS; the plain request does
     * not use it.
     */
    protected TElCustomCertStorage FCertStorage;
    
    /**
     * Handlers start empty, and each call site checks method.code first, so an unset handler is
     * simply skipped.
     */
    protected TSBTSPBeforeSignEvent FOnBeforeSign = new TSBTSPBeforeSignEvent();
    protected TSBCertificateValidationEvent FOnCertificateValidate = new TSBCertificateValidationEvent();
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * Asks the OnCertificateValidate handler for a verdict on the reply's signer, with
     * single-element arrays acting as output parameters. With no handler only DoContinue is
     * written, as true, and Validity and Reason keep what the caller stored; ProcessReply seeds
     * them with cvOk and 0, so the check then passes.
     */
    protected void TriggerCertificateValidate(TElX509Certificate Certificate, TElCustomCertStorage AdditionalCertificates, TSBCertificateValidity [] Validity, int [] Reason, boolean [] DoContinue)
    {
    	DoContinue[0] = true;
    	
    	if (FOnCertificateValidate.method.code != null)
	{
		TElCertificateValidationEventParams Params;
		// A fresh params object goes to the handler, and its fields are copied out before
		// FreeAndNil releases it in finally, so the handler must not keep a reference to it.
		Params = new TElCertificateValidationEventParams();
		try
		{
			FOnCertificateValidate.invoke(this, Certificate, AdditionalCertificates, Params);
			
			Validity[0] = Params.Validity;
			Reason[0] = Params.Reason;
			DoContinue[0] = Params.DoContinue;
		}
		finally
		{
			SBUtils.FreeAndNil(new Object[]{Params});
		}
	}
    }

    /**
     * Dispatches on FRequestFormat and returns the builder's status, with the request bytes
     * replacing Request[0]. For example, the constructor default tsfRFC3161 goes to
     * CreateRequestRFC3161, which returns 0, while any other value goes to CreateRequestCMS and
     * returns the signer's result.
     */
    protected final int CreateRequest(byte[] HashedData, byte[][] Request)
    {
        int result = 0;
    	if (FRequestFormat != SBTSPClient.tsfRFC3161)
        {
            byte[][] ReqArrayB = new byte[1][];
            ReqArrayB[0]= Request[0];
            result = CreateRequestCMS(HashedData, ReqArrayB);
            Request[0] = ReqArrayB[0];
        }
        else
        {
            byte[][] ReqArrayB = new byte[1][];
            ReqArrayB[0] = Request[0];
            result = CreateRequestRFC3161(HashedData, ReqArrayB);
            Request[0] = ReqArrayB[0];
        }
        return result;
    }

    // RFC3161 request format
    protected final int CreateRequestRFC3161(byte[] HashedData, byte[][] Request)
    {
        byte[] P = new byte[0];
        ArrayList Cont = new ArrayList();
        
        // Version field: the integer 1 written with tag byte 2, the ASN.1 INTEGER tag.
        byte[] B1 = SBASN1.WriteInteger(1, (byte)2);
        Cont.Add(B1);
        
        byte[] MI;
        MI = MessageImprint(HashedData);
        Cont.Add(MI);
        
        // A non-empty FReqPolicy is always emitted; the option flag is consulted only when the
        // policy is empty.
        if (FReqPolicy != null && FReqPolicy.length > 0)
        {
            B1 = SBASN1.WriteOID(FReqPolicy);
            Cont.Add(B1);
        }
        else if ((TElCustomTSPClient$Options$public$getter$105() & SBTSPClient.tsoIncludeReqPolicy) == SBTSPClient.tsoIncludeReqPolicy)
        {
            B1 = SBASN1.WriteOID(FReqPolicy);
            Cont.Add(B1);
        }
        // The nonce is read from FTSPInfo, so the caller must set it there before building; a null
        // or empty nonce leaves the field out.
        B1 = FTSPInfo.TElClientTSPInfo$Nonce$public$getter$12();
        if (B1 != null && B1.length != 0)
        {
            // A nonce longer than 8 bytes is resized to 8 and stored back in FTSPInfo, so the
            // later comparison in MatchTSPRequirements works on the bytes that were actually sent.
            if (FTSPInfo.FNonce != null && FTSPInfo.FNonce.length > 8)
            {
            	FTSPInfo.FNonce = (byte[])system.fpc_setlength_dynarr_generic(FTSPInfo.FNonce, new byte[8], false, true);
            }
            // Written as raw content under tag 2, so the nonce bytes go into the INTEGER
            // unchanged.
            B1 = SBASN1.WritePrimitive((byte)2, FTSPInfo.FNonce);
            Cont.Add(B1);
        }
        // The certificate-request flag is always written, even when it is false.
        B1 = SBASN1.WriteBoolean(FIncludeCertificates);
        Cont.Add(B1);

        // Elements are wrapped in one SEQUENCE in the order they were added: version, imprint,
        // optional policy, optional nonce, flag.
        P = SBASN1.WriteSequence(Cont);
        Request[0] = P;

        return 0;
    }

    // CMS-format request
    protected final int CreateRequestCMS(byte[] HashedData, byte[][] Request)
    {
        int result = 0;
        TSBInteger I = new TSBInteger();
        byte [] TSReq = new byte[0];
        byte[][] tmpTSReqb = new byte[1][];
        tmpTSReqb[0] = TSReq;
        
        // The plain request is built first and then signed, so the signed message carries it as
        // its content.
        CreateRequestRFC3161(HashedData, tmpTSReqb);
        TSReq = tmpTSReqb[0];
        
        TElMessageSigner MS;
        
        MS = new TElMessageSigner();

        try
        {
            // Signer settings are fixed here, and the OnBeforeSign handler runs after them, so it
            // can override any of them before signing.
            MS.TElMessageSigner$HashAlgorithm$public$setter$396(28929);
            MS.SetCertStorage(FCertStorage);
            MS.TElMessageSigner$IncludeCertificates$public$setter$426(true);
            MS.TElMessageSigner$UseUndefSize$public$setter$437(false);
            if (FOnBeforeSign.method.code != null)
            {
            	FOnBeforeSign.invoke(this, MS);
            }

            // The first Sign call's result is ignored; it leaves a size in I, Request[0] is
            // resized to that size and the second call fills it. That second result is returned,
            // and the last resize trims to the size written.
            TSBInteger.assign(0).fpcDeepCopy(I);
            MS.Sign(TSReq, (Request[0]), I, false);
            Request[0] = (byte[])system.fpc_setlength_dynarr_generic((Request[0]), new byte[TSBInteger.assign(I)], false, true);
            result = MS.Sign(TSReq, (Request[0]), I, false);
            Request[0] = (byte[])system.fpc_setlength_dynarr_generic((Request[0]), new byte[TSBInteger.assign(I)], false, true);
        }
        finally
        {
            SBUtils.FreeAndNil(new Object[]{MS});
            TSReq = new byte[0];
        }
        return result;
    }

    /**
     * Builds SEQUENCE { SEQUENCE { hash OID }, OCTET STRING hash }. The OID comes from
     * FHashAlgorithm, so it must name the algorithm that actually produced HashedData; no
     * parameters element follows the OID.
     */
    protected final byte[] MessageImprint(byte[] HashedData)
    {
    	byte [] result = new byte[0];
        ArrayList Cont = new ArrayList();

        byte []B = SBASN1.WriteOID(SBConstants.GetOIDByHashAlgorithm(FHashAlgorithm));
        Cont.Add(B);
        result = SBASN1.WriteSequence(Cont);

        Cont = new ArrayList();
        Cont.Add(result);

        B = SBASN1.WriteOctetString(HashedData);
        Cont.Add(B);
        result = SBASN1.WriteSequence(Cont);

        return result;
    }

    /**
     * A reply whose outer shape cannot be loaded or matched returns the preset error in result. A
     * status with no token returns 0, and a token returns ParseCMS's result or the validation
     * failure code. Any exception thrown during the tree walk also returns 0, after setting fixed
     * status values.
     */
    protected final int ProcessReply(byte[] Reply, int [] ServerResult, int [] FailureInfo, byte[][] ReplyCMS)
    {
    	byte []TmpBuf = new byte[0];        
        int TmpBufSize;
        int[] ReplyCMSb_rb = new int[1];
        ReplyCMS[0] = null;
        
        try
        {
            // Starts as the raw length; when decoding, it goes in as the buffer capacity and comes
            // back as the decoded length.
            TmpBufSize = (Reply != null) ? Reply.length : 0;
            // The Unicode Base64 test runs before the plain one; raw DER falls to the else branch
            // and is used as is, without copying.
            if (SBPEM.IsBase64UnicodeSequence(Reply))
            {
                // Decoded Base64 is shorter than its text, so a buffer of Reply's length is
                // enough; it is trimmed to the decoded size afterwards.
                TmpBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpBuf, new byte[(Reply != null) ? Reply.length : 0], false, true);
                
                byte[][] tmpTmpBufb = new byte[1][];
                tmpTmpBufb[0] = TmpBuf;
                
                int[] tmpTmpBufb_rb = new int[1];
                tmpTmpBufb_rb[0] = TmpBufSize;
                
                SBEncoding.Base64UnicodeDecode(Reply, tmpTmpBufb, tmpTmpBufb_rb);
                TmpBuf = tmpTmpBufb[0];
                TmpBufSize = tmpTmpBufb_rb[0];
                TmpBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpBuf, new byte[TmpBufSize], false, true);
            }
            else if (SBPEM.IsBase64Sequence(Reply))
            {
                TmpBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpBuf, new byte[(Reply != null) ? Reply.length : 0], false, true);
                
                byte[][] tmpTmpBufb = new byte[1][];
                tmpTmpBufb[0] = TmpBuf;
                
                int[] tmpTmpBufb_rb = new int[1];
                tmpTmpBufb_rb[0] = TmpBufSize;
                
                SBEncoding.Base64Decode(Reply, tmpTmpBufb, tmpTmpBufb_rb);
                TmpBuf = tmpTmpBufb[0];
                TmpBufSize = tmpTmpBufb_rb[0];
                TmpBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpBuf, new byte[TmpBufSize], false, true);
            }
            else
            {
                TmpBuf = Reply;
            }

            // Default outcome for any reply whose outer structure cannot be read or does not match
            // the expected layout.
            int result = 83973;

            // Outputs are reset only after decoding, so an exception thrown while decoding leaves
            // ReplyCMS[0] null rather than empty.
            ReplyCMS[0] = SBUtils.EmptyArray();
            ServerResult[0] = 0;
            FailureInfo[0] = 0;

            try
            {

                TElASN1ConstrainedTag ASN = new TElASN1ConstrainedTag();
                TElASN1SimpleTag Param;
                TElASN1ConstrainedTag Field;
                TElASN1ConstrainedTag Sequence;

                try
                {
                    int RespLen;
                    try
                    {
                        RespLen = ASN.LoadFromBufferSingle(TmpBuf);
                    }
                    catch (Throwable LoadError)
                    {
                        // A load exception is reported as the default error code and does not
                        // reach the outer catch.
                        return result;
                    }
                    if (RespLen != -1)
                    {
                        if (ASN.SBASN1Tree$$157GetCount$public() != 0)
                        {
                            // Expected shape: an outer SEQUENCE whose first element is the status
                            // SEQUENCE and whose optional second element is the token. A field of
                            // another class makes a cast throw, which lands in the outer catch.
                            Field = (TElASN1ConstrainedTag)(ASN.GetField(0));
                            if ((Field != null) && (Field.SBASN1Tree$$32GetConstrained$public()) && (Field.SBASN1Tree$$157GetCount$public() >= 1))
                            {
                                Sequence = (TElASN1ConstrainedTag)(Field.GetField(0));
                                if ((Sequence != null) && (Sequence.SBASN1Tree$$32GetConstrained$public()))
                                {
                                    Param = (TElASN1SimpleTag)(Sequence.GetField(0));
                                    // The low byte of the tag id must be 2, meaning the status is
                                    // a primitive INTEGER.
                                    if ((Param != null) && (!Param.SBASN1Tree$$32GetConstrained$public()) && ((Param.TElASN1CustomTag$TagId$public$getter$20() & 255) == (byte)2))
                                    {
                                        ServerResult[0] = SBASN1Tree.ASN1ReadInteger(Param);
                                        // Index 1 is either constructed status text, in which case
                                        // the failure info is looked for at index 2, or the
                                        // failure info itself.
                                        TElASN1CustomTag Info = Sequence.GetField(1);
                                        if (Info != null && Info.SBASN1Tree$$32GetConstrained$public())
                                            Info = Sequence.GetField(2);
                                        // Failure info must be primitive with tag 3, a BIT STRING,
                                        // and is read with the integer reader.
                                        if (Info != null && (!Info.SBASN1Tree$$32GetConstrained$public()) && ((Info.TElASN1CustomTag$TagId$public$getter$20() & 255) == (byte)3))
                                            FailureInfo[0] = SBASN1Tree.ASN1ReadInteger((TElASN1SimpleTag)(Info));
                                        
                                        // no time-stamp token: the server status alone is the answer
                                        Sequence = (TElASN1ConstrainedTag)(Field.GetField(1));
                                        if (Sequence == null || (!Sequence.SBASN1Tree$$32GetConstrained$public()))
                                            return 0;
                                        
                                        // first pass obtains the required size, second pass writes the token
                                        ReplyCMS[0] = (byte[])system.fpc_setlength_dynarr_generic(ReplyCMS[0], new byte[ReplyCMSb_rb[0]], false, true);

                                        // The size counter is zero before the first SaveToBuffer,
                                        // so that call receives a zero-length buffer.
                                        ReplyCMSb_rb[0] = 0;
                                        byte[][] tmpReplyCMSb = new byte[1][];
                                        tmpReplyCMSb[0] = ReplyCMS[0];
                                        
                                        Sequence.SaveToBuffer(tmpReplyCMSb, ReplyCMSb_rb);
                                        ReplyCMS[0] = tmpReplyCMSb[0];
                                        ReplyCMS[0] = (byte[])system.fpc_setlength_dynarr_generic(ReplyCMS[0], new byte[ReplyCMSb_rb[0]], false, true);

                                        byte[][] tmpReplyCMSb_2 = new byte[1][];
                                        tmpReplyCMSb_2[0] = ReplyCMS[0];

                                        Sequence.SaveToBuffer(tmpReplyCMSb_2, ReplyCMSb_rb);
                                        ReplyCMS[0] = tmpReplyCMSb_2[0];

                                        // Trims the buffer to the length the second SaveToBuffer
                                        // reports.
                                        ReplyCMS[0] = (byte[])system.fpc_setlength_dynarr_generic(ReplyCMS[0], new byte[ReplyCMSb_rb[0]], false, true);
                                        
                                        // The option flag is copied into FTSPInfo before ParseCMS
                                        // so the parse itself can honour it; the same flag later
                                        // skips the certificate callback.
                                        FTSPInfo.TElClientTSPInfo$IgnoreBadSignature$public$setter$28((TElCustomTSPClient$Options$public$getter$105() & SBTSPClient.tsoIgnoreBadSignature) == SBTSPClient.tsoIgnoreBadSignature);
                                        result = FTSPInfo.ParseCMS(ReplyCMS[0]);
                                        
                                        // The signer is offered to the handler only when parsing
                                        // succeeded, certificates were requested and bad
                                        // signatures are not being ignored.
                                        if ((result == 0) && TElCustomTSPClient$IncludeCertificates$public$getter$97() && (!FTSPInfo.TElClientTSPInfo$IgnoreBadSignature$public$getter$27()))
                                        {
                                            TSBCertificateValidity Validity =
                                                    TSBCertificateValidity.cvOk;
                                            int Reason = 0;
                                            boolean DoContinue = true;

                                            TElX509Certificate signer = FTSPInfo.GetSignerCertificate();
                                            TElCustomCertStorage addCerts = FTSPInfo.GetCertificates();
                                                        
                                            TSBCertificateValidity [] tmpValidity = new TSBCertificateValidity[1];
                                            tmpValidity[0] = Validity;
                                            
                                            int [] tmpReason = new int [1];
                                            tmpReason[0] = Reason;
                                            
                                            boolean[] tmpDoContinue = new boolean [1];
                                            tmpDoContinue[0] = DoContinue;

                                            TriggerCertificateValidate(signer, addCerts, tmpValidity, tmpReason, tmpDoContinue);
                                            
                                            Validity = tmpValidity[0];
                                            Reason = tmpReason[0];
                                            DoContinue = tmpDoContinue[0];
                                            
                                            // Only an invalid verdict together with DoContinue
                                            // false fails the call, with 8204; an invalid verdict
                                            // the handler lets through still returns ParseCMS's 0.
                                            if (Validity != TSBCertificateValidity.cvOk)
                                            {
                                                if (!DoContinue)
                                                {
                                                    result = 8204;
                                                    return result;
                                                }
                                            }
                                        }
                                        
                                        return result;
                                    }
                                }
                            }
                        }
                    }
                    return result;
                } 
                finally {
                    ASN.Free();
                }
            } catch (Throwable E) {
                // Any exception from the tree walk or from ParseCMS becomes the fixed values 2 and
                // 25 with a 0 return, so callers must read ServerResult as well as the return
                // code; ReplyCMS[0] may already hold token bytes by then.
                ServerResult[0] = 2;
                FailureInfo[0] = 25;
            }

            result = 0;
            return result;
        }
        finally
        {
        	TmpBuf = new byte[0];
        }
    }

    protected final int MatchTSPRequirements(byte[] HashedData)
    {
        int result = 0;
        // Checks run in order and the first failure decides the code: nonce, then imprint, then
        // certificates. Both nonces pass through TrimZeros before comparison, and
        // tsoIgnoreBadNonce skips this check.
        if (((TElCustomTSPClient$Options$public$getter$105() & SBTSPClient.tsoIgnoreBadNonce) == 0) && (!SBUtils.CompareMem(SBUtils.TrimZeros(FTSPInfo.TElClientTSPInfo$Nonce$public$getter$12()), SBUtils.TrimZeros(FTSPInfo.TElClientTSPInfo$ResponseNonce$public$getter$21()))))
        {
            result = 83975;
            return result;
        }

        // ValidateImprint receives the request hash, FHashAlgorithm and the imprint that ParseCMS
        // stored in FTSPInfo.
        if (!ValidateImprint(FHashAlgorithm, HashedData, FTSPInfo.FMessageImprint))
        {
            result = 83974;
            return result;
        }

        // When certificates were not requested, any certificate in the reply is an error; when
        // they were, no count is checked here.
        if (!TElCustomTSPClient$IncludeCertificates$public$getter$97())
        {
            if (TElCustomTSPClient$TSPInfo$public$getter$90().GetCertificates().GetCount() > 0)
            {
                result = 83976;
                return result;
            }
        }
        return 0;
    }

    public final void SetCertStorage(TElCustomCertStorage Value)
    {
    	FCertStorage = Value;
    }
    
    public TElCustomTSPClient(TObject Owner)
    {
    	// FTSPInfo gets this client as its owner, then the defaults are set: certificates
    	// requested, hash algorithm 28929, empty policy, no options, plain request format.
    	FTSPInfo = new TElClientTSPInfo();
        FTSPInfo.FOwner = this;
        TElCustomTSPClient$IncludeCertificates$public$setter$98(true);
        TElCustomTSPClient$HashAlgorithm$public$setter$94(28929);
        TElCustomTSPClient$ReqPolicy$public$setter$102(SBUtils.EmptyBuffer());
        TElCustomTSPClient$Options$public$setter$106(0);
        TElCustomTSPClient$RequestFormat$public$setter$110(SBTSPClient.tsfRFC3161);
    }
    
    public TElCustomTSPClient()
    {
    	this(null);
    }

    public void Destroy()
    {
        // FreeAndNil takes a one-element array so it can clear the reference; reading it back
        // stores that value in FTSPInfo before the base class is destroyed.
        Object[] TSPInfoRef = new Object[]{FTSPInfo};
        SBUtils.FreeAndNil(TSPInfoRef);
        FTSPInfo = (TElClientTSPInfo)TSPInfoRef[0];
        super.Destroy();
    }

    public abstract int Timestamp(byte[] Data, TElTSPReply Reply);

    /**
     * The long-named accessors and the Get/Set pairs further down read and write the same fields,
     * so either form may be used.
     */
    public final TElClientTSPInfo TElCustomTSPClient$TSPInfo$public$getter$90()
  	{
  		TElClientTSPInfo result;
        result = FTSPInfo;
        return result;
  	}
    
    public final int TElCustomTSPClient$HashAlgorithm$public$getter$93()
	{
		int result;
        result = FHashAlgorithm;
        return result;
	}
	
	public final void TElCustomTSPClient$HashAlgorithm$public$setter$94(int newValue)
	{
		FHashAlgorithm = newValue;
	}
	
	public final boolean TElCustomTSPClient$IncludeCertificates$public$getter$97()
	{
		boolean result;
        result = FIncludeCertificates;
        return result;
	}
	
	public final void TElCustomTSPClient$IncludeCertificates$public$setter$98(boolean newValue)
	{
		FIncludeCertificates = newValue;
	}
	
	public final byte[] TElCustomTSPClient$ReqPolicy$public$getter$101()
	{
		byte[] result = new byte[0];
        result = FReqPolicy;
        return result;
	}
	
	public final void TElCustomTSPClient$ReqPolicy$public$setter$102(byte[] newValue)
	{
		FReqPolicy = newValue;
	}
	
	public final int TElCustomTSPClient$Options$public$getter$105()
	{
		int result;
        result = FOptions;
        return result;
	}
	
	public final void TElCustomTSPClient$Options$public$setter$106(int newValue)
	{
		FOptions = newValue;
	}
	
	public final int TElCustomTSPClient$RequestFormat$public$getter$109()
	{
		int result;
        result = FRequestFormat;
        return result;
	}
	
	public final void TElCustomTSPClient$RequestFormat$public$setter$110(int newValue)
	{
		FRequestFormat = newValue;
	}
	
	public final TElCustomCertStorage TElCustomTSPClient$CertStorage$public$getter$113()
	{
		TElCustomCertStorage result;
        result = FCertStorage;
        return result;
	}
	
	/**
	 * Event getters return a deep copy and setters deep-copy into the held field, so the stored
	 * handler is never the caller's object.
	 */
	public final TSBCertificateValidationEvent TElCustomTSPClient$OnCertificateValidate$public$getter$116()
	{
		TSBCertificateValidationEvent result = new TSBCertificateValidationEvent();        
	    FOnCertificateValidate.fpcDeepCopy(result);
	    return result;
	}
	
	public final void TElCustomTSPClient$OnCertificateValidate$public$setter$117(TSBCertificateValidationEvent newValue)
	{		
		newValue.fpcDeepCopy(FOnCertificateValidate);
	}
	
	public final TSBTSPBeforeSignEvent TElCustomTSPClient$OnBeforeSign$public$getter$120()
	{
		TSBTSPBeforeSignEvent result = new TSBTSPBeforeSignEvent();        
	    FOnBeforeSign.fpcDeepCopy(result);
	    return result;
	}
	
	public final void TElCustomTSPClient$OnBeforeSign$public$setter$121(TSBTSPBeforeSignEvent newValue)
	{		
		newValue.fpcDeepCopy(FOnBeforeSign);
	}

    public final TElClientTSPInfo GetTSPInfo()
  	{
  		TElClientTSPInfo result;
        result = FTSPInfo;
        return result;
  	}
    
    public final int GetHashAlgorithm()
	{
		int result;
        result = FHashAlgorithm;
        return result;
	}
	
	public final void SetHashAlgorithm(int Value)
	{
		FHashAlgorithm = Value;
	}
	
	public final boolean GetIncludeCertificates()
	{
		boolean result;
        result = FIncludeCertificates;
        return result;
	}
	
	public final void SetIncludeCertificates(boolean Value)
	{
		FIncludeCertificates = Value;
	}
	
	public final byte[] GetReqPolicy()
	{
		byte[] result = new byte[0];
        result = FReqPolicy;
        return result;
	}
	
	public final void SetReqPolicy(byte[] Value)
	{
		FReqPolicy = Value;
	}
	
	public final int GetOptions()
	{
		int result;
        result = FOptions;
        return result;
	}
	
	public final void SetOptions(int Value)
	{
		FOptions = Value;
	}
	
	public final int GetRequestFormat()
	{
		int result;
        result = FRequestFormat;
        return result;
	}
	
	public final void SetRequestFormat(int Value)
	{
		FRequestFormat = Value;
	}
	
	public final TElCustomCertStorage GetCertStorage()
	{
		TElCustomCertStorage result;
        result = FCertStorage;
        return result;
	}
	
	public final TSBCertificateValidationEvent GetOnCertificateValidate()
	{
		TSBCertificateValidationEvent result = new TSBCertificateValidationEvent();        
	    FOnCertificateValidate.fpcDeepCopy(result);
	    return result;
	}
	
	public final void SetOnCertificateValidate(TSBCertificateValidationEvent event)
	{		
		// The event is copied twice, first into a temporary and then into FOnCertificateValidate;
		// the effect matches the long-named setter.
		TSBCertificateValidationEvent Value = new TSBCertificateValidationEvent();        
        event.fpcDeepCopy(Value);
        
		Value.fpcDeepCopy(FOnCertificateValidate);
	}
	
	public final TSBTSPBeforeSignEvent GetOnBeforeSign()
	{
		TSBTSPBeforeSignEvent result = new TSBTSPBeforeSignEvent();        
	    FOnBeforeSign.fpcDeepCopy(result);
	    return result;
	}
	
	public final void SetOnBeforeSign(TSBTSPBeforeSignEvent event)
	{		
		// Same double copy as SetOnCertificateValidate, here into FOnBeforeSign.
		TSBTSPBeforeSignEvent Value = new TSBTSPBeforeSignEvent();        
        event.fpcDeepCopy(Value);
        
		Value.fpcDeepCopy(FOnBeforeSign);
	}

	/**
	 * Method that Create's reflective dispatch reaches by name; this body returns null, so the
	 * instance returned depends on the method found on the class c given to Create.
	 */
	public static TElCustomTSPClient Create__fpcvirtualclassmethod__(Class<? extends TElTSPClass> c)
	{
		return null;
	}

	// dispatches by reflection to the Create__fpcvirtualclassmethod__ of the given class
	public static TElCustomTSPClient Create(Class<? extends TElTSPClass> c)
	{
		CreateVirtualClassMethodPv pv = new CreateVirtualClassMethodPv();
		Class[] argTypes = new Class[]{Class.class};
		// The named method is resolved against c, and the resulting callable is deep-copied into
		// pv before it is invoked.
		new CreateVirtualClassMethodPv(c, "Create__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(pv);
		TElCustomTSPClient result = pv.invoke();
		return result;
	}

	/**
	 * Empty, and called from the static initializer, so loading the class sets nothing up.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Callable wrapper over FpcBaseProcVarType for the no-argument class method that returns a
	 * client.
	 */
	private static final class CreateVirtualClassMethodPv extends FpcBaseProcVarType
	{
	  public CreateVirtualClassMethodPv(Object inst, String methodName, Class[] argTypes)
	  {
	    super(inst,methodName,argTypes);
	  }
	
	  public CreateVirtualClassMethodPv(TMethod meth)
	  {
	    super(meth);
	  }
	
	  public CreateVirtualClassMethodPv()
	  {
	    super();
	  }
	
	  /**
	   * Calls the bound method with an empty argument array and casts what comes back to
	   * TElCustomTSPClient.
	   */
	  public final TElCustomTSPClient invoke()
	  {
	    Object[] args = new Object[]{};
	    Object[] argsCopy = args;
	    TElCustomTSPClient result = (TElCustomTSPClient)invokeObjectFunc (args);
	    return result;
	  }
	}

}
