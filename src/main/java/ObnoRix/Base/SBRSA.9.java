package ObnoRix.Base;

import org.freepascal.rtl.system;

@SuppressWarnings({"unused", "MismatchedReadAndWriteOfArray", "UnusedValue", "MismatchedQueryAndUpdateOfCollection", "Duplicates", "ConstantConditions"})
public final class SBRSA  {

    public static final boolean DecryptOAEP(byte[] InBuffer, int InStartIndex,
                                      int InSize, byte[] Blob, int BlobStartIndex, int BlobSize, byte[] Salt, int SaltStartIndex,
                                      int SaltSize, int HashAlg, byte[][] OutBuffer, int OutStartIndex, int[] OutSize) {
        byte SeedMask[] = new byte[0];
        byte DataMask[] = new byte[0];
        byte DecBuffer[] = new byte[0];
        byte Hash[] = new byte[0];
        byte Seed[] = new byte[0];
        byte DataBlock[] = new byte[0];
        byte MsgHash[] = new byte[0];
        boolean result = false;
        byte PublicModulus[] = new byte[0];
        byte E[] = new byte[0];
        byte D[] = new byte[0];
        int PublicModulusSize = 0;
        int ESize = 0;
        int DSize = 0;
        PublicModulus = new byte[0];
        E = new byte[0];
        D = new byte[0];
        int DecSize = 0;
        // -1 signals an unsupported algorithm; the size is given in bits and turned into bytes
        // below.
        int hLen = SBUtils.GetDigestSizeBits(HashAlg);
        if (hLen == -1) {
            return result;
        }
        SeedMask = new byte[0];
        DataMask = new byte[0];
        hLen = hLen >>> 3;
        byte[][] PublicModulusRef = new byte[1][];
        int[] PublicModulusSizeRef = new int[1];
        byte[][] ERef = new byte[1][];
        int[] ESizeRef = new int[1];
        byte[][] DRef = new byte[1][];
        int[] DSizeRef = new int[1];
        // first call only reports the component sizes
        PublicModulusRef[0] = PublicModulus;
        PublicModulusSizeRef[0] = PublicModulusSize;
        ERef[0] = E;
        ESizeRef[0] = ESize;
        DRef[0] = D;
        DSizeRef[0] = DSize;
        DecodePrivateKey(SBUtils.CloneBuffer(Blob, BlobStartIndex, BlobSize), PublicModulusRef, PublicModulusSizeRef, ERef, ESizeRef, DRef, DSizeRef);
        PublicModulus = PublicModulusRef[0];
        PublicModulusSize = PublicModulusSizeRef[0];
        E = ERef[0];
        ESize = ESizeRef[0];
        D = DRef[0];
        DSize = DSizeRef[0];
        if (PublicModulusSize <= 0 || ESize <= 0 || DSize <= 0) {
            return result;
        }

        // The longest message OAEP can carry is k - 2*hLen - 2 bytes; a 256-byte modulus with a
        // 32-byte digest gives 190. If the caller's buffer is smaller, the required size is
        // written back and false is returned.
        if ((PublicModulusSize - (hLen << 1) - 2) > (double) OutSize[0]) {
            OutSize[0] = PublicModulusSize - (hLen << 1) - 2;
            return result;
        }

        // Second pass: buffers of the reported sizes are handed in to receive the key components.
        PublicModulus = new byte[PublicModulusSize];
        E = new byte[ESize];
        D = new byte[DSize];
        PublicModulusRef[0] = PublicModulus;
        PublicModulusSizeRef[0] = PublicModulusSize;
        ERef[0] = E;
        ESizeRef[0] = ESize;
        DRef[0] = D;
        DSizeRef[0] = DSize;
        DecodePrivateKey(SBUtils.CloneBuffer(Blob, BlobStartIndex, BlobSize), PublicModulusRef, PublicModulusSizeRef, ERef, ESizeRef, DRef, DSizeRef);
        PublicModulus = PublicModulusRef[0];
        PublicModulusSize = PublicModulusSizeRef[0];
        E = ERef[0];
        ESize = ESizeRef[0];
        D = DRef[0];
        DSize = DSizeRef[0];
        // skip leading zero bytes of the modulus
        int Ptr = 0;
        while (PublicModulusSize > 0 && (((int)(PublicModulus[Ptr]) & 0xFF) == 0)) {
            Ptr++;
            PublicModulusSize--;
        }
        // OAEP needs room for two digests and two fixed bytes, so a trimmed modulus shorter than
        // 2*hLen + 2 bytes is rejected.
        if ((hLen << 1) + 2 > PublicModulusSize) {
            return result;
        }
        // Sizes the exponentiation output as the trimmed modulus length rounded up to a multiple
        // of 4, plus one byte; a 256-byte modulus gives 257 and a 129-byte one gives 133.
        DecSize = ((((PublicModulusSize - 1) >>> 2) + 1) << 2) + 1;
        DecBuffer = new byte[DecSize];
        int[] DecSizeRef = new int[1];
        DecSizeRef[0] = DecSize;
        PerformExponentiation(Blob, BlobStartIndex, BlobSize, 
                              InBuffer, InStartIndex, InSize, DecBuffer, 0, DecSizeRef);
        DecSize = DecSizeRef[0];
        Ptr = 0;
        // Only one leading zero byte is dropped, the leading 0x00 of the OAEP encoded block; what
        // remains must be maskedSeed followed by maskedDB.
        if (DecSize > 0 && (((int)(DecBuffer[Ptr]) & 0xFF) == 0)) {
            Ptr++;
            DecSize--;
        }
        // The remainder may be at most k - 1 bytes (hLen seed plus k - hLen - 1 data block), or
        // the slices below would not line up.
        if (PublicModulusSize - 1 < DecSize) {
            return result;
        }
        // The label (passed as Salt) is hashed even when empty, giving the hash every OAEP block
        // starts with.
        TElHashFunction HashFunction = new TElHashFunction(HashAlg,(TElCustomCryptoProvider) null);
        HashFunction.Update(Salt, SaltStartIndex, SaltSize);
        Hash = HashFunction.Finish();
        Object[] HashFunctionRef = new Object[1];
        HashFunctionRef[0] = HashFunction;
        SBUtils.FreeAndNil(HashFunctionRef);
        HashFunction = (TElHashFunction) HashFunctionRef[0];
        Seed = new byte[hLen];
        SBUtils.Move(DecBuffer, Ptr, Seed, 0, hLen);
        Ptr += hLen;
        DataBlock = new byte[PublicModulusSize - hLen - 1];
        SBUtils.Move(DecBuffer, Ptr, DataBlock, 0, (DataBlock != null)?DataBlock.length:0);
        // The seed mask is derived from the still-masked data block, so the seed is unmasked
        // before the data block.
        SeedMask = MGF1(DataBlock, 0, (DataBlock != null)?DataBlock.length:0, hLen, HashAlg);

        for (int Index = 0; Index <= hLen - 1; Index++) {
            Seed[Index] = (byte)(((int)(Seed[Index]) & 0xff) ^ ((int)(SeedMask[Index]) & 0xff));
        }

        DataMask = MGF1(Seed, 0, hLen, (DataBlock != null)?DataBlock.length:0, HashAlg);

        for (int Index = 0; Index <= ((DataBlock != null)?DataBlock.length:0) - 1; Index++) {
            DataBlock[Index] = (byte)(((int)(DataBlock[Index]) & 0xff) ^ ((int)(DataMask[Index]) & 0xff));
        }

        MsgHash = new byte[hLen];
        SBUtils.Move(DataBlock, 0, MsgHash, 0, hLen);
        // The first hLen bytes of the unmasked block must equal the hash of the label passed in
        // Salt.
        if (SBUtils.CompareMem(MsgHash, 0, Hash, 0, hLen) == false) {
            return result;
        }

        Ptr = hLen;
        int Size = ((DataBlock != null)?DataBlock.length:0) - hLen;
        // Skips the zero padding that follows the label hash; a 0x01 separator must come next, and
        // an all-zero tail means there is none.
        while (Size > 0 && (((int)(DataBlock[Ptr]) & 0xFF) == 0)) {
            Ptr++;
            Size--;
        }
        if (Size == 0 || (((int)DataBlock[Ptr] & 0xFF) != 1)) {
            return result;
        }

        Ptr++;
        Size--;
        OutSize[0] = Size;
        // OutSize[0] now holds the real message length, which never exceeds the size checked
        // earlier.
        SBUtils.Move(DataBlock, Ptr, OutBuffer[0], OutStartIndex, OutSize[0]);
        result = true;
        return result;
    }

    // Writes a DER SEQUENCE (tag 0x30) of INTEGERs (tag 0x02): version 0, then modulus, public
    // exponent and private exponent, in that order.
    public static final boolean EncodePrivateKey(byte[] PublicModulus, byte[] PublicExponent,
                                           byte[] PrivateExponent, byte[][] OutBuffer, int[] OutSize) {
        TElASN1ConstrainedTag tag = new TElASN1ConstrainedTag();
        tag.TElASN1CustomTag$TagId$public$setter$21((byte)48);
        TElASN1SimpleTag internalTag = (TElASN1SimpleTag)tag.GetField(tag.AddField(false));
        internalTag.TElASN1CustomTag$TagId$public$setter$21((byte)2);
        internalTag.SBASN1Tree$$102SetContent$public(SBUtils.GetByteArrayFromByte((byte)0));
        internalTag = (TElASN1SimpleTag)tag.GetField(tag.AddField(false));
        SBASN1Tree.asymWriteInteger(internalTag, PublicModulus);
        internalTag = (TElASN1SimpleTag)tag.GetField(tag.AddField(false));
        SBASN1Tree.asymWriteInteger(internalTag, PublicExponent);
        internalTag = (TElASN1SimpleTag)tag.GetField(tag.AddField(false));
        SBASN1Tree.asymWriteInteger(internalTag, PrivateExponent);
        return tag.SaveToBuffer(OutBuffer, OutSize);
    }

    public static final boolean SignPSS(byte[] HashValue, int HashValueStart, int HashValueSize,
                                  int HashAlgorithm, int SaltSize, byte[] KeyBlob,
                                  int KeyBlobStart, int KeyBlobSize, byte[][] Signature, int SignatureStart,
                                  int[] SignatureSize) {
        byte N[] = new byte[0];
        byte E[] = new byte[0];
        byte D[] = new byte[0];
        boolean result = false;
        N = new byte[0];
        E = new byte[0];
        D = new byte[0];
        int NSize = 0;
        int ESize = 0;
        int DSize = 0;
        byte[][] NRef = new byte[1][];
        int[] NSizeRef = new int[1];
        byte[][] ERef = new byte[1][];
        int[] ESizeRef = new int[1];
        byte[][] DRef = new byte[1][];
        int[] DSizeRef = new int[1];
        // first call only reports the component sizes
        NRef[0] = N;
        NSizeRef[0] = NSize;
        ERef[0] = E;
        ESizeRef[0] = ESize;
        DRef[0] = D;
        DSizeRef[0] = DSize;
        // The key blob is decoded twice, as in DecryptOAEP: first for sizes, then into buffers of
        // those sizes.
        DecodePrivateKey(KeyBlob, NRef, NSizeRef, ERef, ESizeRef, DRef, DSizeRef);
        N = NRef[0];
        NSize = NSizeRef[0];
        E = ERef[0];
        ESize = ESizeRef[0];
        D = DRef[0];
        DSize = DSizeRef[0];
        if (NSize <= 0 || ESize <= 0 || DSize <= 0) {
            return result;
        }
        N = new byte[NSize];
        E = new byte[ESize];
        D = new byte[DSize];
        NRef[0] = N;
        NSizeRef[0] = NSize;
        ERef[0] = E;
        ESizeRef[0] = ESize;
        DRef[0] = D;
        DSizeRef[0] = DSize;
        boolean decoded = DecodePrivateKey(KeyBlob, NRef, NSizeRef, ERef, ESizeRef, DRef, DSizeRef);
        N = NRef[0];
        NSize = NSizeRef[0];
        E = ERef[0];
        ESize = ESizeRef[0];
        D = DRef[0];
        DSize = DSizeRef[0];
        // Signing goes ahead only if the second decode succeeded.
        if (decoded) {
            result = SignPSS(HashValue, HashValueStart, HashValueSize, HashAlgorithm, 
                             SaltSize, N, 0, NSize, E, 0, ESize, D, 0, DSize, Signature, SignatureStart, SignatureSize);
        }
        return result;
    }

    public static final boolean SignPSS(byte[] HashValue, int HashValueStart, int HashValueSize,
                                  int HashAlgorithm, int SaltSize, byte[] PublicModulus, int PublicModulusStart,
                                  int PublicModulusSize, byte[] PublicExponent, int PublicExponentStart, 
                                  int PublicExponentSize, byte[] PrivateExponent, int PrivateExponentStart,
                                  int PrivateExponentSize, byte[][] Signature, int SignatureStart,
                                  int[] SignatureSize) {
        byte EMessage[] = new byte[0];
        byte N[] = new byte[0];
        byte E[] = new byte[0];
        byte D[] = new byte[0];
        boolean result = false;
        TLInt[] LNRef = new TLInt[1];
        SBMath.LCreate(LNRef);
        TLInt LN = LNRef[0];
        N = new byte[PublicModulusSize];
        SBUtils.Move(PublicModulus, PublicModulusStart, N, 0, PublicModulusSize);
        LNRef[0] = LN;
        SBUtils.PointerToLInt(LNRef, N, PublicModulusSize);
        LN = LNRef[0];
        // emBits is one less than the modulus bit length, so the encoded message is numerically
        // below the modulus.
        int mBits = SBMath.LBitCount(LN);
        LNRef[0] = LN;
        SBMath.LDestroy(LNRef);
        LN = LNRef[0];
        if (mBits == 0) {
            SignatureSize[0] = 0;
            return result;
        }
        mBits--;
        // Rounds emBits up to whole bytes: a 2048-bit modulus gives emBits 2047 and emLen 256.
        int emLen = (mBits + 7) / 8;
        // If the signature buffer is too small, the required length is reported and false
        // returned; a zero-bit modulus reports 0.
        if (emLen <= 0 || SignatureSize[0] < emLen) {
            if (emLen > 0) {
                SignatureSize[0] = emLen;
            }
            return result;
        }
        EMessage = new byte[emLen];
        int[] emLenRef = new int[1];
        emLenRef[0] = emLen;
        byte[][] EMessageRef = new byte[1][];
        EMessageRef[0] = EMessage;
        boolean encoded = EncodePSS(HashValue, HashValueStart, HashValueSize, HashAlgorithm, SaltSize, mBits, EMessageRef, 0, emLenRef);
        emLen = emLenRef[0];
        EMessage = EMessageRef[0];
        if (!encoded) {
            return result;
        }
        E = new byte[PublicExponentSize];
        SBUtils.Move(PublicExponent, PublicExponentStart, E, 0, PublicExponentSize);
        D = new byte[PrivateExponentSize];
        SBUtils.Move(PrivateExponent, PrivateExponentStart, D, 0, PrivateExponentSize);
        byte[] signatureBuffer = Signature[0];
        int[] signatureSizeRef = new int[1];
        signatureSizeRef[0] = SignatureSize[0];
        byte[][] signatureRef = new byte[1][];
        signatureRef[0] = signatureBuffer;
        boolean signed = SignRSASP1(EMessage, emLen, N, PublicModulusSize, E, PublicExponentSize, D, PrivateExponentSize, signatureRef, SignatureStart, signatureSizeRef);
        SignatureSize[0] = signatureSizeRef[0];
        signatureBuffer = signatureRef[0];
        Signature[0] = signatureBuffer;
        result = signed;
        return result;
    }

    public static final boolean VerifyPSS(byte[] HashValue, int HashValueStart, int HashValueSize,
                                  int HashAlgorithm, int SaltSize, byte[] PublicModulus, int PublicModulusStart,
                                  int PublicModulusSize, byte[] PublicExponent, int PublicExponentStart,
                                  int PublicExponentSize, byte[] Signature,
                                  int SignatureStart, int SignatureSize) {
        byte EMessage[] = new byte[0];
        byte DB[] = new byte[0];
        byte DBMask[] = new byte[0];
        byte H[] = new byte[0];
        byte Salt[] = new byte[0];
        byte TmpMessage[] = new byte[0];
        byte MHash[] = new byte[0];
        boolean result = false;
        if (TElHashFunction.IsAlgorithmSupported(TElHashFunction.class, HashAlgorithm, (TElCustomCryptoProvider) null) == false) {
            return result;
        }
        int hLen = TElHashFunction.GetDigestSizeBits(TElHashFunction.class, HashAlgorithm, (TElCustomCryptoProvider) null) / 8;
        // The hash value must be exactly one digest long for the chosen algorithm.
        if (HashValueSize != hLen) {
            return result;
        }
        DBMask = new byte[0];
        TLInt[] NRef = new TLInt[1];
        SBMath.LCreate(NRef);
        TLInt N = NRef[0];
        NRef[0] = N;
        SBUtils.PointerToLInt(NRef, PublicModulus, PublicModulusSize);
        N = NRef[0];
        int emBits = SBMath.LBitCount(N);
        NRef[0] = N;
        SBMath.LDestroy(NRef);
        N = NRef[0];
        if (emBits == 0) {
            return result;
        }
        emBits--;
        // Starts as the modulus size; VerifyRSAVP1 sets it to the recovered message length.
        int emLen = PublicModulusSize;
        EMessage = new byte[emLen];
        int[] emLenRef = new int[1];
        emLenRef[0] = emLen;
        byte[][] EMessageRef = new byte[1][];
        EMessageRef[0] = EMessage;
        boolean verified = VerifyRSAVP1(Signature, SignatureStart, SignatureSize, 
                                     PublicModulus, PublicModulusStart, PublicModulusSize, 
                                     PublicExponent, PublicExponentStart, PublicExponentSize,
                                     EMessageRef, 0, emLenRef);
        emLen = emLenRef[0];
        EMessage = EMessageRef[0];
        // The recovered message must hold the digest, the salt, the 0x01 separator and the 0xBC
        // trailer.
        if (verified == false || (hLen + SaltSize + 2) > (double)emLen) {
            return result;
        }
        // Every PSS encoded message ends with the trailer byte 0xBC.
        if (((int)(EMessage[emLen - 1]) & 0xff) != 0xBC) {
            return result;
        }

        // The masked data block is everything before the trailing hash H and the trailer byte.
        DB = new byte[emLen - hLen - 1];
        H = new byte[hLen];
        SBUtils.Move(EMessage, 0, DB, 0, emLen - hLen - 1);
        SBUtils.Move(EMessage, emLen - hLen - 1, H, 0, hLen);
        DBMask = MGF1(H, 0, hLen, emLen - hLen - 1, HashAlgorithm);
        // Number of leading bits of the encoded message that lie beyond emBits; emLen 256 with a
        // 2047-bit emBits gives 1.
        int topBits = (emLen << 3) - emBits;

        // the unused leftmost bits of the masked block must be zero
        for (int Index = 1; Index <= topBits; Index++) {
            // Index 1 tests bit 0x80 of the first byte, Index 2 tests 0x40, and so on down from
            // the top.
            if ((((int)DB[0] & 0xff) & (1 << (8 - Index))) != 0) {
                return result;
            }
        }

        for (int Index = 0; Index <= emLen - hLen - 2; Index++) {
            DB[Index] = (byte)(((int)(DB[Index]) & 0xff) ^ ((int)(DBMask[Index]) & 0xff));
        }

        // After unmasking, those same top bits are cleared before the padding is checked.
        for (int Index = 1; Index <= (emLen << 3) - emBits; Index++) {
            DB[0] = (byte) (((int) DB[0] & 0xff) & (~(1 << (8 - Index))) & 0xff);
        }

        // The padding in front of the salt must be all zeros, and a 0x01 separator must follow it.
        for (int Index = 0; Index <= emLen - hLen - SaltSize - 3; Index++) {
            if (DB[Index] != 0) {
                return result;
            }
        }

        if (DB[emLen - hLen - SaltSize - 2] != 1) {
            return result;
        }

        Salt = new byte[SaltSize];
        // M' is 8 zero bytes, then the message hash, then the salt; its hash must equal H.
        TmpMessage = new byte[8 + hLen + SaltSize];
        SBUtils.Move(DB, emLen - hLen - SaltSize - 1, Salt, 0, SaltSize);
        system.fillchar(TmpMessage, 8, (byte)0);
        SBUtils.Move(HashValue, 0, TmpMessage, 8, hLen);
        if (SaltSize > 0) {
            SBUtils.Move(Salt, 0, TmpMessage, (8 + hLen), SaltSize);
        }

        TElHashFunction HashFunction = new TElHashFunction(HashAlgorithm,(TElCustomCryptoProvider) null);
        try {
            HashFunction.Update(TmpMessage, 0, (8 + hLen + SaltSize));
            MHash = HashFunction.Finish();
        } finally {
            // The hash object is freed even if hashing throws.
            HashFunction.Free();
        } 
        result = SBUtils.CompareMem(H, 0, MHash, 0, hLen);
        return result;
    }
}
