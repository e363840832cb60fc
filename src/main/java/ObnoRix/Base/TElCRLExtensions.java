/*
 * Holds the extensions of a certificate revocation list and converts them to and from an ASN.1 tag
 * tree. Five known extensions each live in their own field, and the FIncluded bits record which of
 * them are in use. Any other extension goes into a list in the order it arrived. LoadFromTag
 * parses each extension entry and passes it to AddExtension, which routes it by OID. SaveToTag
 * writes every flagged known extension and then every listed one.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElCRLExtensions extends TObject
{
  /**
   * The constructor creates all five known-extension objects, so AddExtension can call Free on
   * them and the getters never return null before Destroy.
   */
  TElAuthorityKeyIdentifierCRLExtension FAuthorityKeyIdentifier;
  TElAlternativeNameExtension FIssuerAlternativeName;
  TElCRLNumberCRLExtension FCRLNumber;
  TElDeltaCRLIndicatorCRLExtension FDeltaCRLIndicator;
  TElIssuingDistributionPointCRLExtension FDistributionPoint;
  /**
   * Holds only extensions whose OID matched none of the five known ones; it keeps their arrival
   * order and may hold duplicates.
   */
  ArrayList FOtherExtensions = new ArrayList();
  // Bits: 1 authority key identifier, 2 issuer alternative name, 4 CRL number,
  // 8 delta CRL indicator, 0x10 issuing distribution point
  int FIncluded;

  /**
   * Empties only the list of other extensions; the five known fields and FIncluded are left as
   * they are.
   */
  final void ClearList()
  {
    FOtherExtensions.clear();
  }

  /**
   * Returns 0 on success and 8705 on any structural mismatch; extensions added before the mismatch
   * stay added.
   */
  final int LoadFromTag(TElASN1ConstrainedTag Tag)
  {
    int result;
    byte[] ExtOID;
    int I;
    int stop1;
    int Index;
    TElASN1ConstrainedTag CTag;
    byte[] Value;
    boolean ExtCritical;

    // Starts as the error code, so every early return reports failure.
    result = 8705;
    ExtOID = new byte[0];
    // The outer tag must have id 160 and exactly one constructed child; that child is the sequence
    // of extension entries, and Tag is rebound to it.
    if (((Tag.TElASN1CustomTag$TagId$public$getter$20() & 255) == 160) && (Tag.SBASN1Tree$$157GetCount$public() == 1) && Tag.GetField(0).SBASN1Tree$$32GetConstrained$public())
    {
      Tag = (TElASN1ConstrainedTag) Tag.GetField(0);
      for (I = 0, stop1 = Tag.SBASN1Tree$$157GetCount$public() - 1; I <= stop1; I++)
      {
        // Each entry must be a constructed SEQUENCE (id 48).
        if (Tag.GetField(I).SBASN1Tree$$32GetConstrained$public() && ((Tag.GetField(I).TElASN1CustomTag$TagId$public$getter$20() & 255) == 48))
          CTag = (TElASN1ConstrainedTag) Tag.GetField(I);
        else
          return result;
        // An entry needs at least two fields, and the first must be a primitive OBJECT IDENTIFIER
        // (id 6).
        if ((CTag.SBASN1Tree$$157GetCount$public() < 2) || CTag.GetField(0).SBASN1Tree$$32GetConstrained$public() || ((CTag.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 255) != 6))
          return result;
        ExtOID = ((TElASN1SimpleTag) CTag.GetField(0)).SBASN1Tree$$101GetContent$public();
        // Any field count other than three means there is no critical flag; for example, [OID,
        // OCTET STRING] gives ExtCritical false and Index 1.
        if (CTag.SBASN1Tree$$157GetCount$public() != 3)
        {
          ExtCritical = false;
          Index = 1;
        }
        else if (CTag.GetField(1).SBASN1Tree$$32GetConstrained$public() || ((CTag.GetField(1).TElASN1CustomTag$TagId$public$getter$20() & 255) != 1))
          return result;
        else
        {
          Value = ((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public();
          // Critical only when the BOOLEAN content is non-empty and its first byte is non-zero;
          // empty content counts as false.
          ExtCritical = ((Value != null) ? Value.length : 0) > 0 && (((TElASN1SimpleTag) CTag.GetField(1)).SBASN1Tree$$101GetContent$public()[0] & 255) != 0;
          Index = 2;
        }
        // The value field at Index must be a primitive OCTET STRING (id 4).
        if (CTag.GetField(Index).SBASN1Tree$$32GetConstrained$public() || ((CTag.GetField(Index).TElASN1CustomTag$TagId$public$getter$20() & 255) != 4))
          return result;
        AddExtension(ExtOID, ExtCritical, ((TElASN1SimpleTag) CTag.GetField(Index)).SBASN1Tree$$101GetContent$public());
      }
      // Reached only when every entry parsed; an empty sequence also succeeds.
      result = 0;
    }
    return result;
  }

  /**
   * Turns the given tag itself into a SEQUENCE and adds one constructed child per extension. It
   * does not add the 160 wrapper that LoadFromTag checks for.
   */
  final void SaveToTag(TElASN1ConstrainedTag Tag)
  {
    int I;
    int stop1;
    TElASN1ConstrainedTag TagSeq;

    Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 48);

    // The order is fixed: authority key identifier, issuer alternative name, CRL number, delta CRL
    // indicator, distribution point, then the other extensions. A set bit writes its object even
    // if it was never loaded.
    if ((FIncluded & 1) == 1)
    {
      TagSeq = (TElASN1ConstrainedTag) Tag.GetField(Tag.AddField(true));
      FAuthorityKeyIdentifier.SaveToTag(TagSeq);
    }
    if ((FIncluded & 2) == 2)
    {
      TagSeq = (TElASN1ConstrainedTag) Tag.GetField(Tag.AddField(true));
      // The issuer alternative name has its OID assigned here before it is written.
      FIssuerAlternativeName.SetOID(TBufferTypeConst.assign(SBCRL.SB_OID_EXT_ISSUERALTERNATIVENAME));
      FIssuerAlternativeName.SaveToTag(TagSeq);
    }
    if ((FIncluded & 4) == 4)
    {
      TagSeq = (TElASN1ConstrainedTag) Tag.GetField(Tag.AddField(true));
      FCRLNumber.SaveToTag(TagSeq);
    }
    if ((FIncluded & 8) == 8)
    {
      TagSeq = (TElASN1ConstrainedTag) Tag.GetField(Tag.AddField(true));
      FDeltaCRLIndicator.SaveToTag(TagSeq);
    }
    if ((FIncluded & 0x10) == 0x10)
    {
      TagSeq = (TElASN1ConstrainedTag) Tag.GetField(Tag.AddField(true));
      FDistributionPoint.SaveToTag(TagSeq);
    }
    for (I = 0, stop1 = GetOtherCount() - 1; I <= stop1; I++)
    {
      TagSeq = (TElASN1ConstrainedTag) Tag.GetField(Tag.AddField(true));
      GetOtherExtension(I).SaveToTag(TagSeq);
    }
  }

  /**
   * Always returns 0.
   */
  final int AddExtension(byte[] OID, boolean Critical, byte[] Value)
  {
    int result;
    TElCustomExtension Extn;

    // A known OID frees the stored object, puts a fresh one in its place and sets the matching
    // FIncluded bit. A second extension with the same OID therefore replaces the first, and an
    // object obtained earlier from a getter is no longer the stored one.
    if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBCRL.SB_OID_EXT_AUTHORITYKEYIDENTIFIER)))
    {
      FAuthorityKeyIdentifier.Free();
      FAuthorityKeyIdentifier = new TElAuthorityKeyIdentifierCRLExtension();
      FIncluded |= 1;
      Extn = FAuthorityKeyIdentifier;
    }
    else if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBCRL.SB_OID_EXT_ISSUERALTERNATIVENAME)))
    {
      FIssuerAlternativeName.Free();
      FIssuerAlternativeName = new TElAlternativeNameExtension(true);
      FIncluded |= 2;
      Extn = FIssuerAlternativeName;
    }
    else if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBCRL.SB_OID_EXT_CRLNUMBER)))
    {
      FCRLNumber.Free();
      FCRLNumber = new TElCRLNumberCRLExtension();
      FIncluded |= 4;
      Extn = FCRLNumber;
    }
    else if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBCRL.SB_OID_EXT_DELTACRLINDICATOR)))
    {
      FDeltaCRLIndicator.Free();
      FDeltaCRLIndicator = new TElDeltaCRLIndicatorCRLExtension();
      FIncluded |= 8;
      Extn = FDeltaCRLIndicator;
    }
    else if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBCRL.SB_OID_EXT_ISSUINGDISTRIBUTIONPOINT)))
    {
      FDistributionPoint.Free();
      FDistributionPoint = new TElIssuingDistributionPointCRLExtension();
      FIncluded |= 0x10;
      Extn = FDistributionPoint;
    }
    else
    {
      // An unknown OID always appends a new entry, so repeated OIDs accumulate.
      Extn = new TElCustomExtension();
      FOtherExtensions.Add(Extn);
    }
    // Critical, value and OID are set on whichever object was chosen above; the buffers go through
    // CloneBuffer first.
    Extn.SetCritical(Critical);
    Extn.SetValue(SBUtils.CloneBuffer(Value));
    Extn.SetOID(SBUtils.CloneBuffer(OID));
    result = 0;
    return result;
  }

  public final int GetOtherCount()
  {
    int result;
    result = FOtherExtensions.GetCount();
    return result;
  }

  /**
   * Grows the list with empty TElCustomExtension entries or trims it from the end. For example,
   * with five entries and Value 2, it calls removeRange(2, 3).
   */
  public final void SetOtherCount(int Value)
  {
    while (FOtherExtensions.GetCount() < Value)
    {
      FOtherExtensions.Add(new TElCustomExtension());
    }

    if (FOtherExtensions.GetCount() > Value)
    {
      FOtherExtensions.removeRange(Value, FOtherExtensions.GetCount() - Value);
    }

  }

  /**
   * Index must be within 0 to GetOtherCount() - 1; the element is cast to TElCustomExtension.
   */
  public final TElCustomExtension GetOtherExtension(int Index)
  {
    TElCustomExtension result;

    result = (TElCustomExtension) FOtherExtensions.GetElementByIndex(Index);
    return result;
  }

  /**
   * FIncluded starts at 0, so none of these default objects is written until a load, an
   * AddExtension call or SetIncluded marks it.
   */
  public TElCRLExtensions()
  {
    FIssuerAlternativeName = new TElAlternativeNameExtension(true);

    FAuthorityKeyIdentifier = new TElAuthorityKeyIdentifierCRLExtension();

    FCRLNumber = new TElCRLNumberCRLExtension();

    FDeltaCRLIndicator = new TElDeltaCRLIndicatorCRLExtension();

    FDistributionPoint = new TElIssuingDistributionPointCRLExtension();

  }

  @Override
  public void Destroy()
  {
    // The list is emptied first and then released with the five known objects.
    ClearList();
    // Each field is wrapped in a one-element array so FreeAndNil can write the cleared reference
    // back. After Destroy, every field holds whatever value that helper left in the array.
    Object[] FIssuerAlternativeName_ = new Object[]{FIssuerAlternativeName};
    SBUtils.FreeAndNil(FIssuerAlternativeName_);
    FIssuerAlternativeName = (TElAlternativeNameExtension) FIssuerAlternativeName_[0];
    Object[] FAuthorityKeyIdentifier_ = new Object[]{FAuthorityKeyIdentifier};
    SBUtils.FreeAndNil(FAuthorityKeyIdentifier_);
    FAuthorityKeyIdentifier = (TElAuthorityKeyIdentifierCRLExtension) FAuthorityKeyIdentifier_[0];
    Object[] FCRLNumber_ = new Object[]{FCRLNumber};
    SBUtils.FreeAndNil(FCRLNumber_);
    FCRLNumber = (TElCRLNumberCRLExtension) FCRLNumber_[0];
    Object[] FDistributionPoint_ = new Object[]{FDistributionPoint};
    SBUtils.FreeAndNil(FDistributionPoint_);
    FDistributionPoint = (TElIssuingDistributionPointCRLExtension) FDistributionPoint_[0];
    Object[] FDeltaCRLIndicator_ = new Object[]{FDeltaCRLIndicator};
    SBUtils.FreeAndNil(FDeltaCRLIndicator_);
    FDeltaCRLIndicator = (TElDeltaCRLIndicatorCRLExtension) FDeltaCRLIndicator_[0];
    Object[] FOtherExtensions_ = new Object[]{FOtherExtensions};
    SBUtils.FreeAndNil(FOtherExtensions_);
    FOtherExtensions = (ArrayList) FOtherExtensions_[0];
    super.Destroy();
  }

  /**
   * Returns the same object as GetAuthorityKeyIdentifier; the following four getters likewise
   * mirror the plain Get methods below.
   */
  public final TElAuthorityKeyIdentifierCRLExtension TElCRLExtensions$AuthorityKeyIdentifier$public$getter$212()
  {
    TElAuthorityKeyIdentifierCRLExtension result;
    result = FAuthorityKeyIdentifier;
    return result;
  }

  public final TElAlternativeNameExtension TElCRLExtensions$IssuerAlternativeName$public$getter$215()
  {
    TElAlternativeNameExtension result;
    result = FIssuerAlternativeName;
    return result;
  }

  public final TElCRLNumberCRLExtension TElCRLExtensions$CRLNumber$public$getter$218()
  {
    TElCRLNumberCRLExtension result;
    result = FCRLNumber;
    return result;
  }

  public final TElDeltaCRLIndicatorCRLExtension TElCRLExtensions$DeltaCRLIndicator$public$getter$221()
  {
    TElDeltaCRLIndicatorCRLExtension result;
    result = FDeltaCRLIndicator;
    return result;
  }

  public final TElIssuingDistributionPointCRLExtension TElCRLExtensions$IssuingDistributionPoint$public$getter$224()
  {
    TElIssuingDistributionPointCRLExtension result;
    result = FDistributionPoint;
    return result;
  }

  public final int TElCRLExtensions$Included$public$getter$231()
  {
    int result;
    result = FIncluded;
    return result;
  }

  /**
   * Writes the bit mask directly; setting a bit without loading that extension makes SaveToTag
   * write a default object.
   */
  public final void TElCRLExtensions$Included$public$setter$232(int value)
  {
    FIncluded = value;
  }

  public final TElAuthorityKeyIdentifierCRLExtension GetAuthorityKeyIdentifier()
  {
    TElAuthorityKeyIdentifierCRLExtension result;
    result = FAuthorityKeyIdentifier;
    return result;
  }

  public final TElAlternativeNameExtension GetIssuerAlternativeName()
  {
    TElAlternativeNameExtension result;
    result = FIssuerAlternativeName;
    return result;
  }

  public final TElCRLNumberCRLExtension GetCRLNumber()
  {
    TElCRLNumberCRLExtension result;
    result = FCRLNumber;
    return result;
  }

  public final TElDeltaCRLIndicatorCRLExtension GetDeltaCRLIndicator()
  {
    TElDeltaCRLIndicatorCRLExtension result;
    result = FDeltaCRLIndicator;
    return result;
  }

  public final TElIssuingDistributionPointCRLExtension GetIssuingDistributionPoint()
  {
    TElIssuingDistributionPointCRLExtension result;
    result = FDistributionPoint;
    return result;
  }

  public final int GetIncluded()
  {
    int result;
    result = FIncluded;
    return result;
  }

  /**
   * Same effect as the Included setter above; neither one creates, frees or resets any extension
   * object.
   */
  public final void SetIncluded(int Value)
  {
    FIncluded = Value;
  }

  static
  {
    // Runs once when the class loads; the helper it calls has an empty body.
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
}
