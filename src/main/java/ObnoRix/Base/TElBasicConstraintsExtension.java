/*
 * Reads the basic constraints extension: a DER SEQUENCE with an optional BOOLEAN CA flag followed
 * by an optional INTEGER path length. SetValue resets both fields, checks the outer structure, and
 * then reads the two children in order with a cursor. A missing path length is stored as -1.
 * Parsing and read accessors are all that is defined here, and setters exist only under the
 * generated names.
 */
package ObnoRix.Base;

public class TElBasicConstraintsExtension extends TElCustomExtension
{
	protected boolean FCA;
	/**
	 * After SetValue, -1 means no path length was present; Clear sets it to 0 instead.
	 */
	protected int FPathLenConstraint;

	@Override
	protected void Clear()
	{
		FCA = false;
		FPathLenConstraint = 0;
	}

	@Override
	public byte[] GetOID()
	{
		byte[] result;
		result = new byte[0];
		result = TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_BASIC_CONSTRAINTS);
		return result;
	}

	@Override
	public void SetOID(byte[]Value)
	{

	}

	@Override
	public void SetValue(byte[]Value)
	{
		int I;
		byte[] Cnt;
		TElASN1ConstrainedTag Tag;
		int CurrTagIndex;

		super.SetValue(Value);
		Cnt = new byte[0];
		// Both fields are reset before parsing, so when an invalid-extension error is raised they
		// are left at false and 0.
		FCA = false;
		FPathLenConstraint = 0;
		Tag = new TElASN1ConstrainedTag();
		try 
		{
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
				CurrTagIndex = 0;
				// The BOOLEAN is recognised only as the first child of the sequence.
				if (((TElASN1ConstrainedTag)Tag.GetField(0)).SBASN1Tree$$157GetCount$public()>CurrTagIndex&&((TElASN1ConstrainedTag)Tag.GetField(0)).GetField(CurrTagIndex).CheckType((byte)0x01,false))
				{
					Cnt = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag.GetField(0)).GetField(CurrTagIndex)).SBASN1Tree$$101GetContent$public();
					// CA is true only when the first content byte is 0xFF, the DER encoding of
					// TRUE; empty content or any other byte gives false.
					if ((Cnt!=null?Cnt.length:0)>0&&(Cnt[0]&0xFF)==255)
					{
						FCA = true;
					}
					else
					{
						FCA = false;
					}
					// After a BOOLEAN the INTEGER is looked for at index 1, and without one at
					// index 0.
					CurrTagIndex++;
				}
				else
				{
					FCA = false;
				}
				if (((TElASN1ConstrainedTag)Tag.GetField(0)).SBASN1Tree$$157GetCount$public()>CurrTagIndex&&((TElASN1ConstrainedTag)Tag.GetField(0)).GetField(CurrTagIndex).CheckType((byte)0x02,false))
				{
					Cnt = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag.GetField(0)).GetField(CurrTagIndex)).SBASN1Tree$$101GetContent$public();
					FPathLenConstraint = 0;
					I = 0;
					// big-endian integer, at most the four lowest bytes are used
					while ((I<(Cnt!=null?Cnt.length:0))&&(I<4))
					{
						// Bytes are taken from the end, each shifted by 8 times its distance from
						// the end. For example, content {0x01, 0x02} gives 0x02 then 0x01<<8,
						// which is 258. With more than four bytes the leading ones are dropped.
						FPathLenConstraint|=(Cnt[(Cnt!=null?Cnt.length:0)-I-1]&0xFF)<<(I<<3);
						I++;
					}
				}
				else
				{
					// no path length constraint present
					FPathLenConstraint = -1;
				}
			}
		}
		finally
		{
			SBUtils.FreeAndNil(new Object[]{Tag});
		}
	}

	public final boolean TElBasicConstraintsExtension$CA$public$getter$479()
	{
		boolean result;
		result = FCA;
		return result;
	}

	public final void TElBasicConstraintsExtension$CA$public$setter$480(boolean v)
	{
		FCA = v;
	}

	public final int TElBasicConstraintsExtension$PathLenConstraint$public$getter$483()
	{
		int result;
		result = FPathLenConstraint;
		return result;
	}

	/**
	 * This setter and the CA setter change the fields in memory only; nothing in this class writes
	 * them back into an encoding.
	 */
	public final void TElBasicConstraintsExtension$PathLenConstraint$public$setter$484(int v)
	{
		FPathLenConstraint = v;
	}

	public final boolean GetCA()
	{
		boolean result;
		result = FCA;
		return result;
	}

	public final int GetPathLenConstraint()
	{
		int result;
		result = FPathLenConstraint;
		return result;
	}


	/**
	 * Empty helper, run once by the static initializer below.
	 */
	static public void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
