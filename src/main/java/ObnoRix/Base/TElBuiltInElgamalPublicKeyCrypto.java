/*
 * Implements Elgamal encryption, decryption, signing and verification over big integers for a
 * built-in public-key crypto provider. Each operation follows Init, then any number of Update
 * calls, then Final. Init checks the key and empties the byte spool. Update either appends bytes
 * to the spool or feeds a hash object. Final turns key properties and data into big integers, runs
 * SBElgamal locally or finishes an async token computation, then encodes the two result integers
 * and passes them to WriteToOutput. The static Create overloads build an instance from an OID, an
 * algorithm code or no argument by invoking a method looked up by name on the given class.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

/**
 * One instance keeps the state of one operation at a time, since every Init path replaces FSpool
 * and the hash and signature fields.
 */
public class TElBuiltInElgamalPublicKeyCrypto extends TElBuiltInPublicKeyCrypto
{
    /**
     * Holds the bytes collected by Update calls and is replaced by an empty array in every Init.
     * Signing and verifying use it only when FInputIsHash is true; encrypt and decrypt always use
     * it.
     */
    byte[] FSpool;
    /**
     * Created in SignInit or VerifyInit only when the input is raw data, and passed to FreeAndNil
     * in the matching Final once Finish has produced the digest.
     */
    TElBuiltInHashFunction FHashFunction;
    /**
     * Holds the signature bytes given to VerifyInit; VerifyFinal decodes them into the two
     * signature integers.
     */
    byte[] FSignature;
    /**
     * Algorithm code passed to TElBuiltInHashFunction when raw input must be hashed. Every
     * constructor and Reset set it to 28929, which overrides any earlier setHashAlgorithm call.
     */
    int FHashAlgorithm;
    
    static
    {
        // The helper at the end of the class has an empty body, so this initializer has no effect.
        fpc_init_typed_consts_helper();
    }
    
    /**
     * Reports true for any key, so callers are offered encryption whatever the key material holds.
     */
    @Override
    protected boolean GetSupportsEncryption()
    {
        boolean result = false;
        result = true;
        return result;
    }
    
    /**
     * Reports true for any key, the same as the encryption flag above.
     */
    @Override
    protected boolean GetSupportsSigning()
    {
        boolean result = false;
        result = true;
        return result;
    }
    
    @Override
    protected void SetKeyMaterial(TElCustomCryptoKey Material)
    {
        try
        {
            // Only key material whose GetAlgorithm returns 29699 is stored; any other key throws
            // and leaves the previous FKeyMaterial in place. A null Material fails on this call,
            // and that exception is rethrown unchanged.
            if (Material.GetAlgorithm() == 29699) 
            {
                FKeyMaterial = Material;
            }
            else
                throw new EElBuiltInCryptoProviderError("Bad key material");
        }
        catch (Throwable ex)
        {
            // sneakyThrow rethrows the original throwable without wrapping it, so callers catch
            // EElBuiltInCryptoProviderError itself.
            throw sneakyThrow(ex);
        }
    }
    
    /**
     * Matches exactly one algorithm code, 29699, the same value SetKeyMaterial and
     * EstimateOutputSize require of the key.
     */
    protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInElgamalPublicKeyCrypto> c, int Alg)
    {
        boolean result = false;
        if (Alg != 29699)
            result = false;
        else
            result = true;
        return result;
    }
    
    /**
     * Returns false for every OID, including null or empty input.
     */
    protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInElgamalPublicKeyCrypto> c, byte[] OID)
    {
        boolean result = false;
        return result;
    }
    
    /**
     * Fixed display name used for this implementation.
     */
    protected static String GetName__fpcvirtualclassmethod__(Class<? extends TElBuiltInElgamalPublicKeyCrypto> c)
    {
        String result = "";
        result = "Elgamal";
        return result;
    }
    
    /**
     * Fixed human-readable description returned for the class.
     */
    protected static String GetDescription__fpcvirtualclassmethod__(Class<? extends TElBuiltInElgamalPublicKeyCrypto> c)
    {
        String result = "";
        result = "Implements Elgamal encryption and signing functions";
        return result;
    }
    
    /**
     * Delegates unchanged to the base class. All three Final methods send their encoded results
     * here, and SignFinal later copies them back out of FOutput when output is not a stream.
     */
    @Override
    protected void WriteToOutput(byte[] Buffer, int Index, int Size)
    {
        super.WriteToOutput(Buffer, Index, Size);
    }
    
    @Override
    protected void Reset()
    {
        // The base reset runs first, and then two fields are set. Input is assumed to be a ready
        // hash, and the hash algorithm goes back to its default.
        super.Reset();
        FInputIsHash = true;
        FHashAlgorithm = 28929;
    }
    
    /**
     * Checks the OID through IsAlgorithmSupported on the runtime class. A rejected OID is reported
     * in its text form in the exception message.
     */
    public TElBuiltInElgamalPublicKeyCrypto(byte[] OID) 
    {
        try
        {
            if (!IsAlgorithmSupported(this.getClass(), OID)) {
                throw new EElBuiltInCryptoProviderError(SBStrUtils.Format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.OIDToStr(OID)}));
            }
            
            FHashAlgorithm = 28929;
        }
        catch (Throwable ex)
        {
            throw sneakyThrow(ex);
        }
    }
    
    /**
     * The check receives the runtime class, so a subclass is checked as itself. The numeric code
     * appears in the error message, for example "Unsupported algorithm (5)".
     */
    public TElBuiltInElgamalPublicKeyCrypto(int Alg) 
    {
        try
        {
            if (!IsAlgorithmSupported(this.getClass(), Alg)) {
                throw new EElBuiltInCryptoProviderError(SBStrUtils.Format("Unsupported algorithm (%d)", new Object[]{(Alg)}));
            }
            
            FHashAlgorithm = 28929;
        }
        catch (Throwable ex)
        {
            throw sneakyThrow(ex);
        }
    }
    
    /**
     * Performs no algorithm check, unlike the other two constructors; it only sets the default
     * hash algorithm.
     */
    public TElBuiltInElgamalPublicKeyCrypto() 
    {
        FHashAlgorithm = 28929;
    }
    
    /**
     * Releases nothing of its own. The spool, signature and hash fields are left to the base class
     * and the garbage collector.
     */
    @Override
    public void Destroy()
    {
        super.Destroy();
    }
    
    @Override
    public void SignInit(boolean Detached)
    {
        try
        {
            // A missing key or a key that does not report itself secret is rejected here. Each
            // Init also empties the spool, so data from an earlier operation is dropped.
            if (FKeyMaterial == null)
                throw new EElBuiltInCryptoProviderError("Bad key material");
            if (!FKeyMaterial.GetIsSecret())
                throw new EElBuiltInCryptoProviderError("Bad key material");
            FSpool = new byte [0] ;
            // FInputIsHash is read here and again in SignUpdate and SignFinal, so it must not
            // change between Init and Final. If it did, Update could call a hash object that was
            // never created, or Final could sign an empty spool.
            if (!FInputIsHash)
                FHashFunction = new TElBuiltInHashFunction(FHashAlgorithm, null, null);
        }
        catch (Throwable ex)
        {
            throw sneakyThrow(ex);
        }
    }
    
    @Override
    public void SignUpdate(byte[] Buffer, int Index, int Size)
    {
        // Raw input goes straight into the hash object. Input that is already a hash is appended
        // to the spool unchanged.
        if (!FInputIsHash)
            FHashFunction.Update(Buffer, Index, Size);
        else 
        {
            // The spool is resized to OldLen + Size, and the new bytes land after the first OldLen
            // bytes. For example, 20 bytes followed by 12 bytes leaves a 32-byte spool.
            int OldLen = FSpool != null ? FSpool.length : 0;
            FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte [OldLen + Size] , false, true);
            SBUtils.Move(Buffer, Index, FSpool, OldLen, Size);
        }
        
    }
    
    @Override
    public void SignFinal(byte[][] Buffer, int StartIndex, int[] Size)
    {
        try
        {
            // These locals are reset to empty arrays in the outer finally, whether signing
            // succeeds or fails.
            byte[] Hash = new byte[0];
            byte[] TmpR = new byte[0];
            byte[] TmpS = new byte[0];
            byte[] Sig = new byte[0];
            byte[] PV = new byte[0];
            byte[] GV = new byte[0];
            byte[] XV = new byte[0];
            try
            {
                // The signature is computed only on the first successful call. Later calls skip
                // straight to copying FOutput, so a caller can first ask for the size and then
                // fetch the bytes without signing twice.
                if (!FFinished)
                {
                    if (!FInputIsHash)
                    {
                        // Finish yields the digest. The hash object is then passed to FreeAndNil
                        // through a one-element array, and the slot's contents are stored back
                        // into the field.
                        Hash = FHashFunction.Finish();
                        Object[] hashFunctionRef = new Object[] { FHashFunction };
                        SBUtils.FreeAndNil(hashFunctionRef);
                        FHashFunction = (TElBuiltInHashFunction) hashFunctionRef[0];
                    }
                    else 
                    {
                        // Hash gets its own array the size of the spool, and all spool bytes are
                        // copied in, so Hash does not share storage with FSpool.
                        Hash = (byte[]) system.fpc_setlength_dynarr_generic(Hash, new byte [FSpool != null ? FSpool.length : 0] , false, true);
                        SBUtils.Move(FSpool, 0, Hash, 0, Hash != null ? Hash.length : 0);
                    }
                    
                    // Each big integer is created through a one-element array because LCreate
                    // returns its object through the slot. All six are handed to LDestroy in the
                    // finally below.
                    TLInt[] pRef = new TLInt[1];
                    SBMath.LCreate(pRef);
                    TLInt P = pRef[0];
                    TLInt[] gRef = new TLInt[1];
                    SBMath.LCreate(gRef);
                    TLInt G = gRef[0];
                    TLInt[] xRef = new TLInt[1];
                    SBMath.LCreate(xRef);
                    TLInt X = xRef[0];
                    TLInt[] rRef = new TLInt[1];
                    SBMath.LCreate(rRef);
                    TLInt R = rRef[0];
                    TLInt[] sRef = new TLInt[1];
                    SBMath.LCreate(sRef);
                    TLInt S = sRef[0];
                    TLInt[] mRef = new TLInt[1];
                    SBMath.LCreate(mRef);
                    TLInt M = mRef[0];
                    try
                    {
                        // The signature is computed locally unless the key is a
                        // TElBuiltInElgamalCryptoKey holding a computation token. In the token
                        // case only X and the hash are supplied, and the async calculator produces
                        // R and S.
                        if (!(getKeyMaterial() instanceof TElBuiltInElgamalCryptoKey) || ((TElBuiltInElgamalCryptoKey) getKeyMaterial()).FToken == null)
                        {
                            // Key parameters are read as byte buffers, with an empty buffer as the
                            // default when a property is absent.
                            PV = getKeyMaterial().GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_P), SBUtils.EmptyBuffer());
                            XV = getKeyMaterial().GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_X), SBUtils.EmptyBuffer());
                            GV = getKeyMaterial().GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_G), SBUtils.EmptyBuffer());
                            mRef[0] = M;
                            // PointerToLInt fills the integer held in the slot from the bytes and
                            // may replace the object there. Each local is therefore written into
                            // its slot first and read back afterwards.
                            SBUtils.PointerToLInt(mRef, Hash);
                            M = mRef[0];
                            pRef[0] = P;
                            SBUtils.PointerToLInt(pRef, PV);
                            P = pRef[0];
                            gRef[0] = G;
                            SBUtils.PointerToLInt(gRef, GV);
                            G = gRef[0];
                            xRef[0] = X;
                            SBUtils.PointerToLInt(xRef, XV);
                            X = xRef[0];
                            // Sign writes the two signature integers into R and S, which were
                            // created above.
                            SBElgamal.Sign(M, P, G, X, R, S);
                        }
                        else 
                        {
                            XV = getKeyMaterial().GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_X), SBUtils.EmptyBuffer());
                            xRef[0] = X;
                            SBUtils.PointerToLInt(xRef, XV);
                            X = xRef[0];
                            mRef[0] = M;
                            // This overload converts the hash with an explicit offset of 0 and its
                            // full length, unlike the local path.
                            SBUtils.PointerToLInt(mRef, Hash, 0, Hash != null ? Hash.length : 0);
                            M = mRef[0];
                            try
                            {
                                // EndElgamalSigning completes the computation started for the
                                // token, using the private value X and the hash M.
                                SBPKIAsync.GetGlobalAsyncCalculator().EndElgamalSigning(((TElBuiltInElgamalCryptoKey) getKeyMaterial()).FToken, X, M, R, S);
                            }
                            finally
                            {
                                // Runs even when the async call throws. The token is passed to
                                // FreeAndNil only if the key's FReleaseToken flag is set, and the
                                // slot value is written back to FToken. If that value is null, the
                                // next operation takes the local path at the instanceof check.
                                TElBuiltInElgamalCryptoKey CryptoKey = (TElBuiltInElgamalCryptoKey) getKeyMaterial();
                                if (CryptoKey.FReleaseToken)
                                {
                                    Object[] tokenRef = new Object[] { CryptoKey.FToken };
                                    SBUtils.FreeAndNil(tokenRef);
                                    CryptoKey.FToken = (TElPublicKeyComputationToken) tokenRef[0];
                                }
                            }

                        }
                        
                        // Each buffer gets four bytes per unit of the integer's Length. For
                        // example, an R with Length 32 gets a 128-byte buffer.
                        TmpR = (byte[]) system.fpc_setlength_dynarr_generic(TmpR, new byte [ R.Length << 2] , false, true);
                        TmpS = (byte[]) system.fpc_setlength_dynarr_generic(TmpS, new byte [ S.Length << 2] , false, true);
                        byte[][] tmpRRef = new byte[1][];
                        // The holder slot is initialised and then immediately overwritten with
                        // TmpR, so LIntToPointer works on the sized buffer.
                        system.fpc_initialize_array_dynarr(tmpRRef, 0);
                        byte[][] tmpRRef1 = tmpRRef;
                        tmpRRef1[0] = TmpR;
                        // LIntToPointer writes R's bytes into the buffer in the slot and may
                        // replace the array there, so the slot is read back into TmpR.
                        SBUtils.LIntToPointer(R, tmpRRef1);
                        TmpR = tmpRRef1[0];
                        byte[][] tmpSRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(tmpSRef, 0);
                        byte[][] tmpSRef1 = tmpSRef;
                        tmpSRef1[0] = TmpS;
                        SBUtils.LIntToPointer(S, tmpSRef1);
                        TmpS = tmpSRef1[0];
                        int SigSize = 0;
                        // first call computes the required size, second call fills the buffer
                        byte[][] sigRef = new byte[1][];
                        // Sig is still empty and SigSize is zero on this first call, so
                        // EncodeResult receives no room and only reports the size it needs.
                        system.fpc_initialize_array_dynarr(sigRef, 0);
                        byte[][] sigRef1 = sigRef;
                        sigRef1[0] = Sig;
                        int[] sizeRef = new int[1];
                        sizeRef[0] = SigSize;
                        SBElgamal.EncodeResult(TmpR, TmpS, sigRef1, sizeRef);
                        Sig = sigRef1[0];
                        SigSize = sizeRef[0];
                        // Sig is resized to the size reported by the first call before the second
                        // call fills it.
                        Sig = (byte[]) system.fpc_setlength_dynarr_generic(Sig, new byte [ SigSize] , false, true);
                        byte[][] sigRef2 = new byte[1][];
                        system.fpc_initialize_array_dynarr(sigRef2, 0);
                        byte[][] sigRef3 = sigRef2;
                        sigRef3[0] = Sig;
                        int[] sizeRef1 = new int[1];
                        sizeRef1[0] = SigSize;
                        SBElgamal.EncodeResult(TmpR, TmpS, sigRef3, sizeRef1);
                        Sig = sigRef3[0];
                        SigSize = sizeRef1[0];
                        // Only SigSize bytes are written, in case the second EncodeResult reports
                        // fewer bytes than were allocated.
                        WriteToOutput(Sig, 0, SigSize);
                    }
                    finally
                    {
                        // Each local is put back into its slot before LDestroy, because
                        // conversions may have replaced the original object. This destroys the
                        // object currently in use, on success or failure.
                        pRef[0] = P;
                        SBMath.LDestroy(pRef);
                        gRef[0] = G;
                        SBMath.LDestroy(gRef);
                        xRef[0] = X;
                        SBMath.LDestroy(xRef);
                        rRef[0] = R;
                        SBMath.LDestroy(rRef);
                        sRef[0] = S;
                        SBMath.LDestroy(sRef);
                        mRef[0] = M;
                        SBMath.LDestroy(mRef);
                    }

                    // FFinished is set only after the signature has been written. If any step
                    // throws, it stays false and the next call recomputes the signature.
                    FFinished = true;
                }
                
                // With stream output the result has already gone to the stream, and the caller's
                // buffer and size are left untouched.
                if (!FOutputIsStream)
                {
                    // An empty caller buffer is a size query, which sets Size[0] and copies
                    // nothing. Otherwise Size[0] is the capacity. With a 256-byte result, a
                    // capacity of 200 throws "Buffer too small", while a capacity of 300 copies
                    // 256 bytes at StartIndex and sets Size[0] to 256.
                    if ((Buffer[0] != null ? Buffer[0].length : 0) != 0)
                    {
                        if ((FOutput != null ? FOutput.length : 0) > Size[0])
                            throw new EElBuiltInCryptoProviderError("Buffer too small");
                        Size[0] = FOutput != null ? FOutput.length : 0;
                        SBUtils.Move(FOutput, 0, Buffer[0], StartIndex, Size[0]);
                    }
                    else 
                        Size[0] = FOutput != null ? FOutput.length : 0;
                }
                
            }
            finally
            {
                // The locals are replaced with empty arrays whether or not signing succeeded.
                Hash = new byte [0] ;
                TmpR = new byte [0] ;
                TmpS = new byte [0] ;
                Sig = new byte [0] ;
                PV = new byte [0] ;
                GV = new byte [0] ;
                XV = new byte [0] ;
            }
        }
        catch (Throwable ex)
        {
            throw sneakyThrow(ex);
        }

    }
    
    @Override
    public void EncryptInit()
    {
        try
        {
            // Encryption requires a key that reports itself public. A missing key and a non-public
            // key both produce the same "Bad key material" error.
            if (FKeyMaterial == null)
                throw new EElBuiltInCryptoProviderError("Bad key material");
            if (!FKeyMaterial.GetIsPublic())
                throw new EElBuiltInCryptoProviderError("Bad key material");
            // Any data left over from a previous operation on this instance is discarded here.
            FSpool = new byte [0] ;
        }
        catch (Throwable ex)
        {
            throw sneakyThrow(ex);
        }
    }
    
    @Override
    public void EncryptUpdate(byte[] Buffer, int Index, int Size)
    {
        // Every byte is spooled whatever FInputIsHash says, because the whole spool is encrypted
        // as one integer in EncryptFinal.
        int OldLen = FSpool != null ? FSpool.length : 0;
        FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte [OldLen + Size] , false, true);
        SBUtils.Move(Buffer, Index, FSpool, OldLen, Size);
    }
    
    @Override
    public void EncryptFinal()
    {
        // Unlike SignFinal, this method neither checks nor sets FFinished, so every call encrypts
        // the spool again and writes another result.
        byte[] TmpA = new byte[0];
        byte[] TmpB = new byte[0];
        byte[] OutBuf = new byte[0];
        byte[] PV = new byte[0];
        byte[] GV = new byte[0];
        byte[] YV = new byte[0];
        try
        {
            // All six integers are created before the try and released in its finally, so a
            // failure part way through still destroys every one of them.
            TLInt[] mRef = new TLInt[1];
            SBMath.LCreate(mRef);
            TLInt M = mRef[0];
            TLInt[] pRef = new TLInt[1];
            SBMath.LCreate(pRef);
            TLInt P = pRef[0];
            TLInt[] gRef = new TLInt[1];
            SBMath.LCreate(gRef);
            TLInt G = gRef[0];
            TLInt[] yRef = new TLInt[1];
            SBMath.LCreate(yRef);
            TLInt Y = yRef[0];
            TLInt[] aRef = new TLInt[1];
            SBMath.LCreate(aRef);
            TLInt A = aRef[0];
            TLInt[] b1Ref = new TLInt[1];
            SBMath.LCreate(b1Ref);
            TLInt B1 = b1Ref[0];
            try
            {
                // The same choice as in signing: the local computation runs unless the key is a
                // TElBuiltInElgamalCryptoKey holding a token.
                if (!(getKeyMaterial() instanceof TElBuiltInElgamalCryptoKey) || ((TElBuiltInElgamalCryptoKey) getKeyMaterial()).FToken == null)
                {
                    PV = getKeyMaterial().GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_P), SBUtils.EmptyBuffer());
                    GV = getKeyMaterial().GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_G), SBUtils.EmptyBuffer());
                    // Encryption reads the public value Y, while signing and decryption read the
                    // private value X.
                    YV = getKeyMaterial().GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_Y), SBUtils.EmptyBuffer());
                    mRef[0] = M;
                    // The entire spool becomes the message integer M, so the data length has to
                    // suit the key. EstimateOutputSize rejects operation 0 input longer than the
                    // key size in bytes.
                    SBUtils.PointerToLInt(mRef, FSpool);
                    M = mRef[0];
                    pRef[0] = P;
                    SBUtils.PointerToLInt(pRef, PV);
                    P = pRef[0];
                    gRef[0] = G;
                    SBUtils.PointerToLInt(gRef, GV);
                    G = gRef[0];
                    yRef[0] = Y;
                    SBUtils.PointerToLInt(yRef, YV);
                    Y = yRef[0];
                    // Encrypt writes the two ciphertext integers into A and B1.
                    SBElgamal.Encrypt(M, P, G, Y, A, B1);
                }
                else 
                    try {
                        // Only M is supplied in the token path; the token supplies the remaining
                        // values that the calculator needs to produce A and B1.
                        mRef[0] = M;
                        SBUtils.PointerToLInt(mRef, FSpool);
                        M = mRef[0];
                        SBPKIAsync.GetGlobalAsyncCalculator().EndElgamalEncryption(((TElBuiltInElgamalCryptoKey) getKeyMaterial()).FToken, M, A, B1);
                    } finally {
                        // As in signing, the token is released here only when FReleaseToken is
                        // set, and this happens even if the async call failed.
                        TElBuiltInElgamalCryptoKey CryptoKey = (TElBuiltInElgamalCryptoKey) getKeyMaterial();
                        if (CryptoKey.FReleaseToken)
                        {
                            Object[] tokenRef = new Object[] { CryptoKey.FToken };
                            SBUtils.FreeAndNil(tokenRef);
                            CryptoKey.FToken = (TElPublicKeyComputationToken) tokenRef[0];
                        }
                    }

                // Four bytes are allocated per unit of each integer's Length before LIntToPointer
                // writes into them.
                TmpA = (byte[]) system.fpc_setlength_dynarr_generic(TmpA, new byte [ A.Length << 2] , false, true);
                TmpB = (byte[]) system.fpc_setlength_dynarr_generic(TmpB, new byte [ B1.Length << 2] , false, true);
                byte[][] tmpARef = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpARef, 0);
                byte[][] tmpARef1 = tmpARef;
                tmpARef1[0] = TmpA;
                SBUtils.LIntToPointer(A, tmpARef1);
                TmpA = tmpARef1[0];
                byte[][] tmpBRef = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpBRef, 0);
                byte[][] tmpBRef1 = tmpBRef;
                tmpBRef1[0] = TmpB;
                SBUtils.LIntToPointer(B1, tmpBRef1);
                TmpB = tmpBRef1[0];
                int OutSize = 0;
                // first call computes the required size, second call fills the buffer
                byte[][] outRef = new byte[1][];
                // The first call gets an empty OutBuf and a size of zero, and it reports the
                // encoded length the two parts need.
                system.fpc_initialize_array_dynarr(outRef, 0);
                byte[][] outRef1 = outRef;
                outRef1[0] = OutBuf;
                int[] sizeRef = new int[1];
                sizeRef[0] = OutSize;
                SBElgamal.EncodeResult(TmpA, TmpB, outRef1, sizeRef);
                OutBuf = outRef1[0];
                OutSize = sizeRef[0];
                // OutBuf is resized to the reported size before the second call encodes into it.
                OutBuf = (byte[]) system.fpc_setlength_dynarr_generic(OutBuf, new byte [ OutSize] , false, true);
                byte[][] outRef2 = new byte[1][];
                system.fpc_initialize_array_dynarr(outRef2, 0);
                byte[][] outRef3 = outRef2;
                outRef3[0] = OutBuf;
                int[] sizeRef1 = new int[1];
                sizeRef1[0] = OutSize;
                SBElgamal.EncodeResult(TmpA, TmpB, outRef3, sizeRef1);
                OutBuf = outRef3[0];
                OutSize = sizeRef1[0];
                // The encoded pair is written with the size returned by the second call.
                WriteToOutput(OutBuf, 0, OutSize);
            }
            finally
            {
                // Each current object is put back into its slot and destroyed, on success or
                // failure.
                mRef[0] = M;
                SBMath.LDestroy(mRef);
                pRef[0] = P;
                SBMath.LDestroy(pRef);
                gRef[0] = G;
                SBMath.LDestroy(gRef);
                yRef[0] = Y;
                SBMath.LDestroy(yRef);
                aRef[0] = A;
                SBMath.LDestroy(aRef);
                b1Ref[0] = B1;
                SBMath.LDestroy(b1Ref);
            }

        }
        finally
        {
            // The locals are replaced with empty arrays in every case.
            TmpA = new byte [0] ;
            TmpB = new byte [0] ;
            OutBuf = new byte [0] ;
            PV = new byte [0] ;
            GV = new byte [0] ;
            YV = new byte [0] ;
        }

    }
    
    @Override
    public void DecryptInit()
    {
        try
        {
            // Decryption requires a key that reports itself secret, the same rule as SignInit.
            if (FKeyMaterial == null)
                throw new EElBuiltInCryptoProviderError("Bad key material");
            if (!FKeyMaterial.GetIsSecret())
                throw new EElBuiltInCryptoProviderError("Bad key material");
            // Leftover spool data is dropped so only ciphertext supplied after this Init is
            // decoded.
            FSpool = new byte [0] ;
        }
        catch (Throwable ex)
        {
            throw sneakyThrow(ex);
        }
    }
    
    @Override
    public void DecryptUpdate(byte[] Buffer, int Index, int Size)
    {
        // The encoded ciphertext is collected in full here, because DecodeResult splits it only
        // once it is complete.
        int OldLen = FSpool != null ? FSpool.length : 0;
        FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte [OldLen + Size] , false, true);
        SBUtils.Move(Buffer, Index, FSpool, OldLen, Size);
    }
    
    /**
     * There is no token branch here, so decryption always runs locally with P, G and X read from
     * the key.
     */
    @Override
    public void DecryptFinal()
    {
        byte[] TmpA = new byte[0];
        byte[] TmpB = new byte[0];
        byte[] OutBuf = new byte[0];
        byte[] PV = new byte[0];
        byte[] GV = new byte[0];
        byte[] XV = new byte[0];
        try
        {
            TLInt[] mRef = new TLInt[1];
            SBMath.LCreate(mRef);
            TLInt M = mRef[0];
            TLInt[] pRef = new TLInt[1];
            SBMath.LCreate(pRef);
            TLInt P = pRef[0];
            TLInt[] gRef = new TLInt[1];
            SBMath.LCreate(gRef);
            TLInt G = gRef[0];
            TLInt[] xRef = new TLInt[1];
            SBMath.LCreate(xRef);
            TLInt X = xRef[0];
            TLInt[] aRef = new TLInt[1];
            SBMath.LCreate(aRef);
            TLInt A = aRef[0];
            TLInt[] b1Ref = new TLInt[1];
            SBMath.LCreate(b1Ref);
            TLInt B1 = b1Ref[0];
            try
            {
                PV = getKeyMaterial().GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_P), SBUtils.EmptyBuffer());
                GV = getKeyMaterial().GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_G), SBUtils.EmptyBuffer());
                XV = getKeyMaterial().GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_X), SBUtils.EmptyBuffer());
                mRef[0] = M;
                SBUtils.PointerToLInt(mRef, FSpool);
                M = mRef[0];
                pRef[0] = P;
                SBUtils.PointerToLInt(pRef, PV);
                P = pRef[0];
                gRef[0] = G;
                SBUtils.PointerToLInt(gRef, GV);
                G = gRef[0];
                xRef[0] = X;
                SBUtils.PointerToLInt(xRef, XV);
                X = xRef[0];
                int ASize = 0;
                int BSize = 0;
                // first call computes the part sizes, second call fills the buffers
                byte[] spool = FSpool;
                // DecodeResult is called first with empty holders and zero sizes, so it only
                // reports how long each part is.
                byte[][] tmpARef = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpARef, 0);
                byte[][] tmpARef1 = tmpARef;
                tmpARef1[0] = TmpA;
                int[] sizeARef = new int[1];
                sizeARef[0] = ASize;
                byte[][] tmpBRef = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpBRef, 0);
                byte[][] tmpBRef1 = tmpBRef;
                tmpBRef1[0] = TmpB;
                int[] sizeBRef = new int[1];
                sizeBRef[0] = BSize;
                SBElgamal.DecodeResult(spool, tmpARef1, sizeARef, tmpBRef1, sizeBRef);
                TmpA = tmpARef1[0];
                ASize = sizeARef[0];
                TmpB = tmpBRef1[0];
                BSize = sizeBRef[0];
                // The two buffers are sized from the reported lengths before the second
                // DecodeResult call fills them.
                TmpA = (byte[]) system.fpc_setlength_dynarr_generic(TmpA, new byte [ ASize] , false, true);
                TmpB = (byte[]) system.fpc_setlength_dynarr_generic(TmpB, new byte [ BSize] , false, true);
                byte[] spool2 = FSpool;
                byte[][] tmpARef2 = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpARef2, 0);
                byte[][] tmpARef3 = tmpARef2;
                tmpARef3[0] = TmpA;
                int[] sizeARef1 = new int[1];
                sizeARef1[0] = ASize;
                byte[][] tmpBRef2 = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpBRef2, 0);
                byte[][] tmpBRef3 = tmpBRef2;
                tmpBRef3[0] = TmpB;
                int[] sizeBRef1 = new int[1];
                sizeBRef1[0] = BSize;
                // The second call fills TmpA and TmpB from the spool and returns the part sizes
                // again.
                SBElgamal.DecodeResult(spool2, tmpARef3, sizeARef1, tmpBRef3, sizeBRef1);
                TmpA = tmpARef3[0];
                ASize = sizeARef1[0];
                TmpB = tmpBRef3[0];
                BSize = sizeBRef1[0];
                aRef[0] = A;
                // Each part is converted with its reported size, so only ASize and BSize bytes are
                // read.
                SBUtils.PointerToLInt(aRef, TmpA, ASize);
                A = aRef[0];
                b1Ref[0] = B1;
                SBUtils.PointerToLInt(b1Ref, TmpB, BSize);
                B1 = b1Ref[0];
                // Decrypt writes the recovered message integer into M.
                SBElgamal.Decrypt(P, G, X, A, B1, M);
                // This gives the capacity for M at four bytes per unit of Length. LIntToPointer
                // then reports the real byte count through sizeRef, and only that many bytes are
                // written.
                int OutSize = M.Length << 2;
                OutBuf = (byte[]) system.fpc_setlength_dynarr_generic(OutBuf, new byte [ OutSize] , false, true);
                byte[][] outRef = new byte[1][];
                system.fpc_initialize_array_dynarr(outRef, 0);
                byte[][] outRef1 = outRef;
                outRef1[0] = OutBuf;
                int[] sizeRef = new int[1];
                sizeRef[0] = OutSize;
                SBUtils.LIntToPointer(M, outRef1, sizeRef);
                OutBuf = outRef1[0];
                OutSize = sizeRef[0];
                // The plaintext goes out through WriteToOutput, and no FFinished flag is set, the
                // same as in EncryptFinal.
                WriteToOutput(OutBuf, 0, OutSize);
            }
            finally
            {
                mRef[0] = M;
                SBMath.LDestroy(mRef);
                pRef[0] = P;
                SBMath.LDestroy(pRef);
                gRef[0] = G;
                SBMath.LDestroy(gRef);
                xRef[0] = X;
                SBMath.LDestroy(xRef);
                aRef[0] = A;
                SBMath.LDestroy(aRef);
                b1Ref[0] = B1;
                SBMath.LDestroy(b1Ref);
            }

        }
        finally
        {
            TmpA = new byte [0] ;
            TmpB = new byte [0] ;
            OutBuf = new byte [0] ;
            PV = new byte [0] ;
            GV = new byte [0] ;
            XV = new byte [0] ;
        }

    }
    
    @Override
    public void VerifyInit(boolean Detached, byte[] Signature, int Index, int SigSize)
    {
        try
        {
            // Verification requires a key that reports itself public.
            if (FKeyMaterial == null)
                throw new EElBuiltInCryptoProviderError("Bad key material");
            if (!FKeyMaterial.GetIsPublic())
                throw new EElBuiltInCryptoProviderError("Bad key material");
            // Init discards any previously spooled data before a new verification begins.
            FSpool = new byte [0] ;
            // SigSize bytes starting at Index are copied, so the caller may reuse its own
            // signature buffer after this call returns.
            FSignature = (byte[]) system.fpc_setlength_dynarr_generic(FSignature, new byte [SigSize] , false, true);
            SBUtils.Move(Signature, Index, FSignature, 0, SigSize);
            // As in SignInit, a fresh hash object of FHashAlgorithm is created only for raw input.
            if (!FInputIsHash)
                FHashFunction = new TElBuiltInHashFunction(FHashAlgorithm, null, null);
        }
        catch (Throwable ex)
        {
            throw sneakyThrow(ex);
        }
    }
    
    @Override
    public void VerifyUpdate(byte[] Buffer, int Index, int Size)
    {
        // The update routing mirrors SignUpdate, and FInputIsHash must not change between Init and
        // Final.
        if (!FInputIsHash)
            FHashFunction.Update(Buffer, Index, Size);
        else 
        {
            int OldLen = FSpool != null ? FSpool.length : 0;
            FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte [OldLen + Size] , false, true);
            SBUtils.Move(Buffer, Index, FSpool, OldLen, Size);
        }

    }
    
    /**
     * Returns 0 when the signature matches and 1 when it does not verify or cannot be decoded.
     * Other failures, such as a missing hash object, are thrown rather than returned.
     */
    @Override
    public int VerifyFinal() {    
    byte[] TmpA = new byte[0];
    byte[] TmpB = new byte[0];
    byte[] Hash = new byte[0];
    byte[] PV = new byte[0];
    byte[] GV = new byte[0];
    byte[] YV = new byte[0];
    try {    
        // The digest comes either from finishing the hash object, which is then freed, or from a
        // full copy of the spool when the input was already a hash.
        if (!FInputIsHash) {
            Hash = FHashFunction.Finish();
            Object[] hashFunctionRef = new Object[] { FHashFunction };
            SBUtils.FreeAndNil(hashFunctionRef);
            FHashFunction = (TElBuiltInHashFunction) hashFunctionRef[0];
        } else {
            Hash = (byte[]) system.fpc_setlength_dynarr_generic(Hash, new byte [FSpool != null ? FSpool.length : 0] , false, true);
            SBUtils.Move(FSpool, 0, Hash, 0, FSpool != null ? FSpool.length : 0);
        }
        // The six integers are created before the inner try, so its finally always has objects to
        // destroy.
        TLInt[] mRef = new TLInt[1];
        SBMath.LCreate(mRef);
        TLInt M = mRef[0];
        TLInt[] pRef = new TLInt[1];
        SBMath.LCreate(pRef);
        TLInt P = pRef[0];
        TLInt[] gRef = new TLInt[1];
        SBMath.LCreate(gRef);
        TLInt G = gRef[0];
        TLInt[] yRef = new TLInt[1];
        SBMath.LCreate(yRef);
        TLInt Y = yRef[0];
        TLInt[] aRef = new TLInt[1];
        SBMath.LCreate(aRef);
        TLInt A = aRef[0];
        TLInt[] b1Ref = new TLInt[1];
        SBMath.LCreate(b1Ref);
        TLInt B1 = b1Ref[0];
try {         
        // P, G and the public value Y are read from the key with empty-buffer defaults.
        PV = getKeyMaterial().GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_P), SBUtils.EmptyBuffer());
        GV = getKeyMaterial().GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_G), SBUtils.EmptyBuffer());
        YV = getKeyMaterial().GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_Y), SBUtils.EmptyBuffer());
        mRef[0] = M;
        SBUtils.PointerToLInt(mRef, FSpool);
        M = mRef[0];
        pRef[0] = P;
        SBUtils.PointerToLInt(pRef, PV);
        P = pRef[0];
        gRef[0] = G;
        SBUtils.PointerToLInt(gRef, GV);
        G = gRef[0];
        yRef[0] = Y;
        SBUtils.PointerToLInt(yRef, YV);
        Y = yRef[0];
        int ASize = 0;
        int BSize = 0;
        // first call computes the part sizes, second call fills the buffers
        byte[] signature = FSignature;
        // The first DecodeResult call on the stored signature reports the lengths of the two
        // signature parts.
        byte[][] tmpARef = new byte[1][];
        system.fpc_initialize_array_dynarr(tmpARef, 0);
        byte[][] tmpARef1 = tmpARef;
        tmpARef1[0] = TmpA;
        int[] sizeARef = new int[1];
        sizeARef[0] = ASize;
        byte[][] tmpBRef = new byte[1][];
        system.fpc_initialize_array_dynarr(tmpBRef, 0);
        byte[][] tmpBRef1 = tmpBRef;
        tmpBRef1[0] = TmpB;
        int[] sizeBRef = new int[1];
        sizeBRef[0] = BSize;
        SBElgamal.DecodeResult(signature, tmpARef1, sizeARef, tmpBRef1, sizeBRef);
        TmpA = tmpARef1[0];
        ASize = sizeARef[0];
        TmpB = tmpBRef1[0];
        BSize = sizeBRef[0];
        // Both part buffers are sized from the lengths reported by the first call.
        TmpA = (byte[]) system.fpc_setlength_dynarr_generic(TmpA, new byte [ ASize] , false, true);
        TmpB = (byte[]) system.fpc_setlength_dynarr_generic(TmpB, new byte [ BSize] , false, true);
        byte[] signature2 = FSignature;
        byte[][] tmpARef2 = new byte[1][];
        system.fpc_initialize_array_dynarr(tmpARef2, 0);
        byte[][] tmpARef3 = tmpARef2;
        tmpARef3[0] = TmpA;
        int[] sizeARef1 = new int[1];
        sizeARef1[0] = ASize;
        byte[][] tmpBRef2 = new byte[1][];
        system.fpc_initialize_array_dynarr(tmpBRef2, 0);
        byte[][] tmpBRef3 = tmpBRef2;
        tmpBRef3[0] = TmpB;
        int[] sizeBRef1 = new int[1];
        sizeBRef1[0] = BSize;
        // Only this second call's return value is checked, and it decides whether the signature
        // can be verified at all.
        boolean decodeOk = SBElgamal.DecodeResult(signature2, tmpARef3, sizeARef1, tmpBRef3, sizeBRef1);
        TmpA = tmpARef3[0];
        ASize = sizeARef1[0];
        TmpB = tmpBRef3[0];
        BSize = sizeBRef1[0];
        // A signature that cannot be decoded returns 1 without calling Verify. The finally blocks
        // below still destroy the integers and clear the locals.
        if (!decodeOk) {
            return 1;
        } else {
            aRef[0] = A;
            // The decoded parts become A and B1, each limited to its reported size.
            SBUtils.PointerToLInt(aRef, TmpA, ASize);
            A = aRef[0];
            b1Ref[0] = B1;
            SBUtils.PointerToLInt(b1Ref, TmpB, BSize);
            B1 = b1Ref[0];
            mRef[0] = M;
            // M is loaded from the digest here, just before Verify uses it.
            SBUtils.PointerToLInt(mRef, Hash);
            M = mRef[0];
            if (SBElgamal.Verify(M, P, G, Y, A, B1)) {
                return 0;
            } else {
                return 1;
            }
        }
    } finally {       
        // This finally also runs after either return statement above, so the integers are
        // destroyed on every path.
        mRef[0] = M;
        SBMath.LDestroy(mRef);
        pRef[0] = P;
        SBMath.LDestroy(pRef);
        gRef[0] = G;
        SBMath.LDestroy(gRef);
        yRef[0] = Y;
        SBMath.LDestroy(yRef);
        aRef[0] = A;
        SBMath.LDestroy(aRef);
        b1Ref[0] = B1;
        SBMath.LDestroy(b1Ref);
    }
        
    } finally {
        // The outer finally resets the locals last, after the integers have been destroyed.
        TmpA = new byte[0];
        TmpB = new byte[0];
        Hash = new byte[0];
        PV = new byte[0];
        GV = new byte[0];
        YV = new byte[0];
    }
}

    
    @Override
    public long EstimateOutputSize(byte[] InBuffer, long InIndex, long InSize, TSBBuiltInPublicKeyOperation Operation)
    {
        try
        {
            // The key's algorithm must be 29699, or "Bad key material" is thrown. PLen is the key
            // size in whole bytes. For example, 1024 bits gives 128 and 1023 bits gives 127.
            long result = 0;
            if (getKeyMaterial().GetAlgorithm() == 29699) 
            {
                {
                    int PLen = getKeyMaterial().GetBits() >>> 3;
                    // the input length limit applies to operation 0 only
                    if (Operation.fpcOrdinal() != 0 || PLen >= InSize)
                    {
                        // Operations 0 and 3 estimate two key-sized parts plus 16 bytes; with PLen
                        // 128 that is 272. Operation 1 estimates PLen, here 128, and any other
                        // operation gives 0. For operation 0 an InSize of 129 against a PLen of
                        // 128 throws "Input too long".
                        switch (Operation.fpcOrdinal())
                        {
                            case 0:
                            case 3:
                                result = (PLen << 1) + 16;
                                break;
                            case 1:
                                result = PLen;
                                break;
                            default:
                                result = 0;
                                break;
                        }

                    }
                    else 
                        throw new EElBuiltInCryptoProviderError("Input too long");
                }

            }
            else 
                throw new EElBuiltInCryptoProviderError("Bad key material");
            return result;
        }
        catch (Throwable ex)
        {
            throw sneakyThrow(ex);
        }
    }
    
    /**
     * Returns the code that the next SignInit or VerifyInit will use for hashing raw input.
     */
    public final int getHashAlgorithm() {
        int result = FHashAlgorithm;
        return result;
    }
    
    /**
     * The new value takes effect at the next SignInit or VerifyInit, and the constructors and
     * Reset overwrite it with 28929.
     */
    public final void setHashAlgorithm(int value) {
        FHashAlgorithm = value;
    }
    
    /**
     * These wrappers pass the class object c to the base class's static method of the same name
     * and return its result.
     */
    protected static boolean IsAlgorithmSupported(Class<? extends TElBuiltInElgamalPublicKeyCrypto> c, int Alg) {
        return TElBuiltInPublicKeyCrypto.IsAlgorithmSupported(c, Alg);
    }
    
    /**
     * The OID is handed to the base class unchanged, together with the class object.
     */
    protected static boolean IsAlgorithmSupported(Class<? extends TElBuiltInElgamalPublicKeyCrypto> c, byte[] OID) {
        return TElBuiltInPublicKeyCrypto.IsAlgorithmSupported(c, OID);
    }
    
    /**
     * The class object c is passed through to the base class's name lookup.
     */
    protected static String GetName(Class<? extends TElBuiltInElgamalPublicKeyCrypto> c) {
        return TElBuiltInPublicKeyCrypto.GetName(c);
    }
    
    /**
     * The class object c is passed through to the base class's description lookup.
     */
    protected static String GetDescription(Class<? extends TElBuiltInElgamalPublicKeyCrypto> c) {
        return TElBuiltInPublicKeyCrypto.GetDescription(c);
    }
    /**
     * A callable wrapper around a method found by name and parameter types. invoke packs the OID
     * into an argument array and casts whatever invokeObjectFunc returns to this class.
     */
    private static final class OidCreateProcVar extends FpcBaseProcVarType {

        public OidCreateProcVar(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public OidCreateProcVar(TMethod meth) {
            super(meth);
        }

        public OidCreateProcVar() {
            super();
        }
        /**
         * The OID is the only element of the argument array, so the wrapped method must take
         * exactly one argument beyond any bound instance.
         */
        public final TElBuiltInElgamalPublicKeyCrypto invoke(byte[] OID)
        {      
          Object[] os = new Object[1];  
          os[0] = OID;  
          TElBuiltInElgamalPublicKeyCrypto result = (TElBuiltInElgamalPublicKeyCrypto) invokeObjectFunc(os);
          return result;
        }
        
    }

    /**
     * Builds the instance with the OID constructor and does not use c, so the support check there
     * runs against the constructed object's runtime class.
     */
    public static TElBuiltInElgamalPublicKeyCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInElgamalPublicKeyCrypto> c, byte[] OID) {
        TElBuiltInElgamalPublicKeyCrypto result = new TElBuiltInElgamalPublicKeyCrypto( OID );;
        return result;
    }
    
    /**
     * A wrapper bound to c's Create__fpcvirtualclassmethod__ is looked up with a (Class, byte[])
     * signature. "[B" is the JVM name of byte[], and Class.forName on it is why
     * ClassNotFoundException is declared. After meth.fpcDeepCopy(pv), pv is invoked with the OID,
     * and its result is cast and returned.
     */
    public static TElBuiltInElgamalPublicKeyCrypto Create(Class<? extends TElBuiltInElgamalPublicKeyCrypto> c, byte[] OID) throws ClassNotFoundException {
        OidCreateProcVar pv = new OidCreateProcVar();
        Class[] cs = new Class[2];
        cs[0]=Class.class;
        cs[1]=Class.forName("[B");
       
        OidCreateProcVar meth = new OidCreateProcVar(c, "Create__fpcvirtualclassmethod__", cs);
        meth.fpcDeepCopy(pv);
        TElBuiltInElgamalPublicKeyCrypto result = pv.invoke(OID);
        return result;
    }
    
 
    /**
     * The same wrapper shape as for OIDs, but invoke boxes the int algorithm code into an Integer
     * inside the argument array.
     */
    private static final class AlgCreateProcVar extends FpcBaseProcVarType {

        public AlgCreateProcVar(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public AlgCreateProcVar(TMethod meth) {
            super(meth);
        }

        public AlgCreateProcVar() {
            super();
        }
        public final TElBuiltInElgamalPublicKeyCrypto invoke(int Alg)
        {      
          Object[] os = new Object[1];  
          os[0] = Alg;  
          TElBuiltInElgamalPublicKeyCrypto result = (TElBuiltInElgamalPublicKeyCrypto) invokeObjectFunc(os);
          return result;
        }
        
    }

    /**
     * Builds the instance with the int constructor, which throws for any code other than those its
     * support check accepts.
     */
    public static TElBuiltInElgamalPublicKeyCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInElgamalPublicKeyCrypto> c, int Alg) {
        TElBuiltInElgamalPublicKeyCrypto result = new TElBuiltInElgamalPublicKeyCrypto( Alg);;
        return result;
    }
    
    /**
     * Integer.TYPE is the primitive int class, so the lookup selects the int overload rather than
     * one taking an Integer object.
     */
    public static TElBuiltInElgamalPublicKeyCrypto Create(Class<? extends TElBuiltInElgamalPublicKeyCrypto> c, int Alg) {
        AlgCreateProcVar pv = new AlgCreateProcVar();
        Class[] cs = new Class[2];
        cs[0]=Class.class;
        cs[1]=Integer.TYPE;
       
        AlgCreateProcVar meth = new AlgCreateProcVar(c, "Create__fpcvirtualclassmethod__", cs);
        meth.fpcDeepCopy(pv);
        TElBuiltInElgamalPublicKeyCrypto result = pv.invoke(Alg);
        return result;
    }
    
 
    /**
     * A wrapper for the no-argument factory; invoke passes an empty argument array.
     */
    private static final class NoArgCreateProcVar extends FpcBaseProcVarType {

        public NoArgCreateProcVar(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public NoArgCreateProcVar(TMethod meth) {
            super(meth);
        }

        public NoArgCreateProcVar() {
            super();
        }
        public final TElBuiltInElgamalPublicKeyCrypto invoke()
        {      
          Object[] os = new Object[0];  
          TElBuiltInElgamalPublicKeyCrypto result = (TElBuiltInElgamalPublicKeyCrypto) invokeObjectFunc(os);
          return result;
        }
        
    }

    /**
     * Builds an instance with the no-argument constructor, which performs no algorithm check.
     */
    public static TElBuiltInElgamalPublicKeyCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInElgamalPublicKeyCrypto> c) {
        TElBuiltInElgamalPublicKeyCrypto result = new TElBuiltInElgamalPublicKeyCrypto();;
        return result;
    }
    
    /**
     * The method is looked up with Class as its only parameter type and then invoked through pv
     * after the deep copy, the same as the other Create overloads.
     */
    public static TElBuiltInElgamalPublicKeyCrypto Create(Class<? extends TElBuiltInElgamalPublicKeyCrypto> c) {
        NoArgCreateProcVar pv = new NoArgCreateProcVar();
        Class[] cs = new Class[1];
        cs[0]=Class.class;
       
        NoArgCreateProcVar meth = new NoArgCreateProcVar(c, "Create__fpcvirtualclassmethod__", cs);
        meth.fpcDeepCopy(pv);
        TElBuiltInElgamalPublicKeyCrypto result = pv.invoke();
        return result;
    }

    /**
     * Has an empty body; the static initializer calls it, and nothing happens as a result.
     */
    public static void fpc_init_typed_consts_helper() {}

    // Rethrows any throwable, including checked ones, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so any Throwable is thrown as it is. The
        // RuntimeException return type lets callers write "throw sneakyThrow(ex)" without
        // declaring checked exceptions, and the method never actually returns.
        throw (T) thrown;
    }

}
