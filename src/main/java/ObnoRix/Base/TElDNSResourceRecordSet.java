/*
 * Keeps an ordered list of DNS resource records and checks DNSSEC-style signatures over them.
 * Records are built by resource-type ordinal through CreateResourceByType, which Add, AddCopy,
 * Assign and Insert all use. The Find methods scan the list forward from a start index by type,
 * owner name, key tag or algorithm. Verify picks the records a signature covers, puts them into
 * canonical form in a temporary non-owning set, sorts them and writes them after the signature
 * into a stream. It then hands that stream to VerifyRSA or VerifyDSA, chosen by the signature's
 * algorithm number. FOwnRecords decides whether Delete frees the records it takes out.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

/**
 * Ordered, index-addressed set of resource records with lookup and signature verification over its
 * own contents.
 */
public class TElDNSResourceRecordSet extends org.freepascal.rtl.TObject 
{
    
    /**
     * Backing list of records; the casts in GetItem and the Find methods assume every element is a
     * TElDNSResourceRecord.
     */
    protected ArrayList FList = new ArrayList();
    /**
     * Ownership flag, true after construction; Delete passes a removed record to FreeAndNil only
     * while it is set, and Clear walks the slots only while it is set.
     */
    protected boolean FOwnRecords;
    
    /**
     * Number of records currently held, read straight from the backing list.
     */
    public final int GetCount()
    {
        return FList.GetCount();
    }

    
    /**
     * Returns the record at Index cast to TElDNSResourceRecord; Index is passed unchecked to the
     * list.
     */
    public final TElDNSResourceRecord GetItem(int Index)
    {
        return (TElDNSResourceRecord)(FList.GetElementByIndex(Index));
    }

    
    /**
     * Maps the type's ordinal to a concrete record class, for example 15 gives
     * TElDNSSignatureRecord and 17 gives TElDNSPublicKeyRecord; any ordinal outside 1 to 19 gives
     * a plain TElDNSResourceRecord.
     */
    protected TElDNSResourceRecord CreateResourceByType(TSBDNSResourceType ResourceType)
    {
        TElDNSResourceRecord Result = null;
        switch (ResourceType.fpcOrdinal())
        {
            case 1:
            {
                Result = new TElDNSIPv4AddressRecord();
                break;
            }
            case 2:
            {
                Result = new TElDNSNameServerRecord();
                break;
            }
            case 3:
            {
                Result = new TElDNSCanonicalNameRecord();
                break;
            }
            case 4:
            {
                Result = new TElDNSStartOfAuthorityRecord();
                break;
            }
            case 5:
            {
                Result = new TElDNSWellKnownServiceRecord();
                break;
            }
            case 6:
            {
                Result = new TElDNSDomainNamePointerRecord();
                break;
            }
            case 7:
            {
                Result = new TElDNSHostInfoRecord();
                break;
            }
            case 8:
            {
                Result = new TElDNSMailInfoRecord();
                break;
            }
            case 9:
            {
                Result = new TElDNSMailExchangeRecord();
                break;
            }
            case 10:
            {
                Result = new TElDNSTextStringsRecord();
                break;
            }
            case 11:
            {
                Result = new TElDNSIPv6AddressRecord();
                break;
            }
            case 12:
            {
                Result = new TElDNSServiceLocationRecord();
                break;
            }
            case 13:
            {
                Result = new TElDNSExtensionsRecord();
                break;
            }
            case 14:
            {
                Result = new TElDNSDelegationSignerRecord();
                break;
            }
            case 15:
            {
                Result = new TElDNSSignatureRecord();
                break;
            }
            case 16:
            {
                Result = new TElDNSNextSecureRecord();
                break;
            }
            case 17:
            {
                Result = new TElDNSPublicKeyRecord();
                break;
            }
            case 18:
            {
                Result = new TElDNSNextSecure3Record();
                break;
            }
            case 19:
            {
                Result = new TElDNSNextSecure3ParamRecord();
                break;
            }
            default:
            {
                Result = new TElDNSResourceRecord();
                break;
            }
        }
        // The type is stamped on every new record, including the generic fallback, so that later
        // ordinal checks see the requested type rather than a class default.
        Result.SetType(ResourceType);
        return Result;
    }

    
    /**
     * Checks a DSA signature over Data with a public key whose first byte T (at most 8) fixes the
     * size of P, G and Y at T*8+64 bytes. The key bytes are laid out as T, then 20 bytes of Q,
     * then P, G and Y back to back.
     */
    protected final int VerifyDSA(TElStream Data, TElDNSSignatureRecord Signature, TElDNSPublicKeyRecord Key)
    {
        // Starting value 42777 is what the method returns if the verify step throws, because the
        // inner catch leaves Result alone.
        int Result = 42777;
        byte[] P = new byte[0];
        byte[] Q = new byte[0];
        byte[] G = new byte[0];
        byte[] Y = new byte[0];
        byte[] SData = new byte[0];
        byte[] SStream = new byte[0];
        int T = 0;
        TElDSAKeyMaterial KeyMaterial = new TElDSAKeyMaterial();
        TElDSAPublicKeyCrypto Verifier = null;
        TElStream Stream = null;
        try 
        {
            try 
            {
                // The byte is masked with 0xFF so that values above 127 read as unsigned and are
                // not negative.
                T = Key.GetPublicKey()[0] & 0xFF;
                // A size byte above 8 is refused before any buffer is sized; the finally block
                // below still frees KeyMaterial on this early return.
                if (T > 8)
                {
                    return 42775;
                }
                Q = (byte[])system.fpc_setlength_dynarr_generic(Q, new byte[20], false, true);
                // Example: T = 8 gives 8*8+64 = 128 bytes each for P, G and Y, so the key must
                // hold 1+20+3*128 = 405 bytes.
                T = (T << 3) + 64;
                P = (byte[])system.fpc_setlength_dynarr_generic(P, new byte[T], false, true);
                G = (byte[])system.fpc_setlength_dynarr_generic(G, new byte[T], false, true);
                Y = (byte[])system.fpc_setlength_dynarr_generic(Y, new byte[T], false, true);
                // Q comes from bytes 1 to 20, right after the size byte, which is why the next
                // field starts at offset 21.
                SBUtils.Move(Key.GetPublicKey(), 1, Q, 0, 20);
                int Index = 21;
                SBUtils.Move(Key.GetPublicKey(), Index, P, 0, T);
                Index = Index + T;
                SBUtils.Move(Key.GetPublicKey(), Index, G, 0, T);
                Index = Index + T;
                SBUtils.Move(Key.GetPublicKey(), Index, Y, 0, T);
                // A key shorter than the layout needs makes one of the moves or this import throw,
                // and the catch turns that into 42775.
                KeyMaterial.ImportPublicKey(P, 0, T, Q, 0, 20, G, 0, T, Y, 0, T);
            }
            catch (Throwable e)
            {
                // Any failure while reading or importing the key gives 42775, the same code as an
                // oversized T.
                Result = 42775;
                return Result;
            }

            // The 5 passed here is a fixed constructor argument of the DSA verifier, unlike
            // VerifyRSA, which derives its argument from the signature's algorithm.
            Verifier = new TElDSAPublicKeyCrypto(5, null);
            try 
            {
                Verifier.SetInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
                Verifier.SetKeyMaterial(KeyMaterial);
                try 
                {
                    Stream = new TElMemoryStream();
                    try 
                    {
                        // The signature bytes are copied into a memory stream and rewound so
                        // StreamToBuffer reads them from the start; a null signature writes zero
                        // bytes.
                        Stream.Write(Signature.GetSignature(), 0, Signature.GetSignature() != null ? Signature.GetSignature().length : 0);
                        Stream.SetPosition(0);
                        // Data is expected to be already positioned by the caller; Verify rewinds
                        // it before calling.
                        SData = SBDNSSECTypes.StreamToBuffer(Data);
                        SStream = SBDNSSECTypes.StreamToBuffer(Stream);
                        // VerifyDetached gets the signed data first and the signature second, and
                        // its outcome is converted into this class's result code by
                        // VerificationResults.
                        Result = SBDNSSECTypes.VerificationResults(Verifier.VerifyDetached(SData, 0, SData != null ? SData.length : 0, SStream, 0, SStream != null ? SStream.length : 0));
                    }
                    finally
                    {
                        // FreeAndNil works on a one-element array so the local can be reset to
                        // null, and it runs whether or not the verify call threw.
                        Object[] ref = {Stream};
                        SBUtils.FreeAndNil(ref);
                        Stream = (TElStream)(ref[0]);
                    }
                }
                catch (Throwable e)
                {
                    // a failed verification keeps the current result
                }
            }
            finally
            {
                // The verifier is released before KeyMaterial, which it was given through
                // SetKeyMaterial.
                Object[] ref52 = {Verifier};
                SBUtils.FreeAndNil(ref52);
                Verifier = (TElDSAPublicKeyCrypto)(ref52[0]);
            }

        }
        finally
        {
            // Runs on every exit path, including the early 42775 returns, so the key material and
            // the four key buffers are always dropped.
            Object[] ref53 = {KeyMaterial};
            SBUtils.FreeAndNil(ref53);
            KeyMaterial = (TElDSAKeyMaterial)(ref53[0]);
            P = new byte[0];
            Q = new byte[0];
            G = new byte[0];
            Y = new byte[0];
        }

        return Result;
    }

    
    /**
     * Checks an RSA signature over Data. The public key's first byte is either a one-byte length
     * of the leading field or zero, in which case a 16-bit length follows in bytes 1 and 2.
     */
    protected final int VerifyRSA(TElStream Data, TElDNSSignatureRecord Signature, TElDNSPublicKeyRecord Key)
    {
        int Result = 0;
        byte[] SData = new byte[0];
        byte[] SStream = new byte[0];
        TElRSAKeyMaterial KeyMaterial = new TElRSAKeyMaterial();
        TElRSAPublicKeyCrypto Verifier = null;
        try 
        {
            TElStream Stream = null;
            int Size = 0;
            try 
            {
                // Short form: byte 0 holds the length. Example: byte 0 = 3 gives a leading field
                // at bytes 1 to 3, and the rest, from offset 4 to the end, is the other part
                // passed to LoadPublic.
                if ((Key.GetPublicKey()[0] & 0xFF) != 0)
                {
                    Size = Key.GetPublicKey()[0] & 0xFF;
                    KeyMaterial.LoadPublic(Key.GetPublicKey(), Size + 1, (Key.GetPublicKey() != null ? Key.GetPublicKey().length : 0) - Size - 1, Key.GetPublicKey(), 1, Size);
                }
                else
                {
                    // Long form: the 16-bit length is read from offset 1 through SwapUInt16 and
                    // masked to 0 to 65535, and the field starts at offset 3.
                    Size = (int)(SBUtils.SwapUInt16(Key.GetPublicKey(), 1) & 65535);
                    // The same two regions as the short form are passed to LoadPublic, moved two
                    // bytes further along; a length beyond the key's end makes a negative
                    // remaining length or throws, and either way reaches the catch.
                    KeyMaterial.LoadPublic(Key.GetPublicKey(), Size + 3, (Key.GetPublicKey() != null ? Key.GetPublicKey().length : 0) - Size - 3, Key.GetPublicKey(), 3, Size);
                }
            }
            catch (Throwable e)
            {
                // Any exception while loading the key gives 42775.
                Result = 42775;
                return Result;
            }

            // Maps the signature's algorithm byte to the verifier constructor argument: 1 gives 2,
            // 5 and 7 give 3, 8 and 10 pass through; any other byte returns 42773 without building
            // a verifier.
            switch (Signature.GetAlgorithm() & 0xFF)
            {
                case 1:
                {
                    Result = 2;
                    break;
                }
                case 5:
                case 7:
                {
                    Result = 3;
                    break;
                }
                case 8:
                {
                    Result = 8;
                    break;
                }
                case 10:
                {
                    Result = 10;
                    break;
                }
                default:
                {
                    Result = 42773;
                    return Result;
                }
            }
            // Result is reused here as the constructor argument and is overwritten by the verify
            // outcome below.
            Verifier = new TElRSAPublicKeyCrypto(Result, null);
            try 
            {
                Verifier.SetInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
                Verifier.SetKeyMaterial(KeyMaterial);
                try 
                {
                    Stream = new TElMemoryStream();
                    try 
                    {
                        Stream.Write(Signature.GetSignature(), 0, Signature.GetSignature() != null ? Signature.GetSignature().length : 0);
                        Stream.SetPosition(0);
                        SData = SBDNSSECTypes.StreamToBuffer(Data);
                        SStream = SBDNSSECTypes.StreamToBuffer(Stream);
                        // Same detached-verify step as in VerifyDSA: the data buffer first, the
                        // signature buffer second.
                        Result = SBDNSSECTypes.VerificationResults(Verifier.VerifyDetached(SData, 0, SData != null ? SData.length : 0, SStream, 0, SStream != null ? SStream.length : 0));
                    }
                    finally
                    {
                        Object[] ref = {Stream};
                        SBUtils.FreeAndNil(ref);
                        Stream = (TElStream)(ref[0]);
                    }
                }
                catch (Throwable e)
                {
                    // Unlike VerifyDSA, an exception during verification is turned into 42777
                    // here, because Result holds the algorithm mapping at this point.
                    Result = 42777;
                }
            }
            finally
            {
                Object[] ref54 = {Verifier};
                SBUtils.FreeAndNil(ref54);
                Verifier = (TElRSAPublicKeyCrypto)(ref54[0]);
            }

        }
        finally
        {
            Object[] ref55 = {KeyMaterial};
            SBUtils.FreeAndNil(ref55);
            KeyMaterial = (TElRSAKeyMaterial)(ref55[0]);
        }

        return Result;
    }

    /**
     * Clears the records first, then frees the backing list, and only then runs the inherited
     * destructor.
     */
    public void Destroy() 
    {
        // Clear must run while FList still exists, because it reads the list's count and slots.
        Clear();
        Object[] ref = {FList};
        SBUtils.FreeAndNil(ref);
        FList = (ArrayList)(ref[0]);
        super.Destroy();
    }

    
    /**
     * Creates a record of the given type, appends it and returns the new object so the caller can
     * fill it in.
     */
    public final TElDNSResourceRecord Add(TSBDNSResourceType ResourceType)
    {
        TElDNSResourceRecord Result = CreateResourceByType(ResourceType);
        FList.Add(Result);
        return Result;
    }

    
    /**
     * Appends the caller's own object, not a copy, and returns its index; with FOwnRecords set, a
     * later Delete will free that object.
     */
    public final int Add(TElDNSResourceRecord ResourceRecord)
    {
        int Result = FList.Add(ResourceRecord);
        return Result;
    }

    
    /**
     * Builds a fresh record of the source's type and copies it through Assign, so the set holds an
     * object of its own, separate from the caller's record.
     */
    public final int AddCopy(TElDNSResourceRecord ResourceRecord)
    {
        int Result = 0;
        TElDNSResourceRecord NewRecord = null;
        NewRecord = CreateResourceByType(ResourceRecord.GetResourceType());
        NewRecord.Assign(ResourceRecord);
        Result = FList.Add(NewRecord);
        return Result;
    }

    
    /**
     * Replaces the contents with copies of Source's records; an empty Source leaves this set
     * empty.
     */
    public void Assign(TElDNSResourceRecordSet Source)
    {
        Clear();
        int last = Source.GetCount() - 1;
        int idx = 0;
        // The index is set to one below the start and raised at the top of the loop, so it visits
        // 0 to last inclusive and exits after processing last.
        if (last >= idx)
        {
            --idx;
            for(;;)
            {
                {
                    idx++;
                    // Each copy is created by type through Add and then filled by the record's own
                    // Assign, so record subclasses keep their concrete class.
                    Add(Source.GetItem(idx).GetResourceType()).Assign(Source.GetItem(idx));
                }
                if (last <= idx)
                {
                    break;
                }
            }
        }
    }

    
    /**
     * Empties the list; with an empty list it does nothing.
     */
    public final void Clear()
    {
        int idx = 0;
        if (FList.GetCount() > 0)
        {
            // Only an owning set walks the slots, from the last index down to 0, before the list
            // is cleared.
            if (FOwnRecords)
            {
                int last = FList.GetCount() - 1;
                if (last >= 0)
                {
                    idx = last;
                    for(;;)
                    {
                        {
                            // Each non-null slot is set to null; the records themselves are not
                            // passed to FreeAndNil here.
                            if (FList.GetElementByIndex(idx) != null)
                            {
                                FList.SetElementByIndex(idx, null);
                            }
                        }
                        if (idx <= 0)
                        {
                            break;
                        }
                        idx--;
                    }
                }
            }
            // Runs for owning and non-owning sets alike, so the count is 0 afterwards.
            FList.clear();
        }
    }

    
    /**
     * Removes the record at Index and frees it when the set owns its records.
     */
    public final void Delete(int Index)
    {
        // The record is fetched before removal so it can still be freed after the slot is gone.
        TElDNSResourceRecord Item = GetItem(Index);
        FList.RemoveAt(Index);
        if (FOwnRecords)        
        {
            Object[] ref = {Item};
            SBUtils.FreeAndNil(ref);
            Item = (TElDNSResourceRecord)(ref[0]);
        }
    }

    
    /**
     * Returns the first index at or after Start holding a record of ResourceType whose name
     * matches Criteria under SameText, or -1; a Start at or past the count returns -1 straight
     * away.
     */
    public final int Find(String Criteria, TSBDNSResourceType ResourceType, int Start)
    {
        int Result = 0;
        Result = -1;
        // This guard is what makes Start equal to the count, or beyond it, return -1 instead of
        // indexing past the end.
        if (FList.GetCount() > Start)
        {
            int last = FList.GetCount() - 1;
            int idx = Start;
            if (last >= idx)
            {
                // The same index pattern as in Assign: decrement once so the first increment lands
                // on Start.
                --idx;
                for(;;)
                {
                    {
                        idx++;
                        // Types are compared by ordinal, so a record whose type was set through
                        // CreateResourceByType matches its requested type.
                        if (ResourceType.fpcOrdinal() == ((TElDNSResourceRecord)(FList.GetElementByIndex(idx))).GetResourceType().fpcOrdinal())
                        {
                            if (SBStrUtils.SameText(((TElDNSResourceRecord)(FList.GetElementByIndex(idx))).GetName(), Criteria))
                            {
                                Result = idx;
                                break;
                            }
                        }
                    }
                    if (last <= idx)
                    {
                        break;
                    }
                }
            }
        }
        return Result;
    }

    
    /**
     * Like Find but matches on type alone; returns the first index at or after Start, or -1.
     */
    public final int FindAny(TSBDNSResourceType ResourceType, int Start)
    {
        int Result = 0;
        Result = -1;
        if (FList.GetCount() > Start)
        {
            int last = FList.GetCount() - 1;
            int idx = Start;
            if (last >= idx)
            {
                --idx;
                for(;;)
                {
                    {
                        idx++;
                        if (ResourceType.fpcOrdinal() == ((TElDNSResourceRecord)(FList.GetElementByIndex(idx))).GetResourceType().fpcOrdinal())
                        {
                            Result = idx;
                            break;
                        }
                    }
                    if (last <= idx)
                    {
                        break;
                    }
                }
            }
        }
        return Result;
    }

    
    /**
     * Looks for a public-key record, ordinal 17, with the given owner name, key tag and algorithm,
     * starting at Start; returns its index or -1.
     */
    public final int FindKey(String Owner, short KeyTagValue/*unsigned*/, byte AlgorithmValue/*unsigned*/, int Start)
    {
        int Result = 0;
        // Both parameters are unsigned values held in signed Java types, so they are masked to 0
        // to 65535 and 0 to 255 before comparison.
        int KeyTag = KeyTagValue & 0xFFFF;
        int Algorithm = AlgorithmValue & 0xFF;
        Result = -1;
        if (FList.GetCount() > Start)
        {
            int last = FList.GetCount() - 1;
            int idx = Start;
            if (last >= idx)
            {
                --idx;
                for(;;)
                {
                    {
                        idx++;
                        // The ordinal check comes first, which lets the later casts to
                        // TElDNSPublicKeyRecord rely on CreateResourceByType having built that
                        // class for ordinal 17.
                        if (((TElDNSResourceRecord)(FList.GetElementByIndex(idx))).GetResourceType().fpcOrdinal() == 17)
                        {
                            if (SBStrUtils.SameText(((TElDNSResourceRecord)(FList.GetElementByIndex(idx))).GetName(), Owner))
                            {
                                // The stored tag is masked the same way, so a tag such as 0xFFFF
                                // compares equal whichever sign the short carries.
                                if ((((TElDNSPublicKeyRecord)(FList.GetElementByIndex(idx))).GetKeyTag() & 65535) == KeyTag)
                                {
                                    if ((((TElDNSPublicKeyRecord)(FList.GetElementByIndex(idx))).GetAlgorithm() & 0xFF) == Algorithm)
                                    {
                                        Result = idx;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (last <= idx)
                    {
                        break;
                    }
                }
            }
        }
        return Result;
    }

    
    /**
     * Finds a signature record, ordinal 15, owned by Criteria and covering CoveredType, whose
     * signer is also Criteria, meaning the zone signed its own data.
     */
    public final int FindSelfSignedSignature(String Criteria, TSBDNSResourceType CoveredType, int Start)
    {
        int Result = 0;
        int idx = 0;
        TElDNSResourceRecord Resource = null;
        Result = -1;
        if (FList.GetCount() > Start)
        {
            int last = FList.GetCount() - 1;
            idx = Start;
            if (last >= idx)
            {
                --idx;
                for(;;)
                {
                    {
                        idx++;
                        Resource = (TElDNSResourceRecord)(FList.GetElementByIndex(idx));
                        if (Resource.GetResourceType().fpcOrdinal() == 15)
                        {
                            if (SBStrUtils.SameText(Resource.GetName(), Criteria))
                            {
                                if (CoveredType.fpcOrdinal() == ((TElDNSSignatureRecord)(Resource)).GetCoveredType().fpcOrdinal())
                                {
                                    // The signer is compared against the same Criteria string as
                                    // the owner name, which is what separates this from
                                    // FindSignatureByUpperLevel.
                                    if (SBStrUtils.SameText(((TElDNSSignatureRecord)(Resource)).GetSigner(), Criteria))
                                    {
                                        Result = idx;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (last <= idx)
                    {
                        break;
                    }
                }
            }
        }
        return Result;
    }

    
    /**
     * Finds the first signature record at or after Start with owner Criteria and covered type
     * CoveredType, whatever its signer or key.
     */
    public final int FindSignature(String Criteria, TSBDNSResourceType CoveredType, int Start)
    {
        int Result = 0;
        int idx = 0;
        TElDNSResourceRecord Resource = null;
        Result = -1;
        if (FList.GetCount() > Start)
        {
            int last = FList.GetCount() - 1;
            idx = Start;
            if (last >= idx)
            {
                --idx;
                for(;;)
                {
                    {
                        idx++;
                        Resource = (TElDNSResourceRecord)(FList.GetElementByIndex(idx));
                        if (Resource.GetResourceType().fpcOrdinal() == 15)
                        {
                            if (SBStrUtils.SameText(Resource.GetName(), Criteria))
                            {
                                if (CoveredType.fpcOrdinal() == ((TElDNSSignatureRecord)(Resource)).GetCoveredType().fpcOrdinal())
                                {
                                    Result = idx;
                                    break;
                                }
                            }
                        }
                    }
                    if (last <= idx)
                    {
                        break;
                    }
                }
            }
        }
        return Result;
    }

    
    /**
     * Narrows FindSignature to signatures whose key tag and algorithm match Key; Key must be
     * non-null since its fields are read on every candidate.
     */
    public final int FindSignature(String Criteria, TSBDNSResourceType CoveredType, TElDNSPublicKeyRecord Key, int Start)
    {
        int Result = 0;
        int idx = 0;
        TElDNSResourceRecord Resource = null;
        Result = -1;
        if (FList.GetCount() > Start)
        {
            int last = FList.GetCount() - 1;
            idx = Start;
            if (last >= idx)
            {
                --idx;
                for(;;)
                {
                    {
                        idx++;
                        Resource = (TElDNSResourceRecord)(FList.GetElementByIndex(idx));
                        if (Resource.GetResourceType().fpcOrdinal() == 15)
                        {
                            if (SBStrUtils.SameText(Resource.GetName(), Criteria))
                            {
                                if (CoveredType.fpcOrdinal() == ((TElDNSSignatureRecord)(Resource)).GetCoveredType().fpcOrdinal())
                                {
                                    // Both tags are masked to 16 bits and both algorithms to 8
                                    // bits, as in FindKey.
                                    if ((Key.GetKeyTag() & 65535) == (((TElDNSSignatureRecord)(Resource)).GetKeyTag() & 65535))
                                    {
                                        if ((Key.GetAlgorithm() & 0xFF) == (((TElDNSSignatureRecord)(Resource)).GetAlgorithm() & 0xFF))
                                        {
                                            Result = idx;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (last <= idx)
                    {
                        break;
                    }
                }
            }
        }
        return Result;
    }

    
    /**
     * Same filters as FindSelfSignedSignature but keeps only signatures whose signer differs from
     * Criteria.
     */
    public final int FindSignatureByUpperLevel(String Criteria, TSBDNSResourceType CoveredType, int Start)
    {
        int Result = 0;
        int idx = 0;
        TElDNSResourceRecord Resource = null;
        Result = -1;
        if (FList.GetCount() > Start)
        {
            int last = FList.GetCount() - 1;
            idx = Start;
            if (last >= idx)
            {
                --idx;
                for(;;)
                {
                    {
                        idx++;
                        Resource = (TElDNSResourceRecord)(FList.GetElementByIndex(idx));
                        if (Resource.GetResourceType().fpcOrdinal() == 15)
                        {
                            if (SBStrUtils.SameText(Resource.GetName(), Criteria))
                            {
                                if (CoveredType.fpcOrdinal() == ((TElDNSSignatureRecord)(Resource)).GetCoveredType().fpcOrdinal())
                                {
                                    // The negated SameText test selects signatures made by some
                                    // other name than the owner.
                                    if (!SBStrUtils.SameText(((TElDNSSignatureRecord)(Resource)).GetSigner(), Criteria))
                                    {
                                        Result = idx;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (last <= idx)
                    {
                        break;
                    }
                }
            }
        }
        return Result;
    }

    
    /**
     * Position of this exact record object in the list, or -1; the lookup goes through the list's
     * own indexOf.
     */
    public final int IndexOf(TElDNSResourceRecord Resource)
    {
        int Result = 0;
        Result = FList.indexOf(Resource);
        return Result;
    }

    
    /**
     * Creates a record of the given type at Index, shifting later records up, and returns the new
     * record.
     */
    public final TElDNSResourceRecord Insert(int Index, TSBDNSResourceType ResourceType)
    {
        TElDNSResourceRecord Result = CreateResourceByType(ResourceType);
        FList.Insert(Index, Result);
        return Result;
    }

    
    /**
     * Takes the record out of the list and returns its former index, or -1 if it is absent; unlike
     * Delete it does not call FreeAndNil even when the set owns its records.
     */
    public final int Remove(TElDNSResourceRecord Resource)
    {
        int Result = 0;
        Result = FList.indexOf(Resource);
        if (Result >= 0)
        {
            FList.RemoveAt(Result);
        }
        return Result;
    }

    
    /**
     * Reorders the records in place according to TElDNSResourceRecordComparer; Verify relies on
     * this to put the covered records in a fixed order before writing them.
     */
    public final void Sort()
    {
        java.util.Collections.sort(FList, new TElDNSResourceRecordComparer());
    }

    
    /**
     * Checks Signature against Key over the records of this set that it covers and returns 0 or a
     * numeric status code. Checks run in order, and the first failure returns at once.
     */
    public final int Verify(TElDNSSignatureRecord Signature, TElDNSPublicKeyRecord Key)
    {
        int Result = 0;
        int Index = 0;
        TElDNSResourceRecordSet SignedRRset = null;
        TElStream Stream = null;
        int idx = 0;
        String CanonicalName = "";
        // A missing key gives 42774 before any field of Signature is read.
        if (Key == null)
        {
            Result = 42774;
            return Result;
        }
        // The key must match the signature's algorithm, signer name and key tag, carry the
        // zone-key flag and hold a non-empty public key; otherwise 42775.
        if ((Key.GetAlgorithm() & 0xFF) != (Signature.GetAlgorithm() & 0xFF) || !SBStrUtils.SameText(Signature.GetSigner(), Key.GetName()) || (Key.GetKeyTag() & 65535) != (Signature.GetKeyTag() & 65535) || !Key.GetZoneKey() || (Key.GetPublicKey() != null ? Key.GetPublicKey().length : 0) == 0)
        {
            Result = 42775;
            return Result;
        }
        // The signature has to be a member of this set; only records stored before it are
        // considered as signed data.
        Index = FList.indexOf(Signature);
        if (Index < 0)
        {
            Result = 42768;
            return Result;
        }
        // Any non-zero result from the signature's own Validate is returned unchanged.
        Result = Signature.Validate();
        if (Result == 0)
        {
            SignedRRset = new TElDNSResourceRecordSet();
            try 
            {
                // The temporary set shares record objects with this one, so it is marked as not
                // owning them before any are added.
                SignedRRset.writeOwnRecords(false);
                // Scans indices 0 to Index-1 only; when the signature is at index 0, last is -1
                // and nothing is collected.
                int last = Index - 1;
                idx = 0;
                if (last >= idx)
                {
                    --idx;
                    for(;;)
                    {
                        {
                            idx++;
                            // A record is covered when its 16-bit resource code equals the
                            // signature's covered code and its name matches the signature's name.
                            if ((Signature.GetCoveredCode() & 65535) == (GetItem(idx).GetResourceCode() & 65535))
                            {
                                if (SBStrUtils.SameText(GetItem(idx).GetName(), Signature.GetName()))
                                {
                                    SignedRRset.Add(GetItem(idx));
                                }
                            }
                        }
                        if (last <= idx)
                        {
                            break;
                        }
                    }
                }
                // No covered records before the signature gives 42769.
                if (SignedRRset.GetCount() == 0)
                {
                    Result = 42769;
                    return Result;
                }
                // The owner name is lowercased before labels are counted and before it is passed
                // to each record's Prepare.
                CanonicalName = SBStrUtils.LowerCase(Signature.GetName());
                // When the name has more labels than the signature's Labels field, the name is
                // treated as matching a wildcard owner.
                if (SBDNSSECUtils.LabelCount(CanonicalName) > (Signature.GetLabels() & 0xFF))
                {
                    {
                        String[] labels = new String[1];
                        system.fpc_initialize_array_unicodestring(labels, 0);
                        String[] labelsCopy = labels;
                        labelsCopy[0] = CanonicalName;
                        // The canonical name becomes "*." followed by what ExtractLabels returns
                        // for the Labels count, for example a 4-label name with Labels = 2 becomes
                        // "*." plus ExtractLabels' result for 2.
                        system.fpc_unicodestr_concat(labelsCopy, "*.", SBDNSSECUtils.ExtractLabels(CanonicalName, Signature.GetLabels() & 0xFF));
                        CanonicalName = labelsCopy[0];
                    }
                }
                int last2 = SignedRRset.GetCount() - 1;
                idx = 0;
                if (last2 >= idx)
                {
                    --idx;
                    for(;;)
                    {
                        {
                            idx++;
                            // Prepare is called on the shared record objects themselves, with the
                            // canonical name and the signature's original TTL, so whatever it
                            // changes is also visible through this set.
                            SignedRRset.GetItem(idx).Prepare(CanonicalName, Signature.GetOriginalTTL());
                        }
                        if (last2 <= idx)
                        {
                            break;
                        }
                    }
                }
                // Sorting happens after Prepare, so the order is decided on the prepared records.
                SignedRRset.Sort();
                Stream = new TElMemoryStream();
                try 
                {
                    // The signature record is prepared under its signer name and written first,
                    // before the covered records, so the stream holds the signature data followed
                    // by the sorted records.
                    Signature.Prepare(Signature.GetSigner(), Signature.GetOriginalTTL());
                    Signature.Write(Stream);
                    int last3 = SignedRRset.GetCount() - 1;
                    idx = 0;
                    if (last3 >= idx)
                    {
                        --idx;
                        for(;;)
                        {
                            {
                                idx++;
                                SignedRRset.GetItem(idx).Write(Stream);
                            }
                            if (last3 <= idx)
                            {
                                break;
                            }
                        }
                    }
                    // Rewinds the stream so the verifier reads the signed data from offset 0.
                    Stream.SetPosition(0);
                    // Algorithm bytes 1, 5, 7, 8 and 10 go to VerifyRSA and 3 and 6 to VerifyDSA;
                    // any other gives 42773, and the finally blocks still free the stream and the
                    // temporary set.
                    switch (Signature.GetAlgorithm() & 0xFF)
                    {
                        case 1:
                        {
                            Result = VerifyRSA(Stream, Signature, Key);
                            break;
                        }
                        case 3:
                        case 6:
                        {
                            Result = VerifyDSA(Stream, Signature, Key);
                            break;
                        }
                        case 5:
                        case 7:
                        case 8:
                        case 10:
                        {
                            Result = VerifyRSA(Stream, Signature, Key);
                            break;
                        }
                        default:
                        {
                            Result = 42773;
                            return Result;
                        }
                    }
                }
                finally
                {
                    Object[] ref56 = {Stream};
                    SBUtils.FreeAndNil(ref56);
                    Stream = (TElStream)(ref56[0]);
                }

            }
            finally
            {
                Object[] ref57 = {SignedRRset};
                SBUtils.FreeAndNil(ref57);
                SignedRRset = (TElDNSResourceRecordSet)(ref57[0]);
            }

        }
        return Result;
    }

    
    /**
     * Reads the ownership flag; GetOwnRecords returns the same field.
     */
    public final boolean readOwnRecords()
    {
        return FOwnRecords;
    }

    public final void writeOwnRecords(boolean __fpc_newval__)
    {
        FOwnRecords = __fpc_newval__;
    }

    /**
     * Same value as readOwnRecords.
     */
    public final boolean  GetOwnRecords()
    {
        return FOwnRecords;
    }

    public final void  SetOwnRecords(boolean Value)
    {
        FOwnRecords = Value;
    }

    /**
     * Target of the class-method dispatch in Create; it always builds a plain
     * TElDNSResourceRecordSet, with ownership on from the constructor.
     */
    public static TElDNSResourceRecordSet Create__fpcvirtualclassmethod__(Class<? extends TElDNSResourceRecordSet> c) 
    {
        TElDNSResourceRecordSet result;
        result = new TElDNSResourceRecordSet();
        return result;
    }

    /**
     * Looks up Create__fpcvirtualclassmethod__ by name on the given class, copies the bound method
     * into a fresh holder and invokes it with no arguments.
     */
    public static TElDNSResourceRecordSet Create(Class<? extends TElDNSResourceRecordSet> c) 
    {
        VirtualClassMethodHolder procVar = new VirtualClassMethodHolder();
        // fpcDeepCopy fills procVar from the temporary holder bound to class c, and procVar is the
        // one invoked.
        new VirtualClassMethodHolder(c, "Create__fpcvirtualclassmethod__", new Class<?>[]{Class.class}).fpcDeepCopy(procVar);
        TElDNSResourceRecordSet result = procVar.invoke();
        return result;
    }

    /**
     * New sets own their records by default; Verify switches its temporary set off before use.
     */
    public TElDNSResourceRecordSet()
    {
        super();
        FOwnRecords = true;
    }

    /**
     * Wraps a method found by name so it can be called as a function returning a record set.
     */
    private static final class VirtualClassMethodHolder extends org.freepascal.rtl.FpcBaseProcVarType
     {
        public VirtualClassMethodHolder(Object inst, String methodName, Class<?>[] argTypes) 
        {
            super(inst, methodName, argTypes);
        }
        
        public VirtualClassMethodHolder(org.freepascal.rtl.TMethod meth) 
        {
            super(meth);
        }
        
        public VirtualClassMethodHolder() 
        {
            super();
        }
        
        /**
         * Calls the bound method with an empty argument array and casts its result to
         * TElDNSResourceRecordSet.
         */
        public final TElDNSResourceRecordSet invoke() 
        {
            Object[] args = new Object[0];
            TElDNSResourceRecordSet result = (TElDNSResourceRecordSet)invokeObjectFunc(args);
            return result;
        }
    }

    /**
     * Runs initTypedConsts once when the class is loaded.
     */
    static 
    {
        initTypedConsts();
    }

    /**
     * Holds no initialisers, so class loading sets up no static state here.
     */
    public static void initTypedConsts() 
    {
    }
}
