package ObnoRix.Base;

/**
 * Triple DES (EDE) through a crypto provider.
 */
public class TEl3DESSymmetricCrypto extends TElSymmetricCrypto
{
	public TEl3DESSymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
	{
		super(SBConstants.SB_ALGORITHM_CNT_3DES, Mode, CryptoProvider);
	}
}
