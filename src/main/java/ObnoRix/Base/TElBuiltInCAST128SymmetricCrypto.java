/*
 * Fits the SBCAST128 routines into the TElBuiltInSymmetricCrypto framework with a fixed 8-byte
 * block and 16-byte key. Constructors check the algorithm id or OID and the mode, and
 * SetKeyMaterial checks key and IV lengths before passing the material to the base class.
 * ExpandKeyForEncryption and ExpandKeyForDecryption fill FKey from the key material's value, and
 * EncryptBlock8 and DecryptBlock8 then read FKey, so expansion has to run before any block is
 * processed. The static Create methods build a proc-var wrapper over Self and invoke it.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class TElBuiltInCAST128SymmetricCrypto extends TElBuiltInSymmetricCrypto
{

	/**
	 * Expanded key schedule, written by SBCAST128.ExpandKey and read by both block methods.
	 */
	protected int[] FKey = new int[32];
	protected void SetKeyMaterial(TElCustomCryptoKey Material)
	{
		int i;
		// A null IV counts as length 0, so both no IV and an 8-byte IV pass this check.
		i = Material.SBCryptoProv$$72GetIV$public()!=null?Material.SBCryptoProv$$72GetIV$public().length:0;
		if (i != 0 && i != 8)
			TBaseHelper.raise(new EElSymmetricCryptoError("Invalid key material"));
		// The key must be exactly 16 bytes: a 16-byte key with an 8-byte IV is accepted, while a
		// 24-byte key raises. A null value counts as 0 and also raises.
		i = Material.SBCryptoProv$$68GetValue$public()!=null?Material.SBCryptoProv$$68GetValue$public().length:0;
		if (i != 16)
			TBaseHelper.raise(new EElSymmetricCryptoError("Invalid key material"));
		super.SetKeyMaterial(Material);
		return;
	}
	
	  
	/**
	 * B0 and B1 are one-element holders for the two halves of the block. They are copied into
	 * fresh holders, transformed in place by Encrypt16 with FKey, and then written back to the
	 * caller's arrays.
	 */
	protected void EncryptBlock8(int[] B0, int[] B1){
		int[] b01 = new int[1];
		b01[0] = B0[0];
		int[] b11 = new int[1];
		b11[0] = B1[0];
		SBCAST128.Encrypt16(b01, b11, FKey);
		B0[0] = b01[0];
		B1[0] = b11[0];
		return;
	}

	protected void DecryptBlock8(int[] B0, int[] B1){
		int[] b01=new int[1];
		b01[0]=B0[0];
		int[] b11=new int[1];
		b11[0]=B1[0];
		SBCAST128.Decrypt16(b01, b11, FKey);
		B0[0]=b01[0];
		B1[0]=b11[0];

		return;
	}

	/**
	 * Both expansion methods build the same schedule, so encryption and decryption share one FKey
	 * layout.
	 */
	protected void ExpandKeyForEncryption(){
		SBCAST128.ExpandKey(FKeyMaterial.SBCryptoProv$$68GetValue$public(), FKey);
		return;
	}

	protected void ExpandKeyForDecryption(){
		SBCAST128.ExpandKey(FKeyMaterial.SBCryptoProv$$68GetValue$public(), FKey);
		return;
	}

	/**
	 * True only for the single id 28691. Every other id is rejected.
	 */
	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(/*virtual*/Class<? extends TElBuiltInSymmetricCrypto> Self, int AlgID)
	{
		boolean Result;
		Result = AlgID == 28691;
		return Result;
	}
	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(/*virtual*/Class<? extends TElBuiltInSymmetricCrypto> Self, byte[] AlgOID)
	{
		boolean Result;
		// Matches by byte content against SB_OID_CAST5_CBC, not by array identity.
		Result = SBUtils.CompareContent(AlgOID, TBufferTypeConst.assign(SBConstants.SB_OID_CAST5_CBC));
		return Result;
	}
	protected static void GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(/*virtual*/Class<? extends TElBuiltInSymmetricCrypto> Self, int AlgID, int[] KeyLen, int[] BlockLen)
	{
		// The AlgID is ignored here, so every id gets 16 and 8.
		KeyLen[0] = 16;
		BlockLen[0] = 8;
		return;
	}
	protected static void GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(/*virtual*/Class<? extends TElBuiltInSymmetricCrypto> Self, byte[] OID, int[] KeyLen, int[] BlockLen)
	{
		KeyLen[0] = 16;
		BlockLen[0] = 8;
		return;
	}
	public TElBuiltInCAST128SymmetricCrypto(int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
	{
		// Java requires the super call to come first. A non-matching id therefore constructs the
		// base with cmDefault, and the check below then raises.
		super(AlgID == 28691?Mode:TSBBuiltInSymmetricCryptoMode.cmDefault);
		if (AlgID != 28691)
			TBaseHelper.raise(new EElSymmetricCryptoError(SBStrUtils.Format("Unsupported algorithm (%d)", new Object[]{Integer.valueOf(AlgID)})));
		FBlockSize = 8;
		FKeySize = 16;
		return;
	}
	public static TElBuiltInCAST128SymmetricCrypto Create(/*virtual*/Class<? extends TElBuiltInSymmetricCrypto> Self, int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
	{
		// Wraps Self with the name Create__fpcvirtualclassmethod__ and the (Class, int, mode)
		// signature, then invokes it with AlgID and Mode.
		return new CreateByAlgIdProcVar(Self,"Create__fpcvirtualclassmethod__",new Class[]{Class.class,Integer.TYPE,TSBBuiltInSymmetricCryptoMode.class}).invoke(AlgID, Mode);
	}
	public static TElBuiltInCAST128SymmetricCrypto Create__fpcvirtualclassmethod__(/*virtual*/Class<? extends TElBuiltInSymmetricCrypto> Self, int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
	{
		return new TElBuiltInCAST128SymmetricCrypto(AlgID,Mode);
	}
	public static TElBuiltInCAST128SymmetricCrypto Create(/*virtual*/Class<? extends TElBuiltInSymmetricCrypto> Self, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
			throws ClassNotFoundException
	{
		// Class.forName("[B") names the byte[] class, which selects the OID overload of
		// Create__fpcvirtualclassmethod__.
		return new CreateByOidProcVar(Self,"Create__fpcvirtualclassmethod__",new Class[]{Class.class,Class.forName("[B"),TSBBuiltInSymmetricCryptoMode.class}).invoke(AlgOID, Mode);
	}
	public static TElBuiltInCAST128SymmetricCrypto Create__fpcvirtualclassmethod__(/*virtual*/Class<? extends TElBuiltInSymmetricCrypto> Self, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
	{
		return new TElBuiltInCAST128SymmetricCrypto(AlgOID,Mode);
	}
	public TElBuiltInCAST128SymmetricCrypto(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
	{
		// A matching OID always gives the base class cmCBC, whatever Mode was passed. Mode is only
		// validated below and is not forwarded.
		super(SBUtils.CompareContent(AlgOID, TBufferTypeConst.assign(SBConstants.SB_OID_CAST5_CBC))?TSBBuiltInSymmetricCryptoMode.cmCBC:TSBBuiltInSymmetricCryptoMode.cmDefault);
		if (!SBUtils.CompareContent(AlgOID, TBufferTypeConst.assign(SBConstants.SB_OID_CAST5_CBC)))
			TBaseHelper.raise(new EElSymmetricCryptoError(SBStrUtils.Format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.OIDToStr(AlgOID)})));
		// only the modes with ordinals 0 and 2 are accepted
		int fpcOrdinal = Mode.fpcOrdinal();
		if (fpcOrdinal != 0 && fpcOrdinal != 2)
			TBaseHelper.raise(new EElSymmetricCryptoError("Invalid cipher mode of operation"));
		// Stores the caller's array reference itself.
		FOID = AlgOID;
		FBlockSize = 8;
		FKeySize = 16;
		return;
	}
	public static TElBuiltInCAST128SymmetricCrypto Create__fpcvirtualclassmethod__(/*virtual*/Class<? extends TElBuiltInSymmetricCrypto> Self, TSBBuiltInSymmetricCryptoMode Mode)
	{
		return new TElBuiltInCAST128SymmetricCrypto(Mode);
	}
	public static TElBuiltInCAST128SymmetricCrypto Create(/*virtual*/Class<? extends TElBuiltInSymmetricCrypto> Self, TSBBuiltInSymmetricCryptoMode Mode)
	{
		return new CreateByModeProcVar(Self,"Create__fpcvirtualclassmethod__",new Class[]{Class.class,TSBBuiltInSymmetricCryptoMode.class}).invoke(Mode);
	}
	/**
	 * Unlike the other constructors, this one runs no algorithm or mode check and leaves FOID
	 * unset.
	 */
	public TElBuiltInCAST128SymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode)
	{
		super(Mode);
		FBlockSize = 8;
		FKeySize = 16;
		return;
	}
	protected static boolean GetIsStreamCipher__fpcvirtualclassmethod__(/*virtual*/Class<? extends TElBuiltInSymmetricCrypto> Self)
	{
		return TElBuiltInSymmetricCrypto.GetIsStreamCipher__fpcvirtualclassmethod__(Self);
	}
	/**
	 * Sets neither FBlockSize nor FKeySize, which the other constructors set to 8 and 16.
	 */
	public TElBuiltInCAST128SymmetricCrypto()
	{
		return;
	}

	/**
	 * Passes Self on to the base class's static method of the same name and returns its answer
	 * unchanged.
	 */
	protected static boolean IsAlgorithmSupported(final Class<? extends TElBuiltInSymmetricCrypto> Self, final int AlgID) {
		return TElBuiltInSymmetricCrypto.IsAlgorithmSupported(Self,AlgID)
				;
	}

	protected static boolean IsAlgorithmSupported(final Class<? extends TElBuiltInSymmetricCrypto> Self, final byte[] AlgOID) throws ClassNotFoundException  {
		return TElBuiltInSymmetricCrypto.IsAlgorithmSupported(Self,AlgOID)
				;
	}

	/**
	 * The lengths go through fresh holders, and the base call's results are copied back into the
	 * caller's KeyLen and BlockLen.
	 */
	protected static void GetDefaultKeyAndBlockLengths(final Class<? extends TElBuiltInSymmetricCrypto> Self, final int AlgID, final int[] KeyLen, final int[] BlockLen) {
		int[] KeyLen1 = new int[1];
		KeyLen1[0] = KeyLen[0];
		int[] BlockLen1 = new int[1];
		BlockLen1[0] = BlockLen[0];
		TElBuiltInSymmetricCrypto.GetDefaultKeyAndBlockLengths(Self,AlgID,KeyLen1,BlockLen1)
		;
		KeyLen[0] = KeyLen1[0];
		BlockLen[0] = BlockLen1[0];
	}

	/**
	 * Same round trip through fresh holders as the AlgID overload, but the OID is passed instead.
	 */
	protected static void GetDefaultKeyAndBlockLengths(final Class<? extends TElBuiltInSymmetricCrypto> Self, final byte[] OID, final int[] KeyLen, final int[] BlockLen) throws ClassNotFoundException  {
		int[] KeyLen1 = new int[1];
		KeyLen1[0] = KeyLen[0];
		int[] BlockLen1 = new int[1];
		BlockLen1[0] = BlockLen[0];
		TElBuiltInSymmetricCrypto.GetDefaultKeyAndBlockLengths(Self,OID,KeyLen1,BlockLen1)
		;
		KeyLen[0] = KeyLen1[0];
		BlockLen[0] = BlockLen1[0];
	}

	/**
	 * Returns the base class's answer for Self.
	 */
	protected static boolean GetIsStreamCipher(final Class<? extends TElBuiltInSymmetricCrypto> Self) {
		return TElBuiltInSymmetricCrypto.GetIsStreamCipher(Self)
				;
	}

	/**
	 * Empty, so the static initializer below does nothing beyond calling it.
	 */
	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Typed wrapper whose invoke passes AlgID and Mode as an Object array and casts the result to
	 * this class.
	 */
	private static final class CreateByAlgIdProcVar extends FpcBaseProcVarType {
		public CreateByAlgIdProcVar(Object original, String methodName, Class[] parameterTypes) {
			super(original, methodName, parameterTypes);
		}

		public CreateByAlgIdProcVar(TMethod original) {
			super(original);
		}

		public CreateByAlgIdProcVar() {
			super();
		}

		public final TElBuiltInCAST128SymmetricCrypto invoke(int AlgID, TSBBuiltInSymmetricCryptoMode Mode) {
			return
					(TElBuiltInCAST128SymmetricCrypto) invokeObjectFunc(new Object[]{AlgID, Mode})
			;
		}
	}

	/**
	 * Like CreateByAlgIdProcVar, but the invoke passes the OID byte array instead of an id.
	 */
	private static final class CreateByOidProcVar extends FpcBaseProcVarType {
		public CreateByOidProcVar(Object original, String methodName, Class[] parameterTypes) {
			super(original, methodName, parameterTypes);
		}

		public CreateByOidProcVar(TMethod original) {
			super(original);
		}

		public CreateByOidProcVar() {
			super();
		}

		public final TElBuiltInCAST128SymmetricCrypto invoke(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) {
			return
					(TElBuiltInCAST128SymmetricCrypto) invokeObjectFunc(new Object[]{AlgOID, Mode})
			;
		}
	}

	/**
	 * Passes Mode alone, matching the (Class, mode) Create__fpcvirtualclassmethod__ overload.
	 */
	private static final class CreateByModeProcVar extends FpcBaseProcVarType {
		public CreateByModeProcVar(Object original, String methodName, Class[] parameterTypes) {
			super(original, methodName, parameterTypes);
		}

		public CreateByModeProcVar(TMethod original) {
			super(original);
		}

		public CreateByModeProcVar() {
			super();
		}

		public final TElBuiltInCAST128SymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode Mode) {
			return
					(TElBuiltInCAST128SymmetricCrypto) invokeObjectFunc(new Object[]{Mode})
			;
		}
	}
}
