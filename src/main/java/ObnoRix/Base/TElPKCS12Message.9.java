package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Holds the certificates, CRLs and private keys of a PKCS #12 message and converts them to and
 * from a byte buffer. The load and save methods return an int result code, where 0 means success.
 */
public class TElPKCS12Message extends TObject {
    /**
     * Each entry is a raw private key as a byte array; LoadFromBuffer casts the elements to byte[]
     * when it pairs them with certificates. The three key lists are always cleared together.
     */
    ArrayList FPrivateKeys;
    ArrayList FPrivateKeyParams;
    ArrayList FPrivateKeyAlgorithms;
    /**
     * Never set by the constructor, so it stays null until SetPassword is called.
     */
    String FPassword;
    boolean FEstimatingSize;
    /**
     * Never set by the constructor, so it stays 0 until SetIterations is called.
     */
    int FIterations;
    TElMemoryCertStorage FCertificates;
    TElMemoryCRLStorage FCRLs;
    int FKeyEncryptionAlgorithm;
    int FCertEncryptionAlgorithm;
    int FCRLEncryptionAlgorithm;
    TElRandom FRandom;
    int FLastKeyId;
    boolean FUseEmptyPasswordWorkaround;
    TElCustomCryptoProviderManager FCryptoProviderManager;

    public final String GetPassword() {
        String result = "";
        result = FPassword;
        return result;
    }

    public final void SetPassword(String Value) {
        FPassword = Value;
    }

    public TElPKCS12Message() {
        super();
        byte[] Buf = new byte[0];
        // A 16-byte seed laid out as bytes 0..3 tick count, 4..11 current time, 12..15 tick count
        // again.
        Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[16 - (0)], false, true);
        FPrivateKeys = new ArrayList();
        FPrivateKeyParams = new ArrayList();
        FPrivateKeyAlgorithms = new ArrayList();
        FCertificates = new TElMemoryCertStorage((null));
        FCRLs = new TElMemoryCRLStorage();
        FRandom = new TElRandom();
        // seed the generator from the tick count and the current time
        int A32 = ((int)SBUtils.GetTickCount());
        long A64 = SBUtils.Now().getTime();
        SBUtils.Move(SBUtils.GetBytes32(A32),0,Buf,0,4);
        SBUtils.Move(SBUtils.GetBytes64(A64),0,Buf,4,8);
        SBUtils.Move(SBUtils.GetBytes32(A32),0,Buf,12,4);
        FRandom.Randomize(Buf);
        FUseEmptyPasswordWorkaround = true;
        FCertEncryptionAlgorithm = 29189;
        FCRLEncryptionAlgorithm = 29189;
        FKeyEncryptionAlgorithm = 29187;
        // The provider manager is only referenced here; Destroy does not free it.
        FCryptoProviderManager = null;
    }

    @Override
    public void Destroy() {
        // Each owned member is freed and then set to null through a one-element array. After
        // Destroy the message must not be used.
        Object[] tempVar = new Object[1];
        tempVar[0] = FCertificates;
        SBUtils.FreeAndNil(tempVar);
        FCertificates = (TElMemoryCertStorage)(tempVar[0]);
        Object[] tempVar1 = new Object[1];
        tempVar1[0] = FCRLs;
        SBUtils.FreeAndNil(tempVar1);
        FCRLs = (TElMemoryCRLStorage)(tempVar1[0]);
        Object[] tempVar2 = new Object[1];
        tempVar2[0] = FPrivateKeys;
        SBUtils.FreeAndNil(tempVar2);
        FPrivateKeys = (ArrayList)(tempVar2[0]);
        Object[] tempVar3 = new Object[1];
        tempVar3[0] = FPrivateKeyParams;
        SBUtils.FreeAndNil(tempVar3);
        FPrivateKeyParams = (ArrayList)(tempVar3[0]);
        Object[] tempVar4 = new Object[1];
        tempVar4[0] = FPrivateKeyAlgorithms;
        SBUtils.FreeAndNil(tempVar4);
        FPrivateKeyAlgorithms = (ArrayList)(tempVar4[0]);
        Object[] tempVar5 = new Object[1];
        tempVar5[0] = FRandom;
        SBUtils.FreeAndNil(tempVar5);
        FRandom = (TElRandom)(tempVar5[0]);
        super.Destroy();
    }

    /**
     * Parses a PKCS #12 buffer into certificates, CRLs and keys. Returns 0 on success and a
     * nonzero code from the first check that fails.
     */
    public final int LoadFromBuffer(byte[] Buffer) {
        int result = 0;
        byte[] Bytes = new byte[0];
        byte[] DSAKey = new byte[0];
        byte[] ContentType = new byte[0];
        SBUtils.CheckLicenseKey();

        try
        {
            // Previous contents are dropped before parsing starts, so they are lost even when the
            // new buffer is rejected.
            while (FCertificates.GetCount() > 0)
            {
                FCertificates.Remove(0);
            }

            FCRLs.Clear();
            FPrivateKeys.clear();
            FPrivateKeyParams.clear();
            FPrivateKeyAlgorithms.clear();
            TElASN1ConstrainedTag Msg = new TElASN1ConstrainedTag();

            int BlobLen = Msg.LoadFromBufferSingle(Buffer);
            // A return value of -1 means the buffer is not a readable ASN.1 element (code 7937).
            if (BlobLen != -1)
            {
                // There must be exactly one top-level element; trailing elements give code 7938.
                if (Msg.SBASN1Tree$$157GetCount$public() == 1)
                {
                    // The outer element must be a constructed SEQUENCE.
                    if (!Msg.GetField(0).SBASN1Tree$$32GetConstrained$public() || (Msg.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 48)
                    {
                        result = 7939;
                    }
                    else
                    {
                        TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag)(Msg.GetField(0));
                        // Two or three fields are accepted: the version, the authenticated safe
                        // and an optional MAC block.
                        if (CTag.SBASN1Tree$$157GetCount$public() <= 3 && CTag.SBASN1Tree$$157GetCount$public() >= 2)
                        {
                            if (!CTag.GetField(0).SBASN1Tree$$32GetConstrained$public() && (CTag.GetField(0).TElASN1CustomTag$TagId$public$getter$20() & 0xff) == 2)
                            {
                                TElASN1SimpleTag STag = (TElASN1SimpleTag)(CTag.GetField(0));
                                // The version must be the single byte 3; any other value gives
                                // code 7940.
                                if (!SBUtils.CompareContent(STag.SBASN1Tree$$101GetContent$public(), SBUtils.BufferTypeOfChar((byte)3)))
                                {
                                    result = 7940;
                                }
                                else
                                {
                                    if (!CTag.GetField(1).SBASN1Tree$$32GetConstrained$public() || (CTag.GetField(1).TElASN1CustomTag$TagId$public$getter$20() & 0xff) != 48)
                                    {
                                        result = 7939;
                                    }
                                    else
                                    {
                                        int Size = 0;
                                        Bytes = (byte[])system.fpc_setlength_dynarr_generic(Bytes, new byte[Size - (0)], false, true);
                                        // first call only queries the required content size
                                        TElASN1ConstrainedTag tag1 = (TElASN1ConstrainedTag)(CTag.GetField(1));
                                        byte[][] contentRef = new byte[1][];
                                        system.fpc_initialize_array_dynarr(contentRef, 0);
                                        contentRef[0] = Bytes;
                                        int[] sizeRef = new int[1];
                                        sizeRef[0] = Size;
                                        byte[][] typeRef = new byte[1][];
                                        system.fpc_initialize_array_dynarr(typeRef, 0);
                                        typeRef[0] = ContentType;
                                        SBPKCS7.ProcessContentInfo(tag1, contentRef, sizeRef, typeRef);
                                        Bytes = contentRef[0];
                                        Size = sizeRef[0];
                                        ContentType = typeRef[0];
                                        // The buffer is sized to the length reported by the first
                                        // call, and the second call then fills it.
                                        Bytes = (byte[])system.fpc_setlength_dynarr_generic(Bytes, new byte[Size - (0)], false, true);
                                        TElASN1ConstrainedTag tag2 = (TElASN1ConstrainedTag)(CTag.GetField(1));
                                        byte[][] contentRef1 = new byte[1][];
                                        system.fpc_initialize_array_dynarr(contentRef1, 0);
                                        contentRef1[0] = Bytes;
                                        int[] sizeRef1 = new int[1];
                                        sizeRef1[0] = Size;
                                        byte[][] typeRef1 = new byte[1][];
                                        system.fpc_initialize_array_dynarr(typeRef1, 0);
                                        typeRef1[0] = ContentType;
                                        boolean tempVar = SBPKCS7.ProcessContentInfo(tag2, contentRef1, sizeRef1, typeRef1);
                                        Bytes = contentRef1[0];
                                        Size = sizeRef1[0];
                                        ContentType = typeRef1[0];
                                        // A parse failure and an unexpected content type give the
                                        // same code, 7941.
                                        if (!tempVar)
                                            result = 7941;
                                        else
                                        {
                                            // Only plain data content is accepted here; any other
                                            // content type is rejected.
                                            if (!SBUtils.CompareContent(ContentType, TBufferTypeConst.assign(SBConstants.SB_OID_PKCS7_DATA)))
                                            {
                                                result = 7941;
                                            }
                                            else
                                            {
                                                // Trims the buffer to the length actually written by
                                                // the second call.
                                                Bytes = (byte[])system.fpc_setlength_dynarr_generic(Bytes, new byte[Size - (0)], false, true);
                                                result = ProcessAuthenticatedSafe(Bytes);
                                                if (result == 0)
                                                {
                                                    // The MAC is checked only when the third field is
                                                    // present. A two-field message is loaded without any
                                                    // MAC check.
                                                    if (CTag.SBASN1Tree$$157GetCount$public() == 3)
                                                    {
                                                        if (!CTag.GetField(2).SBASN1Tree$$32GetConstrained$public())
                                                        {
                                                            result = 7939;
                                                        }
                                                        else
                                                        {
                                                            // The MAC is verified over the authenticated safe
                                                            // bytes extracted above.
                                                            result = ProcessMACData((TElASN1ConstrainedTag)(CTag.GetField(2)), Bytes);
                                                        }
                                                    }
                                                    // Any failure returns at once, so no keys are
                                                    // attached to certificates.
                                                    if (result != 0)
                                                        return result;
                                                }
                                                else
                                                    return result;
                                                // attach each certificate to the first private key that matches it
                                                int Index = FCertificates.GetCount() - 1;
                                                int i = 0;
                                                // The decrements followed by do-while emulate
                                                // inclusive for-loops over 0..Count-1. An empty list
                                                // skips its loop entirely.
                                                if (Index >= i)
                                                {
                                                    i--;
                                                    do
                                                    {
                                                        i++;
                                                        int j = FPrivateKeys.GetCount() - 1;
                                                        int k = 0;
                                                        if (j >= k)
                                                        {
                                                            k--;
                                                            do
                                                            {
                                                                k++;
                                                                // The first matching key wins. Keys are never
                                                                // removed, so one key may be attached to several
                                                                // certificates.
                                                                boolean	tempVar1 = KeyCorresponds(FCertificates.GetCertificates(i), (byte[])FPrivateKeys.GetElementByIndex(k));
                                                                if (tempVar1)
                                                                {
                                                                    FCertificates.GetCertificates(i).LoadKeyFromBuffer((byte[])FPrivateKeys.GetElementByIndex(k));
                                                                    break;
                                                                }
                                                                else
                                                                    if (!tempVar1 && FCertificates.GetCertificates(i).GetPublicKeyAlgorithm() == 4)
                                                                    {
                                                                        // DSA keys hold only X; compose the full key, first querying its size
                                                                        Size = 0;
                                                                        // The first ComposeDSAPrivateKey call is only used
                                                                        // for the size it reports; its boolean result is
                                                                        // ignored.
                                                                        DSAKey = (byte[])system.fpc_setlength_dynarr_generic(DSAKey, new byte[Size - (0)], false, true);
                                                                        byte[] tempVar2 = (byte[])FPrivateKeys.GetElementByIndex(k);
                                                                        TElX509Certificate tempVar3 = FCertificates.GetCertificates(i);
                                                                        byte[][] keyRef = new byte[1][];
                                                                        system.fpc_initialize_array_dynarr(keyRef, 0);
                                                                        keyRef[0] = DSAKey;
                                                                        int[] keySizeRef = new int[1];
                                                                        keySizeRef[0] = Size;
                                                                        ComposeDSAPrivateKey(tempVar2, tempVar3, keyRef, keySizeRef);
                                                                        DSAKey = keyRef[0];
                                                                        Size = keySizeRef[0];
                                                                        DSAKey = (byte[])system.fpc_setlength_dynarr_generic(DSAKey, new byte[Size - (0)], false, true);
                                                                        byte[] tempVar7 = (byte[])FPrivateKeys.GetElementByIndex(k);
                                                                        TElX509Certificate tempVar8 = FCertificates.GetCertificates(i);
                                                                        byte[][] keyRef1 = new byte[1][];
                                                                        system.fpc_initialize_array_dynarr(keyRef1, 0);
                                                                        keyRef1[0] = DSAKey;
                                                                        int[] keySizeRef1 = new int[1];
                                                                        keySizeRef1[0] = Size;
                                                                        boolean	tempVar12 = ComposeDSAPrivateKey(tempVar7, tempVar8, keyRef1, keySizeRef1);
                                                                        DSAKey = keyRef1[0];
                                                                        Size = keySizeRef1[0];
                                                                        if (tempVar12)
                                                                        {
                                                                            // Trims to the composed length before loading it
                                                                            // into the certificate.
                                                                            DSAKey = (byte[])system.fpc_setlength_dynarr_generic(DSAKey, new byte[Size - (0)], false, true);
                                                                            FCertificates.GetCertificates(i).LoadKeyFromBuffer(DSAKey);
                                                                            break;
                                                                        }
                                                                    }
                                                            }
                                                            while (!(j <= k));
                                                        }
                                                    }
                                                    while (!(Index <= i));
                                                }
                                                // Reached only when everything succeeded, so this
                                                // returns 0.
                                                return result;
                                            }
                                        }
                                    }
                                }
                            }
                            else
                                result = 7939;
                        }
                        else
                            result = 7939;
                    }
                }
                else
                    result = 7938;
            }
            else
                result = 7937;

        }
        finally
        {
            // The local arrays are reset on every exit path, including the early returns; the
            // result is unaffected.
            Bytes = new byte[0];
            DSAKey = new byte[0];
            ContentType = new byte[0];
        }

        return result;
    }

    /**
     * Allocates an output buffer of the right size. The first pass runs with a null buffer to
     * learn the length, and the second pass writes into it.
     */
    public final int SaveToBuffer(byte[][] Buffer) {
        int result = 0;
        // An empty buffer makes the sized overload estimate instead of write.
        Buffer[0] = (null);
        int Size = 0;
        // first call with an empty buffer only estimates the size
        byte[][] tempVar = new byte[1][];
        system.fpc_initialize_array_dynarr(tempVar, 0);
        tempVar[0] = Buffer[0];
        int[] sizeRef = new int[1];
        sizeRef[0] = Size;
        result = SaveToBuffer(tempVar, sizeRef);
        Buffer[0] = tempVar[0];
        Size = sizeRef[0];
        // 7956 means the buffer was too small and Size now holds the length required. Any other
        // result is returned unchanged without a second pass.
        if (result == 7956)
        {
            Buffer[0] = (byte[])system.fpc_setlength_dynarr_generic(Buffer[0], new byte[Size - (0)], false, true);
            byte[][] tempVar1 = new byte[1][];
            system.fpc_initialize_array_dynarr(tempVar1, 0);
            tempVar1[0] = Buffer[0];
            int[] sizeRef1 = new int[1];
            sizeRef1[0] = Size;
            result = SaveToBuffer(tempVar1, sizeRef1);
            Buffer[0] = tempVar1[0];
            Size = sizeRef1[0];
            // Trims the buffer to the byte count the second pass reports.
            Buffer[0] = (byte[])system.fpc_setlength_dynarr_generic(Buffer[0], new byte[Size - (0)], false, true);
        }
        return result;
    }

    /**
     * Writes the message into Buffer[0]. Returns 7956 when it does not fit, and Size[0] then
     * carries the length that Msg.SaveToBuffer reported.
     */
    public final int SaveToBuffer(byte[][] Buffer, int[] Size) {
        int result = 0;
        byte[] bs = Buffer[0];
        // Estimating mode is chosen whenever the buffer is empty or Size[0] is 0, even if one of
        // the two is nonzero.
        if (((bs != null ? bs.length : 0) == 0) || (Size[0] == 0))
            FEstimatingSize = true;
        else
            FEstimatingSize = false;
        // Reset on every call, so the estimating pass and the writing pass start from the same
        // value.
        FLastKeyId = 0x1000001;

        TElASN1ConstrainedTag Msg = new TElASN1ConstrainedTag();

        try
        {
            // Writes a SEQUENCE of version 3, the authenticated safe and the MAC block. The MAC
            // field is always added, so saved messages always have three fields.
            Msg.TElASN1CustomTag$TagId$public$setter$21((byte)48);
            TElASN1SimpleTag STag = (TElASN1SimpleTag)(Msg.GetField(Msg.AddField(false)));
            STag.SBASN1Tree$$102SetContent$public(SBUtils.GetByteArrayFromByte((byte)3));
            STag.TElASN1CustomTag$TagId$public$setter$21((byte)2);
            TElASN1ConstrainedTag TagAuth = (TElASN1ConstrainedTag)(Msg.GetField(Msg.AddField(true)));
            TElASN1ConstrainedTag TagMAC = (TElASN1ConstrainedTag)(Msg.GetField(Msg.AddField(true)));
            result = SaveAuthenticatedSafe(TagAuth, TagMAC);
            // Msg is still freed by the finally block on this early return.
            if (result != 0)
                return result;
            byte[][] bufferRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufferRef, 0);
            bufferRef[0] = Buffer[0];
            int[] sizeRef = new int[1];
            sizeRef[0] = Size[0];
            boolean saved = Msg.SaveToBuffer(bufferRef, sizeRef);
            Buffer[0] = bufferRef[0];
            Size[0] = sizeRef[0];
            return !saved ? 7956 : 0;
        }
        finally
        {
            Msg.Free();
        }

    }

    /**
     * Convenience form taking a TSBInteger. The written or required length comes back through
     * Size.Value.
     */
    public final int SaveToBuffer(byte[] Buffer, TSBInteger Size) {
        byte[][] tempVar = new byte[1][];
        system.fpc_initialize_array_dynarr(tempVar, 0);
        tempVar[0] = Buffer;
        int[] sizeRef = new int[1];
        sizeRef[0] = Size.Value;
        int r = SaveToBuffer(tempVar, sizeRef);
        Buffer = tempVar[0];
        Size.Value = sizeRef[0];
        return r;
    }

    public final int TElPKCS12Message$Iterations$public$getter$40() {
        int result = 0;
        result = FIterations;
        return result;
    }

    public final void TElPKCS12Message$Iterations$public$setter$41(int value) {
        FIterations = value;
    }

    public final TElMemoryCertStorage TElPKCS12Message$Certificates$public$getter$46() {
        TElMemoryCertStorage result = null;
        result = FCertificates;
        return result;
    }

    public final TElMemoryCRLStorage TElPKCS12Message$CRLs$public$getter$49() {
        TElMemoryCRLStorage result = null;
        result = FCRLs;
        return result;
    }

    public final int TElPKCS12Message$KeyEncryptionAlgorithm$public$getter$52() {
        int result = 0;
        result = FKeyEncryptionAlgorithm;
        return result;
    }

    public final void TElPKCS12Message$KeyEncryptionAlgorithm$public$setter$53(int value) {
        FKeyEncryptionAlgorithm = value;
    }

    public final int TElPKCS12Message$CertEncryptionAlgorithm$public$getter$56() {
        int result = 0;
        result = FCertEncryptionAlgorithm;
        return result;
    }

    public final void TElPKCS12Message$CertEncryptionAlgorithm$public$setter$57(int value) {
        FCertEncryptionAlgorithm = value;
    }

    public final int TElPKCS12Message$CRLEncryptionAlgorithm$public$getter$60() {
        int result = 0;
        result = FCRLEncryptionAlgorithm;
        return result;
    }

    public final void TElPKCS12Message$CRLEncryptionAlgorithm$public$setter$61(int value) {
        FCRLEncryptionAlgorithm = value;
    }

    public final boolean TElPKCS12Message$UseEmptyPasswordWorkaround$public$getter$64() {
        boolean result = false;
        result = FUseEmptyPasswordWorkaround;
        return result;
    }

    public final void TElPKCS12Message$UseEmptyPasswordWorkaround$public$setter$65(boolean value) {
        FUseEmptyPasswordWorkaround = value;
    }

    public final TElCustomCryptoProviderManager TElPKCS12Message$CryptoProviderManager$public$getter$68() {
        TElCustomCryptoProviderManager result = null;
        result = FCryptoProviderManager;
        return result;
    }

    public final void TElPKCS12Message$CryptoProviderManager$public$setter$69(TElCustomCryptoProviderManager value) {
        FCryptoProviderManager = value;
    }

    public final int GetIterations() {
        return TElPKCS12Message$Iterations$public$getter$40();
    }

    public final void SetIterations(int Value) {
        TElPKCS12Message$Iterations$public$setter$41(Value);
    }

    public final TElMemoryCertStorage GetCertificates() {
        return TElPKCS12Message$Certificates$public$getter$46();
    }

    public final TElMemoryCRLStorage GetCRLs() {
        return TElPKCS12Message$CRLs$public$getter$49();
    }

    public final int GetKeyEncryptionAlgorithm() {
        return TElPKCS12Message$KeyEncryptionAlgorithm$public$getter$52();
    }

    public final void SetKeyEncryptionAlgorithm(int Value) {
        TElPKCS12Message$KeyEncryptionAlgorithm$public$setter$53(Value);
    }

    public final int GetCertEncryptionAlgorithm() {
        return TElPKCS12Message$CertEncryptionAlgorithm$public$getter$56();
    }

    public final void SetCertEncryptionAlgorithm(int Value) {
        TElPKCS12Message$CertEncryptionAlgorithm$public$setter$57(Value);
    }

    public final int GetCRLEncryptionAlgorithm() {
        return TElPKCS12Message$CRLEncryptionAlgorithm$public$getter$60();
    }

    public final void SetCRLEncryptionAlgorithm(int Value) {
        TElPKCS12Message$CRLEncryptionAlgorithm$public$setter$61(Value);
    }

    public final boolean GetUseEmptyPasswordWorkaround() {
        return TElPKCS12Message$UseEmptyPasswordWorkaround$public$getter$64();
    }

    public final void SetUseEmptyPasswordWorkaround(boolean Value) {
        TElPKCS12Message$UseEmptyPasswordWorkaround$public$setter$65(Value);
    }

    public final TElCustomCryptoProviderManager GetCryptoProviderManager() {
        return TElPKCS12Message$CryptoProviderManager$public$getter$68();
    }

    public final void SetCryptoProviderManager(TElCustomCryptoProviderManager Value) {
        TElPKCS12Message$CryptoProviderManager$public$setter$69(Value);
    }

    public static void fpc_init_typed_consts_helper() {}
}
