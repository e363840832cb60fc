package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * <p>Base class for CRL storage representations.</p>
 */
public abstract class TElCustomCRLStorage extends TObject 
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Valid indices for GetCRL, Remove and the scans below run from 0 to GetCount() - 1.
     */
    public abstract int GetCount();

    public abstract TElCertificateRevocationList GetCRL(int Index);

    /**
     * <p>Called to initate thread-safe read of the storage.</p>
     */
    public void BeginRead() 
    {
    }

    /**
     * <p>Called to finalize thread-safe read of the storage.</p>
     */
    public void EndRead() 
    {
    }

    /**
     * <p>Called to initate thread-safe write to the storage.</p>
     */
    public void BeginWrite() 
    {
    }

    /**
     * <p>Called to finalize thread-safe write to the storage.</p>
     */
    public void EndWrite() 
    {
    }

    public abstract int Add(TElCertificateRevocationList CRL);

    /**
     * <p>This method can be used to find the CRLs that correspond 
 * to the given certificate and distribution point.</p>
     */
    public final void FindMatchingCRLs(TElX509Certificate Certificate, TElDistributionPoint DistributionPoint, ArrayList List)
    {
        // The read lock is held for the whole scan so the count and indices stay consistent;
        // EndRead runs even if a comparison throws.
        BeginRead();
        try
        {
          // DistributionPoint is dereferenced on every iteration and must not be null. Certificate
          // is used only when the distribution point names no CRL issuer. Matches are appended to
          // List, which is not cleared.
          for (int I = 0, stop = GetCount() - 1; I <= stop; I++)
          {
            boolean issuersMatch;
            TElCertificateRevocationList CRLQ = GetCRL(I);
            // When the distribution point names a CRL issuer, the CRL must come from that issuer's
            // directory name and must carry an issuing distribution point extension. Otherwise it
            // must come from the certificate's issuer.
            if (DistributionPoint.TElDistributionPoint$CRLIssuer$public$getter$627() != null && DistributionPoint.TElDistributionPoint$CRLIssuer$public$getter$627().GetCount() > 0)
            {
              int idx = DistributionPoint.TElDistributionPoint$CRLIssuer$public$getter$627().FindNameByType(TSBGeneralName.gnDirectoryName,0);
              issuersMatch = idx != -1 && SBRDN.CompareRDN(CRLQ.TElCertificateRevocationList$Issuer$public$getter$348(), DistributionPoint.TElDistributionPoint$CRLIssuer$public$getter$627().GetNames(idx).GetDirectoryName());
              issuersMatch = issuersMatch && CRLQ.TElCertificateRevocationList$Extensions$public$getter$374().TElCRLExtensions$IssuingDistributionPoint$public$getter$224() != null;
            }
            else
            {
              issuersMatch = SBRDN.CompareRDN(Certificate.TElX509Certificate$IssuerRDN$public$getter$408(), CRLQ.TElCertificateRevocationList$Issuer$public$getter$348());
            }
            // A CRL with no issuing distribution point, or one limited to attribute certificates,
            // keeps the issuer-only result.
            if (issuersMatch && 
                CRLQ.TElCertificateRevocationList$Extensions$public$getter$374().TElCRLExtensions$IssuingDistributionPoint$public$getter$224() != null &&
                !CRLQ.TElCertificateRevocationList$Extensions$public$getter$374().TElCRLExtensions$IssuingDistributionPoint$public$getter$224().TElIssuingDistributionPointCRLExtension$OnlyContainsAttributeCerts$public$getter$175())
            {
              // bit 1 of Included marks a full name in the distribution point
              if (CRLQ.TElCertificateRevocationList$Extensions$public$getter$374().TElCRLExtensions$IssuingDistributionPoint$public$getter$224().TElIssuingDistributionPointCRLExtension$DistributionPoint$public$getter$160().GetCount() > 0
                  && (DistributionPoint.TElDistributionPoint$Included$public$getter$630() & 1) == 1)
              {
                // Bit 1 set: the CRL's distribution point names must share an entry with the
                // distribution point's name.
                issuersMatch = CRLQ.TElCertificateRevocationList$Extensions$public$getter$374().TElCRLExtensions$IssuingDistributionPoint$public$getter$224().TElIssuingDistributionPointCRLExtension$DistributionPoint$public$getter$160().HasCommon(DistributionPoint.TElDistributionPoint$Name$public$getter$620());
              }
              else
              {
                if (CRLQ.TElCertificateRevocationList$Extensions$public$getter$374().TElCRLExtensions$IssuingDistributionPoint$public$getter$224().TElIssuingDistributionPointCRLExtension$DistributionPoint$public$getter$160().GetCount() > 0
                    && (DistributionPoint.TElDistributionPoint$Included$public$getter$630() & 1) != 1)
                {
                  // Bit 1 clear: the CRL's distribution point names are compared with the
                  // distribution point's CRL issuer names instead.
                  issuersMatch = CRLQ.TElCertificateRevocationList$Extensions$public$getter$374().TElCRLExtensions$IssuingDistributionPoint$public$getter$224().TElIssuingDistributionPointCRLExtension$DistributionPoint$public$getter$160().
                    HasCommon(DistributionPoint.TElDistributionPoint$CRLIssuer$public$getter$627());
                }
              }
            }
            if (issuersMatch)
              List.Add(CRLQ);
          }
        }
        finally
        {
          EndRead();
        }
      }

    public abstract void Remove(int Index);

    public abstract void Clear();

    /**
     * <p>Finds a CRL using the given search criteria.</p>
     */
    public final int FindFirst(TElCRLLookup Lookup)
    {
        int result = 0;
        // Resetting the cursor to -1 makes the search start over from the beginning.
        Lookup.FLastIndex = -1;
        result = FindNext(Lookup);
        return result;
    }

    /**
     * <p>Finds CRL  using the given search criteria and starts 
 * searching not from the first result, but from the one next 
 * to the last returned by one of the searching functions.</p>
     */
    public final int FindNext(TElCRLLookup Lookup)
    {
        int result = 0;
        result = Lookup.FindNext(this);
        return result;
    }

    /**
     * <p>Copies the contents of the storage to the given storage.</p>
     */
    public final void ExportTo(TElCustomCRLStorage Storage)
    {
        BeginRead();
        try
        {
          // Only this storage's read lock is held, not the destination's. Storage.Add is called
          // once per CRL in index order.
          for (int I = 0, stop = GetCount() - 1; I <= stop; I++)
            Storage.Add(GetCRL(I));
        }
        finally
        {
          EndRead();
        }
      }

    public abstract int IndexOf(TElCertificateRevocationList CRL);

    public static void fpc_init_typed_consts_helper()
    {
    }
}
