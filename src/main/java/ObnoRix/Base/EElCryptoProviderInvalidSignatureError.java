/*
 * Invalid signature reported by a crypto provider; a catch of EElCryptoProviderError also catches
 * it.
 */
package ObnoRix.Base;

public class EElCryptoProviderInvalidSignatureError extends EElCryptoProviderError
{
	public EElCryptoProviderInvalidSignatureError(String Message)
	{
		super(Message);
	}
}
