package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Parses a PKCS#12 container into keys, certificates and CRLs. Parse methods return 0 on success
 * or a nonzero error code, and stop at the first failure.
 *
 * Private keys, their parameters and their algorithms are kept in three parallel lists. Each
 * Process method returns 0 on success or a nonzero status code.
 *
* PKCS#12 message (PFX blob).
 *
 * Carries the password, iteration count and random source used to write the MAC data, plus helpers
 * that move DSA private keys between a bare INTEGER, certificate parameters and DER sequences.
 *
 * Holds the certificates, CRLs and private keys of a PKCS #12 message and converts them to and
 * from a byte buffer. The load and save methods return an int result code, where 0 means success.
 */
public class TElPKCS12Message extends TObject {

	byte[] FDigestAlgorithm;
	byte[] FDigestAlgorithmParams;
	byte[] FDigest;
    /**
     * Each entry is a raw private key as a byte array; LoadFromBuffer casts the elements to byte[]
     * when it pairs them with certificates. The three key lists are always cleared together.
     */
	ArrayList FPrivateKeys;
	ArrayList FPrivateKeyParams;
	ArrayList FPrivateKeyAlgorithms;
	byte[] FSalt;
    /**
     * Never set by the constructor, so it stays null until SetPassword is called.
     */
	String FPassword;
	boolean FEstimatingSize;
    /**
     * Set to 2048 by the constructor; SetIterations changes it.
     */
	int FIterations;
    /**
     * Certificates written by SaveAuthenticatedSafe; a certificate with an extractable private key
     * also gets a shrouded key bag.
     */
	TElMemoryCertStorage FCertificates;
	TElMemoryCRLStorage FCRLs;
	int FKeyEncryptionAlgorithm;
	int FCertEncryptionAlgorithm;
	int FCRLEncryptionAlgorithm;
	TElRandom FRandom;
    /**
     * Advanced once per certificate bag and once per CRL bag in SaveAuthenticatedSafe, and never
     * reset there.
     */
	int FLastKeyId;
	boolean FUseEmptyPasswordWorkaround;
	TElCustomCryptoProviderManager FCryptoProviderManager;
	
	/**
	 * Buffer must hold exactly one SEQUENCE whose elements are each SEQUENCEs. Each element is
	 * re-encoded on its own and parsed as a PKCS#7 message.
	 */
	protected final int ProcessAuthenticatedSafe(byte[] Buffer) {
		int result = 0;
		byte[] Buf = new byte[0];
		
		TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
		try{
		if (Tag.LoadFromBuffer(Buffer))
		{
		  if (Tag.SBASN1Tree$$157GetCount$public() != 1)
		    return 7937;
		  if (!Tag.GetField(0).SBASN1Tree$$32GetConstrained$public() || (Tag.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 48) 
		    return 7942;
		  TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag)Tag.GetField(0);
		  for (int Prog1 = 0; Prog1 <= CTag.SBASN1Tree$$157GetCount$public() - 1; Prog1++)
		  {
		    if (!CTag.GetField(Prog1).SBASN1Tree$$32GetConstrained$public() || (CTag.GetField(Prog1).TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 48) 
		      return 7942;

		    int size = 0;
		    TElPKCS7Message Msg = new TElPKCS7Message();
		    try{
		    // save the inner authenticated safe as a buffer
		    // (the first call with an empty buffer reports the required size)
		    Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[size], false, true);
		    byte[][] bufRef = new byte[][] { Buf };
		    int[] sizeRef = new int[] { size };
		    CTag.GetField(Prog1).SaveToBuffer(bufRef, sizeRef);
		    Buf = bufRef[0];
		    size = sizeRef[0];
		    // The buffer now has the size reported by the first call, so this second call writes
		    // the encoding.
		    Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[size], false, true);
		    bufRef = new byte[][] { Buf };
		    sizeRef = new int[] { size };
		    CTag.GetField(Prog1).SaveToBuffer(bufRef, sizeRef);
		    Buf = bufRef[0];
		    size = sizeRef[0];
		    // Trims the buffer to the length the second call actually wrote.
		    Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[size], false, true);
		    // parse it into a message
		    if (Msg.LoadFromBuffer(Buf) != 0)
		      return 7942;
		    // process inner safe
		    result = ProcessSafeContents(Msg);
		    // The first failing inner safe ends the loop, and its code is returned.
		    if (result != 0)
		      return result;
		    }
		    finally {
		    	SBUtils.FreeAndNil(new Object[] { Msg });
		    }
		  }
		}
		else
		  result = 7937;
		
		}
		finally {
			SBUtils.FreeAndNil(new Object[] { Tag });
			Buf = new byte[0];
		}
		return result;
	}

	/**
	 * Buffer is the data the MAC covers. Tag must be a SEQUENCE of DigestInfo, salt and an
	 * optional iteration count. The result is 7953 unless some derived key reproduces FDigest.
	 */
	protected final int ProcessMACData(TElASN1ConstrainedTag Tag, byte[] Buffer) {
		int result = 0;
		byte[] macKey = new byte[0];
		byte[] hash = new byte[0];
		boolean[] useWorkaround = new boolean[0];
		int strLength;
		
		try{
		if (((Tag.TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 48) || (Tag.SBASN1Tree$$157GetCount$public() < 2) ||
				(Tag.SBASN1Tree$$157GetCount$public() > 3)) return 7943;
		
		// DigestInfo
		if (!Tag.GetField(0).SBASN1Tree$$32GetConstrained$public() || ((Tag.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 48)) 
		  return 7943;
		TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag)Tag.GetField(0);
		if (CTag.SBASN1Tree$$157GetCount$public() != 2) return 7943;
		byte[][] algorithmRef = new byte[][] { FDigestAlgorithm };
		byte[][] algorithmParamsRef = new byte[][] { FDigestAlgorithmParams };
		// The digest algorithm fields are written back even when the identifier fails to parse.
		int algorithmResult = SBPKCS7.ProcessAlgorithmIdentifier(CTag.GetField(0), algorithmRef, algorithmParamsRef, false);
		FDigestAlgorithm = algorithmRef[0];
		FDigestAlgorithmParams = algorithmParamsRef[0];
		if (algorithmResult != 0)
		  return 7943;
		if (CTag.GetField(1).SBASN1Tree$$32GetConstrained$public() || ((CTag.GetField(1).TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 4)) 
		  return 7943;
		
		FDigest = ((TElASN1SimpleTag)CTag.GetField(1)).SBASN1Tree$$101GetContent$public();
		
		// salt
		if (Tag.GetField(1).SBASN1Tree$$32GetConstrained$public() || ((Tag.GetField(1).TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 4)) 
			return 7943;
		FSalt = ((TElASN1SimpleTag)Tag.GetField(1)).SBASN1Tree$$101GetContent$public();
		
		// A missing iteration count defaults to 1.
		if (Tag.SBASN1Tree$$157GetCount$public() == 3)
		{
		  if (Tag.GetField(2).SBASN1Tree$$32GetConstrained$public() || ((Tag.GetField(2).TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 2)) 
		  	return 7943;
		  FIterations = SBPKCS12.BufToInt(((TElASN1SimpleTag)Tag.GetField(2)).SBASN1Tree$$101GetContent$public());
		} 
		else
		  FIterations = 1;
		
		if (FPassword == null) 
			strLength = 0;
		else 
			strLength = FPassword.length();
		
		// With an empty or null password and the workaround flag set, the MAC is checked twice:
		// first with the workaround off, then on. The first match wins.
		if ((strLength == 0) && (FUseEmptyPasswordWorkaround))
		{
		  useWorkaround = (boolean[])system.fpc_setlength_dynarr_generic(useWorkaround, new boolean[2], false, true);
		  useWorkaround[0] = false;
		  useWorkaround[1] = true;
		}
		else
		{
		  useWorkaround = (boolean[])system.fpc_setlength_dynarr_generic(useWorkaround, new boolean[1], false, true);
		  useWorkaround[0] = false;
		}
		result = 7953;
		
		for (int Prog1 = 0; Prog1 <= (useWorkaround != null ? useWorkaround.length : 0) - 1; Prog1++) {
			// key material ID 3 selects MAC key derivation
			macKey = DeriveKeyFromPassword(FPassword, FSalt, (byte)3, 28929, FIterations, 20, useWorkaround[Prog1]);
		  TElHMACKeyMaterial keyMaterial = new TElHMACKeyMaterial(null);
		  keyMaterial.SetKey(macKey);
		  TElHashFunction hashFunction = new TElHashFunction(29441, keyMaterial);
		  hashFunction.Update(Buffer, 0, Buffer != null ? Buffer.length : 0);
		  hash = hashFunction.Finish();
		  SBUtils.FreeAndNil(new Object[] { hashFunction });
		  
		  SBUtils.FreeAndNil(new Object[] { keyMaterial });
		  
		  
		  // Comparing lengths first keeps CompareMem from being called on buffers of different
		  // sizes.
		  if (((hash != null ? hash.length : 0) == (FDigest != null ? FDigest.length : 0)) && SBUtils.CompareMem(hash, FDigest))
		  {
		    result = 0;
		    break;
		    }
		  }
		}
		finally {
			macKey = new byte[0];
			hash = new byte[0];
			useWorkaround = new boolean[0];
		}
		
		return result;
	}

	/**
	 * Buffer must hold one SEQUENCE of bags, each itself a SEQUENCE. Processing stops at the first
	 * bag that returns nonzero.
	 */
	protected final int ProcessSafeBags(byte[] Buffer) {
		int result = 0;
		
		TElASN1ConstrainedTag SafeContents = new TElASN1ConstrainedTag();
		try{
		
		if (!SafeContents.LoadFromBuffer(Buffer))
		  return 7944;
		if ((SafeContents.SBASN1Tree$$157GetCount$public() != 1) || (!SafeContents.GetField(0).SBASN1Tree$$32GetConstrained$public()) || 
				((SafeContents.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 48)) 
			return 7944;
		
		TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag)SafeContents.GetField(0);
		
		for (int Prog1 = 0; Prog1 <= CTag.SBASN1Tree$$157GetCount$public() - 1; Prog1++)
		{
		  if (!CTag.GetField(Prog1).SBASN1Tree$$32GetConstrained$public() || ((CTag.GetField(Prog1).TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 48)) 
			  return 7944;
		  result = ProcessSafeBag((TElASN1ConstrainedTag)CTag.GetField(Prog1));
		  if (result != 0) break;
		}
		
		}
		finally {
			SafeContents.Free();
		}
		return result;
	}

	/**
	 * Results come back through the one-element arrays Algorithm, PrivateKey and PrivateKeyParams.
	 * They are filled only when the structure is valid, though Algorithm may be set before a later
	 * check fails.
	 */
	protected final int ProcessPrivateKeyInfo(byte[] Buffer, byte[][] Algorithm, byte[][] PrivateKey, byte[][] PrivateKeyParams) {
		int result = 7952;
		byte[] Params = new byte[0];
		
		TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
		try{
		
		if (!Tag.LoadFromBuffer(Buffer))
		  return 7955;
		if ((Tag.SBASN1Tree$$157GetCount$public() != 1) || (!Tag.GetField(0).SBASN1Tree$$32GetConstrained$public()) ||
				((Tag.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 48)) 
			return 7952;
		
		TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag)Tag.GetField(0);
		// Expects 3 or 4 fields. The fourth, if present, is not examined.
		if ((CTag.SBASN1Tree$$157GetCount$public() < 3) || (CTag.SBASN1Tree$$157GetCount$public() > 4)) 
			return 7952;
		
		// The version INTEGER must have content equal to the single byte 0. Any other value is
		// rejected.
		if ((CTag.GetField(0).SBASN1Tree$$32GetConstrained$public()) || ((CTag.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 2) ||
				!SBUtils.CompareContent(((TElASN1SimpleTag)CTag.GetField(0)).SBASN1Tree$$101GetContent$public(), SBUtils.BufferTypeOfChar((byte)0)))
		  return 7952;
		
		byte[][] paramsRef = new byte[][] { Params };
		result = SBPKCS7.ProcessAlgorithmIdentifier(CTag.GetField(1), Algorithm, paramsRef, false);
		Params = paramsRef[0];
		if (result != 0) 
		  return result;
		if (CTag.GetField(2).SBASN1Tree$$32GetConstrained$public() || ((CTag.GetField(2).TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 4)) 
			return 7952;
		
		PrivateKey[0] = ((TElASN1SimpleTag)CTag.GetField(2)).SBASN1Tree$$101GetContent$public();
		// The caller gets its own copy of the parameters, because Params is reset in the finally
		// block.
		PrivateKeyParams[0] = SBUtils.CloneBuffer(Params);
		
		result = 0;
		
		}
		finally {
			Params = new byte[0];	
		}
		return result;
	}

	protected final int ProcessSafeContents(final TElPKCS7Message Mes) {
		int result = 0;
		// Ordinal 0 carries its bags directly in Data, and ordinal 5 goes through decryption. Any
		// other content type is rejected with 7944.
		switch (Mes.TElPKCS7Message$ContentType$public$getter$604().fpcOrdinal())
		{
		  case 0:
		    result = ProcessSafeBags(Mes.TElPKCS7Message$Data$public$getter$608());
		    break;
		    
		  case 5:
		    result = ProcessEncryptedSafeBags(Mes);
		    break;
		    
		  default:
		    return 7944;
		}
		return result;
	}

	/**
	 * A bag is a SEQUENCE of 2 or 3 fields. The first is an OID (tag 6). The second is a
	 * constructed context tag [0] (0xA0) wrapping exactly one constructed value, which is passed
	 * to the handler for that OID. A third field is not examined.
	 */
	protected final int ProcessSafeBag(TElASN1ConstrainedTag Tag) {
		int result = 0;
		byte[] CT = new byte[0];
		
		if ((Tag.TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 48) 
			return 7945;
		if ((Tag.SBASN1Tree$$157GetCount$public() < 2) || (Tag.SBASN1Tree$$157GetCount$public() > 3)) 
			return 7945;
		if (Tag.GetField(0).SBASN1Tree$$32GetConstrained$public() || ((Tag.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 6)) 
			return 7945;
		if (!Tag.GetField(1).SBASN1Tree$$32GetConstrained$public() || ((Tag.GetField(1).TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 160)) 
			return 7945;
		
		CT = ((TElASN1SimpleTag)Tag.GetField(0)).SBASN1Tree$$101GetContent$public();
		if (SBUtils.CompareContent(CT, TBufferTypeConst.assign(SBPKCS12.SB_OID_PKCS8_SHROUDED_KEY_BAG)))
		{
		  if ((((TElASN1ConstrainedTag)Tag.GetField(1)).SBASN1Tree$$157GetCount$public() != 1) || (!((TElASN1ConstrainedTag)Tag.GetField(1)).GetField(0).SBASN1Tree$$32GetConstrained$public())) 
			  return 7945;
		  result = ProcessShroudedKeyBag((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag.GetField(1)).GetField(0));
		  if (result != 0)
		    return result;
		} else if (SBUtils.CompareContent(CT, TBufferTypeConst.assign(SBPKCS12.SB_OID_CERT_BAG)))
			{
		  if ((((TElASN1ConstrainedTag)Tag.GetField(1)).SBASN1Tree$$157GetCount$public() != 1) || (!((TElASN1ConstrainedTag)Tag.GetField(1)).GetField(0).SBASN1Tree$$32GetConstrained$public())) 
			  return 7945;
		  result = ProcessCertBag((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag.GetField(1)).GetField(0));
		  if (result != 0)
		    return result;
			} else if (SBUtils.CompareContent(CT, TBufferTypeConst.assign(SBPKCS12.SB_OID_KEY_BAG)))
			{
		  if ((((TElASN1ConstrainedTag)Tag.GetField(1)).SBASN1Tree$$157GetCount$public() != 1) || (!((TElASN1ConstrainedTag)Tag.GetField(1)).GetField(0).SBASN1Tree$$32GetConstrained$public())) 
			  return 7945;
		  result = ProcessKeyBag((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag.GetField(1)).GetField(0));
		  if (result != 0)
		    return result;
			} else if (SBUtils.CompareContent(CT, TBufferTypeConst.assign(SBPKCS12.SB_OID_CRL_BAG)))
			{
		  if ((((TElASN1ConstrainedTag)Tag.GetField(1)).SBASN1Tree$$157GetCount$public() != 1) || (!((TElASN1ConstrainedTag)Tag.GetField(1)).GetField(0).SBASN1Tree$$32GetConstrained$public())) 
			  return 7945;
		  result = ProcessCRLBag((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag.GetField(1)).GetField(0));
		  if (result != 0)
		    return result;
			} else 
				// unknown bag types are skipped
				result = 0;
		return result;
	}

    /**
     * Decrypts a shrouded key bag with the password-based scheme named by its algorithm identifier
     * and appends the key. Returns 7946 for malformed structure, 7947 for an unknown PBE OID, 7948
     * when the algorithm has no key/IV lengths or no decrypt branch, and 7955 when every
     * decryption attempt fails.
     */
    protected final int ProcessShroudedKeyBag(TElASN1ConstrainedTag Tag) {
        int result;
        int[] KeyLen = new int[1];
        int[] IVLen = new int[1];
        int[] Iterations = new int[1];
        int[] Sz = new int[1];
        byte[] Alg = new byte[0];
        byte[] Key = new byte[0];
        byte[] Params = new byte[0];
        byte[] Pars = new byte[0];
        byte[] Salt = new byte[0];
        byte[] IV = new byte[0];
        byte[] Data = new byte[0];
        boolean[] UseWAs = new boolean[0];
        boolean B = false;
        int i = 0;
        body: {
            KeyLen[0] = 0;
            IVLen[0] = 0;
            Iterations[0] = 0;
            Sz[0] = 0;
            // Every break out of body lands at the cleanup below. From inside the try, the finally
            // frees ParamsTag first.
            result = 7946;

            // bag contains algorithm identifier and encrypted key
            if (((Tag.TElASN1CustomTag$TagId$public$getter$20() & 0xFF)) != 0x30 || ((Tag.SBASN1Tree$$157GetCount$public() != 2))) {
                break body;
            }
            // get algorithm OID and PBE algorithm type
            byte[][] AlgRef = new byte[][]{Alg};
            byte[][] ParamsRef = new byte[][]{Params};
            int AlgResult = SBPKCS7.ProcessAlgorithmIdentifier(Tag.GetField(0), AlgRef, ParamsRef, false);
            Alg = AlgRef[0];
            Params = ParamsRef[0];
            if (AlgResult != 0) {
                break body;
            }
            int AlgId = SBConstants.GetPBEAlgorithmByOID(Alg);
            if (AlgId == 0x7FFF) {
                result = 7947;
                break body;
            }
            // get algo's key and IV lengths
            if (!GetKeyAndIVLengths(AlgId, KeyLen, IVLen)) {
                result = 7948;
                break body;
            }
            // encrypted data must be a primitive octet string
            if (((Tag.GetField(1).SBASN1Tree$$32GetConstrained$public()) || ((Tag.GetField(1).TElASN1CustomTag$TagId$public$getter$20() & 0xFF)) != 0x04)) {
                break body;
            }
            TElASN1ConstrainedTag ParamsTag = new TElASN1ConstrainedTag();
            try {
                if (ParamsTag.LoadFromBuffer(Params)) {
                    // get salt and iterations
                    if (ParamsTag.SBASN1Tree$$157GetCount$public() == 1 && (ParamsTag.GetField(0).SBASN1Tree$$32GetConstrained$public()) && ((ParamsTag.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xff) == 0x30) && ((((TElASN1ConstrainedTag)(ParamsTag.GetField(0))).SBASN1Tree$$157GetCount$public() == 2)) && (!(((TElASN1ConstrainedTag)(ParamsTag.GetField(0))).GetField(0).SBASN1Tree$$32GetConstrained$public())) && (((TElASN1ConstrainedTag)(ParamsTag.GetField(0))).GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 0x04 && !(((TElASN1ConstrainedTag)(ParamsTag.GetField(0))).GetField(1).SBASN1Tree$$32GetConstrained$public()) && ((((TElASN1ConstrainedTag)(ParamsTag.GetField(0))).GetField(1).TElASN1CustomTag$TagId$public$getter$20() & 0xff) == 2)) {
                        Salt = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(ParamsTag.GetField(0))).GetField(0))).SBASN1Tree$$101GetContent$public();
                        Iterations[0] = SBPKCS12.BufToInt(((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(ParamsTag.GetField(0))).GetField(1))).SBASN1Tree$$101GetContent$public());
                        // decrypt data...
                        int PwdLen;
                        if (FPassword == null)
                            PwdLen = 0;
                        else
                        PwdLen = FPassword.length();
                        // With an empty password and the workaround enabled, decryption is tried
                        // twice: first without the workaround, then with it. Otherwise it is tried
                        // once without it.
                        if ((PwdLen == 0) && (FUseEmptyPasswordWorkaround)) {
                            UseWAs = (boolean[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(UseWAs, new boolean[2], false, true);
                            UseWAs[0] = false;
                            UseWAs[1] = true;
                        } else {
                            UseWAs = (boolean[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(UseWAs, new boolean[1], false, true);
                            UseWAs[0] = false;
                        }
                        // Remains the result if no attempt decrypts.
                        result = 7955;
                        int High = (UseWAs != null ? UseWAs.length : 0) - 1;
                        for (i = 0; i <= High; i++) {
                            // Diversifier 1 derives the cipher key and 2 the IV, as in the PKCS#12
                            // key derivation. Both calls share salt, iteration count and
                            // workaround flag, so key and IV always belong to the same attempt.
                            Key = DeriveKeyFromPassword(FPassword, Salt, (byte) 1, 28929, Iterations[0], KeyLen[0], UseWAs[i]);
                            IV = DeriveKeyFromPassword(FPassword, Salt, (byte) 2, 28929, Iterations[0], IVLen[0], UseWAs[i]);
                            // decrypt
                            byte[] Content = ((TElASN1SimpleTag)(Tag.GetField(1))).SBASN1Tree$$101GetContent$public();
                            Sz[0] = Content != null ? Content.length : 0;
                            // The output buffer starts at the ciphertext length. The decrypt call
                            // reports the actual plaintext length back through Sz.
                            Data = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(Data, new byte[Sz[0]], false, true);
                            byte[][] DataRef = new byte[][]{Data};
                            switch (AlgId) {
                                // RC4 algorithms
                                case 29185:
                                case 29186:
                                    B = DecryptRC4(((TElASN1SimpleTag)(Tag.GetField(1))).SBASN1Tree$$101GetContent$public(), DataRef, Sz, Key);
                                    break;
                                // 3DES
                                case 29187:
                                    B = Decrypt3DES(((TElASN1SimpleTag)(Tag.GetField(1))).SBASN1Tree$$101GetContent$public(), DataRef, Sz, Key, IV);
                                    break;
                                // RC2 algorithms
                                case 29188:
                                case 29189:
                                    B = DecryptRC2(((TElASN1SimpleTag)(Tag.GetField(1))).SBASN1Tree$$101GetContent$public(), DataRef, Sz, Key, IV);
                                    break;
                                // An algorithm with known key and IV lengths but no decrypt branch
                                // ends processing at once with 7948, without trying the other
                                // workaround setting.
                                default:
                                    result = 7948;
                                    break body;
                            }
                            Data = DataRef[0];
                            // A failed attempt moves on to the next workaround setting. The first
                            // success stops the loop with result 0.
                            if (!B) {
                                if (i == High)
                                    break;
                            } else {
                                result = 0;
                                break;
                            }
                        }
                        if (result == 0) {
                            // Trims the buffer to the plaintext length the decryptor left in Sz.
                            // For example, if it reports 43 of 48 bytes, Data shrinks to 43.
                            Data = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(Data, new byte[Sz[0]], false, true);
                            byte[][] KeyAlgRef = new byte[][]{Alg};
                            byte[][] KeyRef = new byte[][]{Key};
                            byte[][] ParsRef = new byte[][]{Pars};
                            // Alg and Key are reused from here on. They then hold the key's own
                            // algorithm and key material, no longer the PBE OID and the derived
                            // key.
                            result = ProcessPrivateKeyInfo(Data, KeyAlgRef, KeyRef, ParsRef);
                            Alg = KeyAlgRef[0];
                            Key = KeyRef[0];
                            Pars = ParsRef[0];
                            if (result == 0) {
                                // add key
                                FPrivateKeys.Add(Key);
                                FPrivateKeyParams.Add(Pars);
                                FPrivateKeyAlgorithms.Add(Alg);
                            }
                        }
                    }
                }
            } finally {
                ParamsTag.Free();
            }
        }
        Alg = new byte[0];
        Key = new byte[0];
        Params = new byte[0];
        Pars = new byte[0];
        Salt = new byte[0];
        IV = new byte[0];
        Data = new byte[0];
        UseWAs = new boolean[0];
        return result;
    }

    /**
     * Loads an X.509 certificate from a cert bag shaped SEQUENCE { OID, [0] { OCTET STRING } }.
     * Returns 7950 on a structure mismatch and 7951 for a certificate type other than X.509.
     */
    protected final int ProcessCertBag(TElASN1ConstrainedTag Tag) {
        int result;
        byte[] Data = new byte[0];
        TElX509Certificate Cert;

        result = 7950;

        // 0xA0 is the constructed context-specific tag [0] that wraps the certificate value.
        if ((Tag.TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 0x30 || Tag.SBASN1Tree$$157GetCount$public() != 2 || Tag.GetField(0).SBASN1Tree$$32GetConstrained$public() ||     // OID
                (Tag.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 0x06 ||
                !Tag.GetField(1).SBASN1Tree$$32GetConstrained$public() ||
                (Tag.GetField(1).TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 0xa0)
            // cert bag has unexpected structure
            return result;

        // check cert type
        if (!SBUtils.CompareContent(((TElASN1SimpleTag)(Tag.GetField(0))).SBASN1Tree$$101GetContent$public(), TBufferTypeConst.assign(SBPKCS12.SB_OID_CERT_TYPE_X509))) {
            result = 7951;
            return result;
        }
        // get cert data
        if (((TElASN1ConstrainedTag)(Tag.GetField(1))).SBASN1Tree$$157GetCount$public() != 1 || ((TElASN1ConstrainedTag)(Tag.GetField(1))).GetField(0).SBASN1Tree$$32GetConstrained$public() ||
                ((((TElASN1ConstrainedTag)(Tag.GetField(1))).GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 0x04)) {
            return result;
        }
        // parse cert
        Cert = new TElX509Certificate(null);
        Cert.TElX509Certificate$CryptoProviderManager$public$setter$455(FCryptoProviderManager);
        Data = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(Tag.GetField(1))).GetField(0))).SBASN1Tree$$101GetContent$public();
        Cert.LoadFromBuffer(Data);
        FCertificates.Add(Cert, true);
        Object[] CertRef = new Object[]{Cert};
        SBUtils.FreeAndNil(CertRef);
        Cert = (TElX509Certificate) CertRef[0];
        result = 0;
        return result;
    }

    /**
     * Handles an unencrypted key bag. The bag tag itself is the PrivateKeyInfo, so it is
     * re-encoded whole, header included, and parsed.
     */
    protected final int ProcessKeyBag(TElASN1ConstrainedTag Tag) {
        int result;
        byte[] Data = new byte[0];
        int Size = 0;
        byte[] Alg = new byte[0];
        byte[] Key = new byte[0];
        byte[] Pars = new byte[0];
        try {
            TElASN1ConstrainedTag tag;
            tag = Tag;
            // bag contains PrivateKeyInfo
            Size = 0;
            byte[][] DataRef = new byte[][]{Data
            };
            int[] SizeRef = new int[]{Size
            };
            tag.SaveToBuffer(DataRef, SizeRef);
            Data = DataRef[0];
            Size = SizeRef[0];
            Data = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(Data, new byte[Size], false, true);
            byte[][] DataRef2 = new byte[][]{Data
            };
            int[] SizeRef2 = new int[]{Size
            };
            tag.SaveToBuffer(DataRef2, SizeRef2);
            Data = DataRef2[0];
            Size = SizeRef2[0];
            // Trims to the length the second call actually wrote.
            Data = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(Data, new byte[Size], false, true);
            byte[][] AlgRef = new byte[][]{Alg};
            byte[][] KeyRef = new byte[][]{Key};
            byte[][] ParsRef = new byte[][]{Pars
            };
            result = ProcessPrivateKeyInfo(Data, AlgRef, KeyRef, ParsRef);
            Alg = AlgRef[0];
            Key = KeyRef[0];
            Pars = ParsRef[0];
            if (result == 0) {
                // ok, process data
                FPrivateKeys.Add(Key);
                FPrivateKeyParams.Add(Pars);
                FPrivateKeyAlgorithms.Add(Alg);
            }
            return result;
        } finally {
            Data = new byte[0];
            Alg = new byte[0];
            Key = new byte[0];
            Pars = new byte[0];
        }
    }

    /**
     * Loads an X.509 CRL from a CRL bag with the same SEQUENCE { OID, [0] { OCTET STRING } } shape
     * as a cert bag. Returns 7957 on a structure mismatch and 7958 for a CRL type other than
     * X.509.
     */
    protected final int ProcessCRLBag(TElASN1ConstrainedTag Tag) {
        int result;
        byte[] Buf = new byte[0];
        result = 7957;

        if (Tag.CheckType((byte) 0x30, true) && Tag.SBASN1Tree$$157GetCount$public() == 2 &&
                !Tag.GetField(0).SBASN1Tree$$32GetConstrained$public() && (Tag.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 0x06 &&
                        Tag.GetField(1).SBASN1Tree$$32GetConstrained$public() && ((Tag.GetField(1).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 0xA0)) {
            if (!SBUtils.CompareContent(((TElASN1SimpleTag)(Tag.GetField(0))).SBASN1Tree$$101GetContent$public(), TBufferTypeConst.assign(SBPKCS12.SB_OID_CRL_TYPE_X509))) {
                result = 7958;
                return result;
            }
            if (((TElASN1ConstrainedTag)(Tag.GetField(1))).SBASN1Tree$$157GetCount$public() != 1 ||
                    ((TElASN1ConstrainedTag)(Tag.GetField(1))).GetField(0).SBASN1Tree$$32GetConstrained$public() ||
                     (((TElASN1ConstrainedTag)(Tag.GetField(1))).GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 0x04)
            {
                return result;
            }
            Buf = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(Tag.GetField(1))).GetField(0))).SBASN1Tree$$101GetContent$public();
            TElCertificateRevocationList Crl = new TElCertificateRevocationList(null);
            try {
                // Only a CRL that loads with status 0 is stored. Once the structure checks pass,
                // the method returns 0 either way.
                if (Crl.LoadFromBuffer(Buf) == 0) {
                    FCRLs.Add(Crl);
                }
            } finally {
                Object[] CrlRef = new Object[]{Crl};
                SBUtils.FreeAndNil(CrlRef);
                Crl = (TElCertificateRevocationList) CrlRef[0];
            }
            result = 0;
        }
        return result;
    }
	
	/**
	 * Decrypts the encrypted safe contents with a password-derived key and IV, then parses the
	 * result. Returns 0 on success. Every failure after the parameters are parsed, including a
	 * ProcessSafeBags failure, is reported as 7955.
	 */
	protected final int ProcessEncryptedSafeBags(TElPKCS7Message message)
	{
		int result;
		byte[] Salt = new byte[0];
		byte[] Key = new byte[0];
		byte[] IV = new byte[0];
		byte[] OutBuf = new byte[0];
		int KeyLen = 0;
		int IVLen = 0;
		int Iterations = 0;
		int Sz = 0;
		int AlgId = SBConstants.GetPBEAlgorithmByOID(message.TElPKCS7Message$EncryptedData$public$getter$624().TElPKCS7EncryptedData$EncryptedContent$public$getter$385().TElPKCS7EncryptedContent$ContentEncryptionAlgorithm$public$getter$121());
		// 32767: the OID maps to no known PBE algorithm
		if (AlgId == 32767)
		{
			return 7947;
		}
		
		byte[] algParams = message.TElPKCS7Message$EncryptedData$public$getter$624().TElPKCS7EncryptedData$EncryptedContent$public$getter$385().TElPKCS7EncryptedContent$ContentEncryptionAlgorithmParams$public$getter$125();
		// One-element arrays act as out parameters. Their values are copied back right after the
		// call.
		byte[][] saltHolder = new byte[][] {Salt};
		int[] iterationsHolder = new int[] {Iterations};
		boolean paramsParsed = SBPKCS12.ProcessPBEAlgorithmParams(algParams, saltHolder, iterationsHolder);
		Salt = saltHolder[0];
		Iterations = iterationsHolder[0];
		if (!paramsParsed)
		{
			return 7949;
		}
		
		int[] keyLenHolder = new int[] {KeyLen};
		int[] ivLenHolder = new int[] {IVLen};
		boolean lengthsKnown = GetKeyAndIVLengths(AlgId, keyLenHolder, ivLenHolder);
		KeyLen = keyLenHolder[0];
		IVLen = ivLenHolder[0];
		if (!lengthsKnown)
		{
			return 7948;
		}
		
		// with an empty password, optionally retry with the empty-password workaround
		boolean[] UseWA;
		// A null password counts as empty. Only then, and only with the flag set, is a second
		// attempt made with the workaround.
		if ((FPassword == null ? 0 : FPassword.length()) == 0 && FUseEmptyPasswordWorkaround)
		{
			UseWA = new boolean[]{false, true};
		}
		else
		{
			UseWA = new boolean[]{false};
		}
		result = 7955;
		for (int i = 0; i < UseWA.length; i++)
		{
			// Key and IV use the same password, salt and iteration count and differ only in the
			// byte argument.
			Key = DeriveKeyFromPassword(FPassword, Salt, (byte)1, 28929, Iterations, KeyLen, UseWA[i]);
			IV = DeriveKeyFromPassword(FPassword, Salt, (byte)2, 28929, Iterations, IVLen, UseWA[i]);
			byte[] encryptedContent = message.TElPKCS7Message$EncryptedData$public$getter$624().TElPKCS7EncryptedData$EncryptedContent$public$getter$385().SBPKCS7$$129GetEncryptedContent$public();
			Sz = encryptedContent != null ? encryptedContent.length : 0;
			// Output starts at the ciphertext length. After decryption Sz holds the byte count
			// actually written.
			OutBuf = (byte[]) system.fpc_setlength_dynarr_generic(OutBuf, new byte[Sz], false, true);
			byte[][] outHolder = new byte[][] {OutBuf};
			int[] sizeHolder = new int[] {Sz};
			boolean succ1;
			switch (AlgId)
			{
				case 29185: // RC4, 128-bit key
				case 29186: // RC4, 40-bit key
					succ1 = DecryptRC4(encryptedContent, outHolder, sizeHolder, Key);
					break;
				case 29187: // 3DES
					succ1 = Decrypt3DES(encryptedContent, outHolder, sizeHolder, Key, IV);
					break;
				case 29188: // RC2, 128-bit key
				case 29189: // RC2, 40-bit key
					succ1 = DecryptRC2(encryptedContent, outHolder, sizeHolder, Key, IV);
					break;
				default:
					succ1 = false;
					break;
			}
			OutBuf = outHolder[0];
			Sz = sizeHolder[0];
			
			// Success only means the decrypt call returned true. A ProcessSafeBags failure never
			// triggers the workaround retry.
			if (succ1)
			{
				result = 0;
				break;
			}
		}
		
		if (result == 0)
		{
			// Trims the buffer to the decrypted length so ProcessSafeBags never sees trailing
			// bytes.
			OutBuf = (byte[]) system.fpc_setlength_dynarr_generic(OutBuf, new byte[Sz], false, true);
			result = ProcessSafeBags(OutBuf);
		}
		
		if (result != 0)
		{
			result = 7955;
		}
		
		return result;
	}
	
	
	/**
	 * OutSize is the buffer capacity on entry and the bytes written on return. Any exception
	 * yields false, and both objects are freed on either path.
	 */
	protected final boolean DecryptRC2(byte[] InBuffer, byte[][] OutBuffer, int[] OutSize, byte[] Key, byte[] IV)
	{
		boolean result = false;
		TElRC2SymmetricCrypto Crypto = new TElRC2SymmetricCrypto(TSBSymmetricCryptoMode.cmCBC, null);
		TElSymmetricKeyMaterial KeyMaterial = new TElSymmetricKeyMaterial(null);
		try
		{
			Crypto.SetPadding(TSBSymmetricCipherPadding.cpPKCS5);
			KeyMaterial.SetKey(Key);
			KeyMaterial.SetIV(IV);
			Crypto.SetKeyMaterial(KeyMaterial);
			OutSize[0] = Crypto.Decrypt(InBuffer, 0, InBuffer != null ? InBuffer.length : 0, OutBuffer[0], 0, OutSize[0]);
			result = true;
		}
		catch (java.lang.Throwable e)
		{
		}
		
		SBUtils.FreeAndNil(new Object[]{Crypto});
		SBUtils.FreeAndNil(new Object[]{KeyMaterial});
		return result;
	}
	
	
	protected final boolean Decrypt3DES(byte[] InBuffer, byte[][] OutBuffer, int[] OutSize, byte[] Key, byte[] IV)
	{
		boolean result = false;
		TEl3DESSymmetricCrypto Crypto = new TEl3DESSymmetricCrypto(TSBSymmetricCryptoMode.cmCBC, null);
		TElSymmetricKeyMaterial KeyMaterial = new TElSymmetricKeyMaterial(null);
		try
		{
			Crypto.SetPadding(TSBSymmetricCipherPadding.cpPKCS5);
			KeyMaterial.SetKey(Key);
			KeyMaterial.SetIV(IV);
			Crypto.SetKeyMaterial(KeyMaterial);
			OutSize[0] = Crypto.Decrypt(InBuffer, 0, InBuffer != null ? InBuffer.length : 0, OutBuffer[0], 0, OutSize[0]);
			result = true;
		}
		catch (java.lang.Throwable e)
		{
		}
		
		SBUtils.FreeAndNil(new Object[]{Crypto});
		SBUtils.FreeAndNil(new Object[]{KeyMaterial});
		return result;
	}
	
	
	/**
	 * RC4 is a stream cipher, so no IV and no padding are used.
	 */
	protected final boolean DecryptRC4(byte[] InBuffer, byte[][] OutBuffer, int[] OutSize, byte[] Key)
	{
		boolean result = false;
		TElRC4SymmetricCrypto Crypto = new TElRC4SymmetricCrypto(TSBSymmetricCryptoMode.cmDefault, null);
		TElSymmetricKeyMaterial KeyMaterial = new TElSymmetricKeyMaterial(null);
		try
		{
			Crypto.SetPadding(TSBSymmetricCipherPadding.cpNone);
			KeyMaterial.SetKey(Key);
			Crypto.SetKeyMaterial(KeyMaterial);
			OutSize[0] = Crypto.Decrypt(InBuffer, 0, InBuffer != null ? InBuffer.length : 0, OutBuffer[0], 0, OutSize[0]);
			result = true;
		}
		catch (java.lang.Throwable e)
		{
		}
		
		SBUtils.FreeAndNil(new Object[]{Crypto});
		SBUtils.FreeAndNil(new Object[]{KeyMaterial});
		return result;
	}
	
	
	/**
	 * The IV length serves as the block size. With an 8-byte IV, 20 input bytes need 24 output
	 * bytes, and 16 input bytes also need 24, since a full pad block is always added.
	 */
	protected final boolean EncryptContent(byte[] InBuffer, byte[][] OutBuffer, int[] OutSize, int Algorithm, byte[] Key, byte[] IV)
	{
		boolean result = false;
		int InSize = InBuffer != null ? InBuffer.length : 0;
		int BlockSize = IV != null ? IV.length : 0;
		// report the required output size when the buffer is too small
		if (BlockSize != 0 && BlockSize * (InSize / BlockSize + 1) > OutSize[0])
		{
			OutSize[0] = BlockSize * (InSize / BlockSize + 1);
			return result;
		}
		else if (BlockSize == 0 && OutSize[0] < InSize)
		{
			OutSize[0] = InSize;
			return result;
		}
		
		TElSymmetricCrypto Crypto;
		switch (Algorithm)
		{
			case 29185: // RC4, 128-bit key
			case 29186: // RC4, 40-bit key
				Crypto = new TElRC4SymmetricCrypto(TSBSymmetricCryptoMode.cmDefault, null);
				break;
			case 29187: // 3DES
				Crypto = new TEl3DESSymmetricCrypto(TSBSymmetricCryptoMode.cmCBC, null);
				break;
			case 29188: // RC2, 128-bit key
			case 29189: // RC2, 40-bit key
				Crypto = new TElRC2SymmetricCrypto(TSBSymmetricCryptoMode.cmCBC, null);
				break;
			default:
				return result;
		}
		TElSymmetricKeyMaterial KeyMaterial = new TElSymmetricKeyMaterial(null);
		try
		{
			KeyMaterial.SetKey(Key);
			KeyMaterial.SetIV(IV);
			Crypto.SetKeyMaterial(KeyMaterial);
			Crypto.SetPadding(TSBSymmetricCipherPadding.cpPKCS5);
			OutSize[0] = Crypto.Encrypt(InBuffer, 0, InSize, OutBuffer[0], 0, OutSize[0]);
			result = true;
		}
		catch (java.lang.Throwable e)
		{
			result = false;
		}
		
		SBUtils.FreeAndNil(new Object[]{Crypto});
		SBUtils.FreeAndNil(new Object[]{KeyMaterial});
		return result;
	}
	
	
	/**
	 * Returns true for a non-positive size. Otherwise the last byte gives the pad length, which
	 * must be 1 to Size, and each of those last bytes must equal it, e.g. 03 03 03.
	 */
	protected final boolean CheckPadding(byte[] Buffer, int StartIndex, int Size)
	{
		boolean result = false;
		if (Size <= 0)
		{
			result = true;
			return result;
		}
		
		int PLen = Buffer[StartIndex + Size - 1] & 0xff;
		if (Size < PLen || PLen == 0)
		{
			return result;
		}
		
		result = true;
		for (int I = 0, stop = PLen - 1; I <= stop; I++)
		{
			if ((Buffer[StartIndex + Size - 1 - I] & 0xff) != PLen)
			{
				result = false;
				break;
			}
			
		}
		
		return result;
	}
	
	
	/**
	 * Lengths are in bytes. For unlisted IDs returns false and leaves both outputs untouched.
	 */
	protected final boolean GetKeyAndIVLengths(int AlgId, int[] KeyLen, int[] IVLen)
	{
		boolean result = true;
		switch (AlgId)
		{
			case 29185: // RC4, 128-bit key
				KeyLen[0] = 16;
				IVLen[0] = 0;
				return result;
			case 29186: // RC4, 40-bit key
				KeyLen[0] = 5;
				IVLen[0] = 0;
				return result;
			case 29187: // 3DES
				KeyLen[0] = 24;
				IVLen[0] = 8;
				return result;
			case 29188: // RC2, 128-bit key
				KeyLen[0] = 16;
				IVLen[0] = 8;
				return result;
			case 29189: // RC2, 40-bit key
				KeyLen[0] = 5;
				IVLen[0] = 8;
				return result;
			default:
				result = false;
				return result;
		}
	}

  protected final  boolean KeyCorresponds( TElX509Certificate Certificate,   byte[] KeyBuffer)
  {
    byte[] A = new byte[0];
    byte[] B = new byte[0];
    byte[] C = new byte[0];
    byte[] D = new byte[0];
    byte[] E = new byte[0];
    byte[] F = new byte[0];
    byte[] G = new byte[0];
    byte[] H = new byte[0];
    byte[] I = new byte[0];
    boolean result;
    try {
      result = false;
      if (Certificate.GetPublicKeyAlgorithm() == 0 || Certificate.GetPublicKeyAlgorithm() == 11 || Certificate.GetPublicKeyAlgorithm() == 12)
      {
        // RSA: certificate modulus and public exponent against the ones in the private key
        int ASize = 0;
        int BSize = 0;
        A = (byte[]) system.fpc_setlength_dynarr_generic(A, new byte[ASize], false, true);
        B = (byte[]) system.fpc_setlength_dynarr_generic(B, new byte[BSize], false, true);
        // the first call only reports the buffer sizes, the second one fills the buffers
        byte[][] refA = new byte[1][];
        system.fpc_initialize_array_dynarr(refA, 0);
        refA[0] = A;
        int[] refASize = new int[1];
        refASize[0] = ASize;
        byte[][] refB = new byte[1][];
        system.fpc_initialize_array_dynarr(refB, 0);
        refB[0] = B;
        int[] refBSize = new int[1];
        refBSize[0] = BSize;
        Certificate.GetRSAParams(refA, refASize, refB, refBSize);
        A = refA[0];
        ASize = refASize[0];
        B = refB[0];
        BSize = refBSize[0];
        A = (byte[]) system.fpc_setlength_dynarr_generic(A, new byte[ASize], false, true);
        B = (byte[]) system.fpc_setlength_dynarr_generic(B, new byte[BSize], false, true);
        refA = new byte[1][];
        system.fpc_initialize_array_dynarr(refA, 0);
        refA[0] = A;
        refASize = new int[1];
        refASize[0] = ASize;
        refB = new byte[1][];
        system.fpc_initialize_array_dynarr(refB, 0);
        refB[0] = B;
        refBSize = new int[1];
        refBSize[0] = BSize;
        Certificate.GetRSAParams(refA, refASize, refB, refBSize);
        A = refA[0];
        ASize = refASize[0];
        B = refB[0];
        BSize = refBSize[0];
        A = (byte[]) system.fpc_setlength_dynarr_generic(A, new byte[ASize], false, true);
        B = (byte[]) system.fpc_setlength_dynarr_generic(B, new byte[BSize], false, true);
        int CSize = 0;
        int DSize = 0;
        int ESize = 0;
        C = (byte[]) system.fpc_setlength_dynarr_generic(C, new byte[CSize], false, true);
        D = (byte[]) system.fpc_setlength_dynarr_generic(D, new byte[DSize], false, true);
        E = (byte[]) system.fpc_setlength_dynarr_generic(E, new byte[ESize], false, true);
        byte[][] refC = new byte[1][];
        system.fpc_initialize_array_dynarr(refC, 0);
        refC[0] = C;
        int[] refCSize = new int[1];
        refCSize[0] = CSize;
        byte[][] refD = new byte[1][];
        system.fpc_initialize_array_dynarr(refD, 0);
        refD[0] = D;
        int[] refDSize = new int[1];
        refDSize[0] = DSize;
        byte[][] refE = new byte[1][];
        system.fpc_initialize_array_dynarr(refE, 0);
        refE[0] = E;
        int[] refESize = new int[1];
        refESize[0] = ESize;
        SBRSA.DecodePrivateKey(KeyBuffer, refC, refCSize, refD, refDSize, refE, refESize);
        C = refC[0];
        CSize = refCSize[0];
        D = refD[0];
        DSize = refDSize[0];
        E = refE[0];
        ESize = refESize[0];
        C = (byte[]) system.fpc_setlength_dynarr_generic(C, new byte[CSize], false, true);
        D = (byte[]) system.fpc_setlength_dynarr_generic(D, new byte[DSize], false, true);
        E = (byte[]) system.fpc_setlength_dynarr_generic(E, new byte[ESize], false, true);
        refC = new byte[1][];
        system.fpc_initialize_array_dynarr(refC, 0);
        refC[0] = C;
        refCSize = new int[1];
        refCSize[0] = CSize;
        refD = new byte[1][];
        system.fpc_initialize_array_dynarr(refD, 0);
        refD[0] = D;
        refDSize = new int[1];
        refDSize[0] = DSize;
        refE = new byte[1][];
        system.fpc_initialize_array_dynarr(refE, 0);
        refE[0] = E;
        refESize = new int[1];
        refESize[0] = ESize;
        boolean decodeOk = SBRSA.DecodePrivateKey(KeyBuffer, refC, refCSize, refD, refDSize, refE, refESize);
        C = refC[0];
        CSize = refCSize[0];
        D = refD[0];
        DSize = refDSize[0];
        E = refE[0];
        ESize = refESize[0];
        if (decodeOk)
        {
          C = (byte[]) system.fpc_setlength_dynarr_generic(C, new byte[CSize], false, true);
          D = (byte[]) system.fpc_setlength_dynarr_generic(D, new byte[DSize], false, true);
          if (!SBPKCS12.CompareLongIntMem(C, A) || !SBPKCS12.CompareLongIntMem(B, D))
          {
            result = false;
          }
          else 
          {
            result = true;
          }
        }
      }
      else if (Certificate.GetPublicKeyAlgorithm() == 4)
      {
        // DSA: certificate domain parameters and public value against the ones in the private key
        int ASize = 0;
        int BSize = 0;
        int CSize = 0;
        int DSize = 0;
        A = (byte[]) system.fpc_setlength_dynarr_generic(A, new byte[ASize], false, true);
        B = (byte[]) system.fpc_setlength_dynarr_generic(B, new byte[BSize], false, true);
        C = (byte[]) system.fpc_setlength_dynarr_generic(C, new byte[CSize], false, true);
        D = (byte[]) system.fpc_setlength_dynarr_generic(D, new byte[DSize], false, true);
        byte[][] refA = new byte[1][];
        system.fpc_initialize_array_dynarr(refA, 0);
        refA[0] = A;
        int[] refASize = new int[1];
        refASize[0] = ASize;
        byte[][] refB = new byte[1][];
        system.fpc_initialize_array_dynarr(refB, 0);
        refB[0] = B;
        int[] refBSize = new int[1];
        refBSize[0] = BSize;
        byte[][] refC = new byte[1][];
        system.fpc_initialize_array_dynarr(refC, 0);
        refC[0] = C;
        int[] refCSize = new int[1];
        refCSize[0] = CSize;
        byte[][] refD = new byte[1][];
        system.fpc_initialize_array_dynarr(refD, 0);
        refD[0] = D;
        int[] refDSize = new int[1];
        refDSize[0] = DSize;
        Certificate.GetDSSParams(refA, refASize, refB, refBSize, refC, refCSize, refD, refDSize);
        A = refA[0];
        ASize = refASize[0];
        B = refB[0];
        BSize = refBSize[0];
        C = refC[0];
        CSize = refCSize[0];
        D = refD[0];
        DSize = refDSize[0];
        A = (byte[]) system.fpc_setlength_dynarr_generic(A, new byte[ASize], false, true);
        B = (byte[]) system.fpc_setlength_dynarr_generic(B, new byte[BSize], false, true);
        C = (byte[]) system.fpc_setlength_dynarr_generic(C, new byte[CSize], false, true);
        D = (byte[]) system.fpc_setlength_dynarr_generic(D, new byte[DSize], false, true);
        refA = new byte[1][];
        system.fpc_initialize_array_dynarr(refA, 0);
        refA[0] = A;
        refASize = new int[1];
        refASize[0] = ASize;
        refB = new byte[1][];
        system.fpc_initialize_array_dynarr(refB, 0);
        refB[0] = B;
        refBSize = new int[1];
        refBSize[0] = BSize;
        refC = new byte[1][];
        system.fpc_initialize_array_dynarr(refC, 0);
        refC[0] = C;
        refCSize = new int[1];
        refCSize[0] = CSize;
        refD = new byte[1][];
        system.fpc_initialize_array_dynarr(refD, 0);
        refD[0] = D;
        refDSize = new int[1];
        refDSize[0] = DSize;
        Certificate.GetDSSParams(refA, refASize, refB, refBSize, refC, refCSize, refD, refDSize);
        A = refA[0];
        ASize = refASize[0];
        B = refB[0];
        BSize = refBSize[0];
        C = refC[0];
        CSize = refCSize[0];
        D = refD[0];
        DSize = refDSize[0];
        A = (byte[]) system.fpc_setlength_dynarr_generic(A, new byte[ASize], false, true);
        B = (byte[]) system.fpc_setlength_dynarr_generic(B, new byte[BSize], false, true);
        C = (byte[]) system.fpc_setlength_dynarr_generic(C, new byte[CSize], false, true);
        D = (byte[]) system.fpc_setlength_dynarr_generic(D, new byte[DSize], false, true);
        int ESize = 0;
        int FSize = 0;
        int GSize = 0;
        int HSize = 0;
        int ISize = 0;
        E = (byte[]) system.fpc_setlength_dynarr_generic(E, new byte[ESize], false, true);
        F = (byte[]) system.fpc_setlength_dynarr_generic(F, new byte[FSize], false, true);
        G = (byte[]) system.fpc_setlength_dynarr_generic(G, new byte[GSize], false, true);
        H = (byte[]) system.fpc_setlength_dynarr_generic(H, new byte[HSize], false, true);
        I = (byte[]) system.fpc_setlength_dynarr_generic(I, new byte[ISize], false, true);
        byte[][] refE = new byte[1][];
        system.fpc_initialize_array_dynarr(refE, 0);
        refE[0] = E;
        int[] refESize = new int[1];
        refESize[0] = ESize;
        byte[][] refF = new byte[1][];
        system.fpc_initialize_array_dynarr(refF, 0);
        refF[0] = F;
        int[] refFSize = new int[1];
        refFSize[0] = FSize;
        byte[][] refG = new byte[1][];
        system.fpc_initialize_array_dynarr(refG, 0);
        refG[0] = G;
        int[] refGSize = new int[1];
        refGSize[0] = GSize;
        byte[][] refH = new byte[1][];
        system.fpc_initialize_array_dynarr(refH, 0);
        refH[0] = H;
        int[] refHSize = new int[1];
        refHSize[0] = HSize;
        byte[][] refI = new byte[1][];
        system.fpc_initialize_array_dynarr(refI, 0);
        refI[0] = I;
        int[] refISize = new int[1];
        refISize[0] = ISize;
        SBDSA.DecodePrivateKey(KeyBuffer, refE, refESize, refF, refFSize, refG, refGSize, refH, refHSize, refI, refISize);
        E = refE[0];
        ESize = refESize[0];
        F = refF[0];
        FSize = refFSize[0];
        G = refG[0];
        GSize = refGSize[0];
        H = refH[0];
        HSize = refHSize[0];
        I = refI[0];
        ISize = refISize[0];
        E = (byte[]) system.fpc_setlength_dynarr_generic(E, new byte[ESize], false, true);
        F = (byte[]) system.fpc_setlength_dynarr_generic(F, new byte[FSize], false, true);
        G = (byte[]) system.fpc_setlength_dynarr_generic(G, new byte[GSize], false, true);
        H = (byte[]) system.fpc_setlength_dynarr_generic(H, new byte[HSize], false, true);
        I = (byte[]) system.fpc_setlength_dynarr_generic(I, new byte[ISize], false, true);
        refE = new byte[1][];
        system.fpc_initialize_array_dynarr(refE, 0);
        refE[0] = E;
        refESize = new int[1];
        refESize[0] = ESize;
        refF = new byte[1][];
        system.fpc_initialize_array_dynarr(refF, 0);
        refF[0] = F;
        refFSize = new int[1];
        refFSize[0] = FSize;
        refG = new byte[1][];
        system.fpc_initialize_array_dynarr(refG, 0);
        refG[0] = G;
        refGSize = new int[1];
        refGSize[0] = GSize;
        refH = new byte[1][];
        system.fpc_initialize_array_dynarr(refH, 0);
        refH[0] = H;
        refHSize = new int[1];
        refHSize[0] = HSize;
        refI = new byte[1][];
        system.fpc_initialize_array_dynarr(refI, 0);
        refI[0] = I;
        refISize = new int[1];
        refISize[0] = ISize;
        boolean decodeOk = SBDSA.DecodePrivateKey(KeyBuffer, refE, refESize, refF, refFSize, refG, refGSize, refH, refHSize, refI, refISize);
        E = refE[0];
        ESize = refESize[0];
        F = refF[0];
        FSize = refFSize[0];
        G = refG[0];
        GSize = refGSize[0];
        H = refH[0];
        HSize = refHSize[0];
        I = refI[0];
        ISize = refISize[0];
        if (decodeOk)
        {
          E = (byte[]) system.fpc_setlength_dynarr_generic(E, new byte[ESize], false, true);
          F = (byte[]) system.fpc_setlength_dynarr_generic(F, new byte[FSize], false, true);
          G = (byte[]) system.fpc_setlength_dynarr_generic(G, new byte[GSize], false, true);
          H = (byte[]) system.fpc_setlength_dynarr_generic(H, new byte[HSize], false, true);
          if (!SBPKCS12.CompareLongIntMem(A, E) || !SBPKCS12.CompareLongIntMem(B, F) || !SBPKCS12.CompareLongIntMem(C, G) || !SBPKCS12.CompareLongIntMem(D, H))
          {
            result = false;
          }
          else 
          {
            result = true;
          }
        }
      }
      else if (Certificate.GetPublicKeyAlgorithm() == 21)
      {
        // elliptic curve: load the secret into a copy of the certificate key material and compare
        try {
           TElECKeyMaterial ECKM;
          ECKM = new TElECKeyMaterial();
          try {
            ECKM.Assign(Certificate.TElX509Certificate$KeyMaterial$public$getter$440());
            ECKM.LoadSecret(KeyBuffer, 0, (KeyBuffer != null ? KeyBuffer.length : 0));
            result = ECKM.Equals(Certificate.TElX509Certificate$KeyMaterial$public$getter$440(), true);
          }
           finally {
            Object[] freeRef = new Object[1];
            freeRef[0] = ECKM;
            SBUtils.FreeAndNil(freeRef);
            ECKM = (TElECKeyMaterial) freeRef[0];
          }
        }
         catch (Throwable  e)
        {
        }
      }
      else if (Certificate.GetPublicKeyAlgorithm() == 23)
      {
        result = true;
      }
      else if (Certificate.GetPublicKeyAlgorithm() == 24)
      {
        result = true;
      }
    }
     finally {
      A = new byte[0];
      B = new byte[0];
      C = new byte[0];
      D = new byte[0];
      E = new byte[0];
      F = new byte[0];
      G = new byte[0];
      H = new byte[0];
      I = new byte[0];
    }
    return result;
  }

    // Derives key material of Size bytes from the password and salt, PKCS#12 style
    protected final byte[] DeriveKeyFromPassword(String Password, byte[] Salt, byte Id , int HashAlgorithm, int Iters, int Size, boolean UseEmptyPassBugWorkaround)
    {
    	boolean FStop;
        short id;
        int I, J;
        int i1;
        int Sz;
        byte[] result = new byte[0];
    	TMessageDigest160 M160 = new TMessageDigest160();
        TMessageDigest128 M128 = new TMessageDigest128();
        byte[] TmpBuf = new byte[0];
        byte[] TmpS = new byte[0];
        byte[] P = new byte[0];
        byte[] Diversifier = new byte[0];
        byte[] S = new byte[0];
        byte[] SI = new byte[0];
        byte[] FormattedPassword = new byte[0];
        byte[] PHash = new byte[0];
        TLInt[] LA = new TLInt[1];
        TLInt[] LB = new TLInt[1];
        TLInt[] LC = new TLInt[1];
        TLInt[] LD = new TLInt[1];
        TLInt[] LE = new TLInt[1];
        // v is the 64-byte hash block length that the diversifier, salt and password blocks are
        // all padded to.
        int c = 0, u = 0, v = 64, cBytes = 0;
        id = (short)(Id & 0xff);
        FStop = false;
        try
        {
            FormattedPassword = SBStrUtils.LittleEndianToBigEndianUnicode(SBStrUtils.StrToWideStr(Password));
            // Two zero bytes are appended as the terminator, so even an empty password formats to
            // 2 bytes.
            FormattedPassword = (byte[]) system.fpc_setlength_dynarr_generic(FormattedPassword, new byte[(FormattedPassword != null ? FormattedPassword.length : 0) + 2], false, true);
            FormattedPassword[(FormattedPassword != null ? FormattedPassword.length : 0) - 1 - 1] = 0;
            FormattedPassword[(FormattedPassword != null ? FormattedPassword.length : 0) - 1] = 0;
            switch (HashAlgorithm)
            {
                case 28929: // SHA-1
                    cBytes = 20;
                    break;
                case 28930: // MD5
                    cBytes = 16;
                    break;
                default:
                    FStop = true;
                    result = new byte[0];
                    break;
            }
            if ( !FStop )
            {
                u = cBytes;

                Diversifier = (byte[]) system.fpc_setlength_dynarr_generic(Diversifier, new byte[v], false, true);
                for(I = 0; I <= (Diversifier != null ? Diversifier.length : 0) - 1; I++)
                    Diversifier[I] = (byte)id;

                // Salt is repeated to the next multiple of v, with the last copy cut short: an
                // 8-byte salt gives 64 bytes of 8 copies, and a 70-byte salt gives 128 bytes.
                i1 = ((Salt != null ? Salt.length : 0) / v);
                if ((Salt != null ? Salt.length : 0) % v != 0)
                    i1 = i1 + 1;
                i1 = i1 * v;
                if ((Salt != null ? Salt.length : 0) > 0)
                {
                    S = (byte[]) system.fpc_setlength_dynarr_generic(S, new byte[i1], false, true);
                    J = 0;
                    while (J < i1)
                    {
                        if ((Salt != null ? Salt.length : 0) > i1 - J)
                            SBUtils.Move(Salt, 0, S, J, i1 - J);
                        else
                            SBUtils.Move(Salt, 0, S, J, Salt != null ? Salt.length : 0);
                        J = J + (Salt != null ? Salt.length : 0);
                    }
                }
                else
                    S = SBUtils.EmptyBuffer();

                i1 = ((FormattedPassword != null ? FormattedPassword.length : 0) / v);
                if ((FormattedPassword != null ? FormattedPassword.length : 0) % v != 0)
                    i1 = i1 + 1;
                i1 = i1 * v;
                // Without the workaround an empty password contributes no block. With it, the
                // 2-byte terminator is repeated to fill 64 bytes.
                if (((Password != null? Password.length(): 0) > 0) || ((UseEmptyPassBugWorkaround) && ((FormattedPassword != null ? FormattedPassword.length : 0) > 0)))
                {
                    P = (byte[]) system.fpc_setlength_dynarr_generic(P, new byte[i1], false, true);
                    J = 0;
                    while (J < i1)
                    {
                        if ((FormattedPassword != null ? FormattedPassword.length : 0) > i1 - J)
                            SBUtils.Move(FormattedPassword, 0, P, J, i1 - J);
                        else
                            SBUtils.Move(FormattedPassword, 0, P, J, FormattedPassword != null ? FormattedPassword.length : 0);
                        J = J + (FormattedPassword != null ? FormattedPassword.length : 0);
                    }
                }
                else
                    P = SBUtils.EmptyBuffer();
                // SI length is always a multiple of v, which the block loop below relies on.
                SI = SBUtils.SBConcatBuffers(S,  P);
                c = Size / u;
                if ( Size % u != 0 )
                    c = c + 1;
                result = new byte[0];
            	SBMath.LCreate(LA);
            	SBMath.LCreate(LB);
            	SBMath.LCreate(LC);
            	SBMath.LCreate(LD);
            	SBMath.LCreate(LE);

                // LE is the modulus applied below so each updated block wraps back to v bytes.
                SBMath.LShiftLeft(LE, v >>> 2);
                I = 1;
                while (I <= c)
                {
                    TmpS = SBUtils.SBConcatBuffers(Diversifier, SI);
                    switch (HashAlgorithm)
                    {
                        case 28930: // MD5
                            // The digest is applied Iters times in total. Iters of 0 or 1 still
                            // hashes once.
                            CalculateHashMD5( TmpS, TmpS != null ? TmpS.length : 0, Iters).fpcDeepCopy(M128);
                            PHash = SBUtils.DigestToByteArray128( M128);
                            break;
                        case 28929: // SHA-1
                        	CalculateHashSHA1( TmpS, TmpS != null ? TmpS.length : 0, Iters).fpcDeepCopy(M160);
                            PHash = SBUtils.DigestToByteArray160(M160);
                            break;
                        default:
                            PHash = new byte[0];
                    }
                    // TmpS is reused as the v-byte block B built from repeated copies of the
                    // digest. Every byte is overwritten, so the old content left by the resize
                    // does not matter.
                    TmpS = (byte[]) system.fpc_setlength_dynarr_generic(TmpS, new byte[v], false, true);
                    J = 0;
                    while (J <= v / u - 1)
                    {
                        SBUtils.Move(PHash, 0, TmpS, u * (J + 1 - 1), u);
                        J = J + 1;
                    }
                    // Tail after the whole copies: 64 % 20 = 4 bytes for SHA-1, and 0 for MD5.
                    SBUtils.Move(PHash, 0, TmpS, u * (v / u), v % u);
                    J = 0;
                    // Each v-byte block of SI becomes (block + B + LD) mod LE for the next round.
                    // The loop runs 0 times when both salt and password are empty.
                    while (J <= ((P != null ? P.length : 0) + (S != null ? S.length : 0)) / v - 1)
                    {
                        TmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(TmpBuf, new byte[v], false, true);
                        SBUtils.Move(SI, J * v, TmpBuf, 0, v);

                        SBUtils.PointerToLInt(LA, TmpBuf, v);
                        SBUtils.PointerToLInt(LB, TmpS, TmpS != null ? TmpS.length : 0);
                        SBMath.LAdd(LA[0], LB[0], LC);
                        SBMath.LAdd(LC[0], LD[0], LA);
                        SBMath.LMod(LA[0], LE[0], LB);
                        // Sz gives the output width, so the block is written back at exactly v
                        // bytes.
                        Sz = v;
                        byte[][] TmpBufRef = new byte[][] { TmpBuf };
                        int[] SzRef = new int[] { Sz };
                        SBUtils.LIntToPointer(LB[0], TmpBufRef, SzRef);
                        TmpBuf = TmpBufRef[0];
                        Sz = SzRef[0];
                        SBUtils.Move(TmpBuf, 0, SI, J * v, v);
                        J = J + 1;
                    }
                    result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[(result != null ? result.length : 0) + u], false, true);
                    SBUtils.Move(PHash, 0, result, (result != null ? result.length : 0) - u, u);
                    I = I + 1;
                }
                // Truncates the u-byte multiples to the requested Size.
                result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[Size], false, true);

                SBMath.LDestroy(LA);
                SBMath.LDestroy(LB);
                SBMath.LDestroy(LC);
                SBMath.LDestroy(LD);
                SBMath.LDestroy(LE);
            }
        }
        finally
        {
            TmpBuf = new byte[0];
            TmpS = new byte[0];
            P = new byte[0];
            Diversifier = new byte[0];
            S = new byte[0];
            SI = new byte[0];
            FormattedPassword = new byte[0];
            PHash = new byte[0];
        }
        return result;
    }
    
    /**
     * Iterations-1 rehashes follow the first hash of Buffer. Each rehash takes the full 20-byte
     * previous digest.
     */
    protected final TMessageDigest160 CalculateHashSHA1(byte[] Buffer, int Size, int Iterations)
    {
        TMessageDigest160 result = new TMessageDigest160();
        byte[] TmpBuf;
        int I;
        TmpBuf = new byte[0];
        TmpBuf = SBUtils.DigestToByteArray160( SBSHA.HashSHA1(Buffer, Size));
        I = 0;
        while (I <= Iterations - 2)
        {
            TmpBuf = SBUtils.DigestToByteArray160( SBSHA.HashSHA1(TmpBuf, 20));
            I = I + 1;
        }
        SBUtils.ByteArrayToDigest160( TmpBuf, 0, result);
        TmpBuf = new byte[0];
        return result;
    }

    /**
     * Same iteration rule as CalculateHashSHA1, with 16-byte MD5 digests.
     */
    protected final TMessageDigest128 CalculateHashMD5(byte[] Buffer, int Size, int Iterations)
    {
        TMessageDigest128 result = new TMessageDigest128();
        byte[] TmpBuf;
        int I;
        TmpBuf = new byte[0];
        TmpBuf = SBUtils.DigestToByteArray128( SBMD.HashMD5(Buffer, Size));
        I = 0;
        while (I <= Iterations - 2)
        {
            TmpBuf = SBUtils.DigestToByteArray128(  SBMD.HashMD5( TmpBuf, 16));
            I = I + 1;
        }
        SBUtils.ByteArrayToDigest128( TmpBuf, 0, result);
        TmpBuf = new byte[0];
        return result;
    }
    
    /**
     * Builds a PKCS#7 data ContentInfo whose OCTET STRING holds a SEQUENCE of bags, then MACs
     * those same bytes. A nonzero result from a bag saver is returned at once, leaving Tag partly
     * filled. CTagSeq is still freed on that path.
     */
    protected final int SaveAuthenticatedSafe(TElASN1ConstrainedTag Tag,  TElASN1ConstrainedTag MAC)
    {
        int result = 0;
        byte[] Buf = new byte[0];
        byte[] Encrypted = new byte[0];
        int I, S = 0;
        byte[][] EncRef;
        int[] SizeRef;
        TElASN1SimpleTag STag, STagSeq;
        TElASN1ConstrainedTag CTag, CTagSeq;
        try
        {
            Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x30); // SEQUENCE
            STag = (TElASN1SimpleTag)Tag.GetField(Tag.AddField(false));
            STag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x06); // OBJECT IDENTIFIER
            STag.SBASN1Tree$$102SetContent$public(TBufferTypeConst.assign(SBConstants.SB_OID_PKCS7_DATA));
            CTag = (TElASN1ConstrainedTag)Tag.GetField(Tag.AddField(true));
            CTag.TElASN1CustomTag$TagId$public$setter$21((byte) 0xA0); // [0]
            STag = (TElASN1SimpleTag)CTag.GetField(CTag.AddField(false));
            STag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x04); // OCTET STRING
            CTagSeq = new TElASN1ConstrainedTag();
            try
            {
                CTagSeq.TElASN1CustomTag$TagId$public$setter$21((byte) 0x30); // SEQUENCE
                for(I = 0; I <= FCertificates.GetCount() - 1; I++)
                {
                    // A certificate gets a key bag only if its key is present and extractable and
                    // its public key algorithm is not 6. That key bag is placed directly before
                    // the certificate's own bag.
                    if ((FCertificates.GetCertificates(I).GetPrivateKeyExists()) &&
                    (FCertificates.GetCertificates(I).GetPrivateKeyExtractable()) &&
                    (FCertificates.GetCertificates(I).GetPublicKeyAlgorithm() != 6))
                    {
                        S = 0;
                        // Each saver is called twice. The first call, with an empty buffer, only
                        // reports the size. The second call fills the buffer and returns the
                        // status.
                        Encrypted = (byte[]) system.fpc_setlength_dynarr_generic(Encrypted, new byte[S], false, true);
                        // the first call only obtains the required size
                        EncRef = new byte[][] { Encrypted };
                        SizeRef = new int[] { S };
                        SaveShroudedKeyBag(EncRef, SizeRef, FCertificates.GetCertificates(I));
                        Encrypted = EncRef[0];
                        S = SizeRef[0];
                        Encrypted = (byte[]) system.fpc_setlength_dynarr_generic(Encrypted, new byte[S], false, true);
                        EncRef = new byte[][] { Encrypted };
                        SizeRef = new int[] { S };
                        result = SaveShroudedKeyBag(EncRef, SizeRef, FCertificates.GetCertificates(I));
                        Encrypted = EncRef[0];
                        S = SizeRef[0];
                        if (result != 0)
                            return result;

                        // The second call may report fewer bytes than the first, so the buffer is
                        // trimmed to the final size.
                        Encrypted = (byte[]) system.fpc_setlength_dynarr_generic(Encrypted, new byte[S], false, true);
                        STagSeq = (TElASN1SimpleTag)CTagSeq.GetField(CTagSeq.AddField(false));
                        // The bag bytes are already a complete encoding, so they are stored
                        // without another header.
                        STagSeq.TElASN1CustomTag$WriteHeader$public$setter$29(false);
                        STagSeq.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(Encrypted));
                    }
                    S = 0;
                    Encrypted = (byte[]) system.fpc_setlength_dynarr_generic(Encrypted, new byte[S], false, true);
                    byte[] B = FCertificates.GetCertificates(I).getCertificateBinary();
                    EncRef = new byte[][] { Encrypted };
                    SizeRef = new int[] { S };
                    SaveCertBag(B, EncRef, SizeRef);
                    Encrypted = EncRef[0];
                    S = SizeRef[0];
                    Encrypted = (byte[]) system.fpc_setlength_dynarr_generic(Encrypted, new byte[S], false, true);
                    EncRef = new byte[][] { Encrypted };
                    SizeRef = new int[] { S };
                    result = SaveCertBag(B, EncRef, SizeRef);
                    Encrypted = EncRef[0];
                    S = SizeRef[0];
                    if (result != 0)
                        return result;

                    Encrypted = (byte[]) system.fpc_setlength_dynarr_generic(Encrypted, new byte[S], false, true);
                    STagSeq = (TElASN1SimpleTag)CTagSeq.GetField(CTagSeq.AddField(false));
                    STagSeq.TElASN1CustomTag$WriteHeader$public$setter$29(false);
                    STagSeq.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(Encrypted));
                    // Incremented only after both the key bag and the certificate bag, so both are
                    // built with the same FLastKeyId value.
                    FLastKeyId++;
                }
                for(I = 0; I <= FCRLs.GetCount() - 1; I++)
                {
                    S = 0;
                    SizeRef = new int[] { S };
                    // Size query: Buf is not resized until S is known.
                    FCRLs.GetCRL(I).SaveToBuffer( Buf, SizeRef);
                    S = SizeRef[0];
                    Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[S], false, true);
                    SizeRef = new int[] { S };
                    FCRLs.GetCRL(I).SaveToBuffer( Buf, SizeRef);
                    S = SizeRef[0];
                    Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[S], false, true);
                    S = 0;
                    Encrypted = (byte[]) system.fpc_setlength_dynarr_generic(Encrypted, new byte[S], false, true);
                    EncRef = new byte[][] { Encrypted };
                    SizeRef = new int[] { S };
                    SaveCRLBag( Buf, EncRef, SizeRef);
                    Encrypted = EncRef[0];
                    S = SizeRef[0];
                    Encrypted = (byte[]) system.fpc_setlength_dynarr_generic(Encrypted, new byte[S], false, true);
                    EncRef = new byte[][] { Encrypted };
                    SizeRef = new int[] { S };
                    result = SaveCRLBag( Buf, EncRef, SizeRef);
                    Encrypted = EncRef[0];
                    S = SizeRef[0];
                    if (result != 0)
                        return result;
                    Encrypted = (byte[]) system.fpc_setlength_dynarr_generic(Encrypted, new byte[S], false, true);
                    STagSeq = (TElASN1SimpleTag)CTagSeq.GetField(CTagSeq.AddField(false));
                    STagSeq.TElASN1CustomTag$WriteHeader$public$setter$29(false);
                    STagSeq.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(Encrypted));
                    FLastKeyId++;
                }
                S = 0;
                Encrypted = (byte[]) system.fpc_setlength_dynarr_generic(Encrypted, new byte[S], false, true);
                EncRef = new byte[][] { Encrypted };
                SizeRef = new int[] { S };
                // Serializes the assembled bag SEQUENCE with the same two-call size pattern.
                CTagSeq.SaveToBuffer(EncRef, SizeRef);
                Encrypted = EncRef[0];
                S = SizeRef[0];
                Encrypted = (byte[]) system.fpc_setlength_dynarr_generic(Encrypted, new byte[S], false, true);
                EncRef = new byte[][] { Encrypted };
                SizeRef = new int[] { S };
                CTagSeq.SaveToBuffer(EncRef, SizeRef);
                Encrypted = EncRef[0];
                S = SizeRef[0];
                Encrypted = (byte[]) system.fpc_setlength_dynarr_generic(Encrypted, new byte[S], false, true);
            }
            finally
            {
                CTagSeq.Free();
            }
            // STag here is still the OCTET STRING under [0]; the loops used STagSeq.
            STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(Encrypted));
            // The MAC is computed over exactly the bytes stored in the OCTET STRING, so it must
            // follow their final serialization.
            SaveMACData( Encrypted, MAC);
            result = 0;
        }
        finally
        {
            Buf = new byte[0];
            Encrypted = new byte[0];
        }
        return result;
    }

	/**
	 * Writes one PKCS#8 shrouded key bag for Cert's private key, wrapped in a PKCS#7 data message.
	 * It returns 0 on success and a nonzero code on failure. When OutBuffer[0] is empty or
	 * FEstimatingSize is set, it only estimates the size into OutSize[0].
	 */
	protected final int SaveShroudedKeyBag(byte[][] OutBuffer, int[] OutSize, TElX509Certificate Cert)
	{
		int result = 0;
		TSBInteger TmpSz = new TSBInteger();
		byte[][] Alg = new byte[1][];
		byte[][] Params = new byte[1][];
		byte[] Salt = new byte[0];
		byte[] Key = new byte[0];
		byte[] IV = new byte[0];
		byte[] TmpS = new byte[0];
		boolean Estimating;
		int KeyLen;
		int IVLen;
		TElPKCS7Message Msg;
		TElASN1ConstrainedTag MainTag;
		TElASN1ConstrainedTag GlobalTag;
		TElASN1SimpleTag STag;
		TElASN1ConstrainedTag CTag;
		TElASN1ConstrainedTag Tag;
		TElASN1ConstrainedTag CTagSeq;
		TElPKCS7Attributes Attrs;
		TElASN1ConstrainedTag KeyTag;
		TElASN1ConstrainedTag KeyTagSeq;
		int Sz;
		KeyLen = 0;
		IVLen = 0;
		Sz = 0;
		TSBInteger.assign(0).fpcDeepCopy(TmpSz);
		Alg = new byte[1][];
		Params = new byte[1][];
		Salt = new byte[0];
		// Estimating mode still builds the full ASN.1 structure so the sizes are real, but it
		// skips key derivation and encryption.
		Estimating = ((OutBuffer[0]!= null?OutBuffer[0].length:0) == 0) || (FEstimatingSize);
		Alg[0] = SBConstants.GetOIDByPBEAlgorithm(FKeyEncryptionAlgorithm);
		// Fails with 7947 before any work if the PBE algorithm has no OID.
		if (((Alg[0]!= null?Alg[0].length:0) == 0))
		{
			result = 7947;
			return result;
		}
		MainTag = new TElASN1ConstrainedTag();
		try
		{
			MainTag.setTagId((byte)((byte)(48)));
			GlobalTag =(TElASN1ConstrainedTag) (MainTag.GetField(MainTag.AddField(true)));
			GlobalTag.setTagId((byte)((byte)(48)));
			/* Store ID. */
			STag =(TElASN1SimpleTag) (GlobalTag.GetField(GlobalTag.AddField(false)));
			STag.setTagId((byte)((byte)(6)));
			STag.setContent(TBufferTypeConst.assign(SBPKCS12.SB_OID_PKCS8_SHROUDED_KEY_BAG));
			CTag =(TElASN1ConstrainedTag) (GlobalTag.GetField(GlobalTag.AddField(true)));
			CTag.setTagId((byte)((byte)(0xa0)));
			Tag =(TElASN1ConstrainedTag) (CTag.GetField(CTag.AddField(true)));
			Tag.setTagId((byte)((byte)(48)));
			/* Store PBE algorithm parameters. */
			CTagSeq =(TElASN1ConstrainedTag) (Tag.GetField(Tag.AddField(true)));
			CTagSeq.setTagId((byte)((byte)(48)));
			STag =(TElASN1SimpleTag) (CTagSeq.GetField(CTagSeq.AddField(false)));
			STag.setTagId((byte)((byte)(6)));
			STag.setContent(Alg[0]);
			CTagSeq =(TElASN1ConstrainedTag) (CTagSeq.GetField(CTagSeq.AddField(true)));
			// The same 8-byte salt must go into the stored parameters and into both derivations
			// below, or the bag cannot be decrypted.
			Salt = FRandom.Generate(8);
			SBPKCS12.SavePBEAlgorithmParams(Salt, FIterations, CTagSeq);
 int[] keyLenHolder = new int[]{ KeyLen };int[] ivLenHolder = new int[]{ IVLen };
			result = (GetKeyAndIVLengths(FKeyEncryptionAlgorithm, keyLenHolder, ivLenHolder)) ? 0 : 7948;
			KeyLen = keyLenHolder[0]; IVLen = ivLenHolder[0];
			if (result != 0)
				return result;
			/* Derive a key and an IV. */
			if (!Estimating)
			{
				// Diversifier 1 derives key bytes and 2 derives IV bytes, so the key and IV differ
				// although they share the same password and salt.
				Key = DeriveKeyFromPassword(FPassword, Salt, (byte)(1), 28929, FIterations, KeyLen, false);
				IV = DeriveKeyFromPassword(FPassword, Salt, (byte)(2), 28929, FIterations, IVLen, false);
			}
			/* Build the private key info. */
			KeyTag = new TElASN1ConstrainedTag();
			KeyTag.setTagId((byte)((byte)(48)));
			STag =(TElASN1SimpleTag) (KeyTag.GetField(KeyTag.AddField(false)));
			STag.setTagId((byte)((byte)(2)));
			STag.setContent(SBUtils.GetByteArrayFromByte((byte)(0x00)));
			KeyTagSeq =(TElASN1ConstrainedTag) (KeyTag.GetField(KeyTag.AddField(true)));
			KeyTagSeq.setTagId((byte)((byte)(48)));
			(Cert.GetPublicKeyAlgorithmIdentifier()).SaveToTag(KeyTagSeq);
			if ((Cert.TElX509Certificate$KeyMaterial$public$getter$440() instanceof TElDSAKeyMaterial))
				TmpS = SBASN1.WriteInteger(((TElDSAKeyMaterial)(Cert.TElX509Certificate$KeyMaterial$public$getter$440())).GetX(), (byte)((byte)(2)));
			else
				if ((Cert.TElX509Certificate$KeyMaterial$public$getter$440() instanceof TElDHKeyMaterial))
					{
						result = 7951;
						return result;
					}
				else
				{
					TSBInteger.assign(0).fpcDeepCopy(TmpSz);
					// The first call with an empty buffer only reports the needed size in TmpSz;
					// the second call fills the buffer, and the result is then trimmed to the
					// reported length.
					Cert.TElX509Certificate$KeyMaterial$public$getter$440().SaveSecret(TmpS, 0, TmpSz);
					TmpS= (byte[]) system.fpc_setlength_dynarr_generic(TmpS, new byte[TSBInteger.assign(TmpSz)], false, true);
					Cert.TElX509Certificate$KeyMaterial$public$getter$440().SaveSecret(TmpS, 0, TmpSz);
					TmpS= (byte[]) system.fpc_setlength_dynarr_generic(TmpS, new byte[TSBInteger.assign(TmpSz)], false, true);
				}
			STag =(TElASN1SimpleTag) (KeyTag.GetField(KeyTag.AddField(false)));
			STag.setTagId((byte)((byte)(4)));
			STag.setContent(SBUtils.CloneBuffer(TmpS));
			KeyTagSeq =(TElASN1ConstrainedTag) (KeyTag.GetField(KeyTag.AddField(true)));
			Attrs = new TElPKCS7Attributes();
			try
			{
				Attrs.SetCount(1);
				Attrs.SetAttribute(0, TBufferTypeConst.assign(SBPKCS12.SB_OID_LOCAL_KEY_ID));
				TmpS = SBUtils.GetByteArrayFromDWordBE(FLastKeyId);
				// The prefix is a DER OCTET STRING header, tag 4 with length 4. For FLastKeyId 1
				// the value is 04 04 00 00 00 01.
				Attrs.GetValues(0).Add(SBUtils.SBConcatBuffers(SBUtils.BufferTypeOfString("\004\004"), TmpS));
				SBPKCS7Utils.SaveAttributes(KeyTagSeq, Attrs, (byte)((byte)(49)));
				// Retags the attribute SET as [0], as PrivateKeyInfo expects; the bag attributes
				// below keep tag 49.
				KeyTagSeq.setTagId((byte)((byte)(0xa0)));
				Sz = 0;
				TmpS = (byte[]) system.fpc_setlength_dynarr_generic(TmpS, new byte[Sz], false, true);
 byte[][] holder0 = new byte[][]{ TmpS };int[] holder1 = new int[]{ Sz };
				// Same size-then-fill pattern: an empty buffer returns the length and the second
				// pass writes the bytes.
				KeyTag.SaveToBuffer(holder0, holder1); TmpS = holder0[0]; Sz = holder1[0];;
				TmpS= (byte[]) system.fpc_setlength_dynarr_generic(TmpS, new byte[Sz], false, true);
 byte[][] holder2 = new byte[][]{ TmpS };int[] holder3 = new int[]{ Sz };
				KeyTag.SaveToBuffer(holder2, holder3); TmpS = holder2[0]; Sz = holder3[0];;
				TmpS= (byte[]) system.fpc_setlength_dynarr_generic(TmpS, new byte[Sz], false, true);
				KeyTag.Free();
				/* Encrypt the key. */
				Params[0]= (byte[]) system.fpc_setlength_dynarr_generic(Params[0], new byte[Sz + IVLen], false, true);
				Sz = Params[0]!= null?Params[0].length:0;
				if (!Estimating)
				{
 byte[][] holder4 = new byte[][]{ Params[0] };int[] holder5 = new int[]{ Sz };
					boolean encrypted = EncryptContent(TmpS, holder4, holder5, FKeyEncryptionAlgorithm, Key, IV);
					Params[0] = holder4[0]; Sz = holder5[0];
					if (!encrypted)
					{
						result = 7948;
						return result;
					}
				}
				// Trims to the length EncryptContent actually wrote.
				Params[0]= (byte[]) system.fpc_setlength_dynarr_generic(Params[0], new byte[Sz], false, true);
				STag =(TElASN1SimpleTag) (Tag.GetField(Tag.AddField(false)));
				STag.setTagId((byte)((byte)(4)));
				STag.setContent(SBUtils.CloneBuffer(Params[0]));
				CTag =(TElASN1ConstrainedTag) (GlobalTag.GetField(GlobalTag.AddField(true)));
				// Must run before Attrs is freed in the finally block.
				SBPKCS7Utils.SaveAttributes(CTag, Attrs, (byte)((byte)(49)));
			}
			finally
			{
				Attrs.Free();
			}
			Sz = 0;
			TmpS = (byte[]) system.fpc_setlength_dynarr_generic(TmpS, new byte[Sz], false, true);
 byte[][] holder6 = new byte[][]{ TmpS };int[] holder7 = new int[]{ Sz };
			MainTag.SaveToBuffer(holder6, holder7); TmpS = holder6[0]; Sz = holder7[0];;
			TmpS= (byte[]) system.fpc_setlength_dynarr_generic(TmpS, new byte[Sz], false, true);
 byte[][] holder8 = new byte[][]{ TmpS };int[] holder9 = new int[]{ Sz };
			MainTag.SaveToBuffer(holder8, holder9); TmpS = holder8[0]; Sz = holder9[0];;
			TmpS= (byte[]) system.fpc_setlength_dynarr_generic(TmpS, new byte[Sz], false, true);
		}
		finally
		{
			MainTag.Free();
		}
		Msg = new TElPKCS7Message();
		try
		{
			Msg.TElPKCS7Message$ContentType$public$setter$605(TSBPKCS7ContentType.ctData);
			Msg.TElPKCS7Message$Data$public$setter$609(TmpS);
 byte[][] holder10 = new byte[][]{ OutBuffer[0] };int[] holder11 = new int[]{ OutSize[0] };
			boolean saved = Msg.SaveToBuffer(holder10, holder11);
			OutBuffer[0] = holder10[0]; OutSize[0] = holder11[0];
			if (!saved)
				result = 7948;
			else
				result = 0;
		}
		finally
		{
 Object[] holder12 = new Object[]{ Msg };
			SBUtils.FreeAndNil(holder12); Msg = (TElPKCS7Message) holder12[0];
		}
		if (Estimating)
			OutSize[0] += 64;
		return result;
	}

	protected final int SaveCertBag(byte[] CertBuffer, byte[][] OutBuffer, int[] OutSize)
	
	{
		int Result;
		boolean Estimating;
		byte[] Alg = new byte[0];
		byte[] Salt = new byte[0];
		byte[] TmpS = new byte[0];
		byte[] S = new byte[0];
		byte[] Cnt = new byte[0];
		byte[] Key = new byte[0];
		byte[] IV = new byte[0];
		
		Estimating = (OutBuffer[0] != null ? OutBuffer[0].length : 0) == 0 || FEstimatingSize;

		Alg = SBConstants.GetOIDByPBEAlgorithm(FCertEncryptionAlgorithm);
		if ((Alg != null ? Alg.length : 0) == 0)
		{
			Result = 7947;
			return Result;
		}

		TElASN1ConstrainedTag Tag;
		int Sz;
		TElASN1ConstrainedTag GlobalTag;
		GlobalTag = new TElASN1ConstrainedTag();
		try
		{
			GlobalTag.TElASN1CustomTag$TagId$public$setter$21((byte)0x30);


			TElASN1ConstrainedTag CTag;
			TElASN1SimpleTag STag;
			CTag = (TElASN1ConstrainedTag)GlobalTag.GetField(GlobalTag.AddField(true));
			CTag.TElASN1CustomTag$TagId$public$setter$21((byte)0x30);
			STag = (TElASN1SimpleTag)CTag.GetField(CTag.AddField(false));
			STag.TElASN1CustomTag$TagId$public$setter$21((byte)0x06);
			STag.SBASN1Tree$$102SetContent$public(TBufferTypeConst.assign(SBPKCS12.SB_OID_CERT_BAG));

			Tag = (TElASN1ConstrainedTag)CTag.GetField(CTag.AddField(true));
			Tag.TElASN1CustomTag$TagId$public$setter$21((byte)0xA0);
			
			// bag attributes: local key id
			TElASN1ConstrainedTag AttrTag;
			AttrTag = (TElASN1ConstrainedTag)CTag.GetField(CTag.AddField(true));
			
			TElPKCS7Attributes Attrs = new TElPKCS7Attributes();
			try
			{
				Attrs.SetCount(1);
				Attrs.SetAttribute(0, TBufferTypeConst.assign(SBPKCS12.SB_OID_LOCAL_KEY_ID));
				TmpS = SBUtils.GetByteArrayFromDWordBE(FLastKeyId);
				Attrs.GetValues(0).Add(SBUtils.SBConcatBuffers(SBUtils.BufferTypeOfString("\u0004\u0004"), TmpS));
				SBPKCS7Utils.SaveAttributes(AttrTag, Attrs, (byte)0x31);
			}
			finally
			{
				Attrs.Free();
			}

			AttrTag.TElASN1CustomTag$TagId$public$setter$21((byte)0x31);
			Tag = (TElASN1ConstrainedTag)Tag.GetField(Tag.AddField(true));
			Tag.TElASN1CustomTag$TagId$public$setter$21((byte)0x30);
			STag = (TElASN1SimpleTag)Tag.GetField(Tag.AddField(false));
			STag.TElASN1CustomTag$TagId$public$setter$21((byte)0x06);
			STag.SBASN1Tree$$102SetContent$public(TBufferTypeConst.assign(SBPKCS12.SB_OID_CERT_TYPE_X509));
			Tag = (TElASN1ConstrainedTag)Tag.GetField(Tag.AddField(true));
			Tag.TElASN1CustomTag$TagId$public$setter$21((byte)0xA0);
			STag = (TElASN1SimpleTag)Tag.GetField(Tag.AddField(false));
			STag.TElASN1CustomTag$TagId$public$setter$21((byte)0x04);
			TmpS = (byte[])(system.fpc_setlength_dynarr_generic(TmpS, new byte[CertBuffer != null ? CertBuffer.length : 0], false, true));
			if (!Estimating)
			{
				SBUtils.Move(CertBuffer, 0, TmpS, 0, CertBuffer != null ? CertBuffer.length : 0);
			}
			STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(TmpS));

			Sz = 0;
			S = (byte[])(system.fpc_setlength_dynarr_generic(S, new byte[Sz], false, true));
			byte[][] SRef = new byte[1][];
			int[] SzRef = new int[1];
			SRef[0] = S;
			SzRef[0] = Sz;
			GlobalTag.SaveToBuffer(/* var */ SRef, /* var */ SzRef);
			S = SRef[0];
			Sz = SzRef[0];
			S = (byte[])(system.fpc_setlength_dynarr_generic(S, new byte[Sz], false, true));
			SRef = new byte[1][];
			SzRef = new int[1];
			SRef[0] = S;
			SzRef[0] = Sz;
			GlobalTag.SaveToBuffer(/* var */ SRef, /* var */ SzRef);
			S = SRef[0];
			Sz = SzRef[0];
			S = (byte[])(system.fpc_setlength_dynarr_generic(S, new byte[Sz], false, true));
		}
		finally
		{

			GlobalTag.Free();
		}

		Tag = new TElASN1ConstrainedTag();
		try
		{
			//making salt
			Salt = FRandom.Generate(8);
			SBPKCS12.SavePBEAlgorithmParams(Salt, FIterations, Tag);

			Sz = 0;
			TmpS = (byte[])(system.fpc_setlength_dynarr_generic(TmpS, new byte[Sz], false, true));
			byte[][] TmpSRef = new byte[1][];
			int[] SzRef = new int[1];
			TmpSRef[0] = TmpS;
			SzRef[0] = Sz;
			Tag.SaveToBuffer(/* var */ TmpSRef, /* var */ SzRef);
			TmpS = TmpSRef[0];
			Sz = SzRef[0];
			TmpS = (byte[])(system.fpc_setlength_dynarr_generic(TmpS, new byte[Sz], false, true));
			TmpSRef = new byte[1][];
			SzRef = new int[1];
			TmpSRef[0] = TmpS;
			SzRef[0] = Sz;
			Tag.SaveToBuffer(/* var */ TmpSRef, /* var */ SzRef);
			TmpS = TmpSRef[0];
			Sz = SzRef[0];
			TmpS = (byte[])(system.fpc_setlength_dynarr_generic(TmpS, new byte[Sz], false, true));
		}
		finally
		{

			Tag.Free();
		}

		int KeyLen;
		int IVLen;
		KeyLen = 0;
		IVLen = 0;
		int[] KeyLenRef = new int[1];
		int[] IVLenRef = new int[1];
		KeyLenRef[0] = KeyLen;
		IVLenRef[0] = IVLen;
		boolean LengthsKnown = GetKeyAndIVLengths(FCertEncryptionAlgorithm, /* var */ KeyLenRef, /* var */ IVLenRef);
		KeyLen = KeyLenRef[0];
		IVLen = IVLenRef[0];
		if (!LengthsKnown)
		{
			Result = 7948;
			return Result;
		}
		
		if (!Estimating)
		{
			Key = DeriveKeyFromPassword(FPassword, Salt, (byte) 1, 28929, FIterations, KeyLen, false);
			IV = DeriveKeyFromPassword(FPassword, Salt, (byte) 2, 28929, FIterations, IVLen, false);
		}
		
		Sz = IVLen + (S != null ? S.length : 0);
		Cnt = (byte[])(system.fpc_setlength_dynarr_generic(Cnt, new byte[Sz], false, true));
		if (!Estimating)
		{
			byte[][] CntRef = new byte[1][];
			int[] SzRef = new int[1];
			CntRef[0] = Cnt;
			SzRef[0] = Sz;
			boolean Encrypted = EncryptContent(S, /* var */ CntRef, /* var */ SzRef, FCertEncryptionAlgorithm, Key, IV);
			Cnt = CntRef[0];
			Sz = SzRef[0];
			if (!Encrypted)
			{
				Result = 7948;
				return Result;
			}
			Cnt = (byte[])(system.fpc_setlength_dynarr_generic(Cnt, new byte[Sz], false, true));
		}
		

		TElPKCS7Message Msg;
		Msg = new TElPKCS7Message();
		try
		{
			Msg.TElPKCS7Message$ContentType$public$setter$605(TSBPKCS7ContentType.ctEncryptedData);
			Msg.TElPKCS7Message$EncryptedData$public$getter$624().TElPKCS7EncryptedData$EncryptedContent$public$getter$385().TElPKCS7EncryptedContent$ContentType$public$setter$118(TBufferTypeConst.assign(SBConstants.SB_OID_PKCS7_DATA));
			Msg.TElPKCS7Message$EncryptedData$public$getter$624().TElPKCS7EncryptedData$EncryptedContent$public$getter$385().TElPKCS7EncryptedContent$ContentEncryptionAlgorithm$public$setter$122(Alg);
			Msg.TElPKCS7Message$EncryptedData$public$getter$624().TElPKCS7EncryptedData$EncryptedContent$public$getter$385().TElPKCS7EncryptedContent$ContentEncryptionAlgorithmParams$public$setter$126(TmpS);
			Msg.TElPKCS7Message$EncryptedData$public$getter$624().TElPKCS7EncryptedData$EncryptedContent$public$getter$385().SBPKCS7$$130SetEncryptedContent$public(Cnt);

			byte[][] OutRef = new byte[1][];
			int[] OutSizeRef = new int[1];
			OutRef[0] = OutBuffer[0];
			OutSizeRef[0] = OutSize[0];
			boolean Saved = Msg.SaveToBuffer(/* var */ OutRef, /* var */ OutSizeRef);
			OutBuffer[0] = OutRef[0];
			OutSize[0] = OutSizeRef[0];
			if (!Saved)
			Result = 7948;
			else
			Result = 0;

		}
		finally
		{

			Object[] MsgRef = new Object[1];
			MsgRef[0] = Msg;
			SBUtils.FreeAndNil(/* var */ MsgRef);
			Msg = (TElPKCS7Message)MsgRef[0];
		}
		if (Estimating)
		{
			OutSize[0] += 64;
		}

		return Result;
	}
	
	protected final int SaveCRLBag(byte[] CRLBuffer, byte[][] OutBuffer, int[] OutSize)
	{
		int Result;
		boolean Estimating;
		byte[] Alg = new byte[0];
		byte[] Salt = new byte[0];
		byte[] TmpS = new byte[0];
		byte[] S = new byte[0];
		byte[] Cnt = new byte[0];
		byte[] Key = new byte[0];
		byte[] IV = new byte[0];
		
		Estimating = (OutBuffer[0] != null ? OutBuffer[0].length : 0) == 0 || FEstimatingSize;

		Alg = SBConstants.GetOIDByPBEAlgorithm(FCRLEncryptionAlgorithm);
		if ((Alg != null ? Alg.length : 0) == 0)
		{
			Result = 7947;
			return Result;
		}

		TElASN1ConstrainedTag Tag;
		int Sz;
		TElASN1ConstrainedTag GlobalTag;
		GlobalTag = new TElASN1ConstrainedTag();
		try
		{
			GlobalTag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x30);
			TElASN1ConstrainedTag CTag;
			TElASN1SimpleTag STag;
			CTag = (TElASN1ConstrainedTag)GlobalTag.GetField(GlobalTag.AddField(true));
			CTag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x30);
			STag = (TElASN1SimpleTag)CTag.GetField(CTag.AddField(false));
			STag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x06);
			STag.SBASN1Tree$$102SetContent$public(TBufferTypeConst.assign(SBPKCS12.SB_OID_CRL_BAG));

			Tag = (TElASN1ConstrainedTag)CTag.GetField(CTag.AddField(true));
			Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 0xA0);
			Tag = (TElASN1ConstrainedTag)Tag.GetField(Tag.AddField(true));
			Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x30);
			STag = (TElASN1SimpleTag)Tag.GetField(Tag.AddField(false));
			STag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x06);
			STag.SBASN1Tree$$102SetContent$public(TBufferTypeConst.assign(SBPKCS12.SB_OID_CRL_TYPE_X509));
			Tag = (TElASN1ConstrainedTag)Tag.GetField(Tag.AddField(true));
			Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 0xA0);
			STag = (TElASN1SimpleTag)Tag.GetField(Tag.AddField(false));
			STag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x04);
			TmpS = (byte[])(system.fpc_setlength_dynarr_generic(TmpS, new byte[CRLBuffer != null ? CRLBuffer.length : 0], false, true));
			if (!Estimating)
			{
				SBUtils.Move(CRLBuffer, 0, TmpS, 0, CRLBuffer != null ? CRLBuffer.length : 0);
			}
			STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(TmpS));

			Sz = 0;
			S = (byte[])(system.fpc_setlength_dynarr_generic(S, new byte[Sz], false, true));
			byte[][] SRef = new byte[1][];
			int[] SzRef = new int[1];
			SRef[0] = S;
			SzRef[0] = Sz;
			GlobalTag.SaveToBuffer(/* var */ SRef, /* var */ SzRef);
			S = SRef[0];
			Sz = SzRef[0];
			S = (byte[])(system.fpc_setlength_dynarr_generic(S, new byte[Sz], false, true));
			SRef = new byte[1][];
			SzRef = new int[1];
			SRef[0] = S;
			SzRef[0] = Sz;
			GlobalTag.SaveToBuffer(/* var */ SRef, /* var */ SzRef);
			S = SRef[0];
			Sz = SzRef[0];
			S = (byte[])(system.fpc_setlength_dynarr_generic(S, new byte[Sz], false, true));
		}
		finally
		{
			GlobalTag.Free();
		}

		Tag = new TElASN1ConstrainedTag();
		try
		{
			//making salt
			Salt = FRandom.Generate(8);
			SBPKCS12.SavePBEAlgorithmParams(Salt, FIterations, Tag);

			Sz = 0;
			TmpS = (byte[])(system.fpc_setlength_dynarr_generic(TmpS, new byte[Sz], false, true));
			byte[][] TmpSRef = new byte[1][];
			int[] SzRef = new int[1];
			TmpSRef[0] = TmpS;
			SzRef[0] = Sz;
			Tag.SaveToBuffer(/* var */ TmpSRef, /* var */ SzRef);
			TmpS = TmpSRef[0];
			Sz = SzRef[0];
			TmpS = (byte[])(system.fpc_setlength_dynarr_generic(TmpS, new byte[Sz], false, true));
			TmpSRef = new byte[1][];
			SzRef = new int[1];
			TmpSRef[0] = TmpS;
			SzRef[0] = Sz;
			Tag.SaveToBuffer(/* var */ TmpSRef, /* var */ SzRef);
			TmpS = TmpSRef[0];
			Sz = SzRef[0];
			TmpS = (byte[])(system.fpc_setlength_dynarr_generic(TmpS, new byte[Sz], false, true));
		}
		finally
		{
			Tag.Free();
		}

		int KeyLen;
		int IVLen;
		KeyLen = 0;
		IVLen = 0;
		int[] KeyLenRef = new int[1];
		int[] IVLenRef = new int[1];
		KeyLenRef[0] = KeyLen;
		IVLenRef[0] = IVLen;
		boolean LengthsKnown = GetKeyAndIVLengths(FCRLEncryptionAlgorithm, /* var */ KeyLenRef, /* var */ IVLenRef);
		KeyLen = KeyLenRef[0];
		IVLen = IVLenRef[0];
		if (!LengthsKnown)
		{
			Result = 7948;
			return Result;
		}

		if (!Estimating)
		{
			Key = DeriveKeyFromPassword(FPassword, Salt, (byte) 1, 28929, FIterations, KeyLen, false);
			IV = DeriveKeyFromPassword(FPassword, Salt, (byte) 2, 28929, FIterations, IVLen, false);
		}

		Sz = IVLen + (S != null ? S.length : 0);
		Cnt = (byte[])(system.fpc_setlength_dynarr_generic(Cnt, new byte[Sz], false, true));
		if (!Estimating)
		{
			byte[][] CntRef = new byte[1][];
			int[] SzRef = new int[1];
			CntRef[0] = Cnt;
			SzRef[0] = Sz;
			boolean Encrypted = EncryptContent(S, /* var */ CntRef, /* var */ SzRef, FCRLEncryptionAlgorithm, Key, IV);
			Cnt = CntRef[0];
			Sz = SzRef[0];
			if (!Encrypted)
			{
				Result = 7948;
				return Result;
			}
			Cnt = (byte[])(system.fpc_setlength_dynarr_generic(Cnt, new byte[Sz], false, true));
		}

		TElPKCS7Message Msg;
		Msg = new TElPKCS7Message();
		try
		{
			Msg.TElPKCS7Message$ContentType$public$setter$605(TSBPKCS7ContentType.ctEncryptedData);
			Msg.TElPKCS7Message$EncryptedData$public$getter$624().TElPKCS7EncryptedData$EncryptedContent$public$getter$385().TElPKCS7EncryptedContent$ContentType$public$setter$118(TBufferTypeConst.assign(SBConstants.SB_OID_PKCS7_DATA));
			Msg.TElPKCS7Message$EncryptedData$public$getter$624().TElPKCS7EncryptedData$EncryptedContent$public$getter$385().TElPKCS7EncryptedContent$ContentEncryptionAlgorithm$public$setter$122(Alg);
			Msg.TElPKCS7Message$EncryptedData$public$getter$624().TElPKCS7EncryptedData$EncryptedContent$public$getter$385().TElPKCS7EncryptedContent$ContentEncryptionAlgorithmParams$public$setter$126(TmpS);
			Msg.TElPKCS7Message$EncryptedData$public$getter$624().TElPKCS7EncryptedData$EncryptedContent$public$getter$385().SBPKCS7$$130SetEncryptedContent$public(Cnt);

			byte[][] OutRef = new byte[1][];
			int[] OutSizeRef = new int[1];
			OutRef[0] = OutBuffer[0];
			OutSizeRef[0] = OutSize[0];
			boolean Saved = Msg.SaveToBuffer(/* var */ OutRef, /* var */ OutSizeRef);
			OutBuffer[0] = OutRef[0];
			OutSize[0] = OutSizeRef[0];
			if (!Saved)
			{
				Result = 7948;
			}
			else
			{
				Result = 0;
			}
		}
		finally
		{
			Object[] MsgRef = new Object[1];
			MsgRef[0] = Msg;
			SBUtils.FreeAndNil(/* var */ MsgRef);
			Msg = (TElPKCS7Message)MsgRef[0];
		}

		if (Estimating)
		{
			OutSize[0] += 64;
		}

		return Result;
	}

	/**
	 * Fills Tag as SEQUENCE { SEQUENCE { AlgorithmIdentifier(SHA-1), OCTET STRING hmac }, OCTET
	 * STRING salt, INTEGER iterations } and returns 0 on normal exit; failures surface only as
	 * exceptions.
	 */
	protected final int SaveMACData(byte[] Buffer, TElASN1ConstrainedTag Tag)
	{
		byte[] Salt = new byte[0];
		byte[] Key = new byte[0];
		byte[] Hash = new byte[0];
		byte[] TmpBuf = new byte[0];
		
		TElHMACKeyMaterial KM;
		TElHashFunction HashFunction;
		
		Object[] tmp7;

		try
		{
			Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 48);

			TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag) Tag.GetField(Tag.AddField(true));
			CTag.TElASN1CustomTag$TagId$public$setter$21((byte) 48);

			TElASN1ConstrainedTag CTagId = (TElASN1ConstrainedTag) CTag.GetField(CTag.AddField(true));
			CTagId.TElASN1CustomTag$TagId$public$setter$21((byte) 48);

			TmpBuf = new byte[0];
			SBPKCS7.SaveAlgorithmIdentifier(CTagId, TBufferTypeConst.assign(SBConstants.SB_OID_SHA1), TmpBuf, (byte) 0, true); 

			// The digest OCTET STRING is added now so it sits right after the algorithm
			// identifier, but its content is set only at the end, once the HMAC over Buffer
			// exists.
			TElASN1SimpleTag STag = (TElASN1SimpleTag) CTag.GetField(CTag.AddField(false));
			STag.TElASN1CustomTag$TagId$public$setter$21((byte) 4);

			// One salt of 20 fresh bytes is both written out and fed to key derivation, so a
			// reader can rebuild the same key.
			Salt = FRandom.Generate(20); 

			TElASN1SimpleTag STag2 = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
			STag2.TElASN1CustomTag$TagId$public$setter$21((byte) 4);
			// Cloned so the tag keeps its own copy when the local Salt is reset in the finally
			// block.
			STag2.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(Salt));
			STag2 = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
			STag2.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
			// The written count must equal the one passed to DeriveKeyFromPassword below, or the
			// stored MAC cannot be recomputed.
			STag2.SBASN1Tree$$102SetContent$public(SBPKCS12.IntToBuf(FIterations));

			// The derived HMAC key is 20 bytes long.
			Key = DeriveKeyFromPassword(FPassword, Salt, (byte) 3, 28929, FIterations, 20, false);
			KM = new TElHMACKeyMaterial(null); 
			KM.SetKey(Key); 

			HashFunction = new TElHashFunction(29441, KM); 
			// A null Buffer is MACed as empty input.
			HashFunction.Update(Buffer, 0, Buffer != null ? Buffer.length : 0); 
			Hash = HashFunction.Finish(); 

			// The one-element box lets FreeAndNil clear the reference; the cleared value is read
			// back into the local.
			tmp7 = new Object[1];
			tmp7[0] = HashFunction;
			SBUtils.FreeAndNil(tmp7);
			HashFunction = (TElHashFunction) tmp7[0];

			tmp7 = new Object[1];
			tmp7[0] = KM;
			SBUtils.FreeAndNil(tmp7);
			KM = (TElHMACKeyMaterial) tmp7[0];

			STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(Hash));

			return 0;
		}
		finally
		{
			// Runs on every exit path, including exceptions, and drops the local references.
			Salt = new byte[0];
			Key = new byte[0];
			Hash = new byte[0];  
			TmpBuf = new byte[0];		  
		}
	}

	/**
	 * Builds SEQUENCE { INTEGER 0, P, Q, G, Y, X } from a DER INTEGER X and the certificate's DSS
	 * parameters; false when the certificate algorithm id is not 4, X is not one lone INTEGER, or
	 * any parameter is empty.
	 */
	protected final boolean ComposeDSAPrivateKey(byte[] X, TElX509Certificate Certificate, byte[][] OutBuffer, int[] OutSize)
	{
		byte[] P;
		byte[] Q;
		byte[] G;
		byte[] Y;
		byte[] PK;

		P = new byte[0];
		Q = new byte[0];
		G = new byte[0];
		Y = new byte[0];
		PK = new byte[0];

		int PSize;
		int QSize;
		int GSize;
		int YSize;

		TElASN1ConstrainedTag tag;
		TElASN1SimpleTag STag;

		boolean result;

		try
		{
			result = false;
			if (Certificate.GetPublicKeyAlgorithm() != 4) {
				return false;
			}

			tag = new TElASN1ConstrainedTag();
			try
			{
				// X must hold exactly one primitive INTEGER (tag 2); its content is copied, and
				// the parse tag is freed by the finally block even on the early return.
				tag.LoadFromBuffer(X);
				if (tag.SBASN1Tree$$157GetCount$public() == 1 && 
						!tag.GetField(0).SBASN1Tree$$32GetConstrained$public() && (tag.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 2) { 


					PK = SBUtils.CloneBuffer(((TElASN1SimpleTag) tag.GetField(0)).SBASN1Tree$$101GetContent$public()); 

				}
				else
					return result;
			}
			finally
			{
				tag.Free();
			}

			// First GetDSSParams call passes empty buffers only to learn the four sizes.
			PSize = 0;
			QSize = 0;
			GSize = 0;
			YSize = 0;

			P = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[PSize], false, true);
			Q = (byte[]) system.fpc_setlength_dynarr_generic(Q, new byte[QSize], false, true);
			G = (byte[]) system.fpc_setlength_dynarr_generic(G, new byte[GSize], false, true);
			Y = (byte[]) system.fpc_setlength_dynarr_generic(Y, new byte[YSize], false, true);

			byte[][] pOut = new byte[1][];
			system.fpc_initialize_array_dynarr(pOut, 0);
			pOut[0] = P;
			int[] pOutSize = new int[1];
			pOutSize[0] = PSize;

			byte[][] qOut = new byte[1][];
			system.fpc_initialize_array_dynarr(qOut, 0);
			qOut[0] = Q;
			int[] qOutSize = new int[1];
			qOutSize[0] = QSize;

			byte[][] gOut = new byte[1][];
			system.fpc_initialize_array_dynarr(gOut, 0);
			gOut[0] = G;
			int[] gOutSize = new int[1];
			gOutSize[0] = GSize;

			byte[][] yOut = new byte[1][];
			system.fpc_initialize_array_dynarr(yOut, 0);
			yOut[0] = Y;
			int[] yOutSize = new int[1];
			yOutSize[0] = YSize;

			Certificate.GetDSSParams(pOut, pOutSize, qOut, qOutSize, gOut, gOutSize, yOut, yOutSize);

			P = pOut[0];
			PSize = pOutSize[0];

			Q = qOut[0];
			QSize = qOutSize[0];

			G = gOut[0];
			GSize = gOutSize[0];

			Y = yOut[0];
			YSize = yOutSize[0];

			// If any parameter size is zero, result stays false and OutBuffer/OutSize are left as
			// passed.
			if (PSize > 0 && QSize > 0 && GSize > 0 && YSize > 0) {

				// Buffers are sized from the first call, filled by the second, then trimmed to the
				// sizes that call reports.
				P = (byte[]) system.fpc_setlength_dynarr_generic(P, new byte[PSize], false, true);
				Q = (byte[]) system.fpc_setlength_dynarr_generic(Q, new byte[QSize], false, true);
				G = (byte[]) system.fpc_setlength_dynarr_generic(G, new byte[GSize], false, true);
				Y = (byte[]) system.fpc_setlength_dynarr_generic(Y, new byte[YSize], false, true);

				byte[][] pOut2 = new byte[1][];
				system.fpc_initialize_array_dynarr(pOut2, 0);
				pOut2[0] = P;
				int[] pOutSize2 = new int[1];
				pOutSize2[0] = PSize;

				byte[][] qOut2 = new byte[1][];
				system.fpc_initialize_array_dynarr(qOut2, 0);
				qOut2[0] = Q;
				int[] qOutSize2 = new int[1];
				qOutSize2[0] = QSize;

				byte[][] gOut2 = new byte[1][];
				system.fpc_initialize_array_dynarr(gOut2, 0);
				gOut2[0] = G;
				int[] gOutSize2 = new int[1];
				gOutSize2[0] = GSize;

				byte[][] yOut2 = new byte[1][];
				system.fpc_initialize_array_dynarr(yOut2, 0);
				yOut2[0] = Y;
				int[] yOutSize2 = new int[1];
				yOutSize2[0] = YSize;

				Certificate.GetDSSParams(pOut2, pOutSize2, qOut2, qOutSize2, gOut2, gOutSize2, yOut2, yOutSize2);
				P = pOut2[0];
				PSize = pOutSize2[0];

				Q = qOut2[0];
				QSize = qOutSize2[0];

				G = gOut2[0];
				GSize = gOutSize2[0];

				Y = yOut2[0];
				YSize = yOutSize2[0];

				P = (byte[]) system.fpc_setlength_dynarr_generic(P, new byte[PSize], false, true);
				Q = (byte[]) system.fpc_setlength_dynarr_generic(Q, new byte[QSize], false, true);
				G = (byte[]) system.fpc_setlength_dynarr_generic(G, new byte[GSize], false, true);
				Y = (byte[]) system.fpc_setlength_dynarr_generic(Y, new byte[YSize], false, true);

				tag = new TElASN1ConstrainedTag();

				tag.TElASN1CustomTag$TagId$public$setter$21((byte) 48);

				STag = (TElASN1SimpleTag) tag.GetField(tag.AddField(false));
				STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
				// A leading INTEGER 0 comes first, so the field order is 0, P, Q, G, Y, X.
				STag.SBASN1Tree$$102SetContent$public(SBUtils.GetByteArrayFromByte((byte) 0));

				STag = (TElASN1SimpleTag)tag.GetField(tag.AddField(false));
				STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
				// DER INTEGERs are two's complement, so a first byte of 0x80 or more would read as
				// negative. Example: 128 bytes starting 0x9A become 129 bytes starting 0x00 0x9A.
				if ((P[0] & 0xFF) >= 128) {

					P = (byte[]) system.fpc_setlength_dynarr_generic(P, new byte[(P != null ? P.length : 0) + 1], false, true);
					SBUtils.Move(P, 0, P, 1, (P != null ? P.length : 0) - 1);
					P[0] = 0;
				}

				STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(P));

				STag = (TElASN1SimpleTag) tag.GetField(tag.AddField(false));
				STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
				if ((Q[0] & 0xFF) >= 128) {

					Q = (byte[]) system.fpc_setlength_dynarr_generic(Q, new byte[(Q != null ? Q.length : 0) + 1], false, true);
					SBUtils.Move(Q, 0, Q, 1, (Q != null ? Q.length : 0) - 1);
					Q[0] = 0;
				}

				STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(Q));

				STag = (TElASN1SimpleTag) tag.GetField(tag.AddField(false));
				STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
				if ((G[0] & 0xFF) >= 128) {

					G = (byte[]) system.fpc_setlength_dynarr_generic(G, new byte[(G != null ? G.length : 0) + 1], false, true);
					SBUtils.Move(G, 0, G, 1, (G != null ? G.length : 0) - 1);
					G[0] = 0;
				}

				STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(G));

				STag = (TElASN1SimpleTag) tag.GetField(tag.AddField(false));
				STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
				if ((Y[0] & 0xFF) >= 128) {

					Y = (byte[]) system.fpc_setlength_dynarr_generic(Y, new byte[(Y != null ? Y.length : 0) + 1], false, true);
					SBUtils.Move(Y, 0, Y, 1, (Y != null ? Y.length : 0) - 1);
					Y[0] = 0;
				}

				STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(Y));

				STag = (TElASN1SimpleTag) tag.GetField(tag.AddField(false));
				STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);

				if ((PK[0] & 0xFF) >= 128) {

					PK = (byte[]) system.fpc_setlength_dynarr_generic(PK, new byte[(PK != null ? PK.length : 0) + 1], false, true);
					SBUtils.Move(PK, 0, PK, 1, (PK != null ? PK.length : 0) - 1);
					PK[0] = 0;
				}

				STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(PK));

				byte[][] tagSaveBox = new byte[1][];
				system.fpc_initialize_array_dynarr(tagSaveBox, 0);
				tagSaveBox[0] = OutBuffer[0];
				int[] tagSizeSaveBox = new int[1];
				tagSizeSaveBox[0] = OutSize[0];
				// The caller's buffer and size go in boxed; result is whatever SaveToBuffer
				// reports, and the boxes are copied back either way.
				result = tag.SaveToBuffer(tagSaveBox, tagSizeSaveBox);
				OutBuffer[0] = tagSaveBox[0];
				OutSize[0] = tagSizeSaveBox[0];

				tag.Free();
			}

			return result;
		}
		finally
		{
			P = new byte[0];
			Q = new byte[0];
			G = new byte[0];
			Y = new byte[0];
			PK = new byte[0];
		}
	}

	/**
	 * Splits a DSA key blob into PrivateKey, a lone DER INTEGER X, and Params, SEQUENCE { P, Q, G
	 * }. Y is decoded but never written. True only when decoding and both saves succeed.
	 */
	protected final boolean DecomposeDSAPrivateKey(byte[] KeyBlob, byte[][] PrivateKey, int[] PrivateKeySize, byte[][] Params, int[] ParamsSize)
	{
		byte[] P;
		byte[] Q;
		byte[] G;
		byte[] Y;
		byte[] X;
		
		int PSize;
		int QSize;
		int GSize;
		int YSize;
		int XSize;
		
		boolean result;
		
		TElASN1ConstrainedTag Tag;
		TElASN1SimpleTag STag;
		
		P = new byte[0];
		Q = new byte[0];
		G = new byte[0];
		Y = new byte[0];
		X = new byte[0];
		
		try
		{
			PSize = 0;
			QSize = 0;
			GSize = 0;
			YSize = 0;
			XSize = 0;
			
			// Zero-length buffers for the sizing pass of DecodePrivateKey.
			P = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[PSize], false, true);
			Q = (byte[]) system.fpc_setlength_dynarr_generic(Q, new byte[QSize], false, true);
			G = (byte[]) system.fpc_setlength_dynarr_generic(G, new byte[GSize], false, true);
			Y = (byte[]) system.fpc_setlength_dynarr_generic(Y, new byte[YSize], false, true);
			X = (byte[]) system.fpc_setlength_dynarr_generic(X, new byte[XSize], false, true);

			byte[][] pOut = new byte[1][];
			system.fpc_initialize_array_dynarr(pOut, 0);
			pOut[0] = P;
			int[] pOutSize = new int[1];
			pOutSize[0] = PSize;

			byte[][] qOut = new byte[1][];
			system.fpc_initialize_array_dynarr(qOut, 0);
			qOut[0] = Q;
			int[] qOutSize = new int[1];
			qOutSize[0] = QSize;

			byte[][] gOut = new byte[1][];
			system.fpc_initialize_array_dynarr(gOut, 0);
			gOut[0] = G;
			int[] gOutSize = new int[1];
			gOutSize[0] = GSize;

			byte[][] yOut = new byte[1][];
			system.fpc_initialize_array_dynarr(yOut, 0);
			yOut[0] = Y;
			int[] yOutSize = new int[1];
			yOutSize[0] = YSize;

			byte[][] xOut = new byte[1][];
			system.fpc_initialize_array_dynarr(xOut, 0);
			xOut[0] = X;
			int[] xOutSize = new int[1];
			xOutSize[0] = XSize;

			SBDSA.DecodePrivateKey(KeyBlob, pOut, pOutSize, qOut, qOutSize, gOut, gOutSize, yOut, yOutSize, xOut, xOutSize);

			P = pOut[0];
			PSize = pOutSize[0];

			Q = qOut[0];
			QSize = qOutSize[0];

			G = gOut[0];
			GSize = gOutSize[0];

			Y = yOut[0];
			YSize = yOutSize[0];

			X = xOut[0];
			XSize = xOutSize[0];
			// All five sizes must be non-zero, otherwise result is false and neither output is
			// touched.
			if (PSize > 0 && QSize > 0 && GSize > 0 && XSize > 0 && YSize > 0) {

				P = (byte[]) system.fpc_setlength_dynarr_generic(P, new byte[PSize], false, true);
				Q = (byte[]) system.fpc_setlength_dynarr_generic(Q, new byte[QSize], false, true);
				G = (byte[]) system.fpc_setlength_dynarr_generic(G, new byte[GSize], false, true);
				Y = (byte[]) system.fpc_setlength_dynarr_generic(Y, new byte[YSize], false, true);
				X = (byte[]) system.fpc_setlength_dynarr_generic(X, new byte[XSize], false, true);

				byte[][] pOut2 = new byte[1][];
				system.fpc_initialize_array_dynarr(pOut2, 0);
				pOut2[0] = P;
				int[] pOutSize2 = new int[1];
				pOutSize2[0] = PSize;

				byte[][] qOut2 = new byte[1][];
				system.fpc_initialize_array_dynarr(qOut2, 0);
				qOut2[0] = Q;
				int[] qOutSize2 = new int[1];
				qOutSize2[0] = QSize;

				byte[][] gOut2 = new byte[1][];
				system.fpc_initialize_array_dynarr(gOut2, 0);
				gOut2[0] = G;
				int[] gOutSize2 = new int[1];
				gOutSize2[0] = GSize;

				byte[][] yOut2 = new byte[1][];
				system.fpc_initialize_array_dynarr(yOut2, 0);
				yOut2[0] = Y;
				int[] yOutSize2 = new int[1];
				yOutSize2[0] = YSize;

				byte[][] xOut2 = new byte[1][];
				system.fpc_initialize_array_dynarr(xOut2, 0);
				xOut2[0] = X;
				int[] xOutSize2 = new int[1];
				xOutSize2[0] = XSize;

				boolean decodeCall = SBDSA.DecodePrivateKey(KeyBlob, pOut2, pOutSize2, qOut2, qOutSize2, gOut2, gOutSize2, yOut2, yOutSize2, xOut2, xOutSize2);

				P = pOut2[0];
				PSize = pOutSize2[0];

				Q = qOut2[0];
				QSize = qOutSize2[0];

				G = gOut2[0];
				GSize = gOutSize2[0];

				Y = yOut2[0];
				YSize = yOutSize2[0];

				X = xOut2[0];
				XSize = xOutSize2[0];

				// Only the second, filling decode decides whether anything is encoded.
				result = decodeCall;
				if (result) {

					P = (byte[]) system.fpc_setlength_dynarr_generic(P, new byte[PSize], false, true);
					Q = (byte[]) system.fpc_setlength_dynarr_generic(Q, new byte[QSize], false, true);
					G = (byte[]) system.fpc_setlength_dynarr_generic(G, new byte[GSize], false, true);
					Y = (byte[]) system.fpc_setlength_dynarr_generic(Y, new byte[YSize], false, true);
					X = (byte[]) system.fpc_setlength_dynarr_generic(X, new byte[XSize], false, true);

					Tag = new TElASN1ConstrainedTag();
					try
					{
						Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 48);

						STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
						STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
						// Same sign padding as for DER INTEGERs above: a high first byte gets a
						// 0x00 prepended.
						if ((P[0] & 0xFF) >= 128) {

							P = (byte[]) system.fpc_setlength_dynarr_generic(P, new byte[(P != null ? P.length : 0) + 1], false, true);
							SBUtils.Move(P, 0, P, 1, (P != null ? P.length : 0) - 1);
							P[0] = 0;
						}

						STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(P));

						STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
						STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
						if ((Q[0] & 0xFF) >= 128) {

							Q = (byte[]) system.fpc_setlength_dynarr_generic(Q, new byte[(Q != null ? Q.length : 0) + 1], false, true);
							SBUtils.Move(Q, 0, Q, 1, (Q != null ? Q.length : 0) - 1);
							Q[0] = 0;
						}

						STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(Q));

						STag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
						STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
						if ((G[0] & 0xFF) >= 128) {

							G = (byte[]) system.fpc_setlength_dynarr_generic(G, new byte[(G != null ? G.length : 0) + 1], false, true);
							SBUtils.Move(G, 0, G, 1, (G != null ? G.length : 0) - 1);
							G[0] = 0;
						}

						STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(G));

						// X goes into a standalone INTEGER that is never added to Tag, so it is
						// saved and freed on its own.
						STag = new TElASN1SimpleTag();
						try
						{
							STag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
							if ((X[0] & 0xFF) >= 128) {

								X = (byte[]) system.fpc_setlength_dynarr_generic(X, new byte[(X != null ? X.length : 0) + 1], false, true);
								SBUtils.Move(X, 0, X, 1, (X != null ? X.length : 0) - 1);
								X[0] = 0;
							}

							STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(X));

							byte[][] tagSaveOut = new byte[1][];
							system.fpc_initialize_array_dynarr(tagSaveOut, 0);
							tagSaveOut[0] = Params[0];
							int[] tagSaveOutSize = new int[1];
							tagSaveOutSize[0] = ParamsSize[0];
							// Params is saved before PrivateKey, and PrivateKey is saved even if
							// the Params save failed; outputs may be partly written when false is
							// returned.
							result = Tag.SaveToBuffer(tagSaveOut, tagSaveOutSize);
							Params[0] = tagSaveOut[0];
							ParamsSize[0] = tagSaveOutSize[0];

							byte[][] stagSaveOut = new byte[1][];
							system.fpc_initialize_array_dynarr(stagSaveOut, 0);
							stagSaveOut[0] = PrivateKey[0];
							int[] stagSaveOutSize = new int[1];
							stagSaveOutSize[0] = PrivateKeySize[0];

							decodeCall = STag.SaveToBuffer(stagSaveOut, stagSaveOutSize);

							PrivateKey[0] = stagSaveOut[0];
							PrivateKeySize[0] = stagSaveOutSize[0];

							// True only when both SaveToBuffer calls succeeded.
							if (!decodeCall  || (result == false)) {
								result = false;
							}
							else
							{
								result = true;
							}
						}
						finally
						{
							STag.Free();
						}
					}
					finally
					{
						Tag.Free();
					}
				}
			}
			else
			{
				result = false;
			}

			return result;
		}
		finally
		{
			P = new byte[0];
			Q = new byte[0];
			G = new byte[0];
			Y = new byte[0];
			X = new byte[0];
		}
	}

    public final String GetPassword() {
        String result = "";
        result = FPassword;
        return result;
    }

    public final void SetPassword(String Value) {
        FPassword = Value;
    }

    public TElPKCS12Message() {
        super();
        byte[] Buf = new byte[0];
        // A 16-byte seed laid out as bytes 0..3 tick count, 4..11 current time, 12..15 tick count
        // again.
        Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[16 - (0)], false, true);
        FPrivateKeys = new ArrayList();
        FPrivateKeyParams = new ArrayList();
        FPrivateKeyAlgorithms = new ArrayList();
        FCertificates = new TElMemoryCertStorage((null));
        FCRLs = new TElMemoryCRLStorage();
        FRandom = new TElRandom();
        // seed the generator from the tick count and the current time
        int A32 = ((int)SBUtils.GetTickCount());
        long A64 = SBUtils.Now().getTime();
        SBUtils.Move(SBUtils.GetBytes32(A32),0,Buf,0,4);
        SBUtils.Move(SBUtils.GetBytes64(A64),0,Buf,4,8);
        SBUtils.Move(SBUtils.GetBytes32(A32),0,Buf,12,4);
        FRandom.Randomize(Buf);
        FUseEmptyPasswordWorkaround = true;
        FCertEncryptionAlgorithm = 29189;
        FCRLEncryptionAlgorithm = 29189;
        FKeyEncryptionAlgorithm = 29187;
        FIterations = 2048;
        // The provider manager is only referenced here; Destroy does not free it.
        FCryptoProviderManager = null;
    }

    @Override
    public void Destroy() {
        // Each owned member is freed and then set to null through a one-element array. After
        // Destroy the message must not be used.
        Object[] tempVar = new Object[1];
        tempVar[0] = FCertificates;
        SBUtils.FreeAndNil(tempVar);
        FCertificates = (TElMemoryCertStorage)(tempVar[0]);
        Object[] tempVar1 = new Object[1];
        tempVar1[0] = FCRLs;
        SBUtils.FreeAndNil(tempVar1);
        FCRLs = (TElMemoryCRLStorage)(tempVar1[0]);
        Object[] tempVar2 = new Object[1];
        tempVar2[0] = FPrivateKeys;
        SBUtils.FreeAndNil(tempVar2);
        FPrivateKeys = (ArrayList)(tempVar2[0]);
        Object[] tempVar3 = new Object[1];
        tempVar3[0] = FPrivateKeyParams;
        SBUtils.FreeAndNil(tempVar3);
        FPrivateKeyParams = (ArrayList)(tempVar3[0]);
        Object[] tempVar4 = new Object[1];
        tempVar4[0] = FPrivateKeyAlgorithms;
        SBUtils.FreeAndNil(tempVar4);
        FPrivateKeyAlgorithms = (ArrayList)(tempVar4[0]);
        Object[] tempVar5 = new Object[1];
        tempVar5[0] = FRandom;
        SBUtils.FreeAndNil(tempVar5);
        FRandom = (TElRandom)(tempVar5[0]);
        super.Destroy();
    }

    /**
     * Parses a PKCS #12 buffer into certificates, CRLs and keys. Returns 0 on success and a
     * nonzero code from the first check that fails.
     */
    public final int LoadFromBuffer(byte[] Buffer) {
        int result = 0;
        byte[] Bytes = new byte[0];
        byte[] DSAKey = new byte[0];
        byte[] ContentType = new byte[0];
        SBUtils.CheckLicenseKey();

        try
        {
            // Previous contents are dropped before parsing starts, so they are lost even when the
            // new buffer is rejected.
            while (FCertificates.GetCount() > 0)
            {
                FCertificates.Remove(0);
            }

            FCRLs.Clear();
            FPrivateKeys.clear();
            FPrivateKeyParams.clear();
            FPrivateKeyAlgorithms.clear();
            TElASN1ConstrainedTag Msg = new TElASN1ConstrainedTag();

            int BlobLen = Msg.LoadFromBufferSingle(Buffer);
            // A return value of -1 means the buffer is not a readable ASN.1 element (code 7937).
            if (BlobLen != -1)
            {
                // There must be exactly one top-level element; trailing elements give code 7938.
                if (Msg.SBASN1Tree$$157GetCount$public() == 1)
                {
                    // The outer element must be a constructed SEQUENCE.
                    if (!Msg.GetField(0).SBASN1Tree$$32GetConstrained$public() || (Msg.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 48)
                    {
                        result = 7939;
                    }
                    else
                    {
                        TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag)(Msg.GetField(0));
                        // Two or three fields are accepted: the version, the authenticated safe
                        // and an optional MAC block.
                        if (CTag.SBASN1Tree$$157GetCount$public() <= 3 && CTag.SBASN1Tree$$157GetCount$public() >= 2)
                        {
                            if (!CTag.GetField(0).SBASN1Tree$$32GetConstrained$public() && (CTag.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xff) == 2)
                            {
                                TElASN1SimpleTag STag = (TElASN1SimpleTag)(CTag.GetField(0));
                                // The version must be the single byte 3; any other value gives
                                // code 7940.
                                if (!SBUtils.CompareContent(STag.SBASN1Tree$$101GetContent$public(), SBUtils.BufferTypeOfChar((byte)3)))
                                {
                                    result = 7940;
                                }
                                else
                                {
                                    if (!CTag.GetField(1).SBASN1Tree$$32GetConstrained$public() || (CTag.GetField(1).TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 48)
                                    {
                                        result = 7939;
                                    }
                                    else
                                    {
                                        int Size = 0;
                                        Bytes = (byte[])system.fpc_setlength_dynarr_generic(Bytes, new byte[Size - (0)], false, true);
                                        // first call only queries the required content size
                                        TElASN1ConstrainedTag tag1 = (TElASN1ConstrainedTag)(CTag.GetField(1));
                                        byte[][] contentRef = new byte[1][];
                                        system.fpc_initialize_array_dynarr(contentRef, 0);
                                        contentRef[0] = Bytes;
                                        int[] sizeRef = new int[1];
                                        sizeRef[0] = Size;
                                        byte[][] typeRef = new byte[1][];
                                        system.fpc_initialize_array_dynarr(typeRef, 0);
                                        typeRef[0] = ContentType;
                                        SBPKCS7.ProcessContentInfo(tag1, contentRef, sizeRef, typeRef);
                                        Bytes = contentRef[0];
                                        Size = sizeRef[0];
                                        ContentType = typeRef[0];
                                        // The buffer is sized to the length reported by the first
                                        // call, and the second call then fills it.
                                        Bytes = (byte[])system.fpc_setlength_dynarr_generic(Bytes, new byte[Size - (0)], false, true);
                                        TElASN1ConstrainedTag tag2 = (TElASN1ConstrainedTag)(CTag.GetField(1));
                                        byte[][] contentRef1 = new byte[1][];
                                        system.fpc_initialize_array_dynarr(contentRef1, 0);
                                        contentRef1[0] = Bytes;
                                        int[] sizeRef1 = new int[1];
                                        sizeRef1[0] = Size;
                                        byte[][] typeRef1 = new byte[1][];
                                        system.fpc_initialize_array_dynarr(typeRef1, 0);
                                        typeRef1[0] = ContentType;
                                        boolean tempVar = SBPKCS7.ProcessContentInfo(tag2, contentRef1, sizeRef1, typeRef1);
                                        Bytes = contentRef1[0];
                                        Size = sizeRef1[0];
                                        ContentType = typeRef1[0];
                                        // A parse failure and an unexpected content type give the
                                        // same code, 7941.
                                        if (!tempVar)
                                            result = 7941;
                                        else
                                        {
                                            // Only plain data content is accepted here; any other
                                            // content type is rejected.
                                            if (!SBUtils.CompareContent(ContentType, TBufferTypeConst.assign(SBConstants.SB_OID_PKCS7_DATA)))
                                            {
                                                result = 7941;
                                            }
                                            else
                                            {
                                                // Trims the buffer to the length actually written by
                                                // the second call.
                                                Bytes = (byte[])system.fpc_setlength_dynarr_generic(Bytes, new byte[Size - (0)], false, true);
                                                result = ProcessAuthenticatedSafe(Bytes);
                                                if (result == 0)
                                                {
                                                    // The MAC is checked only when the third field is
                                                    // present. A two-field message is loaded without any
                                                    // MAC check.
                                                    if (CTag.SBASN1Tree$$157GetCount$public() == 3)
                                                    {
                                                        if (!CTag.GetField(2).SBASN1Tree$$32GetConstrained$public())
                                                        {
                                                            result = 7939;
                                                        }
                                                        else
                                                        {
                                                            // The MAC is verified over the authenticated safe
                                                            // bytes extracted above.
                                                            result = ProcessMACData((TElASN1ConstrainedTag)(CTag.GetField(2)), Bytes);
                                                        }
                                                    }
                                                    // Any failure returns at once, so no keys are
                                                    // attached to certificates.
                                                    if (result != 0)
                                                        return result;
                                                }
                                                else
                                                    return result;
                                                // attach each certificate to the first private key that matches it
                                                int Index = FCertificates.GetCount() - 1;
                                                int i = 0;
                                                // The decrements followed by do-while emulate
                                                // inclusive for-loops over 0..Count-1. An empty list
                                                // skips its loop entirely.
                                                if (Index >= i)
                                                {
                                                    i--;
                                                    do
                                                    {
                                                        i++;
                                                        int j = FPrivateKeys.GetCount() - 1;
                                                        int k = 0;
                                                        if (j >= k)
                                                        {
                                                            k--;
                                                            do
                                                            {
                                                                k++;
                                                                // The first matching key wins. Keys are never
                                                                // removed, so one key may be attached to several
                                                                // certificates.
                                                                boolean	tempVar1 = KeyCorresponds(FCertificates.GetCertificates(i), (byte[])FPrivateKeys.GetElementByIndex(k));
                                                                if (tempVar1)
                                                                {
                                                                    FCertificates.GetCertificates(i).LoadKeyFromBuffer((byte[])FPrivateKeys.GetElementByIndex(k));
                                                                    break;
                                                                }
                                                                else
                                                                    if (!tempVar1 && FCertificates.GetCertificates(i).GetPublicKeyAlgorithm() == 4)
                                                                    {
                                                                        // DSA keys hold only X; compose the full key, first querying its size
                                                                        Size = 0;
                                                                        // The first ComposeDSAPrivateKey call is only used
                                                                        // for the size it reports; its boolean result is
                                                                        // ignored.
                                                                        DSAKey = (byte[])system.fpc_setlength_dynarr_generic(DSAKey, new byte[Size - (0)], false, true);
                                                                        byte[] tempVar2 = (byte[])FPrivateKeys.GetElementByIndex(k);
                                                                        TElX509Certificate tempVar3 = FCertificates.GetCertificates(i);
                                                                        byte[][] keyRef = new byte[1][];
                                                                        system.fpc_initialize_array_dynarr(keyRef, 0);
                                                                        keyRef[0] = DSAKey;
                                                                        int[] keySizeRef = new int[1];
                                                                        keySizeRef[0] = Size;
                                                                        ComposeDSAPrivateKey(tempVar2, tempVar3, keyRef, keySizeRef);
                                                                        DSAKey = keyRef[0];
                                                                        Size = keySizeRef[0];
                                                                        DSAKey = (byte[])system.fpc_setlength_dynarr_generic(DSAKey, new byte[Size - (0)], false, true);
                                                                        byte[] tempVar7 = (byte[])FPrivateKeys.GetElementByIndex(k);
                                                                        TElX509Certificate tempVar8 = FCertificates.GetCertificates(i);
                                                                        byte[][] keyRef1 = new byte[1][];
                                                                        system.fpc_initialize_array_dynarr(keyRef1, 0);
                                                                        keyRef1[0] = DSAKey;
                                                                        int[] keySizeRef1 = new int[1];
                                                                        keySizeRef1[0] = Size;
                                                                        boolean	tempVar12 = ComposeDSAPrivateKey(tempVar7, tempVar8, keyRef1, keySizeRef1);
                                                                        DSAKey = keyRef1[0];
                                                                        Size = keySizeRef1[0];
                                                                        if (tempVar12)
                                                                        {
                                                                            // Trims to the composed length before loading it
                                                                            // into the certificate.
                                                                            DSAKey = (byte[])system.fpc_setlength_dynarr_generic(DSAKey, new byte[Size - (0)], false, true);
                                                                            FCertificates.GetCertificates(i).LoadKeyFromBuffer(DSAKey);
                                                                            break;
                                                                        }
                                                                    }
                                                            }
                                                            while (!(j <= k));
                                                        }
                                                    }
                                                    while (!(Index <= i));
                                                }
                                                // Reached only when everything succeeded, so this
                                                // returns 0.
                                                return result;
                                            }
                                        }
                                    }
                                }
                            }
                            else
                                result = 7939;
                        }
                        else
                            result = 7939;
                    }
                }
                else
                    result = 7938;
            }
            else
                result = 7937;

        }
        finally
        {
            // The local arrays are reset on every exit path, including the early returns; the
            // result is unaffected.
            Bytes = new byte[0];
            DSAKey = new byte[0];
            ContentType = new byte[0];
        }

        return result;
    }

    /**
     * Allocates an output buffer of the right size. The first pass runs with a null buffer to
     * learn the length, and the second pass writes into it.
     */
    public final int SaveToBuffer(byte[][] Buffer) {
        int result = 0;
        // An empty buffer makes the sized overload estimate instead of write.
        Buffer[0] = (null);
        int Size = 0;
        // first call with an empty buffer only estimates the size
        byte[][] tempVar = new byte[1][];
        system.fpc_initialize_array_dynarr(tempVar, 0);
        tempVar[0] = Buffer[0];
        int[] sizeRef = new int[1];
        sizeRef[0] = Size;
        result = SaveToBuffer(tempVar, sizeRef);
        Buffer[0] = tempVar[0];
        Size = sizeRef[0];
        // 7956 means the buffer was too small and Size now holds the length required. Any other
        // result is returned unchanged without a second pass.
        if (result == 7956)
        {
            Buffer[0] = (byte[])system.fpc_setlength_dynarr_generic(Buffer[0], new byte[Size - (0)], false, true);
            byte[][] tempVar1 = new byte[1][];
            system.fpc_initialize_array_dynarr(tempVar1, 0);
            tempVar1[0] = Buffer[0];
            int[] sizeRef1 = new int[1];
            sizeRef1[0] = Size;
            result = SaveToBuffer(tempVar1, sizeRef1);
            Buffer[0] = tempVar1[0];
            Size = sizeRef1[0];
            // Trims the buffer to the byte count the second pass reports.
            Buffer[0] = (byte[])system.fpc_setlength_dynarr_generic(Buffer[0], new byte[Size - (0)], false, true);
        }
        return result;
    }

    /**
     * Writes the message into Buffer[0]. Returns 7956 when it does not fit, and Size[0] then
     * carries the length that Msg.SaveToBuffer reported.
     */
    public final int SaveToBuffer(byte[][] Buffer, int[] Size) {
        int result = 0;
        byte[] bs = Buffer[0];
        // Estimating mode is chosen whenever the buffer is empty or Size[0] is 0, even if one of
        // the two is nonzero.
        if (((bs != null ? bs.length : 0) == 0) || (Size[0] == 0))
            FEstimatingSize = true;
        else
            FEstimatingSize = false;
        // Reset on every call, so the estimating pass and the writing pass start from the same
        // value.
        FLastKeyId = 0x1000001;

        TElASN1ConstrainedTag Msg = new TElASN1ConstrainedTag();

        try
        {
            // Writes a SEQUENCE of version 3, the authenticated safe and the MAC block. The MAC
            // field is always added, so saved messages always have three fields.
            Msg.TElASN1CustomTag$TagId$public$setter$21((byte)48);
            TElASN1SimpleTag STag = (TElASN1SimpleTag)(Msg.GetField(Msg.AddField(false)));
            STag.SBASN1Tree$$102SetContent$public(SBUtils.GetByteArrayFromByte((byte)3));
            STag.TElASN1CustomTag$TagId$public$setter$21((byte)2);
            TElASN1ConstrainedTag TagAuth = (TElASN1ConstrainedTag)(Msg.GetField(Msg.AddField(true)));
            TElASN1ConstrainedTag TagMAC = (TElASN1ConstrainedTag)(Msg.GetField(Msg.AddField(true)));
            result = SaveAuthenticatedSafe(TagAuth, TagMAC);
            // Msg is still freed by the finally block on this early return.
            if (result != 0)
                return result;
            byte[][] bufferRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufferRef, 0);
            bufferRef[0] = Buffer[0];
            int[] sizeRef = new int[1];
            sizeRef[0] = Size[0];
            boolean saved = Msg.SaveToBuffer(bufferRef, sizeRef);
            Buffer[0] = bufferRef[0];
            Size[0] = sizeRef[0];
            return !saved ? 7956 : 0;
        }
        finally
        {
            Msg.Free();
        }

    }

    /**
     * Convenience form taking a TSBInteger. The written or required length comes back through
     * Size.Value.
     */
    public final int SaveToBuffer(byte[] Buffer, TSBInteger Size) {
        byte[][] tempVar = new byte[1][];
        system.fpc_initialize_array_dynarr(tempVar, 0);
        tempVar[0] = Buffer;
        int[] sizeRef = new int[1];
        sizeRef[0] = Size.Value;
        int r = SaveToBuffer(tempVar, sizeRef);
        Buffer = tempVar[0];
        Size.Value = sizeRef[0];
        return r;
    }

    public final int TElPKCS12Message$Iterations$public$getter$40() {
        int result = 0;
        result = FIterations;
        return result;
    }

    public final void TElPKCS12Message$Iterations$public$setter$41(int value) {
        FIterations = value;
    }

    public final TElMemoryCertStorage TElPKCS12Message$Certificates$public$getter$46() {
        TElMemoryCertStorage result = null;
        result = FCertificates;
        return result;
    }

    public final TElMemoryCRLStorage TElPKCS12Message$CRLs$public$getter$49() {
        TElMemoryCRLStorage result = null;
        result = FCRLs;
        return result;
    }

    public final int TElPKCS12Message$KeyEncryptionAlgorithm$public$getter$52() {
        int result = 0;
        result = FKeyEncryptionAlgorithm;
        return result;
    }

    public final void TElPKCS12Message$KeyEncryptionAlgorithm$public$setter$53(int value) {
        FKeyEncryptionAlgorithm = value;
    }

    public final int TElPKCS12Message$CertEncryptionAlgorithm$public$getter$56() {
        int result = 0;
        result = FCertEncryptionAlgorithm;
        return result;
    }

    public final void TElPKCS12Message$CertEncryptionAlgorithm$public$setter$57(int value) {
        FCertEncryptionAlgorithm = value;
    }

    public final int TElPKCS12Message$CRLEncryptionAlgorithm$public$getter$60() {
        int result = 0;
        result = FCRLEncryptionAlgorithm;
        return result;
    }

    public final void TElPKCS12Message$CRLEncryptionAlgorithm$public$setter$61(int value) {
        FCRLEncryptionAlgorithm = value;
    }

    public final boolean TElPKCS12Message$UseEmptyPasswordWorkaround$public$getter$64() {
        boolean result = false;
        result = FUseEmptyPasswordWorkaround;
        return result;
    }

    public final void TElPKCS12Message$UseEmptyPasswordWorkaround$public$setter$65(boolean value) {
        FUseEmptyPasswordWorkaround = value;
    }

    public final TElCustomCryptoProviderManager TElPKCS12Message$CryptoProviderManager$public$getter$68() {
        TElCustomCryptoProviderManager result = null;
        result = FCryptoProviderManager;
        return result;
    }

    public final void TElPKCS12Message$CryptoProviderManager$public$setter$69(TElCustomCryptoProviderManager value) {
        FCryptoProviderManager = value;
    }

    public final int GetIterations() {
        return TElPKCS12Message$Iterations$public$getter$40();
    }

    public final void SetIterations(int Value) {
        TElPKCS12Message$Iterations$public$setter$41(Value);
    }

    public final TElMemoryCertStorage GetCertificates() {
        return TElPKCS12Message$Certificates$public$getter$46();
    }

    public final TElMemoryCRLStorage GetCRLs() {
        return TElPKCS12Message$CRLs$public$getter$49();
    }

    public final int GetKeyEncryptionAlgorithm() {
        return TElPKCS12Message$KeyEncryptionAlgorithm$public$getter$52();
    }

    public final void SetKeyEncryptionAlgorithm(int Value) {
        TElPKCS12Message$KeyEncryptionAlgorithm$public$setter$53(Value);
    }

    public final int GetCertEncryptionAlgorithm() {
        return TElPKCS12Message$CertEncryptionAlgorithm$public$getter$56();
    }

    public final void SetCertEncryptionAlgorithm(int Value) {
        TElPKCS12Message$CertEncryptionAlgorithm$public$setter$57(Value);
    }

    public final int GetCRLEncryptionAlgorithm() {
        return TElPKCS12Message$CRLEncryptionAlgorithm$public$getter$60();
    }

    public final void SetCRLEncryptionAlgorithm(int Value) {
        TElPKCS12Message$CRLEncryptionAlgorithm$public$setter$61(Value);
    }

    public final boolean GetUseEmptyPasswordWorkaround() {
        return TElPKCS12Message$UseEmptyPasswordWorkaround$public$getter$64();
    }

    public final void SetUseEmptyPasswordWorkaround(boolean Value) {
        TElPKCS12Message$UseEmptyPasswordWorkaround$public$setter$65(Value);
    }

    public final TElCustomCryptoProviderManager GetCryptoProviderManager() {
        return TElPKCS12Message$CryptoProviderManager$public$getter$68();
    }

    public final void SetCryptoProviderManager(TElCustomCryptoProviderManager Value) {
        TElPKCS12Message$CryptoProviderManager$public$setter$69(Value);
    }

    public static void fpc_init_typed_consts_helper() {}

	
	static{
		fpc_init_typed_consts_helper();
	}
}
