/*
 * Keeps certificate revocation lists in memory, each stored as a private copy made by Add, under a
 * shared resource that separates readers from writers. Add, Remove and Clear take the write side
 * around list changes, and IndexOf takes the read side. Remove and Clear free the stored copies.
 * Destroy clears the list, then frees the list and the lock.
 */
package ObnoRix.Base;

public class TElMemoryCRLStorage extends TElCustomCRLStorage
{
	protected TElSharedResource FSharedResource;
	protected ArrayList FList = new ArrayList();

	/**
	 * Neither GetCount nor GetCRL takes the lock, so callers can bracket them with BeginRead and
	 * EndRead.
	 */
	public int GetCount()
	{
		int result = FList.GetCount();
		return result;
	}

	public TElCertificateRevocationList GetCRL(int Index)
	{
		TElCertificateRevocationList result = (TElCertificateRevocationList)(FList.GetElementByIndex(Index));
		return result;
	}

	public TElMemoryCRLStorage()
	{
		super();
		FSharedResource = new TElSharedResource();
	}

	public void Destroy()
	{
		Clear();
		Object[] os = new Object[1];
		os[0] = FList;
		SBUtils.FreeAndNil(os);
		FList = (ArrayList)(os[0]);
		Object[] os1 = new Object[1];
		os1[0] = FSharedResource;
		SBUtils.FreeAndNil(os1);
		FSharedResource = (TElSharedResource)(os1[0]);
		super.Destroy();
	}

	public void BeginRead()
	{
		FSharedResource.WaitToRead();
	}

	public void EndRead()
	{
		FSharedResource.Done();
	}

	public void BeginWrite()
	{
		FSharedResource.WaitToWrite();
	}

	public void EndWrite()
	{
		FSharedResource.Done();
	}

	public int Add(TElCertificateRevocationList CRL)
	{
		int result = 0;
		// The copy is made before the write lock is taken. If Assign or the insertion throws, the
		// copy is freed and the error is rethrown.
		TElCertificateRevocationList NewCRL = new TElCertificateRevocationList(null);
		try
		{
			NewCRL.Assign(CRL);
			BeginWrite();
			try
			{
				result = FList.Add(NewCRL);
			}
			finally
			{
				EndWrite();
			}

		}
		catch (java.lang.Throwable e)
		{
			Object[] os = new Object[1];
			os[0] = NewCRL;
			SBUtils.FreeAndNil(os);
			NewCRL = (TElCertificateRevocationList)(os[0]);
			throw e;
		}
		return result;
	}

	public void Remove(int Index)
	{
		BeginWrite();
		try
		{
			((TElCertificateRevocationList)(FList.GetElementByIndex(Index))).Free();
			FList.RemoveAt(Index);
		}
		finally
		{
			EndWrite();
		}

	}

	public void Clear()
	{
		int i = 0;
		BeginWrite();
		try
		{
			for (int stop = FList.GetCount() - 1, i_ = 0; i_ <= stop; i_++)
			{
				i = i_;
				((TElCertificateRevocationList)(FList.GetElementByIndex(i))).Free();
			}
			FList.clear();
		}
		finally
		{
			EndWrite();
		}

	}

	/**
	 * Returns the first index whose CRL matches through SameCRL, or -1. The early return still
	 * runs the finally, which releases the read lock.
	 */
	public int IndexOf(TElCertificateRevocationList Crl)
	{
		int result = 0;
		result = -1;
		FSharedResource.WaitToRead();
		try
		{
			for (int stop = GetCount() - 1, i = 0; i <= stop; i++)
			if (GetCRL(i).SameCRL(Crl, true))
			{
				result = i;
				return result;
			}
		}
		finally
		{
			FSharedResource.Done();
		}

		return result;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
