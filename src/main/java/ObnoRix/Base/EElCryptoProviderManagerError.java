/*
 * Crypto provider manager error; a direct library error, not a provider error.
 */
package ObnoRix.Base;

public class EElCryptoProviderManagerError extends EObnoRixError
{
	public EElCryptoProviderManagerError(String Message)
	{
		super(Message);
	}
}
