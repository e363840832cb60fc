/*
 * Supports DNSSEC validation by converting between verification codes and status values, merging
 * two statuses, computing NSEC3 name hashes and rendering them as Base32 labels. It also searches
 * record sets for NSEC3 records that match or cover a hashed name; FindClosestEncloser combines
 * both searches while walking from a name up to its zone. Other helpers read resolver name servers
 * from the system configuration and quicksort string lists. Checked exceptions leave through
 * rethrow without being declared.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBDNSSEC {
    static final String InAddrArpa = ".in-addr.arpa";

    /**
     * Maps 0 to 8, 42780 to 1, 42781 to 2 and 42782 to 4. Any other code raises EElDNSSECError,
     * which the catch passes on unchanged through rethrow.
     */
    static final byte VCodeToStatus(int ACode) {
        try {
            byte result = 0;
            if (ACode >= 0) {
                if (ACode == 0) {
                    result = 8;
                    return result;
                }
                else if ((ACode - 42780) == 0) {
                    result = 1;
                    return result;
                }
                else if ((ACode - 42781) == 0) {
                    result = 2;
                    return result;
                }
                else if ((ACode - 42782) == 0) {
                    result = 4;
                    return result;
                }
            }
            throw new EElDNSSECError(SBStrUtils.Format("Invalid verification code: %d", new Object[]{
                    Integer.valueOf(ACode)}));
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Only 1, 2, 4 and 8 map back. Because of the chained subtractions, 8 fails the tests at 7 and
     * 6 and then matches 8 - 4 = 4, giving 0, while 0, 3, 5 and similar values throw.
     */
    static final int StatusToVCode(byte b) {
        try {
            int result = 0;
            short Status = (short)((int)b & 255);
            if (Status >= 1) {
                if (Status == 1) {
                    result = 42780;
                    return result;
                }
                else if (((Status - 1)& 255) == 1) {
                    result = (int)42781;
                    return result;
                }
                else if (((Status - 2) & 255) == 2) {
                    result = 42782;
                    return result;
                }
                else if (((Status - 4) & 255) == 4) {
                    result = 0;
                    return result;
                }
            }
            throw new EElDNSSECError(SBStrUtils.Format("Invalid security status: %s", new Object[]{
                    Integer.valueOf((int)Status)}));
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Precedence is 4, then 1, then 2, else 8: (2, 1) gives 1, (8, 4) gives 4, and (8, 8) gives 8.
     */
    static final byte MuxStatus(byte b, byte b1) {
        byte result = 0;
        short Status1 = (short)((int)b & 255);
        short Status2 = (short)((int)b1 & 255);
        if (Status1 == 4 || Status2 == 4) {
            result = 4;
        }
        else if (Status1 == 1 || Status2 == 1) {
            result = 1;
        }
        else if (Status1 == 2 || Status2 == 2) {
            result = 2;
        }
        else {
            result = 8;
        }
        return result;
    }

    static final String NSEC3HashToString(byte[] Value, boolean UseLowerCase) {
        String result = "";
        result = SBUtils.StringOfBytes(SBEncoding.Base32EncodeBuffer(Value, true));
        if (UseLowerCase) {
            result = SBStrUtils.LowerCase(result);
        }
        return result;
    }

    /**
     * The hash label "abc" with zone "example.com" yields "abc.example.com". A null or empty zone
     * returns the bare label.
     */
    static final String NSEC3HashToDomainName(byte[] Value, String ZoneName, boolean UseLowerCase) {
        String result = "";
        result = NSEC3HashToString(Value, UseLowerCase);
        if ((ZoneName== null? 0 : ZoneName.length()) > 0) {
            String[] joined = new String[1];
            system.fpc_initialize_array_unicodestring(joined, 0);
            joined[0] = result;
            String[] parts = new String[3];
            system.fpc_initialize_array_unicodestring(parts, 0);
            parts[0] = result;
            parts[1] = ".";
            parts[2] = ZoneName;
            system.fpc_unicodestr_concat_multi(joined, parts);
            result = joined[0];
        }
        return result;
    }

    /**
     * Runs Iterations + 1 SHA-1 rounds. The first round hashes the lower-cased wire-format name
     * plus salt, and each later round hashes the previous 20-byte digest plus salt, so Iterations
     * 0 means a single hash.
     */
    static final byte[] HashNSEC3ToBuffer(String Name, byte[] Salt, int Iterations) {
        TSHA1Context Context = new TSHA1Context();
        TMessageDigest160 Digest = new TMessageDigest160();
        byte[] result = new byte[0];
        // wire-format name: label length bytes plus the terminating zero byte
        int BL = (Name == null ? 0 : Name.length()) + 1;
        if (BL > 1) {
            BL++;
        }
        result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[BL], false, true);
        Name = SBStrUtils.LowerCase(Name);
        byte[][] BufferRef = new byte[][] {result};
        SBDNSSECUtils.WriteDomainName(Name, BufferRef, new int[] {0});
        result = BufferRef[0];
        int SL = (((Salt!= null) ? Salt.length: 0));
        for (int I = 0, Count = Iterations; I <= Count; I++)
        {
            SBSHA.InitializeSHA1(Context);
            if (BL > 0) {
                SBSHA.HashSHA1(Context, result, 0, BL);
            }
            if (SL > 0) {
                SBSHA.HashSHA1(Context, Salt, 0, SL);
            }
            SBSHA.FinalizeSHA1(Context).fpcDeepCopy(Digest);
            result = SBUtils.DigestToByteArray160(Digest);
            BL = (((result!= null) ? result.length: 0));
        }
        return result;
    }

    static final String HashNSEC3ToString(String Name, byte[] Salt, int Iterations, boolean UseLowerCase) {
        String result = "";
        result = NSEC3HashToString(HashNSEC3ToBuffer(Name, Salt, Iterations), UseLowerCase);
        return result;
    }

    /**
     * Adds the name servers of the system resolver configuration (/etc/resolv.conf); IPv6
     * servers only when UseIPv6 is set. A missing or unreadable file adds none.
     */
    static final void GetSystemNameServers(TElStringList Servers, boolean UseIPv6) {
        java.io.File Config = new java.io.File("/etc/resolv.conf");
        if (!Config.canRead()) {
            return;
        }
        try {
            for (String Line : java.nio.file.Files.readAllLines(Config.toPath(), java.nio.charset.StandardCharsets.ISO_8859_1)) {
                // A line counts only when its first whitespace-separated word is exactly
                // "nameserver", so comment lines are skipped. An address containing a colon is
                // treated as IPv6.
                String[] Words = Line.trim().split("\\s+");
                if (Words.length >= 2 && Words[0].equals("nameserver") && (UseIPv6 || Words[1].indexOf(':') < 0)) {
                    Servers.Add(Words[1]);
                }
            }
        } catch (java.io.IOException E) {
            // an unreadable configuration lists no servers
        }
    }

    /**
     * Returns the index of the first NSEC3 record covering Name's hash. A record covers the hash
     * when its owner sorts before the hash and either the hash sorts before its next owner or that
     * next owner equals Zone's Domain. If no record covers, FindAny's negative result is returned.
     */
    static final int FindCoveringNSEC3(TElDNSResourceRecordSet RRset, TElNSEC3Hash Name, TElNSEC3Hash Zone) {
        String Next = "";
        int result = RRset.FindAny(TSBDNSResourceType.dnsNextSecure3, 0);
        while (result >= 0) {
            TElDNSNextSecure3Record NSec = (TElDNSNextSecure3Record)RRset.GetItem(result);
            // Only hash algorithm 1 (SHA-1) is considered. Name is first validated with the
            // record's own salt and iteration count.
            if ((int)NSec.TElDNSNextSecure3Record$Algorithm$public$getter$770() == 1) {
                Name.Validate(NSec.TElDNSNextSecure3Record$Salt$public$getter$792(), (short)((int)NSec.TElDNSNextSecure3Record$Iterations$public$getter$778() & 65535));
                if (SBDNSSECUtils.CompareDomainNames(NSec.TElDNSResourceRecord$Name$public$getter$72(), Name.TElNSEC3Hash$Domain$public$getter$785()) < 0) {
                    // NextOwnerName holds raw hash bytes, so it is made into a lower-case name
                    // under the zone before comparing.
                    Next = NSEC3HashToDomainName(NSec.TElDNSNextSecure3Record$NextOwnerName$public$getter$782(), Zone.TElNSEC3Hash$Name$public$getter$791(), true);
                    if (SBStrUtils.SameText(Next, Zone.TElNSEC3Hash$Domain$public$getter$785()) || SBDNSSECUtils.CompareDomainNames(Name.TElNSEC3Hash$Domain$public$getter$785(), Next) < 0) {
                        break;
                    }
                }
            }
            result = RRset.FindAny(TSBDNSResourceType.dnsNextSecure3, result + 1);
        }
        return result;
    }

    static final int FindCoveringNSEC3(TElDNSResourceRecordSet RRset, String Name, TElNSEC3Hash Zone) {
        // The temporary hash takes the zone's salt and iterations, masked to an unsigned 16-bit
        // count. It is freed in finally even if the search throws.
        TElNSEC3Hash NameHash = new TElNSEC3Hash(Name, Zone.TElNSEC3Hash$Name$public$getter$791(), Zone.TElNSEC3Hash$Salt$public$getter$795(), (short)((int)Zone.TElNSEC3Hash$Iterations$public$getter$788() & 65535));
        try {
            int result = FindCoveringNSEC3(RRset, NameHash, Zone);
            return result;
        }
        finally {
            Object[] holder = new Object[] {NameHash};
            SBUtils.FreeAndNil(holder);
            NameHash = (TElNSEC3Hash)holder[0];
        }
    }

    /**
     * Tests Name and then each ancestor for an algorithm-1 NSEC3 record owned by its hash, also
     * recording any covering record. Returns true only when both were found, leaving their indexes
     * in ClosestEncloserIndex and NextCloserIndex. Reaching the zone name without a match gives
     * false.
     */
    static final boolean FindClosestEncloser(TElDNSResourceRecordSet RRset, TElNSEC3Hash Zone, String Name, String[] ClosestEncloser, int[] ClosestEncloserIndex, int[] NextCloserIndex) {
        ClosestEncloser[0] = null;
        NextCloserIndex[0] = 0;
        boolean result = false;
        int Labels = SBDNSSECUtils.LabelCount(Name);
        boolean Flag = false;
        ClosestEncloser[0] = Name;
        TElNSEC3Hash Hash = new TElNSEC3Hash(Name, Zone.TElNSEC3Hash$Name$public$getter$791(), Zone.TElNSEC3Hash$Salt$public$getter$795(), (short)((int)Zone.TElNSEC3Hash$Iterations$public$getter$788() & 65535));
        try {
            for (;;) {
                ClosestEncloserIndex[0] = RRset.Find(Hash.TElNSEC3Hash$Domain$public$getter$785(), TSBDNSResourceType.dnsNextSecure3, 0);
                while (ClosestEncloserIndex[0] >= 0 && (int)(((TElDNSNextSecure3Record)RRset.GetItem(ClosestEncloserIndex[0]))).TElDNSNextSecure3Record$Algorithm$public$getter$770() != 1){
                    ClosestEncloserIndex[0] = RRset.Find(Hash.TElNSEC3Hash$Domain$public$getter$785(), TSBDNSResourceType.dnsNextSecure3, ClosestEncloserIndex[0] + 1);
                }
                if (ClosestEncloserIndex[0] < 0) {
                    Flag = false;
                }
                int covering = FindCoveringNSEC3(RRset, Hash, Zone);
                if (covering >= 0) {
                    NextCloserIndex[0] = covering;
                    Flag = true;
                }
                // On a match, Flag and NextCloserIndex refer to a covering record found either in
                // this pass or in the previous pass, for the name one label longer. If neither
                // pass found one, both indexes become -1.
                if (ClosestEncloserIndex[0] >= 0) {
                    if (!Flag) {
                        ClosestEncloserIndex[0] = -1;
                        NextCloserIndex[0] = -1;
                    }
                    break;
                }
                if (SBStrUtils.SameText(ClosestEncloser[0], Zone.TElNSEC3Hash$Name$public$getter$791())) {
                    break;
                }
                // no matching NSEC3 yet: move one label up towards the zone
                Labels--;
                ClosestEncloser[0] = SBDNSSECUtils.ExtractLabels(ClosestEncloser[0], Labels);
                Hash.SBDNSSEC$$792SetName$public(ClosestEncloser[0]);
            }
        }
        finally {
            // The result is set here so that leaving at the zone name without a match also yields
            // false.
            if (ClosestEncloserIndex[0] >= 0 && NextCloserIndex[0] >= 0) {
                result = true;
            } else {
                result = false;
            }
            Object[] holder = new Object[] {Hash};
            SBUtils.FreeAndNil(holder);
            Hash = (TElNSEC3Hash)holder[0];
        }
        return result;
    }

    /**
     * Sorts List[L..R] in place by Hoare partitioning, comparing items by index through Comparer.
     * It recurses on the left part and loops on the right part. Since items are swapped in place,
     * P follows the pivot item whenever it moves, which keeps the comparison value fixed.
     */
    static final void QuickSort(TElStringList List, int L, int R, TStringListComparer Comparer) {
        int I;
        do {
            I = L;
            int J = R;
            int P = (L + R) >>> 1;
            do {
                while (Comparer.invoke(List, I, P) < 0) {
                    I++;
                }
                while (Comparer.invoke(List, J, P) > 0) {
                    J--;
                }
                if (J >= I) {
                    if (J != I) {
                        List.Exchange(I, J);
                    }
                    if (I != P) {
                        if (J == P) {
                            P = I;
                        }
                    }
                    else {
                        P = J;
                    }
                    I++;
                    J--;
                }
            } while (J >= I);
            if (J > L) {
                QuickSort(List, L, J, Comparer);
            }
            L = I;
        } while (R > I);
    }

    /**
     * Lists with fewer than two items are left alone, so this call never passes R below L.
     */
    static final void SortStringListInD4(TElStringList List, TStringListComparer Comparer) {
        if (List.GetCount() > 1) {
            QuickSort(List, 0, List.GetCount() - 1, Comparer);
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
 
}
