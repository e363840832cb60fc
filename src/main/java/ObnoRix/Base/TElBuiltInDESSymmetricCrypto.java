/*
 * Implements DES with an 8-byte key and 8-byte blocks on the built-in symmetric cipher framework.
 * It accepts only algorithm ID 28674 or the DES-CBC OID. SetKeyMaterial checks key and IV sizes,
 * one of the ExpandKey methods fills FKey, and the block methods pass FKey to SBDES. Each static
 * class routine comes in a pair: the __fpcvirtualclassmethod__ variant holds the DES answer, while
 * the plain variant forwards to the base class or, for Create, calls the variant through a
 * procedure variable bound to the class argument.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;

@SuppressWarnings({
    "unused", "UnusedAssignment", "unchecked", "ManualArrayCopy", "RedundantStringConstructorCall"
})
class TElBuiltInDESSymmetricCrypto extends TElBuiltInSymmetricCrypto {

	// Expanded key schedule built from the 8-byte key value by whichever ExpandKey method ran
	// last, and read by both block methods.
	protected int[] FKey = new int[32];

	static {
		fpc_init_typed_consts_helper();
	}

	public TElBuiltInDESSymmetricCrypto() {}
	
	protected void SetKeyMaterial(TElCustomCryptoKey Material)
	{
		// A null IV counts as length 0, so the IV may be absent, empty or exactly 8 bytes; a
		// 16-byte IV throws.
		if ((Material.SBCryptoProv$$72GetIV$public() != null ? Material.SBCryptoProv$$72GetIV$public().length : 0) != 0 && (Material.SBCryptoProv$$72GetIV$public() != null ? Material.SBCryptoProv$$72GetIV$public().length : 0) != 8)
			throw new EElSymmetricCryptoError("Invalid key material");

		// The key must be exactly 8 bytes; a null key counts as 0 and is rejected.
		if ((Material.SBCryptoProv$$68GetValue$public() != null ? Material.SBCryptoProv$$68GetValue$public().length : 0) != 8)
			throw new EElSymmetricCryptoError("Invalid key material");

		// The base class receives the material only after both size checks pass.
		super.SetKeyMaterial(Material);
	}

	protected void EncryptBlock8(int[] B0, int[] B1)
	{
		SBDES.Encrypt(B0, B1, FKey);
	}

	// Decryption calls the same SBDES.Encrypt routine, so the direction comes only from which key
	// expansion last filled FKey; ExpandKeyForDecryption must run before decrypting.
	protected void DecryptBlock8(int[] B0, int[] B1)
	{
		SBDES.Encrypt(B0, B1, FKey);
	}

	protected void ExpandKeyForEncryption()
	{
		SBDES.ExpandKeyForEncryption(FKeyMaterial.SBCryptoProv$$68GetValue$public(), FKey);
	}

	protected void ExpandKeyForDecryption()
	{
		SBDES.ExpandKeyForDecryption(FKeyMaterial.SBCryptoProv$$68GetValue$public(), FKey);
	}

	// Java requires the super call first, so the mode is picked inline. A wrong ID passes
	// cmDefault and then throws below, e.g. AlgID 1 gives "Unsupported algorithm (1)".
	public TElBuiltInDESSymmetricCrypto(int AlgID, TSBBuiltInSymmetricCryptoMode Mode) {
		// 28674 is the DES algorithm identifier
		super(AlgID == 28674 ? Mode : TSBBuiltInSymmetricCryptoMode.cmDefault);
        
		if (AlgID != 28674)
		{
			throw new EElSymmetricCryptoError(SBStrUtils.Format("Unsupported algorithm (%d)", new Object[]{Integer.valueOf(AlgID)}));
		}
		else
		{
			FBlockSize = 8;
			FKeySize = 8;
		}
	}

	public TElBuiltInDESSymmetricCrypto(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) {
		// The base receives cmCBC whenever the OID is DES-CBC, whatever Mode says. A different OID
		// reaches super with cmDefault only because super must come first, and then throws with
		// the OID in text form.
		super(SBUtils.CompareContent(AlgOID, TBufferTypeConst.assign(SBConstants.SB_OID_DES_CBC)) ? TSBBuiltInSymmetricCryptoMode.cmCBC : TSBBuiltInSymmetricCryptoMode.cmDefault);
        
		if (!(SBUtils.CompareContent(AlgOID, TBufferTypeConst.assign(SBConstants.SB_OID_DES_CBC))))
			throw new EElSymmetricCryptoError(SBStrUtils.Format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.OIDToStr(AlgOID)}));

		// Only Mode ordinals 0 and 2 are accepted; any other throws, and FOID is stored only on
		// acceptance.
		switch(Mode.fpcOrdinal())
		{
			case 0:
			case 2:
			{
				FOID = AlgOID;
				FBlockSize = 8;
				FKeySize = 8;
     			break;
             }
			default:
				throw new EElSymmetricCryptoError("Invalid cipher mode of operation");
		}
	}

	// This constructor checks neither algorithm nor mode; the caller's mode goes straight to the
	// base.
	public TElBuiltInDESSymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode) {
		super(Mode);
		FBlockSize = 8;
		FKeySize = 8;
	}

	// True only for identifier 28674.
	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID) {
		boolean Result;
		Result = (AlgID == 28674);
		return Result;
	}

	// Forwards to the base class routine with the same class argument.
	protected static boolean IsAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID) {
		boolean result = TElBuiltInSymmetricCrypto.IsAlgorithmSupported(cls, AlgID);
		return result;
	}

	// True only when the OID content equals DES-CBC.
	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] AlgOID) {
		boolean Result;
		Result = SBUtils.CompareContent(AlgOID, TBufferTypeConst.assign(SBConstants.SB_OID_DES_CBC));
		return Result;
	}

	protected static boolean IsAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] AlgOID)  throws ClassNotFoundException  {
		boolean result = TElBuiltInSymmetricCrypto.IsAlgorithmSupported(cls, AlgOID);
		return result;
	}

	// Always 8 and 8, whatever AlgID is.
	protected static void GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID, int[] KeyLen, int[] BlockLen) {
		KeyLen[0] = 8;
		BlockLen[0] = 8;
	}

	protected static void GetDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID, int[] KeyLen, int[] BlockLen) {
		// Writes go to fresh one-element arrays that are copied back only after the base call
		// returns, so if it throws the caller's arrays stay unchanged.
		int[] keyLenCopy = new int[]{KeyLen[0]};
		int[] blockLenCopy = new int[]{BlockLen[0]};
		TElBuiltInSymmetricCrypto.GetDefaultKeyAndBlockLengths(cls, AlgID, keyLenCopy, blockLenCopy);
		KeyLen[0] = keyLenCopy[0];
		BlockLen[0] = blockLenCopy[0];
	}

	// Always 8 and 8, whatever OID is.
	protected static void GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] OID, int[] KeyLen, int[] BlockLen) {
		KeyLen[0] = 8;
		BlockLen[0] = 8;
	}

	protected static void GetDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] OID, int[] KeyLen, int[] BlockLen) throws  ClassNotFoundException  {
		int[] keyLenCopy = new int[]{KeyLen[0]};
		int[] blockLenCopy = new int[]{BlockLen[0]};
		TElBuiltInSymmetricCrypto.GetDefaultKeyAndBlockLengths(cls, OID, keyLenCopy, blockLenCopy);
		KeyLen[0] = keyLenCopy[0];
		BlockLen[0] = blockLenCopy[0];
	}

	public static TElBuiltInDESSymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID, TSBBuiltInSymmetricCryptoMode Mode) {
		TElBuiltInDESSymmetricCrypto res;
		{
			res = new TElBuiltInDESSymmetricCrypto(AlgID,Mode);
		}
		return res;
	}

	// Binds a procedure variable to cls and the method name, with the parameter list (Class, int,
	// mode) choosing the integer-ID overload. It then copies the binding into tmp and invokes it;
	// the cast in invoke needs the bound method to return this class.
	public static TElBuiltInDESSymmetricCrypto Create(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID, TSBBuiltInSymmetricCryptoMode Mode) {
		CreateIntProcVar tmp = new CreateIntProcVar();
		new CreateIntProcVar(cls, "Create__fpcvirtualclassmethod__").fpcDeepCopy(tmp);
		return tmp.invoke(AlgID, Mode);
	}

	public static TElBuiltInDESSymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) {
		TElBuiltInDESSymmetricCrypto res;
		{
			res = new TElBuiltInDESSymmetricCrypto(AlgOID,Mode);
		}
		return res;
	}

	// Same mechanism, with the byte[] parameter type choosing the OID overload.
	public static TElBuiltInDESSymmetricCrypto Create(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws  ClassNotFoundException {
		CreateOidProcVar tmp = new CreateOidProcVar();
		new CreateOidProcVar(cls, "Create__fpcvirtualclassmethod__").fpcDeepCopy(tmp);
		return tmp.invoke(AlgOID, Mode);
	}

	public static TElBuiltInDESSymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, TSBBuiltInSymmetricCryptoMode Mode) {
		TElBuiltInDESSymmetricCrypto res;
		{
			res = new TElBuiltInDESSymmetricCrypto(Mode);
		}
		return res;
	}

	// Same mechanism, with the (Class, mode) list choosing the mode-only overload.
	public static TElBuiltInDESSymmetricCrypto Create(Class<? extends TElBuiltInSymmetricCrypto> cls, TSBBuiltInSymmetricCryptoMode Mode) {
		CreateModeProcVar tmp = new CreateModeProcVar();
		new CreateModeProcVar(cls, "Create__fpcvirtualclassmethod__").fpcDeepCopy(tmp);
		return tmp.invoke(Mode);
	}

	// DES adds nothing here: both variants defer to the base class.
	protected static boolean GetIsStreamCipher__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls) {
		boolean res;
		{
			res = TElBuiltInSymmetricCrypto.GetIsStreamCipher__fpcvirtualclassmethod__(cls);
		}
		return res;
	}

	protected static boolean GetIsStreamCipher(Class<? extends TElBuiltInSymmetricCrypto> cls) {
		boolean result = TElBuiltInSymmetricCrypto.GetIsStreamCipher(cls);
		return result;
	}

	// Empty; the static initializer calls it.
	public static void fpc_init_typed_consts_helper() {}
	
	// Each wrapper's constructor lists the exact parameter types of its target overload, and its
	// invoke packs the arguments and casts the result.
	private static final class CreateIntProcVar extends FpcBaseProcVarType {
		public CreateIntProcVar() {
			super();
		}
		public CreateIntProcVar(Object obj, String methodName) {
			super(obj, methodName, new Class[]{Class.class, int.class, TSBBuiltInSymmetricCryptoMode.class});
		}
		public TElBuiltInDESSymmetricCrypto invoke(int AlgID, TSBBuiltInSymmetricCryptoMode Mode) {
			return (TElBuiltInDESSymmetricCrypto)invokeObjectFunc(new Object[]{AlgID, Mode});
		}
	}
	
	private static final class CreateOidProcVar extends FpcBaseProcVarType {
		public CreateOidProcVar() {
			super();
		}
		public CreateOidProcVar(Object obj, String methodName) {
			super(obj, methodName, new Class[]{Class.class, byte[].class, TSBBuiltInSymmetricCryptoMode.class});
		}
		public TElBuiltInDESSymmetricCrypto invoke(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) {
			return (TElBuiltInDESSymmetricCrypto)invokeObjectFunc(new Object[]{AlgOID, Mode});
		}
	}
	
	private static final class CreateModeProcVar extends FpcBaseProcVarType {
		public CreateModeProcVar() {
			super();
		}
		public CreateModeProcVar(Object obj, String methodName) {
			super(obj, methodName, new Class[]{Class.class, TSBBuiltInSymmetricCryptoMode.class});
		}
		public TElBuiltInDESSymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode Mode) {
			return (TElBuiltInDESSymmetricCrypto)invokeObjectFunc(new Object[]{Mode});
		}
	}
	
}
