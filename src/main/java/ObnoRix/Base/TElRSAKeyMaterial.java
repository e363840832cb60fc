package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * RSA key material backed by the provider key in FKey. Key values and PSS and OAEP settings live
 * as properties on FKey, while the key format, store format, passphrase and PEM flag live in this
 * object. The load and save methods handle raw, PEM and PKCS#8 data and the RSAKeyValue XML form.
 */
public class TElRSAKeyMaterial extends TElPublicKeyMaterial {
    protected TSBRSAKeyFormat FKeyFormat;
    protected String FPassphrase;
    protected boolean FPEMEncode;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Restores the format, PEM flag and store format before each load. FPassphrase is not touched,
     * so a passphrase set before loading is still there to decrypt the input. PEMEncode, however,
     * has to be set again after a load.
     */
    protected final void Reset() {
        FPEMEncode = false;
        FKeyFormat = TSBRSAKeyFormat.rsaPKCS1;
        FStoreFormat = TSBKeyStoreFormat.ksfRaw;
    }
    
    /**
     * With a worker thread, progress is routed to its method named ProgressHandler taking (long,
     * long, TObject). The lookup is by name and parameter types, so renaming that method or
     * changing its signature is not caught by the compiler.
     */
    @Override
    protected void InternalGenerate(int Bits) {
        TSBProgressFunc ProgressFunc;
        if (FWorkingThread == null) {
            ProgressFunc = new TSBProgressFunc();
        } else {
            ProgressFunc = new TSBProgressFunc(
                    (TElPublicKeyMaterialWorkingThread)FWorkingThread, "ProgressHandler",
                    new Class[] { long.class, long.class, TObject.class }
            );        
        }
        FKey.Generate(Bits, null, ProgressFunc, null);
    }
     
    public final byte[] GetM()  {
        byte[] result = new byte[0];
        result = FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M), null);
        return result;        
    }
     
    public final byte[] GetE()  {
        byte[] result = new byte[0];
        result = FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E), null);
        return result;        
    }
     
    public final byte[] GetD()  {
        byte[] result = new byte[0];
        result = FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_RSA_D), null);
        return result;        
    }
     
    @Override
    public boolean GetValid()  {
        boolean result = false;
        result = FKey.SBCryptoProv$$59GetIsValid$public();
        return result;        
    }
     
    @Override
    public int GetBits()  {
        int result = 0;
        result = FKey.SBCryptoProv$$62GetBits$public();
        return result;        
    }
     
    /**
     * Like the other property setters here, this silently ignores the value while FBusy is set, so
     * a change made during a running operation is lost.
     */
    public final void SetPassphrase(String Value)  {
        if (!FBusy)  {
            FPassphrase = Value;
        }
    }
     
    public final void SetPEMEncode(boolean Value)  {
        if (!FBusy)  {
            FPEMEncode = Value;
        }
    }
     
    public final void SetStrLabel(String Value)  {
        if (!FBusy)  {
            FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_STRLABEL), SBUtils.BytesOfString(Value));
        }
    }
     
    public final void SetSaltSize(int Value)  {
        if (!FBusy)  {
            FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_SALT_SIZE), SBCryptoProvUtils.GetBufferFromInteger(Value));
        }
    }
     
    public final void SetMGFAlgorithm(int Value)  {
        if (!FBusy)  {
            FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), SBConstants.GetOIDByAlgorithm(Value));
        }
    }
     
    public final void SetTrailerField(int Value)  {
        if (!FBusy)  {
            FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_TRAILER_FIELD), SBCryptoProvUtils.GetBufferFromInteger(Value));
        }
    }
     
    public final void SetHashAlgorithm(int Value)  {
        if (!FBusy)  {
            FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM), SBConstants.GetOIDByHashAlgorithm(Value));
        }
    }
     
    public final void SetRawPublicKey(boolean Value)  {
        if (!FBusy)  {
            FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_RSA_RAWKEY), SBCryptoProvUtils.GetBufferFromBool(Value));
        }
    }
     
    public final String GetStrLabel()  {
        String result = "";
        result = SBUtils.StringOfBytes(FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_STRLABEL), null));
        return result;        
    }
     
    public final int GetSaltSize()  {
        int result = 0;
        result = SBCryptoProvUtils.GetIntegerPropFromBuffer(FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_SALT_SIZE), null), 0);
        return result;        
    }
     
    public final int GetMGFAlgorithm()  {
        int result = 0;
        result = SBConstants.GetAlgorithmByOID(FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null), false);
        return result;        
    }
     
    public final int GetTrailerField()  {
        int result = 0;
        result = SBCryptoProvUtils.GetIntegerPropFromBuffer(FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_TRAILER_FIELD), null), 0);
        return result;        
    }
     
    public final int GetHashAlgorithm()  {
        int result = 0;
        result = SBConstants.GetHashAlgorithmByOID(FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM), null));
        return result;        
    }
     
    public final boolean GetRawPublicKey()  {
        boolean result = false;
        result = SBCryptoProvUtils.GetBoolFromBuffer(FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_RSA_RAWKEY), null), false);
        return result;        
    }
    
    /**
     * The RSA key is created from FProvider right after the base constructor, so that constructor
     * must leave FProvider usable. The no-argument constructor passes a null provider and relies
     * on the same.
     */
    public TElRSAKeyMaterial(TElCustomCryptoProvider Prov) {
        super(Prov);
        Reset();
        // 29697 is the RSA key algorithm id
        FKey = FProvider.CreateKey(29697, 0, null);
        FPassphrase = "";
        FKeyFormat = TSBRSAKeyFormat.rsaPKCS1;
        FStoreFormat = TSBKeyStoreFormat.ksfRaw;
    }
    
    public TElRSAKeyMaterial(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov) {
        super(Manager, Prov);
        Reset();
        FKey = FProvider.CreateKey(29697, 0, null);
        FPassphrase = "";
        FKeyFormat = TSBRSAKeyFormat.rsaPKCS1;
        FStoreFormat = TSBKeyStoreFormat.ksfRaw;
    }
    
    public TElRSAKeyMaterial() {
        super((TElCustomCryptoProvider) null);
        Reset();
        FKey = FProvider.CreateKey(29697, 0, null);
        FPassphrase = "";
        FKeyFormat = TSBRSAKeyFormat.rsaPKCS1;
        FStoreFormat = TSBKeyStoreFormat.ksfRaw;
    }
    
    @Override
    public void Destroy() {
        super.Destroy();
    }
    
    /**
     * Copies the settings and a clone of Source's key. Source must be RSA key material; otherwise
     * this throws before anything changes.
     */
    @Override
    public void Assign(TElKeyMaterial Source)  {
        try {
            TElCustomCryptoKey[] WriteMes;
            if (!(Source instanceof TElRSAKeyMaterial))  {
                throw new EElPublicKeyCryptoError("Invalid key material type");
            }
            FPassphrase = ((TElRSAKeyMaterial) Source).FPassphrase;
            FPEMEncode = ((TElRSAKeyMaterial) Source).FPEMEncode;
            FKeyFormat = ((TElRSAKeyMaterial) Source).FKeyFormat;
            FStoreFormat = ((TElRSAKeyMaterial) Source).FStoreFormat;
            // The current key is released through this object's own provider, which must happen
            // before FProvider is replaced below.
            WriteMes = new TElCustomCryptoKey[]  {FKey};
            FProvider.ReleaseKey(WriteMes);FKey = WriteMes[0];
                
            // The clone is made by the provider that owns the source key. The source's provider
            // and manager are then adopted, so FKey and FProvider stay paired.
            FKey = ((TElRSAKeyMaterial) Source).FKey.TElCustomCryptoKey$CryptoProvider$public$getter$80().CloneKey(((TElRSAKeyMaterial) Source).FKey);
            FProvider = ((TElRSAKeyMaterial) Source).FProvider;
            FProviderManager = ((TElRSAKeyMaterial) Source).FProviderManager;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }
    
    /**
     * Sets the key format from the identifier's class and copies its hash, MGF, and label or salt
     * and trailer into key properties. The format changes even while FBusy is set, but the
     * property setters then do nothing. A plain RSA identifier only sets PKCS#1, and any other
     * class throws.
     */
    @Override
    public void LoadParameters(TElAlgorithmIdentifier AlgorithmIdentifier)  {
        try {
            if (!(AlgorithmIdentifier instanceof TElRSAAlgorithmIdentifier))  {
                if (!(AlgorithmIdentifier instanceof TElRSAPSSAlgorithmIdentifier))  {
                    if (!(AlgorithmIdentifier instanceof TElRSAOAEPAlgorithmIdentifier))  {
                        throw new EElPublicKeyCryptoError("Invalid key parameters");
                    } else  {
                        TElRSAKeyMaterial$KeyFormat$public$setter$514(TSBRSAKeyFormat.rsaOAEP);
                        SetHashAlgorithm(((TElRSAOAEPAlgorithmIdentifier) AlgorithmIdentifier).TElRSAOAEPAlgorithmIdentifier$HashAlgorithm$public$getter$122());
                        SetMGFAlgorithm(((TElRSAOAEPAlgorithmIdentifier) AlgorithmIdentifier).TElRSAOAEPAlgorithmIdentifier$MGF$public$getter$126());
                        SetStrLabel(((TElRSAOAEPAlgorithmIdentifier) AlgorithmIdentifier).TElRSAOAEPAlgorithmIdentifier$StrLabel$public$getter$134());
                    }
                } else  {
                    TElRSAKeyMaterial$KeyFormat$public$setter$514(TSBRSAKeyFormat.rsaPSS);
                    SetHashAlgorithm(((TElRSAPSSAlgorithmIdentifier) AlgorithmIdentifier).TElRSAPSSAlgorithmIdentifier$HashAlgorithm$public$getter$81());
                    SetMGFAlgorithm(((TElRSAPSSAlgorithmIdentifier) AlgorithmIdentifier).TElRSAPSSAlgorithmIdentifier$MGF$public$getter$93());
                    SetSaltSize(((TElRSAPSSAlgorithmIdentifier) AlgorithmIdentifier).TElRSAPSSAlgorithmIdentifier$SaltSize$public$getter$85());
                    SetTrailerField(((TElRSAPSSAlgorithmIdentifier) AlgorithmIdentifier).TElRSAPSSAlgorithmIdentifier$TrailerField$public$getter$89());
                }
            } else  {
                TElRSAKeyMaterial$KeyFormat$public$setter$514(TSBRSAKeyFormat.rsaPKCS1);
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }
    
    /**
     * The reverse of LoadParameters. The MGF hash written out is always the key's main hash,
     * because only one hash property is kept. A plain RSA identifier is left unchanged, and other
     * classes throw.
     */
    @Override
    public void SaveParameters(TElAlgorithmIdentifier AlgorithmIdentifier)  {
        try {
            if (!(AlgorithmIdentifier instanceof TElRSAAlgorithmIdentifier))  {
                if (!(AlgorithmIdentifier instanceof TElRSAPSSAlgorithmIdentifier))  {
                    if (!(AlgorithmIdentifier instanceof TElRSAOAEPAlgorithmIdentifier))  {
                        throw new EElPublicKeyCryptoError("Invalid key parameters");
                    } else  {
                        ((TElRSAOAEPAlgorithmIdentifier) AlgorithmIdentifier).TElRSAOAEPAlgorithmIdentifier$HashAlgorithm$public$setter$123(GetHashAlgorithm());
                        ((TElRSAOAEPAlgorithmIdentifier) AlgorithmIdentifier).TElRSAOAEPAlgorithmIdentifier$MGF$public$setter$127(GetMGFAlgorithm());
                        ((TElRSAOAEPAlgorithmIdentifier) AlgorithmIdentifier).TElRSAOAEPAlgorithmIdentifier$MGFHashAlgorithm$public$setter$131(GetHashAlgorithm());
                        ((TElRSAOAEPAlgorithmIdentifier) AlgorithmIdentifier).TElRSAOAEPAlgorithmIdentifier$StrLabel$public$setter$135((GetStrLabel()));
                    }
                } else  {
                    ((TElRSAPSSAlgorithmIdentifier) AlgorithmIdentifier).TElRSAPSSAlgorithmIdentifier$HashAlgorithm$public$setter$82(GetHashAlgorithm());
                    ((TElRSAPSSAlgorithmIdentifier) AlgorithmIdentifier).TElRSAPSSAlgorithmIdentifier$MGF$public$setter$94(GetMGFAlgorithm());
                    ((TElRSAPSSAlgorithmIdentifier) AlgorithmIdentifier).TElRSAPSSAlgorithmIdentifier$MGFHashAlgorithm$public$setter$98(GetHashAlgorithm());
                    ((TElRSAPSSAlgorithmIdentifier) AlgorithmIdentifier).TElRSAPSSAlgorithmIdentifier$SaltSize$public$setter$86(GetSaltSize());
                    ((TElRSAPSSAlgorithmIdentifier) AlgorithmIdentifier).TElRSAPSSAlgorithmIdentifier$TrailerField$public$setter$90(GetTrailerField());
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }
    
    /**
     * Accepts a raw public key blob or PEM text, detected from the bytes themselves; PEM is
     * decoded with FPassphrase. Reset returns the key format to PKCS#1 and PEMEncode to false, so
     * earlier settings do not carry over.
     */
    @Override
    public void LoadPublic(byte[] Buffer, int Start, int Size)  {
        try {
            byte[] PlainKey = new byte[0];
            String Header = "";
            int PlainSize = 0;
            byte[] TmpBuf = new byte[0];
            Reset();
            if (!IsPEM(Buffer,Start,Size))  {
                PlainKey = (byte[]) system.fpc_setlength_dynarr_generic(PlainKey, new byte[Size], false, true);
                SBUtils.Move(Buffer, Start, PlainKey, 0, Size);
                PlainSize = Size;
            } else  {
                PlainSize = 0;
                TmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(TmpBuf, new byte[Size], false, true);
                SBUtils.Move(Buffer, Start, TmpBuf, 0, Size);
                // the first call only reports the decoded size
                byte[][] PlainKeyRef = new byte[][] { PlainKey };
                int[] PlainSizeRef = new int[] { PlainSize };
                String[] HeaderRef = new String[] { Header };
                SBPEM.Decode(TmpBuf, PlainKeyRef, FPassphrase, PlainSizeRef, HeaderRef);
                PlainKey = PlainKeyRef[0];
                PlainSize = PlainSizeRef[0];
                Header = HeaderRef[0];
                PlainKey = (byte[]) system.fpc_setlength_dynarr_generic(PlainKey, new byte[PlainSize], false, true);
                PlainKeyRef[0] = PlainKey;
                PlainSizeRef[0] = PlainSize;
                HeaderRef[0] = Header;
                int R = SBPEM.Decode(TmpBuf, PlainKeyRef, FPassphrase, PlainSizeRef, HeaderRef);
                PlainKey = PlainKeyRef[0];
                PlainSize = PlainSizeRef[0];
                Header = HeaderRef[0];
                if (R != 0)  {
                    throw new EElPublicKeyCryptoError("Invalid PEM data");
                }
            }
            FKey.ImportPublic(PlainKey, 0, PlainSize, null);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }
    
    /**
     * Wraps a bare modulus and exponent into a public key blob tagged rsaEncryption and loads it
     * through the buffer overload. The first encode call only measures the blob.
     */
    public final void LoadPublic(byte[] Modulus, int ModulusStartIndex, int ModulusSize, byte[] Exponent, int ExponentStartIndex, int ExponentSize)  {

        byte[] Blob = new byte[0];
        int BlobSize = 0;
        byte[][] BlobRef = new byte[][] { Blob };
        int[] BlobSizeRef = new int[] { BlobSize };
        SBRSA.EncodePublicKey(SBUtils.CloneBuffer(Modulus, ModulusStartIndex, ModulusSize), SBUtils.CloneBuffer(Exponent, ExponentStartIndex, ExponentSize), 
        		TBufferTypeConst.assign(SBConstants.SB_OID_RSAENCRYPTION), BlobRef, BlobSizeRef, false);
        Blob = BlobRef[0];
        BlobSize = BlobSizeRef[0];
        Blob = (byte[]) system.fpc_setlength_dynarr_generic(Blob, new byte[BlobSize], false, true);
        BlobRef[0] = Blob;
        BlobSizeRef[0] = BlobSize;
        SBRSA.EncodePublicKey(SBUtils.CloneBuffer(Modulus, ModulusStartIndex, ModulusSize), 
        		SBUtils.CloneBuffer(Exponent, ExponentStartIndex, ExponentSize), TBufferTypeConst.assign(SBConstants.SB_OID_RSAENCRYPTION),
        		BlobRef, BlobSizeRef, false);
        Blob = BlobRef[0];
        BlobSize = BlobSizeRef[0];
        LoadPublic(Blob, 0, BlobSize);
    }
    
    /**
     * Loads a private key from raw, PEM or PKCS#8 bytes. Reset clears the format and PEM flag but
     * keeps FPassphrase, which decrypts both PEM and PKCS#8 input, so it must be set before the
     * call. The store format ends as ksfPKCS8 only when a PKCS#8 container was recognised;
     * otherwise it stays ksfRaw.
     */
    @Override
    public void LoadSecret(byte[] Buffer, int Start, int Size)  {
        try {
            TSBInteger HashAlg;
            TSBInteger MGFAlg;
            TSBInteger MGFHashAlg;
            TSBInteger SSize;
            TSBInteger Trailer;
            TSBString SLabel;
            byte[] PlainKey = new byte[0];
            byte[] TmpBuf = new byte[0];
            String Header = "";
            TElPKCS8PrivateKey KeyPKCS8;
            int PlainSize = 0;
            int R = 0;
            boolean FakePerform = false;
            HashAlg = new TSBInteger();
            MGFAlg = new TSBInteger();
            MGFHashAlg = new TSBInteger();
            SSize = new TSBInteger();
            Trailer = new TSBInteger();
            SLabel = new TSBString();
            Reset();
            TSBInteger.assign(0).fpcDeepCopy(HashAlg);
            TSBInteger.assign(0).fpcDeepCopy(MGFAlg);
            TSBInteger.assign(0).fpcDeepCopy(MGFHashAlg);
            TSBInteger.assign(0).fpcDeepCopy(SSize);
            TSBInteger.assign(0).fpcDeepCopy(Trailer);
            FKeyFormat = TSBRSAKeyFormat.rsaPKCS1;
            FStoreFormat = TSBKeyStoreFormat.ksfRaw;
            if (!IsPEM(Buffer,Start,Size))  {
                PlainKey = (byte[]) system.fpc_setlength_dynarr_generic(PlainKey, new byte[Size], false, true);
                SBUtils.Move(Buffer, Start, PlainKey, 0, Size);
                PlainSize = Size;
            } else  {
                PlainSize = 0;
                TmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(TmpBuf, new byte[Size], false, true);
                SBUtils.Move(Buffer, Start, TmpBuf, 0, Size);
                // the first call only reports the decoded size
                byte[][] PlainKeyRef = new byte[][] { PlainKey };
                int[] PlainSizeRef = new int[] { PlainSize };
                String[] HeaderRef = new String[] { Header };
                SBPEM.Decode(TmpBuf, PlainKeyRef, FPassphrase, PlainSizeRef, HeaderRef);
                PlainKey = PlainKeyRef[0];
                PlainSize = PlainSizeRef[0];
                Header = HeaderRef[0];
                PlainKey = (byte[]) system.fpc_setlength_dynarr_generic(PlainKey, new byte[PlainSize], false, true);
                PlainKeyRef[0] = PlainKey;
                PlainSizeRef[0] = PlainSize;
                HeaderRef[0] = Header;
                R = SBPEM.Decode(TmpBuf, PlainKeyRef, FPassphrase, PlainSizeRef, HeaderRef);
                PlainKey = PlainKeyRef[0];
                PlainSize = PlainSizeRef[0];
                Header = HeaderRef[0];
                if (R != 0)  {
                    // Decoder code 7426 is reported as a wrong passphrase; any other non-zero code
                    // as bad PEM data.
                    if (R == 7426)  {
                        throw new EElPublicKeyCryptoError("Invalid passphrase");
                    }
                    throw new EElPublicKeyCryptoError("Invalid PEM data");
                }
            }
            KeyPKCS8 = new TElPKCS8PrivateKey();
            try  {
                // The plain bytes are first tried as PKCS#8, with FPassphrase for an encrypted
                // container. A failure other than the passphrase code below is not an error: those
                // bytes are then imported as a raw RSA key.
                R = KeyPKCS8.LoadFromBuffer(PlainKey, 0, PlainSize, FPassphrase);
                if (R == 0)  {
                    R = SBConstants.GetPKAlgorithmByOID(KeyPKCS8.GetKeyAlgorithm());
                    // R is reused for the key algorithm id. Only 0, 11 and 12 are accepted: 11
                    // reads PSS parameters, 12 reads OAEP parameters, and 0 keeps the PKCS#1
                    // format. Anything else throws.
                    if (R == 0 || R == 11 || R == 12)  {
                        byte[] KeyMaterial = KeyPKCS8.GetKeyMaterial();
                        PlainSize = KeyMaterial != null ? KeyMaterial.length : 0;
                        PlainKey = (byte[]) system.fpc_setlength_dynarr_generic(PlainKey, new byte[PlainSize], false, true);
                        SBUtils.Move(KeyPKCS8.GetKeyMaterial(), 0, PlainKey, 0, PlainSize);
                        FKey.ImportSecret(PlainKey, 0, PlainSize, null);
                        // Only the salt size and hash from the parameters are stored on the key.
                        // If the reader stops early, its defaults or partly parsed values are what
                        // gets stored.
                        if (R == 11)  {
                            byte[] AlgParams = KeyPKCS8.GetKeyAlgorithmParams();
                            ReadPSSParams(this.getClass(), AlgParams, 0, AlgParams != null ? AlgParams.length : 0, HashAlg, SSize, MGFAlg, MGFHashAlg, Trailer);
                            SetSaltSize(SSize.Value);
                            SetHashAlgorithm(HashAlg.Value);
                            FKeyFormat = TSBRSAKeyFormat.rsaPSS;
                        } else  {
                            if (R == 12)  {
                                byte[] AlgParams = KeyPKCS8.GetKeyAlgorithmParams();
                                ReadOAEPParams(this.getClass(), AlgParams, 0, AlgParams != null ? AlgParams.length : 0, HashAlg, MGFHashAlg, SLabel);
                                SetStrLabel(TSBString.assign(SLabel));
                                SetHashAlgorithm(HashAlg.Value);
                                FKeyFormat = TSBRSAKeyFormat.rsaOAEP;
                            }
                        }
                    } else  {
                        throw new EElPublicKeyCryptoError("Unsupported algorithm: %s");
                    }
                    FStoreFormat = TSBKeyStoreFormat.ksfPKCS8;
                } else  {
                    // Loader code 8964 is reported as a wrong passphrase and stops the load. Every
                    // other loader failure falls through to the raw import.
                    if (R == 8964)  {
                        throw new EElPublicKeyCryptoError("Invalid passphrase");
                    } else  {
                        FakePerform = true;
                    }
                }
            } finally  {
                // The container is freed even when an exception is thrown above, and always before
                // the raw import below runs.
                Object[] KeyRef = new Object[] { KeyPKCS8 };
                SBUtils.FreeAndNil(KeyRef);
                KeyPKCS8 = (TElPKCS8PrivateKey) KeyRef[0];
            }
            // The raw import sits outside the try, so its exceptions propagate only after the
            // container has been released.
            if (FakePerform)  {
                FKey.ImportSecret(PlainKey, 0, PlainSize, null);
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }
    
    /**
     * Writes the public key to Buffer at Start. Size is in/out: with Size 0 nothing is written and
     * Size returns the bytes needed. A non-zero Size smaller than needed throws; otherwise Size
     * returns the bytes written. With PEMEncode the same rules apply to the PEM text, labelled
     * PUBLIC KEY.
     */
    @Override
    public void SavePublic(byte[] Buffer, int Start, TSBInteger Size)  {
        try {
            TSBInteger OutSize;
            byte[] TmpBuf = new byte[0];
            byte[] PublicKeyBlob = new byte[0];
            boolean R = false;
            OutSize = new TSBInteger();
            TSBInteger.assign(0).fpcDeepCopy(OutSize);
            // the first export only reports the blob size
            byte[][] TmpBufRef = new byte[][] { TmpBuf };
            int[] OutSizeRef = new int[] { OutSize.Value };
            FKey.ExportPublic(TmpBufRef, 0, OutSizeRef, null);
            TmpBuf = TmpBufRef[0];
            OutSize.Value = OutSizeRef[0];
            PublicKeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(PublicKeyBlob, new byte[OutSize.Value], false, true);
            byte[][] BlobRef = new byte[][] { PublicKeyBlob };
            OutSizeRef[0] = OutSize.Value;
            FKey.ExportPublic(BlobRef, 0, OutSizeRef, null);
            PublicKeyBlob = BlobRef[0];
            OutSize.Value = OutSizeRef[0];
            // The blob is trimmed to the size the second export reported, because BlobLength below
            // is taken from the array length.
            PublicKeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(PublicKeyBlob, new byte[OutSize.Value], false, true);
            int BlobLength = PublicKeyBlob != null ? PublicKeyBlob.length : 0;
            if (!TElRSAKeyMaterial$PEMEncode$public$getter$520())  {
                if (!TSBInteger.equal(Size, 0))  {
                    if (TSBInteger.lower(Size, BlobLength))  {
                        throw new EElPublicKeyCryptoError("Output buffer is too small");
                    }
                    TSBInteger.assign(BlobLength).fpcDeepCopy(Size);
                    SBUtils.Move(PublicKeyBlob, 0, Buffer, Start, Size.Value);
                } else  {
                    TSBInteger.assign(BlobLength).fpcDeepCopy(Size);
                }
            } else  {
                TSBInteger.assign(0).fpcDeepCopy(OutSize);
                TmpBufRef[0] = TmpBuf;
                OutSizeRef[0] = OutSize.Value;
                SBPEM.Encode(PublicKeyBlob, TmpBufRef, OutSizeRef, "PUBLIC KEY", false, "");
                TmpBuf = TmpBufRef[0];
                OutSize.Value = OutSizeRef[0];
                // The first Encode call with size 0 only measures. The caller's Size is then used
                // as the capacity for the real encode, and Size returns the number of bytes
                // actually written.
                if (TSBInteger.lower_or_equal(OutSize, Size))  {
                    TmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(TmpBuf, new byte[Size.Value], false, true);
                    TmpBufRef[0] = TmpBuf;
                    int[] SizeRef = new int[] { Size.Value };
                    R = SBPEM.Encode(PublicKeyBlob, TmpBufRef, SizeRef, "PUBLIC KEY", false, "");
                    TmpBuf = TmpBufRef[0];
                    Size.Value = SizeRef[0];
                    if (!R)  {
                        throw new EElPublicKeyCryptoError("PEM write error");
                    }
                    SBUtils.Move(TmpBuf, 0, Buffer, Start, Size.Value);
                } else  {
                    // A non-zero buffer that is too small is an error. Size 0 is a size query and
                    // gets the measured PEM length back.
                    if (!TSBInteger.equal(Size, 0))  {
                        throw new EElPublicKeyCryptoError("Output buffer is too small");
                    }
                    OutSize.fpcDeepCopy(Size);
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }
    
    /**
     * Uses the same Size protocol as SavePublic. The exported raw key is wrapped in PKCS#8 only
     * when the store format's ordinal is 1; SaveToBuffer gets FPassphrase. The PEM block is
     * labelled RSA PRIVATE KEY in both cases.
     */
    @Override
    public void SaveSecret(byte[] Buffer, int Start, TSBInteger Size)  {
        try {
            byte[] TmpBuf;
            byte[] KeyBlob;
            TSBInteger OutSize;
            TElPKCS8PrivateKey PKCS8Key;
            boolean Encrypt;
            boolean R = false;
            TmpBuf = new byte[0];
            KeyBlob = new byte[0];
            OutSize = new TSBInteger();
            TSBInteger.assign(0).fpcDeepCopy(OutSize);
            // the first export only reports the blob size
            byte[][] TmpBufRef = new byte[][] { TmpBuf };
            int[] OutSizeRef = new int[] { OutSize.Value };
            FKey.ExportSecret(TmpBufRef, 0, OutSizeRef, null);
            TmpBuf = TmpBufRef[0];
            OutSize.Value = OutSizeRef[0];
            KeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(KeyBlob, new byte[OutSize.Value], false, true);
            byte[][] KeyBlobRef = new byte[][] { KeyBlob };
            OutSizeRef[0] = OutSize.Value;
            FKey.ExportSecret(KeyBlobRef, 0, OutSizeRef, null);
            KeyBlob = KeyBlobRef[0];
            OutSize.Value = OutSizeRef[0];
            KeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(KeyBlob, new byte[OutSize.Value], false, true);
            if (FStoreFormat.fpcOrdinal() == 1)  {
                PKCS8Key = new TElPKCS8PrivateKey();
                PKCS8Key.SetUseNewFeatures(true);
                PKCS8Key.SetSymmetricAlgorithm(28675);
                PKCS8Key.SetKeyMaterial(KeyBlob);
                // Format ordinal 1 is written with the OAEP OID and ordinal 2 with the PSS OID.
                // Every other format gets rsaEncryption with NULL parameters. PSS parameters are
                // always written with 513 as the MGF value and a trailer of 1.
                if (FKeyFormat.fpcOrdinal() == 1)  {
                    PKCS8Key.SetKeyAlgorithm(TBufferTypeConst.assign(SBConstants.SB_OID_RSAOAEP));
                    PKCS8Key.SetKeyAlgorithmParams(WriteOAEPParams(this.getClass(), GetHashAlgorithm(), GetHashAlgorithm(), GetStrLabel()));
                } else  {
                    if (FKeyFormat.fpcOrdinal() == 2)  {
                        PKCS8Key.SetKeyAlgorithm(TBufferTypeConst.assign(SBConstants.SB_OID_RSAPSS));
                        PKCS8Key.SetKeyAlgorithmParams(WritePSSParams(this.getClass(), GetHashAlgorithm(), GetSaltSize(), 513, 0x01));
                    } else  {
                        PKCS8Key.SetKeyAlgorithm(TBufferTypeConst.assign(SBConstants.SB_OID_RSAENCRYPTION));
                        PKCS8Key.SetKeyAlgorithmParams(SBASN1.WriteNULL());
                    }
                }
                // The raw key was already handed over through SetKeyMaterial, so KeyBlob is reused
                // as the PKCS#8 output. The first SaveToBuffer with size 0 measures, the array is
                // regrown, and the second call overwrites it.
                TSBInteger.assign(0).fpcDeepCopy(OutSize);
                OutSizeRef[0] = OutSize.Value;
                PKCS8Key.SaveToBuffer(KeyBlob, 0, OutSizeRef, FPassphrase, false);
                OutSize.Value = OutSizeRef[0];
                KeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(KeyBlob, new byte[OutSize.Value], false, true);
                OutSizeRef[0] = OutSize.Value;
                PKCS8Key.SaveToBuffer(KeyBlob, 0, OutSizeRef, FPassphrase, false);
                OutSize.Value = OutSizeRef[0];
                KeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(KeyBlob, new byte[OutSize.Value], false, true);
            }
            int BlobLength = KeyBlob != null ? KeyBlob.length : 0;
            if (!TElRSAKeyMaterial$PEMEncode$public$getter$520())  {
                if (!TSBInteger.equal(Size, 0))  {
                    if (TSBInteger.lower(Size, BlobLength))  {
                        throw new EElPublicKeyCryptoError("Output buffer is too small");
                    }
                    TSBInteger.assign(BlobLength).fpcDeepCopy(Size);
                    SBUtils.Move(KeyBlob, 0, Buffer, Start, Size.Value);
                } else  {
                    TSBInteger.assign(BlobLength).fpcDeepCopy(Size);
                }
            } else  {
                TSBInteger.assign(0).fpcDeepCopy(OutSize);
                // A null or empty passphrase produces an unencrypted PEM block.
                Encrypt = FPassphrase != null && FPassphrase.length() > 0;
                TmpBufRef[0] = TmpBuf;
                OutSizeRef[0] = OutSize.Value;
                SBPEM.Encode(KeyBlob, TmpBufRef, OutSizeRef, "RSA PRIVATE KEY", Encrypt, FPassphrase);
                TmpBuf = TmpBufRef[0];
                OutSize.Value = OutSizeRef[0];
                if (TSBInteger.lower_or_equal(OutSize, Size))  {
                    TmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(TmpBuf, new byte[Size.Value], false, true);
                    TmpBufRef[0] = TmpBuf;
                    int[] SizeRef = new int[] { Size.Value };
                    R = SBPEM.Encode(KeyBlob, TmpBufRef, SizeRef, "RSA PRIVATE KEY", Encrypt, FPassphrase);
                    TmpBuf = TmpBufRef[0];
                    Size.Value = SizeRef[0];
                    if (!R)  {
                        throw new EElPublicKeyCryptoError("PEM write error");
                    }
                    SBUtils.Move(TmpBuf, 0, Buffer, Start, Size.Value);
                } else  {
                    if (!TSBInteger.equal(Size, 0))  {
                        throw new EElPublicKeyCryptoError("Output buffer is too small");
                    }
                    OutSize.fpcDeepCopy(Size);
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }
    
    /**
     * Parses an RSAKeyValue XML string. The Names order fixes v[0] to v[7] as Modulus, Exponent,
     * D, P, Q, DP, DQ, InverseQ. Clear runs first, so a string that fails validation leaves the
     * material empty rather than still holding the previous key.
     */
    @Override
    public void LoadFromXML(String Str)  {
        try {
            TSBInteger OutSize2;
            byte[][] v;
            String[] Names;
            byte[] OutBuf;
            int OutSize = 0;
            OutSize2 = new TSBInteger();
            v = new byte[0][];
            OutBuf = new byte[0];
            boolean WriteMe = false;
            Clear();
            Names = new String[]  {"Modulus", "Exponent", "D", "P", "Q", "DP", "DQ", "InverseQ"};
            v = SBPublicKeyCrypto.ParseXmlString(Str, "RSAKeyValue", Names);
            // Exactly eight slots must come back, and Modulus and Exponent must be non-empty.
            // Every other element is optional.
            if ((v != null ? v.length : 0) != 8 || (v[0] != null ? v[0].length : 0) == 0 || (v[1] != null ? v[1].length : 0) == 0)  {
                throw new EElPublicKeyCryptoError("Invalid XML string");
            }
            OutSize = 0;
            TSBInteger.assign(0).fpcDeepCopy(OutSize2);
            byte[][] OutBufRef = new byte[][] { OutBuf };
            int[] OutSizeRef = new int[] { OutSize };
            // The most complete form present wins. Any of DP, DQ or InverseQ encodes all eight
            // values as given. Otherwise P or Q triggers derivation of the CRT values, otherwise D
            // gives an N, E, D key, and with none of them only a public key is imported.
            if ((v[5] != null ? v[5].length : 0) > 0 || (v[6] != null ? v[6].length : 0) > 0 || (v[7] != null ? v[7].length : 0) > 0)  {
                // full CRT key; the first call only reports the blob size
                SBRSA.EncodePrivateKey(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], OutBufRef, OutSizeRef);
                OutBuf = OutBufRef[0];
                OutSize = OutSizeRef[0];
                OutBuf = (byte[]) system.fpc_setlength_dynarr_generic(OutBuf, new byte[OutSize], false, true);
                OutBufRef[0] = OutBuf;
                OutSizeRef[0] = OutSize;
                WriteMe = SBRSA.EncodePrivateKey(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], OutBufRef, OutSizeRef);
                OutBuf = OutBufRef[0];
                OutSize = OutSizeRef[0];
                if (!WriteMe)  {
                    throw new EElPublicKeyCryptoError("Invalid secret key");
                }
                FKey.ImportSecret(OutBuf, 0, OutSize, null);
            } else  {
                // OutSize2 is still 0 here, so the first call only learns the size. The derivation
                // math therefore runs on both calls.
                if ((v[3] != null ? v[3].length : 0) > 0 || (v[4] != null ? v[4].length : 0) > 0)  {
                    // CRT values are derived from the primes
                    EncodePrivateKey(
                    		v[0],0,v[0] != null ? v[0].length : 0,v[1],0,v[1] != null ? v[1].length : 0,
                    		v[2],0,v[2] != null ? v[2].length : 0,v[3],0,v[3] != null ? v[3].length : 0,
                    		v[4],0,v[4] != null ? v[4].length : 0,
                    		OutBuf, 0, OutSize2);
                    OutBuf = (byte[]) system.fpc_setlength_dynarr_generic(OutBuf, new byte[OutSize2.Value], false, true);
                    WriteMe = EncodePrivateKey(
                    		v[0],0,v[0] != null ? v[0].length : 0,v[1],0,v[1] != null ? v[1].length : 0,
                    		v[2],0,v[2] != null ? v[2].length : 0,v[3],0,v[3] != null ? v[3].length : 0,
                    		v[4],0,v[4] != null ? v[4].length : 0,
                    		OutBuf, 0, OutSize2);
                    if (!WriteMe)  {
                        throw new EElPublicKeyCryptoError("Invalid secret key");
                    }
                    FKey.ImportSecret(OutBuf, 0, OutSize2.Value, null);
                } else  {
                    if ((v[2] != null ? v[2].length : 0) > 0)  {
                        SBRSA.EncodePrivateKey(v[0], v[1], v[2], OutBufRef, OutSizeRef);
                        OutBuf = OutBufRef[0];
                        OutSize = OutSizeRef[0];
                        OutBuf = (byte[]) system.fpc_setlength_dynarr_generic(OutBuf, new byte[OutSize], false, true);
                        OutBufRef[0] = OutBuf;
                        OutSizeRef[0] = OutSize;
                        WriteMe = SBRSA.EncodePrivateKey(v[0], v[1], v[2], OutBufRef, OutSizeRef);
                        OutBuf = OutBufRef[0];
                        OutSize = OutSizeRef[0];
                        if (!WriteMe)  {
                            throw new EElPublicKeyCryptoError("Invalid secret key");
                        }
                        FKey.ImportSecret(OutBuf, 0, OutSize, null);
                    } else  {
                        SBRSA.EncodePublicKey(v[0], v[1], TBufferTypeConst.assign(SBConstants.SB_OID_RSAENCRYPTION), OutBufRef, OutSizeRef, false);
                        OutBuf = OutBufRef[0];
                        OutSize = OutSizeRef[0];
                        OutBuf = (byte[]) system.fpc_setlength_dynarr_generic(OutBuf, new byte[OutSize], false, true);
                        OutBufRef[0] = OutBuf;
                        OutSizeRef[0] = OutSize;
                        WriteMe = SBRSA.EncodePublicKey(v[0], v[1], TBufferTypeConst.assign(SBConstants.SB_OID_RSAENCRYPTION), OutBufRef, OutSizeRef, false);
                        OutBuf = OutBufRef[0];
                        OutSize = OutSizeRef[0];
                        if (!WriteMe)  {
                            throw new EElPublicKeyCryptoError("Invalid public key");
                        }
                        FKey.ImportPublic(OutBuf, 0, OutSize, null);
                    }
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }
    
    /**
     * Writes the public form when IncludePrivateKey is false or no secret part is loaded, and an
     * empty string when there is no public part either. Otherwise the secret blob is decoded into
     * all eight components. If that decode fails, the output falls back to Modulus, Exponent and D
     * read from the key properties. All values are base64 encoded.
     */
    @Override
    public String SaveToXML(boolean IncludePrivateKey)  {
        try {
            String result;
            byte[] KeyBlob;
            int OutSize = 0;
            byte[] M;
            byte[] E;
            byte[] D;
            byte[] P;
            byte[] Q;
            byte[] DP;
            byte[] DQ;
            byte[] InverseQ;
            int MSize = 0;
            int ESize = 0;
            int DSize = 0;
            int PSize = 0;
            int QSize = 0;
            int DPSize = 0;
            int DQSize = 0;
            int InverseQSize = 0;
            KeyBlob = new byte[0];
            M = new byte[0];
            E = new byte[0];
            D = new byte[0];
            P = new byte[0];
            Q = new byte[0];
            DP = new byte[0];
            DQ = new byte[0];
            InverseQ = new byte[0];
            result = "";
            if (!IncludePrivateKey || !GetIsSecretKey())  {
                if (GetIsPublicKey())  {
                    result = SBStrUtils.Format("<RSAKeyValue><Modulus>%s</Modulus><Exponent>%s</Exponent></RSAKeyValue>",
                    		new Object[] {
                    SBPublicKeyCrypto.ConvertToBase64String(GetM()),
                    SBPublicKeyCrypto.ConvertToBase64String(GetE())
                    });
                }
            } else  {
                OutSize = 0;
                byte[][] KeyBlobRef = new byte[][] { KeyBlob };
                int[] OutSizeRef = new int[] { OutSize };
                FKey.ExportSecret(KeyBlobRef, 0, OutSizeRef, null);
                KeyBlob = KeyBlobRef[0];
                OutSize = OutSizeRef[0];
                KeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(KeyBlob, new byte[OutSize], false, true);
                KeyBlobRef[0] = KeyBlob;
                OutSizeRef[0] = OutSize;
                FKey.ExportSecret(KeyBlobRef, 0, OutSizeRef, null);
                KeyBlob = KeyBlobRef[0];
                OutSize = OutSizeRef[0];
                KeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(KeyBlob, new byte[OutSize], false, true);
                // An export that yields no bytes counts as an unusable secret and throws, rather
                // than producing empty elements.
                if (OutSize <= 0)  {
                    throw new EElPublicKeyCryptoError("Invalid secret key");
                }
                MSize = 0;
                ESize = 0;
                DSize = 0;
                PSize = 0;
                QSize = 0;
                DPSize = 0;
                DQSize = 0;
                InverseQSize = 0;
                byte[][] MRef = new byte[][] { M };
                int[] MSizeRef = new int[] { MSize };
                byte[][] ERef = new byte[][] { E };
                int[] ESizeRef = new int[] { ESize };
                byte[][] DRef = new byte[][] { D };
                int[] DSizeRef = new int[] { DSize };
                byte[][] PRef = new byte[][] { P };
                int[] PSizeRef = new int[] { PSize };
                byte[][] QRef = new byte[][] { Q };
                int[] QSizeRef = new int[] { QSize };
                byte[][] DPRef = new byte[][] { DP };
                int[] DPSizeRef = new int[] { DPSize };
                byte[][] DQRef = new byte[][] { DQ };
                int[] DQSizeRef = new int[] { DQSize };
                byte[][] InverseQRef = new byte[][] { InverseQ };
                int[] InverseQSizeRef = new int[] { InverseQSize };
                // the first call only reports the component sizes
                SBRSA.DecodePrivateKey(KeyBlob, MRef, MSizeRef, ERef, ESizeRef, DRef, DSizeRef, PRef, PSizeRef,
                		QRef, QSizeRef, DPRef, DPSizeRef, DQRef, DQSizeRef, InverseQRef, InverseQSizeRef);
                MRef[0] = (byte[]) system.fpc_setlength_dynarr_generic(MRef[0], new byte[MSizeRef[0]], false, true);
                ERef[0] = (byte[]) system.fpc_setlength_dynarr_generic(ERef[0], new byte[ESizeRef[0]], false, true);
                DRef[0] = (byte[]) system.fpc_setlength_dynarr_generic(DRef[0], new byte[DSizeRef[0]], false, true);
                PRef[0] = (byte[]) system.fpc_setlength_dynarr_generic(PRef[0], new byte[PSizeRef[0]], false, true);
                QRef[0] = (byte[]) system.fpc_setlength_dynarr_generic(QRef[0], new byte[QSizeRef[0]], false, true);
                DPRef[0] = (byte[]) system.fpc_setlength_dynarr_generic(DPRef[0], new byte[DPSizeRef[0]], false, true);
                DQRef[0] = (byte[]) system.fpc_setlength_dynarr_generic(DQRef[0], new byte[DQSizeRef[0]], false, true);
                InverseQRef[0] = (byte[]) system.fpc_setlength_dynarr_generic(InverseQRef[0], new byte[InverseQSizeRef[0]], false, true);
                boolean Decoded = SBRSA.DecodePrivateKey(KeyBlob, MRef, MSizeRef, ERef, ESizeRef, DRef, DSizeRef, PRef, PSizeRef,
                		QRef, QSizeRef, DPRef, DPSizeRef, DQRef, DQSizeRef, InverseQRef, InverseQSizeRef);
                M = MRef[0];
                MSize = MSizeRef[0];
                E = ERef[0];
                ESize = ESizeRef[0];
                D = DRef[0];
                DSize = DSizeRef[0];
                P = PRef[0];
                PSize = PSizeRef[0];
                Q = QRef[0];
                QSize = QSizeRef[0];
                DP = DPRef[0];
                DPSize = DPSizeRef[0];
                DQ = DQRef[0];
                DQSize = DQSizeRef[0];
                InverseQ = InverseQRef[0];
                InverseQSize = InverseQSizeRef[0];
                if (!Decoded)
                {
                    result = SBStrUtils.Format("<RSAKeyValue><Modulus>%s</Modulus><Exponent>%s</Exponent><D>%s</D></RSAKeyValue>",
                    		new Object[] {
                    SBPublicKeyCrypto.ConvertToBase64String(GetM()),
                    SBPublicKeyCrypto.ConvertToBase64String(GetE()),
                    SBPublicKeyCrypto.ConvertToBase64String(GetD())
                    });
                } else  {
                    // Each component is cut to its decoded size, so the base64 text carries no
                    // leftover bytes from the larger sizing buffers.
                    M = (byte[]) system.fpc_setlength_dynarr_generic(M, new byte[MSize], false, true);
                    E = (byte[]) system.fpc_setlength_dynarr_generic(E, new byte[ESize], false, true);
                    D = (byte[]) system.fpc_setlength_dynarr_generic(D, new byte[DSize], false, true);
                    P = (byte[]) system.fpc_setlength_dynarr_generic(P, new byte[PSize], false, true);
                    Q = (byte[]) system.fpc_setlength_dynarr_generic(Q, new byte[QSize], false, true);
                    DP = (byte[]) system.fpc_setlength_dynarr_generic(DP, new byte[DPSize], false, true);
                    DQ = (byte[]) system.fpc_setlength_dynarr_generic(DQ, new byte[DQSize], false, true);
                    InverseQ = (byte[]) system.fpc_setlength_dynarr_generic(InverseQ, new byte[InverseQSize], false, true);
                    result = SBStrUtils.Format(
                    "<RSAKeyValue><Modulus>%s</Modulus><Exponent>%s</Exponent><D>%s</D><P>%s</P><Q>%s</Q><DP>%s</DP><DQ>%s</DQ><InverseQ>%s</InverseQ></RSAKeyValue>",
                    		new Object[] {
                    SBPublicKeyCrypto.ConvertToBase64String(M),
                    SBPublicKeyCrypto.ConvertToBase64String(E),
                    SBPublicKeyCrypto.ConvertToBase64String(D),
                    SBPublicKeyCrypto.ConvertToBase64String(P),
                    SBPublicKeyCrypto.ConvertToBase64String(Q),
                    SBPublicKeyCrypto.ConvertToBase64String(DP),
                    SBPublicKeyCrypto.ConvertToBase64String(DQ),
                    SBPublicKeyCrypto.ConvertToBase64String(InverseQ)});
                }
            }
            return result;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }
    
    /**
     * Only OutSize is passed back to the caller. If the encoder replaces the array in its
     * reference slot, the caller does not see it, so OutBuffer must already have enough room.
     */
    public final boolean EncodePublicKey(byte[] PublicModulus, byte[] PublicExponent, byte[] AlgID, byte[] OutBuffer, TSBInteger OutSize, boolean InnerValuesOnly)  {
        boolean result;
        byte[][] OutBufferRef = new byte[][] { OutBuffer };
        int[] OutSizeRef = new int[] { OutSize.Value };
        result = SBRSA.EncodePublicKey(PublicModulus, PublicExponent, AlgID, OutBufferRef, OutSizeRef, InnerValuesOnly);
        OutSize.Value = OutSizeRef[0];
        return result;
    }
    
    public final boolean EncodePrivateKey(byte[] PublicModulus, byte[] PublicExponent, byte[] PrivateExponent, byte[] OutBuffer, TSBInteger OutSize)  {
        boolean result;
        byte[][] OutBufferRef = new byte[][] { OutBuffer };
        int[] OutSizeRef = new int[] { OutSize.Value };
        result = SBRSA.EncodePrivateKey(PublicModulus, PublicExponent, PrivateExponent, OutBufferRef, OutSizeRef);
        OutSize.Value = OutSizeRef[0];
        return result;
    }
    
    /**
     * Copies each component slice into its own array and encodes into a temporary of OutSize
     * bytes. Only on success are OutSize bytes copied into OutBuffer at OutIndex. A false result
     * therefore leaves OutBuffer untouched, which lets callers pass an empty buffer and OutSize 0
     * just to learn the needed size.
     */
    public final boolean EncodePrivateKey(byte[] N, int NIndex, int NSize, byte[] E, int EIndex, int ESize, byte[] D, int DIndex, int DSize,
            byte[] P, int PIndex, int PSize, byte[] Q, int QIndex, int QSize, byte[] DP, int DPIndex, int DPSize,
            byte[] DQ, int DQIndex, int DQSize, byte[] QInv, int QInvIndex, int QInvSize, byte[] OutBuffer, int OutIndex, TSBInteger OutSize)  {
        boolean result;
        byte[] TN, TE, TD, TP, TQ, TDP, TDQ, TQInv, TOut;
        TN = new byte[0];
        TE = new byte[0];
        TD = new byte[0];
        TP = new byte[0];
        TQ = new byte[0];
        TDP = new byte[0];
        TDQ = new byte[0];
        TQInv = new byte[0];
        TOut = new byte[0];
        TN = SBStrUtils.Copy(N, NIndex, NSize);
        TE = SBStrUtils.Copy(E, EIndex, ESize);
        TD = SBStrUtils.Copy(D, DIndex, DSize);
        TP = SBStrUtils.Copy(P, PIndex, PSize);
        TQ = SBStrUtils.Copy(Q, QIndex, QSize);
        TDP = SBStrUtils.Copy(DP, DPIndex, DPSize);
        TDQ = SBStrUtils.Copy(DQ, DQIndex, DQSize);
        TQInv = SBStrUtils.Copy(QInv, QInvIndex, QInvSize);
        TOut = (byte[]) system.fpc_setlength_dynarr_generic(TOut, new byte[OutSize.Value], false, true);
        byte[][] TOutRef = new byte[][] { TOut };
        int[] OutSizeRef = new int[] { OutSize.Value };
        result = SBRSA.EncodePrivateKey(TN, TE, TD, TP, TQ, TDP, TDQ, TQInv, TOutRef, OutSizeRef);
        TOut = TOutRef[0];
        OutSize.Value = OutSizeRef[0];
        if (!result)  {
            return result;
        }
        SBUtils.Move(TOut, 0, OutBuffer, OutIndex, OutSize.Value);
        result = true;

        return result;
    }
    
    /**
     * Builds a full CRT private key blob from N, E, P, Q and an optional D, computing DP, DQ and
     * InverseQ itself. OutSize follows the same protocol as the eight-component overload it
     * forwards to: room available on input, needed or written size on return. Every big integer is
     * created before the try and destroyed in the finally, so an exception leaks none of them.
     */
    public final boolean EncodePrivateKey(byte[] N, int NIndex, int NSize, byte[] E, int EIndex, int ESize, byte[] D, int DIndex, int DSize, byte[] P, int PIndex, int PSize, byte[] Q, int QIndex, int QSize, byte[] OutBuffer, int OutIndex, TSBInteger OutSize)  {
        boolean result;
        byte[] TDP;
        byte[] TDQ;
        byte[] TU;
        byte[] TD;
        int TDPSize = 0;
        int TDQSize = 0;
        int TUSize = 0;
        int TDSize = 0;
        TLInt[] LD = new TLInt[1], LP = new TLInt[1], LQ = new TLInt[1], LDP = new TLInt[1], LDQ = new TLInt[1], LU = new TLInt[1], LTmp = new TLInt[1];
        TDP = new byte[0];
        TDQ = new byte[0];
        TU = new byte[0];
        TD = new byte[0];
        SBMath.LCreate(LD);
        SBMath.LCreate(LP);
        SBMath.LCreate(LQ);
        SBMath.LCreate(LDP);
        SBMath.LCreate(LDQ);
        SBMath.LCreate(LU);
        SBMath.LCreate(LTmp);
        try  {
            SBUtils.PointerToLInt(LP, P, PIndex, PSize);
            SBUtils.PointerToLInt(LQ, Q, QIndex, QSize);
            // A supplied D is used as is; only an empty D is derived from E, P and Q. With P=11,
            // Q=13, E=7 the product (P-1)(Q-1) is 120 and D becomes 103, since 7*103 = 721 = 6*120
            // + 1.
            if (DSize != 0)  {
                SBUtils.PointerToLInt(LD, D, DIndex, DSize);
            } else  {
                // D = E^-1 mod (P-1)(Q-1)
                SBMath.LCopy(LDP, LP[0]);
                SBMath.LCopy(LDQ, LQ[0]);
                SBMath.LDec(LDP);
                SBMath.LDec(LDQ);
                SBMath.LMult(LDP[0], LDQ[0], LTmp);
                // LDP is reused to hold E only after the (P-1)(Q-1) product has been moved into
                // LTmp. LDP and LDQ get their real values later from LModEx, so reordering these
                // scratch uses corrupts D.
                SBUtils.PointerToLInt(LDP, E, EIndex, ESize);
                SBMath.LGCD(LDP[0], LTmp[0], LDQ, LD);
            }
            // Q is still the prime at this point, so this yields InverseQ = Q^-1 mod P. It must
            // run before the LDec calls below turn LP and LQ into P-1 and Q-1. With P=11 and Q=13:
            // 13 mod 11 = 2, and 2*6 = 12 = 1 mod 11, so InverseQ is 6. LTmp is only scratch here;
            // its earlier product is no longer needed.
            SBMath.LGCD(LQ[0], LP[0], LTmp, LU);
            SBMath.LDec(LP);
            SBMath.LDec(LQ);
            // After the decrements these compute DP = D mod (P-1) and DQ = D mod. With P=11,
            // Q=13 and D=103, DP is 103 mod 10 = 3 and DQ is 103 mod 12 = 7.
            SBMath.LModEx(LD[0], LP[0], LDP);
            SBMath.LModEx(LD[0], LQ[0], LDQ);
            // Each output buffer starts at four bytes per unit of Length, so a Length of 32 gives
            // 128 bytes. LIntToPointer then reports the size it actually wrote, and only that
            // reported size is passed on.
            TDPSize = LDP[0].Length << 2;
            TDQSize = LDQ[0].Length << 2;
            TUSize = LU[0].Length << 2;
            TDSize = LD[0].Length << 2;
            TDP = (byte[]) system.fpc_setlength_dynarr_generic(TDP, new byte[TDPSize], false, true);
            TDQ = (byte[]) system.fpc_setlength_dynarr_generic(TDQ, new byte[TDQSize], false, true);
            TU = (byte[]) system.fpc_setlength_dynarr_generic(TU, new byte[TUSize], false, true);
            TD = (byte[]) system.fpc_setlength_dynarr_generic(TD, new byte[TDSize], false, true);
            byte[][] TDPRef = new byte[][] { TDP };
            int[] TDPSizeRef = new int[] { TDPSize };
            SBUtils.LIntToPointer(LDP[0], TDPRef, TDPSizeRef);
            TDP = TDPRef[0];
            TDPSize = TDPSizeRef[0];
            byte[][] TDQRef = new byte[][] { TDQ };
            int[] TDQSizeRef = new int[] { TDQSize };
            SBUtils.LIntToPointer(LDQ[0], TDQRef, TDQSizeRef);
            TDQ = TDQRef[0];
            TDQSize = TDQSizeRef[0];
            byte[][] TURef = new byte[][] { TU };
            int[] TUSizeRef = new int[] { TUSize };
            SBUtils.LIntToPointer(LU[0], TURef, TUSizeRef);
            TU = TURef[0];
            TUSize = TUSizeRef[0];
            byte[][] TDRef = new byte[][] { TD };
            int[] TDSizeRef = new int[] { TDSize };
            SBUtils.LIntToPointer(LD[0], TDRef, TDSizeRef);
            TD = TDRef[0];
            TDSize = TDSizeRef[0];
            // The derived values go through the full overload, so this returns false in exactly
            // the same cases, including a sizing call with OutSize 0. In that case the derivation
            // above still runs.
            result = EncodePrivateKey(N, NIndex, NSize, E, EIndex, ESize,
            TD, 0, TDSize, P, PIndex, PSize, Q, QIndex, QSize,
            TDP, 0, TDPSize, TDQ, 0, TDQSize, TU, 0, TUSize, OutBuffer, OutIndex, OutSize);
        } finally  {
            SBMath.LDestroy(LD);
            SBMath.LDestroy(LP);
            SBMath.LDestroy(LQ);
            SBMath.LDestroy(LDP);
            SBMath.LDestroy(LDQ);
            SBMath.LDestroy(LU);
            SBMath.LDestroy(LTmp);
        }
        return result;
    }
    
    /**
     * The eight size slots are in/out. On input each gives the room in the matching caller array
     * from its index, and the temporaries are sized from them. Decoded bytes are copied into the
     * caller arrays only when decoding succeeds; on false, only the size slots may have changed.
     */
    public final boolean DecodePrivateKey(byte[] Blob, int BlobIndex, int BlobSize, byte[][] N, int NIndex, int[] NSize, byte[][] E, int EIndex, int[] ESize,
            byte[][] D, int DIndex, int[] DSize, byte[][] P, int PIndex, int[] PSize, byte[][] Q, int QIndex, int[] QSize,
            byte[][] DP, int DPIndex, int[] DPSize, byte[][] DQ, int DQIndex, int[] DQSize, byte[][] QInv, int QInvIndex, int[] QInvSize)  {
        boolean result;
        byte[] TN, TE, TD, TP, TQ, TDP, TDQ, TQInv, TBlob;
        TN = new byte[0];
        TE = new byte[0];
        TD = new byte[0];
        TP = new byte[0];
        TQ = new byte[0];
        TDP = new byte[0];
        TDQ = new byte[0];
        TQInv = new byte[0];
        TBlob = new byte[0];
        TBlob = SBStrUtils.Copy(Blob, BlobIndex, BlobSize);
        TN = (byte[]) system.fpc_setlength_dynarr_generic(TN, new byte[NSize[0]], false, true);
        TE = (byte[]) system.fpc_setlength_dynarr_generic(TE, new byte[ESize[0]], false, true);
        TD = (byte[]) system.fpc_setlength_dynarr_generic(TD, new byte[DSize[0]], false, true);
        TP = (byte[]) system.fpc_setlength_dynarr_generic(TP, new byte[PSize[0]], false, true);
        TQ = (byte[]) system.fpc_setlength_dynarr_generic(TQ, new byte[QSize[0]], false, true);
        TDP = (byte[]) system.fpc_setlength_dynarr_generic(TDP, new byte[DPSize[0]], false, true);
        TDQ = (byte[]) system.fpc_setlength_dynarr_generic(TDQ, new byte[DQSize[0]], false, true);
        TQInv = (byte[]) system.fpc_setlength_dynarr_generic(TQInv, new byte[QInvSize[0]], false, true);
        byte[][] TNRef = new byte[][] { TN };
        byte[][] TERef = new byte[][] { TE };
        byte[][] TDRef = new byte[][] { TD };
        byte[][] TPRef = new byte[][] { TP };
        byte[][] TQRef = new byte[][] { TQ };
        byte[][] TDPRef = new byte[][] { TDP };
        byte[][] TDQRef = new byte[][] { TDQ };
        byte[][] TQInvRef = new byte[][] { TQInv };
        result = SBRSA.DecodePrivateKey(
        		TBlob, TNRef, NSize, TERef, ESize,
        		TDRef, DSize, TPRef, PSize, TQRef, QSize, TDPRef, DPSize,
        		TDQRef, DQSize, TQInvRef, QInvSize);
        TN = TNRef[0];
        TE = TERef[0];
        TD = TDRef[0];
        TP = TPRef[0];
        TQ = TQRef[0];
        TDP = TDPRef[0];
        TDQ = TDQRef[0];
        TQInv = TQInvRef[0];
        if (!result)  {
            return result;
        }
        SBUtils.Move(TN, 0, N[0], NIndex, NSize[0]);
        SBUtils.Move(TE, 0, E[0], EIndex, ESize[0]);
        SBUtils.Move(TD, 0, D[0], DIndex, DSize[0]);
        SBUtils.Move(TP, 0, P[0], PIndex, PSize[0]);
        SBUtils.Move(TQ, 0, Q[0], QIndex, QSize[0]);
        SBUtils.Move(TDP, 0, DP[0], DPIndex, DPSize[0]);
        SBUtils.Move(TDQ, 0, DQ[0], DQIndex, DQSize[0]);
        SBUtils.Move(TQInv, 0, QInv[0], QInvIndex, QInvSize[0]);
        result = true;

        return result;
    }
    
    /**
     * Two-pass decode. The first pass starts from empty arrays and zero sizes to learn the
     * component sizes, and the second fills arrays of those sizes. Each array is then cut to the
     * size the second pass reports.
     */
    public final TElRSADecodedPrivateKey DecodePrivateKey(byte[] Blob, int BlobIndex, int BlobSize)  {
        TElRSADecodedPrivateKey result;
        int NSize = 0;
        int ESize = 0;
        int DSize = 0;
        int PSize = 0;
        int QSize = 0;
        int DPSize = 0;
        int DQSize = 0;
        int QInvSize = 0;
        result = new TElRSADecodedPrivateKey();
        result.N = SBUtils.EmptyArray();
        result.E = SBUtils.EmptyArray();
        result.D = SBUtils.EmptyArray();
        result.P = SBUtils.EmptyArray();
        result.Q = SBUtils.EmptyArray();
        result.DP = SBUtils.EmptyArray();
        result.DQ = SBUtils.EmptyArray();
        result.QInv = SBUtils.EmptyArray();
        byte[][] NRef = new byte[][] { result.N };
        int[] NSizeRef = new int[] { NSize };
        byte[][] ERef = new byte[][] { result.E };
        int[] ESizeRef = new int[] { ESize };
        byte[][] DRef = new byte[][] { result.D };
        int[] DSizeRef = new int[] { DSize };
        byte[][] PRef = new byte[][] { result.P };
        int[] PSizeRef = new int[] { PSize };
        byte[][] QRef = new byte[][] { result.Q };
        int[] QSizeRef = new int[] { QSize };
        byte[][] DPRef = new byte[][] { result.DP };
        int[] DPSizeRef = new int[] { DPSize };
        byte[][] DQRef = new byte[][] { result.DQ };
        int[] DQSizeRef = new int[] { DQSize };
        byte[][] QInvRef = new byte[][] { result.QInv };
        int[] QInvSizeRef = new int[] { QInvSize };
        // the first call only reports the component sizes
        DecodePrivateKey(Blob, BlobIndex, BlobSize, NRef, 0, NSizeRef,
        ERef, 0, ESizeRef, DRef, 0, DSizeRef,
        PRef, 0, PSizeRef, QRef, 0, QSizeRef,
        DPRef, 0, DPSizeRef, DQRef, 0, DQSizeRef,
        QInvRef, 0, QInvSizeRef);
        result.N = NRef[0];
        NSize = NSizeRef[0];
        result.E = ERef[0];
        ESize = ESizeRef[0];
        result.D = DRef[0];
        DSize = DSizeRef[0];
        result.P = PRef[0];
        PSize = PSizeRef[0];
        result.Q = QRef[0];
        QSize = QSizeRef[0];
        result.DP = DPRef[0];
        DPSize = DPSizeRef[0];
        result.DQ = DQRef[0];
        DQSize = DQSizeRef[0];
        result.QInv = QInvRef[0];
        QInvSize = QInvSizeRef[0];
        result.N = (byte[]) system.fpc_setlength_dynarr_generic(result.N, new byte[NSize], false, true);
        result.E = (byte[]) system.fpc_setlength_dynarr_generic(result.E, new byte[ESize], false, true);
        result.D = (byte[]) system.fpc_setlength_dynarr_generic(result.D, new byte[DSize], false, true);
        result.P = (byte[]) system.fpc_setlength_dynarr_generic(result.P, new byte[PSize], false, true);
        result.Q = (byte[]) system.fpc_setlength_dynarr_generic(result.Q, new byte[QSize], false, true);
        result.DP = (byte[]) system.fpc_setlength_dynarr_generic(result.DP, new byte[DPSize], false, true);
        result.DQ = (byte[]) system.fpc_setlength_dynarr_generic(result.DQ, new byte[DQSize], false, true);
        result.QInv = (byte[]) system.fpc_setlength_dynarr_generic(result.QInv, new byte[QInvSize], false, true);
        NRef[0] = result.N;
        NSizeRef[0] = NSize;
        ERef[0] = result.E;
        ESizeRef[0] = ESize;
        DRef[0] = result.D;
        DSizeRef[0] = DSize;
        PRef[0] = result.P;
        PSizeRef[0] = PSize;
        QRef[0] = result.Q;
        QSizeRef[0] = QSize;
        DPRef[0] = result.DP;
        DPSizeRef[0] = DPSize;
        DQRef[0] = result.DQ;
        DQSizeRef[0] = DQSize;
        QInvRef[0] = result.QInv;
        QInvSizeRef[0] = QInvSize;
        // The second pass must use the regrown arrays and sizes stored back into the reference
        // slots above. With the old empty arrays there would be nothing to copy into.
        DecodePrivateKey(Blob, BlobIndex, BlobSize, NRef, 0, NSizeRef,
        ERef, 0, ESizeRef, DRef, 0, DSizeRef,
        PRef, 0, PSizeRef, QRef, 0, QSizeRef,
        DPRef, 0, DPSizeRef, DQRef, 0, DQSizeRef,
        QInvRef, 0, QInvSizeRef);
        result.N = NRef[0];
        NSize = NSizeRef[0];
        result.E = ERef[0];
        ESize = ESizeRef[0];
        result.D = DRef[0];
        DSize = DSizeRef[0];
        result.P = PRef[0];
        PSize = PSizeRef[0];
        result.Q = QRef[0];
        QSize = QSizeRef[0];
        result.DP = DPRef[0];
        DPSize = DPSizeRef[0];
        result.DQ = DQRef[0];
        DQSize = DQSizeRef[0];
        result.QInv = QInvRef[0];
        QInvSize = QInvSizeRef[0];
        result.N = (byte[]) system.fpc_setlength_dynarr_generic(result.N, new byte[NSize], false, true);
        result.E = (byte[]) system.fpc_setlength_dynarr_generic(result.E, new byte[ESize], false, true);
        result.D = (byte[]) system.fpc_setlength_dynarr_generic(result.D, new byte[DSize], false, true);
        result.P = (byte[]) system.fpc_setlength_dynarr_generic(result.P, new byte[PSize], false, true);
        result.Q = (byte[]) system.fpc_setlength_dynarr_generic(result.Q, new byte[QSize], false, true);
        result.DP = (byte[]) system.fpc_setlength_dynarr_generic(result.DP, new byte[DPSize], false, true);
        result.DQ = (byte[]) system.fpc_setlength_dynarr_generic(result.DQ, new byte[DQSize], false, true);
        result.QInv = (byte[]) system.fpc_setlength_dynarr_generic(result.QInv, new byte[QInvSize], false, true);

        return result;
    }
    
    /**
     * Builds DER PSS parameters. Only MGFAlgorithm 513 produces output; any other value returns an
     * empty buffer. Fields equal to the reader's defaults are left out (hash 28929, trailer 1).
     */
    public static byte[] WritePSSParams(Class<? extends TElRSAKeyMaterial> c, int HashAlgorithm, int SaltSize, int MGFAlgorithm, int TrailerField)  {
        byte[] result = new byte[0];
        TElASN1ConstrainedTag cTag, aTag;
        TElASN1SimpleTag Tag;
        int Size = 0;
        result = SBUtils.EmptyBuffer();
        if (MGFAlgorithm == 513)  {
            cTag = new TElASN1ConstrainedTag();
            try  {
                cTag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x30);
                // 28929 is the SHA-1 default, which is omitted
                if (HashAlgorithm != 28929)  {
                    aTag = (TElASN1ConstrainedTag) cTag.GetField(cTag.AddField(true));
                    aTag.TElASN1CustomTag$TagId$public$setter$21((byte) (0xa0));
                    aTag = (TElASN1ConstrainedTag) aTag.GetField(aTag.AddField(true));
                    aTag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x30);
                    Tag = (TElASN1SimpleTag) aTag.GetField(aTag.AddField(false));
                    Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x06);
                    Tag.SBASN1Tree$$102SetContent$public(SBConstants.GetOIDByHashAlgorithm(HashAlgorithm));
                    Tag = (TElASN1SimpleTag) aTag.GetField(aTag.AddField(false));
                    Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x05);
                }
                // The [1] MGF1 entry is keyed on the same hash test as [0] and carries that same
                // hash. The MGF hash written therefore always equals the main hash.
                if (HashAlgorithm != 28929)  {
                    aTag = (TElASN1ConstrainedTag) cTag.GetField(cTag.AddField(true));
                    aTag.TElASN1CustomTag$TagId$public$setter$21((byte) (0xa0 + 1));
                    aTag = (TElASN1ConstrainedTag) aTag.GetField(aTag.AddField(true));
                    aTag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x30);
                    Tag = (TElASN1SimpleTag) aTag.GetField(aTag.AddField(false));
                    Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x06);
                    Tag.SBASN1Tree$$102SetContent$public(TBufferTypeConst.assign(SBConstants.SB_OID_MGF1));
                    aTag = (TElASN1ConstrainedTag) aTag.GetField(aTag.AddField(true));
                    aTag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x30);
                    Tag = (TElASN1SimpleTag) aTag.GetField(aTag.AddField(false));
                    Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x06);
                    Tag.SBASN1Tree$$102SetContent$public(SBConstants.GetOIDByHashAlgorithm(HashAlgorithm));
                    Tag = (TElASN1SimpleTag) aTag.GetField(aTag.AddField(false));
                    Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x05);
                }
                // The salt size is always written, even when it equals the reader's default of 20.
                // The SEQUENCE is therefore never empty.
                aTag = (TElASN1ConstrainedTag) cTag.GetField(cTag.AddField(true));
                aTag.TElASN1CustomTag$TagId$public$setter$21((byte) (0xa0 + 2));
                Tag = (TElASN1SimpleTag) aTag.GetField(aTag.AddField(false));
                Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x02);
                SBASN1Tree.ASN1WriteInteger(Tag, SaltSize);
                if (TrailerField != 1)  {
                    aTag = (TElASN1ConstrainedTag) cTag.GetField(cTag.AddField(true));
                    aTag.TElASN1CustomTag$TagId$public$setter$21((byte) (0xa0 + 3));
                    Tag = (TElASN1SimpleTag) aTag.GetField(aTag.AddField(false));
                    Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x02);
                    SBASN1Tree.ASN1WriteInteger(Tag, TrailerField);
                }
                // Two-pass save: the first call reports the encoded size and the second fills a
                // buffer of that size. If the second call fails, the result is an empty buffer
                // rather than partial bytes.
                byte[][] ResultRef = new byte[][] { result };
                int[] SizeRef = new int[] { Size };
                cTag.SaveToBuffer(ResultRef, SizeRef);
                result = ResultRef[0];
                Size = SizeRef[0];
                result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[Size], false, true);
                ResultRef[0] = result;
                SizeRef[0] = Size;
                boolean Saved = cTag.SaveToBuffer(ResultRef, SizeRef);
                result = ResultRef[0];
                Size = SizeRef[0];
                if (!Saved)  {
                    result = SBUtils.EmptyBuffer();
                } else  {
                    result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[Size], false, true);
                }
            } finally  {
                cTag.Free();
            }
        }
        return result;
    }
    
    /**
     * Parses PSS algorithm parameters. All outputs are first set to defaults (hash 28929, salt 20,
     * MGF 513, MGF hash 28929, trailer 1), so an ASN.1 NULL, an empty SEQUENCE or an omitted field
     * leaves them. A false return can leave some outputs already overwritten by fields parsed
     * before the failing one. MGF itself is never changed from its default.
     */
    public static boolean ReadPSSParams(Class<? extends TElRSAKeyMaterial> c, byte[] InBuffer, int InBufferStart, int InBufferSize, TSBInteger HashAlgorithm,
            TSBInteger SaltSize, TSBInteger MGF, TSBInteger MGFHashAlgorithm, TSBInteger TrailerField)  {
        boolean result;
        int Index = 0;
        int TagNum = 0;
        TElASN1ConstrainedTag CTag, STag, ATag;
        result = false;
        TSBInteger.assign(28929).fpcDeepCopy(HashAlgorithm);
        TSBInteger.assign(20).fpcDeepCopy(SaltSize);
        TSBInteger.assign(513).fpcDeepCopy(MGF);
        TSBInteger.assign(28929).fpcDeepCopy(MGFHashAlgorithm);
        TSBInteger.assign(1).fpcDeepCopy(TrailerField);
        CTag = new TElASN1ConstrainedTag();
        try  {
            CTag.LoadFromBuffer(InBuffer, InBufferStart, InBufferSize);
            if (CTag.SBASN1Tree$$157GetCount$public() != 1)  {
                return result;
            }
            // A lone NULL stands for all defaults and counts as success.
            if (CTag.GetField(0).CheckType((byte) 0x05, false))  {
                result = true;
                return result;
            }
            if (!CTag.GetField(0).CheckType((byte) 0x30, true))  {
                return result;
            }
            STag = (TElASN1ConstrainedTag) CTag.GetField(0);
            if (STag.SBASN1Tree$$157GetCount$public() > 4)  {
                return result;
            }
            Index = 0;
            TagNum = 0;
            // Index records the last context tag accepted, so [0] to [3] must appear in ascending
            // order and each at most once. For example, [2] followed by [1] fails because Index is
            // already 3. The loop also ends once [3] has been read.
            while (Index < 4 && STag.SBASN1Tree$$157GetCount$public() > TagNum)  {
                ATag = (TElASN1ConstrainedTag) STag.GetField(TagNum);
                TagNum++;
                if (!ATag.SBASN1Tree$$32GetConstrained$public() || ATag.SBASN1Tree$$157GetCount$public() != 1)  {
                    return result;
                }
                if ((ATag.TElASN1CustomTag$TagId$public$getter$20() & 0xff) == 0xA0)  {
                    if (Index > 0 || !ATag.GetField(0).SBASN1Tree$$32GetConstrained$public())  {
                        return result;
                    }
                    ATag = (TElASN1ConstrainedTag) ATag.GetField(0);
                    if (ATag.SBASN1Tree$$157GetCount$public() > 2 || ATag.SBASN1Tree$$157GetCount$public() < 1 || !ATag.GetField(0).CheckType((byte) 0x06,
                    		false) || ATag.SBASN1Tree$$157GetCount$public() > 1 && !ATag.GetField(1).CheckType((byte) 0x05, false))
                    {
                        return result;
                    }
                    HashAlgorithm.Value = SBConstants.GetHashAlgorithmByOID(((TElASN1SimpleTag) ATag.GetField(0)).SBASN1Tree$$101GetContent$public());
                    Index = 1;
                } else  {
                    if ((ATag.TElASN1CustomTag$TagId$public$getter$20() & 0xff) == 0xA0 + 1)  {
                        if (Index > 1 || !ATag.GetField(0).SBASN1Tree$$32GetConstrained$public())  {
                            return result;
                        }
                        ATag = (TElASN1ConstrainedTag) ATag.GetField(0);
                        if (ATag.SBASN1Tree$$157GetCount$public() != 2 || !ATag.GetField(0).CheckType((byte) 0x06, false)
                                || !ATag.GetField(1).CheckType((byte) 0x30, true) || !SBUtils.CompareContent(((TElASN1SimpleTag) ATag.GetField(0)).SBASN1Tree$$101GetContent$public(), TBufferTypeConst.assign(SBConstants.SB_OID_MGF1)))
                        {
                            return result;
                        }
                        ATag = (TElASN1ConstrainedTag) ATag.GetField(1);
                        if (ATag.SBASN1Tree$$157GetCount$public() > 2 || ATag.SBASN1Tree$$157GetCount$public() < 1 || !ATag.GetField(0).CheckType((byte) 0x06,
                        		false) || ATag.SBASN1Tree$$157GetCount$public() > 1 && !ATag.GetField(1).CheckType((byte) 0x05, false))
                        {
                            return result;
                        }
                        MGFHashAlgorithm.Value = SBConstants.GetHashAlgorithmByOID(((TElASN1SimpleTag) ATag.GetField(0)).SBASN1Tree$$101GetContent$public());
                        Index = 2;
                    } else  {
                        if ((ATag.TElASN1CustomTag$TagId$public$getter$20() & 0xff) == 0xA0 + 2)  {
                            if (Index > 2 || !ATag.GetField(0).CheckType((byte) 0x02, false))  {
                                return result;
                            }
                            SaltSize.Value = SBASN1Tree.ASN1ReadInteger((TElASN1SimpleTag) ATag.GetField(0));
                            Index = 3;
                        } else  {
                            if ((ATag.TElASN1CustomTag$TagId$public$getter$20() & 0xff) == 0xA0 + 3)  {
                                if (Index > 3 || !ATag.GetField(0).CheckType((byte) 0x02, false))  {
                                    return result;
                                }
                                TrailerField.Value = SBASN1Tree.ASN1ReadInteger((TElASN1SimpleTag) ATag.GetField(0));
                                // A trailer other than 1 makes the whole parse fail, even though
                                // the INTEGER itself was well formed.
                                if (TSBInteger.not_equal(TrailerField, 1))  {
                                    return result;
                                }
                                Index = 4;
                            } else  {
                                return result;
                            }
                        }
                    }
                }
            }
        } finally  {
            CTag.Free();
        }
        result = true;

        return result;
    }
    
    /**
     * Builds DER OAEP parameters; anything omitted takes ReadOAEPParams' defaults. The hash and
     * MGF1 entries are both keyed on HashAlgorithm and both carry it. A failed save returns an
     * empty buffer.
     */
    public static byte[] WriteOAEPParams(Class<? extends TElRSAKeyMaterial> c, int HashAlgorithm, int MGFHashAlgorithm, String StrLabel)  {
        byte[] result = new byte[0];
        TElASN1ConstrainedTag cTag, aTag;
        TElASN1SimpleTag Tag;
        int Size = 0;
        result = SBUtils.EmptyBuffer();
        cTag = new TElASN1ConstrainedTag();
        try  {
            cTag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x30);
            // 28929 is the SHA-1 default, which is omitted
            if (HashAlgorithm != 28929)  {
                aTag = (TElASN1ConstrainedTag) cTag.GetField(cTag.AddField(true));
                aTag.TElASN1CustomTag$TagId$public$setter$21((byte) (0xa0));
                aTag = (TElASN1ConstrainedTag) aTag.GetField(aTag.AddField(true));
                aTag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x30);
                Tag = (TElASN1SimpleTag) aTag.GetField(aTag.AddField(false));
                Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x06);
                Tag.SBASN1Tree$$102SetContent$public(SBConstants.GetOIDByHashAlgorithm(HashAlgorithm));
                Tag = (TElASN1SimpleTag) aTag.GetField(aTag.AddField(false));
                Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x05);
            }
            if (HashAlgorithm != 28929)  {
                aTag = (TElASN1ConstrainedTag) cTag.GetField(cTag.AddField(true));
                aTag.TElASN1CustomTag$TagId$public$setter$21((byte) (0xa0 + 1));
                aTag = (TElASN1ConstrainedTag) aTag.GetField(aTag.AddField(true));
                aTag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x30);
                Tag = (TElASN1SimpleTag) aTag.GetField(aTag.AddField(false));
                Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x06);
                Tag.SBASN1Tree$$102SetContent$public(TBufferTypeConst.assign(SBConstants.SB_OID_MGF1));
                aTag = (TElASN1ConstrainedTag) aTag.GetField(aTag.AddField(true));
                aTag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x30);
                Tag = (TElASN1SimpleTag) aTag.GetField(aTag.AddField(false));
                Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x06);
                Tag.SBASN1Tree$$102SetContent$public(SBConstants.GetOIDByHashAlgorithm(HashAlgorithm));
                Tag = (TElASN1SimpleTag) aTag.GetField(aTag.AddField(false));
                Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x05);
            }
            // A null or empty label writes no [2] entry, which matches the empty label the reader
            // assumes.
            if (StrLabel != null && StrLabel.length() != 0)  {
                aTag = (TElASN1ConstrainedTag) cTag.GetField(cTag.AddField(true));
                aTag.TElASN1CustomTag$TagId$public$setter$21((byte) (0xa0 + 2));
                aTag = (TElASN1ConstrainedTag) aTag.GetField(aTag.AddField(true));
                aTag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x30);
                Tag = (TElASN1SimpleTag) aTag.GetField(aTag.AddField(false));
                Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x06);
                Tag.SBASN1Tree$$102SetContent$public(TBufferTypeConst.assign(SBConstants.SB_OID_OAEP_SRC_SPECIFIED));
                Tag = (TElASN1SimpleTag) aTag.GetField(aTag.AddField(false));
                Tag.TElASN1CustomTag$TagId$public$setter$21((byte) 0x04);
                Tag.SBASN1Tree$$102SetContent$public(SBUtils.BytesOfString(StrLabel));
            }
            // When every field took its default, the SEQUENCE would be empty, so an ASN.1 NULL is
            // returned instead. ReadOAEPParams accepts that NULL as all defaults.
            if (cTag.SBASN1Tree$$157GetCount$public() != 0)  {
                byte[][] ResultRef = new byte[][] { result };
                int[] SizeRef = new int[] { Size };
                cTag.SaveToBuffer(ResultRef, SizeRef);
                result = ResultRef[0];
                Size = SizeRef[0];
                result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[Size], false, true);
                ResultRef[0] = result;
                SizeRef[0] = Size;
                boolean Saved = cTag.SaveToBuffer(ResultRef, SizeRef);
                result = ResultRef[0];
                Size = SizeRef[0];
                if (!Saved)  {
                    result = SBUtils.EmptyBuffer();
                } else  {
                    result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[Size], false, true);
                }
            } else  {
                result = SBASN1.WriteNULL();
            }
        } finally  {
            cTag.Free();
        }
        return result;
    }
    
    /**
     * Parses OAEP parameters under the same rules as ReadPSSParams. Defaults are set first (both
     * hashes 28929, empty label), and a lone NULL means all defaults. [0] to [2] must appear in
     * ascending order, each at most once. A false return can leave earlier fields already written.
     */
    public static boolean ReadOAEPParams(Class<? extends TElRSAKeyMaterial> c, byte[] InBuffer, int InBufferStart, int InBufferSize, TSBInteger HashAlgorithm,
            TSBInteger MGFHashAlgorithm, TSBString StrLabel)  {
        boolean result;
        int Index = 0;
        int TagNum = 0;
        TElASN1ConstrainedTag CTag, STag, ATag;
        TSBInteger.assign(28929).fpcDeepCopy(HashAlgorithm);
        TSBInteger.assign(28929).fpcDeepCopy(MGFHashAlgorithm);
        TSBString.assign("").fpcDeepCopy(StrLabel);
        result = false;
        CTag = new TElASN1ConstrainedTag();
        try  {
            // A buffer that does not parse returns false, with the outputs still at their
            // defaults.
            if (!CTag.LoadFromBuffer(InBuffer, InBufferStart, InBufferSize))  {
                return result;
            }
            if (CTag.SBASN1Tree$$157GetCount$public() != 1)  {
                return result;
            }
            if (CTag.GetField(0).CheckType((byte) 0x05, false))  {
                result = true;
                return result;
            }
            if (!CTag.GetField(0).CheckType((byte) 0x30, true))  {
                return result;
            }
            STag = (TElASN1ConstrainedTag) CTag.GetField(0);
            if (STag.SBASN1Tree$$157GetCount$public() > 3)  {
                return result;
            }
            Index = 0;
            TagNum = 0;
            while (Index < 3 && STag.SBASN1Tree$$157GetCount$public() > TagNum)  {
                ATag = (TElASN1ConstrainedTag) STag.GetField(TagNum);
                TagNum++;
                if (!ATag.SBASN1Tree$$32GetConstrained$public() || ATag.SBASN1Tree$$157GetCount$public() != 1)  {
                    return result;
                }
                if ((ATag.TElASN1CustomTag$TagId$public$getter$20() & 0xff) == 0xA0)  {
                    if (Index > 0 || !ATag.GetField(0).SBASN1Tree$$32GetConstrained$public())  {
                        return result;
                    }
                    ATag = (TElASN1ConstrainedTag) ATag.GetField(0);
                    if (ATag.SBASN1Tree$$157GetCount$public() > 2 || ATag.SBASN1Tree$$157GetCount$public() < 1 || !ATag.GetField(0).CheckType((byte) 0x06,
                    		false) || ATag.SBASN1Tree$$157GetCount$public() > 1 && !ATag.GetField(1).CheckType((byte) 0x05, false))
                    {
                        return result;
                    }
                    HashAlgorithm.Value = SBConstants.GetHashAlgorithmByOID(((TElASN1SimpleTag) ATag.GetField(0)).SBASN1Tree$$101GetContent$public());
                    Index = 1;
                } else  {
                    if ((ATag.TElASN1CustomTag$TagId$public$getter$20() & 0xff) == 0xA0 + 1)  {
                        if (Index > 1 || !ATag.GetField(0).SBASN1Tree$$32GetConstrained$public())  {
                            return result;
                        }
                        ATag = (TElASN1ConstrainedTag) ATag.GetField(0);
                        if (ATag.SBASN1Tree$$157GetCount$public() != 2 || !ATag.GetField(0).CheckType((byte) 0x06, false)
                                || !ATag.GetField(1).CheckType((byte) 0x30, true) || !SBUtils.CompareContent(((TElASN1SimpleTag) ATag.GetField(0)).SBASN1Tree$$101GetContent$public(), TBufferTypeConst.assign(SBConstants.SB_OID_MGF1)))
                        {
                            return result;
                        }
                        ATag = (TElASN1ConstrainedTag) ATag.GetField(1);
                        if (ATag.SBASN1Tree$$157GetCount$public() > 2 || ATag.SBASN1Tree$$157GetCount$public() < 1 || !ATag.GetField(0).CheckType((byte) 0x06,
                        		false) || ATag.SBASN1Tree$$157GetCount$public() > 1 && !ATag.GetField(1).CheckType((byte) 0x05, false))
                        {
                            return result;
                        }
                        MGFHashAlgorithm.Value = SBConstants.GetHashAlgorithmByOID(((TElASN1SimpleTag) ATag.GetField(0)).SBASN1Tree$$101GetContent$public());
                        Index = 2;
                    } else  {
                        if ((ATag.TElASN1CustomTag$TagId$public$getter$20() & 0xff) == 0xA0 + 2)  {
                            if (Index > 2 || !ATag.GetField(0).CheckType((byte) 0x30, true))  {
                                return result;
                            }
                            ATag = (TElASN1ConstrainedTag) ATag.GetField(0);
                            if (ATag.SBASN1Tree$$157GetCount$public() != 2 || !ATag.GetField(0).CheckType((byte) 0x06, false)
                                    || !SBUtils.CompareContent(((TElASN1SimpleTag) ATag.GetField(0)).SBASN1Tree$$101GetContent$public(), TBufferTypeConst.assign(SBConstants.SB_OID_OAEP_SRC_SPECIFIED))
                                    || !ATag.GetField(1).CheckType((byte) 0x04, false))
                            {
                                return result;
                            }
                            // The label bytes become a string through StringOfBytes, the
                            // counterpart of the BytesOfString call used when writing.
                            TSBString.assign(SBUtils.StringOfBytes(((TElASN1SimpleTag) ATag.GetField(1)).SBASN1Tree$$101GetContent$public())).fpcDeepCopy(StrLabel);
                            Index = 3;
                        } else  {
                            return result;
                        }
                    }
                }
            }
        } finally  {
            CTag.Free();
        }
        result = true;

        return result;
    }
    
    /**
     * The new instance starts on this provider. Assign then releases the key its constructor
     * created and replaces it with a clone of this key.
     */
    @Override
    public Object clone()  {
        Object result = null;
        TElKeyMaterial Res;
        Res = new TElRSAKeyMaterial(FProvider);
        Res.Assign(this);
        result = Res;
        return result;
    }
    
    /**
     * A Source that is not RSA, including null, or whose public flag differs, never compares
     * equal. When both hold a secret part and PublicOnly is false, the provider compares the whole
     * keys. Otherwise equality needs the same MGF value, key format, modulus and exponent, byte
     * for byte.
     */
    @Override
    public boolean Equals(TElKeyMaterial Source, boolean PublicOnly)  {
        boolean result;
        byte[] B1, B11;
        B1 = new byte[0];
        B11 = new byte[0];
        result = false;
        if (Source instanceof TElRSAKeyMaterial && Source.TElKeyMaterial$Key$public$getter$26().SBCryptoProv$$47GetIsPublic$public() == TElKeyMaterial$Key$public$getter$26().SBCryptoProv$$47GetIsPublic$public())  {
            if (TElKeyMaterial$Key$public$getter$26().SBCryptoProv$$50GetIsSecret$public() && Source.TElKeyMaterial$Key$public$getter$26().SBCryptoProv$$50GetIsSecret$public()
            		&& !PublicOnly)  {
                result = TElKeyMaterial$Key$public$getter$26().Equals(Source.TElKeyMaterial$Key$public$getter$26(), false, null);
            } else  {
                result = true;
                if (!result || ((TElRSAKeyMaterial) Source).GetMGFAlgorithm() != GetMGFAlgorithm() || ((TElRSAKeyMaterial) Source).TElRSAKeyMaterial$KeyFormat$public$getter$513().fpcOrdinal()
                		!= TElRSAKeyMaterial$KeyFormat$public$getter$513().fpcOrdinal())
                {
                    result = false;
                } else  {
                    result = true;
                }
                B1 = ((TElRSAKeyMaterial) Source).GetM();
                B11 = GetM();
                if (result)  {
                    int B11Length = B11 != null ? B11.length : 0;
                    if (B11Length != (B1 != null ? B1.length : 0) || !SBUtils.CompareMem(B11, 0, B1, 0, B11Length))  {
                        result = false;
                    } else  {
                        result = true;
                    }
                } else  {
                    result = false;
                }
                B1 = ((TElRSAKeyMaterial) Source).GetE();
                B11 = GetE();
                int B11Length = B11 != null ? B11.length : 0;
                if (!result || B11Length != (B1 != null ? B1.length : 0) || !SBUtils.CompareMem(B11, 0, B1, 0, B11Length))  {
                    result = false;
                } else  {
                    result = true;
                }
            }
        }
        return result;
    }
    
    @Override
    public void ClearSecret()  {
        FKey.ClearSecret();
    }
    
    @Override
    public void ClearPublic()  {
        FKey.ClearPublic();
    }
    
    public final TSBRSAKeyFormat TElRSAKeyMaterial$KeyFormat$public$getter$513() {
        TSBRSAKeyFormat result;
        result = this.FKeyFormat;
        return result;
    }
    
    public final void TElRSAKeyMaterial$KeyFormat$public$setter$514(TSBRSAKeyFormat Value) {
        this.FKeyFormat = Value;
    }
    
    public final String TElRSAKeyMaterial$Passphrase$public$getter$517() {
        String result = "";
        result = this.FPassphrase;
        return result;
    }
    
    public final boolean TElRSAKeyMaterial$PEMEncode$public$getter$520() {
        boolean result = false;
        result = this.FPEMEncode;
        return result;
    }
    
    public final TSBRSAKeyFormat GetKeyFormat()  {
        TSBRSAKeyFormat result = null;
        result = FKeyFormat;
        return result;
    }
    
    /**
     * Unlike the property setters, this has no FBusy check.
     */
    public final void SetKeyFormat(TSBRSAKeyFormat Value) {
        FKeyFormat = Value;
    }
    
    public final String GetPassphrase()  {
        String result = "";
        result = FPassphrase;
        return result;
    }
    
    public final boolean GetPEMEncode()  {
        boolean result = false;
        result = FPEMEncode;
        return result;
    }
    
    public final byte[] GetPublicModulus()  {
        byte[] result = new byte[0];
        result = GetM();
        return result;
    }
    
    public final byte[] GetPublicExponent()  {
        byte[] result = new byte[0];
        result = GetE();
        return result;
    }
    
    public final byte[] GetPrivateExponent()  {
        byte[] result = new byte[0];
        result = GetD();
        return result;
    }
    
    public static TElRSAKeyMaterial Create__fpcvirtualclassmethod__(Class<? extends TElRSAKeyMaterial> c, TElCustomCryptoProvider Prov)  {
        TElRSAKeyMaterial result;
        result = new TElRSAKeyMaterial(Prov);
        return result;
    }
    
    /**
     * The factory is resolved at run time by the method name string and the listed parameter
     * types. Renaming Create__fpcvirtualclassmethod__ or changing its parameters breaks this
     * without a compile error.
     */
    public static TElRSAKeyMaterial Create(Class<? extends TElRSAKeyMaterial> c, TElCustomCryptoProvider Prov)  {
        TElRSAKeyMaterial result;
        __fpc_virtualclassmethod_pv_t548 pv;
        pv = new __fpc_virtualclassmethod_pv_t548();
        new __fpc_virtualclassmethod_pv_t548(c, "Create__fpcvirtualclassmethod__",
                new Class[] { Class.class, TElCustomCryptoProvider.class }).fpcDeepCopy(pv);
        result = pv.invoke(Prov);
        return result;
    }
    
    public static TElRSAKeyMaterial Create__fpcvirtualclassmethod__(Class<? extends TElRSAKeyMaterial> c, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)  {
        TElRSAKeyMaterial result;
        result = new TElRSAKeyMaterial(Manager, Prov);
        return result;
    }
    
    public static TElRSAKeyMaterial Create(Class<? extends TElRSAKeyMaterial> c, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)  {
        TElRSAKeyMaterial result;
        __fpc_virtualclassmethod_pv_t558 pv;
        pv = new __fpc_virtualclassmethod_pv_t558();
        new __fpc_virtualclassmethod_pv_t558(c, "Create__fpcvirtualclassmethod__",
                new Class[] { Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }).fpcDeepCopy(pv);
        result = pv.invoke(Manager, Prov);
        return result;
    }
    
    public static TElRSAKeyMaterial Create__fpcvirtualclassmethod__(Class<? extends TElRSAKeyMaterial> c)  {
        TElRSAKeyMaterial result;
        result = new TElRSAKeyMaterial();
        return result;
    }
    
    public static TElRSAKeyMaterial Create(Class<? extends TElRSAKeyMaterial> c)  {
        TElRSAKeyMaterial result;
        __fpc_virtualclassmethod_pv_t568 pv;
        pv = new __fpc_virtualclassmethod_pv_t568();
        new __fpc_virtualclassmethod_pv_t568(c, "Create__fpcvirtualclassmethod__",
                new Class[] { Class.class }).fpcDeepCopy(pv);
        result = pv.invoke();
        return result;
    }
    
    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Rethrows any Throwable unchanged, checked ones included, without declaring it. The catch
     * blocks use this so exceptions such as EElPublicKeyCryptoError reach the caller exactly as
     * thrown.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final class __fpc_virtualclassmethod_pv_t548 extends FpcBaseProcVarType {
      public __fpc_virtualclassmethod_pv_t548(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
      }

      public __fpc_virtualclassmethod_pv_t548(TMethod meth) {
        super(meth);
      }

      public __fpc_virtualclassmethod_pv_t548() {
        super();
      }

      public final TElRSAKeyMaterial invoke(TElCustomCryptoProvider Prov) {
        TElRSAKeyMaterial result = null;
        Object[] args = new Object[1];
        args[0] = Prov;
        result = (TElRSAKeyMaterial)invokeObjectFunc(args);
        return result;
      }
    }

    private static final class __fpc_virtualclassmethod_pv_t558 extends FpcBaseProcVarType {
      public __fpc_virtualclassmethod_pv_t558(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
      }

      public __fpc_virtualclassmethod_pv_t558(TMethod meth) {
        super(meth);
      }

      public __fpc_virtualclassmethod_pv_t558() {
        super();
      }

      public final TElRSAKeyMaterial invoke(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov) {
        TElRSAKeyMaterial result = null;
        Object[] args = new Object[2];
        args[0] = Manager;
        args[1] = Prov;
        result = (TElRSAKeyMaterial)invokeObjectFunc(args);
        return result;
      }
    }

    private static final class __fpc_virtualclassmethod_pv_t568 extends FpcBaseProcVarType {
      public __fpc_virtualclassmethod_pv_t568(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
      }

      public __fpc_virtualclassmethod_pv_t568(TMethod meth) {
        super(meth);
      }

      public __fpc_virtualclassmethod_pv_t568() {
        super();
      }

      public final TElRSAKeyMaterial invoke() {
        TElRSAKeyMaterial result = null;
        Object[] args = new Object[0];
        result = (TElRSAKeyMaterial)invokeObjectFunc(args);
        return result;
      }
    }

}
