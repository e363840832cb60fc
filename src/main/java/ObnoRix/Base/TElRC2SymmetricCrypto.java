package ObnoRix.Base;

/**
 * RC2 through a crypto provider; the effective key length is that of the key material.
 */
public class TElRC2SymmetricCrypto extends TElSymmetricCrypto
{
	public TElRC2SymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
	{
		super(SBConstants.SB_ALGORITHM_CNT_RC2, Mode, CryptoProvider);
	}
}
