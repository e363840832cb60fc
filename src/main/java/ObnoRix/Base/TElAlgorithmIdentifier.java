/*
 * Represents an ASN.1 AlgorithmIdentifier as the raw bytes of an object identifier (OID) plus an
 * integer algorithm code derived from it, with optional parameters written after the OID. Static
 * factories take the OID from a buffer, from a parsed tag or from an algorithm code, then pick a
 * concrete subclass by comparing it against fixed OID constants. Decoding goes LoadFromBuffer or
 * CreateFromBuffer, then LoadFromTag, which gates the OID through CheckAlgorithmOID before
 * SetAlgorithmOID and LoadParameters. Encoding goes SaveToTag, which builds a SEQUENCE of the OID
 * followed by whatever SaveParameters appends, into the tag's buffer writer. Byte output uses a
 * size-then-fill pair of calls, with one-element arrays standing in for in-out arguments.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElAlgorithmIdentifier extends TObject {
   /**
    * Raw OID content bytes. It starts as the shared empty buffer and is replaced by reference in
    * SetAlgorithmOID and Assign; neither method copies it.
    */
   byte[] FAlgorithmOID = SBUtils.EmptyBuffer();
   /**
    * Integer algorithm code. 32767 is the value SetAlgorithmOID treats as a failed public-key
    * lookup, so it also marks an identifier whose OID was never accepted.
    */
   int FAlgorithm = 32767;

   static {
      // Class-load hook for typed constants; the helper it calls has an empty body.
      fpc_init_typed_consts_helper();
   }

   /**
    * Accepts only the shape SaveParameters writes: exactly two children, the second an ASN.1 NULL
    * (tag 5). An identifier with the OID alone, or with any other parameter type, throws.
    * LoadFromTag calls this after the OID is stored, so a failure here leaves the new OID already
    * set.
    */
   void LoadParameters(TElASN1ConstrainedTag Tag) {
      try {
         if(Tag.SBASN1Tree$$157GetCount$public() != 2 || !Tag.GetField(1).CheckType((byte)5, false)) {
            throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
         }
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   /**
    * Appends the parameters as child 1, so it must run after child 0 (the OID) exists. The new
    * field is retagged as NULL (5) and given no content.
    */
   void SaveParameters(TElASN1ConstrainedTag Tag) {
      Tag.AddField(false);
      Tag.GetField(1).TElASN1CustomTag$TagId$public$setter$21((byte)5);
   }

   /**
    * This is the gate for accepting an OID, and SetAlgorithmOID, LoadFromTag and
    * IsAlgorithmSupported all consult it. In this class it answers false for every input, so those
    * callers reject every OID unless the method is overridden.
    */
   boolean CheckAlgorithmOID(byte[] OID) {
      boolean result = false;
      return result;
   }

   /**
    * Looks the code up first as a public-key algorithm, then as a signature algorithm when that
    * yields a null or empty OID. The result goes through SetAlgorithmOID, so it is stored only if
    * it passes CheckAlgorithmOID, and FAlgorithm is re-derived from the OID rather than copied
    * from Value.
    */
   public void SetAlgorithm(int Value) {
      byte[] OID = new byte[0];
      OID = SBConstants.GetOIDByPKAlgorithm(Value);
      if((OID != null?OID.length:0) == 0) {
         OID = SBConstants.GetOIDBySigAlgorithm(Value);
      }

      this.SetAlgorithmOID(OID);
   }

   /**
    * Both fields are updated together only when CheckAlgorithmOID accepts Value, which keeps the
    * OID and the code consistent. A rejected OID is ignored without error, and the previous pair
    * stays.
    */
   public void SetAlgorithmOID(byte[] Value) {
      if(this.CheckAlgorithmOID(Value)) {
         int Alg = SBConstants.GetPKAlgorithmByOID(Value);
         // A public-key lookup that returns 32767 counts as a miss, so the signature table is
         // tried next; if both miss, 32767 is stored as the code.
         if(Alg == 32767) {
            Alg = SBConstants.GetSigAlgorithmByOID(Value);
         }

         this.FAlgorithmOID = Value;
         this.FAlgorithm = Alg;
      }

   }

   /**
    * Returns false for every instance of this class regardless of the stored OID, as do the three
    * type queries that follow.
    */
   public boolean GetIsSignatureAlgorithm() {
      boolean result = false;
      return result;
   }

   public boolean GetIsPublicKeyAlgorithm() {
      boolean result = false;
      return result;
   }

   public boolean GetIsEncryptionAlgorithm() {
      boolean result = false;
      return result;
   }

   public boolean GetIsHashAlgorithm() {
      boolean result = false;
      return result;
   }

   /**
    * Returns 32767 for every instance of this class, the same value FAlgorithm starts with.
    */
   public int GetSignatureHashAlgorithm() {
      int result = 32767;
      return result;
   }

   @Override
   public void Destroy() {
      super.Destroy();
   }

   /**
    * Copies both fields by reference, so the two objects then share one OID array; only the two
    * fields declared here are copied. A null Source fails the instanceof test and raises
    * EElAlgorithmIdentifierError.
    */
   public void Assign(TElAlgorithmIdentifier Source) {
      try {
         if(!(Source instanceof TElAlgorithmIdentifier)) {
            throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
         } else {
            this.FAlgorithmOID = Source.FAlgorithmOID;
            this.FAlgorithm = Source.FAlgorithm;
         }
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   /**
    * Builds the copy through CreateByAlgorithmOID, so its class is the one that factory chooses
    * for the OID, and then Assign copies the code as well. An OID the factory does not recognize
    * makes this throw.
    */
   public Object Clone() {
      TElAlgorithmIdentifier Res = CreateByAlgorithmOID(TElAlgorithmIdentifier.class, this.FAlgorithmOID);
      Res.Assign(this);
      Object result = Res;
      return result;
   }

   /**
    * Compares the DER encodings of the two identifiers, not their fields, so anything
    * SaveParameters writes also counts. Each side runs the size-then-fill SaveToBuffer pair: the
    * first call reports the needed size, the array is resized to it, the second call fills it, and
    * a final resize matches the length reported.
    */
   public boolean Equals(TElAlgorithmIdentifier Algorithm) {
      boolean result = false;
      int Size2 = 0;
      byte[] Buf1 = new byte[0];
      byte[] Buf2 = new byte[0];

      try {
         int Size1 = 0;
         byte[][] bufHolder = new byte[1][];
         system.fpc_initialize_array_dynarr(bufHolder, 0);
         byte[][] bufHolder1 = bufHolder;
         bufHolder1[0] = Buf1;
         int[] sizeHolder = new int[1];
         sizeHolder[0] = Size1;
         this.SaveToBuffer(bufHolder1, sizeHolder);
         Buf1 = bufHolder1[0];
         Size1 = sizeHolder[0];
         byte[][] bufHolder2 = new byte[1][];
         system.fpc_initialize_array_dynarr(bufHolder2, 0);
         byte[][] bufHolder3 = bufHolder2;
         bufHolder3[0] = Buf2;
         int[] sizeHolder1 = new int[1];
         sizeHolder1[0] = Size2;
         Algorithm.SaveToBuffer(bufHolder3, sizeHolder1);
         Buf2 = bufHolder3[0];
         Size2 = sizeHolder1[0];
         Buf1 = (byte[])system.fpc_setlength_dynarr_generic(Buf1, new byte[Size1], false, true);
         Buf2 = (byte[])system.fpc_setlength_dynarr_generic(Buf2, new byte[Size2], false, true);
         byte[][] bufHolder4 = new byte[1][];
         system.fpc_initialize_array_dynarr(bufHolder4, 0);
         byte[][] bufHolder5 = bufHolder4;
         bufHolder5[0] = Buf1;
         int[] sizeHolder2 = new int[1];
         sizeHolder2[0] = Size1;
         this.SaveToBuffer(bufHolder5, sizeHolder2);
         Buf1 = bufHolder5[0];
         Size1 = sizeHolder2[0];
         byte[][] bufHolder6 = new byte[1][];
         system.fpc_initialize_array_dynarr(bufHolder6, 0);
         byte[][] bufHolder7 = bufHolder6;
         bufHolder7[0] = Buf2;
         int[] sizeHolder3 = new int[1];
         sizeHolder3[0] = Size2;
         Algorithm.SaveToBuffer(bufHolder7, sizeHolder3);
         Buf2 = bufHolder7[0];
         Size2 = sizeHolder3[0];
         Buf1 = (byte[])system.fpc_setlength_dynarr_generic(Buf1, new byte[Size1], false, true);
         Buf2 = (byte[])system.fpc_setlength_dynarr_generic(Buf2, new byte[Size2], false, true);
         // Encodings of different lengths are unequal. With equal lengths, two empty encodings
         // still give false because Size1 must be positive; for example, lengths 5 and 5 with
         // identical bytes give true.
         if(Size2 != Size1) {
            result = false;
            int i = 2;
         } else {
            if(Size1 > 0 && SBUtils.CompareMem(Buf1, 0, Buf2, 0, Size1)) {
               result = true;
            } else {
               result = false;
            }

            int i = 0;
         }

         return result;
      } finally {
         // Drops the local buffer references on every exit, including when a SaveToBuffer call
         // throws.
         Buf1 = new byte[0];
         Buf2 = new byte[0];
      }
   }

   /**
    * Parses Buffer as a wrapper tag that must hold exactly one constructed element, which
    * CreateFromTag then classifies and loads. This is stricter than LoadFromBuffer, which ignores
    * extra top-level elements. The temporary wrapper is freed in the finally block even when
    * parsing or loading throws.
    */
   public static TElAlgorithmIdentifier CreateFromBuffer(Class<? extends TElAlgorithmIdentifier> algorithmClass, byte[] Buffer) {
      try {
         TElASN1ConstrainedTag cTag = new TElASN1ConstrainedTag();

         TElAlgorithmIdentifier result;
         try {
            if(!cTag.LoadFromBuffer(Buffer)) {
               throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
            }

            // GetConstrained must be true before the cast to TElASN1ConstrainedTag on the next
            // call.
            if(cTag.SBASN1Tree$$157GetCount$public() != 1 || !cTag.GetField(0).SBASN1Tree$$32GetConstrained$public()) {
               throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
            }

            result = CreateFromTag(algorithmClass, (TElASN1ConstrainedTag)cTag.GetField(0));
         } finally {
            Object[] tagHolder = new Object[1];
            tagHolder[0] = cTag;
            SBUtils.FreeAndNil(tagHolder);
            cTag = (TElASN1ConstrainedTag)tagHolder[0];
         }

         return result;
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   /**
    * Requires one or two children, the first an OBJECT IDENTIFIER (tag 6), then maps the OID to a
    * concrete class through a fixed chain: RSA family, RSA-PSS, RSA-OAEP, DSA, DH, EC key, ECDSA,
    * GOST R 34.10, and GOST R 34.11 with 34.10. An OID matching none of them throws Unknown
    * algorithm identifier. A matching OID gets a new object, whose LoadFromTag then runs the OID
    * check and parameter loading.
    */
   public static TElAlgorithmIdentifier CreateFromTag(Class<? extends TElAlgorithmIdentifier> algorithmClass, TElASN1ConstrainedTag Tag) {
      try {
         byte[] OID = new byte[0];
         if(Tag.SBASN1Tree$$157GetCount$public() >= 1 && Tag.SBASN1Tree$$157GetCount$public() <= 2 && Tag.GetField(0).CheckType((byte)6, false)) {
            OID = ((TElASN1SimpleTag)Tag.GetField(0)).SBASN1Tree$$101GetContent$public();
            TElAlgorithmIdentifier result;
            // Unlike CreateByAlgorithmOID, this RSA list also accepts SB_OID_MD5.
            if(SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_RSAENCRYPTION))
                    || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_RSASIGNATURE_RIPEMD160))
                    || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_MD2_RSAENCRYPTION))
                    || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_MD5_RSAENCRYPTION))
                    || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA1_RSAENCRYPTION))
                    || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA1_RSAENCRYPTION2))
                    || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA1_RSA))
                    || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA224_RSAENCRYPTION))
                    || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA256_RSAENCRYPTION))
                    || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA384_RSAENCRYPTION))
                    || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA512_RSAENCRYPTION))
                    || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_EA_RSA))
                    || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_MD5))) {
               result = new TElRSAAlgorithmIdentifier();
            } else if(SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_RSAPSS))) {
               result = new TElRSAPSSAlgorithmIdentifier();
            } else if(SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_RSAOAEP))) {
               result = new TElRSAOAEPAlgorithmIdentifier();
            } else if(!SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_DSA))
                    && !SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_DSA_SHA1))
                    && !SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_DSA_ALT))
                    && !SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_DSA_SHA1_ALT))) {
               if(SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_DH))) {
                  result = new TElDHAlgorithmIdentifier();
               } else if(SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_EC_KEY))) {
                  result = new TElECAlgorithmIdentifier();
               } else if(!SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_ECDSA_SHA1))
                       && !SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_ECDSA_RECOMMENDED))
                       && !SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_ECDSA_SHA224))
                       && !SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_ECDSA_SHA256))
                       && !SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_ECDSA_SHA384))
                       && !SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_ECDSA_SHA512))
                       && !SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_ECDSA_SPECIFIED))) {
                  // Reached only after the ECDSA tests fail. The two GOST R 34.10 key OIDs go to
                  // the else branch, and the combined 34.11-with-34.10 OIDs are the last accepted
                  // case.
                  if(!SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3410_1994))
                          && !SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3410_2001))) {
                     if(!SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3411_1994_WITH_GOST_R3410_1994))
                             && !SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3411_1994_WITH_GOST_R3410_2001))) {
                        throw new EElAlgorithmIdentifierError("Unknown algorithm identifier");
                     }

                     result = new TElGOST3411WithGOST3410AlgorithmIdentifier();
                  } else {
                     result = new TElGOST3410AlgorithmIdentifier();
                  }
               } else {
                  result = new TElECDSAAlgorithmIdentifier();
               }
            } else {
               result = new TElDSAAlgorithmIdentifier();
            }

            if(result != null) {
               result.LoadFromTag(Tag);
            }

            return result;
         } else {
            throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
         }
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   /**
    * Resolves the code to an OID in the same public-key-then-signature order as SetAlgorithm, then
    * delegates. An unresolvable code therefore ends in whatever CreateByAlgorithmOID does with the
    * OID returned.
    */
   public static TElAlgorithmIdentifier CreateByAlgorithm(Class<? extends TElAlgorithmIdentifier> algorithmClass, int Algorithm) {
      byte[] OID = new byte[0];
      OID = SBConstants.GetOIDByPKAlgorithm(Algorithm);
      if((OID != null?OID.length:0) == 0) {
         OID = SBConstants.GetOIDBySigAlgorithm(Algorithm);
      }

      TElAlgorithmIdentifier result = CreateByAlgorithmOID(algorithmClass, OID);
      return result;
   }

   /**
    * Uses the same dispatch as CreateFromTag but starts from bare OID bytes, with the RSA test
    * negated so that RSA OIDs reach the final else branch. The new object receives the OID through
    * SetAlgorithmOID, so its fields change only if its CheckAlgorithmOID accepts it. No parameters
    * are loaded.
    */
   public static TElAlgorithmIdentifier CreateByAlgorithmOID(Class<? extends TElAlgorithmIdentifier> algorithmClass, byte[] OID) {
      try {
         TElAlgorithmIdentifier result;
         if(!SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_RSAENCRYPTION)) && !SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_RSASIGNATURE_RIPEMD160)) && !SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_MD2_RSAENCRYPTION)) && !SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_MD5_RSAENCRYPTION)) && !SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA1_RSAENCRYPTION)) && !SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA1_RSAENCRYPTION2)) && !SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA1_RSA)) && !SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA224_RSAENCRYPTION)) && !SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA256_RSAENCRYPTION)) && !SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA384_RSAENCRYPTION)) && !SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA512_RSAENCRYPTION)) && !SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_EA_RSA))) {
            if(SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_RSAPSS))) {
               result = new TElRSAPSSAlgorithmIdentifier();
            } else if(SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_RSAOAEP))) {
               result = new TElRSAOAEPAlgorithmIdentifier();
            } else if(!SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_DSA)) && !SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_DSA_SHA1)) && !SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_DSA_ALT)) && !SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_DSA_SHA1_ALT))) {
               if(SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_DH))) {
                  result = new TElDHAlgorithmIdentifier();
               } else if(SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_EC_KEY))) {
                  result = new TElECAlgorithmIdentifier();
               } else if(!SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_ECDSA_SHA1)) && !SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_ECDSA_RECOMMENDED)) && !SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_ECDSA_SHA224)) && !SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_ECDSA_SHA256)) && !SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_ECDSA_SHA384)) && !SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_ECDSA_SHA512)) && !SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_ECDSA_SPECIFIED))) {
                  if(!SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3410_1994)) && !SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3410_2001))) {
                     if(!SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3411_1994_WITH_GOST_R3410_1994)) && !SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3411_1994_WITH_GOST_R3410_2001))) {
                        throw new EElAlgorithmIdentifierError("Unknown algorithm identifier");
                     }

                     result = new TElGOST3411WithGOST3410AlgorithmIdentifier();
                  } else {
                     result = new TElGOST3410AlgorithmIdentifier();
                  }
               } else {
                  result = new TElECDSAAlgorithmIdentifier();
               }
            } else {
               result = new TElDSAAlgorithmIdentifier();
            }
         } else {
            result = new TElRSAAlgorithmIdentifier();
         }

         result.SetAlgorithmOID(OID);
         return result;
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   /**
    * Unlike SetAlgorithm, the first lookup here is GetOIDByAlgorithm, with the signature table as
    * the fallback on a null or empty result. The answer comes from CheckAlgorithmOID alone, and no
    * state changes.
    */
   public boolean IsAlgorithmSupported(int Algorithm) {
      boolean result = false;
      byte[] OID = new byte[0];
      OID = SBConstants.GetOIDByAlgorithm(Algorithm);
      if((OID != null?OID.length:0) == 0) {
         OID = SBConstants.GetOIDBySigAlgorithm(Algorithm);
      }

      result = this.CheckAlgorithmOID(OID);
      return result;
   }

   /**
    * Parses Buffer and loads its first element, which must be constructed; any further top-level
    * elements are ignored. It throws on a parse failure, an empty wrapper or a primitive first
    * element, and the finally block frees the wrapper tag.
    */
   public void LoadFromBuffer(byte[] Buffer) {
      try {
         TElASN1ConstrainedTag cTag = new TElASN1ConstrainedTag();

         try {
            if(!cTag.LoadFromBuffer(Buffer)) {
               throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
            }

            if(cTag.SBASN1Tree$$157GetCount$public() < 1 || !cTag.GetField(0).SBASN1Tree$$32GetConstrained$public()) {
               throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
            }

            this.LoadFromTag((TElASN1ConstrainedTag)cTag.GetField(0));
         } finally {
            Object[] tagHolder = new Object[1];
            tagHolder[0] = cTag;
            SBUtils.FreeAndNil(tagHolder);
            cTag = (TElASN1ConstrainedTag)tagHolder[0];
         }
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   /**
    * Serializes through a temporary tag that SaveToTag fills. Buffer and Size act as in-out
    * arguments, and the no-argument overload relies on a first call to report the needed length in
    * Size[0] before a second call fills a buffer of that length. The holders are fresh arrays, so
    * the results reach the caller only through the copy-back after the tag writer returns.
    */
   public void SaveToBuffer(byte[][] Buffer, int[] Size) {
      TElASN1ConstrainedTag cTag = new TElASN1ConstrainedTag();

      try {
         this.SaveToTag(cTag);
         byte[][] bufHolder = new byte[1][];
         system.fpc_initialize_array_dynarr(bufHolder, 0);
         byte[][] bufHolder1 = bufHolder;
         bufHolder1[0] = Buffer[0];
         int[] sizeHolder = new int[1];
         sizeHolder[0] = Size[0];
         cTag.SaveToBuffer(bufHolder1, sizeHolder);
         Buffer[0] = bufHolder1[0];
         Size[0] = sizeHolder[0];
      } finally {
         Object[] tagHolder = new Object[1];
         tagHolder[0] = cTag;
         SBUtils.FreeAndNil(tagHolder);
         cTag = (TElASN1ConstrainedTag)tagHolder[0];
      }

   }

   public final byte[] SaveToBuffer() {
      byte[] result = new byte[0];
      int Sz = 0;
      result = SBUtils.EmptyArray();
      // The first call reports the required size, the second fills the sized buffer.
      byte[][] bufHolder = new byte[1][];
      system.fpc_initialize_array_dynarr(bufHolder, 0);
      byte[][] bufHolder1 = bufHolder;
      bufHolder1[0] = result;
      int[] sizeHolder = new int[1];
      sizeHolder[0] = Sz;
      this.SaveToBuffer(bufHolder1, sizeHolder);
      result = bufHolder1[0];
      Sz = sizeHolder[0];
      // Resizes the empty array to the reported size before the filling call.
      result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[Sz], false, true);
      byte[][] bufHolder2 = new byte[1][];
      system.fpc_initialize_array_dynarr(bufHolder2, 0);
      byte[][] bufHolder3 = bufHolder2;
      bufHolder3[0] = result;
      int[] sizeHolder1 = new int[1];
      sizeHolder1[0] = Sz;
      this.SaveToBuffer(bufHolder3, sizeHolder1);
      result = bufHolder3[0];
      Sz = sizeHolder1[0];
      // Resizes to the length the second call reported, so the returned array's length equals that
      // length.
      result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[Sz], false, true);
      return result;
   }

   /**
    * The OID is read from child 0 and checked before anything is stored, so a rejected OID leaves
    * the object unchanged. After SetAlgorithmOID, LoadParameters validates the remaining children,
    * and if it throws, the new OID stays in place.
    */
   public void LoadFromTag(TElASN1ConstrainedTag Tag) {
      try {
         // Accepts one or two children only, meaning the OID alone or the OID plus one parameters
         // element, and child 0 must be an OBJECT IDENTIFIER (tag 6).
         if(Tag.SBASN1Tree$$157GetCount$public() >= 1 && Tag.SBASN1Tree$$157GetCount$public() <= 2 && Tag.GetField(0).CheckType((byte)6, false)) {
            if(!this.CheckAlgorithmOID(((TElASN1SimpleTag)Tag.GetField(0)).SBASN1Tree$$101GetContent$public())) {
               throw new EElAlgorithmIdentifierError("Unknown algorithm identifier");
            } else {
               this.SetAlgorithmOID(((TElASN1SimpleTag)Tag.GetField(0)).SBASN1Tree$$101GetContent$public());
               this.LoadParameters(Tag);
            }
         } else {
            throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
         }
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   /**
    * Rebuilds Tag from scratch as a SEQUENCE (tag 48) whose child 0 holds the stored OID, and
    * SaveParameters then appends whatever follows it. Clear runs first, so a reused tag keeps no
    * stale children.
    */
   public void SaveToTag(TElASN1ConstrainedTag Tag) {
      Tag.Clear();
      Tag.TElASN1CustomTag$TagId$public$setter$21((byte)48);
      Tag.AddField(false);
      Tag.GetField(0).TElASN1CustomTag$TagId$public$setter$21((byte)6);
      ((TElASN1SimpleTag)Tag.GetField(0)).SBASN1Tree$$102SetContent$public(this.FAlgorithmOID);
      this.SaveParameters(Tag);
   }

   /**
    * Encodes the identifier into a scratch tag, then returns only the encoding of child 1, the
    * parameters, using the size-then-fill pair on that child. When SaveToTag produced the OID
    * alone, the result is an empty buffer. The scratch tag is freed in the finally block.
    */
   public byte[] WriteParameters() {
      byte[] result = new byte[0];
      TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();

      try {
         this.SaveToTag(Tag);
         if(Tag.SBASN1Tree$$157GetCount$public() != 1) {
            int Size = 0;
            TElASN1CustomTag tag = Tag.GetField(1);
            byte[][] bufHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(bufHolder, 0);
            byte[][] bufHolder1 = bufHolder;
            bufHolder1[0] = result;
            int[] sizeHolder = new int[1];
            sizeHolder[0] = Size;
            tag.SaveToBuffer(bufHolder1, sizeHolder);
            result = bufHolder1[0];
            Size = sizeHolder[0];
            result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[Size], false, true);
            TElASN1CustomTag tag1 = Tag.GetField(1);
            byte[][] bufHolder2 = new byte[1][];
            system.fpc_initialize_array_dynarr(bufHolder2, 0);
            byte[][] bufHolder3 = bufHolder2;
            bufHolder3[0] = result;
            int[] sizeHolder1 = new int[1];
            sizeHolder1[0] = Size;
            tag1.SaveToBuffer(bufHolder3, sizeHolder1);
            result = bufHolder3[0];
            Size = sizeHolder1[0];
         } else {
            result = SBUtils.EmptyBuffer();
         }

         return result;
      } finally {
         Object[] tagHolder = new Object[1];
         tagHolder[0] = Tag;
         SBUtils.FreeAndNil(tagHolder);
         Tag = (TElASN1ConstrainedTag)tagHolder[0];
      }
   }

   /**
    * Property getter that returns the stored array itself, not a copy. Changing its bytes changes
    * this identifier and any identifier that shares the array through Assign.
    */
   public final byte[] TElAlgorithmIdentifier$AlgorithmOID$public$getter$34() {
      byte[] result = new byte[0];
      result = this.FAlgorithmOID;
      return result;
   }

   /**
    * Property getter with the same result as GetAlgorithm.
    */
   public final int TElAlgorithmIdentifier$Algorithm$public$getter$37() {
      int result = this.FAlgorithm;
      return result;
   }

   /**
    * Returns the stored array by reference, just as the property getter above does.
    */
   public final byte[] GetAlgorithmOID() {
      byte[] result = new byte[0];
      result = this.FAlgorithmOID;
      return result;
   }

   public final int GetAlgorithm() {
      int result = this.FAlgorithm;
      return result;
   }

   public static void fpc_init_typed_consts_helper() {
   }

   // Rethrows any throwable, checked or not, without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so the original throwable propagates unchanged and no
      // RuntimeException is ever returned. Callers write throw rethrow(e) only so the compiler
      // sees the method end in a throw.
      throw (T) thrown;
   }
}
