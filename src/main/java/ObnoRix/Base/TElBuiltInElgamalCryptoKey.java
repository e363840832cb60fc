/*
 * Holds an Elgamal key as byte arrays for the prime, generator, public value and private value.
 * Two flags record whether the public set (P, G, Y) and the secret set (P, G, X) are present.
 * Generate, SetKeyProp and Reset change the arrays and flags, while GetKeyProp, the two export
 * methods, Clone and Equals read them. Big-integer work uses TLInt values made with SBMath.LCreate
 * and released with SBMath.LDestroy in a finally block, with one-element arrays used to pass
 * arguments by reference. PrepareForEncryption and PrepareForSigning start an asynchronous
 * computation whose token stays in FToken until CancelPreparation frees it, and both refuse to run
 * while a token is held.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElBuiltInElgamalCryptoKey extends TElBuiltInCryptoKey
{
    /**
     * Prime used in cryptographic operations
     */
    byte []FP;
    /**
     * Generator used in cryptographic operations
     */
    byte []FG;
    /**
     * Public Elgamal key value
     */
    byte []FY;
    /**
     * Private key value (x)
     */
    byte []FX;
    /**
     * Public parameters presence flag
     */
    boolean FPublicKey;
    /**
     * Private parameters presence flag
     */
    boolean FSecretKey;
    // Asynchronous calculation token
    TElPublicKeyComputationToken FToken;
    // Release token flag
    boolean FReleaseToken;

    /**
     * Passes P, G and Y through SBCryptoProvBuiltInPKI.TrimParam, and X only when FSecretKey is
     * set, so callers must set that flag before calling, as Generate does.
     */
    final void TrimParams()
    {
        SBCryptoProvBuiltInPKI.TrimParam(FP);
        SBCryptoProvBuiltInPKI.TrimParam(FG);
        SBCryptoProvBuiltInPKI.TrimParam(FY);
        if (FSecretKey)
            SBCryptoProvBuiltInPKI.TrimParam(FX);
    }

    /**
     * Returns True if this is public key.
     */
    @Override
    protected boolean GetIsPublic()
    {
        boolean result;
        result = FPublicKey;
        return result;
    }

    /**
     * Returns True if this is  private key.
     */
    @Override
    protected boolean GetIsSecret()
    {
        boolean result;
        result = FSecretKey;
        return result;
    }

    /**
     * True indicates that this key is exportable.
     */
    @Override
    protected boolean GetIsExportable()
    {
        boolean result;
        // Keys are reported exportable and non-persistent whatever their contents.
        result = true;
        return result;
    }

    /**
     * True indicates that this key is persistent.
     */
    @Override
    protected boolean GetIsPersistent()
    {
        boolean result;
        result = false;
        return result;
    }

    @Override
    protected boolean GetIsValid()
    {
        boolean result;
        result = true;
        return result;
    }

    @Override
    protected int GetBits()
    {
        int result;
        // Key size in bits is the byte length of the prime times eight: a 128-byte FP gives 1024,
        // and an empty or null FP gives 0.
        result = (FP!= null ? FP.length : 0) << 3;
        return result;
    }

    @Override
    protected int GetAlgorithm()
    {
        int result;
        // A fixed algorithm identifier; Equals rejects any source key whose GetAlgorithm differs
        // from it.
        result = 29699;
        return result;
    }

    /**
     * Returns the key storage component associated with the provided key
     */
    @Override
    protected TElCustomCryptoKeyStorage GetKeyStorage()
    {
        TElCustomCryptoKeyStorage result;
        // No key storage is attached to this key type.
        result = null;
        return result;
    }

    /**
     * Creates instance.
     */
    public TElBuiltInElgamalCryptoKey(TElCustomCryptoProvider CryptoProvider)
    {
        super(CryptoProvider);
        
        // Reset leaves all four arrays empty rather than null and both flags false, so a key built
        // here starts with neither public nor secret parts.
        Reset();
    }

    @Override
    public void Destroy()
    {
        super.Destroy();
    }

    /**
     * Generates the key.                                             
     */
    @Override
    public void Generate(int Bits, TElCPParameters Params, TSBProgressFunc func,TObject ProgressData)
    {
        try {
        TSBProgressFunc ProgressFunc=new TSBProgressFunc();
        func.fpcDeepCopy(ProgressFunc);
        TLInt LP, LG, LX, LY;
        // The size limit applies only when a provider is attached and its MaxPublicKeySize is
        // positive; with a limit of 1024, a request for 2048 bits is refused before any work is
        // done, while a limit of 0 means no cap.
        if ((FCryptoProvider != null)
            && (FCryptoProvider.TElCustomCryptoProvider$Options$public$getter$265()
                .TElCustomCryptoProviderOptions$MaxPublicKeySize$public$getter$179() > 0)
            && (FCryptoProvider.TElCustomCryptoProvider$Options$public$getter$265()
                .TElCustomCryptoProviderOptions$MaxPublicKeySize$public$getter$179() < Bits))
            throw new EElBuiltInCryptoProviderError("Public key is too long");
        
        {
            // Each TLInt is created through a one-element array because LCreate hands it back in
            // that slot; all four are released in the finally block below.
            TLInt[] lpIn = new TLInt[1];
            SBMath.LCreate(lpIn);
            LP = lpIn[0];
        }
        {
            TLInt[] lgIn = new TLInt[1];
            SBMath.LCreate(lgIn);
            LG = lgIn[0];
        }
        {
            TLInt[] lyIn = new TLInt[1];
            SBMath.LCreate(lyIn);
            LY = lyIn[0];
        }
        {
            TLInt[] lxIn = new TLInt[1];
            SBMath.LCreate(lxIn);
            LX = lxIn[0];
        }
        
        try {
            // SBElgamal.Generate fills the four big integers; a false return becomes an exception,
            // and the finally block still releases the TLInts.
            if(!SBElgamal.Generate(Bits, LP, LG, LX, LY, new TSBMathProgressFunc(),null))
            {
                throw new EElBuiltInCryptoProviderError("Key generation failed");
            }

            // Each array is sized at four bytes per unit of the TLInt's Length, so a Length of 32
            // gives a 128-byte buffer before it is handed to LIntToPointer.
            FP = (byte[])system.fpc_setlength_dynarr_generic(FP, new byte[LP.Length << 2], false, true);
            FG = (byte[])system.fpc_setlength_dynarr_generic(FG, new byte[LG.Length << 2], false, true);
            FX = (byte[])system.fpc_setlength_dynarr_generic(FX, new byte[LX.Length << 2], false, true);
            FY = (byte[])system.fpc_setlength_dynarr_generic(FY, new byte[LY.Length << 2], false, true);
            {
                // The field goes into a one-element box that LIntToPointer receives, and whatever
                // array the box holds after the call becomes the field.
                byte[][] pBoxCopy = new byte[1][];
                {
                    system.fpc_initialize_array_dynarr(pBoxCopy, 0);
                }
                pBoxCopy[0] = FP;
                SBUtils.LIntToPointer(LP, pBoxCopy);
                FP = pBoxCopy[0];
            }
            {
                byte[][] pBoxCopy2 = new byte[1][];
                {
                    system.fpc_initialize_array_dynarr(pBoxCopy2, 0);
                }
                pBoxCopy2[0] = FG;
                SBUtils.LIntToPointer(LG, pBoxCopy2);
                FG = pBoxCopy2[0];
            }
            {
                byte[][] pBoxCopy3 = new byte[1][];
                {
                    system.fpc_initialize_array_dynarr(pBoxCopy3, 0);
                }
                pBoxCopy3[0] = FY;
                SBUtils.LIntToPointer(LY, pBoxCopy3);
                FY = pBoxCopy3[0];
            }
            {
                byte[][] pBoxCopy4 = new byte[1][];
                {
                    system.fpc_initialize_array_dynarr(pBoxCopy4, 0);
                }
                pBoxCopy4[0] = FX;
                SBUtils.LIntToPointer(LX, pBoxCopy4);
                FX = pBoxCopy4[0];
            }
            // Both flags are set before TrimParams, which trims X only when FSecretKey is true; in
            // the reverse order a freshly generated X would keep its untrimmed length.
            FSecretKey = true;
            FPublicKey = true;
            TrimParams();
        
        }
        finally
        {
            {
                // Runs on success and on failure alike, so the temporaries are released even when
                // generation throws.
                TLInt[] lpOut = new TLInt[1];
                lpOut[0] = LP;
                SBMath.LDestroy(lpOut);
                LP = lpOut[0];
            }
            {
                TLInt[] lgOut = new TLInt[1];
                lgOut[0] = LG;
                SBMath.LDestroy(lgOut);
                LG = lgOut[0];
            }
            {
                TLInt[] lyOut = new TLInt[1];
                lyOut[0] = LY;
                SBMath.LDestroy(lyOut);
                LY = lyOut[0];
            }
            {
                TLInt[] lxOut = new TLInt[1];
                lxOut[0] = LX;
                SBMath.LDestroy(lxOut);
                LX = lxOut[0];
            }
            
        }
        } catch (Throwable e) {
            // Any Throwable, checked ones included, leaves unchanged through rethrow.
            throw rethrow(e);
        }
    }

    /**
     * Resets the key and clears off all the internal structures.
     */
    @Override
    public void Reset()
    {
        // Clears the base-class state first, then empties the four parameter arrays and drops both
        // flags; ClearPublic reuses this, so it removes X as well.
        super.Reset();
        FP = new byte[0];
        FG = new byte[0];
        FY = new byte[0];
        FX = new byte[0];
        FPublicKey = false;
        FSecretKey = false;
    }

    /**
     * Imports the public key from buffer.
     */
    @Override
    public void ImportPublic(byte []Buffer, int StartIndex, int Size, TElCPParameters Params)
    {
    }

    /**
     * Imports the private key from buffer.
     */
    @Override
    public void ImportSecret(byte []Buffer, int StartIndex, int Size, TElCPParameters Params)
    {
    }

    /**
     * Exports the public key to the buffer.
     */
    @Override
    public void ExportPublic(byte [][]Buffer, int StartIndex, int []Size, TElCPParameters Params)
    {
        try {
        byte []Buf=new byte[0];
        int Sz=0;
        
        Buf = SBUtils.EmptyArray();
        // First call only determines the required size
        {
            byte[][] bufBox = new byte[1][];
            system.fpc_initialize_array_dynarr(bufBox, 0);
            bufBox[0] = Buf;
            int[] szBox = new int[1];
            szBox[0] = Sz;
            SBElgamal.EncodePublicKey(FP, FG, FY, bufBox, szBox);
            Buf = bufBox[0];
            Sz = szBox[0];
        }
        
        // Sizes the buffer to the length reported by the first pass so the second pass has room to
        // write the encoding.
        Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[Sz], false, true);
        {
            byte[][] bufBox = new byte[1][];
            system.fpc_initialize_array_dynarr(bufBox, 0);
            bufBox[0] = Buf;
            int[] szBox = new int[1];
            szBox[0] = Sz;
            SBElgamal.EncodePublicKey(FP, FG, FY, bufBox, szBox);
            Buf = bufBox[0];
            Sz = szBox[0];
        }
        
        // Cuts the buffer to the length the second pass reported, so Buf.length is exactly the
        // encoded size used below.
        Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[Sz], false, true);
    // Size[0] is in/out. Zero on entry asks only for the length, for example returning 300 with
    // nothing copied. A nonzero entry is the room in Buffer[0] from StartIndex, and an encoding
    // longer than that throws instead of writing part of it.
    if (Size[0] != 0) {
        if ((Buf!= null ? Buf.length : 0) > Size[0])
            throw new EElCryptoKeyError("Buffer too small");
        // On success Size[0] drops to the bytes actually copied, so a caller offering 512 bytes
        // for a 300-byte encoding gets 300 back.
        Size[0] = (Buf!= null ? Buf.length : 0);
        SBUtils.Move(Buf, 0, Buffer[0], StartIndex, Size[0]);
    }
    else
        Size[0] = (Buf!= null ? Buf.length : 0);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Exports the secret to the buffer.
     */
    @Override
    public void ExportSecret(byte [][]Buffer, int StartIndex, int []Size, TElCPParameters Params)
    {
        try {
        byte []Buf=new byte[0];
        int Sz=0;
        
        Buf = SBUtils.EmptyArray();
        // First call only determines the required size
        {
            byte[][] bufBox = new byte[1][];
            system.fpc_initialize_array_dynarr(bufBox, 0);
            bufBox[0] = Buf;
            int[] szBox = new int[1];
            szBox[0] = Sz;
            // The private encoding is built from P, G and X; Y is not part of it.
            SBElgamal.EncodePrivateKey(FP, FG, FX, bufBox, szBox);
            Buf = bufBox[0];
            Sz = szBox[0];
        }
        
        Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[Sz], false, true);
        {
            byte[][] bufBox = new byte[1][];
            system.fpc_initialize_array_dynarr(bufBox, 0);
            bufBox[0] = Buf;
            int[] szBox = new int[1];
            szBox[0] = Sz;
            SBElgamal.EncodePrivateKey(FP, FG, FX, bufBox, szBox);
            Buf = bufBox[0];
            Sz = szBox[0];
        }
        
        Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[Sz], false, true);
    // Same size rules as ExportPublic: zero on entry asks only for the length, otherwise the
    // encoding must fit in Size[0] bytes from StartIndex or the call throws.
    if (Size[0] != 0) {
        if ((Buf!= null ? Buf.length : 0) > Size[0])
            throw new EElCryptoKeyError("Buffer too small");
        Size[0] = (Buf!= null ? Buf.length : 0);
        SBUtils.Move(Buf, 0, Buffer[0], StartIndex, Size[0]);
    }
    else
        Size[0] = (Buf!= null ? Buf.length : 0);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Creates cryptographic algorithm-specific duplicate of this object.
     */
    @Override
    public TElCustomCryptoKey Clone(TElCPParameters Params)
    {
        TElCustomCryptoKey result;
        TElBuiltInElgamalCryptoKey Res;
        // The new key is reset by its constructor and then receives this key's array objects
        // themselves, not copies: writing into one of these arrays in place changes both keys,
        // while replacing a field changes only one.
        Res=new TElBuiltInElgamalCryptoKey(FCryptoProvider);
        Res.FP = FP;
        Res.FG = FG;
        Res.FY = FY;
        Res.FX = FX;
        Res.FSecretKey = FSecretKey;
        Res.FPublicKey = FPublicKey;
        result = Res;
        return result;
    }

    /**
     * Clones this key, extracting the public components only,
     */
    @Override
    public TElCustomCryptoKey ClonePublic(TElCPParameters Params)
    {
        TElCustomCryptoKey result;
        TElBuiltInElgamalCryptoKey Res;
        result = Clone(Params);
        Res = (TElBuiltInElgamalCryptoKey)result;
        // Replacing the shared FX reference with an empty array leaves the source key's X
        // untouched, and clearing FSecretKey makes the clone report itself as public only.
        Res.FX = SBUtils.EmptyArray();
        Res.FSecretKey = false;
        return result;
    }

    /**
     * Clears public key components.
     */
    @Override
    public void ClearPublic()
    {
        // Reset also empties X and clears FSecretKey, so after this call the key has neither part.
        Reset();
    }

    /**
     * Clears private key components.
     */
    @Override
    public void ClearSecret()
    {
        // P, G, Y and the public flag are kept; only the private value is dropped.
        FX = SBUtils.EmptyArray();
        FSecretKey = false;
    }

    /**
     * Returns the contents of a custom key property.
     */
    @Override
    public byte[] GetKeyProp(byte []PropID, byte []Default)
    {
        byte[] result;
        result = new byte[0];
        // Property ids are compared by content. A match returns the field's own array, not a copy,
        // and an unknown id returns Default unchanged, which Equals relies on when it passes null.
        if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_P)))
            result = FP;
        else
        {
            if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_G)))
                result = FG;
            else
            {
                if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_X)))
                    result = FX;
                else
                {
                    if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_Y)))
                        result = FY;
                    else
                        result = Default;
                }
            }
        }
        return result;
    }

    /**
     * Sets the value of a custom key property.
     */
    @Override
    public void SetKeyProp(byte []PropID, byte []Value)
    {
        // The holder carries this instance to the static helper reAdjustKeyFlags.
        final SetKeyPropNestedVars _fpcNestedVars=new SetKeyPropNestedVars();        
        _fpcNestedVars.self=this;
        
        // Each recognised id replaces one field by reference and then recomputes both flags, so
        // the order in which P, G, X and Y are set does not matter; an unrecognised id changes
        // nothing.
        if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_P)))
        {
            _fpcNestedVars.self.FP = Value;
            reAdjustKeyFlags(_fpcNestedVars);
        }
        else
        {
            if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_G)))
            {
                _fpcNestedVars.self.FG = Value;
                reAdjustKeyFlags(_fpcNestedVars);
            }
            else
            {
                if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_X)))
                {
                    _fpcNestedVars.self.FX = Value;
                    reAdjustKeyFlags(_fpcNestedVars);
                }
                else
                {
                    if (SBUtils.CompareContent(PropID, TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_Y)))
                    {
                        _fpcNestedVars.self.FY = Value;
                        reAdjustKeyFlags(_fpcNestedVars);
                    }
                }
            }
        }
    }

    // Recomputes the public/secret flags from the parameters currently set
    private static final void reAdjustKeyFlags(final SetKeyPropNestedVars _fpcNestedVarsSrc){
        
        // The public flag needs nonempty P, G and Y, with null counted as empty. Setting P and G
        // alone leaves it false until Y arrives, and setting Y to an empty array turns it off
        // again.
        if ((_fpcNestedVarsSrc.self.FP!= null ? _fpcNestedVarsSrc.self.FP.length : 0) > 0)
            if ((_fpcNestedVarsSrc.self.FG!= null ? _fpcNestedVarsSrc.self.FG.length : 0) > 0)
                if ((_fpcNestedVarsSrc.self.FY!= null ? _fpcNestedVarsSrc.self.FY.length : 0) > 0)
                    _fpcNestedVarsSrc.self.FPublicKey = true;
                else
                    _fpcNestedVarsSrc.self.FPublicKey = false;
            else
                _fpcNestedVarsSrc.self.FPublicKey = false;
        else
            _fpcNestedVarsSrc.self.FPublicKey = false;
        
        // The secret flag needs nonempty P, G and X regardless of Y, so a key can be secret
        // without being public.
        if ((_fpcNestedVarsSrc.self.FP!= null ? _fpcNestedVarsSrc.self.FP.length : 0) > 0)
            if ((_fpcNestedVarsSrc.self.FG!= null ? _fpcNestedVarsSrc.self.FG.length : 0) > 0)
                if ((_fpcNestedVarsSrc.self.FX!= null ? _fpcNestedVarsSrc.self.FX.length : 0) > 0)
                    _fpcNestedVarsSrc.self.FSecretKey = true;
                else
                    _fpcNestedVarsSrc.self.FSecretKey = false;
            else
                _fpcNestedVarsSrc.self.FSecretKey = false;
        else
            _fpcNestedVarsSrc.self.FSecretKey = false;        
    }

    // Shared state of SetKeyProp passed to its helper
    private static final class SetKeyPropNestedVars {
        /**
         * The key whose fields the helper reads and updates.
         */
        TElBuiltInElgamalCryptoKey self;
    }

    /**
     * Prepares the key for encryption.
     */
    @Override
    public void PrepareForEncryption(boolean MultiUse)
    {
        try {
        
        // Only one preparation may be held at a time; CancelPreparation must clear FToken before
        // the key can be prepared again.
        if (FToken != null)
            throw new EElBuiltInCryptoProviderError("Key is already prepared");
        
        // Same positive-limit rule as Generate, but measured with GetBits, the byte length of the
        // stored prime times eight.
        if ((FCryptoProvider != null)
            && (FCryptoProvider.TElCustomCryptoProvider$Options$public$getter$265()
                .TElCustomCryptoProviderOptions$MaxPublicKeySize$public$getter$179() > 0)
            && (FCryptoProvider.TElCustomCryptoProvider$Options$public$getter$265()
                .TElCustomCryptoProviderOptions$MaxPublicKeySize$public$getter$179() < GetBits()))
            throw new EElBuiltInCryptoProviderError("Public key is too long");
        
        TLInt P, G, Y;
        
        {
            TLInt[] pIn = new TLInt[1];
            SBMath.LCreate(pIn);
            P = pIn[0];
        }
        {
            TLInt[] gIn = new TLInt[1];
            SBMath.LCreate(gIn);
            G = gIn[0];
        }
        {
            TLInt[] yIn = new TLInt[1];
            SBMath.LCreate(yIn);
            Y = yIn[0];
        }
        
        try {
        
            {
                // Loads the stored P, G and Y bytes into the temporaries, with a null array passed
                // as length zero.
                TLInt[] pBox = new TLInt[1];
                pBox[0] = P;
                SBUtils.PointerToLInt(pBox, FP, 0, (FP!= null ? FP.length : 0));
                P = pBox[0];
            }
            {
                TLInt[] gBox = new TLInt[1];
                gBox[0] = G;
                SBUtils.PointerToLInt(gBox, FG, 0, (FG!= null ? FG.length : 0));
                G = gBox[0];
            }
            {
                TLInt[] yBox = new TLInt[1];
                yBox[0] = Y;
                SBUtils.PointerToLInt(yBox, FY, 0, (FY!= null ? FY.length : 0));
                Y = yBox[0];
            }
            // FToken is assigned only when BeginElgamalEncryption returns, so a failure here
            // leaves the key unprepared.
            FToken = SBPKIAsync.GetGlobalAsyncCalculator().BeginElgamalEncryption(P, G, Y);
            // FReleaseToken marks single use: it is true exactly when MultiUse is false.
            if (!MultiUse)
                FReleaseToken = true;
            else
                FReleaseToken = false;
        }
        finally
        {
            {
                // The temporaries are destroyed whether or not the asynchronous start succeeded.
                TLInt[] pOut = new TLInt[1];
                pOut[0] = P;
                SBMath.LDestroy(pOut);
                P = pOut[0];
            }
            {
                TLInt[] gOut = new TLInt[1];
                gOut[0] = G;
                SBMath.LDestroy(gOut);
                G = gOut[0];
            }
            {
                TLInt[] yOut = new TLInt[1];
                yOut[0] = Y;
                SBMath.LDestroy(yOut);
                Y = yOut[0];
            }
            
        }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Prepares the key for signing.
     */
    @Override
    public void PrepareForSigning(boolean MultiUse)
    {
        try {
        
        // Signing shares the single FToken slot with encryption, so a held preparation of either
        // kind blocks the other until it is cancelled.
        if (FToken != null)
            throw new EElBuiltInCryptoProviderError("Key is already prepared");
        
        if ((FCryptoProvider != null)
            && (FCryptoProvider.TElCustomCryptoProvider$Options$public$getter$265()
                .TElCustomCryptoProviderOptions$MaxPublicKeySize$public$getter$179() > 0)
            && (FCryptoProvider.TElCustomCryptoProvider$Options$public$getter$265()
                .TElCustomCryptoProviderOptions$MaxPublicKeySize$public$getter$179() < GetBits()))
            throw new EElBuiltInCryptoProviderError("Public key is too long");
        
        TLInt EGP, EGG;
         
        {
            TLInt[] pIn = new TLInt[1];
            SBMath.LCreate(pIn);
            EGP = pIn[0];
        }
        {
            TLInt[] gIn = new TLInt[1];
            SBMath.LCreate(gIn);
            EGG = gIn[0];
        }
        
        try {
        
            {
                TLInt[] pBox = new TLInt[1];
                pBox[0] = EGP;
                // Only P and G are loaded; this preparation does not use Y or X.
                SBUtils.PointerToLInt(pBox, FP, 0, (FP!= null ? FP.length : 0));
                EGP = pBox[0];
            }
            {
                TLInt[] gBox = new TLInt[1];
                gBox[0] = EGG;
                SBUtils.PointerToLInt(gBox, FG, 0, (FG!= null ? FG.length : 0));
                EGG = gBox[0];
            }
            // Token handling matches PrepareForEncryption: the token is set only on success, and
            // FReleaseToken is true for single use.
            FToken = SBPKIAsync.GetGlobalAsyncCalculator().BeginElgamalSigning(EGP, EGG);
            if (!MultiUse)
                FReleaseToken = true;
            else
                FReleaseToken = false;
        }
        finally
        {
            {
                TLInt[] pOut = new TLInt[1];
                pOut[0] = EGP;
                SBMath.LDestroy(pOut);
                EGP = pOut[0];
            }
            {
                TLInt[] gOut = new TLInt[1];
                gOut[0] = EGG;
                SBMath.LDestroy(gOut);
                EGG = gOut[0];
            }
            
        }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void CancelPreparation() throws InterruptedException{
        // With no token this does nothing.
        if (FToken!= null)
            try
            {
                // The token is freed and FToken cleared even if Cancel throws, which allows
                // another Prepare call.
                FToken.Cancel();
            }
            finally
            {
                {
                    // FreeAndNil works on a one-element holder, and reading the slot back is what
                    // clears FToken.
                    Object[] holder = new Object[1];
                    holder[0] = FToken;
                    SBUtils.FreeAndNil(holder);
                    FToken = (TElPublicKeyComputationToken)holder[0];
                }
                
            }
    }

    /**
     * Returns True if the asynchronous operation has finished.
     */
    @Override
    public boolean AsyncOperationFinished()
    {
        boolean result;
        // Returns false when nothing has been prepared, so false alone does not mean work is still
        // running.
        if (FToken == null)
            result = false;
        else
            result = FToken.SBPKIAsync$$39GetFinished$public();
        return result;
    }

    /**
     * Returns True if parameters of the specified key are equal to this key.
     */
    @Override
    public boolean Equals(TElCustomCryptoKey Source, boolean PublicOnly, TElCPParameters Params)
    {
        boolean result;
        byte[] B1;
        B1 = new byte[0];
    try {
        result = false;
        // Keys of another algorithm are unequal at once, before any property is read.
        if (Source.GetAlgorithm() != GetAlgorithm())
            return result;
        result = true;
        /* LP */
        B1 = Source.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_P), null);
        // Once any earlier stage fails, every later stage keeps result false. A value matches only
        // when the lengths agree and the bytes compare equal, with null on either side taken as
        // length zero.
        if (result)
            if (((FP!= null ? FP.length : 0) == (B1!= null ? B1.length : 0)) && (SBUtils.CompareMem(FP, 0, B1, 0, (FP!= null ? FP.length : 0))))
                result = true;
            else
                result = false;
        else
            result = false;
        
        /* LG */
        B1 = Source.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_G), null);
        if (result)
            if (((FG!= null ? FG.length : 0) == (B1!= null ? B1.length : 0)) && (SBUtils.CompareMem(FG, 0, B1, 0, (FG!= null ? FG.length : 0))))
                result = true;
            else
                result = false;
        else
            result = false;
        
        /* LX */
        B1 = Source.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_X), null);
        // Unless PublicOnly is set, X is compared like the public values, so keys that differ only
        // in their secret part are unequal.
        if (result)
            if (PublicOnly || (((FX!= null ? FX.length : 0) == (B1!= null ? B1.length : 0)) && (SBUtils.CompareMem(FX, 0, B1, 0, (FX!= null ? FX.length : 0)))))
                result = true;
            else
                result = false;
        else
            result = false;
        
        /* LY */
        B1 = Source.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_Y), null);
        // Y is compared even when PublicOnly is set.
        if (result)
            if (((FY!= null ? FY.length : 0) == (B1!= null ? B1.length : 0)) && (SBUtils.CompareMem(FY, 0, B1, 0, (FY!= null ? FY.length : 0))))
                result = true;
            else
                result = false;
        else
            result = false;

    }finally
        {
            // B1 is reset on every exit path, including the early return for a different
            // algorithm.
            B1 = new byte[0];
        }
        return result;
    }


    /**
     * Leaves every field at its Java default, so the arrays start null rather than empty; the
     * null-guarded length checks throughout cover this case.
     */
    public TElBuiltInElgamalCryptoKey(){
    }
    
    /**
     * Static factory that Create looks up by name; the class argument is not read, and the result
     * is always this exact type.
     */
    public static TElBuiltInElgamalCryptoKey Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInElgamalCryptoKey> c,
        TElCustomCryptoProvider CryptoProvider){
        TElBuiltInElgamalCryptoKey result = new TElBuiltInElgamalCryptoKey(CryptoProvider);
        return result;
    }
    
    public static TElBuiltInElgamalCryptoKey Create(Class<? extends TElBuiltInElgamalCryptoKey> c,TElCustomCryptoProvider CryptoProvider) {
        // A proc-var built for class c is copied into pv with fpcDeepCopy, then pv.invoke is
        // called with the provider and its result is cast to this type.
        VirtualClassMethodPv pv = new VirtualClassMethodPv();
        // The factory is resolved by name on the given class
        new VirtualClassMethodPv(c,"Create__fpcvirtualclassmethod__",new Class [] {Class.class,TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
        
        TElBuiltInElgamalCryptoKey result = pv.invoke(CryptoProvider);
        return result;
    }    
    
    
    /**
     * Has no typed constants to set; the static block calls it once when the class loads.
     */
    public static void initTypedConsts(){}
    
    static {
        initTypedConsts();
    }

    /**
     * Throws any Throwable, checked ones included, without wrapping, through an unchecked cast to
     * the type parameter. The declared return type lets callers write throw rethrow(e) so the
     * compiler treats that path as ending.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    /**
     * Adapter over FpcBaseProcVarType that binds a method by name and argument types and exposes a
     * typed invoke.
     */
    private static final class VirtualClassMethodPv extends FpcBaseProcVarType{
        public VirtualClassMethodPv(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public VirtualClassMethodPv(TMethod meth) {
            super(meth);
        }

        public VirtualClassMethodPv(){}

        /**
         * Passes the provider as the argument array to invokeObjectFunc and casts the returned
         * object.
         */
        public final TElBuiltInElgamalCryptoKey invoke(TElCustomCryptoProvider CryptoProvider){
            TElBuiltInElgamalCryptoKey result = (TElBuiltInElgamalCryptoKey)invokeObjectFunc
                (new Object[]{CryptoProvider});
            return result;
        }
    }    
}
