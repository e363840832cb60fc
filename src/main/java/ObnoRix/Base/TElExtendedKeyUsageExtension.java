/*
 * Holds the extension identified by SB_CERT_OID_EXTENDED_KEY_USAGE as six flags for well-known
 * purposes plus a list of other purpose OIDs. SetValue first hands the DER bytes to the base
 * class. It then reads a single SEQUENCE of OBJECT IDENTIFIERs, setting a flag for each recognised
 * OID or appending the OID bytes to the custom list. Two equivalent accessor sets,
 * getXxxProperty/setXxxProperty and GetXxx/SetXxx, read and write the same flag fields.
 * GetTotalUsageCount sums the set flags and the custom list, and Clear resets all of this state.
 */
package ObnoRix.Base;

public class TElExtendedKeyUsageExtension extends TElCustomExtension
{
	
	
	/**
	 * Set when the parsed SEQUENCE contains the OID in SB_OID_SERVER_AUTH; the next five flags
	 * follow the same pattern, each with its own constant.
	 */
	protected boolean FServerAuthentication;
	
	protected boolean FClientAuthentication;
	
	protected boolean FCodeSigning;
	
	protected boolean FEmailProtection;
	
	protected boolean FTimeStamping;
	
	protected boolean FOCSPSigning;
	
	/**
	 * OIDs matching none of the six known constants, kept in the order found; the index-based
	 * methods below check bounds against this list.
	 */
	protected ArrayList FCustomUsages = new ArrayList();
	/**
	 * Resets all six flags and empties the custom list, so GetTotalUsageCount returns zero
	 * afterwards.
	 */
	protected void Clear()
	{
		FServerAuthentication = false;
		FClientAuthentication = false;
		FCodeSigning = false;
		FEmailProtection = false;
		FTimeStamping = false;
		FOCSPSigning = false;
		ClearCustomUsages();
	}

	/**
	 * The identifier is fixed: it is built from the extension constant on each call, whatever was
	 * passed to SetOID.
	 */
	public byte[] GetOID()
	{
		byte[] result = new byte[0];
		result = TBufferTypeConst.assign( SBX509Ext.SB_CERT_OID_EXTENDED_KEY_USAGE);
		return result;
	}

	/**
	 * Value is ignored, so the OID stays the constant returned by GetOID.
	 */
	public void SetOID(byte[] Value)
	{
		return;
	}

	public void SetValue(byte[] Value)
	{
		byte[] OID = new byte[0];		
		TElASN1ConstrainedTag Tag;
		
		// The base class receives the raw bytes before parsing, even when they later prove
		// invalid.
		super.SetValue(Value);

		Tag = new TElASN1ConstrainedTag();
		try
		{
		// The buffer must decode to exactly one top-level element, and that element must be a
		// constructed SEQUENCE (tag 48); otherwise an invalid-extension error is raised.
		if (!Tag.LoadFromBuffer(Value))
			RaiseInvalidExtensionError();
		else
		{
			// 48 = ASN.1 SEQUENCE
			if ((Tag.SBASN1Tree$$157GetCount$public() != 1) || (!Tag.GetField(0).CheckType((byte)48, true)))
				RaiseInvalidExtensionError();
			else
			{
				// Walks each child of the SEQUENCE; an empty SEQUENCE runs no iterations and sets
				// nothing. Flags are only ever set to true here, not cleared.
				for (int i = 0; i <= (((TElASN1ConstrainedTag)Tag.GetField(0)).SBASN1Tree$$157GetCount$public() - 1); i++)
				{
					// 6 = ASN.1 OBJECT IDENTIFIER
					if (!((TElASN1ConstrainedTag)Tag.GetField(0)).GetField(i).CheckType((byte)6, false))
						RaiseInvalidExtensionError();
					else
					{
						// The OID's content bytes are compared against each known constant in
						// turn. The first match sets one flag; an OID matching none is appended to
						// FCustomUsages, repeated OIDs included.
						OID = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag.GetField(0)).GetField(i)).SBASN1Tree$$101GetContent$public();
						if (SBUtils.CompareContent(OID, TBufferTypeConst.assign( SBConstants.SB_OID_SERVER_AUTH)))
							FServerAuthentication = true;
						else
						{
							if (SBUtils.CompareContent(OID, TBufferTypeConst.assign( SBConstants.SB_OID_CLIENT_AUTH)))
								FClientAuthentication = true;
							else
							{
								if (SBUtils.CompareContent(OID, TBufferTypeConst.assign( SBConstants.SB_OID_CODE_SIGNING)))
									FCodeSigning = true;
								else
								{
									if (SBUtils.CompareContent(OID, TBufferTypeConst.assign( SBConstants.SB_OID_EMAIL_PROT)))
										FEmailProtection = true;
									else
									{
										if (SBUtils.CompareContent(OID, TBufferTypeConst.assign( SBConstants.SB_OID_TIME_STAMPING)))
											FTimeStamping = true;
										else
										{
											if (SBUtils.CompareContent(OID, TBufferTypeConst.assign( SBConstants.SB_OID_OCSP_SIGNING)))
												FOCSPSigning = true;
											else
												FCustomUsages.Add(OID);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		}
		finally
		{
			// FreeAndNil takes a one-element array so it can release the tag and replace the
			// reference, which is then copied back into Tag. Being in finally, this also runs when
			// an error is raised during parsing.
			Object[] os = new Object[1];
			os[0] = Tag;
			SBUtils.FreeAndNil(os);
			Tag = (TElASN1ConstrainedTag)os[0];
		}
	}

	public final int GetTotalUsageCount()
	{
		int result = 0;
  		SBX509ExtNestedVars nested = new SBX509ExtNestedVars();
  		
		// Each set flag adds 1 through usageValue, plus the custom count; for example, server
		// authentication and code signing set with two custom OIDs gives 1+1+2 = 4.
		result = TElExtendedKeyUsageExtension.usageValue(nested, this.getServerAuthenticationProperty())+TElExtendedKeyUsageExtension.usageValue(nested, this.getClientAuthenticationProperty())+TElExtendedKeyUsageExtension.usageValue(nested, this.getCodeSigningProperty())+TElExtendedKeyUsageExtension.usageValue(nested, this.getEmailProtectionProperty())+TElExtendedKeyUsageExtension.usageValue(nested, this.getTimeStampingProperty())+TElExtendedKeyUsageExtension.usageValue(nested, this.getOCSPSigningProperty())+this.GetCustomUsageCount();
		return result;
	}

	public static final int usageValue(SBX509ExtNestedVars parent, boolean Val)
	{
		int result = 0;

		// Maps true to 1 and false to 0.
		result = (Val) ? 1 : 0;
		return result;
	}
	
	public final int GetCustomUsageCount()
	{
		int result = 0;
		result = FCustomUsages.GetCount();
		return result;
	}

	public final byte[] GetCustomUsage(int Index)
	{
		byte[] result = new byte[0];

		// Valid indexes run from 0 to count-1; with three custom OIDs, Index 3 or -1 throws
		// EElCertificateError.
		if ((Index < 0) || (FCustomUsages.GetCount() <= Index))
			throw new EElCertificateError("List index out of bounds");
		else
			result = (byte[])FCustomUsages.GetElementByIndex(Index);
		return result;
	}

	public final void SetCustomUsage(int Index, byte[] Value)
	{
		// Same bounds rule as GetCustomUsage; the list stores the result of
		// SBUtils.CloneBuffer(Value) rather than Value itself.
		if ((Index < 0) || (FCustomUsages.GetCount() <= Index))
			throw new EElCertificateError("List index out of bounds");
		else
			FCustomUsages.SetArrayByIndex(Index, SBUtils.CloneBuffer(Value));
	}

	public void Destroy()
	{
		super.Destroy();
		
	}

	public final int AddCustomUsage(byte[] UsageOID)
	{
		int result = 0;
		// Appends without checking the OID's content or whether it matches a known flag, and
		// returns the index reported by the list's Add.
		result = FCustomUsages.Add(UsageOID);
		return result;
	}

	public final void RemoveCustomUsage(int Index)
	{
		// Bounds are checked as in GetCustomUsage before removal.
		if ((Index < 0) || (FCustomUsages.GetCount() <= Index))
			throw new EElCertificateError("List index out of bounds");
		else
			FCustomUsages.RemoveAt(Index);
	}

	public final void ClearCustomUsages()
	{
		FCustomUsages.clear();
	}

	/**
	 * Property-style accessors that share their fields with the GetXxx/SetXxx methods below, so
	 * changes made through either pair are visible through the other.
	 */
	public final boolean getServerAuthenticationProperty()
	{
		boolean result;
		result = FServerAuthentication;
		return result;
	}

	public final void setServerAuthenticationProperty(boolean newValue)
	{
		FServerAuthentication = newValue;
	}

	public final boolean getClientAuthenticationProperty()
	{
		boolean result;
		result = FClientAuthentication;
		return result;
	}

	public final void setClientAuthenticationProperty(boolean newValue)
	{
		FClientAuthentication = newValue;
	}

	public final boolean getCodeSigningProperty()
	{
		boolean result;
		result = FCodeSigning;
		return result;
	}

	public final void setCodeSigningProperty(boolean newValue)
	{
		FCodeSigning = newValue;
	}

	public final boolean getEmailProtectionProperty()
	{
		boolean result;
		result = FEmailProtection;
		return result;
	}

	public final void setEmailProtectionProperty(boolean newValue)
	{
		FEmailProtection = newValue;
	}

	public final boolean getTimeStampingProperty()
	{
		boolean result;
		result = FTimeStamping;
		return result;
	}

	public final void setTimeStampingProperty(boolean newValue)
	{
		FTimeStamping = newValue;
	}

	public final boolean getOCSPSigningProperty()
	{
		boolean result;
		result = FOCSPSigning;
		return result;
	}

	public final void setOCSPSigningProperty(boolean newValue)
	{
		FOCSPSigning = newValue;
	}

	
	/**
	 * Reads the same field as getServerAuthenticationProperty; each remaining Get/Set method
	 * likewise mirrors one property accessor.
	 */
	public final boolean GetServerAuthentication()
	{
		boolean result = false;
		result = FServerAuthentication;
		return result;
	}

	
	public final void SetServerAuthentication(boolean Value)
	{
		FServerAuthentication = Value;
	}

	
	public final boolean GetClientAuthentication()
	{
		boolean result = false;
		result = FClientAuthentication;
		return result;
	}

	
	public final void SetClientAuthentication(boolean Value)
	{
		FClientAuthentication = Value;
	}

	
	public final boolean GetCodeSigning()
	{
		boolean result = false;
		result = FCodeSigning;
		return result;
	}

	
	public final void SetCodeSigning(boolean Value)
	{
		FCodeSigning = Value;
	}

	
	public final boolean GetEmailProtection()
	{
		boolean result = false;
		result = FEmailProtection;
		return result;
	}

	
	public final void SetEmailProtection(boolean Value)
	{
		FEmailProtection = Value;
	}

	
	public final boolean GetTimeStamping()
	{
		boolean result = false;
		result = FTimeStamping;
		return result;
	}

	
	public final void SetTimeStamping(boolean Value)
	{
		FTimeStamping = Value;
	}

	
	public final boolean GetOCSPSigning()
	{
		boolean result = false;
		result = FOCSPSigning;
		return result;
	}

	
	public final void SetOCSPSigning(boolean Value)
	{
		FOCSPSigning = Value;
	}

	
	/**
	 * Calls the helper once when the class is loaded; the helper's body is empty, so loading does
	 * no further work here.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
		
	}
	
	
}
