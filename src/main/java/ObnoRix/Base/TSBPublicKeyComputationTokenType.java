package ObnoRix.Base;

/**
 * Kind of job a public-key computation token stands for.
 */
public enum TSBPublicKeyComputationTokenType
{
	ttElgamalEncrypt, ttElgamalSign, ttDSASign, ttPrimeGeneration, ttDSAGeneration, ttRSAGeneration, ttElgamalGeneration;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
