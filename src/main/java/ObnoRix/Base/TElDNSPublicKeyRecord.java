/*
 * Models a public-key DNS record holding flags, protocol, algorithm and key bytes, and keeps a
 * derived key tag in step with them. The four field setters call RecalcKeyTag when their value
 * changes, the two flag-bit setters always call it, and Read calls it after decoding FData.
 * SetKeyTag writes the tag directly, and that value lasts until the next one of those calls.
 * CalcRData and SaveRData agree on a layout of two flag bytes, one protocol byte, one algorithm
 * byte, then the key.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElDNSPublicKeyRecord extends TElDNSResourceRecord
{
	/**
	* The public key encryption algorithm used.
	*/
	protected byte FAlgorithm = 0;

	/**
	* Flag field.
	*/
	protected short FFlags = 0;

	/**
	* The key tag of the public key for the record.
	*/
	protected short FKeyTag = 0;

	/**
	* Protocol field of the record.
	*/
	protected byte FProtocol = 3;

	/**
	* The public key.
	*/
	protected byte[] FPublicKey = new byte[0];

	/**
	* Calculates the record data length.
	*
	* @return The record data length in bytes.
	*/
	@Override
	protected int CalcRData()
	{
		int result;
		/* the record length is the size of Key buffer + 4 bytes of the numeric fields */
		{
			if (FPublicKey == null)
			{
				result = 0;
			}
			else
			{
				result = FPublicKey.length;
			}
		}
		result += 4;
		return result;
	}

	protected final void RecalcKeyTag()
	{
		/* algorithm 1 takes the key tag from the key bytes instead of a checksum */
		final int No1stBitSet = 1;
		int T, I;
		// Example: flags 0x0101, protocol 3, algorithm 8 and key {1, 2, 3} start T at 0x0409, then
		// add 0x0100, 0x02 and 0x0300 to reach 0x080B, which has no carry, so the key tag is
		// 0x080B.
		if ((FAlgorithm & 0xFF) != No1stBitSet)
		{
			T = (FFlags & 0xFFFF) + ((FProtocol & 0xFF) << 8) + (FAlgorithm & 0xFF);
			final int high = (FPublicKey != null ? FPublicKey.length : 0) - 1;
			I = 0-1;
			if (high >= 0)
				do 
				{
					I++;
					{
						// Bytes at even positions count as the high byte of a 16-bit word and
						// bytes at odd positions as the low byte.
						if ((I & 1) == 0)
							T += (FPublicKey[I] & 0xFF) << 8;
						else
							T += (FPublicKey[I] & 0xFF);

					}
				}
				while (high > I);
			// Folds the carry above bit 16 back in before truncating; T = 0x1FFFF becomes 0x20000,
			// which truncates to 0.
			T += (T >>> 16) & 0xFFFF;
			FKeyTag = (short)(T & 0xFFFF & 0xFFFF);
		}
		else
		{
			FKeyTag = 0;
			I = (FPublicKey != null ? FPublicKey.length : 0);
			{
				// For algorithm 1 the tag is the two bytes just before the last one; a 5-byte key
				// uses bytes 2 and 3, and a key of two bytes or fewer leaves the tag at 0.
				if (I > 2)
					FKeyTag = (short)(((FPublicKey[I - 3] & 0xFF) << 8) + (FPublicKey[I - 2] & 0xFF) & 0xFFFF);
			}
		}
	}

	@Override
	protected void SaveRData(byte[][] Buffer, int[] Index)
	{
		int L;
		short S = 0;
		/* writing the FFlags field in network order */
		S = (short)(FFlags & 0xFFFF);
		// The flags come first so the byte order matches what Read decodes: flags, protocol,
		// algorithm, key.
		SBUtils.SwapUInt16(S, Buffer, Index);
		/* writing the FProtocol field */
		Buffer[0][Index[0]] = (byte)(FProtocol & 0xFF);
		Index[0]++;
		/* writing the FAlgorithm field */
		Buffer[0][Index[0]] = (byte)(FAlgorithm & 0xFF);
		Index[0]++;
		/* writing the FPublicKey field */
		L = (FPublicKey != null ? FPublicKey.length : 0);
		{
			// An empty key writes nothing more, leaving the 4 bytes that CalcRData counts.
			if (L > 0)
			{
				SBUtils.Move(FPublicKey, 0, Buffer[0], Index[0], L);
				Index[0] += L;
			}
		}
	}

	/**
	* Tells whether the Secure Entry Point flag is set.
	*/
	public final boolean GetSecureEntryPoint()
	{
		boolean result = (FFlags & 0xFFFF & 0x0001) != 0;
		return result;
	}

	/**
	* Tells whether the Zone Key flag is set.
	*/
	public final boolean GetZoneKey()
	{
		boolean result = (FFlags & 0xFFFF & 0x0100) != 0;
		return result;
	}

	public final void SetAlgorithm(byte b)
	{
		short Value = (short)(b & 0xFF);
		// Only a real change triggers a recalculation, so setting the current value keeps a tag
		// set through SetKeyTag.
		if ((FAlgorithm & 0xFF) != Value)
		{
			FAlgorithm = (byte) Value;
			RecalcKeyTag();
		}
	}

	public final void SetFlags(short s)
	{
		int Value = s & 0xFFFF;
		if ((FFlags & 0xFFFF) != Value)
		{
			FFlags = (short) Value;
			RecalcKeyTag();
		}
	}

	public final void SetProtocol(byte b)
	{
		short Value = (short)(b & 0xFF);
		if ((FProtocol & 0xFF) != Value)
		{
			FProtocol = (byte) Value;
			RecalcKeyTag();
		}
	}

	public final void SetPublicKey(byte[] Value)
	{
		// The key is replaced and the tag recomputed only when the new bytes differ from the
		// stored ones.
		if (!SBUtils.CompareMem(FPublicKey, Value))
		{
			FPublicKey = SBUtils.CloneArray(Value);
			RecalcKeyTag();
		}
	}

	public final void SetSecureEntryPoint(boolean Value)
	{
		// Masking with 0xFFFE clears bit 0; unlike the field setters, this recomputes the tag even
		// when the flag does not change.
		if (!Value)
			FFlags = (short)(FFlags & 0xFFFF & 0xFFFE);
		else
			FFlags = (short)((FFlags & 0xFFFF | 0x0001) & 0xFFFF);
		RecalcKeyTag();
	}

	public final void SetZoneKey(boolean Value)
	{
		// Masking with 0xFEFF clears bit 8, the same bit that GetZoneKey tests.
		if (!Value)
			FFlags = (short)(FFlags & 0xFFFF & 0xFEFF);
		else
			FFlags = (short)((FFlags & 0xFFFF | 0x0100) & 0xFFFF);
		RecalcKeyTag();
	}

	public TElDNSPublicKeyRecord()
	{
		SetType(TSBDNSResourceType.dnsPublicKey);
	}

	@Override
	public void Assign(TElDNSResourceRecord Source)
	{
		super.Assign(Source);
		if (Source instanceof TElDNSPublicKeyRecord)
		{
			// The key tag is copied as stored rather than recomputed, so a tag set by hand on the
			// source carries over.
			FAlgorithm = (byte)(((TElDNSPublicKeyRecord) Source).FAlgorithm & 0xFF);
			FFlags = (short)(((TElDNSPublicKeyRecord) Source).FFlags & 0xFFFF);
			FKeyTag = (short)(((TElDNSPublicKeyRecord) Source).FKeyTag & 0xFFFF);
			FProtocol = (byte)(((TElDNSPublicKeyRecord) Source).FProtocol & 0xFF);
			FPublicKey = SBUtils.CloneArray(((TElDNSPublicKeyRecord) Source).FPublicKey);
		}
	}

	@Override
	public void Read(byte[] Buffer, short[] Offset)
	{
		try
		{
			super.Read(Buffer, Offset);
			// Example: 68 bytes of data give flags from bytes 0 and 1 in big-endian order,
			// protocol from byte 2, algorithm from byte 3 and a 64-byte key.
			if ((FData != null ? FData.length : 0) >= 4)
			{
				FFlags = (short)((((FData[0] & 0xFF) << 8) | (FData[1] & 0xFF)) & 0xFFFF);
				FProtocol = (byte)(FData[2] & 0xFF);
				FAlgorithm = (byte)(FData[3] & 0xFF);
				FPublicKey = (byte[]) system.fpc_setlength_dynarr_generic(FPublicKey, new byte[FData.length - 4], false, true);
				if ((FPublicKey != null ? FPublicKey.length : 0) > 0)
				{
					SBUtils.Move(FData, 4, FPublicKey, 0, FPublicKey.length);
				}
				// Recomputing here overwrites any tag set earlier through SetKeyTag.
				RecalcKeyTag();
				return;
			}
			// Data shorter than 4 bytes is rejected with error code 42810, and the fields keep
			// their earlier values.
			throw new EElDNSSECError(SBStrUtils.Format("Invalid Public Key (DNSKEY) record data size: %d (expected at least 4 bytes)",
					new Object[]{ new Integer(FData != null ? FData.length : 0) }), 42810);
		}
		catch (Throwable e)
		{
			// Any throwable is rethrown unchanged, including checked ones that the signature does
			// not declare.
			throw sneakyThrow(e);
		}
	}

	/**
	 * These property getters return the same values as the matching Get methods; the key getter
	 * hands back the stored array itself.
	 */
	public final byte TElDNSPublicKeyRecord$Algorithm$public$getter$721()
	{
	    byte result = 0;
	    result = (byte)(FAlgorithm & 0xFF);
	    return result;
	}

	public final short TElDNSPublicKeyRecord$Flags$public$getter$724()
	{
	    short result = 0;
	    result = (short)(FFlags & 0xFFFF);
	    return result;
	}

	public final short TElDNSPublicKeyRecord$KeyTag$public$getter$727()
	{
	    short result = 0;
	    result = (short)(FKeyTag & 0xFFFF);
	    return result;
	}

	public final byte TElDNSPublicKeyRecord$Protocol$public$getter$730()
	{
	    byte result = 0;
	    result = (byte)(FProtocol & 0xFF);
	    return result;
	}

	public final byte[] TElDNSPublicKeyRecord$PublicKey$public$getter$733()
	{
	    byte[] result = new byte[0];
	    result = FPublicKey;
	    return result;
	}

	public final byte GetAlgorithm()
	{
	    byte result = 0;
	    result = (byte)(FAlgorithm & 0xFF);
	    return result;
	}

	public final short GetFlags()
	{
	    short result = 0;
	    result = (short)(FFlags & 0xFFFF);
	    return result;
	}

	public final short GetKeyTag()
	{
	    short result = 0;
	    result = (short)(FKeyTag & 0xFFFF);
	    return result;
	}

	/**
	 * Writes the tag without recalculation, so any later field setter or Read replaces it.
	 */
	public final void SetKeyTag(short s)
	{
	    FKeyTag = (short)(s & 0xFFFF);
	}

	public final byte GetProtocol()
	{
	    byte result = 0;
	    result = (byte)(FProtocol & 0xFF);
	    return result;
	}

	public final byte[] GetPublicKey()
	{
	    byte[] result = new byte[0];
	    result = FPublicKey;
	    return result;
	}

	public static TElDNSPublicKeyRecord Create__fpcvirtualclassmethod__(Class<? extends TElDNSResourceRecord> aClass)
	{
		TElDNSPublicKeyRecord result = new TElDNSPublicKeyRecord();
		return result;
	}

	/**
	 * Resolves Create__fpcvirtualclassmethod__ by name on aClassType through CreateProcVar and
	 * returns what that method builds.
	 */
	public static TElDNSPublicKeyRecord Create(Class<? extends TElDNSResourceRecord> aClassType)
	{
		CreateProcVar ProcVar = new CreateProcVar();
		Class[] ParamTypes = new Class[1];
		ParamTypes[0] = Class.class;
		new CreateProcVar(aClassType, "Create__fpcvirtualclassmethod__", ParamTypes).fpcDeepCopy(ProcVar);
		TElDNSPublicKeyRecord result = ProcVar.invoke();
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/* rethrows any throwable without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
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

		public final TElDNSPublicKeyRecord invoke()
		{
			TElDNSPublicKeyRecord result = (TElDNSPublicKeyRecord) invokeObjectFunc(new Object[0]);
			return result;
		}
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
