/*
 * Holds an X.509 certificate revocation list, reading DER or Base64 input into the issuer name,
 * update times, signature algorithm, revoked entries and extensions. It keeps the raw encoding in
 * FCRLBinary and the signed part in FTBS. LoadFromBuffer is the hub: the stream and PEM loaders
 * turn their input into bytes and call it, and it clears earlier state before handing the tree to
 * ParseCertList, which calls ParseRevokedCertificates. SaveToBuffer and the PEM savers hand back
 * FCRLBinary as stored, so they succeed only after a successful load, while SaveCertList builds a
 * fresh ASN.1 tree from the fields. Add, Remove and IndexOf edit or search the revoked entries,
 * matching certificates first by issuer attributes and then by serial, and Validate checks the
 * stored signature against a certificate's public key.
 */
package ObnoRix.Base;

import java.io.InputStream;
import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Instances own their revocation items and free them in ClearList; FIssuer is created with the
 * object and filled in place by ParseCertList.
 */
public class TElCertificateRevocationList extends TObject
{
	/**
	 * Counts the entries now held, including those appended with Add after a load.
	 */
	public final int GetCount()
	{
		int result;
		result = FItems.GetCount();
		return result;
	}
	
	/**
	 * Returns 32767 while FSignatureAlgorithm is null, that is before any tbsCertList has been
	 * parsed; otherwise the parsed algorithm's id.
	 */
	public final int GetSignatureAlgorithm()
	{
		int result;
		if (FSignatureAlgorithm == null)
		{
			result = 32767;
		}
		else
		{
			result = FSignatureAlgorithm.TElAlgorithmIdentifier$Algorithm$public$getter$37();
		}
		return result;
	}
	
	/**
	 * Byte length of the last successfully loaded encoding; 0 before a load, after Clear, or after
	 * a failed LoadFromBuffer, since each of these resets FCRLBinary.
	 */
	public final int GetCRLSize()
	{
		int result;
		result = (FCRLBinary != null) ? FCRLBinary.length : 0;
		return result;
	}
	
	/**
	 * Index goes straight to the list with no range check here, and the cast requires FItems to
	 * hold only TElRevocationItem objects.
	 */
	public final TElRevocationItem GetItems(int Index)
	{
		TElRevocationItem result;
		result = (TElRevocationItem)(FItems.GetElementByIndex(Index));
		return result;
	}
	
	protected final void ClearList()
	{
		// Works from the end, so each item is freed before it is dropped and the others do not
		// shift; the loop ends when the count reaches 0.
		while (FItems.GetCount() > 0)
		{
			((TElRevocationItem)FItems.GetElementByIndex(FItems.GetCount() - 1)).Free();
			FItems.RemoveAt(FItems.GetCount() - 1);
		}
		// With the encoding reset, SaveToBuffer returns 8719 until another load succeeds.
		FCRLBinary = new byte[0];
	}
	
	/**
	 * Revocation entries in list order, as parsed or as appended by Add.
	 */
	protected ArrayList FItems;
	protected TElRelativeDistinguishedName FIssuer = new TElRelativeDistinguishedName();
	protected java.util.Date FThisUpdate;
	protected java.util.Date FNextUpdate;
	protected int FVersion;
	protected byte[] FSignature;
	/**
	 * Exact encoded bytes of the tbsCertList as they appear in the input; Validate verifies the
	 * signature over these.
	 */
	protected byte[] FTBS;
	/**
	 * Stays null until ParseCertList reads an identifier; LoadFromBuffer compares the outer
	 * algorithm against it.
	 */
	protected TElAlgorithmIdentifier FSignatureAlgorithm = null;
	protected TElCRLExtensions FExtensions;
	/**
	 * Whole encoded CRL from the last successful LoadFromBuffer, with any trailing input bytes cut
	 * off; SaveToBuffer copies exactly these bytes.
	 */
	protected byte[] FCRLBinary;
	protected String FLocation;
	/**
	 * Walks the tbsCertList children with a running Index: optional version INTEGER, signature
	 * AlgorithmIdentifier, issuer Name, thisUpdate, then optional nextUpdate, revokedCertificates
	 * SEQUENCE and [0] extensions. The fields up to thisUpdate are mandatory, and a mismatch there
	 * returns 8705, or 8706 when the algorithm cannot be built. After thisUpdate the result is 0,
	 * so running out of children ends parsing with success.
	 */
	protected final int ParseCertList(TElASN1ConstrainedTag Tag)
	{
		int result;
		boolean b;
		int Index;
		int Size;
		result = 8705;
		if ((Tag.TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 0x30 || Tag.SBASN1Tree$$157GetCount$public() < 1)
		{
			
			return result;
		}
		Index = 0;
		// A primitive first child is read as the version; a constrained one means there is no
		// version, Index stays 0 and the same child is read as the algorithm, leaving FVersion as
		// the caller set it.
		if (!(Tag.GetField(Index).SBASN1Tree$$32GetConstrained$public()))
		{
			if ((Tag.GetField(Index).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 2)
			{
				Size = (((TElASN1SimpleTag)(Tag.GetField(Index))).SBASN1Tree$$101GetContent$public() != null) ? ((TElASN1SimpleTag)(Tag.GetField(Index))).SBASN1Tree$$101GetContent$public().length : 0;
				// A one-byte content of 1 or 2 sets FVersion to 2; any other content, including a
				// multi-byte INTEGER, is rejected with 8705.
				if ((Size == 1) && ((((TElASN1SimpleTag)(Tag.GetField(Index))).SBASN1Tree$$101GetContent$public()[0] & 0xFF) == 2 || (((TElASN1SimpleTag)(Tag.GetField(Index))).SBASN1Tree$$101GetContent$public()[0] & 0xFF) == 1))
				{
					FVersion = 2;
				}
				else
				{
					
					return result;
				}
				Index++;
			}
			else
			{
				
				return result;
			}
		}
		// The previous algorithm object is freed and the field nulled through a one-element array,
		// so a reparse whose CreateFromTag throws does not keep the old identifier.
		if (FSignatureAlgorithm != null)
		{
			Object[] ref = {FSignatureAlgorithm};
			SBUtils.FreeAndNil(ref);
			FSignatureAlgorithm = (TElAlgorithmIdentifier)(ref[0]);
		}
		try
		{
			// The cast expects a constrained child; a failed cast or parse lands in the catch and
			// gives 8706.
			FSignatureAlgorithm = (TElAlgorithmIdentifier)(TElAlgorithmIdentifier.CreateFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)Tag.GetField(Index)));
		}
		catch (Throwable e)
		{
			result = 8706;
			return result;
		}
		// Set back after the algorithm step so later structural failures report 8705 again.
		result = 8705;
		Index++;
		if (Tag.SBASN1Tree$$157GetCount$public() > Index)
		{
			if (Tag.GetField(Index).SBASN1Tree$$32GetConstrained$public())
			{
				// LoadFromTag fills the existing FIssuer object in place; a false return gives
				// 8705.
				b = FIssuer.LoadFromTag((TElASN1ConstrainedTag)Tag.GetField(Index), false);
				if (!b)
				{
					
					return result;
				}
				Index++;
			}
			else
			{
				
				return result;
			}
		}
		else
		{
			
			return result;
		}
		if (Tag.SBASN1Tree$$157GetCount$public() > Index)
		{
			if (!(Tag.GetField(Index).SBASN1Tree$$32GetConstrained$public()))
			{
				// Tag 23 is UTCTime and 24 is GeneralizedTime; any other primitive tag, or a
				// constrained child, fails with 8705.
				if ((Tag.GetField(Index).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 23)
				{
					FThisUpdate = SBUtils.UTCTimeToDateTime(SBUtils.StringOfBytes(((TElASN1SimpleTag)(Tag.GetField(Index))).SBASN1Tree$$101GetContent$public()), false);
				}
				else
				    if ((Tag.GetField(Index).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 24)
				{
					FThisUpdate = SBUtils.GeneralizedTimeToDateTime(SBUtils.StringOfBytes(((TElASN1SimpleTag)(Tag.GetField(Index))).SBASN1Tree$$101GetContent$public()));
				}
				else
				{
					
					return result;
				}
				Index++;
			}
			else
			{
				
				return result;
			}
		}
		else
		{
			
			return result;
		}
		// From here on, a missing child is not an error.
		result = 0;
		if (Tag.SBASN1Tree$$157GetCount$public() > Index)
		{
			// A constrained child here is not nextUpdate, so Index stays put and the same child is
			// checked next as the revoked list.
			if (!(Tag.GetField(Index).SBASN1Tree$$32GetConstrained$public()))
			{
				if ((Tag.GetField(Index).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 23)
				{
					FNextUpdate = SBUtils.UTCTimeToDateTime(SBUtils.StringOfBytes(((TElASN1SimpleTag)(Tag.GetField(Index))).SBASN1Tree$$101GetContent$public()), false);
				}
				else if ((Tag.GetField(Index).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 24)
				{
					FNextUpdate = SBUtils.GeneralizedTimeToDateTime(SBUtils.StringOfBytes(((TElASN1SimpleTag)(Tag.GetField(Index))).SBASN1Tree$$101GetContent$public()));
				}
				else
				{
					
					return result;
				}
				Index++;
			}
			if (Tag.SBASN1Tree$$157GetCount$public() > Index)
			{
				if (Tag.GetField(Index).SBASN1Tree$$32GetConstrained$public())
				{
					// A constrained child whose tag is not 0x30 is not consumed, so it is checked
					// next as the [0] extensions wrapper.
					if ((Tag.GetField(Index).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 0x30)
					{
						result = this.ParseRevokedCertificates((TElASN1ConstrainedTag)Tag.GetField(Index));
						if (result != 0)
						{
							return result;
						}
						Index++;
					}
				}
				if (Tag.SBASN1Tree$$157GetCount$public() > Index)
				{
					if (Tag.GetField(Index).SBASN1Tree$$32GetConstrained$public())
					{
						if ((Tag.GetField(Index).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 0xA0)
						{
							// Extensions are taken only when a version field set FVersion to 2;
							// otherwise the result is 8709.
							if (FVersion == 2)
							{
								FExtensions.LoadFromTag((TElASN1ConstrainedTag)Tag.GetField(Index));
								result = 0;
							}
							else
							{
								result = 8709;
							}
						}
					}
				}
			}
		}
		else
		{
			// Only the case with no child after thisUpdate sets nextUpdate to this epoch date.
			FNextUpdate = new Date(0L);
		}
		return result;
	}
	
	/**
	 * Each child must be a SEQUENCE of serial INTEGER, revocation time and optional extensions;
	 * each valid entry becomes a TElRevocationItem appended to FItems together with its own
	 * encoding. Parsing stops at the first bad entry with 8705, or 8709 for entry extensions in a
	 * list without a version, and entries appended before it stay in FItems until the next
	 * ClearList. An empty sequence returns 0 and adds nothing.
	 */
	protected final int ParseRevokedCertificates(TElASN1ConstrainedTag Tag)
	{
		int result;
		TSBInteger Sz;
		TElASN1ConstrainedTag TagSeq;
		byte[] Serial;
		byte[] Encoded;
		java.util.Date RevDate;
		int i;
		TElRevocationItem Item;
		Sz = new TSBInteger();
		Serial = new byte[0];
		Encoded = new byte[0];
		RevDate = new Date(0L);
		result = 8705;
		if ((Tag.TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 0x30)
		{
			
			return result;
		}
		if ((Tag.SBASN1Tree$$157GetCount$public() - 1) >= 0)
		for (i = 0; i <= (Tag.SBASN1Tree$$157GetCount$public() - 1); i++)
		{
			if (((Tag.GetField(i).SBASN1Tree$$32GetConstrained$public())) && ((Tag.GetField(i).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 0x30))
                TagSeq = (TElASN1ConstrainedTag)Tag.GetField(i);
			else
			    return result;
			
			// Fewer than two children means the serial or the date is missing.
			if (TagSeq.SBASN1Tree$$157GetCount$public() < 2)
			{
				
				return result;
			}
			
			// first call only measures the encoded size
			TSBInteger.assign(0).fpcDeepCopy(Sz);
			TagSeq.SaveToBuffer(null, 0, Sz);
			// Sz now holds the length measured by the call above; the array is sized to it so the
			// second call can write the whole entry, and the resize after that trims it to the
			// length actually written.
			Encoded = (byte[])system.fpc_setlength_dynarr_generic(Encoded, new byte[Sz.Value], false, true);
			TagSeq.SaveToBuffer(Encoded, 0, Sz);
			Encoded = (byte[])system.fpc_setlength_dynarr_generic(Encoded, new byte[Sz.Value], false, true);
			
			if (TagSeq.GetField(0).SBASN1Tree$$32GetConstrained$public())
			{
				
				return result;
			}
			
			if ((TagSeq.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 2)
			{
				Serial = ((TElASN1SimpleTag)(TagSeq.GetField(0))).SBASN1Tree$$101GetContent$public();
			}
			else
			{
				
				return result;
			}
			if (!TagSeq.GetField(1).SBASN1Tree$$32GetConstrained$public())
			{
				if ((TagSeq.GetField(1).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 23)
				{
					RevDate = SBUtils.UTCTimeToDateTime(SBUtils.StringOfBytes(((TElASN1SimpleTag)(TagSeq.GetField(1))).SBASN1Tree$$101GetContent$public()), false);
				}
				else if ((TagSeq.GetField(1).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 24)
				{
					RevDate = SBUtils.GeneralizedTimeToDateTime(SBUtils.StringOfBytes(((TElASN1SimpleTag)(TagSeq.GetField(1))).SBASN1Tree$$101GetContent$public()));
				}
				else
				{
					
					return result;
				}
			}
			else
			{
				
				return result;
			}

			// A third field is allowed only when the list carried a version field, so FVersion is
			// 2.
			if (TagSeq.SBASN1Tree$$157GetCount$public() == 3 && FVersion != 2)
			{
				result = 8709;
				
				return result;
			}
			// The item is created only once the serial and date have passed their checks, so
			// earlier failures leave nothing to free; a failure in the extensions frees it before
			// returning.
			Item = new TElRevocationItem();
			if (TagSeq.SBASN1Tree$$157GetCount$public() == 3)
			{
				result = (Item.TElRevocationItem$Extensions$public$getter$293()).LoadFromTag((TElASN1ConstrainedTag)TagSeq.GetField(2));
				if (result != 0)
				{
					Item.Free();
					return result;
				}
			}
			Item.TElRevocationItem$SerialNumber$public$setter$286( Serial );
			Item.TElRevocationItem$RevocationDate$public$setter$290 (RevDate );
			// Keeps the entry's own encoded bytes next to the parsed fields.
			Item.FEncoded = Encoded;
			FItems.Add(Item);
		}
		result = 0;
		
		return result;
	}
	
	/**
	 * Builds a tbsCertList tree in Tag from the current fields: a version INTEGER with content 1,
	 * the signature algorithm, the issuer, thisUpdate, nextUpdate when set, the revoked entries
	 * when there are any, and the extensions when any are included. FSignatureAlgorithm must be
	 * non-null, because SaveToTag is called on it every time.
	 */
	protected final void SaveCertList(TElASN1ConstrainedTag Tag, TElX509Certificate Certificate)
	{
		TElASN1ConstrainedTag CTag;
		TElASN1SimpleTag STag;
		Tag.TElASN1CustomTag$TagId$public$setter$21 ((byte)0x30 );
		STag = (TElASN1SimpleTag)(Tag.GetField(Tag.AddField(false)));
		STag.TElASN1CustomTag$TagId$public$setter$21 ((byte)2 );
		STag.SBASN1Tree$$102SetContent$public (SBUtils.GetByteArrayFromByte((byte)1) );
		CTag = (TElASN1ConstrainedTag)(Tag.GetField(Tag.AddField(true)));
		FSignatureAlgorithm.SaveToTag(CTag);
		CTag = (TElASN1ConstrainedTag)(Tag.GetField(Tag.AddField(true)));
		FIssuer.SaveToTag(CTag);
		STag = (TElASN1SimpleTag)(Tag.GetField(Tag.AddField(false)));
		// Dates in 2050 or later are written as GeneralizedTime (tag 24) and earlier ones as
		// UTCTime (tag 23), because UTCTime has a two-digit year; for example, 2049 gives UTCTime
		// and 2050 gives GeneralizedTime.
		if (SBCRL.GetYear(FThisUpdate) >= 2050)
		{
			STag.TElASN1CustomTag$TagId$public$setter$21 ((byte)24 );
			STag.SBASN1Tree$$102SetContent$public( SBUtils.BufferTypeOfString(SBUtils.DateTimeToGeneralizedTime(FThisUpdate)) );
		}
		else
		{
			STag.TElASN1CustomTag$TagId$public$setter$21 ((byte)23 );
			STag.SBASN1Tree$$102SetContent$public( SBUtils.BufferTypeOfString(SBUtils.DateTimeToUTCTime(FThisUpdate, false)) );
		}
		// nextUpdate is optional: it is written only when FNextUpdate differs from the date that
		// DateTimeFromOADate returns for 0.
		if ((FNextUpdate.compareTo(SBUtils.DateTimeFromOADate((double)0))) != 0)
		{
			STag = (TElASN1SimpleTag)(Tag.GetField(Tag.AddField(false)));
			if (SBCRL.GetYear(FNextUpdate) >= 2050)
			{
				STag.TElASN1CustomTag$TagId$public$setter$21 ((byte)24 );
				STag.SBASN1Tree$$102SetContent$public( SBUtils.BufferTypeOfString(SBUtils.DateTimeToGeneralizedTime(FNextUpdate)) );
			}
			else
			{
				STag.TElASN1CustomTag$TagId$public$setter$21 ((byte)23 );
				STag.SBASN1Tree$$102SetContent$public( SBUtils.BufferTypeOfString(SBUtils.DateTimeToUTCTime(FNextUpdate, false)) );
			}
		}
		if (FItems.GetCount() > 0)
		{
			CTag = (TElASN1ConstrainedTag)(Tag.GetField(Tag.AddField(true)));
			SaveRevokedCertificates(CTag);
		}
		// Extensions are written when a known extension flag is set or other extensions exist;
		// they go inside an explicit 0xA0 wrapper whose nested constrained tag SaveToTag fills.
		if ((FExtensions.TElCRLExtensions$Included$public$getter$231() != 0) || (FExtensions.GetOtherCount() > 0))
		{
			CTag = (TElASN1ConstrainedTag)(Tag.GetField(Tag.AddField(true)));
			CTag.TElASN1CustomTag$TagId$public$setter$21 ((byte)0xA0 );
			CTag = (TElASN1ConstrainedTag)(CTag.GetField(CTag.AddField(true)));
			FExtensions.SaveToTag(CTag);
		}
	}
	
	/**
	 * Makes Tag the outer SEQUENCE and writes one SEQUENCE per item, in FItems order, with the
	 * serial INTEGER, the revocation time under the same 2050 rule as SaveCertList, and an
	 * extensions tag only when the entry has any.
	 */
	protected final void SaveRevokedCertificates(TElASN1ConstrainedTag Tag)
	{
		int i;
		TElASN1SimpleTag STag;
		TElASN1ConstrainedTag CTag;
		TElASN1ConstrainedTag ExtTag;
		Tag.TElASN1CustomTag$TagId$public$setter$21 ((byte)0x30 );
		if ((FItems.GetCount() - 1) >= 0)
		for (i = 0; i <= (FItems.GetCount() - 1); i++)
		{
			CTag = (TElASN1ConstrainedTag)(Tag.GetField(Tag.AddField(true)));
			CTag.TElASN1CustomTag$TagId$public$setter$21 ((byte)0x30 );
			STag = (TElASN1SimpleTag)(CTag.GetField(CTag.AddField(false)));
			STag.TElASN1CustomTag$TagId$public$setter$21 ((byte)2 );
			STag.SBASN1Tree$$102SetContent$public( ((TElRevocationItem)(FItems.GetElementByIndex(i))).TElRevocationItem$SerialNumber$public$getter$285() );
			STag = (TElASN1SimpleTag)(CTag.GetField(CTag.AddField(false)));
			if (SBCRL.GetYear(((TElRevocationItem)(FItems.GetElementByIndex(i))).TElRevocationItem$RevocationDate$public$getter$289()) >= 2050)
			{
				STag.TElASN1CustomTag$TagId$public$setter$21 ((byte)24 );
				STag.SBASN1Tree$$102SetContent$public( SBUtils.BufferTypeOfString(SBUtils.DateTimeToGeneralizedTime(((TElRevocationItem)(FItems.GetElementByIndex(i))).TElRevocationItem$RevocationDate$public$getter$289())) );
			}
			else
			{
				STag.TElASN1CustomTag$TagId$public$setter$21 ((byte)23 );
				STag.SBASN1Tree$$102SetContent$public( SBUtils.BufferTypeOfString(SBUtils.DateTimeToUTCTime(((TElRevocationItem)(FItems.GetElementByIndex(i))).TElRevocationItem$RevocationDate$public$getter$289(), false)) );
			}
			// An entry with no included or other extensions gets no third field, which
			// ParseRevokedCertificates treats as optional.
			if ((((TElRevocationItem)(FItems.GetElementByIndex(i))).TElRevocationItem$Extensions$public$getter$293().TElCRLEntryExtensions$Included$public$getter$270() != 0) || (((TElRevocationItem)(FItems.GetElementByIndex(i))).TElRevocationItem$Extensions$public$getter$293().GetOtherCount() > 0))
			{
				ExtTag = (TElASN1ConstrainedTag)CTag.GetField(CTag.AddField(true));
				((TElRevocationItem)(FItems.GetElementByIndex(i))).TElRevocationItem$Extensions$public$getter$293().SaveToTag(ExtTag);
			}
		}
	}
	
	public TElCertificateRevocationList()
	{
		this(null);
	}
	
	/**
	 * FItems and FExtensions are created here; FIssuer is created when the fields are set up, and
	 * FSignatureAlgorithm starts null.
	 */
	public TElCertificateRevocationList(TObject Owner)
	{
		super();
		FItems = new ArrayList();
		FExtensions = new TElCRLExtensions();
	}
	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	
	/**
	 * Appends an entry for Certificate and returns its index, or -1 when the certificate's issuer
	 * lacks an attribute value of FIssuer or its serial is already listed. For each OID in
	 * FIssuer, at least one of the certificate's issuer values for that OID must equal the stored
	 * value byte for byte. For example, with FIssuer CN=A, O=B and a certificate issuer of CN=A,
	 * O=C, the O step finds no match and -1 is returned. With an empty FIssuer the check passes.
	 */
	public final int Add(TElX509Certificate Certificate)
	{
		int result;
		ArrayList values;
		int i;
		int Result;
		int j;
		TElRevocationItem Item;
		SBUtils.CheckLicenseKey();
		values = new ArrayList();
		if ((FIssuer.GetCount() - 1) >= 0)
		for (i = 0; i <= (FIssuer.GetCount() - 1); i++)
		{
			Certificate.TElX509Certificate$IssuerRDN$public$getter$408().GetValuesByOID(FIssuer.GetOIDs(i), values);
			Result = -1;
			if ((values.GetCount() - 1) >= 0)
			for (j = 0; j <= (values.GetCount() - 1); j++)
			{
				if (SBUtils.CompareMem(values.GetArrayByIndex(j), FIssuer.GetValues(i)))
				{
					Result = i;
					break;
				}
			}
			if (Result == -1)
			{
				result = -1;
				
				
				return result;
			}
		}
		if ((FItems.GetCount() - 1) >= 0)
		for (i = 0; i <= (FItems.GetCount() - 1); i++)
		{
			if (SBX509.SerialNumberCorresponds(Certificate,((TElRevocationItem)(FItems.GetElementByIndex(i))).FSerialNumber))
			{
				result = -1;
				
				return result;
			}
		}
		Item = new TElRevocationItem();
		Item.FSerialNumber = SBX509.GetOriginalSerialNumber(Certificate);
		// The revocation time is the current local time converted to UTC.
		Item.FRevocationDate = SBUtils.LocalTimeToUTCTime(SBUtils.Now());
		result = FItems.Add(Item);
		return result;
	}
	
	/**
	 * Works like the certificate overload but has no issuer check: returns -1 when an equal serial
	 * is already listed, and otherwise appends a copy of SerialNumber stamped with the current UTC
	 * time and returns its index.
	 */
	public final int Add(byte[] SerialNumber)
	{
		int result;
		int i;
		TElRevocationItem Item;
		if ((FItems.GetCount() - 1) >= 0)
		for (i = 0; i <= (FItems.GetCount() - 1); i++)
		{
			if (SBUtils.CompareContent(((TElRevocationItem)(FItems.GetElementByIndex(i))).FSerialNumber, SerialNumber))
			{
				result = -1;
				
				return result;
			}
		}
		Item = new TElRevocationItem();
		// Cloned, so later changes to the caller's array do not alter the stored serial.
		Item.FSerialNumber = SBUtils.CloneBuffer(SerialNumber);
		Item.FRevocationDate = SBUtils.LocalTimeToUTCTime(SBUtils.Now());
		result = FItems.Add(Item);
		return result;
	}
	
	/**
	 * Copies Source by round-tripping its stored encoding: SaveToBuffer hands back Source's
	 * FCRLBinary, LoadFromBuffer clears this object and reparses those bytes, and the location is
	 * copied only when that returns 0. For a Source with no stored encoding, SaveToBuffer returns
	 * 8719 and leaves Buf empty before it is parsed. Anything thrown, including EElCRLError for a
	 * non-zero load result, is rethrown unchanged through rethrow.
	 */
	public final void Assign(TElCertificateRevocationList Source)
	{
		try
		{
			byte[] Buf;
			Buf = new byte[0];
			byte[][] ref = {Buf};
			Source.SaveToBuffer(ref);
			Buf = ref[0];
			if (LoadFromBuffer(Buf) == 0)
			{
				TElCertificateRevocationList$Location$public$setter$345(Source.TElCertificateRevocationList$Location$public$getter$344());
			}
			else
			{
				throw new EElCRLError("Invalid CRL");
			}
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}
	
	/**
	 * Applies the issuer attribute check used by Add and returns false on a mismatch, then removes
	 * the first entry whose serial corresponds to Certificate and returns true; returns false when
	 * no entry matches.
	 */
	public final boolean Remove(TElX509Certificate Certificate)
	{
		boolean result;
		boolean b;
		int i;
		int j;
		ArrayList values;
		SBUtils.CheckLicenseKey();
		b = false;
		values = new ArrayList();
		if ((FIssuer.GetCount() - 1) >= 0)
		for (i = 0; i <= (FIssuer.GetCount() - 1); i++)
		{
			Certificate.TElX509Certificate$IssuerRDN$public$getter$408().GetValuesByOID(FIssuer.GetOIDs(i), values);
			if (values.IndexOf(FIssuer.GetValues(i)) < 0)
			{
				b = false;
			}
			if ((values.GetCount() - 1) >= 0) {
			for (j = 0; j <= (values.GetCount() - 1); j++)
			{
				if (SBUtils.CompareMem(values.GetArrayByIndex(j), FIssuer.GetValues(i)))
				{
					b = true;
					break;
				}
			}}
			if (!b)
			{
				result = false;
				
				return result;
			}
		}
		if ((FItems.GetCount() - 1) >= 0)
		for (i = 0; i <= (FItems.GetCount() - 1); i++)
		{
			if (SBX509.SerialNumberCorresponds(Certificate,((TElRevocationItem)(FItems.GetElementByIndex(i))).FSerialNumber))
			{
				FItems.RemoveAt(i);
				result = true;
				
				return result;
			}
		}
		result = false;
		return result;
	}
	
	/**
	 * Returns false instead of failing for an index outside 0..GetCount()-1; with 3 entries, for
	 * example, Remove(3) returns false.
	 */
	public final boolean Remove(int Index)
	{
		boolean result;
		if ((Index < 0) || (FItems.GetCount() <= Index))
		{
			result = false;
		}
		else
		{
			FItems.RemoveAt(Index);
			result = true;
		}
		return result;
	}
	
	/**
	 * True exactly when IndexOf finds the certificate, so the same issuer and serial rules apply.
	 */
	public final boolean IsPresent(TElX509Certificate Certificate)
	{
		boolean result;
		if (IndexOf(Certificate) < 0)
		{
			result = false;
		}
		else
		{
			result = true;
		}
		return result;
	}
	
	/**
	 * Returns the index of the entry that revokes Certificate, or -1 when the issuer check used by
	 * Add fails or no serial corresponds.
	 */
	public final int IndexOf(TElX509Certificate Certificate)
	{
		int result;
		int i;
		int j;
		int Result;
		ArrayList values;
		SBUtils.CheckLicenseKey();
		result = -1;
		values = new ArrayList();
		if ((FIssuer.GetCount() - 1) >= 0)
		for (i = 0; i <= (FIssuer.GetCount() - 1); i++)
		{
			Certificate.TElX509Certificate$IssuerRDN$public$getter$408().GetValuesByOID(FIssuer.GetOIDs(i), values);
			Result = -1;
			if ((values.GetCount() - 1) >= 0)
			for (j = 0; j <= (values.GetCount() - 1); j++)
			{
				if (SBUtils.CompareMem(values.GetArrayByIndex(j),FIssuer.GetValues(i)))
				{
					Result = i;
					break;
				}
			}
			if (Result == -1)
			{
				
				return result;
			}
		}
		if ((FItems.GetCount() - 1) >= 0)
		for (i = 0; i <= (FItems.GetCount() - 1); i++)
		{
			if (SBX509.SerialNumberCorresponds(Certificate, ((TElRevocationItem)(FItems.GetElementByIndex(i))).FSerialNumber))
			{
				result = i;
				
				return result;
			}
		}
		return result;
	}
	
	public final void Clear()
	{
		// Also resets the stored encoding, but leaves the issuer, dates and extensions as they
		// are.
		ClearList();
	}
	
	/**
	 * Replaces the current contents with the CRL in Buffer, which may be wide or plain Base64 text
	 * or raw DER. State is reset first, so after any failure the list is empty and FCRLBinary
	 * stays empty; only a fully parsed, consistent CRL sets FCRLBinary. Returns 0 on success, 8705
	 * for structural errors, 8708 for a problem with the outer algorithm, or a code passed up from
	 * ParseCertList.
	 */
	public final int LoadFromBuffer(byte[] Buffer)
	{
		int result;
		int CrlLen;
		TElASN1ConstrainedTag Tag;
		TElASN1ConstrainedTag CTag;
		TElAlgorithmIdentifier RealSigAlgorithm;
		int Sz;
		byte[] TmpBuf;
		TmpBuf = new byte[0];
		SBUtils.CheckLicenseKey();
		FVersion = 0;
		FCRLBinary = new byte[0];
		ClearList();
		Sz = (Buffer != null) ? Buffer.length : 0;
		// TmpBuf starts as large as the input, which is enough because Base64 text decodes to
		// fewer bytes; Sz is replaced by the decoded length.
		TmpBuf = new byte[Sz];
		if (SBPEM.IsBase64UnicodeSequence(Buffer))
		{
			byte[][] ref = {TmpBuf};

			int[] ref2 = {Sz};

			SBEncoding.Base64UnicodeDecode(Buffer, ref, ref2);
			TmpBuf = ref[0];
			Sz = ref2[0];
		}
		else
		{
			if (SBPEM.IsBase64Sequence(Buffer))
			{
				byte[][] ref = {TmpBuf};
				int[] ref2 = {Sz};
				SBEncoding.Base64Decode(Buffer, ref, ref2);
				TmpBuf = ref[0];
				Sz = ref2[0];
			}
			else
			{
				// Raw input is copied as is, so TmpBuf holds its own bytes apart from Buffer.
				SBUtils.Move(Buffer, 0, TmpBuf, 0, Sz);
			}
		}
		Tag = new TElASN1ConstrainedTag();
		try
		{
			result = 8705;
			CrlLen = Tag.LoadFromBufferSingle(TmpBuf);
			// CrlLen is the length of the outer element, and -1 means it could not be parsed; the
			// tree must hold exactly one top-level element.
			if ((CrlLen == -1) || (Tag.SBASN1Tree$$157GetCount$public() != 1))
			{
				
				return result;
			}
			if (!(Tag.GetField(0).SBASN1Tree$$32GetConstrained$public()))
			{
				
				return result;
			}
			CTag = (TElASN1ConstrainedTag)(Tag.GetField(0));
			if (!(CTag.SBASN1Tree$$32GetConstrained$public()))
			{
				
				return result;
			}
			if ((CTag.TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 0x30)
			{
				
				return result;
			}
			// A CRL is a SEQUENCE of exactly three fields: tbsCertList (constrained),
			// signatureAlgorithm and signatureValue.
			if ((CTag.SBASN1Tree$$157GetCount$public() != 3) || (!(CTag.GetField(0).SBASN1Tree$$32GetConstrained$public())))
			{
				
				return result;
			}
			result = this.ParseCertList((TElASN1ConstrainedTag)(CTag.GetField(0)));
			if (result != 0)
			{
				
				return result;
			}
			// The signed bytes are cut from TmpBuf at the offset and size recorded for the
			// tbsCertList element, so they are the exact input bytes rather than a re-encoding.
			FTBS = new byte[(int)(CTag.GetField(0).TElASN1CustomTag$TagSize$public$getter$41())];
			SBUtils.Move(TmpBuf, (int)(CTag.GetField(0).TElASN1CustomTag$TagOffset$public$getter$38()), FTBS, 0, (FTBS != null) ? FTBS.length : 0);
			// From here, a failure with the outer signature algorithm reports 8708.
			result = 8708;
			if (!(CTag.GetField(1).SBASN1Tree$$32GetConstrained$public()))
			{
				
				return result;
			}
			try
			{
				RealSigAlgorithm = (TElAlgorithmIdentifier)(TElAlgorithmIdentifier.CreateFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)(CTag.GetField(1))));
			}
			catch (Throwable e)
			{
				return result;
			}
			// The outer algorithm must equal the one inside tbsCertList; the temporary object is
			// freed on both paths.
			if (!RealSigAlgorithm.Equals(FSignatureAlgorithm))
			{
				Object[] os = {RealSigAlgorithm};
				SBUtils.FreeAndNil(os);
				RealSigAlgorithm = (TElAlgorithmIdentifier)(os[0]);
				
				return result;
			}
			Object[] os = {RealSigAlgorithm};
			SBUtils.FreeAndNil(os);
			RealSigAlgorithm = (TElAlgorithmIdentifier)(os[0]);
			if ((!(CTag.GetField(2).SBASN1Tree$$32GetConstrained$public())) && ((CTag.GetField(2).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 3))
			{
				// For example, BIT STRING content 00 AB CD becomes AB CD, and content whose first
				// byte is not 0 is kept whole.
				FSignature = ((TElASN1SimpleTag)(CTag.GetField(2))).SBASN1Tree$$101GetContent$public();
				// skip the leading "unused bits" byte of the BIT STRING
				if (((FSignature != null) ? FSignature.length : 0) > 0 && (FSignature[0] & 0xff) == 0)
				{
					FSignature = SBUtils.CloneBuffer(FSignature, 1, ((FSignature != null) ? FSignature.length : 0) - 1);
				}
			}
			else
			{
				// signatureValue must be a primitive BIT STRING, tag 3.
				result = 8705;
				
				return result;
			}
			// Only CrlLen bytes are kept, so any data after the outer element is left out of the
			// stored encoding.
			FCRLBinary = SBUtils.CloneBuffer(TmpBuf, 0, CrlLen);
			result = 0;
		}
		finally
		{
			
			// The parse tree is freed on every exit path, including the early returns above.
			Tag.Free();
		}
		return result;
	}
	
	/**
	 * Two-pass wrapper: the first call, with capacity 0, only learns the length needed; the array
	 * is then sized and the second call copies. For a 300-byte stored CRL, the first call gives
	 * 8717 and Sz 300, and the second returns 0 with 300 bytes copied. On failure Buffer[0] is an
	 * empty array.
	 */
	public final int SaveToBuffer(byte[][] Buffer)
	{
		int result;
		int Sz;
		Buffer[0] = null;
		Sz = 0;
		int[] ref = {Sz};
		SaveToBuffer(Buffer[0], ref);
		Sz = ref[0];
		Buffer[0] = (byte[])system.fpc_setlength_dynarr_generic(Buffer[0], new byte[Sz], false, true);
		int[] ref2 = {Sz};
		result = SaveToBuffer(Buffer[0], ref2);
		Sz = ref2[0];
		if (result != 0)
		{
			Buffer[0] = new byte[0];
		}
		else
		{
			Buffer[0] = (byte[])system.fpc_setlength_dynarr_generic(Buffer[0], new byte[Sz], false, true);
		}
		return result;
	}
	
	/**
	 * Size[0] is in/out: the capacity of Buffer on entry, and the stored length on exit whenever
	 * an encoding exists. Returns 8717 without copying when the capacity is too small, and 8719
	 * when nothing has been loaded, leaving Size[0] unchanged in that case.
	 */
	public final int SaveToBuffer(byte[] Buffer, int[] Size)
	{
		int result;
		if (((FCRLBinary != null) ? FCRLBinary.length : 0) != 0)
		{
			if (((FCRLBinary != null) ? FCRLBinary.length : 0) > Size[0])
			{
				Size[0] = (FCRLBinary != null) ? FCRLBinary.length : 0;
				result = 8717;
			}
			else
			{
				Size[0] = (FCRLBinary != null) ? FCRLBinary.length : 0;
				SBUtils.Move(FCRLBinary, 0, Buffer, 0, Size[0]);
				result = 0;
			}
		}
		else
		{
			result = 8719;
		}
		return result;
	}
	
	/**
	 * Decodes PEM with Passphrase, then parses the result. The first Decode call runs with an
	 * empty buffer only to learn OutSize, and its result is ignored; the buffer is sized, and the
	 * second call's result decides whether LoadFromBuffer runs or the PEM error code is returned.
	 */
	public final int LoadFromBufferPEM(byte[] Buffer, String Passphrase)
	{
		int result;
		byte[] Buf;
		int OutSize;
		String Header;
		int PemResult;
		Header = "";
		Buf = new byte[0];
		OutSize = 0;
		byte[][] ref = {Buf};
		int[] ref2 = {OutSize};
		String[] ref3 = {Header};
		SBPEM.Decode(Buffer, ref, Passphrase, ref2, ref3);
		Buf = ref[0];
		OutSize = ref2[0];
		Header = ref3[0];
		Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[OutSize], false, true);
		byte[][] ref4 = {Buf};
		int[] ref5 = {OutSize};
		String[] ref6 = {Header};
		PemResult = SBPEM.Decode(Buffer, ref4, Passphrase, ref5, ref6);
		Buf = ref4[0];
		OutSize = ref5[0];
		Header = ref6[0];
		if (PemResult == 0)
		{
			// Trims the buffer to the decoded length, which may be shorter than the size the first
			// pass reported.
			Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[OutSize], false, true);
			result = LoadFromBuffer(Buf);
		}
		else
		{
			result = PemResult;
		}
		return result;
	}
	
	/**
	 * Uses the same two-pass sizing as SaveToBuffer(byte[][]): the first call's result is
	 * discarded and only the size it writes back is used.
	 */
	public final int SaveToBufferPEM(byte[][] Buffer, String Passphrase)
	{
		int result;
		int Sz;
		Buffer[0] = null;
		Sz = 0;
		int[] ref = {Sz};
		SaveToBufferPEM(Buffer[0], ref, Passphrase);
		Sz = ref[0];
		Buffer[0] = (byte[])system.fpc_setlength_dynarr_generic(Buffer[0], new byte[Sz], false, true);
		int[] ref2 = {Sz};
		result = SaveToBufferPEM(Buffer[0], ref2, Passphrase);
		Sz = ref2[0];
		if (result != 0)
		{
			Buffer[0] = new byte[0];
		}
		else
		{
			Buffer[0] = (byte[])system.fpc_setlength_dynarr_generic(Buffer[0], new byte[Sz], false, true);
		}
		return result;
	}
	
	/**
	 * Gets the stored DER through SaveToBuffer and wraps it as PEM with the header "X509 CRL" and
	 * Passphrase. A false result from SBPEM.Encode becomes 8716, and a save failure is returned
	 * unchanged.
	 */
	public final int SaveToBufferPEM(byte[] Buffer, int[] Size, String Passphrase)
	{
		int result;
		byte[] Buf;
		boolean b;
		Buf = new byte[0];
		byte[][] ref = {Buf};
		result = SaveToBuffer(ref);
		Buf = ref[0];
		if (result == 0)
		{
			byte[][] ref2 = {Buffer};
			int[] ref3 = {Size[0]};
			b = SBPEM.Encode(Buf, ref2, ref3, "X509 CRL", false, Passphrase);
			Size[0] = ref3[0];
			if (!b)
			{
				result = 8716;
			}
		}
		return result;
	}
	
	/**
	 * Adapts the TSBInteger size holder to the int[] overload and writes the updated size back
	 * whatever the result.
	 */
	public final int SaveToBuffer(byte[] Buffer, TSBInteger Size)
	{
		int result;
		int[] ref = {Size.Value};
		result = SaveToBuffer(Buffer, ref);
		Size.Value = ref[0];
		return result;
	}
	
	/**
	 * The same adapter as above, for the PEM overload.
	 */
	public final int SaveToBufferPEM(byte[] Buffer, TSBInteger Size, String Passphrase)
	{
		int result;
		int[] ref = {Size.Value};
		result = SaveToBufferPEM(Buffer, ref, Passphrase);
		Size.Value = ref[0];
		return result;
	}
	
	/**
	 * Reads the stream into a buffer with SBUtils.StreamToBuffer using Count and parses it with
	 * LoadFromBuffer, so Base64 and raw DER are both accepted.
	 */
	public final int LoadFromStream(InputStream Stream, int Count)
	{
		int result;
		byte[] Buf;
		Buf = new byte[0];
		Buf = SBUtils.StreamToBuffer(Stream, Count);
		result = LoadFromBuffer(Buf);
		return result;
	}
	
	/**
	 * The PEM counterpart of the overload above; the bytes read go to LoadFromBufferPEM together
	 * with Passphrase.
	 */
	public final int LoadFromStreamPEM(InputStream Stream, String Passphrase, int Count)
	{
		int result;
		byte[] Buf;
		Buf = new byte[0];
		Buf = SBUtils.StreamToBuffer(Stream, Count);
		result = LoadFromBufferPEM(Buf, Passphrase);
		return result;
	}
	
	/**
	 * Count 0 means the rest of the stream; any other value is clamped to what remains. With
	 * length 1000 and position 200, Count 0 and Count 1000 both read 800 bytes. The buffer is then
	 * trimmed to the number of bytes Read returned.
	 */
	public final int LoadFromStream(TElStream Stream, int Count)
	{
		int result;
		byte[] Buf;
		int Size;
		Buf = new byte[0];
		if (Count != 0)
		{
			Count = (int)SBUtils.Min(Count, Stream.GetLength() - Stream.GetPosition());
		}
		else
		{
			Count = (int)(Stream.GetLength() - Stream.GetPosition());
		}

		Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[Count], false, true);
		Size = Stream.Read(Buf, 0, Count);
		Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[Size], false, true);
		result = LoadFromBuffer(Buf);
		return result;
	}
	
	/**
	 * Count 0 means the rest of the stream; a nonzero Count is used as given, without the clamping
	 * and trimming done by the TElStream overload of LoadFromStream.
	 */
	public final int LoadFromStreamPEM(TElStream Stream, String Passphrase, int Count)
	{
		int result;
		byte[] Buf;
		Buf = new byte[0];
		if (Count == 0)
		{
			Count = (int)(Stream.GetLength() - Stream.GetPosition());
		}

		Buf = new byte[Count];
		Stream.Read(Buf, 0, ((Buf != null) ? Buf.length : 0));
		result = LoadFromBufferPEM(Buf, Passphrase);
		return result;
	}
	
	/**
	 * Decides whether CRL covers the same scope as this one. The issuers must match. Two full
	 * CRLs, where neither has the 0x10 flag, are the same, and a full CRL and a delta never are.
	 * Two deltas must have issuing distribution point extensions with equal reason flags, scope
	 * flags, indirect flag and distribution point. CheckUpdateTime also requires equal ThisUpdate
	 * and NextUpdate, but only on the delta path.
	 */
	public final boolean SameCRL(TElCertificateRevocationList CRL, boolean CheckUpdateTime)
	{
		boolean result;
		boolean b;
		TElIssuingDistributionPointCRLExtension IDP1;
		TElIssuingDistributionPointCRLExtension IDP2;
		result = false;
		if (SBRDN.CompareRDN(this.TElCertificateRevocationList$Issuer$public$getter$348(), CRL.TElCertificateRevocationList$Issuer$public$getter$348()))
		{
			// 0x10 marks a delta CRL
			b = !((this.TElCertificateRevocationList$Extensions$public$getter$374().TElCRLExtensions$Included$public$getter$231() & 0x10) != 0) && !((CRL.TElCertificateRevocationList$Extensions$public$getter$374().TElCRLExtensions$Included$public$getter$231() & 0x10) != 0);
			if (!b)
			{
				b = (this.TElCertificateRevocationList$Extensions$public$getter$374().TElCRLExtensions$Included$public$getter$231() & 0x10) == 0x10 && (CRL.TElCertificateRevocationList$Extensions$public$getter$374().TElCRLExtensions$Included$public$getter$231() & 0x10) == 0x10;

				if (b)
				{
					IDP1 = this.TElCertificateRevocationList$Extensions$public$getter$374().TElCRLExtensions$IssuingDistributionPoint$public$getter$224();
					IDP2 = CRL.TElCertificateRevocationList$Extensions$public$getter$374().TElCRLExtensions$IssuingDistributionPoint$public$getter$224();
					// If either delta lacks an issuing distribution point, the result is false.
					if ((IDP1 != null) && (IDP2 != null))
					{
						if ((IDP2.FReasonFlags == IDP1.FReasonFlags) && (IDP2.FOnlyContainsUserCerts == IDP1.FOnlyContainsUserCerts) && (IDP2.FOnlyContainsCACerts == IDP1.FOnlyContainsCACerts) && (IDP2.FOnlyContainsAttributeCerts == IDP1.FOnlyContainsAttributeCerts) && (IDP2.FIndirectCRL == IDP1.FIndirectCRL))
						{
							result = IDP1.FDistributionPoint.Equals(IDP2.FDistributionPoint);
							if (CheckUpdateTime && result)
							{
								// Objects.equals treats two null dates as equal.
								if (!java.util.Objects.equals(CRL.TElCertificateRevocationList$ThisUpdate$public$getter$351(), this.TElCertificateRevocationList$ThisUpdate$public$getter$351()) || !java.util.Objects.equals(CRL.TElCertificateRevocationList$NextUpdate$public$getter$355(), this.TElCertificateRevocationList$NextUpdate$public$getter$355()))
								{
									result = false;
								}
								else
								{
									result = true;
								}
							}
						}
					}
				}
			}
			else
			{
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Verifies this CRL's signature with the public key of Certificate. Returns 8711 for a null
	 * certificate or when the key or parameters cannot be loaded, and 8707 when the certificate
	 * subject lacks an issuer attribute value of the CRL. Returns 8710 when no crypto object or
	 * key material is available, 8718 when there are no signed bytes, 8708 when the check fails,
	 * and 8716 when verification throws.
	 */
	public final int Validate(TElX509Certificate Certificate)
	{
		int result;
		TElPublicKeyCryptoFactory Factory;
		TElKeyMaterial KeyMaterial;
		TElPublicKeyCrypto Crypto;
		int i;
		int k;
		ArrayList values;
		SBUtils.CheckLicenseKey();
		if (Certificate == null)
		{
			result = 8711;
			
			return result;
		}
		values = new ArrayList();
		result = 0;
		if ((FIssuer.GetCount() - 1) >= 0)
		for (i = 0; i <= (FIssuer.GetCount() - 1); i++)
		{
			// The CRL issuer is matched against the certificate's subject, not its issuer, because
			// the signing certificate's subject names the CRL issuer.
			Certificate.TElX509Certificate$SubjectRDN$public$getter$411().GetValuesByOID(FIssuer.GetOIDs(i), values);
			boolean b = false;
			if ((values.GetCount() - 1) >= 0) {
			for (k = 0; k <= (values.GetCount() - 1); k++)
			{
				if (SBUtils.CompareMem(values.GetArrayByIndex(k),FIssuer.GetValues(i)))
				{
					b = true;
					break;
				}
			}}
			if (!b)
			{
				result = 8707;
				break;
			}
		}
		if (result != 0)
		{
			
			return result;
		}
		Crypto = null;
		try
		{
			Factory = new TElPublicKeyCryptoFactory(null);
			try
			{
				// If FSignatureAlgorithm is still null, this throws inside the try, Crypto stays
				// null and the result is 8710; the factory is freed either way before verification
				// starts.
				Crypto = Factory.CreateInstance(FSignatureAlgorithm.TElAlgorithmIdentifier$Algorithm$public$getter$37());
			}
			finally
			{
				Object[] ref = {Factory};
				SBUtils.FreeAndNil(ref);
				Factory = (TElPublicKeyCryptoFactory)(ref[0]);
			}
		}
		catch (Throwable e)
		{
			// an unsupported algorithm leaves Crypto unset
		}
		if (Crypto == null)
		{
			result = 8710;
			
			return result;
		}
		try
		{
			// RSA crypto objects get SetUseAlgorithmPrefix(true) before the parameters and key are
			// loaded.
			if (Crypto instanceof TElRSAPublicKeyCrypto)
			{
				((TElRSAPublicKeyCrypto)Crypto).SetUseAlgorithmPrefix(true);
			}
			try
			{
				KeyMaterial = Certificate.TElX509Certificate$KeyMaterial$public$getter$440();
				if (KeyMaterial == null)
				{
					result = 8710;

					return result;
				}
				Crypto.LoadParameters(FSignatureAlgorithm);
				Crypto.SetKeyMaterial((TElPublicKeyMaterial)KeyMaterial);
			}
			catch (Throwable e)
			{
				result = 8711;

				return result;
			}
			// FTBS is filled only by a successful LoadFromBuffer, so an empty value means nothing
			// has been loaded.
			if (((FTBS != null) ? FTBS.length : 0) == 0)
			{
				result = 8718;

				return result;
			}
			try
			{
				// Verification runs over the raw tbsCertList bytes and the signature without its
				// unused-bits byte; any outcome ordinal other than 0 counts as failure.
				if (Crypto.VerifyDetached(FTBS, 0, (FTBS != null) ? FTBS.length : 0, FSignature, 0, (FSignature != null) ? FSignature.length : 0).fpcOrdinal() != 0)
				{
					result = 8708;
				}
			}
			catch (Throwable e)
			{
				result = 8716;
			}
		}
		finally
		{
			// Once created, the crypto object is freed on every path, including the early returns
			// inside the try.
			Object[] ref = {Crypto};
			SBUtils.FreeAndNil(ref);
			Crypto = (TElPublicKeyCrypto)(ref[0]);
		}
		return result;
	}
	
	/**
	 * The property-style accessors here and the Get/Set methods further down read and write the
	 * same fields directly, so either naming reaches the same state.
	 */
	public final String TElCertificateRevocationList$Location$public$getter$344()
	{
		String result;
		result = "";
		result = FLocation;
		return result;
	}
	
	public final void TElCertificateRevocationList$Location$public$setter$345(String Value)
	{
		FLocation = Value;
	}
	
	public final TElRelativeDistinguishedName TElCertificateRevocationList$Issuer$public$getter$348()
	{
		TElRelativeDistinguishedName result;
		result = FIssuer;
		return result;
	}
	
	public final java.util.Date TElCertificateRevocationList$ThisUpdate$public$getter$351()
	{
		java.util.Date result;
		result = FThisUpdate;
		return result;
	}
	
	/**
	 * Changing the dates affects only what SaveCertList writes; SaveToBuffer still returns the
	 * loaded bytes.
	 */
	public final void TElCertificateRevocationList$ThisUpdate$public$setter$352(java.util.Date Value)
	{
		FThisUpdate = Value;
	}
	
	public final java.util.Date TElCertificateRevocationList$NextUpdate$public$getter$355()
	{
		java.util.Date result;
		result = FNextUpdate;
		return result;
	}
	
	public final void TElCertificateRevocationList$NextUpdate$public$setter$356(java.util.Date Value)
	{
		FNextUpdate = Value;
	}
	
	public final TElAlgorithmIdentifier TElCertificateRevocationList$SignatureAlgorithmIdentifier$public$getter$361()
	{
		TElAlgorithmIdentifier result;
		result = FSignatureAlgorithm;
		return result;
	}
	
	/**
	 * Returns the stored array itself, so changes a caller makes to it alter FSignature.
	 */
	public final byte[] TElCertificateRevocationList$Signature$public$getter$364()
	{
		byte[] result;
		result = new byte[0];
		result = FSignature;
		return result;
	}
	
	/**
	 * Likewise returns FTBS itself, the array Validate verifies over.
	 */
	public final byte[] TElCertificateRevocationList$TBS$public$getter$367()
	{
		byte[] result;
		result = new byte[0];
		result = FTBS;
		return result;
	}
	
	public final TElCRLExtensions TElCertificateRevocationList$Extensions$public$getter$374()
	{
		TElCRLExtensions result;
		result = FExtensions;
		return result;
	}
	
	/**
	 * Location is not read from the encoding; only the setters and Assign change it.
	 */
	public final String GetLocation()
	{
		String result;
		result = "";
		result = FLocation;
		return result;
	}
	
	public final void SetLocation(String Value)
	{
		FLocation = Value;
	}
	
	public final TElRelativeDistinguishedName GetIssuer()
	{
		TElRelativeDistinguishedName result;
		result = FIssuer;
		return result;
	}
	
	public final java.util.Date GetThisUpdate()
	{
		java.util.Date result;
		result = FThisUpdate;
		return result;
	}
	
	public final void SetThisUpdate(java.util.Date Value)
	{
		FThisUpdate = Value;
	}
	
	public final java.util.Date GetNextUpdate()
	{
		java.util.Date result;
		result = FNextUpdate;
		return result;
	}
	
	public final void SetNextUpdate(java.util.Date Value)
	{
		FNextUpdate = Value;
	}
	
	public final TElCRLExtensions GetExtensions()
	{
		TElCRLExtensions result;
		result = FExtensions;
		return result;
	}
	
	public final byte[] GetSignature()
	{
		byte[] result;
		result = new byte[0];
		result = FSignature;
		return result;
	}
	
	public final byte[] GetTBS()
	{
		byte[] result;
		result = new byte[0];
		result = FTBS;
		return result;
	}
	
	public final TElAlgorithmIdentifier GetSignatureAlgorithmIdentifier()
	{
		TElAlgorithmIdentifier result;
		result = FSignatureAlgorithm;
		return result;
	}
	
	/**
	 * Runs the empty helper once, when the class is initialised.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The unchecked cast to a type variable is erased, so a checked exception passes through
		// without a throws clause; the RuntimeException return type lets callers write throw
		// rethrow(e).
		throw (T) thrown;
	}
}
