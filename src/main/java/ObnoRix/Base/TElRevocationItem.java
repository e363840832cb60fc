/*
 * Holds one revoked-certificate entry: serial number, revocation date, entry extensions and an
 * encoded form. Two sets of accessors read and write the same fields, and setters store the given
 * array or Date reference itself. Extensions are created in the constructor and freed in Destroy;
 * FEncoded starts as an empty array and no method of this class assigns it afterwards.
 */
package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;

public class TElRevocationItem extends TObject
{
	byte[] FSerialNumber;
	Date FRevocationDate;
	TElCRLEntryExtensions FExtensions;
	byte[] FEncoded;
	/**
	 * Frees the extensions object through a one-element array, and the field is then read back
	 * from the array that FreeAndNil worked on.
	 */
	@Override
	public void Destroy()
	{
		Object[] os = new Object[] { FExtensions };
		SBUtils.FreeAndNil(os);
		FExtensions = (TElCRLEntryExtensions) os[0];
		super.Destroy();
	}
	
	public final byte[] TElRevocationItem$SerialNumber$public$getter$285()
	{
		byte[] result = new byte [0];
		result = FSerialNumber;
		return result;
	}
	
	public final void TElRevocationItem$SerialNumber$public$setter$286(byte[] newValue)
	{
		FSerialNumber = newValue;
	}
	
	public final Date TElRevocationItem$RevocationDate$public$getter$289()
	{
		Date result = null;
		result = FRevocationDate;
		return result;
	}
	
	public final void TElRevocationItem$RevocationDate$public$setter$290(Date newValue)
	{
		FRevocationDate = newValue;
	}
	
	public final TElCRLEntryExtensions TElRevocationItem$Extensions$public$getter$293()
	{
		TElCRLEntryExtensions result = null;
		result = FExtensions;
		return result;
	}
	
	public final byte[] GetSerialNumber()
	{
		byte[] result = new byte [0];
		result = FSerialNumber;
		return result;
	}
	
	public final void SetSerialNumber(byte[] Value)
	{
		FSerialNumber = Value;
	}
	
	public final Date GetRevocationDate()
	{
		Date result = null;
		result = FRevocationDate;
		return result;
	}
	
	public final void SetRevocationDate(Date Value)
	{
		FRevocationDate = Value;
	}
	
	public final TElCRLEntryExtensions GetExtensions()
	{
		TElCRLEntryExtensions result = null;
		result = FExtensions;
		return result;
	}
	
	public final byte[] GetEncoded()
	{
		byte[] result = new byte [0];
		result = FEncoded;
		return result;
	}
	
	public TElRevocationItem()
	{
		super();
		this.FExtensions = new TElCRLEntryExtensions();
		this.FEncoded = new byte [0];
	}
	
	static
	{
		TElRevocationItem.fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
