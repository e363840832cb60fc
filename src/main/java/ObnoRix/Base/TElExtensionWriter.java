/*
 * Turns a TElCertificateExtensions object into the ASN.1 bytes of an X.509 Extensions SEQUENCE.
 * WriteExtensions is the entry point. It reads the getIncluded bit mask, calls one WriteExtension*
 * method for each set bit in a fixed order, adds the "other" extensions, and wraps them all in one
 * SEQUENCE, with an optional length prefix. Each WriteExtension* method builds its inner value
 * from the shared extensions object and passes it, with an OID and a critical flag, to
 * WriteExtension. Many sub-structures are serialized through ASN.1 tag objects and then given
 * context tags by overwriting the first byte of a universal encoding.
 */
package ObnoRix.Base;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Holds no state beyond the extensions source and the prefix flag, so one instance can call
 * WriteExtensions repeatedly and each call re-reads the current contents of the extensions object.
 */
public class TElExtensionWriter extends TObject
{
	/**
	 * Source of every value written; all methods read it through GetExtensionsProperty, so it must
	 * be non-null before any Write* call.
	 */
	TElCertificateExtensions FCertificateExtensions;
	/**
	 * When true, WriteExtensions puts a prefix and the length of the SEQUENCE in front of it.
	 */
	boolean FUseA3Prefix;
	/**
	 * The second argument only sets the prefix flag; the extensions object is kept by reference,
	 * so later changes to it show up in later writes.
	 */
	public TElExtensionWriter(TElCertificateExtensions Exts, boolean CertExtensions)
	{
		FCertificateExtensions = Exts;
		FUseA3Prefix = CertExtensions;
	}

	/**
	 * Returns one SEQUENCE holding every extension whose bit is set in getIncluded, followed by
	 * all "other" extensions. The emission order is fixed and does not follow bit order: for
	 * example, basic constraints (0x100) comes third, before key usage (0x4). A mask of 0 with no
	 * other extensions gives an empty SEQUENCE. The getIncluded value is re-read for each test, so
	 * changing the mask during a write would affect later tests.
	 */
	public final byte[] WriteExtensions()
	{
		byte[] Result = new byte[0];
		  // Collects the encoded Extension SEQUENCEs in emission order; it is released in the
		  // finally block even if an encoder throws.
		  ArrayList Lst = new ArrayList();
		try
		{
			if((GetExtensionsProperty().getIncluded() & 0x1) == 0x1)
			{
				Lst.Add(WriteExtensionAuthorityKeyIdentifier());
			}
			if((GetExtensionsProperty().getIncluded() & 0x2) == 0x2)
			{
				Lst.Add(WriteExtensionSubjectKeyIdentifier());
			}
			// Basic constraints is tested out of bit order so it appears right after the two key
			// identifier extensions.
			if((GetExtensionsProperty().getIncluded() & 0x100) == 0x100)
			{
				Lst.Add(WriteExtensionBasicConstraints());
			}
			if((GetExtensionsProperty().getIncluded() & 0x4) == 0x4)
			{
				Lst.Add(WriteExtensionKeyUsage());
			}
			if((GetExtensionsProperty().getIncluded() & 0x8) == 0x8)
			{
				Lst.Add(WriteExtensionPrivateKeyUsagePeriod());
			}
			if((GetExtensionsProperty().getIncluded() & 0x10) == 0x10)
			{
				Lst.Add(WriteExtensionCertificatePolicies());
			}
			if((GetExtensionsProperty().getIncluded() & 0x20) == 0x20)
			{
				Lst.Add(WriteExtensionPolicyMappings());
			}
			if((GetExtensionsProperty().getIncluded() & 0x40) == 0x40)
			{
				Lst.Add(WriteExtensionSubjectAltName());
			}
			if((GetExtensionsProperty().getIncluded() & 0x80) == 0x80)
			{
				Lst.Add(WriteExtensionIssuerAltName());
			}
			if((GetExtensionsProperty().getIncluded() & 0x200) == 0x200)
			{
				Lst.Add(WriteExtensionNameConstraints());
			}
			if((GetExtensionsProperty().getIncluded() & 0x400) == 0x400)
			{
				Lst.Add(WriteExtensionPolicyConstraints());
			}
			if((GetExtensionsProperty().getIncluded() & 0x800) == 0x800)
			{
				Lst.Add(WriteExtensionExtendedKeyUsage());
			}
			if((GetExtensionsProperty().getIncluded() & 0x1000) == 0x1000)
			{
				Lst.Add(WriteExtensionCRLDistributionPoints());
			}
			if((GetExtensionsProperty().getIncluded() & 0x2000) == 0x2000)
			{
				Lst.Add(WriteExtensionAuthorityInformationAccess());
			}
			if((GetExtensionsProperty().getIncluded() & 0x4000) == 0x4000)
			{
				Lst.Add(WriteExtensionNetscapeCertType());
			}
			// The six string-valued extensions below share one encoder and differ only in OID and
			// source string. Each string is converted to UTF-8 bytes before it is wrapped.
			if((GetExtensionsProperty().getIncluded() & 0x8000) == 0x8000)
			{
				Lst.Add(WriteExtensionNetscapeString(TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_NETSCAPE_BASE_URL), SBStrUtils.StrToUTF8(GetExtensionsProperty().GetNetscapeBaseURL().getContent())));
			}
			if((GetExtensionsProperty().getIncluded() & 0x10000) == 0x10000)
			{
				Lst.Add(WriteExtensionNetscapeString(TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_NETSCAPE_REVOKE_URL), SBStrUtils.StrToUTF8(GetExtensionsProperty().GetNetscapeRevokeURL().getContent())));
			}
			if((GetExtensionsProperty().getIncluded() & 0x20000) == 0x20000)
			{
				Lst.Add(WriteExtensionNetscapeString(TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_NETSCAPE_CA_REVOKE_URL), SBStrUtils.StrToUTF8(GetExtensionsProperty().GetNetscapeCARevokeURL().getContent())));
			}
			if((GetExtensionsProperty().getIncluded() & 0x40000) == 0x40000)
			{
				Lst.Add(WriteExtensionNetscapeString(TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_NETSCAPE_RENEWAL_URL), SBStrUtils.StrToUTF8(GetExtensionsProperty().GetNetscapeRenewalURL().getContent())));
			}
			if((GetExtensionsProperty().getIncluded() & 0x80000) == 0x80000)
			{
				Lst.Add(WriteExtensionNetscapeString(TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_NETSCAPE_CA_POLICY), SBStrUtils.StrToUTF8(GetExtensionsProperty().GetNetscapeCAPolicy().getContent())));
			}
			if((GetExtensionsProperty().getIncluded() & 0x100000) == 0x100000)
			{
				Lst.Add(WriteExtensionNetscapeString(TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_NETSCAPE_SERVER_NAME), SBStrUtils.StrToUTF8(GetExtensionsProperty().GetNetscapeServerName().getContent())));
			}
			if((GetExtensionsProperty().getIncluded() & 0x200000) == 0x200000)
			{
				Lst.Add(WriteExtensionNetscapeString(TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_NETSCAPE_COMMENT), SBStrUtils.StrToUTF8(GetExtensionsProperty().GetNetscapeComment().getContent())));
			}
			if((GetExtensionsProperty().getIncluded() & 0x400000) == 0x400000)
			{
				// The common name is written non-critical as a PrintableString inside a generic
				// Extension, using the UTF-8 bytes of the content.
				Lst.Add(WriteExtension(TBufferTypeConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME), false, SBASN1.WritePrintableString(SBStrUtils.StrToUTF8(GetExtensionsProperty().GetCommonName().getContent()))));
			}
			if((GetExtensionsProperty().getIncluded() & 0x800000) == 0x800000)
			{
				// Even when its bit is set, subject directory attributes are skipped when the
				// attribute list is empty, so no empty extension is emitted.
				if(GetExtensionsProperty().GetSubjectDirectoryAttributes().GetAttributes().GetCount() > 0)
				{
					Lst.Add(WriteExtensionSubjectDirectoryAttributes());
				}
			}
			// Other extensions carry a ready-made OID, critical flag and value, and are copied
			// through as they are after all the typed ones.
			for(int i = 0, stop_ = GetExtensionsProperty().GetOtherCount() - 1; i <= stop_; i++)
			{
				Lst.Add(WriteExtension(GetExtensionsProperty().GetOtherExtensions(i).GetOID(), GetExtensionsProperty().GetOtherExtensions(i).getCritical(), GetExtensionsProperty().GetOtherExtensions(i).GetValue()));
			}
			Result = SBASN1.WriteSequence(Lst);
			// The prefix is built from a literal converted to bytes, followed by the length of the
			// sequence encoded by WriteSize, then the sequence itself.
			if(GetUseA3Prefix())
			{
				Result = SBUtils.SBConcatBuffers(SBUtils.BytesOfString(AnsistringClass.CreateFromLiteralStringBytes("", (short)0)), SBUtils.SBConcatBuffers(SBASN1.WriteSize((Result != null ? Result.length : 0)), Result));
			}
		}
		finally
		{
			Object[] tempObject_ = new Object[]{ Lst };
			SBUtils.FreeAndNil(tempObject_);
			Lst = (ArrayList)tempObject_[0];
		}
		return Result;
	}

	/**
	 * Builds an Extension SEQUENCE of extnID, optional critical and extnValue. The BOOLEAN is
	 * written only when Critical is true, so the array has 3 slots for critical and 2 otherwise.
	 * Value is wrapped in an OCTET STRING, so callers pass the full encoding of the inner value
	 * and not raw content.
	 */
	public final byte[] WriteExtension(byte[] OID, boolean Critical, byte[] Value)
	{
		byte[] Result = new byte[0];
		byte[] [] Lst = new byte[0][];
		Lst = (byte[][])system.fpc_setlength_dynarr_generic(Lst, new byte[Critical ? 3 : 2][], false, true);
		Lst[0] = SBASN1.WriteOID(OID);
		if(Critical)
		{
			Lst[1] = SBASN1.WriteBoolean(Critical);
		}
		// Writes to the last slot so the same line fills index 2 when critical and index 1 when
		// not.
		Lst[(Lst != null ? Lst.length : 0) - 1] = SBASN1.WriteOctetString(Value);
		Result = SBASN1.WriteSequence(Lst);
		return Result;
	}

	/**
	 * Encodes BasicConstraints as a SEQUENCE of the cA BOOLEAN and an optional pathLen INTEGER.
	 * The BOOLEAN is always written, even when false. A negative path length means absent: -1
	 * gives a one-element sequence, while 0 gives a two-element sequence with INTEGER 0.
	 */
	public final byte[] WriteExtensionBasicConstraints()
	{
		byte[] Result = new byte[0];
		byte[] [] Lst = new byte[0][];
		Lst = (byte[][])system.fpc_setlength_dynarr_generic(Lst, new byte[1][], false, true);
		Lst[0] = SBASN1.WriteBoolean(GetExtensionsProperty().GetBasicConstraints().GetCA());
		// The path length is appended only when it is zero or more; the array grows from 1 to 2
		// slots in that case.
		if(GetExtensionsProperty().GetBasicConstraints().GetPathLenConstraint() >= 0)
		{
			int IntVal = GetExtensionsProperty().GetBasicConstraints().GetPathLenConstraint();
			Lst = (byte[][])system.fpc_setlength_dynarr_generic(Lst, new byte[2][], false, true);
			Lst[1] = SBASN1.WriteInteger(SBUtils.SwapSomeInt(IntVal), (byte)2);
		}
		Result = WriteExtension(TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_BASIC_CONSTRAINTS), GetExtensionsProperty().GetBasicConstraints().getCritical(), SBASN1.WriteSequence(Lst));
		return Result;
	}

	/**
	 * Builds the KeyUsage BIT STRING from the nine flags. Flags in bit-string order map to the
	 * most significant bits of B1 first, 0x80 for digital signature down to 0x01 for
	 * encipher-only, and decipher-only goes to 0x80 of B2. For example, digital signature plus
	 * key-cert-sign gives B1 = 0x84 and B2 = 0x00. Both bytes are always written, even when B2 is
	 * zero.
	 */
	public final byte[] WriteExtensionKeyUsage()
	{
		byte[] Result = new byte[0];
		byte[] Str = new byte[0];
		short B1 = 0;
		short B2 = 0;
		if(GetExtensionsProperty().getKeyUsage().GetDigitalSignature())
		{
			// The 0xff mask on later steps keeps B1 within one byte so the narrowing cast in
			// Str[0] keeps the same bits.
			B1 |= 0x80;
		}
		if(GetExtensionsProperty().getKeyUsage().GetNonRepudiation())
		{
			B1 = (short)((B1 | 0x40) & 0xff);
		}
		if(GetExtensionsProperty().getKeyUsage().GetKeyEncipherment())
		{
			B1 = (short)((B1 | 0x20) & 0xff);
		}
		if(GetExtensionsProperty().getKeyUsage().GetDataEncipherment())
		{
			B1 = (short)((B1 | 0x10) & 0xff);
		}
		if(GetExtensionsProperty().getKeyUsage().GetKeyAgreement())
		{
			B1 = (short)((B1 | 0x08) & 0xff);
		}
		if(GetExtensionsProperty().getKeyUsage().GetKeyCertSign())
		{
			B1 = (short)((B1 | 0x04) & 0xff);
		}
		if(GetExtensionsProperty().getKeyUsage().GetCRLSign())
		{
			B1 = (short)((B1 | 0x02) & 0xff);
		}
		if(GetExtensionsProperty().getKeyUsage().GetEncipherOnly())
		{
			B1 = (short)((B1 | 0x01) & 0xff);
		}
		if(GetExtensionsProperty().getKeyUsage().GetDecipherOnly())
		{
			B2 |= 0x80;
		}
		Str = (byte[])system.fpc_setlength_dynarr_generic(Str, new byte[2], false, true);
		Str[0] = (byte)B1;
		Str[1] = (byte)B2;
		Result = WriteExtension(TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_KEY_USAGE), GetExtensionsProperty().getKeyUsage().getCritical(), SBASN1.WriteBitString(Str));
		return Result;
	}

	/**
	 * Encodes PrivateKeyUsagePeriod as a SEQUENCE of notBefore [0] and notAfter [1]. Each
	 * GeneralizedTime is written with its universal tag and then re-tagged by overwriting byte 0,
	 * 0x80 for [0] and 0x81 for [1], which gives implicit context tags with the same length and
	 * content. Both times are always written.
	 */
	public final byte[] WriteExtensionPrivateKeyUsagePeriod()
	{
		byte[] Result = new byte[0];
		byte[] [] Lst = new byte[0][];
		byte[] Tmp = new byte[0];
		Lst = (byte[][])system.fpc_setlength_dynarr_generic(Lst, new byte[2][], false, true);
		Tmp = SBASN1.WriteGeneralizedTime(GetExtensionsProperty().GetPrivateKeyUsagePeriod().GetNotBefore());
		Tmp[0] = (byte)(0x80);
		Lst[0] = Tmp;
		Tmp = SBASN1.WriteGeneralizedTime(GetExtensionsProperty().GetPrivateKeyUsagePeriod().GetNotAfter());
		Tmp[0] = (byte)(0x81);
		Lst[1] = Tmp;
		Result = WriteExtension(TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_PRIVATE_KEY_USAGE_PERIOD), GetExtensionsProperty().GetPrivateKeyUsagePeriod().getCritical(), SBASN1.WriteSequence(Lst));
		return Result;
	}

	/**
	 * Serializes the subject alternative name through a constrained tag and uses the resulting
	 * bytes directly as extnValue.
	 */
	public final byte[] WriteExtensionSubjectAltName()
	{
		byte[] Result = new byte[0];
		byte[] Tmp = new byte[0];
		int Size = 0;
		TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
		try
		{
			// The tag is filled from the name list first; the size and buffer calls below only
			// read it back.
			GetExtensionsProperty().GetSubjectAlternativeName().GetContent().SaveToTag(Tag);
			byte[][] TmpRef = new byte[][]{ Tmp };
			int[] SizeRef = new int[]{ Size };
			// The first SaveToBuffer call is made with an empty buffer to get the size in SizeRef.
			// The buffer is then resized to that size and the second call fills it. The final
			// resize trims Tmp to the byte count that call reports.
			Tag.SaveToBuffer(TmpRef, SizeRef);
			Tmp = TmpRef[0];
			Size = SizeRef[0];
			Tmp = (byte[])system.fpc_setlength_dynarr_generic(Tmp, new byte[Size], false, true);
			TmpRef = new byte[][]{ Tmp };
			SizeRef = new int[]{ Size };
			Tag.SaveToBuffer(TmpRef, SizeRef);
			Tmp = TmpRef[0];
			Size = SizeRef[0];
			Tmp = (byte[])system.fpc_setlength_dynarr_generic(Tmp, new byte[Size], false, true);
		}
		finally
		{
			// The tag is released whether or not serialization throws, and Tmp already holds an
			// independent byte array by then.
			Object[] tempObject_ = new Object[]{ Tag };
			SBUtils.FreeAndNil(tempObject_);
			Tag = (TElASN1ConstrainedTag)tempObject_[0];
		}
		Result = WriteExtension(TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_SUBJECT_ALTERNATIVE_NAME), GetExtensionsProperty().GetSubjectAlternativeName().getCritical(), Tmp);
		return Result;
	}

	/**
	 * Same two-call SaveToBuffer pattern as WriteExtensionSubjectAltName, applied to the issuer
	 * alternative name.
	 */
	public final byte[] WriteExtensionIssuerAltName()
	{
		byte[] Result = new byte[0];
		byte[] Tmp = new byte[0];
		int Size = 0;
		TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
		try
		{
			GetExtensionsProperty().GetIssuerAlternativeName().GetContent().SaveToTag(Tag);
			byte[][] TmpRef = new byte[][]{ Tmp };
			int[] SizeRef = new int[]{ Size };
			Tag.SaveToBuffer(TmpRef, SizeRef);
			Tmp = TmpRef[0];
			Size = SizeRef[0];
			Tmp = (byte[])system.fpc_setlength_dynarr_generic(Tmp, new byte[Size], false, true);
			TmpRef = new byte[][]{ Tmp };
			SizeRef = new int[]{ Size };
			Tag.SaveToBuffer(TmpRef, SizeRef);
			Tmp = TmpRef[0];
			Size = SizeRef[0];
			Tmp = (byte[])system.fpc_setlength_dynarr_generic(Tmp, new byte[Size], false, true);
		}
		finally
		{
			Object[] tempObject_ = new Object[]{ Tag };
			SBUtils.FreeAndNil(tempObject_);
			Tag = (TElASN1ConstrainedTag)tempObject_[0];
		}
		Result = WriteExtension(TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_ISSUER_ALTERNATIVE_NAME), GetExtensionsProperty().GetIssuerAlternativeName().getCritical(), Tmp);
		return Result;
	}

	/**
	 * Writes ExtKeyUsageSyntax as a SEQUENCE of OIDs: the six known purposes in a fixed order,
	 * then each custom usage OID in index order. With no flags and no custom usages the value is
	 * an empty SEQUENCE.
	 */
	public final byte[] WriteExtensionExtendedKeyUsage()
	{
		byte[] Result = new byte[0];
		  ArrayList Lst = new ArrayList();
		if(GetExtensionsProperty().getExtendedKeyUsage().GetServerAuthentication())
		{
			Lst.Add(SBASN1.WriteOID(TBufferTypeConst.assign(SBConstants.SB_OID_SERVER_AUTH)));
		}
		if(GetExtensionsProperty().getExtendedKeyUsage().GetClientAuthentication())
		{
			Lst.Add(SBASN1.WriteOID(TBufferTypeConst.assign(SBConstants.SB_OID_CLIENT_AUTH)));
		}
		if(GetExtensionsProperty().getExtendedKeyUsage().GetCodeSigning())
		{
			Lst.Add(SBASN1.WriteOID(TBufferTypeConst.assign(SBConstants.SB_OID_CODE_SIGNING)));
		}
		if(GetExtensionsProperty().getExtendedKeyUsage().GetEmailProtection())
		{
			Lst.Add(SBASN1.WriteOID(TBufferTypeConst.assign(SBConstants.SB_OID_EMAIL_PROT)));
		}
		if(GetExtensionsProperty().getExtendedKeyUsage().GetTimeStamping())
		{
			Lst.Add(SBASN1.WriteOID(TBufferTypeConst.assign(SBConstants.SB_OID_TIME_STAMPING)));
		}
		if(GetExtensionsProperty().getExtendedKeyUsage().GetOCSPSigning())
		{
			Lst.Add(SBASN1.WriteOID(TBufferTypeConst.assign(SBConstants.SB_OID_OCSP_SIGNING)));
		}
		for(int i = 0, stop_ = GetExtensionsProperty().getExtendedKeyUsage().GetCustomUsageCount() - 1; i <= stop_; i++)
		{
			Lst.Add(SBASN1.WriteOID(GetExtensionsProperty().getExtendedKeyUsage().GetCustomUsage(i)));
		}
		Result = WriteExtension(TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_EXTENDED_KEY_USAGE), GetExtensionsProperty().getExtendedKeyUsage().getCritical(), SBASN1.WriteSequence(Lst));
		return Result;
	}

	/**
	 * Each policy mapping becomes a SEQUENCE of issuerDomainPolicy and subjectDomainPolicy OIDs,
	 * and all of them are wrapped in an outer SEQUENCE.
	 */
	public final byte[] WriteExtensionPolicyMappings()
	{
		byte[] Result = new byte[0];
		byte[] [] Lst = new byte[0][];
		byte[] [] TmpLst = new byte[0][];
		Lst = (byte[][])system.fpc_setlength_dynarr_generic(Lst, new byte[GetExtensionsProperty().GetPolicyMappings().GetCount()][], false, true);
		// TmpLst is reused on every iteration; WriteSequence consumes it at once, so overwriting
		// its two slots next time does not change earlier results.
		TmpLst = (byte[][])system.fpc_setlength_dynarr_generic(TmpLst, new byte[2][], false, true);
		for(int i = 0, stop_ = GetExtensionsProperty().GetPolicyMappings().GetCount() - 1; i <= stop_; i++)
		{
			TmpLst[0] = SBASN1.WriteOID(GetExtensionsProperty().GetPolicyMappings().GetPolicies(i).GetIssuerDomainPolicy());
			TmpLst[1] = SBASN1.WriteOID(GetExtensionsProperty().GetPolicyMappings().GetPolicies(i).GetSubjectDomainPolicy());
			Lst[i] = SBASN1.WriteSequence(TmpLst);
		}
		Result = WriteExtension(TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_POLICY_MAPPINGS), GetExtensionsProperty().GetPolicyMappings().getCritical(), SBASN1.WriteSequence(Lst));
		return Result;
	}

	/**
	 * Encodes NameConstraints as a SEQUENCE of permittedSubtrees [0] and excludedSubtrees [1].
	 * Each GeneralSubtree is a SEQUENCE of base, minimum [0] and maximum [1]. The INTEGERs are
	 * re-tagged to 0x80 and 0x81 by overwriting their first byte, and both are always written.
	 * Each subtree list is written as a SEQUENCE whose tag byte is replaced with 0xa0 or 0xa1,
	 * giving a constructed context tag.
	 */
	public final byte[] WriteExtensionNameConstraints()
	{
		byte[] Result = new byte[0];
		byte[] [] Lst = new byte[0][];
		byte[] [] TmpLst = new byte[0][];
		byte[] [] OutmostLst = new byte[0][];
		byte[] Tmp = new byte[0];
		TElGeneralName P;
		TElASN1SimpleTag Tag;
		int Size = 0;
		// Three slots per subtree: base name, minimum and maximum.
		TmpLst = (byte[][])system.fpc_setlength_dynarr_generic(TmpLst, new byte[3][], false, true);
		Lst = (byte[][])system.fpc_setlength_dynarr_generic(Lst, new byte[GetExtensionsProperty().getNameConstraints().GetPermittedCount()][], false, true);
		// Slot 0 is for the permitted list and slot 1 for the excluded list; each is assigned only
		// when its count is non-zero.
		OutmostLst = (byte[][])system.fpc_setlength_dynarr_generic(OutmostLst, new byte[2][], false, true);
		for(int i = 0, stop_ = GetExtensionsProperty().getNameConstraints().GetPermittedCount() - 1; i <= stop_; i++)
		{
			P = GetExtensionsProperty().getNameConstraints().GetPermittedSubtrees(i).GetBase();
			Tag = new TElASN1SimpleTag();
			try
			{
				// Each base name is saved into a fresh simple tag and read back with the two-call
				// SaveToBuffer size pattern.
				P.SaveToTag(Tag);
				// Size is reset before each first call so a size left from the previous subtree
				// does not carry over.
				Size = 0;
				byte[][] TmpRef = new byte[][]{ Tmp };
				int[] SizeRef = new int[]{ Size };
				Tag.SaveToBuffer(TmpRef, SizeRef);
				Tmp = TmpRef[0];
				Size = SizeRef[0];
				Tmp = (byte[])system.fpc_setlength_dynarr_generic(Tmp, new byte[Size], false, true);
				TmpRef = new byte[][]{ Tmp };
				SizeRef = new int[]{ Size };
				Tag.SaveToBuffer(TmpRef, SizeRef);
				Tmp = TmpRef[0];
				Size = SizeRef[0];
				Tmp = (byte[])system.fpc_setlength_dynarr_generic(Tmp, new byte[Size], false, true);
				TmpLst[0] = Tmp;
			}
			finally
			{
				Tag.Free();
			}
			Tmp = SBASN1.WriteInteger(GetExtensionsProperty().getNameConstraints().GetPermittedSubtrees(i).GetMinimum(), (byte)2);
			Tmp[0] = (byte)(0x80);
			TmpLst[1] = Tmp;
			Tmp = SBASN1.WriteInteger(GetExtensionsProperty().getNameConstraints().GetPermittedSubtrees(i).GetMaximum(), (byte)2);
			Tmp[0] = (byte)(0x81);
			TmpLst[2] = Tmp;
			Lst[i] = SBASN1.WriteSequence(TmpLst);
		}
		// The permitted SEQUENCE is built even when empty, but it is stored in OutmostLst only
		// when the count is positive.
		Tmp = SBASN1.WriteSequence(Lst);
		Tmp[0] = (byte)(0xa0);
		if(GetExtensionsProperty().getNameConstraints().GetPermittedCount() > 0)
		{
			OutmostLst[0] = Tmp;
		}
		// Lst is resized to the excluded count and refilled, reusing the array from the permitted
		// pass.
		Lst = (byte[][])system.fpc_setlength_dynarr_generic(Lst, new byte[GetExtensionsProperty().getNameConstraints().GetExcludedCount()][], false, true);
		for(int i = 0, stop_ = GetExtensionsProperty().getNameConstraints().GetExcludedCount() - 1; i <= stop_; i++)
		{
			P = GetExtensionsProperty().getNameConstraints().GetExcludedSubtrees(i).GetBase();
			Tag = new TElASN1SimpleTag();
			try
			{
				P.SaveToTag(Tag);
				Size = 0;
				byte[][] TmpRef = new byte[][]{ Tmp };
				int[] SizeRef = new int[]{ Size };
				Tag.SaveToBuffer(TmpRef, SizeRef);
				Tmp = TmpRef[0];
				Size = SizeRef[0];
				Tmp = (byte[])system.fpc_setlength_dynarr_generic(Tmp, new byte[Size], false, true);
				TmpRef = new byte[][]{ Tmp };
				SizeRef = new int[]{ Size };
				Tag.SaveToBuffer(TmpRef, SizeRef);
				Tmp = TmpRef[0];
				Size = SizeRef[0];
				Tmp = (byte[])system.fpc_setlength_dynarr_generic(Tmp, new byte[Size], false, true);
				TmpLst[0] = Tmp;
			}
			finally
			{
				Tag.Free();
			}
			Tmp = SBASN1.WriteInteger(GetExtensionsProperty().getNameConstraints().GetExcludedSubtrees(i).GetMinimum(), (byte)2);
			Tmp[0] = (byte)(0x80);
			TmpLst[1] = Tmp;
			Tmp = SBASN1.WriteInteger(GetExtensionsProperty().getNameConstraints().GetExcludedSubtrees(i).GetMaximum(), (byte)2);
			Tmp[0] = (byte)(0x81);
			TmpLst[2] = Tmp;
			Lst[i] = SBASN1.WriteSequence(TmpLst);
		}
		// For example, with one excluded subtree and no permitted ones, only OutmostLst[1] is
		// assigned, with a value that starts with 0xa1.
		Tmp = SBASN1.WriteSequence(Lst);
		Tmp[0] = (byte)(0xa1);
		if(GetExtensionsProperty().getNameConstraints().GetExcludedCount() > 0)
		{
			OutmostLst[1] = Tmp;
		}
		Result = WriteExtension(TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_NAME_CONSTRAINTS), GetExtensionsProperty().getNameConstraints().getCritical(), SBASN1.WriteSequence(OutmostLst));
		return Result;
	}

	/**
	 * Encodes PolicyConstraints as a SEQUENCE of requireExplicitPolicy [0] and
	 * inhibitPolicyMapping [1]. Both INTEGERs are always written and are re-tagged from their
	 * universal tag to 0x80 and 0x81 by overwriting byte 0.
	 */
	public final byte[] WriteExtensionPolicyConstraints()
	{
		byte[] Result = new byte[0];
		byte[] [] Lst = new byte[0][];
		byte[] Tmp = new byte[0];
		Lst = (byte[][])system.fpc_setlength_dynarr_generic(Lst, new byte[2][], false, true);
		Lst[0] = SBASN1.WriteInteger(GetExtensionsProperty().GetPolicyConstraints().GetRequireExplicitPolicy(), (byte)2);
		Lst[1] = SBASN1.WriteInteger(GetExtensionsProperty().GetPolicyConstraints().GetInhibitPolicyMapping(), (byte)2);
		// The arrays in Lst are changed in place; copying them back into Lst changes nothing but
		// keeps the re-tagging steps readable.
		Tmp = Lst[0];
		Tmp[0] = (byte)(0x80);
		Lst[0] = Tmp;
		Tmp = Lst[1];
		Tmp[0] = (byte)(0x81);
		Lst[1] = Tmp;
		Result = WriteExtension(TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_POLICY_CONSTRAINTS), GetExtensionsProperty().GetPolicyConstraints().getCritical(), SBASN1.WriteSequence(Lst));
		return Result;
	}

	/**
	 * Builds a SEQUENCE with one PolicyInformation per policy, in index order; each one is encoded
	 * by WritePolicyInformation.
	 */
	public final byte[] WriteExtensionCertificatePolicies()
	{
		byte[] Result = new byte[0];
		byte[] [] Lst = new byte[0][];
		byte[] TmpBuf = new byte[0];
		Lst = (byte[][])system.fpc_setlength_dynarr_generic(Lst, new byte[GetExtensionsProperty().GetCertificatePolicies().GetCount()][], false, true);
		for(int i = 0, stop_ = GetExtensionsProperty().GetCertificatePolicies().GetCount() - 1; i <= stop_; i++)
		{
			TmpBuf = WritePolicyInformation(GetExtensionsProperty().GetCertificatePolicies().GetPolicyInformation(i));
			Lst[i] = TmpBuf;
		}
		Result = WriteExtension(TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_CERTIFICATE_POLICIES), GetExtensionsProperty().GetCertificatePolicies().getCritical(), SBASN1.WriteSequence(Lst));
		return Result;
	}

	/**
	 * Encodes AuthorityKeyIdentifier as a SEQUENCE of up to three optional parts, each written
	 * only when non-empty. They are keyIdentifier as [0] primitive (an OCTET STRING with its tag
	 * set to 0x80), authorityCertIssuer as [1] constructed (the serialized name list with its tag
	 * set to 0xa1), and authorityCertSerialNumber as [2] primitive with 0x82 around the raw serial
	 * bytes. If all three are empty the value is an empty SEQUENCE.
	 */
	public final byte[] WriteExtensionAuthorityKeyIdentifier()
	{
		byte[] Result = new byte[0];
		byte[] Tmp = new byte[0];
		  ArrayList Lst = new ArrayList();
		if((GetExtensionsProperty().getAuthorityKeyIdentifier().GetKeyIdentifier() != null ? GetExtensionsProperty().getAuthorityKeyIdentifier().GetKeyIdentifier().length : 0) != 0)
		{
			Tmp = SBASN1.WriteOctetString(GetExtensionsProperty().getAuthorityKeyIdentifier().GetKeyIdentifier());
			Tmp[0] = (byte)(0x80);
			Lst.Add(Tmp);
		}
		if(GetExtensionsProperty().getAuthorityKeyIdentifier().GetAuthorityCertIssuer().GetCount() > 0)
		{
			// The issuer names are serialized through a constrained tag with the two-call
			// SaveToBuffer size pattern, then re-tagged.
			int Size = 0;
			TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
			try
			{
				GetExtensionsProperty().getAuthorityKeyIdentifier().GetAuthorityCertIssuer().SaveToTag(Tag);
				byte[][] TmpRef = new byte[][]{ Tmp };
				int[] SizeRef = new int[]{ Size };
				Tag.SaveToBuffer(TmpRef, SizeRef);
				Tmp = TmpRef[0];
				Size = SizeRef[0];
				Tmp = (byte[])system.fpc_setlength_dynarr_generic(Tmp, new byte[Size], false, true);
				TmpRef = new byte[][]{ Tmp };
				SizeRef = new int[]{ Size };
				Tag.SaveToBuffer(TmpRef, SizeRef);
				Tmp = TmpRef[0];
				Size = SizeRef[0];
				Tmp = (byte[])system.fpc_setlength_dynarr_generic(Tmp, new byte[Size], false, true);
			}
			finally
			{
				Object[] tempObject_ = new Object[]{ Tag };
				SBUtils.FreeAndNil(tempObject_);
				Tag = (TElASN1ConstrainedTag)tempObject_[0];
			}
			Tmp[0] = (byte)(0xa1);
			Lst.Add(Tmp);
		}
		// Tmp is reused here for the serial number bytes; the earlier contents have already been
		// added to Lst.
		Tmp = GetExtensionsProperty().getAuthorityKeyIdentifier().GetAuthorityCertSerial();
		if((Tmp != null ? Tmp.length : 0) != 0)
		{
			Lst.Add(SBASN1.WritePrimitive((byte)(0x82), Tmp));
		}
		Result = WriteExtension(TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_AUTHORITY_KEY_IDENTIFIER), GetExtensionsProperty().getAuthorityKeyIdentifier().getCritical(), SBASN1.WriteSequence(Lst));
		return Result;
	}

	/**
	 * Builds a SEQUENCE with one DistributionPoint per entry, in index order; each one is encoded
	 * by WriteDistributionPoint.
	 */
	public final byte[] WriteExtensionCRLDistributionPoints()
	{
		byte[] Result = new byte[0];
		byte[] [] Lst = new byte[0][];
		byte[] TmpBuf = new byte[0];
		Lst = (byte[][])system.fpc_setlength_dynarr_generic(Lst, new byte[GetExtensionsProperty().GetCRLDistributionPoints().GetCount()][], false, true);
		for(int i = 0, stop_ = GetExtensionsProperty().GetCRLDistributionPoints().GetCount() - 1; i <= stop_; i++)
		{
			TmpBuf = WriteDistributionPoint(GetExtensionsProperty().GetCRLDistributionPoints().GetDistributionPoints(i));
			Lst[i] = TmpBuf;
		}
		Result = WriteExtension(TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_CRL_DISTRIBUTION_POINTS), GetExtensionsProperty().GetCRLDistributionPoints().getCritical(), SBASN1.WriteSequence(Lst));
		return Result;
	}

	/**
	 * Encodes AuthorityInfoAccessSyntax: each AccessDescription is a SEQUENCE of accessMethod OID
	 * and accessLocation, the serialized general name. TmpLst is reused on every iteration because
	 * WriteSequence consumes it at once.
	 */
	public final byte[] WriteExtensionAuthorityInformationAccess()
	{
		byte[] Result = new byte[0];
		byte[] [] Lst = new byte[0][];
		byte[] [] TmpLst = new byte[0][];
		byte[] Tmp = new byte[0];
		Lst = (byte[][])system.fpc_setlength_dynarr_generic(Lst, new byte[GetExtensionsProperty().GetAuthorityInformationAccess().GetCount()][], false, true);
		TmpLst = (byte[][])system.fpc_setlength_dynarr_generic(TmpLst, new byte[2][], false, true);
		for(int i = 0, stop_ = GetExtensionsProperty().GetAuthorityInformationAccess().GetCount() - 1; i <= stop_; i++)
		{
			TElAccessDescription P = GetExtensionsProperty().GetAuthorityInformationAccess().GetAccessDescriptions(i);
			TmpLst[0] = SBASN1.WriteOID(P.GetAccessMethod());
			TElASN1SimpleTag Tag = new TElASN1SimpleTag();
			try
			{
				// The access location is saved into a fresh simple tag and read back with the
				// two-call SaveToBuffer size pattern. Size is declared inside the loop, so each
				// location starts from zero.
				P.GetAccessLocation().SaveToTag(Tag);
				int Size = 0;
				byte[][] TmpRef = new byte[][]{ Tmp };
				int[] SizeRef = new int[]{ Size };
				Tag.SaveToBuffer(TmpRef, SizeRef);
				Tmp = TmpRef[0];
				Size = SizeRef[0];
				Tmp = (byte[])system.fpc_setlength_dynarr_generic(Tmp, new byte[Size], false, true);
				TmpRef = new byte[][]{ Tmp };
				SizeRef = new int[]{ Size };
				Tag.SaveToBuffer(TmpRef, SizeRef);
				Tmp = TmpRef[0];
				Size = SizeRef[0];
				Tmp = (byte[])system.fpc_setlength_dynarr_generic(Tmp, new byte[Size], false, true);
			}
			finally
			{
				Object[] tempObject_ = new Object[]{ Tag };
				SBUtils.FreeAndNil(tempObject_);
				Tag = (TElASN1SimpleTag)tempObject_[0];
			}
			TmpLst[1] = Tmp;
			Lst[i] = SBASN1.WriteSequence(TmpLst);
		}
		Result = WriteExtension(TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_AUTHORITY_INFORMATION_ACCESS), GetExtensionsProperty().GetAuthorityInformationAccess().getCritical(), SBASN1.WriteSequence(Lst));
		return Result;
	}

	/**
	 * Maps getCertType flags to a one-byte BIT STRING. Flags 0x01, 0x02, 0x04 and 0x08 go to bits
	 * 0x80, 0x40, 0x20 and 0x10, then 0x10, 0x20 and 0x40 go to 0x04, 0x02 and 0x01, leaving 0x08
	 * of the output always clear. For example, certType 0x11 gives 0x84. The extension is always
	 * written non-critical.
	 */
	public final byte[] WriteExtensionNetscapeCertType()
	{
		byte[] Result = new byte[0];
		byte[] s = new byte[0];
		short LVal = 0;
		if((GetExtensionsProperty().getNetscapeCertType().getCertType() & 0x01) == 0x01)
		{
			LVal = (short)(0x80 | LVal);
		}
		if((GetExtensionsProperty().getNetscapeCertType().getCertType() & 0x02) == 0x02)
		{
			LVal = (short)((0x40 | LVal) & 0xff);
		}
		if((GetExtensionsProperty().getNetscapeCertType().getCertType() & 0x04) == 0x04)
		{
			LVal = (short)((0x20 | LVal) & 0xff);
		}
		if((GetExtensionsProperty().getNetscapeCertType().getCertType() & 0x08) == 0x08)
		{
			LVal = (short)((0x10 | LVal) & 0xff);
		}
		if((GetExtensionsProperty().getNetscapeCertType().getCertType() & 0x10) == 0x10)
		{
			LVal = (short)((0x04 | LVal) & 0xff);
		}
		if((GetExtensionsProperty().getNetscapeCertType().getCertType() & 0x20) == 0x20)
		{
			LVal = (short)((0x02 | LVal) & 0xff);
		}
		if((GetExtensionsProperty().getNetscapeCertType().getCertType() & 0x40) == 0x40)
		{
			LVal = (short)((0x01 | LVal) & 0xff);
		}
		s = (byte[])system.fpc_setlength_dynarr_generic(s, new byte[1], false, true);
		s[0] = (byte)LVal;
		Result = WriteExtension(TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_NETSCAPE_CERT_TYPE), false, SBASN1.WriteBitString(s));
		return Result;
	}

	/**
	 * Wraps the bytes in a primitive with tag 0x16 (IA5String) and writes it as a non-critical
	 * extension under AOID. An empty ANetStr gives a zero-length string and not an omitted
	 * extension.
	 */
	public final byte[] WriteExtensionNetscapeString(byte[] AOID, byte[] ANetStr)
	{
		byte[] Result = new byte[0];
		Result = WriteExtension(AOID, false, SBASN1.WritePrimitive((byte)(0x16), ANetStr));
		return Result;
	}

	/**
	 * The key identifier is wrapped in an OCTET STRING here, and WriteExtension wraps that again
	 * as extnValue.
	 */
	public final byte[] WriteExtensionSubjectKeyIdentifier()
	{
		byte[] Result = new byte[0];
		byte[] Tmp = new byte[0];
		Tmp = SBASN1.WriteOctetString(GetExtensionsProperty().GetSubjectKeyIdentifier().GetKeyIdentifier());
		Result = WriteExtension(TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_SUBJECT_KEY_IDENTIFIER), GetExtensionsProperty().GetSubjectKeyIdentifier().getCritical(), Tmp);
		return Result;
	}

	/**
	 * Encodes one PolicyInformation as a SEQUENCE of policyIdentifier and, only when at least one
	 * qualifier exists, a SEQUENCE of qualifiers. A CPS qualifier is added when the CPS URI is
	 * non-empty: a SEQUENCE of the CPS OID and an IA5String (tag 0x16). A user-notice qualifier is
	 * added when the organization, explicit text or notice numbers are non-empty.
	 */
	public final byte[] WritePolicyInformation(TElSinglePolicyInformation P)
	{
		byte[] Result = new byte[0];
		  ArrayList Lst = new ArrayList();
		  ArrayList TmpLst = new ArrayList();
		  ArrayList InfoLst = new ArrayList();
		try
		{
			Lst.Add(SBASN1.WriteOID(P.GetPolicyIdentifier()));
			// For example, a policy with only a CPS URI gives SEQUENCE { OID, SEQUENCE { SEQUENCE
			// { cps OID, IA5String } } }.
			if(((P.GetCPSURI() != null) ? P.GetCPSURI().length() : 0) > 0)
			{
				InfoLst.Add(SBASN1.WriteOID(TBufferTypeConst.assign(SBConstants.SB_OID_QT_CPS)));
				InfoLst.Add(SBASN1.WriteStringPrimitive((byte)(0x16), P.GetCPSURI()));
				TmpLst.Add(SBASN1.WriteSequence(InfoLst));
			}
			if(((P.FUserNotice.FOrganization != null) ? P.FUserNotice.FOrganization.length() : 0) > 0 || ((P.FUserNotice.FExplicitText != null) ? P.FUserNotice.FExplicitText.length() : 0) > 0 || ((P.FUserNotice.FNoticeNumbers != null ? P.FUserNotice.FNoticeNumbers.length : 0) > 0))
			{
				// InfoLst still holds the CPS OID and URI, so it is cleared before being reused
				// for the user-notice qualifier.
				InfoLst.clear();
				  ArrayList UserNoticeLst = new ArrayList();
				  ArrayList NoticeRefLst = new ArrayList();
				  ArrayList NoticeNumLst = new ArrayList();
				InfoLst.Add(SBASN1.WriteOID(TBufferTypeConst.assign(SBConstants.SB_OID_QT_UNOTICE)));
				// The notice reference is always written as organization plus a SEQUENCE of
				// notice-number INTEGERs, even if only the explicit text triggered this branch.
				NoticeRefLst.Add(SBASN1.WriteStringPrimitive((byte)(0x16), P.GetUserNotice().GetOrganization()));
				for(int i = 0, stop_ = P.GetUserNotice().GetNoticeNumbersCount() - 1; i <= stop_; i++)
				{
					NoticeNumLst.Add(SBASN1.WriteInteger(P.GetUserNotice().GetNoticeNumbers(i), (byte)2));
				}
				NoticeRefLst.Add(SBASN1.WriteSequence(NoticeNumLst));
				UserNoticeLst.Add(SBASN1.WriteSequence(NoticeRefLst));
				// The explicit text is written as a VisibleString after the notice reference
				// inside UserNotice.
				UserNoticeLst.Add(SBASN1.WriteVisibleString(P.GetUserNotice().GetExplicitText()));
				InfoLst.Add(SBASN1.WriteSequence(UserNoticeLst));
				Object[] tempObject_ = new Object[]{ UserNoticeLst };
				SBUtils.FreeAndNil(tempObject_);
				UserNoticeLst = (ArrayList)tempObject_[0];
				tempObject_ = new Object[]{ NoticeRefLst };
				SBUtils.FreeAndNil(tempObject_);
				NoticeRefLst = (ArrayList)tempObject_[0];
				tempObject_ = new Object[]{ NoticeNumLst };
				SBUtils.FreeAndNil(tempObject_);
				NoticeNumLst = (ArrayList)tempObject_[0];
				TmpLst.Add(SBASN1.WriteSequence(InfoLst));
			}
			// Qualifiers are left out entirely when neither branch added one, as the optional
			// field requires.
			if(TmpLst.GetCount() > 0)
			{
				Lst.Add(SBASN1.WriteSequence(TmpLst));
			}
			Result = SBASN1.WriteSequence(Lst);
		}
		finally
		{
		}
		return Result;
	}

	/**
	 * Encodes one DistributionPoint as a SEQUENCE of up to three optional parts, chosen by the
	 * GetIncluded bits: 0x01 for distributionPoint [0], 0x04 for reasons [1] and 0x02 for
	 * cRLIssuer [2]. Parts are appended in that order, and Lst grows by one slot per part present.
	 * With no bits set the result is an empty SEQUENCE.
	 */
	public final byte[] WriteDistributionPoint(TElDistributionPoint P)
	{
		byte[] Result = new byte[0];
		byte[] [] Lst = new byte[0][];
		byte[] Tmp = new byte[0];
		int Size = 0;
		Lst = new byte[0][];
		TElASN1ConstrainedTag Tag;
		// The name part also requires a non-empty name list; the bit alone is not enough.
		if(P.GetName().GetCount() > 0 && (P.GetIncluded() & 0x01) == 0x01)
		{
			Tag = new TElASN1ConstrainedTag();
			try
			{
				P.GetName().SaveToTag(Tag);
				Size = 0;
				byte[][] TmpRef = new byte[][]{ Tmp };
				int[] SizeRef = new int[]{ Size };
				Tag.SaveToBuffer(TmpRef, SizeRef);
				Tmp = TmpRef[0];
				Size = SizeRef[0];
				Tmp = (byte[])system.fpc_setlength_dynarr_generic(Tmp, new byte[Size], false, true);
				TmpRef = new byte[][]{ Tmp };
				SizeRef = new int[]{ Size };
				Tag.SaveToBuffer(TmpRef, SizeRef);
				Tmp = TmpRef[0];
				Size = SizeRef[0];
				Tmp = (byte[])system.fpc_setlength_dynarr_generic(Tmp, new byte[Size], false, true);
				// The serialized name list is re-tagged as [0] constructed (fullName). The
				// WritePrimitive call below then wraps it in another 0xa0, giving
				// distributionPoint [0] containing fullName [0].
				Tmp[0] = (byte)(0xa0);
			}
			finally
			{
				Object[] tempObject_ = new Object[]{ Tag };
				SBUtils.FreeAndNil(tempObject_);
				Tag = (TElASN1ConstrainedTag)tempObject_[0];
			}
			Lst = (byte[][])system.fpc_setlength_dynarr_generic(Lst, new byte[1][], false, true);
			Lst[0] = SBASN1.WritePrimitive((byte)(0xa0), Tmp);
		}
		// Reason flags are remapped to bit-string positions: 0x80, 0x01 and 0x100 through 0x400
		// keep their values, while 0x02 through 0x40 are mirrored to 0x40 through 0x02. B1 then
		// holds the first content byte in its low 8 bits and the second in its high bits.
		if((P.GetIncluded() & 0x04) == 0x04)
		{
			int B1 = 0;
			if((P.getReasonFlags() & 0x400) == 0x400)
			{
				B1 = (B1 | 0x0400) & 0xffff;
			}
			if((P.getReasonFlags() & 0x200) == 0x200)
			{
				B1 = (B1 | 0x0200) & 0xffff;
			}
			if((P.getReasonFlags() & 0x100) == 0x100)
			{
				B1 = (B1 | 0x0100) & 0xffff;
			}
			if((P.getReasonFlags() & 0x80) == 0x80)
			{
				B1 |= 0x80;
			}
			if((P.getReasonFlags() & 0x01) == 0x01)
			{
				B1 = (B1 | 0x01) & 0xffff;
			}
			if((P.getReasonFlags() & 0x02) == 0x02)
			{
				B1 = (B1 | 0x40) & 0xffff;
			}
			if((P.getReasonFlags() & 0x04) == 0x04)
			{
				B1 = (B1 | 0x20) & 0xffff;
			}
			if((P.getReasonFlags() & 0x08) == 0x08)
			{
				B1 = (B1 | 0x10) & 0xffff;
			}
			if((P.getReasonFlags() & 0x10) == 0x10)
			{
				B1 = (B1 | 0x08) & 0xffff;
			}
			if((P.getReasonFlags() & 0x20) == 0x20)
			{
				B1 = (B1 | 0x04) & 0xffff;
			}
			if((P.getReasonFlags() & 0x40) == 0x40)
			{
				B1 = (B1 | 0x02) & 0xffff;
			}
			// One content byte is written when nothing above 0xff is set, and two otherwise, low
			// byte first. For example, flags 0x02 plus 0x100 give B1 = 0x140, written as bytes
			// 0x40 and 0x01.
			if(B1 <= 0xff)
			{
				Tmp = SBASN1.WriteBitString(SBUtils.GetByteArrayFromByte((byte)(B1 & 0xff)));
			}
			else
			{
				Tmp = SBASN1.WriteBitString(new byte[] { (byte)(B1 & 0xff), (byte)(B1 >>> 8) });
			}
			// The BIT STRING's universal tag is overwritten with 0x81, making the reasons field
			// implicit [1].
			Tmp[0] = (byte)(0x81);
			Lst = (byte[][])system.fpc_setlength_dynarr_generic(Lst, new byte[(Lst != null ? Lst.length : 0) + 1][], false, true);
			Lst[((Lst != null ? Lst.length : 0) - 1)] = Tmp;
		}
		// Like the name part, the CRL issuer needs both its bit and a non-empty name list. Its
		// serialized tag is re-tagged 0xa2, as [2] constructed.
		if(P.GetCRLIssuer().GetCount() > 0 && (P.GetIncluded() & 0x02) == 0x02)
		{
			Tag = new TElASN1ConstrainedTag();
			try
			{
				P.GetCRLIssuer().SaveToTag(Tag);
				Size = 0;
				byte[][] TmpRef = new byte[][]{ Tmp };
				int[] SizeRef = new int[]{ Size };
				Tag.SaveToBuffer(TmpRef, SizeRef);
				Tmp = TmpRef[0];
				Size = SizeRef[0];
				Tmp = (byte[])system.fpc_setlength_dynarr_generic(Tmp, new byte[Size], false, true);
				TmpRef = new byte[][]{ Tmp };
				SizeRef = new int[]{ Size };
				Tag.SaveToBuffer(TmpRef, SizeRef);
				Tmp = TmpRef[0];
				Size = SizeRef[0];
				Tmp = (byte[])system.fpc_setlength_dynarr_generic(Tmp, new byte[Size], false, true);
				Tmp[0] = (byte)(0xa2);
			}
			finally
			{
				Object[] tempObject_ = new Object[]{ Tag };
				SBUtils.FreeAndNil(tempObject_);
				Tag = (TElASN1ConstrainedTag)tempObject_[0];
			}
			Lst = (byte[][])system.fpc_setlength_dynarr_generic(Lst, new byte[(Lst != null ? Lst.length : 0) + 1][], false, true);
			Lst[((Lst != null ? Lst.length : 0) - 1)] = Tmp;
		}
		Result = SBASN1.WriteSequence(Lst);
		return Result;
	}

	/**
	 * Serializes the subject directory attributes with SaveAttributes, using 0x30 as the outer tag
	 * so the attributes form a SEQUENCE. It reads the result back with the two-call SaveToBuffer
	 * size pattern and writes a non-critical extension. WriteExtensions calls this only when the
	 * attribute count is positive.
	 */
	public final byte[] WriteExtensionSubjectDirectoryAttributes()
	{
		byte[] Result = new byte[0];
		byte[] Buf = new byte[0];
		int Size = 0;
		TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
		try
		{
			SBPKCS7Utils.SaveAttributes(Tag, GetExtensionsProperty().GetSubjectDirectoryAttributes().GetAttributes(), (byte)(0x30));
			byte[][] BufRef = new byte[][]{ Buf };
			int[] SizeRef = new int[]{ Size };
			Tag.SaveToBuffer(BufRef, SizeRef);
			Buf = BufRef[0];
			Size = SizeRef[0];
			Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[Size], false, true);
			BufRef = new byte[][]{ Buf };
			SizeRef = new int[]{ Size };
			Tag.SaveToBuffer(BufRef, SizeRef);
			Buf = BufRef[0];
			Size = SizeRef[0];
			Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[Size], false, true);
		}
		finally
		{
			Object[] tempObject_ = new Object[]{ Tag };
			SBUtils.FreeAndNil(tempObject_);
			Tag = (TElASN1ConstrainedTag)tempObject_[0];
		}
		Result = WriteExtension(TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_SUBJECT_DIRECTORY_ATTRIBUTES), false, Buf);
		return Result;
	}

	/**
	 * Returns the same field as GetExtensions; the Write* methods use this accessor.
	 */
	public final TElCertificateExtensions GetExtensionsProperty()
	{
		TElCertificateExtensions result = FCertificateExtensions;
		return result;
	}

	/**
	 * Returns the same flag as GetUseA3Prefix, which is the one WriteExtensions reads.
	 */
	public final boolean GetUseA3PrefixProperty()
	{
		boolean result = FUseA3Prefix;
		return result;
	}

	/**
	 * Changes the same flag as SetUseA3Prefix; it takes effect on the next WriteExtensions call.
	 */
	public final void SetUseA3PrefixProperty(boolean newValue)
	{
		FUseA3Prefix = newValue;
	}

	public final TElCertificateExtensions GetExtensions()
	{
		TElCertificateExtensions result = FCertificateExtensions;
		return result;
	}

	public final boolean GetUseA3Prefix()
	{
		boolean result = FUseA3Prefix;
		return result;
	}

	public final void SetUseA3Prefix(boolean Value)
	{
		FUseA3Prefix = Value;
	}

	/**
	 * Leaves the extensions field null and the prefix flag false; no shown setter assigns the
	 * extensions, so Write* calls on such an instance have nothing to read.
	 */
	public TElExtensionWriter()
	{
	}

	/**
	 * Runs the empty typed-constant initializer once when the class loads.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}

}
