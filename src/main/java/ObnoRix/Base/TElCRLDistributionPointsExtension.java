/*
 * Holds the decoded entries of the CRL distribution points certificate extension. SetValue parses
 * the DER value into TElDistributionPoint objects kept in FPoints, and the count, index and remove
 * methods expose that list. The OID is fixed by GetOID, and SetOID discards what it is given.
 */
package ObnoRix.Base;

public class TElCRLDistributionPointsExtension extends TElCustomExtension
{
	protected ArrayList FPoints;
	public TElCRLDistributionPointsExtension()
	{
		super();
		FPoints = new ArrayList();
	}
	protected final void ClearList()
	{
		FPoints.clear();
	}
	
	protected void Clear()
	{
		ClearList();
	}
	
	public final int GetCount()
	{
        return FPoints.GetCount();
	}
	/**
	 * Grows the list with empty points, or calls removeRange with start Value and the number of
	 * surplus items to trim the tail.
	 */
	public final void SetCount(int Value)
	{
		if ((int)FPoints.GetCount() <= Value)
			while ((int)FPoints.GetCount() < Value)
                FPoints.Add(new TElDistributionPoint());
		else
			FPoints.removeRange(Value, FPoints.GetCount() - Value);
	}
	
	public byte[] GetOID()
	{
		byte[] result = new byte[0];
		result = TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_CRL_DISTRIBUTION_POINTS);
		return result;
	}
	public void SetOID(byte[] Value)
	{
	}
	
	public void SetValue(byte[] Value)
	{
		int CurrTagIndex = 0;
		byte[] content = new byte[0];
		int i = 0;
		int bits = 0;
		int reasons = 0;
		// The raw bytes go to the base class before parsing. Parsed points are appended to
		// FPoints, which this method does not clear.
		super.SetValue(Value);
		TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
		try
		{
			TElDistributionPoint Point;
			TElASN1ConstrainedTag DP;
			// Malformed input is reported through RaiseInvalidExtensionError, and if that call
			// returns, the return stops parsing. The finally block frees Tag on every path.
			if (!Tag.LoadFromBuffer(Value))
			{
				RaiseInvalidExtensionError();
				return;
			}
			
			if (((Tag.SBASN1Tree$$157GetCount$public() != 1) || (!Tag.GetField(0).CheckType((byte)48, true))))
			{
				RaiseInvalidExtensionError();
				return;
			}
			
			i = 0;
			{
				int stop = ((TElASN1ConstrainedTag)Tag.GetField(0)).SBASN1Tree$$157GetCount$public() - 1;
				if (stop >= i)
					do
					{
						Point = new TElDistributionPoint();
						// A child that is not a SEQUENCE is skipped without error. Inside a point
						// the optional fields are checked in the order [0], [1], [2], and
						// CurrTagIndex advances only past a field that was present, so an
						// out-of-order field is not read.
						if (((TElASN1ConstrainedTag)Tag.GetField(0)).GetField(i).CheckType((byte)48, true))
						{
							DP = (TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)Tag.GetField(0)).GetField(i));
							CurrTagIndex = 0;
							if ((DP.SBASN1Tree$$157GetCount$public() > CurrTagIndex) && (DP.GetField(CurrTagIndex).CheckType((byte)160, true)))
							{
								// The [0] distribution point name holds either an inner [0] full
								// name list or an inner [1] relative name, which is loaded as a
								// single directory name entry.
								if ((((TElASN1ConstrainedTag)DP.GetField(CurrTagIndex)).SBASN1Tree$$157GetCount$public() == 1) && (((TElASN1ConstrainedTag)DP.GetField(CurrTagIndex)).GetField(0).CheckType((byte)160, true)))
									Point.FName.LoadFromTag((TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)DP.GetField(CurrTagIndex)).GetField(0)), false);
								else
									if ((((TElASN1ConstrainedTag)DP.GetField(CurrTagIndex)).SBASN1Tree$$157GetCount$public() == 1) && (((TElASN1ConstrainedTag)DP.GetField(CurrTagIndex)).GetField(0).CheckType((byte)161, true)))
									{
										Point.FName.Add();
										Point.FName.GetNames(0).FNameType = TSBGeneralName.gnDirectoryName;
										Point.FName.GetNames(0).GetDirectoryName().LoadFromTag((TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)DP.GetField(CurrTagIndex)).GetField(0)), false);
                                    }
								CurrTagIndex++;
                            }
							if ((DP.SBASN1Tree$$157GetCount$public() > CurrTagIndex) && (DP.GetField(CurrTagIndex).CheckType((byte)129, false)))
							{
								content = ((TElASN1SimpleTag)(DP.GetField(CurrTagIndex))).SBASN1Tree$$101GetContent$public();
								// content[0] holds the unused-bit count, so bits come from
								// content[1] as the low byte and from content[2], if present, as
								// the high byte. Fewer than two bytes gives no bits.
								if (((content != null ? content.length : 0) <= 2))
								{
									if ((content != null ? content.length : 0) != 2)
										bits = 0;
									else
										bits = (int)(content[1] & 0xFF);
                                }
								else
									bits = (int)(((((int)(content[1]) & 0xFF) | (((int)(content[2]) & 0xFF) << 8))) & 65535);
								reasons = 0;
								// Bits 128 through 1024 keep their value, bits 2 through 64 are
								// reversed onto 64 through 2, and bit 1 is dropped. For example,
								// content {7, 0x60} gives bits 96, which maps to reasons 2|4 = 6.
								if ((bits & 1024) == 1024)
									reasons |= 1024;
								if ((bits & 512) == 512)
									reasons |= 512;
								if ((bits & 256) == 256)
									reasons |= 256;
								if ((bits & 128) == 128)
									reasons |= 128;
								if ((bits & 64) == 64)
									reasons |= 2;
								if ((bits & 32) == 32)
									reasons |= 4;
								if ((bits & 16) == 16)
									reasons |= 8;
								if ((bits & 8) == 8)
									reasons |= 16;
								if ((bits & 4) == 4)
									reasons |= 32;
								if ((bits & 2) == 2)
									reasons |= 64;
								Point.FReasonFlags = (int)reasons;
								CurrTagIndex++;
                            }
							if ((DP.SBASN1Tree$$157GetCount$public() > CurrTagIndex) && (DP.GetField(CurrTagIndex).CheckType((byte)162, true)))
								Point.FCRLIssuer.LoadFromTag((TElASN1ConstrainedTag)DP.GetField(CurrTagIndex), false);
							FPoints.Add(Point);
						}
					}
					while (stop > i++);
            }
        }
		finally
		{
			Object[] tempVar = new Object[1];
			tempVar[0] = Tag;
			SBUtils.FreeAndNil(tempVar);
			Tag = (TElASN1ConstrainedTag)tempVar[0];
        }
	}
	public final TElDistributionPoint GetDistributionPoints(int Index)
	{
        return (TElDistributionPoint)FPoints.GetElementByIndex(Index);
	}
	
	public void Destroy()
	{
		ClearList();
		Object[] tempVar = new Object[1];
		tempVar[0] = FPoints;
		SBUtils.FreeAndNil(tempVar);
		FPoints = (ArrayList)tempVar[0];
		super.Destroy();
	}
	
	public final void Remove(int Index)
	{
		FPoints.RemoveAt(Index);
	}
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
