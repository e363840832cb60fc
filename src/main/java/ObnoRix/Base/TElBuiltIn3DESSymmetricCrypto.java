/*
 * Triple DES (EDE) block cipher built on the symmetric crypto base class. Key material is accepted
 * only with a 24-byte value and an empty or 8-byte IV. The value is split into three 8-byte DES
 * keys, each expanded into its own schedule, and every 8-byte block, held as two ints, goes
 * through SBDES.EncryptEDE. Encryption and decryption share that single EDE call and differ only
 * in how the Expand methods assign keys and directions to the schedules, so an Expand method must
 * run before any block is processed. Static class-method pairs answer support and default-length
 * queries, and the Create overloads build instances through reflective dispatch.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class TElBuiltIn3DESSymmetricCrypto
        extends TElBuiltInSymmetricCrypto {

	/**
	 * Expanded DES schedule for the first EDE stage. The three schedule arrays are filled in place
	 * by the Expand methods and read by the block methods, and every constructor allocates each
	 * with 32 ints.
	 */
	protected int [] FKey1;

	protected int [] FKey2;

	protected int [] FKey3;


	/**
	 * A null array counts as length 0, so a null IV passes but a null value fails. For example, a
	 * 16-byte value gives Len 16 and throws before the base setter is reached.
	 */
	protected void SetKeyMaterial(TElCustomCryptoKey Material) {
long Len;

        try {
            Len = Material
                .SBCryptoProv$$72GetIV$public() == null
                ? 0 : Material.SBCryptoProv$$72GetIV$public().length;
            if ((Len != 0) && (Len != 8)) {
                throw new EElSymmetricCryptoError("Invalid key material");
            }
            Len = Material
                .SBCryptoProv$$68GetValue$public() == null
                ? 0 : Material.SBCryptoProv$$68GetValue$public().length;
            if (Len != 24) {
                throw new EElSymmetricCryptoError("Invalid key material");
            }
            super.SetKeyMaterial(Material);
        } catch (Exception e) {
            // rethrow passes any caught exception on unchanged, including the
            // EElSymmetricCryptoError raised above, without wrapping checked ones.
            throw rethrow(e);
        }
        }

    /**
     * The block arrives as two 32-bit halves in B0[0] and B1[0]. The halves are copied into fresh
     * one-element holders, and the caller's arrays are written only after EncryptEDE returns.
     */
    protected void EncryptBlock8(int[] B0, int[] B1) {
int[] BI0; int[] BI1;

BI0 = new int [1];
BI0[0] = B0[0];
BI1 = new int [1];
BI1[0] = B1[0];
// Uses whichever schedules the last Expand call built; after ExpandKeyForEncryption these are
// encrypt(K1), decrypt(K2), encrypt(K3).
SBDES.EncryptEDE(BI0, BI1, FKey1, FKey2, FKey3);
B0[0] = BI0[0];
B1[0] = BI1[0];
    }

    /**
     * Same copy-in and copy-out as EncryptBlock8; the output is a decryption only after
     * ExpandKeyForDecryption has run.
     */
    protected void DecryptBlock8(int[] B0, int[] B1) {
int[] BI0; int[] BI1;

BI0 = new int [1];
BI0[0] = B0[0];
BI1 = new int [1];
BI1[0] = B1[0];
// the key schedules were reversed by ExpandKeyForDecryption, so EDE over them decrypts
SBDES.EncryptEDE(BI0, BI1, FKey1, FKey2, FKey3);
B0[0] = BI0[0];
B1[0] = BI1[0];
    }

    /**
     * Bytes 0-7, 8-15 and 16-23 get encrypt, decrypt and encrypt schedules, giving the E-D-E
     * sequence. This relies on SetKeyMaterial having enforced the 24-byte length.
     */
    protected void ExpandKeyForEncryption() {
byte[] Key1; byte[] Key2; byte[] Key3;

Key1 = new byte [0];
Key2 = new byte [0];
Key3 = new byte [0];

Key1 = SBUtils.SubArray(FKeyMaterial.SBCryptoProv$$68GetValue$public(), 0, 8);
Key2 = SBUtils.SubArray(FKeyMaterial.SBCryptoProv$$68GetValue$public(), 8, 8);
Key3 = SBUtils.SubArray(FKeyMaterial.SBCryptoProv$$68GetValue$public(), 16, 8);


SBDES.ExpandKeyForEncryption(Key1, FKey1);
SBDES.ExpandKeyForDecryption(Key2, FKey2);
SBDES.ExpandKeyForEncryption(Key3, FKey3);

    }

    /**
     * Key order is reversed: bytes 16-23 feed FKey1, 8-15 FKey2 and 0-7 FKey3, with directions
     * decrypt, encrypt, decrypt. The same EDE pass therefore computes D(K1, E(K2, D(K3, c))) and
     * undoes encryption.
     */
    protected void ExpandKeyForDecryption() {
byte[] Key1; byte[] Key2; byte[] Key3;

Key1 = new byte [0];
Key2 = new byte [0];
Key3 = new byte [0];

Key3 = SBUtils.SubArray(FKeyMaterial.SBCryptoProv$$68GetValue$public(), 0, 8);
Key2 = SBUtils.SubArray(FKeyMaterial.SBCryptoProv$$68GetValue$public(), 8, 8);
Key1 = SBUtils.SubArray(FKeyMaterial.SBCryptoProv$$68GetValue$public(), 16, 8);


SBDES.ExpandKeyForDecryption(Key1, FKey1);
SBDES.ExpandKeyForEncryption(Key2, FKey2);
SBDES.ExpandKeyForDecryption(Key3, FKey3);

    }

    /**
     * True only for the single identifier 28675; any other value, including 0, gives false.
     */
    protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> c, final int AlgID) {
boolean result;

result = (AlgID == 28675);
return result;
    }

    /**
     * Only an OID whose bytes equal SB_OID_DES_EDE3_CBC is supported.
     */
    protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> c, byte[]  AlgOID) {
boolean result;

result = SBUtils.CompareContent(AlgOID, TBufferTypeConst.assign(SBConstants.SB_OID_DES_EDE3_CBC));


return result;
    }

    /**
     * Ignores AlgID and always reports 24-byte keys and 8-byte blocks through the one-element out
     * arrays.
     */
    protected static void GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> c, final int AlgID, int[] KeyLen, int[] BlockLen) {

KeyLen[0] = 24;
(BlockLen)[0] = 8;


    }

    /**
     * Gives the same fixed answer as the AlgID overload; the OID is not checked.
     */
    protected static void GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> c, byte[]  OID, int[] KeyLen, int[] BlockLen) {

KeyLen[0] = 24;
(BlockLen)[0] = 8;

    }

    /**
     * checkAlgId runs inside the super call, so an unsupported ID throws before the base
     * constructor runs; Mode passes through unchanged.
     */
    public TElBuiltIn3DESSymmetricCrypto(final int AlgID, final TSBBuiltInSymmetricCryptoMode Mode )  {
	super( checkAlgId( AlgID, Mode) );
	try {
		FKey1 = new int [32];
		FKey2 = new int [32];
		FKey3 = new int [32];
		FBlockSize = 8;
		FKeySize = 24;
	} catch (Exception e) {
		throw rethrow(e);
	}
	
}

/**
 * Both stream-cipher queries delegate to the base versions with the same class argument.
 */
protected static boolean GetIsStreamCipher__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> c) {
		return TElBuiltInSymmetricCrypto.GetIsStreamCipher__fpcvirtualclassmethod__(c);
	}

protected static boolean GetIsStreamCipher(Class<? extends TElBuiltInSymmetricCrypto> c) {
		return TElBuiltInSymmetricCrypto.GetIsStreamCipher(c);
	}
	

    /**
     * checkOidAndMode both validates and replaces Mode, so any accepted mode reaches the base
     * constructor as cmCBC. FOID keeps the caller's array reference.
     */
    public TElBuiltIn3DESSymmetricCrypto(final byte[]  AlgOID, final TSBBuiltInSymmetricCryptoMode Mode)  {
	super( checkOidAndMode( AlgOID, Mode) );
	try {
		FKey1 = new int [32];
		FKey2 = new int [32];
		FKey3 = new int [32];
		FOID = AlgOID ;
		FBlockSize = 8;
		FKeySize = 24;
	} catch (Exception e) {
		throw rethrow(e);
	}
	
}

    /**
     * Does no algorithm check and stores no OID; only the schedules and the 24/8 sizes are set.
     */
    public TElBuiltIn3DESSymmetricCrypto(final TSBBuiltInSymmetricCryptoMode Mode)  {
	super(Mode );
	

		FKey1 = new int [32];
		FKey2 = new int [32];
		FKey3 = new int [32];
		FBlockSize = 8;
		FKeySize = 24;
	
	
}

/**
 * Allocates only the schedules and leaves FBlockSize and FKeySize untouched.
 */
public TElBuiltIn3DESSymmetricCrypto() {
	FKey1 = new int [32];
	FKey2 = new int [32];
	FKey3 = new int [32];
		
}

    /**
     * These plain-named overloads forward to the base class versions with c.
     */
    protected static boolean IsAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> c, final int AlgID) {
		return TElBuiltInSymmetricCrypto.IsAlgorithmSupported(c, AlgID);
    }

    protected static boolean IsAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> c, byte[]  AlgOID) throws ClassNotFoundException {
		return TElBuiltInSymmetricCrypto.IsAlgorithmSupported(c, AlgOID);
    }

    /**
     * Both out arrays need at least one element. Their values are copied into fresh holders, the
     * base fills those, and the results are copied back.
     */
    protected static void GetDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> c, final int AlgID, int[] KeyLen, int[] BlockLen) {
int[] KL; int[] BL;

KL = new int [1];
KL[0] = KeyLen[0];
BL = new int [1];
BL[0] = BlockLen[0];
TElBuiltInSymmetricCrypto.GetDefaultKeyAndBlockLengths(c, AlgID, KL, BL);
KeyLen[0] = KL[0];
BlockLen[0] = BL[0];
    }

    protected static void GetDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> c, byte[]  OID, int[] KeyLen, int[] BlockLen) throws ClassNotFoundException {
int[] KL; int[] BL;

KL = new int [1];
KL[0] = KeyLen[0];
BL = new int [1];
BL[0] = BlockLen[0];
TElBuiltInSymmetricCrypto.GetDefaultKeyAndBlockLengths(c, OID, KL, BL);
KeyLen[0] = KL[0];
BlockLen[0] = BL[0];
    }

/**
 * Ignores c and always builds this class through the AlgID constructor, so validation happens
 * there.
 */
public static TElBuiltIn3DESSymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> c, int AlgID, TSBBuiltInSymmetricCryptoMode Mode) {
   return new TElBuiltIn3DESSymmetricCrypto(AlgID, Mode);
}

// the Create overloads dispatch by reflection to Create__fpcvirtualclassmethod__ of the given class
public static TElBuiltIn3DESSymmetricCrypto Create(Class<? extends TElBuiltInSymmetricCrypto> c, int AlgID, TSBBuiltInSymmetricCryptoMode Mode) {
   // The type array must list the target's parameters in order, Class first, for the lookup of
   // Create__fpcvirtualclassmethod__ on c.
   final Class[] args = new Class[]{Class.class, Integer.TYPE, TSBBuiltInSymmetricCryptoMode.class };
   final VirtualClassMethodPvAlgId pvm = new VirtualClassMethodPvAlgId( c, "Create__fpcvirtualclassmethod__", args);
   return pvm.invoke(AlgID, Mode);
}

	public static TElBuiltIn3DESSymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> c, byte[]  AlgOID, TSBBuiltInSymmetricCryptoMode Mode) {
		return new TElBuiltIn3DESSymmetricCrypto(AlgOID, Mode);
	}

	public static TElBuiltIn3DESSymmetricCrypto Create(Class<? extends TElBuiltInSymmetricCrypto> c, byte[]  AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws ClassNotFoundException {
		final Class[] args = new Class[]{ Class.class, byte[].class, TSBBuiltInSymmetricCryptoMode.class};
		final VirtualClassMethodPvOid pvm = new VirtualClassMethodPvOid( 
				c, "Create__fpcvirtualclassmethod__", args);
		return pvm.invoke(AlgOID, Mode);
	}

	public static TElBuiltIn3DESSymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> c, TSBBuiltInSymmetricCryptoMode Mode) {
		return new TElBuiltIn3DESSymmetricCrypto(Mode);
	}

	public static TElBuiltIn3DESSymmetricCrypto Create(Class<? extends TElBuiltInSymmetricCrypto> c, TSBBuiltInSymmetricCryptoMode Mode) {
		final Class[] args = new Class[]{ Class.class, TSBBuiltInSymmetricCryptoMode.class};
		final VirtualClassMethodPvMode pvm = new VirtualClassMethodPvMode(
				c, "Create__fpcvirtualclassmethod__", args);
		return pvm.invoke(Mode);
	}
	
	/**
	 * Each holder class wraps one reflective call and casts its result, so a target returning
	 * another type fails with ClassCastException.
	 */
	private static final class VirtualClassMethodPvAlgId extends FpcBaseProcVarType {
		public VirtualClassMethodPvAlgId(Object inst, String methodName, Class[]  methodArgs) {
			super(inst, methodName, methodArgs);
		}
		public VirtualClassMethodPvAlgId(TMethod meth) {
			super(meth);
		}
		public VirtualClassMethodPvAlgId() {
			
		}
		public final TElBuiltIn3DESSymmetricCrypto invoke(int AlgID ,  TSBBuiltInSymmetricCryptoMode Mode) {
			// AlgID is boxed as Integer to match the Integer.TYPE entry in the lookup types.
			final Object[] args = new Object[]{ Integer.valueOf(AlgID), Mode};
		        return (TElBuiltIn3DESSymmetricCrypto) invokeObjectFunc(args);
		}
	}
	
	private static final class VirtualClassMethodPvOid extends FpcBaseProcVarType {
		public VirtualClassMethodPvOid(Object inst, String methodName, Class[] methodArgs) {
			super(inst, methodName, methodArgs);
		}
		public VirtualClassMethodPvOid(TMethod meth) {
			super(meth);
		}
		public VirtualClassMethodPvOid() {
			
		}
		public final TElBuiltIn3DESSymmetricCrypto invoke( byte[]  AlgOID ,  TSBBuiltInSymmetricCryptoMode Mode) {
			final Object[] args = new Object[]{AlgOID, Mode};
		        return (TElBuiltIn3DESSymmetricCrypto) invokeObjectFunc(args);
		}
	}
	
	private static final class VirtualClassMethodPvMode extends FpcBaseProcVarType {
		
		public VirtualClassMethodPvMode(Object inst, String methodName, Class[] methodArgs) {
			super(inst, methodName, methodArgs);
		}
		public VirtualClassMethodPvMode(TMethod meth) {
			super(meth);
		}
		public VirtualClassMethodPvMode() {
			
		}
		public final TElBuiltIn3DESSymmetricCrypto invoke( TSBBuiltInSymmetricCryptoMode Mode) {
			final Object[] args = new Object[]{ Mode};
		        return (TElBuiltIn3DESSymmetricCrypto) invokeObjectFunc(args);
		}
	}
	
	

    /**
     * Rejects any ID other than 28675 and puts the value in the message; Mode is not examined.
     */
    private static TSBBuiltInSymmetricCryptoMode checkAlgId(final int AlgID, final TSBBuiltInSymmetricCryptoMode Mode) {
    	if (!((AlgID == 28675))) {
    		throw new EElSymmetricCryptoError( SBStrUtils.Format("Unsupported algorithm (%d)", new Object[] { Integer.valueOf(AlgID) }));
    	} 
    	return Mode ;
    }

    
    /**
     * For example, the matching OID with a mode of ordinal 2 passes and comes back as cmCBC, while
     * ordinal 1 throws. A non-matching OID is reported as the string OIDToStr gives.
     */
    private static TSBBuiltInSymmetricCryptoMode checkOidAndMode(final byte[]  AlgOID, final TSBBuiltInSymmetricCryptoMode Mode) {
    	if (!(SBUtils.CompareContent(AlgOID, TBufferTypeConst.assign(SBConstants.SB_OID_DES_EDE3_CBC)))) {
    		throw new EElSymmetricCryptoError( SBStrUtils.Format("Unsupported algorithm (%s)", new Object[] { SBStrUtils.OIDToStr(AlgOID ) }));
    	}
    	
		// only the modes with ordinals 0 and 2 are accepted
		switch (Mode.fpcOrdinal()) {
		  case 0:
		  case 2:
		    break;
		  
		  default:
		   throw new EElSymmetricCryptoError( "Invalid cipher mode of operation");
		  
		}
		
		return TSBBuiltInSymmetricCryptoMode.cmCBC;
    }

    
    /**
     * The unchecked cast to T lets any Throwable, checked or not, leave methods that declare none.
     * The method never returns, and its return type only lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    	throw (T) thrown;
    }
    public static void fpc_init_typed_consts_helper() {}
    static {
      fpc_init_typed_consts_helper();
    } 
}
