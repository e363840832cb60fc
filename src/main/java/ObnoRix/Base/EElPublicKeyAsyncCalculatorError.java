/*
 * Asynchronous public key calculator error; built from a message, so its code stays 0.
 */
package ObnoRix.Base;

public class EElPublicKeyAsyncCalculatorError extends EObnoRixError
{
	public EElPublicKeyAsyncCalculatorError(String Message)
	{
		super(Message);
	}
}
