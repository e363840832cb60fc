/*
 * Holds the client-side view of a timestamp response. It checks a signed CMS response with its own
 * message verifier, then walks the ASN.1 timestamp info found inside. From that it fills the
 * imprint, serial, time, accuracy, nonce and TSA name fields, some of which it shares with its
 * base class. ParseCMS is the only method that sets these parsed fields, and the getters only read
 * them back. GetSignerCertificate and GetCertificates read the verifier's certificate storage, so
 * they are useful after a ParseCMS call that ran verification. Reset clears the client-specific
 * state, Destroy frees the verifier, and Create builds instances by calling a method reflectively
 * on a class reference.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * <p>This sub-class of the TElTSPInfo class extends it with 
 * additional properties (e.g., TSP)  not needed on server side.</p>
 */
public class TElClientTSPInfo extends TElTSPInfo 
{
    /**
     * The object (usually TElCustomTSPClient) that serves as an owner 
     * for this object.
     */
    protected TObject FOwner;

    /**
     * The object used to verify timestamp signatures.
     */
    protected TObject FVerifier = new TElMessageVerifier(null);

    /**
     * The message imprint of the request.
     */
    protected byte[] FMessageImprint;

    /**
     * The nonce of the response.
     * This value usually matches the request nonce.
     */
    protected byte[] FResponseNonce;

    /**
     * The entire response as received from the server.
     */
    protected byte[] FCMS;

    /**
     * Indicates whether the requestor wants to ignore the timestamp 
     * response signature verification errors.
     */
    protected boolean FIgnoreBadSignature = false;

    /**
     * The result of the previous validation operation. If validation 
     * succeeded, then 0 is stored in this property.
     */
    protected int FLastValidationResult = 0;

    /**
     * The hash algorithm used to hash the imprinted data.
     */
    protected int FHashAlgorithm;

    /**
     * Hashed data (imprinted information).
     */
    protected byte[] FHashedData;

    static
    {
        // The helper body is empty, so loading the class runs no further setup.
        fpc_init_typed_consts_helper();
    }

    /**
     * Processes message imprint ASN.1 tag and initializes internal 
     * members.
     */
    protected final void ProcessMessageImprint(TElASN1ConstrainedTag Tag)
    {
        // Both outputs are preset before any check, so a malformed tag leaves FHashAlgorithm at
        // 32767 and FHashedData empty instead of holding values from an earlier parse.
        FHashAlgorithm   = 32767;
        FHashedData = SBUtils.EmptyArray();
        // Needs at least two children: the algorithm sequence at index 0 and the digest at index
        // 1. Field 1 is read below without a count check, so this guard is what makes that read
        // valid.
        if (Tag.SBASN1Tree$$157GetCount$public() < 2 || !Tag.GetField(0).CheckType((byte)48/*SB_ASN1_SEQUENCE*/, true))
          return;
        
        TElASN1ConstrainedTag Seq = (TElASN1ConstrainedTag)(Tag.GetField(0));
        // The algorithm sequence may hold one or two children, an OID with optional parameters.
        // Only the OID is read, and the parameters are ignored.
        if ((Seq.SBASN1Tree$$157GetCount$public() == 1 || Seq.SBASN1Tree$$157GetCount$public() == 2) && Seq.GetField(0).CheckType((byte) 6 /*SB_ASN1_OBJECT*/, false))
        {
          TElASN1SimpleTag Param = ((TElASN1SimpleTag)(Seq.GetField(0)));
          FHashAlgorithm = SBConstants.GetAlgorithmByOID(Param.SBASN1Tree$$101GetContent$public(), false);
          // The digest is read only when the algorithm OID was accepted above. A bad algorithm
          // sequence therefore leaves the hashed data empty even if an octet string is present.
          if (Tag.GetField(1).CheckType((byte)4 /*SB_ASN1_OCTETSTRING*/, false))
          {
            Param = ((TElASN1SimpleTag)(Tag.GetField(1)));
            FHashedData = SBUtils.CloneBuffer(Param.SBASN1Tree$$101GetContent$public());
          }
        }
        
    }
    /**
     * <p>Returns the storage holding the certificates carried in the 
     * timestamp.</p>
     */
    public final TElCustomCertStorage GetCertificates()
    {
        TElCustomCertStorage result = null;
        // ParseCMS runs Verify on this same verifier object, so this storage is read through it
        // after parsing.
        result = ((TElMessageVerifier)(FVerifier)).TElMessageVerifier$Certificates$public$getter$267();
        return result;
    }
    
    @Override
    public void Destroy()
    {
        ((TElMessageVerifier)(FVerifier)).Free();
        // The verifier is freed before the base class tears down its own state.
        super.Destroy();
    }
    /**
     * <p>Parses the specified SignedData structure and loads 
 * all parameter into the object.</p>
     */
    public final int ParseCMS(byte[] CMSData) throws ClassNotFoundException, InterruptedException
    {
        int result = 0;
        // Delegates with NoOuterInfo false, so the signed envelope is verified before the
        // timestamp info is parsed.
        result = ParseCMS(CMSData, false);
        return result;
    }

    /**
     * Verifies and parses a timestamp response and returns 0 on success. If verification fails and
     * that failure is not tolerated, it returns the verifier's result. If the timestamp info is
     * malformed, it returns -1. With NoOuterInfo true, CMSData is taken as the bare timestamp info
     * and no signature check runs. Worked case: with IgnoreBadSignature off, no owner, and a
     * second Verify that returns 8194, err stays false. Parsing then goes ahead, the call returns
     * 0, and LastValidationResult ends as 8194.
     */
    public final int ParseCMS(byte[] CMSData, boolean NoOuterInfo) throws ClassNotFoundException, InterruptedException
    {
        int result = 0;
        TSBInteger sz = new TSBInteger();
        boolean err = false;
        TElASN1ConstrainedTag ASN = null;
        TElASN1ConstrainedTag Field;
        TElASN1SimpleTag Param;
        int i = 0;
        int fld = 0;
        TElASN1ConstrainedTag Sequence;
        byte[] buf = new byte[0];
        // The raw input is stored before any check, so GetCMS returns it even when parsing fails.
        FCMS = SBUtils.CloneBuffer(CMSData);
        err = false;
        // Cleared so a result left from an earlier call never survives into this one.
        FLastValidationResult = 0;
        if (!NoOuterInfo)
        {
          // a first pass with an empty buffer yields the required size in sz
          TSBInteger.assign(0).fpcDeepCopy(sz);
          buf = new byte[0];
          result = ((TElMessageVerifier)(FVerifier)).Verify(CMSData, buf, sz);
          // 8196 is the only result of the sizing pass that leads on to the real verification. Any
          // other value stops here and is returned as the call's result.
          if (result != 8196)
          {
            FLastValidationResult = result;
            err = true;
          }
          else
          {
            // Allocates exactly the size reported by the first pass, so the second Verify can
            // write the signed content into buf.
            buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[TSBInteger.assign(sz)], false, true);
            result = ((TElMessageVerifier)(FVerifier)).Verify(CMSData, buf, sz);
            FLastValidationResult = result;
            // With IgnoreBadSignature set, any second-pass result is recorded in
            // FLastValidationResult but never stops parsing.
            if (!FIgnoreBadSignature)
            {
              if (result != 0)
              {
                // A nonzero result is fatal unless it is 8194 and there is either no owner or an
                // owner whose IncludeCertificates is false. Only that one combination is
                // tolerated.
                if ((FOwner != null && ((TElCustomTSPClient)(FOwner)).TElCustomTSPClient$IncludeCertificates$public$getter$97()) || result != 8194)
                {
                  err = true;
                }
              }
            }

            // Resizes buf to the size the second Verify left in sz, so the ASN.1 loader sees only
            // the bytes that were written.
            buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[TSBInteger.assign(sz)], false, true);
          }
          
        }
        else
        {
          // No verification takes place, so FLastValidationResult stays 0 unless the parse below
          // fails.
          buf = CMSData;
        }
        
        if (!err)
        {
          // Failure values are preset so every early exit below returns -1 with 81921. Only the
          // full success path returns 0 and puts back the verification result.
          result = -1;
          // Holds the verification outcome so it can be restored only when parsing succeeds.
          int VerifyResult = FLastValidationResult;
          FLastValidationResult = 81921;
          try
          {
            ASN = new TElASN1ConstrainedTag();
            try
            {
              // A buffer that does not load as ASN.1 sets err, and the finally block still frees
              // ASN.
              if (ASN.LoadFromBuffer(buf))
              {
                if (ASN.SBASN1Tree$$157GetCount$public() != 0 && ASN.GetField(0).CheckType((byte)48/*SB_ASN1_SEQUENCE*/, true))
                {
                  Field = (TElASN1ConstrainedTag)(ASN.GetField(0));
                  // Five children are required: version, policy, message imprint, serial number
                  // and time. Fields 1 to 4 are read without further count checks, which this
                  // guard makes valid.
                  if (Field.SBASN1Tree$$157GetCount$public() >= 5 && Field.GetField(0).CheckType((byte)2/*SB_ASN1_INTEGER*/, false))
                  {
                    Param = ((TElASN1SimpleTag)(Field.GetField(0)));
                    // Only version 1 is accepted. Any other value fails the parse with -1.
                    if (SBASN1Tree.ASN1ReadInteger(Param) == 1)
                    {
                      // The policy OID is checked for type only and is not stored.
                      if (Field.GetField(1).CheckType((byte)6 /*SB_ASN1_OBJECT*/, false))
                      {
                        if (Field.GetField(2).CheckType((byte)48/*SB_ASN1_SEQUENCE*/, true))
                        {
                          Sequence = (TElASN1ConstrainedTag)(Field.GetField(2));
                          // The imprint sequence is saved three times. With sz at 0, the first
                          // save sets the needed size in sz, the second writes into a buffer of
                          // that size, and the last trims the buffer to the final sz.
                          TSBInteger.assign(0).fpcDeepCopy(sz);
                          FMessageImprint = (byte[]) system.fpc_setlength_dynarr_generic(FMessageImprint, new byte[TSBInteger.assign(sz)], false, true);
                          Sequence.SaveToBuffer(FMessageImprint, sz);
                          FMessageImprint = (byte[]) system.fpc_setlength_dynarr_generic(FMessageImprint, new byte[TSBInteger.assign(sz)], false, true);
                          Sequence.SaveToBuffer(FMessageImprint, sz);
                          FMessageImprint = (byte[]) system.fpc_setlength_dynarr_generic(FMessageImprint, new byte[TSBInteger.assign(sz)], false, true);
                          // Fills FHashAlgorithm and FHashedData from the same sequence that was
                          // just saved raw into FMessageImprint.
                          ProcessMessageImprint(Sequence);
                          if (Field.GetField(3).CheckType((byte)2/*SB_ASN1_INTEGER*/, false))
                          {
                            Param = ((TElASN1SimpleTag)(Field.GetField(3)));
                            // The serial number keeps the integer's content bytes as they are,
                            // including any leading zero byte used for the sign.
                            FSerialNumber = Param.SBASN1Tree$$101GetContent$public();
                            if (Field.GetField(4).CheckType((byte)24 /*SB_ASN1_GENERALIZEDTIME*/, false))
                            {
                              Param = ((TElASN1SimpleTag)(Field.GetField(4)));
                              // The generalized time text is changed into a date-time value. A
                              // missing or wrongly typed time field fails the whole parse.
                              FTime = SBUtils.GeneralizedTimeToDateTime(SBUtils.StringOfBytes(Param.SBASN1Tree$$101GetContent$public()));
                              // fld indexes the next optional field. Each optional check below
                              // first tests that the count is greater than fld, so a response that
                              // ends after the time field still parses.
                              fld = 5;
                              // Optional outputs are reset here so that fields missing from this
                              // response do not keep values from a previous parse.
                              FResponseNonce = SBUtils.EmptyBuffer();
                              FAccuracySet = false;
                              FAccuracySec = 0;
                              FAccuracyMilli = 0;
                              FAccuracyMicro = 0;
                              if (Field.SBASN1Tree$$157GetCount$public() > fld && Field.GetField(fld).CheckType((byte)48/*SB_ASN1_SEQUENCE*/, true))
                              {
                                Sequence = (TElASN1ConstrainedTag)(Field.GetField(fld));
                                // Marked as set once the accuracy sequence is present, even if it
                                // holds none of the three parts.
                                FAccuracySet = true;
                                i = 0;
                                // Seconds, [0] millis and [1] micros are each optional but must
                                // appear in that order. i advances only when a part is consumed.
                                // Worked case: a sequence holding only [1] with value 5 fails the
                                // first two checks at index 0, matches the third, and sets
                                // FAccuracyMicro to 5.
                                if (Sequence.SBASN1Tree$$157GetCount$public() > i && Sequence.GetField(i).CheckType((byte)2/*SB_ASN1_INTEGER*/, false))
                                {
                                  Param = ((TElASN1SimpleTag)(Sequence.GetField(i)));
                                  FAccuracySec = SBASN1Tree.ASN1ReadInteger(Param);
                                  i++;
                                }
                                
                                if (Sequence.SBASN1Tree$$157GetCount$public() > i && Sequence.GetField(i).CheckType((byte)-128/*SB_ASN1_TAG | SB_ASN1_CONTEXT | 0*/, false))
                                {
                                  Param = ((TElASN1SimpleTag)(Sequence.GetField(i)));
                                  FAccuracyMilli = SBASN1Tree.ASN1ReadInteger(Param);
                                  i++;
                                }
                                
                                if (Sequence.SBASN1Tree$$157GetCount$public() > i && Sequence.GetField(i).CheckType((byte)-127/*SB_ASN1_TAG | SB_ASN1_CONTEXT | 1*/, false))
                                {
                                  Param = ((TElASN1SimpleTag)(Sequence.GetField(i)));
                                  FAccuracyMicro = SBASN1Tree.ASN1ReadInteger(Param);
                                }
                                
                                // The accuracy sequence uses one slot at the top level, however
                                // many parts it held.
                                fld++;
                              }
                              
                              // The ordering flag is skipped without being stored, just moving on
                              // to the next field.
                              if (Field.SBASN1Tree$$157GetCount$public() > fld && Field.GetField(fld).CheckType((byte)1 /*SB_ASN1_BOOLEAN*/, false))
                                fld++;
                              if (Field.SBASN1Tree$$157GetCount$public() > fld && Field.GetField(fld).CheckType((byte)2/*SB_ASN1_INTEGER*/, false))
                              {
                                Param = ((TElASN1SimpleTag)(Field.GetField(fld)));
                                // The nonce keeps the integer's content bytes as they are, so
                                // comparing it with the request nonce means comparing these bytes.
                                FResponseNonce = Param.SBASN1Tree$$101GetContent$public();
                                fld++;
                              }
                              
                              if (Field.SBASN1Tree$$157GetCount$public() > fld && Field.GetField(fld).CheckType((byte)-96/*SB_ASN1_TAG | SB_ASN1_CONTEXT | SB_ASN1_CONSTRUCTED | 0*/, true))
                              {
                                Sequence = (TElASN1ConstrainedTag)(Field.GetField(fld));
                                // A TSA name from an earlier parse is released through FreeAndNil
                                // on a one-element array, and the field is then read back from
                                // that slot.
                                if (FTSAName != null)
                                {
                                  Object[] os = new Object[1];
                                  os[0] = FTSAName;
                                  SBUtils.FreeAndNil(os);
                                  FTSAName = (TElGeneralName) os[0];
                                }
                                FTSAName = new TElGeneralName();
                                // The name is loaded from the first child of the explicit [0]
                                // wrapper, not from the wrapper itself.
                                FTSAName.LoadFromTag(Sequence.GetField(0));
                                FTSANameSet = true;
                              }
                              
                              if (Field.SBASN1Tree$$157GetCount$public() > fld && Field.GetField(fld).CheckType((byte)-95/*SB_ASN1_TAG | SB_ASN1_CONTEXT | SB_ASN1_CONSTRUCTED | 1*/, true))
                              {
                              }
                              
                              // Reached only when all five required fields passed their checks.
                              // The optional fields never set err.
                              err = false;
                            }
                            else
                            {
                              err = true;
                            }
                          }
                          else
                          {
                            err = true;
                          }
                        }
                        else
                        {
                          err = true;
                        }
                      }
                      else
                      {
                        err = true;
                      }
                    }
                    else
                    {
                      err = true;
                    }
                  }
                  else
                  {
                    err = true;
                  }
                }
                else
                {
                  err = true;
                }
              }
              else
              {
                err = true;
              }
            }
            finally
            {
              // Runs on both normal and exceptional exit, so the parse tree never outlives this
              // call.
              ASN.Free();
            }


          }
          catch (java.lang.Throwable e)
          {
            // Any throwable, including a failed cast on a tag with an unexpected class, turns into
            // a parse failure. The result then stays -1 and FLastValidationResult stays 81921.
            err = true;
          }

          if (!err)
          {
            result =  0;
            // Success puts back the verification outcome, which may be nonzero when a bad
            // signature was ignored or tolerated.
            FLastValidationResult = VerifyResult ;
          }
        }
        
        buf = new byte[0];
        return result;
    }

    @Override
    public void Reset()
    {
        // The base class clears its shared fields first. FOwner and FVerifier are kept, so the
        // object can be used for another ParseCMS call.
        super.Reset();
        FMessageImprint = SBUtils.EmptyArray();
        FResponseNonce = SBUtils.EmptyBuffer();
        FCMS = SBUtils.EmptyArray();
        FIgnoreBadSignature = false;
        FLastValidationResult = 0;
    }

    /**
     * <p>The signer certificate of the TSP response if it was present in 
     * the response.</p>
     */
    public final TElX509Certificate GetSignerCertificate()
    {
        TElX509Certificate result = null;
        TElMessageVerifier Verifier;
        TElPKCS7Issuer CertID;
        TElCertificateLookup Lookup;
        int i = 0;
        result = null ;
        Verifier = (TElMessageVerifier)(FVerifier);
        // Returns null unless the verifier holds at least one certificate and at least one signer
        // identifier. Only the first identifier is used.
        if (Verifier.TElMessageVerifier$Certificates$public$getter$267().GetCount() != 0 && Verifier.GetCertIDCount() != 0)
        {
          CertID = (TElPKCS7Issuer)(Verifier.GetCertIDs(0));
          Lookup = new TElCertificateLookup();
          try
          {
            // Criteria and options are set to 0 first, so only the branch below decides which
            // lookup rules apply.
            Lookup.SetCriteria(0);
            Lookup.TElCertificateLookup$Options$public$setter$28((short)0);
            // Any issuer type other than 1 is matched by issuer name and serial number with
            // criteria 1025. Type 1 is matched by subject key identifier with criteria 128.
            if (CertID.TElPKCS7Issuer$IssuerType$public$getter$46().fpcOrdinal() != 1)
            {
              Lookup.TElCertificateLookup$IssuerRDN$public$getter$31().Assign(CertID.TElPKCS7Issuer$Issuer$public$getter$35());
              Lookup.TElCertificateLookup$SerialNumber$public$setter$77(CertID.TElPKCS7Issuer$SerialNumber$public$getter$38());
              Lookup.SetCriteria(1025);
              Lookup.TElCertificateLookup$Options$public$setter$28((short)3);
            }
            else
            {
              Lookup.TElCertificateLookup$SubjectKeyIdentifier$public$setter$66(CertID.TElPKCS7Issuer$SubjectKeyIdentifier$public$getter$42());
              Lookup.SetCriteria(128);
            }
            
            // FindFirst returns -1 when nothing matches, and the method then returns null.
            // Otherwise the returned certificate comes from the verifier's storage.
            i = Verifier.TElMessageVerifier$Certificates$public$getter$267().FindFirst(Lookup);
            if (i != -1)
              result = Verifier.TElMessageVerifier$Certificates$public$getter$267().GetCertificates(i);
          }
          finally
          {
            // The lookup object is local and is freed in every case, found or not.
            Lookup.Free();
          }


        }
        
        return result;
    }

    /**
     * <p>The nonce used in the timestamp request.</p>
     */
    public final byte[] TElClientTSPInfo$Nonce$public$getter$12()
    {
        byte[] result = new byte[0];
        // Returns the field's array itself, so changes made by the caller also change this object.
        // The same holds for the other array getters here.
        result = FNonce;
        return result;
    }

    /**
     * Stores the given array reference as it is, and GetNonce returns it unchanged.
     */
    public final void TElClientTSPInfo$Nonce$public$setter$13(byte[] value)
    {
        FNonce = value;
    }

    /**
     * <p>Returns the message imprint of the timestamp request.</p>
     */
    public final byte[] TElClientTSPInfo$MessageImprint$public$getter$18()
    {
        byte[] result = new byte[0];
        result = FMessageImprint;
        return result;
    }

    /**
     * <p>The nonce returned by the server in the response, usually matches 
     * the nonce originally sent in the request.</p>
     */
    public final byte[] TElClientTSPInfo$ResponseNonce$public$getter$21()
    {
        byte[] result = new byte[0];
        result = FResponseNonce;
        return result;
    }

    /**
     * <p>Contains the raw data as returned by the TSP server. 
     *
     * The server is
     * expected to return a CMS SignedData object containing the timestamp.</p>
     */
    public final byte[] TElClientTSPInfo$CMS$public$getter$24()
    {
        byte[] result = new byte[0];
        result = FCMS;
        return result;
    }

    /**
     * <p>Determines whether to ignore signature verification errors.</p>
     * <p>If IgnoreBadSignature is set to True, parsing of the response 
 * continues despite signature verification errors.</p>
     */
    public final boolean TElClientTSPInfo$IgnoreBadSignature$public$getter$27()
    {
        boolean result = false;
        result = FIgnoreBadSignature;
        return result;
    }

    public final void TElClientTSPInfo$IgnoreBadSignature$public$setter$28(boolean value)
    {
        FIgnoreBadSignature = value;
    }

    /**
     * <p>Indicates the result of the last signed response verification.</p>
     */
    public final int TElClientTSPInfo$LastValidationResult$public$getter$31()
    {
        int result = 0;
        result = FLastValidationResult;
        return result;
    }

    /**
     * <p>Indicates the hash algorithm used while hashing the data 
 * to timestamp.</p>
     */
    public final int TElClientTSPInfo$HashAlgorithm$public$getter$34()
    {
        int result = 0;
        result = FHashAlgorithm;
        return result;
    }

    /**
     * <p>Returns the imprinted digest values from the previously 
 * received TSP response.</p>
     */
    public final byte[] TElClientTSPInfo$HashedData$public$getter$37()
    {
        byte[] result = new byte[0];
        result = FHashedData;
        return result;
    }

    /**
     * Reads the same FNonce field as the property getter above.
     */
    @Override
    public byte[] GetNonce() 
    {
        byte[] result = new byte[0];
        result = FNonce;
        return result;
    }

    @Override
    public void SetNonce(byte[] Value) 
    {
        FNonce = Value;
    }

    public final byte[] GetMessageImprint()
    {
        byte[] result = new byte[0];
        result = FMessageImprint;
        return result;
    }

    public final byte[] GetResponseNonce()
    {
        byte[] result = new byte[0];
        result = FResponseNonce;
        return result;
    }

    public final byte[] GetCMS()
    {
        byte[] result = new byte[0];
        result = FCMS;
        return result;
    }

    public final boolean GetIgnoreBadSignature()
    {
        boolean result = false;
        result = FIgnoreBadSignature;
        return result;
    }

    public final void SetIgnoreBadSignature(boolean Value)
    {
        FIgnoreBadSignature = Value;
    }

    public final int GetLastValidationResult()
    {
        int result = 0;
        result = FLastValidationResult;
        return result;
    }

    public final int GetHashAlgorithm()
    {
        int result = 0;
        result = FHashAlgorithm;
        return result;
    }

    public final byte[] GetHashedData()
    {
        byte[] result = new byte[0];
        result = FHashedData;
        return result;
    }

    /**
     * Ignores clazz and always builds a TElClientTSPInfo, so subclasses reach their own type only
     * by defining a method of the same name.
     */
    public static TElClientTSPInfo Create__fpcvirtualclassmethod__(Class<? extends TElTSPInfo> clazz)
    {
        TElClientTSPInfo result;
        result = new TElClientTSPInfo();
        return result;
    }

    /**
     * The result of the reflective call is cast to TElClientTSPInfo inside invoke, so the target
     * method must return that type or a subclass of it.
     */
    public static TElClientTSPInfo Create(Class<? extends TElTSPInfo> clazz)
    {
        TElClientTSPInfo result;
        VirtualClassMethodProcVar pv;
        pv = new VirtualClassMethodProcVar();
        Class[] argTypes = new Class[1];
        argTypes[0] = Class.class;
        // dispatches to the Create__fpcvirtualclassmethod__ of the given class
        new VirtualClassMethodProcVar(clazz, "Create__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(pv);
        result = pv.invoke();
        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Binds a target object, a method name and parameter types through FpcBaseProcVarType, and
     * provides a typed invoke for Create.
     */
    private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType
    {
        public VirtualClassMethodProcVar(Object inst, String methodName, Class[] argTypes) 
        {
            super(inst, methodName, argTypes);
        }

        public VirtualClassMethodProcVar(TMethod meth) 
        {
            super(meth);
        }

        /**
         * Empty target used in Create to receive the copy from the fully bound instance.
         */
        public VirtualClassMethodProcVar()
        {
        }

        public final TElClientTSPInfo invoke()
        {
            TElClientTSPInfo result;
            // No arguments are passed, and the returned object is cast to TElClientTSPInfo.
            result = (TElClientTSPInfo)invokeObjectFunc(new Object[]
            {
                
            });
            return result;
        }
    }
}
