/*
 * Builds OCSP requests for the certificates held in a cert storage, then decodes, checks and
 * exposes the server's reply. CreateRequest builds the DER request from WriteRequestList,
 * WriteRequestorName and WriteExtensions. When a signature is requested, it appends the block from
 * DoSignRequest, which picks a key and algorithm with AdjustSignatureAlgorithm and signs through
 * CalculateSignature. ProcessReply unwraps the reply, sizes the per-certificate result arrays to
 * the CertStorage count, and splits out the signed data, signature and embedded certificates. It
 * then calls ParseResponseData to fill those arrays and ValidateResponseSignature to check the
 * signature. The indexed getters read the results by each certificate's position in CertStorage.
 */
package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.system;

/**
 * OCSP client state: the request inputs (certificate storages, nonce, options, signing choice) and
 * the results of the last ProcessReply call, kept in parallel arrays indexed like CertStorage.
 */
public class TElOCSPClient extends TElOCSPClass {
	/**
	 * Certificates whose status is requested. Their order defines the index used by every
	 * per-certificate result array and getter.
	 */
	protected TElCustomCertStorage FCertStorage;
	/**
	 * Searched by subject name for each requested certificate's issuer, to get the issuer key
	 * hash. It is also the second place searched for the reply's signing certificate.
	 */
	protected TElCustomCertStorage FIssuerCertStorage;
	/**
	 * Owned by this client: created in the constructor, freed in Destroy, cleared at each
	 * ProcessReply and filled with the reply's embedded certificates only after ParseResponseData
	 * succeeds.
	 */
	protected TElCustomCertStorage FReplyCertificates;
	/**
	 * Time from the reply's producedAt GeneralizedTime. It keeps its old value when a later reply
	 * fails before that point.
	 */
	protected Date FReplyProducedAt;
	/**
	 * This array and the four below are resized to the CertStorage count by ProcessReply before
	 * parsing. ParseResponseData writes into them at the index of the matching requested
	 * certificate.
	 */
	protected Date[] FThisUpdate;
	protected Date[] FNextUpdate;
	protected Date[] FRevocationTime;
	protected int[] FRevocationReason;
	/**
	 * Status per requested certificate. ParseResponseData first sets every entry to 2, so a
	 * certificate the reply does not mention reads as 2; the matching response then writes 0, 1 or
	 * 2 from its status tag.
	 */
	protected short[] FCertStatus;
	/**
	 * Nonce sent in the request. A non-empty value adds a nonce extension and an extensions slot
	 * in CreateRequest.
	 */
	protected byte[] FNonce;
	/**
	 * Nonce value copied from the reply's nonce extension, if it has one. It is not compared with
	 * FNonce in the shown code.
	 */
	protected byte[] FReplyNonce;
	/**
	 * Filled when the reply names its responder by name rather than by key hash. Freed in Destroy.
	 */
	protected TElRelativeDistinguishedName FServerName = new TElRelativeDistinguishedName();
	/**
	 * Set from the reply when the responder is identified by key hash, and set to an empty buffer
	 * when it is identified by name.
	 */
	protected byte[] FServerCertKeyHash;
	protected String FURL;
	protected int FNesting;
	protected int FParseState;
	protected int FParseState2;
	protected int FParseCert;
	/**
	 * First content byte of the reply's responseStatus. ProcessReply resets it to 2 before each
	 * parse.
	 */
	protected short FRespStatus;
	protected TElASN1Parser FASN1Parser;
	protected boolean FIncludeSignature;
	protected TElOCSPResponse FResponse;
	/**
	 * Bit set tested with the ocoInclude* masks from SBOCSPClient, to add the version element and
	 * the supported-response-types extension.
	 */
	protected int FOptions;
	/**
	 * 32767 makes AdjustSignatureAlgorithm choose the algorithm from the signing key type. Any
	 * other value is used as given.
	 */
	protected int FSignatureAlgorithm;
	
    /**
     * Parses the ResponseData (the signed part of a basic OCSP response) in Data. It stores
     * producedAt, the responder identity, per-certificate status and times, and the reply nonce,
     * and sets SignCert[0] to the responder certificate when one is found. It returns true only
     * when every mandatory part parsed and any extensions block has the expected shape. The result
     * arrays must already be at least CertStorage's count long, which ProcessReply ensures.
     */
    protected final boolean ParseResponseData(byte[] Data, TElCustomCertStorage Certificates, TElX509Certificate[] SignCert) {
		boolean result = false;
		byte[] ExtOID = new byte[0];
		byte[] ExtContent = new byte[0];
		TElASN1ConstrainedTag ASN = new TElASN1ConstrainedTag();
		// The finally at the end frees ASN on every path, including the early returns inside.
		try {
			boolean loaded;
			try {
				// A load that throws is treated like a failed load, so malformed input yields
				// false instead of an exception.
				loaded = ASN.LoadFromBuffer(Data);
			}
			catch(Throwable e) {
				loaded = false;
			}
			if (loaded) {
				if (ASN.SBASN1Tree$$157GetCount$public() != 0) {
					TElASN1ConstrainedTag Sequence = (TElASN1ConstrainedTag)ASN.GetField(0);
					if (Sequence.SBASN1Tree$$157GetCount$public() >= 1) {
						// Index of the next ResponseData element. It advances past each optional
						// part that is present, so later parts are found whether or not the
						// version is there.
						int CurrTagIndex = 0;
						// optional explicit version, must be v1 (0)
						if (Sequence.GetField(CurrTagIndex).CheckType((byte)(160), true)) {
							TElASN1ConstrainedTag SeqLev1 = (TElASN1ConstrainedTag)Sequence.GetField(CurrTagIndex);
							if ((SeqLev1.SBASN1Tree$$157GetCount$public() == 1) && 
								SeqLev1.GetField(0).CheckType((byte)(2), false) && 
								(SBASN1Tree.ASN1ReadInteger((TElASN1SimpleTag)SeqLev1.GetField(0)) == 0)) {
								CurrTagIndex++;
							}
							else {
								return false;
							}
						}
						if (Sequence.SBASN1Tree$$157GetCount$public() > CurrTagIndex) {
							// Responder ID wrapper, an explicit context tag. Its single child is a
							// primitive key hash or a constructed name, and the branch below picks
							// by that.
							TElASN1ConstrainedTag SeqLev1 = (TElASN1ConstrainedTag)Sequence.GetField(CurrTagIndex);
							if (SeqLev1.SBASN1Tree$$157GetCount$public() >= 1) {
								TElASN1CustomTag Custom = SeqLev1.GetField(0);
								if (!Custom.SBASN1Tree$$32GetConstrained$public()) {
									// responder identified by key hash
									TElASN1SimpleTag Param = (TElASN1SimpleTag)Custom;
									FServerCertKeyHash = SBUtils.CloneBuffer(Param.SBASN1Tree$$101GetContent$public());
									TElCertificateLookup Lookup = new TElCertificateLookup(null);
									try {
										// The lookup matches the stored hash against a public-key
										// hash computed with algorithm 28929, under criteria 2048.
										Lookup.TElCertificateLookup$PublicKeyHash$public$setter$81(FServerCertKeyHash);
										Lookup.TElCertificateLookup$PublicKeyHashAlgorithm$public$setter$85(28929);
										Lookup.SetCriteria(2048);
										Lookup.TElCertificateLookup$Options$public$setter$28((short)(3));
										// The reply's own certificates are searched first and the
										// issuer storage second. SignCert[0] stays null when
										// neither holds the responder, and
										// ValidateResponseSignature then tries its
										// certificate-needed event.
										int index = Certificates.FindFirst(Lookup);
										if (index == -1) {
											index = TElOCSPClient$IssuerCertStorage$public$getter$167().FindFirst(Lookup);
											if (index != -1) {
												SignCert[0] = TElOCSPClient$IssuerCertStorage$public$getter$167().GetCertificates((int)(index));
											}
										}
										else {
											SignCert[0] = Certificates.GetCertificates((int)(index));
										}
									}
									finally {
										// FreeAndNil works through a one-slot array so the local
										// reference can be cleared after the object is freed.
										Object[] tempObjects1 = new Object[1];
										tempObjects1[0] = Lookup;
										SBUtils.FreeAndNil(tempObjects1);
										Lookup = (TElCertificateLookup)tempObjects1[0];
									}
								}
								else {
									// responder identified by name
									FServerCertKeyHash = SBUtils.EmptyBuffer();
									TElASN1ConstrainedTag Field = (TElASN1ConstrainedTag)Custom;
									if ((Field == null) || !Field.SBASN1Tree$$32GetConstrained$public()) {
										return false;
									}
									FServerName.LoadFromTag(Field, false);
									TElCertificateLookup Lookup = new TElCertificateLookup(null);
									try {
										// Lookup by exact subject RDN, with the same two-storage
										// search order as the key-hash branch.
										Lookup.TElCertificateLookup$SubjectRDN$public$getter$34().Assign(FServerName);
										Lookup.SetCriteria(2);
										Lookup.TElCertificateLookup$Options$public$setter$28((short)(3));
										int index = Certificates.FindFirst(Lookup);
										if (index == -1) {
											index = TElOCSPClient$IssuerCertStorage$public$getter$167().FindFirst(Lookup);
											if (index != -1) {
												SignCert[0] = TElOCSPClient$IssuerCertStorage$public$getter$167().GetCertificates((int)(index));
											}
										}
										else {
											SignCert[0] = Certificates.GetCertificates((int)(index));
										}
									}
									finally {
										Lookup.Free();
									}
								}
								// Whatever form the responder ID had, one element was consumed.
								// Parsing continues with producedAt, and a missing producedAt
								// leaves the result false.
								CurrTagIndex++;
								if (Sequence.SBASN1Tree$$157GetCount$public() > CurrTagIndex) {
									// Tag 24 is GeneralizedTime. producedAt must be at this
									// position, or the result stays false.
									if (Sequence.GetField(CurrTagIndex).CheckType((byte)(24), false)) {
										TElASN1SimpleTag Param = (TElASN1SimpleTag)Sequence.GetField(CurrTagIndex);
										FReplyProducedAt = SBUtils.GeneralizedTimeToDateTime(SBUtils.StringOfBytes(Param.SBASN1Tree$$101GetContent$public()));
										CurrTagIndex++;
										if (Sequence.SBASN1Tree$$157GetCount$public() > CurrTagIndex) {
											// Tag 48 is SEQUENCE. This holds one SingleResponse
											// per certificate the server answered.
											if (Sequence.GetField(CurrTagIndex).CheckType((byte)(48), true)) {
												TElASN1ConstrainedTag SeqResp = (TElASN1ConstrainedTag)Sequence.GetField(CurrTagIndex);
												// Defaults every requested certificate to status 2
												// first, so a certificate absent from the reply
												// reads as 2 rather than as the 0 left by array
												// allocation.
												for (int ClientIdx = 0; ClientIdx <= (FCertStorage.GetCount() - 1); ClientIdx++) {
													FCertStatus[ClientIdx] = 2;
												}
												for (int i = 0; i <= (SeqResp.SBASN1Tree$$157GetCount$public() - 1); i++) {
													TElASN1ConstrainedTag Response = (TElASN1ConstrainedTag)SeqResp.GetField(i);
													// A SingleResponse needs at least certID, certStatus
													// and thisUpdate. A shorter one fails the whole
													// parse, not just that entry.
													if ((Response == null) || !Response.SBASN1Tree$$32GetConstrained$public() || (Response.SBASN1Tree$$157GetCount$public() < 3)) {
														return false;
													}
													SeqLev1 = (TElASN1ConstrainedTag)Response.GetField(0);
													// certID needs its four elements: hash algorithm,
													// issuer name hash, issuer key hash and serial
													// number. Fields 3 and 1 are read below.
													if ((SeqLev1 == null) || !SeqLev1.SBASN1Tree$$32GetConstrained$public() || (SeqLev1.SBASN1Tree$$157GetCount$public() < 4)) {
														return false;
													}
													TElASN1ConstrainedTag SeqLev2 = (TElASN1ConstrainedTag)SeqLev1.GetField(0);
													if ((SeqLev2 == null) || !SeqLev2.SBASN1Tree$$32GetConstrained$public() || (SeqLev2.SBASN1Tree$$157GetCount$public() < 1)) {
														return false;
													}
													Param = (TElASN1SimpleTag)SeqLev2.GetField(0);
													// The response's own hash algorithm OID is reused to
													// hash each candidate's issuer name, so matching
													// works whatever hash the server used.
													byte[] Hash_OID = Param.SBASN1Tree$$101GetContent$public();
													int idx = -1;
													// Matches on serial number and issuer name hash
													// only. The first requested certificate that
													// satisfies both wins. A response that matches none
													// is skipped silently, and a later response for the
													// same certificate overwrites the earlier one.
													for (int ClientIdx = 0; ClientIdx <= (FCertStorage.GetCount() - 1); ClientIdx++) {
														Param = (TElASN1SimpleTag)SeqLev1.GetField(3);
														if (SBX509.SerialNumberCorresponds(FCertStorage.GetCertificates(ClientIdx), Param.SBASN1Tree$$101GetContent$public())) {
															Param = (TElASN1SimpleTag)SeqLev1.GetField(1);
															if (SBUtils.CompareMem(Param.SBASN1Tree$$101GetContent$public(), SBOCSPClient.issuerNameHash(FCertStorage.GetCertificates((int)(ClientIdx)), Hash_OID))) {
																idx = ClientIdx;
																break;
															}
														}
													}
													if (idx != -1) {
														// Resets this certificate's times to the epoch and
														// its reason to 0 before reading, so values from an
														// earlier reply do not survive.
														Date thisUpdate = new Date(0);
														FThisUpdate[idx] = thisUpdate;
														Date nextUpdate = new Date(0);
														FNextUpdate[idx] = nextUpdate;
														Date revocationTime = new Date(0);
														FRevocationTime[idx] = revocationTime;
														FRevocationReason[idx] = 0;
														FCertStatus[idx] = 0;
														Custom = Response.GetField(1);
														// certificate status is encoded in the tag: [0] good, [1] revoked, [2] unknown
														switch (Custom.TElASN1CustomTag$TagId$public$getter$20() & 0xFF) {
															// 128 is primitive [0], good. 129 and 161 are
															// primitive and constructed [1], revoked. 130 and
															// 162 are primitive and constructed [2], unknown.
															// Any other tag keeps the 0 set just above.
															case 128:
														        FCertStatus[idx] = 0;
														        break;
															case 161:
															case 129:
														        FCertStatus[idx] = 1;
															    // Only a constructed revoked entry carries details:
															    // revocationTime first, then an optional [0]
															    // wrapping one ENUMERATED reason.
															    if (Custom.SBASN1Tree$$32GetConstrained$public()) {
															        TElASN1ConstrainedTag Field = (TElASN1ConstrainedTag)Custom;
														            Param = (TElASN1SimpleTag)Field.GetField(0);
															        if ((Param != null) && ((Param.TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 24)) {
															            Date revTime = SBUtils.GeneralizedTimeToDateTime(SBUtils.StringOfBytes(Param.SBASN1Tree$$101GetContent$public()));
																        FRevocationTime[idx] = revTime;
																    }
															        if ((Field.SBASN1Tree$$157GetCount$public() >= 2) && Field.GetField(1).CheckType((byte)(160), true) &&
																        (((TElASN1ConstrainedTag)Field.GetField(1)).SBASN1Tree$$157GetCount$public() == 1) &&
																		((TElASN1ConstrainedTag)Field.GetField(1)).GetField(0).CheckType((byte)(10), false)) {
															            Param = (TElASN1SimpleTag)((TElASN1ConstrainedTag)Field.GetField(1)).GetField(0);
															            if (Param != null) {
															                byte[] reasonContent = Param.SBASN1Tree$$101GetContent$public();
															                if (((reasonContent != null) ? (reasonContent.length) : (0)) > 0) {
															                    // The ENUMERATED value is converted by
															                    // EnumToReasonFlag before storing.
															                    // GetRevocationReason returns the converted value,
															                    // not the raw ASN.1 number.
															                    int reasonCode = SBOCSPCommon.EnumToReasonFlag(SBASN1Tree.ASN1ReadInteger(Param));
																				FRevocationReason[idx] = reasonCode;
																			}
																		}
																	}
																}
														        break;
															case 130:
															case 162:
														        FCertStatus[idx] = 2;
														        break;
														}
														// thisUpdate is mandatory. If it is not
														// GeneralizedTime, the whole parse fails even though
														// the status was already stored.
														Param = (TElASN1SimpleTag)Response.GetField(2);
														if ((Param == null) || ((Param.TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 24)) {
															return false;
														}
														Date thisUpdateTime = SBUtils.GeneralizedTimeToDateTime(SBUtils.StringOfBytes(Param.SBASN1Tree$$101GetContent$public()));
														FThisUpdate[idx] = thisUpdateTime;
														Date nextUpdateTime;
														// nextUpdate is optional and must be a [0] wrapping
														// exactly one GeneralizedTime. Anything else leaves
														// it at the epoch.
														if (Response.SBASN1Tree$$157GetCount$public() > 3) {
															Custom = Response.GetField(3);
															if (Custom.CheckType((byte)(160), true) && (((TElASN1ConstrainedTag)Custom).SBASN1Tree$$157GetCount$public() == 1)) {
																Custom = ((TElASN1ConstrainedTag)Custom).GetField(0);
																if (Custom.CheckType((byte)(24), false)) {
																	Param = (TElASN1SimpleTag)Custom;
																	nextUpdateTime = SBUtils.GeneralizedTimeToDateTime(SBUtils.StringOfBytes(Param.SBASN1Tree$$101GetContent$public()));
																	FNextUpdate[idx] = nextUpdateTime;
																}
															}
														}
													}
												}
												// Steps past the responses. The next element, if it
												// is a [1] constructed tag, holds the response
												// extensions.
												CurrTagIndex++;
												if ((Sequence.SBASN1Tree$$157GetCount$public() > CurrTagIndex) && Sequence.GetField(CurrTagIndex).CheckType((byte)(161), true)) {
													SeqLev1 = (TElASN1ConstrainedTag)Sequence.GetField(CurrTagIndex);
													// The extensions wrapper must hold exactly one
													// SEQUENCE. Otherwise result stays false even though
													// all statuses were parsed.
													if ((SeqLev1.SBASN1Tree$$157GetCount$public() == 1) && SeqLev1.GetField(0).CheckType((byte)(48), true)) {
														SeqLev1 = (TElASN1ConstrainedTag)SeqLev1.GetField(0);
														for (int i = 0; i <= (SeqLev1.SBASN1Tree$$157GetCount$public() - 1); i++) {
															if (SeqLev1.GetField(i).CheckType((byte)(48), true)) {
																TElASN1ConstrainedTag SeqLev2 = (TElASN1ConstrainedTag)SeqLev1.GetField(i);
																// Each extension is OID, optional critical BOOLEAN
																// and OCTET STRING value. This index skips whichever
																// of these are present.
																int CurrInnerTagIndex = ((short)(0));
																if ((SeqLev2.SBASN1Tree$$157GetCount$public() > CurrInnerTagIndex) && SeqLev2.GetField(CurrInnerTagIndex).CheckType((byte)(6), false)) {
																	ExtOID = ((TElASN1SimpleTag)SeqLev2.GetField(CurrInnerTagIndex)).SBASN1Tree$$101GetContent$public();
																	CurrInnerTagIndex++;
																}
																if ((SeqLev2.SBASN1Tree$$157GetCount$public() > CurrInnerTagIndex) && SeqLev2.GetField(CurrInnerTagIndex).CheckType((byte)(1), false)) {
																	CurrInnerTagIndex++;
																}
																if ((SeqLev2.SBASN1Tree$$157GetCount$public() > CurrInnerTagIndex) && SeqLev2.GetField(CurrInnerTagIndex).CheckType((byte)(4), false)) {
																	ExtContent = ((TElASN1SimpleTag)SeqLev2.GetField(CurrInnerTagIndex)).SBASN1Tree$$101GetContent$public();
																}
																// Only the nonce extension is recognised. Its raw
																// OCTET STRING content is copied into FReplyNonce,
																// and other extensions are ignored.
																if (SBUtils.CompareContent(ExtOID, TBufferTypeConst.assign(SBOCSPCommon.SB_OCSP_OID_NONCE))) {
																	FReplyNonce = SBUtils.CloneBuffer(ExtContent);
																}
															}
														}
														// A well-formed extensions block counts as success
														// even when it is empty or has no nonce.
														result = true;
													}
												}
												else {
													// no response extensions
													result = true;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		finally {
			ASN.Free();
		}
		return result;
	}
	
    /**
     * Checks SignatureBody over ReplyBuf with the key of SignCertificate, using the algorithm OID
     * and parameters taken from the reply. It returns false when no certificate can be found, the
     * OID has no crypto class, the parameters do not parse, or verification fails.
     */
    protected final boolean ValidateResponseSignature(byte[] ReplyBuf, byte[] SignatureAlg, byte[] SignatureParam, byte[] SignatureBody, TElX509Certificate SignCertificate) {
		boolean result = false;
		TSBInteger HAlg = new TSBInteger(); TSBInteger SaltSize = new TSBInteger(); TSBInteger MGF = new TSBInteger(); TSBInteger MGFHAlg = new TSBInteger(); TSBInteger TrField = new TSBInteger();
		TElPublicKeyCrypto Crypto = null; int SigAlg; byte[] P = new byte[0]; byte[] Q = new byte[0]; byte[] G = new byte[0]; TSBInteger Size = new TSBInteger(); byte[] Y = new byte[0];
		// The RSA-PSS outputs start at zero and are filled only by ReadPSSParams.
		TSBInteger.assign(0).fpcDeepCopy(HAlg);
		TSBInteger.assign(0).fpcDeepCopy(SaltSize);
		TSBInteger.assign(0).fpcDeepCopy(MGF);
		TSBInteger.assign(0).fpcDeepCopy(MGFHAlg);
		TSBInteger.assign(0).fpcDeepCopy(TrField);
		Crypto = null;
		// Without a signer found in the reply or the issuer storage, the certificate-needed event
		// is asked for one. It is called only when a handler is assigned.
		if ((SignCertificate == null) && (((TSBOCSPCertificateNeededEvent)FOnCertificateNeeded).method.code != null)) {
			SignCertificate = ((TSBOCSPCertificateNeededEvent)FOnCertificateNeeded).invoke(this);
		}
		if (SignCertificate != null) {
			TElPublicKeyCryptoFactory Factory = new TElPublicKeyCryptoFactory(null);
			try {
				// The factory builds the public-key class from the signature algorithm OID. A null
				// result means the OID is not supported, and the method returns false.
				Crypto = Factory.CreateInstance(SignatureAlg);
			}
			finally {
				Object[] tempObjects5 = new Object[1];
				tempObjects5[0] = Factory;
				SBUtils.FreeAndNil(tempObjects5);
				Factory = (TElPublicKeyCryptoFactory)tempObjects5[0];
			}
			if (Crypto != null) {
				try {
					// The crypto object hashes ReplyBuf itself. The hash comes from the signature
					// OID, or from the signature algorithm when the OID alone yields 32767.
					Crypto.SetInputIsHash(false);
					Crypto.SetHashAlgorithm(SBConstants.GetHashAlgorithmByOID(SignatureAlg));
					SigAlg = SBConstants.GetAlgorithmByOID(SignatureAlg, false);
					if (Crypto.GetHashAlgorithm() == 32767) {
						Crypto.SetHashAlgorithm(SBConstants.GetHashAlgorithmBySigAlgorithm(SigAlg));
					}
					SigAlg = SBConstants.GetAlgorithmByOID(SignatureAlg, false);
					// Each branch casts the certificate's key material to the type the crypto
					// class needs. A certificate whose key does not match the OID fails with a
					// cast exception instead of returning false.
					if ((Crypto instanceof TElRSAPublicKeyCrypto)) {
						((TElRSAPublicKeyCrypto)Crypto).SetKeyMaterial((TElRSAKeyMaterial)SignCertificate.TElX509Certificate$KeyMaterial$public$getter$440());
						((TElRSAPublicKeyCrypto)Crypto).SetUseAlgorithmPrefix(true);
						// RSA-PSS: take the parameters from the signature algorithm identifier
						if (SigAlg == 11) {
							// PSS parameters come from the reply's AlgorithmIdentifier, not the
							// certificate. Unreadable parameters make the check fail.
							if (!TElRSAKeyMaterial.ReadPSSParams(TElRSAKeyMaterial.class, SignatureParam, 0, (SignatureParam != null) ? (SignatureParam.length) : (0), HAlg, SaltSize, MGF, MGFHAlg, TrField)) {
								return result;
							}
							((TElRSAKeyMaterial)((TElRSAPublicKeyCrypto)Crypto).TElPublicKeyCrypto$KeyMaterial$public$getter$300()).SetSaltSize(TSBInteger.assign(SaltSize));
							((TElRSAKeyMaterial)((TElRSAPublicKeyCrypto)Crypto).TElPublicKeyCrypto$KeyMaterial$public$getter$300()).SetHashAlgorithm(TSBInteger.assign(HAlg));
							((TElRSAKeyMaterial)((TElRSAPublicKeyCrypto)Crypto).TElPublicKeyCrypto$KeyMaterial$public$getter$300()).SetTrailerField(TSBInteger.assign(TrField));
							((TElRSAKeyMaterial)((TElRSAPublicKeyCrypto)Crypto).TElPublicKeyCrypto$KeyMaterial$public$getter$300()).SetMGFAlgorithm(TSBInteger.assign(MGFHAlg));
						}
					}
					else if ((Crypto instanceof TElDSAPublicKeyCrypto)) {
						((TElDSAPublicKeyCrypto)Crypto).SetKeyMaterial((TElDSAKeyMaterial)SignCertificate.TElX509Certificate$KeyMaterial$public$getter$440());
						// DSA verification rebuilds the key from P, Q and G in SignatureParam,
						// which must be a SEQUENCE of exactly three INTEGERs, plus the
						// certificate's public value Y.
						TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
						try {
							// DSA domain parameters P, Q, G come from the signature parameters
							if (!Tag.LoadFromBuffer(SignatureParam) || !Tag.GetField(0).CheckType((byte)(48), true) || 
								(((TElASN1ConstrainedTag)Tag.GetField(0)).SBASN1Tree$$157GetCount$public() != 3) || 
								!((TElASN1ConstrainedTag)Tag.GetField(0)).GetField(0).CheckType((byte)(2), false) || 
								!((TElASN1ConstrainedTag)Tag.GetField(0)).GetField(1).CheckType((byte)(2), false) || 
								!((TElASN1ConstrainedTag)Tag.GetField(0)).GetField(2).CheckType((byte)(2), false)) {
								return result;
							}
							P = SBOCSPCommon.ReadAsnInteger(((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag.GetField(0)).GetField(0)).SBASN1Tree$$101GetContent$public());
							Q = SBOCSPCommon.ReadAsnInteger(((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag.GetField(0)).GetField(1)).SBASN1Tree$$101GetContent$public());
							G = SBOCSPCommon.ReadAsnInteger(((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag.GetField(0)).GetField(2)).SBASN1Tree$$101GetContent$public());
							TSBInteger.assign(0).fpcDeepCopy(Size);
							// The first SavePublic call, with an empty buffer, only reports the
							// size needed. The buffer is then sized and the call repeated to get
							// the bytes.
							SignCertificate.TElX509Certificate$KeyMaterial$public$getter$440().SavePublic(Y, 0, Size);
							Y = (byte[])system.fpc_setlength_dynarr_generic(Y, new byte[TSBInteger.assign(Size)], false, true);
							SignCertificate.TElX509Certificate$KeyMaterial$public$getter$440().SavePublic(Y, 0, Size);
							Tag.Clear();
							// The saved public key must be a DER INTEGER. Its content, read by
							// ReadAsnInteger, becomes Y.
							if (!Tag.LoadFromBuffer(Y) || !Tag.GetField(0).CheckType((byte)(2), false)) {
								return result;
							}
							Y = SBOCSPCommon.ReadAsnInteger(((TElASN1SimpleTag)Tag.GetField(0)).SBASN1Tree$$101GetContent$public());
							try {
								((TElDSAKeyMaterial)((TElDSAPublicKeyCrypto)Crypto).TElPublicKeyCrypto$KeyMaterial$public$getter$300()).ImportPublicKey(P, 0, (P != null) ? (P.length) : (0), Q, 0, (Q != null) ? (Q.length) : (0), G, 0, (G != null) ? (G.length) : (0), Y, 0, (Y != null) ? (Y.length) : (0));
							}
							catch(Throwable e) {
								// An import that throws, for example on inconsistent parameters,
								// counts as a failed verification.
								return result;
							}
						}
						finally {
							Object[] tempObjects6 = new Object[1];
							tempObjects6[0] = Tag;
							SBUtils.FreeAndNil(tempObjects6);
							Tag = (TElASN1ConstrainedTag)tempObjects6[0];
						}
					}
					else if ((Crypto instanceof TElDHPublicKeyCrypto)) {
						((TElDHPublicKeyCrypto)Crypto).SetKeyMaterial((TElDHKeyMaterial)SignCertificate.TElX509Certificate$KeyMaterial$public$getter$440());
					}
					else if ((Crypto instanceof TElECDSAPublicKeyCrypto)) {
						((TElECDSAPublicKeyCrypto)Crypto).SetKeyMaterial((TElECKeyMaterial)SignCertificate.TElX509Certificate$KeyMaterial$public$getter$440());
					}
					else if ((Crypto instanceof TElSRPPublicKeyCrypto)) {
						((TElSRPPublicKeyCrypto)Crypto).SetKeyMaterial((TElSRPKeyMaterial)SignCertificate.TElX509Certificate$KeyMaterial$public$getter$440());
					}
					else if ((Crypto instanceof TElElGamalPublicKeyCrypto)) {
						((TElElGamalPublicKeyCrypto)Crypto).SetKeyMaterial((TElElGamalKeyMaterial)SignCertificate.TElX509Certificate$KeyMaterial$public$getter$440());
					}
					else {
						Crypto.SetKeyMaterial(SignCertificate.TElX509Certificate$KeyMaterial$public$getter$440());
					}
					// Ordinal 0 of VerifyDetached's result means the signature is valid. Every
					// other outcome leaves the result false.
					if (Crypto.VerifyDetached(ReplyBuf, 0, (ReplyBuf != null) ? (ReplyBuf.length) : (0), SignatureBody, 0, (SignatureBody != null) ? (SignatureBody.length) : (0)).fpcOrdinal() == 0) {
						result = true;
					}
				}
				finally {
					Object[] tempObjects7 = new Object[1];
					tempObjects7[0] = Crypto;
					SBUtils.FreeAndNil(tempObjects7);
					Crypto = (TElPublicKeyCrypto)tempObjects7[0];
				}
			}
		}
		return result;
	}
	
    /**
     * Writes the requestList SEQUENCE into List[0]: one Request per certificate in CertStorage, in
     * storage order, so reply matching and result indexes line up. It returns 0 on success or
     * 79874 when an issuer certificate is missing, in which case List[0] is not written.
     */
    protected final int WriteRequestList(byte[][] List) {
		int result = 0;
		byte[][] requestList = new byte[0][]; byte[][] request = new byte[0][]; byte[] b = new byte[0]; 
		byte[] Hash_Oid = new byte[0];
		byte[][] tempArray4;

		requestList = (byte[][])system.fpc_setlength_dynarr_generic(requestList, new byte[FCertStorage.GetCount()][], false, true);
		TElCertificateLookup Lookup = new TElCertificateLookup(null);
		try {
			// issuers are looked up by subject name
			Lookup.SetCriteria(2);
			Lookup.TElCertificateLookup$Options$public$setter$28((short)(3));
			for (int ii = 0; ii <= (FCertStorage.GetCount() - 1); ii++) {
				// Every CertID uses SHA-1 for both the issuer name hash and the issuer key hash.
				Hash_Oid = TBufferTypeConst.assign(SBConstants.SB_OID_SHA1);
				request = (byte[][])system.fpc_setlength_dynarr_generic(request, new byte[4][], false, true);
				request[0] = SBOCSPClient.WriteHashAlgorithm(Hash_Oid);
				request[1] = SBASN1.WriteOctetString(SBOCSPClient.issuerNameHash(FCertStorage.GetCertificates(ii), Hash_Oid));
				// The issuer is found by exact match of its subject with the certificate's issuer
				// RDN.
				Lookup.TElCertificateLookup$SubjectRDN$public$getter$34().Assign(FCertStorage.GetCertificates(ii).TElX509Certificate$IssuerRDN$public$getter$408());
				int idx = FIssuerCertStorage.FindFirst(Lookup);
				if (idx == -1) {
					result = 79874;
					return result;
				}
				TElX509Certificate IssuerCert = FIssuerCertStorage.GetCertificates((int)(idx));
				request[2] = SBASN1.WriteOctetString(SBOCSPClient.publicKeyHash(IssuerCert));
				byte[] serialNumber = FCertStorage.GetCertificates((int)(ii)).GetSerialNumber();
				// The serial element is filled only when the certificate has a non-empty serial
				// number.
				if (((serialNumber != null) ? (serialNumber.length) : (0)) > 0) {
					request[3] = FCertStorage.GetCertificates(ii).WriteSerialNumber();
				}
				b = SBASN1.WriteSequence(request);
				// The CertID is wrapped in a one-element Request SEQUENCE. No per-request
				// extensions are written.
				request = (byte[][])system.fpc_setlength_dynarr_generic(request, new byte[1][], false, true);
				request[0] = b;
				tempArray4 = request;
				requestList[ii] = SBASN1.WriteSequence(tempArray4);
				request = tempArray4;
			}
		}
		finally {
			Lookup.Free();
		}
		tempArray4 = requestList;
		List[0] = SBASN1.WriteSequence(tempArray4);
		requestList = tempArray4;
		return result;
	}
	
    /**
     * Encodes FRequestorName and wraps the encoding in tag 161, context [1], as the requestorName
     * element of the request.
     */
    protected final byte[] WriteRequestorName() {
		byte[] result = new byte[0];
		TElASN1SimpleTag Tag = new TElASN1SimpleTag();
		try {
			FRequestorName.SaveToTag(Tag);
			int Size = 0;
			// Two-pass save: the call with a zero-size buffer reports the needed size, the second
			// call fills the resized buffer. Any gap between the reported and written size is
			// trimmed at the end.
			result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[Size], false, true);
			byte[][] resultHolder = new byte[][] { result };
			int[] sizeHolder = new int[] { Size };
			Tag.SaveToBuffer(resultHolder, sizeHolder);
			result = resultHolder[0];
			Size = sizeHolder[0];
			result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[Size], false, true);
			resultHolder = new byte[][] { result };
			sizeHolder = new int[] { Size };
			Tag.SaveToBuffer(resultHolder, sizeHolder);
			result = resultHolder[0];
			Size = sizeHolder[0];
			if (((result != null) ? (result.length) : (0)) != Size) {
				result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[Size], false, true);
			}
		}
		finally {
			Tag.Free();
		}
		result = SBASN1.WritePrimitive((byte)(161), result);
		return result;
	}
	
    /**
     * Returns the encoded extensions SEQUENCE, or an empty buffer when neither the nonce nor the
     * supported-response-types option applies. CreateRequest relies on that empty buffer to omit
     * the extensions slot.
     */
    protected final byte[] WriteExtensions() {
		byte[] result = new byte[0];
        byte[][] Lst = new byte[0][];
		byte[] Ext = new byte[0];
		byte[] V = new byte[0];
		Lst = new byte[0][];
		if (((FNonce != null) ? (FNonce.length) : (0)) > 0) {
			Ext = SBOCSPClient.WriteExtension(TBufferTypeConst.assign(SBOCSPCommon.SB_OCSP_OID_NONCE), FNonce, 4);
			Lst = (byte[][])system.fpc_setlength_dynarr_generic(Lst, new byte[1][], false, true);
			Lst[0] = Ext;
		}
		// The option is on only when every bit of the mask is set in FOptions. The extension lists
		// the basic response type as the one accepted.
		if ((SBOCSPClient.ocoIncludeSupportedResponseTypes == (SBOCSPClient.ocoIncludeSupportedResponseTypes & FOptions))) {
			V = SBASN1.WritePrimitive((byte)(48), SBASN1.WriteOID(TBufferTypeConst.assign(SBOCSPCommon.SB_OCSP_OID_BASIC_RESPONSE)));
			Ext = SBOCSPClient.WriteExtension(TBufferTypeConst.assign(SBOCSPCommon.SB_OCSP_OID_OCSP_RESPONSE), V, 0);
			int Cnt = (Lst != null) ? (Lst.length) : (0);
			Lst = (byte[][])system.fpc_setlength_dynarr_generic(Lst, new byte[Cnt + 1][], false, true);
			Lst[Cnt] = Ext;
		}
		if (((Lst != null) ? (Lst.length) : (0)) <= 0) {
			result = SBUtils.EmptyBuffer();
		}
		else {
			result = SBASN1.WriteSequence(Lst);
		}
		return result;
	}
	
    /**
     * Signs data with Cert's private key using the algorithm constant SigAlg. It returns an empty
     * array when the factory has no class for SigAlg.
     */
    protected final byte[] CalculateSignature(byte[] data, int SigAlg, TElX509Certificate Cert) {
		byte[] result = new byte[0];
		TElPublicKeyCrypto Crypto = null; result = new byte[0];
		TElPublicKeyCryptoFactory Factory = new TElPublicKeyCryptoFactory(null);
		try {
			Crypto = Factory.CreateInstance(SigAlg);
		}
		finally {
			Object[] tempObjects9 = new Object[1];
			tempObjects9[0] = Factory;
			SBUtils.FreeAndNil(tempObjects9);
			Factory = (TElPublicKeyCryptoFactory)tempObjects9[0];
		}
		if (Crypto != null) {
			try {
				Crypto.SetInputIsHash(false);
				int size = 0;
				if ((Crypto instanceof TElRSAPublicKeyCrypto)) {
					((TElRSAPublicKeyCrypto)Crypto).SetKeyMaterial((TElRSAKeyMaterial)Cert.TElX509Certificate$KeyMaterial$public$getter$440());
					((TElRSAPublicKeyCrypto)Crypto).SetUseAlgorithmPrefix(true);
				}
				else if ((Crypto instanceof TElDSAPublicKeyCrypto)) {
					((TElDSAPublicKeyCrypto)Crypto).SetKeyMaterial((TElDSAKeyMaterial)Cert.TElX509Certificate$KeyMaterial$public$getter$440());
				}
				else if ((Crypto instanceof TElDHPublicKeyCrypto)) {
					((TElDHPublicKeyCrypto)Crypto).SetKeyMaterial((TElDHKeyMaterial)Cert.TElX509Certificate$KeyMaterial$public$getter$440());
				}
				else if ((Crypto instanceof TElECDSAPublicKeyCrypto)) {
					((TElECDSAPublicKeyCrypto)Crypto).SetKeyMaterial((TElECKeyMaterial)Cert.TElX509Certificate$KeyMaterial$public$getter$440());
				}
				else if ((Crypto instanceof TElSRPPublicKeyCrypto)) {
					((TElSRPPublicKeyCrypto)Crypto).SetKeyMaterial((TElSRPKeyMaterial)Cert.TElX509Certificate$KeyMaterial$public$getter$440());
				}
				else if ((Crypto instanceof TElElGamalPublicKeyCrypto)) {
					((TElElGamalPublicKeyCrypto)Crypto).SetKeyMaterial((TElElGamalKeyMaterial)Cert.TElX509Certificate$KeyMaterial$public$getter$440());
				}
				else {
					Crypto.SetKeyMaterial(Cert.TElX509Certificate$KeyMaterial$public$getter$440());
				}
				// first call yields the required signature size
				size = Crypto.SignDetached(data, 0, (data != null) ? (data.length) : (0), result, 0, size);
				result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[size], false, true);
				size = Crypto.SignDetached(data, 0, (data != null) ? (data.length) : (0), result, 0, size);
				result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[size], false, true);
			}
			finally {
				Object[] tempObjects10 = new Object[1];
				tempObjects10[0] = Crypto;
				SBUtils.FreeAndNil(tempObjects10);
				Crypto = (TElPublicKeyCrypto)tempObjects10[0];
			}
		}
		return result;
	}
	
    /**
     * Builds the optional signature block, a [0] around a SEQUENCE of algorithm, BIT STRING
     * signature and optional certificates, over the encoded TBS request. It returns an empty
     * buffer when SigningCertStorage has no certificate with a private key, so CreateRequest then
     * leaves the signature out.
     */
    protected final byte[] DoSignRequest(byte[] TBS) {
		// Holds this and the chosen certificate so the static AdjustSignatureAlgorithm can read
		// them.
		$SBOCSPClient$$_fpc_nestedvars$119 state = new $SBOCSPClient$$_fpc_nestedvars$119();
		byte[] result = new byte[0];
		byte[] SigData = new byte[0]; byte[] CertData = new byte[0]; byte[] Params = new byte[0]; int SigAlg;
		byte[][] paramList = new byte[0][];
		byte[][] tempArray5;

		state.$self = this;
		state.Cert = null;
		// sign with the first certificate that has a private key
		for (int ii = 0; ii <= (state.$self.TElOCSPClass$SigningCertStorage$public$getter$72().GetCount() - 1); ii++) {
			if (state.$self.TElOCSPClass$SigningCertStorage$public$getter$72().GetCertificates(ii).GetPrivateKeyExists()) {
				state.Cert = state.$self.TElOCSPClass$SigningCertStorage$public$getter$72().GetCertificates(ii);
				break;
			}
		}
		if (state.Cert != null) {
			TElASN1ConstrainedTag SigMain = new TElASN1ConstrainedTag();
			try {
				SigMain.TElASN1CustomTag$TagId$public$setter$21((byte)(160));
				TElASN1ConstrainedTag Sig = (TElASN1ConstrainedTag)SigMain.GetField(SigMain.AddField(true));
				Sig.TElASN1CustomTag$TagId$public$setter$21((byte)(48));
				TElASN1ConstrainedTag AlgID = (TElASN1ConstrainedTag)Sig.GetField(Sig.AddField(true));
				SigAlg = $DoSignRequest$335$AdjustSignatureAlgorithm(state);
				// Parameters depend on the key. DSA writes its domain parameters P, Q and G, and
				// PSS writes its RSA-PSS parameters. The DSA test uses the key type, so it applies
				// even when a different algorithm was configured.
				if (state.Cert.TElX509Certificate$KeyMaterial$public$getter$440() instanceof TElDSAKeyMaterial) {
					paramList = (byte[][])system.fpc_setlength_dynarr_generic(paramList, new byte[3][], false, true);
					paramList[0] = SBASN1.WriteInteger(((TElDSAKeyMaterial)state.Cert.TElX509Certificate$KeyMaterial$public$getter$440()).GetP(), (byte)(2));
					paramList[1] = SBASN1.WriteInteger(((TElDSAKeyMaterial)state.Cert.TElX509Certificate$KeyMaterial$public$getter$440()).GetQ(), (byte)(2));
					paramList[2] = SBASN1.WriteInteger(((TElDSAKeyMaterial)state.Cert.TElX509Certificate$KeyMaterial$public$getter$440()).GetG(), (byte)(2));
					tempArray5 = paramList;
					Params = SBASN1.WriteSequence(tempArray5);
					paramList = tempArray5;
				}
				else if (SigAlg == 11) {
					Params = TElRSAKeyMaterial.WritePSSParams(TElRSAKeyMaterial.class, 
						((TElRSAKeyMaterial)state.Cert.TElX509Certificate$KeyMaterial$public$getter$440()).GetHashAlgorithm(), ((TElRSAKeyMaterial)state.Cert.TElX509Certificate$KeyMaterial$public$getter$440()).GetSaltSize(), 
						((TElRSAKeyMaterial)state.Cert.TElX509Certificate$KeyMaterial$public$getter$440()).GetMGFAlgorithm(), ((TElRSAKeyMaterial)state.Cert.TElX509Certificate$KeyMaterial$public$getter$440()).GetTrailerField());
				}
				else {
					Params = SBUtils.EmptyBuffer();
				}
				SBPKCS7.SaveAlgorithmIdentifier(AlgID, SBConstants.GetOIDByAlgorithm(SigAlg), Params, (byte)(0), true);
				SigData = state.$self.CalculateSignature(TBS, SigAlg, state.Cert);
				// BIT STRING content starts with the unused-bits byte
				TBufferTypeConst tempString2 = new TBufferTypeConst();
				TBufferTypeConst tempString3 = new TBufferTypeConst();
				TBufferTypeConst.assign((char)(0)).fpcDeepCopy(tempString3);
				TBufferTypeConst.plus(tempString3, SigData).fpcDeepCopy(tempString2);
				SigData = TBufferTypeConst.assign(tempString2);
				TElASN1SimpleTag SigValue = (TElASN1SimpleTag)Sig.GetField(Sig.AddField(false));
				SigValue.TElASN1CustomTag$TagId$public$setter$21((byte)(3));
				SigValue.SBASN1Tree$$102SetContent$public(SigData);
				// All certificates of SigningCertStorage are embedded, not only the signer.
				// state.Cert is overwritten in this loop, but only after the signature is
				// computed.
				if (state.$self.TElOCSPClass$IncludeCertificates$public$getter$68()) {
					TElASN1ConstrainedTag Certs = (TElASN1ConstrainedTag)Sig.GetField(Sig.AddField(true));
					Certs.TElASN1CustomTag$TagId$public$setter$21((byte)(160));
					Certs = (TElASN1ConstrainedTag)Certs.GetField(Certs.AddField(true));
					Certs.TElASN1CustomTag$TagId$public$setter$21((byte)(48));
					for (int ii = 0; ii <= (state.$self.TElOCSPClass$SigningCertStorage$public$getter$72().GetCount() - 1); ii++) {
						state.Cert = state.$self.TElOCSPClass$SigningCertStorage$public$getter$72().GetCertificates(ii);
						TElASN1SimpleTag CertValue = (TElASN1SimpleTag)Certs.GetField(Certs.AddField(false));
						// The header is disabled so the raw certificate DER is placed in the tree
						// as-is, without a second tag and length around it.
						CertValue.TElASN1CustomTag$WriteHeader$public$setter$29(false);
						int Size = 0;
						byte[][] certDataHolder = new byte[][] { CertData };
						int[] sizeHolder = new int[] { Size };
						state.Cert.SaveToBuffer(certDataHolder, sizeHolder);
						CertData = certDataHolder[0];
						Size = sizeHolder[0];
						CertData = (byte[])system.fpc_setlength_dynarr_generic(CertData, new byte[Size], false, true);
						certDataHolder = new byte[][] { CertData };
						sizeHolder = new int[] { Size };
						state.Cert.SaveToBuffer(certDataHolder, sizeHolder);
						CertData = certDataHolder[0];
						Size = sizeHolder[0];
						CertData = (byte[])system.fpc_setlength_dynarr_generic(CertData, new byte[Size], false, true);
						CertValue.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(CertData));
					}
				}
				// Same two-pass save as elsewhere: size first, then bytes, then trim.
				int SizeInt = 0;
				byte[][] resultHolder = new byte[][] { result };
				int[] sizeIntHolder = new int[] { SizeInt };
				SigMain.SaveToBuffer(resultHolder, sizeIntHolder);
				result = resultHolder[0];
				SizeInt = sizeIntHolder[0];
				result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[SizeInt], false, true);
				resultHolder = new byte[][] { result };
				sizeIntHolder = new int[] { SizeInt };
				SigMain.SaveToBuffer(resultHolder, sizeIntHolder);
				result = resultHolder[0];
				SizeInt = sizeIntHolder[0];
				result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[SizeInt], false, true);
			}
			finally {
				Object[] tempObjects11 = new Object[1];
				tempObjects11[0] = SigMain;
				SBUtils.FreeAndNil(tempObjects11);
				SigMain = (TElASN1ConstrainedTag)tempObjects11[0];
			}
		}
		else {
			result = SBUtils.EmptyBuffer();
		}
		return result;
	}
	
    /**
     * Chooses the signature algorithm constant for DoSignRequest. For example, with the default
     * 32767 and a DSA key the result is 5; with an RSA key the result is 11 when KeyFormat has
     * ordinal 2 and 3 otherwise.
     */
    public final static int $DoSignRequest$335$AdjustSignatureAlgorithm($SBOCSPClient$$_fpc_nestedvars$119 state) {
		int result;
		// 32767 means no algorithm was chosen: derive it from the key type
		if (state.$self.FSignatureAlgorithm == 32767) {
			if ((state.Cert.TElX509Certificate$KeyMaterial$public$getter$440() instanceof TElRSAKeyMaterial)) {
				if (((TElRSAKeyMaterial)state.Cert.TElX509Certificate$KeyMaterial$public$getter$440()).TElRSAKeyMaterial$KeyFormat$public$getter$513().fpcOrdinal() != 2) {
					result = 3;
				}
				else {
					result = 11;
				}
			}
			else if ((state.Cert.TElX509Certificate$KeyMaterial$public$getter$440() instanceof TElDSAKeyMaterial)) {
				result = 5;
			}
			else if ((state.Cert.TElX509Certificate$KeyMaterial$public$getter$440() instanceof TElElGamalKeyMaterial)) {
				result = 14;
			}
			else if ((state.Cert.TElX509Certificate$KeyMaterial$public$getter$440() instanceof TElECKeyMaterial)) {
				result = 15;
			}
			else {
				// Key types not listed give 32767 again. CalculateSignature then builds its crypto
				// object from that value.
				result = 32767;
			}
		}
		else {
			result = state.$self.FSignatureAlgorithm;
		}
		return result;
	}
	
    /**
     * The storage is only referenced, not owned. Destroy does not free it.
     */
    public final void SetCertStorage(TElCustomCertStorage Value) {
		FCertStorage = Value;
	}
	
    public final void SetIssuerCertStorage(TElCustomCertStorage Value) {
		FIssuerCertStorage = Value;
	}
	
    /**
     * Out-of-range indexes, or reading before any ProcessReply call, return 2 rather than
     * throwing.
     */
    public final short GetCertStatus(int Index) {
		short result;
		if ((Index >= 0) && ((FCertStatus != null) ? (FCertStatus.length) : (0)) > Index) {
			result = FCertStatus[Index];
		}
		else {
			result = 2;
		}
		return result;
	}
	
    /**
     * Returns the epoch when the index is out of range. The three Date getters share this
     * fallback, so the epoch also stands for "not present in the reply".
     */
    public final Date GetThisUpdate(int Index) {
		Date result;
		if ((Index >= 0) && ((FThisUpdate != null) ? (FThisUpdate.length) : (0)) > Index) {
			result = FThisUpdate[Index];
		}
		else {
			result = new Date(0);
		}
		return result;
	}
	
    public final Date GetNextUpdate(int Index) {
		Date result;
		if ((Index >= 0) && ((FNextUpdate != null) ? (FNextUpdate.length) : (0)) > Index) {
			result = FNextUpdate[Index];
		}
		else {
			result = new Date(0);
		}
		return result;
	}
	
    public final Date GetRevocationTime(int Index) {
		Date result;
		if ((Index >= 0) && ((FRevocationTime != null) ? (FRevocationTime.length) : (0)) > Index) {
			result = FRevocationTime[Index];
		}
		else {
			result = new Date(0);
		}
		return result;
	}
	
    /**
     * Reports 1 for any certificate not marked revoked. The direct array read is in bounds because
     * GetCertStatus returns 1 only for an in-range index.
     */
    public final int GetRevocationReason(int Index) {
		int result;
		if (GetCertStatus(Index) != 1) {
			result = 1;
		}
		else {
			result = FRevocationReason[Index];
		}
		return result;
	}
	
    /**
     * The default 32767 lets DoSignRequest derive the algorithm from the signing key. Signing is
     * off and certificate inclusion on until changed.
     */
    public TElOCSPClient() {
        super();
        FReplyCertificates = new TElMemoryCertStorage(null);
		FIncludeSignature = false;
		FIncludeCertificates = true;
		FResponse = new TElOCSPResponse();
		FOptions = 0;
		FSignatureAlgorithm = 32767;
    }
	
    @Override
    public void Destroy() {
		Object[] tempObjects12 = new Object[1];
		tempObjects12[0] = FReplyCertificates;
		SBUtils.FreeAndNil(tempObjects12);
		FReplyCertificates = (TElCustomCertStorage)tempObjects12[0];
		Object[] tempObjects13 = new Object[1];
		tempObjects13[0] = FServerName;
		SBUtils.FreeAndNil(tempObjects13);
		FServerName = (TElRelativeDistinguishedName)tempObjects13[0];
		Object[] tempObjects14 = new Object[1];
		tempObjects14[0] = FResponse;
		SBUtils.FreeAndNil(tempObjects14);
		FResponse = (TElOCSPResponse)tempObjects14[0];
		super.Destroy();
    }
	
    /**
     * Writes the DER OCSPRequest into Request.Value and returns 0, or returns an error code. 79873
     * means a required storage is missing or empty, and also sets Request.Value to an empty array.
     * A code returned by WriteRequestList leaves Request.Value unchanged.
     */
    public final int CreateRequest(TElOCSPClientRequest Request) {
		byte[][] l = new byte[0][];
		byte[] b = new byte[0]; byte[] Exts = new byte[0]; int i = 0; int cnt = 0;
		if ((TElOCSPClient$CertStorage$public$getter$164() == null) || (TElOCSPClient$CertStorage$public$getter$164().GetCount() == 0) ||
			(TElOCSPClient$IssuerCertStorage$public$getter$167() == null) || (TElOCSPClient$IssuerCertStorage$public$getter$167().GetCount() == 0) || 
			(TElOCSPClient$IncludeSignature$public$getter$174() && ((TElOCSPClass$SigningCertStorage$public$getter$72() == null) || (TElOCSPClass$SigningCertStorage$public$getter$72().GetCount() == 0)))) {
			Request.Value = new byte[0];
			return 79873;
		}
		// Slots are version, requestor name, request list and, when needed, extensions. Slots for
		// absent optional parts stay null.
		cnt = 3;
		// room for the extensions element
		if ((((FNonce != null) ? (FNonce.length) : (0)) > 0) || (SBOCSPClient.ocoIncludeSupportedResponseTypes == (SBOCSPClient.ocoIncludeSupportedResponseTypes & FOptions))) {
			cnt++;
		}
		l = (byte[][])system.fpc_setlength_dynarr_generic(l, new byte[cnt][], false, true);
		if ((SBOCSPClient.ocoIncludeVersion == (SBOCSPClient.ocoIncludeVersion & FOptions))) {
			l[0] = SBASN1.WriteExplicit(SBASN1.WriteInteger(0, (byte)(2)));
		}
		if (!FRequestorName.GetIsEmpty()) {
			l[1] = WriteRequestorName();
		}
		byte[][] requestListHolder = new byte[][] { b };
		i = WriteRequestList(requestListHolder);
		b = requestListHolder[0];
		if (i != 0) {
			return i;
		}
		l[2] = b;
		Exts = WriteExtensions();
		if (((Exts != null) ? (Exts.length) : (0)) > 0) {
			// Tag 162 is context [2] constructed, wrapping the extensions SEQUENCE.
			l[3] = SBASN1.WritePrimitive((byte)(162), Exts);
		}
		b = SBASN1.WriteSequence(l);
		cnt = 1;
		// A second slot is reserved for the signature. If DoSignRequest finds no certificate with
		// a private key, that slot stays null.
		if (TElOCSPClient$IncludeSignature$public$getter$174() && (TElOCSPClass$SigningCertStorage$public$getter$72() != null)) {
			cnt++;
		}
		l = (byte[][])system.fpc_setlength_dynarr_generic(l, new byte[cnt][], false, true);
		l[0] = b;
		if (TElOCSPClient$IncludeSignature$public$getter$174() && (TElOCSPClass$SigningCertStorage$public$getter$72() != null)) {
			b = DoSignRequest(b);
			if (((b != null) ? (b.length) : (0)) > 0) {
				l[1] = b;
			}
		}
		Request.Value = SBASN1.WriteSequence(l);
		return 0;
	}
	
	/**
	 * Processes a server reply given as raw DER, base64 text or base64 Unicode. It fills the
	 * per-certificate results, the reply certificates and FResponse, and sets ServerResult to the
	 * server status. It returns 0 on success, 79879 when the signature does not verify, 79881 when
	 * the structure or ResponseData does not parse, 79873 when CertStorage is empty, and 79875 for
	 * an empty or unusable reply.
	 */
	public final int ProcessReply(byte[] Reply, TElOCSPServerErrorParam ServerResult) {
		int result = 0;
		byte[] FReplyBuf = new byte[0]; byte[] FSignatureAlg = new byte[0]; byte[] FSignatureBody = new byte[0]; byte[] FSignatureParam = new byte[0]; byte[] CertBuf = new byte[0];
		int Count = 0; int Size = 0; byte[] TmpBuf = new byte[0]; int TmpBufSize = (Reply != null) ? (Reply.length) : (0);
		// The Unicode base64 test runs before the plain one, and each decode trims the buffer to
		// the length actually decoded.
		if (SBPEM.IsBase64UnicodeSequence(Reply)) {
			TmpBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpBuf, new byte[(Reply != null) ? (Reply.length) : (0)], false, true);
			byte[][] tmpBufHolder = new byte[][] { TmpBuf };
			int[] tmpBufSizeHolder = new int[] { TmpBufSize };
			SBEncoding.Base64UnicodeDecode(Reply, tmpBufHolder, tmpBufSizeHolder);
			TmpBuf = tmpBufHolder[0];
			TmpBufSize = tmpBufSizeHolder[0];
			TmpBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpBuf, new byte[TmpBufSize], false, true);
		}
		else if (SBPEM.IsBase64Sequence(Reply)) {
			TmpBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpBuf, new byte[(Reply != null) ? (Reply.length) : (0)], false, true);
			byte[][] tmpBufHolder = new byte[][] { TmpBuf };
			int[] tmpBufSizeHolder = new int[] { TmpBufSize };
			SBEncoding.Base64Decode(Reply, tmpBufHolder, tmpBufSizeHolder);
			TmpBuf = tmpBufHolder[0];
			TmpBufSize = tmpBufSizeHolder[0];
			TmpBuf = (byte[])system.fpc_setlength_dynarr_generic(TmpBuf, new byte[TmpBufSize], false, true);
		}
		else {
			TmpBuf = Reply;
		}
		result = 79875;
		if (((TmpBuf != null) ? (TmpBuf.length) : (0)) == 0) {
			return result;
		}
		// An empty or missing CertStorage still resets the result arrays to length zero and clears
		// the reply state before returning 79873.
		if (TElOCSPClient$CertStorage$public$getter$164() != null && TElOCSPClient$CertStorage$public$getter$164().GetCount() != 0) {
			Count = TElOCSPClient$CertStorage$public$getter$164().GetCount();
		}
		else {
			result = 79873;
			Count = 0;
		}
		FReplyCertificates.Clear();
		FThisUpdate = (Date[])system.fpc_setlength_dynarr_generic(FThisUpdate, new Date[Count], false, true);
		FNextUpdate = (Date[])system.fpc_setlength_dynarr_generic(FNextUpdate, new Date[Count], false, true);
		FRevocationTime = (Date[])system.fpc_setlength_dynarr_generic(FRevocationTime, new Date[Count], false, true);
		FRevocationReason = (int[])system.fpc_setlength_dynarr_generic(FRevocationReason, new int[Count], false, true);
		FCertStatus = (short[])system.fpc_setlength_dynarr_generic(FCertStatus, new short[Count], false, true);
		// The status starts at 2 so a reply whose status cannot be read does not keep the previous
		// value.
		FRespStatus = 2;
		if (result == 79873) {
			return result;
		}
		boolean replyFound = false;
		TElASN1ConstrainedTag ASN = new TElASN1ConstrainedTag();
		try {
			int RespLen = -1;
			try {
				// Loads only the first top-level element. RespLen stays -1 on failure or
				// exception, and the method then returns 79875.
				RespLen = ASN.LoadFromBufferSingle(TmpBuf);
			}
			catch(Throwable e) {
				RespLen = -1;
			}
			if ((RespLen != -1) && (ASN.SBASN1Tree$$157GetCount$public() != 0)) {
				TElASN1ConstrainedTag Sequence = (TElASN1ConstrainedTag)ASN.GetField(0);
				if ((Sequence != null) && Sequence.SBASN1Tree$$157GetCount$public() >= 1) {
					TElASN1SimpleTag Param = (TElASN1SimpleTag)Sequence.GetField(0);
					if (Param != null) {
						byte[] statusContent = Param.SBASN1Tree$$101GetContent$public();
						if (((statusContent != null) ? (statusContent.length) : (0)) != 0) {
							// Only the first content byte of responseStatus is kept. A multi-byte
							// encoding would be truncated.
							FRespStatus = (short)(Param.SBASN1Tree$$101GetContent$public()[0] & 0xFF);
							// Field 1 is the [0] wrapper around responseBytes. Inside it, field 0
							// must be the basic response OID and field 1 the OCTET STRING that
							// holds BasicOCSPResponse.
							Sequence = (TElASN1ConstrainedTag)Sequence.GetField(1);
							if ((Sequence != null) && Sequence.SBASN1Tree$$157GetCount$public() >= 1) {
								Sequence = (TElASN1ConstrainedTag)Sequence.GetField(0);
								if ((Sequence != null) && Sequence.SBASN1Tree$$157GetCount$public() >= 1) {
									Param = (TElASN1SimpleTag)Sequence.GetField(0);
									if (Param != null) {
										byte[] typeContent = Param.SBASN1Tree$$101GetContent$public();
										if ((((typeContent != null) ? (typeContent.length) : (0)) != 0) && SBUtils.CompareMem(Param.SBASN1Tree$$101GetContent$public(), SBOCSPCommon.SB_OCSP_OID_BASIC_RESPONSE.Data)) {
											Param = (TElASN1SimpleTag)Sequence.GetField(1);
											if (Param != null) {
												byte[] responseContent = Param.SBASN1Tree$$101GetContent$public();
												if (((responseContent != null) ? (responseContent.length) : (0)) != 0) {
													FReplyBuf = (byte[])system.fpc_setlength_dynarr_generic(FReplyBuf, new byte[Param.SBASN1Tree$$101GetContent$public().length], false, true);
													SBUtils.Move(Param.SBASN1Tree$$101GetContent$public(), 0, FReplyBuf, 0, Param.SBASN1Tree$$101GetContent$public().length);
													replyFound = true;
												}
											}
										}
									}
								}
							}
							else if (FRespStatus != 0) {
								// no response bytes: only the server status is reported
								result = 0;
								// An error status with no response bytes counts as a handled
								// reply: the call returns 0 and only ServerResult carries the
								// status.
								ServerResult.Value = FRespStatus;
							}
						}
					}
				}
			}
		}
		finally {
			ASN.Free();
		}
		// Any other structure, such as an unknown response type or successful status without
		// bytes, ends here with 79875.
		if (!replyFound) {
			return result;
		}
		TElMemoryCertStorage FSignCerts = new TElMemoryCertStorage(null);
		try {
			TElX509Certificate Cert = null;
			TElASN1SimpleTag Param;
			ASN = new TElASN1ConstrainedTag();
			try {
				try {
					if (!ASN.LoadFromBuffer(FReplyBuf)) {
						return result;
					}
				}
				catch(Throwable e) {
					return result;
				}
				// FResponse is loaded from the whole decoded reply, independently of the manual
				// parse below, and whatever that parse concludes.
				FResponse.Load(TmpBuf, 0, (TmpBuf != null) ? (TmpBuf.length) : (0));
				if (ASN.SBASN1Tree$$157GetCount$public() != 0) {
					// Stays 79881 unless the signed data, the algorithm OID and the signature are
					// all found.
					result = 79881;
					TElASN1ConstrainedTag Sequence = (TElASN1ConstrainedTag)ASN.GetField(0);
					if ((Sequence != null) && Sequence.SBASN1Tree$$157GetCount$public() >= 1) {
						TElASN1CustomTag Custom = Sequence.GetField(0);
						if (Custom.CheckType((byte)(48), true)) {
							TElASN1ConstrainedTag Field = (TElASN1ConstrainedTag)Sequence.GetField(0);
							if (Field != null) {
								// re-encode tbsResponseData: the signature covers it
								Size = 0;
								FReplyBuf = (byte[])system.fpc_setlength_dynarr_generic(FReplyBuf, new byte[Size], false, true);
								byte[][] replyBufHolder = new byte[][] { FReplyBuf };
								int[] sizeHolder = new int[] { Size };
								Field.SaveToBuffer(replyBufHolder, sizeHolder);
								FReplyBuf = replyBufHolder[0];
								Size = sizeHolder[0];
								FReplyBuf = (byte[])system.fpc_setlength_dynarr_generic(FReplyBuf, new byte[Size], false, true);
								replyBufHolder = new byte[][] { FReplyBuf };
								sizeHolder = new int[] { Size };
								Field.SaveToBuffer(replyBufHolder, sizeHolder);
								FReplyBuf = replyBufHolder[0];
								Size = sizeHolder[0];
								FReplyBuf = (byte[])system.fpc_setlength_dynarr_generic(FReplyBuf, new byte[Size], false, true);
								// signatureAlgorithm: field 0 must be a primitive OID, whose
								// content becomes FSignatureAlg. Field 1 holds the optional
								// parameters.
								if (Sequence.GetField(1).CheckType((byte)(48), true)) {
									TElASN1ConstrainedTag SeqLev1 = (TElASN1ConstrainedTag)Sequence.GetField(1);
									if ((SeqLev1 != null) && SeqLev1.SBASN1Tree$$157GetCount$public() >= 1 && !SeqLev1.GetField(0).SBASN1Tree$$32GetConstrained$public()) {
										Custom = SeqLev1.GetField(0);
										Param = (TElASN1SimpleTag)Custom;
										if (Param != null) {
											byte[] algContent = Param.SBASN1Tree$$101GetContent$public();
											if (((algContent != null) ? (algContent.length) : (0)) != 0) {
												FSignatureAlg = (byte[])system.fpc_setlength_dynarr_generic(FSignatureAlg, new byte[Param.SBASN1Tree$$101GetContent$public().length], false, true);
												SBUtils.Move(Param.SBASN1Tree$$101GetContent$public(), 0, FSignatureAlg, 0, Param.SBASN1Tree$$101GetContent$public().length);
												FSignatureParam = new byte[0];
												if (SeqLev1.SBASN1Tree$$157GetCount$public() > 1) {
													// Primitive parameters keep only their content.
													// Constructed parameters, such as DSA or PSS ones,
													// are re-encoded whole, tag included, as
													// ValidateResponseSignature expects to parse them.
													if (!SeqLev1.GetField(1).SBASN1Tree$$32GetConstrained$public()) {
														Custom = SeqLev1.GetField(1);
														Param = (TElASN1SimpleTag)Custom;
														if (Param != null) {
															byte[] paramContent = Param.SBASN1Tree$$101GetContent$public();
															if (((paramContent != null) ? (paramContent.length) : (0)) != 0) {
																FSignatureParam = (byte[])system.fpc_setlength_dynarr_generic(FSignatureParam, new byte[Param.SBASN1Tree$$101GetContent$public().length], false, true);
																SBUtils.Move(Param.SBASN1Tree$$101GetContent$public(), 0, FSignatureParam, 0, Param.SBASN1Tree$$101GetContent$public().length);
															}
														}
													}
													else {
														TElASN1ConstrainedTag SeqLev2 = (TElASN1ConstrainedTag)SeqLev1.GetField(1);
														if ((SeqLev2 != null) && (SeqLev2.SBASN1Tree$$157GetCount$public() != 0)) {
															Size = 0;
															byte[][] signatureParamHolder = new byte[][] { FSignatureParam };
															int[] paramSizeHolder = new int[] { Size };
															SeqLev2.SaveToBuffer(signatureParamHolder, paramSizeHolder);
															FSignatureParam = signatureParamHolder[0];
															Size = paramSizeHolder[0];
															FSignatureParam = (byte[])system.fpc_setlength_dynarr_generic(FSignatureParam, new byte[Size], false, true);
															signatureParamHolder = new byte[][] { FSignatureParam };
															paramSizeHolder = new int[] { Size };
															SeqLev2.SaveToBuffer(signatureParamHolder, paramSizeHolder);
															FSignatureParam = signatureParamHolder[0];
															Size = paramSizeHolder[0];
														}
													}
												}
												if (Sequence.GetField(2).CheckType((byte)(3), false)) {
													Param = (TElASN1SimpleTag)Sequence.GetField(2);
													if (Param != null) {
														byte[] bodyContent = Param.SBASN1Tree$$101GetContent$public();
														if (((bodyContent != null) ? (bodyContent.length) : (0)) != 0) {
															// skip the BIT STRING unused-bits byte
															FSignatureBody = (byte[])system.fpc_setlength_dynarr_generic(FSignatureBody, new byte[Param.SBASN1Tree$$101GetContent$public().length - 1], false, true);
															SBUtils.Move(Param.SBASN1Tree$$101GetContent$public(), 1, FSignatureBody, 0, Param.SBASN1Tree$$101GetContent$public().length - 1);
															// With no fourth element there are no embedded
															// certificates, and the signer must come from the
															// issuer storage or the event.
															if (Sequence.SBASN1Tree$$157GetCount$public() <= 3) {
																result = 0;
															}
															else if (Sequence.GetField(3).SBASN1Tree$$32GetConstrained$public()) {
																SeqLev1 = (TElASN1ConstrainedTag)Sequence.GetField(3);
																// The optional certs element is a [0] wrapping a
																// SEQUENCE of certificates. Each child is re-encoded
																// and loaded into the same Cert object before it is
																// added to FSignCerts.
																if ((SeqLev1 != null) && (SeqLev1.SBASN1Tree$$157GetCount$public() >= 1) && ((TElASN1ConstrainedTag)SeqLev1.GetField(0)).CheckType((byte)(48), true)) {
																	TElASN1ConstrainedTag SeqLev2 = (TElASN1ConstrainedTag)SeqLev1.GetField(0);
																	if ((SeqLev2 != null) && (SeqLev2.SBASN1Tree$$157GetCount$public() >= 1)) {
																		Cert = new TElX509Certificate(null);
																		try {
																			for (int i = 0; i <= (SeqLev2.SBASN1Tree$$157GetCount$public() - 1); i++) {
																				Custom = SeqLev2.GetField(i);
																				Size = 0;
																				CertBuf = (byte[])system.fpc_setlength_dynarr_generic(CertBuf, new byte[Size], false, true);
																				byte[][] certBufHolder = new byte[][] { CertBuf };
																				int[] certSizeHolder = new int[] { Size };
																				Custom.SaveToBuffer(certBufHolder, certSizeHolder);
																				CertBuf = certBufHolder[0];
																				Size = certSizeHolder[0];
																				CertBuf = (byte[])system.fpc_setlength_dynarr_generic(CertBuf, new byte[Size], false, true);
																				certBufHolder = new byte[][] { CertBuf };
																				certSizeHolder = new int[] { Size };
																				Custom.SaveToBuffer(certBufHolder, certSizeHolder);
																				CertBuf = certBufHolder[0];
																				Size = certSizeHolder[0];
																				Cert.LoadFromBuffer(CertBuf, 0, Size);
																				FSignCerts.Add(Cert, true);
																			}
																			// If certificates are present but the wrapper does
																			// not have this shape, result stays 79881.
																			result = 0;
																		}
																		finally {
																			Cert.Free();
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			finally {
				ASN.Free();
			}
			if (result == 0) {
				// Reset so a ResponseData that does not parse returns 79881 rather than 0.
				result = 79881;
				Cert = null;
				TElX509Certificate[] signCertHolder = new TElX509Certificate[] { Cert };
				boolean parsed = ParseResponseData(FReplyBuf, FSignCerts, signCertHolder);
				Cert = signCertHolder[0];
				if (parsed) {
					// Embedded certificates are exposed through ReplyCertificates only when
					// ResponseData parsed. ServerResult is set before the signature is checked, so
					// it is valid even when 79879 is returned.
					FSignCerts.ExportTo(FReplyCertificates);
					ServerResult.Value = FRespStatus;
					if (!ValidateResponseSignature(FReplyBuf, FSignatureAlg, FSignatureParam, FSignatureBody, Cert)) {
						result = 79879;
					}
					else {
						result = 0;
					}
				}
			}
		}
		finally {
			FSignCerts.Free();
		}
		return result;
	}
	
    /**
     * Does no network work here: it returns 0 with an empty reply. Subclasses override it to send
     * the request.
     */
    public int PerformRequest(TElOCSPServerResultWithReply ServerReply) {
		ServerReply.Reply = new byte[0];
		int result = 0;
		return result;
	}
	
    /**
     * Claims no URI scheme. Subclasses override it for the locations they can reach.
     */
    public boolean SupportsLocation(String URI) {
		boolean result = false;
		result = false;
		return result;
	}
	
    /**
     * The property accessors below and the Get/Set methods further down read and write the same
     * fields, so they are interchangeable.
     */
    public final Date TElOCSPClient$ReplyProducedAt$public$getter$135() {
		Date result = FReplyProducedAt;
		return result;
	}
	
    /**
     * Returns the stored array itself, so changes by the caller affect the client's state. Null
     * until a reply with a nonce is parsed.
     */
    public final byte[] TElOCSPClient$ReplyNonce$public$getter$138() {
		byte[] result = new byte[0];
		result = FReplyNonce;
		return result;
	}
	
    public final TElCustomCertStorage TElOCSPClient$ReplyCertificates$public$getter$141() {
		TElCustomCertStorage result = null;
		result = FReplyCertificates;
		return result;
	}
	
    public final TElRelativeDistinguishedName TElOCSPClient$ServerName$public$getter$144() {
		TElRelativeDistinguishedName result = null;
		result = FServerName;
		return result;
	}
	
    public final byte[] TElOCSPClient$ServerCertKeyHash$public$getter$147() {
		byte[] result = new byte[0];
		result = FServerCertKeyHash;
		return result;
	}
	
    public final void TElOCSPClient$ServerCertKeyHash$public$setter$148(byte[] Value) {
		FServerCertKeyHash = Value;
	}
	
    public final TElOCSPResponse TElOCSPClient$Response$public$getter$161() {
		TElOCSPResponse result = null;
		result = FResponse;
		return result;
	}
	
    public final TElCustomCertStorage TElOCSPClient$CertStorage$public$getter$164() {
		TElCustomCertStorage result = null;
		result = FCertStorage;
		return result;
	}
	
    public final TElCustomCertStorage TElOCSPClient$IssuerCertStorage$public$getter$167() {
		TElCustomCertStorage result = null;
		result = FIssuerCertStorage;
		return result;
	}
	
    public final byte[] TElOCSPClient$Nonce$public$getter$170() {
		byte[] result = new byte[0];
		result = FNonce;
		return result;
	}
	
    public final void TElOCSPClient$Nonce$public$setter$171(byte[] Value) {
		FNonce = Value;
	}
	
    public final boolean TElOCSPClient$IncludeSignature$public$getter$174() {
		boolean result = false;
		result = FIncludeSignature;
		return result;
	}
	
    public final void TElOCSPClient$IncludeSignature$public$setter$175(boolean Value) {
		FIncludeSignature = Value;
	}
	
    public final int TElOCSPClient$SignatureAlgorithm$public$getter$178() {
		int result = 0;
		result = FSignatureAlgorithm;
		return result;
	}
	
    public final void TElOCSPClient$SignatureAlgorithm$public$setter$179(int Value) {
		FSignatureAlgorithm = Value;
	}
	
    public final int TElOCSPClient$Options$public$getter$182() {
		int result = 0;
		result = FOptions;
		return result;
	}
	
    public final void TElOCSPClient$Options$public$setter$183(int Value) {
		FOptions = Value;
	}
	
    public final String TElOCSPClient$URL$public$getter$186() {
		String result = "";
		result = FURL;
		return result;
	}
	
    public final void TElOCSPClient$URL$public$setter$187(String Value) {
		FURL = Value;
	}
	
    public final Date GetReplyProducedAt() {
		Date result = FReplyProducedAt;
		return result;
	}
	
    public final byte[] GetReplyNonce() {
		byte[] result = new byte[0];
		result = FReplyNonce;
		return result;
	}
	
    public final TElCustomCertStorage GetReplyCertificates() {
		TElCustomCertStorage result = null;
		result = FReplyCertificates;
		return result;
	}
	
    public final TElRelativeDistinguishedName GetServerName() {
		TElRelativeDistinguishedName result = null;
		result = FServerName;
		return result;
	}
	
    public final byte[] GetServerCertKeyHash() {
		byte[] result = new byte[0];
		result = FServerCertKeyHash;
		return result;
	}
	
    public final void SetServerCertKeyHash(byte[] Value) {
		FServerCertKeyHash = Value;
	}
	
    public final TElOCSPResponse GetResponse() {
		TElOCSPResponse result = null;
		result = FResponse;
		return result;
	}
	
    public final TElCustomCertStorage GetCertStorage() {
		TElCustomCertStorage result = null;
		result = FCertStorage;
		return result;
	}
	
    public final TElCustomCertStorage GetIssuerCertStorage() {
		TElCustomCertStorage result = null;
		result = FIssuerCertStorage;
		return result;
	}
	
    public final byte[] GetNonce() {
		byte[] result = new byte[0];
		result = FNonce;
		return result;
	}
	
    public final void SetNonce(byte[] Value) {
		FNonce = Value;
	}
	
    public final boolean GetIncludeSignature() {
		boolean result = false;
		result = FIncludeSignature;
		return result;
	}
	
    public final void SetIncludeSignature(boolean Value) {
		FIncludeSignature = Value;
	}
	
    public final int GetSignatureAlgorithm() {
		int result = 0;
		result = FSignatureAlgorithm;
		return result;
	}
	
    public final void SetSignatureAlgorithm(int Value) {
		FSignatureAlgorithm = Value;
	}
	
    public final int GetOptions() {
		int result = 0;
		result = FOptions;
		return result;
	}
	
    public final void SetOptions(int Value) {
		FOptions = Value;
	}
	
    public final String GetURL() {
		String result = "";
		result = FURL;
		return result;
	}
	
    public final void SetURL(String Value) {
		FURL = Value;
	}
	
    static {
    	// Runs the static initialisation hook when the class loads. It has nothing to set up for
    	// this class.
    	fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper()
    {
    }
}
