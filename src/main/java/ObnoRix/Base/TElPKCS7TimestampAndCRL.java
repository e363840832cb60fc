package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * This type represents a PKCS7 timestamp and the associated archival CRL.
 */
public class TElPKCS7TimestampAndCRL extends TObject
{
	// Fields
	public byte[] FEncodedTimestamp;
	/**
	 * The CRL starts empty, and WriteTimestampAndCRL leaves it out when it is empty.
	 */
	public byte[] FEncodedCRL = SBUtils.EmptyBuffer();
	public byte[] FEncodedValue;
	
	public TElPKCS7TimestampAndCRL()
	{
		FEncodedTimestamp = SBUtils.EmptyBuffer();
		FEncodedValue = SBUtils.EmptyBuffer();

	}
	
	public void Destroy()
	{
		super.Destroy();
	}

	// Initialization
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
