/*
 * Runs the Rabbit stream cipher byte by byte on top of TElBuiltInSymmetricCrypto. SetKeyMaterial
 * checks the key and IV lengths. Either ExpandKey hook then rebuilds the state through SetupKey,
 * so every initialization restarts the keystream. NextState advances the eight state words FX and
 * the eight counters FC, together with the shared carry FCarry. NextBlock turns that state into 16
 * keystream bytes in FBlock, and the stream hooks XOR them into the data, with FBlockUsed kept
 * across calls.
 */
package ObnoRix.Base;

/**
 * Built-in Rabbit stream cipher (RFC 4503): a 16-byte key and an optional 8-byte IV.
 */
public class TElBuiltInRabbitSymmetricCrypto extends TElBuiltInSymmetricCrypto
{
	/**
	 * Added word by word to the counters in each NextState.
	 */
	private static final int[] A = { 0x4D34D34D, 0xD34D34D3, 0x34D34D34, 0x4D34D34D, 0xD34D34D3, 0x34D34D34, 0x4D34D34D, 0xD34D34D3 };

	protected int[] FX = new int[8];
	protected int[] FC = new int[8];
	/**
	 * Carry out of FC[7], always 0 or 1; it feeds the FC[0] sum of the next NextState, so it is
	 * part of the cipher state.
	 */
	protected int FCarry;
	protected byte[] FBlock = new byte[16];
	/**
	 * Index of the next unused FBlock byte; 16 means the block is spent, so the next byte calls
	 * NextBlock.
	 */
	protected int FBlockUsed = 16;

	protected void SetKeyMaterial(TElCustomCryptoKey Material)
	{
		byte[] IV = Material.SBCryptoProv$$72GetIV$public();
		// The IV is optional: null or empty passes, and any length other than 8 is refused.
		int Len = (IV != null) ? IV.length : 0;
		if (Len != 0 && Len != 8)
			throw new EElSymmetricCryptoError("Invalid key material");
		byte[] Value = Material.SBCryptoProv$$68GetValue$public();
		if (Value == null || Value.length != 16)
			throw new EElSymmetricCryptoError("Invalid key material");
		super.SetKeyMaterial(Material);
	}

	private static int G(int U, int V)
	{
		// The sum wraps to 32 bits and is squared in 64 bits, then the two halves are XORed; for U
		// = 0x10000 and V = 0, Square = 2^32, so the result is 0 ^ 1 = 1.
		long X = (U + V) & 0xFFFFFFFFL;
		long Square = X * X;
		return (int) (Square ^ (Square >>> 32));
	}

	private void NextState()
	{
		for (int i = 0; i < 8; i++)
		{
			// Each sum fits in 33 bits, so the carry is 0 or 1.
			long Sum = (FC[i] & 0xFFFFFFFFL) + (A[i] & 0xFFFFFFFFL) + FCarry;
			FC[i] = (int) Sum;
			FCarry = (int) (Sum >>> 32);
		}
		// All g values come from the old FX before any word is overwritten, since each new word
		// mixes three of them.
		int[] Gv = new int[8];
		for (int i = 0; i < 8; i++)
			Gv[i] = G(FX[i], FC[i]);
		FX[0] = Gv[0] + Integer.rotateLeft(Gv[7], 16) + Integer.rotateLeft(Gv[6], 16);
		FX[1] = Gv[1] + Integer.rotateLeft(Gv[0], 8) + Gv[7];
		FX[2] = Gv[2] + Integer.rotateLeft(Gv[1], 16) + Integer.rotateLeft(Gv[0], 16);
		FX[3] = Gv[3] + Integer.rotateLeft(Gv[2], 8) + Gv[1];
		FX[4] = Gv[4] + Integer.rotateLeft(Gv[3], 16) + Integer.rotateLeft(Gv[2], 16);
		FX[5] = Gv[5] + Integer.rotateLeft(Gv[4], 8) + Gv[3];
		FX[6] = Gv[6] + Integer.rotateLeft(Gv[5], 16) + Integer.rotateLeft(Gv[4], 16);
		FX[7] = Gv[7] + Integer.rotateLeft(Gv[6], 8) + Gv[5];
	}

	private void SetupKey()
	{
		byte[] Key = FKeyMaterial.SBCryptoProv$$68GetValue$public();
		// The key is read as four little-endian words, K0 from bytes 0 to 3.
		int K0 = GetWordLE(Key, 0);
		int K1 = GetWordLE(Key, 4);
		int K2 = GetWordLE(Key, 8);
		int K3 = GetWordLE(Key, 12);
		FX[0] = K0;
		FX[2] = K1;
		FX[4] = K2;
		FX[6] = K3;
		// Odd state words join halves of two key words: FX[1] holds the low half of K3 above the
		// high half of K2.
		FX[1] = (K3 << 16) | (K2 >>> 16);
		FX[3] = (K0 << 16) | (K3 >>> 16);
		FX[5] = (K1 << 16) | (K0 >>> 16);
		FX[7] = (K2 << 16) | (K1 >>> 16);
		FC[0] = Integer.rotateLeft(K2, 16);
		FC[2] = Integer.rotateLeft(K3, 16);
		FC[4] = Integer.rotateLeft(K0, 16);
		FC[6] = Integer.rotateLeft(K1, 16);
		FC[1] = (K0 & 0xFFFF0000) | (K1 & 0xFFFF);
		FC[3] = (K1 & 0xFFFF0000) | (K2 & 0xFFFF);
		FC[5] = (K2 & 0xFFFF0000) | (K3 & 0xFFFF);
		FC[7] = (K3 & 0xFFFF0000) | (K0 & 0xFFFF);
		FCarry = 0;
		// Four steps mix in the key, and then each counter is XORed with the state word four
		// places on.
		for (int i = 0; i < 4; i++)
			NextState();
		for (int i = 0; i < 8; i++)
			FC[i] ^= FX[(i + 4) & 7];
		byte[] IV = FKeyMaterial.SBCryptoProv$$72GetIV$public();
		// Only an 8-byte IV is applied; I1 and I3 are built from halves of the two IV words, and
		// four more steps mix them in.
		if (IV != null && IV.length == 8)
		{
			int I0 = GetWordLE(IV, 0);
			int I2 = GetWordLE(IV, 4);
			int I1 = (I2 & 0xFFFF0000) | (I0 >>> 16);
			int I3 = (I2 << 16) | (I0 & 0xFFFF);
			FC[0] ^= I0;
			FC[1] ^= I1;
			FC[2] ^= I2;
			FC[3] ^= I3;
			FC[4] ^= I0;
			FC[5] ^= I1;
			FC[6] ^= I2;
			FC[7] ^= I3;
			for (int i = 0; i < 4; i++)
				NextState();
		}
		// Drops keystream left from before, so the first byte after setup starts a new block.
		FBlockUsed = 16;
	}

	private void NextBlock()
	{
		// Each block first advances the state, then writes the four output words little-endian.
		NextState();
		PutWordLE(FX[0] ^ (FX[5] >>> 16) ^ (FX[3] << 16), FBlock, 0);
		PutWordLE(FX[2] ^ (FX[7] >>> 16) ^ (FX[5] << 16), FBlock, 4);
		PutWordLE(FX[4] ^ (FX[1] >>> 16) ^ (FX[7] << 16), FBlock, 8);
		PutWordLE(FX[6] ^ (FX[3] >>> 16) ^ (FX[1] << 16), FBlock, 12);
		FBlockUsed = 0;
	}

	protected void ExpandKeyForEncryption()
	{
		SetupKey();
	}

	/**
	 * Rabbit encrypts and decrypts the same way, so both directions build the same state.
	 */
	protected void ExpandKeyForDecryption()
	{
		SetupKey();
	}

	protected void EncryptStreamBlock(byte[] Buffer, int Index, byte[][] OutBuffer, int OutIndex, int Size)
	{
		byte[] Out = OutBuffer[0];
		for (int i = 0; i < Size; i++)
		{
			if (FBlockUsed == 16)
				NextBlock();
			// Keystream carries across calls: 10 bytes and then 10 more use bytes 0 to 9, then
			// bytes 10 to 15 and 0 to 3 of the next block, just as one 20-byte call would.
			Out[OutIndex + i] = (byte) (Buffer[Index + i] ^ FBlock[FBlockUsed++]);
		}
	}

	protected void DecryptStreamBlock(byte[] Buffer, int Index, byte[][] OutBuffer, int OutIndex, int Size)
	{
		EncryptStreamBlock(Buffer, Index, OutBuffer, OutIndex, Size);
	}

	public TElBuiltInRabbitSymmetricCrypto(int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
	{
		super(Mode);
		// Any ID other than 28695 is refused.
		if (AlgID != 28695)
			throw new EElSymmetricCryptoError(SBStrUtils.Format("Unsupported algorithm (%d)", new Object[] { Integer.valueOf(AlgID) }));
		FBlockSize = 1;
		FKeySize = 16;
	}

	/** No OID names this cipher, so every OID is refused. */
	public TElBuiltInRabbitSymmetricCrypto(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
	{
		super(Mode);
		throw new EElSymmetricCryptoError(SBStrUtils.Format("Unsupported algorithm (%s)", new Object[] { SBStrUtils.OIDToStr(AlgOID) }));
	}

	public TElBuiltInRabbitSymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode)
	{
		super(Mode);
		FBlockSize = 1;
		FKeySize = 16;
	}

	/**
	 * True makes the base constructor ignore the requested mode, send updates to the stream hooks
	 * and skip the GCM and CCM setup.
	 */
	protected static boolean GetIsStreamCipher__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls)
	{
		return true;
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID)
	{
		return AlgID == 28695;
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] AlgOID)
	{
		return false;
	}

	/**
	 * Reports a 16-byte key and a 1-byte block whatever the ID.
	 */
	protected static void GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID, int[] KeyLen, int[] BlockLen)
	{
		KeyLen[0] = 16;
		BlockLen[0] = 1;
	}

	protected static void GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] OID, int[] KeyLen, int[] BlockLen)
	{
		KeyLen[0] = 0;
		BlockLen[0] = 0;
	}

	/**
	 * The base Create methods reach these by reflection on name and parameter types; this one
	 * throws for any ID but 28695.
	 */
	public static TElBuiltInSymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
	{
		return new TElBuiltInRabbitSymmetricCrypto(AlgID, Mode);
	}

	/**
	 * Always throws, because the OID constructor does.
	 */
	public static TElBuiltInSymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
	{
		return new TElBuiltInRabbitSymmetricCrypto(AlgOID, Mode);
	}

	public static TElBuiltInSymmetricCrypto Create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, TSBBuiltInSymmetricCryptoMode Mode)
	{
		return new TElBuiltInRabbitSymmetricCrypto(Mode);
	}
}
