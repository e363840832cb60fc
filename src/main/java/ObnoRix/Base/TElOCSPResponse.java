/*
 * Parses a DER-encoded OCSP response into its single responses, responder ID, production time,
 * signature and embedded certificates, and checks the signature. The input can be the full
 * wrapper, with a status and response bytes, or a bare basic response. Load drives everything: it
 * calls Clear, keeps the raw and basic encodings for Save, SaveBasic and EqualsTo, and stores the
 * signed bytes and signature that Validate later checks. Validate finds the signer through
 * IsSignerCertificate, first among the embedded certificates and then through the
 * OnCertificateNeeded event. The object owns its certificate storage, responder ID and single
 * responses, and Destroy frees them.
 */
package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElOCSPResponse extends TObject {

   /**
    * Algorithm code resolved from the signature OID. Clear resets it to 0x7FFF and Load sets it,
    * and FSigAlg follows the same steps.
    */
   int FSignatureAlgorithm;
   TElMemoryCertStorage FCertificates;
   TElOCSPResponderID FResponderID;
   Date FProducedAt;
   ArrayList FResponses;
   /**
    * Copy of the input, cut to the length of the outer tag. Save, Assign and EqualsTo all work on
    * these bytes, and Clear does not reset it.
    */
   byte[] FData;
   /**
    * Encoding of the basic response: the unwrapped inner bytes when the input has the two-field
    * wrapper, otherwise a copy of FData.
    */
   byte[] FDataBasic;
   /**
    * Re-encoded first field of the basic response; Validate checks the signature in FSig over
    * exactly these bytes.
    */
   byte[] FTBS;
   byte[] FSig;
   int FSigAlg;
   /**
    * OID kept so that Validate can create a crypto instance for the same algorithm.
    */
   byte[] FSigAlgOID;
   /**
    * Handler asked for the signer certificate when no embedded certificate matches. It is only
    * read or written through deep copies.
    */
   TSBCMSCertificateNeededEvent FOnCertificateNeeded =
      new TSBCMSCertificateNeededEvent();

  /**
   * Creates the three owned objects. Clear, Load and Destroy use them without null checks.
   */
  public TElOCSPResponse() {
      super();
    FCertificates = new TElMemoryCertStorage(null);
    FResponderID = new TElOCSPResponderID();
    FResponses = new ArrayList();
  }

   public final int GetResponseCount() {
      int result;
    result = FResponses.GetCount();
    return result;
  }

   /**
    * Returns the stored entry, not a copy. It stays owned by this object and is freed by the next
    * Clear, Load or Destroy.
    */
   public final TElOCSPSingleResponse GetResponse(int Index) {
      TElOCSPSingleResponse result;
    result = (TElOCSPSingleResponse)FResponses.GetElementByIndex(Index);
    return result;
  }

  @Override
  public void Destroy() {
      Object[] TempObj = new Object[1];
    // Clear runs first so each single response is freed while the list still holds it; only then
    // is the list itself freed.
    Clear();
    TempObj[0] = FCertificates;
    SBUtils.FreeAndNil(TempObj);
    FCertificates = (TElMemoryCertStorage)TempObj[0];
    TempObj[0] = FResponderID;
    SBUtils.FreeAndNil(TempObj);
    FResponderID = (TElOCSPResponderID)TempObj[0];
    TempObj[0] = FResponses;
    SBUtils.FreeAndNil(TempObj);
    FResponses = (ArrayList)TempObj[0];
    super.Destroy();
  }

   public final void Clear() {
      int i;
    // Each entry is freed before FResponses.clear(), because once the list is emptied nothing
    // refers to those objects any more.
    for ( i = 0; i <= (FResponses.GetCount() - 1); i++)
    {
      ((TElOCSPSingleResponse)FResponses.GetElementByIndex(i)).Free();
    }
    FResponses.clear();
    FCertificates.Clear();
    FSignatureAlgorithm = 0x7FFF;
    FResponderID.Clear();
    // The production time resets to the date for OA value 0, not to null.
    FProducedAt = SBUtils.DateTimeFromOADate(0);
    FTBS = SBUtils.EmptyArray();
    FSig = SBUtils.EmptyArray();
    FSigAlg = 0x7FFF;
  }

   public final void Assign(TElOCSPResponse Source) {
      byte[] Data;
    Data = new byte[0];
    // Assign re-parses the source's raw bytes rather than copying its fields, so every derived
    // field, the certificates included, is rebuilt by Load.
    Data = (byte[])SBUtils.CloneArray(Source.FData);
    Load(Data, 0, Data != null ? Data.length : 0);
  }

   public final void Load(byte[] Buffer, int StartIndex, int Size) {
      TElASN1ConstrainedTag Tag;
      TElASN1ConstrainedTag Seq;
      TElASN1SimpleTag Param;
      int OcspLen;
      int Sz;
      byte[] Alg;
      byte[] AlgParams;
      byte[] Buf;
      TElOCSPSingleResponse Resp;
      TElX509Certificate Cert;
      byte[] ReplyBuf;
      int CurrIndex;
      TElASN1ConstrainedTag SubSeq;
      TElASN1ConstrainedTag SubSubSeq;
      int i;
      Object[] TempObj = new Object[1];
      byte[][] BufRef = new byte[1][];
      byte[][] ParamsRef = new byte[1][];
      int[] SzRef = new int[1];
    try {
    Alg = new byte[0];
    AlgParams = new byte[0];
    Buf = new byte[0];
    ReplyBuf = new byte[0];
    // Clearing first means nothing from an earlier load survives: responses, certificates,
    // responder ID, time and signature data.
    Clear();
    FData = new byte[Size];
    // Copies Size bytes from StartIndex. The encoded response may be shorter than Size, so the
    // copy is cut once the tag length is known.
    SBUtils.Move(Buffer, StartIndex, FData, 0, FData.length);
    Tag = new TElASN1ConstrainedTag();
    try {
      // Only the first top-level element is parsed, and its encoded length comes back; -1 means
      // failure. Bytes after that element are dropped from FData.
      OcspLen = Tag.LoadFromBufferSingle(Buffer, StartIndex, Size);
      if (OcspLen == -1)
         throw  new EElOCSPError("Invalid OCSP response");
      // keep only the bytes that belong to the response
      FData = (byte[]) system.fpc_setlength_dynarr_generic(FData, new byte[OcspLen], false, true);
      // The root must be exactly one constructed 0x30 (SEQUENCE) element.
      if ((Tag.SBASN1Tree$$157GetCount$public() != 1) ||
         (!Tag.GetField(0).CheckType((byte)0x30, true)))
         throw  new EElOCSPError("Invalid OCSP response");
      Seq = (TElASN1ConstrainedTag)Tag.GetField(0);
      // Two fields mean the full wrapper: a status followed by explicit response bytes. Any other
      // count is treated as a bare basic response and checked by the three-to-four-field rule
      // below.
      if (Seq.SBASN1Tree$$157GetCount$public() == 2)
      {
         // The status field only has to be non-empty; its value is not examined here.
         Param = (TElASN1SimpleTag)Seq.GetField(0);
         if ((Param == null) || ((Param.SBASN1Tree$$101GetContent$public() != null ? Param.SBASN1Tree$$101GetContent$public().length : 0) == 0))
            throw  new EElOCSPError("Invalid OCSP response");
         // Steps into the explicit wrapper and then into the inner sequence. Its first field, the
         // response type OID, must equal the basic response OID.
         Seq = (TElASN1ConstrainedTag)Seq.GetField(1);
         if ((Seq == null) || (Seq.SBASN1Tree$$157GetCount$public() < 1))
            throw  new EElOCSPError("Invalid OCSP response");
         Seq = (TElASN1ConstrainedTag)Seq.GetField(0);
         if ((Seq == null) || (Seq.SBASN1Tree$$157GetCount$public() < 1))
            throw  new EElOCSPError("Invalid OCSP response");
         Param = (TElASN1SimpleTag)Seq.GetField(0);
         if ((Param == null) || ((Param.SBASN1Tree$$101GetContent$public() != null ? Param.SBASN1Tree$$101GetContent$public().length : 0) == 0))
            throw  new EElOCSPError("Invalid OCSP response");
         if (!SBUtils.CompareMem(Param.SBASN1Tree$$101GetContent$public(), SBOCSPCommon.SB_OCSP_OID_BASIC_RESPONSE.Data))
            throw  new EElOCSPError("Invalid OCSP response");
         Param = (TElASN1SimpleTag)Seq.GetField(1);
         if ((Param == null) || ((Param.SBASN1Tree$$101GetContent$public() != null ? Param.SBASN1Tree$$101GetContent$public().length : 0) == 0))
            throw  new EElOCSPError("Invalid OCSP response");
         // Copies the octet content unchanged: for 1200 bytes of content the size is 1200 - 1 - 0
         // + 1 = 1200.
         ReplyBuf = new byte[(Param.SBASN1Tree$$101GetContent$public() != null ? Param.SBASN1Tree$$101GetContent$public().length : 0) - 1 - 0 + 1];
         SBUtils.Move(Param.SBASN1Tree$$101GetContent$public(), 0, ReplyBuf, 0, Param.SBASN1Tree$$101GetContent$public() != null ? Param.SBASN1Tree$$101GetContent$public().length : 0);
         // The outer tree is freed before a new tree parses the inner bytes. The finally block at
         // the end frees whichever tree Tag holds by then.
         TempObj[0] = Tag;
         SBUtils.FreeAndNil(TempObj);
         Tag = (TElASN1ConstrainedTag)TempObj[0];
         Tag = new TElASN1ConstrainedTag();
         if (Tag.LoadFromBuffer(ReplyBuf, 0, ReplyBuf != null ? ReplyBuf.length : 0) == false)
            throw  new EElOCSPError("Invalid OCSP response");
         if ((Tag.SBASN1Tree$$157GetCount$public() != 1) ||
            (!Tag.GetField(0).CheckType((byte)0x30, true)))
            throw  new EElOCSPError("Invalid OCSP response");
         FDataBasic = (byte[])SBUtils.CloneArray(ReplyBuf);
         Seq = (TElASN1ConstrainedTag)Tag.GetField(0);
      }
      else
      {
         // Bare basic response: the whole trimmed input is the basic encoding.
         FDataBasic = (byte[])SBUtils.CloneArray(FData);
      }
      // A basic response has three fields and may have a fourth: signed data (SEQUENCE), algorithm
      // (SEQUENCE) and signature (0x03, BIT STRING), then optional certificates.
      if ((Seq.SBASN1Tree$$157GetCount$public() < 3) || (Seq.SBASN1Tree$$157GetCount$public() > 4))
         throw  new EElOCSPError("Invalid OCSP response");
      if ((!Seq.GetField(0).CheckType((byte)0x30, true)) ||
         (!Seq.GetField(1).CheckType((byte)0x30, true)) ||
         (!Seq.GetField(2).CheckType((byte)0x03, false)))
         throw  new EElOCSPError("Invalid OCSP response");
      SubSeq = (TElASN1ConstrainedTag)Seq.GetField(0);
      Sz = 0;
      BufRef[0] = FTBS;
      SzRef[0] = Sz;
      // Two-pass save. The first call, with Sz at 0, reports the needed size in Sz. The array is
      // then sized to it, the second call fills it, and the array is cut to the size that call
      // reports.
      SubSeq.SaveToBuffer(BufRef, SzRef);
      FTBS = BufRef[0];
      Sz = SzRef[0];
      FTBS = (byte[]) system.fpc_setlength_dynarr_generic(FTBS, new byte[Sz], false, true);
      BufRef[0] = FTBS;
      SzRef[0] = Sz;
      SubSeq.SaveToBuffer(BufRef, SzRef);
      FTBS = BufRef[0];
      Sz = SzRef[0];
      FTBS = (byte[]) system.fpc_setlength_dynarr_generic(FTBS, new byte[Sz], false, true);
      // CurrIndex walks through the optional leading fields. A 0xA0 field in the first position is
      // skipped without being read.
      CurrIndex = 0;
      if (SubSeq.SBASN1Tree$$157GetCount$public() <= CurrIndex)
         throw  new EElOCSPError("Invalid OCSP response");
      if (SubSeq.GetField(CurrIndex).CheckType((byte)0xA0, true))
         CurrIndex++;
      if (SubSeq.SBASN1Tree$$157GetCount$public() <= CurrIndex)
         throw  new EElOCSPError("Invalid OCSP response");
      // Both responder ID forms are reset first, so after Load only the form found in the data is
      // set.
      FResponderID.FName.Clear();
      FResponderID.FSHA1KeyHash = SBUtils.EmptyBuffer();
      // A 0xA1 field must wrap one SEQUENCE holding a name, and a 0xA2 field must wrap one 0x04
      // (OCTET STRING) key hash. Anything else rejects the response.
      if (SubSeq.GetField(CurrIndex).CheckType((byte)0xA1, true))
      {
         SubSubSeq = (TElASN1ConstrainedTag)SubSeq.GetField(CurrIndex);
         if ((SubSubSeq.SBASN1Tree$$157GetCount$public() != 1) ||
            (!SubSubSeq.GetField(0).CheckType((byte)0x30, true)))
            throw  new EElOCSPError("Invalid OCSP response");
         FResponderID.FName.LoadFromTag((TElASN1ConstrainedTag)SubSubSeq.GetField(0), false);
         CurrIndex++;
      }
      else if (SubSeq.GetField(CurrIndex).CheckType((byte)0xA2, true))
      {
         SubSubSeq = (TElASN1ConstrainedTag)SubSeq.GetField(CurrIndex);
         if ((SubSubSeq.SBASN1Tree$$157GetCount$public() != 1) ||
            (!SubSubSeq.GetField(0).CheckType((byte)0x04, false)))
            throw  new EElOCSPError("Invalid OCSP response");
         // The hash length is not checked here. IsSignerCertificate takes the hash path only when
         // it is exactly 20 bytes.
         FResponderID.FSHA1KeyHash = ((TElASN1SimpleTag)SubSubSeq.GetField(0)).SBASN1Tree$$101GetContent$public();
         CurrIndex++;
      }
      else
         throw  new EElOCSPError("Invalid OCSP response");
      if (SubSeq.SBASN1Tree$$157GetCount$public() <= CurrIndex)
         throw  new EElOCSPError("Invalid OCSP response");
      if (!SubSeq.GetField(CurrIndex).CheckType((byte)0x18, false))
         throw  new EElOCSPError("Invalid OCSP response");
      // The 0x18 (GeneralizedTime) content is turned into a string and then converted to a date.
      FProducedAt = SBUtils.GeneralizedTimeToDateTime(SBUtils.StringOfBytes(((TElASN1SimpleTag)SubSeq.GetField(CurrIndex)).SBASN1Tree$$101GetContent$public()));
      CurrIndex++;
      if (SubSeq.SBASN1Tree$$157GetCount$public() <= CurrIndex)
         throw  new EElOCSPError("Invalid OCSP response");
      if (!SubSeq.GetField(CurrIndex).CheckType((byte)0x30, true))
         throw  new EElOCSPError("Invalid OCSP response");
      SubSubSeq = (TElASN1ConstrainedTag)SubSeq.GetField(CurrIndex);
      // Only SEQUENCE children become single responses; other children are skipped without error.
      for ( i = 0; i <= (SubSubSeq.SBASN1Tree$$157GetCount$public() - 1); i++)
      {
         if (SubSubSeq.GetField(i).CheckType((byte)0x30, true))
         {
            Resp = new TElOCSPSingleResponse();
            try {
               Resp.LoadFromTag((TElASN1ConstrainedTag)SubSubSeq.GetField(i));
               FResponses.Add(Resp);
            }
            catch (Throwable e) {
               // The failed entry is freed and the exception rethrown. Entries added earlier stay
               // in FResponses until the next Clear.
               TempObj[0] = Resp;
               SBUtils.FreeAndNil(TempObj);
               Resp = (TElOCSPSingleResponse)TempObj[0];
               throw e;
            }
         }
      }
      // Moves past the responses list to the optional extensions field.
      CurrIndex++;
      if (SubSeq.SBASN1Tree$$157GetCount$public() > CurrIndex)
      {
         if (SubSeq.GetField(CurrIndex).CheckType((byte)0xA1, true))
         {
            // response extensions are not processed
         }
      }
      SubSeq = (TElASN1ConstrainedTag)Seq.GetField(1);
      BufRef[0] = Alg;
      ParamsRef[0] = AlgParams;
      // The call returns 0 on success and fills in the OID and parameters. Any other value rejects
      // the response, and the parameters are not used afterwards.
      int AlgResult = SBPKCS7.ProcessAlgorithmIdentifier(SubSeq, BufRef, ParamsRef, false);
      Alg = BufRef[0];
      AlgParams = ParamsRef[0];
      if (AlgResult != 0)
         throw  new EElOCSPError("Unsupported signature algorithm");
      FSignatureAlgorithm = SBConstants.GetAlgorithmByOID(Alg, false);
      // FSigAlg is the copy Validate uses to choose the hash algorithm.
      FSigAlg = FSignatureAlgorithm;
      FSigAlgOID = Alg;
      FSig = ((TElASN1SimpleTag)Seq.GetField(2)).SBASN1Tree$$101GetContent$public();
      // Certificates are read only from a fourth field tagged 0xA0 that wraps exactly one
      // SEQUENCE. Any other shape is ignored without error.
      if (Seq.SBASN1Tree$$157GetCount$public() > 3)
      {
         if (Seq.GetField(3).CheckType((byte)0xA0, true))
         {
            SubSeq = (TElASN1ConstrainedTag)Seq.GetField(3);
            if ((SubSeq.SBASN1Tree$$157GetCount$public() == 1) && (SubSeq.GetField(0).CheckType((byte)0x30, true)))
            {
               SubSeq = (TElASN1ConstrainedTag)SubSeq.GetField(0);
               for ( i = 0; i <= (SubSeq.SBASN1Tree$$157GetCount$public() - 1); i++)
               {
                  // load entry, save it into buffer, create X509Certificate and add it to the list
                  Sz = 0;
                  BufRef[0] = Buf;
                  SzRef[0] = Sz;
                  ((TElASN1CustomTag)SubSeq.GetField(i)).SaveToBuffer(BufRef, SzRef);
                  Buf = BufRef[0];
                  Sz = SzRef[0];
                  // Sized from the first pass: Sz - 1 - 0 + 1 equals Sz, so an 850-byte entry gets
                  // an 850-byte buffer.
                  Buf = new byte[Sz - 1 - 0 + 1];
                  BufRef[0] = Buf;
                  SzRef[0] = Sz;
                  ((TElASN1CustomTag)SubSeq.GetField(i)).SaveToBuffer(BufRef, SzRef);
                  Buf = BufRef[0];
                  Sz = SzRef[0];
                  // A certificate that fails to load or to be added is dropped by the empty catch,
                  // and the loop moves on to the next entry.
                  try {
                     Cert = new TElX509Certificate(null);
                     try {
                        Cert.LoadFromBuffer(Buf, 0, Sz);
                        FCertificates.Add(Cert, true);
                     }
                     finally {
                        // Cert is freed right after Add, whether Add succeeded or not.
                        TempObj[0] = Cert;
                        SBUtils.FreeAndNil(TempObj);
                        Cert = (TElX509Certificate)TempObj[0];
                     }
                  }
                  catch (Throwable e)
                  {
                  }
               }
            }
         }
      }
    }
    finally {
      TempObj[0] = Tag;
      SBUtils.FreeAndNil(TempObj);
      Tag = (TElASN1ConstrainedTag)TempObj[0];
    }
    }
    catch (Throwable e) {
      // The helper lets checked throwables pass out of Load without a throws clause. Tree cleanup
      // has already run in the finally block.
      throw rethrowUnchecked(e);
    }
  }

   /**
    * Size is in and out: it holds the buffer capacity on entry and the response length on return.
    * If FData is 300 bytes and Size[0] is 256, nothing is copied, Size[0] becomes 300 and the
    * result is false.
    */
   public final boolean Save(byte[] Buffer, int StartIndex, int[] Size) {
      boolean result;
    if ((FData != null ? FData.length : 0) <= Size[0])
    {
      Size[0] = FData != null ? FData.length : 0;
      SBUtils.Move(FData, 0, Buffer, StartIndex, Size[0]);
      result = true;
    }
    else
    {
      Size[0] = FData != null ? FData.length : 0;
      result = false;
    }
    return result;
  }

  /**
   * Same contract as Save, but applied to the basic response bytes in FDataBasic.
   */
  public final boolean SaveBasic(byte[] Buffer, int StartIndex, int[] Size) {
      boolean result;
    if ((FDataBasic != null ? FDataBasic.length : 0) <= Size[0])
    {
      Size[0] = FDataBasic != null ? FDataBasic.length : 0;
      SBUtils.Move(FDataBasic, 0, Buffer, StartIndex, Size[0]);
      result = true;
    }
    else
    {
      Size[0] = FDataBasic != null ? FDataBasic.length : 0;
      result = false;
    }
    return result;
  }

  /**
   * The first call, with size 0, only reports the length (it copies only when FData is empty). The
   * second call copies only if Buffer is long enough. Both results are dropped, so a short buffer
   * is silently left unchanged.
   */
  public final void Save(byte[] Buffer) {
      int Size;
      int[] SizeRef = new int[1];
    Size = 0;
    SizeRef[0] = Size;
    Save(Buffer, 0, SizeRef);
    Size = SizeRef[0];
    SizeRef[0] = Buffer != null ? Buffer.length : 0;
    Save(Buffer, 0, SizeRef);
    Size = SizeRef[0];
  }

   /**
    * Same two-call pattern as Save(byte[]), using the basic encoding.
    */
   public final void SaveBasic(byte[] Buffer) {
      int Size;
      int[] SizeRef = new int[1];
    Size = 0;
    SizeRef[0] = Size;
    SaveBasic(Buffer, 0, SizeRef);
    Size = SizeRef[0];
    SizeRef[0] = Buffer != null ? Buffer.length : 0;
    SaveBasic(Buffer, 0, SizeRef);
    Size = SizeRef[0];
  }

   public final boolean EqualsTo(TElOCSPResponse OtherResponse) {
      boolean result;
    // Lengths are compared first, so CompareMem only runs on arrays of equal length. Two responses
    // are equal only if their stored raw encodings match byte for byte.
    if (((OtherResponse.FData != null ? OtherResponse.FData.length : 0) == (FData != null ? FData.length : 0)) &&
       (SBUtils.CompareMem(FData, 0, OtherResponse.FData, 0, FData != null ? FData.length : 0)))
      result = true;
    else
      result = false;
    return result;
  }

   public final int FindResponse(TElX509Certificate Cert, TElX509Certificate Issuer) {
      int result;
      int i;
    // Returns the index of the first matching single response. If CertMatches throws, the search
    // stops and -1 is returned.
    result = -1;
    try {
      for ( i = 0; i <= (GetResponseCount() - 1); i++)
         if (GetResponse(i).CertMatches(Cert, Issuer))
            return i;
    }
    catch (Throwable e)
    {
    }
    return result;
  }

   public final int FindResponse(TElPKCS7Issuer Signer, TElX509Certificate Issuer) {
      int result;
      int i;
    // Same as the certificate overload, but matching on a PKCS#7 signer. An exception also gives
    // -1.
    result = -1;
    try {
      for ( i = 0; i <= (GetResponseCount() - 1); i++)
         if (GetResponse(i).SignerMatches(Signer, Issuer))
            return i;
    }
    catch (Throwable e)
    {
    }
    return result;
  }

   public final TElX509Certificate GetSignerCertificate() {
      TElX509Certificate result;
      int i;
      TElX509Certificate Cert;
      TElCertificateLookup Lookup;
    result = null;
    // Embedded certificates are tried first, in storage order, and the first one that matches
    // wins.
    for ( i = 0; i <= (FCertificates.GetCount() - 1); i++)
    {
      Cert = FCertificates.GetCertificates(i);
      if (IsSignerCertificate(Cert))
      {
        result = Cert;
        break;
      }
    }

    // The event is asked only when no embedded certificate matched and a handler is assigned.
    // Otherwise the result can be null.
    if (result == null && FOnCertificateNeeded.method.code != null)
    {
      Lookup = new TElCertificateLookup(null);
      try {
        // Criteria start at 0, and a bit is ORed in for each responder ID form present. If neither
        // form is set, the handler gets a lookup with no criteria.
        Lookup.SetCriteria(0);
        Lookup.TElCertificateLookup$Options$public$setter$28((short)2);
        if ((FResponderID.FSHA1KeyHash != null ? FResponderID.FSHA1KeyHash.length : 0) > 0)
        {
          Lookup.SetCriteria(Lookup.TElCertificateLookup$Criteria$public$getter$24() | 0x800);
          Lookup.TElCertificateLookup$PublicKeyHash$public$setter$81(FResponderID.FSHA1KeyHash);
          // algorithm of the SHA-1 key hash
          Lookup.TElCertificateLookup$PublicKeyHashAlgorithm$public$setter$85(0x7101);
        }
        if (FResponderID.TElOCSPResponderID$Name$public$getter$8().GetCount() > 0)
        {
          Lookup.SetCriteria(Lookup.TElCertificateLookup$Criteria$public$getter$24() | 2);
          Lookup.TElCertificateLookup$SubjectRDN$public$getter$34().Assign(FResponderID.TElOCSPResponderID$Name$public$getter$8());
        }
        // Whatever the handler returns, null included, becomes the result. The lookup is freed
        // right after, so the handler cannot keep using it.
        result = FOnCertificateNeeded.invoke(this, Lookup);
      }
     finally {
        Object[] TempObj = new Object[1];
        TempObj[0] = Lookup;
        SBUtils.FreeAndNil(TempObj);
        Lookup = (TElCertificateLookup)TempObj[0];
      }
    }
    return result;
  }

   public final boolean IsSignerCertificate(TElX509Certificate Certificate) {
      boolean result;
      TMessageDigest160 M160;
      byte[] Buf;
      int Size;
      byte[] Hash;
      byte[][] BufRef = new byte[1][];
      int[] SizeRef = new int[1];
    M160 = new TMessageDigest160();
    Buf = new byte[0];
    Hash = new byte[0];
    result = false;
    // A key hash of exactly 20 bytes selects the hash path. Any other length, including empty when
    // the responder was named, falls back to comparing the responder name with the certificate
    // subject.
    if ((FResponderID.FSHA1KeyHash != null ? FResponderID.FSHA1KeyHash.length : 0) != 20)
    {
      if (SBRDN.CompareRDN(FResponderID.TElOCSPResponderID$Name$public$getter$8(), Certificate.TElX509Certificate$SubjectRDN$public$getter$411()))
        result = true;
    }
    else
    {
      Size = 0;
      BufRef[0] = Buf;
      SizeRef[0] = Size;
      // Same two-pass pattern as in Load: the first call reports the blob size, and the second
      // fills an array of that size.
      Certificate.GetPublicKeyBlob(BufRef, SizeRef);
      Buf = BufRef[0];
      Size = SizeRef[0];
      Buf = new byte[Size - 1 - 0 + 1];
      BufRef[0] = Buf;
      SizeRef[0] = Size;
      Certificate.GetPublicKeyBlob(BufRef, SizeRef);
      Buf = BufRef[0];
      Size = SizeRef[0];
      SBSHA.HashSHA1(Buf, Size).fpcDeepCopy(M160);
      Hash = FResponderID.FSHA1KeyHash;
      // Compares Hash.length bytes of the digest, which is 20 on this path.
      if (SBUtils.CompareMem(SBUtils.DigestToByteArray160(M160), 0, Hash, 0, Hash != null ? Hash.length : 0))
        result = true;
    }
    return result;
  }

   public final TSBCMSSignatureValidity Validate() {
      TSBCMSSignatureValidity result;
    result = Validate(null);
    return result;
  }

   public final TSBCMSSignatureValidity Validate(TElX509Certificate CACertificate) {
      TSBCMSSignatureValidity result;
      TElX509Certificate Cert;
      TElPublicKeyCryptoFactory Fac;
      TElPublicKeyCrypto Crypto;
      TSBPublicKeyVerificationResult VR;
    result = TSBCMSSignatureValidity.csvGeneralFailure;
    Cert = null;
    // CACertificate is used only if it matches the responder ID; otherwise it is ignored and the
    // normal signer lookup runs.
    if ((CACertificate != null) && (IsSignerCertificate(CACertificate)))
      Cert = CACertificate;
    if (Cert == null)
      Cert = GetSignerCertificate();
    // No signer from either source gives csvSignerNotFound without trying any crypto.
    if (Cert == null)
      result = TSBCMSSignatureValidity.csvSignerNotFound;
    else
    {
      Fac = new TElPublicKeyCryptoFactory(null);
      try {
        // The instance is created from the stored OID. If none is returned, the result stays
        // csvGeneralFailure.
        Crypto = Fac.CreateInstance(FSigAlgOID);
        if (Crypto != null)
        {
          try {
            Crypto.SetKeyMaterial(Cert.TElX509Certificate$KeyMaterial$public$getter$440());
            // The input is the raw signed bytes, so the crypto hashes them itself, with the hash
            // algorithm derived from FSigAlg.
            Crypto.SetInputIsHash(false);
            Crypto.SetHashAlgorithm(SBConstants.GetHashAlgorithmBySigAlgorithm(FSigAlg));
            if (Crypto instanceof TElRSAPublicKeyCrypto)
              ((TElRSAPublicKeyCrypto)Crypto).SetUseAlgorithmPrefix(true);

            VR = Crypto.VerifyDetached(FTBS, 0, FTBS != null ? FTBS.length : 0, FSig, 0, FSig != null ? FSig.length : 0);
            // Ordinals 0 to 3 map to valid, invalid, signer not found and general failure. Any
            // other ordinal keeps the initial csvGeneralFailure.
            switch (VR.fpcOrdinal())
            {
              case 0 :
                result = TSBCMSSignatureValidity.csvValid;
                break;

              case 1 :
                result = TSBCMSSignatureValidity.csvInvalid;
                break;

              case 2 :
                result = TSBCMSSignatureValidity.csvSignerNotFound;
                break;

              case 3 :
                result = TSBCMSSignatureValidity.csvGeneralFailure;
                break;

            }
          }
         finally {
            Object[] TempObj = new Object[1];
            TempObj[0] = Crypto;
            SBUtils.FreeAndNil(TempObj);
            Crypto = (TElPublicKeyCrypto)TempObj[0];
          }
        }
      }
     finally {
        Object[] TempObj2 = new Object[1];
        TempObj2[0] = Fac;
        SBUtils.FreeAndNil(TempObj2);
        Fac = (TElPublicKeyCryptoFactory)TempObj2[0];
      }
    }
    return result;
  }

   public final int TElOCSPResponse$SignatureAlgorithm$public$getter$82() {
      return FSignatureAlgorithm;
  }

   /**
    * Returns the owned storage itself, which Destroy frees; callers must not free it.
    */
   public final TElMemoryCertStorage TElOCSPResponse$Certificates$public$getter$85() {
      return FCertificates;
  }

   public final TElOCSPResponderID TElOCSPResponse$ResponderID$public$getter$88() {
      return FResponderID;
  }

   public final Date TElOCSPResponse$ProducedAt$public$getter$91() {
      return FProducedAt;
  }

   /**
    * Returns a deep copy, so changing the returned value does not change the stored handler; the
    * setter likewise copies into the field.
    */
   public final TSBCMSCertificateNeededEvent TElOCSPResponse$OnCertificateNeeded$public$getter$98() {
      TSBCMSCertificateNeededEvent result = new TSBCMSCertificateNeededEvent();
    FOnCertificateNeeded.fpcDeepCopy(result);
    return result;
  }

   public final void TElOCSPResponse$OnCertificateNeeded$public$setter$99(TSBCMSCertificateNeededEvent newValue) {
    newValue.fpcDeepCopy(FOnCertificateNeeded);
  }

   public final int GetSignatureAlgorithm() {
      return FSignatureAlgorithm;
  }

   public final TElMemoryCertStorage GetCertificates() {
      return FCertificates;
  }

   public final TElOCSPResponderID GetResponderID() {
      return FResponderID;
  }

   public final Date GetProducedAt() {
      return FProducedAt;
  }

   /**
    * Same copying behaviour as the property getter above; SetOnCertificateNeeded copies the given
    * value into the stored handler.
    */
   public final TSBCMSCertificateNeededEvent GetOnCertificateNeeded() {
      TSBCMSCertificateNeededEvent result = new TSBCMSCertificateNeededEvent();
    FOnCertificateNeeded.fpcDeepCopy(result);
    return result;
  }

   public final void SetOnCertificateNeeded(TSBCMSCertificateNeededEvent Value) {
    Value.fpcDeepCopy(FOnCertificateNeeded);
  }

   static 
   {
      fpc_init_typed_consts_helper();
   }
public static void fpc_init_typed_consts_helper()
  {


  }

  // rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
