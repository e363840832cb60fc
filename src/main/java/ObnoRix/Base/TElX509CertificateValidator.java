/*
 * Validates an X.509 certificate by walking from it up through its issuers. For each link it
 * checks blocking, trust, the validity period, the issuer's signature and key usage, and CRL and
 * OCSP revocation, and it folds the results into one validity value plus a bit mask of reasons.
 * InternalValidate drives the walk. FindCA and FindSignerCertificate locate issuers in
 * caller-supplied, trusted, known, cached and system storages and through AIA retrieval.
 * PerformCRLCheck and PerformOCSPCheck fetch and judge revocation data, and they call back into
 * InternalValidate to validate the signers of that data, while FValidationStack stops those nested
 * calls on a cycle. The public Validate methods, some after name or key-usage checks, clear
 * per-call state before delegating, and event hooks let callers swap retrievers, supply missing
 * CAs or CRLs, and override each link's verdict.
 */
package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;

/**
 * The constructor takes references on the shared CRL, OCSP client and certificate retriever
 * managers, and Destroy releases them along with every storage the instance created.
 */
public class TElX509CertificateValidator extends TObject 
{
	/**
	 * GetCRLRetriever, GetOCSPClient and GetCertificateRetriever append retrievers and clients
	 * from the shared managers to these lists, so later lookups try them first. Only the Delete
	 * methods release the lists.
	 */
	protected ArrayList	FCRLRetrievers;
	protected ArrayList	FOCSPClients;
	protected ArrayList	FCertificateRetrievers;
	/**
	 * Holds certificates whose link ended with an overall cvOk result. CheckIfTrusted, FindCA and
	 * FindSignerCertificate all treat a hit here as trusted, so trust carries into later calls
	 * until ResetCertificateCache clears this storage or a failing run removes the entry.
	 */
	protected TElMemoryCertStorage	FCheckedCertificates;
	/**
	 * Filled from the leaf's attached chain by InternalValidate. It is cleared at the start of
	 * Validate, and of ValidateForSSL when InternalValidation is false.
	 */
	protected TElMemoryCertStorage	FChainCertificates;
	/**
	 * Holds issuers fetched through AIA in FindCA or handed over by the CA-needed event. FindCA
	 * consults it after the known storages and returns its hits as untrusted. Nothing in
	 * validation clears it; DeleteStorages frees it.
	 */
	protected TElMemoryCertStorage	FCachedCACertificates;
	/**
	 * Holds caller storages added through AddTrustedCertificates. An exact match in any of them
	 * makes a certificate trusted, and issuers or signers found in them are reported as trusted.
	 */
	protected ArrayList	FTrustedCertificates;
	/**
	 * CertificateIsBlocked looks for an exact match here before it checks the system blocked
	 * store.
	 */
	protected ArrayList	FBlockedCertificates;
	/**
	 * Known storages are searched for issuers and for CRL signers, but a hit in them is always
	 * reported as untrusted.
	 */
	protected ArrayList	FKnownCertificates;
	/**
	 * Caller CRL storages, consulted by RetrieveCRLs after the shared manager cache and before any
	 * download is tried.
	 */
	protected ArrayList	FKnownCRLs;
	/**
	 * Holds the copies made by AddKnownOCSPResponses. PerformOCSPCheck looks here before it
	 * contacts any responder.
	 */
	protected ArrayList	FKnownOCSPResponses;
	/**
	 * Record the certificates walked, the CRLs retrieved and the OCSP responses matched during the
	 * latest validation, including those met while validating CRL and OCSP signers.
	 * ClearUsedValidationInfo empties them when a new validation starts.
	 */
	protected TElMemoryCertStorage	FUsedCertificates;
	protected TElMemoryCRLStorage	FUsedCRLs;
	protected ArrayList	FUsedOCSPResponses;
	/**
	 * Stay null until InitializeWinStorages runs. Each public Validate method runs it first when
	 * UseSystemStorages is set.
	 */
	protected TElWinCertStorage	FWinStorageTrust;
	protected TElWinCertStorage	FWinStorageCA;
	protected TElWinCertStorage	FWinStorageBlocked;
	/**
	 * Controls whether CheckIfTrusted and the issuer searches use the trust and CA system stores.
	 * The blocked store is consulted whenever it exists, whatever this flag says.
	 */
	protected boolean	FUseSystemStorages;
	/**
	 * When set, the system trust store can still supply issuers and signers, but its hits are
	 * reported as untrusted.
	 */
	protected boolean	FIgnoreSystemTrust;
	protected TElCRLManager	FCRLManager;
	protected TElOCSPClientManager	FOCSPClientManager;
	protected TElCertificateRetrieverManager	FCertRetrieverManager;
	/**
	 * Switch the CRL and OCSP steps of InternalValidate on and off; the constructor sets both to
	 * true.
	 */
	protected boolean	FCheckOCSP;
	protected boolean	FCheckCRL;
	/**
	 * Each event field starts as an empty event object, so the Trigger methods can test
	 * method.code without a null check on the field.
	 */
	protected TSBCACertificateRetrievedEvent FOnCACertificateRetrieved  = new TSBCACertificateRetrievedEvent();
	protected TSBCRLRetrievedEvent FOnCRLRetrieved  = new TSBCRLRetrievedEvent();
	protected TSBCRLNeededEvent FOnCRLNeeded  = new TSBCRLNeededEvent();
	protected TSBBeforeCertificateRetrieverUseEvent FOnBeforeCertificateRetrieverUse  = new TSBBeforeCertificateRetrieverUseEvent();
	protected TSBBeforeCRLRetrieverUseEvent FOnBeforeCRLRetrieverUse  = new TSBBeforeCRLRetrieverUseEvent();
	protected TSBBeforeOCSPClientUseEvent FOnBeforeOCSPClientUse  = new TSBBeforeOCSPClientUseEvent();
	protected TSBBeforeCertificateValidationEvent FOnBeforeCertificateValidation  = new TSBBeforeCertificateValidationEvent();
	protected TSBAfterCertificateValidationEvent FOnAfterCertificateValidation  = new TSBAfterCertificateValidationEvent();
	protected TSBCACertificateNeededEvent FOnCACertificateNeeded  = new TSBCACertificateNeededEvent();
	protected TSBAfterCRLUseEvent FOnAfterCRLUse  = new TSBAfterCRLUseEvent();
	protected TSBAfterOCSPResponseUseEvent FOnAfterOCSPResponseUse  = new TSBAfterOCSPResponseUseEvent();
	protected TSBCertificateValidatorCRLErrorEvent FOnCRLError  = new TSBCertificateValidatorCRLErrorEvent();
	protected TSBCertificateValidatorOCSPErrorEvent FOnOCSPError  = new TSBCertificateValidatorOCSPErrorEvent();
	/**
	 * When set, a link already judged invalid still goes through the remaining checks and
	 * revocation lookups, so more reason bits can be gathered for it.
	 */
	protected boolean	FValidateInvalidCertificates;
	/**
	 * When false, a trusted certificate skips CheckValidityPeriod and all further checks for its
	 * link.
	 */
	protected boolean	FCheckValidityPeriodForTrusted;
	protected boolean	FIgnoreCAKeyUsage;
	protected boolean	FIgnoreRevocationKeyUsage;
	protected boolean	FIgnoreSSLKeyUsage;
	/**
	 * Lets FindMatchingOCSP accept a dedicated OCSP signer whose issuer name does not match the
	 * CA's subject.
	 */
	protected boolean	FIgnoreBadOCSPChains;
	/**
	 * The three mandatory flags default to true. The combined revocation rule in InternalValidate
	 * applies only when FMandatoryCRLCheck and FMandatoryOCSPCheck are both false.
	 */
	protected boolean	FMandatoryCRLCheck;
	protected boolean	FMandatoryOCSPCheck;
	protected boolean	FMandatoryRevocationCheck;
	/**
	 * When false, reaching a trusted certificate ends the walk with that link's result. When true
	 * (the default), trusted certificates are still chained to their issuers and checked.
	 */
	protected boolean	FForceCompleteChainValidationForTrusted;
	/**
	 * When set (the default), self-signed certificates also go through the CRL and OCSP checks.
	 */
	protected boolean	FForceRevocationCheckForRoot;
	/**
	 * In offline mode the three Get retriever methods return null. Only caches, known storages and
	 * event handlers can then supply issuers, CRLs and responses.
	 */
	protected boolean	FOfflineMode;
	/**
	 * Seconds of tolerance in FindMatchingOCSP, applied through SBUtils.AddSeconds; the default is
	 * 60.
	 */
	protected int	FRevocationMomentGracePeriod;
	protected boolean	FImplicitlyTrustSelfSignedCertificates;
	/**
	 * When set, a fetched OCSP response is rebuilt from the raw reply bytes instead of being
	 * copied from the client's parsed response.
	 */
	protected boolean	FPromoteLongOCSPResponses;
	/**
	 * Holds the certificates, CRLs and OCSP responses currently under validation. Nested
	 * validation of signers checks it so that a cycle returns early instead of recursing.
	 */
	protected ArrayList	FValidationStack;
	
	static
	{
		// fpc_init_typed_consts_helper has an empty body, so loading the class runs no further
		// setup here.
		fpc_init_typed_consts_helper();
	}
	
	protected final void DeleteStorages() 
	{
		// FreeAndNil receives its target inside a one-element array so it can replace the
		// reference. The field is then read back from the array, so whatever FreeAndNil leaves
		// there becomes the new field value. The same pattern recurs wherever this class frees an
		// object.
		Object[] Holder0 = new Object[1];
		Holder0[0] = FCheckedCertificates;
		SBUtils.FreeAndNil(Holder0);
		FCheckedCertificates = (TElMemoryCertStorage) Holder0[0];
		Object[] Holder1 = new Object[1];
		Holder1[0] = FChainCertificates;
		SBUtils.FreeAndNil(Holder1);
		FChainCertificates = (TElMemoryCertStorage) Holder1[0];
		Object[] Holder2 = new Object[1];
		Holder2[0] = FCachedCACertificates;
		SBUtils.FreeAndNil(Holder2);
		FCachedCACertificates = (TElMemoryCertStorage) Holder2[0];
		// Each list of caller storages is emptied by its Clear method before the list itself goes
		// to FreeAndNil. For the OCSP list this also drops the copies that AddKnownOCSPResponses
		// created.
		ClearTrustedCertificates();
		Object[] Holder3 = new Object[1];
		Holder3[0] = FTrustedCertificates;
		SBUtils.FreeAndNil(Holder3);
		FTrustedCertificates = (ArrayList) Holder3[0];
		ClearKnownCertificates();
		Object[] Holder4 = new Object[1];
		Holder4[0] = FKnownCertificates;
		SBUtils.FreeAndNil(Holder4);
		FKnownCertificates = (ArrayList) Holder4[0];
		ClearBlockedCertificates();
		Object[] Holder5 = new Object[1];
		Holder5[0] = FBlockedCertificates;
		SBUtils.FreeAndNil(Holder5);
		FBlockedCertificates = (ArrayList) Holder5[0];
		ClearKnownCRLs();
		Object[] Holder6 = new Object[1];
		Holder6[0] = FKnownCRLs;
		SBUtils.FreeAndNil(Holder6);
		FKnownCRLs = (ArrayList) Holder6[0];
		ClearKnownOCSPResponses();
		Object[] Holder7 = new Object[1];
		Holder7[0] = FKnownOCSPResponses;
		SBUtils.FreeAndNil(Holder7);
		FKnownOCSPResponses = (ArrayList) Holder7[0];
	}
	
	/**
	 * Releases the cache of CRL retrievers filled by GetCRLRetriever; Destroy calls it.
	 */
	protected final void DeleteCRLRetrievers() 
	{
		Object[] Holder = new Object[1];
		Holder[0] = FCRLRetrievers;
		SBUtils.FreeAndNil(Holder);
		FCRLRetrievers = (ArrayList) Holder[0];
	}
	
	/**
	 * Releases the cache of OCSP clients filled by GetOCSPClient; Destroy calls it.
	 */
	protected final void DeleteOCSPClients() 
	{
		Object[] Holder = new Object[1];
		Holder[0] = FOCSPClients;
		SBUtils.FreeAndNil(Holder);
		FOCSPClients = (ArrayList) Holder[0];
	}
	
	/**
	 * Releases the cache of certificate retrievers filled by GetCertificateRetriever.
	 */
	protected final void DeleteCertificateRetrievers() 
	{
		Object[] Holder = new Object[1];
		Holder[0] = FCertificateRetrievers;
		SBUtils.FreeAndNil(Holder);
		FCertificateRetrievers = (ArrayList) Holder[0];
	}
	
	/**
	 * The IndexOf test keeps duplicates out when the same certificate is met again, for example as
	 * the issuer of several links or during nested signer validation.
	 */
	protected final void AddUsedCertificate(TElX509Certificate Cert) 
	{
		if (FUsedCertificates.IndexOf(Cert) < 0)
		{
			FUsedCertificates.Add(Cert, false);
		}
	}
	
	protected final void AddUsedCRL(TElCertificateRevocationList Crl) 
	{
		if (FUsedCRLs.IndexOf(Crl) < 0)
		{
			FUsedCRLs.Add(Crl);
		}
	}
	
	/**
	 * Compares with EqualsTo rather than by identity, and it stores a copy made with Assign.
	 * PerformOCSPCheck frees its fetched response right after checking it, so the used list needs
	 * its own copy to stay usable.
	 */
	protected final void AddUsedOCSPResponse(TElOCSPResponse OcspResp) 
	{
		TElOCSPResponse Resp = null;
		boolean Found = false;
		{
			int stop1 = FUsedOCSPResponses.GetCount() - 1;
			int i = 0;
			if (stop1 >= i)
				do
				{
					if (((TElOCSPResponse) FUsedOCSPResponses.GetElementByIndex(i)).EqualsTo(OcspResp))
					{
						Found = true;
						return;
					}
				}
				while (!(stop1 <= i++));
		}
		if (!Found)
		{
			Resp = new TElOCSPResponse();
			Resp.Assign(OcspResp);
			FUsedOCSPResponses.Add(Resp);
		}
	}
	
	/**
	 * Called at the start of Validate, and of ValidateForSSL when InternalValidation is false, so
	 * the used lists describe only the latest run. Callers holding these storages see them
	 * emptied.
	 */
	protected final void ClearUsedValidationInfo() 
	{
		FUsedCertificates.Clear();
		FUsedCRLs.Clear();
		FUsedOCSPResponses.clear();
	}
	
	/**
	 * Returns null in offline mode without consulting anything. Otherwise it reuses the first
	 * cached retriever whose SupportsLocation accepts the name type and location, or else asks the
	 * shared manager and caches a non-null answer so the next similar location skips the manager.
	 */
	protected final TElCustomCertificateRetriever GetCertificateRetriever(TSBGeneralName NameType, String Location) 
	{
		TElCustomCertificateRetriever result = null;
		if (!FOfflineMode)
		{
			{
				int stop1 = FCertificateRetrievers.GetCount() - 1;
				int i = 0;
				if (stop1 >= i)
					do
					{
						if (((TElCustomCertificateRetriever) FCertificateRetrievers.GetElementByIndex(i)).SupportsLocation(NameType, Location))
						{
							result = (TElCustomCertificateRetriever) FCertificateRetrievers.GetElementByIndex(i);
							return result;
						}
					}
					while (!(stop1 <= i++));
			}
			result = FCertRetrieverManager.FindCertificateRetrieverByLocation(NameType, Location, this);
			if (result != null)
			{
				FCertificateRetrievers.Add(result);
			}
		}
		return result;
	}
	
	/**
	 * Follows the same lookup as GetCertificateRetriever, keyed on the location string alone:
	 * cached clients first, then the shared manager, and null in offline mode.
	 */
	protected final TElOCSPClient GetOCSPClient(String Location) 
	{
		TElOCSPClient result;
		result = null;
		if (!FOfflineMode)
		{
			{
				int stop1 = FOCSPClients.GetCount() - 1;
				int i = 0;
				if (stop1 >= i)
					do
					{
						if (((TElOCSPClient) FOCSPClients.GetElementByIndex(i)).SupportsLocation(Location))
						{
							result = (TElOCSPClient) FOCSPClients.GetElementByIndex(i);
							return result;
						}
					}
					while (!(stop1 <= i++));
			}
			result = FOCSPClientManager.FindOCSPClientByLocation(Location, this);
			if (result != null)
			{
				FOCSPClients.Add(result);
			}
		}
		return result;
	}
	
	/**
	 * Follows the same lookup as GetCertificateRetriever, using the retrievers' Supports test and
	 * the CRL manager.
	 */
	protected final TElCustomCRLRetriever GetCRLRetriever(TSBGeneralName NameType, String Location) 
	{
		TElCustomCRLRetriever result = null;
		if (!FOfflineMode)
		{
			{
				int stop1 = FCRLRetrievers.GetCount() - 1;
				int i = 0;
				if (stop1 >= i)
					do
					{
						if (((TElCustomCRLRetriever) FCRLRetrievers.GetElementByIndex(i)).Supports(NameType, Location))
						{
							result = (TElCustomCRLRetriever) FCRLRetrievers.GetElementByIndex(i);
							return result;
						}
					}
					while (!(stop1 <= i++));
			}
			result = FCRLManager.FindCRLRetriever(NameType, Location, this);
			if (result != null)
			{
				FCRLRetrievers.Add(result);
			}
		}
		return result;
	}
	
	/**
	 * Picks one CRL from the storage's candidates. The first candidate is taken without a date
	 * test. Each later one is returned at once if ThisUpdate <= ValidityMoment <= NextUpdate;
	 * otherwise it replaces the current pick only if its NextUpdate is later. Example, with the
	 * moment at day 5: A (1 to 3) is taken, B (2 to 4) replaces it for its later NextUpdate, and C
	 * (4 to 8) covers day 5 and is returned. If nothing covers the moment, the latest NextUpdate
	 * wins; with no candidates the result is null.
	 */
	protected final TElCertificateRevocationList FindMatchingCRL(TElX509Certificate Certificate, TElDistributionPoint DistributionPoint, TElCustomCRLStorage Storage, Date ValidityMoment) 
	{
		TElCertificateRevocationList ACRL = null;
		TElCertificateRevocationList result = null;
		ArrayList TempStorage = new ArrayList();
		try
		{
			result = null;
			// FindMatchingCRLs fills the temporary list with candidates for this certificate and
			// distribution point, and their order decides which candidate is taken first.
			Storage.FindMatchingCRLs(Certificate, DistributionPoint, TempStorage);
			{
				int stop1 = TempStorage.GetCount() - 1;
				int i = 0;
				if (stop1 >= i)
					do
					{
						ACRL = (TElCertificateRevocationList) TempStorage.GetElementByIndex(i);
						if (result != null)
						{
							if (ACRL.TElCertificateRevocationList$ThisUpdate$public$getter$351().compareTo(ValidityMoment) <= 0 && ACRL.TElCertificateRevocationList$NextUpdate$public$getter$355().compareTo(ValidityMoment) >= 0)
							{
								result = ACRL;
								return result;
							}
							else if (result.TElCertificateRevocationList$NextUpdate$public$getter$355().compareTo(ACRL.TElCertificateRevocationList$NextUpdate$public$getter$355()) < 0)
							{
								result = ACRL;
							}
						}
						else
						{
							result = ACRL;
						}
					}
					while (!(stop1 <= i++));
			}
			return result;
		}
		finally
		{
			// The temporary list is released in finally, so it is freed on both the early return
			// and the normal return.
			Object[] Holder = new Object[1];
			Holder[0] = TempStorage;
			SBUtils.FreeAndNil(Holder);
			TempStorage = (ArrayList) Holder[0];
		}
	}
	
	/**
	 * Trust needs an exact Equals match, not just a matching subject name. The trusted storages
	 * are tried first, then certificates validated earlier in FCheckedCertificates, then the
	 * system trust store when it is in use and not ignored.
	 */
	protected final boolean CheckIfTrusted(TElX509Certificate Certificate) 
	{
		boolean result = false;
		int SearchResult = FTrustedCertificates.GetCount();
		{
			int stop1 = SearchResult - 1;
			int i = 0;
			if (stop1 >= i)
				do
				{
					SearchResult = FindCertificateInStorage(Certificate, (TElCustomCertStorage) FTrustedCertificates.GetElementByIndex(i));
					if (SearchResult > -1)
					{
						result = true;
						return result;
					}
				}
				while (!(stop1 <= i++));
		}
		// A certificate that passed an earlier validation counts as trusted here, which is how
		// FCheckedCertificates shortens repeat validations.
		SearchResult = FindCertificateInStorage(Certificate, FCheckedCertificates);
		if (SearchResult > -1)
		{
			result = true;
		}
		else
		{
			if (FUseSystemStorages && !FIgnoreSystemTrust)
			{
				SearchResult = FindCertificateInStorage(Certificate, FWinStorageTrust);
				if (SearchResult > -1)
				{
					result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * Compares OLE automation date values. A moment that converts to 0 is treated as empty and
	 * replaced by the current UTC time. The method only adds bits and sets cvInvalid and never
	 * resets Validity, so failures recorded earlier survive. A start after the moment adds 0x4, an
	 * end before it adds 0x8, and a certificate can get both.
	 */
	protected final void CheckValidityPeriod(TElX509Certificate Certificate, Date ValidityMoment, TSBCertificateValidity[] Validity, int[] Reason) 
	{
		double vm = 0.0;
		vm = SBUtils.DateTimeToOADate(ValidityMoment);
		if (0 == vm)
		{
			vm = SBUtils.DateTimeToOADate(SBUtils.UTCNow());
		}
		if (SBUtils.DateTimeToOADate(Certificate.GetValidFrom()) > vm)
		{
			Reason[0] |= 0x00000004;
			Validity[0] = TSBCertificateValidity.cvInvalid;
		}
		if (SBUtils.DateTimeToOADate(Certificate.GetValidTo()) < vm)
		{
			Reason[0] |= 0x00000008;
			Validity[0] = TSBCertificateValidity.cvInvalid;
		}
	}
	
	/**
	 * Finds the certificate that signed a CRL by the signer's subject name, narrowed by key
	 * identifier when one is given. The search order and trust flags match FindCA, except that
	 * this method does not consult the cached CAs and never downloads anything. A null result
	 * means no storage held a match.
	 */
	protected final TElX509Certificate FindSignerCertificate(TElCustomCertStorage AdditionalCertificates, TElRelativeDistinguishedName Signer, byte[] SignerKeyIdentifier, boolean[] Trusted) 
	{
		TElX509Certificate result = null;
		int SearchResult = 0;
		Trusted[0] = false;
		TElCertificateLookup Lookup = new TElCertificateLookup(null);
		try
		{
			// Criteria 2 with Options 1 is the name-only lookup; the extra bits are added only
			// alongside a key identifier.
			Lookup.TElCertificateLookup$SubjectRDN$public$getter$34().Assign(Signer);
			Lookup.SetCriteria(2);
			Lookup.TElCertificateLookup$Options$public$setter$28((short) 1);
			// A null or empty identifier leaves the lookup on the subject name alone.
			if ((SignerKeyIdentifier != null ? SignerKeyIdentifier.length : 0) > 0)
			{
				Lookup.TElCertificateLookup$SubjectKeyIdentifier$public$setter$66(SignerKeyIdentifier);
				Lookup.SetCriteria(Lookup.TElCertificateLookup$Criteria$public$getter$24() | 0x00000080);
				Lookup.TElCertificateLookup$Options$public$setter$28((short) (Lookup.TElCertificateLookup$Options$public$getter$27() | 2));
			}
			// Hits in the caller's additional storage are returned with Trusted left false.
			if (AdditionalCertificates != null)
			{
				SearchResult = AdditionalCertificates.FindFirst(Lookup);
				if (SearchResult != -1)
				{
					result = AdditionalCertificates.GetCertificates(SearchResult);
					return result;
				}
			}
			SearchResult = FCheckedCertificates.FindFirst(Lookup);
			if (SearchResult != -1)
			{
				result = FCheckedCertificates.GetCertificates(SearchResult);
				Trusted[0] = true;
				return result;
			}
			SearchResult = FChainCertificates.FindFirst(Lookup);
			if (SearchResult != -1)
			{
				result = FChainCertificates.GetCertificates(SearchResult);
				Trusted[0] = true;
				return result;
			}
			{
				int stop1 = FTrustedCertificates.GetCount() - 1;
				int i = 0;
				if (stop1 >= i)
					do
					{
						SearchResult = ((TElCustomCertStorage) FTrustedCertificates.GetElementByIndex(i)).FindFirst(Lookup);
						if (SearchResult != -1)
						{
							result = ((TElCustomCertStorage) FTrustedCertificates.GetElementByIndex(i)).GetCertificates(SearchResult);
							Trusted[0] = true;
							return result;
						}
					}
					while (!(stop1 <= i++));
			}
			// Hits in the system trust store are trusted unless IgnoreSystemTrust is set; hits in
			// the system CA store and in the known storages are never trusted.
			if (FUseSystemStorages)
			{
				SearchResult = FWinStorageTrust.FindFirst(Lookup);
				if (SearchResult != -1)
				{
					result = FWinStorageTrust.GetCertificates(SearchResult);
					Trusted[0] = !FIgnoreSystemTrust;
					return result;
				}
				SearchResult = FWinStorageCA.FindFirst(Lookup);
				if (SearchResult != -1)
				{
					result = FWinStorageCA.GetCertificates(SearchResult);
					return result;
				}
			}
			{
				int stop2 = FKnownCertificates.GetCount() - 1;
				int j = 0;
				if (stop2 >= j)
					do
					{
						SearchResult = ((TElCustomCertStorage) FKnownCertificates.GetElementByIndex(j)).FindFirst(Lookup);
						if (SearchResult != -1)
						{
							result = ((TElCustomCertStorage) FKnownCertificates.GetElementByIndex(j)).GetCertificates(SearchResult);
							return result;
						}
					}
					while (!(stop2 <= j++));
			}
			return result;
		}
		finally
		{
			Object[] Holder = new Object[1];
			Holder[0] = Lookup;
			SBUtils.FreeAndNil(Holder);
			Lookup = (TElCertificateLookup) Holder[0];
		}
	}
	
	/**
	 * Finds the issuer of Certificate. The search order is AdditionalCertificates, the checked
	 * cache, the chain certificates, the trusted storages, the known storages, cached CAs, the
	 * system trust and CA stores, then AIA retrieval. Trusted follows the same rules as in
	 * FindSignerCertificate, except that a chain certificate is trusted only when CheckIfTrusted
	 * accepts it. Cached and retrieved issuers are never trusted.
	 */
	protected final TElX509Certificate FindCA(TElCustomCertStorage AdditionalCertificates, TElX509Certificate Certificate, boolean[] Trusted) 
	{
		TElX509Certificate result = null;
		int SearchResult = 0;
		TElAccessDescription AccessDescription = null;
		TElRDNConverter RDNConverter = null;
		String CurrentLocation = "";
		TElCustomCertificateRetriever CurrentCertificateRetriever = null;
		// Trusted starts false, so every path that returns without setting it reports an untrusted
		// issuer, including a null result.
		Trusted[0] = false;
		if (AdditionalCertificates != null)
		{
			SearchResult = (AdditionalCertificates.GetIssuerCertificate(Certificate));
			if (SearchResult != -1)
			{
				result = AdditionalCertificates.GetCertificates(SearchResult);
				return result;
			}
		}
		SearchResult = (FCheckedCertificates.GetIssuerCertificate(Certificate));
		if (SearchResult != -1)
		{
			result = FCheckedCertificates.GetCertificates(SearchResult);
			Trusted[0] = true;
			return result;
		}
		// Chain certificates come from the leaf itself, so they get trust only through
		// CheckIfTrusted rather than by virtue of being found here.
		SearchResult = (FChainCertificates.GetIssuerCertificate(Certificate));
		if (SearchResult != -1)
		{
			result = FChainCertificates.GetCertificates(SearchResult);
			Trusted[0] = CheckIfTrusted(result);
			return result;
		}
		SearchResult = FTrustedCertificates.GetCount();
		{
			int stop1 = SearchResult - 1;
			int i = 0;
			if (stop1 >= i)
				do
				{
					SearchResult = (((TElCustomCertStorage) FTrustedCertificates.GetElementByIndex(i))).GetIssuerCertificate(Certificate);
					if (SearchResult != -1)
					{
						result = (((TElCustomCertStorage) FTrustedCertificates.GetElementByIndex(i))).GetCertificates(SearchResult);
						Trusted[0] = true;
						return result;
					}
				}
				while (!(stop1 <= i++));
		}
		SearchResult = FKnownCertificates.GetCount();
		{
			int stop2 = SearchResult - 1;
			int j = 0;
			if (stop2 >= j)
				do
				{
					SearchResult = (((TElCustomCertStorage) FKnownCertificates.GetElementByIndex(j))).GetIssuerCertificate(Certificate);
					if (SearchResult != -1)
					{
						result = (((TElCustomCertStorage) FKnownCertificates.GetElementByIndex(j))).GetCertificates(SearchResult);
						return result;
					}
				}
				while (!(stop2 <= j++));
		}
		// When the cached CAs already hold the issuer, the system stores and AIA retrieval are
		// skipped and the cached certificate is returned, untrusted, at the end of the method.
		SearchResult = (FCachedCACertificates.GetIssuerCertificate(Certificate));
		if (SearchResult == -1)
		{
			if (FUseSystemStorages)
			{
				SearchResult = FWinStorageTrust.GetIssuerCertificate(Certificate);
				if (SearchResult != -1)
				{
					result = FWinStorageTrust.GetCertificates(SearchResult);
					Trusted[0] = !FIgnoreSystemTrust;
					return result;
				}
				SearchResult = FWinStorageCA.GetIssuerCertificate(Certificate);
				if (SearchResult != -1)
				{
					result = FWinStorageCA.GetCertificates(SearchResult);
					return result;
				}
			}
			// AIA retrieval runs only when the AuthorityInformationAccess extension is marked
			// included (bit 0x2000) and lists at least one description.
			if (((Certificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$Included$public$getter$808()) & 0x00002000) != 0)
			{
				int AIACount = Certificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$AuthorityInformationAccess$public$getter$762().GetCount();
				if (AIACount > 0)
				{
					{
						int stop3 = AIACount - 1;
						int k = 0;
						if (stop3 >= k)
							do
							{
								AccessDescription = Certificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$AuthorityInformationAccess$public$getter$762().GetAccessDescriptions(k);
								// Only CA-issuer access descriptions are followed; the other
								// access methods in the list are passed over.
								if (SBUtils.CompareContent(AccessDescription.TElAccessDescription$AccessMethod$public$getter$664(), TBufferTypeConst.assign(SBConstants.SB_OID_ACCESS_METHOD_CAISSUER)))
								{
									if (AccessDescription.TElAccessDescription$AccessLocation$public$getter$668() != null)
									{
										// 2: directory name, 4: URI
										switch (AccessDescription.TElAccessDescription$AccessLocation$public$getter$668().TElGeneralName$NameType$public$getter$114().fpcOrdinal())
										{
											case 2:
											{
												RDNConverter = new TElRDNConverter();
												try
												{
													RDNConverter.SetSeparator(",");
													RDNConverter.SetInsertSeparatorPrefix(false);
													CurrentLocation = RDNConverter.SaveToDNString(AccessDescription.TElAccessDescription$AccessLocation$public$getter$668().GetDirectoryName());
												}
												finally
												{
													Object[] Holder = new Object[1];
													Holder[0] = RDNConverter;
													SBUtils.FreeAndNil(Holder);
													RDNConverter = (TElRDNConverter) Holder[0];
												}
												break;
											}
											case 4:
											{
												CurrentLocation = AccessDescription.TElAccessDescription$AccessLocation$public$getter$668().GetUniformResourceIdentifier();
												break;
											}
											default:
											{
												CurrentLocation = "";
												break;
											}
										}
									}
									else
									{
										CurrentLocation = "";
									}
									// A location that came out empty, from a missing
									// AccessLocation or an unsupported name type, is skipped
									// without calling any retriever or event.
									if ((CurrentLocation == null ? 0 : CurrentLocation.length()) != 0)
									{
										CurrentCertificateRetriever = GetCertificateRetriever(AccessDescription.TElAccessDescription$AccessLocation$public$getter$668().TElGeneralName$NameType$public$getter$114(), CurrentLocation);
										// The event handler may replace the retriever, or return
										// null to skip this location.
										TElCustomCertificateRetriever[] RetrieverRef = new TElCustomCertificateRetriever[] { CurrentCertificateRetriever };
										TriggerBeforeCertificateRetrieverUse(Certificate, AccessDescription.TElAccessDescription$AccessLocation$public$getter$668().TElGeneralName$NameType$public$getter$114(), CurrentLocation, RetrieverRef);
										CurrentCertificateRetriever = RetrieverRef[0];
										if (CurrentCertificateRetriever != null)
										{
											// Any exception from retrieval is swallowed, so a
											// failing location leaves the result null and the loop
											// moves on to the next access description.
											try
											{
												result = CurrentCertificateRetriever.RetrieveCertificate(Certificate, AccessDescription.TElAccessDescription$AccessLocation$public$getter$668().TElGeneralName$NameType$public$getter$114(), CurrentLocation);
												FCachedCACertificates.Add(result, false);
											}
											catch (Throwable e)
											{
											}
										}
										// Only a non-null result ends the search and fires the
										// retrieved event; otherwise the next CA-issuer entry is
										// tried.
										if (result != null)
										{
											TriggerCACertificateRetrieved(Certificate, AccessDescription.TElAccessDescription$AccessLocation$public$getter$668().TElGeneralName$NameType$public$getter$114(), CurrentLocation, result);
											return result;
										}
									}
								}
							}
							while (!(stop3 <= k++));
					}
				}
			}
		}
		else
		{
			result = FCachedCACertificates.GetCertificates(SearchResult);
		}
		return result;
	}
	
	/**
	 * Does a linear scan using TElX509Certificate.Equals and returns the first matching index, or
	 * -1 when nothing matches or the storage is empty.
	 */
	protected final int FindCertificateInStorage(TElX509Certificate Certificate, TElCustomCertStorage Storage) 
	{
		int result = 0;
		result = -1;
		{
			int stop1 = Storage.GetCount() - 1;
			int i = 0;
			if (stop1 >= i)
				do
				{
					if (Certificate.Equals(Storage.GetCertificates(i)))
					{
						result = i;
						return result;
					}
				}
				while (!(stop1 <= i++));
		}
		return result;
	}
	
	/**
	 * Checks every caller-registered blocked storage for an exact match, then the system blocked
	 * store if InitializeWinStorages has created it.
	 */
	protected final boolean CertificateIsBlocked(TElX509Certificate Certificate) 
	{
		boolean result = false;
		{
			int stop1 = FBlockedCertificates.GetCount() - 1;
			int i = 0;
			if (stop1 >= i)
				do
				{
					if (FindCertificateInStorage(Certificate, (TElCustomCertStorage) FBlockedCertificates.GetElementByIndex(i)) != -1)
					{
						result = true;
						return result;
					}
				}
				while (!(stop1 <= i++));
		}
		if (FWinStorageBlocked != null)
		{
			if (FindCertificateInStorage(Certificate, FWinStorageBlocked) != -1)
			{
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Found reports whether the response has an entry for this certificate and issuer pair, and
	 * nothing else is checked when it does not. A response that fails ValidateOCSP gets error
	 * 2001, cvInvalid and bit 0x100. Status 0 passes; status 1 fails only when ValidityMoment is
	 * empty or RevocationTime is not after it; any other status fails with error 2005 and bit 0x2.
	 * Example: status 1 revoked at day 10 passes for a moment at day 8 and fails for a moment at
	 * day 12.
	 */
	protected final void CheckOCSPResponse(TElOCSPResponse Response, TElCustomCertStorage AdditionalCertificates, TElX509Certificate Certificate, TElX509Certificate CACertificate, Date ValidityMoment, boolean[] Found, TSBCertificateValidity[] Validity, int[] Reason) 
	{
		TElOCSPSingleResponse SingleResponse = null;
		int index = Response.FindResponse(Certificate, CACertificate);
		if (index == -1)
		{
			Found[0] = false;
		}
		else
		{
			Found[0] = true;
		}
		if (Found[0])
		{
			// The response is recorded as used before it is validated, so it is reported even when
			// it then fails.
			AddUsedOCSPResponse(Response);
			if (!ValidateOCSP(AdditionalCertificates, Certificate, CACertificate, Response, ValidityMoment, Reason))
			{
				TriggerOCSPError(Certificate, "", null, 2001);
				Validity[0] = TSBCertificateValidity.cvInvalid;
				Reason[0] |= 0x00000100;
			}
			SingleResponse = Response.GetResponse(index);
			if ((SingleResponse.TElOCSPSingleResponse$CertStatus$public$getter$36() != 0) && ((SingleResponse.TElOCSPSingleResponse$CertStatus$public$getter$36() != 1) || (SBUtils.IsEmptyDateTime(ValidityMoment)) || (SingleResponse.TElOCSPSingleResponse$RevocationTime$public$getter$45().compareTo(ValidityMoment) <= 0)))
			{
				TriggerOCSPError(Certificate, "", null, 2005);
				Validity[0] = TSBCertificateValidity.cvInvalid;
				Reason[0] |= 0x00000002;
			}
		}
	}
	
	/**
	 * A matching known response is used directly. Otherwise each OCSP entry in the certificate's
	 * AIA is queried in turn until one gives a usable answer. Failures raise the OCSP error event,
	 * and the method sets cvInvalid for a revoked or unverifiable answer, or, when no entry
	 * answered, only if the OCSP check is mandatory. OcspExistsForCert tells InternalValidate
	 * whether OCSP data applied at all.
	 */
	protected final void PerformOCSPCheck(TElCustomCertStorage AdditionalCertificates, TElX509Certificate Certificate, TElX509Certificate CACertificate, Date ValidityMoment, TSBCertificateValidity[] Validity, int[] Reason, boolean[] OcspExistsForCert) 
	{
		String OCSPLocation = "";
		byte[] Reply = new byte[0];
		OcspExistsForCert[0] = false;
		TElOCSPClient CurrentOCSPClient = null;
		boolean Found = false;
		boolean OCSPGot = false;
		Reply = SBUtils.EmptyArray();
		short ServerResult = 0;
		TElMemoryCertStorage CAStg = null;
		TElMemoryCertStorage Stg = null;
		// Only caller-supplied responses are searched here; fetched responses are not kept for
		// reuse.
		TElOCSPResponse Response = FindMatchingOCSP(Certificate, CACertificate, FKnownOCSPResponses, ValidityMoment);
		if (Response == null)
		{
			// A certificate without AIA data, or with an empty AIA list, gets no OCSP check at
			// all, and OcspExistsForCert stays false.
			if ((Certificate.TElX509Certificate$Extensions$public$getter$414() != null) && (Certificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$AuthorityInformationAccess$public$getter$762() != null) && ((Certificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$Included$public$getter$808()) & 0x00002000) != 0 && (Certificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$AuthorityInformationAccess$public$getter$762().GetCount() > 0))
			{
				// Starting OCSPGot as true means that AIA lists with no OCSP entry do not trigger
				// the failure report after the loop; the first OCSP entry sets it back to false.
				OCSPGot = true;
				{
					int stop1 = Certificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$AuthorityInformationAccess$public$getter$762().GetCount() - 1;
					int i = 0;
					if (stop1 >= i)
						do
						{
							TElAccessDescription AccessDescription = Certificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$AuthorityInformationAccess$public$getter$762().GetAccessDescriptions(i);
							if (SBUtils.CompareContent(AccessDescription.TElAccessDescription$AccessMethod$public$getter$664(), TBufferTypeConst.assign(SBConstants.SB_OID_ACCESS_METHOD_OCSP)))
							{
								OcspExistsForCert[0] = true;
								OCSPGot = false;
								OCSPLocation = AccessDescription.TElAccessDescription$AccessLocation$public$getter$668().GetUniformResourceIdentifier();
								CurrentOCSPClient = GetOCSPClient(OCSPLocation);
								// The event handler may replace the client or return null. A null
								// client raises error 2002 and the loop tries the next entry.
								TElOCSPClient[] ClientRef = new TElOCSPClient[] { CurrentOCSPClient };
								TriggerBeforeOCSPClientUse(Certificate, CACertificate, OCSPLocation, ClientRef);
								CurrentOCSPClient = ClientRef[0];
								if (CurrentOCSPClient == null)
								{
									TriggerOCSPError(Certificate, OCSPLocation, CurrentOCSPClient, 2002);
								}
								else
								{
									CurrentOCSPClient.TElOCSPClient$URL$public$setter$187(OCSPLocation);
									Stg = new TElMemoryCertStorage();
									try
									{
										CAStg = new TElMemoryCertStorage();
										try
										{
											// The client is given one-certificate storages holding
											// just the certificate and its issuer, so the request
											// covers this link only.
											Stg.Add(Certificate, false);
											CAStg.Add(CACertificate, false);
											CurrentOCSPClient.SetCertStorage(Stg);
											CurrentOCSPClient.SetIssuerCertStorage(CAStg);
											int RequestResult;
											try
											{
												TElOCSPServerResultWithReply ServerReply  = new TElOCSPServerResultWithReply();
												try
												{
													RequestResult = CurrentOCSPClient.PerformRequest(ServerReply);
													// The result and reply bytes are copied out before
													// the finally block frees ServerReply.
													ServerResult = ServerReply.Result;
													Reply = ServerReply.Reply;
												}
												finally
												{
													Object[] Holder = new Object[1];
													Holder[0] = ServerReply;
													SBUtils.FreeAndNil(Holder);
													ServerReply = (TElOCSPServerResultWithReply) Holder[0];
												}
											}
											catch (Throwable e)
											{
												// any non-zero value marks the request as failed
												RequestResult = 79878;
											}
											// A transport failure or a non-zero server status
											// raises error 2003 and leaves OCSPGot false, so the
											// next OCSP entry is tried.
											if (RequestResult != 0 || ServerResult != 0)
											{
												TriggerOCSPError(Certificate, OCSPLocation, CurrentOCSPClient, 2003);
											}
											else
											{
												Response = new TElOCSPResponse();
												try
												{
													if (!FPromoteLongOCSPResponses)
													{
														Response.Assign(CurrentOCSPClient.TElOCSPClient$Response$public$getter$161());
													}
													else
													{
														Response.Load(Reply, 0, (Reply != null ? Reply.length : 0));
													}
													boolean[] FoundRef = new boolean[] { Found };
													CheckOCSPResponse(Response, AdditionalCertificates, Certificate, CACertificate, ValidityMoment, FoundRef, Validity, Reason);
													Found = FoundRef[0];
													// The server answered, but the response has no entry
													// for this certificate, which counts as a failed
													// check.
													if (!Found)
													{
														TriggerOCSPError(Certificate, OCSPLocation, CurrentOCSPClient, 2004);
														Validity[0] = TSBCertificateValidity.cvInvalid;
														Reason[0] |= 0x00000100;
													}
													TriggerAfterOCSPResponseUse(Certificate, CACertificate, Response);
													// Both the break and the return leave through the
													// nested finally blocks, which free the response and
													// both one-certificate storages. The break keeps the
													// verdict; the return keeps an invalid verdict
													// without trying further responders.
													if (Validity[0] != TSBCertificateValidity.cvInvalid)
													{
														OCSPGot = true;
														break;
													}
													else
													{
														return;
													}
												}
												finally
												{
													Response.Free();
												}
											}
										}
										finally
										{
											CAStg.Free();
										}
									}
									finally
									{
										Stg.Free();
									}
								}
							}
						}
						while (!(stop1 <= i++));
				}
				// No responder gave a usable answer. Bit 0x100 is recorded whatever the setting,
				// but the link becomes cvInvalid only when the OCSP check is mandatory.
				if (!OCSPGot)
				{
					TriggerOCSPError(Certificate, OCSPLocation, CurrentOCSPClient, 2004);
					Reason[0] |= 0x00000100;
					if (GetMandatoryOCSPCheck())
					{
						Validity[0] = TSBCertificateValidity.cvInvalid;
					}
				}
			}
		}
		else
		{
			// FindMatchingOCSP only returns a response that has an entry for this pair, so Found
			// comes back true and the not-found branch is not needed. The known response is not
			// freed here.
			boolean[] FoundRef = new boolean[] { Found };
			CheckOCSPResponse(Response, AdditionalCertificates, Certificate, CACertificate, ValidityMoment, FoundRef, Validity, Reason);
			Found = FoundRef[0];
			TriggerAfterOCSPResponseUse(Certificate, CACertificate, Response);
			OcspExistsForCert[0] = true;
		}
	}
	
	/**
	 * CrlExistsForCert is true when the certificate carries an included CRL distribution points
	 * extension (bit 0x1000), whether or not a CRL is obtained. Every retrieved CRL is recorded
	 * and checked in order. A CRL that fails validation adds 0x80 and stops the check only when
	 * the CRL check is mandatory. A revocation entry dated at or before the moment, or any entry
	 * when the moment is empty, gives error 1005, cvInvalid and bit 0x2.
	 */
	protected final void PerformCRLCheck(TElCustomCertStorage AdditionalCertificates, TElX509Certificate Certificate, TElX509Certificate CACertificate, Date ValidityMoment, TSBCertificateValidity[] Validity, int[] Reason, boolean[] CrlExistsForCert) 
	{
		String CRLFrom = "";
		TElCertificateRevocationList SearchResult = null;
		CrlExistsForCert[0] = !(Certificate.TElX509Certificate$Extensions$public$getter$414() == null || Certificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$CRLDistributionPoints$public$getter$759() == null || !(((Certificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$Included$public$getter$808()) & 0x00001000) != 0));
		TElCustomCRLStorage TempStorage = new TElMemoryCRLStorage();
		try
		{
			try
			{
				CRLFrom = RetrieveCRLs(Certificate, CACertificate, TempStorage, ValidityMoment);
			}
			catch (java.lang.Exception e)
			{
				// RetrieveCRLs raises EElValidationFailedInternalError without declaring it
				if (!(e instanceof EElValidationFailedInternalError))
				{
					throw e;
				}
				// A mandatory retrieval failure marks the link invalid with bit 0x80, and no CRL
				// is checked.
				Validity[0] = TSBCertificateValidity.cvInvalid;
				Reason[0] |= 0x00000080;
				return;
			}
			{
				int stop1 = TempStorage.GetCount() - 1;
				int i = 0;
				if (stop1 >= i)
					do
					{
						SearchResult = TempStorage.GetCRL(i);
						AddUsedCRL(SearchResult);
						// An unverifiable CRL is skipped, and its revocation entries are ignored
						// unless the mandatory setting ends the check here.
						if (!ValidateCRL(AdditionalCertificates, SearchResult, ValidityMoment, Reason))
						{
							TriggerCRLError(Certificate, CRLFrom, null, 1001);
							Reason[0] |= 0x00000080;
							if (GetMandatoryCRLCheck())
							{
								Validity[0] = TSBCertificateValidity.cvInvalid;
								return;
							}
						}
						else
						{
							try
							{
								int idx = SearchResult.IndexOf(Certificate);
								if (idx > -1)
								{
									TElRevocationItem RevocationItem = SearchResult.GetItems(idx);
									boolean revoked = true;
									// An entry whose included reason code says RemoveFromCRL, or
									// carries reason value 256, is not counted as a revocation.
									if ((RevocationItem.TElRevocationItem$Extensions$public$getter$293().TElCRLEntryExtensions$Included$public$getter$270() & 1) == 1)
									{
										if (RevocationItem.TElRevocationItem$Extensions$public$getter$293().TElCRLEntryExtensions$ReasonCode$public$getter$254().TElReasonCodeCRLExtension$RemoveFromCRL$public$getter$83() || RevocationItem.TElRevocationItem$Extensions$public$getter$293().TElCRLEntryExtensions$ReasonCode$public$getter$254().TElReasonCodeCRLExtension$Reason$public$getter$79() == 256)
										{
											revoked = false;
										}
									}
									if (revoked)
									{
										// Example: an entry revoked at day 10 does not affect a
										// validation at day 8, but it does at day 12.
										if ((SBUtils.IsEmptyDateTime(ValidityMoment)) || (RevocationItem.TElRevocationItem$RevocationDate$public$getter$289().compareTo(ValidityMoment) <= 0))
										{
											TriggerCRLError(Certificate, CRLFrom, null, 1005);
											Validity[0] = TSBCertificateValidity.cvInvalid;
											Reason[0] |= 0x00000002;
											return;
										}
									}
								}
							}
							finally
							{
								// The after-use event fires in finally for every CRL that passed
								// validation, including the one that caused the return on
								// revocation.
								TriggerAfterCRLUse(Certificate, CACertificate, SearchResult);
							}
						}
					}
					while (!(stop1 <= i++));
			}
		}
		finally
		{
			Object[] Holder = new Object[1];
			Holder[0] = TempStorage;
			SBUtils.FreeAndNil(Holder);
			TempStorage = (TElCustomCRLStorage) Holder[0];
		}
	}
	
	/**
	 * Called when a link ends with a non-ok overall result, so a previously cached success is no
	 * longer treated as trusted.
	 */
	protected final void RemoveCertificateFromChecked(TElX509Certificate Certificate) 
	{
		int i = FindCertificateInStorage(Certificate, FCheckedCertificates);
		if (i != -1)
		{
			FCheckedCertificates.Remove(i);
		}
	}
	
	/**
	 * The handler's return value replaces the retriever, including with null. An assigned handler
	 * therefore fully decides which retriever is used for the location.
	 */
	protected void TriggerBeforeCertificateRetrieverUse(TElX509Certificate Certificate, TSBGeneralName NameType, String Location, TElCustomCertificateRetriever[] Retriever) 
	{
		if (FOnBeforeCertificateRetrieverUse.method.code != null)
		{
			Retriever[0] = FOnBeforeCertificateRetrieverUse.invoke(this, Certificate,  NameType, Location);
		}
	}
	
	/**
	 * Same contract as the certificate retriever hook: the handler's return value, null included,
	 * becomes the CRL retriever.
	 */
	protected void TriggerBeforeCRLRetrieverUse(TElX509Certificate Certificate, TElX509Certificate CACertificate, TSBGeneralName NameType, String Location, TElCustomCRLRetriever[] Retriever) 
	{
		if (FOnBeforeCRLRetrieverUse.method.code != null)
		{
			Retriever[0] = FOnBeforeCRLRetrieverUse.invoke(this, Certificate,  CACertificate,  NameType, Location);
		}
	}
	
	/**
	 * The handler's return value, null included, becomes the OCSP client; null leads to error 2002
	 * in PerformOCSPCheck.
	 */
	protected void TriggerBeforeOCSPClientUse(TElX509Certificate Certificate, TElX509Certificate CACertificate, String OCSPLocation, TElOCSPClient[] Client) 
	{
		if (FOnBeforeOCSPClientUse.method.code != null)
		{
			Client[0] = FOnBeforeOCSPClientUse.invoke(this, Certificate,  CACertificate,  OCSPLocation);
		}
	}
	
	protected void TriggerBeforeValidation(TElX509Certificate Certificate) 
	{
		if (FOnBeforeCertificateValidation.method.code != null)
		{
			FOnBeforeCertificateValidation.invoke(this, Certificate);
		}
	}
	
	/**
	 * Copies the verdict, the reason mask and DoContinue into a params object and back after the
	 * handler runs, so the handler may change all three. Without a handler the three values stay
	 * as they are.
	 */
	protected void TriggerAfterValidation(TElX509Certificate Certificate, TElX509Certificate CACertificate, TSBCertificateValidity[] Validity, int[] Reason, boolean[] DoContinue) 
	{
		if (FOnAfterCertificateValidation.method.code != null)
		{
			TElAfterCertificateValidationEventParams Params = new TElAfterCertificateValidationEventParams();
			try
			{
				Params.Validity = Validity[0];
				Params.Reason = Reason[0];
				Params.DoContinue = DoContinue[0];
				FOnAfterCertificateValidation.invoke(this, Certificate,  CACertificate,  Params);
				Validity[0] = Params.Validity;
				Reason[0] = Params.Reason;
				DoContinue[0] = Params.DoContinue;
			}
			finally
			{
				Object[] Holder = new Object[1];
				Holder[0] = Params;
				SBUtils.FreeAndNil(Holder);
				Params = (TElAfterCertificateValidationEventParams) Holder[0];
			}
		}
	}
	
	/**
	 * The reference is set to null first, so without a handler the caller sees no CA.
	 */
	protected void TriggerCACertificateNeeded(TElX509Certificate Certificate, TElX509Certificate[] CACertificate) 
	{
		CACertificate[0] = null;
		if (FOnCACertificateNeeded.method.code != null)
		{
			CACertificate[0] = FOnCACertificateNeeded.invoke(this, Certificate);
		}
	}
	
	/**
	 * Unlike TriggerCACertificateNeeded, the reference is not reset, so without a handler it keeps
	 * the storage the caller passed in.
	 */
	protected void TriggerCRLNeeded(TElX509Certificate Certificate, TElX509Certificate CACertificate, TElCustomCRLStorage[] CRLs) 
	{
		if (FOnCRLNeeded.method.code != null)
		{
			CRLs[0] = FOnCRLNeeded.invoke(this, Certificate,  CACertificate);
		}
	}
	
	protected void TriggerCACertificateRetrieved(TElX509Certificate Certificate, TSBGeneralName NameType, String Location, TElX509Certificate CACertificate) 
	{
		if (FOnCACertificateRetrieved.method.code != null)
		{
			FOnCACertificateRetrieved.invoke(this, Certificate,  NameType, Location,  CACertificate);
		}
	}
	
	protected void TriggerCRLRetrieved(TElX509Certificate Certificate, TElX509Certificate CACertificate, TSBGeneralName NameType, String Location, TElCertificateRevocationList CRL) 
	{
		if (FOnCRLRetrieved.method.code != null)
		{
			FOnCRLRetrieved.invoke(this, Certificate,  CACertificate,  NameType, Location,  CRL);
		}
	}
	
	protected void TriggerAfterCRLUse(TElX509Certificate Certificate, TElX509Certificate CACertificate, TElCertificateRevocationList CRL) 
	{
		if (FOnAfterCRLUse.method.code != null)
		{
			FOnAfterCRLUse.invoke(this, Certificate,  CACertificate,  CRL);
		}
	}
	
	protected void TriggerAfterOCSPResponseUse(TElX509Certificate Certificate, TElX509Certificate CACertificate, TElOCSPResponse Response) 
	{
		if (FOnAfterOCSPResponseUse.method.code != null)
		{
			FOnAfterOCSPResponseUse.invoke(this, Certificate,  CACertificate,  Response);
		}
	}
	
	protected void TriggerCRLError(TElX509Certificate Certificate, String Location, TElCustomCRLRetriever Retriever, int ErrorCode) 
	{
		if (FOnCRLError.method.code != null)
		{
			FOnCRLError.invoke(this, Certificate,  Location, Retriever,  ErrorCode);
		}
	}
	
	protected void TriggerOCSPError(TElX509Certificate Certificate, String Location, TElOCSPClient Client, int ErrorCode) 
	{
		if (FOnOCSPError.method.code != null)
		{
			FOnOCSPError.invoke(this, Certificate,  Location, Client,  ErrorCode);
		}
	}
	
	/**
	 * Returns the first response that has a signer certificate, an entry for this pair, an
	 * acceptable signer and acceptable timing, or null. The signer is acceptable if it equals the
	 * CA, or if it is a dedicated signer whose issuer name matches the CA's subject (or
	 * IgnoreBadOCSPChains is set) and whose included extended key usage lists OCSP signing as its
	 * only usage.
	 */
	protected final TElOCSPResponse FindMatchingOCSP(TElX509Certificate Certificate, TElX509Certificate CACertificate, ArrayList OCSPResponses, Date ValidityMoment) 
	{
		TElOCSPResponse result = null;
		TElOCSPResponse Response = null;
		TElOCSPSingleResponse SingleResp = null;
		TElX509Certificate SignerCert = null;
		Date NextUpdate = null;
		Date ThisUpdate = null;
		int idx = 0;
		{
			int stop1 = OCSPResponses.GetCount() - 1;
			int i = 0;
			if (stop1 >= i)
				do
				{
					Response = (TElOCSPResponse) OCSPResponses.GetElementByIndex(i);
					SignerCert = Response.GetSignerCertificate();
					if (SignerCert == null)
					{
						continue;
					}
					idx = Response.FindResponse(Certificate, CACertificate);
					if (idx == -1)
						SingleResp = (TElOCSPSingleResponse) null;
					else
						SingleResp = Response.GetResponse(idx);
					if (SingleResp == null)
					{
						continue;
					}
					NextUpdate = SingleResp.TElOCSPSingleResponse$NextUpdate$public$getter$42();
					ThisUpdate = SingleResp.TElOCSPSingleResponse$ThisUpdate$public$getter$39();
					if ((!(CACertificate.Equals(SignerCert) || ((SBRDN.CompareRDN(SignerCert.TElX509Certificate$IssuerRDN$public$getter$408(), CACertificate.TElX509Certificate$SubjectRDN$public$getter$411()) || FIgnoreBadOCSPChains) && (((SignerCert.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$Included$public$getter$808()) & 0x00000800) != 0) && SignerCert.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$ExtendedKeyUsage$public$getter$756().GetOCSPSigning() && (SignerCert.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$ExtendedKeyUsage$public$getter$756().GetTotalUsageCount() == 1)))))
					{
						continue;
					}
					// Timing passes if any of three clauses holds. ThisUpdate falls after the
					// moment minus the grace period. Or there is a non-zero NextUpdate and the
					// moment lies in [ThisUpdate, NextUpdate]. Or NextUpdate is zero and the
					// moment lies in [ThisUpdate, ThisUpdate + grace). Example, grace 60, moment
					// t=1000 s: ThisUpdate t=950 passes the first clause, since 950 > 940.
					// ThisUpdate t=900 with NextUpdate t=1200 passes the second clause.
					if ((ThisUpdate.compareTo(SBUtils.AddSeconds(ValidityMoment, -FRevocationMomentGracePeriod)) > 0) ||
						((NextUpdate.compareTo(SBUtils.DateTimeFromOADate(0.0)) != 0) && 
						(ValidityMoment.compareTo(ThisUpdate) >= 0) && (ValidityMoment.compareTo(NextUpdate) <= 0)) ||
						((NextUpdate.compareTo(SBUtils.DateTimeFromOADate(0.0)) == 0) && 
						(ValidityMoment.compareTo(ThisUpdate) >= 0) && (ValidityMoment.compareTo(SBUtils.AddSeconds(ThisUpdate, FRevocationMomentGracePeriod)) < 0)))
					{
						result = Response;
						return result;
					}
				}
				while (!(stop1 <= i++));
		}
		return result;
	}
	
	/**
	 * Fills Storage with at most one CRL per distribution point and returns the location of the
	 * last successful download, or "" when none was downloaded. Mandatory mode raises an exception
	 * for a point that yields nothing. If Storage is still empty at the end, the CRL-needed event
	 * may supply CRLs.
	 */
	protected final String RetrieveCRLs(TElX509Certificate Certificate, TElX509Certificate CACertificate, TElCustomCRLStorage Storage, Date ValidityMoment) 
	{
		String result = "";
		String CurrentLocation = "";
		boolean PointGot = false;
		TElRDNConverter RDNConverter = null;
		TElCertificateRevocationList ACRL = null;
		TElGeneralNames CRLSource = null;
		result = "";
		TElCustomCRLStorage TempStorage = new TElMemoryCRLStorage();
		try
		{
			TElCustomCRLRetriever CurrentCRLRetriever = null;
			TElGeneralName GeneralName = null;
			if ((Certificate.TElX509Certificate$Extensions$public$getter$414() != null) && (Certificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$CRLDistributionPoints$public$getter$759() != null) && (((Certificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$Included$public$getter$808()) & 0x00001000) != 0))
			{
				int PointCount = Certificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$CRLDistributionPoints$public$getter$759().GetCount();
				{
					int stop1 = PointCount - 1;
					int i = 0;
					if (stop1 >= i)
						do
						{
							TElDistributionPoint DistributionPoint = Certificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$CRLDistributionPoints$public$getter$759().GetDistributionPoints(i);
							if (DistributionPoint != null)
							{
								// The CRL source is the point's Name when it has entries,
								// otherwise its CRLIssuer; a point with neither is skipped.
								if ((DistributionPoint.TElDistributionPoint$Name$public$getter$620() == null) || (DistributionPoint.TElDistributionPoint$Name$public$getter$620().GetCount() <= 0))
								{
									if ((DistributionPoint.TElDistributionPoint$CRLIssuer$public$getter$627() == null) || (DistributionPoint.TElDistributionPoint$CRLIssuer$public$getter$627().GetCount() <= 0))
									{
										CRLSource = null;
									}
									else
									{
										CRLSource = DistributionPoint.TElDistributionPoint$CRLIssuer$public$getter$627();
									}
								}
								else
								{
									CRLSource = DistributionPoint.TElDistributionPoint$Name$public$getter$620();
								}
								if (CRLSource != null)
								{
									PointGot = false;
									int j = 0;
									while (CRLSource.GetCount() > j)
									{
										GeneralName = CRLSource.GetNames(j);
										if (GeneralName == null)
										{
											continue;
										}
										// The shared cache is purged of expired CRLs, then
										// searched, and only on a miss are the known CRL storages
										// tried, stopping at the first one that yields a CRL.
										FCRLManager.PurgeExpiredCRLs();
										ACRL = FindMatchingCRL(Certificate, DistributionPoint, FCRLManager.TElCRLManager$CRLCache$public$getter$114(), ValidityMoment);
										if (ACRL == null)
										{
											{
												int stop3 = FKnownCRLs.GetCount() - 1;
												int k = 0;
												if (stop3 >= k)
													do
													{
														ACRL = FindMatchingCRL(Certificate, DistributionPoint, (TElCustomCRLStorage) FKnownCRLs.GetElementByIndex(k), ValidityMoment);
												}
												while (!(ACRL != null || stop3 <= k++));
											}
										}
										// A cached or known CRL is used only if its NextUpdate is
										// not before the moment; otherwise the code falls through
										// to a fresh download from this name.
										if ((ACRL != null) && (ACRL.TElCertificateRevocationList$NextUpdate$public$getter$355().compareTo(ValidityMoment) >= 0))
										{
											Storage.Add(ACRL);
											PointGot = true;
											break;
										}
										// 2: directory name, 4: URI
										switch (GeneralName.TElGeneralName$NameType$public$getter$114().fpcOrdinal())
										{
											case 2:
											{
												RDNConverter = new TElRDNConverter();
												try
												{
													RDNConverter.SetSeparator(",");
													RDNConverter.SetInsertSeparatorPrefix(false);
													CurrentLocation = RDNConverter.SaveToDNString(GeneralName.GetDirectoryName());
												}
												finally
												{
													Object[] Holder = new Object[1];
													Holder[0] = RDNConverter;
													SBUtils.FreeAndNil(Holder);
													RDNConverter = (TElRDNConverter) Holder[0];
												}
												break;
											}
											case 4:
											{
												CurrentLocation = GeneralName.GetUniformResourceIdentifier();
												break;
											}
											default:
											{
												CurrentLocation = "";
												break;
											}
										}
										if ((CurrentLocation == null ? 0 : CurrentLocation.length()) != 0)
										{
											// The location is remembered before the download and
											// cleared again if the download yields nothing, so the
											// result names only a successful source.
											result = CurrentLocation;
											CurrentCRLRetriever = GetCRLRetriever(GeneralName.TElGeneralName$NameType$public$getter$114(), CurrentLocation);
											TElCustomCRLRetriever[] RetrieverRef = new TElCustomCRLRetriever[] { CurrentCRLRetriever };
											TriggerBeforeCRLRetrieverUse(Certificate, CACertificate, GeneralName.TElGeneralName$NameType$public$getter$114(), CurrentLocation, RetrieverRef);
											CurrentCRLRetriever = RetrieverRef[0];
											if (CurrentCRLRetriever == null)
											{
												TriggerCRLError(Certificate, CurrentLocation, null, 1002);
											}
											else
											{
												try
												{
													ACRL = CurrentCRLRetriever.GetCRL(Certificate, CACertificate, GeneralName.TElGeneralName$NameType$public$getter$114(), CurrentLocation);
												}
												catch (Throwable e)
												{
													ACRL = null;
													TriggerCRLError(Certificate, CurrentLocation, CurrentCRLRetriever, 1003);
												}
											}
											if (ACRL != null)
											{
												TriggerCRLRetrieved(Certificate, CACertificate, GeneralName.TElGeneralName$NameType$public$getter$114(), CurrentLocation, ACRL);
												// A downloaded CRL goes into the shared manager
												// cache as well, so later validations find it
												// without a download.
												FCRLManager.TElCRLManager$CRLCache$public$getter$114().Add(ACRL);
												Storage.Add(ACRL);
												PointGot = true;
												break;
											}
											result = "";
										}
										j++;
									}
									// Without the mandatory setting, a point that yielded no CRL
									// is passed over silently.
									if (!PointGot)
									{
										if (GetMandatoryCRLCheck())
										{
											result = "";
											TriggerCRLError(Certificate, "", null, 1004);
											// rethrowUnchecked throws and never returns; writing
											// throw in front lets this statement end the branch.
											// PerformCRLCheck catches the exception and turns it
											// into bit 0x80.
											throw rethrowUnchecked(new EElValidationFailedInternalError("CRL Retrieval failed from " + (CurrentLocation == null ? "" : CurrentLocation)));
										}
									}
								}
							}
						}
						while (!(stop1 <= i++));
				}
			}
			if (Storage.GetCount() == 0)
			{
				// Whatever storage the handler leaves in the reference is the one freed in
				// finally, so a storage handed back by the handler is released by this method
				// after its CRLs are copied into Storage.
				TElCustomCRLStorage[] StorageRef = new TElCustomCRLStorage[] { TempStorage };
				TriggerCRLNeeded(Certificate, CACertificate, StorageRef);
				TempStorage = StorageRef[0];
				{
					int stop4 = (TempStorage != null ? TempStorage.GetCount() : 0) - 1;
					int m = 0;
					if (stop4 >= m)
						do
						{
							Storage.Add(TempStorage.GetCRL(m));
					}
					while (!(stop4 <= m++));
				}
			}
		}
		finally
		{
			Object[] Holder = new Object[1];
			Holder[0] = TempStorage;
			SBUtils.FreeAndNil(Holder);
			TempStorage = (TElCustomCRLStorage) Holder[0];
		}
		return result;
	}
	
	/**
	 * Returns true when the response's signature checks out against its signer and the signer is
	 * trusted or validates at ProducedAt. The signer is the CA itself or an embedded certificate
	 * issued under the CA's subject or issuer name. A dedicated signer also needs digital
	 * signature or non-repudiation key usage and OCSP signing extended usage when those extensions
	 * are included, unless IgnoreRevocationKeyUsage is set. A response already on the validation
	 * stack returns false at once.
	 */
	protected final boolean ValidateOCSP(TElCustomCertStorage AdditionalCertificates, TElX509Certificate Certificate, TElX509Certificate CACertificate, TElOCSPResponse Response, Date ValidityMoment, int[] Reason) 
	{
		boolean result = false;
		TElX509Certificate Signer = null;
		TSBCertificateValidity Validity = TSBCertificateValidity.cvInvalid;
		boolean DedicatedOCSPCert = false;
		if (FValidationStack.indexOf(Response) <= -1)
		{
			FValidationStack.Add(Response);
			try
			{
				if (!Response.IsSignerCertificate(CACertificate))
				{
					Signer = Response.GetSignerCertificate();
					if ((Signer != null) && !SBRDN.CompareRDN(Signer.TElX509Certificate$IssuerRDN$public$getter$408(), CACertificate.TElX509Certificate$SubjectRDN$public$getter$411()) && !SBRDN.CompareRDN(Signer.TElX509Certificate$IssuerRDN$public$getter$408(), CACertificate.TElX509Certificate$IssuerRDN$public$getter$408()))
					{
						// An embedded signer unrelated to the CA by name is dropped, which makes
						// the method return false.
						Signer = null;
					}
					DedicatedOCSPCert = true;
				}
				else
				{
					Signer = CACertificate;
					DedicatedOCSPCert = false;
				}
				if (Signer == null)
				{
					return result;
				}
				// Ordinal 0 from Validate is the only outcome accepted as a good signature.
				if (Response.Validate(Signer).fpcOrdinal() == 0)
				{
					if (!CheckIfTrusted(Signer))
					{
						// A signer already under validation is not revisited. Validity then stays
						// cvInvalid, so the method returns false instead of recursing.
						if (!CertificatePresentInStack(Signer))
						{
							TSBCertificateValidity[] ValidityRef = new TSBCertificateValidity[] { Validity };
							// Reason is the caller's own array, so the nested run for the signer
							// writes its reason value straight into it.
							InternalValidate(Signer, AdditionalCertificates, false, false, Response.TElOCSPResponse$ProducedAt$public$getter$91(), ValidityRef, Reason);
							Validity = ValidityRef[0];
						}
						result = (Validity == TSBCertificateValidity.cvOk);
						if (result && DedicatedOCSPCert)
						{
							if (((Signer.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$Included$public$getter$808()) & 0x00000004) != 0 && !(Signer.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$KeyUsage$public$getter$722().TElKeyUsageExtension$DigitalSignature$public$getter$226() || Signer.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$KeyUsage$public$getter$722().GetNonRepudiation()) && !FIgnoreRevocationKeyUsage)
							{
								Validity = TSBCertificateValidity.cvInvalid;
								Reason[0] |= 0x00000400;
								result = false;
							}
							if ((((Signer.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$Included$public$getter$808()) & 0x00000800) != 0) && !Signer.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$ExtendedKeyUsage$public$getter$756().GetOCSPSigning() && !FIgnoreRevocationKeyUsage)
							{
								Validity = TSBCertificateValidity.cvInvalid;
								Reason[0] |= 0x00000400;
								result = false;
							}
						}
					}
					else
					{
						result = true;
					}
				}
			}
			finally
			{
				FValidationStack.remove(Response);
			}
		}
		else
		{
			Validity = TSBCertificateValidity.cvStorageError;
		}
		return result;
	}
	
	/**
	 * Returns true when the CRL's signature verifies against the signer found by issuer name,
	 * narrowed by the authority key identifier if that CRL extension is included. An untrusted
	 * signer must also validate at the CRL's ThisUpdate and, when its key usage extension is
	 * included, allow CRL signing unless IgnoreRevocationKeyUsage is set. A CRL already on the
	 * validation stack returns false.
	 */
	protected final boolean ValidateCRL(TElCustomCertStorage AdditionalCertificates, TElCertificateRevocationList CRL, Date ValidityMoment, int[] Reason) 
	{
		boolean result = false;
		TElX509Certificate Signer = null;
		boolean Trusted = false;
		TSBCertificateValidity Validity = TSBCertificateValidity.cvInvalid;
		if (FValidationStack.indexOf(CRL) <= -1)
		{
			FValidationStack.Add(CRL);
			try
			{
				boolean[] TrustedRef = new boolean[] { Trusted };
				if ((CRL.TElCertificateRevocationList$Extensions$public$getter$374().TElCRLExtensions$Included$public$getter$231() & 1) != 1)
				{
					Signer = FindSignerCertificate(AdditionalCertificates, CRL.TElCertificateRevocationList$Issuer$public$getter$348(), SBUtils.EmptyBuffer(), TrustedRef);
				}
				else
				{
					Signer = FindSignerCertificate(AdditionalCertificates, CRL.TElCertificateRevocationList$Issuer$public$getter$348(), CRL.TElCertificateRevocationList$Extensions$public$getter$374().TElCRLExtensions$AuthorityKeyIdentifier$public$getter$212().TElAuthorityKeyIdentifierCRLExtension$KeyIdentifier$public$getter$11(), TrustedRef);
				}
				Trusted = TrustedRef[0];
				if (Signer == null)
				{
					return result;
				}
				// Validate returns 0 for a good signature; any other value leaves the result
				// false.
				if (CRL.Validate(Signer) == 0)
				{
					if (!Trusted)
					{
						if (!CertificatePresentInStack(Signer))
						{
							TSBCertificateValidity[] ValidityRef = new TSBCertificateValidity[] { Validity };
							InternalValidate(Signer, AdditionalCertificates, false, false, CRL.TElCertificateRevocationList$ThisUpdate$public$getter$351(), ValidityRef, Reason);
							Validity = ValidityRef[0];
						}
						result = (Validity == TSBCertificateValidity.cvOk);
						if (result && ((Signer.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$Included$public$getter$808()) & 0x00000004) != 0 && !Signer.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$KeyUsage$public$getter$722().GetCRLSign() && !FIgnoreRevocationKeyUsage)
						{
							Validity = TSBCertificateValidity.cvInvalid;
							Reason[0] |= 0x00000400;
							result = false;
						}
					}
					else
					{
						result = true;
					}
				}
			}
			finally
			{
				FValidationStack.remove(CRL);
			}
		}
		else
		{
			Validity = TSBCertificateValidity.cvStorageError;
		}
		return result;
	}
	
	/**
	 * Walks from Certificate to its issuers, one link per loop pass, until a self-signed
	 * certificate, a missing issuer, a stop request or an invalid link ends the walk. An invalid
	 * link ends it only when CompleteChainValidation is false. Each link is judged on its own in
	 * CAValidity and CAReason. The leaf's result becomes the output; a failing issuer turns the
	 * output into cvChainUnvalidated and adds its reason bits. A null certificate, or one already
	 * on the validation stack, yields cvStorageError.
	 */
	protected final void InternalValidate(TElX509Certificate Certificate, TElCustomCertStorage AdditionalCertificates, boolean CompleteChainValidation, boolean ResetCertificateCache, Date ValidityMoment, TSBCertificateValidity[] Validity, int[] Reason) 
	{
		TElX509Certificate CACertificate = null;
		TSBCertificateValidity CAValidity = TSBCertificateValidity.cvOk;
		int CAReason = 0;
		TElX509Certificate CurrentCertificate = null;
		boolean Trusted = false;
		boolean SkipCheck = false;
		boolean DoContinue = false;
		boolean CrlExists = false;
		boolean OcspExists = false;
		if (ResetCertificateCache)
		{
			// Clearing the cache also clears the trust that earlier validations gave to
			// certificates in FCheckedCertificates.
			FCheckedCertificates.Clear();
		}
		if (Certificate != null)
		{
			if (FValidationStack.indexOf(Certificate) <= -1)
			{
				FValidationStack.Add(Certificate);
				try
				{
					CurrentCertificate = Certificate;
					if (Certificate.TElX509Certificate$Chain$public$getter$437() != null)
					{
						// Certificates attached to the leaf are imported so FindCA and
						// FindSignerCertificate can find them there. FindSignerCertificate reports
						// them as trusted, FindCA only when CheckIfTrusted accepts them. Validate
						// clears this storage on every call.
						FChainCertificates.ImportFrom(Certificate.TElX509Certificate$Chain$public$getter$437(), false);
					}
					while (CurrentCertificate != null)
					{
						TriggerBeforeValidation(CurrentCertificate);
						AddUsedCertificate(CurrentCertificate);
						// The per-link verdict and reason start fresh on each pass; the overall
						// result is built from them after the after-validation event.
						CAValidity = TSBCertificateValidity.cvOk;
						CAReason = 0;
						SkipCheck = false;
						// A blocked certificate is marked with bit 0x800 and, unless invalid
						// certificates are still to be checked, skips the trust and period checks.
						if (CertificateIsBlocked(CurrentCertificate))
						{
							CAValidity = TSBCertificateValidity.cvInvalid;
							CAReason |= 0x00000800;
							if (!FValidateInvalidCertificates)
								SkipCheck = true;
						}
						if (!SkipCheck)
						{
							Trusted = CheckIfTrusted(CurrentCertificate);
						}
						// A trusted certificate whose period check passes skips its remaining
						// checks unless complete chain validation of trusted certificates is
						// forced. A trusted certificate with the period check turned off always
						// skips them.
						if (!SkipCheck && (!Trusted || GetCheckValidityPeriodForTrusted()))
						{
							TSBCertificateValidity[] CAValidityRef = new TSBCertificateValidity[] { CAValidity };
							int[] CAReasonRef = new int[] { CAReason };
							CheckValidityPeriod(CurrentCertificate, ValidityMoment, CAValidityRef, CAReasonRef);
							CAValidity = CAValidityRef[0];
							CAReason = CAReasonRef[0];
							if (Trusted && CAValidity == TSBCertificateValidity.cvOk && !FForceCompleteChainValidationForTrusted)
							{
								SkipCheck = true;
							}
						}
						else
						{
							SkipCheck = true;
						}
						if (CAValidity == TSBCertificateValidity.cvInvalid && !FValidateInvalidCertificates)
						{
							SkipCheck = true;
						}
						CACertificate = null;
						// An issuer is searched for only when the link is not self-signed, and for
						// a trusted link only when complete chain validation is forced. FindCA's
						// Trusted result then replaces this link's trust flag.
						if (!CurrentCertificate.GetCertificateSelfSigned() && (!Trusted || FForceCompleteChainValidationForTrusted))
						{
							boolean[] TrustedRef = new boolean[] { Trusted };
							CACertificate = FindCA(AdditionalCertificates, CurrentCertificate, TrustedRef);
							Trusted = TrustedRef[0];
							if (CACertificate == null)
							{
								TElX509Certificate[] CACertificateRef = new TElX509Certificate[] { CACertificate };
								TriggerCACertificateNeeded(CurrentCertificate, CACertificateRef);
								CACertificate = CACertificateRef[0];
								if (CACertificate != null)
								{
									// A CA supplied by the event is cached, so FindCA finds it
									// next time without asking again.
									FCachedCACertificates.Add(CACertificate, false);
								}
							}
						}
						if (!SkipCheck)
						{
							if (!CurrentCertificate.GetCertificateSelfSigned())
							{
								if (CACertificate != null)
								{
									// The missing-issuer bit 0x20 is cleared once an issuer is
									// known.
									CAReason = CAReason & ~0x00000020;
									// The KeyCertSign requirement applies only to issuers whose
									// version byte is at least 3 and whose key usage extension is
									// included; otherwise the signature check runs directly.
									if (!GetIgnoreCAKeyUsage() && ((CACertificate.GetVersion() & 0xFF) >= 3) && (((CACertificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$Included$public$getter$808()) & 0x00000004) != 0) && !(CACertificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$KeyUsage$public$getter$722().GetKeyCertSign()))
									{
										CAValidity = TSBCertificateValidity.cvInvalid;
										CAReason |= 0x00000040;
									}
									else
									{
										if (!CurrentCertificate.ValidateWithCA(CACertificate))
										{
											CAReason |= 0x00000010;
											CAValidity = TSBCertificateValidity.cvInvalid;
										}
									}
								}
								else
								{
									CAValidity = TSBCertificateValidity.cvInvalid;
									CAReason |= 0x00000020;
								}
							}
							else
							{
								// A self-signed link is its own CA. A good self-signature gives
								// cvOk only when trusted, or when
								// ImplicitlyTrustSelfSignedCertificates turns cvSelfSigned into
								// cvOk.
								CACertificate = CurrentCertificate;
								if (!CurrentCertificate.Validate())
								{
									CAReason |= 0x00000010;
									CAValidity = TSBCertificateValidity.cvInvalid;
								}
								else
								{
									if (!Trusted)
									{
										CAValidity = TSBCertificateValidity.cvSelfSigned;
									}
									else
									{
										CAValidity = TSBCertificateValidity.cvOk;
									}
								}
								if (FImplicitlyTrustSelfSignedCertificates && CAValidity == TSBCertificateValidity.cvSelfSigned)
									CAValidity = TSBCertificateValidity.cvOk;
							}
							if (!CurrentCertificate.GetCertificateSelfSigned() || FForceRevocationCheckForRoot)
							{
								CrlExists = false;
								OcspExists = false;
								// CRL runs before OCSP, and OCSP sees the CRL verdict: once a link
								// is cvInvalid, OCSP is skipped unless invalid certificates are
								// still to be checked.
								if (GetCheckCRL() && ((CAValidity != TSBCertificateValidity.cvInvalid) || FValidateInvalidCertificates))
								{
									TSBCertificateValidity[] CAValidityRef = new TSBCertificateValidity[] { CAValidity };
									int[] CAReasonRef = new int[] { CAReason };
									boolean[] CrlExistsRef = new boolean[] { CrlExists };
									PerformCRLCheck(AdditionalCertificates, CurrentCertificate, CACertificate, ValidityMoment, CAValidityRef, CAReasonRef, CrlExistsRef);
									CAValidity = CAValidityRef[0];
									CAReason = CAReasonRef[0];
									CrlExists = CrlExistsRef[0];
								}
								if (GetCheckOCSP() && ((CAValidity != TSBCertificateValidity.cvInvalid) || FValidateInvalidCertificates))
								{
									TSBCertificateValidity[] CAValidityRef = new TSBCertificateValidity[] { CAValidity };
									int[] CAReasonRef = new int[] { CAReason };
									boolean[] OcspExistsRef = new boolean[] { OcspExists };
									PerformOCSPCheck(AdditionalCertificates, CurrentCertificate, CACertificate, ValidityMoment, CAValidityRef, CAReasonRef, OcspExistsRef);
									CAValidity = CAValidityRef[0];
									CAReason = CAReasonRef[0];
									OcspExists = OcspExistsRef[0];
								}
								if (!FMandatoryCRLCheck && !FMandatoryOCSPCheck && FMandatoryRevocationCheck)
								{
									// When only the combined rule is mandatory, the link fails if
									// every revocation source that exists failed. Example: CRL and
									// OCSP both exist and only the CRL failed (0x80 set, 0x100
									// clear), so the link stays valid. If neither source exists,
									// nothing changes.
									if (((CrlExists && !OcspExists && ((CAReason & 0x00000080) == 0x00000080)) ||
										(OcspExists && !CrlExists && ((CAReason & 0x00000100) == 0x00000100)) ||
										(OcspExists && CrlExists && ((CAReason & 0x00000080) == 0x00000080) && ((CAReason & 0x00000100) == 0x00000100))))
									{
										CAValidity = TSBCertificateValidity.cvInvalid;
									}
								}
							}
						}
						// The walk continues by default only after a cvOk link; the
						// after-validation event can override this decision.
						if (CAValidity == TSBCertificateValidity.cvOk)
						{
							DoContinue = true;
						}
						else
						{
							DoContinue = false;
						}
						TSBCertificateValidity[] CAValidityRef = new TSBCertificateValidity[] { CAValidity };
						int[] CAReasonRef = new int[] { CAReason };
						boolean[] DoContinueRef = new boolean[] { DoContinue };
						TriggerAfterValidation(CurrentCertificate, CACertificate, CAValidityRef, CAReasonRef, DoContinueRef);
						CAValidity = CAValidityRef[0];
						CAReason = CAReasonRef[0];
						DoContinue = DoContinueRef[0];
						// A trusted link ends the walk with its own verdict and reason as the
						// output, replacing anything gathered from earlier links.
						if (Trusted && !FForceCompleteChainValidationForTrusted)
						{
							Validity[0] = CAValidity;
							Reason[0] = CAReason;
							return;
						}
						// Example: leaf cvOk, intermediate cvInvalid with 0x10. The output becomes
						// cvChainUnvalidated with reason 0x10, while the leaf's own verdict is no
						// longer visible.
						if (Certificate != CurrentCertificate)
						{
							if (CAValidity != TSBCertificateValidity.cvOk)
							{
								Validity[0] = TSBCertificateValidity.cvChainUnvalidated;
							}
							if (CAReason != 0)
								Reason[0] |= CAReason;
						}
						else
						{
							Validity[0] = CAValidity;
							Reason[0] = CAReason;
						}
						if (!DoContinue || ((CAValidity == TSBCertificateValidity.cvInvalid) && !CompleteChainValidation))
						{
							return;
						}
						// The cache decision uses the overall result. Once any link has failed,
						// later links are removed from FCheckedCertificates rather than added.
						if (Validity[0] != TSBCertificateValidity.cvOk)
						{
							RemoveCertificateFromChecked(CurrentCertificate);
						}
						else
						{
							FCheckedCertificates.Add(CurrentCertificate, true);
						}
						// Clearing the CA after a self-signed link ends the loop, since its CA
						// would be itself.
						if (CurrentCertificate.GetCertificateSelfSigned())
							CACertificate = null;
						CurrentCertificate = CACertificate;
					}
				}
				finally
				{
					// The certificate is removed from the stack in finally, so early returns and
					// exceptions cannot leave it marked as under validation.
					FValidationStack.remove(Certificate);
				}
			}
			else
			{
				Validity[0] = TSBCertificateValidity.cvStorageError;
			}
		}
		else
		{
			Validity[0] = TSBCertificateValidity.cvStorageError;
		}
	}
	
	/**
	 * The validation stack also holds CRLs and OCSP responses, so only entries that are
	 * certificates are compared, using Equals rather than identity.
	 */
	protected final boolean CertificatePresentInStack(TElX509Certificate Cert) 
	{
		boolean result = false;
		{
			int stop1 = FValidationStack.GetCount() - 1;
			int i = 0;
			if (stop1 >= i)
				do
				{
					if ((FValidationStack.GetElementByIndex(i) instanceof TElX509Certificate) && ((TElX509Certificate) FValidationStack.GetElementByIndex(i)).Equals(Cert))
					{
						result = true;
						return result;
					}
				}
				while (!(stop1 <= i++));
		}
		return result;
	}
	
	/**
	 * Sets the defaults: CRL and OCSP checks on and mandatory, system stores on, complete chain
	 * validation of trusted certificates and revocation checks for roots forced, and a 60 second
	 * grace period. The system stores themselves are created later by InitializeWinStorages.
	 */
	public TElX509CertificateValidator()
	{
		FTrustedCertificates = new ArrayList();
		FBlockedCertificates = new ArrayList();
		FKnownCertificates = new ArrayList();
		FKnownCRLs = new ArrayList();
		FKnownOCSPResponses = new ArrayList();
		FCheckedCertificates = new TElMemoryCertStorage();
		FChainCertificates = new TElMemoryCertStorage();
		FCachedCACertificates = new TElMemoryCertStorage();
		FUsedCertificates = new TElMemoryCertStorage();
		FUsedCRLs = new TElMemoryCRLStorage();
		FUsedOCSPResponses = new ArrayList();
		FCRLRetrievers = new ArrayList();
		FOCSPClients = new ArrayList();
		FCertificateRetrievers = new ArrayList();
		FCheckCRL = true;
		FCheckOCSP = true;
		FMandatoryCRLCheck = true;
		FMandatoryOCSPCheck = true;
		FMandatoryRevocationCheck = true;
		FCheckValidityPeriodForTrusted = true;
		FIgnoreCAKeyUsage = false;
		FIgnoreRevocationKeyUsage = false;
		FIgnoreSSLKeyUsage = false;
		FIgnoreBadOCSPChains = false;
		FValidateInvalidCertificates = false;
		FForceCompleteChainValidationForTrusted = true;
		FForceRevocationCheckForRoot = true;
		FOfflineMode = false;
		TElX509CertificateValidator$UseSystemStorages$public$setter$222(true);
		FCRLManager = SBCRLStorage.CRLManagerAddRef();
		FOCSPClientManager = SBOCSPClient.OCSPClientManagerAddRef();
		FCertRetrieverManager = SBCertRetriever.CertificateRetrieverManagerAddRef();
		FValidationStack = new ArrayList();
		FRevocationMomentGracePeriod = 60;
		FImplicitlyTrustSelfSignedCertificates = false;
		FPromoteLongOCSPResponses = false;
	}
	
	/**
	 * Frees the system stores and the validation stack first, then the caller-storage lists, the
	 * retriever and client caches and the used-info storages. Finally it releases the three shared
	 * managers taken in the constructor before calling the inherited Destroy.
	 */
	public void Destroy() 
	{
		Object[] Holder0 = new Object[1];
		Holder0[0] = FWinStorageTrust;
		SBUtils.FreeAndNil(Holder0);
		FWinStorageTrust = (TElWinCertStorage) Holder0[0];
		Object[] Holder1 = new Object[1];
		Holder1[0] = FWinStorageCA;
		SBUtils.FreeAndNil(Holder1);
		FWinStorageCA = (TElWinCertStorage) Holder1[0];
		Object[] Holder2 = new Object[1];
		Holder2[0] = FWinStorageBlocked;
		SBUtils.FreeAndNil(Holder2);
		FWinStorageBlocked = (TElWinCertStorage) Holder2[0];
		Object[] Holder3 = new Object[1];
		Holder3[0] = FValidationStack;
		SBUtils.FreeAndNil(Holder3);
		FValidationStack = (ArrayList) Holder3[0];
		DeleteStorages();
		DeleteCRLRetrievers();
		DeleteOCSPClients();
		ClearUsedValidationInfo();
		Object[] Holder4 = new Object[1];
		Holder4[0] = FUsedCertificates;
		SBUtils.FreeAndNil(Holder4);
		FUsedCertificates = (TElMemoryCertStorage) Holder4[0];
		Object[] Holder5 = new Object[1];
		Holder5[0] = FUsedCRLs;
		SBUtils.FreeAndNil(Holder5);
		FUsedCRLs = (TElMemoryCRLStorage) Holder5[0];
		Object[] Holder6 = new Object[1];
		Holder6[0] = FUsedOCSPResponses;
		SBUtils.FreeAndNil(Holder6);
		FUsedOCSPResponses = (ArrayList) Holder6[0];
		SBCRLStorage.CRLManagerRelease();
		SBOCSPClient.OCSPClientManagerRelease();
		SBCertRetriever.CertificateRetrieverManagerRelease();
		super.Destroy();
	}
	
	/**
	 * Creates each read-only system store only if it does not exist yet, then preloads its
	 * certificates, so repeated calls do no further work. Once created, the stores remain even if
	 * UseSystemStorages is later turned off.
	 */
	public final void InitializeWinStorages() 
	{
		if (FWinStorageTrust == null)
		{
			FWinStorageTrust = new TElWinCertStorage();
			FWinStorageTrust.TElWinCertStorage$ReadOnly$public$setter$120(true);
			FWinStorageTrust.TElWinCertStorage$SystemStores$public$getter$103().BeginUpdate();
			FWinStorageTrust.TElWinCertStorage$SystemStores$public$getter$103().Add("Root");
			FWinStorageTrust.TElWinCertStorage$SystemStores$public$getter$103().Add("Trust");
			FWinStorageTrust.TElWinCertStorage$SystemStores$public$getter$103().Add("TrustedPublisher");
			FWinStorageTrust.TElWinCertStorage$SystemStores$public$getter$103().Add("AuthRoot");
			FWinStorageTrust.TElWinCertStorage$SystemStores$public$getter$103().Add("TrustedPeople");
			FWinStorageTrust.TElWinCertStorage$SystemStores$public$getter$103().EndUpdate();
			FWinStorageTrust.PreloadCertificates();
		}
		if (FWinStorageCA == null)
		{
			FWinStorageCA = new TElWinCertStorage();
			FWinStorageCA.TElWinCertStorage$ReadOnly$public$setter$120(true);
			FWinStorageCA.TElWinCertStorage$SystemStores$public$getter$103().BeginUpdate();
			FWinStorageCA.TElWinCertStorage$SystemStores$public$getter$103().Add("CA");
			FWinStorageCA.TElWinCertStorage$SystemStores$public$getter$103().Add("UserDS");
			FWinStorageCA.TElWinCertStorage$SystemStores$public$getter$103().Add("ADDRESSBOOK");
			FWinStorageCA.TElWinCertStorage$SystemStores$public$getter$103().EndUpdate();
			FWinStorageCA.PreloadCertificates();
		}
		if (FWinStorageBlocked == null)
		{
			FWinStorageBlocked = new TElWinCertStorage();
			FWinStorageBlocked.TElWinCertStorage$ReadOnly$public$setter$120(true);
			FWinStorageBlocked.TElWinCertStorage$SystemStores$public$getter$103().BeginUpdate();
			FWinStorageBlocked.TElWinCertStorage$SystemStores$public$getter$103().Add("Disallowed");
			FWinStorageBlocked.TElWinCertStorage$SystemStores$public$getter$103().EndUpdate();
			FWinStorageBlocked.PreloadCertificates();
		}
	}
	
	/**
	 * Resets the result to cvOk and 0 and clears the chain certificates and used info before the
	 * walk. Any verdict a caller or wrapper placed in Res beforehand is therefore discarded.
	 * ValidityMoment is passed unchanged; only CheckValidityPeriod turns an empty moment into the
	 * current time.
	 */
	public final void Validate(TElX509Certificate Certificate, TElCustomCertStorage AdditionalCertificates, boolean CompleteChainValidation, boolean ResetCertificateCache, Date ValidityMoment, TElX509CertificateValidatorResult Res) 
	{
		if (TElX509CertificateValidator$UseSystemStorages$public$getter$221())
		{
			InitializeWinStorages();
		}
		Res.Validity = TSBCertificateValidity.cvOk;
		Res.Reason = 0;
		FChainCertificates.Clear();
		ClearUsedValidationInfo();
		TSBCertificateValidity[] ValidityRef = new TSBCertificateValidity[] { Res.Validity };
		int[] ReasonRef = new int[] { Res.Reason };
		InternalValidate(Certificate, AdditionalCertificates, CompleteChainValidation, ResetCertificateCache, ValidityMoment, ValidityRef, ReasonRef);
		Res.Validity = ValidityRef[0];
		Res.Reason = ReasonRef[0];
	}
	
	public final void Validate(TElX509Certificate Certificate, TElX509CertificateValidatorResult Res) 
	{
		// Uses the current time, no additional certificates, stops at the first invalid link and
		// keeps FCheckedCertificates.
		Validate(Certificate, null, false, false, new Date(), Res);
	}
	
	/**
	 * Checks the e-mail address and key usage first, unless the certificate is trusted. A failure
	 * gives cvInvalid with bit 0x200 for the address or 0x400 for the key usage, and it ends the
	 * call unless the after-validation handler sets DoContinue. Continuing calls Validate, which
	 * resets Res, so the earlier failure is not kept in the final result.
	 */
	public final void ValidateForSMIME(TElX509Certificate Certificate, String EMailAddress, TElCustomCertStorage AdditionalCertificates, boolean CompleteChainValidation, boolean ResetCertificateCache, Date ValidityMoment, TElX509CertificateValidatorResult Res) 
	{
		String Name = "";
		boolean DoContinue = false;
		TElAlternativeNameExtension AltName = null;
		boolean Found = false;
		if (TElX509CertificateValidator$UseSystemStorages$public$getter$221())
		{
			InitializeWinStorages();
		}
		EMailAddress = SBStrUtils.LowerCase(SBStrUtils.Trim(EMailAddress));
		if (!CheckIfTrusted(Certificate))
		{
			// Found starts true and is cleared only once an e-mail type alternative name is seen.
			// An empty address, or a certificate with no such names, therefore passes this check.
			Found = true;
			if (((EMailAddress == null ? 0 : EMailAddress.length())) != 0)
			{
				if (((Certificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$Included$public$getter$808()) & 0x00000040) != 0)
				{
					AltName = Certificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$SubjectAlternativeName$public$getter$737();
					if (AltName.TElAlternativeNameExtension$Content$public$getter$467().GetCount() > 0)
					{
						int index = 0;
						do
						{
							index = AltName.TElAlternativeNameExtension$Content$public$getter$467().FindNameByType(TSBGeneralName.gnRFC822Name, index);
							if (index != -1)
							{
								Found = false;
								Name = AltName.TElAlternativeNameExtension$Content$public$getter$467().GetNames(index).GetRFC822Name();
								Name = SBStrUtils.LowerCase(SBStrUtils.Trim(Name));
								// Both sides are trimmed and lowercased first, so the comparison
								// ignores case and surrounding spaces.
								if (EMailAddress.equals(Name))
								{
									Found = true;
									break;
								}
								index++;
							}
						} while (!(index == -1));
					}
				}
			}
			if (Found)
			{
				DoContinue = true;
				// The key usage extension, when included, must allow digital signature or
				// non-repudiation. Only if it passes is an included extended key usage checked for
				// e-mail protection.
				if ((((Certificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$Included$public$getter$808())) & 0x00000004) != 0 && !(Certificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$KeyUsage$public$getter$722().TElKeyUsageExtension$DigitalSignature$public$getter$226() || Certificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$KeyUsage$public$getter$722().GetNonRepudiation()))
				{
					Res.Validity = TSBCertificateValidity.cvInvalid;
					Res.Reason |= 0x00000400;
					DoContinue = false;
				}
				else if ((((Certificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$Included$public$getter$808())) & 0x00000800) != 0 && !Certificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$ExtendedKeyUsage$public$getter$756().GetEmailProtection())
				{
					Res.Validity = TSBCertificateValidity.cvInvalid;
					Res.Reason |= 0x00000400;
					DoContinue = false;
				}
				if (!DoContinue)
				{
					TSBCertificateValidity[] ValidityRef = new TSBCertificateValidity[] { Res.Validity };
					int[] ReasonRef = new int[] { Res.Reason };
					boolean[] DoContinueRef = new boolean[] { DoContinue };
					TriggerAfterValidation(Certificate, null, ValidityRef, ReasonRef, DoContinueRef);
					Res.Validity = ValidityRef[0];
					Res.Reason = ReasonRef[0];
					DoContinue = DoContinueRef[0];
					if (!DoContinue)
					{
						return;
					}
				}
			}
			if (!Found)
			{
				Res.Validity = TSBCertificateValidity.cvInvalid;
				Res.Reason |= 0x00000200;
				DoContinue = false;
				TSBCertificateValidity[] ValidityRef = new TSBCertificateValidity[] { Res.Validity };
				int[] ReasonRef = new int[] { Res.Reason };
				boolean[] DoContinueRef = new boolean[] { DoContinue };
				TriggerAfterValidation(Certificate, null, ValidityRef, ReasonRef, DoContinueRef);
				Res.Validity = ValidityRef[0];
				Res.Reason = ReasonRef[0];
				DoContinue = DoContinueRef[0];
				if (!DoContinue)
				{
					return;
				}
			}
		}
		Validate(Certificate, AdditionalCertificates, CompleteChainValidation, ResetCertificateCache, ValidityMoment, Res);
	}
	
	public final void ValidateForSSL(TElX509Certificate Certificate, String DomainName, String IPAddress, TSBHostRole HostRole, TElCustomCertStorage AdditionalCertificates, boolean CompleteChainValidation, boolean ResetCertificateCache, Date ValidityMoment, TElX509CertificateValidatorResult Res) 
	{
		// Passes InternalValidation as false, so the chain certificates and used info are cleared
		// before the walk.
		ValidateForSSL(Certificate, DomainName, IPAddress, HostRole, AdditionalCertificates, CompleteChainValidation, ResetCertificateCache, ValidityMoment, false, Res);
	}
	
	/**
	 * Matches the host against DNS alternative names with DomainNameMatchesCertSN, then IP
	 * alternative names by exact string, then the subject common name either way. Empty host and
	 * address values fail with bit 0x200. Trusted certificates skip the name and key-usage checks.
	 * As in ValidateForSMIME, a handler that lets the call continue sees Res reset before the
	 * walk. When InternalValidation is true, the chain and used info of an earlier call are kept.
	 */
	public final void ValidateForSSL(TElX509Certificate Certificate, String DomainName, String IPAddress, TSBHostRole HostRole, TElCustomCertStorage AdditionalCertificates, boolean CompleteChainValidation, boolean ResetCertificateCache, Date ValidityMoment, boolean InternalValidation, TElX509CertificateValidatorResult Res) 
	{
		String Name = "";
		TElAlternativeNameExtension AltName = null;
		boolean Found = false;
		boolean DoContinue = false;
		if (TElX509CertificateValidator$UseSystemStorages$public$getter$221())
		{
			InitializeWinStorages();
		}
		DomainName = SBStrUtils.LowerCase(SBStrUtils.Trim(DomainName));
		IPAddress = SBStrUtils.LowerCase(SBStrUtils.Trim(IPAddress));
		if (!CheckIfTrusted(Certificate))
		{
			Found = false;
			if (((Certificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$Included$public$getter$808()) & 0x00000040) != 0)
			{
				AltName = Certificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$SubjectAlternativeName$public$getter$737();
				if (AltName.TElAlternativeNameExtension$Content$public$getter$467().GetCount() > 0)
				{
					if ((DomainName == null ? 0 : DomainName.length()) != 0)
					{
						int index = 0;
						do
						{
							index = AltName.TElAlternativeNameExtension$Content$public$getter$467().FindNameByType(TSBGeneralName.gnDNSName, index);
							if (index != -1)
							{
								Name = AltName.TElAlternativeNameExtension$Content$public$getter$467().GetNames(index).GetDNSName();
								if (SBStrUtils.DomainNameMatchesCertSN(DomainName, SBStrUtils.LowerCase(SBStrUtils.Trim(Name))))
								{
									Found = true;
									break;
								}
								index++;
							}
						} while (!(index == -1));
					}
					if (((IPAddress == null ? 0 : IPAddress.length())) != 0 && !Found)
					{
						int index = 0;
						do
						{
							index = AltName.TElAlternativeNameExtension$Content$public$getter$467().FindNameByType(TSBGeneralName.gnIPAddress, index);
							if (index != -1)
							{
								Name = AltName.TElAlternativeNameExtension$Content$public$getter$467().GetNames(index).GetIpAddress();
								// The address is trimmed and lowercased, but the certificate's IP
								// string is compared as returned.
								if (IPAddress.equals(Name))
								{
									Found = true;
									break;
								}
								index++;
							}
						} while (!(index == -1));
					}
				}
			}
			if (!Found)
			{
				TName TheName = new TName();
				Certificate.TElX509Certificate$SubjectName$public$getter$405().fpcDeepCopy(TheName);
				Name = TheName.CommonName;
				// The common name is tried as a host name first; the exact IP comparison is used
				// only when that fails or no domain was given.
				if (((DomainName == null ? 0 : DomainName.length())) == 0 || !SBStrUtils.DomainNameMatchesCertSN(DomainName, SBStrUtils.LowerCase(SBStrUtils.Trim(Name))))
				{
					if (((IPAddress == null ? 0 : IPAddress.length())) != 0 && IPAddress.equals(Name))
					{
						Found = true;
					}
				}
				else
				{
					Found = true;
				}
			}
			if (Found)
			{
				DoContinue = true;
				// host role ordinals 1 and 3 require server usage, 2 and 3 client usage
				if (!FIgnoreSSLKeyUsage && (((Certificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$Included$public$getter$808()) & 0x00000004) != 0) && (!Certificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$KeyUsage$public$getter$722().TElKeyUsageExtension$DigitalSignature$public$getter$226() || ((HostRole.fpcOrdinal() == 1 || HostRole.fpcOrdinal() == 3) && !Certificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$KeyUsage$public$getter$722().GetKeyEncipherment() && !Certificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$KeyUsage$public$getter$722().GetKeyAgreement())))
				{
					Res.Validity = TSBCertificateValidity.cvInvalid;
					Res.Reason |= 0x00000400;
					DoContinue = false;
				}
				else if (!FIgnoreSSLKeyUsage && ((Certificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$Included$public$getter$808()) & 0x00000800) != 0)
				{
					// A role ordinal of 3 needs both server and client authentication in an
					// included extended key usage.
					if ((((HostRole.fpcOrdinal() == 1 || HostRole.fpcOrdinal() == 3) && !Certificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$ExtendedKeyUsage$public$getter$756().GetServerAuthentication())) || (((HostRole.fpcOrdinal() == 2 || HostRole.fpcOrdinal() == 3) && !Certificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$ExtendedKeyUsage$public$getter$756().GetClientAuthentication())))
					{
						Res.Validity = TSBCertificateValidity.cvInvalid;
						Res.Reason |= 0x00000400;
						DoContinue = false;
					}
				}
				if (!DoContinue)
				{
					TSBCertificateValidity[] ValidityRef = new TSBCertificateValidity[] { Res.Validity };
					int[] ReasonRef = new int[] { Res.Reason };
					boolean[] DoContinueRef = new boolean[] { DoContinue };
					TriggerAfterValidation(Certificate, null, ValidityRef, ReasonRef, DoContinueRef);
					Res.Validity = ValidityRef[0];
					Res.Reason = ReasonRef[0];
					DoContinue = DoContinueRef[0];
					if (!DoContinue)
					{
						return;
					}
				}
			}
			if (!Found)
			{
				Res.Validity = TSBCertificateValidity.cvInvalid;
				Res.Reason |= 0x00000200;
				DoContinue = false;
				TSBCertificateValidity[] ValidityRef = new TSBCertificateValidity[] { Res.Validity };
				int[] ReasonRef = new int[] { Res.Reason };
				boolean[] DoContinueRef = new boolean[] { DoContinue };
				TriggerAfterValidation(Certificate, null, ValidityRef, ReasonRef, DoContinueRef);
				Res.Validity = ValidityRef[0];
				Res.Reason = ReasonRef[0];
				DoContinue = DoContinueRef[0];
				if (!DoContinue)
				{
					return;
				}
			}
		}
		// Reached for trusted certificates, for passing checks and when a handler allowed
		// continuing. The result is reset here, so only the chain walk decides the outcome.
		Res.Validity = TSBCertificateValidity.cvOk;
		Res.Reason = 0;
		if (!InternalValidation)
		{
			FChainCertificates.Clear();
			ClearUsedValidationInfo();
		}
		TSBCertificateValidity[] ValidityRef = new TSBCertificateValidity[] { Res.Validity };
		int[] ReasonRef = new int[] { Res.Reason };
		InternalValidate(Certificate, AdditionalCertificates, CompleteChainValidation, ResetCertificateCache, ValidityMoment, ValidityRef, ReasonRef);
		Res.Validity = ValidityRef[0];
		Res.Reason = ReasonRef[0];
	}
	
	/**
	 * Requires an included key usage extension allowing digital signature or non-repudiation, and
	 * an included extended key usage whose single usage is time stamping; a missing extension
	 * fails the check. A failure adds 0x400 to whatever Res already held and stops unless the
	 * handler continues. Validate then resets Res. Trusted certificates are not exempt here.
	 */
	public final void ValidateForTimestamping(TElX509Certificate Certificate, TElCustomCertStorage AdditionalCertificates, boolean CompleteChainValidation, boolean ResetCertificateCache, Date ValidityMoment, TElX509CertificateValidatorResult Res) 
	{
		boolean KUFine = false;
		boolean DoContinue = false;
		KUFine =  (!(((Certificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$Included$public$getter$808()) & 0x00000004) == 0 || !(Certificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$KeyUsage$public$getter$722().TElKeyUsageExtension$DigitalSignature$public$getter$226() || Certificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$KeyUsage$public$getter$722().GetNonRepudiation()) || (((Certificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$Included$public$getter$808()) & 0x00000800) == 0) || Certificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$ExtendedKeyUsage$public$getter$756().GetTotalUsageCount() != 1 || !Certificate.TElX509Certificate$Extensions$public$getter$414().TElCertificateExtensions$ExtendedKeyUsage$public$getter$756().GetTimeStamping()));
		if (!KUFine)
		{
			Res.Validity = TSBCertificateValidity.cvInvalid;
			Res.Reason |= 0x00000400;
			DoContinue = false;
			TSBCertificateValidity[] ValidityRef = new TSBCertificateValidity[] { Res.Validity };
			int[] ReasonRef = new int[] { Res.Reason };
			boolean[] DoContinueRef = new boolean[] { DoContinue };
			TriggerAfterValidation(Certificate, null, ValidityRef, ReasonRef, DoContinueRef);
			Res.Validity = ValidityRef[0];
			Res.Reason = ReasonRef[0];
			DoContinue = DoContinueRef[0];
			if (!DoContinue)
			{
				return;
			}
		}
		Validate(Certificate, AdditionalCertificates, CompleteChainValidation, ResetCertificateCache, ValidityMoment, Res);
	}
	
	/**
	 * Null is ignored and a storage already in the list is not added again, so calling this twice
	 * with the same storage has no extra effect.
	 */
	public final void AddTrustedCertificates(TElCustomCertStorage Storage) 
	{
		if (Storage != null)
		{
			if (FTrustedCertificates.indexOf(Storage) == -1)
			{
				FTrustedCertificates.Add(Storage);
			}
		}
	}
	
	/**
	 * Empties the list only; the storages themselves stay with the caller.
	 */
	public final void ClearTrustedCertificates() 
	{
		FTrustedCertificates.clear();
	}
	
	/**
	 * Same rules as AddTrustedCertificates, applied to the list that CertificateIsBlocked
	 * searches.
	 */
	public final void AddBlockedCertificates(TElCustomCertStorage Storage) 
	{
		if (Storage != null)
		{
			if (FBlockedCertificates.indexOf(Storage) == -1)
			{
				FBlockedCertificates.Add(Storage);
			}
		}
	}
	
	public final void ClearBlockedCertificates() 
	{
		FBlockedCertificates.clear();
	}
	
	/**
	 * Same rules as AddTrustedCertificates; known storages can supply issuers and signers but
	 * never make them trusted.
	 */
	public final void AddKnownCertificates(TElCustomCertStorage Storage) 
	{
		if (Storage != null)
		{
			if (FKnownCertificates.indexOf(Storage) == -1)
			{
				FKnownCertificates.Add(Storage);
			}
		}
	}
	
	public final void ClearKnownCertificates() 
	{
		FKnownCertificates.clear();
	}
	
	/**
	 * Same rules for CRL storages, which RetrieveCRLs consults after the shared manager cache.
	 */
	public final void AddKnownCRLs(TElCustomCRLStorage Storage) 
	{
		if (Storage != null)
		{
			if (FKnownCRLs.indexOf(Storage) == -1)
			{
				FKnownCRLs.Add(Storage);
			}
		}
	}
	
	public final void ClearKnownCRLs() 
	{
		FKnownCRLs.clear();
	}
	
	/**
	 * Stores a copy made with Assign, so later changes to or freeing of the caller's response do
	 * not affect the stored one. Duplicates are not filtered out.
	 */
	public final void AddKnownOCSPResponses(TElOCSPResponse Response) 
	{
		TElOCSPResponse NewResponse = new TElOCSPResponse();
		NewResponse.Assign(Response);
		FKnownOCSPResponses.Add(NewResponse);
	}
	
	public final void ClearKnownOCSPResponses() 
	{
		FKnownOCSPResponses.clear();
	}
	
	/**
	 * The $-named accessors and the Get and Set methods further down read and write the same
	 * fields, so the two forms are interchangeable. The used storages returned here are emptied by
	 * the next validation that clears used info.
	 */
	public final TElMemoryCertStorage TElX509CertificateValidator$UsedCertificates$public$getter$199()
	{
		return FUsedCertificates;
	}
	
	public final TElMemoryCRLStorage TElX509CertificateValidator$UsedCRLs$public$getter$202()
	{
		return FUsedCRLs;
	}
	
	public final ArrayList TElX509CertificateValidator$UsedOCSPResponses$public$getter$205()
	{
		return FUsedOCSPResponses;
	}
	
	/**
	 * Each system store getter returns null until InitializeWinStorages has created that store.
	 */
	public final TElWinCertStorage TElX509CertificateValidator$WinStorageTrust$public$getter$208()
	{
		return FWinStorageTrust;
	}
	
	public final TElWinCertStorage TElX509CertificateValidator$WinStorageCA$public$getter$211()
	{
		return FWinStorageCA;
	}
	
	public final TElWinCertStorage TElX509CertificateValidator$WinStorageBlocked$public$getter$214()
	{
		return FWinStorageBlocked;
	}
	
	public final boolean TElX509CertificateValidator$IgnoreSystemTrust$public$getter$217()
	{
		return FIgnoreSystemTrust;
	}
	
	public final void TElX509CertificateValidator$IgnoreSystemTrust$public$setter$218(boolean value)
	{
		FIgnoreSystemTrust = value;
	}
	
	public final boolean TElX509CertificateValidator$UseSystemStorages$public$getter$221()
	{
		return FUseSystemStorages;
	}
	
	/**
	 * Only the flag is set here; the stores are created at the next validation or
	 * InitializeWinStorages call.
	 */
	public final void TElX509CertificateValidator$UseSystemStorages$public$setter$222(boolean value)
	{
		FUseSystemStorages = value;
	}
	
	public final boolean TElX509CertificateValidator$CheckCRL$public$getter$225()
	{
		return FCheckCRL;
	}
	
	public final void TElX509CertificateValidator$CheckCRL$public$setter$226(boolean value)
	{
		FCheckCRL = value;
	}
	
	public final boolean TElX509CertificateValidator$CheckOCSP$public$getter$229()
	{
		return FCheckOCSP;
	}
	
	public final void TElX509CertificateValidator$CheckOCSP$public$setter$230(boolean value)
	{
		FCheckOCSP = value;
	}
	
	public final boolean TElX509CertificateValidator$CheckValidityPeriodForTrusted$public$getter$233()
	{
		return FCheckValidityPeriodForTrusted;
	}
	
	public final void TElX509CertificateValidator$CheckValidityPeriodForTrusted$public$setter$234(boolean value)
	{
		FCheckValidityPeriodForTrusted = value;
	}
	
	public final boolean TElX509CertificateValidator$IgnoreCAKeyUsage$public$getter$237()
	{
		return FIgnoreCAKeyUsage;
	}
	
	public final void TElX509CertificateValidator$IgnoreCAKeyUsage$public$setter$238(boolean value)
	{
		FIgnoreCAKeyUsage = value;
	}
	
	public final boolean TElX509CertificateValidator$IgnoreRevocationKeyUsage$public$getter$241()
	{
		return FIgnoreRevocationKeyUsage;
	}
	
	public final void TElX509CertificateValidator$IgnoreRevocationKeyUsage$public$setter$242(boolean value)
	{
		FIgnoreRevocationKeyUsage = value;
	}
	
	public final boolean TElX509CertificateValidator$IgnoreSSLKeyUsage$public$getter$245()
	{
		return FIgnoreSSLKeyUsage;
	}
	
	public final void TElX509CertificateValidator$IgnoreSSLKeyUsage$public$setter$246(boolean value)
	{
		FIgnoreSSLKeyUsage = value;
	}
	
	public final boolean TElX509CertificateValidator$IgnoreBadOCSPChains$public$getter$249()
	{
		return FIgnoreBadOCSPChains;
	}
	
	public final void TElX509CertificateValidator$IgnoreBadOCSPChains$public$setter$250(boolean value)
	{
		FIgnoreBadOCSPChains = value;
	}
	
	public final boolean TElX509CertificateValidator$MandatoryCRLCheck$public$getter$253()
	{
		return FMandatoryCRLCheck;
	}
	
	public final void TElX509CertificateValidator$MandatoryCRLCheck$public$setter$254(boolean value)
	{
		FMandatoryCRLCheck = value;
	}
	
	public final boolean TElX509CertificateValidator$MandatoryOCSPCheck$public$getter$257()
	{
		return FMandatoryOCSPCheck;
	}
	
	public final void TElX509CertificateValidator$MandatoryOCSPCheck$public$setter$258(boolean value)
	{
		FMandatoryOCSPCheck = value;
	}
	
	public final boolean TElX509CertificateValidator$MandatoryRevocationCheck$public$getter$261()
	{
		return FMandatoryRevocationCheck;
	}
	
	public final void TElX509CertificateValidator$MandatoryRevocationCheck$public$setter$262(boolean value)
	{
		FMandatoryRevocationCheck = value;
	}
	
	public final boolean TElX509CertificateValidator$ValidateInvalidCertificates$public$getter$265()
	{
		return FValidateInvalidCertificates;
	}
	
	public final void TElX509CertificateValidator$ValidateInvalidCertificates$public$setter$266(boolean value)
	{
		FValidateInvalidCertificates = value;
	}
	
	public final boolean TElX509CertificateValidator$ForceCompleteChainValidationForTrusted$public$getter$269()
	{
		return FForceCompleteChainValidationForTrusted;
	}
	
	public final void TElX509CertificateValidator$ForceCompleteChainValidationForTrusted$public$setter$270(boolean value)
	{
		FForceCompleteChainValidationForTrusted = value;
	}
	
	public final boolean TElX509CertificateValidator$ForceRevocationCheckForRoot$public$getter$273()
	{
		return FForceRevocationCheckForRoot;
	}
	
	public final void TElX509CertificateValidator$ForceRevocationCheckForRoot$public$setter$274(boolean value)
	{
		FForceRevocationCheckForRoot = value;
	}
	
	public final boolean TElX509CertificateValidator$OfflineMode$public$getter$277()
	{
		return FOfflineMode;
	}
	
	public final void TElX509CertificateValidator$OfflineMode$public$setter$278(boolean value)
	{
		FOfflineMode = value;
	}
	
	public final int TElX509CertificateValidator$RevocationMomentGracePeriod$public$getter$281()
	{
		return FRevocationMomentGracePeriod;
	}
	
	/**
	 * The value is in seconds, as FindMatchingOCSP feeds it to SBUtils.AddSeconds.
	 */
	public final void TElX509CertificateValidator$RevocationMomentGracePeriod$public$setter$282(int value)
	{
		FRevocationMomentGracePeriod = value;
	}
	
	public final boolean TElX509CertificateValidator$ImplicitlyTrustSelfSignedCertificates$public$getter$285()
	{
		return FImplicitlyTrustSelfSignedCertificates;
	}
	
	public final void TElX509CertificateValidator$ImplicitlyTrustSelfSignedCertificates$public$setter$286(boolean value)
	{
		FImplicitlyTrustSelfSignedCertificates = value;
	}
	
	public final boolean TElX509CertificateValidator$PromoteLongOCSPResponses$public$getter$289()
	{
		return FPromoteLongOCSPResponses;
	}
	
	public final void TElX509CertificateValidator$PromoteLongOCSPResponses$public$setter$290(boolean value)
	{
		FPromoteLongOCSPResponses = value;
	}
	
	/**
	 * The getter returns a new event object filled by fpcDeepCopy from the field. The setter calls
	 * fpcDeepCopy from the value into the existing field object, so the field object itself is
	 * never replaced.
	 */
	public final TSBCRLNeededEvent TElX509CertificateValidator$OnCRLNeeded$public$getter$293()
	{
		TSBCRLNeededEvent result = new TSBCRLNeededEvent();
		FOnCRLNeeded.fpcDeepCopy(result);
		return result;
	}
	
	public final void TElX509CertificateValidator$OnCRLNeeded$public$setter$294(TSBCRLNeededEvent value)
	{
		value.fpcDeepCopy(FOnCRLNeeded);
	}
	
	public final TSBCRLRetrievedEvent TElX509CertificateValidator$OnCRLRetrieved$public$getter$297()
	{
		TSBCRLRetrievedEvent result = new TSBCRLRetrievedEvent();
		FOnCRLRetrieved.fpcDeepCopy(result);
		return result;
	}
	
	public final void TElX509CertificateValidator$OnCRLRetrieved$public$setter$298(TSBCRLRetrievedEvent value)
	{
		value.fpcDeepCopy(FOnCRLRetrieved);
	}
	
	public final TSBBeforeCRLRetrieverUseEvent TElX509CertificateValidator$OnBeforeCRLRetrieverUse$public$getter$301()
	{
		TSBBeforeCRLRetrieverUseEvent result = new TSBBeforeCRLRetrieverUseEvent();
		FOnBeforeCRLRetrieverUse.fpcDeepCopy(result);
		return result;
	}
	
	public final void TElX509CertificateValidator$OnBeforeCRLRetrieverUse$public$setter$302(TSBBeforeCRLRetrieverUseEvent value)
	{
		value.fpcDeepCopy(FOnBeforeCRLRetrieverUse);
	}
	
	public final TSBBeforeCertificateRetrieverUseEvent TElX509CertificateValidator$OnBeforeCertificateRetrieverUse$public$getter$305()
	{
		TSBBeforeCertificateRetrieverUseEvent result = new TSBBeforeCertificateRetrieverUseEvent();
		FOnBeforeCertificateRetrieverUse.fpcDeepCopy(result);
		return result;
	}
	
	public final void TElX509CertificateValidator$OnBeforeCertificateRetrieverUse$public$setter$306(TSBBeforeCertificateRetrieverUseEvent value)
	{
		value.fpcDeepCopy(FOnBeforeCertificateRetrieverUse);
	}
	
	public final TSBCACertificateRetrievedEvent TElX509CertificateValidator$OnCACertificateRetrieved$public$getter$309()
	{
		TSBCACertificateRetrievedEvent result = new TSBCACertificateRetrievedEvent();
		FOnCACertificateRetrieved.fpcDeepCopy(result);
		return result;
	}
	
	public final void TElX509CertificateValidator$OnCACertificateRetrieved$public$setter$310(TSBCACertificateRetrievedEvent value)
	{
		value.fpcDeepCopy(FOnCACertificateRetrieved);
	}
	
	public final TSBBeforeOCSPClientUseEvent TElX509CertificateValidator$OnBeforeOCSPClientUse$public$getter$313()
	{
		TSBBeforeOCSPClientUseEvent result = new TSBBeforeOCSPClientUseEvent();
		FOnBeforeOCSPClientUse.fpcDeepCopy(result);
		return result;
	}
	
	public final void TElX509CertificateValidator$OnBeforeOCSPClientUse$public$setter$314(TSBBeforeOCSPClientUseEvent value)
	{
		value.fpcDeepCopy(FOnBeforeOCSPClientUse);
	}
	
	public final TSBBeforeCertificateValidationEvent TElX509CertificateValidator$OnBeforeCertificateValidation$public$getter$317()
	{
		TSBBeforeCertificateValidationEvent result = new TSBBeforeCertificateValidationEvent();
		FOnBeforeCertificateValidation.fpcDeepCopy(result);
		return result;
	}
	
	public final void TElX509CertificateValidator$OnBeforeCertificateValidation$public$setter$318(TSBBeforeCertificateValidationEvent value)
	{
		value.fpcDeepCopy(FOnBeforeCertificateValidation);
	}
	
	public final TSBAfterCertificateValidationEvent TElX509CertificateValidator$OnAfterCertificateValidation$public$getter$321()
	{
		TSBAfterCertificateValidationEvent result = new TSBAfterCertificateValidationEvent();
		FOnAfterCertificateValidation.fpcDeepCopy(result);
		return result;
	}
	
	public final void TElX509CertificateValidator$OnAfterCertificateValidation$public$setter$322(TSBAfterCertificateValidationEvent value)
	{
		value.fpcDeepCopy(FOnAfterCertificateValidation);
	}
	
	public final TSBCACertificateNeededEvent TElX509CertificateValidator$OnCACertificateNeeded$public$getter$325()
	{
		TSBCACertificateNeededEvent result = new TSBCACertificateNeededEvent();
		FOnCACertificateNeeded.fpcDeepCopy(result);
		return result;
	}
	
	public final void TElX509CertificateValidator$OnCACertificateNeeded$public$setter$326(TSBCACertificateNeededEvent value)
	{
		value.fpcDeepCopy(FOnCACertificateNeeded);
	}
	
	public final TSBAfterCRLUseEvent TElX509CertificateValidator$OnAfterCRLUse$public$getter$329()
	{
		TSBAfterCRLUseEvent result = new TSBAfterCRLUseEvent();
		FOnAfterCRLUse.fpcDeepCopy(result);
		return result;
	}
	
	public final void TElX509CertificateValidator$OnAfterCRLUse$public$setter$330(TSBAfterCRLUseEvent value)
	{
		value.fpcDeepCopy(FOnAfterCRLUse);
	}
	
	public final TSBAfterOCSPResponseUseEvent TElX509CertificateValidator$OnAfterOCSPResponseUse$public$getter$333()
	{
		TSBAfterOCSPResponseUseEvent result = new TSBAfterOCSPResponseUseEvent();
		FOnAfterOCSPResponseUse.fpcDeepCopy(result);
		return result;
	}
	
	public final void TElX509CertificateValidator$OnAfterOCSPResponseUse$public$setter$334(TSBAfterOCSPResponseUseEvent value)
	{
		value.fpcDeepCopy(FOnAfterOCSPResponseUse);
	}
	
	public final TSBCertificateValidatorCRLErrorEvent TElX509CertificateValidator$OnCRLError$public$getter$337()
	{
		TSBCertificateValidatorCRLErrorEvent result = new TSBCertificateValidatorCRLErrorEvent();
		FOnCRLError.fpcDeepCopy(result);
		return result;
	}
	
	public final void TElX509CertificateValidator$OnCRLError$public$setter$338(TSBCertificateValidatorCRLErrorEvent value)
	{
		value.fpcDeepCopy(FOnCRLError);
	}
	
	public final TSBCertificateValidatorOCSPErrorEvent TElX509CertificateValidator$OnOCSPError$public$getter$341()
	{
		TSBCertificateValidatorOCSPErrorEvent result = new TSBCertificateValidatorOCSPErrorEvent();
		FOnOCSPError.fpcDeepCopy(result);
		return result;
	}
	
	public final void TElX509CertificateValidator$OnOCSPError$public$setter$342(TSBCertificateValidatorOCSPErrorEvent value)
	{
		value.fpcDeepCopy(FOnOCSPError);
	}
	
	/**
	 * Return the same objects as the $-named used-info getters above.
	 */
	public final TElMemoryCertStorage GetUsedCertificates()
	{
		return FUsedCertificates;
	}
	
	public final TElMemoryCRLStorage GetUsedCRLs()
	{
		return FUsedCRLs;
	}
	
	public final ArrayList GetUsedOCSPResponses()
	{
		return FUsedOCSPResponses;
	}
	
	public final boolean GetCheckCRL()
	{
		return FCheckCRL;
	}
	
	public final void SetCheckCRL(boolean Value)
	{
		FCheckCRL = Value;
	}
	
	public final boolean GetCheckOCSP()
	{
		return FCheckOCSP;
	}
	
	public final void SetCheckOCSP(boolean Value)
	{
		FCheckOCSP = Value;
	}
	
	public final boolean GetCheckValidityPeriodForTrusted()
	{
		return FCheckValidityPeriodForTrusted;
	}
	
	public final void SetCheckValidityPeriodForTrusted(boolean Value)
	{
		FCheckValidityPeriodForTrusted = Value;
	}
	
	public final boolean GetIgnoreCAKeyUsage()
	{
		return FIgnoreCAKeyUsage;
	}
	
	public final void SetIgnoreCAKeyUsage(boolean Value)
	{
		FIgnoreCAKeyUsage = Value;
	}
	
	public final boolean GetIgnoreRevocationKeyUsage()
	{
		return FIgnoreRevocationKeyUsage;
	}
	
	public final void SetIgnoreRevocationKeyUsage(boolean Value)
	{
		FIgnoreRevocationKeyUsage = Value;
	}
	
	public final boolean GetIgnoreSSLKeyUsage()
	{
		return FIgnoreSSLKeyUsage;
	}
	
	public final void SetIgnoreSSLKeyUsage(boolean Value)
	{
		FIgnoreSSLKeyUsage = Value;
	}
	
	public final boolean GetIgnoreBadOCSPChains()
	{
		return FIgnoreBadOCSPChains;
	}
	
	public final void SetIgnoreBadOCSPChains(boolean Value)
	{
		FIgnoreBadOCSPChains = Value;
	}
	
	public final boolean GetMandatoryCRLCheck()
	{
		return FMandatoryCRLCheck;
	}
	
	public final void SetMandatoryCRLCheck(boolean Value)
	{
		FMandatoryCRLCheck = Value;
	}
	
	public final boolean GetMandatoryOCSPCheck()
	{
		return FMandatoryOCSPCheck;
	}
	
	public final void SetMandatoryOCSPCheck(boolean Value)
	{
		FMandatoryOCSPCheck = Value;
	}
	
	public final boolean GetMandatoryRevocationCheck()
	{
		return FMandatoryRevocationCheck;
	}
	
	public final void SetMandatoryRevocationCheck(boolean Value)
	{
		FMandatoryRevocationCheck = Value;
	}
	
	public final boolean GetValidateInvalidCertificates()
	{
		return FValidateInvalidCertificates;
	}
	
	public final void SetValidateInvalidCertificates(boolean Value)
	{
		FValidateInvalidCertificates = Value;
	}
	
	public final boolean GetForceCompleteChainValidationForTrusted()
	{
		return FForceCompleteChainValidationForTrusted;
	}
	
	public final void SetForceCompleteChainValidationForTrusted(boolean Value)
	{
		FForceCompleteChainValidationForTrusted = Value;
	}
	
	public final boolean GetOfflineMode()
	{
		return FOfflineMode;
	}
	
	public final void SetOfflineMode(boolean Value)
	{
		FOfflineMode = Value;
	}
	
	public final int GetRevocationMomentGracePeriod()
	{
		return FRevocationMomentGracePeriod;
	}
	
	public final void SetRevocationMomentGracePeriod(int Value)
	{
		FRevocationMomentGracePeriod = Value;
	}
	
	public final boolean GetImplicitlyTrustSelfSignedCertificates()
	{
		return FImplicitlyTrustSelfSignedCertificates;
	}
	
	public final void SetImplicitlyTrustSelfSignedCertificates(boolean Value)
	{
		FImplicitlyTrustSelfSignedCertificates = Value;
	}
	
	/**
	 * The Get and Set event pairs below mirror the $-named ones above. The setters pass the value
	 * through an intermediate object before copying it into the field.
	 */
	public final TSBCRLNeededEvent GetOnCRLNeeded()
	{
		TSBCRLNeededEvent result = new TSBCRLNeededEvent();
		FOnCRLNeeded.fpcDeepCopy(result);
		return result;
	}
	
	public final void SetOnCRLNeeded(TSBCRLNeededEvent event)
	{
		TSBCRLNeededEvent Value = new TSBCRLNeededEvent();
		event.fpcDeepCopy(Value);
		Value.fpcDeepCopy(FOnCRLNeeded);
	}
	
	public final TSBCRLRetrievedEvent GetOnCRLRetrieved()
	{
		TSBCRLRetrievedEvent result = new TSBCRLRetrievedEvent();
		FOnCRLRetrieved.fpcDeepCopy(result);
		return result;
	}
	
	public final void SetOnCRLRetrieved(TSBCRLRetrievedEvent event)
	{
		TSBCRLRetrievedEvent Value = new TSBCRLRetrievedEvent();
		event.fpcDeepCopy(Value);
		Value.fpcDeepCopy(FOnCRLRetrieved);
	}
	
	public final TSBBeforeCRLRetrieverUseEvent GetOnBeforeCRLRetrieverUse()
	{
		TSBBeforeCRLRetrieverUseEvent result = new TSBBeforeCRLRetrieverUseEvent();
		FOnBeforeCRLRetrieverUse.fpcDeepCopy(result);
		return result;
	}
	
	public final void SetOnBeforeCRLRetrieverUse(TSBBeforeCRLRetrieverUseEvent event)
	{
		TSBBeforeCRLRetrieverUseEvent Value = new TSBBeforeCRLRetrieverUseEvent();
		event.fpcDeepCopy(Value);
		Value.fpcDeepCopy(FOnBeforeCRLRetrieverUse);
	}
	
	public final TSBBeforeCertificateRetrieverUseEvent GetOnBeforeCertificateRetrieverUse()
	{
		TSBBeforeCertificateRetrieverUseEvent result = new TSBBeforeCertificateRetrieverUseEvent();
		FOnBeforeCertificateRetrieverUse.fpcDeepCopy(result);
		return result;
	}
	
	public final void SetOnBeforeCertificateRetrieverUse(TSBBeforeCertificateRetrieverUseEvent event)
	{
		TSBBeforeCertificateRetrieverUseEvent Value = new TSBBeforeCertificateRetrieverUseEvent();
		event.fpcDeepCopy(Value);
		Value.fpcDeepCopy(FOnBeforeCertificateRetrieverUse);
	}
	
	public final TSBCACertificateRetrievedEvent GetOnCACertificateRetrieved()
	{
		TSBCACertificateRetrievedEvent result = new TSBCACertificateRetrievedEvent();
		FOnCACertificateRetrieved.fpcDeepCopy(result);
		return result;
	}
	
	public final void SetOnCACertificateRetrieved(TSBCACertificateRetrievedEvent event)
	{
		TSBCACertificateRetrievedEvent Value = new TSBCACertificateRetrievedEvent();
		event.fpcDeepCopy(Value);
		Value.fpcDeepCopy(FOnCACertificateRetrieved);
	}
	
	public final TSBBeforeOCSPClientUseEvent GetOnBeforeOCSPClientUse()
	{
		TSBBeforeOCSPClientUseEvent result = new TSBBeforeOCSPClientUseEvent();
		FOnBeforeOCSPClientUse.fpcDeepCopy(result);
		return result;
	}
	
	public final void SetOnBeforeOCSPClientUse(TSBBeforeOCSPClientUseEvent event)
	{
		TSBBeforeOCSPClientUseEvent Value = new TSBBeforeOCSPClientUseEvent();
		event.fpcDeepCopy(Value);
		Value.fpcDeepCopy(FOnBeforeOCSPClientUse);
	}
	
	public final TSBBeforeCertificateValidationEvent GetOnBeforeCertificateValidation()
	{
		TSBBeforeCertificateValidationEvent result = new TSBBeforeCertificateValidationEvent();
		FOnBeforeCertificateValidation.fpcDeepCopy(result);
		return result;
	}
	
	public final void SetOnBeforeCertificateValidation(TSBBeforeCertificateValidationEvent event)
	{
		TSBBeforeCertificateValidationEvent Value = new TSBBeforeCertificateValidationEvent();
		event.fpcDeepCopy(Value);
		Value.fpcDeepCopy(FOnBeforeCertificateValidation);
	}
	
	public final TSBAfterCertificateValidationEvent GetOnAfterCertificateValidation()
	{
		TSBAfterCertificateValidationEvent result = new TSBAfterCertificateValidationEvent();
		FOnAfterCertificateValidation.fpcDeepCopy(result);
		return result;
	}
	
	public final void SetOnAfterCertificateValidation(TSBAfterCertificateValidationEvent event)
	{
		TSBAfterCertificateValidationEvent Value = new TSBAfterCertificateValidationEvent();
		event.fpcDeepCopy(Value);
		Value.fpcDeepCopy(FOnAfterCertificateValidation);
	}
	
	public final TSBCACertificateNeededEvent GetOnCACertificateNeeded()
	{
		TSBCACertificateNeededEvent result = new TSBCACertificateNeededEvent();
		FOnCACertificateNeeded.fpcDeepCopy(result);
		return result;
	}
	
	public final void SetOnCACertificateNeeded(TSBCACertificateNeededEvent event)
	{
		TSBCACertificateNeededEvent Value = new TSBCACertificateNeededEvent();
		event.fpcDeepCopy(Value);
		Value.fpcDeepCopy(FOnCACertificateNeeded);
	}
	
	public final TSBAfterCRLUseEvent GetOnAfterCRLUse()
	{
		TSBAfterCRLUseEvent result = new TSBAfterCRLUseEvent();
		FOnAfterCRLUse.fpcDeepCopy(result);
		return result;
	}
	
	public final void SetOnAfterCRLUse(TSBAfterCRLUseEvent event)
	{
		TSBAfterCRLUseEvent Value = new TSBAfterCRLUseEvent();
		event.fpcDeepCopy(Value);
		Value.fpcDeepCopy(FOnAfterCRLUse);
	}
	
	public final TSBAfterOCSPResponseUseEvent GetOnAfterOCSPResponseUse()
	{
		TSBAfterOCSPResponseUseEvent result = new TSBAfterOCSPResponseUseEvent();
		FOnAfterOCSPResponseUse.fpcDeepCopy(result);
		return result;
	}
	
	public final void SetOnAfterOCSPResponseUse(TSBAfterOCSPResponseUseEvent event)
	{
		TSBAfterOCSPResponseUseEvent Value = new TSBAfterOCSPResponseUseEvent();
		event.fpcDeepCopy(Value);
		Value.fpcDeepCopy(FOnAfterOCSPResponseUse);
	}
	
	public final TSBCertificateValidatorCRLErrorEvent GetOnCRLError()
	{
		TSBCertificateValidatorCRLErrorEvent result = new TSBCertificateValidatorCRLErrorEvent();
		FOnCRLError.fpcDeepCopy(result);
		return result;
	}
	
	public final void SetOnCRLError(TSBCertificateValidatorCRLErrorEvent event)
	{
		TSBCertificateValidatorCRLErrorEvent Value = new TSBCertificateValidatorCRLErrorEvent();
		event.fpcDeepCopy(Value);
		Value.fpcDeepCopy(FOnCRLError);
	}
	
	public final TSBCertificateValidatorOCSPErrorEvent GetOnOCSPError()
	{
		TSBCertificateValidatorOCSPErrorEvent result = new TSBCertificateValidatorOCSPErrorEvent();
		FOnOCSPError.fpcDeepCopy(result);
		return result;
	}
	
	public final void SetOnOCSPError(TSBCertificateValidatorOCSPErrorEvent event)
	{
		TSBCertificateValidatorOCSPErrorEvent Value = new TSBCertificateValidatorOCSPErrorEvent();
		event.fpcDeepCopy(Value);
		Value.fpcDeepCopy(FOnOCSPError);
	}
	
	/**
	 * Called from the static initializer; its body is empty.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		// The cast to the type parameter T is unchecked, so a checked exception passes through
		// without being declared. The RuntimeException return type lets callers write throw in
		// front of the call.
		throw (T) thrown;
	}
	
}
