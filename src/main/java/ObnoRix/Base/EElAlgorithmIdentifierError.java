/*
 * Algorithm identifier error; built from a message only, so its code stays 0.
 */
package ObnoRix.Base;

public class EElAlgorithmIdentifierError extends EObnoRixError
{
	public EElAlgorithmIdentifierError(String Message)
	{
		super(Message);
	}
}
