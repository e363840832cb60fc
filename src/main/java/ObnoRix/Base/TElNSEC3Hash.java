/*
 * Computes and caches an NSEC3 hash of a name under a given salt and iteration count, together
 * with its text form and the domain name built from the hash and the zone. Each change of name,
 * salt or iteration count triggers Recalc, so the three derived values always match the current
 * inputs. Changes that make no difference skip the recomputation.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

class TElNSEC3Hash extends TObject 
{
	byte[] FValue;
	String FText;
	String FDomain;
	short FIterations;
	byte[] FSalt;
	String FName;
	String FZone;

	final void Recalc()
	{
		// iterations are an unsigned 16-bit value
		FValue = SBDNSSEC.HashNSEC3ToBuffer(FName, FSalt, FIterations & 0xffff);
		FText = SBDNSSEC.NSEC3HashToString(FValue, true);
		FDomain = SBDNSSEC.NSEC3HashToDomainName(FValue, FZone, true);
	}

	final void SetName(String AValue)
	{
		// The names are compared without regard to case. A change of case alone therefore keeps
		// the old name and skips the recomputation.
		if (!SBStrUtils.SameText(FName, AValue))
		{
			FName = AValue;
			Recalc();
		}
	}

	public  TElNSEC3Hash(String AName, 
		String AZone, 
		byte[] ASalt,
		short AIterations)
	{
		super();
		FName = AName;
		// The salt is copied, so later changes to the caller's array do not affect the cached
		// hash.
		FSalt = SBUtils.CloneArray(ASalt);
		FZone = AZone;
		FIterations = AIterations;
		Recalc();
	}

	/**
	 * Updates the salt and iteration count, and rehashes only when either differs from the stored
	 * values.
	 */
	public final void Validate(byte[] ASalt, short AIterations)
	{
		if ((FIterations != AIterations) || (!SBUtils.CompareMem(FSalt, ASalt)))
		{
			FIterations = AIterations;
			FSalt = SBUtils.CloneArray(ASalt);
			Recalc();
		}
	}

	public final String TElNSEC3Hash$Domain$public$getter$785() 
	{
		String result = "";
		result = FDomain;
		return result;
	}

	public final short TElNSEC3Hash$Iterations$public$getter$788() 
	{
		return FIterations;
	}
	public final String TElNSEC3Hash$Name$public$getter$791() 
	{
		String result = "";
		result = FName;
		return result;
	}

	public final void SBDNSSEC$$792SetName$public(String AValue)
	{
		SetName(AValue);
	}
	/**
	 * Returns the internal salt array itself, not a copy.
	 */
	public final byte[] TElNSEC3Hash$Salt$public$getter$795() 
	{
		byte[] result = new byte[0];
		result = FSalt;
		return result;
	}

	public final String TElNSEC3Hash$Text$public$getter$798() 
	{
		String result = "";
		result = FText;
		return result;
	}
	public final byte[] TElNSEC3Hash$Value$public$getter$801() 
	{
		byte[] result = new byte[0];
		result = FValue;
		return result;
	}
	public final String TElNSEC3Hash$Zone$public$getter$804() 
	{
		String result = "";
		result = FZone;
		return result;
	}
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Leaves every field null and does not call Recalc, so the getters return null until the
	 * values are set.
	 */
	public TElNSEC3Hash() { }

	public static void fpc_init_typed_consts_helper() { }}
