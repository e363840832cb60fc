/*
 * Converts RSA-PSS parameters between five integer fields and an ASN.1 tree. LoadParameters reads
 * field 1 of the given tag into the fields. That field is either a NULL or a SEQUENCE of up to
 * four context-tagged entries, and SaveParameters writes the same shape back. Both paths share one
 * set of default values, set at construction and again at the start of each load, and parameters
 * that are all default are saved as a bare NULL. Assign copies the fields from another identifier,
 * and the two sets of accessors read and write the same fields without checks.
 */
package ObnoRix.Base;

public class TElRSAPSSAlgorithmIdentifier extends TElAlgorithmIdentifier
{
	/**
	 * Default values: LoadParameters, the RSA branch of Assign and the checks in SaveParameters
	 * all use these same five numbers.
	 */
	int FHashAlgorithm = 28929;
	int FSaltSize = 20;
	int FTrailerField = 1;
	int FMGF = 513;
	int FMGFHashAlgorithm = 28929;
	
	@Override
	void LoadParameters(TElASN1ConstrainedTag Tag) 
	{
		try
		{
			TElASN1ConstrainedTag STag,
				ATag;
			int Index,
				TagNum;
			// Reset first so that any entry absent from the input keeps its default instead of a
			// value from an earlier load or setter.
			FHashAlgorithm = 28929;
			FSaltSize = 20;
			FTrailerField = 1;
			FMGF = 513;
			FMGFHashAlgorithm = 28929;
			// NULL parameters mean all defaults
			if (Tag.GetField(1).CheckType((byte) 5, false))
				return;

			// Anything other than NULL must be a constructed SEQUENCE (tag 48); any other type
			// fails here.
			if (!Tag.GetField(1).CheckType((byte) 48, true))
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

			STag = (TElASN1ConstrainedTag) Tag.GetField(1);
			// At most four entries, one for each context tag [0] to [3].
			if (STag.SBASN1Tree$$157GetCount$public() > 4)
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

			// Index is the lowest context tag still allowed, so fields must come in order [0]..[3]
			Index = 0;
			TagNum = 0;
			while ((Index < 4) && (STag.SBASN1Tree$$157GetCount$public() > TagNum))
			{
				// Each entry must be a constructed wrapper holding exactly one inner element,
				// which the next check enforces.
				if (!STag.GetField(TagNum).SBASN1Tree$$32GetConstrained$public())
					throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

				ATag = (TElASN1ConstrainedTag) STag.GetField(TagNum);
				TagNum++;
				if (ATag.SBASN1Tree$$157GetCount$public() != 1)
					throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

				// Only the low byte of the tag id is compared, so 160 to 163 are the constructed
				// context tags [0] to [3].
				switch ((ATag.TElASN1CustomTag$TagId$public$getter$20() & 255))
				{
				case 160: // [0] hashAlgorithm

					// Index above 0 means a later entry was already seen, so [0] after another
					// entry, or a second [0], is rejected. The inner element must be a SEQUENCE of
					// a hash OID plus an optional NULL.
					if ((Index > 0) || !ATag.GetField(0).SBASN1Tree$$32GetConstrained$public())
						throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

					ATag = (TElASN1ConstrainedTag) ATag.GetField(0);
					if ((ATag.SBASN1Tree$$157GetCount$public() > 2) || (ATag.SBASN1Tree$$157GetCount$public() < 1) ||
						!ATag.GetField(0).CheckType((byte) 6, false))
						throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

					if ((ATag.SBASN1Tree$$157GetCount$public() > 1) && !ATag.GetField(1).CheckType((byte) 5, false))
						throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

					FHashAlgorithm = SBConstants.GetHashAlgorithmByOID(((TElASN1SimpleTag) ATag.GetField(0)).SBASN1Tree$$101GetContent$public());
					Index = 1;
					break;
				case 161: // [1] maskGenAlgorithm
					// Index above 1 rejects [1] after [2] or [3], or a repeated [1]. FMGF is never
					// read from input and keeps its default.
					if ((Index > 1) || !ATag.GetField(0).SBASN1Tree$$32GetConstrained$public())
						throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

					ATag = (TElASN1ConstrainedTag) ATag.GetField(0);
					if ((ATag.SBASN1Tree$$157GetCount$public() != 2) ||
						!ATag.GetField(0).CheckType((byte) 6, false) ||
						!ATag.GetField(1).CheckType((byte) 48, true))
						throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

					// Any mask generator other than MGF1 is reported as unsupported rather than
					// invalid, after the structure itself has passed.
					if (!SBUtils.CompareContent(((TElASN1SimpleTag) ATag.GetField(0)).SBASN1Tree$$101GetContent$public(), TBufferTypeConst.assign(SBConstants.SB_OID_MGF1)))
						throw new EElAlgorithmIdentifierError("Unsupported algorithm parameters");

					ATag = (TElASN1ConstrainedTag) ATag.GetField(1);
					// The MGF1 parameters hold their own hash in the same OID-plus-optional-NULL
					// shape as [0].
					if (ATag.SBASN1Tree$$157GetCount$public() > 2 || ATag.SBASN1Tree$$157GetCount$public() < 1 || !ATag.GetField(0).CheckType((byte) 6, false))
						throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

					if ((ATag.SBASN1Tree$$157GetCount$public() > 1) && !ATag.GetField(1).CheckType((byte) 5, false))
						throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

					FMGFHashAlgorithm = SBConstants.GetHashAlgorithmByOID(((TElASN1SimpleTag) ATag.GetField(0)).SBASN1Tree$$101GetContent$public());
					Index = 2;
					break;
				case 162: // [2] saltLength
					// saltLength is a bare INTEGER inside the wrapper. Example: with entries [0]
					// and then [2] holding 32, Index is 1 on reaching this case, so the check
					// passes, 32 is stored and Index becomes 3. With only two entries the loop
					// then ends.
					if (Index > 2 || !ATag.GetField(0).CheckType((byte) 2, false))
						throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

do
{
					FSaltSize = SBASN1Tree.ASN1ReadInteger((TElASN1SimpleTag) ATag.GetField(0));
					Index = 3;
} while(false);
					break;
				case 163: // [3] trailerField
					if (Index > 3 || !ATag.GetField(0).CheckType((byte) 2, false))
						throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

do
{
					FTrailerField = SBASN1Tree.ASN1ReadInteger((TElASN1SimpleTag) ATag.GetField(0));
					// Only trailer value 1 is accepted. Index 4 then stops the loop.
					if (FTrailerField != 1)
						throw new EElAlgorithmIdentifierError("Unsupported algorithm parameters");

					Index = 4;
} while(false);
					break;
				default:
					// Any other tag, such as [4] or a universal type, is invalid.
					throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
				}
			}
		}
		catch (Throwable ex)
		{
			// Passes the caught throwable on unchanged, so callers receive the
			// EElAlgorithmIdentifierError itself.
			throw rethrow(ex);
		}
	}
	
	@Override
	void SaveParameters(TElASN1ConstrainedTag Tag) 
	{
		try
		{
			// Only the default mask generator can be encoded; the branch below always writes the
			// MGF1 OID for it.
			if (FMGF != 513)
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

			// Any non-default value makes field 1 a constructed SEQUENCE. If all four are default,
			// field 1 becomes a single NULL.
			if ((FHashAlgorithm != 28929) ||
				(FSaltSize != 20) ||
				(FMGFHashAlgorithm != 28929) || 
				(FTrailerField != 1))
				Tag.AddField(true);
			else
			{
				// all defaults are written as NULL parameters
				Tag.AddField(false);
				Tag.GetField(1).TElASN1CustomTag$TagId$public$setter$21((byte) 5);
				return;
			}

			// Entries are appended in tag order [0], [1], [2], [3], the order LoadParameters
			// requires.
			Tag.GetField(1).TElASN1CustomTag$TagId$public$setter$21((byte) 48);
			Tag = (TElASN1ConstrainedTag) Tag.GetField(1);
			// [0] is written only for a non-default hash, as [0] { SEQUENCE { OID, NULL } }.
			if (FHashAlgorithm != 28929)
			{
				TElASN1ConstrainedTag aTag = (TElASN1ConstrainedTag) Tag.GetField(Tag.AddField(true));
				aTag.TElASN1CustomTag$TagId$public$setter$21((byte) 0xA0);
				aTag = (TElASN1ConstrainedTag) aTag.GetField(aTag.AddField(true));
				aTag.TElASN1CustomTag$TagId$public$setter$21((byte) 48);
				TElASN1SimpleTag sTag = (TElASN1SimpleTag) aTag.GetField(aTag.AddField(false));
				sTag.TElASN1CustomTag$TagId$public$setter$21((byte) 6);
				sTag.SBASN1Tree$$102SetContent$public(SBConstants.GetOIDByHashAlgorithm(FHashAlgorithm));
				sTag = (TElASN1SimpleTag) aTag.GetField(aTag.AddField(false));
				sTag.TElASN1CustomTag$TagId$public$setter$21((byte) 5);
			}

			// [1] is written only when the MGF hash differs from its default. It nests as [1] {
			// SEQUENCE { MGF1 OID, SEQUENCE { hash OID, NULL } } }, the shape LoadParameters
			// checks.
			if (FMGFHashAlgorithm != 28929)
			{
				TElASN1ConstrainedTag aTag = (TElASN1ConstrainedTag) Tag.GetField(Tag.AddField(true));
				aTag.TElASN1CustomTag$TagId$public$setter$21((byte) 0xA1);
				aTag = (TElASN1ConstrainedTag) aTag.GetField(aTag.AddField(true));
				aTag.TElASN1CustomTag$TagId$public$setter$21((byte) 48);
				TElASN1SimpleTag sTag = (TElASN1SimpleTag) aTag.GetField(aTag.AddField(false));
				sTag.TElASN1CustomTag$TagId$public$setter$21((byte) 6);
				sTag.SBASN1Tree$$102SetContent$public(TBufferTypeConst.assign(SBConstants.SB_OID_MGF1));
				aTag = (TElASN1ConstrainedTag) aTag.GetField(aTag.AddField(true));
				aTag.TElASN1CustomTag$TagId$public$setter$21((byte) 48);
				sTag = (TElASN1SimpleTag) aTag.GetField(aTag.AddField(false));
				sTag.TElASN1CustomTag$TagId$public$setter$21((byte) 6);
				sTag.SBASN1Tree$$102SetContent$public(SBConstants.GetOIDByHashAlgorithm(FMGFHashAlgorithm));
				sTag = (TElASN1SimpleTag) aTag.GetField(aTag.AddField(false));
				sTag.TElASN1CustomTag$TagId$public$setter$21((byte) 5);
			}

			// saltLength is written whenever this point is reached, even at the default 20.
			// Example: salt 32 with everything else default gives SEQUENCE { [2] INTEGER 32 }.
			TElASN1ConstrainedTag aTag = (TElASN1ConstrainedTag) Tag.GetField(Tag.AddField(true));
			aTag.TElASN1CustomTag$TagId$public$setter$21((byte) 0xA2);
			TElASN1SimpleTag sTag = (TElASN1SimpleTag) aTag.GetField(aTag.AddField(false));
			sTag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
			SBASN1Tree.ASN1WriteInteger(sTag, TElRSAPSSAlgorithmIdentifier$SaltSize$public$getter$85());

do
{
				// The trailer entry appears only when its value is not 1.
				if (FTrailerField != 1)
				{
					aTag = (TElASN1ConstrainedTag) Tag.GetField(Tag.AddField(true));
					aTag.TElASN1CustomTag$TagId$public$setter$21((byte) 0xA3);
					sTag = (TElASN1SimpleTag) aTag.GetField(aTag.AddField(false));
					sTag.TElASN1CustomTag$TagId$public$setter$21((byte) 2);
					SBASN1Tree.ASN1WriteInteger(sTag, TElRSAPSSAlgorithmIdentifier$TrailerField$public$getter$89());
				}
} while(false);
		}
		catch (Throwable ex)
		{
			throw rethrow(ex);
		}
	}
	
	@Override
	boolean CheckAlgorithmOID(byte[] OID) 
	{
		// Recognises only the RSA-PSS OID.
		boolean result = SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_RSAPSS));
		return result;
	}
	
	@Override
    public boolean GetIsSignatureAlgorithm() 
	{
		// Marked as both a signature and a public-key algorithm, but not as an encryption
		// algorithm.
		boolean result = true;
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
	
	@Override
    public int GetSignatureHashAlgorithm() 
	{
		// The signature hash is the message hash from [0], not the MGF hash.
		int result = TElRSAPSSAlgorithmIdentifier$HashAlgorithm$public$getter$81();
		return result;
	}
	
	public TElRSAPSSAlgorithmIdentifier()
	{
		// Sets the base-class algorithm code and OID; the five PSS fields keep their declared
		// defaults.
		FAlgorithm = 11;
		FAlgorithmOID = TBufferTypeConst.assign(SBConstants.SB_OID_RSAPSS);
	}
	
	@Override
	public void Assign(TElAlgorithmIdentifier Source) 
	{
		try
		{
			// The base class copies its own state first. Then the PSS fields are reset to defaults
			// for a plain RSA source or copied from a PSS source. Any other source type throws
			// after the base copy.
			super.Assign(Source);
			if (Source instanceof TElRSAAlgorithmIdentifier)
			{
				FHashAlgorithm = 28929;
				FSaltSize = 20;
				FTrailerField = 1;
				FMGF = 513;
				FMGFHashAlgorithm = 28929;
			}
			else if (Source instanceof TElRSAPSSAlgorithmIdentifier)
			{
				FHashAlgorithm = ((TElRSAPSSAlgorithmIdentifier) Source).FHashAlgorithm;
				FSaltSize = ((TElRSAPSSAlgorithmIdentifier) Source).FSaltSize;
				FTrailerField = ((TElRSAPSSAlgorithmIdentifier) Source).FTrailerField;
				FMGF = ((TElRSAPSSAlgorithmIdentifier) Source).FMGF;
				FMGFHashAlgorithm = ((TElRSAPSSAlgorithmIdentifier) Source).FMGFHashAlgorithm;
			}
			else
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
		}
		catch (Throwable ex)
		{
			throw rethrow(ex);
		}
	}
	
	/**
	 * These accessors and the Get/Set pairs below work on the same fields directly with no value
	 * checks. Limits apply only when SaveParameters or LoadParameters runs.
	 */
	public final int TElRSAPSSAlgorithmIdentifier$HashAlgorithm$public$getter$81()
	{
		return FHashAlgorithm;
	}
	
	public final void TElRSAPSSAlgorithmIdentifier$HashAlgorithm$public$setter$82(int value)
	{
		FHashAlgorithm = value;
	}
	public final int TElRSAPSSAlgorithmIdentifier$SaltSize$public$getter$85()
	{
		return FSaltSize;
	}
	
	public final void TElRSAPSSAlgorithmIdentifier$SaltSize$public$setter$86(int value)
	{
		FSaltSize = value;
	}
	public final int TElRSAPSSAlgorithmIdentifier$TrailerField$public$getter$89()
	{
		return FTrailerField;
	}
	
	public final void TElRSAPSSAlgorithmIdentifier$TrailerField$public$setter$90(int value)
	{
		FTrailerField = value;
	}
	public final int TElRSAPSSAlgorithmIdentifier$MGF$public$getter$93()
	{
		return FMGF;
	}
	
	public final void TElRSAPSSAlgorithmIdentifier$MGF$public$setter$94(int value)
	{
		FMGF = value;
	}
	public final int TElRSAPSSAlgorithmIdentifier$MGFHashAlgorithm$public$getter$97()
	{
		return FMGFHashAlgorithm;
	}
	
	public final void TElRSAPSSAlgorithmIdentifier$MGFHashAlgorithm$public$setter$98(int value)
	{
		FMGFHashAlgorithm = value;
	}
	
	public final int GetHashAlgorithm() 
	{
		int result = FHashAlgorithm;
		return result;
	}

	
	public final void SetHashAlgorithm(int Value) 
	{
		FHashAlgorithm = Value;
	}

	public final int GetSaltSize() 
	{
		int result = FSaltSize;
		return result;
	}

	
	public final void SetSaltSize(int Value) 
	{
		FSaltSize = Value;
	}

	public final int GetTrailerField() 
	{
		int result = FTrailerField;
		return result;
	}

	
	public final void SetTrailerField(int Value) 
	{
		FTrailerField = Value;
	}

	public final int GetMGF() 
	{
		int result = FMGF;
		return result;
	}

	
	public final void SetMGF(int Value) 
	{
		FMGF = Value;
	}

	public final int GetMGFHashAlgorithm() 
	{
		int result = FMGFHashAlgorithm;
		return result;
	}

	
	public final void SetMGFHashAlgorithm(int Value) 
	{
		FMGFHashAlgorithm = Value;
	}

	
	
	static
	{
		// Runs once when the class loads; the helper's body is empty.
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}

	// rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to the erased type T is unchecked, so a checked throwable escapes without a
		// throws clause. The RuntimeException return type lets callers write throw rethrow(ex),
		// although the method never returns.
		throw (T) thrown;
	}
	
}
