/*
 * Keeps an ordered list of certificate copies that form a chain, and checks that chain's dates and
 * signatures. Add accepts a certificate only if its subject matches the issuer of the current last
 * entry, then passes it to DoAdd, which stores a clone linked back to this chain. The Validate
 * overload that takes CheckCACertDates walks the list from index 0 upward, checking each
 * certificate against the next one as its CA. It reports the outcome as a validity value plus bits
 * in Reason, and the other Validate overloads wrap it.
 */
package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;

public class TElX509CertificateChain extends TObject
{
	protected boolean FDisposed;

	/**
	 * Entries are in chain order: index 0 was added first, and each later entry was accepted as
	 * the issuer of the entry before it.
	 */
	protected ArrayList FCertificates = new ArrayList();

	public final int GetCount()
	{
		int result;
		result = FCertificates.GetCount();
		return result;
	}

	public final TElX509Certificate GetCertificate(int Index)
	{
		TElX509Certificate result;
		result = (TElX509Certificate)FCertificates.GetElementByIndex(Index);
		return result;
	}

	/**
	 * Stores a clone rather than the caller's object, so the chain keeps its own copy, whose
	 * FChain points back to this chain.
	 */
	public final void DoAdd(TElX509Certificate Certificate)
	{
		TElX509Certificate NewCert;
		NewCert = new TElX509Certificate(null);
		Certificate.Clone(NewCert, true);
		NewCert.FChain = this;
		FCertificates.Add(NewCert);
	}

	/**
	 * True only for a non-empty chain whose last certificate is self-signed; an empty chain gives
	 * false.
	 */
	public final boolean GetComplete()
	{
		boolean result;
		if (( GetCount() > 0 ))
			if (GetCertificate(GetCount() - 1).GetCertificateSelfSigned())
				result = true;
			else
				result = false;
		else
			result = false;
		return result;
	}

	public TElX509CertificateChain(TObject Owner)
	{
	}

	public TElX509CertificateChain()
	{
		this((TObject)null);
	}

	public void Destroy()
	{
		super.Destroy();
	}

	/**
	 * Returns false without adding for a null certificate, or when the last entry's issuer RDN
	 * does not compare equal to the new certificate's subject RDN. The first certificate is
	 * accepted with no check. For example, after a leaf, its issuing CA can be added, but a
	 * certificate with another subject is refused.
	 */
	public final boolean Add(TElX509Certificate Certificate)
	{
		boolean result;
		result = false;
		if (Certificate != null)
		{
			if (FCertificates.GetCount() > 0)
			{
				TElX509Certificate Cert;
				Cert = (TElX509Certificate)FCertificates.GetElementByIndex(FCertificates.GetCount() - 1);
				result = SBRDN.CompareRDN(Cert.TElX509Certificate$IssuerRDN$public$getter$408(), Certificate.TElX509Certificate$SubjectRDN$public$getter$411());
				if (!result)
					return result;
			}
			DoAdd(Certificate);
			result = true;
		}
		return result;
	}

	/**
	 * Runs with CheckCACertDates false, so only index 0 has its dates checked; Reason travels in
	 * and out through a one-element buffer.
	 */
	public final TSBCertificateValidity Validate(int[] Reason, Date ValidityMoment)
	{
		int [] reasonBuf = new int[1];
		reasonBuf[0] = Reason[0];
		TSBCertificateValidity result = Validate(reasonBuf, false, ValidityMoment);
		Reason[0] = reasonBuf[0];
		return result;
	}

	public final TSBCertificateValidity Validate(int[] Reason, boolean CheckCACertDates, Date ValidityMoment)
	{
		TSBCertificateValidity result;
		int Cnt;
		int i;
		TElX509Certificate Cert;
		TElX509Certificate CACert;
		double vm;
		result = TSBCertificateValidity.cvOk;
		// Reason starts as 0x20, and each decision point below clears that bit. An empty chain
		// skips the loop and returns cvOk with 0x20 still set.
		Reason[0] = 32;
		vm = SBUtils.DateTimeToOADate(ValidityMoment);
		// A moment that converts to 0.0 is replaced by the current UTC time.
		if (0.0 == vm)
			vm = SBUtils.DateTimeToOADate(SBUtils.UTCNow());
		Cnt = FCertificates.GetCount() - 1;
		i = 0;
		if (Cnt >= i)
		{
			i--;
			do
			{
				i++;
				Cert = (TElX509Certificate)FCertificates.GetElementByIndex(i);
				// Index 0 always has its dates checked, and later entries only with
				// CheckCACertDates. A not-yet-valid certificate adds bit 4, an expired one adds
				// bit 8, and both can be set.
				if (CheckCACertDates || i == 0)
				{
					if (SBUtils.DateTimeToOADate(Cert.GetValidFrom()) > vm)
					{
						Reason[0] = Reason[0] | 4;
						result = TSBCertificateValidity.cvInvalid;
					}
					if (SBUtils.DateTimeToOADate(Cert.GetValidTo()) < vm)
					{
						Reason[0] = Reason[0] | 8;
						result = TSBCertificateValidity.cvInvalid;
					}
				}
				// A result with ordinal 2 stops the walk at once, with 0x20 cleared.
				if (result.fpcOrdinal() == 2)
				{
					Reason[0] = Reason[0] & ~0x20;
					return result;
				}
				// The last entry has no CA after it. If it is self-signed, it is checked on its
				// own and becomes cvSelfSigned, or cvInvalid with bit 0x10 when that check fails.
				if ((FCertificates.GetCount() - 1) <= i)
				{
					if (Cert.GetCertificateSelfSigned())
					{
						if (result.fpcOrdinal() != 2)
							result = TSBCertificateValidity.cvSelfSigned;
						Reason[0] = Reason[0] & ~0x20;
						if (!Cert.Validate())
						{
							result = TSBCertificateValidity.cvInvalid;
							Reason[0] = Reason[0] | 0x10;
						}
					}
				}
				else
				{
					// Any other entry is checked against the next entry as its CA. A failure
					// returns cvInvalid with bit 0x10, while success resets the result to cvOk and
					// clears 0x10 and 0x20, leaving bits 4 and 8 as they were.
					CACert = (TElX509Certificate)FCertificates.GetElementByIndex(i + 1);
					if (!Cert.ValidateWithCA(CACert))
					{
						Reason[0] = Reason[0] | 0x10;
						Reason[0] = Reason[0] & ~0x20;
						result = TSBCertificateValidity.cvInvalid;
						return result;
					}
					Reason[0] = Reason[0] & ~0x10;
					Reason[0] = Reason[0] & ~0x20;
					result = TSBCertificateValidity.cvOk;
				}
			}
			while (!((Cnt <= i)));
		}
		return result;
	}

	/**
	 * Packs the validity and Reason into a new TElCertificateValidityInfo, starting Reason from
	 * that object's initial value.
	 */
	public final TElCertificateValidityInfo Validate(Date ValidityMoment)
	{
		TElCertificateValidityInfo result;
		TSBCertificateValidity validity;
		int [] reasonBuf = new int[1];
		result = new TElCertificateValidityInfo();
		reasonBuf[0] = result.Reason;
		validity = Validate(reasonBuf, ValidityMoment);
		result.Reason = reasonBuf[0];
		result.Validity = validity;
		return result;
	}

	public final TElCertificateValidityInfo Validate(boolean CheckCACertDates, Date ValidityMoment)
	{
		TElCertificateValidityInfo result;
		TSBCertificateValidity validity;
		int [] reasonBuf = new int[1];
		result = new TElCertificateValidityInfo();
		reasonBuf[0] = result.Reason;
		validity = Validate(reasonBuf, CheckCACertDates, ValidityMoment);
		result.Reason = reasonBuf[0];
		result.Validity = validity;
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

}
