package ObnoRix.Base;

/**
 * The callback that TElWinCertStorage.GetAvailableStores gives CertEnumSystemStore: each system
 * store's name is added to the list passed along as the argument.
 */
public final class CBF implements JNI.SystemStoreCallback
{
	/** SystemStore is the store's name as a wide string; returning true goes on to the next store. */
	public boolean call(JNI.Pointer SystemStore, int Flags, JNI.Pointer StoreInfo, JNI.Pointer Reserved, Object Arg)
	{
		((TElStringList) Arg).Add(SystemStore.getContentAsString(true));
		return true;
	}
}
