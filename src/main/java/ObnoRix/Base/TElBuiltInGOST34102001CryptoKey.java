/*
 * Holds an elliptic-curve key (public point FQX/FQY, secret FD), its curve domain parameters and
 * three parameter-set OIDs, and serves them through the provider's property, import, export, clone
 * and generation calls. SetKeyProp and GetKeyProp are the hub: the imports, the Params loops and
 * Equals all go through them by property ID. Every path that sets the curve OID calls
 * LoadParamset, which accepts only six constants and loads FDomainParameters. Import and export
 * buffers and the EC_Q property hold each value passed through ChangeByteOrder relative to the
 * stored fields. The provider constructor calls Reset, which puts a new key on the CP_A set with
 * neither part present.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElBuiltInGOST34102001CryptoKey extends TElBuiltInCryptoKey 
{
    /**
     * True once both FQX and FQY have been set, or after EC_Q or Generate; GetIsValid and
     * ExportPublic rely on it rather than on the array lengths.
     */
    boolean FPublicKey;

    /**
     * True after EC_D is set or Generate succeeds; ClearSecret and Reset clear it.
     */
    boolean FSecretKey;

    /**
     * X coordinate in stored order. EC_Q, ImportPublic and ExportPublic see it passed through
     * ChangeByteOrder.
     */
    byte[] FQX;

    byte[] FQY;

    /**
     * Cache of the 64-byte EC_Q encoding. Only the EC_Q set and get paths fill it, and
     * GetKeyProp(EC_Q) rebuilds it from FQX and FQY.
     */
    byte[] FQ;

    /**
     * Secret value in stored order. ImportSecret stores the buffer after ChangeByteOrder, and
     * ExportSecret applies it again on the way out.
     */
    byte[] FD;

    /**
     * Curve loaded by LoadParamset from FParamSet. Generate reads its raw fields, and GetIsValid
     * checks it.
     */
    TElECDomainParameters FDomainParameters;

    /**
     * Curve OID. It must be one of the six constants that LoadParamset accepts, or Clone throws
     * when it reloads it.
     */
    byte[] FParamSet;

    /**
     * Stored, returned and compared only. Nothing here applies it.
     */
    byte[] FDigestParamSet;

    byte[] FEncryptionParamSet;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Rejects any OID other than the six listed constants with EElCryptoKeyError before touching
     * FDomainParameters, so a rejected value leaves the previously loaded curve in place.
     */
    final void LoadParamset(byte[] Paramset) {
        try {
            if (!(SBUtils.CompareContent(Paramset,TBufferTypeConst.assign(SBConstants.SB_OID_EC_GOST_CP_TEST))) && !(SBUtils.CompareContent(Paramset,TBufferTypeConst.assign(SBConstants.SB_OID_EC_GOST_CP_A))) && !(SBUtils.CompareContent(Paramset,TBufferTypeConst.assign(SBConstants.SB_OID_EC_GOST_CP_B))) && !(SBUtils.CompareContent(Paramset,TBufferTypeConst.assign(SBConstants.SB_OID_EC_GOST_CP_C))) && !(SBUtils.CompareContent(Paramset,TBufferTypeConst.assign(SBConstants.SB_OID_EC_GOST_CP_XCHA))) && !(SBUtils.CompareContent(Paramset,TBufferTypeConst.assign(SBConstants.SB_OID_EC_GOST_CP_XCHB)))) {
                throw new EElCryptoKeyError("Invalid property value");
            }
            (FDomainParameters).SetCurveOID(Paramset);
        } catch (Throwable ex) {
			throw rethrow(ex);
		}
    }

    /**
     * Returns the flag, not a check of FQX and FQY. GetIsValid does the content checks.
     */
    @Override
    protected boolean GetIsPublic() {
        boolean result;
        result = FPublicKey;
        return result;
    }

    @Override
    protected boolean GetIsSecret() {
        boolean result;
        result = FSecretKey;
        return result;
    }

    /**
     * Always exportable; ExportSecret does not consult this.
     */
    @Override
    protected boolean GetIsExportable() {
        boolean result;
        result = true;
        return result;
    }

    @Override
    protected boolean GetIsPersistent() {
        boolean result;
        result = false;
        return result;
    }

    /**
     * Checks in order, stopping once false: the domain parameters pass Check, both coordinates are
     * non-empty when FPublicKey is set, FD is non-empty when FSecretKey is set, and finally
     * SBECCommon.ValidateKey accepts the curve, FD and the point. With both flags false, only
     * Check and ValidateKey decide.
     */
    @Override
    protected boolean GetIsValid() {
        boolean result;
        result = (FDomainParameters).Check();
        if (result) {
            if (FPublicKey) {
                if (result) {
                    result = (FQX != null ? FQX.length : 0) > 0;
                } else
                {
                    result = false;
                }
                if (result) {
                    result = (FQY != null ? FQY.length : 0) > 0;
                } else
                {
                    result = false;
                }
            }
            if (FSecretKey) {
                if (result) {
                    result = (FD != null ? FD.length : 0) > 0;
                } else
                {
                    result = false;
                }
            }
            if (result) {
                result = result && (SBECCommon.ValidateKey(FDomainParameters,FD,FQX,FQY));
            }
        }
        return result;
    }

    /**
     * Fixed constant 29706 whatever the curve. Equals compares it first, so only keys reporting
     * the same number can match.
     */
    @Override
    protected int GetAlgorithm() {
        int result;
        result = 29706;
        return result;
    }

    @Override
    protected TElCustomCryptoKeyStorage GetKeyStorage() {
        TElCustomCryptoKeyStorage result;
        result = null;
        return result;
    }

    /**
     * Always reports 512, independent of the loaded curve's field or subgroup size.
     */
    @Override
    protected int GetBits() {
        int result;
        result = 512;
        return result;
    }

    /**
     * FDomainParameters must exist before Reset, because Reset loads the CP_A curve into it.
     */
    public TElBuiltInGOST34102001CryptoKey(TElCustomCryptoProvider CryptoProvider) {
        super(CryptoProvider);
        FDomainParameters = new TElECDomainParameters();
        Reset();
    }

    /**
     * FreeAndNil works through a one-element holder; reading holder[0] back leaves
     * FDomainParameters null, so the key must not be used after Destroy.
     */
    @Override
    public void Destroy() {
        Object[] holder = new Object[1];
        holder[0] = FDomainParameters;
        SBUtils.FreeAndNil(holder);
        FDomainParameters = (TElECDomainParameters)(holder[0]);
        {
            // inherited;
            super.Destroy();
        }
    }

    /**
     * Restores the default state: empty key material, the CP_A curve with its default digest and
     * encryption sets, and both flags false. ClearPublic calls this too, so it also drops the
     * secret part.
     */
    @Override
    public void Reset() {
        super.Reset();
        FQ = new byte[0];
        FQX = new byte[0];
        FQY = new byte[0];
        FD = new byte[0];
        FParamSet = TBufferTypeConst.assign(SBConstants.SB_OID_EC_GOST_CP_A);
        LoadParamset(TBufferTypeConst.assign(SBConstants.SB_OID_EC_GOST_CP_A));
        FDigestParamSet = TBufferTypeConst.assign(SBConstants.SB_OID_GOST_R3411_1994_PARAM_CP);
        FEncryptionParamSet = TBufferTypeConst.assign(SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_A);
        FPublicKey = false;
        FSecretKey = false;
    }

    /**
     * Applies Params through SetKeyProp first, so a caller can switch curves before generating,
     * then clears both flags. An empty FParamSet raises "Invalid elliptic curve domain
     * parameters". Bits is not read; the loaded curve decides the sizes.
     */
    @Override
    public void Generate(int Bits, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData) {
        int[] QxSize = new int[1];
        int[] QySize = new int[1];
        int[] DSize = new int[1];
       TSBProgressFunc ProgressFunc = new TSBProgressFunc();
       boolean Ok;
        func.fpcDeepCopy(ProgressFunc);
        
        try {

            if (Params != null) {
                {int ForLimit = Params.GetCount() - 1;
                	if (0<=ForLimit)
					{
                	for (int i=0;i<=ForLimit;i++)
                        SetKeyProp(Params.GetOIDs(i),Params.GetValues(i));
                    }}
            }
            FPublicKey = false;
            FSecretKey = false;

            {
                // FParamSet is only non-empty here if Params or an earlier SetKeyProp left it so,
                // since Reset always sets CP_A.
                if ((FParamSet != null ? FParamSet.length : 0) != 0) {
                   {
                       {
				                       byte[] a;
				                       byte[] b;
				                       byte[] x;
				                       byte[] y;
				                       byte[] n;
				                       byte[] p;
				                       int field;
				                       // The generator takes the curve as raw coefficient, base
				                       // point, order, prime and field-type values straight from
				                       // FDomainParameters.
				                       a = FDomainParameters.FA;
				                       b = FDomainParameters.FB;
				                       x = FDomainParameters.FX;
				                       y = FDomainParameters.FY;
				                       n = FDomainParameters.FN;
				                       p = FDomainParameters.FP;
				                       field = FDomainParameters.FField;
				                       // out parameters are passed as single-element arrays
				                       byte[][] dBox = new byte[1][];
				                       system.fpc_initialize_array_dynarr(dBox, 0);
				                       byte[][] dBoxRef = dBox; dBoxRef[0] = FD;
				                       int[] dSizeBox = new int[1]; dSizeBox[0] = DSize[0];
				                       byte[][] qxBox = new byte[1][];
				                       system.fpc_initialize_array_dynarr(qxBox, 0);
				                       byte[][] qxBoxRef = qxBox; qxBoxRef[0] = FQX;
				                       int[] qxSizeBox = new int[1]; qxSizeBox[0] = QxSize[0];
				                       byte[][] qyBox = new byte[1][];
				                       system.fpc_initialize_array_dynarr(qyBox, 0);
				                       byte[][] qyBoxRef = qyBox; qyBoxRef[0] = FQY;
				                       int[] qySizeBox = new int[1]; qySizeBox[0] = QySize[0];
				                       SBGOST341001.Generate(a, b, x, y, n, p, field, dBoxRef, dSizeBox, qxBoxRef, qxSizeBox, qyBoxRef, qySizeBox);
				                       FD = dBoxRef[0];
				                       DSize[0] = dSizeBox[0];
				                       FQX = qxBoxRef[0];
				                       QxSize[0] = qxSizeBox[0];
				                       FQY = qyBoxRef[0];
				                       QySize[0] = qySizeBox[0];
				                       // Resizes each buffer to the length the generator reported,
				                       // so FD, FQX and FQY carry no unused tail.
				                       FD = (byte[]) system.fpc_setlength_dynarr_generic(FD, new byte[DSize[0]], false, true);
				                       FQX = (byte[]) system.fpc_setlength_dynarr_generic(FQX, new byte[QxSize[0]], false, true);
				                       FQY = (byte[]) system.fpc_setlength_dynarr_generic(FQY, new byte[QySize[0]], false, true);
				                       // The curve fields are read again and the generator is
				                       // called a second time with the resized buffers as inputs;
				                       // its boolean result decides success.
				                       a = FDomainParameters.FA;
				                       b = FDomainParameters.FB;
				                       x = FDomainParameters.FX;
				                       y = FDomainParameters.FY;
				                       n = FDomainParameters.FN;
				                       p = FDomainParameters.FP;
				                       field = FDomainParameters.FField;
				                       byte[][] dBox2 = new byte[1][];
				                       system.fpc_initialize_array_dynarr(dBox2, 0);
				                       byte[][] dBoxRef2 = dBox2; dBoxRef2[0] = FD;
				                       int[] dSizeBox2 = new int[1]; dSizeBox2[0] = DSize[0];
				                       byte[][] qxBox2 = new byte[1][];
				                       system.fpc_initialize_array_dynarr(qxBox2, 0);
				                       byte[][] qxBoxRef2 = qxBox2; qxBoxRef2[0] = FQX;
				                       int[] qxSizeBox2 = new int[1]; qxSizeBox2[0] = QxSize[0];
				                       byte[][] qyBox2 = new byte[1][];
				                       system.fpc_initialize_array_dynarr(qyBox2, 0);
				                       byte[][] qyBoxRef2 = qyBox2; qyBoxRef2[0] = FQY;
				                       int[] qySizeBox2 = new int[1]; qySizeBox2[0] = QySize[0];
				                       Ok = SBGOST341001.Generate(a, b, x, y, n, p, field, dBoxRef2, dSizeBox2, qxBoxRef2, qxSizeBox2, qyBoxRef2, qySizeBox2);
				                       FD = dBoxRef2[0];
				                       DSize[0] = dSizeBox2[0];
				                       FQX = qxBoxRef2[0];
				                       QxSize[0] = qxSizeBox2[0];
				                       FQY = qyBoxRef2[0];
				                       QySize[0] = qySizeBox2[0];
                            // A false result raises EElBuiltInCryptoProviderError, and both flags
                            // stay false because they were cleared before generation.
                            if (!(Ok))
                                throw new EElBuiltInCryptoProviderError("Key generation failed");
                            FD = (byte[]) system.fpc_setlength_dynarr_generic(FD, new byte[DSize[0]], false, true);
                            FQX = (byte[]) system.fpc_setlength_dynarr_generic(FQX, new byte[QxSize[0]], false, true);
                            FQY = (byte[]) system.fpc_setlength_dynarr_generic(FQY, new byte[QySize[0]], false, true);
                            // The cached EC_Q encoding is emptied; GetKeyProp(EC_Q) rebuilds it
                            // from the new coordinates.
                            FQ = new byte[0];
                            FPublicKey = true;
                            FSecretKey = true;
                        }
                    }
                } else
                {
                    throw new EElBuiltInCryptoProviderError("Invalid elliptic curve domain parameters");
                }
            }
        } catch (Throwable ex) {
			throw rethrow(ex);
		}
    }

    /**
     * ClearPublic runs Reset, so the secret part and all parameter sets are wiped before Params
     * are applied. The buffer then goes to SetKeyProp(EC_Q), which demands exactly 64 bytes: bytes
     * 0..31 become FQX and 32..63 become FQY, each passed through ChangeByteOrder.
     */
    @Override
    public void ImportPublic(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params) {
        int ForLimit ;
        	byte[] PubKey = new byte[0];
        try {
            ClearPublic();
            if (Params != null) {
                {
                	ForLimit = Params.GetCount() - 1;
                	if (0<=ForLimit) {
                		for (int i=0;i<=ForLimit;i++) 		
                			SetKeyProp(Params.GetOIDs(i),Params.GetValues(i));
                    }
                }
            }
            // Copies Size bytes starting at StartIndex; a Size other than 64 is then refused by
            // the EC_Q branch with EElCryptoKeyError.
            PubKey = (byte[]) system.fpc_setlength_dynarr_generic(PubKey, new byte[Size], false, true);
            SBUtils.Move(Buffer,StartIndex,PubKey,0,Size);
            SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q),PubKey);
        } 
        finally {
        	PubKey = new byte[0];
        }
    }

    /**
     * Params are applied before ClearSecret, which only empties FD, so curve settings from Params
     * and any existing public point survive.
     */
    @Override
    public void ImportSecret(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params) {
        byte[] Value = new byte[0];
        try {
            if (Params != null) {
                {int ForLimit = Params.GetCount();
                	if (0<ForLimit)
					{
                	for (int i=0;i<ForLimit;i++)
        									
                        SetKeyProp(Params.GetOIDs(i),Params.GetValues(i));
                    }}
            }
            ClearSecret();
            Value = (byte[]) system.fpc_setlength_dynarr_generic(Value, new byte[Size], false, true);
            // With Size 0 nothing is stored, and the key ends with no secret part.
            if (Size > 0) {
                SBUtils.Move(Buffer,StartIndex,Value,0,Size);
                // The bytes are stored after ChangeByteOrder, which ExportSecret applies again on
                // output.
                SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_D),SBUtils.ChangeByteOrder(Value));
            }
        } 
        finally {
        	Value = new byte[0];
        }
    }

    /**
     * Works like a size query when the buffer is short. Without a public key Size becomes 0.
     * Otherwise the output is QX then QY, each after ChangeByteOrder, matching the EC_Q layout.
     * For example, with 32-byte coordinates and Size[0] = 10, nothing is written and Size[0]
     * becomes 64.
     */
    @Override
    public void ExportPublic(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params) {
        byte[] TmpX = new byte[0];
        byte[] TmpY = new byte[0];
        byte[] PubKey = new byte[0];
        try {
            if (!(FPublicKey)) {
                Size[0] = 0;
            } else
            {
                TmpX = SBUtils.ChangeByteOrder(GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_QX),null));
                TmpY = SBUtils.ChangeByteOrder(GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_QY),null));
                if ((TmpX != null ? TmpX.length : 0) + (TmpY != null ? TmpY.length : 0) <= Size[0]) {
                    PubKey = (byte[]) system.fpc_setlength_dynarr_generic(PubKey, new byte[(TmpX != null ? TmpX.length : 0) + (TmpY != null ? TmpY.length : 0)], false, true);
                    SBUtils.Move(TmpX,0,PubKey,0,(TmpX != null ? TmpX.length : 0));
                    SBUtils.Move(TmpY,0,PubKey,(TmpX != null ? TmpX.length : 0),(TmpY != null ? TmpY.length : 0));
                    Size[0] = (PubKey != null ? PubKey.length : 0);
                    // Buffer[0] must already have room for StartIndex + Size[0] bytes; only the
                    // length check against Size[0] is made.
                    SBUtils.Move(PubKey,0,Buffer[0],StartIndex,Size[0]);
                } else
                {
                    Size[0] = (TmpX != null ? TmpX.length : 0) + (TmpY != null ? TmpY.length : 0);
                }
            }
        } 
        finally {
        	TmpX = new byte[0];
        	TmpY = new byte[0];
        	PubKey = new byte[0];
        }
    }

    /**
     * Same size-query contract as ExportPublic: no secret gives Size 0, and a short buffer gets
     * only the required length in Size with nothing copied.
     */
    @Override
    public void ExportSecret(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params) {
        byte[] SecKey = new byte[0];;
        try {
            if (!(FSecretKey)) {
                Size[0] = 0;
            } else
            {
                SecKey = SBUtils.ChangeByteOrder(GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_D),null));
                if ((SecKey != null ? SecKey.length : 0) <= Size[0]) {
                    Size[0] = (SecKey != null ? SecKey.length : 0);
                    SBUtils.Move(SecKey,0,Buffer[0],StartIndex,Size[0]);
                } else
                {
                    Size[0] = (SecKey != null ? SecKey.length : 0);
                }
            }
        } 
        finally {
        	SecKey = new byte[0];
        }
    }

    /**
     * Params is ignored. The new key starts on CP_A from its constructor, then takes this key's
     * arrays, flags and OIDs, and LoadParamset reloads its curve from the copied FParamSet so the
     * domain parameters match.
     */
    @Override
    public TElCustomCryptoKey Clone(TElCPParameters Params) {
        TElCustomCryptoKey result;
        TElBuiltInGOST34102001CryptoKey Res;
        result = null;
        Res = new TElBuiltInGOST34102001CryptoKey(FCryptoProvider);
        Res.FD = (byte[])SBUtils.CloneArray(FD);
        Res.FQ = (byte[])SBUtils.CloneArray(FQ);
        Res.FQX = (byte[])SBUtils.CloneArray(FQX);
        Res.FQY = (byte[])SBUtils.CloneArray(FQY);
        Res.FSecretKey = FSecretKey;
        Res.FPublicKey = FPublicKey;
        Res.FParamSet = SBUtils.CloneBuffer(FParamSet);
        Res.LoadParamset(Res.FParamSet);
        Res.FDigestParamSet = SBUtils.CloneBuffer(FDigestParamSet);
        Res.FEncryptionParamSet = SBUtils.CloneBuffer(FEncryptionParamSet);
        result = (TElCustomCryptoKey)(Res);
        return result;
    }

    /**
     * Builds on Clone, then ClearSecret empties FD and drops the secret flag on the result only.
     */
    @Override
    public TElCustomCryptoKey ClonePublic(TElCPParameters Params) {
        TElCustomCryptoKey result;
        TElBuiltInGOST34102001CryptoKey Res;
        result = Clone(Params);
        Res = (TElBuiltInGOST34102001CryptoKey)(result);
        Res.ClearSecret();
        return result;
    }

    /**
     * Does more than clear the point: Reset also drops the secret and restores the default
     * parameter sets.
     */
    @Override
    public void ClearPublic() {
        Reset();
    }

    @Override
    public void ClearSecret() {
        FD = SBUtils.EmptyArray();
        FSecretKey = false;
    }

    /**
     * Returns false at once if the algorithm numbers differ. The six checks then run in order and
     * stay false once one fails: D (skipped when PublicOnly), QX, QY, then the curve, digest and
     * encryption OIDs, each read from Source through GetKeyProp with a null default. D and the
     * coordinates are compared in stored order on both sides.
     */
    @Override
    public boolean Equals(TElCustomCryptoKey Source, boolean PublicOnly, TElCPParameters Params) {
        byte[] propValue = new byte[0];
        boolean result;
        try {
            result = false;
            if ((Source.GetAlgorithm()) != (GetAlgorithm()))
                return result;
            result = true;
            propValue = Source.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_D),null);
            if (result)
                result = PublicOnly || ((propValue != null ? propValue.length : 0) == (FD != null ? FD.length : 0) && SBUtils.CompareMem(FD,0,propValue,0,(FD != null ? FD.length : 0)));
            else
            {
                result = false;
            }
            propValue = Source.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_QX),null);
            if (result)
                result = ((propValue != null ? propValue.length : 0) == (FQX != null ? FQX.length : 0) && SBUtils.CompareMem(FQX,0,propValue,0,(FQX != null ? FQX.length : 0)));
            else
            {
                result = false;
            }
            propValue = Source.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_QY),null);
            if (result)
                result = ((propValue != null ? propValue.length : 0) == (FQY != null ? FQY.length : 0) && SBUtils.CompareMem(FQY,0,propValue,0,(FQY != null ? FQY.length : 0)));
            else
            {
                result = false;
            }
            propValue = Source.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET),null);
            if (result)
                result = SBUtils.CompareContent(propValue,FParamSet);
            else
            {
                result = false;
            }
            propValue = Source.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET),null);
            if (result)
                result = SBUtils.CompareContent(propValue,FDigestParamSet);
            else
            {
                result = false;
            }
            propValue = Source.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET),null);
            if (result)
                result = SBUtils.CompareContent(propValue,FEncryptionParamSet);
            else
            {
                result = false;
            }
        } 
        finally {
        	propValue = new byte[0];
        }
        return result;
    }

    /**
     * Dispatches on the property ID. Coordinates, D and parameter sets come back through
     * CloneArray or CloneBuffer. For curve values (P, A, B, N, X, Y) an empty array yields the
     * initial empty result, not Default. Default is returned only for unknown IDs and for EC_CURVE
     * when FParamSet is empty.
     */
    @Override
    public byte[] GetKeyProp(byte[] PropID, byte[] Default) {
        byte[] result = new byte[0];
        byte[] TmpX = new byte[0];
        byte[] TmpY = new byte[0];
       
	        {
	            TmpX = new byte[0];
	            TmpY = new byte[0];
	            if (SBUtils.CompareContent(PropID,TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE))) {
	                if ((FParamSet != null ? FParamSet.length : 0) <= 0) {
	                    result = Default;
	                } else
	                {
	                    result = SBUtils.CloneBuffer(FParamSet);
	                }
	            } else
	            if (SBUtils.CompareContent(PropID,TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT))) {
	                result = SBCryptoProvUtils.GetBufferFromInteger(FDomainParameters.FCurve);
	            } else
	            if (SBUtils.CompareContent(PropID,TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD))) {
	                // Only the field type equal to 24832 maps to the custom-field OID; any other
	                // value leaves the result as the empty array.
	                if ((FDomainParameters.FField) == (24832)) {
	                    result = TBufferTypeConst.assign(SBConstants.SB_OID_FLD_CUSTOM);
	                }
	            } else
	            if (SBUtils.CompareContent(PropID,TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_INT))) {
	                result = SBCryptoProvUtils.GetBufferFromInteger(FDomainParameters.FField);
	            } else
	            if (SBUtils.CompareContent(PropID,TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_BITS))) {
	                result = SBCryptoProvUtils.GetBufferFromInteger(FDomainParameters.GetFieldBits());
	            } else
	            if (SBUtils.CompareContent(PropID,TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_SUBGROUP_BITS))) {
	                result = SBCryptoProvUtils.GetBufferFromInteger(FDomainParameters.GetSubgroupBits());
	            } else
	            if (SBUtils.CompareContent(PropID,TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_QX))) {
	                result = SBUtils.CloneArray(FQX);
	            } else
	            if (SBUtils.CompareContent(PropID,TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_QY))) {
	                result = SBUtils.CloneArray(FQY);
	            } else
	            if (SBUtils.CompareContent(PropID,TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q))) {
	                // This rebuilds the FQ cache from the current FQX and FQY, each half reversed
	                // back into the order SetKeyProp(EC_Q) accepts, so the two round-trip.
	                // It overwrites FQ on every call.
	                FQ = (byte[]) system.fpc_setlength_dynarr_generic(FQ, new byte[(FQX != null ? FQX.length : 0) + (FQY != null ? FQY.length : 0)], false, true);
	                TmpX = SBUtils.ChangeByteOrder(FQX);
	                TmpY = SBUtils.ChangeByteOrder(FQY);
	                SBUtils.Move(TmpX, 0, FQ, 0, (TmpX != null ? TmpX.length : 0));
	                SBUtils.Move(TmpY, 0, FQ, (TmpX != null ? TmpX.length : 0), (TmpY != null ? TmpY.length : 0));
	                result = SBUtils.CloneArray(FQ);
	            } else
	            if (SBUtils.CompareContent(PropID,TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_D))) {
	                result = SBUtils.CloneArray(FD);
	            } else
	            if (SBUtils.CompareContent(PropID,TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_P))) {
	                if ((FDomainParameters.FP != null ? FDomainParameters.FP.length : 0) > 0) {
	                    result = SBUtils.CloneBuffer(FDomainParameters.FP);
	                }
	            } else
	            if (SBUtils.CompareContent(PropID,TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_A))) {
	                if ((FDomainParameters.FA != null ? FDomainParameters.FA.length : 0) > 0) {
	                    result = SBUtils.CloneBuffer(FDomainParameters.FA);
	                }
	            } else
	            if (SBUtils.CompareContent(PropID,TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_B))) {
	                if ((FDomainParameters.FB != null ? FDomainParameters.FB.length : 0) > 0) {
	                    result = SBUtils.CloneBuffer(FDomainParameters.FB);
	                }
	            } else
	            if (SBUtils.CompareContent(PropID,TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_N))) {
	                if ((FDomainParameters.FN != null ? FDomainParameters.FN.length : 0) > 0) {
	                    result = SBUtils.CloneBuffer(FDomainParameters.FN);
	                }
	            } else
	            if (SBUtils.CompareContent(PropID,TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_X))) {
	                if ((FDomainParameters.FX != null ? FDomainParameters.FX.length : 0) > 0) {
	                    result = SBUtils.CloneBuffer(FDomainParameters.FX);
	                }
	            } else
	            if (SBUtils.CompareContent(PropID,TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_Y))) {
	                if ((FDomainParameters.FY != null ? FDomainParameters.FY.length : 0) > 0) {
	                    result = SBUtils.CloneBuffer(FDomainParameters.FY);
	                }
	            } else
	            if (SBUtils.CompareContent(PropID,TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET))) {
	                result = (byte[])SBUtils.CloneBuffer(FParamSet);
	            } else
	            if (SBUtils.CompareContent(PropID,TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET))) {
	                result = (byte[])SBUtils.CloneBuffer(FDigestParamSet);
	            } else
	            if (SBUtils.CompareContent(PropID,TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET))) {
	                result = (byte[])SBUtils.CloneBuffer(FEncryptionParamSet);
	            } else
	                result = Default;
	        } 
	        
        return result;
    }

    /**
     * Unknown IDs are ignored silently. EC_CURVE and the R3410 parameter-set ID both set FParamSet
     * and reload the curve, so they act as aliases.
     */
    @Override
    public void SetKeyProp(byte[] PropID, byte[] Value) {
        {
            if (SBUtils.CompareContent(PropID,TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE))) {
                FParamSet = (byte[])SBUtils.CloneBuffer(Value);
                LoadParamset(FParamSet);
            } else
            if (SBUtils.CompareContent(PropID,TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_QX))) {
                // An empty Value does not clear FPublicKey; the flag becomes true only once the
                // other coordinate is non-empty.
                FQX = SBUtils.CloneArray(Value);
                if ((FQY != null ? FQY.length : 0) > 0) {
                    FPublicKey = true;
                }
            } else
            if (SBUtils.CompareContent(PropID,TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_QY))) {
                FQY = SBUtils.CloneArray(Value);
                if ((FQX != null ? FQX.length : 0) > 0) {
                    FPublicKey = true;
                }
            } else
            if (SBUtils.CompareContent(PropID,TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q))) {
                // Only a 64-byte value is accepted, split evenly: Value.length >>> 1 = 32 bytes
                // for each coordinate.
                if ((Value != null ? Value.length : 0) != 64) {
                    throw new EElCryptoKeyError("Invalid property value");
                }
                FQ = (byte[]) system.fpc_setlength_dynarr_generic(FQ, new byte[(Value != null ? Value.length : 0)], false, true);
                FQX = (byte[]) system.fpc_setlength_dynarr_generic(FQX, new byte[(Value != null ? Value.length : 0) >>> 1], false, true);
                FQY = (byte[]) system.fpc_setlength_dynarr_generic(FQY, new byte[(Value != null ? Value.length : 0) >>> 1], false, true);
                SBUtils.Move(Value,0,FQ,0,(Value != null ? Value.length : 0));
                SBUtils.Move(Value,0,FQX,0,(FQX != null ? FQX.length : 0));
                SBUtils.Move(Value,(FQX != null ? FQX.length : 0),FQY,0,(FQY != null ? FQY.length : 0));
                // Each half is passed through ChangeByteOrder into stored order; GetKeyProp(EC_Q)
                // applies it again to rebuild the same 64 bytes.
                FQX = SBUtils.ChangeByteOrder(FQX);
                FQY = SBUtils.ChangeByteOrder(FQY);
                FPublicKey = true;
            } else
            if (SBUtils.CompareContent(PropID,TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_EC_D))) {
                // Stored as given, with no change of byte order; only ImportSecret applies
                // ChangeByteOrder before reaching here.
                FD = SBUtils.CloneArray(Value);
                FSecretKey = true;
            } else
            if (SBUtils.CompareContent(PropID,TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET))) {
                FParamSet = SBUtils.CloneBuffer(Value);
                LoadParamset(FParamSet);
            } else
            if (SBUtils.CompareContent(PropID,TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET))) {
                FDigestParamSet = SBUtils.CloneBuffer(Value);
            } else
            if (SBUtils.CompareContent(PropID,TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET))) {
                FEncryptionParamSet = SBUtils.CloneBuffer(Value);
            }
        }
    }

    /**
     * Leaves every field at its Java default, FDomainParameters null included, and does not call
     * Reset.
     */
    public TElBuiltInGOST34102001CryptoKey() {
    }

    /**
     * Ignores the class argument and always constructs this class with the given provider.
     */
    @SuppressWarnings("all")
    public static TElBuiltInGOST34102001CryptoKey Create__fpcvirtualclassmethod__(Class <? extends TElBuiltInGOST34102001CryptoKey> c, TElCustomCryptoProvider CryptoProvider) {
        TElBuiltInGOST34102001CryptoKey result;
        result = (TElBuiltInGOST34102001CryptoKey)new TElBuiltInGOST34102001CryptoKey(CryptoProvider);
        return result;
    }

    /**
     * Binds a procedure variable to class c and the named factory method, then invokes it with the
     * provider through reflection.
     */
    public static TElBuiltInGOST34102001CryptoKey Create(Class <? extends TElBuiltInGOST34102001CryptoKey> c, TElCustomCryptoProvider CryptoProvider) {
        TElBuiltInGOST34102001CryptoKey result;
        VirtualCreateProc pv = new VirtualCreateProc(c,"Create__fpcvirtualclassmethod__",new Class[]{Class.class,TElCustomCryptoProvider.class});
        result = (TElBuiltInGOST34102001CryptoKey)pv.invoke(CryptoProvider);
        return result;
        
    
    }

    /**
     * The unchecked cast to T is erased, so t is thrown as it is, checked exceptions included,
     * without a throws clause; the RuntimeException return type only lets callers write "throw
     * rethrow(ex)".
     */
    private static <T extends Throwable>RuntimeException rethrow(Throwable t) throws T
    {
    	throw (T) t;
    
    }

    public static void fpc_init_typed_consts_helper() {
    }
    private static final class VirtualCreateProc extends FpcBaseProcVarType
    {

        public VirtualCreateProc(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public VirtualCreateProc(TMethod meth) {
            super(meth);
        }

        public VirtualCreateProc() {
        }

        /**
         * Packs the provider as the single argument and casts the object the base class returns.
         */
        public final TElBuiltInGOST34102001CryptoKey invoke(TElCustomCryptoProvider CryptoProvider)
        {
            TElBuiltInGOST34102001CryptoKey result;
            Object[] args = new Object[1];
            args[0] = CryptoProvider;
            result = (TElBuiltInGOST34102001CryptoKey)invokeObjectFunc(args);
            return result;
        

        }

    }
}
