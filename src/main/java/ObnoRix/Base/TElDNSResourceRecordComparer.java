/*
 * Orders DNS resource records by their raw data bytes, compared as unsigned values from the first
 * byte on; a null data array counts as empty.
 */
package ObnoRix.Base;

import java.util.Comparator;

import org.freepascal.rtl.TObject;

//
//    TElDNSResourceRecordComparer class
//
class TElDNSResourceRecordComparer extends TObject implements Comparator
{
	public final int compare(Object Item1, Object Item2)
	{
		int result = 0;
		// Both items must be TElDNSResourceRecord instances, otherwise the cast throws
		// ClassCastException.
		TElDNSResourceRecord R1 = (TElDNSResourceRecord)(Item1);
		TElDNSResourceRecord R2 = (TElDNSResourceRecord)(Item2);
		int I = 0;
		int L1 = 0;
		if (R1.TElDNSResourceRecord$Data$public$getter$69() != null)
			L1 = R1.TElDNSResourceRecord$Data$public$getter$69().length;
		int L2 = 0;
		if (R2.TElDNSResourceRecord$Data$public$getter$69() != null)
			L2 = R2.TElDNSResourceRecord$Data$public$getter$69().length;
		// The first differing byte decides, read unsigned, so 0x80 sorts after 0x7F.
		while ((L1 > I) && (L2 > I))
		{
			if (((R2.TElDNSResourceRecord$Data$public$getter$69()[I] & 0xff) > (R1.
				TElDNSResourceRecord$Data$public$getter$69()[I] & 0xff)))
			{
				result = -1;
				return result;
			}
			else if (((R2.TElDNSResourceRecord$Data$public$getter$69()[I] & 0xff) < (R1.
				TElDNSResourceRecord$Data$public$getter$69()[I] & 0xff)))
			{
				result = 1;
				return result;
			}
			I++;
		}
		// When one array is a prefix of the other, the shorter sorts first: [1,2] comes before
		// [1,2,3]. Equal data gives 0.
		if ((L1 == I) && (L2 > I))
		{
			result = -1;
		}
		else if ((L2 == I) && (L1 > I))
		{
			result = 1;
		}
		return result;
	}

	public TElDNSResourceRecordComparer()
	{
		super();
	}

	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
