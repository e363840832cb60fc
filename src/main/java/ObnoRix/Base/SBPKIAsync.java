package ObnoRix.Base;

/**
 * Holds the calculator that runs public-key precomputations (key generation, signing and
 * encryption preparations) on background threads for the whole program.
 */
public final class SBPKIAsync
{
	private static TElPublicKeyAsyncCalculator GlobalAsyncCalculator = null;

	public static synchronized TElPublicKeyAsyncCalculator GetGlobalAsyncCalculator()
	{
		if (GlobalAsyncCalculator == null)
			GlobalAsyncCalculator = new TElPublicKeyAsyncCalculator();
		return GlobalAsyncCalculator;
	}
}
