/*
 * Holds an ordered list of attribute entries, each an OID, a value, a one-byte tag and a group
 * number. These live in four parallel stores that every mutating method grows, shrinks or clears
 * together, so index i means the same entry in each. LoadFromTag fills the list from an ASN.1
 * SEQUENCE of SETs of two-field SEQUENCEs. SaveToTag writes it back, putting consecutive entries
 * with the same group number into one SET. The DN-string methods hand the whole object to a
 * TElRDNConverter, and Add, Remove, the OID lookups and Contains work directly on the parallel
 * stores.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElRelativeDistinguishedName extends TObject
{
	ArrayList FTypes;
	ArrayList FValues;
	/**
	 * One tag byte per entry, resized by hand alongside the three lists; its length must match
	 * FTypes.GetCount() or GetTags, SetTags and Remove read past the end.
	 */
	byte[] FTags;
	/**
	 * Boxed Integer group per entry; neighbouring entries with equal numbers are written into one
	 * SET by SaveToTag.
	 */
	ArrayList FGroups;
	public final int GetCount()
	{
		int result;
		result = FTypes.GetCount();
		return result;
	}
	
	/**
	 * Growing appends entries with null OID and value and a group one above the previous entry's
	 * (0 for the first), so groups [0,0] grown to 4 become [0,0,1,2]; shrinking drops entries from
	 * the end.
	 */
	public final void SetCount(int Value)
	{
		int GroupNum;
		while(FTypes.GetCount() < Value)
		{
			
			if(FTypes.GetCount() != 0)
			{
				GroupNum = GetGroup(FTypes.GetCount() - 1) + 1;
			}
			else
			{
				GroupNum = 0;
			}
			
			FTypes.Add((byte[]) null);
			FValues.Add((byte[]) null);
			FTags = (byte[]) system.fpc_setlength_dynarr_generic(FTags, new byte[(FTags != null ? FTags.length : 0) + 1], false, true);
			FGroups.Add(new Integer(GroupNum));
		}
		
		while(FTypes.GetCount() > Value)
		{
			
			FTypes.RemoveAt(FTypes.GetCount() - 1);
			FValues.RemoveAt(FValues.GetCount() - 1);
			FGroups.RemoveAt(FGroups.GetCount() - 1);
			FTags = (byte[]) system.fpc_setlength_dynarr_generic(FTags, new byte[(FTags != null ? FTags.length : 0) - 1], false, true);
		}
	}
	
	public final byte[] GetValues(int Index)
	{
		byte[] result = new byte [0];
		result = FValues.GetArrayByIndex(Index);
		return result;
	}
	
	public final void SetValues(int Index, byte[] Value)
	{
		FValues.SetArrayByIndex(Index, Value);
	}
	
	public final byte[] GetOIDs(int Index)
	{
		byte[] result = new byte [0];
		result = FTypes.GetArrayByIndex(Index);
		return result;
	}
	
	public final void SetOIDs(int Index, byte[] Value)
	{
		FTypes.SetArrayByIndex(Index, Value);
	}
	
	public final byte GetTags(int Index)
	{
		byte result = 0;
		result = (byte) (FTags[Index] & 0xFF);
		return result;
	}
	
	public final void SetTags(int Index, byte Value)
	{
		FTags[Index] = (byte) (Value & 0xFF);
	}
	
	public final int GetGroup(int Index)
	{
		int result;
		result = ((Integer) FGroups.get(Index));
		return result;
	}
	
	public final void SetGroup(int Index, int Value)
	{
		FGroups.set(Index, new Integer(Value));
	}
	
	@Override
	public void Destroy()
	{
		// Each list goes through a one-element array so FreeAndNil can free it and the field is
		// then read back from the array; FTags is a plain array and is not passed to FreeAndNil.
		Object[] os = new Object[] { FTypes };
		SBUtils.FreeAndNil(os);
		FTypes = (ArrayList) os[0];
		Object[] os1 = new Object[] { FValues };
		SBUtils.FreeAndNil(os1);
		FValues = (ArrayList) os1[0];
		Object[] os2 = new Object[] { FGroups };
		SBUtils.FreeAndNil(os2);
		FGroups = (ArrayList) os2[0];
		super.Destroy();
	}
	
	/**
	 * Replaces the three lists with clones of Source's lists and resizes FTags to Source's length,
	 * copying it byte by byte; Source must not be null.
	 */
	public final void Assign(TElRelativeDistinguishedName Source)
	{
		FTypes.clear();
		FValues.clear();
		FGroups.clear();
		FTags = new byte [0];
		FTypes = (ArrayList) (Source.FTypes).clone();
		FValues = (ArrayList) (Source.FValues).clone();
		FGroups = (ArrayList) (Source.FGroups).clone();
		int i;
		FTags = (byte[]) system.fpc_setlength_dynarr_generic(FTags, new byte[(Source.FTags != null ? Source.FTags.length : 0)], false, true);
		for(i = 0; i <= ((FTags != null ? FTags.length : 0) - 1); i++)
		{
			FTags[i] = (byte) ((Source.FTags[i] & -1) & 0xFF);
		}
	}
	
	/**
	 * Returns false without reading anything unless Tag is a SEQUENCE (48) or IgnoreTopSequence is
	 * set; after SetCount(0), any structural mismatch returns false but keeps the entries already
	 * read. Each entry's group is the index a of its SET, so both attributes of the second SET get
	 * group 1.
	 */
	public final boolean LoadFromTag(TElASN1ConstrainedTag Tag, boolean IgnoreTopSequence)
	{
		boolean result = false;
		TElASN1ConstrainedTag TagSet;
		TElASN1ConstrainedTag TagSeq;
		TElASN1ConstrainedTag TagDfn;
		int a;
		int b;
		int Size;
		byte[][] Buffer;
		int[] SizeRef;
		byte[] OID;
		byte[] Value;
		short TagID;
		result = false;
		OID = new byte [0];
		Value = new byte [0];
		if(!((IgnoreTopSequence || (Tag.TElASN1CustomTag$TagId$public$getter$20() & 0xFF) == 48)))
			return result;
		SetCount(0);
		TagDfn = new TElASN1ConstrainedTag();
		for(a = 0; a <= Tag.SBASN1Tree$$157GetCount$public() - 1; a++)
		{
			// Every child of the outer tag must be a constructed SET (49), and every SET child a
			// constructed SEQUENCE (48) of exactly two fields whose first is a primitive OID tag
			// (6).
			if(!(Tag.GetField(a).SBASN1Tree$$32GetConstrained$public()))
			{
				return result;
			}
			if((Tag.GetField(a).TElASN1CustomTag$TagId$public$getter$20() & -1) != 49)
			{
				return result;
			}
			TagSet = (TElASN1ConstrainedTag) Tag.GetField(a);
			for(b = 0; b <= TagSet.SBASN1Tree$$157GetCount$public() - 1; b++)
			{
				if(!(TagSet.GetField(b).SBASN1Tree$$32GetConstrained$public()))
				{
					return result;
				}
				if((TagSet.GetField(b).TElASN1CustomTag$TagId$public$getter$20() & -1) != 48)
				{
					return result;
				}
				TagSeq = (TElASN1ConstrainedTag) TagSet.GetField(b);
				if(!(TagSeq.SBASN1Tree$$157GetCount$public() == 2))
				{
					return result;
				}
				if(TagSeq.GetField(0).SBASN1Tree$$32GetConstrained$public())
				{
					return result;
				}
				if(((TagSeq.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & -1) != 6))
				{
					return result;
				}
				OID = ((TElASN1SimpleTag) TagSeq.GetField(0)).SBASN1Tree$$101GetContent$public();
				// the first SaveToBuffer call with an empty buffer reports the required size
				Size = 0;
				Value = (byte[]) system.fpc_setlength_dynarr_generic(Value, new byte[Size], false, true);
				Buffer = new byte[][] { Value };
				SizeRef = new int[] { Size };
				TagSeq.GetField(1).SaveToBuffer(Buffer, SizeRef);
				Value = Buffer[0];
				Size = SizeRef[0];
				// Second pass fills a buffer of the reported size, and the resize after it trims
				// Value to the size actually written.
				Value = (byte[]) system.fpc_setlength_dynarr_generic(Value, new byte[Size], false, true);
				Buffer = new byte[][] { Value };
				SizeRef = new int[] { Size };
				TagSeq.GetField(1).SaveToBuffer(Buffer, SizeRef);
				Value = Buffer[0];
				Size = SizeRef[0];
				Value = (byte[]) system.fpc_setlength_dynarr_generic(Value, new byte[Size], false, true);
				// By default the entry's tag is the value field's own TagId and Value is that
				// field's full encoding including its header.
				TagID = (short) (TagSeq.GetField(1).TElASN1CustomTag$TagId$public$getter$20() & 0xFF);
				TagDfn.Clear();
				// If the encoded bytes parse again with at least one field, the tag is taken from
				// the first encoded byte and Value is replaced by that field's content; otherwise
				// the headered encoding is kept.
				if(TagDfn.LoadFromBuffer(Value))
				{
					if(TagDfn.SBASN1Tree$$157GetCount$public() > 0)
					{
						TagID = (short) (Value[0] & 0xFF);
						Size = 0;
						Value = (byte[]) system.fpc_setlength_dynarr_generic(Value, new byte[Size], false, true);
						Buffer = new byte[][] { Value };
						SizeRef = new int[] { Size };
						// Size is measured with the header still on; the header is switched off
						// before the fill, and the final resize trims to the bytes written.
						TagDfn.GetField(0).SaveToBuffer(Buffer, SizeRef);
						Value = Buffer[0];
						Size = SizeRef[0];
						Value = (byte[]) system.fpc_setlength_dynarr_generic(Value, new byte[Size], false, true);
						// store the inner content without its header
						TagDfn.GetField(0).TElASN1CustomTag$WriteHeader$public$setter$29(false);
						Buffer = new byte[][] { Value };
						SizeRef = new int[] { Size };
						TagDfn.GetField(0).SaveToBuffer(Buffer, SizeRef);
						Value = Buffer[0];
						Size = SizeRef[0];
						Value = (byte[]) system.fpc_setlength_dynarr_generic(Value, new byte[Size], false, true);
					}
				}
				FValues.Add(Value);
				FTypes.Add(OID);
				FGroups.Add(new Integer(a));
				// FTags grows by one and its new last slot takes TagID, keeping it in step with
				// the three lists.
				FTags = (byte[]) system.fpc_setlength_dynarr_generic(FTags, new byte[(FTags != null ? FTags.length:0) + 1], false, true);
				FTags[(FTags != null ? FTags.length : 0) - 1] = (byte) (TagID & 0xFF);
			}
		}
		result = true;
		return result;
	}
	
	/**
	 * Parses S with '/' as separator through a converter that writes into this object; any
	 * exception becomes a false result, and the converter is freed either way.
	 */
	public final boolean LoadFromDNString(String S, boolean LiberalMode)
	{
		boolean result = true;
		TElRDNConverter Conv;
		try
		{
			Conv = new TElRDNConverter();
			try
			{
				Conv.FSeparator = "/";
				Conv.LoadFromDNString(this, S, LiberalMode);
			}
			finally
			{
				Object[] os = new Object[] { Conv };
				SBUtils.FreeAndNil(os);
				Conv = (TElRDNConverter) os[0];
			}
		}
		catch (Throwable e)
		{
			result = false;
		}
		return result;
	}
	
	/**
	 * Sets Tag to a SEQUENCE and appends to it, so fields it already holds stay in front. A SET
	 * opens whenever an entry's group differs from the one just before, so groups [0,0,1] give two
	 * SETs and [0,1,0] give three. Each entry becomes a SEQUENCE of an OID tag (6) and a primitive
	 * tag carrying the stored tag byte and value.
	 */
	public final boolean SaveToTag(TElASN1ConstrainedTag Tag)
	{
		boolean result = false;
		TElASN1ConstrainedTag TagSet;
		TElASN1ConstrainedTag TagSeq;
		TElASN1SimpleTag TagSimp;
		int a;
		int PrevGroupNum;
		Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 48);
		TagSet = null;
		PrevGroupNum = -1;
		for(a = 0; a <= FTypes.GetCount() - 1; a++)
		{
			if((GetGroup(a) != PrevGroupNum) || (TagSet == null))
			{
				TagSet = (TElASN1ConstrainedTag) Tag.GetField(Tag.AddField(true));
				TagSet.TElASN1CustomTag$TagId$public$setter$21((byte) 49);
				PrevGroupNum = GetGroup(a);
			}
			TagSeq = (TElASN1ConstrainedTag) TagSet.GetField(TagSet.AddField(true));
			TagSeq.TElASN1CustomTag$TagId$public$setter$21((byte) 48);
			TagSimp = (TElASN1SimpleTag) TagSeq.GetField(TagSeq.AddField(false));
			TagSimp.TElASN1CustomTag$TagId$public$setter$21((byte) 6);
			TagSimp.SBASN1Tree$$102SetContent$public(FTypes.GetArrayByIndex(a));
			TagSimp = (TElASN1SimpleTag) TagSeq.GetField(TagSeq.AddField(false));
			TagSimp.TElASN1CustomTag$TagId$public$setter$21(((byte)(FTags[a] & 0xFF)));
			TagSimp.SBASN1Tree$$102SetContent$public(FValues.GetArrayByIndex(a));
		}
		result = true;
		return result;
	}
	
	public final String SaveToDNString()
	{
		String result = "";
		TElRDNConverter Conv;
		Conv = new TElRDNConverter();
		try
		{
			result = Conv.SaveToDNString(this);
		}
		finally
		{
			Object[] os = new Object[] { Conv };
			SBUtils.FreeAndNil(os);
			Conv = (TElRDNConverter) os[0];
		}
		return result;
	}
	
	/**
	 * Appends one entry whose OID and Value pass through CloneBuffer, and returns its index. Its
	 * group is one above the previous entry's, so it gets a SET of its own when saved; a Tag of 0
	 * is stored as 4.
	 */
	public final int Add(byte[] OID, byte[] Value, byte Tag)
	{
		int result = 0;
		int OldCount;
		int GroupNum;
		OldCount = GetCount();
		SetCount(GetCount() + 1);
		SetOIDs(OldCount,SBUtils.CloneBuffer(OID));
		SetValues(OldCount,SBUtils.CloneBuffer(Value));
		if((OldCount != 0))
		{
			GroupNum = GetGroup(OldCount - 1) + 1;
		}
		else
		{
			GroupNum = 0;
		}
		SetGroup(OldCount,GroupNum);
		if(Tag == 0)
		{
			SetTags(OldCount,(byte)4);
		}
		else
		{
			SetTags(OldCount,((byte)(Tag & 0xFF)));
		}
		result = OldCount;
		return result;
	}
	
	/**
	 * Indexes outside 0..Count-1 are ignored. FTags is shifted left from Index by hand and then
	 * shortened, so tags [4,12,19] with Index 0 become [12,19].
	 */
	public final void Remove(int Index)
	{
		int i;
		if(((Index >= 0)) && (FTypes.GetCount() > Index))
		{
			FTypes.RemoveAt(Index);
			FValues.RemoveAt(Index);
			FGroups.RemoveAt(Index);
			for(i = Index; i <= ((FTags != null ? FTags.length : 0) - 2); i++)
			{
				FTags[i] = (byte) ((FTags[i + 1] & -1) & 0xFF);
			}
			FTags = (byte[]) system.fpc_setlength_dynarr_generic(FTags, new byte[(FTags != null ? FTags.length : 0) - 1], false, true);
		}
	}
	
	/**
	 * Clears Values and adds, in stored order, every value whose OID matches by CompareMem; does
	 * nothing when Values is null.
	 */
	public final void GetValuesByOID(byte[] OID, ArrayList Values)
	{
		int j;
		if(Values != null)
		{
			Values.clear();
			for(j = 0; j <= FTypes.GetCount() - 1; j++)
			{
				if(SBUtils.CompareMem(FTypes.GetArrayByIndex(j), OID))
				{
					Values.Add(FValues.GetElementByIndex(j));
				}
			}
		}
	}
	
	/**
	 * Returns the first matching value, or EmptyBuffer() when no entry has this OID; the temporary
	 * list is freed in the finally block.
	 */
	public final byte[] GetFirstValueByOID(byte[] OID)
	{
		byte[] result = new byte [0];
		ArrayList Lst;
		Lst = new ArrayList();
		try
		{
			GetValuesByOID(OID, Lst);
			if(Lst.GetCount() <= 0)
			{
				result = SBUtils.EmptyBuffer();
			}
			else
			{
				
				result = (byte[]) Lst.GetElementByIndex(0);
			}
		}
		finally
		{
			Object[] os = new Object[] { Lst };
			SBUtils.FreeAndNil(os);
			Lst = (ArrayList) os[0];
		}
		return result;
	}
	
	/**
	 * Linear scan with CompareContent that returns the first matching index, or -1 when none
	 * matches.
	 */
	public final int IndexOf(byte[] OID)
	{
		int result = 0;
		int i;
		result = -1;
		for(i = 0; i <= FTypes.GetCount() - 1; i++)
		{
			if(SBUtils.CompareContent(FTypes.GetArrayByIndex(i), OID))
			{
				result = i;
				return result;
			}
		}
		return result;
	}
	
	public final void Clear()
	{
		FTypes.clear();
		FValues.clear();
		FGroups.clear();
		FTags = new byte [0];
	}
	
	/**
	 * True when every entry of RDN has some entry here with equal OID and value and, unless
	 * IgnoreTags, an equal tag; groups are not compared. Matches are not consumed, so two
	 * identical RDN entries can match one entry here, and an empty RDN gives true.
	 */
	public final boolean Contains(TElRelativeDistinguishedName RDN, boolean IgnoreTags)
	{
		boolean result = false;
		int i;
		int j;
		byte[] Oid;
		byte[] Val;
		int Tag;
		boolean Found;
		Oid = new byte [0];
		Val = new byte [0];
		result = true;
		for(i = 0; i <= RDN.GetCount() - 1; i++)
		{
			Oid = RDN.GetOIDs(i);
			Val = RDN.GetValues(i);
			Tag = RDN.GetTags(i) & 0xFF;
			Found = false;
			for(j = 0; j <= GetCount() - 1; j++)
			{
				if((SBUtils.CompareContent(GetOIDs(j), Oid) && SBUtils.CompareContent(GetValues(j), Val)) && (IgnoreTags || ((GetTags(j) & 0xFF) == Tag)))
				{
					Found = true;
					break;
				}
			}
			if(!(Found))
			{
				result = false;
				return result;
			}
		}
		return result;
	}
	
	/**
	 * FTags stays null here; the length checks elsewhere treat null as length 0.
	 */
	public TElRelativeDistinguishedName()
	{
		super();
		this.FTypes = new ArrayList();
		this.FValues = new ArrayList();
		this.FGroups = new ArrayList();
	}
	
	static
	{
		TElRelativeDistinguishedName.fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
