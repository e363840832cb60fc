/*
 * Base of the crypto provider errors; built from a message only, so its code is 0.
 */
package ObnoRix.Base;

public class EElCryptoProviderError extends EObnoRixError
{
	public EElCryptoProviderError(String Message)
	{
		super(Message);
	}
}
