/*
 * Crypto key error, a kind of crypto provider error; its code stays 0.
 */
package ObnoRix.Base;

public class EElCryptoKeyError extends EElCryptoProviderError
{
	public EElCryptoKeyError(String Message)
	{
		super(Message);
	}
}
