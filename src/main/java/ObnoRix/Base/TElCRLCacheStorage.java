/*
 * Caches copies of CRLs, keeping one entry per CRL as judged by SameCRL and replacing that entry
 * when a copy with a later NextUpdate arrives.
 */
package ObnoRix.Base;

public class TElCRLCacheStorage extends TElMemoryCRLStorage
{
	public TElCRLCacheStorage()
	{
	}
	
	
	public int Add(TElCertificateRevocationList CRL)
	{
		int result = 0;
		int OldIdx;
		TElCertificateRevocationList NewCRL;
		TElCertificateRevocationList CurCRL;
		OldIdx = -1;
		BeginWrite();
		try
		{
			int i = 0;
			{
				int stop = GetCount() - 1;
				if (stop >= i)
					do
					{
						CurCRL = GetCRL(i);
						// A match whose stored NextUpdate is earlier than the incoming one is
						// swapped for a fresh copy at the same index. Either way the existing
						// index is returned, so an older or equal newcomer is dropped.
						if (CurCRL.SameCRL(CRL, false))
						{
							if (CurCRL.TElCertificateRevocationList$NextUpdate$public$getter$355().compareTo(CRL.TElCertificateRevocationList$NextUpdate$public$getter$355()) < 0)
							{
								FList.RemoveAt(i);
								CurCRL.Free();
								NewCRL = new TElCertificateRevocationList(null);
								NewCRL.Assign(CRL);
								FList.Insert(i, NewCRL);
								result = i;
                            }
							OldIdx = i;
							break;
                        }
                    }
					while (stop > i++);
            }
			if (OldIdx != -1)
				result = OldIdx;
			else
			{
				NewCRL = new TElCertificateRevocationList(null);
				NewCRL.Assign(CRL);
				FList.Add(NewCRL);
				result = FList.GetCount() - 1;
            }
        }
		finally
		{
			EndWrite();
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
