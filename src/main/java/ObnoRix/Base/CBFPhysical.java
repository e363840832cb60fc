package ObnoRix.Base;

/**
 * The callback that TElWinCertStorage.GetAvailablePhysicalStores gives CertEnumPhysicalStore:
 * each physical store's name is added to the list passed along as the argument.
 */
public final class CBFPhysical implements JNI.PhysicalStoreCallback
{
	/** StoreName is the physical store's name as a wide string; true goes on to the next store. */
	public boolean call(JNI.Pointer SystemStore, int Flags, JNI.Pointer StoreName, JNI.Pointer StoreInfo, JNI.Pointer Reserved, Object Arg)
	{
		((TElStringList) Arg).Add(StoreName.getContentAsString(true));
		return true;
	}
}
