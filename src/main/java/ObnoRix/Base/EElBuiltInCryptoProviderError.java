/*
 * Built-in crypto provider error; a catch of EElCryptoProviderError also catches it.
 */
package ObnoRix.Base;

public class EElBuiltInCryptoProviderError extends EElCryptoProviderError
{
	public EElBuiltInCryptoProviderError(String Message)
	{
		super(Message);
	}
}
