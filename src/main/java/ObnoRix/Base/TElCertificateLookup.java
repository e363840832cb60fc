/*
 * Finds certificates in a TElCustomCertStorage that match a configurable set of criteria,
 * returning one match per call. Callers fill the criteria fields through the accessors, or edit
 * the owned RDN and e-mail list objects in place. They pick checks with the FCriteria bit mask,
 * choose how the checks combine with FOptions, then call FindNext repeatedly. FindNext keeps its
 * position in FLastIndex, so successive calls walk the storage forward and return the next
 * matching index or -1. Construction and SetCriteria reset that position to -1, and Destroy frees
 * the objects the constructor created.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElCertificateLookup extends TObject
{
	
	// Description:
	// Determines which fields of the certificate will be compared.
	int FCriteria;
	
	/**
	 * Bit 1 selects strict RDN comparison instead of nonstrict. Bit 2 makes every enabled check
	 * mandatory; without it, one passing check is enough. Bit 4 compares RDNs as strings.
	 */
	short FOptions;
	
	/**
	 * Issuer and subject templates are created by the constructor and have no setters. Callers
	 * edit the objects returned by the getters, and Destroy frees them.
	 */
	TElRelativeDistinguishedName FIssuerRDN;
	
	TElRelativeDistinguishedName FSubjectRDN;
	
	/**
	 * FValidFrom and FValidTo bound the window used by the validity check. Which bound each case
	 * reads depends on FDateLookupOptions.
	 */
	java.util.Date FValidFrom;
	
	java.util.Date FValidTo;
	
	int FPublicKeyAlgorithm;
	
	int FSignatureAlgorithm;
	
	/**
	 * FKeySizeLookupOption picks whether the minimum, the maximum, or both bounds are compared
	 * with the certificate's key size.
	 */
	int FPublicKeySizeMin;
	
	int FPublicKeySizeMax;
	
	byte[] FAuthorityKeyIdentifier;
	
	byte[] FSubjectKeyIdentifier;
	
	/**
	 * FKeyUsage bits map, in FindNext, to digitalSignature (1), nonRepudiation (2),
	 * keyEncipherment (4), dataEncipherment (8), keyAgreement (16), keyCertSign (32), cRLSign
	 * (64), encipherOnly (128) and decipherOnly (256).
	 */
	int FKeyUsage;
	
	TElStringList FEmailAddresses;
	
	byte[] FSerialNumber;
	
	byte[] FPublicKeyHash;
	
	/**
	 * Algorithm identifiers are passed straight to the TElHashFunction constructor when hashing
	 * the public key blob or the certificate.
	 */
	int FPublicKeyHashAlgorithm;
	
	byte[] FCertificateHash;
	
	int FCertificateHashAlgorithm;
	
	/**
	 * Values 1 to 7 select a date relation in FindNext; any other value makes the validity check
	 * pass.
	 */
	short FDateLookupOptions;
	
	TSBKeySizeLookupOption FKeySizeLookupOption;
	
	/**
	 * Bit 1 requires every requested key usage; otherwise any one requested usage suffices.
	 */
	short FKeyUsageLookupOptions;
	
	boolean FDisposed;
	
	/**
	 * Index of the last certificate FindNext examined; -1 means the next search starts at index 0.
	 */
	protected int FLastIndex;

	/**
	 * Scans forward from FLastIndex + 1 and returns the index of the first certificate that
	 * satisfies the enabled checks, or -1. Each check sets ok. In mandatory mode (FOptions bit 2)
	 * a failure skips the certificate with continue; otherwise results are ORed into MatchOne.
	 */
	protected int FindNext(TElCustomCertStorage Storage)
	{
		int result;
		byte[] Buf = new byte[0];
		boolean MatchOne;
		int Index;
		TElX509Certificate Cert;
		boolean ok;
		TElHashFunction HashFunc;
		byte[][] inArray;
		int[] outArray;
		int size;
		ArrayList Values;
		int i;
		int i_emails;
		String email;

		SBUtils.CheckLicenseKey();
		result = -1;
		// Resumes after the last certificate examined, so repeated calls never return the same
		// index twice.
		Index = FLastIndex + 1;
		while (Storage.GetCount() > Index)
		{
			// FLastIndex is stored before any check runs, so a certificate rejected by continue
			// still counts as examined.
			FLastIndex = Index;			
			Cert = Storage.GetCertificates(Index);
			MatchOne = false;
			// Index already points past the current certificate here, which is why a match returns
			// Index - 1.
			Index++;
			if ((FCriteria & 1) == 1)
			{
				// check issuer
				if ((FOptions & 4) != 4)
				{
					if ((FOptions & 1) != 1)
					{
						ok = SBRDN.NonstrictCompareRDN(FIssuerRDN, Cert.TElX509Certificate$IssuerRDN$public$getter$408());
					}
					else
					{
						ok = SBRDN.CompareRDN(FIssuerRDN, Cert.TElX509Certificate$IssuerRDN$public$getter$408());
					}
				}
				else if ((FOptions & 1) != 1)
				{
					ok = SBRDN.NonstrictCompareRDNAsStrings(FIssuerRDN, Cert.TElX509Certificate$IssuerRDN$public$getter$408());
				}
				else
				{
					ok = SBRDN.CompareRDNAsStrings(FIssuerRDN, Cert.TElX509Certificate$IssuerRDN$public$getter$408());
				}
				// In mandatory mode the first failing check rejects the certificate; in any-match
				// mode the failure is just ORed as false.
				if (!ok && (FOptions & 2) == 2)
				{
					continue;
				}
				MatchOne = MatchOne || ok;
			}
			if ((FCriteria & 2) == 2)
			{
				// check subject
				if ((FOptions & 4) != 4)
				{
					if ((FOptions & 1) != 1)
					{
						ok = SBRDN.NonstrictCompareRDN(FSubjectRDN, Cert.TElX509Certificate$SubjectRDN$public$getter$411());
					}
					else
					{
						ok = SBRDN.CompareRDN(FSubjectRDN, Cert.TElX509Certificate$SubjectRDN$public$getter$411());
					}
				}
				else if ((FOptions & 1) != 1)
				{
					ok = SBRDN.NonstrictCompareRDNAsStrings(FSubjectRDN, Cert.TElX509Certificate$SubjectRDN$public$getter$411());
				}
				else
				{
					ok = SBRDN.CompareRDNAsStrings(FSubjectRDN, Cert.TElX509Certificate$SubjectRDN$public$getter$411());
				}
				if (!ok && (FOptions & 2) == 2)
				{
					continue;
				}
				MatchOne = MatchOne || ok;
			}
			if ((FCriteria & 4) == 4)
			{
				// check validity period against FValidFrom / FValidTo
				switch (FDateLookupOptions)
				{
					case 0x01:
						// Case 1: both certificate dates are on or before FValidFrom, so it
						// expired by the window start.
						ok = Cert.GetValidFrom().compareTo(FValidFrom) <= 0 && Cert.GetValidTo().compareTo(FValidFrom) <= 0;
						break;
					case 0x02:
						// Case 2: both certificate dates are on or after FValidTo, so it starts at
						// or after the window end.
						ok = Cert.GetValidFrom().compareTo(FValidTo) >= 0 && Cert.GetValidTo().compareTo(FValidTo) >= 0;
						break;
					case 0x03:
						// Case 3: the certificate ends by FValidFrom or starts at or after
						// FValidTo; the two ranges do not overlap.
						ok = Cert.GetValidTo().compareTo(FValidFrom) <= 0 || Cert.GetValidFrom().compareTo(FValidTo) >= 0;
						break;
					case 0x04:
					    // Case 4: the certificate period lies within [FValidFrom, FValidTo].
					    ok = Cert.GetValidFrom().compareTo(FValidFrom) >= 0 && Cert.GetValidTo().compareTo(FValidTo) <= 0;
					    break;
					case 0x05:
						// Case 5: the certificate is valid at FValidFrom.
						ok = Cert.GetValidFrom().compareTo(FValidFrom) <= 0 && Cert.GetValidTo().compareTo(FValidFrom) >= 0;
						break;
					case 0x06:
						// Case 6: the certificate starts no earlier than FValidFrom and ends no
						// earlier than FValidTo.
						ok = Cert.GetValidFrom().compareTo(FValidFrom) >= 0 && Cert.GetValidTo().compareTo(FValidTo) >= 0;
						break;
					case 0x07:
						// Case 7: the certificate covers the whole window.
						ok = Cert.GetValidFrom().compareTo(FValidFrom) <= 0 && Cert.GetValidTo().compareTo(FValidTo) >= 0;
						break;
					default:
						ok = true;
				}
				if (!ok && (FOptions & 2) == 2)
				{
					continue;
				}
				MatchOne = MatchOne || ok;
			}
			if ((FCriteria & 8) == 8)
			{
				// check public key algorithm
				ok = Cert.GetPublicKeyAlgorithm() == FPublicKeyAlgorithm;
				if (!ok && (FOptions & 2) == 2)
				{
					continue;
				}
				MatchOne = MatchOne || ok;
			}
			if ((FCriteria & 16) == 16)
			{
				// check signature algorithm
				ok = Cert.GetSignatureAlgorithm() == FSignatureAlgorithm;
				if (!ok && (FOptions & 2) == 2)
				{
					continue;
				}
				MatchOne = MatchOne || ok;
			}
			if ((FCriteria & 32) == 32)
			{
				// check public key size
				switch (FKeySizeLookupOption.fpcOrdinal())
				{
					case 0: 
						ok = Cert.GetPublicKeySize() <= FPublicKeySizeMin;
						break;
					case 1: 
						ok = Cert.GetPublicKeySize() >= FPublicKeySizeMax;
						break;
					case 2: 
						ok = Cert.GetPublicKeySize() <= FPublicKeySizeMax && Cert.GetPublicKeySize() >= FPublicKeySizeMin;
						break;
					default:
						ok = false;
				}
				if (!ok && (FOptions & 2) == 2)
				{
					continue;
				}
				MatchOne = MatchOne || ok;
			}
			if ((FCriteria & 64) == 64)
			{
				// check AuthorityKeyIdentifier extension
				ok = (Cert.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$Included$public$getter$808() & 1) == 1			
					&& SBUtils.CompareBufferType(
						FAuthorityKeyIdentifier, Cert.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$AuthorityKeyIdentifier$public$getter$716().TElAuthorityKeyIdentifierExtension$KeyIdentifier$public$getter$190());
				if (!ok && (FOptions & 2) == 2)
				{
					continue;
				}
				MatchOne = MatchOne || ok;
			}
			if ((FCriteria & 128) == 128)
			{
				// check SubjectKeyIdentifier extension
				ok = (Cert.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$Included$public$getter$808() & 2) == 2
					&& SBUtils.CompareBufferType(						
						FSubjectKeyIdentifier, 
						Cert.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$SubjectKeyIdentifier$public$getter$719().TElSubjectKeyIdentifierExtension$KeyIdentifier$public$getter$213());
				if (!ok && (FOptions & 2) == 2)
				{
					continue;
				}
				MatchOne = MatchOne || ok;
			}
			if ((FCriteria & 256) == 256)
			{
				// check KeyUsage extension
				if ((FKeyUsageLookupOptions & 1) == 1)
				{
					ok = (Cert.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$Included$public$getter$808() & 4) == 4			
						&& ((FKeyUsage & 1) != 1 || Cert.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$KeyUsage$public$getter$722().TElKeyUsageExtension$DigitalSignature$public$getter$226())
						&& ((FKeyUsage & 2) != 2 || Cert.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$KeyUsage$public$getter$722().GetNonRepudiation())
						&& ((FKeyUsage & 4) != 4 || Cert.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$KeyUsage$public$getter$722().GetKeyEncipherment())
						&& ((FKeyUsage & 8) != 8 || Cert.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$KeyUsage$public$getter$722().GetDataEncipherment())
						&& ((FKeyUsage & 16) != 16 || Cert.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$KeyUsage$public$getter$722().GetKeyAgreement())
						&& ((FKeyUsage & 32) != 32 || Cert.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$KeyUsage$public$getter$722().GetKeyCertSign())
						&& ((FKeyUsage & 64) != 64 || Cert.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$KeyUsage$public$getter$722().GetCRLSign())
						&& ((FKeyUsage & 128) != 128 || Cert.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$KeyUsage$public$getter$722().GetEncipherOnly())
						&& ((FKeyUsage & 256) != 256 || Cert.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$KeyUsage$public$getter$722().GetDecipherOnly());
				}
				else
				{
					// Any mode: ok is true when some requested bit is also granted by the
					// certificate. The same FKeyUsage = 1|4 example gives true here through the
					// keyEncipherment term.
					ok = ((Cert.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$Included$public$getter$808() & 4) == 4			
						&& (FKeyUsage & 1) == 1 && Cert.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$KeyUsage$public$getter$722().TElKeyUsageExtension$DigitalSignature$public$getter$226())
						|| ((FKeyUsage & 2) == 2 && Cert.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$KeyUsage$public$getter$722().GetNonRepudiation())
						|| ((FKeyUsage & 4) == 4 && Cert.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$KeyUsage$public$getter$722().GetKeyEncipherment())
						|| ((FKeyUsage & 8) == 8 && Cert.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$KeyUsage$public$getter$722().GetDataEncipherment())
						|| ((FKeyUsage & 16) == 16 && Cert.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$KeyUsage$public$getter$722().GetKeyAgreement())
						|| ((FKeyUsage & 32) == 32 && Cert.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$KeyUsage$public$getter$722().GetKeyCertSign())
						|| ((FKeyUsage & 64) == 64 && Cert.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$KeyUsage$public$getter$722().GetCRLSign())
						|| ((FKeyUsage & 128) == 128 && Cert.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$KeyUsage$public$getter$722().GetEncipherOnly())
						|| ((FKeyUsage & 256) == 256 && Cert.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$KeyUsage$public$getter$722().GetDecipherOnly());
				}
				if (!ok && (FOptions & 2) == 2)
				{
					continue;
				}
				MatchOne = MatchOne || ok;
			}
			if ((FCriteria & 512) == 512)
			{
				// check for email addresses
				ok = false;
				Values = new ArrayList();
				// Collects every subject RDN value stored under the e-mail OID.
				Cert.TElX509Certificate$SubjectRDN$public$getter$411().GetValuesByOID(TBufferTypeConst.assign(SBConstants.SB_CERT_OID_EMAIL), Values);
				
				{
					i = 0x00;
					int i_stop = Values.GetCount() - 1;
				
					if (i_stop >= i)
						do
						{
							for (i_emails = 0; i_emails < FEmailAddresses.GetCount(); i_emails++)
							{
								// Each configured address is converted to bytes and compared with
								// the raw RDN value. The inner break and the outer break stop both
								// loops at the first hit.
								ok = SBUtils.CompareMem(SBUtils.BytesOfString(FEmailAddresses.GetString(i_emails)), Values.GetArrayByIndex(i));
	
								if (ok)
								{
									break;
								}
	
							}
	
							if (ok)
							{
								break;
							}
							
							i++;
						} while (i <= i_stop);
				}

				// The subject alternative names are searched only when the subject RDN gave no hit
				// and Included bit 64 reports that extension.
				if ((!ok) && ((Cert.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$Included$public$getter$808() & 64) == 64))
				{
					i = 0x00;
					int i_stop = Cert.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$SubjectAlternativeName$public$getter$737().TElAlternativeNameExtension$Content$public$getter$467().GetCount() - 1;
	
					if (i_stop >= i)
					do
					{
						email = Cert.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$SubjectAlternativeName$public$getter$737().TElAlternativeNameExtension$Content$public$getter$467().GetNames(i).GetRFC822Name();
						// Entries without an RFC822 name are skipped; a null name counts as length
						// 0.
						if ((email == null ? 0 : email.length()) > 0)
						{						
							for (i_emails = 0; i_emails < FEmailAddresses.GetCount(); i_emails++)
							{
								// CompareStr returning 0 is treated as equality with the
								// configured address.
								ok = SBUtils.CompareStr(Cert.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$SubjectAlternativeName$public$getter$737().TElAlternativeNameExtension$Content$public$getter$467().GetNames(i).GetRFC822Name(), FEmailAddresses.GetString(i_emails)) == 0;
	
								if (ok)
								{
									break;
								}
	
							}
	
							if (ok)
							{
								break;
							}
						}
						
						i++;
					} while (i <= i_stop);
				}

				if (!ok && (FOptions & 2) == 2)
				{
					continue;
				}
				MatchOne = MatchOne || ok;
			}
			if ((FCriteria & 1024) == 1024)
			{
				// check serial number
				ok = SBX509.SerialNumberCorresponds(Cert, FSerialNumber);
				if (!ok && (FOptions & 2) == 2)
				{
					continue;
				}
				MatchOne = MatchOne || ok;
			}
			if ((FCriteria & 2048) == 2048)
			{
				// check for public key hash
				Buf = SBUtils.EmptyBuffer();
				
				
				try
				{
					HashFunc = new TElHashFunction(FPublicKeyHashAlgorithm, (TElCustomCryptoProvider) null);
					
					try
					{
						size = 0;
						
						{
							// The first GetPublicKeyBlob call, made with an empty buffer, reports
							// the needed size through the one-element out array.
							inArray = new byte[1][];
							inArray[0] = Buf;
							outArray = new int[1];
							outArray[0] = size;

							Cert.GetPublicKeyBlob(inArray, outArray);

							Buf = inArray[0];
							size = outArray[0];
						}
						
						// Buf is resized to the reported size before the second call fills it. The
						// final size is read back before hashing.
						Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[size], false, true);

						{
							inArray = new byte[1][];
							inArray[0] = Buf;
							outArray = new int[1];
							outArray[0] = size;

							Cert.GetPublicKeyBlob(inArray, outArray);

							Buf = inArray[0];
							size = outArray[0];
						}
						
						HashFunc.Update(Buf, 0, size);

						Buf = HashFunc.Finish();
					}
					finally
					{
						// The one-element array passes HashFunc by reference to FreeAndNil. The
						// finally block frees the hash object even when hashing throws.
						Object[] os = new Object[1];
						os[0] = HashFunc;
						SBUtils.FreeAndNil(os);
						HashFunc = (TElHashFunction) os[0];
					}
				}
				catch (java.lang.Throwable e)
				{
				}
				// The computed digest is compared by content with the expected FPublicKeyHash.
				ok = SBUtils.CompareContent(Buf, FPublicKeyHash);
				if (!ok && (FOptions & 2) == 2)
				{
					continue;
				}
				MatchOne = MatchOne || ok;
			}
			if ((FCriteria & 4096) == 4096)
			{
				// check for certificate hash
				Buf = SBUtils.EmptyBuffer();
				
				
				try
				{
					HashFunc = new TElHashFunction(FCertificateHashAlgorithm, (TElCustomCryptoProvider) null);
					
					try
					{
						int dwSize = 0;

						{
							inArray = new byte[1][];
							inArray[0] = Buf;
							outArray = new int[1];
							outArray[0] = dwSize;

							Cert.SaveToBuffer(inArray, outArray);

							Buf = inArray[0];
							dwSize = outArray[0];
						}
						
						Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[dwSize], false, true);

						{
							inArray = new byte[1][];
							inArray[0] = Buf;
							outArray = new int[1];
							outArray[0] = dwSize;

							Cert.SaveToBuffer(inArray, outArray);

							Buf = inArray[0];
							dwSize = outArray[0];
						}
						
						HashFunc.Update(Buf, 0, dwSize);

						Buf = HashFunc.Finish();
					}
					finally
					{
						Object[] os = new Object[1];
						os[0] = HashFunc;
						SBUtils.FreeAndNil(os);
						HashFunc = (TElHashFunction) os[0];
					}
				}
				catch (java.lang.Throwable e)
				{
				}
				// Any exception is discarded here too, so Buf may still be empty or unhashed when
				// compared.
				ok = SBUtils.CompareContent(Buf, FCertificateHash);
				if (!ok && (FOptions & 2) == 2)
				{
					continue;
				}
				MatchOne = MatchOne || ok;
			}
			// In mandatory mode a certificate reaching this point passed every enabled check.
			// MatchOne is still needed, so at least one check must be enabled.
			if (MatchOne)
			{
				result = Index - 1;
				break;
			}
		}
		// When the storage is exhausted, FLastIndex stays at the last index. Later calls return -1
		// until the criteria are reset or the storage grows.
		return result;
	}

	/**
	 * Changing the criteria restarts the scan at index 0 on the next FindNext call.
	 */
	public final void SetCriteria(int Value)
	{
		FCriteria = Value;
		FLastIndex = -1;
	}

	/**
	 * The owner argument is not stored. The constructor creates the objects that Destroy later
	 * frees.
	 */
	public TElCertificateLookup(TObject owner)
	{
		super();
		FLastIndex = -1;
		FIssuerRDN = new TElRelativeDistinguishedName();
		FSubjectRDN = new TElRelativeDistinguishedName();
		FEmailAddresses = new TElStringList();
		// Public key hashing gets a preset algorithm identifier. The certificate hash algorithm
		// keeps the int default until it is set.
		FPublicKeyHashAlgorithm = 28929;
		FDisposed = false;
	}
	
	public TElCertificateLookup()
	{	
		this(null);
	}
	
	/**
	 * Releases the RDN templates and the e-mail list before the base destructor runs.
	 */
	@Override
	public void Destroy()
	{
		FIssuerRDN.Free();
		FSubjectRDN.Free();
		Object[] os = new Object[1];
		os[0] = FEmailAddresses;
		SBUtils.FreeAndNil(os);
		FEmailAddresses = (TElStringList) os[0];
		super.Destroy();
	}

	public final int TElCertificateLookup$Criteria$public$getter$24()
	{
		int result;
		result = FCriteria;
		return result;
	}

	public final short TElCertificateLookup$Options$public$getter$27()
	{
		short result;
		result = FOptions;
		return result;
	}

	public final void TElCertificateLookup$Options$public$setter$28(short newValue)
	{
		FOptions = newValue;
	}

	/**
	 * Returns the live template object, so edits by the caller change what FindNext compares.
	 */
	public final TElRelativeDistinguishedName TElCertificateLookup$IssuerRDN$public$getter$31()
	{
		TElRelativeDistinguishedName result;
		result = FIssuerRDN;
		return result;
	}

	public final TElRelativeDistinguishedName TElCertificateLookup$SubjectRDN$public$getter$34()
	{
		TElRelativeDistinguishedName result;
		result = FSubjectRDN;
		return result;
	}

	public final java.util.Date TElCertificateLookup$ValidFrom$public$getter$37()
	{
		java.util.Date result;
		result = FValidFrom;
		return result;
	}

	public final void TElCertificateLookup$ValidFrom$public$setter$38(java.util.Date newValue)
	{
		FValidFrom = newValue;
	}

	public final java.util.Date TElCertificateLookup$ValidTo$public$getter$41()
	{
		java.util.Date result;
		result = FValidTo;
		return result;
	}

	public final void TElCertificateLookup$ValidTo$public$setter$42(java.util.Date newValue)
	{
		FValidTo = newValue;
	}

	public final int TElCertificateLookup$PublicKeyAlgorithm$public$getter$45()
	{
		int result;
		result = FPublicKeyAlgorithm;
		return result;
	}

	public final void TElCertificateLookup$PublicKeyAlgorithm$public$setter$46(int newValue)
	{
		FPublicKeyAlgorithm = newValue;
	}

	public final int TElCertificateLookup$SignatureAlgorithm$public$getter$49()
	{
		int result;
		result = FSignatureAlgorithm;
		return result;
	}

	public final void TElCertificateLookup$SignatureAlgorithm$public$setter$50(int newValue)
	{
		FSignatureAlgorithm = newValue;
	}

	public final int TElCertificateLookup$PublicKeySizeMin$public$getter$53()
	{
		int result;
		result = FPublicKeySizeMin;
		return result;
	}

	public final void TElCertificateLookup$PublicKeySizeMin$public$setter$54(int newValue)
	{
		FPublicKeySizeMin = newValue;
	}

	public final int TElCertificateLookup$PublicKeySizeMax$public$getter$57()
	{
		int result;
		result = FPublicKeySizeMax;
		return result;
	}

	public final void TElCertificateLookup$PublicKeySizeMax$public$setter$58(int newValue)
	{
		FPublicKeySizeMax = newValue;
	}

	public final byte[] TElCertificateLookup$AuthorityKeyIdentifier$public$getter$61()
	{
		byte[] result = new byte[0];
		result = FAuthorityKeyIdentifier;
		return result;
	}

	/**
	 * The caller's array is stored without copying. Later changes to that array affect lookups.
	 */
	public final void TElCertificateLookup$AuthorityKeyIdentifier$public$setter$62(byte[] newValue)
	{
		FAuthorityKeyIdentifier = newValue;
	}

	public final byte[] TElCertificateLookup$SubjectKeyIdentifier$public$getter$65()
	{
		byte[] result = new byte[0];
		result = FSubjectKeyIdentifier;
		return result;
	}

	public final void TElCertificateLookup$SubjectKeyIdentifier$public$setter$66(byte[] newValue)
	{
		FSubjectKeyIdentifier = newValue;
	}

	public final int TElCertificateLookup$KeyUsage$public$getter$69()
	{
		int result;
		result = FKeyUsage;
		return result;
	}

	public final void TElCertificateLookup$KeyUsage$public$setter$70(int newValue)
	{
		FKeyUsage = newValue;
	}

	/**
	 * Returns the owned list; callers add addresses to it directly, since there is no setter.
	 */
	public final TElStringList TElCertificateLookup$EmailAddresses$public$getter$73()
	{
		TElStringList result;
		result = FEmailAddresses;
		return result;
	}

	public final byte[] TElCertificateLookup$SerialNumber$public$getter$76()
	{
		byte[] result = new byte[0];
		result = FSerialNumber;
		return result;
	}

	public final void TElCertificateLookup$SerialNumber$public$setter$77(byte[] newValue)
	{
		FSerialNumber = newValue;
	}

	public final byte[] TElCertificateLookup$PublicKeyHash$public$getter$80()
	{
		byte[] result = new byte[0];
		result = FPublicKeyHash;
		return result;
	}

	public final void TElCertificateLookup$PublicKeyHash$public$setter$81(byte[] newValue)
	{
		FPublicKeyHash = newValue;
	}

	public final int TElCertificateLookup$PublicKeyHashAlgorithm$public$getter$84()
	{
		int result;
		result = FPublicKeyHashAlgorithm;
		return result;
	}

	public final void TElCertificateLookup$PublicKeyHashAlgorithm$public$setter$85(int newValue)
	{
		FPublicKeyHashAlgorithm = newValue;
	}

	public final byte[] TElCertificateLookup$CertificateHash$public$getter$88()
	{
		byte[] result = new byte[0];
		result = FCertificateHash;
		return result;
	}

	public final void TElCertificateLookup$CertificateHash$public$setter$89(byte[] newValue)
	{
		FCertificateHash = newValue;
	}

	public final int TElCertificateLookup$CertificateHashAlgorithm$public$getter$92()
	{
		int result;
		result = FCertificateHashAlgorithm;
		return result;
	}

	public final void TElCertificateLookup$CertificateHashAlgorithm$public$setter$93(int newValue)
	{
		FCertificateHashAlgorithm = newValue;
	}

	public final short TElCertificateLookup$DateLookupOptions$public$getter$96()
	{
		short result;
		result = FDateLookupOptions;
		return result;
	}

	public final void TElCertificateLookup$DateLookupOptions$public$setter$97(short newValue)
	{
		FDateLookupOptions = newValue;
	}

	public final TSBKeySizeLookupOption TElCertificateLookup$KeySizeLookupOption$public$getter$100()
	{
		TSBKeySizeLookupOption result;
		result = FKeySizeLookupOption;
		return result;
	}

	public final void TElCertificateLookup$KeySizeLookupOption$public$setter$101(TSBKeySizeLookupOption newValue)
	{
		FKeySizeLookupOption = newValue;
	}

	public final short TElCertificateLookup$KeyUsageLookupOptions$public$getter$104()
	{
		short result;
		result = FKeyUsageLookupOptions;
		return result;
	}

	public final void TElCertificateLookup$KeyUsageLookupOptions$public$setter$105(short newValue)
	{
		FKeyUsageLookupOptions = newValue;
	}

	/**
	 * The Get and Set methods below read and write the same fields as the property accessors
	 * above, so the two forms can be mixed freely.
	 */
	public final int GetCriteria()
	{
		int result;
		result = FCriteria;
		return result;
	}

	public final short GetOptions()
	{
		short result;
		result = FOptions;
		return result;
	}

	/**
	 * Unlike SetCriteria, changing options leaves FLastIndex alone, so an ongoing scan continues
	 * from its current position.
	 */
	public final void SetOptions(short Value)
	{
		FOptions = Value;
	}

	public final TElRelativeDistinguishedName GetIssuerRDN()
	{
		TElRelativeDistinguishedName result;
		result = FIssuerRDN;
		return result;
	}

	public final TElRelativeDistinguishedName GetSubjectRDN()
	{
		TElRelativeDistinguishedName result;
		result = FSubjectRDN;
		return result;
	}

	public final java.util.Date GetValidFrom()
	{
		java.util.Date result;
		result = FValidFrom;
		return result;
	}

	public final void SetValidFrom(java.util.Date Value)
	{
		FValidFrom = Value;
	}

	public final java.util.Date GetValidTo()
	{
		java.util.Date result;
		result = FValidTo;
		return result;
	}

	public final void SetValidTo(java.util.Date Value)
	{
		FValidTo = Value;
	}

	public final int GetPublicKeyAlgorithm()
	{
		int result;
		result = FPublicKeyAlgorithm;
		return result;
	}

	public final void SetPublicKeyAlgorithm(int Value)
	{
		FPublicKeyAlgorithm = Value;
	}

	public final int GetSignatureAlgorithm()
	{
		int result;
		result = FSignatureAlgorithm;
		return result;
	}

	public final void SetSignatureAlgorithm(int Value)
	{
		FSignatureAlgorithm = Value;
	}

	public final int GetPublicKeySizeMin()
	{
		int result;
		result = FPublicKeySizeMin;
		return result;
	}

	public final void SetPublicKeySizeMin(int Value)
	{
		FPublicKeySizeMin = Value;
	}

	public final int GetPublicKeySizeMax()
	{
		int result;
		result = FPublicKeySizeMax;
		return result;
	}

	public final void SetPublicKeySizeMax(int Value)
	{
		FPublicKeySizeMax = Value;
	}

	public final byte[] GetAuthorityKeyIdentifier()
	{
		byte[] result = new byte[0];
		result = FAuthorityKeyIdentifier;
		return result;
	}

	/**
	 * Stores the reference as given, just as the property setter does.
	 */
	public final void SetAuthorityKeyIdentifier(byte[] Value)
	{
		FAuthorityKeyIdentifier = Value;
	}

	public final byte[] GetSubjectKeyIdentifier()
	{
		byte[] result = new byte[0];
		result = FSubjectKeyIdentifier;
		return result;
	}

	public final void SetSubjectKeyIdentifier(byte[] Value)
	{
		FSubjectKeyIdentifier = Value;
	}

	public final int GetKeyUsage()
	{
		int result;
		result = FKeyUsage;
		return result;
	}

	public final void SetKeyUsage(int Value)
	{
		FKeyUsage = Value;
	}

	public final TElStringList GetEmailAddresses()
	{
		TElStringList result;
		result = FEmailAddresses;
		return result;
	}

	public final byte[] GetSerialNumber()
	{
		byte[] result = new byte[0];
		result = FSerialNumber;
		return result;
	}

	public final void SetSerialNumber(byte[] Value)
	{
		FSerialNumber = Value;
	}

	public final byte[] GetPublicKeyHash()
	{
		byte[] result = new byte[0];
		result = FPublicKeyHash;
		return result;
	}

	public final void SetPublicKeyHash(byte[] Value)
	{
		FPublicKeyHash = Value;
	}

	public final int GetPublicKeyHashAlgorithm()
	{
		int result;
		result = FPublicKeyHashAlgorithm;
		return result;
	}

	public final void SetPublicKeyHashAlgorithm(int Value)
	{
		FPublicKeyHashAlgorithm = Value;
	}

	public final byte[] GetCertificateHash()
	{
		byte[] result = new byte[0];
		result = FCertificateHash;
		return result;
	}

	public final void SetCertificateHash(byte[] Value)
	{
		FCertificateHash = Value;
	}

	public final int GetCertificateHashAlgorithm()
	{
		int result;
		result = FCertificateHashAlgorithm;
		return result;
	}

	public final void SetCertificateHashAlgorithm(int Value)
	{
		FCertificateHashAlgorithm = Value;
	}

	public final short GetDateLookupOptions()
	{
		short result;
		result = FDateLookupOptions;
		return result;
	}

	public final void SetDateLookupOptions(short Value)
	{
		FDateLookupOptions = Value;
	}

	public final TSBKeySizeLookupOption GetKeySizeLookupOption()
	{
		TSBKeySizeLookupOption result;
		result = FKeySizeLookupOption;
		return result;
	}

	/**
	 * FindNext reads this value's ordinal, so it must be set before a key size search is enabled.
	 */
	public final void SetKeySizeLookupOption(TSBKeySizeLookupOption Value)
	{
		FKeySizeLookupOption = Value;
	}

	public final short GetKeyUsageLookupOptions()
	{
		short result;
		result = FKeyUsageLookupOptions;
		return result;
	}

	public final void SetKeyUsageLookupOptions(short Value)
	{
		FKeyUsageLookupOptions = Value;
	}

	
	/**
	 * Runs the typed-constant helper once when the class is initialised.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	static public void fpc_init_typed_consts_helper()
	{
	}
}
