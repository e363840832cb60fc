package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElMessageEncryptor extends TElMessageProcessor
{
    TElCustomCertStorage FCertStorage;
    int FAlgorithm;
    int FBitsInKey;
    TElRandom FRandom = new TElRandom();
    boolean FUseUndefSize;
    boolean FUseImplicitContentEncoding;
    short FEncryptionOptions;
    TElCustomCertStorage FOriginatorCertificates;
    TElCustomCRLStorage FOriginatorCRLs;
    TElPKCS7Attributes FUnprotectedAttributes;
    protected final void GenerateContentKey(byte[][] KeyBuffer, byte[][] IVBuffer)
    {
        FRandom.Generate(KeyBuffer[0], (KeyBuffer[0] != null ? KeyBuffer[0].length : 0));
        FRandom.Generate(IVBuffer[0], (IVBuffer[0] != null ? IVBuffer[0].length : 0));
        return;
    }

    protected final boolean EncryptContent(byte[] InBuffer, byte[] OutBuffer, TSBInteger OutSize, byte[] Key, byte[] IV)
    {
        boolean result;
        result = true;
        try
        {
            TElSymmetricCryptoFactory Factory = null;
            TElSymmetricCrypto Crypto = null;
            try
            {
                Factory = new TElSymmetricCryptoFactory();
                Factory.TElSymmetricCryptoFactory$CryptoProviderManager$public$setter$371(FCryptoProviderManager);
                TSBSymmetricCryptoMode Md;
                if (FAlgorithm == 28673)
                {
                    Md = TSBSymmetricCryptoMode.cmDefault;
                }
                else
                {
                    Md = TSBSymmetricCryptoMode.cmCBC;
                }
                Crypto = Factory.CreateInstance(FAlgorithm,Md);
            }
            finally 
            {
                Object[] holder = new Object[1];
                holder[0] = Factory;
                SBUtils.FreeAndNil(holder);
                Factory = (TElSymmetricCryptoFactory) holder[0];
            }
            if (Crypto == null)
            {
                result = false;
            }
            else
            {
                try
                {
                    TElSymmetricKeyMaterial KeyMaterial = null;
                    try
                    {
                        KeyMaterial = new TElSymmetricKeyMaterial(null);
                        KeyMaterial.SetKey(Key);
                        KeyMaterial.SetIV(IV);
                        Crypto.SetKeyMaterial(KeyMaterial);
                        Crypto.SetPadding(TSBSymmetricCipherPadding.cpPKCS5);
                        
                        Class[] argTypes = new Class[3];
                        Class[] argTypes1 = argTypes;
                        argTypes1[0] = TObject.class;
                        argTypes1[1] = long.class;
                        argTypes1[2] = long.class;
                        
                        Crypto.TElSymmetricCrypto$OnProgress$public$setter$218((TSBProgressEvent) new TSBProgressEvent(this,"HandleProgress",argTypes));
                        OutSize.Value = Crypto.Encrypt(InBuffer, 0, (InBuffer != null ? InBuffer.length : 0), OutBuffer,  0, TSBInteger.assign(OutSize));
                    }
                    finally 
                    {
                        Object[] holder = new Object[1];
                        holder[0] = KeyMaterial;
                        SBUtils.FreeAndNil(holder);
                        KeyMaterial = (TElSymmetricKeyMaterial) holder[0];
                    }
                }
                finally 
                {
                    Object[] holder = new Object[1];
                    holder[0] = Crypto;
                    SBUtils.FreeAndNil(holder);
                    Crypto = (TElSymmetricCrypto) holder[0];
                }
            }
        }
        catch (Throwable e) 
        {
            result = false;
        }
        return result;
    }

    protected final byte[] FillRC2Params(int KeyLen, byte[] IV)
    {
        byte[] result;
        result = new byte[0];
        if (KeyLen != 4)
        {
            result = SBUtils.SBConcatBuffers(SBUtils.BufferTypeOfString("\u0002\u0002\0"), SBUtils.BufferTypeOfChar((byte) (SBMessages.RC2KeyLength2Identifiers[KeyLen << 3] & 0xff)));
            result = SBUtils.SBConcatBuffers(result, SBUtils.SBConcatBuffers(SBUtils.BufferTypeOfString("\u0004\b"), IV));
            result = SBUtils.SBConcatBuffers(SBUtils.BufferTypeOfChar((byte) (48)), SBUtils.SBConcatBuffers(SBUtils.BufferTypeOfChar((byte) ((result != null ? result.length : 0) & 0xff)), result));
        }
        else
        {
            result = SBUtils.SBConcatBuffers(SBUtils.BufferTypeOfString("\u0004\b"), IV);
        }
        return result;
    }

    protected final int GetAppropriateEnvDataVersion()
    {
        int result;
        if (((FOriginatorCertificates != null) && (FOriginatorCertificates.GetCount() != 0)) || ((FOriginatorCRLs != null) && (FOriginatorCRLs.GetCount() != 0)) || (FUnprotectedAttributes.GetCount() != 0))
        {
            result = 2;
        }
        else
        {
            result = 0;
        }
        return result;
    }

    protected final int ChooseEncryptionAlgorithm(TSBLongwordPair[][] Algs, int[] Bits)
    {
        int result;
        {
            result = 28675;
            Bits[0] = 192;
        }
        return result;
    }

    protected final boolean AdjustKeyAndIVLengths(byte[][] Key, byte[][] IV)
    {
        boolean result;
        result = false;
        if (FAlgorithm != 28676)
        {
            if (FAlgorithm != 28673)
            {
                TElSymmetricCryptoFactory Fac = null;
                TElSymmetricKeyAndBlockLengths Lengths;
                try
                {
                    Fac = new TElSymmetricCryptoFactory();
                    Fac.TElSymmetricCryptoFactory$CryptoProviderManager$public$setter$371(FCryptoProviderManager);
                    Lengths = new TElSymmetricKeyAndBlockLengths();
                    result = Fac.GetDefaultKeyAndBlockLengths(FAlgorithm, Lengths);
                }
                finally 
                {
                    Object[] holder = new Object[1];
                    holder[0] = Fac;
                    SBUtils.FreeAndNil(holder);
                    Fac = (TElSymmetricCryptoFactory) holder[0];
                }
                if (result)
                {
                    Key[0] = (byte[])system.fpc_setlength_dynarr_generic(Key[0], new byte[Lengths.KeyLen],false, true);
                    IV[0] = (byte[])system.fpc_setlength_dynarr_generic(IV[0], new byte[Lengths.BlockLen],false, true);
                }
            }
            else
            {
                if (FBitsInKey > 255)
                    FBitsInKey = 240;
                if (FBitsInKey == 0)
                {
                    FBitsInKey = 128;
                }
                if (FBitsInKey % 8 != 0)
                {
                    FBitsInKey = (FBitsInKey / 8) << 3;
                }
                Key[0] = (byte[])system.fpc_setlength_dynarr_generic(Key[0], new byte[FBitsInKey >>> 3],false, true);
                IV[0] = new byte[0];
                result = true;
            }
        }
        else
        {
            if (FBitsInKey > 255)
                FBitsInKey = 240;
            if ( FBitsInKey == 0)
            {
                FBitsInKey = 128;
            }
            if ( FBitsInKey % 8 != 0)
            {
                FBitsInKey = (FBitsInKey / 8) << 3;
            }
            Key[0] = (byte[])system.fpc_setlength_dynarr_generic(Key[0], new byte[ FBitsInKey >>> 3],false, true);
            IV[0] = (byte[])system.fpc_setlength_dynarr_generic(IV[0], new byte[8],false, true);
            result = true;
        }
        return result;
    }

    protected final int CalculateEstimatedSize(int InSize)
    {
        int result;
        int TotalSize;
        TSBLongwordPair[][] pairs = new TSBLongwordPair[0][];
        system.fpc_initialize_array_dynarr(pairs, 0);
        TSBLongwordPair[][] SupportedAlgs = pairs;
        byte[] TmpBuf = new byte[0];
        int I, J, Bits, Alg, Count, SubCount;
        {
            Bits = 0;
            TotalSize = 0;
            TSBLongwordPair[][] pairs1 = new TSBLongwordPair[0][];
            system.fpc_initialize_array_dynarr(pairs1, 0);
            SupportedAlgs = pairs1;
            Count = FCertStorage.GetCount() - 1;
            I = 0;
            if (Count >= I)
            {
                I--;
                do
                {
                    I++;
                    if (FCertStorage.GetCertificates(I).TElX509Certificate$KeyMaterial$public$getter$440() instanceof TElRSAKeyMaterial)
                    {
                        TotalSize += (((TElRSAKeyMaterial) FCertStorage.GetCertificates(I).TElX509Certificate$KeyMaterial$public$getter$440()).GetBits() >>> 3);
                        SubCount = FCertStorage.GetCertificates(I).TElX509Certificate$IssuerRDN$public$getter$408().GetCount() - 1;
                        J = 0;
                        if (SubCount >= J)
                        {
                            J--;
                            do
                            {
                                J++;
                                TotalSize += (FCertStorage.GetCertificates(I).GetSerialNumber() != null ? FCertStorage.GetCertificates(I).GetSerialNumber().length : 0) + (FCertStorage.GetCertificates(I).TElX509Certificate$IssuerRDN$public$getter$408().GetValues(J) != null ? FCertStorage.GetCertificates(I).TElX509Certificate$IssuerRDN$public$getter$408().GetValues(J).length : 0) + (FCertStorage.GetCertificates(I).TElX509Certificate$IssuerRDN$public$getter$408().GetOIDs(J) != null ? FCertStorage.GetCertificates(I).TElX509Certificate$IssuerRDN$public$getter$408().GetOIDs(J).length : 0);
                            } while (SubCount != J);
                        }
                        TotalSize += FCertStorage.GetCertificates(I).TElX509Certificate$IssuerRDN$public$getter$408().GetCount() * 20;
                    }
                    else
                    {
                        if (FCertStorage.GetCertificates(I).TElX509Certificate$KeyMaterial$public$getter$440() instanceof TElGOST2001KeyMaterial)
                            TotalSize += 320;
                    }
                } while (Count != I);
            }
        }
        if ((TElMessageEncryptor$EncryptionOptions$public$getter$98() & 1) == 0)
        {
            int[] bitsRef = new int[1];
            bitsRef[0] = Bits;
            int algResult = ChooseEncryptionAlgorithm(SupportedAlgs, bitsRef);
            Bits = bitsRef[0];
            Alg = algResult;
            FBitsInKey = Bits;
            FAlgorithm = Alg;
        }
        if (FOriginatorCertificates != null)
        {
            Count = FOriginatorCertificates.GetCount() - 1;
            I = 0;
            if (Count >= I)
            {
                I--;
                do
                {
                    I++;
                    TotalSize += FOriginatorCertificates.GetCertificates(I).TElX509Certificate$CertificateSize$public$getter$353();
                    TotalSize += 32;
                } while (Count != I);
            }
        }
        if (FOriginatorCRLs != null)
        {
            Count = FOriginatorCRLs.GetCount() - 1;
            I = 0;
            if (Count >= I)
            {
                I--;
                do
                {
                    I++;
                    TElCertificateRevocationList list = FOriginatorCRLs.GetCRL(I);
                    int[] lenRef = new int[1];
                    lenRef[0] = 0;
                    list.SaveToBuffer(TmpBuf, lenRef);
                    int lenResult = lenRef[0];
                    J = lenResult;
                    TotalSize += J;
                    TotalSize += 32;
                } while (Count != I);
            }
        }
        Count = FUnprotectedAttributes.GetCount() - 1;
        I = 0;
        if (Count >= I)
        {
            I--;
            do
            {
                I++;
                TotalSize += (FUnprotectedAttributes.GetAttribute(I) != null ? FUnprotectedAttributes.GetAttribute(I).length : 0);
                SubCount = FUnprotectedAttributes.GetValues(I).GetCount() - 1;
                J = 0;
                if (SubCount >= J)
                {
                    J--;
                    do
                    {
                        J++;
                        Object value;
                        value = FUnprotectedAttributes.GetValues(I).GetElementByIndex(J);
                        TotalSize += ((byte[])value != null ? ((byte[])value).length : 0);
                        TotalSize += 16;
                    } while (SubCount != J);
                }
                TotalSize += 16;
            } while (Count != I);
        }
        TotalSize += InSize;
        TotalSize += 512;
        {
            result = TotalSize;
            return result;
        }
    }

    protected final void SetupAlgorithmParams(TElPKCS7EnvelopedData EnvData, byte[] Key,byte[] IV)
    {
        byte[] Buf = new byte[0];
        if (FAlgorithm != 28676)
        {
            if (FAlgorithm != 28673)
            {
                if (FAlgorithm != 28707)
                {
                    EnvData.TElPKCS7EnvelopedData$EncryptedContent$public$getter$169().TElPKCS7EncryptedContent$ContentEncryptionAlgorithmParams$public$setter$126(SBUtils.SBConcatBuffers(SBUtils.BufferTypeOfChar((byte) (4)),SBUtils.SBConcatBuffers(SBUtils.BufferTypeOfChar((byte) ((IV != null ? IV.length : 0) & 0xff)), IV)));
                }
                else
                {
                    TElASN1ConstrainedTag Tag = null;
                    try
                    {
                        Tag = new TElASN1ConstrainedTag();
                        Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 48);
                        {
                            TElASN1SimpleTag sTag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
                            sTag.TElASN1CustomTag$TagId$public$setter$21((byte) (4));
                            sTag.SBASN1Tree$$102SetContent$public(IV);
                        }
                        {
                            TElASN1SimpleTag sTag = (TElASN1SimpleTag) Tag.GetField(Tag.AddField(false));
                            sTag.TElASN1CustomTag$TagId$public$setter$21((byte) (6));
                            sTag.SBASN1Tree$$102SetContent$public(FGOSTParamSet);
                        }
                        int Size = 0;
                        byte[][] bufRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(bufRef, 0);
                        bufRef[0] = Buf;
                        int[] sizeRef = new int[1];
                        sizeRef[0] = Size;
                        Tag.SaveToBuffer(bufRef, 0, sizeRef);
                        Buf = bufRef[0];
                        Size = sizeRef[0];
                        Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[Size],false, true);
                        byte[][] bufRef2 = new byte[1][];
                        system.fpc_initialize_array_dynarr(bufRef2, 0);
                        bufRef2[0] = Buf;
                        int[] sizeRef2 = new int[1];
                        sizeRef2[0] = Size;
                        Tag.SaveToBuffer(bufRef2, 0, sizeRef2);
                        Buf = bufRef2[0];
                        Size = sizeRef2[0];
                        Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[Size],false, true);
                        EnvData.TElPKCS7EnvelopedData$EncryptedContent$public$getter$169().TElPKCS7EncryptedContent$ContentEncryptionAlgorithmParams$public$setter$126(Buf);
                    }
                    finally 
                    {
                        Object[] holder = new Object[1];
                        holder[0] = Tag;
                        SBUtils.FreeAndNil(holder);
                        Tag = (TElASN1ConstrainedTag) holder[0];
                    }
                }
            }
            else
            {
                EnvData.TElPKCS7EnvelopedData$EncryptedContent$public$getter$169().TElPKCS7EncryptedContent$ContentEncryptionAlgorithmParams$public$setter$126(SBUtils.BytesOfString("\u0005\0"));
            }
        }
        else
        {
            EnvData.TElPKCS7EnvelopedData$EncryptedContent$public$getter$169().TElPKCS7EncryptedContent$ContentEncryptionAlgorithmParams$public$setter$126(FillRC2Params((Key != null ? Key.length : 0),IV));
        }
    }

    protected final TElStream CreateEncryptingStream(TElStream Source, long SourceCount, byte[] Key,byte[] IV)
    {
        TElStream result;
        {
            if ((FAlgorithm == 28707))
            {
                byte[] gost = FGOSTParamSet;
                if (((gost != null ? gost.length : 0)) > 0)
                {
                    result = new TElChunkedEncryptingStream(Source, FAlgorithm, Key, IV,FGOSTParamSet, 0, FCryptoProviderManager);
                    {
                        
                        Class[] argTypes = new Class[3];
                        Class[] argTypes1 = argTypes;
                        argTypes1[0] = TObject.class;
                        argTypes1[1] = long.class;
                        argTypes1[2] = long.class;
                        
                        ((TElChunkedEncryptingStream) result).TElChunkedEncryptingStream$OnProgress$public$setter$656((TSBProgressEvent) new TSBProgressEvent(this,"OnEncStreamProgress",argTypes));
                        return result;
                    }
                }
            }
            result = new TElChunkedEncryptingStream(Source, FAlgorithm, Key, IV,(int) SourceCount, FCryptoProviderManager);
            {
                
                Class[] argTypes = new Class[3];
                Class[] argTypes1 = argTypes;
                argTypes1[0] = TObject.class;
                argTypes1[1] = long.class;
                argTypes1[2] = long.class;
                
                ((TElChunkedEncryptingStream) result).TElChunkedEncryptingStream$OnProgress$public$setter$656((TSBProgressEvent) new TSBProgressEvent(this,"OnEncStreamProgress",argTypes));
                return result;
            }
        }
    }

    protected final boolean OnEncStreamProgress( TObject Sender, long Total, long Current)
    {
        boolean result;
        result = false;
        if (((TSBProgressEvent) FOnProgress).method.code != null)
        {
            result = ((TSBProgressEvent) FOnProgress).invoke(this, Total, Current);
        }
        return result;
    }

    public final void SetCertStorage(TElCustomCertStorage Value)
    {
        FCertStorage = Value;
    }

    public final void SetOriginatorCertificates(TElCustomCertStorage Value)
    {
        FOriginatorCertificates = Value;
    }

    public final void SetOriginatorCRLs(TElCustomCRLStorage Value)
    {
        FOriginatorCRLs = Value;
    }

    public TElMessageEncryptor( TObject AOwner)
    {
        super();
        byte[] S = new byte[0];
        long D;
        int C;
        S = (byte[])system.fpc_setlength_dynarr_generic(S, new byte[12],false, true);
        D = SBUtils.GetTickCount();
        C = (int) D;
        D = SBUtils.Now().getTime();
        SBUtils.Move(SBUtils.GetBytes32(C), 0, S,  0,  4);
        SBUtils.Move(SBUtils.GetBytes64(D), 0, S,  4, 8);
        FRandom.Randomize(S);
        // time values alone are guessable; add a seed from the system's secure source
        byte[] Seed = new byte[32];
        new java.security.SecureRandom().nextBytes(Seed);
        FRandom.Randomize(Seed);
        TElMessageEncryptor$Algorithm$public$setter$79(28675);
        FUseUndefSize = true;
        FUseOAEP = false;
        FUseImplicitContentEncoding = false;
        FErrorInfo = "";
        FEncryptionOptions =1;
        FOriginatorCertificates = null;
        FOriginatorCRLs = null;
        FUnprotectedAttributes = new TElPKCS7Attributes();
    }

    public TElMessageEncryptor()
    {
        super();
        byte[] S = new byte[0];
        int C;
        long D;
        S = (byte[])system.fpc_setlength_dynarr_generic(S, new byte[12],false, true);
        C = (int) SBUtils.GetTickCount();
        D = SBUtils.Now().getTime();
        SBUtils.Move(SBUtils.GetBytes32(C), 0, S, 0, 4);
        SBUtils.Move(SBUtils.GetBytes64(D), 0, S, 4, 8);
        FRandom.Randomize(S);
        // time values alone are guessable; add a seed from the system's secure source
        byte[] Seed = new byte[32];
        new java.security.SecureRandom().nextBytes(Seed);
        FRandom.Randomize(Seed);
        TElMessageEncryptor$Algorithm$public$setter$79(28675);
        FUseUndefSize = true;
        FUseOAEP = false;
        FUseImplicitContentEncoding = false;
        FAlignEncryptedKey = false;
        FErrorInfo = "";
        FEncryptionOptions = 1;
        FOriginatorCertificates = null;
        FOriginatorCRLs = null;
        FUnprotectedAttributes = new TElPKCS7Attributes();
    }

    @Override
    public void Destroy()
    {
        Object[] holder = new Object[1];
        holder[0] = FUnprotectedAttributes;
        SBUtils.FreeAndNil(holder);
        FUnprotectedAttributes = (TElPKCS7Attributes) holder[0];
        super.Destroy();
        return;
    }

    public final int Encrypt(byte[] InBuffer, byte[] OutBuffer, TSBInteger OutSize) throws InterruptedException
    {
        int result;
        TSBInteger Sz = new TSBInteger();
        byte[] Key = new byte[0];
        byte[] IV = new byte[0];
        byte[] Cnt = new byte[0];
        SBUtils.CheckLicenseKey();
        if (SBUtils.GetVersion() != 0 || system.fpc_unicodestr_compare_equal(SBUtils.GetUserName(), SBUtils.GetCompanyName()) != 0)
        {
            Thread.currentThread();
            Thread.sleep(1500);
        }
        FErrorInfo = "";
        {
            if (FCertStorage == null || FCertStorage.GetCount() <= 0)
            {
                result = 8199;
            }
            else
            {
                int TotalSize;
                try
                {
                    TotalSize = CalculateEstimatedSize((InBuffer != null ? InBuffer.length : 0));
                }
                catch (Throwable e) 
                {
                    TSBInteger.assign(0).fpcDeepCopy(OutSize);
                    result = 8201;
                    return result;
                }
                if (!TSBInteger.greater(TSBInteger.assign(TotalSize), OutSize))
                {
                    TElPKCS7Message FMessage = new TElPKCS7Message();
                    FMessage.TElPKCS7Message$UseUndefSize$public$setter$641(FUseUndefSize);
                    FMessage.TElPKCS7Message$ContentType$public$setter$605(TSBPKCS7ContentType.ctEnvelopedData);
                    TElPKCS7EnvelopedData EnvData = FMessage.TElPKCS7Message$EnvelopedData$public$getter$612();
                    EnvData.TElPKCS7EnvelopedData$Version$public$setter$160(GetAppropriateEnvDataVersion());
                    byte[][] keyRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(keyRef, 0);
                    keyRef[0] = Key;
                    byte[][] ivRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(ivRef, 0);
                    ivRef[0] = IV;
                    boolean z = AdjustKeyAndIVLengths(keyRef, ivRef);
                    Key = keyRef[0];
                    IV = ivRef[0];
                    if (!z)
                    {
                        result = 8200;
                        Object[] holder = new Object[1];
                        holder[0] = FMessage;
                        SBUtils.FreeAndNil(holder);
                        FMessage = (TElPKCS7Message) holder[0];
                    }
                    else
                    {
                        byte[][] keyRef2 = new byte[1][];
                        system.fpc_initialize_array_dynarr(keyRef2, 0);
                        keyRef2[0] = Key;
                        byte[][] ivRef2 = new byte[1][];
                        system.fpc_initialize_array_dynarr(ivRef2, 0);
                        ivRef2[0] = IV;
                        GenerateContentKey( keyRef2, ivRef2);
                        Key = keyRef2[0];
                        IV = ivRef2[0];
                        {
                            int Index;
                            TElPKCS7Recipient Recipient;
                            int I, J;
                            J = FCertStorage.GetCount() - 1;
                            I = 0;
                            if (J >= I)
                            {
                                I--;
                                do
                                {
                                    I++;
                                    Index = EnvData.AddRecipient();
                                    Recipient = EnvData.SBPKCS7$$163GetRecipient$public(Index);
                                    if (!FillRecipient(Recipient, FCertStorage.GetCertificates(I), Key))
                                    {
                                        EnvData.RemoveRecipient(Index);
                                    }
                                } while (J != I);
                            }
                            if (EnvData.SBPKCS7$$166GetRecipientCount$public() == 0)
                            {
                                result = 8199;
                                Object[] holder = new Object[1];
                                holder[0] = FMessage;
                                SBUtils.FreeAndNil(holder);
                                FMessage = (TElPKCS7Message) holder[0];
                            }
                            else
                            {
                                EnvData.TElPKCS7EnvelopedData$ContentEncryptionAlgorithm$public$setter$174(FAlgorithm);
                                EnvData.TElPKCS7EnvelopedData$EncryptedContent$public$getter$169().TElPKCS7EncryptedContent$ContentType$public$setter$118(TBufferTypeConst.assign(SBPKCS7.SB_OID_PKCS7_DATA));
                                EnvData.TElPKCS7EnvelopedData$EncryptedContent$public$getter$169().TElPKCS7EncryptedContent$ContentEncryptionAlgorithm$public$setter$122(SBConstants.GetOIDByAlgorithm(FAlgorithm));
                                EnvData.TElPKCS7EnvelopedData$EncryptedContent$public$getter$169().TElPKCS7EncryptedContent$UseImplicitContentEncoding$public$setter$143(TElMessageEncryptor$UseImplicitContentEncoding$public$getter$102());
                                SetupAlgorithmParams(EnvData, Key, IV);
                                TSBInteger.assign(((IV != null ? IV.length : 0) << 1) + (InBuffer != null ? InBuffer.length : 0)).fpcDeepCopy(Sz);
                                Cnt = (byte[])system.fpc_setlength_dynarr_generic(Cnt, new byte[TSBInteger.assign(Sz)],false, true);
                                if (!EncryptContent(InBuffer, Cnt, Sz, Key, IV))
                                {
                                    Object[] holder = new Object[1];
                                    holder[0] = FMessage;
                                    SBUtils.FreeAndNil(holder);
                                    FMessage = (TElPKCS7Message) holder[0];
                                    result = 8201;
                                }
                                else
                                {
                                    Cnt = (byte[])system.fpc_setlength_dynarr_generic(Cnt, new byte[TSBInteger.assign(Sz)],false, true);
                                    EnvData.TElPKCS7EnvelopedData$EncryptedContent$public$getter$169().SBPKCS7$$130SetEncryptedContent$public(Cnt);
                                    if (FOriginatorCertificates != null)
                                    {
                                        J = FOriginatorCertificates.GetCount() - 1;
                                        I = 0;
                                        if (J >= I)
                                        {
                                            I--;
                                            do
                                            {
                                                I++;
                                                EnvData.TElPKCS7EnvelopedData$OriginatorCertificates$public$getter$181().Add(FOriginatorCertificates.GetCertificates(I),false);
                                            } while (J != I);
                                        }
                                    }
                                    if (FOriginatorCRLs != null)
                                    {
                                        J = FOriginatorCRLs.GetCount() - 1;
                                        I = 0;
                                        if (J >= I)
                                        {
                                            I--;
                                            do
                                            {
                                                I++;
                                                EnvData.TElPKCS7EnvelopedData$OriginatorCRLs$public$getter$184().Add(FOriginatorCRLs.GetCRL(I));
                                            } while (J != I);
                                        }
                                    }
                                    FUnprotectedAttributes.Copy(EnvData.TElPKCS7EnvelopedData$UnprotectedAttributes$public$getter$187());
                                    result = 0;
                                    if ((TElMessageEncryptor$EncryptionOptions$public$getter$98() & 2) != 0)
                                    {
                                        if (!FMessage.TElPKCS7Message$EnvelopedData$public$getter$612().SaveToBuffer(OutBuffer, 0, OutSize))
                                        {
                                            result = 8196;
                                        }
                                    }
                                    else
                                    {
                                        if (!FMessage.SaveToBuffer(OutBuffer, OutSize))
                                        {
                                            result = 8196;
                                        }
                                    }
                                    Object[] holder = new Object[1];
                                    holder[0] = FMessage;
                                    SBUtils.FreeAndNil(holder);
                                    FMessage = (TElPKCS7Message) holder[0];
                                }
                            }
                        }
                    }
                }
                else
                {
                    TSBInteger.assign(TotalSize).fpcDeepCopy(OutSize);
                    result = 8196;
                }
            }
        }
        return result;
    }

    public final int Encrypt(byte[] InBuffer, byte[] OutBuffer, TSBInteger OutSize, byte[] Key) throws InterruptedException
    {
        int result;
        TSBInteger Sz = new TSBInteger();
        byte[] KeyStr = new byte[0];
        byte[] IV = new byte[0];
        byte[] Cnt = new byte[0];
        SBUtils.CheckLicenseKey();
        if (SBUtils.GetVersion() != 0 || system.fpc_unicodestr_compare_equal(SBUtils.GetUserName(), SBUtils.GetCompanyName()) != 0)
        {
            Thread.currentThread();
            Thread.sleep(1500);
        }
        int KeySize = (Key != null ? Key.length : 0);
        FErrorInfo = "";
        {
            int TotalSize = 0;
            TotalSize += (InBuffer != null ? InBuffer.length : 0);
            TotalSize += 400;
            if (!TSBInteger.greater(TSBInteger.assign(TotalSize), OutSize))
            {
                TElPKCS7Message FMessage = new TElPKCS7Message();
                FMessage.TElPKCS7Message$UseUndefSize$public$setter$641(FUseUndefSize);
                FMessage.TElPKCS7Message$ContentType$public$setter$605(TSBPKCS7ContentType.ctEncryptedData);
                TElPKCS7EncryptedData EncData = FMessage.TElPKCS7Message$EncryptedData$public$getter$624();
                EncData.TElPKCS7EncryptedData$Version$public$setter$382(0);
                byte[][] keyRef = new byte[1][];
                system.fpc_initialize_array_dynarr(keyRef, 0);
                keyRef[0] = KeyStr;
                byte[][] ivRef = new byte[1][];
                system.fpc_initialize_array_dynarr(ivRef, 0);
                ivRef[0] = IV;
                boolean z = AdjustKeyAndIVLengths(keyRef, ivRef);
                KeyStr = keyRef[0];
                IV = ivRef[0];
                if (!z)
                {
                    result = 8200;
                    Object[] holder = new Object[1];
                    holder[0] = FMessage;
                    SBUtils.FreeAndNil(holder);
                    FMessage = (TElPKCS7Message) holder[0];
                }
                else
                {
                    if ((KeyStr != null ? KeyStr.length : 0) != KeySize)
                    {
                        result = 8202;
                        Object[] holder = new Object[1];
                        holder[0] = FMessage;
                        SBUtils.FreeAndNil(holder);
                        FMessage = (TElPKCS7Message) holder[0];
                    }
                    else
                    {
                        byte[][] keyRef2 = new byte[1][];
                        system.fpc_initialize_array_dynarr(keyRef2, 0);
                        keyRef2[0] = KeyStr;
                        byte[][] ivRef2 = new byte[1][];
                        system.fpc_initialize_array_dynarr(ivRef2, 0);
                        ivRef2[0] = IV;
                        GenerateContentKey(keyRef2, ivRef2);
                        KeyStr = keyRef2[0];
                        IV = ivRef2[0];
                        SBUtils.Move(Key, 0, KeyStr, 0, (KeyStr != null ? KeyStr.length : 0));
                        EncData.TElPKCS7EncryptedData$EncryptedContent$public$getter$385().TElPKCS7EncryptedContent$ContentType$public$setter$118(TBufferTypeConst.assign(SBPKCS7.SB_OID_PKCS7_DATA));
                        EncData.TElPKCS7EncryptedData$EncryptedContent$public$getter$385().TElPKCS7EncryptedContent$ContentEncryptionAlgorithm$public$setter$122(SBConstants.GetOIDByAlgorithm(FAlgorithm));
                        if (FAlgorithm != 28676)
                        {
                            if (FAlgorithm != 28673)
                            {
                                EncData.TElPKCS7EncryptedData$EncryptedContent$public$getter$385().TElPKCS7EncryptedContent$ContentEncryptionAlgorithmParams$public$setter$126(SBUtils.SBConcatBuffers(SBUtils.BufferTypeOfChar((byte) (4)),SBUtils.SBConcatBuffers(SBUtils.BufferTypeOfChar((byte) ((IV != null ? IV.length : 0) & 0xff)), IV)));
                            }
                            else
                            {
                                EncData.TElPKCS7EncryptedData$EncryptedContent$public$getter$385().TElPKCS7EncryptedContent$ContentEncryptionAlgorithmParams$public$setter$126(SBUtils.BytesOfString("\u0005\0"));
                            }
                        }
                        else
                        {
                            EncData.TElPKCS7EncryptedData$EncryptedContent$public$getter$385().TElPKCS7EncryptedContent$ContentEncryptionAlgorithmParams$public$setter$126(FillRC2Params((KeyStr != null ? KeyStr.length : 0), IV));
                        }
                        TSBInteger.assign(((IV != null ? IV.length : 0) << 1) + (InBuffer != null ? InBuffer.length : 0)).fpcDeepCopy(Sz);
                        Cnt = (byte[])system.fpc_setlength_dynarr_generic(Cnt, new byte[TSBInteger.assign(Sz)],false, true);
                        if (!EncryptContent(InBuffer, Cnt, Sz, KeyStr, IV))
                        {
                            Object[] holder = new Object[1];
                            holder[0] = FMessage;
                            SBUtils.FreeAndNil(holder);
                            FMessage = (TElPKCS7Message) holder[0];
                            result = 8201;
                        }
                        else
                        {
                            Cnt = (byte[])system.fpc_setlength_dynarr_generic(Cnt, new byte[TSBInteger.assign(Sz)],false, true);
                            EncData.TElPKCS7EncryptedData$EncryptedContent$public$getter$385().SBPKCS7$$130SetEncryptedContent$public(Cnt);
                            result = 0;
                            if (!FMessage.SaveToBuffer(OutBuffer, OutSize))
                            {
                                result = 8196;
                            }
                            Object[] holder = new Object[1];
                            holder[0] = FMessage;
                            SBUtils.FreeAndNil(holder);
                            FMessage = (TElPKCS7Message) holder[0];
                        }
                    }
                }
            }
            else
            {
                TSBInteger.assign(TotalSize).fpcDeepCopy(OutSize);
                result = 8196;
            }
        }
        return result;
    }

    public final int Encrypt(byte[] InBuffer, int InStartIndex, int InSize, byte[] OutBuffer, int OutStartIndex, TSBInteger OutSize) throws InterruptedException
    {
        int result;
        byte[] TmpBufIn = new byte[0];
        byte[] TmpBufOut = new byte[0];
        TmpBufIn = SBUtils.CloneBuffer(InBuffer, InStartIndex, InSize);
        TmpBufOut = (byte[])system.fpc_setlength_dynarr_generic(TmpBufOut, new byte[TSBInteger.assign(OutSize)],false, true);
        result = Encrypt(TmpBufIn, TmpBufOut, OutSize);
        if (result == 0)
            SBUtils.Move(TmpBufOut, 0, OutBuffer, OutStartIndex, TSBInteger.assign(OutSize));
        return result;
    }

    public final int Encrypt(byte[] InBuffer, int InStartIndex, int InSize, byte[] OutBuffer, int OutStartIndex, TSBInteger OutSize, byte[] Key) throws InterruptedException
    {
        int result;
        byte[] TmpBufIn = new byte[0];
        byte[] TmpBufOut = new byte[0];
        TmpBufIn = SBUtils.CloneBuffer(InBuffer, InStartIndex, InSize);
        TmpBufOut = (byte[])system.fpc_setlength_dynarr_generic(TmpBufOut, new byte[TSBInteger.assign(OutSize)],false, true);
        result = Encrypt(TmpBufIn, TmpBufOut, OutSize, Key);
        if (result == 0)
            SBUtils.Move(TmpBufOut, 0, OutBuffer, OutStartIndex, TSBInteger.assign(OutSize));
        return result;
    }

    public final int Encrypt(TElStream InStream, TElStream OutStream, long InCount) throws InterruptedException
    {
        int result;
        byte[] Key = new byte[0];
        byte[] IV = new byte[0];
        SBUtils.CheckLicenseKey();
        if (SBUtils.GetVersion() != 0 || system.fpc_unicodestr_compare_equal(SBUtils.GetUserName(), SBUtils.GetCompanyName()) != 0)
        {
            Thread.currentThread();
            Thread.sleep(1500);
        }
        FErrorInfo = "";
        if (FCertStorage == null || FCertStorage.GetCount() <= 0)
        {
            result = 8199;
        }
        else
        {
            try
            {
                CalculateEstimatedSize(0);
            }
            catch (Throwable e) 
            {
                result = 8201;
                return result;
            }
            TElPKCS7Message FMessage = new TElPKCS7Message();
            FMessage.TElPKCS7Message$UseUndefSize$public$setter$641(FUseUndefSize);
            FMessage.TElPKCS7Message$ContentType$public$setter$605(TSBPKCS7ContentType.ctEnvelopedData);
            TElPKCS7EnvelopedData EnvData = FMessage.TElPKCS7Message$EnvelopedData$public$getter$612();
            EnvData.TElPKCS7EnvelopedData$Version$public$setter$160(GetAppropriateEnvDataVersion());
            byte[][] keyRef = new byte[1][];
            system.fpc_initialize_array_dynarr(keyRef, 0);
            keyRef[0] = Key;
            byte[][] ivRef = new byte[1][];
            system.fpc_initialize_array_dynarr(ivRef, 0);
            ivRef[0] = IV;
            boolean z = AdjustKeyAndIVLengths(keyRef, ivRef);
            Key = keyRef[0];
            IV = ivRef[0];
            if (!z)
            {
                result = 8200;
                Object[] holder = new Object[1];
                holder[0] = FMessage;
                SBUtils.FreeAndNil(holder);
                FMessage = (TElPKCS7Message) holder[0];
            }
            else
            {
                byte[][] keyRef2 = new byte[1][];
                system.fpc_initialize_array_dynarr(keyRef2, 0);
                keyRef2[0] = Key;
                byte[][] ivRef2 = new byte[1][];
                system.fpc_initialize_array_dynarr(ivRef2, 0);
                ivRef2[0] = IV;
                GenerateContentKey(keyRef2, ivRef2);
                Key = keyRef2[0];
                IV = ivRef2[0];
                int Index;
                TElPKCS7Recipient Recipient;
                int I, J;
                {
                    J = FCertStorage.GetCount() - 1;
                    I = 0;
                    if (J >= I)
                    {
                        I--;
                        do
                        {
                            I++;
                            Index = EnvData.AddRecipient();
                            Recipient = EnvData.SBPKCS7$$163GetRecipient$public(Index);
                            if (!FillRecipient(Recipient, FCertStorage.GetCertificates(I), Key))
                            {
                                EnvData.RemoveRecipient(Index);
                            }
                        } while (J != I);
                    }
                }
                if (EnvData.SBPKCS7$$166GetRecipientCount$public() == 0)
                {
                    result = 8199;
                    Object[] holder = new Object[1];
                    holder[0] = FMessage;
                    SBUtils.FreeAndNil(holder);
                    FMessage = (TElPKCS7Message) holder[0];
                }
                else
                {
                    EnvData.TElPKCS7EnvelopedData$ContentEncryptionAlgorithm$public$setter$174(FAlgorithm);
                    EnvData.TElPKCS7EnvelopedData$EncryptedContent$public$getter$169().TElPKCS7EncryptedContent$ContentType$public$setter$118(TBufferTypeConst.assign(SBPKCS7.SB_OID_PKCS7_DATA));
                    EnvData.TElPKCS7EnvelopedData$EncryptedContent$public$getter$169().TElPKCS7EncryptedContent$ContentEncryptionAlgorithm$public$setter$122(SBConstants.GetOIDByAlgorithm(FAlgorithm));
                    EnvData.TElPKCS7EnvelopedData$EncryptedContent$public$getter$169().TElPKCS7EncryptedContent$UseImplicitContentEncoding$public$setter$143(TElMessageEncryptor$UseImplicitContentEncoding$public$getter$102());
                    SetupAlgorithmParams(EnvData, Key, IV);
                    if (FOriginatorCertificates != null)
                    {
                        J = FOriginatorCertificates.GetCount() - 1;
                        I = 0;
                        if (J >= I)
                        {
                            I--;
                            do
                            {
                                I++;
                                EnvData.TElPKCS7EnvelopedData$OriginatorCertificates$public$getter$181().Add(FOriginatorCertificates.GetCertificates(I),false);
                            } while (J != I);
                        }
                    }
                    if (FOriginatorCRLs != null)
                    {
                        J = FOriginatorCRLs.GetCount() - 1;
                        I = 0;
                        if (J >= I)
                        {
                            I--;
                            do
                            {
                                I++;
                                EnvData.TElPKCS7EnvelopedData$OriginatorCRLs$public$getter$184().Add(FOriginatorCRLs.GetCRL(I));
                            } while (J != I);
                        }
                    }
                    FUnprotectedAttributes.Copy(EnvData.TElPKCS7EnvelopedData$UnprotectedAttributes$public$getter$187());
                    try
                    {
                        TElStream EncStream = CreateEncryptingStream(InStream, InCount, Key, IV);
                        if (EncStream == null)
                        {
                            result = 8200;
                        }
                        else
                        {
                            try
                            {
                                EnvData.TElPKCS7EnvelopedData$EncryptedContent$public$getter$169().SBPKCS7$$139GetDataSource$public().Init(EncStream, 0, EncStream.GetLength());
                                try
                                {
                                    FMessage.SaveToStream(OutStream);
                                    result = 0;
                                }
                                catch (Throwable e) 
                                {
                                    result = 8213;
                                }
                            }
                            finally 
                            {
                                Object[] holder = new Object[1];
                                holder[0] = EncStream;
                                SBUtils.FreeAndNil(holder);
                                EncStream = (TElStream) holder[0];
                            }
                        }
                    }
                    catch (Throwable e) 
                    {
                        result = 8200;
                    }
                    Object[] holder = new Object[1];
                    holder[0] = FMessage;
                    SBUtils.FreeAndNil(holder);
                    FMessage = (TElPKCS7Message) holder[0];
                }
            }
        }
        return result;
    }

    public final int Encrypt(TElStream InStream, TElStream OutStream, byte[] Key, long InCount) throws InterruptedException
    {
        int result;
        byte[] KeyStr = new byte[0];
        byte[] IV = new byte[0];
        SBUtils.CheckLicenseKey();
        if (SBUtils.GetVersion() != 0 || system.fpc_unicodestr_compare_equal(SBUtils.GetUserName(), SBUtils.GetCompanyName()) != 0)
        {
            Thread.currentThread();
            Thread.sleep(1500);
        }
        int KeySize = (Key != null ? Key.length : 0);
        FErrorInfo = "";
        TElPKCS7Message FMessage = new TElPKCS7Message();
        FMessage.TElPKCS7Message$UseUndefSize$public$setter$641(FUseUndefSize);
        FMessage.TElPKCS7Message$ContentType$public$setter$605(TSBPKCS7ContentType.ctEncryptedData);
        TElPKCS7EncryptedData EncData = FMessage.TElPKCS7Message$EncryptedData$public$getter$624();
        EncData.TElPKCS7EncryptedData$Version$public$setter$382(0);
        byte[][] keyRef = new byte[1][];
        system.fpc_initialize_array_dynarr(keyRef, 0);
        keyRef[0] = KeyStr;
        byte[][] ivRef = new byte[1][];
        system.fpc_initialize_array_dynarr(ivRef, 0);
        ivRef[0] = IV;
        boolean z = AdjustKeyAndIVLengths(keyRef, ivRef);
        KeyStr = keyRef[0];
        IV = ivRef[0];
        if (!z)
        {
            result = 8200;
            Object[] holder = new Object[1];
            holder[0] = FMessage;
            SBUtils.FreeAndNil(holder);
            FMessage = (TElPKCS7Message) holder[0];
        }
        else
        {
            if ((KeyStr != null ? KeyStr.length : 0) != KeySize)
            {
                result = 8202;
                Object[] holder = new Object[1];
                holder[0] = FMessage;
                SBUtils.FreeAndNil(holder);
                FMessage = (TElPKCS7Message) holder[0];
            }
            else
            {
                byte[][] keyRef2 = new byte[1][];
                system.fpc_initialize_array_dynarr(keyRef2, 0);
                keyRef2[0] = KeyStr;
                byte[][] ivRef2 = new byte[1][];
                system.fpc_initialize_array_dynarr(ivRef2, 0);
                ivRef2[0] = IV;
                GenerateContentKey(keyRef2, ivRef2);
                KeyStr = keyRef2[0];
                IV = ivRef2[0];
                SBUtils.Move(Key, 0, KeyStr, 0, (KeyStr != null ? KeyStr.length : 0));
                EncData.TElPKCS7EncryptedData$EncryptedContent$public$getter$385().TElPKCS7EncryptedContent$ContentType$public$setter$118(TBufferTypeConst.assign(SBPKCS7.SB_OID_PKCS7_DATA));
                EncData.TElPKCS7EncryptedData$EncryptedContent$public$getter$385().TElPKCS7EncryptedContent$ContentEncryptionAlgorithm$public$setter$122(SBConstants.GetOIDByAlgorithm(FAlgorithm));
                if (FAlgorithm != 28676)
                {
                    if (FAlgorithm != 28673)
                    {
                        EncData.TElPKCS7EncryptedData$EncryptedContent$public$getter$385().TElPKCS7EncryptedContent$ContentEncryptionAlgorithmParams$public$setter$126(SBUtils.SBConcatBuffers(SBUtils.SBConcatBuffers(SBUtils.BufferTypeOfChar((byte) (4)), SBUtils.BufferTypeOfChar((byte) ((IV != null ? IV.length : 0) & 0xff))), IV));
                    }
                    else
                    {
                        EncData.TElPKCS7EncryptedData$EncryptedContent$public$getter$385().TElPKCS7EncryptedContent$ContentEncryptionAlgorithmParams$public$setter$126(SBUtils.BytesOfString("\u0005\0"));
                    }
                }
                else
                {
                    EncData.TElPKCS7EncryptedData$EncryptedContent$public$getter$385().TElPKCS7EncryptedContent$ContentEncryptionAlgorithmParams$public$setter$126(FillRC2Params((KeyStr != null ? KeyStr.length : 0),IV));
                }
                {
                    try
                    {
                        TElStream EncStream = CreateEncryptingStream(InStream, InCount, KeyStr, IV);
                        if (EncStream == null)
                        {
                            result = 8200;
                        }
                        else
                        {
                            try
                            {
                                EncData.TElPKCS7EncryptedData$EncryptedContent$public$getter$385().SBPKCS7$$139GetDataSource$public().Init(EncStream, 0, EncStream.GetLength());
                                try
                                {
                                    FMessage.SaveToStream(OutStream);
                                    result = 0;
                                }
                                catch (Throwable e) 
                                {
                                    result = 8213;
                                }
                            }
                            finally 
                            {
                                Object[] holder = new Object[1];
                                holder[0] = EncStream;
                                SBUtils.FreeAndNil(holder);
                                EncStream = (TElStream) holder[0];
                            }
                        }
                    }
                    catch (Throwable e) 
                    {
                        result = 8200;
                    }
                    Object[] holder = new Object[1];
                    holder[0] = FMessage;
                    SBUtils.FreeAndNil(holder);
                    FMessage = (TElPKCS7Message) holder[0];
                }
            }
        }
        return result;
    }

    public final TElCustomCertStorage TElMessageEncryptor$CertStorage$public$getter$75()
    {
        TElCustomCertStorage result;
        {
            result = FCertStorage;
        }
        return result;
    }

    public final int TElMessageEncryptor$Algorithm$public$getter$78()
    {
        int result;
        {
            result = FAlgorithm;
        }
        return result;
    }

    public final void TElMessageEncryptor$Algorithm$public$setter$79(int __fpc_newval__)
    {
        {
            FAlgorithm = __fpc_newval__;
        }
        return;
    }

    public final int TElMessageEncryptor$BitsInKey$public$getter$82()
    {
        int result;
        {
            result = FBitsInKey;
        }
        return result;
    }

    public final void TElMessageEncryptor$BitsInKey$public$setter$83(int __fpc_newval__)
    {
        {
            FBitsInKey = __fpc_newval__;
        }
        return;
    }

    public final boolean TElMessageEncryptor$UseUndefSize$public$getter$86()
    {
        boolean result;
        {
            result = FUseUndefSize;
        }
        return result;
    }

    public final void TElMessageEncryptor$UseUndefSize$public$setter$87(boolean __fpc_newval__)
    {
        {
            FUseUndefSize = __fpc_newval__;
        }
        return;
    }

    public final boolean TElMessageEncryptor$UseOAEP$public$getter$90()
    {
        boolean result;
        {
            result = FUseOAEP;
        }
        return result;
    }

    public final void TElMessageEncryptor$UseOAEP$public$setter$91(boolean __fpc_newval__)
    {
        {
            FUseOAEP = __fpc_newval__;
        }
        return;
    }

    public final byte[] TElMessageEncryptor$GOSTParamSet$public$getter$94()
    {
        byte[] result;
        {
            result = new byte[0];
            result = FGOSTParamSet;
        }
        return result;
    }

    public final void TElMessageEncryptor$GOSTParamSet$public$setter$95(byte[] __fpc_newval__)
    {
        {
            FGOSTParamSet = __fpc_newval__;
        }
        return;
    }

    public final short TElMessageEncryptor$EncryptionOptions$public$getter$98()
    {
        short result;
        {
            result = FEncryptionOptions;
        }
        return result;
    }

    public final void TElMessageEncryptor$EncryptionOptions$public$setter$99(short __fpc_newval__)
    {
        {
            FEncryptionOptions = __fpc_newval__;
        }
        return;
    }

    public final boolean TElMessageEncryptor$UseImplicitContentEncoding$public$getter$102()
    {
        boolean result;
        {
            result = FUseImplicitContentEncoding;
        }
        return result;
    }

    public final void TElMessageEncryptor$UseImplicitContentEncoding$public$setter$103(boolean __fpc_newval__)
    {
        {
            FUseImplicitContentEncoding = __fpc_newval__;
        }
        return;
    }

    public final TElCustomCertStorage TElMessageEncryptor$OriginatorCertificates$public$getter$106()
    {
        TElCustomCertStorage result;
        {
            result = FOriginatorCertificates;
        }
        return result;
    }

    public final TElCustomCRLStorage TElMessageEncryptor$OriginatorCRLs$public$getter$109()
    {
        TElCustomCRLStorage result;
        {
            result = FOriginatorCRLs;
        }
        return result;
    }

    public final TElPKCS7Attributes TElMessageEncryptor$UnprotectedAttributes$public$getter$112()
    {
        TElPKCS7Attributes result;
        {
            result = FUnprotectedAttributes;
        }
        return result;
    }

    public final byte[] GetGOSTParamSet()
    {
        byte[] result;
        {
            result = new byte[0];
            result = FGOSTParamSet;
        }
        return result;
    }

    public final void SetGOSTParamSet(byte[] Value)
    {
        {
            FGOSTParamSet = Value;
        }
        return;
    }

    public final TElCustomCertStorage GetCertStorage()
    {
        TElCustomCertStorage result;
        {
            result = FCertStorage;
        }
        return result;
    }

    public final int GetAlgorithm()
    {
        int result;
        {
            result = FAlgorithm;
        }
        return result;
    }

    public final void SetAlgorithm(int Value)
    {
        {
            FAlgorithm = Value;
        }
        return;
    }

    public final int GetBitsInKey()
    {
        int result;
        {
            result = FBitsInKey;
        }
        return result;
    }

    public final void SetBitsInKey(int Value)
    {
        {
            FBitsInKey = Value;
        }
        return;
    }

    public final boolean GetUseUndefSize()
    {
        boolean result;
        {
            result = FUseUndefSize;
        }
        return result;
    }

    public final void SetUseUndefSize(boolean Value)
    {
        {
            FUseUndefSize = Value;
        }
        return;
    }

    public final boolean GetUseOAEP()
    {
        boolean result;
        {
            result = FUseOAEP;
        }
        return result;
    }

    public final void SetUseOAEP(boolean Value)
    {
        {
            FUseOAEP = Value;
        }
        return;
    }

    public final short GetEncryptionOptions()
    {
        short result;
        {
            result = FEncryptionOptions;
        }
        return result;
    }

    public final void SetEncryptionOptions(short Value)
    {
        {
            FEncryptionOptions = Value;
        }
        return;
    }

    public final boolean GetUseImplicitContentEncoding()
    {
        boolean result;
        {
            result = FUseImplicitContentEncoding;
        }
        return result;
    }

    public final void SetUseImplicitContentEncoding(boolean Value)
    {
        {
            FUseImplicitContentEncoding = Value;
        }
        return;
    }

    public final TElCustomCertStorage GetOriginatorCertificates()
    {
        TElCustomCertStorage result;
        {
            result = FOriginatorCertificates;
        }
        return result;
    }

    public final TElCustomCRLStorage GetOriginatorCRLs()
    {
        TElCustomCRLStorage result;
        {
            result = FOriginatorCRLs;
        }
        return result;
    }

    public final TElPKCS7Attributes GetUnprotectedAttributes()
    {
        TElPKCS7Attributes result;
        {
            result = FUnprotectedAttributes;
        }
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
