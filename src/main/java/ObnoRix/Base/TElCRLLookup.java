/*
 * Searches a CRL storage step by step for CRLs matching a set of criteria. It remembers where the
 * last search stopped, so repeated FindNext calls walk through successive matches. Criteria,
 * options and candidate values sit in fields set through accessor pairs. Only SetCriteria also
 * resets the position, which makes the next search start from the first CRL.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElCRLLookup extends TObject
{
// protected:
  protected int FCriteria;
  protected int FReasons;
  /**
   * Bit 1 selects the strict RDN comparison; bit 2 is tested in FindNext after a failed issuer
   * comparison.
   */
  protected short FOptions;
  protected TElRelativeDistinguishedName FIssuerRDN;
  protected TElGeneralName FDistributionPoint;
  protected byte[] FNumber;
  protected byte[] FAuthorityKeyIdentifier;
  protected byte[] FBaseCRLNumber;
  /**
   * Index of the last CRL examined by FindNext; -1 means the next search starts at index 0.
   */
  protected int FLastIndex = -1;
  protected boolean FDisposed;

  /**
   * Returns the index of the next matching CRL after FLastIndex, or -1 when the rest of the
   * storage holds none. For example, with FLastIndex -1 and a match only at index 1, index 0 is
   * examined and skipped. Index 1 then sets FLastIndex to 1 and is returned, and the next call
   * starts at 2.
   */
  protected int FindNext(TElCustomCRLStorage Storage)
  {
    int result;
    int Index;
    boolean MatchOne;
    TElCertificateRevocationList CRL;

    SBUtils.CheckLicenseKey();
    result = -1;
    Index = FLastIndex + 1;

    while (Storage.GetCount() > Index)
    {
      // The position is saved before testing, so later calls never revisit a CRL, matched or not.
      // After a fruitless scan FLastIndex sits on the last CRL, and further calls return -1 until
      // SetCriteria resets it.
      FLastIndex = Index;
      CRL = Storage.GetCRL(Index);
      MatchOne = false;
      // Index is advanced before the tests, which is why the match is reported as Index-1.
      Index++;

      // Only the issuer criterion is evaluated
      if (((FCriteria & 1)) == 1)
      {
        boolean res;

        // Without option bit 1 the nonstrict RDN comparison is used; with it, the strict one.
        if (((FOptions & 1)) != 1)
        {
          res = SBRDN.NonstrictCompareRDN(FIssuerRDN, CRL.TElCertificateRevocationList$Issuer$public$getter$348());
        }
        else
        {
          res = SBRDN.CompareRDN(FIssuerRDN, CRL.TElCertificateRevocationList$Issuer$public$getter$348());
        }

        if (!res && (FOptions & 2) == 2)
          continue;

        MatchOne = MatchOne || res;
      }

      // Without criterion bit 1 nothing sets MatchOne, so every CRL is skipped and -1 is returned.
      if(MatchOne)
      {
        result = Index-1;
        break;
      }
    }

    return result;
  }

  /**
   * Resetting FLastIndex makes the next FindNext start again at index 0; the other setters leave
   * the position unchanged.
   */
  public final void SetCriteria(int Value)
  {
    FCriteria = Value;
    FLastIndex = -1;
  }

  /**
   * AOwner is not stored; only the issuer RDN object is created here.
   */
  public TElCRLLookup(TObject AOwner)
  {
    FIssuerRDN = new TElRelativeDistinguishedName();
    FDisposed = false;
  }

  public TElCRLLookup()
  {
    this(null);
  }

  @Override
  public void Destroy()
  {
    // Frees the issuer RDN created in the constructor.
    FIssuerRDN.Free();
    super.Destroy();
  }

  public final TElRelativeDistinguishedName TElCRLLookup$IssuerRDN$public$getter$10()
  {
    TElRelativeDistinguishedName result;
    result = FIssuerRDN;
    return result;
  }

  public final TElGeneralName TElCRLLookup$DistributionPoint$public$getter$13()
  {
    TElGeneralName result;
    result = FDistributionPoint;
    return result;
  }

  public final byte[] TElCRLLookup$Number$public$getter$16()
  {
    byte[] result;
    result = new byte[0];
    // Returns the stored array itself, so changes to it change the lookup value.
    result = FNumber;
    return result;
  }

  public final void TElCRLLookup$Number$public$setter$17(byte[] value)
  {
    FNumber = value;
  }

  public final int TElCRLLookup$Reasons$public$getter$20()
  {
    int result;
    result = FReasons;
    return result;
  }

  public final void TElCRLLookup$Reasons$public$setter$21(int value)
  {
    FReasons = value;
  }

  public final byte[] TElCRLLookup$AuthorityKeyIdentifier$public$getter$24()
  {
    byte[] result;
    result = new byte[0];
    result = FAuthorityKeyIdentifier;
    return result;
  }

  public final void TElCRLLookup$AuthorityKeyIdentifier$public$setter$25(byte[] value)
  {
    FAuthorityKeyIdentifier = value;
  }

  public final byte[] TElCRLLookup$BaseCRLNumber$public$getter$28()
  {
    byte[] result;
    result = new byte[0];
    result = FBaseCRLNumber;
    return result;
  }

  public final void TElCRLLookup$BaseCRLNumber$public$setter$29(byte[] value)
  {
    FBaseCRLNumber = value;
  }

  public final int TElCRLLookup$Criteria$public$getter$32()
  {
    int result;
    result = FCriteria;
    return result;
  }

  public final short TElCRLLookup$Options$public$getter$35()
  {
    short result;
    result = FOptions;
    return result;
  }

  public final void TElCRLLookup$Options$public$setter$36(short value)
  {
    FOptions = value;
  }

  public final TElRelativeDistinguishedName GetIssuerRDN()
  {
    TElRelativeDistinguishedName result;
    result = FIssuerRDN;
    return result;
  }

  public final TElGeneralName GetDistributionPoint()
  {
    TElGeneralName result;
    result = FDistributionPoint;
    return result;
  }

  public final byte[] GetNumber()
  {
    byte[] result;
    result = new byte[0];
    result = FNumber;
    return result;
  }

  public final void SetNumber(byte[] Value)
  {
    FNumber = Value;
  }

  public final int GetReasons()
  {
    int result;
    result = FReasons;
    return result;
  }

  public final void SetReasons(int Value)
  {
    FReasons = Value;
  }

  public final byte[] GetAuthorityKeyIdentifier()
  {
    byte[] result;
    result = new byte[0];
    result = FAuthorityKeyIdentifier;
    return result;
  }

  public final void SetAuthorityKeyIdentifier(byte[] Value)
  {
    FAuthorityKeyIdentifier = Value;
  }

  public final byte[] GetBaseCRLNumber()
  {
    byte[] result;
    result = new byte[0];
    result = FBaseCRLNumber;
    return result;
  }

  public final void SetBaseCRLNumber(byte[] Value)
  {
    FBaseCRLNumber = Value;
  }

  public final int GetCriteria()
  {
    int result;
    result = FCriteria;
    return result;
  }

  public final short GetOptions()
  {
    short result;
    result = FOptions;
    return result;
  }

  public final void SetOptions(short Value)
  {
    FOptions = Value;
  }

  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
}
