package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBASN1Tree
{
	
	public static final byte SB_ASN1_BOOLEAN = (byte)(1);
	
	public static final byte SB_ASN1_INTEGER = (byte)(2);
	
	public static final byte SB_ASN1_BITSTRING = (byte)(3);
	
	public static final byte SB_ASN1_OCTETSTRING = (byte)(4);
	
	public static final byte SB_ASN1_NULL = (byte)(5);
	
	public static final byte SB_ASN1_OBJECT = (byte)(6);
	
	public static final byte SB_ASN1_REAL = (byte)(9);
	
	public static final byte SB_ASN1_ENUMERATED = (byte)(10);
	
	public static final byte SB_ASN1_UTF8STRING = (byte)(12);
	
	public static final byte SB_ASN1_NUMERICSTR = (byte)(18);
	
	public static final byte SB_ASN1_PRINTABLESTRING = (byte)(19);
	
	public static final byte SB_ASN1_T61STRING = (byte)(20);
	
	public static final byte SB_ASN1_TELETEXSTRING = (byte)(20);
	
	public static final byte SB_ASN1_VIDEOTEXSTRING = (byte)(21);
	
	public static final byte SB_ASN1_IA5STRING = (byte)(22);
	
	public static final byte SB_ASN1_UTCTIME = (byte)(23);
	
	public static final byte SB_ASN1_GENERALIZEDTIME = (byte)(24);
	
	public static final byte SB_ASN1_GRAPHICSTRING = (byte)(25);
	
	public static final byte SB_ASN1_VISIBLESTRING = (byte)(26);
	
	public static final byte SB_ASN1_GENERALSTRING = (byte)(27);
	
	public static final byte SB_ASN1_UNIVERSALSTRING = (byte)(28);
	
	public static final byte SB_ASN1_BMPSTRING = (byte)(30);
	
	public static final byte SB_ASN1_SEQUENCE = (byte)(48);
	
	public static final byte SB_ASN1_SET = (byte)(49);
	
	public static final byte SB_ASN1_A0_PRIMITIVE = (byte)(128);
	
	public static final byte SB_ASN1_A0 = (byte)(160);
	
	public static final byte SB_ASN1_A1_PRIMITIVE = (byte)(129);
	
	public static final byte SB_ASN1_A1 = (byte)(161);
	
	public static final byte SB_ASN1_A2_PRIMITIVE = (byte)(130);
	
	public static final byte SB_ASN1_A2 = (byte)(162);
	
	public static final byte SB_ASN1_A3_PRIMITIVE = (byte)(131);
	
	public static final byte SB_ASN1_A3 = (byte)(163);
	
	public static final byte SB_ASN1_A4_PRIMITIVE = (byte)(132);
	
	public static final byte SB_ASN1_A4 = (byte)(164);
	
	public static final byte SB_ASN1_A5_PRIMITIVE = (byte)(133);
	
	public static final byte SB_ASN1_A5 = (byte)(165);
	
	public static final byte SB_ASN1_A6_PRIMITIVE = (byte)(134);
	
	public static final byte SB_ASN1_A6 = (byte)(166);
	
	public static final byte SB_ASN1_A7_PRIMITIVE = (byte)(135);
	
	public static final byte SB_ASN1_A7 = (byte)(167);
	
	public static final byte SB_ASN1_A8_PRIMITIVE = (byte)(136);
	
	public static final byte SB_ASN1_A8 = (byte)(168);
	
	public static final byte SB_ASN1_A9_PRIMITIVE = (byte)(137);
	
	public static final byte SB_ASN1_A9 = (byte)(169);
	
	public static final byte SB_ASN1_CONSTRAINED_FLAG = (byte)(32);
	
	/**
	 * Maximum allowed ASN.1 tree depth.
	 */
	public static int G_MaxASN1TreeDepth = 256;
	
	/**
	 * Maximum allowed length of an ASN.1 tagged item.
	 */
	public static int G_MaxASN1BufferLength = 33554432;
	
	static final String SEndOfStream = "End of stream reached";
	
	static final String SMaxTreeDepthExceeded = "Max ASN.1 tree depth exceeded";

	public static final void asymWriteInteger(TElASN1SimpleTag Tag, byte[] Buffer)
	{
		byte[] bytes = new byte[0];
		try
		{
			if ((int)(Buffer[0] & 0xFF) < 128)
			{
				bytes = (byte[])system.fpc_setlength_dynarr_generic(bytes, new byte[Buffer != null ? Buffer.length : 0], false, true);
				SBUtils.Move(Buffer, 0, bytes, 0, Buffer != null ? Buffer.length : 0);
			}
			else
			{
				// prepend a zero byte so the value stays positive
				bytes = (byte[])system.fpc_setlength_dynarr_generic(bytes, new byte[(Buffer != null ? Buffer.length : 0) + 1], false, true);
				bytes[1] = (byte)(0);
				SBUtils.Move(Buffer, 0, bytes, 1, Buffer != null ? Buffer.length : 0);
			}
			
			Tag.setTagId(SB_ASN1_INTEGER);
			Tag.setContent(bytes);
		}
		finally
		{
			bytes = (byte[])null;
		}
		
	}

	public static final int ASN1ReadInteger(TElASN1SimpleTag Tag)
	{
		int result = 0;
		byte[] content = null;
		content = Tag.getContent();
		int idx = content != null ? content.length : 0;
		int k = 0;
		result = 0;
		do 
		{
			if (!(idx > 0 && k < 4))
			{
				break;
			}
			
			result |= ((int)(content[idx - 1] & 0xFF)) << (k*8);
			idx--;
			k++;
		}
		while (true);
		return result;
	}

	public static final long ASN1ReadInteger64(TElASN1SimpleTag Tag)
	{
		long result = 0;
		byte[] content = null;
		content = Tag.getContent();
		int idx = content != null ? content.length : 0;
		int k = 0;
		result = (long)(0);
		do 
		{
			if (!(idx > 0 && k < 8))
			{
				break;
			}
			
			result |= ((long)(content[idx - 1] & 0xFF)) << (k*8);
			idx--;
			k++;
		}
		while (true);
		return result;
	}

	public static final void ASN1WriteInteger(TElASN1SimpleTag Tag, int Value)
	{
		byte[] Val = new byte[0];
		try
		{
			Tag.setTagId(SB_ASN1_INTEGER);
			Val = (byte[])system.fpc_setlength_dynarr_generic(Val, new byte[4], false, true);
			Val[0] = (byte)(((int)(Value >>> 24)) & 255);
			Val[1] = (byte)(((int)(Value >>> 16)) & 255);
			Val[2] = (byte)(((int)(Value >>> 8)) & 255);
			Val[3] = (byte)(((int)(Value & 255)) & 255);
			// strip leading zero bytes
			while ((Val != null ? Val.length : 0) > 0 && (int)(Val[0] & 0xFF) == 0)
			Val = SBUtils.CloneBuffer(Val, 1, (Val != null ? Val.length : 0) - 1);
			if ((Val != null ? Val.length : 0) != 0)
			{
				if ((int)(Val[0] & 0xFF) >= 128)
				{
					Val = (byte[])system.fpc_setlength_dynarr_generic(Val, new byte[(Val != null ? Val.length : 0) + 1], false, true);
					SBUtils.Move(Val, 0, Val, 1, (Val != null ? Val.length : 0) - 1);
					Val[0] = (byte)(0);
				}
				
			}
			else
			{
				Val = (byte[])system.fpc_setlength_dynarr_generic(Val, new byte[1], false, true);
				Val[0] = (byte)(0);
			}
			
			Tag.setContent(Val);
		}
		finally
		{
			Val = (byte[])null;
		}
		
	}

	public static final void ASN1WriteInteger64(TElASN1SimpleTag Tag, long Value)
	{
		byte[] Val = new byte[0];
		try
		{
			Tag.setTagId(SB_ASN1_INTEGER);
			Val = (byte[])system.fpc_setlength_dynarr_generic(Val, new byte[8], false, true);
			Val[0] = (byte)(((int)(((Value >>> 56) & 255))) & 255);
			Val[1] = (byte)(((int)(((Value >>> 48) & 255))) & 255);
			Val[2] = (byte)(((int)(((Value >>> 40) & 255))) & 255);
			Val[3] = (byte)(((int)(((Value >>> 32) & 255))) & 255);
			Val[4] = (byte)(((int)(((Value >>> 24) & 255))) & 255);
			Val[5] = (byte)(((int)(((Value >>> 16) & 255))) & 255);
			Val[6] = (byte)(((int)(((Value >>> 8) & 255))) & 255);
			Val[7] = (byte)(((int)((Value & 255))) & 255);
			// strip leading zero bytes
			while ((Val != null ? Val.length : 0) > 0 && (int)(Val[0] & 0xFF) == 0)
			Val = SBUtils.CloneBuffer(Val, 1, (Val != null ? Val.length : 0) - 1);
			if ((Val != null ? Val.length : 0) != 0)
			{
				if ((int)(Val[0] & 0xFF) >= 128)
				{
					Val = (byte[])system.fpc_setlength_dynarr_generic(Val, new byte[(Val != null ? Val.length : 0) + 1], false, true);
					SBUtils.Move(Val, 0, Val, 1, (Val != null ? Val.length : 0) - 1);
					Val[0] = (byte)(0);
				}
				
			}
			else
			{
				Val = (byte[])system.fpc_setlength_dynarr_generic(Val, new byte[1], false, true);
				Val[0] = (byte)(0);
			}
			
			Tag.setContent(Val);
		}
		finally
		{
			Val = (byte[])null;
		}
		
	}

	public static final byte[] ASN1ReadSimpleValue(byte[] Data, int[] TagID)
	{
		byte[] result = new byte[0];
		TagID[0] = 0;
		do 
		{
			result = (byte[])SBUtils.EmptyBuffer();
			TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
			try
			{
				if (Tag.LoadFromBuffer(Data))
				{
					if (Tag.getCount() == 1)
					{
						if (Tag.GetField(0).GetConstrained() == false)
						{
							result = ((TElASN1SimpleTag)Tag.GetField(0)).getContent();
							TagID[0] = (int)(((int)(Tag.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xFF)));
							break;
						}
						
					}
					
				}
				
			}
			finally
			{
				Object[] os = new Object[1];
				os[0] = Tag;
				SBUtils.FreeAndNil(os);
				Tag = (TElASN1ConstrainedTag)os[0];
			}
			
		}
		while (false);
		return result;
	}

	public static final byte[] ASN1WriteTagAndLength(int Tag, long Len)
	{
		byte[] result = new byte[0];
		long OrigLen = Len;
		int HLen = 0;
		if (Len > 127)
		{
			// long form: one length-of-length byte plus the length bytes
			HLen = 1;
			while (OrigLen > 0)
			{
				OrigLen >>>= 8;
				HLen++;
			}
			
		}
		else
		HLen = 1;
		result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[HLen + 1], false, true);
		result[0] = (byte)(((int)(Tag & 255)) & 255);
		if (HLen != 1)
		{
			result[1] = (byte)(((int)((HLen + 128) - 1)) & 255);
			{
				int _temp_var_1 = HLen;
				int _temp_var_2 = 2;
				for (int i = _temp_var_2; i <= _temp_var_1; i++)
				{
					result[i] = (byte)(((int)((Len >>> (8*(HLen - i))) & 255)) & 255);
				}
				
			}
		}
		else
		result[1] = (byte)(((int)(Len & 255)) & 255);
		return result;
	}

	public static final boolean ASN1ReadBoolean(TElASN1SimpleTag Tag)
	{
		boolean result = false;
		byte[] content = null;
		content = Tag.getContent();
		if ((content != null ? content.length : 0) == 1)
		{
			if ((int)(content[0] & 0xFF) == 255)
			{
				result = (boolean)(true);
			}
			else
			{
				result = (boolean)(false);
			}
			
		}
		else
		{
			result = (boolean)(false);
		}
		
		return result;
	}

	public static final void ASN1WriteBoolean(TElASN1SimpleTag Tag, boolean Value)
	{
		Tag.setTagId(SB_ASN1_BOOLEAN);
		if (Value == false)
		{
			Tag.setContent(SBUtils.BufferTypeOfString("\u0000"));
		}
		else
		{
			Tag.setContent(SBUtils.BufferTypeOfString("\u00FF"));
		}
		
	}

	public static final byte[] FormatAttributeValue(int TagID, byte[] Value)
	{
		byte[] result = new byte[0];
		TElASN1SimpleTag tmpTag = new TElASN1SimpleTag();
		try
		{
			tmpTag.setTagId((byte)(((int)(TagID & 255)) & 255));
			tmpTag.setContent(Value);
			int Sz = 0;
			result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[Sz], false, true);
			// the first call only obtains the required size
			{
				byte[][] outHolder = new byte[1][];
				system.fpc_initialize_array_dynarr(outHolder, 0);
				outHolder[0] = result;
				int[] sizeHolder = new int[]{Sz};
				tmpTag.SaveToBuffer(outHolder, sizeHolder);
				result = outHolder[0];
				Sz = sizeHolder[0];
			}
			result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[Sz], false, true);
			{
				byte[][] outHolder = new byte[1][];
				system.fpc_initialize_array_dynarr(outHolder, 0);
				outHolder[0] = result;
				int[] sizeHolder = new int[]{Sz};
				tmpTag.SaveToBuffer(outHolder, sizeHolder);
				result = outHolder[0];
				Sz = sizeHolder[0];
			}
			result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[Sz], false, true);
		}
		finally
		{
			tmpTag.Free();
		}
		
		return result;
	}

	public static final byte[] UnformatAttributeValue(byte[] Value, int[] TagID)
	{
		byte[] result = new byte[0];
		TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
		try
		{
			if (!Tag.LoadFromBuffer(Value))
			{
				result = (byte[])Value;
				TagID[0] = 0;
			}
			else
			if (Tag.getCount() <= 0)
			{
				result = (byte[])Value;
				TagID[0] = 0;
			}
			else
			{
				int Sz = 0;
				Tag.GetField(0).setWriteHeader(false);
				result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[Sz], false, true);
				// the first call only obtains the required size
				{
					byte[][] outHolder = new byte[1][];
					system.fpc_initialize_array_dynarr(outHolder, 0);
					outHolder[0] = result;
					int[] sizeHolder = new int[]{Sz};
					Tag.GetField(0).SaveToBuffer(outHolder, sizeHolder);
					result = outHolder[0];
					Sz = sizeHolder[0];
				}
				result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[Sz], false, true);
				{
					byte[][] outHolder = new byte[1][];
					system.fpc_initialize_array_dynarr(outHolder, 0);
					outHolder[0] = result;
					int[] sizeHolder = new int[]{Sz};
					Tag.GetField(0).SaveToBuffer(outHolder, sizeHolder);
					result = outHolder[0];
					Sz = sizeHolder[0];
				}
				result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[Sz], false, true);
				TagID[0] = (int)(((int)(Tag.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 255)));
			}
			
		}
		finally
		{
			Tag.Free();
		}
		
		return result;
	}

}
