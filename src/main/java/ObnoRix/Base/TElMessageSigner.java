/*
 * Builds PKCS#7 signed or MAC-authenticated messages from a buffer or a stream, and adds
 * countersignatures and TSP timestamps to existing SignedData messages. The Sign overloads
 * dispatch on FSignatureType to SignPublicKey or SignMAC. Each sizes the output with
 * CalculateEstimatedSize, digests the content, folds in the shared FAAttributes and FUAttributes,
 * and signs, through FillSigner and its per-key-type helpers or through CalculateMAC. Asynchronous
 * signing takes two calls: InitiateAsyncSign runs the same path in sotAsyncPrepare mode, leaving
 * empty signature slots and returning a request state, and CompleteAsyncSign later reloads that
 * message and fills in the signature from the response. FOperationType, FAAttributes and FDataHash
 * are instance state changed during calls, so calls on one instance are not independent of each
 * other.
 */
package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElMessageSigner extends TElMessageProcessor 
{
	/**
	 * Authenticated attributes shared by every signer this class builds. SignPublicKey and SignMAC
	 * append signing-time, message-digest and content-type entries to this same collection, so
	 * those entries stay in it after the call returns.
	 */
	TElPKCS7Attributes FAAttributes = new TElPKCS7Attributes();
	
	/**
	 * Unauthenticated attributes, copied unchanged into each signer info or AuthenticatedData
	 * built here.
	 */
	TElPKCS7Attributes FUAttributes = new TElPKCS7Attributes();
	
	/**
	 * When true, the signing paths add FCertStorage to the SignedData certificate set, and the
	 * async completion also adds the certificates returned in the response.
	 */
	boolean FIncludeCertificates;
	
	/**
	 * Only has an effect when FCertStorage holds exactly one certificate with a non-null chain.
	 * Then each chain member that is not Equal to that certificate is added as well.
	 */
	boolean FIncludeChain;
	
	/**
	 * Hash algorithm id used for the content digest, the authenticated-attribute digest,
	 * countersignature digests and the PSS key material.
	 */
	int FAlgorithm;
	
	/**
	 * MAC algorithm id passed to CalculateMAC; its OID is written as the AuthenticatedData MAC
	 * algorithm.
	 */
	int FMacAlgorithm;
	
	boolean FUseUndefSize;
	
	/**
	 * Chooses SignPublicKey (mstPublicKey) or SignMAC (mstMAC) in Sign; any other value makes Sign
	 * return 8209.
	 */
	TSBMessageSignatureType FSignatureType;
	
	/**
	 * Sends certificates whose public key algorithm is 0 into the PSS branch of FillSigner;
	 * algorithm 11 takes that branch regardless of this flag.
	 */
	boolean FUsePSS;
	
	/**
	 * Bit flags tested throughout the class. 1 refreshes or adds the message-digest attribute; 2
	 * turns TSP failures into success; 4 saves only the SignedData part; 8 countersigns raw input
	 * and outputs only the countersignature. 0x10 adds a signing-time attribute, and 0x20 makes it
	 * GeneralizedTime; 0x40 suppresses 8210 for countersignatures that cannot be parsed; 0x80 sets
	 * UseImplicitContent when saving to a buffer.
	 */
	short FSigningOptions;
	
	byte[] FContentType;
	
	/**
	 * Content digest from the last SignPublicKey or SignMAC call. SignMAC clears it first and
	 * leaves it empty when there are no authenticated attributes.
	 */
	byte[] FDataHash;
	
	/**
	 * When non-empty, this OID replaces the default signature algorithm that FillSigner chooses
	 * for the key type.
	 */
	byte[] FDigestEncryptionAlgorithm;
	
	/**
	 * A value whose OA date is 0.0, the constructor default, makes signing use the current time
	 * converted to UTC.
	 */
	Date FSigningTime;
	
	/**
	 * Request built during the prepare phase. InitiateAsyncSign hands it to the caller and then
	 * clears it in its finally block.
	 */
	TElDCAsyncState FAsyncState;
	
	/**
	 * Mode read by FillSigner, CalculateEstimatedSize and SignPublicKey. sotGeneric signs with
	 * local private keys, sotAsyncPrepare leaves empty signature slots, and sotAsyncComplete
	 * stores a signature value that was produced elsewhere. The async entry points set it and
	 * reset it to sotGeneric in finally.
	 */
	TSBSignOperationType FOperationType;
	
	/**
	 * Signing certificates. Only entries whose private key exists produce signers.
	 */
	TElCustomCertStorage FCertStorage;
	
	/**
	 * Recipients for MAC mode. The random MAC key is handed to FillRecipient once for each
	 * recipient that can encrypt.
	 */
	TElCustomCertStorage FRecipientCerts;
	
	/**
	 * When set, new signatures are timestamped, and both size estimates grow to leave room for the
	 * tokens.
	 */
	TElCustomTSPClient FTSPClient;
	
	/**
	 * Bytes added to every result of CalculateEstimatedSize.
	 */
	int FExtraSpace;

	/**
	 * Stores the reference as given; CalculateEstimatedSize and the signing paths read it later,
	 * so the store must stay alive while the signer is in use.
	 */
	public final void SetCertStorage(TElCustomCertStorage Value)
	{
		FCertStorage = Value;
	}

	/**
	 * Stores the reference; SignMAC returns 8194 if it is null or empty when signing.
	 */
	public final void SetRecipientCerts(TElCustomCertStorage Value)
	{
		FRecipientCerts = Value;
	}

	public final void SetTSPClient(TElCustomTSPClient Value)
	{
		// Storing null turns timestamping off; the Timestamp methods then return 8217.
		FTSPClient = Value;
	}

	/**
	 * Fills one signer info from Certificate and signs Hash, which is the content digest or the
	 * digest of the encoded authenticated attributes. It returns 0, the code of the failed signing
	 * helper (8219 to 8227), or 8200 for a key algorithm with no branch. In sotAsyncPrepare only
	 * the attributes are copied and Certificate is never read, so callers pass null. In
	 * sotAsyncComplete, Hash already holds the finished signature and is stored as it is.
	 */
	protected final int FillSigner(TElPKCS7Signer Signer, TElX509Certificate Certificate, byte[] DigestAlgorithm, byte[] Hash)
	{
		int result = 0;
		byte[] EncryptedDigest = new byte[0];
		byte[] Serial = new byte[0];
		Signer.setVersion(1);
		if (FOperationType != TSBSignOperationType.sotAsyncPrepare)
		{
			// The issuer name and serial number identify the signing certificate. The RDN entries
			// are copied one by one with cloned buffers, so the signer shares no arrays with the
			// certificate.
			Serial = SBX509.GetOriginalSerialNumber(Certificate);
			Signer.TElPKCS7Signer$Issuer$public$getter$243().TElPKCS7Issuer$SerialNumber$public$setter$39(Serial);
			Signer.TElPKCS7Signer$Issuer$public$getter$243().TElPKCS7Issuer$Issuer$public$getter$35().SetCount(Certificate.TElX509Certificate$IssuerRDN$public$getter$408().GetCount());
			{
				int Last = Certificate.TElX509Certificate$IssuerRDN$public$getter$408().GetCount() - 1;
				for(int I2 = 0; I2 <= Last; I2++)                                    
				{
					Signer.TElPKCS7Signer$Issuer$public$getter$243().TElPKCS7Issuer$Issuer$public$getter$35().SetValues(I2, SBUtils.CloneBuffer(Certificate.TElX509Certificate$IssuerRDN$public$getter$408().GetValues(I2)));
					Signer.TElPKCS7Signer$Issuer$public$getter$243().TElPKCS7Issuer$Issuer$public$getter$35().SetOIDs(I2, SBUtils.CloneBuffer(Certificate.TElX509Certificate$IssuerRDN$public$getter$408().GetOIDs(I2)));
					// The mask keeps the low 8 bits of the tag for the byte-typed setter.
					Signer.TElPKCS7Signer$Issuer$public$getter$243().TElPKCS7Issuer$Issuer$public$getter$35().SetTags(I2, (byte) (Certificate.TElX509Certificate$IssuerRDN$public$getter$408().GetTags(I2) & 0xff));
					Signer.TElPKCS7Signer$Issuer$public$getter$243().TElPKCS7Issuer$Issuer$public$getter$35().SetGroup(I2, Certificate.TElX509Certificate$IssuerRDN$public$getter$408().GetGroup(I2));
				}
			}
			Signer.setDigestAlgorithm(SBUtils.CloneBuffer(DigestAlgorithm));
			Signer.setDigestAlgorithmParams(SBUtils.EmptyBuffer());
			// public key algorithms: 0 = RSA, 11 = RSA-PSS, 4 = DSA, 21 = EC, 24 = GOST R 34.10-2001
			if (Certificate.GetPublicKeyAlgorithm() == 0 || Certificate.GetPublicKeyAlgorithm() == 11)
            {
				// A certificate whose key algorithm is 11 always gets PSS; an algorithm-0
				// certificate gets PSS only when UsePSS is set.
				if ((Certificate.GetPublicKeyAlgorithm() == 11) || (Certificate.GetPublicKeyAlgorithm() == 0 && GetUsePSS()))
                {
					// A caller-set FDigestEncryptionAlgorithm wins over the OID chosen for the key
					// type. This check is repeated in every branch.
					if ((FDigestEncryptionAlgorithm != null ? FDigestEncryptionAlgorithm.length : 0) != 0)
					{
						Signer.TElPKCS7Signer$DigestEncryptionAlgorithm$public$setter$255(FDigestEncryptionAlgorithm);
					}
					else
					{
						Signer.TElPKCS7Signer$DigestEncryptionAlgorithm$public$setter$255(TBufferTypeConst.assign(SBConstants.SB_OID_RSAPSS));
					}
					// Every key branch chooses its signature value the same way: empty in prepare,
					// the given value in complete, and a fresh signature otherwise.
					if (FOperationType == TSBSignOperationType.sotAsyncPrepare)
					{
						EncryptedDigest = SBUtils.EmptyBuffer();
					}
					else
					{
						if (FOperationType == TSBSignOperationType.sotAsyncComplete)
						{
							EncryptedDigest = SBUtils.CloneArray(Hash);
						}
						else
						{
							TElAlgorithmIdentifier AlgID = new TElRSAPSSAlgorithmIdentifier();
							try
							{
								// The PSS parameters are taken from the certificate's own key
								// algorithm identifier and re-encoded, so the signer declares what
								// the key carries.
								AlgID.Assign(Certificate.GetPublicKeyAlgorithmIdentifier());
								Signer.TElPKCS7Signer$DigestEncryptionAlgorithmParams$public$setter$259(AlgID.WriteParameters());
							}
							finally
							{
								SBUtils.FreeAndNil(new Object[] { AlgID });
							}
							// The one-element array acts as an out parameter; the helper replaces
							// element 0 with the sized signature.
							byte[][] SignatureRef = new byte[][] { EncryptedDigest };
							boolean Signed = SignRSAPSS(Certificate, Hash, SignatureRef);
							EncryptedDigest = SignatureRef[0];
							if (!Signed)
							{
								result = 8221;
								return result;
							}
						}
					}
					Signer.TElPKCS7Signer$EncryptedDigest$public$setter$269(EncryptedDigest);
					// The attributes are copied only after the signature is set; a failed
					// signature returns before any attribute reaches the signer.
					FAAttributes.Copy(Signer.TElPKCS7Signer$AuthenticatedAttributes$public$getter$262());
					FUAttributes.Copy(Signer.TElPKCS7Signer$UnauthenticatedAttributes$public$getter$265());
				}
				else
				{
					if ((FDigestEncryptionAlgorithm != null ? FDigestEncryptionAlgorithm.length : 0) != 0)
					{
						Signer.TElPKCS7Signer$DigestEncryptionAlgorithm$public$setter$255(FDigestEncryptionAlgorithm);
					}
					else
					{
						Signer.TElPKCS7Signer$DigestEncryptionAlgorithm$public$setter$255(TBufferTypeConst.assign(SBConstants.SB_OID_RSAENCRYPTION));
					}
					// Plain RSA carries no algorithm parameters, so an empty buffer is written.
					Signer.TElPKCS7Signer$DigestEncryptionAlgorithmParams$public$setter$259(SBUtils.EmptyBuffer());
					if (FOperationType == TSBSignOperationType.sotAsyncPrepare)
					{
						EncryptedDigest = SBUtils.EmptyBuffer();
					}
					else
					{
						if (FOperationType == TSBSignOperationType.sotAsyncComplete)
						{
							EncryptedDigest = SBUtils.CloneArray(Hash);
						}
						else
						{
							byte[][] SignatureRef = new byte[][] { EncryptedDigest };
							boolean Signed = SignRSA(Certificate, Hash, DigestAlgorithm, SignatureRef);
							EncryptedDigest = SignatureRef[0];
							if (!Signed)
							{
								result = 8219;
								return result;
							}
						}
					}
					Signer.TElPKCS7Signer$EncryptedDigest$public$setter$269(EncryptedDigest);
					FAAttributes.Copy(Signer.TElPKCS7Signer$AuthenticatedAttributes$public$getter$262());
					FUAttributes.Copy(Signer.TElPKCS7Signer$UnauthenticatedAttributes$public$getter$265());
				}
			}
			else
			{
				if (Certificate.GetPublicKeyAlgorithm() == 4)
				{
					if ((FDigestEncryptionAlgorithm != null ? FDigestEncryptionAlgorithm.length : 0) != 0)
					{
						Signer.TElPKCS7Signer$DigestEncryptionAlgorithm$public$setter$255(FDigestEncryptionAlgorithm);
					}
					else
					{
						Signer.TElPKCS7Signer$DigestEncryptionAlgorithm$public$setter$255(TBufferTypeConst.assign(SBConstants.SB_OID_DSA));
					}
					Signer.TElPKCS7Signer$DigestEncryptionAlgorithmParams$public$setter$259(SBUtils.EmptyBuffer());
					if (FOperationType == TSBSignOperationType.sotAsyncPrepare)
					{
						EncryptedDigest = SBUtils.EmptyBuffer();
					}
					else
					{
						if (FOperationType == TSBSignOperationType.sotAsyncComplete)
						{
							EncryptedDigest = SBUtils.CloneArray(Hash);
						}
						else
						{
							byte[][] SignatureRef = new byte[][] { EncryptedDigest };
							boolean Signed = SignDSA(Certificate, Hash, SignatureRef);
							EncryptedDigest = SignatureRef[0];
							if (!Signed)
							{
								result = 8220;
								return result;
							}
						}
					}
					Signer.TElPKCS7Signer$EncryptedDigest$public$setter$269(EncryptedDigest);
					FAAttributes.Copy(Signer.TElPKCS7Signer$AuthenticatedAttributes$public$getter$262());
					FUAttributes.Copy(Signer.TElPKCS7Signer$UnauthenticatedAttributes$public$getter$265());
				}
				else
				{
					if (Certificate.GetPublicKeyAlgorithm() == 21)
					{
						// The EC signature OID is derived from the hash OID. If no combination is
						// known, it falls back to SB_OID_ECDSA_SHA1.
						int SigAlg = SBConstants.GetSigAlgorithmByHashAlgorithm(21, SBConstants.GetAlgorithmByOID(DigestAlgorithm, false));
						if ((FDigestEncryptionAlgorithm != null ? FDigestEncryptionAlgorithm.length : 0) != 0)
						{
							Signer.TElPKCS7Signer$DigestEncryptionAlgorithm$public$setter$255(FDigestEncryptionAlgorithm);
						}
						else
						{
							if (SigAlg == SBConstants.SB_ALGORITHM_UNKNOWN)
							{
								Signer.TElPKCS7Signer$DigestEncryptionAlgorithm$public$setter$255(TBufferTypeConst.assign(SBConstants.SB_OID_ECDSA_SHA1));
							}
							else
							{
								Signer.TElPKCS7Signer$DigestEncryptionAlgorithm$public$setter$255(SBConstants.GetOIDByAlgorithm(SigAlg));
							}
						}
						Signer.TElPKCS7Signer$DigestEncryptionAlgorithmParams$public$setter$259(SBUtils.EmptyBuffer());
						if (FOperationType == TSBSignOperationType.sotAsyncPrepare)
						{
							EncryptedDigest = SBUtils.EmptyBuffer();
						}
						else
						{
							if (FOperationType == TSBSignOperationType.sotAsyncComplete)
							{
								EncryptedDigest = SBUtils.CloneArray(Hash);
							}
							else
							{
								byte[][] SignatureRef = new byte[][] { EncryptedDigest };
								// SignEC receives the signer because it builds its crypto object
								// from the DigestEncryptionAlgorithm written into the signer just
								// above.
								boolean Signed = SignEC(Signer, Certificate, Hash, SignatureRef);
								EncryptedDigest = SignatureRef[0];
								if (!Signed)
								{
									result = 8223;
									return result;
								}
							}
						}
						Signer.TElPKCS7Signer$EncryptedDigest$public$setter$269(EncryptedDigest);
						FAAttributes.Copy(Signer.TElPKCS7Signer$AuthenticatedAttributes$public$getter$262());
						FUAttributes.Copy(Signer.TElPKCS7Signer$UnauthenticatedAttributes$public$getter$265());
					}
					else
					{
						if (Certificate.GetPublicKeyAlgorithm() == 24)
						{
							if ((FDigestEncryptionAlgorithm != null ? FDigestEncryptionAlgorithm.length : 0) != 0)
							{
								Signer.TElPKCS7Signer$DigestEncryptionAlgorithm$public$setter$255(FDigestEncryptionAlgorithm);
							}
							else
							{
								Signer.TElPKCS7Signer$DigestEncryptionAlgorithm$public$setter$255(TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3410_2001));
							}
							Signer.TElPKCS7Signer$DigestEncryptionAlgorithmParams$public$setter$259(SBUtils.EmptyBuffer());
							if (FOperationType == TSBSignOperationType.sotAsyncPrepare)
							{
								EncryptedDigest = SBUtils.EmptyBuffer();
							}
							else
							{
								if (FOperationType == TSBSignOperationType.sotAsyncComplete)
								{
									EncryptedDigest = SBUtils.CloneArray(Hash);
								}
								else
								{
									byte[][] SignatureRef = new byte[][] { EncryptedDigest };
									boolean Signed = SignGOST2001(Signer, Certificate, Hash, SignatureRef);
									EncryptedDigest = SignatureRef[0];
									if (!Signed)
									{
										result = 8227;
										return result;
									}
								}
							}
							Signer.TElPKCS7Signer$EncryptedDigest$public$setter$269(EncryptedDigest);
							FAAttributes.Copy(Signer.TElPKCS7Signer$AuthenticatedAttributes$public$getter$262());
							FUAttributes.Copy(Signer.TElPKCS7Signer$UnauthenticatedAttributes$public$getter$265());
						}
						else
						{
							// Any other key algorithm stops here, before anything is signed or
							// copied.
							result = 8200;
							return result;
						}
					}
				}
			}
		}
		else
		{
			// Prepare phase: the issuer, algorithms and signature stay unset and are filled when
			// the async operation completes.
			FAAttributes.Copy(Signer.TElPKCS7Signer$AuthenticatedAttributes$public$getter$262());
			FUAttributes.Copy(Signer.TElPKCS7Signer$UnauthenticatedAttributes$public$getter$265());
		}
		result = 0;
		return result;
	}

	/**
	 * Signs a finished digest with the certificate's DSA key material. Any exception yields false,
	 * and Signature[0] may then keep its earlier content. On success, element 0 of the one-element
	 * Signature array holds the signature, trimmed to its real length.
	 */
	protected final boolean SignDSA(TElX509Certificate Certificate, byte[] Digest, byte[][] Signature)
	{
		try
		{
			TElDSAPublicKeyCrypto Crypto = new TElDSAPublicKeyCrypto(FCryptoProviderManager, null);
			try
			{
				TElDSAKeyMaterial KeyMaterial = new TElDSAKeyMaterial(FCryptoProviderManager, null);
				try
				{
					// The key material is copied into an object owned here, so both the crypto
					// object and this copy are freed in the finally blocks while the certificate
					// keeps its own.
					KeyMaterial.Assign(Certificate.TElX509Certificate$KeyMaterial$public$getter$440());
					{
						Crypto.SetKeyMaterial(KeyMaterial);
						int Sz = 0;
						// With input marked as a hash, Digest is signed directly and not hashed
						// again.
						Crypto.SetInputIsHash(true);
						// first call reports the required size, second call signs
						Sz = Crypto.SignDetached(Digest, 0, (Digest != null ? Digest.length : 0), Signature[0], 0, Sz);
						Signature[0] = (byte[]) system.fpc_setlength_dynarr_generic(Signature[0], new byte[Sz], false, true);
						Sz = Crypto.SignDetached(Digest, 0, (Digest != null ? Digest.length : 0), Signature[0], 0, Sz);
						// The second call may report a shorter length than the first estimate, so
						// the array is resized again to the real signature size.
						Signature[0] = (byte[]) system.fpc_setlength_dynarr_generic(Signature[0], new byte[Sz], false, true);
						return true;
					}
				}
				finally
				{
					SBUtils.FreeAndNil(new Object[] { KeyMaterial });
				}
			}
			finally
			{
				SBUtils.FreeAndNil(new Object[] { Crypto });
			}
		}
		catch (Throwable e)
		{
			return false;
		}
	}

	/**
	 * Signs a finished digest with RSA-PSS using the certificate's key, with the same two-call
	 * sizing as SignDSA. Returns false on any exception.
	 */
	protected final boolean SignRSAPSS(TElX509Certificate Certificate, byte[] Digest, byte[][] Signature)
	{
		try
		{
			TElRSAPublicKeyCrypto Crypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
			try
			{
				TElRSAKeyMaterial KeyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, null);
				try
				{
					KeyMaterial.Assign(Certificate.TElX509Certificate$KeyMaterial$public$getter$440());
					// PSS encoding needs the hash that produced Digest. Every caller here hashes
					// with FAlgorithm, so the key material is given the same id.
					KeyMaterial.SetHashAlgorithm(FAlgorithm);
					{
						Crypto.SetKeyMaterial(KeyMaterial);
						Crypto.SetCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
						Crypto.SetInputIsHash(true);
						int SigSize = 0;
						SigSize = Crypto.SignDetached(Digest, 0, (Digest != null ? Digest.length : 0), Signature[0], 0, SigSize);
						Signature[0] = (byte[]) system.fpc_setlength_dynarr_generic(Signature[0], new byte[SigSize], false, true);
						SigSize = Crypto.SignDetached(Digest, 0, (Digest != null ? Digest.length : 0), Signature[0], 0, SigSize);
						Signature[0] = (byte[]) system.fpc_setlength_dynarr_generic(Signature[0], new byte[SigSize], false, true);
						return true;
					}
				}
				finally
				{
					SBUtils.FreeAndNil(new Object[] { KeyMaterial });
				}
			}
			finally
			{
				SBUtils.FreeAndNil(new Object[] { Crypto });
			}
		}
		catch (Throwable e)
		{
			return false;
		}
	}

	/**
	 * ECDSA version of the sign-a-digest helper. The curve-specific signature algorithm comes from
	 * the signer's DigestEncryptionAlgorithm, so FillSigner must set that OID before calling.
	 * Returns false on any exception.
	 */
	protected final boolean SignEC(TElPKCS7Signer Signer, TElX509Certificate Certificate, byte[] Digest, byte[][] Signature)
	{
		try
		{
			TElECDSAPublicKeyCrypto Crypto = new TElECDSAPublicKeyCrypto(Signer.getDigestEncryptionAlgorithm(), FCryptoProviderManager, null);
			try
			{
				TElECKeyMaterial KeyMaterial = new TElECKeyMaterial(FCryptoProviderManager, null);
				try
				{
					KeyMaterial.Assign(Certificate.TElX509Certificate$KeyMaterial$public$getter$440());
					{
						Crypto.SetKeyMaterial(KeyMaterial);
						int Sz = 0;
						Crypto.SetInputIsHash(true);
						Sz = Crypto.SignDetached(Digest, 0, (Digest != null ? Digest.length : 0), Signature[0], 0, Sz);
						Signature[0] = (byte[]) system.fpc_setlength_dynarr_generic(Signature[0], new byte[Sz], false, true);
						Sz = Crypto.SignDetached(Digest, 0, (Digest != null ? Digest.length : 0), Signature[0], 0, Sz);
						Signature[0] = (byte[]) system.fpc_setlength_dynarr_generic(Signature[0], new byte[Sz], false, true);
						return true;
					}
				}
				finally
				{
					SBUtils.FreeAndNil(new Object[] { KeyMaterial });
				}
			}
			finally
			{
				SBUtils.FreeAndNil(new Object[] { Crypto });
			}
		}
		catch (Throwable e)
		{
			return false;
		}
	}

	/**
	 * GOST R 34.10-2001 version of the helper. It reads the algorithm OID from the signer in the
	 * same way as SignEC and returns false on any exception.
	 */
	protected final boolean SignGOST2001(TElPKCS7Signer Signer, TElX509Certificate Certificate, byte[] Digest, byte[][] Signature)
	{
		try
		{
			TElGOST2001PublicKeyCrypto Crypto = new TElGOST2001PublicKeyCrypto(Signer.getDigestEncryptionAlgorithm(), FCryptoProviderManager, null);
			try
			{
				TElGOST2001KeyMaterial KeyMaterial = new TElGOST2001KeyMaterial(FCryptoProviderManager, null);
				try
				{
					KeyMaterial.Assign(Certificate.TElX509Certificate$KeyMaterial$public$getter$440());
					{
						Crypto.SetKeyMaterial(KeyMaterial);
						int Sz = 0;
						Crypto.SetInputIsHash(true);
						Sz = Crypto.SignDetached(Digest, 0, (Digest != null ? Digest.length : 0), Signature[0], 0, Sz);
						Signature[0] = (byte[]) system.fpc_setlength_dynarr_generic(Signature[0], new byte[Sz], false, true);
						Sz = Crypto.SignDetached(Digest, 0, (Digest != null ? Digest.length : 0), Signature[0], 0, Sz);
						Signature[0] = (byte[]) system.fpc_setlength_dynarr_generic(Signature[0], new byte[Sz], false, true);
						return true;
					}
				}
				finally
				{
					SBUtils.FreeAndNil(new Object[] { KeyMaterial });
				}
			}
			finally
			{
				SBUtils.FreeAndNil(new Object[] { Crypto });
			}
		}
		catch (Throwable e)
		{
			return false;
		}
	}

	/**
	 * Estimates the output size by building a throwaway message with the same certificates,
	 * signers or recipients and attributes, filled with zero bytes of the expected lengths, then
	 * serializing it and adding headroom. SignPublicKey and SignMAC add 128 and compare the sum
	 * with OutSize. In sotGeneric it returns 0 when the store needed by the signature type is
	 * missing.
	 */
	protected final int CalculateEstimatedSize(int InputSize, boolean Detached)
	{
		byte[] Cnt = new byte[0];
		int result = 0;
		if (FOperationType == TSBSignOperationType.sotGeneric)
		{
			// && binds tighter than ||, so this reads as: public-key mode without FCertStorage, or
			// MAC mode without FRecipientCerts.
			if ((FCertStorage == null) && (GetSignatureType() == TSBMessageSignatureType.mstPublicKey) || (FRecipientCerts == null) && (GetSignatureType() == TSBMessageSignatureType.mstMAC))
			{
				return 0;
			}
		}
		int SzA;
		// a dummy message of the same shape is serialized to measure the output size
		TElPKCS7Message DumbMessage = new TElPKCS7Message();
		try
		{
			if (GetSignatureType() == TSBMessageSignatureType.mstMAC)
			{
				DumbMessage.TElPKCS7Message$ContentType$public$setter$605(TSBPKCS7ContentType.ctAuthenticatedData);
				if (FRecipientCerts != null)
				{
					FRecipientCerts.ExportTo(DumbMessage.TElPKCS7Message$AuthenticatedData$public$getter$630().TElPKCS7AuthenticatedData$OriginatorCerts$public$getter$443());
				}
				// Attached output carries the content, so an InputSize-byte placeholder stands in
				// for it; detached output has no content.
				if (!Detached)
				{
					Cnt = (byte[]) system.fpc_setlength_dynarr_generic(Cnt, new byte[InputSize], false, true);
				}
				else
				{
					Cnt = new byte[0];
				}
				DumbMessage.TElPKCS7Message$AuthenticatedData$public$getter$630().SBPKCS7$$465SetContent$public(SBUtils.CloneBuffer(Cnt));
				DumbMessage.TElPKCS7Message$AuthenticatedData$public$getter$630().TElPKCS7AuthenticatedData$ContentType$public$setter$461(FContentType);
				if (FRecipientCerts != null)
				{
					{
						int LastRecipient = FRecipientCerts.GetCount() - 1;
						for(int I1 = 0; I1 <= LastRecipient; I1++)                                                        
						{
							int K = DumbMessage.TElPKCS7Message$AuthenticatedData$public$getter$630().AddRecipient();
							DumbMessage.TElPKCS7Message$AuthenticatedData$public$getter$630().SBPKCS7$$446GetRecipient$public(K).TElPKCS7Recipient$Issuer$public$getter$66().TElPKCS7Issuer$SerialNumber$public$setter$39(FRecipientCerts.GetCertificates(I1).GetSerialNumber());
							DumbMessage.TElPKCS7Message$AuthenticatedData$public$getter$630().SBPKCS7$$446GetRecipient$public(K).TElPKCS7Recipient$Issuer$public$getter$66().TElPKCS7Issuer$Issuer$public$getter$35().SetCount(FRecipientCerts.GetCertificates(I1).TElX509Certificate$IssuerRDN$public$getter$408().GetCount());
							{
								int LastRDN = FRecipientCerts.GetCertificates(I1).TElX509Certificate$IssuerRDN$public$getter$408().GetCount() - 1;
								for(int J = 0; J <= LastRDN; J++)                                                                
								{
									DumbMessage.TElPKCS7Message$AuthenticatedData$public$getter$630().SBPKCS7$$446GetRecipient$public(K).TElPKCS7Recipient$Issuer$public$getter$66().TElPKCS7Issuer$Issuer$public$getter$35().SetValues(J, FRecipientCerts.GetCertificates(I1).TElX509Certificate$IssuerRDN$public$getter$408().GetValues(J));
									DumbMessage.TElPKCS7Message$AuthenticatedData$public$getter$630().SBPKCS7$$446GetRecipient$public(K).TElPKCS7Recipient$Issuer$public$getter$66().TElPKCS7Issuer$Issuer$public$getter$35().SetOIDs(J, FRecipientCerts.GetCertificates(I1).TElX509Certificate$IssuerRDN$public$getter$408().GetOIDs(J));
								}
							}
							// The key-encryption algorithm is left as an empty OID, because only
							// the encoded length matters here.
							DumbMessage.TElPKCS7Message$AuthenticatedData$public$getter$630().SBPKCS7$$446GetRecipient$public(K).TElPKCS7Recipient$KeyEncryptionAlgorithm$public$setter$70(SBUtils.BufferTypeOfString(""));
							DumbMessage.TElPKCS7Message$AuthenticatedData$public$getter$630().SBPKCS7$$446GetRecipient$public(K).TElPKCS7Recipient$KeyEncryptionAlgorithmParams$public$setter$74(SBUtils.EmptyBuffer());
							// The encrypted-key placeholder is the key size in bytes plus 4: a
							// 2048-bit key gives 256 + 4 = 260 bytes.
							SzA = (FRecipientCerts.GetCertificates(I1).GetPublicKeySize() >>> 3) + 4;
							Cnt = (byte[]) system.fpc_setlength_dynarr_generic(Cnt, new byte[SzA], false, true);
							DumbMessage.TElPKCS7Message$AuthenticatedData$public$getter$630().SBPKCS7$$446GetRecipient$public(K).TElPKCS7Recipient$EncryptedKey$public$setter$82(SBUtils.CloneBuffer(Cnt));
						}
					}
				}
				DumbMessage.TElPKCS7Message$AuthenticatedData$public$getter$630().TElPKCS7AuthenticatedData$MacAlgorithm$public$setter$453(SBUtils.BufferTypeOfString(""));
				DumbMessage.TElPKCS7Message$AuthenticatedData$public$getter$630().TElPKCS7AuthenticatedData$DigestAlgorithm$public$setter$457(SBUtils.BufferTypeOfString(""));
				// A 64-byte placeholder stands in for the MAC value.
				Cnt = (byte[]) system.fpc_setlength_dynarr_generic(Cnt, new byte[64], false, true);
				DumbMessage.TElPKCS7Message$AuthenticatedData$public$getter$630().TElPKCS7AuthenticatedData$Mac$public$setter$475(SBUtils.CloneBuffer(Cnt));
				FAAttributes.Copy(DumbMessage.TElPKCS7Message$AuthenticatedData$public$getter$630().TElPKCS7AuthenticatedData$AuthenticatedAttributes$public$getter$468());
				FUAttributes.Copy(DumbMessage.TElPKCS7Message$AuthenticatedData$public$getter$630().TElPKCS7AuthenticatedData$UnauthenticatedAttributes$public$getter$471());
			}
			else
			{
				if (GetSignatureType() == TSBMessageSignatureType.mstPublicKey)
				{
					DumbMessage.TElPKCS7Message$ContentType$public$setter$605(TSBPKCS7ContentType.ctSignedData);
					if (FCertStorage != null)
					{
						FCertStorage.ExportTo(DumbMessage.TElPKCS7Message$SignedData$public$getter$618().TElPKCS7SignedData$Certificates$public$getter$316());
						if (FIncludeChain && FCertStorage.GetCount() == 1 && FCertStorage.GetCertificates(0).TElX509Certificate$Chain$public$getter$437() != null)
						{
							{
								int LastChain = FCertStorage.GetCertificates(0).TElX509Certificate$Chain$public$getter$437().GetCount() - 1;
								for(int I1 = 0; I1 <= LastChain; I1++)                                    
								{
									if (!FCertStorage.GetCertificates(0).TElX509Certificate$Chain$public$getter$437().GetCertificate(I1).Equals(FCertStorage.GetCertificates(0)))
									{
										DumbMessage.TElPKCS7Message$SignedData$public$getter$618().TElPKCS7SignedData$Certificates$public$getter$316().Add(FCertStorage.GetCertificates(0).TElX509Certificate$Chain$public$getter$437().GetCertificate(I1), true);
									}
								}
							}
						}
					}
					if (!Detached)
					{
						Cnt = (byte[]) system.fpc_setlength_dynarr_generic(Cnt, new byte[InputSize], false, true);
					}
					else
					{
						Cnt = new byte[0];
					}
					DumbMessage.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$323SetContent$public(SBUtils.CloneBuffer(Cnt));
					DumbMessage.TElPKCS7Message$SignedData$public$getter$618().TElPKCS7SignedData$ContentType$public$setter$327(FContentType);
					if (FCertStorage != null)
					{
						{
							int LastCert = FCertStorage.GetCount() - 1;
							for(int I1 = 0; I1 <= LastCert; I1++)                            
							{
								// Only certificates with a private key get a placeholder signer,
								// which matches the certificates SignPublicKey signs with.
								if (FCertStorage.GetCertificates(I1).GetPrivateKeyExists())
								{
									int K = DumbMessage.TElPKCS7Message$SignedData$public$getter$618().AddSigner();
									DumbMessage.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(K).TElPKCS7Signer$Issuer$public$getter$243().TElPKCS7Issuer$SerialNumber$public$setter$39(FCertStorage.GetCertificates(I1).GetSerialNumber());
									DumbMessage.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(K).TElPKCS7Signer$Issuer$public$getter$243().TElPKCS7Issuer$Issuer$public$getter$35().SetCount(FCertStorage.GetCertificates(I1).TElX509Certificate$IssuerRDN$public$getter$408().GetCount());
									{
										int LastRDN = FCertStorage.GetCertificates(I1).TElX509Certificate$IssuerRDN$public$getter$408().GetCount() - 1;
										for(int J = 0; J <= LastRDN; J++)                                    
										{
											DumbMessage.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(K).TElPKCS7Signer$Issuer$public$getter$243().TElPKCS7Issuer$Issuer$public$getter$35().SetValues(J, FCertStorage.GetCertificates(I1).TElX509Certificate$IssuerRDN$public$getter$408().GetValues(J));
											DumbMessage.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(K).TElPKCS7Signer$Issuer$public$getter$243().TElPKCS7Issuer$Issuer$public$getter$35().SetOIDs(J, FCertStorage.GetCertificates(I1).TElX509Certificate$IssuerRDN$public$getter$408().GetOIDs(J));
										}
									}
									DumbMessage.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(K).setDigestAlgorithm(SBUtils.BufferTypeOfString(""));
									DumbMessage.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(K).setDigestAlgorithmParams(SBUtils.EmptyBuffer());
									FAAttributes.Copy(DumbMessage.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(K).TElPKCS7Signer$AuthenticatedAttributes$public$getter$262());
									FUAttributes.Copy(DumbMessage.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(K).TElPKCS7Signer$UnauthenticatedAttributes$public$getter$265());
									int SzB;
									if ((FCertStorage.GetCertificates(I1).GetPublicKeyAlgorithm() == 0) || (FCertStorage.GetCertificates(I1).GetPublicKeyAlgorithm() == 11))
                                    {
										if ((FCertStorage.GetCertificates(I1).GetPublicKeyAlgorithm() == 11) || (GetUsePSS()))
                                        {
											DumbMessage.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(K).TElPKCS7Signer$DigestEncryptionAlgorithm$public$setter$255(TBufferTypeConst.assign(SBConstants.SB_OID_RSAPSS));
											// Fixed PSS parameters are written only so the encoded
											// size comes close to a real PSS signer.
											DumbMessage.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(K).TElPKCS7Signer$DigestEncryptionAlgorithmParams$public$setter$259(TElRSAKeyMaterial.WritePSSParams(TElRSAKeyMaterial.class, 28929, 20, 513, 1));
											SzA = 0;
											SzB = 0;
											Cnt = (byte[]) system.fpc_setlength_dynarr_generic(Cnt, new byte[SzA], false, true);
											byte[][] BufA = new byte[][] { Cnt };
											int[] SizeA = new int[] { SzA };
											byte[][] BufB = new byte[][] { Cnt };
											int[] SizeB = new int[] { SzB };
											// GetRSAParams is called for the sizes it writes back.
											// SzA, read from the first size output, then becomes
											// the length of the signature placeholder.
											FCertStorage.GetCertificates(I1).GetRSAParams(BufA, SizeA, BufB, SizeB);
											Cnt = BufA[0];
											SzA = SizeA[0];
											Cnt = BufB[0];
											SzB = SizeB[0];
											Cnt = (byte[]) system.fpc_setlength_dynarr_generic(Cnt, new byte[SzA], false, true);
											DumbMessage.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(K).TElPKCS7Signer$EncryptedDigest$public$setter$269(SBUtils.CloneBuffer(Cnt));
										}
										else
										{
											DumbMessage.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(K).TElPKCS7Signer$DigestEncryptionAlgorithm$public$setter$255(TBufferTypeConst.assign(SBConstants.SB_OID_RSAENCRYPTION));
											DumbMessage.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(K).TElPKCS7Signer$DigestEncryptionAlgorithmParams$public$setter$259(SBUtils.EmptyBuffer());
											SzA = 0;
											SzB = 0;
											Cnt = (byte[]) system.fpc_setlength_dynarr_generic(Cnt, new byte[SzA], false, true);
											byte[][] BufA = new byte[][] { Cnt };
											int[] SizeA = new int[] { SzA };
											byte[][] BufB = new byte[][] { Cnt };
											int[] SizeB = new int[] { SzB };
											FCertStorage.GetCertificates(I1).GetRSAParams(BufA, SizeA, BufB, SizeB);
											Cnt = BufA[0];
											SzA = SizeA[0];
											Cnt = BufB[0];
											SzB = SizeB[0];
											Cnt = (byte[]) system.fpc_setlength_dynarr_generic(Cnt, new byte[SzA], false, true);
											DumbMessage.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(K).TElPKCS7Signer$EncryptedDigest$public$setter$269(SBUtils.CloneBuffer(Cnt));
										}
									}
									else
									{
										if (FCertStorage.GetCertificates(I1).GetPublicKeyAlgorithm() == 4)
										{
											DumbMessage.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(K).TElPKCS7Signer$DigestEncryptionAlgorithm$public$setter$255(TBufferTypeConst.assign(SBConstants.SB_OID_DSA));
											DumbMessage.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(K).TElPKCS7Signer$DigestEncryptionAlgorithmParams$public$setter$259(SBUtils.EmptyBuffer());
											// The DSA placeholder is the key size in bytes, for
											// example 128 bytes for a 1024-bit key.
											Cnt = (byte[]) system.fpc_setlength_dynarr_generic(Cnt, new byte[FCertStorage.GetCertificates(I1).GetPublicKeySize() >>> 3], false, true);
											DumbMessage.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(K).TElPKCS7Signer$EncryptedDigest$public$setter$269(SBUtils.CloneBuffer(Cnt));
										}
									}
								}
							}
						}
					}
				}
			}
			SzA = 0;
			Cnt = (byte[]) system.fpc_setlength_dynarr_generic(Cnt, new byte[SzA], false, true);
			byte[][] CntRef = new byte[][] { Cnt };
			int[] SzRef = new int[] { SzA };
			// The size written back into SzRef is taken as the encoded length of the dummy
			// message.
			DumbMessage.SaveToBuffer(CntRef, SzRef);
			Cnt = CntRef[0];
			SzA = SzRef[0];
			if (FTSPClient != null && DumbMessage.TElPKCS7Message$ContentType$public$getter$604() == TSBPKCS7ContentType.ctSignedData)
			{
				// Room for timestamp tokens is 4096 bytes per signer plus 2048; one signer adds
				// 6144.
				SzA += (DumbMessage.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$313GetSignerCount$public() << 12) + 2048;
			}
		}
		finally
		{
			DumbMessage.Free();
		}
		result = SzA;
		// An async operation with no local certificates adds 4096 bytes, as the signing
		// certificate is not known yet.
		if ((FOperationType == TSBSignOperationType.sotAsyncPrepare || FOperationType == TSBSignOperationType.sotAsyncComplete) && (FCertStorage == null || FCertStorage.GetCount() == 0))
		{
			result += 4096;
		}
		result += FExtraSpace;
		return result;
	}

	/**
	 * Timestamps every signer of a SignedData message by hashing its signature value with the TSP
	 * client's hash algorithm and appending the token as an unauthenticated attribute. Other
	 * content types, or no TSP client, return 0 unchanged. An unsupported hash algorithm returns
	 * 8212, and other exceptions from hashing propagate.
	 */
	protected final int TimestampMessage(TElPKCS7Message Msg)
	{
		int result = 0;
		TElTSPReply Reply = new TElTSPReply();
		byte[] Buf = new byte[0];
		byte[] Hash = new byte[0];
		if (FTSPClient != null && Msg.TElPKCS7Message$ContentType$public$getter$604() == TSBPKCS7ContentType.ctSignedData)
		{
			{
				int LastSigner = Msg.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$313GetSignerCount$public() - 1;
				for(int I1 = 0; I1 <= LastSigner; I1++)                                
				{
					Hash = new byte[0];
					try
					{
						TElHashFunction Func = new TElHashFunction(FTSPClient.TElCustomTSPClient$HashAlgorithm$public$getter$93(), (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
						try
						{
							{
								// The timestamp covers the signer's EncryptedDigest, the signature
								// value, and not the content.
								Buf = Msg.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(I1).TElPKCS7Signer$EncryptedDigest$public$getter$268();
								Func.Update(Buf, 0, (Buf != null ? Buf.length : 0));
								Hash = Func.Finish();
							}
						}
						finally
						{
							SBUtils.FreeAndNil(new Object[] { Func });
						}
					}
					catch (Throwable e)
					{
						// only an unsupported hash algorithm is turned into an error code
						if (!(e instanceof EElHashFunctionUnsupportedError))
						{
							throw e;
						}
						result = 8212;
						return result;
					}
					result = FTSPClient.Timestamp(Hash, Reply);
					if (result != 0)
					{
						// Without option bit 2 the TSP error code is returned. With it the method
						// returns 0 at once, so the signers after this one are left without a
						// timestamp.
						if ((GetSigningOptions() & 2) != 2)
						{
							return result;
						}
						else
						{
							result = 0;
							return result;
						}
					}
					else
					{
						// An empty reply adds no attribute; the signer stays as it was.
						if ((Reply.ReplyCMS != null ? Reply.ReplyCMS.length : 0) > 0)
						{
							int OldCount = Msg.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(I1).TElPKCS7Signer$UnauthenticatedAttributes$public$getter$265().GetCount();
							// The count is raised first so the new attribute can be set at the old
							// count, which is the last index.
							Msg.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(I1).TElPKCS7Signer$UnauthenticatedAttributes$public$getter$265().SetCount(OldCount + 1);
							Msg.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(I1).TElPKCS7Signer$UnauthenticatedAttributes$public$getter$265().SetAttribute(OldCount, TBufferTypeConst.assign(SBConstants.SB_OID_TIMESTAMP_TOKEN));
							Msg.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(I1).TElPKCS7Signer$UnauthenticatedAttributes$public$getter$265().GetValues(OldCount).Add(Reply.ReplyCMS);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Timestamps chosen countersignatures. Every countersignature value across all signers is
	 * numbered in order by CurrSigIndex, and those whose number is in SigIndexes are stamped. For
	 * example, signer 0 with countersignatures A and B and signer 1 with C number them 0, 1 and 2,
	 * so index 2 selects C. Each selected value is parsed, timestamped through
	 * TimestampSignerInfo, re-encoded and written back in place.
	 */
	protected final int TimestampCountersignatures(TElPKCS7Message Msg, int[] SigIndexes)
	{
		byte[] Countersignature = new byte[0];
		int result = 0;
		if (FTSPClient != null && Msg.TElPKCS7Message$ContentType$public$getter$604() == TSBPKCS7ContentType.ctSignedData)
		{
			int CurrSigIndex = 0;
			{
				int LastSigner = Msg.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$313GetSignerCount$public() - 1;
				for(int I1 = 0; I1 <= LastSigner; I1++)                                
				{
					TElPKCS7Signer Signer = Msg.TElPKCS7Message$SignedData$public$getter$618().SBPKCS7$$310GetSigner$public(I1);
					{
						int LastAttr = Signer.TElPKCS7Signer$UnauthenticatedAttributes$public$getter$265().GetCount() - 1;
						for(int K = 0; K <= LastAttr; K++)                                        
						{
							if (SBUtils.CompareContent(Signer.TElPKCS7Signer$UnauthenticatedAttributes$public$getter$265().GetAttribute(K), TBufferTypeConst.assign(SBConstants.SB_OID_COUNTER_SIGNATURE)))
							{
								{
									int LastValue = Signer.TElPKCS7Signer$UnauthenticatedAttributes$public$getter$265().GetValues(K).GetCount() - 1;
									for(int L = 0; L <= LastValue; L++)                                                
									{
										boolean DoTimestamp = false;
										{
											// Linear search of SigIndexes; a null array matches
											// nothing.
											int LastIndex = (SigIndexes != null ? SigIndexes.length : 0) - 1;
											for(int J = 0; J <= LastIndex; J++)                                                                
											{
												if (SigIndexes[J] == CurrSigIndex)
												{
													DoTimestamp = true;
													break;
												}
											}
										}
										try
										{
											if (!DoTimestamp)
											{
												// continue still runs the finally block below, so
												// skipped values still advance CurrSigIndex.
												continue;
											}
											Countersignature = (byte[])Signer.TElPKCS7Signer$UnauthenticatedAttributes$public$getter$265().GetValues(K).GetElementByIndex(L);
											TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
											try
											{
												{
													if (!Tag.LoadFromBuffer(Countersignature))
													{
														// Unless bit 0x40 is set, a parse failure sets 8210.
														// In both cases break leaves the values of this
														// attribute, and later attributes and signers are
														// still visited.
														if ((GetSigningOptions() & 0x40) == 0)
														{
															result = 8210;
														}
														break;
													}
													else
													{
														// A countersignature must decode to exactly one
														// SEQUENCE (tag 0x30) holding the signer info.
														if ((Tag.SBASN1Tree$$157GetCount$public() != 1) || (Tag.GetField(0).CheckType((byte) 0x30, true) == false))
														{
															if ((GetSigningOptions() & 0x40) == 0)
															{
																result = 8210;
															}
															break;
														}
														else
														{
															TElPKCS7Signer Info = new TElPKCS7Signer();
															try
															{
																{
																	if (SBPKCS7.ProcessSignerInfo(Tag.GetField(0), Info) != 0)
																	{
																		if ((GetSigningOptions() & 0x40) == 0)
																		{
																			result = 8210;
																		}
																		break;
																	}
																	else
																	{
																		int R = TimestampSignerInfo(Info);
																		// Once result is non-zero, later countersignatures
																		// are still sent to the TSP, but they are no longer
																		// re-encoded into the message. The one that first
																		// set a non-zero R is still written back.
																		if (result == 0) 
																		{
																			result = R;
																			TElASN1ConstrainedTag DestTag = new TElASN1ConstrainedTag();
																			try
																			{
																				SBPKCS7.SaveSignerInfo(DestTag, Info);
																				int Sz = 0;
																				byte[][] BufRef = new byte[][] { Countersignature };
																				int[] SzRef = new int[] { Sz };
																				DestTag.SaveToBuffer(BufRef, SzRef);
																				Countersignature = BufRef[0];
																				Sz = SzRef[0];
																				// Save, resize, save again: the first save gives the
																				// length, the second fills a buffer of that size,
																				// and a final resize trims it.
																				Countersignature = (byte[]) system.fpc_setlength_dynarr_generic(Countersignature, new byte[Sz], false, true);
																				BufRef = new byte[][] { Countersignature };
																				SzRef = new int[] { Sz };
																				DestTag.SaveToBuffer(BufRef, SzRef);
																				Countersignature = BufRef[0];
																				Sz = SzRef[0];
																				Countersignature = (byte[]) system.fpc_setlength_dynarr_generic(Countersignature, new byte[Sz], false, true);
																				Signer.TElPKCS7Signer$UnauthenticatedAttributes$public$getter$265().GetValues(K).SetArrayByIndex(L, Countersignature);
																			}
																			finally
																			{
																				SBUtils.FreeAndNil(new Object[] { DestTag });
																			}
																		}
																	}
																}
															}
															finally
															{
																SBUtils.FreeAndNil(new Object[] { Info });
															}
														}
													}
												}
											}
											finally
											{
												SBUtils.FreeAndNil(new Object[] { Tag });
											}
										}
										finally
										{
											CurrSigIndex++;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Timestamps one signer info by hashing its EncryptedDigest and appending the token. It relies
	 * on FTSPClient being non-null, which its only caller checks. An unsupported hash gives 8212;
	 * with option bit 2, a TSP failure is turned into 0.
	 */
	protected final int TimestampSignerInfo(TElPKCS7Signer SignerInfo)
	{
		int result = 0;
		byte[] Buf;
		byte[] Hash;
		TElTSPReply Reply = new TElTSPReply();
		Hash = new byte[0];
		try
		{
			TElHashFunction Func = new TElHashFunction(FTSPClient.TElCustomTSPClient$HashAlgorithm$public$getter$93(), (TElCustomCryptoProvider)null);
			try
			{
				{
					Buf = SignerInfo.TElPKCS7Signer$EncryptedDigest$public$getter$268();
					Func.Update(Buf, 0, (Buf != null ? Buf.length : 0));
					Hash = Func.Finish();
				}
			}
			finally
			{
				SBUtils.FreeAndNil(new Object[] { Func });
			}
		}
		catch (Throwable e)
		{
			// only an unsupported hash algorithm is turned into an error code
			if (!(e instanceof EElHashFunctionUnsupportedError))
			{
				throw e;
			}
			result = 8212;
			return result;
		}
		result = FTSPClient.Timestamp(Hash, Reply);
		if (result == 0) 
		{
			if ((Reply.ReplyCMS != null ? Reply.ReplyCMS.length : 0) > 0)
			{
				int OldCount = SignerInfo.TElPKCS7Signer$UnauthenticatedAttributes$public$getter$265().GetCount();
				SignerInfo.TElPKCS7Signer$UnauthenticatedAttributes$public$getter$265().SetCount(OldCount + 1);
				SignerInfo.TElPKCS7Signer$UnauthenticatedAttributes$public$getter$265().SetAttribute(OldCount, TBufferTypeConst.assign(SBConstants.SB_OID_TIMESTAMP_TOKEN));
				SignerInfo.TElPKCS7Signer$UnauthenticatedAttributes$public$getter$265().GetValues(OldCount).Add(Reply.ReplyCMS);
			}
		}
		else
		{
			if ((GetSigningOptions() & 2) != 2)
			{
				return result;
			}
			else
			{
				result = 0;
			}
		}
		return result;
	}

	/**
	 * Builds a SignedData from a buffer slice or from InCount bytes of a stream. It hashes the
	 * content, finishes the authenticated attributes, adds one signer per private-key certificate
	 * (or one empty slot in async prepare), timestamps, and saves to OutStream or OutBuffer.
	 * Returns 0 or an error code, and on a too-small buffer writes the needed size into OutSize.
	 */
	protected final int SignPublicKey(byte[] InBuffer, int InStartIndex, int InSize, byte[] OutBuffer, int OutStartIndex, TSBInteger OutSize, TElStream InStream, TElStream OutStream, long InCount, boolean Detached)
	{
		int result = 0;
		byte[] TmpS, DAlg, AttrHash, SgnTimeValue;
		TmpS = new byte[0];
		DAlg = new byte[0];
		AttrHash = new byte[0];
		SgnTimeValue = new byte[0];
		// Generic signing needs at least one certificate with a private key; both checks return
		// 8194. Async modes skip them because the key lives elsewhere.
		if ((FOperationType == TSBSignOperationType.sotGeneric) && (FCertStorage == null || FCertStorage.GetCount() == 0))
		{
			return 8194;
		}
		if (FOperationType == TSBSignOperationType.sotGeneric)
		{
			boolean PrivateKeyFound = false;
			{
				int LastCert = FCertStorage.GetCount() - 1;
				for(int I1 = 0; I1 <= LastCert; I1++)                            
				{
					if (FCertStorage.GetCertificates(I1).GetPrivateKeyExists())
					{
						PrivateKeyFound = true;
						break;
					}
				}
			}
			if (!PrivateKeyFound)
			{
				return 8194;
			}
		}
		if (OutStream == null)
		{
			// For example, an estimate of 3000 needs OutSize of at least 3128; a smaller value is
			// replaced by 3128 and 8196 is returned before any work is done.
			int SzInt = CalculateEstimatedSize((InBuffer != null ? InBuffer.length : 0), Detached) + 128;
			if (TSBInteger.lower(OutSize, SzInt))
			{
				TSBInteger.assign(SzInt).fpcDeepCopy(OutSize);
				return 8196;
			}
		}
		result = 0;
		TElPKCS7Message FMessage = new TElPKCS7Message();
		try
		{
			FMessage.TElPKCS7Message$UseUndefSize$public$setter$641(FUseUndefSize);
			{
				FMessage.TElPKCS7Message$ContentType$public$setter$605(TSBPKCS7ContentType.ctSignedData);
				TElPKCS7SignedData SgnData = FMessage.TElPKCS7Message$SignedData$public$getter$618();
				SgnData.TElPKCS7SignedData$Version$public$setter$307(1);
				if (FIncludeCertificates)
				{
					if (FCertStorage != null)
					{
						FCertStorage.ExportTo(SgnData.TElPKCS7SignedData$Certificates$public$getter$316());
						if (FIncludeChain && FCertStorage.GetCount() == 1 && FCertStorage.GetCertificates(0).TElX509Certificate$Chain$public$getter$437() != null)
						{
							{
								int LastChain = FCertStorage.GetCertificates(0).TElX509Certificate$Chain$public$getter$437().GetCount() - 1;
								for(int I1 = 0; I1 <= LastChain; I1++)                                    
								{
									if (!FCertStorage.GetCertificates(0).TElX509Certificate$Chain$public$getter$437().GetCertificate(I1).Equals(FCertStorage.GetCertificates(0)))
									{
										SgnData.TElPKCS7SignedData$Certificates$public$getter$316().Add(FCertStorage.GetCertificates(0).TElX509Certificate$Chain$public$getter$437().GetCertificate(I1), false);
									}
								}
							}
						}
					}
				}
				SgnData.TElPKCS7SignedData$ContentType$public$setter$327(FContentType);
				long OriginalPos;
				try
				{
					if (InStream == null)
					{
						// An empty digest means the algorithm was not usable; the exception it
						// raises is turned into 8215 by the catch below.
						FDataHash = CalculateDigest(InBuffer, InStartIndex, InSize, FAlgorithm, null, (TElASN1DataSource)null, true);
						if ((GetDataHash() != null ? GetDataHash().length : 0) == 0)
						{
							throw new EElMessageError(SBStrUtils.Format("Unsupported algorithm: %d", new Object[]{new Integer(FAlgorithm)}));
						}
						OriginalPos = 0;
					}
					else
					{
						// The start position is kept so that attached content can be read again
						// from that point after hashing has moved the stream.
						OriginalPos = InStream.GetPosition();
						TElHashFunction HashFunc = new TElHashFunction(FAlgorithm, (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
						try
						{
							ArrayList HashFuncList, HashResults;
							HashFuncList = new ArrayList();
							HashResults = new ArrayList();
							try
							{
								HashFuncList.Add(HashFunc);
								TElASN1DataSource TmpDataSource = new TElASN1DataSource();
								try
								{
									TmpDataSource.Init(InStream, InStream.GetPosition(), InCount);
									CalculateDigests(null, 0, 0, HashFuncList, HashResults, null, TmpDataSource, true);
									FDataHash = (byte[])HashResults.GetElementByIndex(0);
								}
								finally
								{
									SBUtils.FreeAndNil(new Object[] { TmpDataSource });
								}
							}
							finally
							{
								SBUtils.FreeAndNil(new Object[] { HashFuncList });
								SBUtils.FreeAndNil(new Object[] { HashResults });
							}
						}
						finally
						{
							SBUtils.FreeAndNil(new Object[] { HashFunc });
						}
					}
				}
				catch (Throwable e)
				{
					// Any failure while hashing is reported as 8215, with the exception message
					// kept in FErrorInfo.
					FErrorInfo = e.getMessage();
					result = 8215;
					return result;
				}
				if (!Detached)
				{
					if (InStream == null)
					{
						// Attached content only points the data source at the input; the bytes are
						// read when the message is saved.
						SgnData.SBPKCS7$$336GetDataSource$public().Init(InBuffer, InStartIndex, InSize);
					}
					else
					{
						SgnData.SBPKCS7$$336GetDataSource$public().Init(InStream, OriginalPos, InCount);
					}
				}
				else
				{
					SgnData.SBPKCS7$$336GetDataSource$public().Init(SBUtils.EmptyBuffer());
				}
				if ((FSigningOptions & 0x10) == 0x10)
				{
					Date SgnTime;
					// A zero signing time means use the current local time converted to UTC.
					if (SBUtils.DateTimeToOADate(FSigningTime) == 0.0)
					{
						SgnTime = new Date();
						SgnTime = SBUtils.LocalTimeToUTCTime(SgnTime);
					}
					else
					{
						SgnTime = FSigningTime;
					}
					FAAttributes.SetCount(FAAttributes.GetCount() + 1);
					FAAttributes.SetAttribute(FAAttributes.GetCount() - 1, TBufferTypeConst.assign(SBConstants.SB_OID_SIGNING_TIME));
					// Tag 0x17 is UTCTime and 0x18 is GeneralizedTime, matching the formatter used
					// on each side.
					if ((FSigningOptions & 0x20) != 0x20)
					{
						SgnTimeValue = SBASN1Tree.FormatAttributeValue((byte)((byte)0x17), SBUtils.BytesOfString(SBUtils.DateTimeToUTCTime(SgnTime, false)));
					}
					else
					{
						SgnTimeValue = SBASN1Tree.FormatAttributeValue((byte)((byte)0x18), SBUtils.BytesOfString(SBUtils.DateTimeToGeneralizedTime(SgnTime)));
					}
					FAAttributes.GetValues(FAAttributes.GetCount() - 1).Add(SgnTimeValue);
				}
				// With no authenticated attributes, the signature is made directly over the
				// content digest.
				if (FAAttributes.GetCount() <= 0)
				{
					AttrHash = GetDataHash();
				}
				else
				{
					// With bit 1, the first message-digest attribute gets its values replaced by
					// the data hash as an OCTET STRING (tag 0x04); if none exists, one is
					// appended.
					if ((FSigningOptions & 1) == 1)
					{
						boolean DigestAttrFound = false;
						{
							int LastAttr = FAAttributes.GetCount() - 1;
							for(int I1 = 0; I1 <= LastAttr; I1++)                                    
							{
								if (!DigestAttrFound && SBUtils.CompareContent(FAAttributes.GetAttribute(I1), TBufferTypeConst.assign(SBConstants.SB_OID_MESSAGE_DIGEST)))
								{
									FAAttributes.GetValues(I1).clear();
									FAAttributes.GetValues(I1).Add(SBASN1Tree.FormatAttributeValue((byte)((byte)0x04), GetDataHash()));
									DigestAttrFound = true;
									break;
								}
							}
						}
						if (!DigestAttrFound)
						{
							int Index = FAAttributes.GetCount();
							FAAttributes.SetCount(Index + 1);
							FAAttributes.SetAttribute(Index, TBufferTypeConst.assign(SBConstants.SB_OID_MESSAGE_DIGEST));
							FAAttributes.GetValues(Index).Add(SBASN1Tree.FormatAttributeValue((byte)((byte)0x04), GetDataHash()));
						}
					}
					// The attributes are sorted before encoding, and the signed hash is taken over
					// this sorted encoding.
					FAAttributes.SortLexicographically();
					int AttrSize = 0;
					// The first save into an empty buffer reports the size; the buffer is then
					// sized and saved again. A failure of the second save gives 8207.
					TmpS = (byte[]) system.fpc_setlength_dynarr_generic(TmpS, new byte[AttrSize], false, true);
					int[] AttrSizeRef = new int[] { AttrSize };
					FAAttributes.SaveToBuffer(TmpS, AttrSizeRef);
					AttrSize = AttrSizeRef[0];
					TmpS = (byte[]) system.fpc_setlength_dynarr_generic(TmpS, new byte[AttrSize], false, true);
					AttrSizeRef = new int[] { AttrSize };
					boolean Saved = FAAttributes.SaveToBuffer(TmpS, AttrSizeRef);
					AttrSize = AttrSizeRef[0];
					if (!Saved)
					{
						result = 8207;
						return result;
					}
					AttrHash = CalculateDigest(TmpS, 0, (TmpS != null ? TmpS.length : 0), FAlgorithm, null, (TElASN1DataSource)null, false);
				}
				// An empty attribute hash ends the call with 8200 and no signer is added.
				if ((AttrHash != null ? AttrHash.length : 0) != 0)
				{
					DAlg = SBConstants.GetOIDByHashAlgorithm(FAlgorithm);
					if (FOperationType != TSBSignOperationType.sotGeneric)
					{
						// The prepare phase adds one signer with empty slots and builds the
						// request from AttrHash; FillSigner ignores the null certificate in this
						// mode.
						FillSigner(SgnData.SBPKCS7$$310GetSigner$public(SgnData.AddSigner()), (TElX509Certificate)null, DAlg, AttrHash);
						FAsyncState = SBDCDef.DefaultDCRequestFactory().CreatePKCS1SignRequest("MainOperation", AttrHash, FAlgorithm, GetIncludeCertificates());
					}
					else
					{
						if (FCertStorage != null)
						{
							{
								int LastCert = FCertStorage.GetCount() - 1;
								for(int I1 = 0; I1 <= LastCert; I1++)                                    
								{
									if (FCertStorage.GetCertificates(I1).GetPrivateKeyExists())
									{
										// Each private-key certificate gets its own signer, and
										// the first FillSigner error ends the call with that code.
										result = FillSigner(SgnData.SBPKCS7$$310GetSigner$public(SgnData.AddSigner()), FCertStorage.GetCertificates(I1), DAlg, AttrHash);
										if (result != 0)
										{
											return result;
										}
									}
								}
							}
						}
					}
					int TSResult;
					// Only generic signing is timestamped; in async modes the signature does not
					// exist yet.
					if (FOperationType != TSBSignOperationType.sotGeneric)
					{
						TSResult = 0;
					}
					else
					{
						if (FTSPClient == null)
						{
							TSResult = 0;
						}
						else
						{
							TSResult = TimestampMessage(FMessage);
						}
					}
					if (TSResult != 0)
					{
						result = TSResult;
					}
					else
					{
						if (OutStream != null)
						{
							// Bit 4 saves only the SignedData structure instead of the full
							// message.
							if ((GetSigningOptions() & 4) == 0)
							{
								FMessage.SaveToStream(OutStream);
							}
							else
							{
								FMessage.TElPKCS7Message$SignedData$public$getter$618().SaveToStream(OutStream);
							}
							result = 0;
						}
						else
						{
							if ((GetSigningOptions() & 4) == 0)
							{
								// In the full-message buffer path, UseImplicitContent follows bit
								// 0x80 before saving.
								FMessage.TElPKCS7Message$UseImplicitContent$public$setter$637((GetSigningOptions() & 0x80) == 0x80);
								if (!FMessage.SaveToBuffer(OutBuffer, OutSize))
								{
									result = 8196;
								}
								else
								{
									result = 0;
								}
							}
							else
							{
								if (!FMessage.TElPKCS7Message$SignedData$public$getter$618().SaveToBuffer(OutBuffer, OutStartIndex, OutSize))
								{
									result = 8196;
								}
								else
								{
									result = 0;
								}
							}
						}
					}
				}
				else
				{
					result = 8200;
				}
			}
		}
		finally
		{
			SBUtils.FreeAndNil(new Object[] { FMessage });
		}
		return result;
	}

	/**
	 * Builds an AuthenticatedData message. A random MAC key is given to every encrypting
	 * recipient, and the MAC is computed over the content, or over the encoded authenticated
	 * attributes when there are any. It checks the buffer size the same way as SignPublicKey.
	 * Returns 8194 without recipients, 8199 when no recipient could be filled, and 8200, 8215 or
	 * 8216 on digest or MAC failures.
	 */
	protected final int SignMAC(byte[] InBuffer, int InStartIndex, int InSize, byte[] OutBuffer, int OutStartIndex, TSBInteger OutSize, TElStream InStream, TElStream OutStream, long InCount, boolean Detached)
	{
		int result = 0;
		byte[] TmpS, Hash, Key, SgnTimeValue;
		TmpS = new byte[0];
		Hash = new byte[0];
		Key = new byte[0];
		SgnTimeValue = new byte[0];
		// Cleared first, so a hash from an earlier call cannot leak into this message.
		FDataHash = new byte[0];
		if (FRecipientCerts == null || FRecipientCerts.GetCount() == 0)
		{
			return 8194;
		}
		if (OutStream == null)
		{
			int SzInt = CalculateEstimatedSize((InBuffer != null ? InBuffer.length : 0), Detached) + 128;
			if (TSBInteger.lower(OutSize, SzInt))
			{
				TSBInteger.assign(SzInt).fpcDeepCopy(OutSize);
				return 8196;
			}
		}
		result = 0;
		TElPKCS7Message FMessage = new TElPKCS7Message();
		try
		{
			FMessage.TElPKCS7Message$UseUndefSize$public$setter$641(FUseUndefSize);
			{
				FMessage.TElPKCS7Message$ContentType$public$setter$605(TSBPKCS7ContentType.ctAuthenticatedData);
				TElPKCS7AuthenticatedData AuthData = FMessage.TElPKCS7Message$AuthenticatedData$public$getter$630();
				AuthData.TElPKCS7AuthenticatedData$Version$public$setter$440(0);
				AuthData.TElPKCS7AuthenticatedData$ContentType$public$setter$461(FContentType);
				// the MAC key must fit into every recipient's encryption key
				int MinKeyLen = 64;
				{
					int LastRecipient = FRecipientCerts.GetCount() - 1;
					for(int I = 0; I <= LastRecipient; I++)                            
					{
						if (FRecipientCerts.GetCertificates(I).GetCanEncrypt())
						{
							MinKeyLen = (int)SBUtils.Min((long) MinKeyLen, (long) ((FRecipientCerts.GetCertificates(I).GetPublicKeySize() >>> 3) - 16));
						}
					}
				}
				Key = (byte[]) system.fpc_setlength_dynarr_generic(Key, new byte[MinKeyLen], false, true);
				SBRandom.SBRndGenerate(Key, 0, (Key != null ? Key.length : 0));
				boolean Err = true;
				if (FRecipientCerts != null)
				{
					{
						int LastRecipient = FRecipientCerts.GetCount() - 1;
						for(int I = 0; I <= LastRecipient; I++)                                    
						{
							if (FRecipientCerts.GetCertificates(I).GetCanEncrypt())
							{
								int Index = AuthData.AddRecipient();
								// A recipient that FillRecipient cannot fill is removed again, so
								// only working recipients remain in the message.
								if (!FillRecipient(AuthData.SBPKCS7$$446GetRecipient$public(Index), FRecipientCerts.GetCertificates(I), Key))
								{
									AuthData.RemoveRecipient(Index);
								}
								else
								{
									Err = false;
								}
							}
						}
					}
				}
				if (Err)
				{
					result = 8199;
					return result;
				}
				long OriginalPos;
				if (InStream == null)
				{
					OriginalPos = 0;
				}
				else
				{
					OriginalPos = InStream.GetPosition();
				}
				if (!Detached)
				{
					if (InStream == null)
					{
						AuthData.SBPKCS7$$487GetDataSource$public().Init(InBuffer, InStartIndex, InSize);
					}
					else
					{
						AuthData.SBPKCS7$$487GetDataSource$public().Init(InStream, OriginalPos, InCount);
					}
				}
				else
				{
					AuthData.SBPKCS7$$487GetDataSource$public().Init(SBUtils.EmptyBuffer());
				}
				if ((FSigningOptions & 0x10) == 0x10)
				{
					Date SgnTime;
					if (SBUtils.DateTimeToOADate(FSigningTime) == 0.0)
					{
						SgnTime = new Date();
						SgnTime = SBUtils.LocalTimeToUTCTime(SgnTime);
					}
					else
					{
						SgnTime = FSigningTime;
					}
					FAAttributes.SetCount(FAAttributes.GetCount() + 1);
					FAAttributes.SetAttribute(FAAttributes.GetCount() - 1, TBufferTypeConst.assign(SBConstants.SB_OID_SIGNING_TIME));
					if ((FSigningOptions & 0x20) != 0x20)
					{
						SgnTimeValue = SBASN1Tree.FormatAttributeValue((byte)((byte)0x17), SBUtils.BytesOfString(SBUtils.DateTimeToUTCTime(SgnTime, false)));
					}
					else
					{
						SgnTimeValue = SBASN1Tree.FormatAttributeValue((byte)((byte)0x18), SBUtils.BytesOfString(SBUtils.DateTimeToGeneralizedTime(SgnTime)));
					}
					FAAttributes.GetValues(FAAttributes.GetCount() - 1).Add(SgnTimeValue);
				}
				TElASN1DataSource TmpDataSource;
				// With no authenticated attributes, the MAC covers the content itself and the
				// digest algorithm is left empty.
				if (FAAttributes.GetCount() <= 0)
				{
					try
					{
						if (InStream == null)
						{
							byte[][] HashRef = new byte[][] { Hash };
							boolean MacComputed = CalculateMAC(InBuffer, 0, InSize, Key, HashRef, FMacAlgorithm, null, (TElASN1DataSource)null, true);
							Hash = HashRef[0];
							if (!MacComputed)
							{
								result = 8200;
								return result;
							}
						}
						else
						{
							TmpDataSource = new TElASN1DataSource();
							try
							{
								TmpDataSource.Init(InStream, OriginalPos, InCount);
								byte[][] HashRef = new byte[][] { Hash };
								boolean MacComputed = CalculateMAC((byte[])null, 0, 0, Key, HashRef, FMacAlgorithm, null, TmpDataSource, true);
								Hash = HashRef[0];
								if (!MacComputed)
								{
									result = 8200;
									return result;
								}
							}
							finally
							{
								SBUtils.FreeAndNil(new Object[] { TmpDataSource });
							}
						}
					}
					catch (Throwable e)
					{
						// Exceptions while computing the MAC become 8216, with the message kept in
						// FErrorInfo.
						FErrorInfo = e.getMessage();
						result = 8216;
						return result;
					}
					AuthData.TElPKCS7AuthenticatedData$MacAlgorithm$public$setter$453(SBConstants.GetOIDByAlgorithm(FMacAlgorithm));
					AuthData.TElPKCS7AuthenticatedData$DigestAlgorithm$public$setter$457(SBUtils.EmptyBuffer());
					AuthData.TElPKCS7AuthenticatedData$Mac$public$setter$475(Hash);
				}
				else
				{
					// With attributes, the content is digested first so the message-digest
					// attribute can carry FDataHash.
					try
					{
						if (InStream == null)
						{
							FDataHash = CalculateDigest(InBuffer, InStartIndex, InSize, FAlgorithm, null, (TElASN1DataSource)null, true);
							if ((GetDataHash() != null ? GetDataHash().length : 0) == 0)
							{
								throw new EElMessageError(SBStrUtils.Format("Unsupported algorithm: %d", new Object[]{new Integer(FAlgorithm)}));
							}
						}
						else
						{
							TElHashFunction HashFunc = new TElHashFunction(FAlgorithm, (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
							try
							{
								ArrayList HashFuncList, HashResults;
								HashFuncList = new ArrayList();
								HashResults = new ArrayList();
								try
								{
									HashFuncList.Add(HashFunc);
									TmpDataSource = new TElASN1DataSource();
									try
									{
										TmpDataSource.Init(InStream, InStream.GetPosition(), InCount);
										CalculateDigests(null, 0, 0, HashFuncList, HashResults, null, TmpDataSource, true);
										FDataHash = (byte[])HashResults.GetElementByIndex(0);
									}
									finally
									{
										SBUtils.FreeAndNil(new Object[] { TmpDataSource });
									}
								}
								finally
								{
									SBUtils.FreeAndNil(new Object[] { HashFuncList });
									SBUtils.FreeAndNil(new Object[] { HashResults });
								}
							}
							finally
							{
								SBUtils.FreeAndNil(new Object[] { HashFunc });
							}
						}
					}
					catch (Throwable e)
					{
						FErrorInfo = e.getMessage();
						result = 8215;
						return result;
					}
					boolean DigestAttrFound = false;
					boolean ContentAttrFound = false;
					{
						int LastAttr = FAAttributes.GetCount() - 1;
						for(int I = 0; I <= LastAttr; I++)                                
						{
							// The message-digest value is refreshed only with bit 1. The loop also
							// notes whether a content-type attribute exists, and stops once both
							// are found.
							if (!DigestAttrFound && SBUtils.CompareContent(FAAttributes.GetAttribute(I), TBufferTypeConst.assign(SBConstants.SB_OID_MESSAGE_DIGEST)))
							{
								if ((FSigningOptions & 1) == 1)
								{
									FAAttributes.GetValues(I).clear();
									FAAttributes.GetValues(I).Add(SBASN1Tree.FormatAttributeValue((byte)((byte)0x04), GetDataHash()));
									DigestAttrFound = true;
								}
							}
							if (SBUtils.CompareContent(FAAttributes.GetAttribute(I), TBufferTypeConst.assign(SBConstants.SB_OID_CONTENT_TYPE)))
							{
								ContentAttrFound = true;
							}
							if (DigestAttrFound && ContentAttrFound)
							{
								break;
							}
						}
					}
					if (!DigestAttrFound)
					{
						if ((FSigningOptions & 1) == 1)
						{
							int Index = FAAttributes.GetCount();
							FAAttributes.SetCount(Index + 1);
							FAAttributes.SetAttribute(Index, TBufferTypeConst.assign(SBConstants.SB_OID_MESSAGE_DIGEST));
							FAAttributes.GetValues(Index).Add(SBASN1Tree.FormatAttributeValue((byte)((byte)0x04), GetDataHash()));
						}
					}
					if (!ContentAttrFound)
					{
						int Index = FAAttributes.GetCount();
						FAAttributes.SetCount(Index + 1);
						FAAttributes.SetAttribute(Index, TBufferTypeConst.assign(SBConstants.SB_OID_CONTENT_TYPE));
						// A missing content-type attribute is added with SB_OID_PKCS7_DATA encoded
						// under tag 0x06.
						FAAttributes.GetValues(Index).Add(SBASN1Tree.FormatAttributeValue((byte)((byte)0x06), TBufferTypeConst.assign(SBPKCS7.SB_OID_PKCS7_DATA)));
					}
					FAAttributes.Copy(AuthData.TElPKCS7AuthenticatedData$AuthenticatedAttributes$public$getter$468());
					FUAttributes.Copy(AuthData.TElPKCS7AuthenticatedData$UnauthenticatedAttributes$public$getter$471());
					// After the attributes are copied in, their encoding is recalculated, and the
					// MAC is computed over that plain encoding.
					AuthData.RecalculateAuthenticatedAttributes();
					TmpS = AuthData.SBPKCS7$$478GetAuthenticatedAttributesPlain$public();
					byte[][] HashRef = new byte[][] { Hash };
					boolean MacComputed = CalculateMAC(TmpS, 0, (TmpS != null ? TmpS.length : 0), Key, HashRef, FMacAlgorithm, null, (TElASN1DataSource)null, false);
					Hash = HashRef[0];
					if (!MacComputed)
					{
						result = 8200;
						return result;
					}
					AuthData.TElPKCS7AuthenticatedData$MacAlgorithm$public$setter$453(SBConstants.GetOIDByAlgorithm(FMacAlgorithm));
					AuthData.TElPKCS7AuthenticatedData$DigestAlgorithm$public$setter$457(SBConstants.GetOIDByHashAlgorithm(FAlgorithm));
					AuthData.TElPKCS7AuthenticatedData$Mac$public$setter$475(Hash);
				}
				int TSResult;
				if (FTSPClient == null)
				{
					TSResult = 0;
				}
				else
				{
					// TimestampMessage only acts on SignedData, so for this AuthenticatedData
					// message it returns 0 and changes nothing.
					TSResult = TimestampMessage(FMessage);
				}
				if (TSResult != 0)
				{
					result = TSResult;
				}
				else
				{
					// An empty OutBuffer or a zero OutSize selects the stream path; without an
					// OutStream nothing is written and the result is still 0.
					if (((OutBuffer != null ? OutBuffer.length : 0) == 0) || (!TSBInteger.not_equal(OutSize, 0)))
					{
						if (OutStream == null)
						{
							result = 0;
						}
						else
						{
							FMessage.SaveToStream(OutStream);
							result = 0;
						}
					}
					else
					{
						if (FMessage.SaveToBuffer(OutBuffer, OutSize))
						{
							result = 0;
						}
						else
						{
							result = 8196;
						}
					}
				}
			}
		}
		finally
		{
			SBUtils.FreeAndNil(new Object[] { FMessage });
		}
		return result;
	}

	/**
	 * Adds countersignatures made with every private-key certificate to every signer of a loaded
	 * SignedData. With bit 8, it signs the raw input once and outputs only the encoded
	 * countersignature. Any exception inside ends in 8206, with its message in FErrorInfo.
	 */
	protected final int InternalCountersign(byte[] InBuffer, int InStartIndex, int InSize, byte[] OutBuffer, int OutStartIndex, TSBInteger OutSize, TElStream InStream, TElStream OutStream, long InCount)
	{
		int result = 0;
		byte[] Hash, HashSource, DAlg, Buf;
		TElASN1DataSource DataSource;
		Hash = new byte[0];
		HashSource = new byte[0];
		DAlg = new byte[0];
		Buf = new byte[0];
		if (FSignatureType != TSBMessageSignatureType.mstPublicKey)
		{
			result = 8209;
			return result;
		}
		if ((FCertStorage == null || FCertStorage.GetCount() == 0))
		{
			result = 8194;
			return result;
		}
		DataSource = null;
		// 8206 is the result that stands if nothing later assigns a value.
		result = 8206;
		long OrigOffset, Total;
		if (InStream == null)
		{
			OrigOffset = 0;
		}
		else
		{
			OrigOffset = InStream.GetPosition();
		}
		// Total feeds the progress callbacks: InSize for buffers, otherwise InCount, or the bytes
		// left in the stream when InCount is 0.
		if (InStream == null)
		{
			Total = InSize;
		}
		else
		{
			if (InCount != 0)
			{
				Total = InCount;
			}
			else
			{
				long pos = InStream.GetPosition();
				Total = InStream.GetLength() - pos;
			}
		}
		// Progress is reported once at 0 and once at Total in the finally block; a false return
		// calls RaiseCancelledByUserError.
		if (!DoProgress(Total, 0))
		{
			RaiseCancelledByUserError();
		}
		try
		{
			TElPKCS7Message Msg = new TElPKCS7Message();
			try
			{
				TElPKCS7SignedData SgnData = null;
				// option 8: the input is raw content and only the countersignature is output
				if ((GetSigningOptions() & 8) == 0)
				{
					if (InStream == null)
					{
						result = Msg.LoadFromBuffer(SBUtils.CloneBuffer(InBuffer, InStartIndex, InSize));
					}
					else
					{
						result = Msg.LoadFromStream(InStream, (int)InCount);
					}
					if (result != 0)
					{
						return result;
					}
					else
					{
						if (Msg.TElPKCS7Message$ContentType$public$getter$604() != TSBPKCS7ContentType.ctSignedData)
						{
							result = 8203;
							return result;
						}
						else
						{
							// With IncludeCertificates, every stored certificate and the chain
							// extras are added to the loaded message.
							SgnData = Msg.TElPKCS7Message$SignedData$public$getter$618();
							if (GetIncludeCertificates())
							{
								{
									int LastCert = FCertStorage.GetCount() - 1;
									for(int I1 = 0; I1 <= LastCert; I1++)                                            
									{
										SgnData.TElPKCS7SignedData$Certificates$public$getter$316().Add(FCertStorage.GetCertificates(I1), false);
									}
								}
								if (FIncludeChain && FCertStorage.GetCount() == 1 && FCertStorage.GetCertificates(0).TElX509Certificate$Chain$public$getter$437() != null)
								{
									{
										int LastChain = FCertStorage.GetCertificates(0).TElX509Certificate$Chain$public$getter$437().GetCount() - 1;
										for(int I1 = 0; I1 <= LastChain; I1++)                                            
										{
											if (!FCertStorage.GetCertificates(0).TElX509Certificate$Chain$public$getter$437().GetCertificate(I1).Equals(FCertStorage.GetCertificates(0)))
											{
												SgnData.TElPKCS7SignedData$Certificates$public$getter$316().Add(FCertStorage.GetCertificates(0).TElX509Certificate$Chain$public$getter$437().GetCertificate(I1), false);
											}
										}
									}
								}
							}
						}
					}
				}
				// every content-type attribute is removed
				{
					// Every content-type attribute is removed; the index only advances when
					// nothing was removed, so adjacent matches are not skipped.
					int I1 = 0;
					while(FAAttributes.GetCount() > I1)                    
					{
						if (SBUtils.CompareContent(FAAttributes.GetAttribute(I1), TBufferTypeConst.assign(SBConstants.SB_OID_CONTENT_TYPE)))
						{
							FAAttributes.Remove(I1);
						}
						else
						{
							I1++;
						}
					}
				}
				{
					int LastCert = FCertStorage.GetCount() - 1;
					for(int I1 = 0; I1 <= LastCert; I1++)                            
					{
						if (FCertStorage.GetCertificates(I1).GetPrivateKeyExists())
						{
							int Cnt;
							// With bit 8 there are no loaded signers, so the loop runs once over
							// the raw input.
							if ((GetSigningOptions() & 8) != 8)
							{
								Cnt = SgnData.SBPKCS7$$313GetSignerCount$public();
							}
							else
							{
								Cnt = 1;
							}
							{
								int LastSigner = Cnt - 1;
								for(int J = 0; J <= LastSigner; J++)                                    
								{
									boolean BufferSource;
									if ((GetSigningOptions() & 8) == 0)
									{
										// A countersignature is made over the counter-signed
										// signer's EncryptedDigest.
										HashSource = SgnData.SBPKCS7$$310GetSigner$public(J).TElPKCS7Signer$EncryptedDigest$public$getter$268();
										BufferSource = true;
									}
									else
									{
										if (InStream == null)
										{
											HashSource = SBUtils.CloneBuffer(InBuffer);
											BufferSource = true;
										}
										else
										{
											DataSource = new TElASN1DataSource();
											DataSource.Init(InStream, OrigOffset, InCount);
											BufferSource = false;
										}
									}
									if (!BufferSource)
									{
										Hash = CalculateDigest(null, 0, 0, FAlgorithm, null, DataSource, false);
										// The stream is rewound so that the next pass, or a later
										// reader, starts again at the original offset.
										InStream.SetPosition(OrigOffset);
									}
									else
									{
										Hash = CalculateDigest(HashSource, 0, (HashSource != null ? HashSource.length : 0), FAlgorithm, null, (TElASN1DataSource)null, false);
									}
									if ((Hash != null ? Hash.length : 0) == 0)
									{
										result = 8200;
										return result;
									}
									DAlg = SBConstants.GetOIDByHashAlgorithm(FAlgorithm);
									int Index;
									int BufSize;
									// With authenticated attributes, the message-digest value is
									// replaced by this hash, and the digest of the encoded
									// attributes is what gets signed. The shared FAAttributes is
									// overwritten for each signer.
									if (FAAttributes.GetCount() > 0)
									{
										Index = -1;
										{
											int LastAttr = FAAttributes.GetCount() - 1;
											for(int K = 0; K <= LastAttr; K++)                                                            
											{
												if (SBUtils.CompareContent(FAAttributes.GetAttribute(K), TBufferTypeConst.assign(SBConstants.SB_OID_MESSAGE_DIGEST)))
												{
													Index = K;
													break;
												}
											}
										}
										if (Index == -1)
										{
											Index = FAAttributes.GetCount();
											FAAttributes.SetCount(FAAttributes.GetCount() + 1);
											FAAttributes.SetAttribute(Index, TBufferTypeConst.assign(SBConstants.SB_OID_MESSAGE_DIGEST));
										}
										FAAttributes.GetValues(Index).clear();
										FAAttributes.GetValues(Index).Add(SBASN1Tree.FormatAttributeValue((byte)((byte)0x04), Hash));
										BufSize = 0;
										int[] BufSizeRef = new int[] { BufSize };
										FAAttributes.SaveToBuffer(Buf, BufSizeRef);
										BufSize = BufSizeRef[0];
										Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[BufSize], false, true);
										BufSizeRef = new int[] { BufSize };
										FAAttributes.SaveToBuffer(Buf, BufSizeRef);
										BufSize = BufSizeRef[0];
										Hash = CalculateDigest(Buf, 0, BufSize, FAlgorithm, null, (TElASN1DataSource)null, false);
									}
									TElPKCS7Signer Countersignature = new TElPKCS7Signer();
									try
									{
										// FillSigner signs in the current mode, which is
										// sotGeneric unless an async call is in progress.
										result = FillSigner(Countersignature, FCertStorage.GetCertificates(I1), DAlg, Hash);
										if (result != 0)
										{
											return result;
										}
										TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
										try
										{
											SBPKCS7.SaveSignerInfo(Tag, Countersignature);
											BufSize = 0;
											byte[][] BufRef = new byte[][] { Buf };
											int[] BufSizeRef = new int[] { BufSize };
											Tag.SaveToBuffer(BufRef, BufSizeRef);
											Buf = BufRef[0];
											BufSize = BufSizeRef[0];
											Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[BufSize], false, true);
											BufRef = new byte[][] { Buf };
											BufSizeRef = new int[] { BufSize };
											Tag.SaveToBuffer(BufRef, BufSizeRef);
											Buf = BufRef[0];
											BufSize = BufSizeRef[0];
											Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[BufSize], false, true);
										}
										finally
										{
											SBUtils.FreeAndNil(new Object[] { Tag });
										}
										if ((GetSigningOptions() & 8) == 0)
										{
											// The encoded signer info is appended as a
											// counter-signature attribute on signer J.
											Index = SgnData.SBPKCS7$$310GetSigner$public(J).TElPKCS7Signer$UnauthenticatedAttributes$public$getter$265().GetCount();
											SgnData.SBPKCS7$$310GetSigner$public(J).TElPKCS7Signer$UnauthenticatedAttributes$public$getter$265().SetCount(Index + 1);
											SgnData.SBPKCS7$$310GetSigner$public(J).TElPKCS7Signer$UnauthenticatedAttributes$public$getter$265().SetAttribute(Index, TBufferTypeConst.assign(SBConstants.SB_OID_COUNTER_SIGNATURE));
											SgnData.SBPKCS7$$310GetSigner$public(J).TElPKCS7Signer$UnauthenticatedAttributes$public$getter$265().GetValues(Index).Add(Buf);
										}
										else
										{
											if (OutStream != null)
											{
												OutStream.Write(Buf, 0, BufSize);
											}
											else
											{
												// In direct-output mode the result is copied only if
												// BufSize fits in OutSize. OutSize is set to BufSize
												// either way, and a short buffer returns 8196.
												if (!TSBInteger.greater(TSBInteger.assign(BufSize), OutSize))
												{
													SBUtils.Move(Buf, 0, OutBuffer, 0, BufSize);
													TSBInteger.assign(BufSize).fpcDeepCopy(OutSize);
													result = 0;
												}
												else
												{
													result = 8196;
													TSBInteger.assign(BufSize).fpcDeepCopy(OutSize);
												}
											}
										}
									}
									finally
									{
										SBUtils.FreeAndNil(new Object[] { Countersignature });
									}
								}
							}
							// In raw-input mode, only the first private-key certificate signs.
							if ((GetSigningOptions() & 8) == 8)
							{
								break;
							}
						}
					}
				}
				if ((GetSigningOptions() & 8) == 0)
				{
					if (OutStream != null)
					{
						Msg.SaveToStream(OutStream);
						result = 0;
					}
					else
					{
						if (!Msg.SaveToBuffer(OutBuffer, OutSize))
						{
							result = 8196;
						}
						else
						{
							result = 0;
						}
					}
				}
			}
			finally
			{
				SBUtils.FreeAndNil(new Object[] { Msg });
				if (DataSource != null)
				{
					SBUtils.FreeAndNil(new Object[] { DataSource });
				}
				if (!DoProgress(Total, Total))
				{
					RaiseCancelledByUserError();
				}
			}
		}
		catch (Throwable e)
		{
			FErrorInfo = e.getMessage();
			result = 8206;
		}
		return result;
	}

	/**
	 * Completes an async signature. It checks the state, finds the first operation response (or
	 * returns an earlier error message's code), checks the output size, loads the prepared message
	 * and adds the returned certificates. It then fills the last signer with the signing
	 * certificate and the returned signature value, timestamps, and saves. FOperationType is
	 * sotAsyncComplete for the duration, and is restored to sotGeneric in finally.
	 */
	protected final int InternalCompleteAsyncSign(byte[] InBuffer, int InStartIndex, int InSize, byte[] OutBuffer, int OutStartIndex, TSBInteger OutSize, TElStream InStream, TElStream OutStream, long InCount, TElDCAsyncState AsyncState)
		throws ClassNotFoundException
	{
		int result = 0;
		TElPKCS7Message Msg;
		TElDCOperationResponseMessage RespMsg;
		byte[] Buf, DAlg, Res;
		Buf = new byte[0];
		DAlg = new byte[0];
		Res = new byte[0];
		// The state type must equal "standard" ignoring case, and the SubtypePresent check must
		// pass; otherwise 8224 is returned.
		if (!(SBUtils.CompareStr(SBStrUtils.LowerCase(AsyncState.TElDCAsyncState$StateType$public$getter$282()), SBStrUtils.LowerCase("standard")) == 0 && AsyncState.SubtypePresent("")))
		{
			return 8224;
		}
		Msg = null;
		RespMsg = null;
		{
			int LastMessage = AsyncState.TElDCAsyncState$Messages$public$getter$279().GetCount() - 1;
			for(int I = 0; I <= LastMessage; I++)                    
			{
				// Messages are scanned in order. An error message met before the response returns
				// its code, or 8225 if its code is 0.
				if (AsyncState.TElDCAsyncState$Messages$public$getter$279().GetMessage(I) instanceof TElDCOperationResponseMessage && ((TElDCOperationResponseMessage)(AsyncState.TElDCAsyncState$Messages$public$getter$279().GetMessage(I))).TElDCOperationResponseMessage$Operation$public$getter$195().fpcOrdinal() == 1)
				{
					RespMsg = (TElDCOperationResponseMessage)(AsyncState.TElDCAsyncState$Messages$public$getter$279().GetMessage(I));
					break;
				}
				else
				{
					if (AsyncState.TElDCAsyncState$Messages$public$getter$279().GetMessage(I) instanceof TElDCErrorMessage)
					{
						FErrorInfo = ((TElDCErrorMessage)AsyncState.TElDCAsyncState$Messages$public$getter$279().GetMessage(I)).TElDCErrorMessage$ErrorMessage$public$getter$95();
						result = ((TElDCErrorMessage)AsyncState.TElDCAsyncState$Messages$public$getter$279().GetMessage(I)).TElDCErrorMessage$Code$public$getter$91();
						if (result != 0)
						{
							return result;
						}
						else
						{
							result = 8225;
							return result;
						}
					}
				}
			}
		}
		if (RespMsg == null)
		{
			result = 8224;
			return result;
		}
		// The response must reference its request, because the hash algorithm is read from it
		// below.
		if (RespMsg.TElDCBaseMessage$OriginalMessage$public$getter$30() == null || !(RespMsg.TElDCBaseMessage$OriginalMessage$public$getter$30() instanceof TElDCOperationRequestMessage))
		{
			result = 8224;
			return result;
		}
		// For example, a 500-byte input with no certificates included, a 256-byte result and no
		// TSP client needs 500 + 1024 + 256 + 16 + 2048 = 3844 bytes.
		if (InStream == null)
		{
			int EstSize = InSize;
			if (GetIncludeCertificates())
			{
				{
					int LastKey = RespMsg.TElDCOperationResponseMessage$KeysRDN$public$getter$203().GetCount() - 1;
					for(int I = 0; I <= LastKey; I++)                            
					{
						byte[] KeyValue = RespMsg.TElDCOperationResponseMessage$KeysRDN$public$getter$203().GetValues(I);
						EstSize += (KeyValue != null ? KeyValue.length : 0) + 32;
					}
				}
				if (FCertStorage != null)
				{
					{
						int LastCert = FCertStorage.GetCount() - 1;
						for(int I = 0; I <= LastCert; I++)                                    
						{
							EstSize += FCertStorage.GetCertificates(I).TElX509Certificate$CertificateSize$public$getter$353() + 20;
						}
					}
					if (FIncludeChain && FCertStorage.GetCount() == 1 && FCertStorage.GetCertificates(0).TElX509Certificate$Chain$public$getter$437() != null)
					{
						{
							int LastChain = FCertStorage.GetCertificates(0).TElX509Certificate$Chain$public$getter$437().GetCount() - 1;
							for(int I = 0; I <= LastChain; I++)                                    
							{
								if (!FCertStorage.GetCertificates(0).TElX509Certificate$Chain$public$getter$437().GetCertificate(I).Equals(FCertStorage.GetCertificates(0)))
								{
									EstSize += FCertStorage.GetCertificates(0).TElX509Certificate$Chain$public$getter$437().GetCertificate(I).TElX509Certificate$CertificateSize$public$getter$353() + 20;
								}
							}
						}
					}
				}
			}
			EstSize += 1024;
			byte[] OperationResult = RespMsg.TElDCOperationResponseMessage$OperationResult$public$getter$199();
			EstSize += (OperationResult != null ? OperationResult.length : 0) + 16;
			EstSize += 2048;
			if (FTSPClient != null)
			{
				EstSize += 6144;
			}
			if (TSBInteger.lower(OutSize, EstSize))
			{
				result = 8196;
				TSBInteger.assign(EstSize).fpcDeepCopy(OutSize);
				return result;
			}
		}
		DAlg = ((TElDCOperationRequestMessage)RespMsg.TElDCBaseMessage$OriginalMessage$public$getter$30()).TElDCOperationRequestMessage$HashAlgorithm$public$getter$153();
		Res = RespMsg.TElDCOperationResponseMessage$OperationResult$public$getter$199();
		// Setting this mode makes FillSigner store Res directly as the EncryptedDigest instead of
		// signing.
		FOperationType = TSBSignOperationType.sotAsyncComplete;
		try
		{
			Msg = new TElPKCS7Message();
			try
			{
				if (InStream != null)
				{
					result = Msg.LoadFromStream(InStream, (int)InCount);
				}
				else
				{
					result = Msg.LoadFromBuffer(SBUtils.CloneBuffer(InBuffer, InStartIndex, InSize));
				}
				if (result != 0)
				{
					return result;
				}
				else
				{
					if (Msg.TElPKCS7Message$ContentType$public$getter$604() != TSBPKCS7ContentType.ctSignedData)
					{
						result = 8203;
						return result;
					}
					else
					{
						TElPKCS7SignedData SgnData = Msg.TElPKCS7Message$SignedData$public$getter$618();
						if (FIncludeCertificates && FCertStorage != null)
						{
							FCertStorage.ExportTo(SgnData.TElPKCS7SignedData$Certificates$public$getter$316());
							if (FIncludeChain && FCertStorage.GetCount() == 1 && FCertStorage.GetCertificates(0).TElX509Certificate$Chain$public$getter$437() != null)
							{
								{
									int LastChain = FCertStorage.GetCertificates(0).TElX509Certificate$Chain$public$getter$437().GetCount() - 1;
									for(int I = 0; I <= LastChain; I++)                                            
									{
										if (!FCertStorage.GetCertificates(0).TElX509Certificate$Chain$public$getter$437().GetCertificate(I).Equals(FCertStorage.GetCertificates(0)))
										{
											SgnData.TElPKCS7SignedData$Certificates$public$getter$316().Add(FCertStorage.GetCertificates(0).TElX509Certificate$Chain$public$getter$437().GetCertificate(I), false);
										}
									}
								}
							}
						}
						TElX509Certificate SigningCert = null;
						TElX509Certificate Cert = new TElX509Certificate(null);
						try
						{
							{
								int LastKey = RespMsg.TElDCOperationResponseMessage$KeysRDN$public$getter$203().GetCount() - 1;
								for(int I = 0; I <= LastKey; I++)                                    
								{
									Buf = RespMsg.TElDCOperationResponseMessage$KeysRDN$public$getter$203().GetValues(I);
									// The first signing-certificate entry becomes SigningCert.
									// Without IncludeCertificates the scan stops there; otherwise
									// other certificate entries are loaded into the reused Cert
									// object and added.
									if (SigningCert == null && SBUtils.CompareContent(RespMsg.TElDCOperationResponseMessage$KeysRDN$public$getter$203().GetOIDs(I), TBufferTypeConst.assign(SBDCPKIConstants.SB_OID_DC_SIGNING_CERTIFICATE)))
									{
										SigningCert = new TElX509Certificate(null);
										SigningCert.LoadFromBuffer(Buf);
										if (!GetIncludeCertificates())
										{
											break;
										}
										SgnData.TElPKCS7SignedData$Certificates$public$getter$316().Add(SigningCert, false);
									}
									else
									{
										if (GetIncludeCertificates() && SBUtils.CompareContent(RespMsg.TElDCOperationResponseMessage$KeysRDN$public$getter$203().GetOIDs(I), TBufferTypeConst.assign(SBDCPKIConstants.SB_OID_DC_CERTIFICATE)))
										{
											Cert.LoadFromBuffer(Buf);
											SgnData.TElPKCS7SignedData$Certificates$public$getter$316().Add(Cert, false);
										}
									}
								}
							}
							if (SigningCert == null)
							{
								result = 8194;
								return result;
							}
							else
							{
								// The prepared message is expected to hold its placeholder as the
								// last signer; that signer is the one filled.
								result = FillSigner(SgnData.SBPKCS7$$310GetSigner$public(SgnData.SBPKCS7$$313GetSignerCount$public() - 1), SigningCert, DAlg, Res);
								if (result != 0)
								{
									return result;
								}
							}
						}
						finally
						{
							SBUtils.FreeAndNil(new Object[] { Cert });
							if (SigningCert != null)
							{
								SBUtils.FreeAndNil(new Object[] { SigningCert });
							}
						}
						int TSResult;
						if (FTSPClient == null)
						{
							TSResult = 0;
						}
						else
						{
							TSResult = TimestampMessage(Msg);
						}
						if (TSResult != 0)
						{
							// Bit 2 lets a timestamp failure pass; without it the TSP code is
							// returned and nothing is saved.
							if ((GetSigningOptions() & 2) == 0)
							{
								result = TSResult;
								return result;
							}
						}
						// The output target is chosen by whether an input stream was given.
						if (InStream != null)
						{
							Msg.SaveToStream(OutStream);
							result = 0;
						}
						else
						{
							if (!Msg.SaveToBuffer(OutBuffer, OutSize))
							{
								result = 8196;
							}
							else
							{
								result = 0;
							}
						}
					}
				}
			}
			finally
			{
				SBUtils.FreeAndNil(new Object[] { Msg });
			}
		}
		finally
		{
			FOperationType = TSBSignOperationType.sotGeneric;
		}
		return result;
	}

	/**
	 * Sets the defaults every signing path relies on: certificates included, undefined-length
	 * encoding, public-key signing, options bit 1 (message-digest attribute) and a zero signing
	 * time that means "now". The content type defaults to SB_OID_PKCS7_DATA, and the mode starts
	 * at sotGeneric.
	 */
	public TElMessageSigner(TObject AOwner)
	{
		FIncludeCertificates = true;
		FIncludeChain = false;
		FAlgorithm = 28929;
		FMacAlgorithm = 29441;
		FUseUndefSize = true;
		FSignatureType = TSBMessageSignatureType.mstPublicKey;
		FUsePSS = false;
		FSigningOptions = 1;
		FContentType = TBufferTypeConst.assign(SBPKCS7.SB_OID_PKCS7_DATA);
		FDigestEncryptionAlgorithm = new byte[0];
		FSigningTime = SBUtils.DateTimeFromOADate(0.0);
		FErrorInfo = "";
		FOperationType = TSBSignOperationType.sotGeneric;
		FAsyncState = null;
		FExtraSpace = 0;
	}

	/**
	 * Same defaults as the owner-taking constructor.
	 */
	public TElMessageSigner()
	{
		FIncludeCertificates = true;
		FIncludeChain = false;
		FAlgorithm = 28929;
		FMacAlgorithm = 29441;
		FUseUndefSize = true;
		FSignatureType = TSBMessageSignatureType.mstPublicKey;
		FUsePSS = false;
		FSigningOptions = 1;
		FContentType = TBufferTypeConst.assign(SBPKCS7.SB_OID_PKCS7_DATA);
		FDigestEncryptionAlgorithm = new byte[0];
		FSigningTime = SBUtils.DateTimeFromOADate(0.0);
		FErrorInfo = "";
		FOperationType = TSBSignOperationType.sotGeneric;
		FAsyncState = null;
		FExtraSpace = 0;
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	/**
	 * Signs a whole buffer, choosing SignPublicKey or SignMAC from FSignatureType. On a short
	 * OutBuffer, OutSize receives the needed size and 8196 is returned. The license check and
	 * delay run first.
	 */
	public int Sign(byte[] InBuffer, byte[] OutBuffer, TSBInteger OutSize, boolean Detached)
	{
		SBUtils.CheckLicenseKey();
		// After CheckLicenseKey, the call sleeps 1500 ms when GetVersion is non-zero or the
		// user-name and company-name comparison returns non-zero.
		if (SBUtils.GetVersion() != 0 || (system.fpc_unicodestr_compare_equal(SBUtils.GetUserName(), SBUtils.GetCompanyName()) != 0))
		{
			try
			{
				Thread.sleep(1500L);
			}
			catch (InterruptedException e)
			{
				throw rethrowUnchecked(e);
			}
		}
		FErrorInfo = "";
		int result = 0;
		if (FSignatureType == TSBMessageSignatureType.mstPublicKey)
		{
			result = SignPublicKey(InBuffer, 0, (InBuffer != null ? InBuffer.length : 0), OutBuffer, 0, OutSize, null, null, 0, Detached);
		}
		else
		{
			if (FSignatureType == TSBMessageSignatureType.mstMAC)
			{
				result = SignMAC(InBuffer, 0, (InBuffer != null ? InBuffer.length : 0), OutBuffer, 0, OutSize, null, null, 0, Detached);
			}
			else
			{
				result = 8209;
			}
		}
		return result;
	}

	/**
	 * Slice version: copies the input range, signs into a temporary buffer of OutSize bytes, and
	 * copies OutSize bytes to OutBuffer at OutStartIndex only when the result is 0.
	 */
	public final int Sign(byte[] InBuffer, int InStartIndex, int InSize, byte[] OutBuffer, int OutStartIndex, TSBInteger OutSize, boolean Detached)
	{
		int result = 0;
		byte[] TmpBufIn, TmpBufOut;
		TmpBufIn = new byte[0];
		TmpBufOut = new byte[0];
		TmpBufIn = SBUtils.CloneBuffer(InBuffer, InStartIndex, InSize);
		TmpBufOut = (byte[]) system.fpc_setlength_dynarr_generic(TmpBufOut, new byte[TSBInteger.assign(OutSize)], false, true);
		result = Sign(TmpBufIn, TmpBufOut, OutSize, Detached);
		if (result == 0)
		{
			SBUtils.Move(TmpBufOut, 0, OutBuffer, OutStartIndex, TSBInteger.assign(OutSize));
		}
		return result;
	}

	/**
	 * Stream version. It passes an empty buffer and a zero size, so SignPublicKey skips the size
	 * estimate and SignMAC takes its stream path; InCount is the number of bytes to read.
	 */
	public int Sign(TElStream InStream, TElStream OutStream, boolean Detached, long InCount)
		throws InterruptedException
	{
		int result = 0;
		TSBInteger Fake = new TSBInteger();
		byte[] FakeBuf = new byte[0];
		SBUtils.CheckLicenseKey();
		if (SBUtils.GetVersion() != 0 || (system.fpc_unicodestr_compare_equal(SBUtils.GetUserName(), SBUtils.GetCompanyName()) != 0))
		{
			Thread.sleep(1500L);
		}
		FErrorInfo = "";
		TSBInteger.assign(0).fpcDeepCopy(Fake);
		if (FSignatureType == TSBMessageSignatureType.mstPublicKey)
		{
			result = SignPublicKey(null, 0, 0, FakeBuf, 0, Fake, InStream, OutStream, InCount, Detached);
		}
		else
		{
			if (FSignatureType == TSBMessageSignatureType.mstMAC)
			{
				result = SignMAC(null, 0, 0, FakeBuf, 0, Fake, InStream, OutStream, InCount, Detached);
			}
			else
			{
				result = 8209;
			}
		}
		return result;
	}

	/**
	 * First step of async signing, for public-key mode only. It runs the normal Sign path in
	 * sotAsyncPrepare, so the output message has an empty signature slot, and on success copies
	 * the built request into State for the external signer.
	 */
	public final int InitiateAsyncSign(byte[] InBuffer, int InStartIndex, int InSize, byte[] OutBuffer, int OutStartIndex, TSBInteger OutSize, boolean Detached, TSBObject State)
	{
		int result = 0;
		if (FSignatureType != TSBMessageSignatureType.mstPublicKey)
		{
			result = 8209;
			return result;
		}
		FOperationType = TSBSignOperationType.sotAsyncPrepare;
		try
		{
			result = Sign(InBuffer, InStartIndex, InSize, OutBuffer, OutStartIndex, OutSize, Detached);
			if (result == 0)
			{
				TSBObject.assign((Object) FAsyncState).fpcDeepCopy(State);
			}
		}
		finally
		{
			// The mode and the request are reset even on failure, so later Sign calls sign
			// normally again.
			FOperationType = TSBSignOperationType.sotGeneric;
			FAsyncState = null;
		}
		return result;
	}

	/**
	 * Second step: takes the prepared message bytes and the completed AsyncState, and writes the
	 * finished message to OutBuffer.
	 */
	public final int CompleteAsyncSign(byte[] InBuffer, int InStartIndex, int InSize, byte[] OutBuffer, int OutStartIndex, TSBInteger OutSize, TElDCAsyncState AsyncState)
		throws ClassNotFoundException
	{
		int result = 0;
		result = InternalCompleteAsyncSign(InBuffer, InStartIndex, InSize, OutBuffer, OutStartIndex, OutSize, null, null, 0, AsyncState);
		return result;
	}

	/**
	 * Stream form of InitiateAsyncSign, with the same mode switch and reset.
	 */
	public final int InitiateAsyncSign(TElStream InStream, TElStream OutStream, boolean Detached, TSBObject State, long InCount)
		throws InterruptedException
	{
		int result = 0;
		if (FSignatureType != TSBMessageSignatureType.mstPublicKey)
		{
			result = 8209;
			return result;
		}
		FOperationType = TSBSignOperationType.sotAsyncPrepare;
		try
		{
			result = Sign(InStream, OutStream, Detached, InCount);
			if (result == 0)
			{
				TSBObject.assign((Object) FAsyncState).fpcDeepCopy(State);
			}
		}
		finally
		{
			FOperationType = TSBSignOperationType.sotGeneric;
			FAsyncState = null;
		}
		return result;
	}

	/**
	 * Stream form of CompleteAsyncSign; a zero OutSize and empty buffer are passed because output
	 * goes to OutStream.
	 */
	public final int CompleteAsyncSign(TElStream InStream, TElStream OutStream, TElDCAsyncState AsyncState, long InCount)
		throws ClassNotFoundException
	{
		int result = 0;
		TSBInteger Dummy = new TSBInteger();
		byte[] DummyArr = new byte[0];
		TSBInteger.assign(0).fpcDeepCopy(Dummy);
		result = InternalCompleteAsyncSign(SBUtils.EmptyArray(), 0, 0, DummyArr, 0, Dummy, InStream, OutStream, InCount, AsyncState);
		return result;
	}

	/**
	 * Countersigns a whole buffer; FErrorInfo is cleared first so it only holds this call's error.
	 */
	public int Countersign(byte[] InBuffer, byte[] OutBuffer, TSBInteger OutSize)
	{
		int result = 0;
		FErrorInfo = "";
		result = InternalCountersign(InBuffer, 0, (InBuffer != null ? InBuffer.length : 0), OutBuffer, 0, OutSize, null, null, 0);
		return result;
	}

	/**
	 * Stream form of Countersign; output goes to OutStream, or, with bit 8, only the
	 * countersignature is written there.
	 */
	public int Countersign(TElStream InStream, TElStream OutStream, long InCount)
	{
		int result = 0;
		TSBInteger OutSize = new TSBInteger();
		byte[] OutBuf = new byte[0];
		FErrorInfo = "";
		TSBInteger.assign(0).fpcDeepCopy(OutSize);
		OutBuf = new byte[0];
		result = InternalCountersign(null, 0, 0, OutBuf, 0, OutSize, InStream, OutStream, InCount);
		return result;
	}

	/**
	 * Adds timestamps to an existing SignedData in a buffer. OutSize must be at least InSize +
	 * 8192; for a 1000-byte input, a smaller OutSize is set to 9192 and 8196 is returned. Returns
	 * 8217 without a TSP client and 8203 for other content types.
	 */
	public final int Timestamp(byte[] InBuffer, int InStartIndex, int InSize, byte[] OutBuffer, int OutStartIndex, TSBInteger OutSize)
	{
		int result = 0;
		byte[] Buf = new byte[0];
		if (FTSPClient != null)
		{
			if (!TSBInteger.lower(OutSize, InSize + 8192))
			{
				TElPKCS7Message Msg = new TElPKCS7Message();
				try
				{
					result = Msg.LoadFromBuffer(SBUtils.CloneBuffer(InBuffer, InStartIndex, InSize));
					if (result != 0)
					{
						return result;
					}
					else
					{
						if (Msg.TElPKCS7Message$ContentType$public$getter$604() != TSBPKCS7ContentType.ctSignedData)
						{
							result = 8203;
							return result;
						}
						else
						{
							result = TimestampMessage(Msg);
							if (result != 0)
							{
								return result;
							}
							else
							{
								// The message is saved into a temporary buffer of OutSize bytes
								// and copied at OutStartIndex only on success.
								Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[TSBInteger.assign(OutSize)], false, true);
								if (!Msg.SaveToBuffer(Buf, OutSize))
								{
									result = 8196;
								}
								else
								{
									SBUtils.Move(Buf, 0, OutBuffer, OutStartIndex, TSBInteger.assign(OutSize));
									result = 0;
								}
							}
						}
					}
				}
				finally
				{
					SBUtils.FreeAndNil(new Object[] { Msg });
				}
			}
			else
			{
				TSBInteger.assign(InSize + 8192).fpcDeepCopy(OutSize);
				result = 8196;
			}
		}
		else
		{
			result = 8217;
		}
		return result;
	}

	/**
	 * Stream form of Timestamp; no size check is needed because the result goes to OutStream.
	 */
	public final int Timestamp(TElStream InStream, TElStream OutStream, long InCount)
		throws ClassNotFoundException
	{
		int result = 0;
		if (FTSPClient != null)
		{
			TElPKCS7Message Msg = new TElPKCS7Message();
			try
			{
				result = Msg.LoadFromStream(InStream, (int)InCount);
				if (result == 0)
				{
					if (Msg.TElPKCS7Message$ContentType$public$getter$604() == TSBPKCS7ContentType.ctSignedData)
					{
						result = TimestampMessage(Msg);
						if (result == 0)
						{
							Msg.SaveToStream(OutStream);
						}
						else
						{
							return result;
						}
					}
					else
					{
						result = 8203;
						return result;
					}
				}
				else
				{
					return result;
				}
			}
			finally
			{
				SBUtils.FreeAndNil(new Object[] { Msg });
			}
		}
		else
		{
			result = 8217;
		}
		return result;
	}

	/**
	 * Timestamps the single countersignature whose running number is SigIndex, using the same size
	 * rule of InSize + 8192 as Timestamp.
	 */
	public final int TimestampCountersignature(byte[] InBuffer, int InStartIndex, int InSize, byte[] OutBuffer, int OutStartIndex, TSBInteger OutSize, int SigIndex)
	{
		int result = 0;
		byte[] Buf = new byte[0];
		int[] SigIndexes = new int[0];
		if (FTSPClient != null)
		{
			if (!TSBInteger.lower(OutSize, InSize + 8192))
			{
				TElPKCS7Message Msg = new TElPKCS7Message();
				try
				{
					result = Msg.LoadFromBuffer(SBUtils.CloneBuffer(InBuffer, InStartIndex, InSize));
					if (result != 0)
					{
						return result;
					}
					else
					{
						if (Msg.TElPKCS7Message$ContentType$public$getter$604() != TSBPKCS7ContentType.ctSignedData)
						{
							result = 8203;
							return result;
						}
						else
						{
							// A one-element index list lets the shared helper, which accepts
							// several indexes, handle one.
							SigIndexes = (int[]) system.fpc_setlength_dynarr_generic(SigIndexes, new int[1], false, true);
							SigIndexes[0] = SigIndex;
							result = TimestampCountersignatures(Msg, SigIndexes);
							if (result != 0)
							{
								return result;
							}
							else
							{
								Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[TSBInteger.assign(OutSize)], false, true);
								if (!Msg.SaveToBuffer(Buf, OutSize))
								{
									result = 8196;
								}
								else
								{
									SBUtils.Move(Buf, 0, OutBuffer, OutStartIndex, TSBInteger.assign(OutSize));
									result = 0;
								}
							}
						}
					}
				}
				finally
				{
					SBUtils.FreeAndNil(new Object[] { Msg });
				}
			}
			else
			{
				TSBInteger.assign(InSize + 8192).fpcDeepCopy(OutSize);
				result = 8196;
			}
		}
		else
		{
			result = 8217;
		}
		return result;
	}

	/**
	 * Stream form of TimestampCountersignature.
	 */
	public final int TimestampCountersignature(TElStream InStream, TElStream OutStream, int SigIndex, long InCount)
		throws ClassNotFoundException
	{
		int result = 0;
		int[] SigIndexes = new int[0];
		if (FTSPClient != null)
		{
			TElPKCS7Message Msg = new TElPKCS7Message();
			try
			{
				result = Msg.LoadFromStream(InStream, (int)InCount);
				if (result == 0)
				{
					if (Msg.TElPKCS7Message$ContentType$public$getter$604() == TSBPKCS7ContentType.ctSignedData)
					{
						SigIndexes = (int[]) system.fpc_setlength_dynarr_generic(SigIndexes, new int[1], false, true);
						SigIndexes[0] = SigIndex;
						result = TimestampCountersignatures(Msg, SigIndexes);
						if (result == 0)
						{
							Msg.SaveToStream(OutStream);
						}
						else
						{
							return result;
						}
					}
					else
					{
						result = 8203;
						return result;
					}
				}
				else
				{
					return result;
				}
			}
			finally
			{
				SBUtils.FreeAndNil(new Object[] { Msg });
			}
		}
		else
		{
			result = 8217;
		}
		return result;
	}

	/**
	 * Returns the live collection, not a copy, so entries added by callers are signed by the next
	 * call.
	 */
	public final TElPKCS7Attributes TElMessageSigner$AuthenticatedAttributes$public$getter$389()
	{
		TElPKCS7Attributes result;
		result = FAAttributes;
		return result;
	}

	public final TElPKCS7Attributes TElMessageSigner$UnauthenticatedAttributes$public$getter$392()
	{
		TElPKCS7Attributes result;
		result = FUAttributes;
		return result;
	}

	/**
	 * Same value as GetHashAlgorithm; changing it affects digests, attribute hashes and PSS key
	 * material.
	 */
	public final int TElMessageSigner$HashAlgorithm$public$getter$395()
	{
		int result;
		result = FAlgorithm;
		return result;
	}

	public final void TElMessageSigner$HashAlgorithm$public$setter$396(int Value)
	{
		FAlgorithm = Value;
	}

	public final int TElMessageSigner$MacAlgorithm$public$getter$399()
	{
		int result;
		result = FMacAlgorithm;
		return result;
	}

	public final void TElMessageSigner$MacAlgorithm$public$setter$400(int Value)
	{
		FMacAlgorithm = Value;
	}

	public final byte[] TElMessageSigner$ContentType$public$getter$403()
	{
		byte[] result = new byte[0];
		result = FContentType;
		return result;
	}

	public final void TElMessageSigner$ContentType$public$setter$404(byte[] Value)
	{
		FContentType = Value;
	}

	/**
	 * Read-only: the value is only produced by signing.
	 */
	public final byte[] TElMessageSigner$DataHash$public$getter$407()
	{
		byte[] result = new byte[0];
		result = FDataHash;
		return result;
	}

	public final byte[] TElMessageSigner$DigestEncryptionAlgorithm$public$getter$410()
	{
		byte[] result = new byte[0];
		result = FDigestEncryptionAlgorithm;
		return result;
	}

	public final void TElMessageSigner$DigestEncryptionAlgorithm$public$setter$411(byte[] Value)
	{
		FDigestEncryptionAlgorithm = Value;
	}

	/**
	 * Returns the configured time, not the time actually used when the configured value was zero.
	 */
	public final Date TElMessageSigner$SigningTime$public$getter$414()
	{
		Date result;
		result = FSigningTime;
		return result;
	}

	public final void TElMessageSigner$SigningTime$public$setter$415(Date Value)
	{
		FSigningTime = Value;
	}

	public final TSBMessageSignatureType TElMessageSigner$SignatureType$public$getter$418()
	{
		TSBMessageSignatureType result;
		result = FSignatureType;
		return result;
	}

	public final void TElMessageSigner$SignatureType$public$setter$419(TSBMessageSignatureType Value)
	{
		FSignatureType = Value;
	}

	/**
	 * Getter paired with SetCertStorage.
	 */
	public final TElCustomCertStorage TElMessageSigner$CertStorage$public$getter$422()
	{
		TElCustomCertStorage result;
		result = FCertStorage;
		return result;
	}

	public final boolean TElMessageSigner$IncludeCertificates$public$getter$425()
	{
		boolean result;
		result = FIncludeCertificates;
		return result;
	}

	public final void TElMessageSigner$IncludeCertificates$public$setter$426(boolean Value)
	{
		FIncludeCertificates = Value;
	}

	public final boolean TElMessageSigner$IncludeChain$public$getter$429()
	{
		boolean result;
		result = FIncludeChain;
		return result;
	}

	public final void TElMessageSigner$IncludeChain$public$setter$430(boolean Value)
	{
		FIncludeChain = Value;
	}

	public final TElCustomCertStorage TElMessageSigner$RecipientCerts$public$getter$433()
	{
		TElCustomCertStorage result;
		result = FRecipientCerts;
		return result;
	}

	public final boolean TElMessageSigner$UseUndefSize$public$getter$436()
	{
		boolean result;
		result = FUseUndefSize;
		return result;
	}

	public final void TElMessageSigner$UseUndefSize$public$setter$437(boolean Value)
	{
		FUseUndefSize = Value;
	}

	public final boolean TElMessageSigner$UsePSS$public$getter$440()
	{
		boolean result;
		result = FUsePSS;
		return result;
	}

	public final void TElMessageSigner$UsePSS$public$setter$441(boolean Value)
	{
		FUsePSS = Value;
	}

	/**
	 * Returns the raw flag word described on FSigningOptions.
	 */
	public final short TElMessageSigner$SigningOptions$public$getter$444()
	{
		short result;
		result = FSigningOptions;
		return result;
	}

	public final void TElMessageSigner$SigningOptions$public$setter$445(short Value)
	{
		FSigningOptions = Value;
	}

	/**
	 * Same value as GetExtraSpace.
	 */
	public final int TElMessageSigner$ExtraSpace$public$getter$448()
	{
		int result;
		result = FExtraSpace;
		return result;
	}

	public final void TElMessageSigner$ExtraSpace$public$setter$449(int Value)
	{
		FExtraSpace = Value;
	}

	public final TElCustomTSPClient TElMessageSigner$TSPClient$public$getter$452()
	{
		TElCustomTSPClient result;
		result = FTSPClient;
		return result;
	}

	/**
	 * Same live collection as the property getter above.
	 */
	public final TElPKCS7Attributes GetAuthenticatedAttributes()
	{
		TElPKCS7Attributes result;
		result = FAAttributes;
		return result;
	}

	public final TElPKCS7Attributes GetUnauthenticatedAttributes()
	{
		TElPKCS7Attributes result;
		result = FUAttributes;
		return result;
	}

	public final int GetHashAlgorithm()
	{
		int result;
		result = FAlgorithm;
		return result;
	}

	public final void SetHashAlgorithm(int Value)
	{
		FAlgorithm = Value;
	}

	public final int GetMacAlgorithm()
	{
		int result;
		result = FMacAlgorithm;
		return result;
	}

	public final void SetMacAlgorithm(int Value)
	{
		FMacAlgorithm = Value;
	}

	public final byte[] GetContentType()
	{
		byte[] result = new byte[0];
		result = FContentType;
		return result;
	}

	public final void SetContentType(byte[] Value)
	{
		FContentType = Value;
	}

	/**
	 * Read by the signing paths right after they compute FDataHash, to build the message-digest
	 * attribute.
	 */
	public final byte[] GetDataHash()
	{
		byte[] result = new byte[0];
		result = FDataHash;
		return result;
	}

	public final byte[] GetDigestEncryptionAlgorithm()
	{
		byte[] result = new byte[0];
		result = FDigestEncryptionAlgorithm;
		return result;
	}

	public final void SetDigestEncryptionAlgorithm(byte[] Value)
	{
		FDigestEncryptionAlgorithm = Value;
	}

	public final Date GetSigningTime()
	{
		Date result;
		result = FSigningTime;
		return result;
	}

	public final void SetSigningTime(Date Value)
	{
		FSigningTime = Value;
	}

	public final TSBMessageSignatureType GetSignatureType()
	{
		TSBMessageSignatureType result;
		result = FSignatureType;
		return result;
	}

	public final void SetSignatureType(TSBMessageSignatureType Value)
	{
		FSignatureType = Value;
	}

	public final TElCustomCertStorage GetCertStorage()
	{
		TElCustomCertStorage result;
		result = FCertStorage;
		return result;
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

	public final boolean GetIncludeChain()
	{
		boolean result;
		result = FIncludeChain;
		return result;
	}

	public final void SetIncludeChain(boolean Value)
	{
		FIncludeChain = Value;
	}

	public final TElCustomCertStorage GetRecipientCerts()
	{
		TElCustomCertStorage result;
		result = FRecipientCerts;
		return result;
	}

	public final boolean GetUseUndefSize()
	{
		boolean result;
		result = FUseUndefSize;
		return result;
	}

	public final void SetUseUndefSize(boolean Value)
	{
		FUseUndefSize = Value;
	}

	/**
	 * Read by FillSigner and the size estimate to decide whether an algorithm-0 key is signed with
	 * PSS.
	 */
	public final boolean GetUsePSS()
	{
		boolean result;
		result = FUsePSS;
		return result;
	}

	public final void SetUsePSS(boolean Value)
	{
		FUsePSS = Value;
	}

	/**
	 * The signing and timestamping paths read the flags through this getter, so the value at call
	 * time applies.
	 */
	public final short GetSigningOptions()
	{
		short result;
		result = FSigningOptions;
		return result;
	}

	public final void SetSigningOptions(short Value)
	{
		FSigningOptions = Value;
	}

	public final TElCustomTSPClient GetTSPClient()
	{
		TElCustomTSPClient result;
		result = FTSPClient;
		return result;
	}

	public final int GetExtraSpace()
	{
		int result;
		result = FExtraSpace;
		return result;
	}

	/**
	 * Takes effect in the next size estimate.
	 */
	public final void SetExtraSpace(int Value)
	{
		FExtraSpace = Value;
	}

	static 
	{
		// Runs the helper once when the class is loaded.
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	// lets a checked exception pass through a method that does not declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

    // The same members under the names other files call them by.
    public final TElPKCS7Attributes getAuthenticatedAttributes()
    {
        // Delegates, so both names return the same collection.
        return GetAuthenticatedAttributes();
    }
}
