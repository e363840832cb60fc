package ObnoRix.Base;

/**
 * GOST 28147-89: a 64-bit block and a 256-bit key, in the modes ECB (0), OFB (1, the standard's
 * gamma mode), CFB (2) and CBC (3), and the imitovstavka MAC. The blocks are read as two
 * little-endian words, as the standard numbers the bits.
 */
public class TElGOST extends TElGOSTBase
{
	protected int[] FTables;
	protected int[] FKey = new int[8];
	protected byte[] FIV = new byte[8];
	protected int FMode;
	/** The running register of OFB, CFB and CBC, and of the MAC. */
	protected int[] FRegister = new int[2];
	/** Gamma of OFB and CFB and how much of it is used. */
	protected byte[] FGamma = new byte[8];
	protected int FGammaUsed = 8;
	protected boolean FOFBStarted;
	protected byte[] FMACTail = new byte[8];
	protected int FMACTailSize;
	protected boolean FMACStarted;

	public TElGOST()
	{
		super();
		Init(MakeSubstBlock(TElGOST.class, SBGOSTCommon.SB_GOST28147_89_CryptoPro_A_ParamSet));
	}

	public static int KeySize(Class<? extends TElGOST> cls)
	{
		return 32;
	}

	public static int BlockSize(Class<? extends TElGOST> cls)
	{
		return 8;
	}

	/** Sets the substitution tables made by MakeSubstBlock. */
	public void Init(int[] SubstBlock)
	{
		FTables = SubstBlock;
	}

	public final void SBGOST2814789$$34SetKey$public(byte[] Key)
	{
		if (Key == null || Key.length != 32)
			throw new EElSymmetricCryptoError("Invalid key material");
		for (int i = 0; i < 8; i++)
			FKey[i] = TElBuiltInSymmetricCrypto.GetWordLE(Key, i * 4);
	}

	public final void SBGOST2814789$$38SetIV$public(byte[] IV)
	{
		FIV = new byte[8];
		if (IV != null)
			System.arraycopy(IV, 0, FIV, 0, Math.min(IV.length, 8));
		Reset();
	}

	public final void TElGOST$Mode$public$setter$42(int Value)
	{
		FMode = Value;
		Reset();
	}

	/** Starts the mode and the MAC again from the IV; the key stays. */
	public void Reset()
	{
		FRegister[0] = TElBuiltInSymmetricCrypto.GetWordLE(FIV, 0);
		FRegister[1] = TElBuiltInSymmetricCrypto.GetWordLE(FIV, 4);
		FGammaUsed = 8;
		FOFBStarted = false;
		FMACTailSize = 0;
		FMACStarted = false;
	}

	private int F(int X)
	{
		return FTables[X & 0xFF] ^ FTables[256 + ((X >>> 8) & 0xFF)] ^ FTables[512 + ((X >>> 16) & 0xFF)] ^ FTables[768 + (X >>> 24)];
	}

	/** 32 rounds: the key words three times forward, then once backward. */
	public void EncryptBlock(int[] B0, int[] B1)
	{
		int N1 = B0[0];
		int N2 = B1[0];
		for (int r = 0; r < 32; r++)
		{
			int K = (r < 24) ? FKey[r & 7] : FKey[7 - (r & 7)];
			int T = N1;
			N1 = N2 ^ F(N1 + K);
			N2 = T;
		}
		// the last round does not swap the halves
		B0[0] = N2;
		B1[0] = N1;
	}

	/** 32 rounds: the key words once forward, then three times backward. */
	public void DecryptBlock(int[] B0, int[] B1)
	{
		int N1 = B0[0];
		int N2 = B1[0];
		for (int r = 0; r < 32; r++)
		{
			int K = (r < 8) ? FKey[r] : FKey[7 - (r & 7)];
			int T = N1;
			N1 = N2 ^ F(N1 + K);
			N2 = T;
		}
		B0[0] = N2;
		B1[0] = N1;
	}

	/** The 16 rounds of the MAC, without the final swap. */
	private void MACRounds(int[] R)
	{
		int N1 = R[0];
		int N2 = R[1];
		for (int r = 0; r < 16; r++)
		{
			int T = N1;
			N1 = N2 ^ F(N1 + FKey[r & 7]);
			N2 = T;
		}
		R[0] = N1;
		R[1] = N2;
	}

	private void EncryptWords(int[] R)
	{
		int[] B0 = { R[0] };
		int[] B1 = { R[1] };
		EncryptBlock(B0, B1);
		R[0] = B0[0];
		R[1] = B1[0];
	}

	/** Next gamma block of OFB: the register steps by the standard's constants, then is encrypted. */
	private void NextOFBGamma()
	{
		if (!FOFBStarted)
		{
			EncryptWords(FRegister);
			FOFBStarted = true;
		}
		FRegister[0] += SBGOST2814789.C2;
		long N4 = (FRegister[1] & 0xFFFFFFFFL) + (SBGOST2814789.C1 & 0xFFFFFFFFL);
		// N4 is added modulo 2^32 - 1
		if (N4 >= 0xFFFFFFFFL)
			N4 -= 0xFFFFFFFFL;
		FRegister[1] = (int) N4;
		int[] G = { FRegister[0], FRegister[1] };
		EncryptWords(G);
		TElBuiltInSymmetricCrypto.PutWordLE(G[0], FGamma, 0);
		TElBuiltInSymmetricCrypto.PutWordLE(G[1], FGamma, 4);
		FGammaUsed = 0;
	}

	private void Process(byte[] In, int InIndex, int Size, byte[] Out, int OutIndex, boolean Encrypt)
	{
		if (FMode == SBGOST2814789.GOSTMode_ECB || FMode == SBGOST2814789.GOSTMode_CBC)
		{
			if ((Size & 7) != 0)
				throw new EElSymmetricCryptoError("Input data is not a multiple of the block size");
			for (int i = 0; i < Size; i += 8)
			{
				int[] B0 = { TElBuiltInSymmetricCrypto.GetWordLE(In, InIndex + i) };
				int[] B1 = { TElBuiltInSymmetricCrypto.GetWordLE(In, InIndex + i + 4) };
				int C0 = B0[0];
				int C1 = B1[0];
				boolean CBC = FMode == SBGOST2814789.GOSTMode_CBC;
				if (Encrypt)
				{
					if (CBC)
					{
						B0[0] ^= FRegister[0];
						B1[0] ^= FRegister[1];
					}
					EncryptBlock(B0, B1);
					if (CBC)
					{
						FRegister[0] = B0[0];
						FRegister[1] = B1[0];
					}
				}
				else
				{
					DecryptBlock(B0, B1);
					if (CBC)
					{
						B0[0] ^= FRegister[0];
						B1[0] ^= FRegister[1];
						FRegister[0] = C0;
						FRegister[1] = C1;
					}
				}
				TElBuiltInSymmetricCrypto.PutWordLE(B0[0], Out, OutIndex + i);
				TElBuiltInSymmetricCrypto.PutWordLE(B1[0], Out, OutIndex + i + 4);
			}
			return;
		}
		for (int i = 0; i < Size; i++)
		{
			if (FGammaUsed == 8)
			{
				if (FMode == SBGOST2814789.GOSTMode_OFB)
					NextOFBGamma();
				else
				{
					// CFB: the gamma is the encrypted register, which then collects the cipher text
					int[] G = { FRegister[0], FRegister[1] };
					EncryptWords(G);
					TElBuiltInSymmetricCrypto.PutWordLE(G[0], FGamma, 0);
					TElBuiltInSymmetricCrypto.PutWordLE(G[1], FGamma, 4);
					FGammaUsed = 0;
				}
			}
			byte C = In[InIndex + i];
			byte P = (byte) (C ^ FGamma[FGammaUsed]);
			if (FMode == SBGOST2814789.GOSTMode_CFB)
			{
				// the register takes the cipher byte at the position of this gamma byte
				byte CipherByte = Encrypt ? P : C;
				int Word = FGammaUsed >>> 2;
				int Shift = (FGammaUsed & 3) * 8;
				FRegister[Word] = (FRegister[Word] & ~(0xFF << Shift)) | ((CipherByte & 0xFF) << Shift);
			}
			FGammaUsed++;
			Out[OutIndex + i] = P;
		}
	}

	/** Encrypts Size bytes of In from InIndex into OutBuffer[0] at OutIndex in the current mode. */
	public void Encrypt_Block(byte[] In, int InIndex, int Size, byte[][] OutBuffer, int[] OutSize, int OutIndex)
	{
		Process(In, InIndex, Size, OutBuffer[0], OutIndex, true);
		OutSize[0] = Size;
	}

	public void Decrypt_Block(byte[] In, int InIndex, int Size, byte[][] OutBuffer, int[] OutSize, int OutIndex)
	{
		Process(In, InIndex, Size, OutBuffer[0], OutIndex, false);
		OutSize[0] = Size;
	}

	/** Encrypts all of In into a new array in OutBuffer[0]. */
	public void EncryptBuf(byte[] In, byte[][] OutBuffer)
	{
		int Size = (In != null) ? In.length : 0;
		OutBuffer[0] = new byte[Size];
		Process(In, 0, Size, OutBuffer[0], 0, true);
	}

	public void DecryptBuf(byte[] In, byte[][] OutBuffer)
	{
		int Size = (In != null) ? In.length : 0;
		OutBuffer[0] = new byte[Size];
		Process(In, 0, Size, OutBuffer[0], 0, false);
	}

	/** Adds Size bytes to the MAC, whose register starts at the IV. */
	public void MAC_Block(byte[] In, int InIndex, int Size)
	{
		for (int i = 0; i < Size; i++)
		{
			// a full block is taken in only when more data follows, so the last one stays for MAC_Finalize
			if (FMACTailSize == 8)
			{
				FRegister[0] ^= TElBuiltInSymmetricCrypto.GetWordLE(FMACTail, 0);
				FRegister[1] ^= TElBuiltInSymmetricCrypto.GetWordLE(FMACTail, 4);
				MACRounds(FRegister);
				FMACTailSize = 0;
				FMACStarted = true;
			}
			FMACTail[FMACTailSize++] = In[InIndex + i];
		}
	}

	/**
	 * Ends the MAC (a partial last block is padded with zeros) and puts its first MACBits bits in
	 * a new array in MAC[0].
	 */
	public void MAC_Finalize(int MACBits, byte[][] MAC)
	{
		if (FMACTailSize > 0)
		{
			for (int i = FMACTailSize; i < 8; i++)
				FMACTail[i] = 0;
			FRegister[0] ^= TElBuiltInSymmetricCrypto.GetWordLE(FMACTail, 0);
			FRegister[1] ^= TElBuiltInSymmetricCrypto.GetWordLE(FMACTail, 4);
			MACRounds(FRegister);
			FMACTailSize = 0;
			// a message of a single block is followed by a block of zeros
			if (!FMACStarted)
				MACRounds(FRegister);
		}
		byte[] Full = new byte[8];
		TElBuiltInSymmetricCrypto.PutWordLE(FRegister[0], Full, 0);
		TElBuiltInSymmetricCrypto.PutWordLE(FRegister[1], Full, 4);
		int Bytes = Math.min((MACBits + 7) / 8, 8);
		MAC[0] = new byte[Bytes];
		System.arraycopy(Full, 0, MAC[0], 0, Bytes);
	}
}
