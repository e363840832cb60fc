/*
 * Holds the key-usage certificate extension as nine boolean flags and fills them by decoding the
 * extension's DER value. SetValue hands the raw bytes to the base class, parses them as a single
 * BIT STRING and maps its flag bytes onto the fields. Invalid input is reported through
 * RaiseInvalidExtensionError. Two accessor families, XGetter/XSetter and GetX/SetX, read and write
 * the same fields, so a value set through one is seen through the other. The OID is fixed: GetOID
 * returns the key-usage constant and SetOID ignores its argument.
 */
package ObnoRix.Base;

public class TElKeyUsageExtension extends TElCustomExtension
{
	/**
	 * Flags follow bit-string order: DigitalSignature is bit 0 (0x80 of the first flag byte) and
	 * DecipherOnly is bit 8 (0x80 of the second flag byte).
	 */
	protected boolean FDigitalSignature;
	protected boolean FNonRepudiation;
	protected boolean FKeyEncipherment;
	protected boolean FDataEncipherment;
	protected boolean FKeyAgreement;
	protected boolean FKeyCertSign;
	protected boolean FCRLSign;
	protected boolean FEncipherOnly;
	protected boolean FDecipherOnly;

	/**
	 * Resets every flag to false. SetValue does not call it, so flags that a short bit string does
	 * not cover keep their earlier values.
	 */
	protected void Clear()
	{
		FDigitalSignature = false;
		FNonRepudiation = false;
		FKeyEncipherment = false;
		FDataEncipherment = false;
		FKeyAgreement = false;
		FKeyCertSign = false;
		FCRLSign = false;
		FEncipherOnly = false;
		FDecipherOnly = false;
	}

	public byte[] GetOID()
	{
		byte[] result = new byte[0];
		{
			result = TBufferTypeConst.assign(SBX509Ext.SB_CERT_OID_KEY_USAGE);
		}
		return result;
	}

	/**
	 * Left empty so the extension keeps reporting the key-usage OID whatever a caller assigns.
	 */
	public void SetOID(byte[] Value)
	{
		// Intentionally empty
	}

	public void SetValue(byte[] Value)
	{
		byte[] Tmp = new byte[0];
		TElASN1ConstrainedTag Tag = null;
		int Size = 0;
		// The base class is handed the raw bytes before any check below can raise.
		super.SetValue(Value);
		Tag = new TElASN1ConstrainedTag();
		try
		{
			if (!Tag.LoadFromBuffer(Value))
			{
				RaiseInvalidExtensionError();
			}
			else
			{
				// Accepts only a buffer whose top level holds exactly one element, and that
				// element must be a BIT STRING. Zero elements, several elements or an element of
				// another type are rejected.
				if ((Tag.GetCount() != 1) || (!((Tag.GetField(0).CheckType((byte)(SBASN1Tree.SB_ASN1_BITSTRING), false)))))
				{
					RaiseInvalidExtensionError();
				}
				else
				{
					Tmp = ((TElASN1SimpleTag)(Tag.GetField(0))).GetContent();
					// A null content counts as size 0, so no flag is touched and all flags keep
					// their previous values.
					Size = (Tmp != null) ? (Tmp.length) : (0);
					// Tmp[0] holds the unused-bits count of the bit string; the flags start at Tmp[1]
					if (Size >= 2)
					{
						// Each test masks one bit of the first flag byte, highest bit first.
						// Example: content {0x05, 0xA0} has 0x80 and 0x20 set in 0xA0, so
						// DigitalSignature and KeyEncipherment become true and the other six flags
						// in this block become false.
						if (((Tmp[1]) & 0xFF & 0x80) != 0x80)
						{
							FDigitalSignature = false;
						}
						else
						{
							FDigitalSignature = true;
						}
						if (((Tmp[1]) & 0xFF & 0x40) != 0x40)
						{
							FNonRepudiation = false;
						}
						else
						{
							FNonRepudiation = true;
						}
						if (((Tmp[1]) & 0xFF & 0x20) != 0x20)
						{
							FKeyEncipherment = false;
						}
						else
						{
							FKeyEncipherment = true;
						}
						if (((Tmp[1]) & 0xFF & 0x10) != 0x10)
						{
							FDataEncipherment = false;
						}
						else
						{
							FDataEncipherment = true;
						}
						if (((Tmp[1]) & 0xFF & 0x08) != 0x08)
						{
							FKeyAgreement = false;
						}
						else
						{
							FKeyAgreement = true;
						}
						if (((Tmp[1]) & 0xFF & 0x04) != 0x04)
						{
							FKeyCertSign = false;
						}
						else
						{
							FKeyCertSign = true;
						}
						if (((Tmp[1]) & 0xFF & 0x02) != 0x02)
						{
							FCRLSign = false;
						}
						else
						{
							FCRLSign = true;
						}
						if (((Tmp[1]) & 0xFF & 0x01) != 0x01)
						{
							FEncipherOnly = false;
						}
						else
						{
							FEncipherOnly = true;
						}
					}
					// Only a third content byte carries DecipherOnly, in its top bit 0x80. With
					// exactly two bytes, DecipherOnly keeps its prior value.
					if (Size >= 3)
					{
						if (((Tmp[2]) & 0xFF & 0x80) != 0x80)
						{
							FDecipherOnly = false;
						}
						else
						{
							FDecipherOnly = true;
						}
					}

				}
			}
		}
		finally
		{
			// Frees the parsed tree whether parsing succeeded or raised. The one-element array
			// lets FreeAndNil hand back the nulled reference.
			Object[] os = new Object[1];
			os[0] = Tag;
			SBUtils.FreeAndNil(os);
			Tag = (TElASN1ConstrainedTag)(os[0]);
		}
	}

	/**
	 * This Getter/Setter pair reads and writes the same field as
	 * GetDigitalSignature/SetDigitalSignature, and every flag below is paired the same way.
	 */
	public final boolean DigitalSignatureGetter()
	{
		boolean result = FDigitalSignature;
		return result;
	}

	public final void DigitalSignatureSetter(boolean __fpc_newval__)
	{
		FDigitalSignature = __fpc_newval__;
	}

	public final boolean NonRepudiationGetter()
	{
		boolean result = FNonRepudiation;
		return result;
	}

	public final void NonRepudiationSetter(boolean __fpc_newval__)
	{
		FNonRepudiation = __fpc_newval__;
	}

	public final boolean KeyEnciphermentGetter()
	{
		boolean result = FKeyEncipherment;
		return result;
	}

	public final void KeyEnciphermentSetter(boolean __fpc_newval__)
	{
		FKeyEncipherment = __fpc_newval__;
	}

	public final boolean DataEnciphermentGetter()
	{
		boolean result = FDataEncipherment;
		return result;
	}

	public final void DataEnciphermentSetter(boolean __fpc_newval__)
	{
		FDataEncipherment = __fpc_newval__;
	}

	public final boolean KeyAgreementGetter()
	{
		boolean result = FKeyAgreement;
		return result;
	}

	public final void KeyAgreementSetter(boolean __fpc_newval__)
	{
		FKeyAgreement = __fpc_newval__;
	}

	public final boolean KeyCertSignGetter()
	{
		boolean result = FKeyCertSign;
		return result;
	}

	public final void KeyCertSignSetter(boolean __fpc_newval__)
	{
		FKeyCertSign = __fpc_newval__;
	}

	public final boolean CRLSignGetter()
	{
		boolean result = FCRLSign;
		return result;
	}

	public final void CRLSignSetter(boolean __fpc_newval__)
	{
		FCRLSign = __fpc_newval__;
	}

	public final boolean EncipherOnlyGetter()
	{
		boolean result = FEncipherOnly;
		return result;
	}

	public final void EncipherOnlySetter(boolean __fpc_newval__)
	{
		FEncipherOnly = __fpc_newval__;
	}

	public final boolean DecipherOnlyGetter()
	{
		boolean result = FDecipherOnly;
		return result;
	}

	public final void DecipherOnlySetter(boolean __fpc_newval__)
	{
		FDecipherOnly = __fpc_newval__;
	}

	/**
	 * The GetX/SetX family is plain field access with no validation, so any combination of flags
	 * can be set, including ones SetValue would never produce.
	 */
	public final boolean GetDigitalSignature()
	{
		boolean result = FDigitalSignature;
		return result;
	}

	public final void SetDigitalSignature(boolean Value)
	{
		FDigitalSignature = Value;
	}

	public final boolean GetNonRepudiation()
	{
		boolean result = FNonRepudiation;
		return result;
	}

	public final void SetNonRepudiation(boolean Value)
	{
		FNonRepudiation = Value;
	}

	public final boolean GetKeyEncipherment()
	{
		boolean result = FKeyEncipherment;
		return result;
	}

	public final void SetKeyEncipherment(boolean Value)
	{
		FKeyEncipherment = Value;
	}

	public final boolean GetDataEncipherment()
	{
		boolean result = FDataEncipherment;
		return result;
	}

	public final void SetDataEncipherment(boolean Value)
	{
		FDataEncipherment = Value;
	}

	public final boolean GetKeyAgreement()
	{
		boolean result = FKeyAgreement;
		return result;
	}

	public final void SetKeyAgreement(boolean Value)
	{
		FKeyAgreement = Value;
	}

	public final boolean GetKeyCertSign()
	{
		boolean result = FKeyCertSign;
		return result;
	}

	public final void SetKeyCertSign(boolean Value)
	{
		FKeyCertSign = Value;
	}

	public final boolean GetCRLSign()
	{
		boolean result = FCRLSign;
		return result;
	}

	public final void SetCRLSign(boolean Value)
	{
		FCRLSign = Value;
	}

	public final boolean GetEncipherOnly()
	{
		boolean result = FEncipherOnly;
		return result;
	}

	public final void SetEncipherOnly(boolean Value)
	{
		FEncipherOnly = Value;
	}

	public final boolean GetDecipherOnly()
	{
		boolean result = FDecipherOnly;
		return result;
	}

	public final void SetDecipherOnly(boolean Value)
	{
		FDecipherOnly = Value;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Empty, so the class-load call from the static block above initializes nothing.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

    // The same members under the names other files call them by.
    public final boolean TElKeyUsageExtension$DigitalSignature$public$getter$226()
    {
        return GetDigitalSignature();
    }
}
