package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Parses a PKCS#12 container into keys, certificates and CRLs. Parse methods return 0 on success
 * or a nonzero error code, and stop at the first failure.
 */
public class TElPKCS12Message extends TObject {

	byte[] FDigestAlgorithm;
	byte[] FDigestAlgorithmParams;
	byte[] FDigest;
	ArrayList FPrivateKeys;
	ArrayList FPrivateKeyParams;
	ArrayList FPrivateKeyAlgorithms;
	byte[] FSalt;
	String FPassword;
	boolean FEstimatingSize;
	int FIterations;
	TElMemoryCertStorage FCertificates;
	TElMemoryCRLStorage FCRLs;
	int FKeyEncryptionAlgorithm;
	int FCertEncryptionAlgorithm;
	int FCRLEncryptionAlgorithm;
	TElRandom FRandom;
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
	
	static{
		fpc_init_typed_consts_helper();
	}
}
