/*
 * Keeps a reference-counted registry of CNG storage provider handles, so one native handle can be
 * shared and is released only when its last user frees it. OpenCNGStorageProvider opens the
 * provider through NCryptOpenStorageProvider and records each handle it opens.
 * CNGStorageProviderAddRef and FreeCNGStorageProvider adjust the count of the first entry whose
 * handle matches. The free path calls NCryptFreeObject once that count reaches zero. Every list
 * change runs under the FCS writer lock, which is released in a finally block.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElCNGCryptoProviderHandleManager extends TObject
{
	protected ArrayList FList;
	protected TElSharedResource FCS;
	public TElCNGCryptoProviderHandleManager()
	{
		FList = new ArrayList();
		FCS = new TElSharedResource();
	}
	/**
	 * Frees each recorded info object before freeing the list and the lock. FreeAndNil takes a
	 * one-element array so that each field can be reassigned from what the helper leaves in it.
	 */
	public void Destroy()
	{
		int i = 0;
		{
			int stop = FList.GetCount() - 1;
			if (stop >= i)
				do
					((TElCNGCryptoProviderHandleInfo)FList.GetElementByIndex(i)).Free();
				while (stop > i++);
		}
		FList.clear();
		Object[] tempVar = new Object[1];
		tempVar[0] = FList;
		SBUtils.FreeAndNil(tempVar);
		FList = (ArrayList)tempVar[0];
		Object[] tempVar2 = new Object[1];
		tempVar2[0] = FCS;
		SBUtils.FreeAndNil(tempVar2);
		FCS = (TElSharedResource)tempVar2[0];
		super.Destroy();
	}
	
	public final int OpenCNGStorageProvider(HCRYPTPROV_Ref phProvider, String pszProviderName, int dwFlags)
	{
		int result = 0;
		long Handle = 0;
		long[] Handle_Ref = new long[1];
		Handle_Ref[0] = Handle;
		result = SBWinCrypt.NCryptOpenStorageProvider(Handle_Ref, pszProviderName, dwFlags);
		Handle = Handle_Ref[0];
		// A non-zero status is returned unchanged and leaves phProvider and the list untouched.
		// Each success appends a new entry, even for a handle that is already listed.
		if (result == 0)
		{
			phProvider.Value = Handle;
			TElCNGCryptoProviderHandleInfo Info = new TElCNGCryptoProviderHandleInfo(Handle);
			FCS.WaitToWrite();
			try
			{
				FList.Add(Info);
            }
			finally
			{
				FCS.Done();
            }
		}
        return result;
	}
	public final int OpenCNGStorageProvider(NCRYPT_PROV_HANDLE_Ref phProvider, String pszProviderName, int dwFlags)
	{
		int result = 0;
		HCRYPTPROV_Ref Prov = null;
		Prov = new HCRYPTPROV_Ref();
		result = this.OpenCNGStorageProvider(Prov, pszProviderName, dwFlags);
		if (result == 0)
            phProvider.Value = Prov.Value;
        return result;
	}
	/**
	 * A handle that is not in the list is ignored. The break stops the loop after the first match,
	 * so RemoveAt never shifts an element the loop would still visit.
	 */
	public final void FreeCNGStorageProvider(long hProvider)
	{
		FCS.WaitToWrite();
		try
		{
			int i = 0;
			{
				int stop = FList.GetCount() - 1;
				if (stop >= i)
					do
						if (((TElCNGCryptoProviderHandleInfo)FList.GetElementByIndex(i)).FHandle == hProvider)
						{
							((TElCNGCryptoProviderHandleInfo)FList.GetElementByIndex(i)).FRefCount = (int)(((TElCNGCryptoProviderHandleInfo)FList.GetElementByIndex(i)).FRefCount - 1);
							if (((TElCNGCryptoProviderHandleInfo)FList.GetElementByIndex(i)).FRefCount == 0)
							{
								SBWinCrypt.NCryptFreeObject(((TElCNGCryptoProviderHandleInfo)FList.GetElementByIndex(i)).FHandle);
								FList.RemoveAt(i);
                            }
							break;
						}
					while (stop > i++);
			}
        }
		finally
		{
			FCS.Done();
        }
	}
	
	public final void CNGStorageProviderAddRef(long hProvider)
	{
		FCS.WaitToWrite();
		try
		{
			int i = 0;
			{
				int stop = FList.GetCount() - 1;
				if (stop >= i)
					do
						if (((TElCNGCryptoProviderHandleInfo)FList.GetElementByIndex(i)).FHandle == hProvider)
						{
							((TElCNGCryptoProviderHandleInfo)FList.GetElementByIndex(i)).FRefCount = (int)(((TElCNGCryptoProviderHandleInfo)FList.GetElementByIndex(i)).FRefCount + 1);
							break;
						}
					while (stop > i++);
			}
        }
		finally
		{
			FCS.Done();
        }
	}
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
