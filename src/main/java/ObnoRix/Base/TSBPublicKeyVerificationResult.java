package ObnoRix.Base;

/**
 * Outcome of a signature verification.
 */
public enum TSBPublicKeyVerificationResult
{
	pkvrSuccess, pkvrInvalidSignature, pkvrKeyNotFound, pkvrFailure;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
