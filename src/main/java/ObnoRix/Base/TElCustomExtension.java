package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * <p>Base extension class.</p>
 */
public class TElCustomExtension extends TObject
{
	protected boolean FCritical;
	protected byte[] FOID = new byte[0];
	protected byte[] FValue = new byte[0];

	protected void Clear()
	{
		FOID = new byte[0];
		FValue = new byte[0];
	}

	/**
	 * Non-critical extensions pass silently. Only a critical one raises the error.
	 */
	protected final void RaiseInvalidExtensionError()
	{
		if (!GetCriticalFlag())
			return;
		throw rethrow(new EElCertificateError("Unrecognized critical certificate extension"));
	}

	public final boolean GetCritical()
	{
		boolean result = FCritical;
		return result;
	}

	public final void SetCritical(boolean Value)
	{
		FCritical = Value;
	}

	public byte[] GetOID()
	{
		byte[] result = new byte[0];
		result = FOID;
		return result;
	}

	public void SetOID(byte[] Value)
	{
		FOID = SBUtils.CloneBuffer(Value);
	}

	public void SetValue(byte[] Value)
	{
		// Clear resets the OID as well as the value, so the OID is kept across it.
		byte[] OID = FOID;
		Clear();
		FOID = OID;
		FValue = SBUtils.CloneBuffer(Value);
	}

	public byte[] GetValue()
	{
		byte[] result = new byte[0];
		result = FValue;
		return result;
	}

	/**
	 * Writes a SEQUENCE (tag 48) of the OID (6), the BOOLEAN critical flag (1) and the value as an
	 * OCTET STRING (4). The BOOLEAN is written only when the extension is critical, as 0xFF.
	 */
	public void SaveToTag(TElASN1ConstrainedTag Tag)
	{
		TElASN1SimpleTag STag;
		Tag.TElASN1CustomTag$TagId$public$setter$21((byte)48);
		STag = (TElASN1SimpleTag)(Tag.GetField(Tag.AddField(false)));
		STag.TElASN1CustomTag$TagId$public$setter$21((byte)6);
		STag.SetContent(GetOID());
		if (GetCriticalFlag())
		{
			STag = (TElASN1SimpleTag)(Tag.GetField(Tag.AddField(false)));
			STag.TElASN1CustomTag$TagId$public$setter$21((byte)1);
			STag.SetContent(SBUtils.GetByteArrayFromByte((byte)255));
		}
		STag = (TElASN1SimpleTag)(Tag.GetField(Tag.AddField(false)));
		STag.TElASN1CustomTag$TagId$public$setter$21((byte)4);
		STag.SetContent(SBUtils.CloneBuffer(GetValue()));
	}

	public final boolean GetCriticalFlag()
	{
		boolean result;
		result = FCritical;
		return result;
	}

	public final void SetCriticalFlag(boolean value)
	{
		FCritical = value;
	}


    public static void initTypedConsts()
    {
        
    }
   
    static
    {
        initTypedConsts();
    }

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

    // The same members under the names other files call them by.
    public final boolean getCritical()
    {
        return GetCritical();
    }
}
