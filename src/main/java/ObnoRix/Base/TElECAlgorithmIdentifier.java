/*
 * Reads and writes elliptic-curve key algorithm parameters in an ASN.1 tag tree, and keeps them in
 * plain fields. LoadParameters looks at the second child of the given tag and fills the fields for
 * one of three forms: a curve OID, a NULL meaning an implicit curve, or an explicit SEQUENCE. That
 * SEQUENCE holds a version, a field ID, the curve coefficients, a base, an order, and optional
 * cofactor and hash entries. SaveParameters rebuilds the same shapes from the fields, picking the
 * form from FImplicitCurve, FSpecifiedCurve and FCurve. Assign deep-copies another instance, and
 * two parallel sets of accessors expose each field, with arrays handed out by reference.
 */
package ObnoRix.Base;

public class TElECAlgorithmIdentifier extends TElAlgorithmIdentifier 
{
	/**
	 * Parsed from the explicit SEQUENCE, where values outside 1..3 are rejected; SaveParameters
	 * writes the constant 1 rather than this value.
	 */
	int FVersion;
	/**
	 * Content of the curve OID when the parameters name a curve; SaveParameters uses the OID form
	 * only when this is non-empty and FSpecifiedCurve is false.
	 */
	byte[] FCurve = new byte[0];
	byte[] FFieldID = new byte[0];
	/**
	 * Set to 24577 or 24578 by LoadParameters depending on the matched field OID, and read by
	 * SaveParameters to pick the field-ID layout; the constructor sets 24576.
	 */
	int FFieldType;
	byte[] FBasis = new byte[0];
	int FM;
	/**
	 * K1..K3 are the basis exponents; LoadParameters clears K2 and K3 to zero for the
	 * single-exponent basis, and SaveParameters treats nonzero K2 and K3 as the three-exponent
	 * basis.
	 */
	int FK1;
	int FK2;
	int FK3;
	/**
	 * Filled from an OID found in an optional trailing SEQUENCE; SaveParameters writes the hash
	 * SEQUENCE unless this equals 32767.
	 */
	int FHashAlgorithm;
	boolean FSpecifiedCurve;
	boolean FCompressPoints;
	boolean FHybridPoints;
	boolean FImplicitCurve;
	byte[] FSeed = SBUtils.EmptyArray();
	/**
	 * P and N are stored with leading zero bytes trimmed, while A, B and Base keep the raw content
	 * of their OCTET STRINGs.
	 */
	byte[] FP = SBUtils.EmptyArray();
	byte[] FN = SBUtils.EmptyArray();
	/**
	 * Cofactor; written on save only when positive, so the default 0 omits it.
	 */
	int FH;
	byte[] FA = SBUtils.EmptyArray();
	byte[] FB = SBUtils.EmptyArray();
	/**
	 * X and Y are not read or written by LoadParameters or SaveParameters; Assign copies them.
	 */
	byte[] FX = SBUtils.EmptyArray();
	byte[] FY = SBUtils.EmptyArray();
	byte[] FBase = SBUtils.EmptyArray();

	static 
	{
		// The helper has an empty body, so class loading does no further setup here.
		fpc_init_typed_consts_helper();
	}

	@Override
	void LoadParameters(TElASN1ConstrainedTag Tag)
	{
		try
		{
			TElASN1ConstrainedTag cTag = null;
			byte[] FieldID = new byte[0];
			if (Tag.SBASN1Tree$$157GetCount$public() < 2)
			{
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
			}

			// An OBJECT IDENTIFIER names the curve; the method returns early, leaving
			// explicit-curve fields such as P, N, A and B unchanged.
			if (Tag.GetField(1).CheckType((byte)0x06, false))
			{
				this.FCurve = ((TElASN1SimpleTag)Tag.GetField(1)).SBASN1Tree$$101GetContent$public();
				FSpecifiedCurve = false;
				FImplicitCurve = false;
				return;
			}

			// Anything other than a SEQUENCE must be NULL, which marks an implicit curve; any
			// other tag is rejected.
			if (!Tag.GetField(1).CheckType((byte)0x30, true))
			{
				if (Tag.GetField(1).CheckType((byte)0x05, false))
				{
					FImplicitCurve = true;
					FSpecifiedCurve = false;
				}
				else
				{
					throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
				}
			}
			else
			{
				cTag = (TElASN1ConstrainedTag)Tag.GetField(1);
				// The explicit form needs at least five children in this order: INTEGER version,
				// SEQUENCE field ID, SEQUENCE curve, OCTET STRING base, INTEGER order. Extra
				// children are handled by the loop at the end.
				if (cTag.SBASN1Tree$$157GetCount$public() < 5 || 
					!cTag.GetField(0).CheckType((byte)0x02, false) ||
					!cTag.GetField(1).CheckType((byte)0x30, true) ||
					!cTag.GetField(2).CheckType((byte)0x30, true) ||
					!cTag.GetField(3).CheckType((byte)0x04, false) ||
					!cTag.GetField(4).CheckType((byte)0x02, false))
				{
					throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
				}

				FSpecifiedCurve = true;
				FImplicitCurve = false;

				this.FVersion = SBASN1Tree.ASN1ReadInteger((TElASN1SimpleTag)cTag.GetField(0));
				if (this.FVersion < 1 || this.FVersion > 3)
				{
					throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
				}

				// This repeats the check made above, so it cannot fail after it.
				if (!cTag.GetField(1).CheckType((byte)0x30, true))
				{
					throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
				}

				// cTag now walks into the field-ID SEQUENCE, which must hold exactly an OID and
				// one parameter.
				cTag = (TElASN1ConstrainedTag)cTag.GetField(1);
				if (cTag.SBASN1Tree$$157GetCount$public() != 2 || !cTag.GetField(0).CheckType((byte)0x06, false))
				{
					throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
				}
				
				FieldID = ((TElASN1SimpleTag)cTag.GetField(0)).SBASN1Tree$$101GetContent$public();
				if (SBUtils.CompareContent(FieldID, TBufferTypeConst.assign(SBConstants.SB_OID_FLD_TYPE_FP)))
				{
					if (!cTag.GetField(1).CheckType((byte)0x02, false))
					{
						throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
					}
					// The INTEGER content may begin with a zero byte kept for the sign, e.g. 00 F3
					// … becomes F3 …, so P holds the bare magnitude.
					this.FP = SBStrUtils.TrimLeadingZeros(((TElASN1SimpleTag)cTag.GetField(1)).SBASN1Tree$$101GetContent$public());
					FFieldType = 24577;
				}
				else if (SBUtils.CompareContent(FieldID, TBufferTypeConst.assign(SBConstants.SB_OID_FLD_TYPE_F2M)))
				{
					if (!cTag.GetField(1).CheckType((byte)0x30, true))
					{
						throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
					}
					// The field parameters are a SEQUENCE of exactly three entries: INTEGER m, a
					// basis OID, and basis-specific data whose tag depends on that OID.
					cTag = (TElASN1ConstrainedTag)cTag.GetField(1);
					if (cTag.SBASN1Tree$$157GetCount$public() != 3 || 
						!cTag.GetField(0).CheckType((byte)0x02, false) ||
						!cTag.GetField(1).CheckType((byte)0x06, false))
					{
						throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
					}

					this.FM = SBASN1Tree.ASN1ReadInteger((TElASN1SimpleTag)cTag.GetField(0));
					
					if (SBUtils.CompareContent(((TElASN1SimpleTag)cTag.GetField(1)).SBASN1Tree$$101GetContent$public(), TBufferTypeConst.assign(SBConstants.SB_OID_FLD_BASIS_N)))
					{
						// The basis matching SB_OID_FLD_BASIS_N is recognised but refused, which
						// surfaces as a different error message from malformed input.
						throw new EElAlgorithmIdentifierError("Unsupported algorithm parameters");
					}
					else if (SBUtils.CompareContent(((TElASN1SimpleTag)cTag.GetField(1)).SBASN1Tree$$101GetContent$public(), TBufferTypeConst.assign(SBConstants.SB_OID_FLD_BASIS_T)))
					{
						if (!cTag.GetField(2).CheckType((byte)0x02, false))
						{
							throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
						}
						// The single-exponent basis keeps K1 only; P is emptied because this field
						// type does not use it.
						this.FP = SBUtils.EmptyArray();
						this.FK1 = SBASN1Tree.ASN1ReadInteger(((TElASN1SimpleTag)cTag.GetField(2)));
						this.FK2 = 0;
						this.FK3 = 0;
						FFieldType = 24578;
					}
					else if (SBUtils.CompareContent(((TElASN1SimpleTag)cTag.GetField(1)).SBASN1Tree$$101GetContent$public(), TBufferTypeConst.assign(SBConstants.SB_OID_FLD_BASIS_P)))
					{
						if (!cTag.GetField(2).CheckType((byte)0x30, true)) 
						{
							throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
						}
						cTag = (TElASN1ConstrainedTag)cTag.GetField(2);
						// Only the first three INTEGERs are read; a longer SEQUENCE passes the
						// count check.
						if (cTag.SBASN1Tree$$157GetCount$public() < 3 || 
							!cTag.GetField(0).CheckType((byte)0x02, false) ||
							!cTag.GetField(1).CheckType((byte)0x02, false) ||
							!cTag.GetField(2).CheckType((byte)0x02, false))
						{
							throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
						}
						this.FP = SBUtils.EmptyArray();
						FK1 = SBASN1Tree.ASN1ReadInteger(((TElASN1SimpleTag)cTag.GetField(0)));
						FK2 = SBASN1Tree.ASN1ReadInteger(((TElASN1SimpleTag)cTag.GetField(1)));
						FK3 = SBASN1Tree.ASN1ReadInteger(((TElASN1SimpleTag)cTag.GetField(2)));
						// The exponents must rise strictly from a positive start: 2, 3, 5 passes,
						// while 3, 3, 5 or 0, 1, 2 throws.
						if (GetK1() <= 0 || GetK1() >= GetK2() || GetK2() >= GetK3())
						{
							throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
						}

						FFieldType = 24578;
					}
					else
					{
						throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
					}
				}
				else
				{
					throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
				}

				
				// cTag was moved into the field-ID subtree above, so the curve SEQUENCE is reached
				// again from Tag.
				cTag = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag.GetField(1)).GetField(2);
				// The curve SEQUENCE holds OCTET STRINGs a and b, optionally followed by a third
				// entry; two or three children are allowed.
				if (cTag.SBASN1Tree$$157GetCount$public() < 2 || cTag.SBASN1Tree$$157GetCount$public() > 3 ||
					!cTag.GetField(0).CheckType((byte)0x04, false) ||
					!cTag.GetField(1).CheckType((byte)0x04, false))
				{
					throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
				}

				// Versions 2 and 3 require the third curve entry, so a version-2 input with only a
				// and b is rejected.
				if (GetVersion() > 1 && cTag.SBASN1Tree$$157GetCount$public() != 3)
				{
					throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
				}

				// When present, the third curve entry must be a BIT STRING, and its content
				// becomes the seed.
				if (cTag.SBASN1Tree$$157GetCount$public() == 3 && !cTag.GetField(2).CheckType((byte)0x03, false))
				{
					throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
				}
				
				this.FA = ((TElASN1SimpleTag)cTag.GetField(0)).SBASN1Tree$$101GetContent$public();
				FB = ((TElASN1SimpleTag)cTag.GetField(1)).SBASN1Tree$$101GetContent$public();
				if (cTag.SBASN1Tree$$157GetCount$public() == 3)
				{
					SetSeed(((TElASN1SimpleTag)cTag.GetField(2)).SBASN1Tree$$101GetContent$public());
				}

				// Base and order are children 3 and 4 of the explicit SEQUENCE, whose types were
				// checked on entry.
				cTag = (TElASN1ConstrainedTag)Tag.GetField(1);
				this.FBase = ((TElASN1SimpleTag)cTag.GetField(3)).SBASN1Tree$$101GetContent$public();
				this.FN = SBStrUtils.TrimLeadingZeros(((TElASN1SimpleTag)cTag.GetField(4)).SBASN1Tree$$101GetContent$public());
				
				// Children from index 5 onward are optional. An INTEGER sets the cofactor, and a
				// SEQUENCE whose first child is an OID sets the hash algorithm. A SEQUENCE without
				// one is ignored, any other tag throws, and repeated entries overwrite earlier
				// ones.
				int i = 5;
				if (cTag.SBASN1Tree$$157GetCount$public() - 1 >= i)
				{
					do
					{
						if (cTag.GetField(i).CheckType((byte)0x02, false))
						{
							this.FH = SBASN1Tree.ASN1ReadInteger(((TElASN1SimpleTag)cTag.GetField(i)));
						}
						else if (cTag.GetField(i).CheckType((byte)0x30, true))
						{
							if (((TElASN1ConstrainedTag)cTag.GetField(i)).SBASN1Tree$$157GetCount$public() > 0 && 
								((TElASN1ConstrainedTag)cTag.GetField(i)).GetField(0).CheckType((byte)0x06, false))
							{
								this.FHashAlgorithm = SBConstants.GetHashAlgorithmByOID(((TElASN1SimpleTag)((TElASN1ConstrainedTag)cTag.GetField(i)).GetField(0)).SBASN1Tree$$101GetContent$public());
							}
						}
						else
						{
							throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
						}
						i++;
					}
					while (cTag.SBASN1Tree$$157GetCount$public() - 1 >= i);
				}
			}
		}
		catch (Throwable thrown)
		{
			// Every failure, including the validation errors above, leaves as the same throwable
			// object.
			throw rethrow(thrown);
		}
	}

	@Override
	void SaveParameters(TElASN1ConstrainedTag Tag)
	{
		// Like LoadParameters, this assumes Tag already holds child 0, so each first AddField
		// lands at index 1. The AddField flag picks a constrained child (true) or a simple one
		// (false), which the casts below rely on.
		TElASN1ConstrainedTag cTag = null;
		TElASN1ConstrainedTag cTag2 = null;
		// The implicit form wins over the others: FImplicitCurve true writes only a NULL, whatever
		// FSpecifiedCurve or FCurve hold.
		if (FImplicitCurve)
		{
			Tag.AddField(Boolean.valueOf(false));
			Tag.GetField(1).TElASN1CustomTag$TagId$public$setter$21((byte)0x05);
		}
		else if (!FSpecifiedCurve && (GetCurve() != null ? GetCurve().length : 0) > 0)
		{
			Tag.AddField(Boolean.valueOf(false));
			Tag.GetField(1).TElASN1CustomTag$TagId$public$setter$21((byte)0x06);
			((TElASN1SimpleTag)Tag.GetField(1)).SBASN1Tree$$102SetContent$public(this.FCurve);
		}
		else
		{
			Tag.AddField(Boolean.valueOf(true));
			Tag.GetField(1).TElASN1CustomTag$TagId$public$setter$21((byte)0x30);
			cTag = (TElASN1ConstrainedTag)Tag.GetField(1);

			cTag.AddField(Boolean.valueOf(false));
			// The version INTEGER is written as the constant 1, not from FVersion.
			SBASN1Tree.ASN1WriteInteger(((TElASN1SimpleTag)cTag.GetField(0)), 1);

			cTag.AddField(Boolean.valueOf(true));
			cTag2 = (TElASN1ConstrainedTag)cTag.GetField(1);
			
			cTag2.TElASN1CustomTag$TagId$public$setter$21((byte)0x30);
			
			cTag2.AddField(Boolean.valueOf(false));
			((TElASN1SimpleTag)cTag2.GetField(0)).TElASN1CustomTag$TagId$public$setter$21((byte)0x06);
			// The OID tag of the field ID is created before the switch, so it exists in all cases.
			// For any other field type, including the constructor's 24576, the method returns with
			// only the version and that content-less OID written.
			switch (GetFieldType())
			{
			case 24577 :
				((TElASN1SimpleTag)cTag2.GetField(0)).SBASN1Tree$$102SetContent$public(TBufferTypeConst.assign(SBConstants.SB_OID_FLD_TYPE_FP));
				
				cTag2.AddField(Boolean.valueOf(false));
				((TElASN1SimpleTag)cTag2.GetField(1)).TElASN1CustomTag$TagId$public$setter$21((byte)0x02);
				((TElASN1SimpleTag)cTag2.GetField(1)).SBASN1Tree$$102SetContent$public(GetP());
				break; 
			case 24578:
				((TElASN1SimpleTag)cTag2.GetField(0)).SBASN1Tree$$102SetContent$public(TBufferTypeConst.assign(SBConstants.SB_OID_FLD_TYPE_F2M));

				cTag2.AddField(Boolean.valueOf(true));
				cTag2.GetField(1).TElASN1CustomTag$TagId$public$setter$21((byte)0x30);
				cTag2 = (TElASN1ConstrainedTag)cTag2.GetField(1);

				cTag2.AddField(Boolean.valueOf(false));
				SBASN1Tree.ASN1WriteInteger(((TElASN1SimpleTag)cTag2.GetField(0)), GetM());
				cTag2.AddField(Boolean.valueOf(false));
				cTag2.GetField(1).TElASN1CustomTag$TagId$public$setter$21((byte)0x06);
				// Both K2 and K3 nonzero chooses the three-exponent layout; otherwise only K1 is
				// written under the single-exponent OID.
				if (GetK2() != 0 && GetK3() != 0)
				{
					((TElASN1SimpleTag)cTag2.GetField(1)).SBASN1Tree$$102SetContent$public(TBufferTypeConst.assign(SBConstants.SB_OID_FLD_BASIS_P));
					
					cTag2.AddField(Boolean.valueOf(true));
					cTag2.GetField(2).TElASN1CustomTag$TagId$public$setter$21((byte)0x30);
					cTag2 = (TElASN1ConstrainedTag)cTag2.GetField(2);
					
					// The three simple children are added first so that indexes 0..2 exist before
					// the INTEGERs are written into them.
					cTag2.AddField(Boolean.valueOf(false));
					cTag2.AddField(Boolean.valueOf(false));
					cTag2.AddField(Boolean.valueOf(false));

					SBASN1Tree.ASN1WriteInteger(((TElASN1SimpleTag)cTag2.GetField(0)), GetK1());
					SBASN1Tree.ASN1WriteInteger(((TElASN1SimpleTag)cTag2.GetField(1)), GetK2());
					SBASN1Tree.ASN1WriteInteger(((TElASN1SimpleTag)cTag2.GetField(2)), GetK3());
					
				}
				else
				{
					((TElASN1SimpleTag)cTag2.GetField(1)).SBASN1Tree$$102SetContent$public(TBufferTypeConst.assign(SBConstants.SB_OID_FLD_BASIS_T));
					cTag2.AddField(Boolean.valueOf(false));
					SBASN1Tree.ASN1WriteInteger(((TElASN1SimpleTag)cTag2.GetField(2)), GetK1());
				}
				break;
			default:
				return;
			}


			// The curve SEQUENCE is child 2 of the explicit SEQUENCE, matching the position
			// LoadParameters checks.
			cTag.AddField(Boolean.valueOf(true));
			cTag.GetField(2).TElASN1CustomTag$TagId$public$setter$21((byte)0x30);
			cTag2 = (TElASN1ConstrainedTag)cTag.GetField(2);
			
			cTag2.AddField(Boolean.valueOf(false));
			cTag2.GetField(0).TElASN1CustomTag$TagId$public$setter$21((byte)0x04);
			((TElASN1SimpleTag)cTag2.GetField(0)).SBASN1Tree$$102SetContent$public(GetA());
			
			cTag2.AddField(Boolean.valueOf(false));
			cTag2.GetField(1).TElASN1CustomTag$TagId$public$setter$21((byte)0x04);
			((TElASN1SimpleTag)cTag2.GetField(1)).SBASN1Tree$$102SetContent$public(GetB());

			// The seed BIT STRING is added only when non-empty, and a null seed counts as empty. A
			// version-1 reader accepts its absence.
			if ((GetSeed() != null ? GetSeed().length : 0) > 0)
			{
				cTag2.AddField(Boolean.valueOf(false));
				cTag2.GetField(2).TElASN1CustomTag$TagId$public$setter$21((byte)0x03);
				((TElASN1SimpleTag)cTag2.GetField(2)).SBASN1Tree$$102SetContent$public(this.FSeed);
			}
					
			// Base and order follow as children 3 and 4; N is written from the field without
			// re-adding a sign byte.
			cTag.AddField(Boolean.valueOf(false));
			((TElASN1SimpleTag)cTag.GetField(3)).TElASN1CustomTag$TagId$public$setter$21((byte)0x04);
			((TElASN1SimpleTag)cTag.GetField(3)).SBASN1Tree$$102SetContent$public(GetBase());

			cTag.AddField(Boolean.valueOf(false));
			((TElASN1SimpleTag)cTag.GetField(4)).TElASN1CustomTag$TagId$public$setter$21((byte)0x02);
			((TElASN1SimpleTag)cTag.GetField(4)).SBASN1Tree$$102SetContent$public(this.FN);

			if (GetH() > 0)
			{
				cTag.AddField(Boolean.valueOf(false));
				SBASN1Tree.ASN1WriteInteger((TElASN1SimpleTag)cTag.GetField(5), GetH());
			}

			// The hash entry is a SEQUENCE of the OID and a NULL; because the constructor sets
			// 28929, a fresh instance writes it.
			if (GetHashAlgorithm() != 32767)
			{
				cTag.AddField(Boolean.valueOf(true));
				// the cofactor field is optional, so the hash field is the last one added
				int hashIndex = cTag.SBASN1Tree$$157GetCount$public() - 1;
				((TElASN1ConstrainedTag)cTag.GetField(hashIndex)).TElASN1CustomTag$TagId$public$setter$21((byte)0x30);
				((TElASN1ConstrainedTag)cTag.GetField(hashIndex)).AddField(Boolean.valueOf(false));
				((TElASN1ConstrainedTag)cTag.GetField(hashIndex)).AddField(Boolean.valueOf(false));
				((TElASN1SimpleTag)((TElASN1ConstrainedTag)cTag.GetField(hashIndex)).GetField(0)).TElASN1CustomTag$TagId$public$setter$21((byte)0x06);
				((TElASN1SimpleTag)((TElASN1ConstrainedTag)cTag.GetField(hashIndex)).GetField(0)).SBASN1Tree$$102SetContent$public(SBConstants.GetOIDByHashAlgorithm(GetHashAlgorithm()));
				((TElASN1SimpleTag)((TElASN1ConstrainedTag)cTag.GetField(hashIndex)).GetField(1)).TElASN1CustomTag$TagId$public$setter$21((byte)0x05);
			}
		}
	}
	
	@Override
	boolean CheckAlgorithmOID(byte[] OID) 
	{
		// Only content equal to SB_OID_EC_KEY is accepted, the same OID the constructor stores.
		boolean result = SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_EC_KEY));
		return result;
	}
	
	@Override
	public boolean GetIsSignatureAlgorithm() 
	{
		// The identifier is reported only as a public-key algorithm: the signature and encryption
		// flags are false.
		boolean result = false;
		return result;
	}
	
	@Override
	public boolean GetIsPublicKeyAlgorithm() 
	{
		boolean result = true;
		return result;
	}
	
	@Override
	public boolean GetIsEncryptionAlgorithm() 
	{
		boolean result = false;
		return result;
	}
	
	/**
	 * Defaults give an empty OID-form curve with version 1. Calling SaveParameters on a new
	 * instance therefore takes the explicit branch and stops at field type 24576.
	 */
	public TElECAlgorithmIdentifier() 
	{
		super();
		FVersion = 1;
		FFieldType = 24576;
		FM = 0;
		FK1 = 0;
		FK2 = 0;
		FK3 = 0;
		FHashAlgorithm = 28929;
		FSpecifiedCurve = false;
		FCompressPoints = false;
		FHybridPoints = false;
		FImplicitCurve = false;
		FH = 0;
		// The byte fields are reset through the setters to empty buffers, after the field
		// initializers have already assigned empty arrays.
		SetCurve(SBUtils.EmptyBuffer());
		SetFieldID(SBUtils.EmptyBuffer());
		SetBasis(SBUtils.EmptyBuffer());
		SetSeed(SBUtils.EmptyArray());
		SetP(SBUtils.EmptyArray());
		SetN(SBUtils.EmptyArray());
		SetA(SBUtils.EmptyArray());
		SetB(SBUtils.EmptyArray());
		SetBase(SBUtils.EmptyArray());
		SetAlgorithmOID(TBufferTypeConst.assign(SBConstants.SB_OID_EC_KEY));
	}
	
	@Override
	public void Assign(TElAlgorithmIdentifier Source) 
	{
		try
		{
			// The base state is copied before the type is checked, so a non-EC source throws after
			// that base copy has run.
			super.Assign(Source);
			if (!(Source instanceof TElECAlgorithmIdentifier))
			{
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
			}

			this.FVersion = ((TElECAlgorithmIdentifier)Source).FVersion;
			// Byte fields are cloned so the two instances do not share buffers; plain setters
			// below store the caller's array instead.
			this.FCurve = SBUtils.CloneBuffer(((TElECAlgorithmIdentifier)Source).FCurve);
			this.FFieldID = SBUtils.CloneBuffer(((TElECAlgorithmIdentifier)Source).FFieldID);
			this.FFieldType = ((TElECAlgorithmIdentifier)Source).FFieldType;
			this.FBasis = SBUtils.CloneBuffer(((TElECAlgorithmIdentifier)Source).FBasis);
			this.FM = ((TElECAlgorithmIdentifier)Source).FM;
			this.FK1 = ((TElECAlgorithmIdentifier)Source).FK1;
			this.FK2 = ((TElECAlgorithmIdentifier)Source).FK2;
			this.FK3 = ((TElECAlgorithmIdentifier)Source).FK3;
			this.FHashAlgorithm = ((TElECAlgorithmIdentifier)Source).FHashAlgorithm;
			this.FSpecifiedCurve = ((TElECAlgorithmIdentifier)Source).FSpecifiedCurve;
			this.FCompressPoints = ((TElECAlgorithmIdentifier)Source).FCompressPoints;
			this.FHybridPoints = ((TElECAlgorithmIdentifier)Source).FHybridPoints;
			FImplicitCurve = ((TElECAlgorithmIdentifier)Source).FImplicitCurve;
			this.FSeed = SBUtils.CloneArray(((TElECAlgorithmIdentifier)Source).FSeed);
			this.FP = SBUtils.CloneArray(((TElECAlgorithmIdentifier)Source).FP);
			this.FN = SBUtils.CloneArray(((TElECAlgorithmIdentifier)Source).FN);
			this.FH = ((TElECAlgorithmIdentifier)Source).FH;
			this.FA = SBUtils.CloneArray(((TElECAlgorithmIdentifier)Source).FA);
			this.FB = SBUtils.CloneArray(((TElECAlgorithmIdentifier)Source).FB);
			this.FX = SBUtils.CloneArray(((TElECAlgorithmIdentifier)Source).FX);
			this.FY = SBUtils.CloneArray(((TElECAlgorithmIdentifier)Source).FY);
			this.FBase = SBUtils.CloneArray(((TElECAlgorithmIdentifier)Source).FBase);
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}
	
	/**
	 * These accessors and the Get/Set pairs further down read and write the same fields, so a
	 * value set through one form is seen through the other.
	 */
	public final int TElECAlgorithmIdentifier$Version$public$getter$216() 
	{
		int result = FVersion;
		return result;
	}
	
	public final void TElECAlgorithmIdentifier$Version$public$setter$217(int value) 
	{
		FVersion = value;
	}
	
	public final byte[] TElECAlgorithmIdentifier$Curve$public$getter$220() 
	{
		// The new empty array is discarded; the getter returns the stored array itself, so changes
		// to it alter this instance.
		byte[] result = new byte[0];
		result = FCurve;
		return result;
	}
	
	public final void TElECAlgorithmIdentifier$Curve$public$setter$221(byte[] value) 
	{
		FCurve = value;
	}
	
	public final byte[] TElECAlgorithmIdentifier$FieldID$public$getter$224() 
	{
		byte[] result = new byte[0];
		result = FFieldID;
		return result;
	}
	
	public final void TElECAlgorithmIdentifier$FieldID$public$setter$225(byte[] value) 
	{
		FFieldID = value;
	}
	
	public final int TElECAlgorithmIdentifier$FieldType$public$getter$228() 
	{
		int result = FFieldType;
		return result;
	}
	
	public final void TElECAlgorithmIdentifier$FieldType$public$setter$229(int value) 
	{
		FFieldType = value;
	}
	
	public final byte[] TElECAlgorithmIdentifier$Basis$public$getter$232() 
	{
		byte[] result = new byte[0];
		result = FBasis;
		return result;
	}
	
	public final void TElECAlgorithmIdentifier$Basis$public$setter$233(byte[] value) 
	{
		FBasis = value;
	}
	
	public final int TElECAlgorithmIdentifier$M$public$getter$236() 
	{
		int result = FM;
		return result;
	}
	
	public final void TElECAlgorithmIdentifier$M$public$setter$237(int value) 
	{
		FM = value;
	}
	
	public final int TElECAlgorithmIdentifier$K1$public$getter$240() 
	{
		int result = FK1;
		return result;
	}
	
	public final void TElECAlgorithmIdentifier$K1$public$setter$241(int value) 
	{
		FK1 = value;
	}
	
	public final int TElECAlgorithmIdentifier$K2$public$getter$244() 
	{
		int result = FK2;
		return result;
	}
	
	public final void TElECAlgorithmIdentifier$K2$public$setter$245(int value) 
	{
		FK2 = value;
	}
	
	public final int TElECAlgorithmIdentifier$K3$public$getter$248() 
	{
		int result = FK3;
		return result;
	}
	
	public final void TElECAlgorithmIdentifier$K3$public$setter$249(int value) 
	{
		FK3 = value;
	}
	
	public final int TElECAlgorithmIdentifier$HashAlgorithm$public$getter$252() 
	{
		int result = FHashAlgorithm;
		return result;
	}
	
	public final void TElECAlgorithmIdentifier$HashAlgorithm$public$setter$253(int value) 
	{
		FHashAlgorithm = value;
	}
	
	public final boolean TElECAlgorithmIdentifier$SpecifiedCurve$public$getter$256() 
	{
		boolean result = FSpecifiedCurve;
		return result;
	}
	
	public final void TElECAlgorithmIdentifier$SpecifiedCurve$public$setter$257(boolean value) 
	{
		FSpecifiedCurve = value;
	}
	
	public final boolean TElECAlgorithmIdentifier$CompressPoints$public$getter$260() 
	{
		boolean result = FCompressPoints;
		return result;
	}
	
	public final void TElECAlgorithmIdentifier$CompressPoints$public$setter$261(boolean value) 
	{
		FCompressPoints = value;
	}
	
	public final boolean TElECAlgorithmIdentifier$HybridPoints$public$getter$264() 
	{
		boolean result = FHybridPoints;
		return result;
	}
	
	public final void TElECAlgorithmIdentifier$HybridPoints$public$setter$265(boolean value) 
	{
		FHybridPoints = value;
	}
	
	public final boolean TElECAlgorithmIdentifier$ImplicitCurve$public$getter$268() 
	{
		boolean result = FImplicitCurve;
		return result;
	}
	
	public final void TElECAlgorithmIdentifier$ImplicitCurve$public$setter$269(boolean value) 
	{
		FImplicitCurve = value;
	}
	
	public final byte[] TElECAlgorithmIdentifier$Seed$public$getter$272() 
	{
		byte[] result = new byte[0];
		result = FSeed;
		return result;
	}
	
	public final void TElECAlgorithmIdentifier$Seed$public$setter$273(byte[] value) 
	{
		FSeed = value;
	}
	
	public final byte[] TElECAlgorithmIdentifier$P$public$getter$276() 
	{
		byte[] result = new byte[0];
		result = FP;
		return result;
	}
	
	public final void TElECAlgorithmIdentifier$P$public$setter$277(byte[] value) 
	{
		FP = value;
	}
	
	public final byte[] TElECAlgorithmIdentifier$N$public$getter$280() 
	{
		byte[] result = new byte[0];
		result = FN;
		return result;
	}
	
	public final void TElECAlgorithmIdentifier$N$public$setter$281(byte[] value) 
	{
		FN = value;
	}
	
	public final int TElECAlgorithmIdentifier$H$public$getter$284() 
	{
		int result = FH;
		return result;
	}
	
	public final void TElECAlgorithmIdentifier$H$public$setter$285(int value) 
	{
		FH = value;
	}
	
	public final byte[] TElECAlgorithmIdentifier$A$public$getter$288() 
	{
		byte[] result = new byte[0];
		result = FA;
		return result;
	}
	
	public final void TElECAlgorithmIdentifier$A$public$setter$289(byte[] value) 
	{
		FA = value;
	}
	
	public final byte[] TElECAlgorithmIdentifier$B$public$getter$292() 
	{
		byte[] result = new byte[0];
		result = FB;
		return result;
	}
	
	public final void TElECAlgorithmIdentifier$B$public$setter$293(byte[] value) 
	{
		FB = value;
	}
	
	public final byte[] TElECAlgorithmIdentifier$X$public$getter$296() 
	{
		byte[] result = new byte[0];
		result = FX;
		return result;
	}
	
	public final void TElECAlgorithmIdentifier$X$public$setter$297(byte[] value) 
	{
		FX = value;
	}
	
	public final byte[] TElECAlgorithmIdentifier$Y$public$getter$300() 
	{
		byte[] result = new byte[0];
		result = FY;
		return result;
	}
	
	public final void TElECAlgorithmIdentifier$Y$public$setter$301(byte[] value) 
	{
		FY = value;
	}
	
	public final byte[] TElECAlgorithmIdentifier$Base$public$getter$304() 
	{
		byte[] result = new byte[0];
		result = FBase;
		return result;
	}
	
	public final void TElECAlgorithmIdentifier$Base$public$setter$305(byte[] value) 
	{
		FBase = value;
	}

	/**
	 * The Get/Set pairs are the form used inside this class, for example by SaveParameters and the
	 * K1 < K2 < K3 check.
	 */
	public final int GetVersion() {
		int result = FVersion;
		return result;
	}

	public final void SetVersion(int Value) {
		FVersion = Value;
	}

	public final byte[] GetCurve() {
		byte[] result = new byte[0];
		result = FCurve;
		return result;
	}

	/**
	 * Stores the reference as given, with no copy and no check; a null here is treated as empty by
	 * SaveParameters.
	 */
	public final void SetCurve(byte[] Value) {
		FCurve = Value;
	}

	public final byte[] GetFieldID() {
		byte[] result = new byte[0];
		result = FFieldID;
		return result;
	}

	public final void SetFieldID(byte[] Value) {
		FFieldID = Value;
	}

	public final int GetFieldType() {
		int result = FFieldType;
		return result;
	}

	public final void SetFieldType(int Value) {
		FFieldType = Value;
	}

	public final byte[] GetBasis() {
		byte[] result = new byte[0];
		result = FBasis;
		return result;
	}

	public final void SetBasis(byte[] Value) {
		FBasis = Value;
	}

	public final int GetM() {
		int result = FM;
		return result;
	}

	public final void SetM(int Value) {
		FM = Value;
	}

	/**
	 * K1..K3 setters do not enforce the ordering that LoadParameters checks.
	 */
	public final int GetK1() {
		int result = FK1;
		return result;
	}

	public final void SetK1(int Value) {
		FK1 = Value;
	}

	public final int GetK2() {
		int result = FK2;
		return result;
	}

	public final void SetK2(int Value) {
		FK2 = Value;
	}

	public final int GetK3() {
		int result = FK3;
		return result;
	}

	public final void SetK3(int Value) {
		FK3 = Value;
	}

	/**
	 * Compared against 32767 in SaveParameters to decide whether the hash SEQUENCE is written.
	 */
	public final int GetHashAlgorithm() {
		int result = FHashAlgorithm;
		return result;
	}

	public final void SetHashAlgorithm(int Value) {
		FHashAlgorithm = Value;
	}

	public final boolean GetSpecifiedCurve() {
		boolean result = FSpecifiedCurve;
		return result;
	}

	public final void SetSpecifiedCurve(boolean Value) {
		FSpecifiedCurve = Value;
	}

	public final boolean GetCompressPoints() {
		boolean result = FCompressPoints;
		return result;
	}

	public final void SetCompressPoints(boolean Value) {
		FCompressPoints = Value;
	}

	public final boolean GetHybridPoints() {
		boolean result = FHybridPoints;
		return result;
	}

	public final void SetHybridPoints(boolean Value) {
		FHybridPoints = Value;
	}

	public final boolean GetImplicitCurve() {
		boolean result = FImplicitCurve;
		return result;
	}

	public final void SetImplicitCurve(boolean Value) {
		FImplicitCurve = Value;
	}

	public final byte[] GetSeed() {
		byte[] result = new byte[0];
		result = FSeed;
		return result;
	}

	/**
	 * Also called by LoadParameters when the curve SEQUENCE carries the optional third entry.
	 */
	public final void SetSeed(byte[] Value) {
		FSeed = Value;
	}

	public final byte[] GetP() {
		byte[] result = new byte[0];
		result = FP;
		return result;
	}

	public final void SetP(byte[] Value) {
		FP = Value;
	}

	public final byte[] GetN() {
		byte[] result = new byte[0];
		result = FN;
		return result;
	}

	public final void SetN(byte[] Value) {
		FN = Value;
	}

	/**
	 * Only positive values are written by SaveParameters; zero or negative leaves the cofactor
	 * out.
	 */
	public final int GetH() {
		int result = FH;
		return result;
	}

	public final void SetH(int Value) {
		FH = Value;
	}

	public final byte[] GetA() {
		byte[] result = new byte[0];
		result = FA;
		return result;
	}

	public final void SetA(byte[] Value) {
		FA = Value;
	}

	public final byte[] GetB() {
		byte[] result = new byte[0];
		result = FB;
		return result;
	}

	public final void SetB(byte[] Value) {
		FB = Value;
	}

	/**
	 * X and Y are carried only through these accessors and Assign.
	 */
	public final byte[] GetX() {
		byte[] result = new byte[0];
		result = FX;
		return result;
	}

	public final void SetX(byte[] Value) {
		FX = Value;
	}

	public final byte[] GetY() {
		byte[] result = new byte[0];
		result = FY;
		return result;
	}

	public final void SetY(byte[] Value) {
		FY = Value;
	}

	public final byte[] GetBase() {
		byte[] result = new byte[0];
		result = FBase;
		return result;
	}

	public final void SetBase(byte[] Value) {
		FBase = Value;
	}

	/**
	 * Called once from the static initializer; it has an empty body.
	 */
	public static void fpc_init_typed_consts_helper() 
	{
	}

	// Lets checked library exceptions pass through methods that do not declare them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T 
	{
		// The unchecked cast is erased at run time, so the throwable leaves exactly as caught and
		// the return type only satisfies the compiler at call sites.
		throw (T) thrown;
	}

}
