/*
 * Holds a symmetric key for the built-in provider as an algorithm code, key bytes and an IV. It
 * can fill the key and IV with random bytes and can serialize them into a length-prefixed layout
 * checked by a SHA-256 digest. ImportPublic reads that layout and ExportPublic writes it; the
 * secret forms delegate to them, so both use one format. Key bytes and IV are stored through
 * inherited setters and read back through inherited getters, while FAlgorithm is the only field
 * declared here. Clone, Equals and Reset work directly on the inherited mode, IV and value fields.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElBuiltInSymmetricCryptoKey extends TElBuiltInCryptoKey
{
    protected int GetBits()
    {
        int result = 0;
        // Bit length is the stored key's byte count shifted left by three, so a 16-byte key
        // reports 128 and a missing value reports 0.
        result = (((SBCryptoProv$$68GetValue$public() != null) ? SBCryptoProv$$68GetValue$public().length : 0)) << 3;
        return result;
    }

    protected int GetAlgorithm()
    {
        int result = 0;
        result = FAlgorithm;
        return result;
    }

    protected boolean GetIsPublic()
    {
        boolean result = false;
        result = true;
        return result;
    }

    protected boolean GetIsSecret()
    {
        boolean result = false;
        result = true;
        return result;
    }

    protected boolean GetIsExportable()
    {
        boolean result = false;
        result = true;
        return result;
    }

    protected boolean GetIsPersistent()
    {
        boolean result = false;
        // This key is the only one of these flags that reports false; the others in this group all
        // return true unconditionally.
        result = false;
        return result;
    }

    protected boolean GetIsValid()
    {
        boolean result = false;
        result = true;
        return result;
    }

    protected TElCustomCryptoKeyStorage GetKeyStorage()
    {
        TElCustomCryptoKeyStorage result = null;
        // No storage object is ever attached to a key of this class.
        result = null;
        return result;
    }

    public TElBuiltInSymmetricCryptoKey(TElCustomCryptoProvider CryptoProvider)
    {
        super(CryptoProvider);
        // The algorithm stays 0 until ImportPublic, ChangeAlgorithm or Clone assigns one; Generate
        // does not set it.
        FAlgorithm = 0;
    }

    public TElBuiltInSymmetricCryptoKey(TElCustomCryptoProvider CryptoProvider, byte[] AlgOID, byte[] AlgParams)
    {
        super(CryptoProvider);
        int AlgKeyLen = 0;
        byte[] AlgIV = {};
        FAlgorithm = SBConstants.GetAlgorithmByOID(AlgOID, false);
        AlgKeyLen = 0;
        AlgIV = SBUtils.EmptyArray();
        // Single-element arrays act as out parameters for ExtractSymmetricCipherParams, and their
        // contents are copied back into the locals right after the call.
        int[] AlgKeyLenRef = new int[1];
        AlgKeyLenRef[0] = AlgKeyLen;
        byte[][] AlgIVRef = new byte[1][];
        system.fpc_initialize_array_dynarr(AlgIVRef, 0);
        AlgIVRef[0] = AlgIV;
        boolean ResultCondition = SBCryptoProvUtils.ExtractSymmetricCipherParams(AlgOID, AlgParams, AlgKeyLenRef, AlgIVRef);
        AlgKeyLen = AlgKeyLenRef[0];
        AlgIV = AlgIVRef[0];
        // The IV is stored only when parameter extraction succeeds; no key value is set here, so a
        // key built this way still needs Generate or an import before it carries key bytes.
        if (ResultCondition)
        {
            SBCryptoProv$$73SetIV$public(AlgIV);
        }
    }

    public void Generate(int Bits, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
    {
        try
        {
            TSBProgressFunc ProgressFunc = new TSBProgressFunc();
            // func must not be null, because its copy method is invoked on it.
            func.fpcDeepCopy(ProgressFunc);
            byte[] FKey = {};
            // Bits must be a multiple of 8, so 128 yields 16 random bytes and 100 raises the error
            // below; 0 yields an empty key.
            if (Bits % 8 == 0)
            {
                FKey = (byte[])system.fpc_setlength_dynarr_generic(FKey, new byte[Bits >>> 3], false, true);
                SBRandom.SBRndGenerate(FKey, 0, Bits >>> 3);
                // Only the key value is replaced; the algorithm code and IV keep their previous
                // contents.
                SBCryptoProv$$69SetValue$public(FKey);
            }
            else
                throw new EElSymmetricCryptoError("Invalid input block size");
        }
        catch (Throwable thrown)
        {
            // Rethrown as-is, so callers see the original exception type rather than a wrapper.
            throw rethrow(thrown);
        }
    }

    public void GenerateIV(int Bits)
    {
        try
        {
            byte[] FIV = {};
            // Same multiple-of-8 rule as Generate, so 64 gives an 8-byte IV; only the IV is
            // replaced.
            if (Bits % 8 == 0)
            {
                FIV = (byte[])system.fpc_setlength_dynarr_generic(FIV, new byte[Bits >>> 3], false, true);
                SBRandom.SBRndGenerate(FIV, 0, Bits >>> 3);
                SBCryptoProv$$73SetIV$public(FIV);
            }
            else
                throw new EElSymmetricCryptoError("Invalid input block size");
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    // Layout: algorithm (2 bytes), key length (2), key, IV length (2), IV,
    // followed by the SHA-256 hash of everything before it (32 bytes).
    public void ImportPublic(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params)
    {
        try
        {
            int Alg = 0;
            int KeySize = 0;
            int IVSize = 0;
            int MinSize = 0;
            int MaxSize = 0;
            int NeedIVSize = 0;
            byte[] Hash = {};
            byte[] OrigHash = {};
            byte[] FKey = {};
            byte[] FIV = {};
            // 38 is the fixed overhead of the layout: three 2-byte length or code fields plus the
            // 32-byte digest, with an empty key and IV.
            if (Size < 38)
                throw new EElSymmetricCryptoError("Invalid key material");
            try 
            {
                // Values are big-endian 16-bit, so bytes 0x01 0x02 give 258.
                Alg = (((Buffer[StartIndex] & 0xff) << 8) + (Buffer[StartIndex + 1] & 0xff)) & 65535;
                KeySize = ((Buffer[StartIndex + 2] & 0xff) << 8) + (Buffer[StartIndex + 3] & 0xff);
                // The key must fit before the IV length field at offset 4+KeySize is read, so that
                // read stays inside Size.
                if ((KeySize + 38) > Size)
                    throw new EElSymmetricCryptoError("Invalid key material");
                // These defaults apply to any code not listed in the switch: key of 1 to 56 bytes
                // and, since NeedIVSize is 0, only an empty IV.
                MinSize = 1;
                MaxSize = 56;
                NeedIVSize = 0;
                // Allowed key sizes and expected IV size per algorithm
                switch (Alg)
                {
                    case 28673:
                        MinSize = 1;
                        MaxSize = 32;
                        NeedIVSize = 0;
                        break;
                    case 28674:
                        MinSize = 8;
                        MaxSize = 8;
                        NeedIVSize = 8;
                        break;
                    case 28675:
                        MinSize = 24;
                        MaxSize = 24;
                        NeedIVSize = 8;
                        break;
                    case 28676:
                        MinSize = 1;
                        MaxSize = 16;
                        NeedIVSize = 8;
                        break;
                    case 28677:
                        MinSize = 16;
                        MaxSize = 16;
                        NeedIVSize = 16;
                        break;
                    case 28678:
                        MinSize = 24;
                        MaxSize = 24;
                        NeedIVSize = 16;
                        break;
                    case 28679:
                        MinSize = 32;
                        MaxSize = 32;
                        NeedIVSize = 16;
                        break;
                    case 28688:
                        MinSize = 4;
                        MaxSize = 56;
                        NeedIVSize = 8;
                        break;
                    case 28689:
                        MinSize = 16;
                        MaxSize = 32;
                        NeedIVSize = 16;
                        break;
                    case 28690:
                        MinSize = 16;
                        MaxSize = 32;
                        NeedIVSize = 16;
                        break;
                    case 28691:
                        MinSize = 16;
                        MaxSize = 16;
                        NeedIVSize = 8;
                        break;
                    case 28692:
                        MinSize = 16;
                        MaxSize = 16;
                        NeedIVSize = 8;
                        break;
                    case 28693:
                        MinSize = 16;
                        MaxSize = 32;
                        NeedIVSize = 16;
                        break;
                }
                // For example, code 28675 accepts only a 24-byte key, so a 16-byte key is rejected
                // here.
                if ((MinSize > KeySize) || (MaxSize < KeySize))
                    throw new EElSymmetricCryptoError("Invalid key material");
                IVSize = ((Buffer[StartIndex + 4 + KeySize] & 0xff) << 8) + (Buffer[StartIndex + 5 + KeySize] & 0xff);
                // The IV must be empty or exactly NeedIVSize bytes, and the full record must fit;
                // a 16-byte key with a 16-byte IV needs Size of at least 70.
                if (((NeedIVSize != IVSize) && (IVSize != 0)) || ((IVSize + KeySize + 38) > Size))
                    throw new EElSymmetricCryptoError("Invalid key material");
                Hash = (byte[])system.fpc_setlength_dynarr_generic(Hash, new byte[32], false, true);
                SBUtils.Move(Buffer, StartIndex + 6 + KeySize + IVSize, Hash, 0, 32);
                // The digest covers the 6+KeySize+IVSize bytes from StartIndex, which is every
                // byte before the stored hash; bytes past that record are ignored.
                OrigHash = SBUtils.DigestToByteArray256(SBSHA2.HashSHA256(Buffer, StartIndex, IVSize + KeySize + 6));
                if (SBUtils.CompareMem(Hash, 0, OrigHash, 0, 32) == false)
                    throw new EElSymmetricCryptoError("Invalid key material");
                // Key state is changed only here, after every check has passed, so a rejected
                // buffer leaves algorithm, key and IV as they were.
                FAlgorithm = Alg;
                FKey = (byte[])system.fpc_setlength_dynarr_generic(FKey, new byte[KeySize], false, true);
                FIV = (byte[])system.fpc_setlength_dynarr_generic(FIV, new byte[IVSize], false, true);
                SBUtils.Move(Buffer, StartIndex + 4, FKey, 0, KeySize);
                SBUtils.Move(Buffer, StartIndex + 6 + KeySize, FIV, 0, IVSize);
                SBCryptoProv$$69SetValue$public(FKey);
                SBCryptoProv$$73SetIV$public(FIV);
            }
            finally
            {
                // Runs on both success and failure, dropping the digest arrays.
                Hash = new byte[0];
                OrigHash = new byte[0];
            }
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    public void ImportSecret(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params)
    {
        // Secret import uses the same layout and checks as public import.
        ImportPublic(Buffer, StartIndex, Size, Params);
    }

    public void ExportPublic(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params)
    {
        try
        {
            int KeySize = 0;
            int IVSize = 0;
            byte[] Hash = {};
            int ResultCondition = 0;
            try 
            {
                // Two-phase sizing: a large enough Size writes the record and shrinks Size to the
                // exact length; a Size of 0 only reports the length needed; any other short Size
                // throws. A 16-byte key with an 8-byte IV needs 62.
                if (((Size[0] >= ((SBCryptoProv$$68GetValue$public() != null) ? SBCryptoProv$$68GetValue$public().length : 0) + ((SBCryptoProv$$72GetIV$public() != null) ? SBCryptoProv$$72GetIV$public().length : 0) + 38)))
                {
                    Size[0] = (((SBCryptoProv$$68GetValue$public() != null) ? SBCryptoProv$$68GetValue$public().length : 0)) + (((SBCryptoProv$$72GetIV$public() != null) ? SBCryptoProv$$72GetIV$public().length : 0)) + 38;
                    KeySize = ((SBCryptoProv$$68GetValue$public() != null) ? SBCryptoProv$$68GetValue$public().length : 0);
                    IVSize = ((SBCryptoProv$$72GetIV$public() != null) ? SBCryptoProv$$72GetIV$public().length : 0);
                    // Fields are written big-endian, mirroring the reads in ImportPublic.
                    Buffer[0][StartIndex + 0] = (byte)((byte)(FAlgorithm >>> 8) & 255);
                    Buffer[0][StartIndex + 1] = (byte)((byte)(FAlgorithm & 255) & 255);
                    Buffer[0][StartIndex + 2] = (byte)((byte)(KeySize >>> 8) & 255);
                    Buffer[0][StartIndex + 3] = (byte)((byte)(KeySize & 255) & 255);
                    // Buffer[0] is written in place and must already hold StartIndex plus the
                    // required length; it is not grown.
                    SBUtils.Move(SBCryptoProv$$68GetValue$public(), 0, Buffer[0], StartIndex + 4, KeySize);
                    Buffer[0][StartIndex + 4 + KeySize] = (byte)((byte)(IVSize >>> 8) & 255);
                    Buffer[0][StartIndex + 5 + KeySize] = (byte)((byte)(IVSize & 255) & 255);
                    SBUtils.Move(FIV, 0, Buffer[0], StartIndex + 6 + KeySize, IVSize);
                    // Size[0]-32 is every byte written so far, which is the span ImportPublic
                    // hashes when checking this digest.
                    Hash = SBUtils.DigestToByteArray256(SBSHA2.HashSHA256(Buffer[0], StartIndex, Size[0] - 32));
                    SBUtils.Move(Hash, 0, Buffer[0], StartIndex + 6 + KeySize + IVSize, 32);
                    ResultCondition = 0;
                }
                else
                {
                    if (Size[0] != 0)
                        throw new EElSymmetricCryptoError("Buffer too small");
                    Size[0] = (((SBCryptoProv$$68GetValue$public() != null) ? SBCryptoProv$$68GetValue$public().length : 0)) + (((SBCryptoProv$$72GetIV$public() != null) ? SBCryptoProv$$72GetIV$public().length : 0)) + 38;
                    ResultCondition = 2;
                }
            }
            finally
            {
                Hash = new byte[0];
            }
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    public void ExportSecret(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params)
    {
        // Copies of the reference arguments go to ExportPublic and its results are copied back, so
        // the caller sees the same two-phase sizing.
        byte[][] BufferRef = new byte[1][];
        system.fpc_initialize_array_dynarr(BufferRef, 0);
        BufferRef[0] = Buffer[0];
        int[] SizeRef = new int[1];
        SizeRef[0] = Size[0];
        ExportPublic(BufferRef, StartIndex, SizeRef, Params);
        Buffer[0] = BufferRef[0];
        Size[0] = SizeRef[0];
    }

    public void ChangeAlgorithm(int Algorithm)
    {
        // Only the code changes; the existing key bytes are not checked against the size table
        // ImportPublic enforces.
        FAlgorithm = Algorithm;
    }

    public void Reset()
    {
        // Mode, IV and key value are cleared but the algorithm code is kept.
        FMode = 0;
        FIV = new byte[0];
        FValue = new byte[0];
    }

    public TElCustomCryptoKey Clone(TElCPParameters Params)
    {
        try
        {
            TElCustomCryptoKey result = null;
            // Only keys whose provider is the built-in one can be cloned; others raise an error.
            if (!(FCryptoProvider instanceof TElBuiltInCryptoProvider))
                throw new EElBuiltInCryptoProviderError("Unsupported crypto provider");
            // The copy gets algorithm, mode, IV and value from this key.
            result = new TElBuiltInSymmetricCryptoKey(FCryptoProvider);
            ((TElBuiltInSymmetricCryptoKey)result).FAlgorithm = FAlgorithm;
            ((TElBuiltInSymmetricCryptoKey)result).SBCryptoProv$$77SetMode$public(FMode);
            ((TElBuiltInSymmetricCryptoKey)result).SBCryptoProv$$73SetIV$public(FIV);
            ((TElBuiltInSymmetricCryptoKey)result).SBCryptoProv$$69SetValue$public(FValue);
            return result;
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    public TElCustomCryptoKey ClonePublic(TElCPParameters Params)
    {
        TElCustomCryptoKey result = null;
        // The full clone is returned because this key has no separate public part.
        result = Clone(Params);
        return result;
    }

    public void ClearPublic()
    {
    }

    public void ClearSecret()
    {
    }

    public byte[] GetKeyProp(byte[] PropID, byte[] Default)
    {
        byte[] result = {};
        // The same empty buffer result is given for every PropID, and Default is not consulted.
        result = SBUtils.EmptyBuffer();
        return result;
    }

    public void SetKeyProp(byte[] PropID, byte[] Value)
    {
    }

    public boolean Equals(TElCustomCryptoKey Source, boolean PublicOnly, TElCPParameters Params)
    {
        boolean result = false;
        byte[] B1 = {};
        result = false;
        B1 = new byte[0];
        // Algorithms are compared first; Source is then cast to this class, so a key of another
        // class with the same algorithm raises a cast error.
        if (Source.SBCryptoProv$$65GetAlgorithm$public() == SBCryptoProv$$65GetAlgorithm$public())
        {
            result = true;
            B1 = ((TElBuiltInSymmetricCryptoKey)Source).SBCryptoProv$$68GetValue$public();
            if (result)
            {
                // Key values must match in length and content before the IV is compared.
                if (((B1 != null) ? B1.length : 0) == ((FValue != null) ? FValue.length : 0))
                    result = (((SBUtils.CompareMem(FValue, 0, B1, 0, ((FValue != null) ? FValue.length : 0)))));
                else 
                    result = false;
            }
            else 
                result = false;
            // The IV is compared only while result is still true, so a key mismatch already
            // decides false.
            B1 = ((TElBuiltInSymmetricCryptoKey)Source).SBCryptoProv$$72GetIV$public();
            if (result)
            {
                if (((B1 != null) ? B1.length : 0) == ((FIV != null) ? FIV.length : 0))
                    result = (((SBUtils.CompareMem(FIV, 0, B1, 0, ((FIV != null) ? FIV.length : 0)))));
                else 
                    result = false;
            }
            else 
                result = false;
        }
        return result;
    }

    public TElBuiltInSymmetricCryptoKey()
    {
    }

    /**
     * Wraps a method found by name and argument types; invoke packs the provider into an argument
     * array and casts the returned object back to this class.
     */
    private final static class VirtualClassMethodProc extends FpcBaseProcVarType {
        public VirtualClassMethodProc(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }
        public VirtualClassMethodProc(TMethod meth) {
            super(meth);
        }
        public VirtualClassMethodProc() {
        }

        public final TElBuiltInSymmetricCryptoKey invoke(TElCustomCryptoProvider CryptoProvider) {
            Object[] params = new Object[1];
            params[0] = CryptoProvider;
            return (TElBuiltInSymmetricCryptoKey)invokeObjectFunc(params);
        }
    }

    /**
     * The construction method named Create__fpcvirtualclassmethod__ is looked up on cls and then
     * invoked with the provider, so the method used depends on the given class rather than being
     * fixed here.
     */
    public static TElBuiltInSymmetricCryptoKey Create(Class<? extends TElBuiltInCryptoKey> cls, TElCustomCryptoProvider CryptoProvider) {
        VirtualClassMethodProc pv = new VirtualClassMethodProc();
        new VirtualClassMethodProc(cls, "Create__fpcvirtualclassmethod__", new Class[] { java.lang.Class.class, TElCustomCryptoProvider.class }).fpcDeepCopy(pv);
        return pv.invoke(CryptoProvider);
    }

    public static TElBuiltInSymmetricCryptoKey Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInCryptoKey> cls, TElCustomCryptoProvider CryptoProvider) {
        TElBuiltInSymmetricCryptoKey result;
        // This version ignores cls and always builds an instance of this class.
        result = new TElBuiltInSymmetricCryptoKey(CryptoProvider);
        return result;
    }

    /**
     * Package-private so Clone can assign it directly on the new copy.
     */
    int FAlgorithm;

    static
    {
        // Runs the helper once when the class is loaded; the helper body is empty.
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper()
    {
    }

    // Rethrows any throwable, checked or not, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The unchecked cast to T is erased, so checked exceptions pass through without being
        // declared; the RuntimeException return type lets callers write throw rethrow(...) so the
        // compiler sees the block end.
        throw (T) thrown;
    }
}
