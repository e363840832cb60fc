/*
 * Implements RC2 as an 8-byte block cipher within the built-in symmetric crypto framework.
 * Constructors check the algorithm ID or OID before the superclass sees the mode, and
 * SetKeyMaterial checks the IV and key sizes. The expansion hooks fill FKey, which EncryptBlock8
 * and DecryptBlock8 pass to SBRC2 for each block, so an expansion must run before the block
 * methods give meaningful output. The static class methods report support and default sizes. Each
 * Create overload reflectively reaches the matching Create__fpcvirtualclassmethod__ of the class
 * passed in.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class TElBuiltInRC2SymmetricCrypto extends TElBuiltInSymmetricCrypto {
    /**
     * Expanded RC2 key schedule of 64 16-bit words, written by SBRC2.ExpandKey and read on every
     * block; one table serves both directions.
     */
    protected short[] FKey = new short[64];

    static {
        fpc_init_typed_consts_helper();
    }

    // Rejects an unsupported algorithm before the superclass constructor runs.
    private static TSBBuiltInSymmetricCryptoMode validateAlgID(int AlgID, TSBBuiltInSymmetricCryptoMode Mode) {
        // Only this one numeric ID is accepted; IsAlgorithmSupported__fpcvirtualclassmethod__
        // repeats the same test, so the two must change together.
        if (AlgID != 28676) {
            Object[] args = new Object[]{new Integer(AlgID)};
            throw new EElSymmetricCryptoError(SBStrUtils.Format("Unsupported algorithm (%d)", args));
        }
        return Mode;
    }

    // Rejects an unsupported OID or mode; only the default and CBC modes are accepted, both mapped to CBC.
    private static TSBBuiltInSymmetricCryptoMode validateOID(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) {
        // The OID is compared by content, so an equal copy of the RC2-CBC OID matches as well as
        // the constant itself.
        if (SBUtils.CompareContent(AlgOID, TBufferTypeConst.assign(SBConstants.SB_OID_RC2_CBC))) {
            // Ordinals 0 and 2 both become cmCBC; any other ordinal fails even though the OID
            // matched.
            switch (Mode.fpcOrdinal()) {
                case 0:
                case 2:
                    return TSBBuiltInSymmetricCryptoMode.cmCBC;
                default:
                    throw new EElSymmetricCryptoError("Invalid cipher mode of operation");
            }
        }
        // Reached only when the OID is not RC2-CBC; OIDToStr renders it for the message.
        Object[] args = new Object[]{SBStrUtils.OIDToStr(AlgOID)};
        throw new EElSymmetricCryptoError(SBStrUtils.Format("Unsupported algorithm (%s)", args));
    }

    @Override
    protected void SetKeyMaterial(TElCustomCryptoKey Material) {
        // An absent or empty IV counts as length 0 and passes; otherwise it must be exactly 8
        // bytes, one RC2 block.
        byte[] ivBytes = Material.SBCryptoProv$$72GetIV$public();
        int ivLength = (ivBytes != null ? ivBytes.length : 0);
        if (ivLength != 0 && ivLength != 8) {
            throw new EElSymmetricCryptoError("Invalid key material");
        }
        byte[] keyValue = Material.SBCryptoProv$$68GetValue$public();
        int keyLength = (keyValue != null ? keyValue.length : 0);
        // Key length must be 1 to 16 bytes inclusive: a 5-byte key passes, a null or empty value
        // fails here, and 17 bytes fails at the next check.
        if (keyLength < 1) {
            throw new EElSymmetricCryptoError("Invalid key material");
        }
        keyValue = Material.SBCryptoProv$$68GetValue$public();
        keyLength = (keyValue != null ? keyValue.length : 0);
        if (keyLength > 16) {
            throw new EElSymmetricCryptoError("Invalid key material");
        }
        // Reached only after every check passes, so rejected material never reaches the
        // superclass.
        super.SetKeyMaterial(Material);
    }

    @Override
    protected void EncryptBlock8(int[] B0, int[] B1) {
        // Each int carries one 32-bit half of the 8-byte block; the halves go into one-element
        // arrays that SBRC2 updates in place, then are written back to the caller's arrays.
        int[] b0Buf = new int[1];
        b0Buf[0] = B0[0];
        int[] b1Buf = new int[1];
        b1Buf[0] = B1[0];
        SBRC2.Encrypt(b0Buf, b1Buf, this.FKey);
        B0[0] = b0Buf[0];
        B1[0] = b1Buf[0];
    }

    @Override
    protected void DecryptBlock8(int[] B0, int[] B1) {
        // Uses the same FKey as EncryptBlock8, since RC2 decryption applies the same schedule in
        // reverse order.
        int[] b0Buf = new int[1];
        b0Buf[0] = B0[0];
        int[] b1Buf = new int[1];
        b1Buf[0] = B1[0];
        SBRC2.Decrypt(b0Buf, b1Buf, this.FKey);
        B0[0] = b0Buf[0];
        B1[0] = b1Buf[0];
    }

    @Override
    protected void ExpandKeyForEncryption() {
        // Expands the raw key bytes of the stored material, whose length SetKeyMaterial limited to
        // 1 to 16 bytes.
        byte[] soruce = this.FKeyMaterial.SBCryptoProv$$68GetValue$public();
        SBRC2.ExpandKey(soruce, this.FKey);
    }

    @Override
    protected void ExpandKeyForDecryption() {
        // Identical to the encryption hook because one schedule serves both directions.
        byte[] soruce = this.FKeyMaterial.SBCryptoProv$$68GetValue$public();
        SBRC2.ExpandKey(soruce, this.FKey);
    }

    protected static boolean GetIsStreamCipher__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls) {
        // RC2 adds nothing here; the answer comes from the base class.
        boolean result = TElBuiltInSymmetricCrypto.GetIsStreamCipher__fpcvirtualclassmethod__(cls);
        return result;
    }

    protected static boolean GetIsStreamCipher(Class<? extends TElBuiltInSymmetricCrypto> cls) {
        boolean result = TElBuiltInSymmetricCrypto.GetIsStreamCipher(cls);
        return result;
    }

    /**
     * Mirrors validateAlgID, but returns false for any other ID instead of throwing.
     */
    protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID) {
        if (AlgID != 28676) {
            return false;
        } else {
            return true;
        }
    }

    protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] AlgOID) {
        // Same content comparison as validateOID, but answers false instead of throwing and does
        // not look at any mode.
        boolean matches = SBUtils.CompareContent(AlgOID, TBufferTypeConst.assign(SBConstants.SB_OID_RC2_CBC));
        if (!matches) {
            return false;
        } else {
            return true;
        }
    }

    protected static boolean IsAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID) {
        boolean result = TElBuiltInSymmetricCrypto.IsAlgorithmSupported(cls, AlgID);
        return result;
    }

    protected static boolean IsAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] AlgOID)
            throws ClassNotFoundException {
        boolean result = TElBuiltInSymmetricCrypto.IsAlgorithmSupported(cls, AlgOID);
        return result;
    }

    protected static void GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID, int[] KeyLen, int[] BlockLen) {
        // The same for every ID: a 16-byte key, the largest SetKeyMaterial accepts, and an 8-byte
        // block matching FBlockSize.
        KeyLen[0] = 16;
        BlockLen[0] = 8;
    }

    protected static void GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] OID, int[] KeyLen, int[] BlockLen) {
        // Same defaults for any OID, without checking that it is RC2.
        KeyLen[0] = 16;
        BlockLen[0] = 8;
    }

    protected static void GetDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID, int[] KeyLen, int[] BlockLen) {
        // Copies go to the base class and back, so KeyLen and BlockLen change only by what the
        // base call writes into the copies.
        int[] keyLenBuf = new int[1];
        keyLenBuf[0] = KeyLen[0];
        int[] blockLenBuf = new int[1];
        blockLenBuf[0] = BlockLen[0];
        TElBuiltInSymmetricCrypto.GetDefaultKeyAndBlockLengths(cls, AlgID, keyLenBuf, blockLenBuf);
        KeyLen[0] = keyLenBuf[0];
        BlockLen[0] = blockLenBuf[0];
    }

    protected static void GetDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] OID, int[] KeyLen, int[] BlockLen)
            throws ClassNotFoundException {
        int[] keyLenBuf = new int[1];
        keyLenBuf[0] = KeyLen[0];
        int[] blockLenBuf = new int[1];
        blockLenBuf[0] = BlockLen[0];
        TElBuiltInSymmetricCrypto.GetDefaultKeyAndBlockLengths(cls, OID, keyLenBuf, blockLenBuf);
        KeyLen[0] = keyLenBuf[0];
        BlockLen[0] = blockLenBuf[0];
    }

    /**
     * A rejected ID throws inside validateAlgID before the superclass constructor runs.
     */
    public TElBuiltInRC2SymmetricCrypto(int AlgID, TSBBuiltInSymmetricCryptoMode Mode) {
        super(validateAlgID(AlgID, Mode));
        this.FBlockSize = 8;
    }

    /**
     * FOID keeps the caller's array as given, and is set only once validateOID has accepted it.
     */
    public TElBuiltInRC2SymmetricCrypto(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) {
        super(validateOID(AlgOID, Mode));
        this.FOID = AlgOID;
        this.FBlockSize = 8;
    }

    /**
     * No algorithm check here: the mode goes straight through, unlike the OID constructor, which
     * narrows modes to CBC.
     */
    public TElBuiltInRC2SymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode) {
        super(Mode);
        this.FBlockSize = 8;
    }

    /**
     * Sets no block size; only FKey is set, by its field initializer.
     */
    public TElBuiltInRC2SymmetricCrypto() {
    }

    public static TElBuiltInRC2SymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID, TSBBuiltInSymmetricCryptoMode Mode) {
        TElBuiltInRC2SymmetricCrypto result = new TElBuiltInRC2SymmetricCrypto(AlgID, Mode);
        return result;
    }

    // Dispatches to Create__fpcvirtualclassmethod__ of the class passed in.
    public static TElBuiltInRC2SymmetricCrypto Create(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID, TSBBuiltInSymmetricCryptoMode Mode) {
        // Builds the reflective target from cls, the method name and its parameter types, which
        // must match the Create__fpcvirtualclassmethod__ signature including the leading Class;
        // fpcDeepCopy copies it into proc, and invoke then supplies only AlgID and Mode.
        __fpc_virtualclassmethod_pv_t798 proc = new __fpc_virtualclassmethod_pv_t798();
        Class[] argTypes = new Class[3];
        Class[] argTypesRef = argTypes;
        argTypesRef[0] = Class.class;
        argTypesRef[1] = int.class;
        argTypesRef[2] = TSBBuiltInSymmetricCryptoMode.class;
        new __fpc_virtualclassmethod_pv_t798(cls, "Create__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(proc);
        TElBuiltInRC2SymmetricCrypto result = proc.invoke(AlgID, Mode);
        return result;
    }

    public static TElBuiltInRC2SymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) {
        TElBuiltInRC2SymmetricCrypto result = new TElBuiltInRC2SymmetricCrypto(AlgOID, Mode);
        return result;
    }

    // Dispatches to Create__fpcvirtualclassmethod__ of the class passed in.
    public static TElBuiltInRC2SymmetricCrypto Create(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
            throws ClassNotFoundException {
        __fpc_virtualclassmethod_pv_t808 proc = new __fpc_virtualclassmethod_pv_t808();
        Class[] argTypes = new Class[3];
        Class[] argTypesRef = argTypes;
        argTypesRef[0] = Class.class;
        // "[B" is the JVM name for byte[], matching the AlgOID parameter; Class.forName is what
        // brings ClassNotFoundException into this signature.
        argTypesRef[1] = Class.forName("[B");
        argTypesRef[2] = TSBBuiltInSymmetricCryptoMode.class;
        new __fpc_virtualclassmethod_pv_t808(cls, "Create__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(proc);
        TElBuiltInRC2SymmetricCrypto result = proc.invoke(AlgOID, Mode);
        return result;
    }

    public static TElBuiltInRC2SymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, TSBBuiltInSymmetricCryptoMode Mode) {
        TElBuiltInRC2SymmetricCrypto result = new TElBuiltInRC2SymmetricCrypto(Mode);
        return result;
    }

    // Dispatches to Create__fpcvirtualclassmethod__ of the class passed in.
    public static TElBuiltInRC2SymmetricCrypto Create(Class<? extends TElBuiltInSymmetricCrypto> cls, TSBBuiltInSymmetricCryptoMode Mode) {
        // Same pattern as the other overloads, with two parameter types for the mode-only factory.
        __fpc_virtualclassmethod_pv_t818 proc = new __fpc_virtualclassmethod_pv_t818();
        Class[] argTypes = new Class[2];
        Class[] argTypesRef = argTypes;
        argTypesRef[0] = Class.class;
        argTypesRef[1] = TSBBuiltInSymmetricCryptoMode.class;
        new __fpc_virtualclassmethod_pv_t818(cls, "Create__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(proc);
        TElBuiltInRC2SymmetricCrypto result = proc.invoke(Mode);
        return result;
    }

    /**
     * Empty; the static initializer calls it once when the class loads.
     */
    public static void fpc_init_typed_consts_helper() {
    }

    private static final class __fpc_virtualclassmethod_pv_t798 extends FpcBaseProcVarType
    {
      public __fpc_virtualclassmethod_pv_t798(Object inst, String methodName, Class[] argTypes)
      {
        super(inst, methodName, argTypes);
      }
      public __fpc_virtualclassmethod_pv_t798(TMethod meth)
      {
        super(meth);
      }
      public __fpc_virtualclassmethod_pv_t798() {}

      /**
       * Packs the arguments in declared order, with AlgID autoboxed to Integer, and casts the
       * reflective result back.
       */
      public final TElBuiltInRC2SymmetricCrypto invoke(int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
      {
        Object[] args = new Object[2];
        Object[] argsRef = args;
        argsRef[0] = AlgID;
        argsRef[1] = Mode;
        TElBuiltInRC2SymmetricCrypto result = (TElBuiltInRC2SymmetricCrypto)invokeObjectFunc(args);
        return result;
      }
    }

    private static final class __fpc_virtualclassmethod_pv_t808 extends FpcBaseProcVarType
    {
      public __fpc_virtualclassmethod_pv_t808(Object inst, String methodName, Class[] argTypes)
      {
        super(inst, methodName, argTypes);
      }
      public __fpc_virtualclassmethod_pv_t808(TMethod meth)
      {
        super(meth);
      }
      public __fpc_virtualclassmethod_pv_t808() {}

      /**
       * Same as the int variant, but passes the OID array as a single argument.
       */
      public final TElBuiltInRC2SymmetricCrypto invoke(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
      {
        Object[] args = new Object[2];
        Object[] argsRef = args;
        argsRef[0] = AlgOID;
        argsRef[1] = Mode;
        TElBuiltInRC2SymmetricCrypto result = (TElBuiltInRC2SymmetricCrypto)invokeObjectFunc(args);
        return result;
      }
    }

    private static final class __fpc_virtualclassmethod_pv_t818 extends FpcBaseProcVarType
    {
      public __fpc_virtualclassmethod_pv_t818(Object inst, String methodName, Class[] argTypes)
      {
        super(inst, methodName, argTypes);
      }
      public __fpc_virtualclassmethod_pv_t818(TMethod meth)
      {
        super(meth);
      }
      public __fpc_virtualclassmethod_pv_t818() {}

      /**
       * Single-argument form for the mode-only factory.
       */
      public final TElBuiltInRC2SymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode Mode)
      {
        Object[] args = new Object[1];
        args[0] = Mode;
        TElBuiltInRC2SymmetricCrypto result = (TElBuiltInRC2SymmetricCrypto)invokeObjectFunc(args);
        return result;
      }
    }
}
