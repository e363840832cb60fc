/*
 * Converts an issuing distribution point CRL extension between its encoded value and its fields.
 * SetValue parses a SEQUENCE whose optional members are context tags [0] to [5] in fixed order,
 * moving CurrIndex past each member it recognizes. GetValue rebuilds the SEQUENCE in the same
 * order. It writes the distribution point only when it has names, the four booleans only when
 * true, and the reason bit string only when FReasonFlagsIncluded is set. Reason flags are kept in
 * an internal bit layout, and both methods translate between it and the bits of the encoded bit
 * string.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

/**
 * <p>Issuing distribution point CRL extension. </p>
 */
public class TElIssuingDistributionPointCRLExtension extends TElCustomExtension
{
	
	/**
	 * Owned by this object: Destroy frees it, and the getters return this same instance, so
	 * callers fill it in place for GetValue to encode.
	 */
	protected TElGeneralNames FDistributionPoint = new TElGeneralNames();
	
	/**
	 * Internal layout: wire bits 0x80 to 0x400 keep their values, while wire bits 0x40 down to
	 * 0x02 map to internal 0x02 up to 0x40 in reverse order; SetValue and GetValue perform the
	 * translation.
	 */
	protected int FReasonFlags ;
	
	protected boolean FOnlyContainsUserCerts ;
	
	protected boolean FOnlyContainsCACerts ;
	
	protected boolean FOnlyContainsAttributeCerts ;
	
	protected boolean FIndirectCRL ;
	
	/**
	 * Decides whether GetValue writes the [3] reason bit string; SetValue sets it whenever a [3]
	 * member is present, even one with empty content.
	 */
	protected boolean FReasonFlagsIncluded =false ;
	
	/**
	 * The distribution point object is cleared rather than replaced, so references obtained from
	 * its getters stay valid.
	 */
	protected void Clear() 
	{
		FDistributionPoint.Clear();
		FReasonFlags = 0;
		FOnlyContainsUserCerts = false;
		FOnlyContainsCACerts = false;
		FOnlyContainsAttributeCerts = false;
		FIndirectCRL = false;
		FReasonFlagsIncluded = false;
	}
	
	public byte[] GetOID() 
	{
		byte[] result = new byte[0];
		result = TBufferTypeConst.assign(SBCRL.SB_OID_EXT_ISSUINGDISTRIBUTIONPOINT);
		return result;
	}
	
	/**
	 * Empty: GetOID always returns the fixed OID, so a value passed here has no effect.
	 */
	public void SetOID(byte[] Value) 
	{}
	
	public void SetValue(byte[] Value) 
	{
		byte[] content = new byte[0];
		int B2 = 0;
		int CurrIndex = 0;
		int Reasons = 0;
		TElASN1ConstrainedTag Tag = null;
		TElASN1ConstrainedTag Root = null;
		TElASN1ConstrainedTag CTag = null;
		
		super.SetValue(Value);
		Tag = new TElASN1ConstrainedTag();
		try
		{
			// Input that fails to load, is empty, or whose first element is not constructed is
			// ignored without raising an error.
			if (Tag.LoadFromBuffer(Value) && Tag.SBASN1Tree$$157GetCount$public() >= 1 && Tag.GetField(0).SBASN1Tree$$32GetConstrained$public())
			{
				Root = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag.GetField(0));
				// Members are matched only at CurrIndex in the order [0] to [5], so one out of
				// order hides those after it. For a SEQUENCE holding [2] then [1], [2] is read at
				// index 0, and [1] at index 1 matches none of [3], [4] or [5] and is skipped.
				CurrIndex = 0;
				if (Root.SBASN1Tree$$157GetCount$public() > CurrIndex && Root.GetField(CurrIndex).CheckType((byte)(byte)0xA0, true))
				{
					CTag = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Root.GetField(CurrIndex));
					// Only a first inner element tagged [0] (constructed) is loaded as general
					// names; any other form leaves the distribution point unchanged but still
					// advances CurrIndex.
					if (CTag.SBASN1Tree$$157GetCount$public() > 0 && CTag.GetField(0).CheckType((byte)(byte)0xA0, true))
						FDistributionPoint.LoadFromTag((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)CTag.GetField(0)), false);
					CurrIndex = CurrIndex + 1;
				}
				if (Root.SBASN1Tree$$157GetCount$public() > CurrIndex && Root.GetField(CurrIndex).CheckType((byte)(byte)0x81, false))
				{
					FOnlyContainsUserCerts = SBASN1Tree.ASN1ReadBoolean((TElASN1SimpleTag)((TElASN1SimpleTag)Root.GetField(CurrIndex)));
					CurrIndex = CurrIndex + 1;
				}
				if (Root.SBASN1Tree$$157GetCount$public() > CurrIndex && Root.GetField(CurrIndex).CheckType((byte)(byte)0x82, false))
				{
					FOnlyContainsCACerts = SBASN1Tree.ASN1ReadBoolean((TElASN1SimpleTag)((TElASN1SimpleTag)Root.GetField(CurrIndex)));
					CurrIndex = CurrIndex + 1;
				}
				if (Root.SBASN1Tree$$157GetCount$public() > CurrIndex && Root.GetField(CurrIndex).CheckType((byte)(byte)0x83, false))
				{
					FReasonFlagsIncluded = true;
					// content[0] is the unused-bits byte of the bit string, so flag bytes start at
					// index 1.
					content = ((TElASN1SimpleTag)Root.GetField(CurrIndex)).SBASN1Tree$$101GetContent$public();
					// Content of exactly two bytes gives one flag byte. Three or more take
					// content[1] as the low byte and content[2] as the high byte, and anything
					// shorter gives no flags. For example, {0x00, 0x80, 0x01} gives B2 = 0x0180.
					if (((content != null) ? content.length : 0) <= 2)
					{
						if (((content != null) ? content.length : 0) != 2)
							B2 = 0;
						else B2 = (int)content[1] & (int)0xFF;
					}
					else B2 = ((int)(((int)content[2] & (int)0xFF) << 8) | ((int)content[1] & (int)0xFF)) & 0xffff;
					// Translates wire bits into the internal layout: {0x00, 0x40} gives B2 = 0x40
					// and Reasons = 0x02, while B2 = 0x0180 stays 0x0180.
					Reasons = 0;
					if ((B2 & 0x400) == 1024) Reasons = (Reasons | (int)(long)0x400) & 0xffff;
					if ((B2 & 0x200) == 512) Reasons = (Reasons | (int)(long)0x200) & 0xffff;
					if ((B2 & 0x100) == 256) Reasons = (Reasons | (int)(long)0x100) & 0xffff;
					if ((B2 & 0x80) == 128) Reasons = Reasons | 0x80;
					if ((B2 & 0x40) == 64) Reasons = (Reasons | (int)(long)2) & 0xffff;
					if ((B2 & 0x20) == 32) Reasons = (Reasons | (int)(long)4) & 0xffff;
					if ((B2 & 0x10) == 16) Reasons = (Reasons | (int)(long)8) & 0xffff;
					if ((B2 & 0x8) == 8) Reasons = (Reasons | (int)(long)0x10) & 0xffff;
					if ((B2 & 0x4) == 4) Reasons = (Reasons | (int)(long)0x20) & 0xffff;
					if ((B2 & 0x2) == 2) Reasons = (Reasons | (int)(long)0x40) & 0xffff;
					FReasonFlags = Reasons;
					CurrIndex = CurrIndex + 1;
				}
				if (Root.SBASN1Tree$$157GetCount$public() > CurrIndex && Root.GetField(CurrIndex).CheckType((byte)(byte)0x84, false))
				{
					FIndirectCRL = SBASN1Tree.ASN1ReadBoolean((TElASN1SimpleTag)((TElASN1SimpleTag)Root.GetField(CurrIndex)));
					CurrIndex = CurrIndex + 1;
				}
				// Last optional member, so CurrIndex is not advanced; any elements after it are
				// ignored.
				if (Root.SBASN1Tree$$157GetCount$public() > CurrIndex && Root.GetField(CurrIndex).CheckType((byte)(byte)0x85, false))
					FOnlyContainsAttributeCerts = SBASN1Tree.ASN1ReadBoolean((TElASN1SimpleTag)((TElASN1SimpleTag)Root.GetField(CurrIndex)));
			}
		}
		finally
		{
			// The parsed tree is freed whether or not parsing matched anything.
			Tag.Free();
		}
	}
	
	public byte[] GetValue() 
	{
		byte[] result = new byte[0];
		int Size = 0;
		int B1 = 0;
		TElASN1ConstrainedTag Tag = null;
		TElASN1ConstrainedTag CTag = null;
		byte[] Tmp = new byte[0];
		TElASN1SimpleTag STag = null;
		Tag = new TElASN1ConstrainedTag();
		try
		{
			// 48 (0x30) is the SEQUENCE tag that wraps all members.
			Tag.TElASN1CustomTag$TagId$public$setter$21((byte)(byte)48);
			if (FDistributionPoint.GetCount() > 0)
			{
				// Builds [0] holding an inner [0] with the general names, the same nesting
				// SetValue reads back.
				CTag = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag.GetField(Tag.AddField(true)));
				CTag.TElASN1CustomTag$TagId$public$setter$21((byte)(byte)0xA0);
				CTag = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)CTag.GetField(CTag.AddField(true)));
				FDistributionPoint.SaveToTag(CTag);
				// Set after SaveToTag so the inner tag ends with id 0xA0 whatever id SaveToTag
				// gave it.
				CTag.TElASN1CustomTag$TagId$public$setter$21((byte)(byte)0xA0);
			}
			// Booleans that are false are omitted; when reading, SetValue assigns a boolean field
			// only if its member is present.
			if (FOnlyContainsUserCerts)
			{
				STag = (TElASN1SimpleTag)((TElASN1SimpleTag)Tag.GetField(Tag.AddField(false)));
				SBASN1Tree.ASN1WriteBoolean(STag, true);
				STag.TElASN1CustomTag$TagId$public$setter$21((byte)(byte)0x81);
			}
			if (FOnlyContainsCACerts)
			{
				STag = (TElASN1SimpleTag)((TElASN1SimpleTag)Tag.GetField(Tag.AddField(false)));
				SBASN1Tree.ASN1WriteBoolean(STag, true);
				STag.TElASN1CustomTag$TagId$public$setter$21((byte)(byte)0x82);
			}
			if (FReasonFlagsIncluded)
			{
				STag = (TElASN1SimpleTag)((TElASN1SimpleTag)Tag.GetField(Tag.AddField(false)));
				B1 = 0;
				// Inverse of the translation in SetValue: internal 0x02 becomes wire 0x40 and
				// internal 0x40 becomes wire 0x02, while 0x80 and above pass unchanged.
				if ((FReasonFlags & 0x400) == 1024) B1 = (B1 | (int)(long)0x400) & 0xffff;
				if ((FReasonFlags & 0x200) == 512) B1 = (B1 | (int)(long)0x200) & 0xffff;
				if ((FReasonFlags & 0x100) == 256) B1 = (B1 | (int)(long)0x100) & 0xffff;
				if ((FReasonFlags & 0x80) == 128) B1 |= 0x80 ;
				if ((FReasonFlags & 1) == 1) B1 = (B1 | (int)(long)1) & 0xffff;
				if ((FReasonFlags & 2) == 2) B1 = (B1 | (int)(long)0x40) & 0xffff;
				if ((FReasonFlags & 4) == 4) B1 = (B1 | (int)(long)0x20) & 0xffff;
				if ((FReasonFlags & 8) == 8) B1 = (B1 | (int)(long)0x10) & 0xffff;
				if ((FReasonFlags & 0x10) == 16) B1 = (B1 | (int)(long)0x8) & 0xffff;
				if ((FReasonFlags & 0x20) == 32) B1 = (B1 | (int)(long)0x4) & 0xffff;
				if ((FReasonFlags & 0x40) == 64) B1 = (B1 | (int)(long)0x2) & 0xffff;
				// Up to 255 the bits go in one byte, otherwise in two bytes with the low byte
				// first, as SetValue reads them. For example, 0x60 gives one byte and 0x180 gives
				// 0x80 0x01.
				if (B1 <= 255) Tmp = SBASN1.WriteBitString(SBUtils.GetByteArrayFromByte((byte)((int)B1 & (int)0xFF)));
				else Tmp = SBASN1.WriteBitString(new byte[] { (byte)((int)B1 & (int)0xFF), (byte)((int)B1 >>> 8) });
				// Replaces the universal bit string tag of the built encoding with context tag
				// [3]. With header writing turned off, these bytes, tag and length included,
				// become the element as written.
				Tmp[0] = (byte)(byte)0x83;
				STag.TElASN1CustomTag$WriteHeader$public$setter$29(false);
				STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(Tmp));
			}
			if (FIndirectCRL)
			{
				STag = (TElASN1SimpleTag)((TElASN1SimpleTag)Tag.GetField(Tag.AddField(false)));
				SBASN1Tree.ASN1WriteBoolean(STag, true);
				STag.TElASN1CustomTag$TagId$public$setter$21((byte)(byte)0x84);
			}
			if (FOnlyContainsAttributeCerts)
			{
				STag = (TElASN1SimpleTag)((TElASN1SimpleTag)Tag.GetField(Tag.AddField(false)));
				SBASN1Tree.ASN1WriteBoolean(STag, true);
				STag.TElASN1CustomTag$TagId$public$setter$21((byte)(byte)0x85);
			}
			Size = 0;
			{
				// Called first with an empty buffer and Size 0 to obtain Size, then again after
				// the buffer is resized to Size; the last resize trims the result to the Size
				// reported by the second call.
				byte[][] tempRef_result= new byte[][]{ result };
				int[] tempRef_Size= new int[]{ Size };
				Tag.SaveToBuffer(tempRef_result, tempRef_Size);
				result= tempRef_result[0];
				Size= tempRef_Size[0];
			}
			result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[Size], false, true);
			{
				byte[][] tempRef2_result= new byte[][]{ result };
				int[] tempRef2_Size= new int[]{ Size };
				Tag.SaveToBuffer(tempRef2_result, tempRef2_Size);
				result= tempRef2_result[0];
				Size= tempRef2_Size[0];
			}
			result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[Size], false, true);
		}
		finally
		{
			{
				// FreeAndNil takes its argument by reference through the one-element array, so Tag
				// is read back afterward.
				Object[] tempVar3 = new Object[]{ Tag };
				SBUtils.FreeAndNil(tempVar3);
				Tag = (TElASN1ConstrainedTag)tempVar3[0];
			}
		}
		return result;
	}
	
	public void Destroy() 
	{
		// Frees the owned general names before the base class teardown; references obtained from
		// the getters must not be used after this.
		FDistributionPoint.Free();
		super.Destroy();
	}
	
	/**
	 * <p>Issuing distribution point extension's distribution point info. </p>
	 */
	public final TElGeneralNames TElIssuingDistributionPointCRLExtension$DistributionPoint$public$getter$160() 
	{
		// Returns the live field, not a copy; there is no setter, so changes are made through this
		// instance.
		TElGeneralNames result = FDistributionPoint;
		return result;
	}
	
	/**
	 * <p>Issuing distribution point extension's reason flags. </p>
	 */
	public final int TElIssuingDistributionPointCRLExtension$OnlySomeReasons$public$getter$163() 
	{
		// The value is in the internal layout described on FReasonFlags, not the wire bit order.
		int result = FReasonFlags;
		return result;
	}
	
	/**
	 * <p>Issuing distribution point extension's reason flags. </p>
	 */
	public final void TElIssuingDistributionPointCRLExtension$OnlySomeReasons$public$setter$164(int newValue) 
	{
		FReasonFlags = newValue;
	}
	
	/**
	 * <p>If TRUE, the CRL will contain only certificates issued to end entities. </p>
	 */
	public final boolean TElIssuingDistributionPointCRLExtension$OnlyContainsUserCerts$public$getter$167() 
	{
		boolean result = FOnlyContainsUserCerts;
		return result;
	}
	
	/**
	 * <p>If TRUE, the CRL will contain only certificates issued to end entities. </p>
	 */
	public final void TElIssuingDistributionPointCRLExtension$OnlyContainsUserCerts$public$setter$168(boolean newValue) 
	{
		FOnlyContainsUserCerts = newValue;
	}
	
	/**
	 * <p>If TRUE, the CRL will contain only certificates issued to the CAs. </p>
	 */
	public final boolean TElIssuingDistributionPointCRLExtension$OnlyContainsCACerts$public$getter$171() 
	{
		boolean result = FOnlyContainsCACerts;
		return result;
	}
	
	/**
	 * <p>If TRUE, the CRL will contain only certificates issued to the CAs. </p>
	 */
	public final void TElIssuingDistributionPointCRLExtension$OnlyContainsCACerts$public$setter$172(boolean newValue) 
	{
		FOnlyContainsCACerts = newValue;
	}
	
	/**
	 * <p>If TRUE, the CRL will contain only revoked attribute certificates. </p>
	 */
	public final boolean TElIssuingDistributionPointCRLExtension$OnlyContainsAttributeCerts$public$getter$175() 
	{
		boolean result = FOnlyContainsAttributeCerts;
		return result;
	}
	
	/**
	 * <p>If TRUE, the CRL will contain only revoked attribute certificates. </p>
	 */
	public final void TElIssuingDistributionPointCRLExtension$OnlyContainsAttributeCerts$public$setter$176(boolean newValue) 
	{
		FOnlyContainsAttributeCerts = newValue;
	}
	
	/**
	 * <p>If TRUE, the CRL is an indirect CRL. </p>
	 */
	public final boolean TElIssuingDistributionPointCRLExtension$IndirectCRL$public$getter$179() 
	{
		boolean result = FIndirectCRL;
		return result;
	}
	
	/**
	 * <p>If TRUE, the CRL is an indirect CRL. </p>
	 */
	public final void TElIssuingDistributionPointCRLExtension$IndirectCRL$public$setter$180(boolean newValue) 
	{
		FIndirectCRL = newValue;
	}
	
	/**
	  * <p>Having its value set to TRUE indicates that the extension has the ReasonFlags set
	  * to use by the CRL distributor.  By default, this flag is FALSE and revocation
	  * reason is not valid for this extension. </p>
	 */
	public final boolean TElIssuingDistributionPointCRLExtension$ReasonFlagsIncluded$public$getter$183() 
	{
		boolean result = FReasonFlagsIncluded;
		return result;
	}
	
	/**
	  * <p>Having its value set to TRUE indicates that the extension has the ReasonFlags set
	  * to use by the CRL distributor.  By default, this flag is FALSE and revocation
	  * reason is not valid for this extension. </p>
	 */
	public final void TElIssuingDistributionPointCRLExtension$ReasonFlagsIncluded$public$setter$184(boolean newValue) 
	{
		FReasonFlagsIncluded = newValue;
	}
	
	public final TElGeneralNames GetDistributionPoint() 
	{
		TElGeneralNames result = FDistributionPoint;
		return result;
	}
	
	public final int GetOnlySomeReasons() 
	{
		int result = FReasonFlags;
		return result;
	}
	
	public final void SetOnlySomeReasons(int Value) 
	{
		// Setting flags does not by itself make GetValue write them; FReasonFlagsIncluded must
		// also be true.
		FReasonFlags = Value;
	}
	
	public final boolean GetOnlyContainsUserCerts() 
	{
		boolean result = FOnlyContainsUserCerts;
		return result;
	}
	
	public final void SetOnlyContainsUserCerts(boolean Value) 
	{
		FOnlyContainsUserCerts = Value;
	}
	
	public final boolean GetOnlyContainsCACerts() 
	{
		boolean result = FOnlyContainsCACerts;
		return result;
	}
	
	public final void SetOnlyContainsCACerts(boolean Value) 
	{
		FOnlyContainsCACerts = Value;
	}
	
	public final boolean GetOnlyContainsAttributeCerts() 
	{
		boolean result = FOnlyContainsAttributeCerts;
		return result;
	}
	
	public final void SetOnlyContainsAttributeCerts(boolean Value) 
	{
		FOnlyContainsAttributeCerts = Value;
	}
	
	public final boolean GetIndirectCRL() 
	{
		boolean result = FIndirectCRL;
		return result;
	}
	
	public final void SetIndirectCRL(boolean Value) 
	{
		FIndirectCRL = Value;
	}
	
	public final boolean GetReasonFlagsIncluded() 
	{
		boolean result = FReasonFlagsIncluded;
		return result;
	}
	
	public final void SetReasonFlagsIncluded(boolean Value) 
	{
		FReasonFlagsIncluded = Value;
	}
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	static public void fpc_init_typed_consts_helper() 
	{
	}
}
