/*
 * Keeps a shared cache of CRLs and a list of retriever factories, which are asked in registration
 * order to supply a retriever for a location. The manager owns both: Destroy frees the cache,
 * every factory still registered, and the list itself.
 */
package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;

public class TElCRLManager extends TObject
{
  ArrayList FFactoryList;
  TElCRLCacheStorage FCache = new TElCRLCacheStorage();

  public TElCRLManager()
  {
    FFactoryList = new ArrayList();
  }

  @Override
  public void Destroy()
  {
    int I;
    int stop1;

    Object[] FCache_ = {FCache};
    SBUtils.FreeAndNil(FCache_);
    FCache = (TElCRLCacheStorage) FCache_[0];
    // Each registered factory is freed here, so a factory passed to RegisterCRLRetrieverFactory
    // belongs to the manager until it is unregistered.
    for (I = 0, stop1 = FFactoryList.GetCount() - 1; I <= stop1; I++)
    {
      ((TElCustomCRLRetrieverFactory) FFactoryList.GetElementByIndex(I)).Free();
    }

    Object[] FFactoryList_ = {FFactoryList};
    SBUtils.FreeAndNil(FFactoryList_);
    FFactoryList = (ArrayList) FFactoryList_[0];

    super.Destroy();
  }

  public final void PurgeExpiredCRLs()
  {
    int I;
    TElCertificateRevocationList CRL;

    // The whole scan runs under the cache's write lock, which finally releases even if a
    // comparison throws.
    FCache.BeginWrite();
    try
    {
      I = 0;
	  while (FCache.GetCount() > I)
	  {
		CRL = FCache.GetCRL(I);

        if (CRL.TElCertificateRevocationList$NextUpdate$public$getter$355().compareTo(new Date()) < 0)
        {
          FCache.Remove(I);
        }
        else
        {
          I++;
        }
	  }
    }
    finally
    {
      FCache.EndWrite();
    }
  }

  public final void RegisterCRLRetrieverFactory(TElCustomCRLRetrieverFactory Factory)
  {
	// No duplicate check is made before appending.
	FFactoryList.Add(Factory);
  }

  public final void UnregisterCRLRetrieverFactory(TElCustomCRLRetrieverFactory Factory)
  {
	// An unregistered factory is no longer freed by Destroy.
	FFactoryList.remove(Factory);
  }

  /**
   * Asks each factory in registration order whether it supports the name type and location. The
   * first that does creates the retriever for Validator, and null is returned if none does.
   */
  public final TElCustomCRLRetriever FindCRLRetriever(TSBGeneralName NameType, String Location, TObject Validator)
  {
	TElCustomCRLRetriever result;
	int I;
	int stop1;
	TElCustomCRLRetrieverFactory Factory;

	result = null;
    for (I = 0, stop1 = FFactoryList.GetCount() - 1; I <= stop1; I++)
	{
	  Factory = (TElCustomCRLRetrieverFactory) (FFactoryList.GetElementByIndex(I));

	  if (Factory.Supports(NameType, Location))
        {
          result = Factory.GetRetrieverInstance(Validator);
          break;
        }
	}

    return result;
  }

  public final TElCRLCacheStorage TElCRLManager$CRLCache$public$getter$114()
  {
	TElCRLCacheStorage result;
	result = FCache;
	return result;
  }

  public final TElCRLCacheStorage GetCRLCache()
  {
	TElCRLCacheStorage result;
	result = FCache;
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
