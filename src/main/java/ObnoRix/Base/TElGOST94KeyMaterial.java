/*
 * Wraps a provider-created GOST R 34.10-1994 key object, held in FKey, behind the generic
 * public-key material interface. Every getter and setter forwards to FKey's property store under a
 * fixed property ID, and the load, save, clear and compare operations delegate to FKey as well, so
 * the object keeps no key values of its own. Each constructor calls Reset before asking FProvider
 * for a new key. Assign and clone replace FKey with a copy made by the source key's own provider.
 * The XML and algorithm-identifier routines translate between those property IDs and external
 * formats.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElGOST94KeyMaterial extends TElPublicKeyMaterial 
{
    /**
     * Called by every constructor before FKey exists, so it may touch only plain fields such as
     * the store format, never the key.
     */
    protected final void Reset() 
    {
        FStoreFormat = TSBKeyStoreFormat.ksfRaw;
    }


    /**
     * Bits goes straight to FKey.Generate, so the provider decides which sizes it accepts.
     * Progress reports are routed to the working thread's ProgressHandler when one is attached.
     */
    protected void InternalGenerate(int Bits) 
    {
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        // With no working thread, ProgressFunc is overwritten by a freshly constructed, unbound
        // callable, so generation runs without a progress target.
        if (FWorkingThread == null) {
            new TSBProgressFunc().fpcDeepCopy(ProgressFunc);
        }
        else {
            // Binds the callable to the working thread's ProgressHandler method with parameters
            // (long, long, TObject), then copies that binding into ProgressFunc.
            new TSBProgressFunc( (TElPublicKeyMaterialWorkingThread) ( (
             TElPublicKeyMaterialWorkingThread)(FWorkingThread)), 
             "ProgressHandler", new Class [] { Long.TYPE, Long.TYPE,
                                                TObject.class } ).fpcDeepCopy(
                        ProgressFunc);
        }
        FKey.Generate(Bits, null, ProgressFunc, null);
    }


    /**
     * Validity is whatever the key object reports. This class adds no checks on P, Q, A, X or Y.
     */
    public boolean GetValid() 
    {
        boolean Result = false;


        Result = FKey.SBCryptoProv$$59GetIsValid$public();

        return Result;
    }


    /**
     * The bit length comes from the key object, not from the length of any buffer returned by the
     * getters here.
     */
    public int GetBits() 
    {
        int Result = 0;


        Result = FKey.SBCryptoProv$$62GetBits$public();

        return Result;
    }


    /**
     * The getters for P, Q, A, X and Y all funnel through GetProp with a fixed property ID. What
     * comes back for an unset component is decided by FKey.GetKeyProp.
     */
    public final byte[] GetP() 
    {
        byte[] Result = new byte[0];


        Result = GetProp(TBufferTypeConst.assign(SBCryptoProv.
                SB_KEYPROP_GOST_R3410_1994_P));

        return Result;
    }


    public final byte[] GetQ() 
    {
        byte[] Result = new byte[0];


        Result = GetProp(TBufferTypeConst.assign(SBCryptoProv.
                SB_KEYPROP_GOST_R3410_1994_Q));

        return Result;
    }


    public final byte[] GetA() 
    {
        byte[] Result = new byte[0];


        Result = GetProp(TBufferTypeConst.assign(SBCryptoProv.
                SB_KEYPROP_GOST_R3410_1994_A));

        return Result;
    }


    public final byte[] GetX() 
    {
        byte[] Result = new byte[0];


        Result = GetProp(TBufferTypeConst.assign(SBCryptoProv.
                SB_KEYPROP_GOST_R3410_1994_X));

        return Result;
    }


    /**
     * Writes X directly into the key with no length or range check. SetY below works the same way
     * for Y.
     */
    public final void SetX(byte[] Value) 
    {
        FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.
                SB_KEYPROP_GOST_R3410_1994_X), Value);
    }


    public final byte[] GetY() 
    {
        byte[] Result = new byte[0];


        Result = GetProp(TBufferTypeConst.assign(SBCryptoProv.
                SB_KEYPROP_GOST_R3410_1994_Y));

        return Result;
    }


    public final void SetY(byte[] Value) 
    {
        FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.
                SB_KEYPROP_GOST_R3410_1994_Y), Value);
    }


    /**
     * Passes null as the default argument to GetKeyProp. Any property ID the key understands can
     * be read this way, not only the GOST components.
     */
    public final byte[] GetProp(byte[] PropID) 
    {
        byte[] Result = new byte[0];


        Result = FKey.GetKeyProp(PropID, null);

        return Result;
    }


    /**
     * The three parameter-set properties read and written here are the values that LoadParameters
     * and SaveParameters move to and from an algorithm identifier.
     */
    public final byte[] GetParamSet() 
    {
        byte[] Result = new byte[0];


        Result = FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.
                SB_KEYPROP_GOST_R3410_PARAMSET), null);

        return Result;
    }


    public final void SetParamSet(byte[] Value) 
    {
        FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.
                SB_KEYPROP_GOST_R3410_PARAMSET), Value);
    }


    public final byte[] GetDigestParamSet() 
    {
        byte[] Result = new byte[0];


        Result = FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.
                SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET), null);

        return Result;
    }


    public final void SetDigestParamSet(byte[] Value) 
    {
        FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.
                SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET), Value);
    }


    public final byte[] GetEncryptionParamSet() 
    {
        byte[] Result = new byte[0];


        Result = FKey.GetKeyProp(TBufferTypeConst.assign(SBCryptoProv.
                SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET), null);

        return Result;
    }


    public final void SetEncryptionParamSet(byte[] Value) 
    {
        FKey
                .SetKeyProp(TBufferTypeConst
                        .assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET),
                                Value);
    }


    /**
     * Every constructor follows the same order: base constructor, Reset, then key creation through
     * FProvider. FKey is valid only after the last step.
     */
    public TElGOST94KeyMaterial(TElCustomCryptoProvider Prov) 
    {
        super(Prov);
        Reset();
        // 29700: GOST R 34.10-1994 key algorithm
        FKey = FProvider.CreateKey(29700, 0, null);
    }


    public TElGOST94KeyMaterial(
            TElCustomCryptoProviderManager Manager, 
            TElCustomCryptoProvider Prov) 
    {
        super(Manager, Prov);
        Reset();
        FKey = FProvider.CreateKey(29700, 0, null);
    }


    /**
     * FProvider is read right after the base constructor runs with a null provider, so that
     * constructor must leave FProvider non-null or key creation fails here.
     */
    public TElGOST94KeyMaterial() 
    {
        super((TElCustomCryptoProvider) null);
        Reset();
        FKey = FProvider.CreateKey(29700, 0, null);
    }


    public void Destroy() 
    {
        super.Destroy();
    }


    /**
     * Replaces this object's key with a clone of the source's key and adopts the source's provider
     * and manager. A Source of any other class is rejected before anything is released.
     */
    public void Assign(TElKeyMaterial Source) 
    {
        try {
            if (!(Source instanceof TElGOST94KeyMaterial)) {
                throw new EElPublicKeyCryptoError("Invalid key material type");
            }

            // ReleaseKey takes its argument through a one-element array so it can write the handle
            // back. The write-back is copied into FKey before the clone replaces it.
            TElCustomCryptoKey[] Keys = new TElCustomCryptoKey[] { FKey };
            FProvider.ReleaseKey(Keys);
            FKey = Keys[0];
                    // The clone is made by the provider that owns the source key, not by this
                    // object's FProvider. That is why FProvider and FProviderManager are then
                    // taken from Source too, keeping the key and its provider matched.
                    FKey = ( (TElGOST94KeyMaterial) (Source) ).FKey.
                    TElCustomCryptoKey$CryptoProvider$public$getter$80().CloneKey(( (TElGOST94KeyMaterial) (Source)
                                             ).FKey);
                    FProvider = ( (TElGOST94KeyMaterial) (Source) ).FProvider;
                    FProviderManager = ( (TElGOST94KeyMaterial) (Source) ).
                    FProviderManager;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }


    /**
     * The copy is first built with its own freshly created key; Assign then releases that key and
     * swaps in a clone of this key. The result therefore shares no key object with this one.
     */
    public Object clone() 
    {
        Object Result = null;


        Object res = new TElGOST94KeyMaterial(FProvider);
        ( (TElGOST94KeyMaterial)(res) ).Assign(this);
        Result = res;

        return Result;
    }


    /**
     * Both raw Load methods hand the buffer slice to the key's import routine unchanged, so the
     * accepted encoding is the provider's.
     */
    public void LoadSecret(byte[] Buffer, int Index, int Size) 
    {
        FKey.ImportSecret(Buffer, Index, Size, null);
    }


    public void LoadPublic(byte[] Buffer, int Index, int Size) 
    {
        FKey.ImportPublic(Buffer, Index, Size, null);
    }


    /**
     * Size.Value carries the caller's capacity in and the written or required size out, through
     * the one-element arrays the export call needs. Buffer is passed in the same way, so the
     * export writes into the caller's array.
     */
    public void SavePublic(byte[] Buffer, int Index, TSBInteger Size) 
    {
        byte[][] BufferOut = new byte[1][];
        int[] SizeOut = new int[1];

        SizeOut[0] = Size.Value;
        BufferOut[0] = Buffer;
        FKey.ExportPublic(BufferOut, Index, SizeOut, null);
        Buffer = BufferOut[0];
        Size.Value = SizeOut[0];
    }


    public void SaveSecret(byte[] Buffer, int Index, TSBInteger Size) 
    {
        byte[][] BufferOut = new byte[1][];
        int[] SizeOut = new int[1];

        SizeOut[0] = Size.Value;
        BufferOut[0] = Buffer;
        FKey.ExportSecret(BufferOut, Index, SizeOut, null);
        Buffer = BufferOut[0];
        Size.Value = SizeOut[0];
    }


    /**
     * Each component is copied out of its (array, index, size) slice with CloneBuffer before being
     * stored, so later edits to the caller's arrays do not reach the key.
     */
    public final void LoadPublic(byte[] P, int PIndex, int PSize, byte[] Q, 
            int QIndex, int QSize, byte[] A, int AIndex, int ASize, byte[] Y, 
            int YIndex, int YSize) 
    {
        FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.
                SB_KEYPROP_GOST_R3410_1994_P), SBUtils.CloneBuffer(P, PIndex, 
                PSize));
        FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.
                SB_KEYPROP_GOST_R3410_1994_Q), SBUtils.CloneBuffer(Q, QIndex, 
                QSize));
        FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.
                SB_KEYPROP_GOST_R3410_1994_A), SBUtils.CloneBuffer(A, AIndex, 
                ASize));
        FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.
                SB_KEYPROP_GOST_R3410_1994_Y), SBUtils.CloneBuffer(Y, YIndex, 
                YSize));
        // X is overwritten with an empty buffer rather than left holding the private value of a
        // previously loaded key.
        FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.
                SB_KEYPROP_GOST_R3410_1994_X), SBUtils.EmptyBuffer());
    }


    /**
     * Same as the public overload, but the fifth slice is stored as the private component X.
     */
    public final void LoadSecret(byte[] P, int PIndex, int PSize, byte[] Q, 
            int QIndex, int QSize, byte[] A, int AIndex, int ASize, byte[] Y, 
            int YIndex, int YSize, byte[] X, int XIndex, int XSize) 
    {
        FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.
                SB_KEYPROP_GOST_R3410_1994_P), SBUtils.CloneBuffer(P, PIndex, 
                PSize));
        FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.
                SB_KEYPROP_GOST_R3410_1994_Q), SBUtils.CloneBuffer(Q, QIndex, 
                QSize));
        FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.
                SB_KEYPROP_GOST_R3410_1994_A), SBUtils.CloneBuffer(A, AIndex, 
                ASize));
        FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.
                SB_KEYPROP_GOST_R3410_1994_Y), SBUtils.CloneBuffer(Y, YIndex, 
                YSize));
        FKey.SetKeyProp(TBufferTypeConst.assign(SBCryptoProv.
                SB_KEYPROP_GOST_R3410_1994_X), SBUtils.CloneBuffer(X, XIndex, 
                XSize));
    }


    /**
     * Clears the key, then reads a GOSTKeyValue element with child tags P, Q, A, Y and X, each
     * decoded into a buffer in that order.
     */
    public void LoadFromXML(String Str) 
    {
        try {
        byte[][] Buffers = new byte[0][];
        String[] Tags = new String[5];


        Clear();
        Tags[0] = "P";
        Tags[1] = "Q";
        Tags[2] = "A";
        Tags[3] = "Y";
        Tags[4] = "X";
        Buffers = SBPublicKeyCrypto.ParseXmlString(Str, "GOSTKeyValue", Tags);
        // P, Q, A and Y must all be present and non-empty. X is the only optional tag, and a
        // failure here leaves the key in its cleared state.
        if (Buffers == null || Buffers.length != 5 || Buffers[0] == null || 
                Buffers[0].length == 0 || Buffers[1] == null || 
                Buffers[1].length == 0 || Buffers[2] == null || 
                Buffers[2].length == 0 || Buffers[3] == null || 
                Buffers[3].length == 0){
            throw new EElPublicKeyCryptoError("Invalid XML string");
        }

        // A missing or empty X picks the public load. For example, an element holding only P, Q, A
        // and Y, with Y decoding to 128 bytes, loads as a public key with X set empty.
        if (Buffers[4] == null || Buffers[4].length <= 0) {
            LoadPublic(Buffers[0], 0, Buffers[0] == null ? 0 : 
                                       Buffers[0].length, Buffers[1], 0, 
                       Buffers[1] == null ? 0 : Buffers[1].length, Buffers[2], 
                       0, Buffers[2] == null ? 0 : Buffers[2].length, 
                       Buffers[3], 0, Buffers[3] == null ? 0 : 
                                      Buffers[3].length);
        }
        else {
            LoadSecret(Buffers[0], 0, Buffers[0] == null ? 0 : 
                                          Buffers[0].length, Buffers[1], 0, 
                       Buffers[1] == null ? 0 : Buffers[1].length, Buffers[2], 
                       0, Buffers[2] == null ? 0 : Buffers[2].length, 
                       Buffers[3], 0, Buffers[3] == null ? 0 : 
                                         Buffers[3].length, Buffers[4], 0, 
                       Buffers[4] == null ? 0 : Buffers[4].length);
        }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }


    /**
     * Returns an empty string when the key holds neither part. A private export also needs
     * IncludePrivateKey, so asking for it on a public-only key falls through to the four-tag
     * public form.
     */
    public String SaveToXML(boolean IncludePrivateKey) 
    {
        String Result = "";


        Result = "";
        if (IncludePrivateKey && GetIsSecretKey()) {
            // Components are Base64-encoded in the fixed order P, Q, A, Y, X, which is the same
            // tag order LoadFromXML reads back.
            Result = 
             SBStrUtils.Format("<GOSTKeyValue><P>%s</P><Q>%s</Q><A>%s</A><Y>%s</Y><X>%s</X></GOSTKeyValue>", 
                               new Object [] { SBPublicKeyCrypto.
                                               ConvertToBase64String(GetP()),
                                               SBPublicKeyCrypto.
                                               ConvertToBase64String(GetQ()),
                                               SBPublicKeyCrypto.
                                               ConvertToBase64String(GetA()),
                                               SBPublicKeyCrypto.
                                               ConvertToBase64String(GetY()),
                                               SBPublicKeyCrypto.
                                               ConvertToBase64String(GetX()) });
        }
        else {
            if (GetIsPublicKey()) {
                Result = 
                 SBStrUtils.Format("<GOSTKeyValue><P>%s</P><Q>%s</Q><A>%s</A><Y>%s</Y></GOSTKeyValue>", 
                                   new Object [] { SBPublicKeyCrypto.
                                                   ConvertToBase64String(
                                                           GetP()), 
                                                   SBPublicKeyCrypto.
                                                   ConvertToBase64String(
                                                           GetQ()), 
                                                   SBPublicKeyCrypto.
                                                   ConvertToBase64String(
                                                           GetA()), 
                                                   SBPublicKeyCrypto.
                                                   ConvertToBase64String(
                                                           GetY()) });
            }
        }

        return Result;
    }


    /**
     * The comparison is done by FKey against Source's key object. The class of Source is not
     * checked here, so a key of another algorithm is left for FKey.Equals to judge.
     */
    public boolean Equals(TElKeyMaterial Source, boolean PublicOnly) 
    {
        boolean Result = false;


        Result = FKey.Equals(Source.TElKeyMaterial$Key$public$getter$26(), 
                             PublicOnly, null);

        return Result;
    }


    /**
     * Both Clear methods delegate entirely to the key object, so which properties survive is
     * decided there.
     */
    public void ClearSecret() 
    {
        FKey.ClearSecret();
    }


    public void ClearPublic() 
    {
        FKey.ClearPublic();
    }


    /**
     * The combined signature identifier is accepted but changes nothing. It is tested first, so an
     * instance of it never reaches the parameter-copy branch even if the two identifier types are
     * related.
     */
    public void LoadParameters(
            TElAlgorithmIdentifier AlgorithmIdentifier) 
    {
        try {
        if (AlgorithmIdentifier instanceof 
            TElGOST3411WithGOST3410AlgorithmIdentifier) {
            /* nothing is taken from the combined signature identifier */
        }
        else {
            if (AlgorithmIdentifier instanceof 
                TElGOST3410AlgorithmIdentifier) {
                // The public key, digest and encryption parameter sets are copied from the
                // identifier into the key as three separate property writes.
                SetParamSet(((TElGOST3410AlgorithmIdentifier) (
                             AlgorithmIdentifier)).
                            TElGOST3410AlgorithmIdentifier$PublicKeyParamSet$public$getter$392
                                    ());
                SetDigestParamSet(((TElGOST3410AlgorithmIdentifier) (
                                    AlgorithmIdentifier)).
                                  TElGOST3410AlgorithmIdentifier$DigestParamSet$public$getter$396
                                          ());
                SetEncryptionParamSet(((TElGOST3410AlgorithmIdentifier) (
                                        AlgorithmIdentifier)).
                                      TElGOST3410AlgorithmIdentifier$EncryptionParamSet$public$getter$400
                                              ());

            }
            else {
                throw new EElPublicKeyCryptoError("Invalid key parameters");
            }
        }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }


    /**
     * The reverse of LoadParameters, but only for the plain GOST 34.10 identifier. Anything that
     * is not an instance of that type raises the same error.
     */
    public void SaveParameters(
            TElAlgorithmIdentifier AlgorithmIdentifier) 
    {
        try {
        if (AlgorithmIdentifier instanceof 
            TElGOST3410AlgorithmIdentifier) {
            ((TElGOST3410AlgorithmIdentifier) (
             AlgorithmIdentifier)).
            TElGOST3410AlgorithmIdentifier$PublicKeyParamSet$public$setter$393
                    (GetParamSet());
            ((TElGOST3410AlgorithmIdentifier) (
             AlgorithmIdentifier)).
            TElGOST3410AlgorithmIdentifier$DigestParamSet$public$setter$397
                    (GetDigestParamSet());
            ((TElGOST3410AlgorithmIdentifier) (
             AlgorithmIdentifier)).
            TElGOST3410AlgorithmIdentifier$EncryptionParamSet$public$setter$401
                    (GetEncryptionParamSet());

        }
        else {
            throw new EElPublicKeyCryptoError("Invalid key parameters");
        }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }


    /**
     * Plain static factory that the Create overload with the same parameters reaches by name. The
     * SelfType parameter keeps its signature matching the parameter types listed there.
     */
    public static TElGOST94KeyMaterial Create__fpcvirtualclassmethod__(
            java.lang.Class<? extends TElGOST94KeyMaterial> SelfType, 
            TElCustomCryptoProvider Prov) 
    {
        TElGOST94KeyMaterial Result = null;


        Result = new TElGOST94KeyMaterial(Prov);

        return Result;
    }


    /**
     * Builds a callable for the method named Create__fpcvirtualclassmethod__, resolved against
     * SelfType with parameters (Class, provider), copies it into Result, and invokes it. The
     * instance is therefore produced by the overload found on SelfType, not by a hard-coded
     * constructor.
     */
    public static TElGOST94KeyMaterial Create(
            java.lang.Class<? extends TElGOST94KeyMaterial> SelfType, 
            TElCustomCryptoProvider Prov) 
    {
        CreateWithProviderProc Result = new CreateWithProviderProc();


        new CreateWithProviderProc(SelfType, 
                "Create__fpcvirtualclassmethod__", new Class [] { 
                Class.class, TElCustomCryptoProvider.class }).fpcDeepCopy(
                Result);
        
        return Result.invoke(Prov);
    }


    public static TElGOST94KeyMaterial Create__fpcvirtualclassmethod__(
            java.lang.Class<? extends TElGOST94KeyMaterial> SelfType, 
            TElCustomCryptoProviderManager Manager, 
            TElCustomCryptoProvider Prov) 
    {
        TElGOST94KeyMaterial Result = null;


        Result = new TElGOST94KeyMaterial(Manager, Prov);

        return Result;
    }


    /**
     * Same dispatch as above, with the manager added to both the listed parameter types and the
     * invoke arguments. The three lists must stay in step, or the method lookup fails.
     */
    public static TElGOST94KeyMaterial Create(
            java.lang.Class<? extends TElGOST94KeyMaterial> SelfType, 
            TElCustomCryptoProviderManager Manager, 
            TElCustomCryptoProvider Prov) 
    {
        CreateWithManagerProc Result = new CreateWithManagerProc();


        new CreateWithManagerProc(SelfType, 
                "Create__fpcvirtualclassmethod__", new Class [] { 
                Class.class, TElCustomCryptoProviderManager.class, 
                TElCustomCryptoProvider.class }).fpcDeepCopy(Result);
        
        return Result.invoke(Manager, Prov);
    }


    public static TElGOST94KeyMaterial Create__fpcvirtualclassmethod__(
            java.lang.Class<? extends TElGOST94KeyMaterial> SelfType) 
    {
        TElGOST94KeyMaterial Result = null;


        Result = new TElGOST94KeyMaterial();

        return Result;
    }


    /**
     * No-argument form of the same dispatch. The listed parameter types hold only Class for
     * SelfType.
     */
    public static TElGOST94KeyMaterial Create(
            java.lang.Class<? extends TElGOST94KeyMaterial> SelfType) 
    {
        CreateProc Result = new CreateProc();


        new CreateProc(SelfType, "Create__fpcvirtualclassmethod__", 
                       new Class [] { Class.class }).fpcDeepCopy(Result);
        
        return Result.invoke();
    }


    /**
     * Runs once when the class is loaded; the helper it calls has an empty body.
     */
    static 
    {
            fpc_init_typed_consts_helper();
    }


    public static void fpc_init_typed_consts_helper() 
    {
    }

    // Rethrows any throwable, checked ones included, without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
    /**
     * Callable wrapper whose invoke passes the provider as the only argument and casts the result
     * to this class. Its arguments, together with the bound SelfType, must line up with the
     * parameter types given where it is built.
     */
    private static final class CreateWithProviderProc extends FpcBaseProcVarType 
     {
        public CreateWithProviderProc(Object inst, java.lang.String methname, java.lang.Class[] argtypes){ super(inst, methname, argtypes); }
        public CreateWithProviderProc(TMethod meth){ super(meth); }
        public CreateWithProviderProc(){}
        public final TElGOST94KeyMaterial invoke(TElCustomCryptoProvider Prov)
        {
            return (TElGOST94KeyMaterial)invokeObjectFunc(new Object[]{Prov});
        }
    }
    /**
     * Same as the provider wrapper, but it passes the manager and then the provider, in that
     * order.
     */
    private static final class CreateWithManagerProc extends FpcBaseProcVarType 
     {
        public CreateWithManagerProc(Object inst, java.lang.String methname, java.lang.Class[] argtypes){ super(inst, methname, argtypes); }
        public CreateWithManagerProc(TMethod meth){ super(meth); }
        public CreateWithManagerProc(){}
        public final TElGOST94KeyMaterial invoke(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
        {
            return (TElGOST94KeyMaterial)invokeObjectFunc(new Object[]{Manager, Prov});
        }
    }
    /**
     * Wrapper for the no-argument factory. It invokes with an empty argument array and casts the
     * returned object.
     */
    private static final class CreateProc extends FpcBaseProcVarType 
     {
        public CreateProc(Object inst, java.lang.String methname, java.lang.Class[] argtypes){ super(inst, methname, argtypes); }
        public CreateProc(TMethod meth){ super(meth); }
        public CreateProc(){}
        public final TElGOST94KeyMaterial invoke()
        {
            return (TElGOST94KeyMaterial)invokeObjectFunc(new Object[]{});
        }
    }
}
