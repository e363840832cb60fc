/*
 * Wraps the Blowfish block cipher for the built-in symmetric crypto base class, accepting one
 * numeric algorithm identifier and the Blowfish-CBC object identifier. SetKeyMaterial checks the
 * IV and key lengths before the base class stores the material. The key-expansion hooks then load
 * the key bytes into FContext, which both 8-byte block routines use. Each block routine reverses
 * the byte order of its two 32-bit words before and after calling SBBlowfish. The static Create
 * overloads go through reflective procedure-variable wrappers to factory methods that call the
 * matching constructor.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * <p/>The Blowfish cipher wrapper (builtin)
 */
class TElBuiltInBlowfishSymmetricCrypto
        extends TElBuiltInSymmetricCrypto {

    /**
     * Key schedule filled by SBBlowfish.Initialize and read by both block routines, so a key must
     * be expanded before any block is processed.
     */
    protected TSBBlowfishContext FContext = new TSBBlowfishContext();

    /**
     * <p/>Sets the key material
     */
    protected void SetKeyMaterial(TElCustomCryptoKey Material) {
        int ivLength;
        // A null IV counts as length 0, so only "no IV" or exactly one 8-byte block is accepted.
        ivLength = Material.SBCryptoProv$$72GetIV$public() != null ? Material.SBCryptoProv$$72GetIV$public().length : 0;
        if (ivLength != 0 && ivLength != 8) {
            throw new EElSymmetricCryptoError("Invalid key material");
        }
        // Key length must lie in 4..56 bytes inclusive; a null value counts as 0 and is rejected,
        // as are 3 or 57 bytes. The base class only receives the material once both checks pass.
        if (!((Material.SBCryptoProv$$68GetValue$public() != null ? Material.SBCryptoProv$$68GetValue$public().length : 0) >= 4)
                || !((Material.SBCryptoProv$$68GetValue$public() != null ? Material.SBCryptoProv$$68GetValue$public().length : 0) <= 56)) {
            throw new EElSymmetricCryptoError("Invalid key material");
        }
        super.SetKeyMaterial(Material);
    }

    /**
     * <p/>Encrypts an 8-byte block using Blowfish
     */
    protected void EncryptBlock8(int[] block0, int[] block1) {
        int buffer;
        int buffer_M1;
        buffer = block0[0];
        buffer_M1 = block1[0];
        // Reverses the four bytes of each word: 0x11223344 becomes 0x44000000 | 0x00330000 |
        // 0x00000011 | 0x00002200 = 0x44332211.
        buffer = buffer << 24 | (buffer << 8 & 0xFF0000) | (buffer >>> 24) | ((buffer >>> 8) & 0xFF00);
        buffer_M1 = buffer_M1 << 24 | (buffer_M1 << 8 & 0xFF0000) | (buffer_M1 >>> 24) | ((buffer_M1 >>> 8) & 0xFF00);
        int[] leftRef, rightRef;
        // One-element arrays stand in for by-reference parameters, because SBBlowfish.EncryptBlock
        // writes the enciphered halves back into them.
        leftRef = new int[1];
        leftRef[0] = buffer;
        rightRef = new int[1];
        rightRef[0] = buffer_M1;
        SBBlowfish.EncryptBlock(FContext, leftRef, rightRef);
        buffer = leftRef[0];
        buffer_M1 = rightRef[0];
        // Swaps back, so the caller gets its words in the same byte order it passed them in.
        buffer = buffer << 24 | (buffer << 8 & 0xFF0000) | (buffer >>> 24) | ((buffer >>> 8) & 0xFF00);
        block0[0] = buffer;
        buffer_M1 = buffer_M1 << 24 | (buffer_M1 << 8 & 0xFF0000) | (buffer_M1 >>> 24) | ((buffer_M1 >>> 8) & 0xFF00);
        block1[0] = buffer_M1;
    }

    /**
     * <p/>Decrypts an 8-byte block using Blowfish
     */
    protected void DecryptBlock8(int[] block0, int[] block1) {
        int buffer;
        int buffer_M1;
        buffer = block0[0];
        buffer_M1 = block1[0];
        // Mirrors EncryptBlock8 with the same byte reversal on both sides of the cipher call; only
        // the SBBlowfish routine differs.
        buffer = buffer << 24 | (buffer << 8 & 0xFF0000) | (buffer >>> 24) | ((buffer >>> 8) & 0xFF00);
        buffer_M1 = buffer_M1 << 24 | (buffer_M1 << 8 & 0xFF0000) | (buffer_M1 >>> 24) | ((buffer_M1 >>> 8) & 0xFF00);
        int[] leftRef, rightRef;
        leftRef = new int[1];
        leftRef[0] = buffer;
        rightRef = new int[1];
        rightRef[0] = buffer_M1;
        SBBlowfish.DecryptBlock(FContext, leftRef, rightRef);
        buffer = leftRef[0];
        buffer_M1 = rightRef[0];
        buffer = buffer << 24 | (buffer << 8 & 0xFF0000) | (buffer >>> 24) | ((buffer >>> 8) & 0xFF00);
        block0[0] = buffer;
        buffer_M1 = buffer_M1 << 24 | (buffer_M1 << 8 & 0xFF0000) | (buffer_M1 >>> 24) | ((buffer_M1 >>> 8) & 0xFF00);
        block1[0] = buffer_M1;
    }

    /**
     * <p/>Performs key-expansion for encryption
     */
    protected void ExpandKeyForEncryption() {
        // Blowfish builds one key schedule for both directions, so this and ExpandKeyForDecryption
        // do the same Initialize on the stored key bytes.
        SBBlowfish.Initialize(FContext, FKeyMaterial.SBCryptoProv$$68GetValue$public());
    }

    /**
     * <p/>Performs key-expansion for decryption
     */
    protected void ExpandKeyForDecryption() {
        SBBlowfish.Initialize(FContext, FKeyMaterial.SBCryptoProv$$68GetValue$public());
    }

    protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __fpcVirtualClassMethodSelf, int AlgID) {
        boolean Result;
        // Only the single numeric identifier 28688 is claimed; every other value returns false.
        Result = AlgID == 28688;
        return Result;
    }

    protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __fpcVirtualClassMethodSelf, byte[] AlgOID) {
        boolean Result;
        // Compares the OID byte for byte against the Blowfish-CBC constant.
        Result = SBUtils.CompareContent(AlgOID, TBufferTypeConst.assign(SBConstants.SB_OID_BLOWFISH_CBC));
        return Result;
    }

    protected static void GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __fpcVirtualClassMethodSelf, int AlgID, int[] KeyLen, int[] BlockLen) {
        // These defaults ignore the identifier: a 16-byte key and an 8-byte block for any AlgID.
        KeyLen[0] = 16;
        BlockLen[0] = 8;
    }

    protected static void GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __fpcVirtualClassMethodSelf, byte[] OID, int[] KeyLen, int[] BlockLen) {
        KeyLen[0] = 16;
        BlockLen[0] = 8;
    }

    /**
     * <p/>Creates an instance of the class by algorithm identifier and cipher mode of
     * operation
     */
    public TElBuiltInBlowfishSymmetricCrypto(int AlgID, TSBBuiltInSymmetricCryptoMode Mode) {
        // unsupported identifiers are rejected after initializing in the default mode
        super(AlgID == 28688 ? Mode : TSBBuiltInSymmetricCryptoMode.cmDefault);
        // Only the accepted identifier gets an 8-byte block size; any other value fails with its
        // number in the message.
        if (AlgID == 28688) {
            FBlockSize = 8;
        } else {
            FContext = new TSBBlowfishContext();
            throw new EElSymmetricCryptoError(SBStrUtils.Format("Unsupported algorithm (%d)",
                    new Object[]{new Integer(AlgID)}));
        }
    }

    /**
     * <p/>Creates an instance of the class and identifies the algorithm and mode by
     * the object identifier string specified
     */
    public TElBuiltInBlowfishSymmetricCrypto(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) {
        super(SBUtils.CompareContent(AlgOID, TBufferTypeConst.assign(SBConstants.SB_OID_BLOWFISH_CBC))
                ? TSBBuiltInSymmetricCryptoMode.cmCBC : TSBBuiltInSymmetricCryptoMode.cmDefault);
        // The base class has already been given CBC mode here. The caller's Mode is only
        // validated: ordinals 0 and 2 pass and the rest throw, but it does not replace the mode
        // passed to super.
        if (SBUtils.CompareContent(AlgOID, TBufferTypeConst.assign(SBConstants.SB_OID_BLOWFISH_CBC))) {
            switch (Mode.fpcOrdinal()) {
                case 0:
                case 2:
                    break;
                default:
                    throw new EElSymmetricCryptoError("Invalid cipher mode of operation");
            }
            // Only this OID path records FOID and sets a 16-byte key size; the numeric-identifier
            // constructor leaves FKeySize as the base set it.
            FOID = AlgOID;
            FBlockSize = 8;
            FKeySize = 16;
        } else {
            // An unmatched OID is reported in text form through OIDToStr.
            FContext = new TSBBlowfishContext();
            throw new EElSymmetricCryptoError(SBStrUtils.Format("Unsupported algorithm (%s)",
                    new Object[]{SBStrUtils.OIDToStr(AlgOID)}));
        }
    }

    /**
     * Skips any algorithm check and sets only the block size, so the caller's Mode is passed to
     * the base unchanged.
     */
    public TElBuiltInBlowfishSymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode) {
        super(Mode);
        FBlockSize = 8;
    }

    protected static boolean GetIsStreamCipher__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls) {
        boolean Result;
        // Gives the base class answer unchanged for this class token.
        Result = TElBuiltInSymmetricCrypto.GetIsStreamCipher__fpcvirtualclassmethod__(cls);
        return Result;
    }

    /**
     * Sets nothing here, so FBlockSize keeps whatever the base constructor leaves.
     */
    public TElBuiltInBlowfishSymmetricCrypto() {
    }

    /**
     * Passes the class token straight to the base implementation and returns its result.
     */
    protected static boolean IsAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> __fpcVirtualClassMethodSelf, int AlgID) {
        boolean Result;
        Result = TElBuiltInSymmetricCrypto.IsAlgorithmSupported(__fpcVirtualClassMethodSelf, AlgID);
        return Result;
    }

    protected static boolean IsAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> __fpcVirtualClassMethodSelf, byte[] AlgOID)
            throws ClassNotFoundException {
        boolean Result;
        Result = TElBuiltInSymmetricCrypto.IsAlgorithmSupported(__fpcVirtualClassMethodSelf, AlgOID);
        return Result;
    }

    protected static void GetDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> __fpcVirtualClassMethodSelf, int AlgID, int[] KeyLen, int[] BlockLen) {
        // The caller's values are copied into fresh one-element arrays, filled by the base call,
        // and copied back. The caller's arrays therefore change only once the base method returns
        // normally.
        int[] KeyLenRef, BlockLenRef;
        KeyLenRef = new int[1];
        KeyLenRef[0] = KeyLen[0];
        BlockLenRef = new int[1];
        BlockLenRef[0] = BlockLen[0];
        TElBuiltInSymmetricCrypto.GetDefaultKeyAndBlockLengths(__fpcVirtualClassMethodSelf, AlgID,
                KeyLenRef, BlockLenRef);
        KeyLen[0] = KeyLenRef[0];
        BlockLen[0] = BlockLenRef[0];
    }

    protected static void GetDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> __fpcVirtualClassMethodSelf, byte[] OID, int[] KeyLen, int[] BlockLen)
            throws ClassNotFoundException {
        int[] KeyLenRef, BlockLenRef;
        KeyLenRef = new int[1];
        KeyLenRef[0] = KeyLen[0];
        BlockLenRef = new int[1];
        BlockLenRef[0] = BlockLen[0];
        TElBuiltInSymmetricCrypto.GetDefaultKeyAndBlockLengths(__fpcVirtualClassMethodSelf, OID,
                KeyLenRef, BlockLenRef);
        KeyLen[0] = KeyLenRef[0];
        BlockLen[0] = BlockLenRef[0];
    }

    /**
     * Any EElSymmetricCryptoError thrown by the constructor for an unsupported identifier reaches
     * the caller.
     */
    public static TElBuiltInBlowfishSymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __fpcVirtualClassMethodSelf, int AlgID, TSBBuiltInSymmetricCryptoMode Mode) {
        TElBuiltInBlowfishSymmetricCrypto Result;
        Result = new TElBuiltInBlowfishSymmetricCrypto(AlgID, Mode);
        return Result;
    }

    /**
     * Builds a procedure variable bound to the class token and the factory named by the string
     * with parameters (Class, int, mode), deep-copies it into mtd and invokes it. Renaming or
     * re-typing that factory breaks this lookup when it runs, not when it compiles.
     */
    public static TElBuiltInBlowfishSymmetricCrypto Create(Class<? extends TElBuiltInSymmetricCrypto> __fpcVirtualClassMethodSelf, int AlgID, TSBBuiltInSymmetricCryptoMode Mode) {
        ProcVarCreateByAlgId mtd;
        mtd = new ProcVarCreateByAlgId();
        new ProcVarCreateByAlgId(__fpcVirtualClassMethodSelf, "Create__fpcvirtualclassmethod__",
                new Class[]{Class.class, Integer.TYPE, TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(mtd);
        return mtd.invoke(AlgID, Mode);
    }

    public static TElBuiltInBlowfishSymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __fpcVirtualClassMethodSelf, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) {
        TElBuiltInBlowfishSymmetricCrypto Result;
        Result = new TElBuiltInBlowfishSymmetricCrypto(AlgOID, Mode);
        return Result;
    }

    public static TElBuiltInBlowfishSymmetricCrypto Create(Class<? extends TElBuiltInSymmetricCrypto> __fpcVirtualClassMethodSelf, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
            throws ClassNotFoundException {
        ProcVarCreateByOid mtd;
        mtd = new ProcVarCreateByOid();
        // "[B" is the JVM name of byte[], needed to match the OID factory's parameter list.
        // Resolving it is why this overload declares ClassNotFoundException.
        new ProcVarCreateByOid(__fpcVirtualClassMethodSelf, "Create__fpcvirtualclassmethod__",
                new Class[]{Class.class, Class.forName("[B"), TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(mtd);
        return mtd.invoke(AlgOID, Mode);
    }

    public static TElBuiltInBlowfishSymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __fpcVirtualClassMethodSelf, TSBBuiltInSymmetricCryptoMode Mode) {
        TElBuiltInBlowfishSymmetricCrypto Result;
        Result = new TElBuiltInBlowfishSymmetricCrypto(Mode);
        return Result;
    }

    public static TElBuiltInBlowfishSymmetricCrypto Create(Class<? extends TElBuiltInSymmetricCrypto> __fpcVirtualClassMethodSelf, TSBBuiltInSymmetricCryptoMode Mode) {
        ProcVarCreateByMode mtd;
        mtd = new ProcVarCreateByMode();
        // Looks up the mode-only factory by name with parameter types (Class, mode).
        new ProcVarCreateByMode(__fpcVirtualClassMethodSelf, "Create__fpcvirtualclassmethod__",
                new Class[]{Class.class, TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(mtd);
        return mtd.invoke(Mode);
    }

    protected static boolean GetIsStreamCipher(Class<? extends TElBuiltInSymmetricCrypto> __fpcVirtualClassMethodSelf) {
        boolean Result;
        Result = TElBuiltInSymmetricCrypto.GetIsStreamCipher(__fpcVirtualClassMethodSelf);
        return Result;
    }

    /**
     * Each invoke packs its arguments into an Object array, calls invokeObjectFunc and casts the
     * result to this cipher class.
     */
    private static final class ProcVarCreateByAlgId extends FpcBaseProcVarType {

        public ProcVarCreateByAlgId(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public ProcVarCreateByAlgId(TMethod meth) {
            super(meth);
        }

        public ProcVarCreateByAlgId() {
        }

        /**
         * AlgID is autoboxed to Integer when placed in the argument array.
         */
        public final TElBuiltInBlowfishSymmetricCrypto invoke(int AlgID, TSBBuiltInSymmetricCryptoMode Mode) {
            TElBuiltInBlowfishSymmetricCrypto Result;
            Object[] args = new Object[]{AlgID, Mode};
            Result = (TElBuiltInBlowfishSymmetricCrypto) invokeObjectFunc(args);
            return Result;
        }
    }

    private static final class ProcVarCreateByOid extends FpcBaseProcVarType {

        public ProcVarCreateByOid(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public ProcVarCreateByOid(TMethod meth) {
            super(meth);
        }

        public ProcVarCreateByOid() {
        }

        /**
         * The OID array goes into the argument array as one element.
         */
        public final TElBuiltInBlowfishSymmetricCrypto invoke(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) {
            TElBuiltInBlowfishSymmetricCrypto Result;
            Object[] args = new Object[]{AlgOID, Mode};
            Result = (TElBuiltInBlowfishSymmetricCrypto) invokeObjectFunc(args);
            return Result;
        }
    }

    private static final class ProcVarCreateByMode extends FpcBaseProcVarType {

        public ProcVarCreateByMode(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public ProcVarCreateByMode(TMethod meth) {
            super(meth);
        }

        public ProcVarCreateByMode() {
        }

        /**
         * Only the mode goes into the argument array.
         */
        public final TElBuiltInBlowfishSymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode Mode) {
            TElBuiltInBlowfishSymmetricCrypto Result;
            Object[] args = new Object[]{Mode};
            Result = (TElBuiltInBlowfishSymmetricCrypto) invokeObjectFunc(args);
            return Result;
        }
    }

    static {
        // Runs the typed-constant helper once, when the class is loaded.
        fpc_init_typed_consts_helper();
    }

    /**
     * Has an empty body, so class loading sets up no constants here.
     */
    public static void fpc_init_typed_consts_helper() {
    }
}
