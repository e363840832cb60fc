/*
 * Holds the extensions attached to one CRL entry. Reason code, hold instruction code, invalidity
 * date and certificate issuer each have a dedicated object, and any other OID is stored as a
 * generic extension in FOtherExtensions. LoadFromTag walks a DER SEQUENCE of extensions and hands
 * each OID, critical flag and value to AddExtension, which sets the matching bit in FIncluded.
 * SaveToTag writes back only the dedicated extensions whose bit is set, followed by all the
 * generic ones.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElCRLEntryExtensions extends TObject
{
	TElReasonCodeCRLExtension FReasonCode;
	TElHoldInstructionCodeCRLExtension FHoldInstructionCode;
	TElInvalidityDateCRLExtension FInvalidityDate;
	TElCertificateIssuerCRLExtension FCertificateIssuer;
	ArrayList FOtherExtensions;
	/**
	 * Bitmask of the dedicated extensions present: 1 is reason code, 2 is hold instruction, 4 is
	 * invalidity date and 8 is certificate issuer.
	 */
	int FIncluded = 0;
	public TElCRLEntryExtensions()
	{
		FOtherExtensions = new ArrayList();
		FReasonCode = new TElReasonCodeCRLExtension();
		FHoldInstructionCode = new TElHoldInstructionCodeCRLExtension();
		FInvalidityDate = new TElInvalidityDateCRLExtension();
		FCertificateIssuer = new TElCertificateIssuerCRLExtension();
	}
	final void ClearList()
	{
		FOtherExtensions.clear();
	}
	
	final int LoadFromTag(TElASN1ConstrainedTag Tag)
	{
		int result = 0;
		byte[] ExtOID = new byte[0];
		TElASN1ConstrainedTag CTag;
		int i = 0;
		int Index = 0;
		boolean ExtCritical = false;
		// 8705 is returned for a non-SEQUENCE outer tag or at the first malformed child.
		// Extensions added before that point stay in place.
		result = 8705;
		if ((Tag.TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 48)
		{
			{
				int stop = Tag.SBASN1Tree$$157GetCount$public() - 1;
				if (stop >= i)
					do
					{
						Index = 1;
						if (!Tag.GetField(i).SBASN1Tree$$32GetConstrained$public() || (Tag.GetField(i).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 48)
							return result;
						CTag = (TElASN1ConstrainedTag)(Tag.GetField(i));
						// Each child must be a constructed SEQUENCE of at least two fields,
						// starting with a primitive OID (tag 6).
						if (
						(CTag.SBASN1Tree$$157GetCount$public() < 2) || (CTag.GetField(0).SBASN1Tree$$32GetConstrained$public()) || 
						(CTag.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 6
						)
							return result;
						ExtOID = ((TElASN1SimpleTag)(CTag.GetField(0))).SBASN1Tree$$101GetContent$public();
						// Only a three-field child is read as OID, BOOLEAN and OCTET STRING. With
						// two fields, or with four or more, the critical flag is false and the
						// value is read from field 1.
						if (CTag.SBASN1Tree$$157GetCount$public() != 3)
							ExtCritical = false;
						else
						{
							if (CTag.GetField(1).SBASN1Tree$$32GetConstrained$public() || (CTag.GetField(1).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 1)
								return result;
							byte[] criticalContent = ((TElASN1SimpleTag)(CTag.GetField(1))).SBASN1Tree$$101GetContent$public();
							// An empty BOOLEAN or a first byte of zero means not critical. Any
							// other first byte, such as 0xFF, means critical.
							if (((criticalContent != null ? criticalContent.length : 0) == 0) || (((TElASN1SimpleTag)(CTag.GetField(1))).SBASN1Tree$$101GetContent$public()[0] & 0xFF) == 0)
								ExtCritical = false;
							else
								ExtCritical = true;
							Index = 2;
                        }
						if (CTag.GetField(Index).SBASN1Tree$$32GetConstrained$public() || (CTag.GetField(Index).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 4)
							return result;
						this.AddExtension(ExtOID, ExtCritical, ((TElASN1SimpleTag)(CTag.GetField(Index))).SBASN1Tree$$101GetContent$public());
					}
					while (stop > i++);
            }
			result = 0;
        }
        return result;
	}
	
	final void SaveToTag(TElASN1ConstrainedTag Tag)
	{
		int i = 0;
		TElASN1ConstrainedTag TagSeq = null;
		// Existing children of Tag are kept. New SEQUENCE children are appended in a fixed order:
		// reason code, hold instruction, invalidity date, certificate issuer, then the other
		// extensions by index.
		Tag.TElASN1CustomTag$TagId$public$setter$21((byte)48);
		if ((FIncluded & 1) == 1)
		{
			TagSeq = (TElASN1ConstrainedTag)(Tag.GetField(Tag.AddField(true)));
			FReasonCode.SaveToTag(TagSeq);
        }
		if ((FIncluded & 2) == 2)
		{
			TagSeq = (TElASN1ConstrainedTag)(Tag.GetField(Tag.AddField(true)));
			FHoldInstructionCode.SaveToTag(TagSeq);
        }
		if ((FIncluded & 4) == 4)
		{
			TagSeq = (TElASN1ConstrainedTag)(Tag.GetField(Tag.AddField(true)));
			FInvalidityDate.SaveToTag(TagSeq);
        }
		if ((FIncluded & 8) == 8)
		{
			TagSeq = (TElASN1ConstrainedTag)(Tag.GetField(Tag.AddField(true)));
			FCertificateIssuer.SaveToTag(TagSeq);
        }
		{
			int stop = this.GetOtherCount() - 1;
			if (stop >= i)
				do
				{
					TagSeq = (TElASN1ConstrainedTag)(Tag.GetField(Tag.AddField(true)));
					this.GetOtherExtension(i).SaveToTag(TagSeq);
				}
				while (stop > i++);
        }
	}
	
	/**
	 * The reason code, hold instruction and certificate issuer objects are freed and replaced with
	 * fresh ones, while the invalidity date object is reused as is. Every other OID adds a new
	 * generic extension, so a repeated unknown OID is stored twice. The OID and value are cloned
	 * before being set, and the result is always 0.
	 */
	final int AddExtension(byte[] OID, boolean Critical, byte[] Value)
	{
		int result = 0;
		TElCustomExtension Extn;
		if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBCRL.SB_OID_EXT_REASONCODE)))
		{
			FReasonCode.Free();
			FReasonCode = new TElReasonCodeCRLExtension();
			FIncluded = (int)(FIncluded | 1);
			Extn = FReasonCode;
        }
		else
			if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBCRL.SB_OID_EXT_HOLDINSTRUCTIONCODE)))
			{
				FHoldInstructionCode.Free();
				FHoldInstructionCode = new TElHoldInstructionCodeCRLExtension();
				FIncluded = (int)(FIncluded | 2);
				Extn = FHoldInstructionCode;
            }
			else
				if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBCRL.SB_OID_EXT_INVALIDITYDATE)))
				{
					FIncluded = (int)(FIncluded | 4);
					Extn = FInvalidityDate;
                }
				else
					if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBCRL.SB_OID_EXT_CERTIFICATEISSUER)))
					{
						FCertificateIssuer.Free();
						FCertificateIssuer = new TElCertificateIssuerCRLExtension();
						FIncluded = (int)(FIncluded | 8);
						Extn = FCertificateIssuer;
                    }
					else
					{
						Extn = new TElCustomExtension();
						FOtherExtensions.Add(Extn);
                    }
		Extn.SetOID(SBUtils.CloneBuffer(OID));
		Extn.SetCritical(Critical);
		Extn.SetValue(SBUtils.CloneBuffer(Value));
		result = 0;
        return result;
	}
	
	public final int GetOtherCount()
	{
        return FOtherExtensions.GetCount();
	}
	/**
	 * Growing appends empty generic extensions. Shrinking passes start Value and the surplus count
	 * to removeRange.
	 */
	public final void SetOtherCount(int Value)
	{
		while (FOtherExtensions.GetCount() < Value)
			FOtherExtensions.Add(new TElCustomExtension());
		if (FOtherExtensions.GetCount() > Value)
		{
			FOtherExtensions.removeRange(Value, FOtherExtensions.GetCount() - Value);
        }
	}
	
	public final TElCustomExtension GetOtherExtension(int Index)
	{
        return (TElCustomExtension)FOtherExtensions.GetElementByIndex(Index);
	}
	
	public void Destroy()
	{
		ClearList();
		super.Destroy();
	}
	
	public final TElReasonCodeCRLExtension TElCRLEntryExtensions$ReasonCode$public$getter$254()
	{
        return FReasonCode;
	}

    /**
     * Returns the live object. AddExtension replaces the reason code, hold instruction and
     * certificate issuer objects, so fetch them again after loading instead of keeping an earlier
     * reference.
     */
    public final TElReasonCodeCRLExtension GetReasonCode()
	{
        return TElCRLEntryExtensions$ReasonCode$public$getter$254();
	}
	public final TElHoldInstructionCodeCRLExtension TElCRLEntryExtensions$HoldInstructionCode$public$getter$257()
	{
        return FHoldInstructionCode;
	}

    public final TElHoldInstructionCodeCRLExtension GetHoldInstructionCode()
	{
        return TElCRLEntryExtensions$HoldInstructionCode$public$getter$257();
	}
	public final TElInvalidityDateCRLExtension TElCRLEntryExtensions$InvalidityDate$public$getter$260()
	{
        return FInvalidityDate;
	}

    public final TElInvalidityDateCRLExtension GetInvalidityDate()
	{
        return TElCRLEntryExtensions$InvalidityDate$public$getter$260();
	}
	public final TElCertificateIssuerCRLExtension TElCRLEntryExtensions$CertificateIssuer$public$getter$263()
	{
        return FCertificateIssuer;
	}

    public final TElCertificateIssuerCRLExtension GetCertificateIssuer()
	{
        return TElCRLEntryExtensions$CertificateIssuer$public$getter$263();
	}
	public final int TElCRLEntryExtensions$Included$public$getter$270()
	{
        return FIncluded;
	}
	public final void TElCRLEntryExtensions$Included$public$setter$271(int value)
	{
		FIncluded = value;
	}

    public final int GetIncluded()
	{
        return this.TElCRLEntryExtensions$Included$public$getter$270();
	}

    /**
     * The mask decides what SaveToTag writes. Setting a bit includes that dedicated extension
     * whatever its content.
     */
    public final void SetIncluded(int Value)
	{
        this.TElCRLEntryExtensions$Included$public$setter$271(Value);
	}
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
