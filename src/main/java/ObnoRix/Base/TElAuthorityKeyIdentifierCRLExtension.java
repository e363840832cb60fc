/*
 * Holds the fields of an authority key identifier extension as used in CRLs and converts them to
 * and from DER. SetValue parses a buffer that must hold one SEQUENCE, whose optional elements are
 * tried in a fixed order: key identifier [0], issuer names [1], serial [2]. GetValue rebuilds that
 * SEQUENCE from the fields each time it is called. FSaveIssuer decides whether the [1] element is
 * written; parsing an issuer sets it, and Clear or the IssuerSet setters can change it. The
 * getters hand back the stored arrays themselves.
 */
package ObnoRix.Base;

public class TElAuthorityKeyIdentifierCRLExtension extends TElCustomExtension
{
	byte[] FKeyIdentifier;
	TElGeneralNames FAuthorityCertIssuer;
	byte[] FAuthorityCertSerial;
	/**
	 * When true, GetValue writes the [1] issuer element, whether or not any names are held.
	 */
	boolean FSaveIssuer;

	public TElAuthorityKeyIdentifierCRLExtension()
	{
		super();
		FAuthorityCertIssuer = new TElGeneralNames();
		// Starts with the issuer left out of the encoding until names are parsed or the flag is
		// set.
		TElAuthorityKeyIdentifierCRLExtension$IssuerSet$public$setter$23(false);
	}

	@Override
	public void Destroy()
	{
		// The names object is created by this instance, so it is released here before the base
		// teardown.
		FAuthorityCertIssuer.Free();
		super.Destroy();
	}

	@Override
	protected void Clear()
	{
		FKeyIdentifier = new byte[0];
		FAuthorityCertSerial = new byte[0];
		FAuthorityCertIssuer.Clear();
		// Emptying the names alone would still leave an empty [1] in GetValue output, so the flag
		// is reset too.
		TElAuthorityKeyIdentifierCRLExtension$IssuerSet$public$setter$23(false);
	}

	@Override
	public byte[] GetOID()
	{
		byte[] result;
		result = new byte[0];
		result = TBufferTypeConst.assign(SBCRL.SB_OID_EXT_AUTHORITYKEYIDENTIFIER);
		return result;
	}

	@Override
	public void SetOID(byte[]Value)
	{

	}

	@Override
	public void SetValue(byte[]Value)
	{
		TElASN1ConstrainedTag Tag;
		TElASN1ConstrainedTag SeqTag;
		int CurrTagIndex;

		// The base call runs before parsing, so it sees Value even when the checks below reject
		// it.
		super.SetValue(Value);
		Tag = new TElASN1ConstrainedTag();
		try 
		{
			// Exactly one top-level element, a constructed SEQUENCE, is accepted; anything else
			// raises.
			if (!Tag.LoadFromBuffer(Value))
			{
				RaiseInvalidExtensionError();
			}
			else
				if (Tag.SBASN1Tree$$157GetCount$public() !=1||!Tag.GetField(0).CheckType((byte)(0x20|0x10),true))
			{
					RaiseInvalidExtensionError();
			}
			else
			{
				SeqTag = (TElASN1ConstrainedTag)Tag.GetField(0);
				// The index moves only past elements that matched, so each optional element is
				// tried at the next free position. For example, a SEQUENCE holding only a [2]
				// serial fails the [0] and [1] checks at index 0 and the serial is read from index
				// 0. Fields missing from the input keep the values they held before.
				CurrTagIndex = 0;
				if (SeqTag.SBASN1Tree$$157GetCount$public()>CurrTagIndex&&SeqTag.GetField(CurrTagIndex).CheckType((byte)0x80,false))
				{
					FKeyIdentifier = ((TElASN1SimpleTag)SeqTag.GetField(CurrTagIndex)).SBASN1Tree$$101GetContent$public();
					CurrTagIndex++;
				}
				if (SeqTag.SBASN1Tree$$157GetCount$public()>CurrTagIndex&&SeqTag.GetField(CurrTagIndex).CheckType((byte)0xA1,true))
				{
					// Loading issuer names sets IssuerSet, so GetValue writes them again.
					FAuthorityCertIssuer.LoadFromTag((TElASN1ConstrainedTag)SeqTag.GetField(CurrTagIndex),true);
					TElAuthorityKeyIdentifierCRLExtension$IssuerSet$public$setter$23(true);
					CurrTagIndex++;
				}
				if (SeqTag.SBASN1Tree$$157GetCount$public()>CurrTagIndex&&SeqTag.GetField(CurrTagIndex).CheckType((byte)0x82,false))
				{
					FAuthorityCertSerial = ((TElASN1SimpleTag)SeqTag.GetField(CurrTagIndex)).SBASN1Tree$$101GetContent$public();
				}
			}
		}
		finally
		{
			// The parsed tree is released whether parsing succeeded or raised.
			SBUtils.FreeAndNil(new Object[]{Tag});
		}
	}

	@Override
	public byte[] GetValue()
	{
		byte[] result;
		TElASN1ConstrainedTag Tag; 
		TElASN1SimpleTag STag;
		TElASN1ConstrainedTag CTag;
		int Size;

		result = new byte[0];
		Tag = new TElASN1ConstrainedTag();
		// Outer SEQUENCE; the children below are added in the same order SetValue reads them.
		Tag.TElASN1CustomTag$TagId$public$setter$21((byte)(0x20|0x10));
		if ((FKeyIdentifier!=null?FKeyIdentifier.length:0)>0)
		{
			// The key identifier becomes a primitive [0] only when it holds at least one byte.
			STag = (TElASN1SimpleTag)Tag.GetField(Tag.AddField(false));
			STag.TElASN1CustomTag$TagId$public$setter$21((byte)0x80);
			STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(FKeyIdentifier));
		}
		// This test looks only at the flag, not at how many names are held.
		if (FSaveIssuer)
		{
			CTag = (TElASN1ConstrainedTag)Tag.GetField(Tag.AddField(true));
			FAuthorityCertIssuer.SaveToTag(CTag);
			// The id is set after SaveToTag, so any id that call gives CTag is replaced by [1].
			CTag.TElASN1CustomTag$TagId$public$setter$21((byte)0xA1);
		}
		if ((FAuthorityCertSerial!=null?FAuthorityCertSerial.length:0)>0)
		{
			STag = (TElASN1SimpleTag)Tag.GetField(Tag.AddField(false));
			STag.TElASN1CustomTag$TagId$public$setter$21((byte)0x82);
			STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(FAuthorityCertSerial));
		}
		Size = 0;
		result = new byte[0];
		
		// first pass obtains the required size, second pass writes the data
		byte[][] bufHolder = new byte[1][];
		bufHolder[0] = result;
		int[] sizeHolder = new int[1];
		sizeHolder[0] = Size;
		Tag.SaveToBuffer(bufHolder,sizeHolder);
		result = bufHolder[0];
		Size = sizeHolder[0];
		
		// Sizes the buffer to the length reported by the first pass.
		result = (byte[])org.freepascal.rtl.system.fpc_setlength_dynarr_generic(result, new byte[Size],false,true);
		
		bufHolder = new byte[1][];
		bufHolder[0] = result;
		sizeHolder = new int[1];
		sizeHolder[0] = Size;
		Tag.SaveToBuffer(bufHolder,sizeHolder);
		result = bufHolder[0];
		Size = sizeHolder[0];
		
		// Trims the result to the length the second pass reports as written.
		result = (byte[])org.freepascal.rtl.system.fpc_setlength_dynarr_generic(result, new byte[Size],false,true);

		SBUtils.FreeAndNil(new Object[]{Tag});
		return result;
	}

	public final byte[] TElAuthorityKeyIdentifierCRLExtension$KeyIdentifier$public$getter$11()
	{
		byte[] result;
		result = new byte[0];
		result = FKeyIdentifier;
		return result;
	}

	public final void TElAuthorityKeyIdentifierCRLExtension$KeyIdentifier$public$setter$12(byte[] v)
	{
		FKeyIdentifier = v;
	}

	public final TElGeneralNames TElAuthorityKeyIdentifierCRLExtension$AuthorityCertIssuer$public$getter$15()
	{
		TElGeneralNames result;
		result = FAuthorityCertIssuer;
		return result;
	}

	public final byte[] TElAuthorityKeyIdentifierCRLExtension$AuthorityCertSerial$public$getter$18()
	{
		byte[] result;
		result = new byte[0];
		result = FAuthorityCertSerial;
		return result;
	}

	public final void TElAuthorityKeyIdentifierCRLExtension$AuthorityCertSerial$public$setter$19(byte[] v)
	{
		FAuthorityCertSerial = v;
	}

	public final boolean TElAuthorityKeyIdentifierCRLExtension$IssuerSet$public$getter$22()
	{
		boolean result;
		result = FSaveIssuer;
		return result;
	}

	public final void TElAuthorityKeyIdentifierCRLExtension$IssuerSet$public$setter$23(boolean v)
	{
		FSaveIssuer = v;
	}

	public final byte[] GetKeyIdentifier()
	{
		byte[] result;
		result = new byte[0];
		result = FKeyIdentifier;
		return result;
	}

	public final void SetKeyIdentifier(byte[] value)
	{
		FKeyIdentifier = value;
	}

	public final TElGeneralNames GetAuthorityCertIssuer()
	{
		TElGeneralNames result;
		result = FAuthorityCertIssuer;
		return result;
	}

	public final byte[] GetAuthorityCertSerial()
	{
		byte[] result;
		result = new byte[0];
		result = FAuthorityCertSerial;
		return result;
	}

	public final void SetAuthorityCertSerial(byte[] value)
	{
		FAuthorityCertSerial = value;
	}

	public final boolean GetIssuerSet()
	{
		boolean result;
		result = FSaveIssuer;
		return result;
	}

	/**
	 * Setting true makes GetValue write the [1] element even if no names were loaded.
	 */
	public final void SetIssuerSet(boolean value)
	{
		FSaveIssuer = value;
	}


	static public void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
