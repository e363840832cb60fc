package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Base of the built-in symmetric ciphers. It runs the modes of operation (ECB, CBC, CTR, CFB,
 * GCM, CCM), the padding and the buffering of partial blocks; a subclass supplies the cipher
 * itself through the block hooks (EncryptBlock8/DecryptBlock8 for 8-byte blocks,
 * EncryptBlock16/DecryptBlock16 for 16-byte blocks, or EncryptBlock/DecryptBlock on bytes for
 * other block sizes) or, for a stream cipher, EncryptStreamBlock/DecryptStreamBlock, together
 * with ExpandKeyForEncryption and ExpandKeyForDecryption.
 *
 * The block hooks take the block as 32-bit words read little-endian from the bytes (the
 * in-memory layout of the original code), so a cipher defined on big-endian words swaps them.
 */
public abstract class TElBuiltInSymmetricCrypto extends TObject
{
	protected TElCustomCryptoKey FKeyMaterial;
	protected TSBBuiltInSymmetricCryptoMode FMode = TSBBuiltInSymmetricCryptoMode.cmDefault;
	protected TSBSymmetricCipherPadding FPadding = TSBSymmetricCipherPadding.cpNone;
	protected int FKeySize;
	protected int FBlockSize = 16;
	protected byte[] FOID = new byte[0];
	protected boolean FCTRLittleEndian;
	protected byte[] FNonce = new byte[0];
	protected int FTagSize = 16;
	protected boolean FAssociatedData;
	protected long FAssociatedDataSize;
	protected long FPayloadSize;

	/** The chaining vector: the previous cipher block (CBC), the counter (CTR), the feedback register (CFB). */
	protected byte[] FVector = new byte[0];
	/** Bytes of input waiting for a whole block. */
	protected byte[] FTail = new byte[0];
	protected int FTailSize;
	/** Keystream of CTR, CFB and GCM, and how much of it is used. */
	protected byte[] FKeystream = new byte[0];
	protected int FKeystreamUsed;
	protected boolean FEncrypting;

	/* GCM and CCM state */
	protected byte[] FAEADHashKey = new byte[0];
	protected byte[] FAEADMac = new byte[0];
	protected byte[] FAEADFirstCounter = new byte[0];
	protected byte[] FAEADADBuffer = new byte[0];
	protected int FAEADADSize;
	protected long FAEADADTotal;
	protected long FAEADPayloadTotal;
	protected byte[] FAEADPayloadBuffer = new byte[0];
	protected int FAEADPayloadBufferSize;

	public TElBuiltInSymmetricCrypto()
	{
		super();
	}

	public TElBuiltInSymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode)
	{
		super();
		// a stream cipher has no mode of operation
		if (GetIsStreamCipher(getClass()))
			FMode = TSBBuiltInSymmetricCryptoMode.cmDefault;
		else if (Mode.fpcOrdinal() == 0)
			FMode = TSBBuiltInSymmetricCryptoMode.cmCBC;
		else
			FMode = Mode;
	}

	// ---- the cipher hooks: a cipher implements the block hooks of its block size ----

	protected void SetKeyMaterial(TElCustomCryptoKey Material)
	{
		FKeyMaterial = Material;
	}

	protected abstract void ExpandKeyForEncryption();

	protected abstract void ExpandKeyForDecryption();

	protected void EncryptBlock8(int[] B0, int[] B1)
	{
		throw new EElSymmetricCryptoError("Invalid block size");
	}

	protected void DecryptBlock8(int[] B0, int[] B1)
	{
		throw new EElSymmetricCryptoError("Invalid block size");
	}

	protected void EncryptBlock16(int[] B0, int[] B1, int[] B2, int[] B3)
	{
		throw new EElSymmetricCryptoError("Invalid block size");
	}

	protected void DecryptBlock16(int[] B0, int[] B1, int[] B2, int[] B3)
	{
		throw new EElSymmetricCryptoError("Invalid block size");
	}

	/**
	 * Encrypts one block of FBlockSize bytes from Buffer at Index into OutBuffer at OutIndex (the
	 * two may be the same). 8- and 16-byte blocks go through the word hooks.
	 */
	protected void EncryptBlock(byte[] Buffer, int Index, byte[] OutBuffer, int OutIndex)
	{
		ProcessBlock(Buffer, Index, OutBuffer, OutIndex, true);
	}

	protected void DecryptBlock(byte[] Buffer, int Index, byte[] OutBuffer, int OutIndex)
	{
		ProcessBlock(Buffer, Index, OutBuffer, OutIndex, false);
	}

	private void ProcessBlock(byte[] Buffer, int Index, byte[] OutBuffer, int OutIndex, boolean Encrypt)
	{
		if (FBlockSize == 8)
		{
			int[] B0 = new int[] { GetWordLE(Buffer, Index) };
			int[] B1 = new int[] { GetWordLE(Buffer, Index + 4) };
			if (Encrypt)
				EncryptBlock8(B0, B1);
			else
				DecryptBlock8(B0, B1);
			PutWordLE(B0[0], OutBuffer, OutIndex);
			PutWordLE(B1[0], OutBuffer, OutIndex + 4);
		}
		else if (FBlockSize == 16)
		{
			int[] B0 = new int[] { GetWordLE(Buffer, Index) };
			int[] B1 = new int[] { GetWordLE(Buffer, Index + 4) };
			int[] B2 = new int[] { GetWordLE(Buffer, Index + 8) };
			int[] B3 = new int[] { GetWordLE(Buffer, Index + 12) };
			if (Encrypt)
				EncryptBlock16(B0, B1, B2, B3);
			else
				DecryptBlock16(B0, B1, B2, B3);
			PutWordLE(B0[0], OutBuffer, OutIndex);
			PutWordLE(B1[0], OutBuffer, OutIndex + 4);
			PutWordLE(B2[0], OutBuffer, OutIndex + 8);
			PutWordLE(B3[0], OutBuffer, OutIndex + 12);
		}
		else
			throw new EElSymmetricCryptoError("Invalid block size");
	}

	protected void EncryptStreamBlock(byte[] Buffer, int Index, byte[][] OutBuffer, int OutIndex, int Size)
	{
		throw new EElSymmetricCryptoError("Unsupported operation");
	}

	protected void DecryptStreamBlock(byte[] Buffer, int Index, byte[][] OutBuffer, int OutIndex, int Size)
	{
		throw new EElSymmetricCryptoError("Unsupported operation");
	}

	// ---- word and block conversions used by the subclasses ----

	protected static int GetWordLE(byte[] B, int Index)
	{
		return (B[Index] & 0xFF) | ((B[Index + 1] & 0xFF) << 8) | ((B[Index + 2] & 0xFF) << 16) | ((B[Index + 3] & 0xFF) << 24);
	}

	protected static void PutWordLE(int W, byte[] B, int Index)
	{
		B[Index] = (byte) W;
		B[Index + 1] = (byte) (W >>> 8);
		B[Index + 2] = (byte) (W >>> 16);
		B[Index + 3] = (byte) (W >>> 24);
	}

	/** Splits an 8-byte block into its two words. */
	protected static void BlockToUInts8(byte[] Block, int[] B0, int[] B1)
	{
		B0[0] = GetWordLE(Block, 0);
		B1[0] = GetWordLE(Block, 4);
	}

	/** Joins two words into an 8-byte block. */
	protected static void UIntsToBlock8(int B0, int B1, byte[] Block)
	{
		PutWordLE(B0, Block, 0);
		PutWordLE(B1, Block, 4);
	}

	// ---- properties ----

	public TElCustomCryptoKey getKeyMaterial()
	{
		return FKeyMaterial;
	}

	public int getKeySize()
	{
		return FKeySize;
	}

	public int getBlockSize()
	{
		return FBlockSize;
	}

	public TSBBuiltInSymmetricCryptoMode getMode()
	{
		return FMode;
	}

	public byte[] getOID()
	{
		return FOID;
	}

	public TSBSymmetricCipherPadding getPadding()
	{
		return FPadding;
	}

	public void setPadding(TSBSymmetricCipherPadding Value)
	{
		FPadding = Value;
	}

	public boolean getCTRLittleEndian()
	{
		return FCTRLittleEndian;
	}

	public void setCTRLittleEndian(boolean Value)
	{
		FCTRLittleEndian = Value;
	}

	public byte[] getNonce()
	{
		return FNonce;
	}

	public void setNonce(byte[] Value)
	{
		FNonce = (Value == null) ? new byte[0] : Value.clone();
	}

	public int getTagSize()
	{
		return FTagSize;
	}

	public void setTagSize(int Value)
	{
		FTagSize = Value;
	}

	/** While true, the data given to the update calls is associated data (GCM and CCM). */
	public boolean getAssociatedData()
	{
		return FAssociatedData;
	}

	public void setAssociatedData(boolean Value)
	{
		if (FAssociatedData && !Value)
			EndAssociatedData();
		FAssociatedData = Value;
	}

	public long getAssociatedDataSize()
	{
		return FAssociatedDataSize;
	}

	public void setAssociatedDataSize(long Value)
	{
		FAssociatedDataSize = Value;
	}

	public long getPayloadSize()
	{
		return FPayloadSize;
	}

	public void setPayloadSize(long Value)
	{
		FPayloadSize = Value;
	}

	// ---- encryption and decryption ----

	private boolean IsStreamCipherInstance()
	{
		return GetIsStreamCipher(getClass());
	}

	private void CheckKeyMaterial()
	{
		if (FKeyMaterial == null)
			throw new EElSymmetricCryptoError("Key material is not set");
	}

	private void ResetState(boolean Encrypting)
	{
		FEncrypting = Encrypting;
		FTail = new byte[Math.max(FBlockSize, 1)];
		FTailSize = 0;
		FKeystream = new byte[Math.max(FBlockSize, 1)];
		FKeystreamUsed = FKeystream.length;
		FVector = new byte[Math.max(FBlockSize, 1)];
		byte[] IV = FKeyMaterial.SBCryptoProv$$72GetIV$public();
		if (IV != null)
			System.arraycopy(IV, 0, FVector, 0, Math.min(IV.length, FVector.length));
		FAssociatedData = false;
	}

	/** Whether the block cipher runs in its decrypting direction in the current mode. */
	private boolean UsesDecryptDirection()
	{
		int Mode = FMode.fpcOrdinal();
		return Mode <= 2;
	}

	public void InitializeEncryption()
	{
		CheckKeyMaterial();
		ExpandKeyForEncryption();
		ResetState(true);
		if (!IsStreamCipherInstance())
			InitializeAEAD();
	}

	public void InitializeDecryption()
	{
		CheckKeyMaterial();
		if (IsStreamCipherInstance() || !UsesDecryptDirection())
			ExpandKeyForEncryption();
		else
			ExpandKeyForDecryption();
		ResetState(false);
		if (!IsStreamCipherInstance())
			InitializeAEAD();
	}

	/**
	 * How many bytes an update of InSize bytes writes. ECB and CBC write whole blocks; when
	 * decrypting with padding the last whole block is held back for FinalizeDecryption.
	 */
	protected int UpdateOutputSize(int InSize)
	{
		if (IsStreamCipherInstance() || FAssociatedData)
			return FAssociatedData ? 0 : InSize;
		int Mode = FMode.fpcOrdinal();
		if (Mode == 3 || Mode == 4)
			return InSize;
		if (Mode == 5 || Mode == 6)
			return FEncrypting ? InSize : 0;
		int Total = FTailSize + InSize;
		if (!FEncrypting && FPadding == TSBSymmetricCipherPadding.cpPKCS5)
			return Total <= FBlockSize ? 0 : ((Total - 1) / FBlockSize) * FBlockSize;
		return (Total / FBlockSize) * FBlockSize;
	}

	/**
	 * Returns false and sets OutSize[0] to the size needed when OutSize[0] is smaller. An OutSize of
	 * 0 is a size query; a nonzero size that is too small raises an error.
	 */
	private static boolean CheckOutSize(int[] OutSize, int Needed)
	{
		if (OutSize[0] >= Needed)
			return true;
		boolean Query = OutSize[0] == 0;
		OutSize[0] = Needed;
		if (!Query)
			throw new EElSymmetricCryptoError("Output buffer too small");
		return false;
	}

	public void EncryptUpdate(byte[] InBuffer, int InIndex, int InSize, byte[][] OutBuffer, int OutIndex, int[] OutSize)
	{
		int Needed = UpdateOutputSize(InSize);
		if (!CheckOutSize(OutSize, Needed))
			return;
		OutSize[0] = Update(InBuffer, InIndex, InSize, OutBuffer, OutIndex, true);
	}

	public void DecryptUpdate(byte[] InBuffer, int InIndex, int InSize, byte[][] OutBuffer, int OutIndex, int[] OutSize)
	{
		int Needed = UpdateOutputSize(InSize);
		if (!CheckOutSize(OutSize, Needed))
			return;
		OutSize[0] = Update(InBuffer, InIndex, InSize, OutBuffer, OutIndex, false);
	}

	private int Update(byte[] InBuffer, int InIndex, int InSize, byte[][] OutBuffer, int OutIndex, boolean Encrypt)
	{
		if (InSize <= 0)
			return 0;
		if (IsStreamCipherInstance())
		{
			if (Encrypt)
				EncryptStreamBlock(InBuffer, InIndex, OutBuffer, OutIndex, InSize);
			else
				DecryptStreamBlock(InBuffer, InIndex, OutBuffer, OutIndex, InSize);
			return InSize;
		}
		if (FAssociatedData)
		{
			AddAssociatedData(InBuffer, InIndex, InSize);
			return 0;
		}
		byte[] Out = OutBuffer[0];
		switch (FMode.fpcOrdinal())
		{
			case 3:
				CTRProcess(InBuffer, InIndex, InSize, Out, OutIndex);
				return InSize;
			case 4:
				CFBProcess(InBuffer, InIndex, InSize, Out, OutIndex, Encrypt);
				return InSize;
			case 5:
			case 6:
				return AEADUpdate(InBuffer, InIndex, InSize, Out, OutIndex, Encrypt);
			default:
				return BlockModeUpdate(InBuffer, InIndex, InSize, Out, OutIndex, Encrypt);
		}
	}

	/** ECB and CBC over whole blocks, keeping the remainder (and, when unpadding, the last block) in FTail. */
	private int BlockModeUpdate(byte[] InBuffer, int InIndex, int InSize, byte[] Out, int OutIndex, boolean Encrypt)
	{
		int Written = 0;
		boolean HoldLast = !Encrypt && FPadding == TSBSymmetricCipherPadding.cpPKCS5;
		while (InSize > 0)
		{
			// a full block is processed only once more input follows it, so that when unpadding
			// the last block stays for FinalizeDecryption
			if (FTailSize == FBlockSize)
			{
				ProcessChained(FTail, 0, Out, OutIndex + Written, Encrypt);
				Written += FBlockSize;
				FTailSize = 0;
			}
			int Count = Math.min(FBlockSize - FTailSize, InSize);
			System.arraycopy(InBuffer, InIndex, FTail, FTailSize, Count);
			FTailSize += Count;
			InIndex += Count;
			InSize -= Count;
		}
		if (FTailSize == FBlockSize && !HoldLast)
		{
			ProcessChained(FTail, 0, Out, OutIndex + Written, Encrypt);
			Written += FBlockSize;
			FTailSize = 0;
		}
		return Written;
	}

	/** One block of ECB or CBC. */
	private void ProcessChained(byte[] Block, int Index, byte[] Out, int OutIndex, boolean Encrypt)
	{
		boolean CBC = FMode == TSBBuiltInSymmetricCryptoMode.cmCBC;
		if (Encrypt)
		{
			byte[] Tmp = new byte[FBlockSize];
			for (int i = 0; i < FBlockSize; i++)
				Tmp[i] = CBC ? (byte) (Block[Index + i] ^ FVector[i]) : Block[Index + i];
			EncryptBlock(Tmp, 0, Out, OutIndex);
			if (CBC)
				System.arraycopy(Out, OutIndex, FVector, 0, FBlockSize);
		}
		else
		{
			byte[] Cipher = new byte[FBlockSize];
			System.arraycopy(Block, Index, Cipher, 0, FBlockSize);
			DecryptBlock(Cipher, 0, Out, OutIndex);
			if (CBC)
			{
				for (int i = 0; i < FBlockSize; i++)
					Out[OutIndex + i] ^= FVector[i];
				System.arraycopy(Cipher, 0, FVector, 0, FBlockSize);
			}
		}
	}

	/** Adds one to the counter block, big-endian unless FCTRLittleEndian is set. */
	private void IncrementCounter(byte[] Counter)
	{
		if (FCTRLittleEndian)
		{
			for (int i = 0; i < Counter.length; i++)
				if (++Counter[i] != 0)
					break;
		}
		else
		{
			for (int i = Counter.length - 1; i >= 0; i--)
				if (++Counter[i] != 0)
					break;
		}
	}

	private void CTRProcess(byte[] InBuffer, int InIndex, int InSize, byte[] Out, int OutIndex)
	{
		for (int i = 0; i < InSize; i++)
		{
			if (FKeystreamUsed == FBlockSize)
			{
				EncryptBlock(FVector, 0, FKeystream, 0);
				IncrementCounter(FVector);
				FKeystreamUsed = 0;
			}
			Out[OutIndex + i] = (byte) (InBuffer[InIndex + i] ^ FKeystream[FKeystreamUsed++]);
		}
	}

	/**
	 * Cipher feedback over the whole block: each keystream block is the encryption of the
	 * previous cipher block (the IV at first). GOST and SSH1 use this mode.
	 */
	private void CFBProcess(byte[] InBuffer, int InIndex, int InSize, byte[] Out, int OutIndex, boolean Encrypt)
	{
		for (int i = 0; i < InSize; i++)
		{
			if (FKeystreamUsed == FBlockSize)
			{
				EncryptBlock(FVector, 0, FKeystream, 0);
				FKeystreamUsed = 0;
			}
			byte In = InBuffer[InIndex + i];
			byte Res = (byte) (In ^ FKeystream[FKeystreamUsed]);
			// the register collects the cipher bytes of this block
			FVector[FKeystreamUsed] = Encrypt ? Res : In;
			FKeystreamUsed++;
			Out[OutIndex + i] = Res;
		}
	}

	public void FinalizeEncryption(byte[][] OutBuffer, int OutIndex, int[] OutSize)
	{
		int Needed = FinalOutputSize();
		if (!CheckOutSize(OutSize, Needed))
			return;
		OutSize[0] = Finish(OutBuffer[0], OutIndex, true);
	}

	public void FinalizeDecryption(byte[][] OutBuffer, int OutIndex, int[] OutSize)
	{
		int Needed = FinalOutputSize();
		if (!CheckOutSize(OutSize, Needed))
			return;
		OutSize[0] = Finish(OutBuffer[0], OutIndex, false);
	}

	protected int FinalOutputSize()
	{
		if (IsStreamCipherInstance())
			return 0;
		int Mode = FMode.fpcOrdinal();
		if (Mode == 3 || Mode == 4)
			return 0;
		if (Mode == 5 || Mode == 6)
			return FEncrypting ? FTagSize : Math.max(FAEADPayloadBufferSize - FTagSize, 0);
		if (FPadding == TSBSymmetricCipherPadding.cpPKCS5)
			return FEncrypting ? FBlockSize : FTailSize;
		return 0;
	}

	private int Finish(byte[] Out, int OutIndex, boolean Encrypt)
	{
		if (IsStreamCipherInstance())
			return 0;
		int Mode = FMode.fpcOrdinal();
		if (Mode == 3 || Mode == 4)
			return 0;
		if (Mode == 5 || Mode == 6)
			return AEADFinish(Out, OutIndex, Encrypt);
		if (Encrypt)
		{
			if (FPadding == TSBSymmetricCipherPadding.cpPKCS5)
			{
				int Pad = FBlockSize - FTailSize;
				for (int i = FTailSize; i < FBlockSize; i++)
					FTail[i] = (byte) Pad;
				ProcessChained(FTail, 0, Out, OutIndex, true);
				FTailSize = 0;
				return FBlockSize;
			}
			if (FTailSize != 0)
				throw new EElSymmetricCryptoError("Input data is not a multiple of the block size");
			return 0;
		}
		if (FPadding == TSBSymmetricCipherPadding.cpPKCS5)
		{
			if (FTailSize != FBlockSize)
				throw new EElSymmetricCryptoError("Invalid padding");
			byte[] Plain = new byte[FBlockSize];
			ProcessChained(FTail, 0, Plain, 0, false);
			FTailSize = 0;
			int Pad = Plain[FBlockSize - 1] & 0xFF;
			if (Pad < 1 || Pad > FBlockSize)
				throw new EElSymmetricCryptoError("Invalid padding");
			for (int i = FBlockSize - Pad; i < FBlockSize; i++)
				if ((Plain[i] & 0xFF) != Pad)
					throw new EElSymmetricCryptoError("Invalid padding");
			System.arraycopy(Plain, 0, Out, OutIndex, FBlockSize - Pad);
			return FBlockSize - Pad;
		}
		if (FTailSize != 0)
			throw new EElSymmetricCryptoError("Input data is not a multiple of the block size");
		return 0;
	}

	// ---- GCM (ordinal 6) and CCM (ordinal 5) ----

	private void InitializeAEAD()
	{
		int Mode = FMode.fpcOrdinal();
		if (Mode != 5 && Mode != 6)
			return;
		if (FBlockSize != 16)
			throw new EElSymmetricCryptoError("Invalid cipher mode of operation");
		FAEADADBuffer = new byte[16];
		FAEADADSize = 0;
		FAEADADTotal = 0;
		FAEADPayloadTotal = 0;
		FAEADMac = new byte[16];
		FAEADPayloadBuffer = new byte[0];
		FAEADPayloadBufferSize = 0;
		FAEADPayloadStarted = false;
		if (Mode == 6)
		{
			FAEADHashKey = new byte[16];
			EncryptBlock(new byte[16], 0, FAEADHashKey, 0);
			byte[] J0 = new byte[16];
			if (FNonce.length == 12)
			{
				System.arraycopy(FNonce, 0, J0, 0, 12);
				J0[15] = 1;
			}
			else
			{
				byte[] Padded = new byte[((FNonce.length + 15) / 16) * 16 + 16];
				System.arraycopy(FNonce, 0, Padded, 0, FNonce.length);
				long Bits = (long) FNonce.length * 8;
				for (int i = 0; i < 8; i++)
					Padded[Padded.length - 1 - i] = (byte) (Bits >>> (8 * i));
				byte[][] Res = new byte[][] { J0 };
				SBCryptoProvBuiltInSym.GHASHData(Padded, FAEADHashKey, Res);
			}
			FAEADFirstCounter = J0.clone();
			byte[][] Counter = new byte[][] { J0.clone() };
			SBCryptoProvBuiltInSym.GCMInc32(Counter, Counter);
			FVector = Counter[0];
			FKeystreamUsed = 16;
		}
		else
		{
			// CCM: the nonce is 7 to 13 bytes; B0 carries the flags, the nonce and the payload length
			int N = FNonce.length;
			if (N < 7 || N > 13 || FTagSize < 4 || FTagSize > 16 || (FTagSize & 1) != 0)
				throw new EElSymmetricCryptoError("Invalid AEAD parameters");
			int L = 15 - N;
			byte[] B0 = new byte[16];
			B0[0] = (byte) (((FAssociatedDataSize > 0) ? 0x40 : 0) | (((FTagSize - 2) / 2) << 3) | (L - 1));
			System.arraycopy(FNonce, 0, B0, 1, N);
			long Len = FPayloadSize;
			for (int i = 0; i < L; i++)
				B0[15 - i] = (byte) (Len >>> (8 * i));
			EncryptBlock(B0, 0, FAEADMac, 0);
			byte[] Ctr = new byte[16];
			Ctr[0] = (byte) (L - 1);
			System.arraycopy(FNonce, 0, Ctr, 1, N);
			FAEADFirstCounter = Ctr.clone();
			byte[][] Next = new byte[][] { Ctr };
			SBCryptoProvBuiltInSym.CCMInc24(Next, Next);
			FVector = Next[0];
			FKeystreamUsed = 16;
			if (FAssociatedDataSize > 0)
			{
				// the associated data starts with its length
				if (FAssociatedDataSize < 0xFF00)
				{
					FAEADADBuffer[0] = (byte) (FAssociatedDataSize >>> 8);
					FAEADADBuffer[1] = (byte) FAssociatedDataSize;
					FAEADADSize = 2;
				}
				else
				{
					FAEADADBuffer[0] = (byte) 0xFF;
					FAEADADBuffer[1] = (byte) 0xFE;
					for (int i = 0; i < 4; i++)
						FAEADADBuffer[2 + i] = (byte) (FAssociatedDataSize >>> (24 - 8 * i));
					FAEADADSize = 6;
				}
			}
		}
	}

	private void AddAssociatedData(byte[] Buffer, int Index, int Size)
	{
		FAEADADTotal += Size;
		for (int i = 0; i < Size; i++)
		{
			FAEADADBuffer[FAEADADSize++] = Buffer[Index + i];
			if (FAEADADSize == 16)
			{
				AbsorbBlock(FAEADADBuffer);
				FAEADADSize = 0;
			}
		}
	}

	/** Ends the associated data: a partial last block is padded with zeros and absorbed. */
	private void EndAssociatedData()
	{
		if (FAEADADSize > 0)
		{
			for (int i = FAEADADSize; i < 16; i++)
				FAEADADBuffer[i] = 0;
			AbsorbBlock(FAEADADBuffer);
			FAEADADSize = 0;
		}
	}

	/** GHASH (GCM) or CBC-MAC (CCM) over one 16-byte block. */
	private void AbsorbBlock(byte[] Block)
	{
		if (FMode.fpcOrdinal() == 6)
		{
			byte[][] Res = new byte[][] { new byte[16] };
			SBCryptoProvBuiltInSym.GHASH(FAEADMac, Block, FAEADHashKey, Res);
			FAEADMac = Res[0];
		}
		else
		{
			for (int i = 0; i < 16; i++)
				FAEADMac[i] ^= Block[i];
			EncryptBlock(FAEADMac, 0, FAEADMac, 0);
		}
	}

	/** GCM and CCM keystream: the counter is encrypted and then incremented (32 bits for GCM, 24 for CCM). */
	private void GCMCrypt(byte[] InBuffer, int InIndex, int InSize, byte[] Out, int OutIndex)
	{
		for (int i = 0; i < InSize; i++)
		{
			if (FKeystreamUsed == 16)
			{
				EncryptBlock(FVector, 0, FKeystream, 0);
				byte[][] Counter = new byte[][] { FVector };
				if (FMode.fpcOrdinal() == 6)
					SBCryptoProvBuiltInSym.GCMInc32(Counter, Counter);
				else
					SBCryptoProvBuiltInSym.CCMInc24(Counter, Counter);
				FKeystreamUsed = 0;
			}
			Out[OutIndex + i] = (byte) (InBuffer[InIndex + i] ^ FKeystream[FKeystreamUsed++]);
		}
	}

	/** Feeds cipher text (GCM) or plain text (CCM) into the authentication, a block at a time. */
	private void AbsorbPayload(byte[] Buffer, int Index, int Size)
	{
		for (int i = 0; i < Size; i++)
		{
			FAEADADBuffer[FAEADADSize++] = Buffer[Index + i];
			if (FAEADADSize == 16)
			{
				AbsorbBlock(FAEADADBuffer);
				FAEADADSize = 0;
			}
		}
	}

	/** Marks the start of the payload: the associated data ends there. */
	private void StartPayload()
	{
		if (!FAEADPayloadStarted)
		{
			EndAssociatedData();
			FAEADPayloadStarted = true;
		}
	}

	protected boolean FAEADPayloadStarted;

	/**
	 * Encryption writes as it goes. Decryption keeps the input until FinalizeDecryption, because
	 * its last FTagSize bytes are the tag, which must be checked before any plain text is given
	 * out.
	 */
	private int AEADUpdate(byte[] InBuffer, int InIndex, int InSize, byte[] Out, int OutIndex, boolean Encrypt)
	{
		StartPayload();
		if (Encrypt)
		{
			FAEADPayloadTotal += InSize;
			if (FMode.fpcOrdinal() == 6)
			{
				GCMCrypt(InBuffer, InIndex, InSize, Out, OutIndex);
				AbsorbPayload(Out, OutIndex, InSize);
			}
			else
			{
				AbsorbPayload(InBuffer, InIndex, InSize);
				GCMCrypt(InBuffer, InIndex, InSize, Out, OutIndex);
			}
			return InSize;
		}
		byte[] Joined = new byte[FAEADPayloadBufferSize + InSize];
		System.arraycopy(FAEADPayloadBuffer, 0, Joined, 0, FAEADPayloadBufferSize);
		System.arraycopy(InBuffer, InIndex, Joined, FAEADPayloadBufferSize, InSize);
		FAEADPayloadBuffer = Joined;
		FAEADPayloadBufferSize = Joined.length;
		return 0;
	}

	private int AEADFinish(byte[] Out, int OutIndex, boolean Encrypt)
	{
		StartPayload();
		int Written = 0;
		boolean GCM = FMode.fpcOrdinal() == 6;
		byte[] Expected = null;
		byte[] Plain = null;
		if (!Encrypt)
		{
			int Size = FAEADPayloadBufferSize - FTagSize;
			if (Size < 0)
				throw new EElSymmetricCryptoError("Invalid authentication tag");
			Expected = new byte[FTagSize];
			System.arraycopy(FAEADPayloadBuffer, Size, Expected, 0, FTagSize);
			FAEADPayloadTotal = Size;
			Plain = new byte[Size];
			if (GCM)
				AbsorbPayload(FAEADPayloadBuffer, 0, Size);
			GCMCrypt(FAEADPayloadBuffer, 0, Size, Plain, 0);
			if (!GCM)
				AbsorbPayload(Plain, 0, Size);
			Written = Size;
		}
		// the partial last block of the payload is padded with zeros
		EndAssociatedData();
		if (GCM)
		{
			byte[] LenBlock = new byte[16];
			long ABits = FAEADADTotal * 8;
			long CBits = FAEADPayloadTotal * 8;
			for (int i = 0; i < 8; i++)
			{
				LenBlock[7 - i] = (byte) (ABits >>> (8 * i));
				LenBlock[15 - i] = (byte) (CBits >>> (8 * i));
			}
			AbsorbBlock(LenBlock);
		}
		byte[] Tag = new byte[16];
		EncryptBlock(FAEADFirstCounter, 0, Tag, 0);
		for (int i = 0; i < 16; i++)
			Tag[i] ^= FAEADMac[i];
		if (Encrypt)
		{
			System.arraycopy(Tag, 0, Out, OutIndex, FTagSize);
			return FTagSize;
		}
		int Diff = 0;
		for (int i = 0; i < FTagSize; i++)
			Diff |= Tag[i] ^ Expected[i];
		if (Diff != 0)
			throw new EElSymmetricCryptoError("Invalid authentication tag");
		System.arraycopy(Plain, 0, Out, OutIndex, Written);
		return Written;
	}

	// ---- class methods, dispatched by reflection to the class given ----

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID)
	{
		return false;
	}

	protected static boolean IsAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] AlgOID)
	{
		return false;
	}

	protected static void GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID, int[] KeyLen, int[] BlockLen)
	{
		KeyLen[0] = 0;
		BlockLen[0] = 0;
	}

	protected static void GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] OID, int[] KeyLen, int[] BlockLen)
	{
		KeyLen[0] = 0;
		BlockLen[0] = 0;
	}

	protected static boolean GetIsStreamCipher__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls)
	{
		return false;
	}

	private static final class ClassMethodProc extends FpcBaseProcVarType
	{
		public ClassMethodProc(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public ClassMethodProc(TMethod meth)
		{
			super(meth);
		}

		public ClassMethodProc()
		{
		}

		public final Object invoke(Object[] args)
		{
			return invokeObjectFunc(args);
		}
	}

	protected static boolean IsAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID)
	{
		return (Boolean) new ClassMethodProc(cls, "IsAlgorithmSupported__fpcvirtualclassmethod__", new Class[] { Class.class, int.class }).invoke(new Object[] { AlgID });
	}

	protected static boolean IsAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] AlgOID) throws ClassNotFoundException
	{
		return (Boolean) new ClassMethodProc(cls, "IsAlgorithmSupported__fpcvirtualclassmethod__", new Class[] { Class.class, Class.forName("[B") }).invoke(new Object[] { AlgOID });
	}

	protected static void GetDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID, int[] KeyLen, int[] BlockLen)
	{
		new ClassMethodProc(cls, "GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__", new Class[] { Class.class, int.class, int[].class, int[].class }).invoke(new Object[] { AlgID, KeyLen, BlockLen });
	}

	protected static void GetDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] OID, int[] KeyLen, int[] BlockLen) throws ClassNotFoundException
	{
		new ClassMethodProc(cls, "GetDefaultKeyAndBlockLengths__fpcvirtualclassmethod__", new Class[] { Class.class, Class.forName("[B"), int[].class, int[].class }).invoke(new Object[] { OID, KeyLen, BlockLen });
	}

	protected static boolean GetIsStreamCipher(Class<? extends TElBuiltInSymmetricCrypto> cls)
	{
		return (Boolean) new ClassMethodProc(cls, "GetIsStreamCipher__fpcvirtualclassmethod__", new Class[] { Class.class }).invoke(new Object[0]);
	}

	public static TElBuiltInSymmetricCrypto Create(Class<? extends TElBuiltInSymmetricCrypto> cls, int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
	{
		return (TElBuiltInSymmetricCrypto) new ClassMethodProc(cls, "Create__fpcvirtualclassmethod__", new Class[] { Class.class, int.class, TSBBuiltInSymmetricCryptoMode.class }).invoke(new Object[] { AlgID, Mode });
	}

	public static TElBuiltInSymmetricCrypto Create(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws ClassNotFoundException
	{
		return (TElBuiltInSymmetricCrypto) new ClassMethodProc(cls, "Create__fpcvirtualclassmethod__", new Class[] { Class.class, Class.forName("[B"), TSBBuiltInSymmetricCryptoMode.class }).invoke(new Object[] { AlgOID, Mode });
	}

	public static TElBuiltInSymmetricCrypto Create(Class<? extends TElBuiltInSymmetricCrypto> cls, TSBBuiltInSymmetricCryptoMode Mode)
	{
		return (TElBuiltInSymmetricCrypto) new ClassMethodProc(cls, "Create__fpcvirtualclassmethod__", new Class[] { Class.class, TSBBuiltInSymmetricCryptoMode.class }).invoke(new Object[] { Mode });
	}
}
