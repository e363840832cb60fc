package ObnoRix.Base;

/**
 * A CNG storage provider handle passed by reference: the callee writes Value.
 */
public final class NCRYPT_PROV_HANDLE_Ref
{
	public long Value;
}
