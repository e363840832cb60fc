package ObnoRix.Base;

/**
 * A CryptoAPI provider handle passed by reference: the callee writes Value.
 */
public final class HCRYPTPROV_Ref
{
	public long Value;
}
