package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
* PKCS#12 message (PFX blob).
*/
public class TElPKCS12Message extends TObject  {

    /**
     * Certificates written by SaveAuthenticatedSafe; a certificate with an extractable private key
     * also gets a shrouded key bag.
     */
    TElMemoryCertStorage FCertificates;

    TElMemoryCRLStorage FCRLs;

    /**
     * Advanced once per certificate bag and once per CRL bag in SaveAuthenticatedSafe, and never
     * reset there.
     */
    int FLastKeyId;

    // Derives key material of Size bytes from the password and salt, PKCS#12 style
    protected final byte[] DeriveKeyFromPassword(String Password, byte[] Salt, byte Id , int HashAlgorithm, int Iters, int Size, boolean UseEmptyPassBugWorkaround)
    {
    	boolean FStop;
        short id;
        int I, J;
        int i1;
        int Sz;
        byte[] result = new byte[0];
    	TMessageDigest160 M160 = new TMessageDigest160();
        TMessageDigest128 M128 = new TMessageDigest128();
        byte[] TmpBuf = new byte[0];
        byte[] TmpS = new byte[0];
        byte[] P = new byte[0];
        byte[] Diversifier = new byte[0];
        byte[] S = new byte[0];
        byte[] SI = new byte[0];
        byte[] FormattedPassword = new byte[0];
        byte[] PHash = new byte[0];
        TLInt[] LA = new TLInt[1];
        TLInt[] LB = new TLInt[1];
        TLInt[] LC = new TLInt[1];
        TLInt[] LD = new TLInt[1];
        TLInt[] LE = new TLInt[1];
        // v is the 64-byte hash block length that the diversifier, salt and password blocks are
        // all padded to.
        int c = 0, u = 0, v = 64, cBytes = 0;
        id = (short)(Id & 0xff);
        FStop = false;
        try
        {
            FormattedPassword = SBStrUtils.LittleEndianToBigEndianUnicode(SBStrUtils.StrToWideStr(Password));
            // Two zero bytes are appended as the terminator, so even an empty password formats to
            // 2 bytes.
            FormattedPassword = (byte[]) system.fpc_setlength_dynarr_generic(FormattedPassword, new byte[(FormattedPassword != null ? FormattedPassword.length : 0) + 2], false, true);
            FormattedPassword[(FormattedPassword != null ? FormattedPassword.length : 0) - 1 - 1] = 0;
            FormattedPassword[(FormattedPassword != null ? FormattedPassword.length : 0) - 1] = 0;
            switch (HashAlgorithm)
            {
                case 28929: // SHA-1
                    cBytes = 20;
                    break;
                case 28930: // MD5
                    cBytes = 16;
                    break;
                default:
                    FStop = true;
                    result = new byte[0];
                    break;
            }
            if ( !FStop )
            {
                u = cBytes;

                Diversifier = (byte[]) system.fpc_setlength_dynarr_generic(Diversifier, new byte[v], false, true);
                for(I = 0; I <= (Diversifier != null ? Diversifier.length : 0) - 1; I++)
                    Diversifier[I] = (byte)id;

                // Salt is repeated to the next multiple of v, with the last copy cut short: an
                // 8-byte salt gives 64 bytes of 8 copies, and a 70-byte salt gives 128 bytes.
                i1 = ((Salt != null ? Salt.length : 0) / v);
                if ((Salt != null ? Salt.length : 0) % v != 0)
                    i1 = i1 + 1;
                i1 = i1 * v;
                if ((Salt != null ? Salt.length : 0) > 0)
                {
                    S = (byte[]) system.fpc_setlength_dynarr_generic(S, new byte[i1], false, true);
                    J = 0;
                    while (J < i1)
                    {
                        if ((Salt != null ? Salt.length : 0) > i1 - J)
                            SBUtils.Move(Salt, 0, S, J, i1 - J);
                        else
                            SBUtils.Move(Salt, 0, S, J, Salt != null ? Salt.length : 0);
                        J = J + (Salt != null ? Salt.length : 0);
                    }
                }
                else
                    S = SBUtils.EmptyBuffer();

                i1 = ((FormattedPassword != null ? FormattedPassword.length : 0) / v);
                if ((FormattedPassword != null ? FormattedPassword.length : 0) % v != 0)
                    i1 = i1 + 1;
                i1 = i1 * v;
                // Without the workaround an empty password contributes no block. With it, the
                // 2-byte terminator is repeated to fill 64 bytes.
                if (((Password != null? Password.length(): 0) > 0) || ((UseEmptyPassBugWorkaround) && ((FormattedPassword != null ? FormattedPassword.length : 0) > 0)))
                {
                    P = (byte[]) system.fpc_setlength_dynarr_generic(P, new byte[i1], false, true);
                    J = 0;
                    while (J < i1)
                    {
                        if ((FormattedPassword != null ? FormattedPassword.length : 0) > i1 - J)
                            SBUtils.Move(FormattedPassword, 0, P, J, i1 - J);
                        else
                            SBUtils.Move(FormattedPassword, 0, P, J, FormattedPassword != null ? FormattedPassword.length : 0);
                        J = J + (FormattedPassword != null ? FormattedPassword.length : 0);
                    }
                }
                else
                    P = SBUtils.EmptyBuffer();
                // SI length is always a multiple of v, which the block loop below relies on.
                SI = SBUtils.SBConcatBuffers(S,  P);
                c = Size / u;
                if ( Size % u != 0 )
                    c = c + 1;
                result = new byte[0];
            	SBMath.LCreate(LA);
            	SBMath.LCreate(LB);
            	SBMath.LCreate(LC);
            	SBMath.LCreate(LD);
            	SBMath.LCreate(LE);

                // LE is the modulus applied below so each updated block wraps back to v bytes.
                SBMath.LShiftLeft(LE, v >>> 2);
                I = 1;
                while (I <= c)
                {
                    TmpS = SBUtils.SBConcatBuffers(Diversifier, SI);
                    switch (HashAlgorithm)
                    {
                        case 28930: // MD5
                            // The digest is applied Iters times in total. Iters of 0 or 1 still
                            // hashes once.
                            CalculateHashMD5( TmpS, TmpS != null ? TmpS.length : 0, Iters).fpcDeepCopy(M128);
                            PHash = SBUtils.DigestToByteArray128( M128);
                            break;
                        case 28929: // SHA-1
                        	CalculateHashSHA1( TmpS, TmpS != null ? TmpS.length : 0, Iters).fpcDeepCopy(M160);
                            PHash = SBUtils.DigestToByteArray160(M160);
                            break;
                        default:
                            PHash = new byte[0];
                    }
                    // TmpS is reused as the v-byte block B built from repeated copies of the
                    // digest. Every byte is overwritten, so the old content left by the resize
                    // does not matter.
                    TmpS = (byte[]) system.fpc_setlength_dynarr_generic(TmpS, new byte[v], false, true);
                    J = 0;
                    while (J <= v / u - 1)
                    {
                        SBUtils.Move(PHash, 0, TmpS, u * (J + 1 - 1), u);
                        J = J + 1;
                    }
                    // Tail after the whole copies: 64 % 20 = 4 bytes for SHA-1, and 0 for MD5.
                    SBUtils.Move(PHash, 0, TmpS, u * (v / u), v % u);
                    J = 0;
                    // Each v-byte block of SI becomes (block + B + LD) mod LE for the next round.
                    // The loop runs 0 times when both salt and password are empty.
                    while (J <= ((P != null ? P.length : 0) + (S != null ? S.length : 0)) / v - 1)
                    {
                        TmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(TmpBuf, new byte[v], false, true);
                        SBUtils.Move(SI, J * v, TmpBuf, 0, v);

                        SBUtils.PointerToLInt(LA, TmpBuf, v);
                        SBUtils.PointerToLInt(LB, TmpS, TmpS != null ? TmpS.length : 0);
                        SBMath.LAdd(LA[0], LB[0], LC);
                        SBMath.LAdd(LC[0], LD[0], LA);
                        SBMath.LMod(LA[0], LE[0], LB);
                        // Sz gives the output width, so the block is written back at exactly v
                        // bytes.
                        Sz = v;
                        byte[][] TmpBufRef = new byte[][] { TmpBuf };
                        int[] SzRef = new int[] { Sz };
                        SBUtils.LIntToPointer(LB[0], TmpBufRef, SzRef);
                        TmpBuf = TmpBufRef[0];
                        Sz = SzRef[0];
                        SBUtils.Move(TmpBuf, 0, SI, J * v, v);
                        J = J + 1;
                    }
                    result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[(result != null ? result.length : 0) + u], false, true);
                    SBUtils.Move(PHash, 0, result, (result != null ? result.length : 0) - u, u);
                    I = I + 1;
                }
                // Truncates the u-byte multiples to the requested Size.
                result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[Size], false, true);

                SBMath.LDestroy(LA);
                SBMath.LDestroy(LB);
                SBMath.LDestroy(LC);
                SBMath.LDestroy(LD);
                SBMath.LDestroy(LE);
            }
        }
        finally
        {
            TmpBuf = new byte[0];
            TmpS = new byte[0];
            P = new byte[0];
            Diversifier = new byte[0];
            S = new byte[0];
            SI = new byte[0];
            FormattedPassword = new byte[0];
            PHash = new byte[0];
        }
        return result;
    }
    
    /**
     * Iterations-1 rehashes follow the first hash of Buffer. Each rehash takes the full 20-byte
     * previous digest.
     */
    protected final TMessageDigest160 CalculateHashSHA1(byte[] Buffer, int Size, int Iterations)
    {
        TMessageDigest160 result = new TMessageDigest160();
        byte[] TmpBuf;
        int I;
        TmpBuf = new byte[0];
        TmpBuf = SBUtils.DigestToByteArray160( SBSHA.HashSHA1(Buffer, Size));
        I = 0;
        while (I <= Iterations - 2)
        {
            TmpBuf = SBUtils.DigestToByteArray160( SBSHA.HashSHA1(TmpBuf, 20));
            I = I + 1;
        }
        SBUtils.ByteArrayToDigest160( TmpBuf, 0, result);
        TmpBuf = new byte[0];
        return result;
    }

    /**
     * Same iteration rule as CalculateHashSHA1, with 16-byte MD5 digests.
     */
    protected final TMessageDigest128 CalculateHashMD5(byte[] Buffer, int Size, int Iterations)
    {
        TMessageDigest128 result = new TMessageDigest128();
        byte[] TmpBuf;
        int I;
        TmpBuf = new byte[0];
        TmpBuf = SBUtils.DigestToByteArray128( SBMD.HashMD5(Buffer, Size));
        I = 0;
        while (I <= Iterations - 2)
        {
            TmpBuf = SBUtils.DigestToByteArray128(  SBMD.HashMD5( TmpBuf, 16));
            I = I + 1;
        }
        SBUtils.ByteArrayToDigest128( TmpBuf, 0, result);
        TmpBuf = new byte[0];
        return result;
    }
    
    /**
     * Builds a PKCS#7 data ContentInfo whose OCTET STRING holds a SEQUENCE of bags, then MACs
     * those same bytes. A nonzero result from a bag saver is returned at once, leaving Tag partly
     * filled. CTagSeq is still freed on that path.
     */
    protected final int SaveAuthenticatedSafe(TElASN1ConstrainedTag Tag,  TElASN1ConstrainedTag MAC)
    {
        int result = 0;
        byte[] Buf = new byte[0];
        byte[] Encrypted = new byte[0];
        int I, S = 0;
        byte[][] EncRef;
        int[] SizeRef;
        TElASN1SimpleTag STag, STagSeq;
        TElASN1ConstrainedTag CTag, CTagSeq;
        try
        {
            Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x30); // SEQUENCE
            STag = (TElASN1SimpleTag)Tag.GetField(Tag.AddField(false));
            STag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x06); // OBJECT IDENTIFIER
            STag.SBASN1Tree$$102SetContent$public(TBufferTypeConst.assign(SBConstants.SB_OID_PKCS7_DATA));
            CTag = (TElASN1ConstrainedTag)Tag.GetField(Tag.AddField(true));
            CTag.TElASN1CustomTag$TagId$public$setter$21((byte) 0xA0); // [0]
            STag = (TElASN1SimpleTag)CTag.GetField(CTag.AddField(false));
            STag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x04); // OCTET STRING
            CTagSeq = new TElASN1ConstrainedTag();
            try
            {
                CTagSeq.TElASN1CustomTag$TagId$public$setter$21((byte) 0x30); // SEQUENCE
                for(I = 0; I <= FCertificates.GetCount() - 1; I++)
                {
                    // A certificate gets a key bag only if its key is present and extractable and
                    // its public key algorithm is not 6. That key bag is placed directly before
                    // the certificate's own bag.
                    if ((FCertificates.GetCertificates(I).GetPrivateKeyExists()) &&
                    (FCertificates.GetCertificates(I).GetPrivateKeyExtractable()) &&
                    (FCertificates.GetCertificates(I).GetPublicKeyAlgorithm() != 6))
                    {
                        S = 0;
                        // Each saver is called twice. The first call, with an empty buffer, only
                        // reports the size. The second call fills the buffer and returns the
                        // status.
                        Encrypted = (byte[]) system.fpc_setlength_dynarr_generic(Encrypted, new byte[S], false, true);
                        // the first call only obtains the required size
                        EncRef = new byte[][] { Encrypted };
                        SizeRef = new int[] { S };
                        SaveShroudedKeyBag(EncRef, SizeRef, FCertificates.GetCertificates(I));
                        Encrypted = EncRef[0];
                        S = SizeRef[0];
                        Encrypted = (byte[]) system.fpc_setlength_dynarr_generic(Encrypted, new byte[S], false, true);
                        EncRef = new byte[][] { Encrypted };
                        SizeRef = new int[] { S };
                        result = SaveShroudedKeyBag(EncRef, SizeRef, FCertificates.GetCertificates(I));
                        Encrypted = EncRef[0];
                        S = SizeRef[0];
                        if (result != 0)
                            return result;

                        // The second call may report fewer bytes than the first, so the buffer is
                        // trimmed to the final size.
                        Encrypted = (byte[]) system.fpc_setlength_dynarr_generic(Encrypted, new byte[S], false, true);
                        STagSeq = (TElASN1SimpleTag)CTagSeq.GetField(CTagSeq.AddField(false));
                        // The bag bytes are already a complete encoding, so they are stored
                        // without another header.
                        STagSeq.TElASN1CustomTag$WriteHeader$public$setter$29(false);
                        STagSeq.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(Encrypted));
                    }
                    S = 0;
                    Encrypted = (byte[]) system.fpc_setlength_dynarr_generic(Encrypted, new byte[S], false, true);
                    byte[] B = FCertificates.GetCertificates(I).TElX509Certificate$CertificateBinary$public$getter$350();
                    EncRef = new byte[][] { Encrypted };
                    SizeRef = new int[] { S };
                    SaveCertBag(B, EncRef, SizeRef);
                    Encrypted = EncRef[0];
                    S = SizeRef[0];
                    Encrypted = (byte[]) system.fpc_setlength_dynarr_generic(Encrypted, new byte[S], false, true);
                    EncRef = new byte[][] { Encrypted };
                    SizeRef = new int[] { S };
                    result = SaveCertBag(B, EncRef, SizeRef);
                    Encrypted = EncRef[0];
                    S = SizeRef[0];
                    if (result != 0)
                        return result;

                    Encrypted = (byte[]) system.fpc_setlength_dynarr_generic(Encrypted, new byte[S], false, true);
                    STagSeq = (TElASN1SimpleTag)CTagSeq.GetField(CTagSeq.AddField(false));
                    STagSeq.TElASN1CustomTag$WriteHeader$public$setter$29(false);
                    STagSeq.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(Encrypted));
                    // Incremented only after both the key bag and the certificate bag, so both are
                    // built with the same FLastKeyId value.
                    FLastKeyId++;
                }
                for(I = 0; I <= FCRLs.GetCount() - 1; I++)
                {
                    S = 0;
                    SizeRef = new int[] { S };
                    // Size query: Buf is not resized until S is known.
                    FCRLs.GetCRL(I).SaveToBuffer( Buf, SizeRef);
                    S = SizeRef[0];
                    Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[S], false, true);
                    SizeRef = new int[] { S };
                    FCRLs.GetCRL(I).SaveToBuffer( Buf, SizeRef);
                    S = SizeRef[0];
                    Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[S], false, true);
                    S = 0;
                    Encrypted = (byte[]) system.fpc_setlength_dynarr_generic(Encrypted, new byte[S], false, true);
                    EncRef = new byte[][] { Encrypted };
                    SizeRef = new int[] { S };
                    SaveCRLBag( Buf, EncRef, SizeRef);
                    Encrypted = EncRef[0];
                    S = SizeRef[0];
                    Encrypted = (byte[]) system.fpc_setlength_dynarr_generic(Encrypted, new byte[S], false, true);
                    EncRef = new byte[][] { Encrypted };
                    SizeRef = new int[] { S };
                    result = SaveCRLBag( Buf, EncRef, SizeRef);
                    Encrypted = EncRef[0];
                    S = SizeRef[0];
                    if (result != 0)
                        return result;
                    Encrypted = (byte[]) system.fpc_setlength_dynarr_generic(Encrypted, new byte[S], false, true);
                    STagSeq = (TElASN1SimpleTag)CTagSeq.GetField(CTagSeq.AddField(false));
                    STagSeq.TElASN1CustomTag$WriteHeader$public$setter$29(false);
                    STagSeq.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(Encrypted));
                    FLastKeyId++;
                }
                S = 0;
                Encrypted = (byte[]) system.fpc_setlength_dynarr_generic(Encrypted, new byte[S], false, true);
                EncRef = new byte[][] { Encrypted };
                SizeRef = new int[] { S };
                // Serializes the assembled bag SEQUENCE with the same two-call size pattern.
                CTagSeq.SaveToBuffer(EncRef, SizeRef);
                Encrypted = EncRef[0];
                S = SizeRef[0];
                Encrypted = (byte[]) system.fpc_setlength_dynarr_generic(Encrypted, new byte[S], false, true);
                EncRef = new byte[][] { Encrypted };
                SizeRef = new int[] { S };
                CTagSeq.SaveToBuffer(EncRef, SizeRef);
                Encrypted = EncRef[0];
                S = SizeRef[0];
                Encrypted = (byte[]) system.fpc_setlength_dynarr_generic(Encrypted, new byte[S], false, true);
            }
            finally
            {
                CTagSeq.Free();
            }
            // STag here is still the OCTET STRING under [0]; the loops used STagSeq.
            STag.SBASN1Tree$$102SetContent$public(SBUtils.CloneBuffer(Encrypted));
            // The MAC is computed over exactly the bytes stored in the OCTET STRING, so it must
            // follow their final serialization.
            SaveMACData( Encrypted, MAC);
            result = 0;
        }
        finally
        {
            Buf = new byte[0];
            Encrypted = new byte[0];
        }
        return result;
    }
    
}
