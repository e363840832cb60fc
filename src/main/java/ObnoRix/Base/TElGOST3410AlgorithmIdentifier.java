/*
 * Holds the algorithm identifier for GOST 34.10 public-key algorithms together with three
 * parameter-set OIDs: public key, digest and encryption. LoadParameters parses them from the
 * parameters field of an ASN.1 identifier tag. SaveParameters writes them back as a SEQUENCE of
 * OIDs. The constructor sets the 1994 algorithm OID and default sets. Both the $-named accessors
 * and the Get/Set methods read and write the same three fields.
 */
package ObnoRix.Base;

public class TElGOST3410AlgorithmIdentifier extends TElAlgorithmIdentifier
{
	byte[] FPublicKeyParamSet;
	byte[] FDigestParamSet;
	byte[] FEncryptionParamSet;
	
	/**
	 * Field 1 of Tag holds the parameters. When it is missing or is an ASN.1 NULL, the current
	 * sets are left as they were. Example: a SEQUENCE of two OIDs fills the public-key and digest
	 * sets and the encryption set falls back to the default, while a SEQUENCE of three OIDs takes
	 * all three in order.
	 */
	@Override
	void LoadParameters(TElASN1ConstrainedTag Tag)
	{
		TElASN1ConstrainedTag cTag = null;
		try
		{
			if (Tag.SBASN1Tree$$157GetCount$public() < 2)
				return;
			if (Tag.GetField(1).CheckType((byte)SBASN1Tree.SB_ASN1_NULL, false))
				return;
			if ((!Tag.GetField(1).CheckType((byte)SBASN1Tree.SB_ASN1_SEQUENCE, true)))
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
			
			cTag = (TElASN1ConstrainedTag)Tag.GetField(1);
			
			// The SEQUENCE must hold two or three elements, and its first two must be OBJECT
			// IDENTIFIERs.
			if ((cTag.SBASN1Tree$$157GetCount$public() < 2) ||
				(cTag.SBASN1Tree$$157GetCount$public() > 3) ||
				(!cTag.GetField(0).CheckType((byte)SBASN1Tree.SB_ASN1_OBJECT, false)) ||
				(!cTag.GetField(1).CheckType((byte)SBASN1Tree.SB_ASN1_OBJECT, false)))
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

			if ((cTag.SBASN1Tree$$157GetCount$public() == 3) && (!cTag.GetField(2).CheckType((byte)SBASN1Tree.SB_ASN1_OBJECT, false)))
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

			FPublicKeyParamSet = (((TElASN1SimpleTag)cTag.GetField(0))).SBASN1Tree$$101GetContent$public();
			FDigestParamSet = (((TElASN1SimpleTag)cTag.GetField(1))).SBASN1Tree$$101GetContent$public();
			// Without a third OID the default encryption parameter set applies
			if (cTag.SBASN1Tree$$157GetCount$public() != 3)
				FEncryptionParamSet = TBufferTypeConst.assign(SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_A);
			else
				FEncryptionParamSet = (((TElASN1SimpleTag)cTag.GetField(2))).SBASN1Tree$$101GetContent$public();
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}
	
	/**
	 * The parameters field is added only when both the public-key and the digest sets are
	 * non-empty; otherwise Tag gets no parameters at all. Every OID is written as a copy, so later
	 * changes to the fields leave the tag untouched.
	 */
	@Override
	void SaveParameters(TElASN1ConstrainedTag Tag)
	{
		TElASN1ConstrainedTag cTag = null;
		
		if ((FPublicKeyParamSet != null ? FPublicKeyParamSet.length : 0) > 0 && (FDigestParamSet != null ? FDigestParamSet.length : 0) > 0)
		{
			// The appended constrained tag is read back as field 1, so Tag must already hold
			// exactly one field.
			Tag.AddField(true);
			cTag = (TElASN1ConstrainedTag)Tag.GetField(1);
			
			cTag.TElASN1CustomTag$TagId$public$setter$21((byte)SBASN1Tree.SB_ASN1_SEQUENCE);
			
			cTag.AddField(false);
			cTag.GetField(0).TElASN1CustomTag$TagId$public$setter$21((byte)SBASN1Tree.SB_ASN1_OBJECT);
			(((TElASN1SimpleTag)cTag.GetField(0))).SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(FPublicKeyParamSet));
			cTag.AddField(false);
			cTag.GetField(1).TElASN1CustomTag$TagId$public$setter$21((byte)SBASN1Tree.SB_ASN1_OBJECT);
			(((TElASN1SimpleTag)cTag.GetField(1))).SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(FDigestParamSet));
			// An empty encryption set is simply left out, giving a two-element SEQUENCE that
			// LoadParameters reads back with the default encryption set.
			if ((FEncryptionParamSet != null ? FEncryptionParamSet.length : 0) > 0)
			{
				cTag.AddField(false);
				cTag.GetField(2).TElASN1CustomTag$TagId$public$setter$21((byte)SBASN1Tree.SB_ASN1_OBJECT);
				(((TElASN1SimpleTag)cTag.GetField(2))).SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(FEncryptionParamSet));
			}

		}
	}
	
	/**
	 * True only for the 1994 and 2001 GOST 34.10 OIDs, compared by content.
	 */
	@Override
	boolean CheckAlgorithmOID(byte []OID)
	{
		boolean result;
		result = SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3410_1994)) || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3410_2001));
		return result;
	}
	
	@Override
	public void SetAlgorithmOID(byte []Value)
	{
		super.SetAlgorithmOID(Value);
	}
	
	@Override
	public boolean GetIsPublicKeyAlgorithm()
	{
		boolean result = false;
		result = true;
		return result;
	}
	
	public TElGOST3410AlgorithmIdentifier()
	{
		// A new identifier starts with the 1994 algorithm OID and the CP-A public-key, CP digest
		// and CP-A encryption sets, so it saves with all three OIDs.
		FAlgorithmOID = TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3410_1994);
		FAlgorithm = 29700;
		
		FPublicKeyParamSet = TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_A);
		FDigestParamSet = TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3411_1994_PARAM_CP);
		FEncryptionParamSet = TBufferTypeConst.assign(SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_A);
	}
	
	/**
	 * The base part is copied before the source type is checked. For a GOST 34.10 source the three
	 * sets are then cloned, so the two identifiers share no buffers.
	 */
	@Override
	public void Assign(TElAlgorithmIdentifier Source)
	{
		try
		{
			super.Assign(Source);
			
			if (!(Source instanceof TElGOST3410AlgorithmIdentifier))
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
			
			FPublicKeyParamSet = SBUtils.CloneBuffer(((TElGOST3410AlgorithmIdentifier)Source).TElGOST3410AlgorithmIdentifier$PublicKeyParamSet$public$getter$392());
			
			FDigestParamSet = SBUtils.CloneBuffer(((TElGOST3410AlgorithmIdentifier)Source).TElGOST3410AlgorithmIdentifier$DigestParamSet$public$getter$396());

			FEncryptionParamSet = SBUtils.CloneBuffer(((TElGOST3410AlgorithmIdentifier)Source).TElGOST3410AlgorithmIdentifier$EncryptionParamSet$public$getter$400());
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}
	
	/**
	 * The getters return the field itself rather than a copy, and the setters store the caller's
	 * array, so changing either array changes this identifier.
	 */
	public final byte []TElGOST3410AlgorithmIdentifier$PublicKeyParamSet$public$getter$392()
	{
		byte []result = new byte [0];
		result = FPublicKeyParamSet;
		return result;
	}
	
	public final void TElGOST3410AlgorithmIdentifier$PublicKeyParamSet$public$setter$393(byte []__fpc_newval__)
	{
		FPublicKeyParamSet = __fpc_newval__;
	}
	
	public final byte []TElGOST3410AlgorithmIdentifier$DigestParamSet$public$getter$396()
	{
		byte []result = new byte [0];
		result = FDigestParamSet;
		return result;
	}
	
	public final void TElGOST3410AlgorithmIdentifier$DigestParamSet$public$setter$397(byte []__fpc_newval__)
	{
		FDigestParamSet = __fpc_newval__;
	}
	
	public final byte []TElGOST3410AlgorithmIdentifier$EncryptionParamSet$public$getter$400()
	{
		byte []result = new byte [0];
		result = FEncryptionParamSet;
		return result;
	}
	
	public final void TElGOST3410AlgorithmIdentifier$EncryptionParamSet$public$setter$401(byte []__fpc_newval__)
	{
		FEncryptionParamSet = __fpc_newval__;
	}
	
	public final byte []GetPublicKeyParamSet()
	{
		byte []result = new byte [0];
		result = FPublicKeyParamSet;
		return result;
	}
	
	public final void SetPublicKeyParamSet(byte []Value)
	{
		FPublicKeyParamSet = Value;
	}
	
	public final byte []GetDigestParamSet()
	{
		byte []result = new byte [0];
		result = FDigestParamSet;
		return result;
	}
	
	public final void SetDigestParamSet(byte []Value)
	{
		FDigestParamSet = Value;
	}
	
	public final byte []GetEncryptionParamSet()
	{
		byte []result = new byte [0];
		result = FEncryptionParamSet;
		return result;
	}
	
	public final void SetEncryptionParamSet(byte []Value)
	{
		FEncryptionParamSet = Value;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Rethrows any Throwable unchanged, checked ones included, by casting it to an inferred type
	 * parameter.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T
	{
		throw (T)e;
	}
}
