/*
 * Holds one X.509 general name, keeping a field for each form plus FNameType to mark which form is
 * active, and converts it to and from ASN.1 tags. LoadFromTag picks the form from the context tag,
 * fills the matching field and sets FNameType; SaveToTag writes the form FNameType selects.
 * Permanent identifiers travel on the wire as an other name with a known OID: TryKnownOtherNames
 * turns a loaded other name into that form, and SaveKnownOtherNames turns it back before saving.
 * The four owned sub-objects are created in the constructor and released in Destroy.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Represents one of X509 general names.
 */
public class TElGeneralName extends TObject {
	protected String FRFC822Name;
	protected String FDNSName;
	protected TElRelativeDistinguishedName FDirectoryName;
	protected TElEDIPartyName FEdiPartyName;
	protected String FUniformResourceIdentifier;
	protected String FIpAddress;
	protected byte[] FRegisteredID;
	protected TElOtherName FOtherName;
	protected TElPermanentIdentifier FPermanentIdentifier;
	/**
	 * Selects which of the fields above is meant; the other fields may still hold stale values,
	 * since loading one form does not clear the rest.
	 */
	protected TSBGeneralName FNameType;

	/**
	 * Runs after an other name has been loaded; when its OID matches the permanent identifier OID
	 * the value is decoded and the type switches to gnPermanentIdentifier, even if the decode
	 * returns early and leaves the identifier fields unchanged.
	 */
	protected final void TryKnownOtherNames() {
		if (SBUtils.CompareContent(FOtherName.FOID, TBufferTypeConst.assign(SBConstants.SB_CERT_OID_PERMANENT_IDENTIFIER))) {
			ParsePermanentIdentifier(FOtherName.FValue, 0, FOtherName.FValue != null ? FOtherName.FValue.length : 0);
			FNameType = TSBGeneralName.gnPermanentIdentifier;
		}


	}

	/**
	 * Inverse of TryKnownOtherNames, run at the start of SaveToTag: ordinal 9 is encoded into
	 * FOtherName's OID and value and the type becomes gnOtherName, so the other-name case writes
	 * it; after a save the object therefore reports gnOtherName.
	 */
	protected final void SaveKnownOtherNames() {
		byte[] ONOID = new byte[0];
		byte[] ONContent = new byte[0];
		// Reference arrays carry the two output buffers out of SavePermanentIdentifier, which
		// writes through index 0.
		if (nameTypeValue().fpcOrdinal() == 9) {
			byte[][] OIDRef = new byte[][] { ONOID };
			byte[][] ContentRef = new byte[][] { ONContent };
			SavePermanentIdentifier(OIDRef, ContentRef);
			ONOID = OIDRef[0];
			ONContent = ContentRef[0];
			FOtherName.TElOtherName$OID$public$setter$43(ONOID);
			FOtherName.TElOtherName$Value$public$setter$47(ONContent);
			setNameTypeValue(TSBGeneralName.gnOtherName);
		}

	}

	/**
	 * Expects exactly one outer SEQUENCE (tag 48) holding an optional UTF8String (tag 12) followed
	 * by an optional OID (tag 6); any mismatch returns quietly, leaving FPermanentIdentifier as it
	 * was.
	 */
	protected final void ParsePermanentIdentifier(byte[] Buffer, int StartIndex, int Count) {
		TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
		try {
			if (!Tag.LoadFromBuffer(Buffer, StartIndex, Count)) {
				return;
			}
			if ((Tag.getCount() != 1) || (!Tag.GetField(0).CheckType((byte)48, true))) {
				return;
			}
			TElASN1ConstrainedTag Root = (TElASN1ConstrainedTag)Tag.GetField(0);
			int CurrIndex = 0;
			// An empty SEQUENCE has nothing to read.
			if (Root.getCount() <= CurrIndex) {
				return;
			}
			if (Root.GetField(CurrIndex).CheckType((byte)12, false)) {
				FPermanentIdentifier.FPermanentIdentifier = ((TElASN1SimpleTag)Root.GetField(CurrIndex)).getContent();
				CurrIndex++;
			}
			// CurrIndex advances only when the UTF8String was present, so the OID is looked for at
			// index 0 or 1; e.g. a SEQUENCE holding just an OID leaves CurrIndex at 0 and fills
			// only FAssigner.
			if ((Root.getCount() > CurrIndex) && (Root.GetField(CurrIndex).CheckType((byte)6, false))) {
				FPermanentIdentifier.FAssigner = ((TElASN1SimpleTag)Root.GetField(CurrIndex)).getContent();
			}

		} finally {
			Object[] os = new Object[] { Tag };
			SBUtils.FreeAndNil(os);
			Tag = (TElASN1ConstrainedTag)os[0];
		}
	}

	/**
	 * Builds the SEQUENCE that ParsePermanentIdentifier reads, adding each child only when its
	 * byte array is non-empty, and returns the fixed OID and the encoded bytes through index 0 of
	 * OID and Content.
	 */
	protected final void SavePermanentIdentifier(byte[][] OID, byte[][] Content) {
		TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
		try {
			Tag.setTagId((byte)48);
			TElASN1SimpleTag STag;
			if ((FPermanentIdentifier.FPermanentIdentifier != null ? FPermanentIdentifier.FPermanentIdentifier.length : 0) > 0) {
				STag = (TElASN1SimpleTag)Tag.GetField(Tag.AddField(false));
				STag.setTagId((byte)12);
				STag.setContent(FPermanentIdentifier.FPermanentIdentifier);
			}
			if ((FPermanentIdentifier.FAssigner != null ? FPermanentIdentifier.FAssigner.length : 0) > 0) {
				STag = (TElASN1SimpleTag)Tag.GetField(Tag.AddField(false));
				STag.setTagId((byte)6);
				STag.setContent(FPermanentIdentifier.FAssigner);
			}
			OID[0] = TBufferTypeConst.assign(SBConstants.SB_CERT_OID_PERMANENT_IDENTIFIER);
			int Size = 0;
			int[] SizeRef = new int[] { Size };
			// SaveToBuffer is called twice: the size it reports into SizeRef on the first call
			// sets the length Content is resized to, the second call writes into that buffer, and
			// the final resize cuts it to the size written.
			Tag.SaveToBuffer(Content, SizeRef);
			Size = SizeRef[0];
			Content[0] = (byte[])system.fpc_setlength_dynarr_generic(Content[0], new byte[Size], false, true);
			Tag.SaveToBuffer(Content, SizeRef);
			Size = SizeRef[0];
			Content[0] = (byte[])system.fpc_setlength_dynarr_generic(Content[0], new byte[Size], false, true);
		} finally {
			Object[] os = new Object[] { Tag };
			SBUtils.FreeAndNil(os);
			Tag = (TElASN1ConstrainedTag)os[0];
		}
	}

	/**
	 * Two names match only if they agree on emptiness and on type ordinal, then on the fields of
	 * that type; an ordinal without a case below leaves result false, so such names never compare
	 * equal, even to themselves.
	 */
	protected final boolean Equals(TElGeneralName Other) {
		boolean result = false;
		if (Other.GetIsEmpty() != GetIsEmpty()) {
			return result;
		}
		if (Other.nameTypeValue().fpcOrdinal() != nameTypeValue().fpcOrdinal()) {
			return result;
		}
		switch ((nameTypeValue().fpcOrdinal())) {
			case 0 : 
				// Strings compare exactly through the runtime's string comparison, with no case
				// folding.
				result = system.fpc_unicodestr_compare_equal(rfc822NameValue(), Other.rfc822NameValue()) == 0;
				break;
			case 1 : 
				result = system.fpc_unicodestr_compare_equal(dnsNameValue(), Other.dnsNameValue()) == 0;
				break;
			case 2 : 
				result = SBRDN.CompareRDN(directoryNameValue(), Other.directoryNameValue());
				break;
			case 3 : 
				result = (system.fpc_unicodestr_compare_equal(ediPartyNameValue().GetNameAssigner(), Other.ediPartyNameValue().GetNameAssigner()) == 0) && (system.fpc_unicodestr_compare_equal(ediPartyNameValue().GetPartyName(), Other.ediPartyNameValue().GetPartyName()) == 0);
				break;
			case 4 : 
				result = system.fpc_unicodestr_compare_equal(uniformResourceIdentifierValue(), Other.uniformResourceIdentifierValue()) == 0;
				break;
			case 5 : 
				result = system.fpc_unicodestr_compare_equal(ipAddressValue(), Other.ipAddressValue()) == 0;
				break;
			case 6 : 
				result = SBUtils.CompareBufferType(registeredIdValue(), Other.registeredIdValue());
				break;
			case 7 : 
				result = SBUtils.CompareBufferType(otherNameValue().GetOID(), Other.otherNameValue().GetOID()) && SBUtils.CompareBufferType(otherNameValue().GetValue(), Other.otherNameValue().GetValue());
				break;
			// Ordinal 9 compares the identifier and assigner bytes; both must match.
			case 9 : 
				result = SBUtils.CompareBufferType(Other.permanentIdentifierValue().GetAssigner(), permanentIdentifierValue().GetAssigner()) && SBUtils.CompareBufferType(Other.permanentIdentifierValue().GetPermanentIdentifier(), permanentIdentifierValue().GetPermanentIdentifier());
				break;
		}
		return result;
	}

	/**
	 * True when none of the text, directory, EDI or registered ID fields holds data; the
	 * other-name and permanent-identifier objects are not checked, so a name holding only those
	 * counts as empty.
	 */
	public final boolean GetIsEmpty() {
		return !((FRFC822Name != null ? FRFC822Name.length() : 0) > 0 || (FDNSName != null ? FDNSName.length() : 0) > 0 || ((FDirectoryName.GetCount() > 0) || (FEdiPartyName.FNameAssigner != null ? FEdiPartyName.FNameAssigner.length() : 0) > 0) || (FEdiPartyName.FPartyName != null ? FEdiPartyName.FPartyName.length() : 0) > 0 || (FUniformResourceIdentifier != null ? FUniformResourceIdentifier.length() : 0) > 0 || (FIpAddress != null ? FIpAddress.length() : 0) > 0 || (FRegisteredID != null ? FRegisteredID.length : 0) > 0);
	}

	/**
	 * The owned sub-objects always exist, so accessors and Equals can read them without null
	 * checks.
	 */
	public TElGeneralName() {
		FDirectoryName = new TElRelativeDistinguishedName();
		FEdiPartyName = new TElEDIPartyName();
		FOtherName = new TElOtherName();
		FPermanentIdentifier = new TElPermanentIdentifier();
	}

	/**
	 * Frees each owned sub-object and nulls its field before the inherited teardown; the object is
	 * not meant for use afterwards.
	 */
	@Override
	public void Destroy() {
		Object[] os = new Object[] { FDirectoryName };
		SBUtils.FreeAndNil(os);
		FDirectoryName = (TElRelativeDistinguishedName)os[0];
		os = new Object[] { FEdiPartyName };
		SBUtils.FreeAndNil(os);
		FEdiPartyName = (TElEDIPartyName)os[0];
		os = new Object[] { FOtherName };
		SBUtils.FreeAndNil(os);
		FOtherName = (TElOtherName)os[0];
		os = new Object[] { FPermanentIdentifier };
		SBUtils.FreeAndNil(os);
		FPermanentIdentifier = (TElPermanentIdentifier)os[0];
		super.Destroy();
	}

	/**
	 * Copies every form at once, not just the active one; the directory name is copied through its
	 * own Assign, while strings and byte arrays are shared by reference, so later changes to a
	 * shared array show in both names. A null Source fails the instanceof test and raises
	 * EElCertificateError.
	 */
	public final void Assign(TElGeneralName Source) {
		try {
			if ((Source instanceof TElGeneralName)) {
				FRFC822Name = Source.FRFC822Name;
				FDNSName = Source.FDNSName;
				FDirectoryName.Assign(Source.FDirectoryName);
				FEdiPartyName.FNameAssigner = Source.FEdiPartyName.FNameAssigner;
				FEdiPartyName.FPartyName = Source.FEdiPartyName.FPartyName;
				FUniformResourceIdentifier = Source.FUniformResourceIdentifier;
				FIpAddress = Source.FIpAddress;
				FRegisteredID = Source.FRegisteredID;
				FOtherName.FOID = Source.FOtherName.FOID;
				FOtherName.FValue = Source.FOtherName.FValue;
				FPermanentIdentifier.FPermanentIdentifier = Source.FPermanentIdentifier.FPermanentIdentifier;
				FPermanentIdentifier.FAssigner = Source.FPermanentIdentifier.FAssigner;
				FNameType = Source.FNameType;
			}
			else
				throw new EElCertificateError("Invalid type cast");
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Copies this name into Dest by calling Dest.Assign, so the same copy rules apply; a null Dest
	 * raises EElCertificateError.
	 */
	public final void AssignTo(TElGeneralName Dest) {
		try {
			if ((Dest instanceof TElGeneralName)) {
				Dest.Assign(this);
			}
			else
				throw new EElCertificateError("Invalid type cast");
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Reads one GeneralName tag and returns false when the tag type is unknown or an other name is
	 * malformed; FNameType is reset first, so on false it stays gnUnknown.
	 */
	public final boolean LoadFromTag(TElASN1CustomTag Tag) {
		byte[] Val = new byte[0];
		boolean result = true;
		FNameType = TSBGeneralName.gnUnknown;
		// Other name [0]: exactly two children are required, an OID and a constructed [0] holding
		// the value.
		if (Tag.CheckType((byte)0xA0, true)) {
			if ((((TElASN1ConstrainedTag)Tag).getCount() != 2) || (!((TElASN1ConstrainedTag)Tag).GetField(0).CheckType((byte)6, false)) || (!((TElASN1ConstrainedTag)Tag).GetField(1).CheckType((byte)0xA0, true))) {
				result = false;
				return result;
			}
			FOtherName.TElOtherName$OID$public$setter$43((((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag).GetField(0))).getContent());
			// The [0] child is saved with its header turned off, so FValue holds only the inner
			// encoding; the original WriteHeader setting is restored afterward so the caller's tag
			// tree is not altered.
			boolean B1 = ((TElASN1ConstrainedTag)Tag).GetField(1).TElASN1CustomTag$WriteHeader$public$getter$28();
			((TElASN1ConstrainedTag)Tag).GetField(1).setWriteHeader(false);
			int Size = 0;
			byte[][] ValRef = new byte[][] { Val };
			int[] SizeRef = new int[] { Size };
			((TElASN1ConstrainedTag)Tag).GetField(1).SaveToBuffer(ValRef, SizeRef);
			Val = ValRef[0];
			Size = SizeRef[0];
			Val = (byte[])system.fpc_setlength_dynarr_generic(Val, new byte[Size], false, true);
			ValRef[0] = Val;
			((TElASN1ConstrainedTag)Tag).GetField(1).SaveToBuffer(ValRef, SizeRef);
			Val = ValRef[0];
			Size = SizeRef[0];
			Val = (byte[])system.fpc_setlength_dynarr_generic(Val, new byte[Size], false, true);
			((TElASN1ConstrainedTag)Tag).GetField(1).setWriteHeader(B1);
			FOtherName.TElOtherName$Value$public$setter$47(Val);
			FNameType = TSBGeneralName.gnOtherName;
			// May change the type to gnPermanentIdentifier when the OID is the known one.
			TryKnownOtherNames();
		}
		else if (Tag.CheckType((byte)0x81, false)) {
			// Content bytes are turned into a string with StringOfBytes here, while SaveToTag
			// writes these strings back as UTF-8.
			FRFC822Name = SBUtils.StringOfBytes((((TElASN1SimpleTag)Tag)).getContent());
			FNameType = TSBGeneralName.gnRFC822Name;
		}
		else if (Tag.CheckType((byte)0x82, false)) {
			FDNSName = SBUtils.StringOfBytes((((TElASN1SimpleTag)Tag)).getContent());
			FNameType = TSBGeneralName.gnDNSName;
		}
		else if (Tag.CheckType((byte)0xA3, true)) {
			// tag [3] is accepted without being parsed
		}
		else if (Tag.CheckType((byte)0xA4, true)) {
			// The directory name is loaded only when the [4] tag wraps a single SEQUENCE;
			// otherwise the type is still set to gnDirectoryName and the stored RDN keeps whatever
			// it held.
			if (((TElASN1ConstrainedTag)Tag).getCount() == 1) {
				if (((TElASN1ConstrainedTag)Tag).GetField(0).CheckType((byte)0x30, true)) {
					FDirectoryName.LoadFromTag((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag).GetField(0), true);
				}
			}
			FNameType = TSBGeneralName.gnDirectoryName;
		}
		else if (Tag.CheckType((byte)0xA5, true)) {
			// Both EDI children are optional and read in order: a missing [0] assigner resets it
			// to an empty string and leaves CurrIndex at 0, so a lone [1] is still found at index
			// 0; a missing [1] leaves the previous party name in place.
			int CurrIndex = 0;
			if ((((TElASN1ConstrainedTag)Tag).getCount() > CurrIndex) && (((TElASN1ConstrainedTag)Tag).GetField(CurrIndex).CheckType((byte)0x80, false))) {
				FEdiPartyName.setNameAssignerValue(SBUtils.StringOfBytes((((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag).GetField(CurrIndex))).getContent()));
				CurrIndex++;
			}
			else {
				FEdiPartyName.setNameAssignerValue("");
			}
			if ((((TElASN1ConstrainedTag)Tag).getCount() > CurrIndex) && (((TElASN1ConstrainedTag)Tag).GetField(CurrIndex).CheckType((byte)0x81, false))) {
				FEdiPartyName.setPartyNameValue(SBUtils.StringOfBytes((((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag).GetField(CurrIndex))).getContent()));
			}
			FNameType = TSBGeneralName.gnEdiPartyName;
		}
		else if (Tag.CheckType((byte)0x86, false)) {
			FUniformResourceIdentifier = SBUtils.StringOfBytes((((TElASN1SimpleTag)Tag)).getContent());
			FNameType = TSBGeneralName.gnUniformResourceIdentifier;
		}
		else if (Tag.CheckType((byte)0x87, false)) {
			// The raw octets are converted to the string form kept in FIpAddress; SaveToTag
			// converts back with IPAddressToOctets.
			FIpAddress = SBX509Ext.OctetsToIPAddress((((TElASN1SimpleTag)Tag)).getContent());
			FNameType = TSBGeneralName.gnIPAddress;
		}
		else if (Tag.CheckType((byte)0x88, false)) {
			FRegisteredID = (((TElASN1SimpleTag)Tag)).getContent();
			FNameType = TSBGeneralName.gnRegisteredID;
		}
		else
			result = false;
		return result;
	}

	/**
	 * Writes the active form into the caller's simple tag as its tag id plus content and returns
	 * false for a type with no case; constructed forms are encoded into a temporary tag whose
	 * bytes become the content.
	 */
	public final boolean SaveToTag(TElASN1SimpleTag Tag) {
		byte[] Buf = new byte[0];
		boolean result = true;
		// Must run before the switch so a permanent identifier reaches the other-name case as
		// ordinal 7.
		SaveKnownOtherNames();
		switch ((FNameType.fpcOrdinal())) {
			case 0 : 
				Tag.setContent(SBStrUtils.StrToUTF8(FRFC822Name));
				Tag.setTagId((byte)0x81);
				break;
			case 1 : 
				Tag.setContent(SBStrUtils.StrToUTF8(FDNSName));
				Tag.setTagId((byte)0x82);
				break;
			case 2 : 
				TElASN1ConstrainedTag CTag = new TElASN1ConstrainedTag();
				try {
					FDirectoryName.SaveToTag(CTag);
					int Size = 0;
					// The header is written here because the [4] wrapper holds a complete
					// SEQUENCE, unlike the EDI and other-name cases where the children themselves
					// form the content.
					CTag.setWriteHeader(true);
					byte[][] BufRef = new byte[][] { Buf };
					int[] SizeRef = new int[] { Size };
					CTag.SaveToBuffer(BufRef, SizeRef);
					Buf = BufRef[0];
					Size = SizeRef[0];
					Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[Size], false, true);
					BufRef[0] = Buf;
					// Same two-pass sizing as in SavePermanentIdentifier: the size from the first
					// call allocates Buf, the second call fills it.
					CTag.SaveToBuffer(BufRef, SizeRef);
					Buf = BufRef[0];
					Size = SizeRef[0];
					Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[Size], false, true);
					Tag.setTagId((byte)0xA4);
					// A copy of the buffer is handed to the tag, so Buf is not shared with it.
					Tag.setContent(SBUtils.CloneBuffer(Buf));
				} finally {
					Object[] os = new Object[] { CTag };
					SBUtils.FreeAndNil(os);
					CTag = (TElASN1ConstrainedTag)os[0];
				}
				break;
			case 3 : 
				CTag = new TElASN1ConstrainedTag();
				try {
					TElASN1SimpleTag STag;
					// The assigner is written only when non-empty, while the party name child
					// below is always written, even when empty.
					if ((FEdiPartyName.GetNameAssigner() != null ? FEdiPartyName.GetNameAssigner().length() : 0) > 0) {
						STag = (TElASN1SimpleTag)CTag.GetField(CTag.AddField(false));
						STag.setTagId((byte)0x80);
						STag.setContent(SBStrUtils.StrToUTF8(FEdiPartyName.GetNameAssigner()));
					}
					STag = (TElASN1SimpleTag)CTag.GetField(CTag.AddField(false));
					STag.setTagId((byte)0x81);
					STag.setContent(SBStrUtils.StrToUTF8(FEdiPartyName.GetPartyName()));
					int Size = 0;
					// Without the header only the children's encodings are produced, and they
					// become the content of the [5] tag.
					CTag.setWriteHeader(false);
					byte[][] BufRef = new byte[][] { Buf };
					int[] SizeRef = new int[] { Size };
					CTag.SaveToBuffer(BufRef, SizeRef);
					Buf = BufRef[0];
					Size = SizeRef[0];
					Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[Size], false, true);
					BufRef[0] = Buf;
					CTag.SaveToBuffer(BufRef, SizeRef);
					Buf = BufRef[0];
					Size = SizeRef[0];
					Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[Size], false, true);
					Tag.setTagId((byte)0xA5);
					Tag.setContent(SBUtils.CloneBuffer(Buf));
				} finally {
					Object[] os = new Object[] { CTag };
					SBUtils.FreeAndNil(os);
					CTag = (TElASN1ConstrainedTag)os[0];
				}
				break;
			case 4 : 
				Tag.setContent(SBStrUtils.StrToUTF8(FUniformResourceIdentifier));
				Tag.setTagId((byte)0x86);
				break;
			case 5 : 
				// Converts the stored string back to octets, matching the conversion LoadFromTag
				// applies to tag 0x87.
				Tag.setContent(SBX509Ext.IPAddressToOctets(FIpAddress));
				Tag.setTagId((byte)0x87);
				break;
			case 6 : 
				Tag.setContent(FRegisteredID);
				Tag.setTagId((byte)0x88);
				break;
			case 7 : 
				CTag = new TElASN1ConstrainedTag();
				try {
					TElASN1SimpleTag STag;
					STag = (TElASN1SimpleTag)CTag.GetField(CTag.AddField(false));
					STag.setTagId((byte)6);
					STag.setContent(FOtherName.FOID);
					STag = (TElASN1SimpleTag)CTag.GetField(CTag.AddField(false));
					STag.setTagId((byte)0xA0);
					// FValue already lacks its own header, as loaded, so this child gets the [0]
					// wrapper back when the tag is encoded.
					STag.setContent(FOtherName.FValue);
					int Size = 0;
					CTag.setWriteHeader(false);
					byte[][] BufRef = new byte[][] { Buf };
					int[] SizeRef = new int[] { Size };
					CTag.SaveToBuffer(BufRef, SizeRef);
					Buf = BufRef[0];
					Size = SizeRef[0];
					Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[Size], false, true);
					BufRef[0] = Buf;
					CTag.SaveToBuffer(BufRef, SizeRef);
					Buf = BufRef[0];
					Size = SizeRef[0];
					Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[Size], false, true);
					Tag.setTagId((byte)0xA0);
					Tag.setContent(SBUtils.CloneBuffer(Buf));
				} finally {
					Object[] os = new Object[] { CTag };
					SBUtils.FreeAndNil(os);
					CTag = (TElASN1ConstrainedTag)os[0];
				}
				break;
			// Covers gnUnknown and any ordinal without its own case; the passed tag is left
			// unchanged.
			default : 
				result = false;
				break;
		}
		return result;
	}

	/**
	 * These accessors read or write single fields without touching FNameType, so setting a value
	 * does not change which form SaveToTag writes; call setNameTypeValue as well.
	 */
	public final String rfc822NameValue() {
		String result = "";
		result = FRFC822Name;
		return result;
	}

	public final void setRfc822NameValue(String Value) {
		FRFC822Name = Value;
	}

	public final String dnsNameValue() {
		String result = "";
		result = FDNSName;
		return result;
	}

	public final void setDnsNameValue(String Value) {
		FDNSName = Value;
	}

	/**
	 * Returns the owned RDN object itself, so callers edit it in place and must not free it;
	 * Destroy does that.
	 */
	public final TElRelativeDistinguishedName directoryNameValue() {
		TElRelativeDistinguishedName result = null;
		result = FDirectoryName;
		return result;
	}

	public final TElEDIPartyName ediPartyNameValue() {
		TElEDIPartyName result = null;
		result = FEdiPartyName;
		return result;
	}

	public final String uniformResourceIdentifierValue() {
		String result = "";
		result = FUniformResourceIdentifier;
		return result;
	}

	public final void setUniformResourceIdentifierValue(String Value) {
		FUniformResourceIdentifier = Value;
	}

	public final String ipAddressValue() {
		String result = "";
		result = FIpAddress;
		return result;
	}

	public final void setIpAddressValue(String Value) {
		FIpAddress = Value;
	}

	public final byte[] registeredIdValue() {
		byte[] result = new byte[0];
		result = FRegisteredID;
		return result;
	}

	public final void setRegisteredIdValue(byte[] Value) {
		FRegisteredID = Value;
	}

	/**
	 * Returns the owned other-name object; changes to it are what SaveToTag writes for ordinal 7.
	 */
	public final TElOtherName otherNameValue() {
		TElOtherName result = null;
		result = FOtherName;
		return result;
	}

	public final TElPermanentIdentifier permanentIdentifierValue() {
		TElPermanentIdentifier result = null;
		result = FPermanentIdentifier;
		return result;
	}

	public final TSBGeneralName nameTypeValue() {
		TSBGeneralName result = null;
		result = FNameType;
		return result;
	}

	/**
	 * Changing the type without filling the matching field makes SaveToTag write that field's
	 * current value, empty or stale.
	 */
	public final void setNameTypeValue(TSBGeneralName Value) {
		FNameType = Value;
	}

	/**
	 * This second set of accessors reads and writes the same fields as the ones above, so either
	 * set may be used.
	 */
	public final String GetRFC822Name() {
		String result = "";
		result = FRFC822Name;
		return result;
	}

	public final void SetRFC822Name(String Value) {
		FRFC822Name = Value;
	}

	public final String GetDNSName() {
		String result = "";
		result = FDNSName;
		return result;
	}

	public final void SetDNSName(String Value) {
		FDNSName = Value;
	}

	public final TElRelativeDistinguishedName GetDirectoryName() {
		TElRelativeDistinguishedName result = null;
		result = FDirectoryName;
		return result;
	}

	public final TElEDIPartyName GetEdiPartyName() {
		TElEDIPartyName result = null;
		result = FEdiPartyName;
		return result;
	}

	public final String GetUniformResourceIdentifier() {
		String result = "";
		result = FUniformResourceIdentifier;
		return result;
	}

	public final void SetUniformResourceIdentifier(String Value) {
		FUniformResourceIdentifier = Value;
	}

	public final String GetIpAddress() {
		String result = "";
		result = FIpAddress;
		return result;
	}

	public final void SetIpAddress(String Value) {
		FIpAddress = Value;
	}

	public final byte[] GetRegisteredID() {
		byte[] result = new byte[0];
		result = FRegisteredID;
		return result;
	}

	public final void SetRegisteredID(byte[] Value) {
		FRegisteredID = Value;
	}

	public final TElOtherName GetOtherName() {
		TElOtherName result = null;
		result = FOtherName;
		return result;
	}

	public final TElPermanentIdentifier GetPermanentIdentifier() {
		TElPermanentIdentifier result = null;
		result = FPermanentIdentifier;
		return result;
	}

	public final TSBGeneralName GetNameType() {
		TSBGeneralName result = null;
		result = FNameType;
		return result;
	}

	public final void SetNameType(TSBGeneralName Value) {
		FNameType = Value;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	// Rethrows any throwable, checked or not, without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

    // The same members under the names other files call them by.
    public final TSBGeneralName TElGeneralName$NameType$public$getter$114()
    {
        // Same result as GetNameType, reading FNameType directly.
        return GetNameType();
    }
}
