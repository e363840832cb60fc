/*
 * Bundles one object per named certificate extension with a growable list of further, generic
 * extensions, and manages all of them as a unit. Every named extension object is created during
 * construction, partly by field initializers and partly in the constructor body, so each field is
 * non-null once construction ends unless a setter later stores null. ClearExtensions empties them
 * in place and keeps the container usable; Destroy frees them and then ends the object's life
 * through the base class. Two parallel sets of accessors read and write the same fields. The
 * generic extensions are managed by count, index and removal methods.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * Extension objects held here are freed by Destroy, so an object handed in through a setter is
 * from then on freed together with this container.
 */
public class TElCertificateExtensions extends TObject
{
    /**
     * Field initializers run before the constructor body, so these objects already exist when the
     * constructor creates the remaining ones.
     */
    protected TElAuthorityKeyIdentifierExtension FAuthorityKeyIdentifier = new TElAuthorityKeyIdentifierExtension();
    protected TElSubjectKeyIdentifierExtension FSubjectKeyIdentifier = new TElSubjectKeyIdentifierExtension();
    protected TElKeyUsageExtension FKeyUsage = new TElKeyUsageExtension();
    protected TElPrivateKeyUsagePeriodExtension FPrivateKeyUsagePeriod = new TElPrivateKeyUsagePeriodExtension();
    protected TElCertificatePoliciesExtension FCertificatePolicies;
    protected TElPolicyMappingsExtension FPolicyMappings;
    /**
     * The two alternative-name objects share one type and are told apart only by the boolean given
     * at creation: false for the subject field, true for the issuer field.
     */
    protected TElAlternativeNameExtension FSubjectAlternativeName = new TElAlternativeNameExtension(false);
    protected TElAlternativeNameExtension FIssuerAlternativeName = new TElAlternativeNameExtension(true);
    protected TElBasicConstraintsExtension FBasicConstraints = new TElBasicConstraintsExtension();
    protected TElNameConstraintsExtension FNameConstraints;
    protected TElPolicyConstraintsExtension FPolicyConstraints;
    protected TElExtendedKeyUsageExtension FExtendedKeyUsage = new TElExtendedKeyUsageExtension();
    protected TElCRLDistributionPointsExtension FCRLDistributionPoints;
    protected TElAuthorityInformationAccessExtension FAuthorityInformationAccess;
    protected TElNetscapeCertTypeExtension FNetscapeCertType;
    protected TElNetscapeComment FNetscapeComment;
    protected TElNetscapeCAPolicy FNetscapeCAPolicy;
    protected TElNetscapeCARevokeURL FNetscapeCARevokeURL;
    protected TElNetscapeRevokeURL FNetscapeRevokeURL;
    protected TElNetscapeServerName FNetscapeServerName;
    protected TElNetscapeBaseURL FNetscapeBaseURL;
    protected TElNetscapeRenewalURL FNetscapeRenewalURL;
    protected TElCommonName FCommonName;
    protected TElSubjectDirectoryAttributesExtension FSubjectDirectoryAttributes;
    /**
     * Plain int kept beside the extensions; this class reads and writes it without interpreting
     * it, and ClearExtensions sets it back to 0.
     */
    protected int FIncluded;
    /**
     * Holds TElCustomExtension objects beyond the named ones; the casts in the methods below rely
     * on every element being of that type.
     */
    protected ArrayList FOtherList;

    /**
     * Runs once when the class loads; the helper it calls has an empty body, so loading has no
     * further effect.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Frees each generic extension and then empties the list, leaving a count of 0; on an empty
     * list the loop body never runs and only the clear happens.
     */
    protected final void ClearOtherList()
    {
        // Freeing by index while the list still holds every element keeps the indices stable;
        // removal happens in one step afterwards.
        for (int I = 0; I < FOtherList.GetCount(); I++) {
            ((TElCustomExtension)(FOtherList.GetElementByIndex(I))).Free();
        }
        // Without this clear the list would keep references to objects that were just freed.
        FOtherList.clear();
    }

    /**
     * Number of generic extensions currently held; 0 on a new object because the constructor
     * creates an empty list.
     */
    public final int GetOtherCount()
    {
        int result;
        result = FOtherList.GetCount();
        return result;
    }

    /**
     * Resizes the generic list to exactly Value entries by working at its tail: surplus entries
     * are removed from the end and freed, missing ones are appended as new empty
     * TElCustomExtension objects. With 5 entries and Value 2, indices 4, 3 and 2 are removed in
     * that order and entries 0 and 1 stay untouched; with 1 entry and Value 3, two new entries are
     * appended at indices 1 and 2. When the count already equals Value, neither branch runs.
     */
    public final void SetOtherCount(int Value)
    {
        TElCustomExtension P;
        // The do-while bodies may run before their tests because each branch is entered only when
        // at least one step is needed.
        if (FOtherList.GetCount() > Value) {
            do {
                // The last element is fetched before removal so it can still be freed once it is
                // out of the list.
                P = (TElCustomExtension)(FOtherList.GetElementByIndex(FOtherList.GetCount() - 1));
                FOtherList.RemoveAt(FOtherList.GetCount() - 1);
                P.Free();
            }
            while (!(FOtherList.GetCount() <= Value));
        } else {
            // New entries start empty; callers fill them through the object that
            // GetOtherExtensions returns.
            if (FOtherList.GetCount() < Value) {
                do {
                    FOtherList.Add(new TElCustomExtension());
                }
                while (!(FOtherList.GetCount() >= Value));
            }
        }
    }

    /**
     * Returns the stored object itself, not a copy, so changes through it change what this
     * container holds; this method does no range check on Index.
     */
    public final TElCustomExtension GetOtherExtensions(int Index)
    {
        TElCustomExtension result;
        result = (TElCustomExtension)(FOtherList.GetElementByIndex(Index));
        return result;
    }

    /**
     * Creates each named extension not already built by a field initializer, plus the empty
     * generic list, so every accessor returns an object on a fresh instance.
     */
    public TElCertificateExtensions()
    {
        FPolicyMappings = new TElPolicyMappingsExtension();
        FNameConstraints = new TElNameConstraintsExtension();
        FPolicyConstraints = new TElPolicyConstraintsExtension();
        FCertificatePolicies = new TElCertificatePoliciesExtension();
        FCRLDistributionPoints = new TElCRLDistributionPointsExtension();
        FAuthorityInformationAccess = new TElAuthorityInformationAccessExtension();
        FNetscapeCertType = new TElNetscapeCertTypeExtension();
        FNetscapeCAPolicy = new TElNetscapeCAPolicy();
        FNetscapeCARevokeURL = new TElNetscapeCARevokeURL();
        FNetscapeRevokeURL = new TElNetscapeRevokeURL();
        FNetscapeServerName = new TElNetscapeServerName();
        FNetscapeBaseURL = new TElNetscapeBaseURL();
        FNetscapeRenewalURL = new TElNetscapeRenewalURL();
        FNetscapeComment = new TElNetscapeComment();
        FCommonName = new TElCommonName();
        FSubjectDirectoryAttributes = new TElSubjectDirectoryAttributesExtension();
        // The list must exist before any generic-extension method runs, because each of them
        // dereferences it without a null test.
        FOtherList = new ArrayList();
    }

    /**
     * Frees each named extension object currently held, including any installed through a setter,
     * then the generic ones, and finally lets the base class finish. The order among the named
     * objects does not matter to this code because none of them is reached from another here.
     */
    @Override
    public void Destroy()
    {
        FAuthorityKeyIdentifier.Free();
        FKeyUsage.Free();
        FPrivateKeyUsagePeriod.Free();
        FSubjectAlternativeName.Free();
        FIssuerAlternativeName.Free();
        FBasicConstraints.Free();
        FExtendedKeyUsage.Free();
        FPolicyMappings.Free();
        FNameConstraints.Free();
        FPolicyConstraints.Free();
        FSubjectKeyIdentifier.Free();
        FCertificatePolicies.Free();
        FCRLDistributionPoints.Free();
        FAuthorityInformationAccess.Free();
        FNetscapeCertType.Free();
        FNetscapeCAPolicy.Free();
        FNetscapeCARevokeURL.Free();
        FNetscapeRevokeURL.Free();
        FNetscapeServerName.Free();
        FNetscapeBaseURL.Free();
        FNetscapeRenewalURL.Free();
        FNetscapeComment.Free();
        FCommonName.Free();
        FSubjectDirectoryAttributes.Free();
        // Frees each generic extension before super.Destroy runs, while the list can still be
        // walked.
        ClearOtherList();
        super.Destroy();
    }

    /**
     * Takes one generic extension out of the list and reports success. An Index at or past the
     * current count changes nothing and returns false; with 3 entries, Index 3 returns false and
     * Index 1 removes the middle entry and shifts the last one down to index 1.
     */
    public final boolean RemoveOther(int Index)
    {
        boolean result;
        if (FOtherList.GetCount() <= Index) {
            result = false;
        } else {
            // The removed object is only taken out of the list; it is not freed here, unlike the
            // entries that SetOtherCount and ClearOtherList drop.
            FOtherList.RemoveAt(Index);
            result = true;
        }
        return result;
    }

    /**
     * Resets the whole container to an empty state without replacing any object: each named
     * extension is cleared in place, so references obtained earlier through the getters stay valid
     * and see the cleared content.
     */
    public final void ClearExtensions()
    {
        FAuthorityKeyIdentifier.Clear();
        FSubjectKeyIdentifier.Clear();
        FKeyUsage.Clear();
        FPrivateKeyUsagePeriod.Clear();
        FCertificatePolicies.Clear();
        FPolicyMappings.Clear();
        FSubjectAlternativeName.Clear();
        FIssuerAlternativeName.Clear();
        FBasicConstraints.Clear();
        FNameConstraints.Clear();
        FPolicyConstraints.Clear();
        FExtendedKeyUsage.Clear();
        FCRLDistributionPoints.Clear();
        FAuthorityInformationAccess.Clear();
        FNetscapeCertType.Clear();
        FNetscapeComment.Clear();
        FNetscapeCAPolicy.Clear();
        FNetscapeCARevokeURL.Clear();
        FNetscapeRevokeURL.Clear();
        FNetscapeServerName.Clear();
        FNetscapeBaseURL.Clear();
        FNetscapeRenewalURL.Clear();
        FCommonName.Clear();
        FSubjectDirectoryAttributes.Clear();
        // Unlike the named extensions, generic ones are freed and dropped, so the generic count
        // becomes 0 and earlier references to those entries must no longer be used.
        ClearOtherList();
        // The int value is reset together with the extensions so that a cleared container matches
        // a freshly built one.
        FIncluded = 0;
    }

    /**
     * This $-named accessor set and the Get/Set methods further down read and write the same
     * fields, so a change through either one is seen by the other.
     */
    public final TElAuthorityKeyIdentifierExtension TElCertificateExtensions$AuthorityKeyIdentifier$public$getter$716()
    {
        TElAuthorityKeyIdentifierExtension result;
        result = FAuthorityKeyIdentifier;
        return result;
    }

    public final TElSubjectKeyIdentifierExtension TElCertificateExtensions$SubjectKeyIdentifier$public$getter$719()
    {
        TElSubjectKeyIdentifierExtension result;
        result = FSubjectKeyIdentifier;
        return result;
    }

    public final TElKeyUsageExtension TElCertificateExtensions$KeyUsage$public$getter$722()
    {
        TElKeyUsageExtension result;
        result = FKeyUsage;
        return result;
    }

    /**
     * Swaps in a different key-usage object; from then on Destroy frees the passed object rather
     * than the one it replaced.
     */
    public final void TElCertificateExtensions$KeyUsage$public$setter$723(TElKeyUsageExtension value)
    {
        FKeyUsage = value;
    }

    public final TElPrivateKeyUsagePeriodExtension TElCertificateExtensions$PrivateKeyUsagePeriod$public$getter$726()
    {
        TElPrivateKeyUsagePeriodExtension result;
        result = FPrivateKeyUsagePeriod;
        return result;
    }

    public final void TElCertificateExtensions$PrivateKeyUsagePeriod$public$setter$727(TElPrivateKeyUsagePeriodExtension value)
    {
        FPrivateKeyUsagePeriod = value;
    }

    /**
     * Certificate policies, name constraints, extended key usage, CRL distribution points, subject
     * directory attributes and both key identifiers have getters only in both accessor sets, so
     * their contents can be changed only through the object returned.
     */
    public final TElCertificatePoliciesExtension TElCertificateExtensions$CertificatePolicies$public$getter$730()
    {
        TElCertificatePoliciesExtension result;
        result = FCertificatePolicies;
        return result;
    }

    public final TElPolicyMappingsExtension TElCertificateExtensions$PolicyMappings$public$getter$733()
    {
        TElPolicyMappingsExtension result;
        result = FPolicyMappings;
        return result;
    }

    public final void TElCertificateExtensions$PolicyMappings$public$setter$734(TElPolicyMappingsExtension value)
    {
        FPolicyMappings = value;
    }

    public final TElAlternativeNameExtension TElCertificateExtensions$SubjectAlternativeName$public$getter$737()
    {
        TElAlternativeNameExtension result;
        result = FSubjectAlternativeName;
        return result;
    }

    public final void TElCertificateExtensions$SubjectAlternativeName$public$setter$738(TElAlternativeNameExtension value)
    {
        FSubjectAlternativeName = value;
    }

    public final TElAlternativeNameExtension TElCertificateExtensions$IssuerAlternativeName$public$getter$741()
    {
        TElAlternativeNameExtension result;
        result = FIssuerAlternativeName;
        return result;
    }

    public final void TElCertificateExtensions$IssuerAlternativeName$public$setter$742(TElAlternativeNameExtension value)
    {
        FIssuerAlternativeName = value;
    }

    public final TElBasicConstraintsExtension TElCertificateExtensions$BasicConstraints$public$getter$745()
    {
        TElBasicConstraintsExtension result;
        result = FBasicConstraints;
        return result;
    }

    public final void TElCertificateExtensions$BasicConstraints$public$setter$746(TElBasicConstraintsExtension value)
    {
        FBasicConstraints = value;
    }

    public final TElNameConstraintsExtension TElCertificateExtensions$NameConstraints$public$getter$749()
    {
        TElNameConstraintsExtension result;
        result = FNameConstraints;
        return result;
    }

    public final TElPolicyConstraintsExtension TElCertificateExtensions$PolicyConstraints$public$getter$752()
    {
        TElPolicyConstraintsExtension result;
        result = FPolicyConstraints;
        return result;
    }

    public final void TElCertificateExtensions$PolicyConstraints$public$setter$753(TElPolicyConstraintsExtension value)
    {
        FPolicyConstraints = value;
    }

    public final TElExtendedKeyUsageExtension TElCertificateExtensions$ExtendedKeyUsage$public$getter$756()
    {
        TElExtendedKeyUsageExtension result;
        result = FExtendedKeyUsage;
        return result;
    }

    public final TElCRLDistributionPointsExtension TElCertificateExtensions$CRLDistributionPoints$public$getter$759()
    {
        TElCRLDistributionPointsExtension result;
        result = FCRLDistributionPoints;
        return result;
    }

    /**
     * In this set the authority information access field has only a getter, whereas the Get/Set
     * set below also offers SetAuthorityInformationAccess.
     */
    public final TElAuthorityInformationAccessExtension TElCertificateExtensions$AuthorityInformationAccess$public$getter$762()
    {
        TElAuthorityInformationAccessExtension result;
        result = FAuthorityInformationAccess;
        return result;
    }

    public final TElNetscapeCertTypeExtension TElCertificateExtensions$NetscapeCertType$public$getter$765()
    {
        TElNetscapeCertTypeExtension result;
        result = FNetscapeCertType;
        return result;
    }

    public final void TElCertificateExtensions$NetscapeCertType$public$setter$766(TElNetscapeCertTypeExtension value)
    {
        FNetscapeCertType = value;
    }

    public final TElNetscapeComment TElCertificateExtensions$NetscapeComment$public$getter$769()
    {
        TElNetscapeComment result;
        result = FNetscapeComment;
        return result;
    }

    public final void TElCertificateExtensions$NetscapeComment$public$setter$770(TElNetscapeComment value)
    {
        FNetscapeComment = value;
    }

    public final TElNetscapeBaseURL TElCertificateExtensions$NetscapeBaseURL$public$getter$773()
    {
        TElNetscapeBaseURL result;
        result = FNetscapeBaseURL;
        return result;
    }

    public final void TElCertificateExtensions$NetscapeBaseURL$public$setter$774(TElNetscapeBaseURL value)
    {
        FNetscapeBaseURL = value;
    }

    public final TElNetscapeRevokeURL TElCertificateExtensions$NetscapeRevokeURL$public$getter$777()
    {
        TElNetscapeRevokeURL result;
        result = FNetscapeRevokeURL;
        return result;
    }

    public final void TElCertificateExtensions$NetscapeRevokeURL$public$setter$778(TElNetscapeRevokeURL value)
    {
        FNetscapeRevokeURL = value;
    }

    public final TElNetscapeCARevokeURL TElCertificateExtensions$NetscapeCARevokeURL$public$getter$781()
    {
        TElNetscapeCARevokeURL result;
        result = FNetscapeCARevokeURL;
        return result;
    }

    public final void TElCertificateExtensions$NetscapeCARevokeURL$public$setter$782(TElNetscapeCARevokeURL value)
    {
        FNetscapeCARevokeURL = value;
    }

    public final TElNetscapeRenewalURL TElCertificateExtensions$NetscapeRenewalURL$public$getter$785()
    {
        TElNetscapeRenewalURL result;
        result = FNetscapeRenewalURL;
        return result;
    }

    public final void TElCertificateExtensions$NetscapeRenewalURL$public$setter$786(TElNetscapeRenewalURL value)
    {
        FNetscapeRenewalURL = value;
    }

    public final TElNetscapeCAPolicy TElCertificateExtensions$NetscapeCAPolicy$public$getter$789()
    {
        TElNetscapeCAPolicy result;
        result = FNetscapeCAPolicy;
        return result;
    }

    public final void TElCertificateExtensions$NetscapeCAPolicy$public$setter$790(TElNetscapeCAPolicy value)
    {
        FNetscapeCAPolicy = value;
    }

    public final TElNetscapeServerName TElCertificateExtensions$NetscapeServerName$public$getter$793()
    {
        TElNetscapeServerName result;
        result = FNetscapeServerName;
        return result;
    }

    public final void TElCertificateExtensions$NetscapeServerName$public$setter$794(TElNetscapeServerName value)
    {
        FNetscapeServerName = value;
    }

    public final TElCommonName TElCertificateExtensions$CommonName$public$getter$797()
    {
        TElCommonName result;
        result = FCommonName;
        return result;
    }

    public final void TElCertificateExtensions$CommonName$public$setter$798(TElCommonName value)
    {
        FCommonName = value;
    }

    public final TElSubjectDirectoryAttributesExtension TElCertificateExtensions$SubjectDirectoryAttributes$public$getter$801()
    {
        TElSubjectDirectoryAttributesExtension result;
        result = FSubjectDirectoryAttributes;
        return result;
    }

    /**
     * Returns the stored int unchanged; ClearExtensions is the only place in this class that
     * writes it to a fixed value.
     */
    public final int TElCertificateExtensions$Included$public$getter$808()
    {
        int result;
        result = FIncluded;
        return result;
    }

    /**
     * Stores the value as given, with no range or consistency check against the extensions held.
     */
    public final void TElCertificateExtensions$Included$public$setter$809(int value)
    {
        FIncluded = value;
    }

    /**
     * Returns the same object on each call, so every caller works on one shared authority key
     * identifier.
     */
    public final TElAuthorityKeyIdentifierExtension GetAuthorityKeyIdentifier()
    {
        TElAuthorityKeyIdentifierExtension result;
        result = FAuthorityKeyIdentifier;
        return result;
    }

    public final TElSubjectKeyIdentifierExtension GetSubjectKeyIdentifier()
    {
        TElSubjectKeyIdentifierExtension result;
        result = FSubjectKeyIdentifier;
        return result;
    }

    public final TElKeyUsageExtension GetKeyUsage()
    {
        TElKeyUsageExtension result;
        result = FKeyUsage;
        return result;
    }

    /**
     * Replaces the key-usage reference; ClearExtensions and Destroy act on whichever object was
     * stored last.
     */
    public final void SetKeyUsage(TElKeyUsageExtension Value)
    {
        FKeyUsage = Value;
    }

    public final TElPrivateKeyUsagePeriodExtension GetPrivateKeyUsagePeriod()
    {
        TElPrivateKeyUsagePeriodExtension result;
        result = FPrivateKeyUsagePeriod;
        return result;
    }

    public final void SetPrivateKeyUsagePeriod(TElPrivateKeyUsagePeriodExtension Value)
    {
        FPrivateKeyUsagePeriod = Value;
    }

    public final TElCertificatePoliciesExtension GetCertificatePolicies()
    {
        TElCertificatePoliciesExtension result;
        result = FCertificatePolicies;
        return result;
    }

    public final TElPolicyMappingsExtension GetPolicyMappings()
    {
        TElPolicyMappingsExtension result;
        result = FPolicyMappings;
        return result;
    }

    public final void SetPolicyMappings(TElPolicyMappingsExtension Value)
    {
        FPolicyMappings = Value;
    }

    public final TElAlternativeNameExtension GetSubjectAlternativeName()
    {
        TElAlternativeNameExtension result;
        result = FSubjectAlternativeName;
        return result;
    }

    /**
     * The object passed in becomes the subject alternative name that ClearExtensions clears and
     * Destroy frees.
     */
    public final void SetSubjectAlternativeName(TElAlternativeNameExtension Value)
    {
        FSubjectAlternativeName = Value;
    }

    public final TElAlternativeNameExtension GetIssuerAlternativeName()
    {
        TElAlternativeNameExtension result;
        result = FIssuerAlternativeName;
        return result;
    }

    public final void SetIssuerAlternativeName(TElAlternativeNameExtension Value)
    {
        FIssuerAlternativeName = Value;
    }

    public final TElBasicConstraintsExtension GetBasicConstraints()
    {
        TElBasicConstraintsExtension result;
        result = FBasicConstraints;
        return result;
    }

    public final void SetBasicConstraints(TElBasicConstraintsExtension Value)
    {
        FBasicConstraints = Value;
    }

    /**
     * No setter exists for name constraints, so this object stays the one built in the constructor
     * for the container's whole life.
     */
    public final TElNameConstraintsExtension GetNameConstraints()
    {
        TElNameConstraintsExtension result;
        result = FNameConstraints;
        return result;
    }

    public final TElPolicyConstraintsExtension GetPolicyConstraints()
    {
        TElPolicyConstraintsExtension result;
        result = FPolicyConstraints;
        return result;
    }

    public final void SetPolicyConstraints(TElPolicyConstraintsExtension Value)
    {
        FPolicyConstraints = Value;
    }

    public final TElExtendedKeyUsageExtension GetExtendedKeyUsage()
    {
        TElExtendedKeyUsageExtension result;
        result = FExtendedKeyUsage;
        return result;
    }

    public final TElCRLDistributionPointsExtension GetCRLDistributionPoints()
    {
        TElCRLDistributionPointsExtension result;
        result = FCRLDistributionPoints;
        return result;
    }

    public final TElAuthorityInformationAccessExtension GetAuthorityInformationAccess()
    {
        TElAuthorityInformationAccessExtension result;
        result = FAuthorityInformationAccess;
        return result;
    }

    /**
     * Only the Get/Set set can replace the authority information access object; Destroy then frees
     * the new one.
     */
    public final void SetAuthorityInformationAccess(TElAuthorityInformationAccessExtension Value)
    {
        FAuthorityInformationAccess = Value;
    }

    public final TElNetscapeCertTypeExtension GetNetscapeCertType()
    {
        TElNetscapeCertTypeExtension result;
        result = FNetscapeCertType;
        return result;
    }

    public final void SetNetscapeCertType(TElNetscapeCertTypeExtension Value)
    {
        FNetscapeCertType = Value;
    }

    public final TElNetscapeComment GetNetscapeComment()
    {
        TElNetscapeComment result;
        result = FNetscapeComment;
        return result;
    }

    public final void SetNetscapeComment(TElNetscapeComment Value)
    {
        FNetscapeComment = Value;
    }

    public final TElNetscapeBaseURL GetNetscapeBaseURL()
    {
        TElNetscapeBaseURL result;
        result = FNetscapeBaseURL;
        return result;
    }

    public final void SetNetscapeBaseURL(TElNetscapeBaseURL Value)
    {
        FNetscapeBaseURL = Value;
    }

    public final TElNetscapeRevokeURL GetNetscapeRevokeURL()
    {
        TElNetscapeRevokeURL result;
        result = FNetscapeRevokeURL;
        return result;
    }

    public final void SetNetscapeRevokeURL(TElNetscapeRevokeURL Value)
    {
        FNetscapeRevokeURL = Value;
    }

    public final TElNetscapeCARevokeURL GetNetscapeCARevokeURL()
    {
        TElNetscapeCARevokeURL result;
        result = FNetscapeCARevokeURL;
        return result;
    }

    public final void SetNetscapeCARevokeURL(TElNetscapeCARevokeURL Value)
    {
        FNetscapeCARevokeURL = Value;
    }

    public final TElNetscapeRenewalURL GetNetscapeRenewalURL()
    {
        TElNetscapeRenewalURL result;
        result = FNetscapeRenewalURL;
        return result;
    }

    public final void SetNetscapeRenewalURL(TElNetscapeRenewalURL Value)
    {
        FNetscapeRenewalURL = Value;
    }

    public final TElNetscapeCAPolicy GetNetscapeCAPolicy()
    {
        TElNetscapeCAPolicy result;
        result = FNetscapeCAPolicy;
        return result;
    }

    public final void SetNetscapeCAPolicy(TElNetscapeCAPolicy Value)
    {
        FNetscapeCAPolicy = Value;
    }

    public final TElNetscapeServerName GetNetscapeServerName()
    {
        TElNetscapeServerName result;
        result = FNetscapeServerName;
        return result;
    }

    public final void SetNetscapeServerName(TElNetscapeServerName Value)
    {
        FNetscapeServerName = Value;
    }

    public final TElCommonName GetCommonName()
    {
        TElCommonName result;
        result = FCommonName;
        return result;
    }

    public final void SetCommonName(TElCommonName Value)
    {
        FCommonName = Value;
    }

    public final TElSubjectDirectoryAttributesExtension GetSubjectDirectoryAttributes()
    {
        TElSubjectDirectoryAttributesExtension result;
        result = FSubjectDirectoryAttributes;
        return result;
    }

    /**
     * Same field as the $-named Included accessors, so either reads what the other wrote.
     */
    public final int GetIncluded()
    {
        int result;
        result = FIncluded;
        return result;
    }

    public final void SetIncluded(int Value)
    {
        FIncluded = Value;
    }

    /**
     * Empty on purpose of the static block: calling it sets no state, and nothing in this class
     * depends on its running.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

    // The same members under the names other files call them by.
    public final TElAuthorityKeyIdentifierExtension getAuthorityKeyIdentifier()
    {
        return GetAuthorityKeyIdentifier();
    }

    public final TElExtendedKeyUsageExtension getExtendedKeyUsage()
    {
        return GetExtendedKeyUsage();
    }

    /**
     * Each of these lower-case forms just forwards to its capitalized counterpart, so both
     * spellings always return the same field.
     */
    public final int getIncluded()
    {
        return GetIncluded();
    }

    public final TElKeyUsageExtension getKeyUsage()
    {
        return GetKeyUsage();
    }

    public final TElNameConstraintsExtension getNameConstraints()
    {
        return GetNameConstraints();
    }

    public final TElNetscapeCertTypeExtension getNetscapeCertType()
    {
        return GetNetscapeCertType();
    }
}
