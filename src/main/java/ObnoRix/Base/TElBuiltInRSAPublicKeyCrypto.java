package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.ShortstringClass;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElBuiltInRSAPublicKeyCrypto extends TElBuiltInPublicKeyCrypto {
    byte[] FOID;
    boolean FSupportsEncryption;
    boolean FSupportsSigning;
    TSBBuiltInRSAPublicKeyCryptoType FCryptoType;
    boolean FUseAlgorithmPrefix;
    byte[] FSpool;
    TElBuiltInHashFunction FHashFunction;
    byte[] FSignature;
    byte[] FHashFuncOID;
    int FHashAlgorithm;
    int FMGFAlgorithm;
    int FSaltSize;
    int FTrailerField;
    
    final int GetUsedHashFunction() {
        int result = 0;
        if ((FHashAlgorithm == 32767)) {
            if ((TElBuiltInRSAPublicKeyCrypto$CryptoType$public$getter$481().fpcOrdinal() == 2)) {
                if ((SBUtils.CompareContent(FOID, TBufferTypeConst.assign(SBConstants.SB_OID_RSAPSS)) || SBUtils.CompareContent(FOID, TBufferTypeConst.assign(SBConstants.SB_OID_RSAOAEP)))) {
                    if ((FKeyMaterial == null)) {
                        result = 28929;
                    }
                    else {
                        result = SBConstants.GetHashAlgorithmByOID(FKeyMaterial.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM), SBUtils.EmptyBuffer()));
                    }
                }
                else {
                    result = 32767;
                }
            }
            else {
                if (SBUtils.CompareContent(FOID, TBufferTypeConst.assign(SBConstants.SB_OID_RSAENCRYPTION))) {
                    result = 28929;
                }
                else if (SBUtils.CompareContent(FOID, TBufferTypeConst.assign(SBConstants.SB_OID_MD2_RSAENCRYPTION))) {
                    result = 28931;
                }
                else if (SBUtils.CompareContent(FOID, TBufferTypeConst.assign(SBConstants.SB_OID_MD5_RSAENCRYPTION))) {
                    result = 28930;
                }
                else if (SBUtils.CompareContent(FOID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA1_RSAENCRYPTION))) {
                    result = 28929;
                }
                else if (SBUtils.CompareContent(FOID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA224_RSAENCRYPTION))) {
                    result = 28935;
                }
                else if (SBUtils.CompareContent(FOID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA256_RSAENCRYPTION))) {
                    result = 28932;
                }
                else if (SBUtils.CompareContent(FOID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA384_RSAENCRYPTION))) {
                    result = 28933;
                }
                else if (SBUtils.CompareContent(FOID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA512_RSAENCRYPTION))) {
                    result = 28934;
                }
                else {
                    result = 32767;
                }
            }
        }
        else {
            result = FHashAlgorithm;
        }
        return result;
    }
    
    final byte[] GetUsedHashFunctionOID() {
        byte[] result = new byte[0];
        if (((FHashFuncOID != null ? FHashFuncOID.length : 0) <= 0)) {
            result = SBConstants.GetOIDByHashAlgorithm(GetUsedHashFunction());
        }
        else {
            result = FHashFuncOID;
        }
        return result;
    }
    
    // Wraps the hash together with its algorithm OID; each part gets a header followed by a one-byte length.
    final byte[] AddAlgorithmPrefix(byte[] Hash) {
        byte[] result = new byte[0];
        byte[] HashFuncOID = new byte[0];
        HashFuncOID = GetUsedHashFunctionOID();
        ShortstringClass OIDHeader = ShortstringClass.CreateEmpty((byte) -1);
        ShortstringClass OIDHeaderStart = ShortstringClass.CreateFromLiteralStringBytes("\u0006");
        ShortstringClass OIDLengthChar = ShortstringClass.CreateEmpty((byte) -1);
        system.fpc_char_to_shortstr(OIDLengthChar, 255, (byte) ((HashFuncOID != null ? HashFuncOID.length : 0) & 0xff));
        system.fpc_shortstr_concat(OIDHeader, 255, OIDHeaderStart, OIDLengthChar);
        result = SBUtils.SBConcatBuffers(SBUtils.BytesOfString(system.fpc_shortstr_to_ansistr(OIDHeader, (short) 0)), HashFuncOID);
        result = SBUtils.SBConcatBuffers(result, SBUtils.BytesOfString("\u0005\u0000"));
        ShortstringClass AlgHeader = ShortstringClass.CreateEmpty((byte) -1);
        ShortstringClass AlgHeaderStart = ShortstringClass.CreateFromLiteralStringBytes("0");
        ShortstringClass AlgLengthChar = ShortstringClass.CreateEmpty((byte) -1);
        system.fpc_char_to_shortstr(AlgLengthChar, 255, (byte) ((result != null ? result.length : 0) & 0xff));
        system.fpc_shortstr_concat(AlgHeader, 255, AlgHeaderStart, AlgLengthChar);
        result = SBUtils.SBConcatBuffers(SBUtils.BytesOfString(system.fpc_shortstr_to_ansistr(AlgHeader, (short) 0)), result);
        ShortstringClass HashHeader = ShortstringClass.CreateEmpty((byte) -1);
        ShortstringClass HashHeaderStart = ShortstringClass.CreateFromLiteralStringBytes("\u0004");
        ShortstringClass HashLengthChar = ShortstringClass.CreateEmpty((byte) -1);
        system.fpc_char_to_shortstr(HashLengthChar, 255, (byte) ((Hash != null ? Hash.length : 0) & 0xff));
        system.fpc_shortstr_concat(HashHeader, 255, HashHeaderStart, HashLengthChar);
        result = SBUtils.SBConcatBuffers(result, SBUtils.SBConcatBuffers(SBUtils.BytesOfString(system.fpc_shortstr_to_ansistr(HashHeader, (short) 0)), Hash));
        ShortstringClass SeqHeader = ShortstringClass.CreateEmpty((byte) -1);
        ShortstringClass SeqHeaderStart = ShortstringClass.CreateFromLiteralStringBytes("0");
        ShortstringClass SeqLengthChar = ShortstringClass.CreateEmpty((byte) -1);
        system.fpc_char_to_shortstr(SeqLengthChar, 255, (byte) ((result != null ? result.length : 0) & 0xff));
        system.fpc_shortstr_concat(SeqHeader, 255, SeqHeaderStart, SeqLengthChar);
        result = SBUtils.SBConcatBuffers(SBUtils.BytesOfString(system.fpc_shortstr_to_ansistr(SeqHeader, (short) 0)), result);
        return result;
    }
    
    final byte[] RemoveAlgorithmPrefix(byte[] Value, byte[][] HashAlg, byte[][] HashPar) {
        try {
            byte[] result = new byte[0];
            TElASN1ConstrainedTag Tag;
            TElASN1ConstrainedTag TagSeq;
            int Size = 0;
            boolean Processed;
            Processed = false;
            Tag = new TElASN1ConstrainedTag();
            try {
                if ((Tag.LoadFromBuffer(Value, 0, (Value != null ? Value.length : 0) ) && (Tag.SBASN1Tree$$157GetCount$public() == 1) && Tag.GetField(0).CheckType((byte) ((byte) (0x30)), true))) {
                    TagSeq = ((TElASN1ConstrainedTag) (Tag.GetField(0)));
                    if (((TagSeq.SBASN1Tree$$157GetCount$public() == 2) && TagSeq.GetField(0).CheckType((byte) ((byte) (0x30)), true) && TagSeq.GetField(1).CheckType((byte) ((byte) (0x04)), false))) {
                        result = ((TElASN1SimpleTag) TagSeq.GetField(1)).SBASN1Tree$$101GetContent$public();
                        TagSeq = ((TElASN1ConstrainedTag) (TagSeq.GetField(0)));
                        if (((TagSeq.SBASN1Tree$$157GetCount$public() <= 2) && TagSeq.GetField(0).CheckType((byte) ((byte) (0x06)), false))) {
                            HashAlg[0] = ((TElASN1SimpleTag) TagSeq.GetField(0)).SBASN1Tree$$101GetContent$public();
                            if ((TagSeq.SBASN1Tree$$157GetCount$public() != 2)) {
                                HashPar[0] = new byte[0];
                            }
                            else {
                                Size = 0;
                                {
                                    byte[][] __ptr_HashPar_0 = new byte[1][];
                                    system.fpc_initialize_array_dynarr(__ptr_HashPar_0,0);
                                    __ptr_HashPar_0[0] = HashPar[0];
                                    int[] __ptr_Size_1 = new int[1];
                                    __ptr_Size_1[0] = Size;
                                    TagSeq.GetField(1).SaveToBuffer(__ptr_HashPar_0, __ptr_Size_1);
                                    HashPar[0] = __ptr_HashPar_0[0];
                                    Size = __ptr_Size_1[0];
                                }
                                HashPar[0] = ( (byte[]) system.fpc_setlength_dynarr_generic(HashPar[0],  new byte[ Size ],  false,  true) );
                                {
                                    byte[][] __ptr_HashPar_0 = new byte[1][];
                                    system.fpc_initialize_array_dynarr(__ptr_HashPar_0,0);
                                    __ptr_HashPar_0[0] = HashPar[0];
                                    int[] __ptr_Size_1 = new int[1];
                                    __ptr_Size_1[0] = Size;
                                    TagSeq.GetField(1).SaveToBuffer(__ptr_HashPar_0, __ptr_Size_1);
                                    HashPar[0] = __ptr_HashPar_0[0];
                                    Size = __ptr_Size_1[0];
                                }
                                HashPar[0] = ( (byte[]) system.fpc_setlength_dynarr_generic(HashPar[0],  new byte[ Size ],  false,  true) );
                            }
                            Processed = true;
                        }
                    }
                }
            }
            finally {
                {
                    Object[] __ptr_Tag_0 = new Object[1];__ptr_Tag_0[0] = Tag;
                    SBUtils.FreeAndNil(__ptr_Tag_0);
                    Tag = ((TElASN1ConstrainedTag) __ptr_Tag_0[0]);
                }
            }
            if (!(Processed)) {
                throw new EElBuiltInCryptoProviderError("Bad signature formatting");
            }
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    @Override
    protected boolean GetSupportsEncryption() {
        boolean result = false;
        result = FSupportsEncryption;
        return result;
    }
    
    @Override
    protected boolean GetSupportsSigning() {
        boolean result = false;
        result = FSupportsSigning;
        return result;
    }
    
    @Override
    protected void SetKeyMaterial(TElCustomCryptoKey Material) {
        try {
            if ((Material.SBCryptoProv$$65GetAlgorithm$public() == 0x7401)) {
                FKeyMaterial = Material;
            }
            else {
                throw new EElBuiltInCryptoProviderError("Bad key material");
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    protected final void SetCryptoType(TSBBuiltInRSAPublicKeyCryptoType Value) {
        FCryptoType = Value;
        FSupportsEncryption = true;
        FSupportsSigning = true;
        if ((Value.fpcOrdinal() == 1)) {
            FSupportsSigning = false;
            FOID = TBufferTypeConst.assign(SBConstants.SB_OID_RSAOAEP);
        }
        else if ((Value.fpcOrdinal() == 2)) {
            FSupportsEncryption = false;
            FOID = TBufferTypeConst.assign(SBConstants.SB_OID_RSAPSS);
        }
        else {
            FOID = TBufferTypeConst.assign(SBConstants.SB_OID_RSAENCRYPTION);
        }
    }
    
    protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInRSAPublicKeyCrypto> c, int Alg) {
        boolean result = false;
        // Algorithms 0..3 and 7..12
        result = (((Alg >= 0) && (Alg < 4)) || ((Alg >= 7) && (Alg < 13)));
        return result;
    }
    
    protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInRSAPublicKeyCrypto> c, byte[] OID) {
        boolean result = false;
        result = ((SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_RSAENCRYPTION)) || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_MD2_RSAENCRYPTION)) || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_MD5_RSAENCRYPTION)) || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA1_RSAENCRYPTION)) || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA224_RSAENCRYPTION)) || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA256_RSAENCRYPTION)) || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA384_RSAENCRYPTION)) || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA512_RSAENCRYPTION)) || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_RSAPSS)) || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_RSAOAEP))));
        return result;
    }
    
    protected static String GetName__fpcvirtualclassmethod__(Class<? extends TElBuiltInRSAPublicKeyCrypto> c) {
        String result = "";
        result = "RSA";
        return result;
    }
    
    protected static String GetDescription__fpcvirtualclassmethod__(Class<? extends TElBuiltInRSAPublicKeyCrypto> c) {
        String result = "";
        result = "Implements base RSA encrypting and signing functionality";
        return result;
    }
    
    @Override
    protected void WriteToOutput(byte[] Buffer, int Index, int Size) {
        super.WriteToOutput(Buffer, Index, Size);
    }
    
    @Override
    protected void Reset() {
        super.Reset();
        FSupportsEncryption = true;
        FSupportsSigning = true;
        FInputIsHash = false;
        FUseAlgorithmPrefix = true;
        FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktPKCS1;
        FSaltSize = 0;
        FHashFuncOID = SBUtils.EmptyBuffer();
        FMGFAlgorithm = 0;
        FTrailerField = 0;
    }
    
    protected final boolean AlgorithmPrefixNeeded() {
        boolean result = false;
        result = true;
        return result;
    }
    
    public TElBuiltInRSAPublicKeyCrypto(byte[] OID) {
        try {
            Reset();
            FHashAlgorithm = 32767;
            FOID = OID;
            if ((SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_RSAENCRYPTION)) || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA1_RSAENCRYPTION)) || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_MD2_RSAENCRYPTION)) || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_MD5_RSAENCRYPTION)) || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA1_RSA)) || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA224_RSAENCRYPTION)) || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA256_RSAENCRYPTION)) || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA384_RSAENCRYPTION)) || SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_SHA512_RSAENCRYPTION)))) {
                FSupportsSigning = true;
                FSupportsEncryption = true;
                FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktPKCS1;
            }
            else if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_RSAPSS))) {
                FSupportsSigning = true;
                FSupportsEncryption = false;
                FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktPSS;
            }
            else if (SBUtils.CompareContent(OID, TBufferTypeConst.assign(SBConstants.SB_OID_RSAOAEP))) {
                FSupportsSigning = false;
                FSupportsEncryption = true;
                FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktOAEP;
            }
            else {
                throw new EElBuiltInCryptoProviderError(SBStrUtils.Format("Unsupported algorithm (%s)", new Object[]{ SBStrUtils.OIDToStr(OID) }));
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    public TElBuiltInRSAPublicKeyCrypto(int Alg) {
        try {
            Reset();
            FHashAlgorithm = 32767;
            FOID = SBUtils.EmptyBuffer();
            // Algorithms 0..3 and 7..10 are plain PKCS#1
            if ((((Alg >= 0) && (Alg < 4)) || ((Alg >= 7) && (Alg < 11)))) {
                FSupportsSigning = true;
                FSupportsEncryption = true;
                FOID = SBConstants.GetOIDByPKAlgorithm(Alg);
                if (((FOID != null ? FOID.length : 0) == 0)) {
                    FOID = SBConstants.GetOIDBySigAlgorithm(Alg);
                }
                FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktPKCS1;
            }
            else {
                if ((Alg == 11)) {
                    FSupportsSigning = true;
                    FSupportsEncryption = false;
                    FOID = TBufferTypeConst.assign(SBConstants.SB_OID_RSAPSS);
                    FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktPSS;
                }
                else if ((Alg == 12)) {
                    FSupportsSigning = false;
                    FSupportsEncryption = true;
                    FOID = TBufferTypeConst.assign(SBConstants.SB_OID_RSAOAEP);
                    FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktOAEP;
                }
            }
            if (SBUtils.CompareContent(FOID, SBUtils.EmptyBuffer())) {
                throw new EElBuiltInCryptoProviderError(SBStrUtils.Format("Unsupported algorithm (%d)", new Object[]{ new Integer(Alg) }));
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    public TElBuiltInRSAPublicKeyCrypto() {
        Reset();
        FHashAlgorithm = 32767;
        FOID = TBufferTypeConst.assign(SBConstants.SB_OID_RSAENCRYPTION);
        FSupportsSigning = true;
        FSupportsEncryption = true;
        FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktPKCS1;
        FHashFuncOID = SBUtils.EmptyBuffer();
        FSaltSize = 0;
    }
    
    @Override
    public void Destroy() {
        super.Destroy();
    }
    
    @Override
    public void SignInit(boolean Detached) {
        try {
            if (!(FSupportsSigning)) {
                throw new EElBuiltInCryptoProviderError("Unsupported operation");
            }
            if (!(FKeyMaterial.SBCryptoProv$$50GetIsSecret$public())) {
                throw new EElBuiltInCryptoProviderError("Bad key material");
            }
            FSpool = new byte[0];
            if (!(FInputIsHash)) {
                FHashFunction = new TElBuiltInHashFunction(GetUsedHashFunction(), null, null);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    @Override
    public void SignUpdate(byte[] Buffer, int Index, int Size) {
        try {
            int OldLen = 0;
            if (!(FSupportsSigning)) {
                throw new EElBuiltInCryptoProviderError("Unsupported operation");
            }
            if (!(FInputIsHash)) {
                FHashFunction.Update(Buffer, Index, Size);
            }
            else {
                OldLen = (FSpool != null ? FSpool.length : 0);
                FSpool = ( (byte[]) system.fpc_setlength_dynarr_generic(FSpool,  new byte[ OldLen + Size ],  false,  true) );
                SBUtils.Move(Buffer, Index, FSpool, OldLen, Size);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    @Override
    public void SignFinal(byte[][] Buffer, int StartIndex, int[] Size) {
        try {
            byte[] Hash = new byte[0];
            byte[] Sig = new byte[0];
            byte[] KeyFormat = new byte[0];
            int SigSize = 0;
            byte[] KeyBlob = new byte[0];
            int BlobSize = 0;
            byte[] DEF_SALT_SIZE = new byte[0];
            int SaltSize = 0;
            int TrField = 0;
            int MGFAlg = 0;
            int HashAlg = 0;
            if (!(FSupportsSigning)) {
                throw new EElBuiltInCryptoProviderError("Unsupported operation");
            }
            DEF_SALT_SIZE = SBUtils.BufferTypeOfString("");
            try {
                if (!(FFinished)) {
                    if (!(FInputIsHash)) {
                        Hash = FHashFunction.Finish();
                        {
                            Object[] __ptr_FHashFunction_0 = new Object[1];__ptr_FHashFunction_0[0] = FHashFunction;
                            SBUtils.FreeAndNil(__ptr_FHashFunction_0);
                            FHashFunction = ((TElBuiltInHashFunction) __ptr_FHashFunction_0[0]);
                        }
                    }
                    else {
                        Hash = ( (byte[]) system.fpc_setlength_dynarr_generic(Hash,  new byte[ (FSpool != null ? FSpool.length : 0) ],  false,  true) );
                        SBUtils.Move(FSpool, 0, Hash, 0, (Hash != null ? Hash.length : 0));
                    }
                    BlobSize = 0;
                    {
                        byte[][] __ptr_KeyBlob_0 = new byte[1][];
                        system.fpc_initialize_array_dynarr(__ptr_KeyBlob_0,0);
                        __ptr_KeyBlob_0[0] = KeyBlob;
                        int[] __ptr_BlobSize_1 = new int[1];
                        __ptr_BlobSize_1[0] = BlobSize;
                        FKeyMaterial.ExportSecret(__ptr_KeyBlob_0, 0, __ptr_BlobSize_1, null);
                        KeyBlob = __ptr_KeyBlob_0[0];
                        BlobSize = __ptr_BlobSize_1[0];
                    }
                    KeyBlob = ( (byte[]) system.fpc_setlength_dynarr_generic(KeyBlob,  new byte[ BlobSize ],  false,  true) );
                    {
                        byte[][] __ptr_KeyBlob_0 = new byte[1][];
                        system.fpc_initialize_array_dynarr(__ptr_KeyBlob_0,0);
                        __ptr_KeyBlob_0[0] = KeyBlob;
                        int[] __ptr_BlobSize_1 = new int[1];
                        __ptr_BlobSize_1[0] = BlobSize;
                        FKeyMaterial.ExportSecret(__ptr_KeyBlob_0, 0, __ptr_BlobSize_1, null);
                        KeyBlob = __ptr_KeyBlob_0[0];
                        BlobSize = __ptr_BlobSize_1[0];
                    }
                    if ((FCryptoType.fpcOrdinal() != 2)) {
                        KeyFormat = FKeyMaterial.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), TBufferTypeConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
                        if ((!SBUtils.CompareContent(KeyFormat,  TBufferTypeConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1) ))) {
                            throw new EElBuiltInCryptoProviderError("Invalid key material type");
                        }
                        if (((TElBuiltInRSAPublicKeyCrypto$CryptoType$public$getter$481().fpcOrdinal() != 3) && FUseAlgorithmPrefix && AlgorithmPrefixNeeded())) {
                            Hash = AddAlgorithmPrefix(Hash);
                        }
                        SigSize = 0;
                        if ((BlobSize <= 0)) {
                            throw new EElBuiltInCryptoProviderError("Secret key not found");
                        }
                        {
                            byte[][] __ptr_Sig_0 = new byte[1][];
                            system.fpc_initialize_array_dynarr(__ptr_Sig_0,0);
                            __ptr_Sig_0[0] = Sig;
                            int[] __ptr_SigSize_1 = new int[1];
                            __ptr_SigSize_1[0] = SigSize;
                            SBRSA.Sign(Hash, KeyBlob, __ptr_Sig_0, __ptr_SigSize_1);
                            Sig = __ptr_Sig_0[0];
                            SigSize = __ptr_SigSize_1[0];
                        }
                        Sig = ( (byte[]) system.fpc_setlength_dynarr_generic(Sig,  new byte[ SigSize ],  false,  true) );
                        {
                            byte[][] __ptr_Sig_0 = new byte[1][];
                            system.fpc_initialize_array_dynarr(__ptr_Sig_0,0);
                            __ptr_Sig_0[0] = Sig;
                            int[] __ptr_SigSize_1 = new int[1];
                            __ptr_SigSize_1[0] = SigSize;
                            if (!(SBRSA.Sign(Hash, KeyBlob, __ptr_Sig_0, __ptr_SigSize_1))) {
                                Sig = __ptr_Sig_0[0];
                                SigSize = __ptr_SigSize_1[0];
                                throw new EElBuiltInCryptoProviderError("Signing failed");
                            }
                            Sig = __ptr_Sig_0[0];
                            SigSize = __ptr_SigSize_1[0];
                        }
                        WriteToOutput(Sig, 0, SigSize);
                    }
                    else {
                        KeyFormat = FKeyMaterial.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), TBufferTypeConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
                        if ((!SBUtils.CompareContent(KeyFormat,  TBufferTypeConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1) ) && !SBUtils.CompareContent(KeyFormat,  TBufferTypeConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PSS) ))) {
                            throw new EElBuiltInCryptoProviderError("Invalid key material type");
                        }
                        SigSize = 0;
                        if ((BlobSize <= 0)) {
                            throw new EElBuiltInCryptoProviderError("Secret key not found");
                        }
                        if ((FHashAlgorithm == 32767)) {
                            HashAlg = SBConstants.GetHashAlgorithmByOID(FKeyMaterial.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM), SBUtils.EmptyBuffer()));
                        }
                        else {
                            HashAlg = FHashAlgorithm;
                        }
                        if ((FSaltSize != 0)) {
                            SaltSize = FSaltSize;
                        }
                        else {
                            SaltSize = SBCryptoProvUtils.GetIntegerPropFromBuffer(FKeyMaterial.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_SALT_SIZE), DEF_SALT_SIZE), 0);
                        }
                        if ((FTrailerField != 0)) {
                            TrField = FTrailerField;
                        }
                        else {
                            TrField = SBCryptoProvUtils.GetIntegerPropFromBuffer(FKeyMaterial.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_TRAILER_FIELD), null), 0);
                        }
                        if ((FMGFAlgorithm != 0)) {
                            MGFAlg = FMGFAlgorithm;
                        }
                        else {
                            MGFAlg = SBConstants.GetAlgorithmByOID(FKeyMaterial.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), SBUtils.EmptyBuffer()), false);
                        }
                        if (((TrField != 1) || (MGFAlg != 513))) {
                            throw new EElBuiltInCryptoProviderError(SBStrUtils.Format("Unsupported property value (%s)", new Object[]{ SBStrUtils.IntToStr(TrField) + "/" + SBStrUtils.IntToStr(MGFAlg) }));
                        }
                        Sig = SBUtils.EmptyArray();
                        {
                            byte[][] __ptr_Sig_0 = new byte[1][];
                            system.fpc_initialize_array_dynarr(__ptr_Sig_0,0);
                            __ptr_Sig_0[0] = Sig;
                            int[] __ptr_SigSize_1 = new int[1];
                            __ptr_SigSize_1[0] = SigSize;
                            SBRSA.SignPSS(Hash, 0, (Hash != null ? Hash.length : 0), HashAlg, SaltSize, KeyBlob, 0, BlobSize, __ptr_Sig_0, 0, __ptr_SigSize_1);
                            Sig = __ptr_Sig_0[0];
                            SigSize = __ptr_SigSize_1[0];
                        }
                        Sig = ( (byte[]) system.fpc_setlength_dynarr_generic(Sig,  new byte[ SigSize ],  false,  true) );
                        {
                            byte[][] __ptr_Sig_0 = new byte[1][];
                            system.fpc_initialize_array_dynarr(__ptr_Sig_0,0);
                            __ptr_Sig_0[0] = Sig;
                            int[] __ptr_SigSize_1 = new int[1];
                            __ptr_SigSize_1[0] = SigSize;
                            if (!(SBRSA.SignPSS(Hash, 0, (Hash != null ? Hash.length : 0), HashAlg, SaltSize, KeyBlob, 0, BlobSize, __ptr_Sig_0, 0, __ptr_SigSize_1))) {
                                Sig = __ptr_Sig_0[0];
                                SigSize = __ptr_SigSize_1[0];
                                throw new EElBuiltInCryptoProviderError("Signing failed");
                            }
                            Sig = __ptr_Sig_0[0];
                            SigSize = __ptr_SigSize_1[0];
                        }
                        WriteToOutput(Sig, 0, SigSize);
                    }
                    FFinished = true;
                }
                if (!(FOutputIsStream)) {
                    if (((Buffer[0] != null ? Buffer[0].length : 0) != 0)) {
                        if (((FOutput != null ? FOutput.length : 0) > Size[0])) {
                            throw new EElBuiltInCryptoProviderError("Buffer too small");
                        }
                        Size[0] = (FOutput != null ? FOutput.length : 0);
                        SBUtils.Move(FOutput, 0, Buffer[0], StartIndex, Size[0]);
                    }
                    else {
                        Size[0] = (FOutput != null ? FOutput.length : 0);
                    }
                }
            }
            finally {
                Hash = new byte[0];
                Sig = new byte[0];
                KeyFormat = new byte[0];
                KeyBlob = new byte[0];
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    @Override
    public void EncryptInit() {
        try {
            if (!(FSupportsEncryption)) {
                throw new EElBuiltInCryptoProviderError("Unsupported operation");
            }
            FSpool = new byte[0];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    @Override
    public void EncryptUpdate(byte[] Buffer, int Index, int Size) {
        try {
            if (!(FSupportsEncryption)) {
                throw new EElBuiltInCryptoProviderError("Unsupported operation");
            }
            int OldLen = (FSpool != null ? FSpool.length : 0);
            FSpool = ( (byte[]) system.fpc_setlength_dynarr_generic(FSpool,  new byte[ OldLen + Size ],  false,  true) );
            SBUtils.Move(Buffer, Index, FSpool, OldLen, Size);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    @Override
    public void EncryptFinal() {
        try {
            byte[] OutBuf = new byte[0];
            int OutSize = 0;
            byte[] LabelPtr = new byte[0];
            byte[] KeyFormat = new byte[0];
            byte[] StrLabel = new byte[0];
            byte[] RSAM = new byte[0];
            byte[] RSAE = new byte[0];
            int HashAlg = 0;
            if (!(FSupportsEncryption)) {
                throw new EElBuiltInCryptoProviderError("Unsupported operation");
            }
            try {
                StrLabel = new byte[0];
                if ((FCryptoType.fpcOrdinal() != 1)) {
                    KeyFormat = FKeyMaterial.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), TBufferTypeConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
                    if (!(SBUtils.CompareContent(KeyFormat,  TBufferTypeConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1) ))) {
                        throw new EElBuiltInCryptoProviderError("Invalid key material type");
                    }
                    RSAM = FKeyMaterial.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M), SBUtils.EmptyBuffer());
                    RSAE = FKeyMaterial.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E), SBUtils.EmptyBuffer());
                    OutSize = 0;
                    {
                        byte[][] __ptr_OutBuf_0 = new byte[1][];
                        system.fpc_initialize_array_dynarr(__ptr_OutBuf_0,0);
                        __ptr_OutBuf_0[0] = OutBuf;
                        int[] __ptr_OutSize_1 = new int[1];
                        __ptr_OutSize_1[0] = OutSize;
                        SBRSA.Encrypt(FSpool, RSAM, RSAE, __ptr_OutBuf_0, __ptr_OutSize_1);
                        OutBuf = __ptr_OutBuf_0[0];
                        OutSize = __ptr_OutSize_1[0];
                    }
                    OutBuf = ( (byte[]) system.fpc_setlength_dynarr_generic(OutBuf,  new byte[ OutSize ],  false,  true) );
                    {
                        byte[][] __ptr_OutBuf_0 = new byte[1][];
                        system.fpc_initialize_array_dynarr(__ptr_OutBuf_0,0);
                        __ptr_OutBuf_0[0] = OutBuf;
                        int[] __ptr_OutSize_1 = new int[1];
                        __ptr_OutSize_1[0] = OutSize;
                        if (!(SBRSA.Encrypt(FSpool, RSAM, RSAE, __ptr_OutBuf_0, __ptr_OutSize_1))) {
                            OutBuf = __ptr_OutBuf_0[0];
                            OutSize = __ptr_OutSize_1[0];
                            throw new EElBuiltInCryptoProviderError("Encryption failed");
                        }
                        OutBuf = __ptr_OutBuf_0[0];
                        OutSize = __ptr_OutSize_1[0];
                    }
                    WriteToOutput(OutBuf, 0, OutSize);
                }
                else {
                    KeyFormat = FKeyMaterial.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), TBufferTypeConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
                    if ((!SBUtils.CompareContent(KeyFormat,  TBufferTypeConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1) ) && !SBUtils.CompareContent(KeyFormat,  TBufferTypeConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_OAEP) ))) {
                        throw new EElBuiltInCryptoProviderError("Invalid key material type");
                    }
                    OutSize = 0;
                    StrLabel = FKeyMaterial.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_STRLABEL), SBUtils.EmptyBuffer());
                    LabelPtr = StrLabel;
                    HashAlg = SBConstants.GetHashAlgorithmByOID(FKeyMaterial.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM), SBUtils.EmptyBuffer()));
                    RSAM = FKeyMaterial.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M), SBUtils.EmptyBuffer());
                    RSAE = FKeyMaterial.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E), SBUtils.EmptyBuffer());
                    {
                        int[] __ptr_OutSize_1 = new int[1];
                        __ptr_OutSize_1[0] = OutSize;
                        SBRSA.EncryptOAEP(FSpool, 0, (FSpool != null ? FSpool.length : 0), RSAM, 0, (RSAM != null ? RSAM.length : 0), RSAE, 0, (RSAE != null ? RSAE.length : 0), LabelPtr, 0, (LabelPtr != null ? LabelPtr.length : 0), HashAlg, OutBuf, 0, __ptr_OutSize_1);
                        OutSize = __ptr_OutSize_1[0];
                    }
                    OutBuf = ( (byte[]) system.fpc_setlength_dynarr_generic(OutBuf,  new byte[ OutSize ],  false,  true) );
                    {
                        int[] __ptr_OutSize_1 = new int[1];
                        __ptr_OutSize_1[0] = OutSize;
                        if (!(SBRSA.EncryptOAEP(FSpool, 0, (FSpool != null ? FSpool.length : 0), RSAM, 0, (RSAM != null ? RSAM.length : 0), RSAE, 0, (RSAE != null ? RSAE.length : 0), LabelPtr, 0, (LabelPtr != null ? LabelPtr.length : 0), HashAlg, OutBuf, 0, __ptr_OutSize_1))) {
                            OutSize = __ptr_OutSize_1[0];
                            throw new EElBuiltInCryptoProviderError("Encryption failed");
                        }
                        OutSize = __ptr_OutSize_1[0];
                    }
                    WriteToOutput(OutBuf, 0, OutSize);
                }
            }
            finally {
                OutBuf = new byte[0];
                LabelPtr = new byte[0];
                KeyFormat = new byte[0];
                StrLabel = new byte[0];
                RSAM = new byte[0];
                RSAE = new byte[0];
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    @Override
    public void DecryptInit() {
        try {
            if (!(FSupportsEncryption)) {
                throw new EElBuiltInCryptoProviderError("Unsupported operation");
            }
            if (!(FKeyMaterial.SBCryptoProv$$50GetIsSecret$public())) {
                throw new EElBuiltInCryptoProviderError("Bad key material");
            }
            FSpool = new byte[0];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    @Override
    public void DecryptUpdate(byte[] Buffer, int Index, int Size) {
        try {
            if (!(FSupportsEncryption)) {
                throw new EElBuiltInCryptoProviderError("Unsupported operation");
            }
            int OldLen = (FSpool != null ? FSpool.length : 0);
            FSpool = ( (byte[]) system.fpc_setlength_dynarr_generic(FSpool,  new byte[ OldLen + Size ],  false,  true) );
            SBUtils.Move(Buffer, Index, FSpool, OldLen, Size);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    @Override
    public void DecryptFinal() {
        try {
            byte[] OutBuf = new byte[0];
            int OutSize = 0;
            byte[] Buf = new byte[0];
            int RealSize = 0;
            byte[] LabelPtr = new byte[0];
            byte[] KeyFormat = new byte[0];
            byte[] StrLabel = new byte[0];
            byte[] KeyBlob = new byte[0];
            int BlobSize = 0;
            int HashAlg = 0;
            if (!(FSupportsEncryption)) {
                throw new EElBuiltInCryptoProviderError("Unsupported operation");
            }
            try {
                Buf = ( (byte[]) system.fpc_setlength_dynarr_generic(Buf,  new byte[ (FSpool != null ? FSpool.length : 0) ],  false,  true) );
                SBUtils.Move(FSpool, 0, Buf, 0, (FSpool != null ? FSpool.length : 0));
                RealSize = (FSpool != null ? FSpool.length : 0);
                BlobSize = 0;
                {
                    byte[][] __ptr_KeyBlob_0 = new byte[1][];
                    system.fpc_initialize_array_dynarr(__ptr_KeyBlob_0,0);
                    __ptr_KeyBlob_0[0] = KeyBlob;
                    int[] __ptr_BlobSize_1 = new int[1];
                    __ptr_BlobSize_1[0] = BlobSize;
                    FKeyMaterial.ExportSecret(__ptr_KeyBlob_0, 0, __ptr_BlobSize_1, null);
                    KeyBlob = __ptr_KeyBlob_0[0];
                    BlobSize = __ptr_BlobSize_1[0];
                }
                KeyBlob = ( (byte[]) system.fpc_setlength_dynarr_generic(KeyBlob,  new byte[ BlobSize ],  false,  true) );
                {
                    byte[][] __ptr_KeyBlob_0 = new byte[1][];
                    system.fpc_initialize_array_dynarr(__ptr_KeyBlob_0,0);
                    __ptr_KeyBlob_0[0] = KeyBlob;
                    int[] __ptr_BlobSize_1 = new int[1];
                    __ptr_BlobSize_1[0] = BlobSize;
                    FKeyMaterial.ExportSecret(__ptr_KeyBlob_0, 0, __ptr_BlobSize_1, null);
                    KeyBlob = __ptr_KeyBlob_0[0];
                    BlobSize = __ptr_BlobSize_1[0];
                }
                if ((FCryptoType.fpcOrdinal() != 1)) {
                    KeyFormat = FKeyMaterial.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), TBufferTypeConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
                    if ((!SBUtils.CompareContent(KeyFormat,  TBufferTypeConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1) ))) {
                        throw new EElBuiltInCryptoProviderError("Invalid key material type");
                    }
                    OutSize = 0;
                    if ((BlobSize <= 0)) {
                        throw new EElBuiltInCryptoProviderError("Secret key not found");
                    }
                    {
                        byte[][] __ptr_OutBuf_0 = new byte[1][];
                        system.fpc_initialize_array_dynarr(__ptr_OutBuf_0,0);
                        __ptr_OutBuf_0[0] = OutBuf;
                        int[] __ptr_OutSize_1 = new int[1];
                        __ptr_OutSize_1[0] = OutSize;
                        SBRSA.Decrypt(Buf, KeyBlob, __ptr_OutBuf_0, __ptr_OutSize_1);
                        OutBuf = __ptr_OutBuf_0[0];
                        OutSize = __ptr_OutSize_1[0];
                    }
                    OutBuf = ( (byte[]) system.fpc_setlength_dynarr_generic(OutBuf,  new byte[ OutSize ],  false,  true) );
                    {
                        byte[][] __ptr_OutBuf_0 = new byte[1][];
                        system.fpc_initialize_array_dynarr(__ptr_OutBuf_0,0);
                        __ptr_OutBuf_0[0] = OutBuf;
                        int[] __ptr_OutSize_1 = new int[1];
                        __ptr_OutSize_1[0] = OutSize;
                        if (!(SBRSA.Decrypt(Buf, KeyBlob, __ptr_OutBuf_0, __ptr_OutSize_1))) {
                            OutBuf = __ptr_OutBuf_0[0];
                            OutSize = __ptr_OutSize_1[0];
                            throw new EElBuiltInCryptoProviderError("Decryption failed");
                        }
                        OutBuf = __ptr_OutBuf_0[0];
                        OutSize = __ptr_OutSize_1[0];
                    }
                    WriteToOutput(OutBuf, 0, OutSize);
                }
                else {
                    KeyFormat = FKeyMaterial.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), TBufferTypeConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
                    if ((!SBUtils.CompareContent(KeyFormat,  TBufferTypeConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1) ) && !SBUtils.CompareContent(KeyFormat,  TBufferTypeConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_OAEP) ))) {
                        throw new EElBuiltInCryptoProviderError("Invalid key material type");
                    }
                    OutSize = 0;
                    StrLabel = FKeyMaterial.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_STRLABEL), null);
                    LabelPtr = StrLabel;
                    if ((BlobSize <= 0)) {
                        throw new EElBuiltInCryptoProviderError("Secret key not found");
                    }
                    HashAlg = SBConstants.GetHashAlgorithmByOID(FKeyMaterial.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM), SBUtils.EmptyBuffer()));
                    {
                        byte[][] __ptr_OutBuf_0 = new byte[1][];
                        system.fpc_initialize_array_dynarr(__ptr_OutBuf_0,0);
                        __ptr_OutBuf_0[0] = OutBuf;
                        int[] __ptr_OutSize_1 = new int[1];
                        __ptr_OutSize_1[0] = OutSize;
                        SBRSA.DecryptOAEP(Buf, 0, RealSize, KeyBlob, 0, BlobSize, LabelPtr, 0, (LabelPtr != null ? LabelPtr.length : 0), HashAlg, __ptr_OutBuf_0, 0, __ptr_OutSize_1);
                        OutBuf = __ptr_OutBuf_0[0];
                        OutSize = __ptr_OutSize_1[0];
                    }
                    OutBuf = ( (byte[]) system.fpc_setlength_dynarr_generic(OutBuf,  new byte[ OutSize ],  false,  true) );
                    {
                        byte[][] __ptr_OutBuf_0 = new byte[1][];
                        system.fpc_initialize_array_dynarr(__ptr_OutBuf_0,0);
                        __ptr_OutBuf_0[0] = OutBuf;
                        int[] __ptr_OutSize_1 = new int[1];
                        __ptr_OutSize_1[0] = OutSize;
                        if (!(SBRSA.DecryptOAEP(Buf, 0, RealSize, KeyBlob, 0, BlobSize, LabelPtr, 0, (LabelPtr != null ? LabelPtr.length : 0), HashAlg, __ptr_OutBuf_0, 0, __ptr_OutSize_1))) {
                            OutBuf = __ptr_OutBuf_0[0];
                            OutSize = __ptr_OutSize_1[0];
                            throw new EElBuiltInCryptoProviderError("Decryption failed");
                        }
                        OutBuf = __ptr_OutBuf_0[0];
                        OutSize = __ptr_OutSize_1[0];
                    }
                    WriteToOutput(OutBuf, 0, OutSize);
                }
            }
            finally {
                OutBuf = new byte[0];
                Buf = new byte[0];
                LabelPtr = new byte[0];
                KeyFormat = new byte[0];
                StrLabel = new byte[0];
                KeyBlob = new byte[0];
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    @Override
    public void VerifyInit(boolean Detached, byte[] Signature, int Index, int SigSize) {
        try {
            byte[] Hash = new byte[0];
            byte[] HashAlg = new byte[0];
            byte[] HashPar = new byte[0];
            byte[] TmpSigBuf = new byte[0];
            byte[] Buf = new byte[0];
            int HashSize = 0;
            int RealSigSize = 0;
            byte[] KeyFormat = new byte[0];
            byte[] RSAM = new byte[0];
            byte[] RSAE = new byte[0];
            if (!(FSupportsSigning)) {
                throw new EElBuiltInCryptoProviderError("Unsupported operation");
            }
            if (!(FKeyMaterial.SBCryptoProv$$47GetIsPublic$public())) {
                throw new EElBuiltInCryptoProviderError("Bad key material");
            }
            try {
                TmpSigBuf = ( (byte[]) system.fpc_setlength_dynarr_generic(TmpSigBuf,  new byte[ SigSize ],  false,  true) );
                SBUtils.Move(Signature, Index, TmpSigBuf, 0, SigSize);
                Hash = SBUtils.EmptyArray();
                HashAlg = SBUtils.EmptyArray();
                HashPar = SBUtils.EmptyArray();
                FSpool = new byte[0];
                KeyFormat = FKeyMaterial.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), TBufferTypeConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
                int CryptoTypeOrdinal = TElBuiltInRSAPublicKeyCrypto$CryptoType$public$getter$481().fpcOrdinal();
                if (((CryptoTypeOrdinal == 0) || (CryptoTypeOrdinal == 3))) {
                    if ((!SBUtils.CompareContent(KeyFormat,  TBufferTypeConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1) ))) {
                        throw new EElBuiltInCryptoProviderError("Invalid key material type");
                    }
                    Buf = ( (byte[]) system.fpc_setlength_dynarr_generic(Buf,  new byte[ SigSize ],  false,  true) );
                    SBUtils.Move(TmpSigBuf, 0, Buf, 0, SigSize);
                    RealSigSize = SigSize;
                    HashSize = 0;
                    RSAM = FKeyMaterial.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M), SBUtils.EmptyBuffer());
                    RSAE = FKeyMaterial.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E), SBUtils.EmptyBuffer());
                    {
                        byte[][] __ptr_Hash_0 = new byte[1][];
                        system.fpc_initialize_array_dynarr(__ptr_Hash_0,0);
                        __ptr_Hash_0[0] = Hash;
                        int[] __ptr_HashSize_1 = new int[1];
                        __ptr_HashSize_1[0] = HashSize;
                        SBRSA.Decrypt(Buf, RSAM, RSAE, __ptr_Hash_0, __ptr_HashSize_1);
                        Hash = __ptr_Hash_0[0];
                        HashSize = __ptr_HashSize_1[0];
                    }
                    Hash = ( (byte[]) system.fpc_setlength_dynarr_generic(Hash,  new byte[ HashSize ],  false,  true) );
                    {
                        byte[][] __ptr_Hash_0 = new byte[1][];
                        system.fpc_initialize_array_dynarr(__ptr_Hash_0,0);
                        __ptr_Hash_0[0] = Hash;
                        int[] __ptr_HashSize_1 = new int[1];
                        __ptr_HashSize_1[0] = HashSize;
                        if (!(SBRSA.Decrypt(Buf, RSAM, RSAE, __ptr_Hash_0, __ptr_HashSize_1))) {
                            Hash = __ptr_Hash_0[0];
                            HashSize = __ptr_HashSize_1[0];
                            FSignature = new byte[0];
                            throw new EElCryptoProviderInvalidSignatureError("Invalid signature");
                        }
                        Hash = __ptr_Hash_0[0];
                        HashSize = __ptr_HashSize_1[0];
                    }
                    Hash = ( (byte[]) system.fpc_setlength_dynarr_generic(Hash,  new byte[ HashSize ],  false,  true) );
                    if ((TElBuiltInRSAPublicKeyCrypto$CryptoType$public$getter$481().fpcOrdinal() != 3)) {
                        if ((!(TElBuiltInRSAPublicKeyCrypto$UseAlgorithmPrefix$public$getter$485()))) {
                            HashAlg = GetUsedHashFunctionOID();
                        }
                        else {
                            {
                                byte[][] __ptr_HashAlg_0 = new byte[1][];
                                system.fpc_initialize_array_dynarr(__ptr_HashAlg_0,0);
                                __ptr_HashAlg_0[0] = HashAlg;
                                byte[][] __ptr_HashPar_1 = new byte[1][];
                                system.fpc_initialize_array_dynarr(__ptr_HashPar_1,0);
                                __ptr_HashPar_1[0] = HashPar;
                                Hash = RemoveAlgorithmPrefix(Hash, __ptr_HashAlg_0, __ptr_HashPar_1);
                                HashAlg = __ptr_HashAlg_0[0];
                                HashPar = __ptr_HashPar_1[0];
                            }
                            HashSize = SBConstants.GetHashAlgorithmByOID(HashAlg);
                            if ((HashSize == 32767)) {
                                HashSize = SBConstants.GetSigAlgorithmByOID(HashAlg);
                                if ((HashSize != 32767)) {
                                    HashSize = SBConstants.GetHashAlgorithmBySigAlgorithm(HashSize);
                                }
                            }
                            if ((FHashAlgorithm != 32767)) {
                                if ((FHashAlgorithm != HashSize)) {
                                    throw new EElBuiltInCryptoProviderError(SBStrUtils.Format("Hash algorithm mismatch (%d)", new Object[]{ new Integer(HashSize) }));
                                }
                            }
                            else {
                                FHashAlgorithm = HashSize;
                            }
                        }
                    }
                    FSignature = ( (byte[]) system.fpc_setlength_dynarr_generic(FSignature,  new byte[ (Hash != null ? Hash.length : 0) ],  false,  true) );
                    SBUtils.Move(Hash, 0, FSignature, 0, (Hash != null ? Hash.length : 0));
                }
                else if ((TElBuiltInRSAPublicKeyCrypto$CryptoType$public$getter$481().fpcOrdinal() == 2)) {
                    if ((!SBUtils.CompareContent(KeyFormat,  TBufferTypeConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1) ) && !SBUtils.CompareContent(KeyFormat,  TBufferTypeConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PSS) ))) {
                        throw new EElBuiltInCryptoProviderError("Invalid key material type");
                    }
                    FSignature = ( (byte[]) system.fpc_setlength_dynarr_generic(FSignature,  new byte[ SigSize ],  false,  true) );
                    SBUtils.Move(TmpSigBuf, 0, FSignature, 0, SigSize);
                    HashAlg = GetUsedHashFunctionOID();
                }
                else {
                    throw new EElBuiltInCryptoProviderError("Encryption type");
                }
                if (!(FInputIsHash)) {
                    FHashFunction = new TElBuiltInHashFunction(HashAlg, null, null);
                }
            }
            finally {
                Hash = new byte[0];
                HashAlg = new byte[0];
                HashPar = new byte[0];
                TmpSigBuf = new byte[0];
                Buf = new byte[0];
                KeyFormat = new byte[0];
                RSAM = new byte[0];
                RSAE = new byte[0];
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    @Override
    public void VerifyUpdate(byte[] Buffer, int Index, int Size) {
        int OldLen = 0;
        if (!(FInputIsHash)) {
            FHashFunction.Update(Buffer, Index, Size);
        }
        else {
            OldLen = (FSpool != null ? FSpool.length : 0);
            FSpool = ( (byte[]) system.fpc_setlength_dynarr_generic(FSpool,  new byte[ OldLen + Size ],  false,  true) );
            SBUtils.Move(Buffer, Index, FSpool, OldLen, Size);
        }
    }
    
    @Override
    public int VerifyFinal() {
        try {
            int result = 0;
            byte[] Hash = new byte[0];
            byte[] KeyFormat = new byte[0];
            int SaltSize = 0;
            int TrField = 0;
            int MGFAlg = 0;
            int HashAlg = 0;
            byte[] RSAM = new byte[0];
            byte[] RSAE = new byte[0];
            byte[] Prop = new byte[0];
            byte[] DEF_SALT_SIZE = new byte[0];
            if (!(FSupportsSigning)) {
                throw new EElBuiltInCryptoProviderError("Unsupported operation");
            }
            DEF_SALT_SIZE = SBUtils.BufferTypeOfString("");
            try {
                if (!(FInputIsHash)) {
                    Hash = FHashFunction.Finish();
                    {
                        Object[] __ptr_FHashFunction_0 = new Object[1];__ptr_FHashFunction_0[0] = FHashFunction;
                        SBUtils.FreeAndNil(__ptr_FHashFunction_0);
                        FHashFunction = ((TElBuiltInHashFunction) __ptr_FHashFunction_0[0]);
                    }
                }
                else {
                    Hash = ( (byte[]) system.fpc_setlength_dynarr_generic(Hash,  new byte[ (FSpool != null ? FSpool.length : 0) ],  false,  true) );
                    SBUtils.Move(FSpool, 0, Hash, 0, (FSpool != null ? FSpool.length : 0));
                }
                KeyFormat = FKeyMaterial.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), TBufferTypeConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
                int CryptoTypeOrdinal = TElBuiltInRSAPublicKeyCrypto$CryptoType$public$getter$481().fpcOrdinal();
                if (((CryptoTypeOrdinal == 0) || (CryptoTypeOrdinal == 3))) {
                    if ((!SBUtils.CompareContent(KeyFormat,  TBufferTypeConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1) ))) {
                        throw new EElBuiltInCryptoProviderError("Invalid key material type");
                    }
                    // The hash recovered in VerifyInit must match the computed one
                    if ((((FSignature != null ? FSignature.length : 0) > 0) && ((Hash != null ? Hash.length : 0) == (FSignature != null ? FSignature.length : 0)) && SBUtils.CompareMem(Hash, 0, FSignature, 0, (Hash != null ? Hash.length : 0)))) {
                        result = 0;
                    }
                    else {
                        result = 1;
                    }
                }
                else if ((TElBuiltInRSAPublicKeyCrypto$CryptoType$public$getter$481().fpcOrdinal() == 2)) {
                    if ((!SBUtils.CompareContent(KeyFormat,  TBufferTypeConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1) ) && !SBUtils.CompareContent(KeyFormat,  TBufferTypeConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PSS) ))) {
                        throw new EElBuiltInCryptoProviderError("Invalid key material type");
                    }
                    if ((TElBuiltInRSAPublicKeyCrypto$HashAlgorithm$public$getter$493() != 32767)) {
                        HashAlg = TElBuiltInRSAPublicKeyCrypto$HashAlgorithm$public$getter$493();
                    }
                    else {
                        HashAlg = SBConstants.GetHashAlgorithmByOID(FKeyMaterial.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM), SBUtils.EmptyBuffer()));
                    }
                    if ((FSaltSize != 0)) {
                        SaltSize = FSaltSize;
                    }
                    else {
                        SaltSize = SBCryptoProvUtils.GetIntegerPropFromBuffer(FKeyMaterial.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_SALT_SIZE), DEF_SALT_SIZE), 0);
                    }
                    if ((FMGFAlgorithm != 0)) {
                        MGFAlg = FMGFAlgorithm;
                    }
                    else {
                        Prop = FKeyMaterial.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), SBUtils.EmptyBuffer());
                        if (((Prop != null ? Prop.length : 0) > 0)) {
                            MGFAlg = SBConstants.GetAlgorithmByOID(Prop, false);
                        }
                        else {
                            MGFAlg = 513;
                        }
                    }
                    if ((FTrailerField != 0)) {
                        TrField = FTrailerField;
                    }
                    else {
                        Prop = FKeyMaterial.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_TRAILER_FIELD), null);
                        if (((Prop != null ? Prop.length : 0) > 0)) {
                            TrField = SBCryptoProvUtils.GetIntegerPropFromBuffer(Prop, 0);
                        }
                        else {
                            TrField = 1;
                        }
                    }
                    if (((TrField != 1) || (MGFAlg != 513))) {
                        throw new EElBuiltInCryptoProviderError(SBStrUtils.Format("Unsupported property value (%s)", new Object[]{ SBStrUtils.IntToStr(TrField) + "/" + SBStrUtils.IntToStr(MGFAlg) }));
                    }
                    RSAM = FKeyMaterial.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M), SBUtils.EmptyBuffer());
                    RSAE = FKeyMaterial.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E), SBUtils.EmptyBuffer());
                    if (!(SBRSA.VerifyPSS(Hash, 0, (Hash != null ? Hash.length : 0), HashAlg, SaltSize, RSAM, 0, (RSAM != null ? RSAM.length : 0), RSAE, 0, (RSAE != null ? RSAE.length : 0), FSignature, 0, (FSignature != null ? FSignature.length : 0)))) {
                        result = 1;
                    }
                    else {
                        result = 0;
                    }
                }
                else {
                    throw new EElBuiltInCryptoProviderError(SBStrUtils.Format("Unsupported algorithm (%s)", new Object[]{ "" }));
                }
            }
            finally {
                Hash = new byte[0];
                KeyFormat = new byte[0];
                RSAM = new byte[0];
                RSAE = new byte[0];
                Prop = new byte[0];
            }
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    @Override
    public long EstimateOutputSize(byte[] InBuffer, long InIndex, long InSize, TSBBuiltInPublicKeyOperation Operation) {
        try {
            long result = 0;
            int RealSize = 0;
            byte[] RSAM = new byte[0];
            int OperationOrdinal = Operation.fpcOrdinal();
            if (((OperationOrdinal == 2) || (OperationOrdinal == 4))) {
                int CryptoTypeOrdinal = TElBuiltInRSAPublicKeyCrypto$CryptoType$public$getter$481().fpcOrdinal();
                if (((CryptoTypeOrdinal == 0) || (CryptoTypeOrdinal == 2))) {
                    throw new EElBuiltInCryptoProviderError("Only detached signing supported");
                }
            }
            RealSize = (int) (InSize);
            RSAM = FKeyMaterial.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M), SBUtils.EmptyBuffer());
            if ((Operation.fpcOrdinal() < 2)) {
                if ((((RSAM != null ? RSAM.length : 0) < RealSize))) {
                    throw new EElBuiltInCryptoProviderError("Input too long");
                }
            }
            else {
                if ((Operation.fpcOrdinal() == 2) && TElBuiltInPublicKeyCrypto$InputIsHash$public$getter$361()) {
                    if ((((RSAM != null ? RSAM.length : 0) - 11) < RealSize)) {
                        throw new EElBuiltInCryptoProviderError("Input too long");
                    }
                }
            }
            result = (RSAM != null ? RSAM.length : 0);
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    public final TSBBuiltInRSAPublicKeyCryptoType TElBuiltInRSAPublicKeyCrypto$CryptoType$public$getter$481() {
        return FCryptoType;
    }
    
    public final void SBCryptoProvBuiltInPKI$$482SetCryptoType$public(TSBBuiltInRSAPublicKeyCryptoType Value) {
        SetCryptoType(Value);
    }
    
    public final boolean TElBuiltInRSAPublicKeyCrypto$UseAlgorithmPrefix$public$getter$485() {
        return FUseAlgorithmPrefix;
    }
    
    public final void TElBuiltInRSAPublicKeyCrypto$UseAlgorithmPrefix$public$setter$486(boolean value) {
        FUseAlgorithmPrefix = value;
    }
    
    public final byte[] TElBuiltInRSAPublicKeyCrypto$HashFuncOID$public$getter$489() {
        byte[] result = new byte[0];
        result = FHashFuncOID;
        return result;
    }
    
    public final void TElBuiltInRSAPublicKeyCrypto$HashFuncOID$public$setter$490(byte[] value) {
        FHashFuncOID = value;
    }
    
    public final int TElBuiltInRSAPublicKeyCrypto$HashAlgorithm$public$getter$493() {
        return FHashAlgorithm;
    }
    
    public final void TElBuiltInRSAPublicKeyCrypto$HashAlgorithm$public$setter$494(int value) {
        FHashAlgorithm = value;
    }
    
    public final int TElBuiltInRSAPublicKeyCrypto$SaltSize$public$getter$497() {
        return FSaltSize;
    }
    
    public final void TElBuiltInRSAPublicKeyCrypto$SaltSize$public$setter$498(int value) {
        FSaltSize = value;
    }
    
    public final int TElBuiltInRSAPublicKeyCrypto$MGFAlgorithm$public$getter$501() {
        return FMGFAlgorithm;
    }
    
    public final void TElBuiltInRSAPublicKeyCrypto$MGFAlgorithm$public$setter$502(int value) {
        FMGFAlgorithm = value;
    }
    
    public final int TElBuiltInRSAPublicKeyCrypto$TrailerField$public$getter$505() {
        return FTrailerField;
    }
    
    public final void TElBuiltInRSAPublicKeyCrypto$TrailerField$public$setter$506(int value) {
        FTrailerField = value;
    }
    
    protected static boolean IsAlgorithmSupported(Class<? extends TElBuiltInRSAPublicKeyCrypto> c, int Alg) {
        boolean result = TElBuiltInPublicKeyCrypto.IsAlgorithmSupported(c, Alg);
        return result;
    }
    
    protected static boolean IsAlgorithmSupported(Class<? extends TElBuiltInRSAPublicKeyCrypto> c, byte[] OID) {
        boolean result = TElBuiltInPublicKeyCrypto.IsAlgorithmSupported(c, OID);
        return result;
    }
    
    protected static String GetName(Class<? extends TElBuiltInRSAPublicKeyCrypto> c) {
        String result = "";
        result = TElBuiltInPublicKeyCrypto.GetName(c);
        return result;
    }
    
    protected static String GetDescription(Class<? extends TElBuiltInRSAPublicKeyCrypto> c) {
        String result = "";
        result = TElBuiltInPublicKeyCrypto.GetDescription(c);
        return result;
    }
    
    public static TElBuiltInRSAPublicKeyCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInRSAPublicKeyCrypto> c, byte[] OID) {
        TElBuiltInRSAPublicKeyCrypto result = new TElBuiltInRSAPublicKeyCrypto(OID);
        return result;
    }
    
    // Dispatches to the Create__fpcvirtualclassmethod__ of the given class
    public static TElBuiltInRSAPublicKeyCrypto Create(Class<? extends TElBuiltInRSAPublicKeyCrypto> c, byte[] OID) throws ClassNotFoundException {
        CreateByOIDFunc func = new CreateByOIDFunc();
        Class[] argTypes = new Class[2];
        argTypes[0] = Class.class;
        argTypes[1] = byte[].class;
        new CreateByOIDFunc(c, "Create__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(func);
        TElBuiltInRSAPublicKeyCrypto result = func.invoke(OID);
        return result;
    }
    
    public static TElBuiltInRSAPublicKeyCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInRSAPublicKeyCrypto> c, int Alg) {
        TElBuiltInRSAPublicKeyCrypto result = new TElBuiltInRSAPublicKeyCrypto(Alg);
        return result;
    }
    
    public static TElBuiltInRSAPublicKeyCrypto Create(Class<? extends TElBuiltInRSAPublicKeyCrypto> c, int Alg) {
        CreateByAlgorithmFunc func = new CreateByAlgorithmFunc();
        Class[] argTypes = new Class[2];
        argTypes[0] = Class.class;
        argTypes[1] = int.class;
        new CreateByAlgorithmFunc(c, "Create__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(func);
        TElBuiltInRSAPublicKeyCrypto result = func.invoke(Alg);
        return result;
    }
    
    public static TElBuiltInRSAPublicKeyCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInRSAPublicKeyCrypto> c) {
        TElBuiltInRSAPublicKeyCrypto result = new TElBuiltInRSAPublicKeyCrypto();
        return result;
    }
    
    public static TElBuiltInRSAPublicKeyCrypto Create(Class<? extends TElBuiltInRSAPublicKeyCrypto> c) {
        CreateDefaultFunc func = new CreateDefaultFunc();
        Class[] argTypes = new Class[1];
        argTypes[0] = Class.class;
        new CreateDefaultFunc(c, "Create__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(func);
        TElBuiltInRSAPublicKeyCrypto result = func.invoke();
        return result;
    }
    
    static {
        fpc_init_typed_consts_helper();
    }
    
    
    public static void fpc_init_typed_consts_helper() {
    }
    
    // Lets checked exceptions pass through methods that do not declare them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    private static final class CreateByOIDFunc extends FpcBaseProcVarType {
        public CreateByOIDFunc(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }
        
        public CreateByOIDFunc(TMethod meth) {
            super(meth);
        }
        
        public CreateByOIDFunc() {
        }
        
        public final TElBuiltInRSAPublicKeyCrypto invoke(byte[] OID) {
            Object[] args = new Object[1];
            args[0] = OID;
            TElBuiltInRSAPublicKeyCrypto result = (TElBuiltInRSAPublicKeyCrypto) invokeObjectFunc(args);
            return result;
        }
    }
    
    private static final class CreateByAlgorithmFunc extends FpcBaseProcVarType {
        public CreateByAlgorithmFunc(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }
        
        public CreateByAlgorithmFunc(TMethod meth) {
            super(meth);
        }
        
        public CreateByAlgorithmFunc() {
        }
        
        public final TElBuiltInRSAPublicKeyCrypto invoke(int Alg) {
            Object[] args = new Object[1];
            args[0] = Alg;
            TElBuiltInRSAPublicKeyCrypto result = (TElBuiltInRSAPublicKeyCrypto) invokeObjectFunc(args);
            return result;
        }
    }
    
    private static final class CreateDefaultFunc extends FpcBaseProcVarType {
        public CreateDefaultFunc(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }
        
        public CreateDefaultFunc(TMethod meth) {
            super(meth);
        }
        
        public CreateDefaultFunc() {
        }
        
        public final TElBuiltInRSAPublicKeyCrypto invoke() {
            Object[] args = new Object[0];
            TElBuiltInRSAPublicKeyCrypto result = (TElBuiltInRSAPublicKeyCrypto) invokeObjectFunc(args);
            return result;
        }
    }

}
