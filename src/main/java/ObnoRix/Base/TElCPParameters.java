package ObnoRix.Base;

import java.util.ArrayList;

import org.freepascal.rtl.TObject;

/**
 * Named parameters passed to a cryptographic provider: a list of (name, value) pairs, each name
 * being one of the SB_CTXPROP_, SB_KEYPROP_ or SB_ALGPROP_ constants. Entries keep the order in
 * which they were added, so a later entry with the same name overrides an earlier one when a
 * provider applies them in index order.
 */
public class TElCPParameters extends TObject
{
	protected ArrayList<byte[]> FOIDs = new ArrayList<byte[]>();
	protected ArrayList<byte[]> FValues = new ArrayList<byte[]>();
	protected ArrayList<Byte> FFlags = new ArrayList<Byte>();

	public TElCPParameters()
	{
		super();
	}

	/**
	 * Appends a parameter and returns its index. Name and value are copied.
	 */
	public final int Add(byte[] OID, byte[] Value, byte Flags)
	{
		FOIDs.add(SBUtils.CloneArray(OID));
		FValues.add(SBUtils.CloneArray(Value));
		FFlags.add(Flags);
		return FOIDs.size() - 1;
	}

	public final int Add(byte[] OID, byte[] Value)
	{
		return Add(OID, Value, (byte) 0);
	}

	public final void Remove(int Index)
	{
		FOIDs.remove(Index);
		FValues.remove(Index);
		FFlags.remove(Index);
	}

	public final void Clear()
	{
		FOIDs.clear();
		FValues.clear();
		FFlags.clear();
	}

	public final int GetCount()
	{
		return FOIDs.size();
	}

	public final byte[] GetOIDs(int Index)
	{
		return FOIDs.get(Index);
	}

	public final byte[] GetValues(int Index)
	{
		return FValues.get(Index);
	}

	public final byte GetFlags(int Index)
	{
		return FFlags.get(Index);
	}

	/**
	 * Writes the list into Tag as a SEQUENCE of SEQUENCE { OCTET STRING name, OCTET STRING value,
	 * INTEGER flags }.
	 */
	public final void SaveToTag(TElASN1ConstrainedTag Tag)
	{
		TElASN1ConstrainedTag List = Tag;
		List.TElASN1CustomTag$TagId$public$setter$21((byte) SBASN1Tree.SB_ASN1_SEQUENCE);
		for (int i = 0; i < FOIDs.size(); i++)
		{
			TElASN1ConstrainedTag Entry = (TElASN1ConstrainedTag) List.GetField(List.AddField(true));
			Entry.TElASN1CustomTag$TagId$public$setter$21((byte) SBASN1Tree.SB_ASN1_SEQUENCE);
			TElASN1SimpleTag STag = (TElASN1SimpleTag) Entry.GetField(Entry.AddField(false));
			STag.TElASN1CustomTag$TagId$public$setter$21((byte) SBASN1Tree.SB_ASN1_OCTETSTRING);
			STag.SBASN1Tree$$102SetContent$public(FOIDs.get(i));
			STag = (TElASN1SimpleTag) Entry.GetField(Entry.AddField(false));
			STag.TElASN1CustomTag$TagId$public$setter$21((byte) SBASN1Tree.SB_ASN1_OCTETSTRING);
			STag.SBASN1Tree$$102SetContent$public(FValues.get(i));
			STag = (TElASN1SimpleTag) Entry.GetField(Entry.AddField(false));
			STag.TElASN1CustomTag$TagId$public$setter$21((byte) SBASN1Tree.SB_ASN1_INTEGER);
			STag.SBASN1Tree$$102SetContent$public(new byte[] { FFlags.get(i) });
		}
	}

	/**
	 * Reads a list written by SaveToTag. With Append false the current entries are dropped first.
	 * Returns false, keeping what was read so far, when an entry is not in that form.
	 */
	public final boolean LoadFromTag(TElASN1ConstrainedTag Tag, boolean Append)
	{
		if (!Append)
			Clear();
		if (!Tag.CheckType((byte) SBASN1Tree.SB_ASN1_SEQUENCE, true))
			return false;
		for (int i = 0; i < Tag.SBASN1Tree$$157GetCount$public(); i++)
		{
			if (!Tag.GetField(i).CheckType((byte) SBASN1Tree.SB_ASN1_SEQUENCE, true))
				return false;
			TElASN1ConstrainedTag Entry = (TElASN1ConstrainedTag) Tag.GetField(i);
			if ((Entry.SBASN1Tree$$157GetCount$public() < 2) || !Entry.GetField(0).CheckType((byte) SBASN1Tree.SB_ASN1_OCTETSTRING, false) || !Entry.GetField(1).CheckType((byte) SBASN1Tree.SB_ASN1_OCTETSTRING, false))
				return false;
			byte Flags = 0;
			if ((Entry.SBASN1Tree$$157GetCount$public() > 2) && Entry.GetField(2).CheckType((byte) SBASN1Tree.SB_ASN1_INTEGER, false))
			{
				byte[] FlagBytes = ((TElASN1SimpleTag) Entry.GetField(2)).SBASN1Tree$$101GetContent$public();
				if ((FlagBytes != null) && (FlagBytes.length > 0))
					Flags = FlagBytes[FlagBytes.length - 1];
			}
			Add(((TElASN1SimpleTag) Entry.GetField(0)).SBASN1Tree$$101GetContent$public(), ((TElASN1SimpleTag) Entry.GetField(1)).SBASN1Tree$$101GetContent$public(), Flags);
		}
		return true;
	}
}
