package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElMessageVerifier extends TElMessageProcessor
{
	/**
	 * Set to true by VerifySingle when a signer uses signature algorithm 11; Reset leaves it
	 * unchanged, so it stays true for the rest of the object's life once any such signer was seen.
	 */
	boolean FUsePSS;
	/**
	 * External certificate store, searched by FindSignerCertificate when option bit 2 is set and
	 * the only source of recipient certificates for ExtractMACKey. It starts null; InternalVerify
	 * returns 8194 for authenticated data while it is null or empty.
	 */
	TElCustomCertStorage FCertStorage;
	/**
	 * Certificates copied out of the loaded signed data by InternalVerify; emptied by Reset and
	 * searched first by FindSignerCertificate when option bit 1 is set.
	 */
	TElMemoryCertStorage FCertificates;
	/**
	 * Collects the authenticated and unauthenticated attributes copied from each signer, or from
	 * the authenticated data; ExtractValuesFromAttributes reads the signing time from it and Reset
	 * empties it.
	 */
	TElPKCS7Attributes FAttributes;
	/**
	 * Algorithm ID written several times during a run (signature algorithm, then digest algorithm,
	 * or the PSS hash), so after verification it reflects the last signer processed. Reset stores
	 * 32767.
	 */
	int FAlgorithm;
	/**
	 * Algorithm looked up from the MAC algorithm OID of authenticated data; Reset stores 32767.
	 */
	int FMacAlgorithm;
	/**
	 * When true (the default), top-level signers also get their countersignatures and timestamps
	 * checked in VerifySingle.
	 */
	boolean FVerifyCountersignatures;
	/**
	 * When true, the detached input is taken as a ready digest rather than content to be hashed.
	 */
	boolean FInputIsDigest;
	/**
	 * One issuer copy per signer or per recipient, rebuilt by ExtractCertificateIDs and handed to
	 * the OnCertIDs handler.
	 */
	ArrayList FCertIDs; // of TElPKCS7FakedIssuer
	/**
	 * Parallel to FCSAttributes: one entry per countersignature that parsed, holding the
	 * countersigner's issuer copy.
	 */
	ArrayList FCSCertIDs; // of TElPKCS7FakedIssuer
	/**
	 * Parallel to FCSCertIDs: each entry holds both attribute sets of the countersigner at the
	 * same index.
	 */
	ArrayList FCSAttributes; // of TElPKCS7Attributes
	/**
	 * Owns the parsed timestamp objects; ClearTimestamps frees each one before clearing the list.
	 */
	ArrayList FTimestamps; // of TElClientTSPInfo
	/**
	 * One status per parsed countersignature across all signers, in verification order;
	 * VerifySingle grows it per signer and Reset empties it.
	 */
	int[] FCSVerificationResults;
	TSBMessageSignatureType FSignatureType;
	/**
	 * Option bit set; both constructors set 15, which is bits 1, 2, 4 and 8.
	 */
	short FVerificationOptions;
	/**
	 * Handler invoked by ExtractCertificateIDs when its method code is set; the accessors fill it
	 * and hand it out through fpcDeepCopy.
	 */
	TSBCertIDsEvent FOnCertIDs = new TSBCertIDsEvent();
	/**
	 * Initialised from OADate 0 by the constructors and Reset; replaced only when a signing-time
	 * attribute with tag 23 or 24 is found.
	 */
	protected Date FSigningTime;
	
	/**
	 * Scans FAttributes for signing-time attributes that have at least one value and converts the
	 * first value into FSigningTime. A later match overwrites an earlier one, and a value with any
	 * other tag leaves the field as it was.
	 */
	final void ExtractValuesFromAttributes() 
	{
		byte[] /* TByteArray */  Val;
		int TagID;
		
		Val = new byte [0];
		
		// Loop pattern used throughout: the index starts one below zero and is pre-incremented in
		// a do-while, and the enclosing if skips the body for an empty list; for example a count
		// of 0 gives an upper bound of -1, so nothing runs.
		int tmpStep7 = FAttributes.GetCount() - 1;
		int tmpStep8 = 0;
		if (tmpStep7 >= tmpStep8) 
		{
			int I = tmpStep8 - 1;
			do 
			{
				I++;
				if (SBUtils.CompareContent(FAttributes.GetAttribute(I), 
					TBufferTypeConst.assign(SBConstants.SB_OID_SIGNING_TIME)) && 
					(FAttributes.GetValues(I).GetCount() > 0)) 
				{
					Val = (byte[]) FAttributes.GetValues(I).GetElementByIndex(0);
					
					int[] tempVar = new int[1];
					// UnformatAttributeValue strips the tag and length header and returns the tag
					// through the one-slot array; the switch below depends on that tag.
					Val = (byte[] /* TByteArray */ ) SBASN1Tree.UnformatAttributeValue(Val, tempVar);
					TagID = tempVar[0];
					// ASN.1 tag 24 is GeneralizedTime and 23 is UTCTime, each parsed by its own
					// converter.
					switch (TagID) 
					{
						case 24 :  
							FSigningTime = SBUtils.GeneralizedTimeToDateTime(SBUtils.StringOfBytes(Val));
							break;
						case 23 :  
							FSigningTime = SBUtils.UTCTimeToDateTime(SBUtils.StringOfBytes(Val), false);
							break;
						default:
					}
				}
			}
			while (tmpStep7 > I);
		}
	}
	
	/**
	 * Verifies one signer. It finds the signer's certificate, checks that the signature algorithm
	 * fits the key algorithm, hashes the authenticated attributes (or takes Digest as-is when
	 * there are none), verifies the signature by algorithm group, and for top-level signers
	 * optionally checks countersignatures and timestamps. Countersign is true only on the
	 * recursive call for a countersigner, which stops further nesting. Returns 0 when everything
	 * passes, 8194 without a certificate, otherwise the first failing status.
	 */
	protected final int VerifySingle(TElPKCS7Signer Signer , TElPKCS7SignedData Data , 
		byte[] /* TByteArray */  Digest, TElASN1DataSource DataSource, boolean Countersign) 
		throws ClassNotFoundException, InterruptedException
	{
		int Result;
		TElHashFunction HashFunc;
		TSBInteger SaltSize = new TSBInteger();
		TSBInteger MGF = new TSBInteger();
		TSBInteger MGFHash = new TSBInteger();
		TSBInteger Trailer = new TSBInteger();
		TSBInteger Algo = new TSBInteger();
		byte[] /* TByteArray */  IncomingDigest;
		byte[] /* TByteArray */  ActualDigest;
		byte[] /* TByteArray */  Countersignature;
		byte[] /* TByteArray */  Dgst;
		byte[] /* TByteArray */  AttrHash;
		TElPKCS7Signer Info;
		TElPKCS7Attributes Attrs;
		TElPKCS7Issuer Issuer;
		int EncAlg;
		int DigestAlg;
		int CSResult;
		TElASN1ConstrainedTag Tag;
		ArrayList SignerInfos; // of TElPKCS7Signer
		TElX509Certificate Cert;
		
		IncomingDigest = new byte [0];
		ActualDigest = new byte [0];
		Countersignature = new byte [0];
		Dgst = new byte [0];
		AttrHash = new byte [0];
		
		// Zeroes the out-parameters that ReadPSSParams fills for the algorithm-11 path.
		TSBInteger.assign(0).fpcDeepCopy(SaltSize);
		TSBInteger.assign(0).fpcDeepCopy(MGF);
		TSBInteger.assign(0).fpcDeepCopy(MGFHash);
		TSBInteger.assign(0).fpcDeepCopy(Trailer);
		
		HashFunc = null;
		Info = null;
		Attrs = null;
		Issuer = null;
		Tag = null;
		SignerInfos = new ArrayList();
		// Without a certificate no check runs; the else at the bottom returns 8194.
		Cert = FindSignerCertificate(Signer);
		if (Cert != null) 
		{
			// 1. Extracting the digest using public key
			EncAlg = SBConstants.GetSigAlgorithmByOID(Signer.getDigestEncryptionAlgorithm());
			// Holds the signature algorithm only briefly; step 4 replaces it with the digest
			// algorithm.
			FAlgorithm = EncAlg;
			// Accepted pairs of signature algorithm and certificate key algorithm are {0,2,3,7-10}
			// with key 0, 11 with key 0 or 11, 4 or 5 with key 4, 15-21 or 27-32 with key 21, and
			// 26 with key 24; any other pair returns 8200. For example EncAlg 2 with key algorithm
			// 4 fails this test, enters the else-if, and the inner test returns 8200.
			if (((EncAlg == 0) || ((EncAlg >= 2) && (EncAlg <= 3)) || ((EncAlg >= 7) && (EncAlg <= 10))) && 
				(Cert.GetPublicKeyAlgorithm() == 0)) 
			{
				// One-slot array acting as an out-parameter; the decrypted digest ends up in
				// IncomingDigest for the comparison in step 4.
				byte[][]/* of Byte */ tempVar2 = new byte [1][];
				system.fpc_initialize_array_dynarr(tempVar2, 0);
				tempVar2[0] = IncomingDigest;
				if (!DecryptRSAForSigner(Cert, Signer, tempVar2)) 
				{
					IncomingDigest = tempVar2[0];
					return 8204;
				}
				else
					IncomingDigest = tempVar2[0];
			}
			else if (((EncAlg != 11) || ((Cert.GetPublicKeyAlgorithm() != 0) && 
				(Cert.GetPublicKeyAlgorithm() != 11))) && 
				(((EncAlg != 4) && (EncAlg != 5)) || 
				(Cert.GetPublicKeyAlgorithm() != 4))) 
			{
				if ((!(((EncAlg >= 15) && (EncAlg <= 21)) || ((EncAlg >= 27) && (EncAlg <= 32))) || 
					(Cert.GetPublicKeyAlgorithm() != 21)) && 
					((EncAlg != 26) || (Cert.GetPublicKeyAlgorithm() != 24))) 
				{
					return 8200;
				}
			}
			// 2.1. Extracting the digest algorithm ID
			DigestAlg = SBConstants.GetHashAlgorithmByOID(Signer.TElPKCS7Signer$DigestAlgorithm$public$getter$246());
			// When the OID is not found as a hash algorithm and option bit 0x20 is set, it is
			// looked up as a signature algorithm and mapped to that algorithm's hash. DigestAlg
			// can remain 32767 when both lookups fail.
			if (DigestAlg == 32767)
			{
				if ((TElMessageVerifier$VerificationOptions$public$getter$315() & 0x20) == 0x20)
				{
					DigestAlg = SBConstants.GetAlgorithmByOID(Signer.TElPKCS7Signer$DigestAlgorithm$public$getter$246(), false);
					if (DigestAlg != 32767)
						DigestAlg = SBConstants.GetHashAlgorithmBySigAlgorithm(DigestAlg);
				}
			}
			
			// 3. Calculating the digest
			if ((Signer.TElPKCS7Signer$AuthenticatedAttributes$public$getter$262().GetCount() <= 0)) 
			{
				AttrHash = SBUtils.CloneBuffer(Digest);
			}
			else
			{
				try 
				{
					// Any exception while creating the hash function returns 8212 at once.
					HashFunc = new TElHashFunction(DigestAlg, (TElCPParameters) null, FCryptoProviderManager, 
						(TElCustomCryptoProvider) null);
				}
				catch (java.lang.Throwable e)
				{
					return 8212;
				}
				try
				{
					byte[] /* TByteArray */ tempVar3 = Signer.GetAuthenticatedAttributesPlainPublic();
					HashFunc.Update(tempVar3, 0, (tempVar3 != null) ? (tempVar3.length) : (0));
					AttrHash = HashFunc.Finish();
				}
				finally
				{
					// FreeAndNil works through a one-slot array, and the local is reassigned from
					// that slot afterwards; the same pattern frees every object in this class.
					Object []tempVar = new Object[1];
					tempVar[0] = HashFunc;
					SBUtils.FreeAndNil(tempVar);
					HashFunc = (TElHashFunction) tempVar[0];
				}
			}
			
			// 4. Comparing the digests
			ActualDigest = AttrHash;
			FAlgorithm = DigestAlg;
			// The DSA, ECDSA and GOST groups hand ActualDigest to their verify routines, the
			// {0,2,3,7-10} group compares it with the digest decrypted in step 1, and algorithm 11
			// reads PSS parameters first. Any algorithm outside these groups gives 8200.
			if ((EncAlg == 4) || (EncAlg == 5)) 
			{
				if (!VerifyDSA(Cert, Signer, ActualDigest)) 
				{
					Result = 8204;
				}
				else
				{
					Result = 0;
				}
			}
			else if ((EncAlg == 0) || ((EncAlg >= 2) && (EncAlg <= 3)) || 
				((EncAlg >= 7) && (EncAlg <= 10))) 
			{
				// IncomingDigest came from DecryptRSAForSigner in step 1; equal bytes give 0,
				// different bytes 8205.
				if (!SBUtils.CompareContent(ActualDigest, IncomingDigest)) 
				{
					Result = 8205;
				}
				else
				{
					Result = 0;
				}
			}
			else if (EncAlg == 11)
			{
				FUsePSS = true;
				
				byte[] /* TByteArray */ tempVar5 = Signer.getDigestEncryptionAlgorithmParams();
				// ReadPSSParams fills Algo, SaltSize, MGF, MGFHash and Trailer from the signer's
				// algorithm parameters; when it fails, FAlgorithm becomes 32767 and 8200 is
				// returned.
				if (!(TElRSAKeyMaterial.ReadPSSParams(TElRSAKeyMaterial.class, Signer.getDigestEncryptionAlgorithmParams(), 
					0, (tempVar5 != null) ? (tempVar5.length) : (0), Algo, SaltSize, MGF, MGFHash, 
					Trailer))) 
				{
					FAlgorithm = 32767;
					return 8200;
				}
				
				// The PSS hash algorithm from the parameters replaces DigestAlg in FAlgorithm and
				// is passed on to VerifyRSAPSS together with the salt size.
				FAlgorithm = TSBInteger.assign(Algo);
				
				// AttrHash is hashed once more with DigestAlg before VerifyRSAPSS; an empty result
				// resets FAlgorithm to 32767 and returns 8200.
				ActualDigest = (byte[]) CalculateDigest(AttrHash, 0, (AttrHash != null) ? (AttrHash.length) : (0), DigestAlg, 
					null, null, false);
				if (((ActualDigest != null) ? (ActualDigest.length) : (0)) == 0) 
				{
					FAlgorithm = 32767;
					return 8200;
				}
				
				if (!VerifyRSAPSS(Cert, Signer , ActualDigest, FAlgorithm, 
					TSBInteger.assign(SaltSize))) 
				{
					Result = 8205;
				}
				else
				{
					Result = 0;
				}
			}
			else if (((EncAlg >= 15) && (EncAlg <= 21)) || ((EncAlg >= 27) && (EncAlg <= 32))) 
			{
				if (!VerifyECDSA(Cert, Signer, ActualDigest)) 
				{
					Result = 8204;
				}
				else
				{
					Result = 0;
				}
			}
			else if (EncAlg == 26) 
			{
				if (!VerifyGOST2001(Cert, Signer, ActualDigest)) 
				{
					Result = 8204;
				}
				else
				{
					Result = 0;
				}
			}
			else 
			{
				Result = 8200;
			}
			
			// 5. Finalizing
			if (FVerifyCountersignatures && !Countersign) 
			{
				// Countersignatures are only examined when the signer's own signature passed.
				if (Result == 0) 
				{
					// First pass: every value of every countersignature attribute is parsed into a
					// signer record, and its issuer and attributes are saved; the second pass
					// below verifies the records.
					int tmpStep9 = Signer.TElPKCS7Signer$UnauthenticatedAttributes$public$getter$265().GetCount() - 1;
					int tmpStep10 = 0;
					if (tmpStep9 >= tmpStep10) 
					{
						int I = tmpStep10 - 1;
						do 
						{
							I++;
							if (SBUtils.CompareContent(Signer.TElPKCS7Signer$UnauthenticatedAttributes$public$getter$265().GetAttribute(I), 
								TBufferTypeConst.assign(SBConstants.SB_OID_COUNTER_SIGNATURE))) 
							{
								int tmpStep11 = Signer.TElPKCS7Signer$UnauthenticatedAttributes$public$getter$265().GetValues(I).GetCount() - 1;
								int tmpStep12 = 0;
								if (tmpStep11 >= tmpStep12) 
								{
									int J = tmpStep12 - 1;
									do 
									{
										J++;
										Countersignature = (byte[]) Signer.TElPKCS7Signer$UnauthenticatedAttributes$public$getter$265().GetValues(I).GetElementByIndex(J);
										// Parsing the countersignature
										Tag = new TElASN1ConstrainedTag();
										try
										{
											// A parse failure sets 8210 and the break leaves only
											// the loop over this attribute's values, after the
											// finally frees Tag; later attributes are still
											// scanned and the second pass still runs over the
											// records already parsed.
											if (!Tag.LoadFromBuffer(Countersignature)) 
											{
												Result = 8210;
												break;
											}
											
											// The buffer must hold exactly one top-level element,
											// and it must be a SEQUENCE (tag 48).
											if ((Tag.SBASN1Tree$$157GetCount$public() != 1) || !Tag.GetField(0).CheckType((byte)48, true)) 
											{
												Result = 8210;
												break;
											}
											
											// At this point we have an ASN1 node containing the signer info.
											// Now, if the signer uses a message digest, we have to get it.
											Info = new TElPKCS7Signer();
											// When ProcessSignerInfo fails, the half-filled Info
											// is freed before the break so it never reaches
											// SignerInfos.
											if (SBPKCS7.ProcessSignerInfo(Tag.GetField(0), Info) != 0) 
											{
												Result = 8210;
												Object []tempVarInfo = new Object[1];
												tempVarInfo[0] = Info;
												SBUtils.FreeAndNil(tempVarInfo);
												Info = (TElPKCS7Signer) tempVarInfo[0];
												break;
											}
										}
										finally
										{
											Object []tempVar6 = new Object[1];
											tempVar6[0] = Tag;
											SBUtils.FreeAndNil(tempVar6);
											Tag = (TElASN1ConstrainedTag) tempVar6[0];
										}
										// Reached only after all three parse checks passed, since
										// each failure breaks out first.
										SignerInfos.Add(Info);
										// Saving the certificate ID
										Issuer = new TElPKCS7FakedIssuer();
										Issuer.TElPKCS7Issuer$SerialNumber$public$setter$39(Info.TElPKCS7Signer$Issuer$public$getter$243().TElPKCS7Issuer$SerialNumber$public$getter$38());
										
										Issuer.TElPKCS7Issuer$Issuer$public$getter$35().SetCount(Info.TElPKCS7Signer$Issuer$public$getter$243().TElPKCS7Issuer$Issuer$public$getter$35().GetCount());
										int tmpStep13 = Issuer.TElPKCS7Issuer$Issuer$public$getter$35().GetCount() - 1;
										int tmpStep14 = 0;
										if (tmpStep13 >= tmpStep14) 
										{
											int K = tmpStep14 - 1;
											do 
											{
												K++;
												Issuer.TElPKCS7Issuer$Issuer$public$getter$35().SetOIDs(K, Info.TElPKCS7Signer$Issuer$public$getter$243().TElPKCS7Issuer$Issuer$public$getter$35().GetOIDs(K));
												Issuer.TElPKCS7Issuer$Issuer$public$getter$35().SetValues(K, Info.TElPKCS7Signer$Issuer$public$getter$243().TElPKCS7Issuer$Issuer$public$getter$35().GetValues(K));
												Issuer.TElPKCS7Issuer$Issuer$public$getter$35().SetTags(K, (byte) (Info.TElPKCS7Signer$Issuer$public$getter$243().TElPKCS7Issuer$Issuer$public$getter$35().GetTags(K) & 0xff));
												Issuer.TElPKCS7Issuer$Issuer$public$getter$35().SetGroup(K, Info.TElPKCS7Signer$Issuer$public$getter$243().TElPKCS7Issuer$Issuer$public$getter$35().GetGroup(K));
											}
											while (tmpStep13 > K);
										}
										
										FCSCertIDs.Add(Issuer);
										// Saving the authenticated attributes
										Attrs = new TElPKCS7Attributes();
										Info.TElPKCS7Signer$AuthenticatedAttributes$public$getter$262().Copy(Attrs);
										Info.TElPKCS7Signer$UnauthenticatedAttributes$public$getter$265().Copy(Attrs);
										FCSAttributes.Add(Attrs);
									}
									while (tmpStep11 > J);
								}
							}
						}
						while (tmpStep9 > I);
					}
					
					// Verifying the countersignatures
					int CSBase = (FCSVerificationResults != null) ? (FCSVerificationResults.length) : (0);
					FCSVerificationResults = (int[]) system.fpc_setlength_dynarr_generic(FCSVerificationResults, 
						new int [CSBase + SignerInfos.GetCount()], false, true);
					// FCSVerificationResults was just grown by one slot per countersigner
					// parsed for this signer, starting at CSBase.
					int tmpStep15 = SignerInfos.GetCount() - 1;
					int tmpStep16 = 0;
					if (tmpStep15 >= tmpStep16) 
					{
						int I = tmpStep16 - 1;
						do 
						{
							I++;
							CSResult = 0;
							Info = (TElPKCS7Signer) SignerInfos.GetElementByIndex(I);
							// 1. Taking the signature value of the countersigned signer
							Dgst = Signer.TElPKCS7Signer$EncryptedDigest$public$getter$268();
							// 1.1. Extracting the digest algorithm ID
							DigestAlg = SBConstants.GetHashAlgorithmByOID(Info.TElPKCS7Signer$DigestAlgorithm$public$getter$246());
							// 1.2. Calculating the digest
							Dgst = (byte[]) CalculateDigest(Dgst, 0, (Dgst != null) ? (Dgst.length) : (0), DigestAlg, null, 
								null, false);
							if (((Dgst != null) ? (Dgst.length) : (0)) == 0) 
							{
								CSResult = 8200;
							}
							
							// 2. Verifying the signature
							if (CSResult == 0) 
							{
								// Recursive call with Countersign true; Dgst is used there only
								// when the countersigner has no authenticated attributes.
								CSResult = VerifySingle(Info, null, Dgst, null, true);
							}
							
							// 3. Verifying the message digest
							if (CSResult == 0) 
							{
								// With authenticated attributes, the first message-digest
								// attribute must equal Dgst; 8205 is preset so a missing attribute
								// counts as a mismatch.
								if (Info.TElPKCS7Signer$AuthenticatedAttributes$public$getter$262().GetCount() > 0) 
								{
									CSResult = 8205;
									int tmpStep17 = Info.TElPKCS7Signer$AuthenticatedAttributes$public$getter$262().GetCount() - 1;
									int tmpStep18 = 0;
									if (tmpStep17 >= tmpStep18) 
									{
										int J = tmpStep18 - 1;
										do 
										{
											J++;
											if (SBUtils.CompareContent(Info.TElPKCS7Signer$AuthenticatedAttributes$public$getter$262().GetAttribute(J), 
												TBufferTypeConst.assign(SBConstants.SB_OID_MESSAGE_DIGEST))) 
											{
												if (Info.TElPKCS7Signer$AuthenticatedAttributes$public$getter$262().GetValues(J).GetCount() <= 0) 
												{
													// An attribute without values is compared as an
													// empty buffer, which never equals a non-empty Dgst.
													IncomingDigest = SBUtils.EmptyBuffer();
												}
												else
												{
													
													int[] tempVar7 = new int[1];
													IncomingDigest = (byte[]) SBASN1Tree.UnformatAttributeValue(
														(byte[] /* TByteArray */ ) Info.TElPKCS7Signer$AuthenticatedAttributes$public$getter$262().GetValues(J).GetElementByIndex(0), 
														tempVar7);
													int TagID = tempVar7[0];
												}
												
												if (!SBUtils.CompareContent(IncomingDigest, Dgst)) 
												{
													CSResult = 8205;
												}
												else
												{
													CSResult = 0;
												}
												break;
											}
										}
										while (tmpStep17 > J);
									}
								}
							}
							
							// 4. Setting the result
							FCSVerificationResults[CSBase + I] = CSResult;
							if (CSResult != 0) 
							{
								if (Result == 0) 
								{
									Result = 8210;
								}
							}
						}
						while (tmpStep15 > I);
					}
				}
				
				// Verifying the timestamps
				if ((Result == 0) && (TElMessageVerifier$VerificationOptions$public$getter$315() & 8) == 8)
				{
					Result = VerifyTimestamps(Signer);
				}
			}
		}
		else
		{
			Result = 8194;
		}
		return Result;
	}
	
	/**
	 * Checks each signer's message-digest attribute against the hash of Count bytes of Stream
	 * starting at Offset, and runs only when option bit 4 is set (otherwise it returns 0). Signers
	 * without authenticated attributes are skipped. Returns 8205 on a mismatch, 8211 when a signer
	 * with attributes has no message-digest attribute, 8200 on any exception, and 0 when every
	 * attribute checked matches.
	 */
	protected final int VerifyMessageDigests(TElPKCS7Message Msg, TElStream Stream, 
		long Offset, long Count) 
	{
		byte[] /* TByteArray */  HashResult;
		byte[] /* TByteArray */  Digest;
		boolean DigestFound;
		int K;
		int Result;
		
		HashResult = new byte [0];
		Digest = new byte [0];
		Result = 0;
		
		if ((FVerificationOptions & 4) == 4) 
		{
			// Count 0 means up to the end of the stream; for example length 1000 and offset 100
			// give 900 bytes.
			if (Count == 0) 
			{
				Count = Stream.GetLength() - Offset;
			}
			
			int tmpStep1 = Msg.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$313GetSignerCount$public() - 1;
			int tmpStep2 = 0;
			if (tmpStep1 >= tmpStep2) 
			{
				K = tmpStep2 - 1;
				do 
				{
					K++;
					// Only signers with authenticated attributes carry a message digest attribute
					if (Msg.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(K)
						.TElPKCS7Signer$AuthenticatedAttributes$public$getter$262().GetCount() != 0) 
					{
						DigestFound = false;
						try 
						{
							// Seeks back to Offset for every signer, because each one reads the
							// same range with its own algorithm.
							Stream.SetPosition(Offset);
							// In digest mode the Count bytes are read as the digest without
							// hashing, so every signer is compared with the same bytes.
							if (!FInputIsDigest) 
							{
								int Alg = SBConstants.GetAlgorithmByOID(Msg.TElPKCS7Message$SignedData$public$getter$618()
									.SBPKCS7$$310GetSigner$public(K).TElPKCS7Signer$DigestAlgorithm$public$getter$246(), false);
								TElHashFunction Func = new TElHashFunction(Alg, (TElCPParameters) null, 
									FCryptoProviderManager, (TElCustomCryptoProvider) null);
								try 
								{
									Func.UpdateStream(Stream, Count);
									HashResult = Func.Finish();
								}
								finally 
								{
									Object []tempVar1 = new Object[1];
									tempVar1[0] = Func;
									SBUtils.FreeAndNil(tempVar1);
									Func = (TElHashFunction) tempVar1[0];
								}
							}
							else 
							{
								HashResult = (byte[]) system.fpc_setlength_dynarr_generic(HashResult, 
									new byte [(int) Count], false, true);
								Stream.Read(HashResult, 0, (HashResult != null) ? (HashResult.length) : (0));
							}
							
							int tmpStep3 = Msg.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(K)
								.TElPKCS7Signer$AuthenticatedAttributes$public$getter$262().GetCount() - 1;
							int tmpStep4 = 0;
							if (tmpStep3 >= tmpStep4) 
							{
								int I = tmpStep4 - 1;
								do 
								{
									I++;
									if (SBUtils.CompareContent(Msg.TElPKCS7Message$SignedData$public$getter$618()
										.SBPKCS7$$310GetSigner$public(K)
										.TElPKCS7Signer$AuthenticatedAttributes$public$getter$262().GetAttribute(I), 
										TBufferTypeConst.assign(SBConstants.SB_OID_MESSAGE_DIGEST))) 
									{
										DigestFound = true;
										Digest = (byte[]) Msg.TElPKCS7Message$SignedData$public$getter$618()
											.SBPKCS7$$310GetSigner$public(K)
											.TElPKCS7Signer$AuthenticatedAttributes$public$getter$262().GetValues(I)
											.GetElementByIndex(0);
										// The stored value is an OCTET STRING: tag 4, length byte, digest
										if ((((Digest != null) ? (Digest.length) : (0)) == ((HashResult != null) ? (HashResult.length) : (0)) + 2) && 
											((Digest[0] & 0xff) == 4) && 
											((Digest[1] & 0xff) == ((HashResult != null) ? (HashResult.length) : (0))) && 
											SBUtils.CompareMem(Digest, 2, HashResult, 0, (HashResult != null) ? (HashResult.length) : (0))) 
										{
											Result = 0;
											// The continue jumps to the loop test, so scanning
											// goes on and any further message-digest attribute is
											// checked too.
											continue;
										}
										Result = 8205;
										return Result;
									}
								}
								while (tmpStep3 > I);
							}
							
							// A signer with authenticated attributes but no message-digest
							// attribute fails with 8211.
							if (!DigestFound) 
							{
								Result = 8211;
								return Result;
							}
						}
						catch (java.lang.Throwable e)
						{
							// An exception while hashing or reading returns 8200.
							Result = 8200;
							return Result;
						}
					}
				}
				while (tmpStep1 > K);
			}
		}
		return Result;
	}
	
	/**
	 * Checks every timestamp-token attribute of the signer, using the first value of each: the
	 * token is parsed and, when parsing succeeds, its message imprint must be the hash of the
	 * signer's signature value. Each TElClientTSPInfo is added to FTimestamps whatever its
	 * outcome, and the first nonzero status becomes the result.
	 */
	protected final int VerifyTimestamps(TElPKCS7Signer Signer) 
		throws ClassNotFoundException, InterruptedException
	{
		int i;
		int Result;
		int R;
		int Sz;
		byte[] /* TByteArray */  Val;
		TElClientTSPInfo Info;
		byte[] /* TByteArray */  Buf;
		byte[] /* TByteArray */  SrcBuf;
		byte[] /* TByteArray */  Dgst;
		byte[] /* TByteArray */  AlgID;
		byte[] /* TByteArray */  AlgParams;
		TElHashFunction HashFunc;
		TElASN1ConstrainedTag Tag;
		TElASN1ConstrainedTag Seq;
		
		Val = new byte [0];
		Buf = new byte [0];
		SrcBuf = new byte [0];
		Dgst = new byte [0];
		AlgID = new byte [0];
		AlgParams = new byte [0];
		
		Buf = new byte [0];

		Result = 0;
		int tmpStep21 = Signer.TElPKCS7Signer$UnauthenticatedAttributes$public$getter$265().GetCount() - 1;
		int tmpStep22 = 0;
		if (tmpStep21 >= tmpStep22) 
		{
			i = tmpStep22 - 1;
			do 
			{
				i++;
				if (SBUtils.CompareContent(Signer.TElPKCS7Signer$UnauthenticatedAttributes$public$getter$265().GetAttribute(i), 
					TBufferTypeConst.assign(SBConstants.SB_OID_TIMESTAMP_TOKEN)) && (Signer.TElPKCS7Signer$UnauthenticatedAttributes$public$getter$265().GetValues(i).GetCount() > 0)) 
				{
					Val = (byte[]) Signer.TElPKCS7Signer$UnauthenticatedAttributes$public$getter$265().GetValues(i).GetElementByIndex(0);

					// Parsing the timestamp token
					Info = new TElClientTSPInfo();
					R = Info.ParseCMS(Val);
					// When ParseCMS fails with LastValidationResult 81921, the value is retried as
					// a SEQUENCE of two SEQUENCEs, whose second element is re-encoded and parsed
					// again.
					if ((R != 0) && (Info.TElClientTSPInfo$LastValidationResult$public$getter$31() == 81921)) 
					{
						// Parsing the timestamp token in alternate format
						Tag = new TElASN1ConstrainedTag();
						try
						{
							if (Tag.LoadFromBuffer(Val)) 
							{
								if (Tag.SBASN1Tree$$157GetCount$public() == 1) 
								{
									if (Tag.GetField(0).CheckType((byte)48, true)) 
									{

										Seq = (TElASN1ConstrainedTag)Tag.GetField(0);

										if (Seq.SBASN1Tree$$157GetCount$public() == 2) 
										{
											if (Seq.GetField(0).CheckType((byte)48, true) && 
												Seq.GetField(1).CheckType((byte)48, true)) 
											{
												// SaveToBuffer is first called with Sz 0, Val is
												// resized to the Sz it reports, and the second call
												// writes into it; the final resize trims Val to the
												// written length.
												Sz = 0;

												byte[][]/* of Byte */ tempVar9 = new byte [1][];
												system.fpc_initialize_array_dynarr(tempVar9, 0);
												tempVar9[0] = Val;
												int[] tempVar10 = new int[1];
												tempVar10[0] = Sz;
												Seq.GetField(1).SaveToBuffer(tempVar9, 0, tempVar10);
												Val = tempVar9[0];
												Sz = tempVar10[0];
												Val = (byte[]) system.fpc_setlength_dynarr_generic(Val, new byte [Sz], false, true);

												byte[][]/* of Byte */ tempVar11 = new byte [1][];
												system.fpc_initialize_array_dynarr(tempVar11, 0);
												tempVar11[0] = Val;
												int[] tempVar12 = new int[1];
												tempVar12[0] = Sz;
												Seq.GetField(1).SaveToBuffer(tempVar11, 0, tempVar12);
												Val = tempVar11[0];
												Sz = tempVar12[0];
												Val = (byte[]) system.fpc_setlength_dynarr_generic(Val, new byte [Sz], false, true);

												R = Info.ParseCMS(Val);
											}
										}
									}
								}
							}
						}
						finally
						{
							Object []tempVar13 = new Object[1];
							tempVar13[0] = Tag;
							SBUtils.FreeAndNil(tempVar13);
							Tag = (TElASN1ConstrainedTag) tempVar13[0];
						}
					}
					
					if (R == 0) 
					{
						// Verifying the timestamp message imprint
						Tag = new TElASN1ConstrainedTag();
						try
						{
							// MessageImprint must be one SEQUENCE of an algorithm-identifier
							// SEQUENCE and an OCTET STRING (tag 4); every other shape sets 8218.
							Buf = Info.TElClientTSPInfo$MessageImprint$public$getter$18();

							if (Tag.LoadFromBuffer(Buf)) 
							{
								if (Tag.SBASN1Tree$$157GetCount$public() == 1) 
								{
									if (Tag.GetField(0).CheckType((byte)48, true)) 
									{

										Seq = (TElASN1ConstrainedTag)Tag.GetField(0);

										if ((Seq.SBASN1Tree$$157GetCount$public() == 2) && 
											Seq.GetField(0).CheckType((byte)48, true) && 
											Seq.GetField(1).CheckType((byte)4, false)) 
										{

											byte[][]/* of Byte */ tempVar14 = new byte [1][];
											system.fpc_initialize_array_dynarr(tempVar14, 0);
											tempVar14[0] = AlgID;
											byte[][]/* of Byte */ tempVar15 = new byte [1][];
											system.fpc_initialize_array_dynarr(tempVar15, 0);
											tempVar15[0] = AlgParams;
											// A nonzero status from ProcessAlgorithmIdentifier
											// stays in R and skips the hash comparison.
											R = SBPKCS7.ProcessAlgorithmIdentifier((TElASN1CustomTag)Seq.GetField(0), 
												tempVar14, 
												tempVar15, false);
											AlgID = tempVar14[0];
											AlgParams = tempVar15[0];
											if (R == 0) 
											{
												HashFunc = new TElHashFunction(AlgID, (TElCPParameters) null, FCryptoProviderManager, 
													(TElCustomCryptoProvider) null);

												try
												{
													// The signature value is cloned and hashed with the
													// algorithm named in the imprint; the result is
													// compared with the imprint's OCTET STRING content.
													SrcBuf = SBUtils.CloneBuffer(Signer.TElPKCS7Signer$EncryptedDigest$public$getter$268());

													HashFunc.Update(SrcBuf, 0, (SrcBuf != null) ? (SrcBuf.length) : (0));
													SrcBuf = HashFunc.Finish();
												}
												finally
												{
													Object []tempVar16 = new Object[1];
													tempVar16[0] = HashFunc;
													SBUtils.FreeAndNil(tempVar16);
													HashFunc = (TElHashFunction) tempVar16[0];
												}

												Dgst = ((TElASN1SimpleTag)Seq.GetField(1)).SBASN1Tree$$101GetContent$public();

												// Either a length or a content difference gives
												// 8218.
												if (((Dgst != null) ? (Dgst.length) : (0)) != ((SrcBuf != null) ? (SrcBuf.length) : (0)) || 
													!SBUtils.CompareContent(Dgst, SrcBuf)) 
												{
													R = 8218;
												}
												else
												{
													R = 0;
												}
											}
										}
										else
										{
											R = 8218;
										}
									}
									else
									{
										R = 8218;
									}
								}
								else
								{
									R = 8218;
								}
							}
							else
							{
								R = 8218;
							}
						}
						finally
						{
							Object []tempVar17 = new Object[1];
							tempVar17[0] = Tag;
							SBUtils.FreeAndNil(tempVar17);
							Tag = (TElASN1ConstrainedTag) tempVar17[0];
						}
					}
					
					// Only the first failing timestamp decides Result; later tokens are still
					// parsed and stored.
					if ((Result == 0) && (R != 0)) 
					{
						Result = R;
					}
					
					// FTimestamps takes ownership of Info; ClearTimestamps frees it.
					FTimestamps.Add(Info);
				}
			}
			while (tmpStep21 > i);
		}
		
		return Result;
	}
	
	/**
	 * Empties the three issuer and attribute lists; FCSVerificationResults is left for Reset to
	 * clear.
	 */
	protected final void ClearCertIDs() 
	{
		FCertIDs.clear();
		FCSCertIDs.clear();
		FCSAttributes.clear();
	}
	
	/**
	 * Finds a recipient whose issuer matches a certificate in FCertStorage and decrypts the MAC
	 * key into Key[0]. FCertStorage must be non-null; InternalVerify checks this before calling.
	 * Returns 8194 when no matching certificate with a private key is found, 8195 when DecryptKey
	 * fails, else 0.
	 */
	protected final int ExtractMACKey(TElPKCS7AuthenticatedData AuthData , byte[][] Key) 
	{
		int Result;
		int i;
		int j;
		TElX509Certificate Certificate;
		TElPKCS7Recipient Recipient;
		boolean Found;
		
		// Searching for the MAC Key
		Found = false;
		Certificate = null;
		Recipient = null;
		int tmpStep23 = AuthData.SBPKCS7$$449GetRecipientCount$public() - 1;
		int tmpStep24 = 0;
		if (tmpStep23 >= tmpStep24) 
		{
			i = tmpStep24 - 1;
			do 
			{
				i++;
				// Searching for the key in the certificate storage
				int tmpStep25 = FCertStorage.GetCount() - 1;
				int tmpStep26 = 0;
				if (tmpStep25 >= tmpStep26) 
				{
					j = tmpStep26 - 1;
					do 
					{
						// Within one recipient the first matching certificate in storage order is
						// taken.
						j++;
						if (SBMessages.CertCorrespondsToIssuer(FCertStorage.GetCertificates(j) , 
							AuthData.SBPKCS7$$446GetRecipient$public(i).TElPKCS7Recipient$Issuer$public$getter$66())) 
						{
							Certificate = FCertStorage.GetCertificates(j);
							Recipient = AuthData.SBPKCS7$$446GetRecipient$public(i);
							Found = true;
							break;
						}
					}
					while (tmpStep25 > j);
				}
			}
			while (!(Found && Certificate.GetPrivateKeyExists()) && (tmpStep23 > i));
		}
		
		// Decrypting the key
		if (!Found || !Certificate.GetPrivateKeyExists()) 
		{
			Result = 8194;
		}
		else
		{

			byte[][]/* of Byte */ tempVar18 = new byte [1][];
			system.fpc_initialize_array_dynarr(tempVar18, 0);
			tempVar18[0] = Key[0];
			// Key[0] is updated from the slot whether or not decryption succeeds.
			if (!DecryptKey(Certificate, Recipient, tempVar18)) 
			{
				Key[0] = tempVar18[0];
				Result = 8195;
			}
			else
			{
				Key[0] = tempVar18[0];
				Result = 0;
			}
		}
		
		return Result;
	}
	
	/**
	 * The list owns its entries, so each is freed before the list is cleared.
	 */
	protected final void ClearTimestamps() 
	{
		int i;
		
		int tmpStep27 = FTimestamps.GetCount() - 1;
		int tmpStep28 = 0;
		if (tmpStep27 >= tmpStep28) 
		{
			i = tmpStep28 - 1;
			do 
			{
				i++;
				((TElClientTSPInfo)FTimestamps.GetElementByIndex(i)).Free();
			}
			while (tmpStep27 > i);
		}
		FTimestamps.clear();
	}
	
	public final void SetCertStorage(TElCustomCertStorage Value) 
	{
		FCertStorage = Value;
	}
	
	public final int GetCertIDCount()
	{
		int result;

		result = FCertIDs.GetCount();
		return result;
	}
	
	public final int GetCountersignatureCertIDCount()
	{
		int result;

		result = FCSCertIDs.GetCount();
		return result;
	}
	
	public final TElClientTSPInfo GetTimestamp(int Index)
	{
		TElClientTSPInfo result;

		result = (TElClientTSPInfo)FTimestamps.GetElementByIndex(Index);
		return result;
	}
	
	public final int GetTimestampCount()
	{
		int result;

		result = FTimestamps.GetCount();
		return result;
	}
	
	/**
	 * An out-of-range index returns null rather than throwing; the countersignature accessors
	 * below do the same, and the result accessor returns 8214 instead.
	 */
	public final TElPKCS7Issuer GetCertIDs(int Index)
	{
		TElPKCS7Issuer result;

		if ((Index < 0) || (FCertIDs.GetCount() <= Index)) 
		{
			result = null;
		}
		else
		{
			result = (TElPKCS7Issuer)FCertIDs.GetElementByIndex(Index);
		}
		return result;
	}
	
	public final TElPKCS7Issuer GetCountersignatureCertIDs(int Index)
	{
		TElPKCS7Issuer result;

		if ((Index < 0) || (FCSCertIDs.GetCount() <= Index)) 
		{
			result = null;
		}
		else
		{
			result = (TElPKCS7Issuer)FCSCertIDs.GetElementByIndex(Index);
		}
		return result;
	}
	
	public final int GetCountersignatureVerificationResults(int Index)
	{
		int result;

		if ((Index < 0) || (((FCSVerificationResults != null) ? (FCSVerificationResults.length) : (0)) <= Index)) 
		{
			result = 8214;
		}
		else
		{
			result = FCSVerificationResults[Index];
		}
		return result;
	}
	
	public final TElPKCS7Attributes GetCountersignatureAttributes(int Index)
	{
		TElPKCS7Attributes result;

		if ((Index < 0) || (FCSAttributes.GetCount() <= Index)) 
		{
			result = null;
		}
		else
		{
			result = (TElPKCS7Attributes)FCSAttributes.GetElementByIndex(Index);
		}
		return result;
	}
	
	/**
	 * Rebuilds FCertIDs from the loaded message, and clears the countersignature lists first
	 * through ClearCertIDs. When AuthData is false it copies one issuer per signer of the signed
	 * data; when true, one per recipient of the authenticated data. Each copy carries the serial
	 * number and every issuer name entry. The OnCertIDs handler, when assigned, receives the list
	 * afterwards; InternalVerify calls this before any signature or MAC is checked.
	 */
	public final void ExtractCertificateIDs(TElPKCS7Message Msg , boolean AuthData) 
	{
		int I;
		int J;
		TElPKCS7FakedIssuer Issuer;
		
		ClearCertIDs();
		if (!AuthData) 
		{
			int tmpStep29 = Msg.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$313GetSignerCount$public() - 1;
			int tmpStep30 = 0;
			if (tmpStep29 >= tmpStep30) 
			{
				I = tmpStep30 - 1;
				do 
				{
					I++;
					Issuer = new TElPKCS7FakedIssuer();
					Issuer.TElPKCS7Issuer$SerialNumber$public$setter$39(Msg.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(I).TElPKCS7Signer$Issuer$public$getter$243().TElPKCS7Issuer$SerialNumber$public$getter$38());
					
					Issuer.TElPKCS7Issuer$Issuer$public$getter$35().SetCount(Msg.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(I).TElPKCS7Signer$Issuer$public$getter$243().TElPKCS7Issuer$Issuer$public$getter$35().GetCount());
					int tmpStep31 = Issuer.TElPKCS7Issuer$Issuer$public$getter$35().GetCount() - 1;
					int tmpStep32 = 0;
					if (tmpStep31 >= tmpStep32) 
					{
						J = tmpStep32 - 1;
						do 
						{
							J++;
							Issuer.TElPKCS7Issuer$Issuer$public$getter$35().SetOIDs(J, Msg.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(I).TElPKCS7Signer$Issuer$public$getter$243().TElPKCS7Issuer$Issuer$public$getter$35().GetOIDs(J));
							Issuer.TElPKCS7Issuer$Issuer$public$getter$35().SetValues(J, Msg.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(I).TElPKCS7Signer$Issuer$public$getter$243().TElPKCS7Issuer$Issuer$public$getter$35().GetValues(J));
							Issuer.TElPKCS7Issuer$Issuer$public$getter$35().SetTags(J, (byte) (Msg.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(I).TElPKCS7Signer$Issuer$public$getter$243().TElPKCS7Issuer$Issuer$public$getter$35().GetTags(J) & 0xff));
							Issuer.TElPKCS7Issuer$Issuer$public$getter$35().SetGroup(J, Msg.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(I).TElPKCS7Signer$Issuer$public$getter$243().TElPKCS7Issuer$Issuer$public$getter$35().GetGroup(J));
						}
						while (tmpStep31 > J);
					}
					
					FCertIDs.Add(Issuer);
				}
				while (tmpStep29 > I);
			}
		}
		else
		{

			int tmpStep33 = Msg.TElPKCS7Message$AuthenticatedData$public$getter$630().SBPKCS7$$449GetRecipientCount$public() - 1;
			int tmpStep34 = 0;
			if (tmpStep33 >= tmpStep34) 
			{
				I = tmpStep34 - 1;
				do 
				{
					I++;
					Issuer = new TElPKCS7FakedIssuer();
					Issuer.TElPKCS7Issuer$SerialNumber$public$setter$39(Msg.TElPKCS7Message$AuthenticatedData$public$getter$630().SBPKCS7$$446GetRecipient$public(I).TElPKCS7Recipient$Issuer$public$getter$66().TElPKCS7Issuer$SerialNumber$public$getter$38());
					
					Issuer.TElPKCS7Issuer$Issuer$public$getter$35().SetCount(Msg.TElPKCS7Message$AuthenticatedData$public$getter$630().SBPKCS7$$446GetRecipient$public(I).TElPKCS7Recipient$Issuer$public$getter$66().TElPKCS7Issuer$Issuer$public$getter$35().GetCount());
					int tmpStep35 = Issuer.TElPKCS7Issuer$Issuer$public$getter$35().GetCount() - 1;
					int tmpStep36 = 0;
					if (tmpStep35 >= tmpStep36) 
					{
						J = tmpStep36 - 1;
						do 
						{
							J++;
							Issuer.TElPKCS7Issuer$Issuer$public$getter$35().SetOIDs(J, Msg.TElPKCS7Message$AuthenticatedData$public$getter$630().SBPKCS7$$446GetRecipient$public(I).TElPKCS7Recipient$Issuer$public$getter$66().TElPKCS7Issuer$Issuer$public$getter$35().GetOIDs(J));
							Issuer.TElPKCS7Issuer$Issuer$public$getter$35().SetValues(J, Msg.TElPKCS7Message$AuthenticatedData$public$getter$630().SBPKCS7$$446GetRecipient$public(I).TElPKCS7Recipient$Issuer$public$getter$66().TElPKCS7Issuer$Issuer$public$getter$35().GetValues(J));
							Issuer.TElPKCS7Issuer$Issuer$public$getter$35().SetTags(J, (byte) (Msg.TElPKCS7Message$AuthenticatedData$public$getter$630().SBPKCS7$$446GetRecipient$public(I).TElPKCS7Recipient$Issuer$public$getter$66().TElPKCS7Issuer$Issuer$public$getter$35().GetTags(J) & 0xff));
							Issuer.TElPKCS7Issuer$Issuer$public$getter$35().SetGroup(J, Msg.TElPKCS7Message$AuthenticatedData$public$getter$630().SBPKCS7$$446GetRecipient$public(I).TElPKCS7Recipient$Issuer$public$getter$66().TElPKCS7Issuer$Issuer$public$getter$35().GetGroup(J));
						}
						while (tmpStep35 > J);
					}
					
					FCertIDs.Add(Issuer);
				}
				while (tmpStep33 > I);
			}
		}
		
		// The handler runs only when its method code is set.
		if (((TSBCertIDsEvent)FOnCertIDs).method.code != null)
			((TSBCertIDsEvent)FOnCertIDs).invoke(this, FCertIDs);
	}
	
	/**
	 * Returns every result field to its initial state; InternalVerify calls it first, so getters
	 * only describe the latest call.
	 */
	public final void Reset() 
	{
		ClearCertIDs();
		FAlgorithm = 32767;
		FMacAlgorithm = 32767;

		FAttributes.SetCount(0);

		// Certificates are removed one at a time from index 0 until the store is empty.
		while (FCertificates.GetCount() > 0) 
		{
			FCertificates.Remove(0);
		}
		
		ClearTimestamps();
		FCSVerificationResults = new int[0];
		
		// Same initial signing time as the constructors set.
		FSigningTime = SBUtils.DateTimeFromOADate(0);
	}
	
	/**
	 * Verifies every signer against the entry of Hashes at the same index. Returns 8198 when there
	 * are no signers and 8207 when the counts differ; otherwise it stops at the first nonzero
	 * VerifySingle result. Each signer's attributes are copied into FAttributes before that signer
	 * is verified.
	 */
	public final int VerifyAllSignatures(TElPKCS7SignedData Data , ArrayList Hashes)
		throws ClassNotFoundException, InterruptedException
	{
		byte[] /* TByteArray */  Hash;
		int i;

		int Result;
		
		Hash = new byte [0];
		
		if (Data.SBPKCS7$$313GetSignerCount$public() == 0) 
		{
			Result = 8198;
		}
		else
		{
			if (Data.SBPKCS7$$313GetSignerCount$public() != Hashes.GetCount()) 
			{
				Result = 8207;
			}
			else
			{
				Result = 0;

				int tmpStep37 = Data.SBPKCS7$$313GetSignerCount$public() - 1;
				int tmpStep38 = 0;
				if (tmpStep37 >= tmpStep38) 
				{
					i = tmpStep38 - 1;
					do 
					{
						i++;
						Data.SBPKCS7$$310GetSigner$public(i).TElPKCS7Signer$AuthenticatedAttributes$public$getter$262().Copy(FAttributes);
						Data.SBPKCS7$$310GetSigner$public(i).TElPKCS7Signer$UnauthenticatedAttributes$public$getter$265().Copy(FAttributes);
						Hash = (byte[]) Hashes.GetElementByIndex(i);
						Result = VerifySingle(Data.SBPKCS7$$310GetSigner$public(i), Data, Hash , null, false);
					}
					while (!(Result != 0) && (tmpStep37 > i));
				}
			}
		}
		
		return Result;
	}
	
	/**
	 * Same loop as VerifyAllSignatures, but each signer gets an empty digest plus DataSource, and
	 * there is no list whose count must match.
	 */
	public final int VerifyAllSignatures2(TElPKCS7Message Msg , TElASN1DataSource DataSource)
		throws ClassNotFoundException, InterruptedException
	{
		int i;
		
		int Result;
		
		if (Msg.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$313GetSignerCount$public() == 0) 
		{
			Result = 8198;
		}
		else
		{
			Result = 0;

			int tmpStep39 = Msg.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$313GetSignerCount$public() - 1;
			int tmpStep40 = 0;
			if (tmpStep39 >= tmpStep40) 
			{
				i = tmpStep40 - 1;
				do 
				{
					i++;
					Msg.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(i).TElPKCS7Signer$AuthenticatedAttributes$public$getter$262().Copy(FAttributes);
					Msg.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(i).TElPKCS7Signer$UnauthenticatedAttributes$public$getter$265().Copy(FAttributes);

					Result = VerifySingle(Msg.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(i), Msg.TElPKCS7Message$SignedData$public$getter$618(), 
						SBUtils.EmptyBuffer(), DataSource, false);
				}
				while (!(Result != 0) && (tmpStep39 > i));
			}
		}
		
		return Result;
	}
	
	/**
	 * Returns the first certificate matching the signer's issuer, searching FCertificates when
	 * option bit 1 is set and then FCertStorage when bit 2 is set and nothing was found. Returns
	 * null when neither search is enabled or nothing matches; with the default options 15 both are
	 * searched.
	 */
	public final TElX509Certificate FindSignerCertificate(TElPKCS7Signer Signer) 
	{
		int i;

		TElX509Certificate result;
		boolean Found;
		
		Found = false;
		result = null;
		if ((FVerificationOptions & 1) == 1)
		{
			int tmpStep41 = FCertificates.GetCount() - 1;
			int tmpStep42 = 0;
			if (tmpStep41 >= tmpStep42) 
			{
				i = tmpStep42 - 1;
				do 
				{
					i++;
					if (SBMessages.CertCorrespondsToIssuer(FCertificates.GetCertificates(i), Signer.TElPKCS7Signer$Issuer$public$getter$243())) 
					{
						result = FCertificates.GetCertificates(i);
						Found = true;
						break;
					}
				}
				while (tmpStep41 > i);
			}
		}
		
		if (!Found && (FVerificationOptions & 2) == 2)
		{
			if (FCertStorage != null) 
			{
				int tmpStep43 = FCertStorage.GetCount() - 1;
				int tmpStep44 = 0;
				if (tmpStep43 >= tmpStep44) 
				{
					i = tmpStep44 - 1;
					do 
					{
						i++;
						if (SBMessages.CertCorrespondsToIssuer(FCertStorage.GetCertificates(i), Signer.TElPKCS7Signer$Issuer$public$getter$243())) 
						{
							result = FCertStorage.GetCertificates(i);
							break;
						}
					}
					while (tmpStep43 > i);
				}
			}
		}
		return result;
	}
	
	/**
	 * Core of the Verify and VerifyDetached overloads. Source is the detached content (null when
	 * content is embedded in Signature), Signature holds the encoded message and Output receives
	 * the embedded content. SourceCount and SigCount bound the reads; in digest mode SourceCount 0
	 * means up to the end of Source. Returns 8198 when the message fails to load, 8203 for an
	 * unhandled content type, 8214 when an exception escapes the signed-data steps, else the
	 * status of the checks.
	 */
	public final int InternalVerify(TElStream Source, TElStream Signature, TElStream Output, 
		long SourceCount, long SigCount)
		throws ClassNotFoundException, InterruptedException
	{
		int Result;
		TElPKCS7Message FMessage;
		byte[] /* TByteArray */  Tmp;
		byte[] /* TByteArray */  MacKey;
		byte[] /* TByteArray */  Mac;
		byte[] /* TByteArray */  Buffer;
		byte[] /* TByteArray */  Digest;
		int I;
		long OriginalPos;
		long CurrOffset;
		long Read;
		TElASN1DataSource DataSource;
		ArrayList Digests; // of TByteArray
		ArrayList HashFunctions; // of TElHashFunction
		TElStream DataStream;
		long Offset;
		long Count;
		
		Tmp = new byte [0];
		MacKey = new byte [0];
		Mac = new byte [0];
		Buffer = new byte [0];
		Digest = new byte [0];
		
		DataSource = null;

		// Pauses 1.5 seconds when GetVersion is nonzero or the user and company names differ,
		// before any other work.
		SBUtils.CheckLicenseKey();
		if (SBUtils.GetVersion() != 0 || (system.fpc_unicodestr_compare_equal(SBUtils.GetUserName(), 
			SBUtils.GetCompanyName()) != 0)) 
		{

			java.lang.Thread.currentThread();
			java.lang.Thread.sleep(1500);
		}
		
		// Copy buffer for writing embedded content to Output, 65536 bytes per read.
		Buffer = new byte [65536];
		
		// Clears results of any earlier call before this message is loaded.
		Reset();
		Result = 8214;
		FMessage = new TElPKCS7Message();
		try
		{
			// 1. Loading the PKCS#7 contents
			if ((TElMessageVerifier$VerificationOptions$public$getter$315() & 0x10) == 0x10)
			{
				FMessage.TElPKCS7Message$NoOuterContentInfo$public$setter$645(true);

				FMessage.TElPKCS7Message$ContentType$public$setter$605(TSBPKCS7ContentType.ctSignedData);
			}
			if ((FMessage.LoadFromStream(Signature, (int)SigCount)) != 0) 
			{
				Result = 8198;
			}
			else
			{
				// 2. Verifying the message signatures
				if (FMessage.TElPKCS7Message$ContentType$public$getter$604().fpcOrdinal() == 1) 
				{
					FSignatureType = TSBMessageSignatureType.mstPublicKey;
					
					// Embedded certificates go into FCertificates so FindSignerCertificate can use
					// them under option bit 1.
					for (I = 0; I <= FMessage.TElPKCS7Message$SignedData$public$getter$618().TElPKCS7SignedData$Certificates$public$getter$316().GetCount() - 1; I++) 
					{
						FCertificates.Add(FMessage.TElPKCS7Message$SignedData$public$getter$618().TElPKCS7SignedData$Certificates$public$getter$316().GetCertificates(I), true);
					}
					
					ExtractCertificateIDs(FMessage, false);
					
					// 2.1. Calculating the message digests
					OriginalPos = 0;
					if (Source != null) 
					{
						OriginalPos = Source.GetPosition();
					}
					
					try
					{
						Digests = new ArrayList();
						try
						{
							HashFunctions = new ArrayList();
							try
							{
								// One hash function per signer, built from the signer's digest
								// OID. With option bit 0x20, a failed build is retried through the
								// signature-algorithm mapping; any remaining failure sets 8212 for
								// that signer and the loop moves on.
								TElHashFunction HashFunction = null;
								int tmpStep45 = FMessage.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$313GetSignerCount$public() - 1;
								int tmpStep46 = 0;
								if (tmpStep45 >= tmpStep46) 
								{
									I = tmpStep46 - 1;
									do 
									{
										I++;
										try
										{
											try 
											{
												HashFunction = new TElHashFunction(FMessage.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(I).TElPKCS7Signer$DigestAlgorithm$public$getter$246(), 
													(TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
											}
											catch (java.lang.Throwable e)
											{
												if ((TElMessageVerifier$VerificationOptions$public$getter$315() & 0x20) != 0x20)
													throw e;
												
												int Alg = SBConstants.GetAlgorithmByOID(FMessage.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(I).TElPKCS7Signer$DigestAlgorithm$public$getter$246(), false);
												
												if (Alg == 32767)
													throw e;
												
												Alg = SBConstants.GetHashAlgorithmBySigAlgorithm(Alg);
												
												if (Alg == 32767)
													throw e;
												
												HashFunction = new TElHashFunction(Alg, (TElCPParameters) null, FCryptoProviderManager, 
													(TElCustomCryptoProvider) null);
											}
											HashFunctions.Add(HashFunction);
										}
										catch (java.lang.Throwable e)
										{
											Result = 8212;
										}
									}
									while (tmpStep45 > I);
								}
								
								// Digests come from one of three sources: the embedded content,
								// Source read through a data source, or in digest mode Source's
								// bytes taken as the digest for every signer.
								if (Source == null) 
								{
									CalculateDigests(null, 0, 0, HashFunctions, Digests , FMessage.TElPKCS7Message$SignedData$public$getter$618(), 
										null, true);
								}
								else if (!TElMessageVerifier$InputIsDigest$public$getter$297()) 
								{
									DataSource = new TElASN1DataSource();
									try
									{
										DataSource.Init(Source, OriginalPos, SourceCount);
										
										// FAlgorithm is taken from signer 0 only; VerifySingle
										// overwrites it later.
										FAlgorithm = SBConstants.GetHashAlgorithmByOID(FMessage.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(0).TElPKCS7Signer$DigestAlgorithm$public$getter$246());
										CalculateDigests(null, 0, 0, HashFunctions, Digests , null, DataSource, true);
									}
									finally
									{
										Object []tempVar47 = new Object[1];
										tempVar47[0] = DataSource;
										SBUtils.FreeAndNil(tempVar47);
										DataSource = (TElASN1DataSource) tempVar47[0];
									}
								}
								else 
								{
									if (SourceCount == 0) 
									{
										long CurrPos = Source.GetPosition();
										SourceCount = Source.GetLength() - CurrPos;
									}
									
									// Allocates SourceCount bytes, then trims to what Read
									// returned; for example 64 requested and 32 read leave a
									// 32-byte digest.
									Digest = (byte[]) system.fpc_setlength_dynarr_generic(Digest, new byte [(int) SourceCount], false, true);
									SourceCount = Source.Read(Digest , 0, 
										(Digest != null) ? (Digest.length) : (0));
									
									Digest = (byte[]) system.fpc_setlength_dynarr_generic(Digest, new byte [(int) SourceCount], false, true);
									
									int tmpStep48 = HashFunctions.GetCount() - 1;
									int tmpStep49 = 0;
									if (tmpStep48 >= tmpStep49) 
									{
										I = tmpStep49 - 1;
										do 
										{
											I++;
											Digests.Add(Digest);
										}
										while (tmpStep48 > I);
									}
								}
							}
							finally
							{
								// Hash functions are freed here whether or not digest calculation
								// threw; Digests stays alive until VerifyAllSignatures has run.
								int tmpStep50 = HashFunctions.GetCount() - 1;
								int tmpStep51 = 0;
								if (tmpStep50 >= tmpStep51) 
								{
									I = tmpStep51 - 1;
									do 
									{
										I++;
										((TElHashFunction)HashFunctions.GetElementByIndex(I)).Free();
									}
									while (tmpStep50 > I);
								}
								Object []tempVar52 = new Object[1];
								tempVar52[0] = HashFunctions;
								SBUtils.FreeAndNil(tempVar52);
								HashFunctions = (ArrayList) tempVar52[0];
							}
							// 2.2. Verifying the signatures
							Result = VerifyAllSignatures(FMessage.TElPKCS7Message$SignedData$public$getter$618(), Digests);
						}
						finally
						{
							Object []tempVar53 = new Object[1];
							tempVar53[0] = Digests;
							SBUtils.FreeAndNil(tempVar53);
							Digests = (ArrayList) tempVar53[0];
						}
					}
					catch (java.lang.Throwable e)
					{
						FErrorInfo = e.getMessage();
						Result = 8214;
					}
					
					// 2.3. Saving the content
					if (Source == null) 
					{
						if (Output != null) 
						{
							int tmpStep54 = FMessage.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$333GetContentPartCount$public() - 1;
							int tmpStep55 = 0;
							if (tmpStep54 >= tmpStep55) 
							{
								I = tmpStep55 - 1;
								do 
								{
									I++;
									CurrOffset = 0;
									while (FMessage.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$330GetContentPart$public(I).SBASN1Tree$$79GetSize$public() > CurrOffset) 
									{
										Read = FMessage.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$330GetContentPart$public(I).Read(Buffer, 0, 
											(Buffer != null) ? (Buffer.length) : (0), CurrOffset);
										Output.Write(Buffer, 0, (int) Read);
										CurrOffset = CurrOffset + Read;
									}
								}
								while (tmpStep54 > I);
							}
						}
					}
					
					// A failed signature returns here, which skips the message-digest check and
					// ExtractValuesFromAttributes.
					if (Result != 0) {return Result;}
					
					// The message-digest check reads the written Output from offset 0, or Source
					// from its starting position; with embedded content and no Output written, the
					// check is skipped.
					if (Source == null) 
					{
						if (Output != null && Output.GetLength() > 0) 
						{
							DataStream = Output;
							Offset = 0;
							Count = Output.GetLength();
						}
						else
						{
							DataStream = null;
							Offset = 0;
							Count = 0;
						}
					}
					else
					{
						DataStream = Source;
						Offset = OriginalPos;
						Count = SourceCount;
					}
					
					if (DataStream != null) 
					{
						Result = VerifyMessageDigests(FMessage, DataStream, Offset, Count);
					}
				}
				else if (FMessage.TElPKCS7Message$ContentType$public$getter$604().fpcOrdinal() == 6) 
				{
					FSignatureType = TSBMessageSignatureType.mstMAC;
					
					// MAC verification needs a recipient certificate from FCertStorage, so null or
					// empty storage returns 8194 before any IDs are extracted.
					if ((FCertStorage == null) || (FCertStorage.GetCount() == 0)) 
					{
						Result = 8194;
						return Result;
					}
					ExtractCertificateIDs(FMessage, true);
					
					// 2.1. Checking the recipients
					if (FMessage.TElPKCS7Message$AuthenticatedData$public$getter$630().SBPKCS7$$449GetRecipientCount$public() == 0) 
					{
						// Authenticated data without recipients returns 8198.
						Result = 8198;
						return Result;
					}

					// 2.2. Extracting the MAC Key
					byte[][]/* of Byte */ tempVar56 = new byte [1][];
					system.fpc_initialize_array_dynarr(tempVar56, 0);
					tempVar56[0] = MacKey;
					Result = ExtractMACKey(FMessage.TElPKCS7Message$AuthenticatedData$public$getter$630(), tempVar56);
					MacKey = tempVar56[0];
					if (Result != 0) {return Result;}
					
					// 3.1. Calculating the message MAC
					FMessage.TElPKCS7Message$AuthenticatedData$public$getter$630().TElPKCS7AuthenticatedData$AuthenticatedAttributes$public$getter$468().Copy(FAttributes);
					FMessage.TElPKCS7Message$AuthenticatedData$public$getter$630().TElPKCS7AuthenticatedData$UnauthenticatedAttributes$public$getter$471().Copy(FAttributes);
					
					// The MAC algorithm is looked up with the same OID lookup used for the 0x20
					// fallback, without hash mapping.
					FMacAlgorithm = SBConstants.GetAlgorithmByOID(FMessage.TElPKCS7Message$AuthenticatedData$public$getter$630().TElPKCS7AuthenticatedData$MacAlgorithm$public$getter$452(), false);

					// Without authenticated attributes the MAC is computed over the content itself
					// and compared with the stored MAC; a mismatch gives 8208 and a calculation
					// failure 8200.
					if ((FMessage.TElPKCS7Message$AuthenticatedData$public$getter$630().TElPKCS7AuthenticatedData$AuthenticatedAttributes$public$getter$468().GetCount() <= 0)) 
					{
						try
						{
							if (Source == null) 
							{
								
								byte[][]/* of Byte */ tempVar57 = new byte [1][];
								system.fpc_initialize_array_dynarr(tempVar57, 0);
								tempVar57[0] = Mac;
								if (!CalculateMAC(null, 0, 0, MacKey, 
									tempVar57, FMacAlgorithm, FMessage.TElPKCS7Message$AuthenticatedData$public$getter$630() , null, true)) 
								{
									Mac = tempVar57[0];
									Result = 8200;
									return Result;
								}
								else
									Mac = tempVar57[0];
							}
							else
							{
								
								// OriginalPos is read here because the signed-data path that set
								// it was not taken.
								OriginalPos = Source.GetPosition();
								DataSource = new TElASN1DataSource();
								try
								{
									DataSource.Init(Source, OriginalPos, SourceCount);

									byte[][]/* of Byte */ tempVar58 = new byte [1][];
									system.fpc_initialize_array_dynarr(tempVar58, 0);
									tempVar58[0] = Mac;
									if (!CalculateMAC(null, 0, 0, MacKey, 
										tempVar58, FMacAlgorithm, null, DataSource, true)) 
									{
										Mac = tempVar58[0];
										Result = 8200;
										return Result;
									}
									else
										Mac = tempVar58[0];
								}
								finally
								{
									Object []tempVar59 = new Object[1];
									tempVar59[0] = DataSource;
									SBUtils.FreeAndNil(tempVar59);
									DataSource = (TElASN1DataSource) tempVar59[0];
								}
							}
						}
						catch (java.lang.Throwable e)
						{
							FErrorInfo = e.getMessage();
							Result = 8214;
							return Result;
						}
						
						// 3.2. Comparing the MACs
						if (!SBUtils.CompareContent(Mac, FMessage.TElPKCS7Message$AuthenticatedData$public$getter$630().TElPKCS7AuthenticatedData$Mac$public$getter$474())) 
						{
							Result = 8208;
						}
						else
						{
							Result = 0;
						}
					}
					else
					{
						// 3.1. Recalculating AuthAttrs
						FMessage.TElPKCS7Message$AuthenticatedData$public$getter$630().RecalculateAuthenticatedAttributes();
						Tmp = FMessage.TElPKCS7Message$AuthenticatedData$public$getter$630().SBPKCS7$$478GetAuthenticatedAttributesPlain$public();

						byte[][]/* of Byte */ tempVar60 = new byte [1][];
						system.fpc_initialize_array_dynarr(tempVar60, 0);
						tempVar60[0] = Mac;
						if (!CalculateMAC(Tmp, 0, (Tmp != null) ? (Tmp.length) : (0), MacKey, 
							tempVar60, FMacAlgorithm, null, null, false)) 
						{
							Mac = tempVar60[0];
							Result = 8200;
							return Result;
						}
						else
							Mac = tempVar60[0];
						
						// 3.2. Comparing the MACs
						if (!SBUtils.CompareContent(Mac, FMessage.TElPKCS7Message$AuthenticatedData$public$getter$630().TElPKCS7AuthenticatedData$Mac$public$getter$474())) 
						{
							Result = 8208;
						}
						else
						{
							try
							{
								// FAlgorithm is looked up from the digest algorithm OID of the
								// authenticated data.
								FAlgorithm = SBConstants.GetHashAlgorithmByOID(FMessage.TElPKCS7Message$AuthenticatedData$public$getter$630().TElPKCS7AuthenticatedData$DigestAlgorithm$public$getter$456());
								
								if (Source == null) 
								{
									Digest = (byte[]) CalculateDigest(null, 0, 0, FAlgorithm, FMessage.TElPKCS7Message$AuthenticatedData$public$getter$630(), 
										null, true);
								}
								else
								{
									OriginalPos = Source.GetPosition();
									DataSource = new TElASN1DataSource();
									try
									{
										DataSource.Init(Source, OriginalPos, SourceCount);
										Digest = (byte[]) CalculateDigest(null, 0, 0, FAlgorithm, null, DataSource, true);
									}
									finally
									{
										Object []tempVar61 = new Object[1];
										tempVar61[0] = DataSource;
										SBUtils.FreeAndNil(tempVar61);
										DataSource = (TElASN1DataSource) tempVar61[0];
									}
								}
							}
							catch (java.lang.Throwable e)
							{
								FErrorInfo = e.getMessage();
								Result = 8214;
								return Result;
							}
							
							// An empty content digest gives 8200 without looking at the
							// attributes.
							if (((Digest != null) ? (Digest.length) : (0)) <= 0) 
							{
								Result = 8200;
							}
							else
							{
								// 4. Comparing the digests
								Result = 8205;
								int tmpStep62 = FMessage.TElPKCS7Message$AuthenticatedData$public$getter$630().TElPKCS7AuthenticatedData$AuthenticatedAttributes$public$getter$468().GetCount() - 1;
								int tmpStep63 = 0;
								if (tmpStep62 >= tmpStep63) 
								{
									I = tmpStep63 - 1;
									do 
									{
										I++;
										if (SBUtils.CompareContent(FMessage.TElPKCS7Message$AuthenticatedData$public$getter$630().TElPKCS7AuthenticatedData$AuthenticatedAttributes$public$getter$468().GetAttribute(I), 
											TBufferTypeConst.assign(SBConstants.SB_OID_MESSAGE_DIGEST))) 
										{
											if (FMessage.TElPKCS7Message$AuthenticatedData$public$getter$630().TElPKCS7AuthenticatedData$AuthenticatedAttributes$public$getter$468().GetValues(I).GetCount() <= 0) 
											{
												break;
											}
											
											
											int[] tempVar64 = new int[1];
											Tmp = (byte[]) SBASN1Tree.UnformatAttributeValue(
												(byte[] /* TByteArray */ ) FMessage.TElPKCS7Message$AuthenticatedData$public$getter$630().TElPKCS7AuthenticatedData$AuthenticatedAttributes$public$getter$468().GetValues(I).GetElementByIndex(0), 
												tempVar64);
											int TagID = tempVar64[0];
											if (!SBUtils.CompareContent(Tmp, Digest)) 
											{
												Result = 8205;
												break;
											}
											
											Result = 0;
											break;
										}
									}
									while (tmpStep62 > I);
								}
							}
						}
					}
					
					// Embedded content is copied to Output in 65536-byte chunks after the checks,
					// unless an earlier return was taken.
					if (Source == null) 
					{
						if (Output != null) 
						{
							int tmpStep65 = FMessage.TElPKCS7Message$AuthenticatedData$public$getter$630().SBPKCS7$$484GetContentPartCount$public() - 1;
							int tmpStep66 = 0;
							if (tmpStep65 >= tmpStep66) 
							{
								I = tmpStep66 - 1;
								do 
								{
									I++;
									CurrOffset = 0;
									while (FMessage.TElPKCS7Message$AuthenticatedData$public$getter$630().SBPKCS7$$481GetContentPart$public(I).SBASN1Tree$$79GetSize$public() > CurrOffset) 
									{
										Read = FMessage.TElPKCS7Message$AuthenticatedData$public$getter$630().SBPKCS7$$481GetContentPart$public(I).Read(Buffer, 0, 
											(Buffer != null) ? (Buffer.length) : (0), CurrOffset);
										Output.Write(Buffer, 0, (int) Read);
										CurrOffset = CurrOffset + Read;
									}
								}
								while (tmpStep65 > I);
							}
						}
					}
				}
				else 
				{
					Result = 8203;
				}
				
				// Runs for either content type unless an earlier return was taken, and reads the
				// signing time from the attributes collected in FAttributes.
				ExtractValuesFromAttributes();
			}
		}
		finally
		{
			// 5. Finalizing
			Object []tempVar67 = new Object[1];
			// The loaded message is always freed, including on every early return above.
			tempVar67[0] = FMessage;
			SBUtils.FreeAndNil(tempVar67);
			FMessage = (TElPKCS7Message) tempVar67[0];
		}
		
		return Result;
	}
	
	/**
	 * Options 15 set bits 1, 2, 4 and 8: both certificate sources, the message-digest check and
	 * the timestamp check. FCertStorage starts null, so MAC verification needs SetCertStorage
	 * first.
	 */
	public TElMessageVerifier() 
	{super();
		FCertificates = new TElMemoryCertStorage(null);
		FAttributes = new TElPKCS7Attributes();
		FCertIDs = new ArrayList();
		FCSCertIDs = new ArrayList();
		FCSAttributes = new ArrayList();
		FSignatureType = TSBMessageSignatureType.mstPublicKey;

		FUsePSS = false;
		FVerifyCountersignatures = true;
		FInputIsDigest = false;
		FVerificationOptions = 15;
		FTimestamps = new ArrayList();
		FSigningTime = SBUtils.DateTimeFromOADate(0);
		FErrorInfo = "";

	}
	
	/**
	 * Same initialisation as the no-argument constructor.
	 */
	public TElMessageVerifier(TObject AOwner) 
	{super();
		FCertificates = new TElMemoryCertStorage(null);
		FAttributes = new TElPKCS7Attributes();
		FCertIDs = new ArrayList();
		FCSCertIDs = new ArrayList();
		FCSAttributes = new ArrayList();
		FSignatureType = TSBMessageSignatureType.mstPublicKey;

		FUsePSS = false;
		FVerifyCountersignatures = true;
		FInputIsDigest = false;
		FVerificationOptions = 15;
		FTimestamps = new ArrayList();
		FSigningTime = SBUtils.DateTimeFromOADate(0);
		FErrorInfo = "";

	}
	
	public void Destroy()
	{

		super.Destroy();
	}
	
	/**
	 * Verifies a message with embedded content in InBuffer and copies the content into OutBuffer.
	 * OutSize is in-out: the capacity on entry and the bytes written on exit. When the capacity is
	 * below the input length it returns 8196 and sets OutSize to the input length; for example 500
	 * against a 1000-byte input gives 8196 and OutSize 1000. The content is copied whenever it
	 * fits, whatever status InternalVerify returned.
	 */
	public  int Verify(byte[] InBuffer, byte[] OutBuffer, TSBInteger OutSize)
		throws ClassNotFoundException, InterruptedException
	{
		TElMemoryStream InStream;
		TElMemoryStream OutStream;
		int Result;
		
		FErrorInfo = "";
		if (TSBInteger.lower(OutSize, (InBuffer != null) ? (InBuffer.length) : (0))) 
		{
			Result = 8196;
			TSBInteger.assign((InBuffer != null) ? (InBuffer.length) : (0)).fpcDeepCopy(OutSize);
		}
		else
		{
			InStream = new TElMemoryStream();
			try
			{
				OutStream = new TElMemoryStream();
				try
				{
					InStream.Write(InBuffer, 0, (InBuffer != null) ? (InBuffer.length) : (0));
					InStream.SetPosition(0);

					Result = InternalVerify(null, InStream, OutStream , 0, 0);
					// Content is copied only when its length fits within OutSize; otherwise
					// OutSize keeps its entry value.
					if (TSBInteger.lower_or_equal(TSBInteger.assign((int) OutStream.GetLength()), OutSize)) 
					{
						OutStream.SetPosition(0);
						TSBInteger.assign(OutStream.Read(OutBuffer, 0, (int) OutStream.GetLength())).fpcDeepCopy(OutSize);
					}
				}
				finally
				{
					Object []tempVar68 = new Object[1];
					tempVar68[0] = OutStream;
					SBUtils.FreeAndNil(tempVar68);
					OutStream = (TElMemoryStream) tempVar68[0];
				}
			}
			finally
			{
				Object []tempVar69 = new Object[1];
				tempVar69[0] = InStream;
				SBUtils.FreeAndNil(tempVar69);
				InStream = (TElMemoryStream) tempVar69[0];
			}
		}
		
		return Result;
	}
	
	/**
	 * Slice wrapper: it works on copies and moves the content to OutStartIndex only when the
	 * result is 0, while OutSize is updated by the inner call either way.
	 */
	public final int Verify(byte[] InBuffer, int InStartIndex, int InSize, byte[] OutBuffer, 
		int OutStartIndex, TSBInteger OutSize)
		throws ClassNotFoundException, InterruptedException
	{
		byte[] /* TByteArray */  TmpBufIn;
		byte[] /* TByteArray */  TmpBufOut;
		int Result;
		
		TmpBufIn = new byte [0];
		TmpBufOut = new byte [0];
		
		TmpBufIn = SBUtils.CloneBuffer(InBuffer, InStartIndex, InSize);

		TmpBufOut = new byte [TSBInteger.assign(OutSize)];
		Result = Verify(TmpBufIn, TmpBufOut, OutSize);
		if (Result == 0) 
		{
			SBUtils.Move(TmpBufOut, 0, OutBuffer, OutStartIndex, TSBInteger.assign(OutSize));
		}
		return Result;
	}
	
	/**
	 * Verifies a detached signature: Buffer is the signed content and Signature the encoded
	 * message, and no content is written out.
	 */
	public  int VerifyDetached(byte[] Buffer, byte[] Signature)
		throws ClassNotFoundException, InterruptedException
	{
		TElStream InStream;
		TElStream SigStream;
		int Result;
		
		FErrorInfo = "";
		InStream = new TElMemoryStream();
		try
		{
			SigStream = new TElMemoryStream();
			try
			{
				InStream.Write(Buffer, 0, (Buffer != null) ? (Buffer.length) : (0));
				InStream.SetPosition(0);
				SigStream.Write(Signature, 0, (Signature != null) ? (Signature.length) : (0));
				SigStream.SetPosition(0);
				Result = InternalVerify(InStream, SigStream, null, 0, 0);
			}
			finally
			{
				Object []tempVar70 = new Object[1];
				tempVar70[0] = SigStream;
				SBUtils.FreeAndNil(tempVar70);
				SigStream = (TElStream) tempVar70[0];
			}
		}
		finally
		{
			Object []tempVar71 = new Object[1];
			tempVar71[0] = InStream;
			SBUtils.FreeAndNil(tempVar71);
			InStream = (TElStream) tempVar71[0];
		}
		return Result;
	}
	
	/**
	 * Slice wrapper that copies both ranges and calls the array form of VerifyDetached.
	 */
	public final int VerifyDetached(byte[] InBuffer, int InStartIndex, int InSize, byte[] SigBuffer, 
		int SigStartIndex, int SigSize)
		throws ClassNotFoundException, InterruptedException
	{
		byte[] /* TByteArray */  TmpBufIn;
		byte[] /* TByteArray */  TmpBufSig;
		int Result;
		
		TmpBufIn = new byte [0];
		TmpBufSig = new byte [0];
		TmpBufIn = SBUtils.CloneBuffer(InBuffer, InStartIndex, InSize);

		TmpBufSig = SBUtils.CloneBuffer(SigBuffer, SigStartIndex, SigSize);

		Result = VerifyDetached(TmpBufIn, TmpBufSig);
		return Result;
	}
	
	/**
	 * Loads Signature and returns true when it is signed or authenticated data whose embedded data
	 * source has size 0. Returns false when loading fails or the content type is neither.
	 */
	public static boolean IsSignatureDetached(byte[] Signature)
	{
		boolean result;

		SBUtils.CheckLicenseKey();
		result = false;
		TElPKCS7Message Msg = new TElPKCS7Message();

		try
		{
			int I = Msg.LoadFromBuffer(Signature);
			

			if (I == 0) 
			{
				if (Msg.TElPKCS7Message$ContentType$public$getter$604().fpcOrdinal() == 1) 
					
				{
					if (Msg.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$336GetDataSource$public().SBASN1Tree$$79GetSize$public() != 0)
						result = false;
					else
						result = true;
				}
				else if (Msg.TElPKCS7Message$ContentType$public$getter$604().fpcOrdinal() == 6) 
				{
					if (Msg.TElPKCS7Message$AuthenticatedData$public$getter$630().SBPKCS7$$487GetDataSource$public().SBASN1Tree$$79GetSize$public() != 0)
						result = false;
					else
						result = true;
				}
			}
		}
		finally
		{
			Msg.Free();
		}
		return result;
	}
	
	/**
	 * Slice wrapper that copies the range and calls the array form.
	 */
	public static boolean IsSignatureDetached(byte[] Signature, int StartIndex, int Size)
	{
		boolean result;
		byte[] /* TByteArray */  TmpBufSig;
		
		TmpBufSig = new byte [0];
		TmpBufSig = SBUtils.CloneBuffer(Signature, StartIndex, Size);

		result = IsSignatureDetached(TmpBufSig);
		return result;
	}
	
	/**
	 * Stream form reading Count bytes of Signature, with the same rule as the buffer form.
	 */
	public static boolean IsSignatureDetached(TElStream Signature, long Count)
		throws ClassNotFoundException
	{
		boolean result;

		/* TElPKCS7Message */ Object[]  Msg;
		int I;
		
		SBUtils.CheckLicenseKey();
		result = false;
		Msg = new Object[]{null};
		try
		{
			Msg[0] = new TElPKCS7Message();
			I = ((TElPKCS7Message)Msg[0]).LoadFromStream(Signature, (int)Count);
			
			if (I == 0) 
			{
				if (((TElPKCS7Message)Msg[0]).TElPKCS7Message$ContentType$public$getter$604().fpcOrdinal() == 1) 
				{
					if (((TElPKCS7Message)Msg[0]).TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$336GetDataSource$public().SBASN1Tree$$79GetSize$public() != 0)
						result = false;
					else
						result = true;
				}
				else if (((TElPKCS7Message)Msg[0]).TElPKCS7Message$ContentType$public$getter$604().fpcOrdinal() == 6) 
				{
					if (((TElPKCS7Message)Msg[0]).TElPKCS7Message$AuthenticatedData$public$getter$630().SBPKCS7$$487GetDataSource$public().SBASN1Tree$$79GetSize$public() != 0)
						result = false;
					else
						result = true;
				}
			}
		}
		finally
		{
			Object []tempVar72 = new Object[1];
			tempVar72[0] = Msg[0];
			SBUtils.FreeAndNil(tempVar72);
			Msg[0] = (Object) tempVar72[0];
		}
		return result;
	}
	
	/**
	 * Embedded-content stream form; InCount bounds how much of InStream is read as the message.
	 */
	public final int Verify(TElStream InStream, TElStream OutStream, long InCount)
		throws ClassNotFoundException, InterruptedException
	{
		int Result;
		
		FErrorInfo = "";
		Result = InternalVerify(null, InStream, OutStream, 0, InCount);
		return Result;
	}
	
	/**
	 * Detached stream form; InCount bounds the content read and SigCount the signature read.
	 */
	public final int VerifyDetached(TElStream InStream, TElStream SigStream, long InCount, 
		long SigCount)
		throws ClassNotFoundException, InterruptedException
	{
		int Result;
		
		FErrorInfo = "";
		Result = InternalVerify(InStream, SigStream, null, InCount, SigCount);
		return Result;
	}
	
	/**
	 * The property-style accessors from here on read and write the same fields as the Get and Set
	 * methods further down.
	 */
	public final TElMemoryCertStorage TElMessageVerifier$Certificates$public$getter$267()
	{
		TElMemoryCertStorage result;

		result = FCertificates;
		return result;
	}
	
	public final TElPKCS7Attributes TElMessageVerifier$Attributes$public$getter$270()
	{
		TElPKCS7Attributes result;

		result = FAttributes;
		return result;
	}
	
	public final int TElMessageVerifier$HashAlgorithm$public$getter$273()
	{
		int result;

		result = FAlgorithm;
		return result;
	}
	
	public final int TElMessageVerifier$MacAlgorithm$public$getter$276()
	{
		int result;

		result = FMacAlgorithm;
		return result;
	}
	
	public final TSBMessageSignatureType TElMessageVerifier$SignatureType$public$getter$291()
	{
		TSBMessageSignatureType result;

		result = FSignatureType;
		return result;
	}
	
	public final boolean TElMessageVerifier$UsePSS$public$getter$294()
	{
		boolean result;

		result = FUsePSS;
		return result;
	}
	
	public final boolean TElMessageVerifier$InputIsDigest$public$getter$297()
	{
		boolean result;

		result = FInputIsDigest;
		return result;
	}
	
	public final void TElMessageVerifier$InputIsDigest$public$setter$298(boolean value)
	{
		FInputIsDigest = value;
	}
	
	public final Date TElMessageVerifier$SigningTime$public$getter$305()
	{
		Date result;

		result = FSigningTime;
		return result;
	}
	
	public final TElCustomCertStorage TElMessageVerifier$CertStorage$public$getter$308()
	{
		TElCustomCertStorage result;

		result = FCertStorage;
		return result;
	}
	
	public final boolean TElMessageVerifier$VerifyCountersignatures$public$getter$311()
	{
		boolean result;

		result = FVerifyCountersignatures;
		return result;
	}
	
	public final void TElMessageVerifier$VerifyCountersignatures$public$setter$312(boolean value)
	{
		FVerifyCountersignatures = value;
	}
	
	public final short TElMessageVerifier$VerificationOptions$public$getter$315()
	{
		short result;

		result = FVerificationOptions;
		return result;
	}
	
	public final void TElMessageVerifier$VerificationOptions$public$setter$316(short value)
	{
		FVerificationOptions = value;
	}
	
	/**
	 * Hands out a new TSBCertIDsEvent filled from FOnCertIDs through fpcDeepCopy.
	 */
	public final TSBCertIDsEvent TElMessageVerifier$OnCertIDs$public$getter$319()
	{
		TSBCertIDsEvent result;
		result = new TSBCertIDsEvent();

		FOnCertIDs.fpcDeepCopy(result);
		return result;
	}
	
	/**
	 * Fills FOnCertIDs from value through fpcDeepCopy.
	 */
	public final void TElMessageVerifier$OnCertIDs$public$setter$320(TSBCertIDsEvent value)
	{
		value.fpcDeepCopy(FOnCertIDs);
		
	}
	
	public final TElMemoryCertStorage GetCertificates()
	{
		TElMemoryCertStorage result;

		result = FCertificates;
		return result;
	}
	
	public final TElPKCS7Attributes GetAttributes()
	{
		TElPKCS7Attributes result;

		result = FAttributes;
		return result;
	}
	
	public final int GetHashAlgorithm()
	{
		int result;

		result = FAlgorithm;
		return result;
	}
	
	public final int GetMacAlgorithm()
	{
		int result;

		result = FMacAlgorithm;
		return result;
	}
	
	public final TSBMessageSignatureType GetSignatureType()
	{
		TSBMessageSignatureType result;

		result = FSignatureType;
		return result;
	}
	
	public final boolean GetUsePSS()
	{
		boolean result;

		result = FUsePSS;
		return result;
	}
	
	public final boolean GetInputIsDigest()
	{
		boolean result;

		result = FInputIsDigest;
		return result;
	}
	
	public final void SetInputIsDigest(boolean Value)
	{
		FInputIsDigest = Value;
	}
	
	public final Date GetSigningTime()
	{
		Date result;

		result = FSigningTime;
		return result;
	}
	
	public final TElCustomCertStorage GetCertStorage()
	{
		TElCustomCertStorage result;

		result = FCertStorage;
		return result;
	}
	
	public final boolean GetVerifyCountersignatures()
	{
		boolean result;

		result = FVerifyCountersignatures;
		return result;
	}
	
	public final void SetVerifyCountersignatures(boolean Value)
	{
		FVerifyCountersignatures = Value;
	}
	
	public final short GetVerificationOptions()
	{
		short result;

		result = FVerificationOptions;
		return result;
	}
	
	public final void SetVerificationOptions(short Value)
	{
		FVerificationOptions = Value;
	}
	
	/**
	 * Same as the property-style getter: a new event filled from FOnCertIDs.
	 */
	public final TSBCertIDsEvent GetOnCertIDs()
	{
		TSBCertIDsEvent result;
		result = new TSBCertIDsEvent();

		FOnCertIDs.fpcDeepCopy(result);
		return result;
	}
	
	/**
	 * Fills an intermediate event from the argument, then fills FOnCertIDs from it.
	 */
	public final void SetOnCertIDs(TSBCertIDsEvent event)
	{
		TSBCertIDsEvent Value = new TSBCertIDsEvent();
		event.fpcDeepCopy(Value);
		Value.fpcDeepCopy(FOnCertIDs);
	}
	
	/**
	 * Calls the typed-constant helper once, when the class is initialised.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Empty body, so the static initialiser has no effect.
	 */
	public static void fpc_init_typed_consts_helper() {}
}
