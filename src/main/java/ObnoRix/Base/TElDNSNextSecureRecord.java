/*
 * Holds a DNS next-secure record made of a next owner name and a type bitmap, one bit per 16-bit
 * type code, eight codes per byte of FResources. The bitmap is set and tested through the Get/Set
 * resource methods. SaveRData writes it as windows of up to eight bytes, each led by a window
 * number and a byte count and trimmed after its last nonzero byte. CalcRData predicts that same
 * length. Read parses the record data back into the name and the bitmap.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElDNSNextSecureRecord extends TElDNSResourceRecord
{
	/**
	* The domain name pointing to the next owner name in the zone.
	*/
	protected String FNextDomainName = "";

	/**
	* The string of octets extracted from the storage bits of the record data.
	*/
	protected byte[] FResources = new byte[0];

	/**
	* Calculates the record data length.
	*
	* @return The record data length in bytes.
	*/
	@Override
	protected int CalcRData()
	{
		int result;
		int BlockSize, I;
		/* set result to length of NextDomainName */
		if (FNextDomainName == null)
		{
			result = 0;
		}
		else
		{
			result = FNextDomainName.length();
		}
		/* +2 for the encoded domain name's leading length byte and terminating zero */
		result += 2;
		/* calculate the size of all octets in Resources */
		BlockSize = 0;
		// High is -1 for an empty or null bitmap, so the loop is skipped and only the name's size
		// counts.
		final int high = (FResources != null ? FResources.length : 0) - 1;
		I = 0-1;
		if (high >= 0)
		    do 
		    {
		        I++;
		        {
					// A new window starts every eight bytes. A finished window with any nonzero
					// byte adds two header bytes plus its bytes up to the last nonzero one. SaveRData groups
					// the same way, so a change here must be made there too.
					if ((BlockSize > 0) && ((I & 7) == 0))
					{
						result += 2;
						result += BlockSize; /* +2 bytes for window and size bytes */
						BlockSize = 0;

					}
					if ((FResources[I] & 0xff) !=  0)
					{
						// BlockSize tracks the last nonzero byte in the current window, so
						// trailing zero bytes are never counted. For bytes {0x40, 0, 0x20},
						// BlockSize becomes 1 and then 3, and the final step adds 2+3=5.
						BlockSize = (I & 7) + 1;
					}
				}
		    }
		    while (high > I);
		// Flushes the last window, which the loop never reaches because no byte index past the end
		// is visited.
		if (BlockSize > 0)
		{
			result += 2;
			result += BlockSize; /* +2 bytes for window and size bytes */

		}
		return result;
	}

	@Override
	protected void SaveRData(byte[][] Buffer, int[] Index)
	{
		// Buffer and Index are one-element holders: the output array and the write position, which
		// advances past everything written.
		$SBDNSSECTypes$$_fpc_nestedvars$675 nestedVars = new  $SBDNSSECTypes$$_fpc_nestedvars$675();
		nestedVars.$self = this;
		nestedVars.Index = Index;
		nestedVars.Buffer = Buffer;
		/* save NextDomainName */
		SBDNSSECUtils.WriteDomainName(nestedVars.$self.FNextDomainName, nestedVars.Buffer, nestedVars.Index);
		/* saving Resources */
		nestedVars.BlockSize = 0;
		nestedVars.I = 0;
		while ((nestedVars.$self.FResources != null ? nestedVars.$self.FResources.length : 0) > nestedVars.I)
		{
			if ((nestedVars.BlockSize > 0) && ((nestedVars.I & 7) == 0))
			{
				$SaveRData$1800$StoreBlockInfo(nestedVars);
				nestedVars.BlockSize = 0;
			}
			if ((nestedVars.$self.FResources[nestedVars.I] & 0xFF) !=  0)
			{
				nestedVars.BlockSize = (nestedVars.I & 7) + 1;
			}
			nestedVars.I++;
		}
		if (nestedVars.BlockSize > 0)
		{
			$SaveRData$1800$StoreBlockInfo(nestedVars);
		}
	}

	public static final void $SaveRData$1800$StoreBlockInfo($SBDNSSECTypes$$_fpc_nestedvars$675 nestedVars)
	{
		nestedVars.BN = (nestedVars.I - 1) >>> 3;
		nestedVars.Buffer[0][nestedVars.Index[0]] = (byte)(nestedVars.BN & 0xFF);
		nestedVars.Index[0]++;
		nestedVars.Buffer[0][nestedVars.Index[0]] = (byte)(nestedVars.BlockSize & 0xFF);
		nestedVars.Index[0]++;
		// Copies BlockSize bytes starting at the window's first byte, BN*8.
		SBUtils.Move(nestedVars.$self.FResources, nestedVars.BN << 3, nestedVars.Buffer[0], nestedVars.Index[0], nestedVars.BlockSize);
		nestedVars.Index[0] += nestedVars.BlockSize;
	}

	public final boolean GetResourceByCode(short Code)
	{
		// The code is treated as unsigned. Code 46 maps to byte 5 and bit index 6 of the Bits
		// table.
		int Index = Code & 0xFFFF;
		boolean result = false;
		int Offset = (Index >>> 3) & 0xFFFF;
		// Codes beyond the stored bytes read as false rather than failing.
		if ((FResources != null ? FResources.length : 0) > Offset)
		{
			Index &= 7;
			result = ((SBDNSSECTypes.Bits[Index] & 0xFF) & (FResources[Offset] & 0xFF)) != 0;
		}
		return result;
	}

	public final boolean GetResourceByType(TSBDNSResourceType Index)
	{
		boolean result = GetResourceByCode((short)(SBDNSSECUtils.ResourceTypeToCode(Index) & 0xFFFF));
		return result;
	}

	public final void SetResourceByCode(short Code, boolean Value)
	{
		int Index = Code & 0xFFFF;
		int Offset = (Index >>> 3) & 0xFFFF;
		// Clearing a bit past the end changes nothing. Setting one grows the array to exactly
		// Offset+1 bytes.
		if ((FResources != null ? FResources.length : 0) <= Offset)
		{
			if (!Value)
			{
				return;
			}
			FResources = (byte[]) system.fpc_setlength_dynarr_generic(FResources, new byte[Offset + 1], false, true);
		}
		Index &= 7;
		if (!Value)
		{
			// NotBits masks out only the chosen bit, leaving the other seven codes in that byte
			// intact.
			FResources[Offset] = (byte)((FResources[Offset] & 0xFF) & (SBDNSSECTypes.NotBits[Index] & 0xFF));
		}
		else
		{
			FResources[Offset] = (byte)((FResources[Offset] & 0xFF) | (SBDNSSECTypes.Bits[Index] & 0xFF));
		}
	}

	public final void SetResourceByType(TSBDNSResourceType Index, boolean Value)
	{
		SetResourceByCode((short)(SBDNSSECUtils.ResourceTypeToCode(Index) & 0xFFFF), Value);
	}

	public TElDNSNextSecureRecord()
	{
		SetType(TSBDNSResourceType.dnsNextSecure);
	}

	@Override
	public void Assign(TElDNSResourceRecord Source)
	{
		super.Assign(Source);
		if (Source instanceof TElDNSNextSecureRecord)
		{
			/* assign nsec related resource record properties */
			FNextDomainName = ((TElDNSNextSecureRecord) Source).FNextDomainName;
			// Goes through CloneArray so this record is not handed the source's array object
			// directly.
			FResources = SBUtils.CloneArray(((TElDNSNextSecureRecord) Source).FResources);
		}
	}

	@Override
	public void Read(byte[] Buffer, short[] Offset)
	{
		super.Read(Buffer, Offset);
		int L = 0;
		short[] Position = new short[]{ (short) L };
		// The next domain name is parsed from the start of FData, and Position returns where the
		// window list begins.
		String NDN = SBDNSSECUtils.ReadDomainName(FData, Position);
		L = Position[0] & 0xFFFF;
		FNextDomainName = NDN;
		// now read the resources
		while ((FData != null ? FData.length : 0) > L)
		{
			int BN = FData[L] & 0xFF;
			L = (L + 1) & 0xFFFF;
			if ((FData != null ? FData.length : 0) <= L)
			{
				// A window number with no size byte after it ends parsing quietly.
				break;
			}
			int Size = FData[L] & 0xFF;
			L = (L + 1) & 0xFFFF;
			// A size larger than the bytes left stops parsing and keeps the windows read so far.
			if (FData.length - L < Size)
			{
				break;
			}
			if (Size > 0)
			{
				// Resizes the bitmap to end at this window's last byte, BN*8+Size. Window 1 with
				// size 2 gives 10 bytes.
				FResources = (byte[]) system.fpc_setlength_dynarr_generic(FResources, new byte[Size + (BN << 3)], false, true);
				SBUtils.Move(FData, L, FResources, BN << 3, Size);
				L = (L + Size) & 0xFFFF;
			}
		}
	}

	/**
	 * Reads the same field as GetNextDomainName.
	 */
	public final String TElDNSNextSecureRecord$NextDomainName$public$getter$685()
	{
	    String result = "";
	    result = FNextDomainName;
	    return result;
	}

	public final void TElDNSNextSecureRecord$NextDomainName$public$setter$686(String newValue)
	{
	    FNextDomainName = newValue;
	}

	public final String GetNextDomainName()
	{
	    String result = "";
	    result = FNextDomainName;
	    return result;
	}

	public final void SetNextDomainName(String Value)
	{
	    FNextDomainName = Value;
	}

	public static TElDNSNextSecureRecord Create__fpcvirtualclassmethod__(Class<? extends TElDNSResourceRecord> aClass)
	{
		TElDNSNextSecureRecord result = new TElDNSNextSecureRecord();
		return result;
	}

	public static TElDNSNextSecureRecord Create(Class<? extends TElDNSResourceRecord> aClassType)
	{
		CreateProcVar ProcVar = new CreateProcVar();
		Class[] ParamTypes = new Class[1];
		ParamTypes[0] = Class.class;
		// Finds Create__fpcvirtualclassmethod__ by name on aClassType, with one Class parameter,
		// and copies that target into ProcVar.
		new CreateProcVar(aClassType, "Create__fpcvirtualclassmethod__", ParamTypes).fpcDeepCopy(ProcVar);
		TElDNSNextSecureRecord result = ProcVar.invoke();
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	private static final class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateProcVar(TMethod meth)
		{
			super(meth);
		}

		public CreateProcVar()
		{
		}

		public final TElDNSNextSecureRecord invoke()
		{
			// Invokes the bound method with no arguments and casts the result to this record type.
			TElDNSNextSecureRecord result = (TElDNSNextSecureRecord) invokeObjectFunc(new Object[0]);
			return result;
		}
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
