/*
 * Holds one policy entry made of three values: a policy identifier as raw bytes, a CPS URI string
 * and a TElUserNotice that is created with the instance. The getters and setters pass references
 * straight through with no copying. A caller that changes a returned byte array therefore changes
 * the stored identifier.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 *  Represents single policy information.
 */
public class TElSinglePolicyInformation extends TObject 
{

	/**
	 * No initializer runs for this field or FCPSURI, so both start as null. Their getters
	 * overwrite the empty start value with the field, so they return null until set.
	 */
	protected byte[] FPolicyIdentifier;
	protected String FCPSURI;
	protected TElUserNotice FUserNotice;


	{
		FUserNotice = new TElUserNotice();
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	
	/**
	 * Frees the notice held at this moment, whether it was the one created with the instance or
	 * one passed to SetUserNotice.
	 */
	public void  Destroy() 
	{
		FUserNotice.Free();
		super.Destroy();
	}

	
	public final byte[] TElSinglePolicyInformation$PolicyIdentifier$public$getter$388() 
	{
		{
			byte[] result = new byte[0];
			result = FPolicyIdentifier;
			return result;
		}
	}

	
	public final void TElSinglePolicyInformation$PolicyIdentifier$public$setter$389(byte[] newValue) 
	{
		FPolicyIdentifier = newValue;
	}

	
	public final String TElSinglePolicyInformation$CPSURI$public$getter$392() 
	{
		{
			String result = "";
			result = FCPSURI;
			return result;
		}
	}

	
	public final void TElSinglePolicyInformation$CPSURI$public$setter$393(String newValue) 
	{
		FCPSURI = newValue;
	}

	
	public final TElUserNotice TElSinglePolicyInformation$UserNotice$public$getter$396() 
	{
		{
			TElUserNotice result = FUserNotice;
			return result;
		}
	}

	public final byte[] GetPolicyIdentifier()
	{
		return TElSinglePolicyInformation$PolicyIdentifier$public$getter$388();
	}
	
	public final void SetPolicyIdentifier(byte[] Value) 
	{
		TElSinglePolicyInformation$PolicyIdentifier$public$setter$389(Value);
	}
	
	public final String GetCPSURI()
	{
		return TElSinglePolicyInformation$CPSURI$public$getter$392();
	}
	
	public final void SetCPSURI(String Value)
	{
		TElSinglePolicyInformation$CPSURI$public$setter$393(Value);
	}
	
	public final TElUserNotice GetUserNotice() 
	{
		return TElSinglePolicyInformation$UserNotice$public$getter$396();
	}
	
	/**
	 * Replaces the notice without freeing the old one, and Destroy later frees the notice passed
	 * here.
	 */
	public final void SetUserNotice(TElUserNotice Value) 
	{
		FUserNotice = Value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
