/*
 * Turns a DER-encoded certificate policies value into a list of policy entries and lets callers
 * size, read and remove those entries. SetValue expects one outer SEQUENCE of PolicyInformation
 * SEQUENCEs. Each entry starts with a policy OID and may be followed by a SEQUENCE of qualifiers.
 * A CPS qualifier sets the entry's URI, and a user notice qualifier is passed to ReadUserNotice,
 * which fills the entry's notice object. FList holds the entries: SetValue and SetCount add to it,
 * while Remove, SetCount and Clear take entries away.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

/** 
 * This class implements a tool for work with Certificate Policies extension.
 *
 */
public class TElCertificatePoliciesExtension extends TElCustomExtension
{
	protected ArrayList FList = new ArrayList();

	static
	{
		fpc_init_typed_consts_helper();
	}

	protected final void ClearList()
	{
		FList.clear();
	}

	protected void Clear()
	{
		ClearList();
	}

	public byte[] GetOID()
	{
		byte[] result = new byte[0];
		result = TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_CERTIFICATE_POLICIES);
		return result;
	}

	public void SetOID(byte[] Value)
	{
	}

	public void SetValue(byte[] Value)
	{
		SBX509ExtNestedVars nestedVars = new SBX509ExtNestedVars();
		byte[] Obj = new byte[0];
		super.SetValue(Value);
		TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
		try
		{
			if (!Tag.LoadFromBuffer(Value))
			{
				RaiseInvalidExtensionError();
				return;
			}
			if ((Tag.SBASN1Tree$$157GetCount$public() != 1) || (!Tag.GetField(0).CheckType((byte)0x30, true)))
				RaiseInvalidExtensionError();
			else
			{
				TElASN1ConstrainedTag SeqTag = (TElASN1ConstrainedTag)(Tag.GetField(0));
				int last = SeqTag.SBASN1Tree$$157GetCount$public() - 1;
				int index = 0;
				if (last >= index)
				{
					// Starting at -1 and incrementing at the top of the loop walks index from 0 to
					// last; an empty outer SEQUENCE gives last = -1, so the loop is skipped.
					index = index - 1;
					do
					{
						index = index + 1;
						if (!SeqTag.GetField(index).CheckType((byte)0x30, true))
						{
							RaiseInvalidExtensionError();
							continue;
						}
						TElASN1ConstrainedTag PITag = (TElASN1ConstrainedTag)(SeqTag.GetField(index));
						int CurrTagIndex = 0;
						// A PolicyInformation whose first element is not an OBJECT IDENTIFIER
						// (0x06) is passed over without adding an entry.
						if ((PITag.SBASN1Tree$$157GetCount$public() <= CurrTagIndex) || (!PITag.GetField(CurrTagIndex).CheckType((byte)0x06, false)))
							continue;
						Obj = ((TElASN1SimpleTag)(PITag.GetField(CurrTagIndex))).SBASN1Tree$$101GetContent$public();
						CurrTagIndex = CurrTagIndex + 1;
						// The entry is added as soon as its OID is read, so a policy with no
						// qualifiers still yields an entry that holds only the identifier.
						int Index = FList.Add(new TElSinglePolicyInformation());
						((TElSinglePolicyInformation)FList.GetElementByIndex(Index)).TElSinglePolicyInformation$PolicyIdentifier$public$setter$389(Obj);
						// Qualifiers are optional: if no SEQUENCE follows the OID, parsing moves
						// on to the next policy.
						if ((PITag.SBASN1Tree$$157GetCount$public() <= CurrTagIndex) || (!PITag.GetField(CurrTagIndex).CheckType((byte)0x30, true)))
							continue;
						int lastQ = ((TElASN1ConstrainedTag)(PITag.GetField(CurrTagIndex))).SBASN1Tree$$157GetCount$public() - 1;
						int QSeqIndex = CurrTagIndex;
						int J = 0;
						if (lastQ >= J)
						{
							J = J - 1;
							do
							{
								J = J + 1;
								// Each qualifier must be a SEQUENCE whose first element is a
								// qualifier OID; other elements are passed over.
								if (((TElASN1ConstrainedTag)(PITag.GetField(QSeqIndex))).GetField(J).CheckType((byte)0x30, true))
								{
									TElASN1ConstrainedTag PQTag = (TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)(PITag.GetField(QSeqIndex))).GetField(J));
									CurrTagIndex = 0;
									if ((PQTag.SBASN1Tree$$157GetCount$public() <= CurrTagIndex) || (!PQTag.GetField(CurrTagIndex).CheckType((byte)0x06, false)))
										continue;
									Obj = ((TElASN1SimpleTag)(PQTag.GetField(CurrTagIndex))).SBASN1Tree$$101GetContent$public();
									CurrTagIndex = CurrTagIndex + 1;
									if (PQTag.SBASN1Tree$$157GetCount$public() > CurrTagIndex)
									{
										// A CPS qualifier is kept only when its value is an
										// IA5String (0x16), and a user notice only when its value
										// is a SEQUENCE; any other OID or value type is ignored.
										if (SBUtils.CompareContent(Obj, TBufferTypeConst.assign(SBConstants.SB_OID_QT_CPS)) && PQTag.GetField(CurrTagIndex).CheckType((byte)0x16, false))
											((TElSinglePolicyInformation)FList.GetElementByIndex(Index)).FCPSURI = SBUtils.StringOfBytes(((TElASN1SimpleTag)(PQTag.GetField(CurrTagIndex))).SBASN1Tree$$101GetContent$public());
										else if (SBUtils.CompareContent(Obj, TBufferTypeConst.assign(SBConstants.SB_OID_QT_UNOTICE)) && PQTag.GetField(CurrTagIndex).CheckType((byte)0x30, true))
											ReadUserNotice(nestedVars, (TElASN1ConstrainedTag)(PQTag.GetField(CurrTagIndex)), ((TElSinglePolicyInformation)FList.GetElementByIndex(Index)).FUserNotice);
									}
									continue;
								}
							}
							while (lastQ > J);
						}
						continue;
					}
					while (last > index);
				}
			}
		}
		finally
		{
			// The parse tree is freed whether parsing finished or raised an error.
			Object[] ref = new Object[1];
			ref[0] = Tag;
			SBUtils.FreeAndNil(ref);
			Tag = (TElASN1ConstrainedTag)(ref[0]);
		}
	}

	/**
	 * Reads a UserNotice SEQUENCE into Notice: first an optional noticeRef SEQUENCE, then an
	 * optional explicitText string.
	 */
	public static final void ReadUserNotice(SBX509ExtNestedVars parentFrame, 
		TElASN1ConstrainedTag Tag, TElUserNotice Notice)
	{
		int CurrIndex = 0;
		if ((Tag.SBASN1Tree$$157GetCount$public() > CurrIndex) && (Tag.GetField(CurrIndex).CheckType((byte)0x30, true)))
		{
			TElASN1ConstrainedTag SeqTag = (TElASN1ConstrainedTag)(Tag.GetField(CurrIndex));
			// CurrIndex moves past the first element whenever that element is a SEQUENCE, so
			// explicitText is then looked for at index 1 even if the noticeRef is rejected below.
			CurrIndex = CurrIndex + 1;
			if (SeqTag.SBASN1Tree$$157GetCount$public() == 2)
			{
				int i = SeqTag.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xFF;
				// A noticeRef is used only when it has exactly two elements: a primitive
				// UTF8String, IA5String or VisibleString organization (0x0C, 0x16, 0x1A) and a
				// SEQUENCE of notice numbers.
				if ((i == 0x0C || i == 0x16 || i == 0x1A) && !SeqTag.GetField(0).SBASN1Tree$$32GetConstrained$public() && SeqTag.GetField(1).CheckType((byte)0x30, true))
				{
					Notice.FOrganization = SBStrUtils.UTF8ToStr(((TElASN1SimpleTag)(SeqTag.GetField(0))).SBASN1Tree$$101GetContent$public());
					int last = ((TElASN1ConstrainedTag)(SeqTag.GetField(1))).SBASN1Tree$$157GetCount$public() - 1;
					int index = 0;
					if (last >= index)
					{
						index = index - 1;
						do
						{
							index = index + 1;
							if (((TElASN1ConstrainedTag)(SeqTag.GetField(1))).GetField(index).CheckType((byte)0x02, false))
							{
								int OldCount = (Notice.FNoticeNumbers != null ? Notice.FNoticeNumbers.length : 0);
								// Each INTEGER (0x02) grows FNoticeNumbers by one and stores its
								// value at the old end; non-INTEGER elements are skipped, so three
								// integers give an array of length 3.
								Notice.FNoticeNumbers = (int[])system.fpc_setlength_dynarr_generic(Notice.FNoticeNumbers, new int[OldCount + 1], false, true);
								int number = SBASN1Tree.ASN1ReadInteger((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(SeqTag.GetField(1))).GetField(index)));
								Notice.FNoticeNumbers[OldCount] = number;
							}

						}
						while (last > index);
					}
				}
			}
		}
		// The do-while(false) runs once, and its break exits early when the element is not a
		// primitive BMPString.
		do
		{
			if (Tag.SBASN1Tree$$157GetCount$public() > CurrIndex)
			{
				// UTF8String and VisibleString text is decoded as UTF-8 here; a BMPString (0x1E)
				// is converted in the step after the break check.
				int i = Tag.GetField(CurrIndex).TElASN1CustomTag$TagId$public$getter$20() & 0xFF;
				if ((i == 0x0C || i == 0x1A) && !Tag.GetField(CurrIndex).SBASN1Tree$$32GetConstrained$public())
				{
					Notice.FExplicitText = SBStrUtils.UTF8ToStr(((TElASN1SimpleTag)(Tag.GetField(CurrIndex))).SBASN1Tree$$101GetContent$public());
				}
			}
			if (Tag.SBASN1Tree$$157GetCount$public() <= CurrIndex || (Tag.GetField(CurrIndex).TElASN1CustomTag$TagId$public$getter$20() & 0xFF) != 0x1E || Tag.GetField(CurrIndex).SBASN1Tree$$32GetConstrained$public())
				break;
			// BMPString explicit text is big-endian UTF-16
			Notice.FExplicitText = SBStrUtils.WideStrToStr(SBStrUtils.BigEndianToLittleEndianUnicode(((TElASN1SimpleTag)(Tag.GetField(CurrIndex))).SBASN1Tree$$101GetContent$public()));
		}
		while (false);
	}

	public final int GetCount()
	{
		int result = FList.GetCount();
		return result;
	}

	/**
	 * Grows the list by appending empty entries or trims it from the end; with 5 entries,
	 * SetCount(2) calls removeRange(2, 3).
	 */
	public final void SetCount(int Value)
	{
		if (FList.GetCount() <= Value)
		{
			while (FList.GetCount() < Value)
			{
				FList.Add(new TElSinglePolicyInformation());
			}
		}
		else
			FList.removeRange(Value, (FList.GetCount() - Value));
	}

	public final TElSinglePolicyInformation GetPolicyInformation(int Index)
	{
		TElSinglePolicyInformation result = (TElSinglePolicyInformation)FList.GetElementByIndex(Index);
		return result;
	}

	public void Destroy()
	{
		ClearList();
		super.Destroy();
	}

	public final void Remove(int Index)
	{
		FList.RemoveAt(Index);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
