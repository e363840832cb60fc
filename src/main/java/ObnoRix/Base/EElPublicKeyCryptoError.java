/*
 * Public key crypto error; a direct library error whose code stays 0.
 */
package ObnoRix.Base;

public class EElPublicKeyCryptoError extends EObnoRixError
{
	public EElPublicKeyCryptoError(String Message)
	{
		super(Message);
	}
}
