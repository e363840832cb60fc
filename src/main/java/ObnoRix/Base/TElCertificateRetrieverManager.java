/*
 * Keeps an ordered registry of certificate retriever factories and, given a name type and
 * location, asks each factory in registration order whether it supports that location. The first
 * factory that does creates the retriever. The manager owns its registered factories and frees
 * each one on Destroy.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElCertificateRetrieverManager extends TObject
{
	ArrayList FFactoryList = new ArrayList();

	static
	{
		fpc_init_typed_consts_helper();
	}

	public void Destroy()
	{
		// Every factory still registered is freed here; one removed by
		// UnregisterCertificateRetrieverFactory is not.
		int last = FFactoryList.GetCount() - 1;
		int index = 0;
		if (last >= index)
		{
			index = index - 1;
			do
			{
				index = index + 1;
				((TElCustomCertificateRetrieverFactory)FFactoryList.GetElementByIndex(index)).Free();
			}
			while (last > index);
		}
		Object[] ref = new Object[1];
		ref[0] = FFactoryList;
		SBUtils.FreeAndNil(ref);
		FFactoryList = (ArrayList)(ref[0]);
		super.Destroy();
	}

	/**
	 * Returns null when the list is empty or no factory supports the location. Later factories are
	 * not consulted once one matches.
	 */
	public final TElCustomCertificateRetriever FindCertificateRetrieverByLocation(TSBGeneralName NameType, String Location, TObject Validator)
	{
		TElCustomCertificateRetriever result = null;
		int last = FFactoryList.GetCount() - 1;
		int index = 0;
		if (last >= index)
		{
			index = index - 1;
			do
			{
				index = index + 1;
				TElCustomCertificateRetrieverFactory Factory = (TElCustomCertificateRetrieverFactory)FFactoryList.GetElementByIndex(index);
				if (Factory.SupportsLocation(NameType, Location))
				{
					result = Factory.GetClientInstance(Validator);
					return result;
				}
			}
			while (last > index);
		}
		return result;
	}

	public final void RegisterCertificateRetrieverFactory(TElCustomCertificateRetrieverFactory Factory)
	{
		FFactoryList.Add(Factory);
	}

	/**
	 * Removes the factory from the list without freeing it, so the caller takes back ownership.
	 */
	public final void UnregisterCertificateRetrieverFactory(TElCustomCertificateRetrieverFactory Factory)
	{
		FFactoryList.remove(Factory);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
