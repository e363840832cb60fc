/*
 * Keeps one date for a CRL entry extension with a fixed OID. SetValue decodes the date from a
 * value tagged 0x18 (GeneralizedTime), GetValue encodes FDate back as GeneralizedTime, and both
 * getter and setter pairs read and write FDate directly.
 */
package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.system;

/**
 * <p>Invalidity date CRL entry extension. </p>
 */
public class TElInvalidityDateCRLExtension extends TElCustomExtension
{
	
	Date FDate;
	
	protected void Clear() 
	{
		FDate = SBUtils.DateTimeFromOADate(0);
	}
	
	public byte[] GetOID() 
	{
		byte[] result = new byte[0];
		result = TBufferTypeConst.assign(SBCRL.SB_OID_EXT_INVALIDITYDATE);
		return result;
	}
	
	public void SetOID(byte[] Value) 
	{}
	
	public void SetValue(byte[] Value) 
	{
		byte[] Data = new byte[0];
		int Len= 0;
		super.SetValue(Value);
		// Values of three bytes or fewer, or not starting with tag 0x18, set the date to new
		// Date(0) instead of failing.
		if (((Value != null) ? Value.length : 0) <= 3 || Value[0] != 0x18) FDate = new Date(0);
		else 
		{
			// Only a one-byte length is read, clamped to the bytes present: a length byte of 0x0F
			// gives 15 when 15 bytes follow the header and 10 when only 10 do.
			Len = Math.min((int)Value[1] & (int)0xFF, Value.length - 2);
			Data = (byte[])system.fpc_setlength_dynarr_generic(Data, new byte[Len], false, true);
			SBUtils.Move(Value, 2, Data, 0, Len);
			try
			{
				// If the text does not parse as GeneralizedTime, it is parsed again as UTCTime.
				FDate = SBUtils.GeneralizedTimeToDateTime(SBUtils.StringOfBytes(Data));
			}
			catch ( java.lang.Throwable e )
			{
				FDate = SBUtils.UTCTimeToDateTime(SBUtils.StringOfBytes(Data), false);
			}
		}
	}
	
	public byte[] GetValue() 
	{
		byte[] result = new byte[0];
		String Str = "";
		Str = SBUtils.DateTimeToGeneralizedTime(FDate);
		result = SBASN1.WriteStringPrimitive((byte)0x18, Str);
		return result;
	}
	
	/**
	 * <p>Extension's invalidity date. </p>
	 */
	public final Date TElInvalidityDateCRLExtension$InvalidityDate$public$getter$129() 
	{
		Date result = FDate;
		return result;
	}
	
	/**
	 * <p>Extension's invalidity date. </p>
	 */
	public final void TElInvalidityDateCRLExtension$InvalidityDate$public$setter$130(Date newValue) 
	{
		FDate = newValue;
	}
	
	public final Date GetInvalidityDate() 
	{
		Date result = FDate;
		return result;
	}
	
	public final void SetInvalidityDate(Date Value) 
	{
		FDate = Value;
	}
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	static public void fpc_init_typed_consts_helper() 
	{
	}
}
