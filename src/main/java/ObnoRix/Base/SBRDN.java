/*
 * Turns the values of a TElRelativeDistinguishedName into strings and compares two such objects
 * attribute by attribute. GetRDNStringValue chooses a decoding from each value's tag, and the two
 * AsStrings comparers call it on both sides. CompareRDN and NonstrictCompareRDN compare raw OID
 * bytes, value bytes and tags instead. The strict comparers need equal counts, while the nonstrict
 * ones only need every inner attribute to appear in the outer object.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBRDN 
{
	public static final String GetRDNStringValue(TElRelativeDistinguishedName RDN, int Index)
	{
		String result = "";
		byte[] Buf = new byte[0];
		// Only the low 8 bits of the tag choose the decoding, and any tag not listed falls through
		// to the default byte-for-byte conversion.
		switch (RDN.GetTags(Index) & 0xff)
		{
			case 30: // BMPString, honouring an optional byte order mark
				Buf = RDN.GetValues(Index);
				// A leading 254,255 means big-endian and 255,254 means little-endian, and those
				// two bytes are skipped. A 6-byte value starting 255,254 is decoded from offset 2
				// with length 4, and a value with neither prefix is read big-endian from offset 0.
				if ((Buf != null ? Buf.length : 0) >= 2 && (Buf[0] & 0xff) == 254
					&& (Buf[1] & 0xff) == 255)
				{
					result = SBUtils.GetStringUTF16BE(Buf, 2, (Buf != null ? Buf.length : 0) - 2);
				}
				else if ((Buf != null ? Buf.length : 0) >= 2 && (Buf[0] & 0xff) == 255 
					&& (Buf[1] & 0xff) == 254)
				{
					result = SBUtils.GetStringUTF16LE(Buf, 2, (Buf != null ? Buf.length : 0) - 2);
				}
				else 
				{
					result = SBUtils.GetStringUTF16BE(Buf, 0, Buf != null ? Buf.length : 0);
				}
				break;
			case 28: // UniversalString
				Buf = RDN.GetValues(Index);
				// without a little-endian byte order mark the data is big-endian
				if ((Buf != null ? Buf.length : 0) < 4 || (Buf[0] & 0xff) != 255
					|| (Buf[1] & 0xff) != 254 || Buf[2] != 0 || Buf[3] != 0)
				{
					// SwapBigEndianDWords gets the array through a one-element holder so that it
					// can replace it, and the new array is read back from the holder.
					byte[][] holder = new byte[1][];
					system.fpc_initialize_array_dynarr(holder, 0);
					byte[][] bufRef = holder;
					bufRef[0] = Buf;
					SBUtils.SwapBigEndianDWords(bufRef);
					Buf = bufRef[0];
				}
				// Little-endian input that kept its mark is decoded along with the mark, so the
				// mark ends up as the first character of the string.
				result = SBUtils.GetStringUTF32LE(Buf, 0, Buf != null ? Buf.length : 0);
				// A leading 65279 character is taken off with system.Delete at position 1 and
				// count 1, which works on a one-element holder, hence the copy in and out.
				if (result != null && result.length() > 0 && result.charAt(0) == 65279)
				{
					String[] resultRef = new String[1];
					system.fpc_initialize_array_unicodestring(resultRef, 0);
					resultRef[0] = result;
					system.Delete(resultRef, 1, 1);
					result = resultRef[0];
				}
				break;
			// Tags 18, 19, 22 and 26 go through StringOfBytes, the same as the default case.
			case 18:
			case 19:
			case 22:
			case 26:
				result = SBUtils.StringOfBytes(RDN.GetValues(Index));
				break;
			case 12: // UTF8String
				Buf = RDN.GetValues(Index);
				result = SBUtils.GetStringUTF8(Buf, 0, Buf != null ? Buf.length : 0);
				break;
			default:
				result = SBUtils.StringOfBytes(RDN.GetValues(Index));
				break;
		}
		return result;
	}
	
	public static final boolean CompareRDN(TElRelativeDistinguishedName Name1, TElRelativeDistinguishedName Name2)
	{
		byte[] OID = new byte[0];
		byte[] Value = new byte[0];
		short TagID;
		boolean Found;

		boolean result = false;
		// Counts must be equal first, and two empty objects compare equal because the loop never
		// runs.
		if (Name2.GetCount() == Name1.GetCount())
		{
			int last = Name1.GetCount() - 1;
			for (int I = 0; I <= last; I++)
			{
				OID = Name1.GetOIDs(I);
				Value = Name1.GetValues(I);
				TagID = (short)(Name1.GetTags(I) & 0xff);

				Found = false;
				int otherLast = Name2.GetCount() - 1;
				// Order does not matter and Name2 entries are not used up, so Name1 {a, a} matches
				// Name2 {a, b}.
				for (int J = 0; J <= otherLast; J++)
				{
					if (SBUtils.CompareMem(Name2.GetOIDs(J), OID) && SBUtils.CompareMem(Name2.GetValues(J), Value) &&
						(((Name2.GetTags(J) & 0xff) == TagID) || IgnoreTagsWhenComparingRDNs))
					{
						Found = true;
						break;
					}
				}
				// The first Name1 attribute with no partner in Name2 ends the comparison with
				// false.
				if (!Found)
					return result;
			}
			return true;
		}
		return result;
	}
	
	// this comparison does not check exact tag matching
	public static final boolean CompareRDNAsStrings(TElRelativeDistinguishedName Name1, TElRelativeDistinguishedName Name2)
	{
		byte[] OID = new byte[0];
		String Value = "";
		
		boolean Found;

		boolean result = false;
		if (Name2.GetCount() == Name1.GetCount())
		{
			int last = Name1.GetCount() - 1;
			for (int I = 0; I <= last; I++)
			{
				OID = Name1.GetOIDs(I);
				Value = GetRDNStringValue(Name1, I);
				
				Found = false;
				int otherLast = Name2.GetCount() - 1;
				for (int J = 0; J <= otherLast; J++)
				{
					// Values are compared after decoding, so entries whose tags differ but whose
					// decoded text is the same still match. A result of 0 from
					// fpc_unicodestr_compare_equal counts as equal.
					if (SBUtils.CompareMem(Name2.GetOIDs(J), OID) && system.fpc_unicodestr_compare_equal(GetRDNStringValue(Name2, J), Value) == 0)
					{
						Found = true;
						break;
					}
				}
				if (!Found)
					return result;
			}
			return true;
		}
		return result;
	}
	
	/**
	 * This is shared by every caller, and when true CompareRDN and NonstrictCompareRDN match on
	 * OID and value bytes alone.
	 */
	public static boolean IgnoreTagsWhenComparingRDNs = false;

	// checks that every attribute of InnerRDN is present in OuterRDN
	public static final boolean NonstrictCompareRDN(TElRelativeDistinguishedName InnerRDN, TElRelativeDistinguishedName OuterRDN)
	{
		byte[] OID = new byte[0];
		byte[] Value = new byte[0];
		short TagID;

		boolean result = false;
		// There is no count check, so OuterRDN may hold extra attributes and an empty InnerRDN
		// matches any OuterRDN.
		int last = InnerRDN.GetCount() - 1;
		for (int I = 0; I <= last; I++)
		{
			OID = InnerRDN.GetOIDs(I);
			Value = InnerRDN.GetValues(I);
			TagID = (short)(InnerRDN.GetTags(I) & 0xff);

			boolean Found = false;
			int otherLast = OuterRDN.GetCount() - 1;
			for (int J = 0; J <= otherLast; J++)
			{
				if (SBUtils.CompareMem(OuterRDN.GetOIDs(J), OID) && SBUtils.CompareMem(OuterRDN.GetValues(J), Value) &&
					(((OuterRDN.GetTags(J) & 0xff) == TagID) || IgnoreTagsWhenComparingRDNs))
				{
					Found = true;
					break;
				}
			}
			if (!Found)
				return result;
		}
		return true;
	}
	
	public static final boolean NonstrictCompareRDNAsStrings(TElRelativeDistinguishedName InnerRDN, TElRelativeDistinguishedName OuterRDN)
	{
		byte[] OID = new byte[0];
		String Value = "";
		boolean Found;

		boolean result = false;
		int last = InnerRDN.GetCount() - 1;
		for (int I = 0; I <= last; I++)
		{
			OID = InnerRDN.GetOIDs(I);
			Value = GetRDNStringValue(InnerRDN, I);
			
			Found = false;
			int otherLast = OuterRDN.GetCount() - 1;
			for (int J = 0; J <= otherLast; J++)
			{
				// Each OuterRDN value is decoded again for every InnerRDN entry.
				if (SBUtils.CompareMem(OuterRDN.GetOIDs(J), OID) && system.fpc_unicodestr_compare_equal(GetRDNStringValue(OuterRDN, J), Value) == 0)
				{
					Found = true;
					break;
				}
			}
			if (!Found)
				return result;
		}
		return true;
	}
}
