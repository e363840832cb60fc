/*
 * Runs RC4 as a stream cipher under TElBuiltInSymmetricCrypto. SetKeyMaterial checks the key
 * length. Either ExpandKey method initializes FContext from the key and discards the configured
 * keystream prefix. Both stream-block methods then pass data through SBRC4.Process on that same
 * context. The class methods report support for one algorithm identifier and the RC4 OID, and
 * create instances through the constructors.
 */
package ObnoRix.Base;

/**
 * Built-in RC4 stream cipher, optionally dropping the first SkipKeystreamBytes bytes of the
 * keystream.
 */
public class TElBuiltInRC4SymmetricCrypto extends TElBuiltInSymmetricCrypto
{
	/**
	 * Keystream state, advanced by every processed byte and rebuilt on each key expansion.
	 */
	protected TRC4Context FContext = new TRC4Context();
	protected int FSkipKeystreamBytes;

	protected void SetKeyMaterial(TElCustomCryptoKey Material)
	{
		byte[] Value = Material.SBCryptoProv$$68GetValue$public();
		int Len = (Value != null) ? Value.length : 0;
		// Keys of 1 to 256 bytes are accepted; a null value counts as length 0 and is refused.
		if (Len < 1 || Len > 256)
			throw new EElSymmetricCryptoError("Invalid key material");
		super.SetKeyMaterial(Material);
	}

	protected void ExpandKeyForEncryption()
	{
		SBRC4.Initialize(FContext, FKeyMaterial.SBCryptoProv$$68GetValue$public());
		// The skip count is read here, so a change through setSkipKeystreamBytes takes effect only
		// at the next expansion.
		SBRC4.Skip(FContext, FSkipKeystreamBytes);
	}

	protected void ExpandKeyForDecryption()
	{
		// RC4 encrypts and decrypts by XOR with the same keystream, so both directions must start
		// from the same state.
		ExpandKeyForEncryption();
	}

	protected void EncryptStreamBlock(byte[] Buffer, int Index, byte[][] OutBuffer, int OutIndex, int Size)
	{
		// Writes into the caller's array OutBuffer[0], starting at OutIndex.
		SBRC4.Process(FContext, Buffer, Index, OutBuffer[0], OutIndex, Size);
	}

	protected void DecryptStreamBlock(byte[] Buffer, int Index, byte[][] OutBuffer, int OutIndex, int Size)
	{
		SBRC4.Process(FContext, Buffer, Index, OutBuffer[0], OutIndex, Size);
	}

	public int getSkipKeystreamBytes()
	{
		return FSkipKeystreamBytes;
	}

	public void setSkipKeystreamBytes(int Value)
	{
		FSkipKeystreamBytes = Value;
	}

	public TElBuiltInRC4SymmetricCrypto(int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
	{
		super(Mode);
		if (AlgID != 28673)
			throw new EElSymmetricCryptoError(SBStrUtils.Format("Unsupported algorithm (%d)", new Object[] { Integer.valueOf(AlgID) }));
		// A block size of 1 and a default 16-byte key, matching what GetDefaultKeyAndBlockLengths
		// reports.
		FBlockSize = 1;
		FKeySize = 16;
	}

	public TElBuiltInRC4SymmetricCrypto(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
	{
		super(Mode);
		if (!IsAlgorithmSupported__fpcvirtualclassmethod__(TElBuiltInRC4SymmetricCrypto.class, AlgOID))
			throw new EElSymmetricCryptoError(SBStrUtils.Format("Unsupported algorithm (%s)", new Object[] { SBStrUtils.OIDToStr(AlgOID) }));
		FOID = AlgOID;
		FBlockSize = 1;
		FKeySize = 16;
	}

	/**
	 * Takes no algorithm and checks none.
	 */
	public TElBuiltInRC4SymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode)
	{
		super(Mode);
		FBlockSize = 1;
		FKeySize = 16;
	}

	protected static boolean GetIsStreamCipher__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls)
	{
		return true;
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID)
	{
		return AlgID == 28673;
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] AlgOID)
	{
		return SBUtils.CompareContent(AlgOID, TBufferTypeConst.assign(SBConstants.SB_OID_RC4));
	}

	protected static void GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID, int[] KeyLen, int[] BlockLen)
	{
		KeyLen[0] = 16;
		BlockLen[0] = 1;
	}

	protected static void GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] OID, int[] KeyLen, int[] BlockLen)
	{
		KeyLen[0] = 16;
		BlockLen[0] = 1;
	}

	public static TElBuiltInSymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
	{
		return new TElBuiltInRC4SymmetricCrypto(AlgID, Mode);
	}

	public static TElBuiltInSymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
	{
		return new TElBuiltInRC4SymmetricCrypto(AlgOID, Mode);
	}

	public static TElBuiltInSymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, TSBBuiltInSymmetricCryptoMode Mode)
	{
		return new TElBuiltInRC4SymmetricCrypto(Mode);
	}
}
