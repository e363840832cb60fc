package ObnoRix.Base;

/**
 * How a message signer runs: at once, or split into an asynchronous prepare and complete.
 */
public enum TSBSignOperationType
{
	sotGeneric, sotAsyncPrepare, sotAsyncComplete;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
