/*
 * Keeps certificates in memory as new certificate objects held in a list, using the inherited
 * shared-resource lock for reading and writing. Add calls the base Add, clones the given
 * certificate with or without its private key, and appends the clone. Remove deletes by index and
 * flags chains for rebuilding. Destroy frees every held certificate and then the list.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElMemoryCertStorage extends TElCustomCertStorage
{
	public TElMemoryCertStorage(TObject Owner)
	{
		super(Owner);
	}

	public TElMemoryCertStorage()
	{
		super();
	}

	/**
	 * <summary>
	 * Contains the list of certificates stored in the object.
	 * </summary>
	 */
	TSBObjectList FCertificateList = new TSBObjectList();

	/**
	 * <summary>
	 * Returns the count of certificates in the object.
	 * </summary>
	 */
	public int GetCount()
	{
		int result = 0;
		result = FCertificateList.GetCount();
		return result;
	}

	public TElX509Certificate GetCertificates(int Index)
	{
		TElX509Certificate result = null;
		SBUtils.CheckLicenseKey();
		FSharedResource.WaitToRead();
		try
		{
			// An out-of-range index yields null instead of an error; with three certificates,
			// index 3 returns null.
			if ((Index < 0) || (FCertificateList.GetCount() <= Index))
			{
				result = null;
			}
			else
			{
				result = (TElX509Certificate)(FCertificateList.GetElementByIndex(Index));
			}
		}
		finally
		{
			FSharedResource.Done();
		}

		return result;
	}

	/**
	 * <summary>
	 * Default destructor.
	 * </summary>
	 */
	public void Destroy()
	{
		TObject P = null;
		while (FCertificateList.GetCount() > 0)
		{
			P = (TObject)(FCertificateList.GetElementByIndex(0));
			// The head element is detached before it is freed, so each pass shrinks the list and
			// the loop stops once it is empty.
			FCertificateList.Extract((TObject)(FCertificateList.GetElementByIndex(0)));
			Object[] os = new Object[1];
			os[0] = P;
			SBUtils.FreeAndNil(os);
			P = (TObject)(os[0]);
		}
		Object[] os = new Object[1];
		os[0] = FCertificateList;
		SBUtils.FreeAndNil(os);
		FCertificateList = (TSBObjectList)(os[0]);
		super.Destroy();
	}

	/**
	 * <summary>
	 * Adds a certificate to the object.
	 * </summary>
	 */
	public void Add(TElX509Certificate X509Certificate, boolean CopyPrivateKey)
	{
		TElX509Certificate NewX509 = null;
		SBUtils.CheckLicenseKey();
		FSharedResource.WaitToWrite();
		try
		{
			super.Add(X509Certificate, CopyPrivateKey);
			// The stored entry is a new object filled by Clone, not the caller's instance. When a
			// crypto provider manager is set, it is assigned to the copy.
			NewX509 = new TElX509Certificate(null);
			X509Certificate.Clone(NewX509, CopyPrivateKey);
			if (FCryptoProviderManager != null)
				NewX509.TElX509Certificate$CryptoProviderManager$public$setter$455(FCryptoProviderManager);

			FCertificateList.Add(NewX509);
		}
		finally
		{
			FSharedResource.Done();
		}

	}

	/**
	 * <summary>
	 * Removes  certificate from the object.
	 * </summary>
	 */
	public void Remove(int Index)
	{
		SBUtils.CheckLicenseKey();
		FSharedResource.WaitToWrite();
		try
		{
			// An index at or beyond the count is skipped, yet chains are still flagged for
			// rebuilding.
			if (FCertificateList.GetCount() > Index)
			{
				FCertificateList.RemoveAt(Index);
			}
			FRebuildChains = true;
		}
		finally
		{
			FSharedResource.Done();
		}

	}

	/**
	 * <summary>
	 * Internal property.
	 * Allows obtaining an internal certificate list object of a memory certificate storage.
	 * </summary>
	 */
	public final TSBObjectList CertificateListGetter()
	{
		// Hands out the live list itself, without taking the lock.
		TSBObjectList result = FCertificateList;
		return result;
	}

	public final TSBObjectList GetCertificateList()
	{
		TSBObjectList result = FCertificateList;
		return result;
	}

	public static boolean IsReadOnlyClassMethod(Class<? extends TElMemoryCertStorage> c)
	{
		boolean result = TElCustomCertStorage.IsReadOnly__fpcvirtualclassmethod__(c);
		return result;
	}

	public static boolean IsReadOnly(Class<? extends TElCustomCertStorage> c)
	{
		boolean result = TElCustomCertStorage.IsReadOnly(c);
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
