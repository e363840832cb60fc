package ObnoRix.Base;
import org.freepascal.rtl.system;

public final class SBRSA
{
	/**
	 * Computes In^Exponent mod Modulus on raw byte buffers. OutSize is in/out: it gives the
	 * capacity on entry and the written length on success.
	 */
	public static final boolean PerformExponentiation(byte[] Modulus, int ModulusStartIndex, int ModulusSize, byte[] Exponent, int ExponentStartIndex, int ExponentSize, byte[] InBuffer, int InStartIndex, int InSize, byte[] OutBuffer, int OutStartIndex, int[] OutSize)
	{
		boolean result = false;
		// The capacity check comes before any big-integer work. If it fails, only the required
		// size (ModulusSize) is returned in OutSize.
		if (OutSize[0] >= ModulusSize)
		{
			TLInt[] XBox = new TLInt[1];
			SBMath.LCreate(XBox);
			TLInt X = XBox[0];
			TLInt[] EBox = new TLInt[1];
			SBMath.LCreate(EBox);
			TLInt E = EBox[0];
			TLInt[] NBox = new TLInt[1];
			SBMath.LCreate(NBox);
			TLInt N = NBox[0];
			TLInt[] RBox = new TLInt[1];
			SBMath.LCreate(RBox);
			TLInt R = RBox[0];
			try
			{
				SBUtils.PointerToLInt(XBox, InBuffer, InStartIndex, InSize);
				X = XBox[0];
				SBUtils.PointerToLInt(EBox, Exponent, ExponentStartIndex, ExponentSize);
				E = EBox[0];
				SBUtils.PointerToLInt(NBox, Modulus, ModulusStartIndex, ModulusSize);
				N = NBox[0];
				SBMath.LMModPower(X, E, N, RBox, new TSBMathProgressFunc(), null, false);
				R = RBox[0];
				byte[][] outBufBox = new byte[1][];
				system.fpc_initialize_array_dynarr(outBufBox, 0);
				outBufBox[0] = OutBuffer;
				int[] sizeBox = new int[1];
				sizeBox[0] = OutSize[0];
				SBUtils.LIntToPointer(R, outBufBox, OutStartIndex, sizeBox);
				// Reassigning the parameter is not visible to the caller; output reaches the
				// caller only through the array it passed in.
				OutBuffer = outBufBox[0];
				OutSize[0] = sizeBox[0];
			}
			finally
			{
				SBMath.LDestroy(XBox);
				SBMath.LDestroy(EBox);
				SBMath.LDestroy(NBox);
				SBMath.LDestroy(RBox);
			}
			// This is reached only when no exception escaped. The finally block has already
			// released all four values either way.
			result = true;
		}
		else
		{
			result = false;
			OutSize[0] = ModulusSize;
		}
		return result;
	}
	
	/**
	 * Private-key variant that uses the CRT components decoded from Blob. It returns false with
	 * OutSize unchanged if any component is empty, and false with OutSize set to the modulus size
	 * if the output buffer is too small.
	 */
	public static final boolean PerformExponentiation(byte[] Blob, int BlobStartIndex, int BlobSize, byte[] InBuffer, int InStartIndex, int InSize, byte[] OutBuffer, int OutStartIndex, int[] OutSize)
	{
		boolean result = false;
		byte[] ModVal = new byte[0], Buf = new byte[0], U = new byte[0], E2 = new byte[0], E1 = new byte[0], Q = new byte[0], P = new byte[0], D = new byte[0], E = new byte[0], M = new byte[0];
		int MSize = 0, ESize = 0, DSize = 0, PSize = 0, QSize = 0, E1Size = 0, E2Size = 0, USize = 0;
		// first pass only retrieves the component sizes
		byte[] KeyBlob = SBUtils.CloneBuffer(Blob, BlobStartIndex, BlobSize);
		byte[][] MBox = new byte[1][];
		system.fpc_initialize_array_dynarr(MBox, 0);
		MBox[0] = M;
		int[] MSizeBox = new int[1];
		MSizeBox[0] = MSize;
		byte[][] EBox = new byte[1][];
		system.fpc_initialize_array_dynarr(EBox, 0);
		EBox[0] = E;
		int[] ESizeBox = new int[1];
		ESizeBox[0] = ESize;
		byte[][] DBox = new byte[1][];
		system.fpc_initialize_array_dynarr(DBox, 0);
		DBox[0] = D;
		int[] DSizeBox = new int[1];
		DSizeBox[0] = DSize;
		byte[][] PBox = new byte[1][];
		system.fpc_initialize_array_dynarr(PBox, 0);
		PBox[0] = P;
		int[] PSizeBox = new int[1];
		PSizeBox[0] = PSize;
		byte[][] QBox = new byte[1][];
		system.fpc_initialize_array_dynarr(QBox, 0);
		QBox[0] = Q;
		int[] QSizeBox = new int[1];
		QSizeBox[0] = QSize;
		byte[][] E1Box = new byte[1][];
		system.fpc_initialize_array_dynarr(E1Box, 0);
		E1Box[0] = E1;
		int[] E1SizeBox = new int[1];
		E1SizeBox[0] = E1Size;
		byte[][] E2Box = new byte[1][];
		system.fpc_initialize_array_dynarr(E2Box, 0);
		E2Box[0] = E2;
		int[] E2SizeBox = new int[1];
		E2SizeBox[0] = E2Size;
		byte[][] UBox = new byte[1][];
		system.fpc_initialize_array_dynarr(UBox, 0);
		UBox[0] = U;
		int[] USizeBox = new int[1];
		USizeBox[0] = USize;
		DecodePrivateKey(KeyBlob, MBox, MSizeBox, EBox, ESizeBox, DBox, DSizeBox, PBox, PSizeBox, QBox, QSizeBox, E1Box, E1SizeBox, E2Box, E2SizeBox, UBox, USizeBox);
		M = MBox[0];
		MSize = MSizeBox[0];
		E = EBox[0];
		ESize = ESizeBox[0];
		D = DBox[0];
		DSize = DSizeBox[0];
		P = PBox[0];
		PSize = PSizeBox[0];
		Q = QBox[0];
		QSize = QSizeBox[0];
		E1 = E1Box[0];
		E1Size = E1SizeBox[0];
		E2 = E2Box[0];
		E2Size = E2SizeBox[0];
		U = UBox[0];
		USize = USizeBox[0];
		// All eight components must be present; a missing one fails without touching OutSize.
		if (MSize > 0 && ESize > 0 && DSize > 0 && PSize > 0 && QSize > 0 && E1Size > 0 && E2Size > 0 && USize > 0)
		{
			if (OutSize[0] >= MSize)
			{
				// Buffers are sized from the first pass so that the second DecodePrivateKey call
				// can fill them.
				M = (byte[])system.fpc_setlength_dynarr_generic(M, new byte[MSize], false, true);
				E = (byte[])system.fpc_setlength_dynarr_generic(E, new byte[ESize], false, true);
				D = (byte[])system.fpc_setlength_dynarr_generic(D, new byte[DSize], false, true);
				P = (byte[])system.fpc_setlength_dynarr_generic(P, new byte[PSize], false, true);
				Q = (byte[])system.fpc_setlength_dynarr_generic(Q, new byte[QSize], false, true);
				E1 = (byte[])system.fpc_setlength_dynarr_generic(E1, new byte[E1Size], false, true);
				E2 = (byte[])system.fpc_setlength_dynarr_generic(E2, new byte[E2Size], false, true);
				U = (byte[])system.fpc_setlength_dynarr_generic(U, new byte[USize], false, true);
				KeyBlob = SBUtils.CloneBuffer(Blob, BlobStartIndex, BlobSize);
				byte[][] MBox2 = new byte[1][];
				system.fpc_initialize_array_dynarr(MBox2, 0);
				MBox2[0] = M;
				int[] MSizeBox2 = new int[1];
				MSizeBox2[0] = MSize;
				byte[][] EBox2 = new byte[1][];
				system.fpc_initialize_array_dynarr(EBox2, 0);
				EBox2[0] = E;
				int[] ESizeBox2 = new int[1];
				ESizeBox2[0] = ESize;
				byte[][] DBox2 = new byte[1][];
				system.fpc_initialize_array_dynarr(DBox2, 0);
				DBox2[0] = D;
				int[] DSizeBox2 = new int[1];
				DSizeBox2[0] = DSize;
				byte[][] PBox2 = new byte[1][];
				system.fpc_initialize_array_dynarr(PBox2, 0);
				PBox2[0] = P;
				int[] PSizeBox2 = new int[1];
				PSizeBox2[0] = PSize;
				byte[][] QBox2 = new byte[1][];
				system.fpc_initialize_array_dynarr(QBox2, 0);
				QBox2[0] = Q;
				int[] QSizeBox2 = new int[1];
				QSizeBox2[0] = QSize;
				byte[][] E1Box2 = new byte[1][];
				system.fpc_initialize_array_dynarr(E1Box2, 0);
				E1Box2[0] = E1;
				int[] E1SizeBox2 = new int[1];
				E1SizeBox2[0] = E1Size;
				byte[][] E2Box2 = new byte[1][];
				system.fpc_initialize_array_dynarr(E2Box2, 0);
				E2Box2[0] = E2;
				int[] E2SizeBox2 = new int[1];
				E2SizeBox2[0] = E2Size;
				byte[][] UBox2 = new byte[1][];
				system.fpc_initialize_array_dynarr(UBox2, 0);
				UBox2[0] = U;
				int[] USizeBox2 = new int[1];
				USizeBox2[0] = USize;
				if (!DecodePrivateKey(KeyBlob, MBox2, MSizeBox2, EBox2, ESizeBox2, DBox2, DSizeBox2, PBox2, PSizeBox2, QBox2, QSizeBox2, E1Box2, E1SizeBox2, E2Box2, E2SizeBox2, UBox2, USizeBox2))
				{
					result = false;
					return result;
				}
				else
				{
					M = MBox2[0];
					MSize = MSizeBox2[0];
					E = EBox2[0];
					ESize = ESizeBox2[0];
					D = DBox2[0];
					DSize = DSizeBox2[0];
					P = PBox2[0];
					PSize = PSizeBox2[0];
					Q = QBox2[0];
					QSize = QSizeBox2[0];
					E1 = E1Box2[0];
					E1Size = E1SizeBox2[0];
					E2 = E2Box2[0];
					E2Size = E2SizeBox2[0];
					U = UBox2[0];
					USize = USizeBox2[0];
					TLInt[] LMBox = new TLInt[1];
					SBMath.LCreate(LMBox);
					TLInt LM = LMBox[0];
					TLInt[] LDBox = new TLInt[1];
					SBMath.LCreate(LDBox);
					TLInt LD = LDBox[0];
					TLInt[] LPBox = new TLInt[1];
					SBMath.LCreate(LPBox);
					TLInt LP = LPBox[0];
					TLInt[] LQBox = new TLInt[1];
					SBMath.LCreate(LQBox);
					TLInt LQ = LQBox[0];
					TLInt[] LdPBox = new TLInt[1];
					SBMath.LCreate(LdPBox);
					TLInt LdP = LdPBox[0];
					TLInt[] LdQBox = new TLInt[1];
					SBMath.LCreate(LdQBox);
					TLInt LdQ = LdQBox[0];
					TLInt[] LqInvBox = new TLInt[1];
					SBMath.LCreate(LqInvBox);
					TLInt LqInv = LqInvBox[0];
					TLInt[] LM1Box = new TLInt[1];
					SBMath.LCreate(LM1Box);
					TLInt LM1 = LM1Box[0];
					TLInt[] LM2Box = new TLInt[1];
					SBMath.LCreate(LM2Box);
					TLInt LM2 = LM2Box[0];
					TLInt[] LEncBox = new TLInt[1];
					SBMath.LCreate(LEncBox);
					TLInt LEnc = LEncBox[0];
					TLInt[] LDecBox = new TLInt[1];
					SBMath.LCreate(LDecBox);
					TLInt LDec = LDecBox[0];
					TLInt[] LTmpBox = new TLInt[1];
					SBMath.LCreate(LTmpBox);
					TLInt LTmp = LTmpBox[0];
					// This copy of the modulus sets the output length at the end.
					ModVal = SBUtils.CloneBuffer(M, 0, MSize);
					int DecLen = 0;
					SBUtils.PointerToLInt(LMBox, M, MSize);
					LM = LMBox[0];
					SBUtils.PointerToLInt(LDBox, D, DSize);
					LD = LDBox[0];
					SBUtils.PointerToLInt(LPBox, P, PSize);
					LP = LPBox[0];
					SBUtils.PointerToLInt(LQBox, Q, QSize);
					LQ = LQBox[0];
					SBUtils.PointerToLInt(LdPBox, E1, E1Size);
					LdP = LdPBox[0];
					SBUtils.PointerToLInt(LdQBox, E2, E2Size);
					LdQ = LdQBox[0];
					SBUtils.PointerToLInt(LqInvBox, U, USize);
					LqInv = LqInvBox[0];
					SBUtils.PointerToLInt(LEncBox, InBuffer, InStartIndex, InSize);
					LEnc = LEncBox[0];
					// CRT: m1 = c^dP mod p, m2 = c^dQ mod q
					SBMath.LMModPower(LEnc, LdP, LP, LM1Box, new TSBMathProgressFunc(), null, false);
					LM1 = LM1Box[0];
					SBMath.LMModPower(LEnc, LdQ, LQ, LM2Box, new TSBMathProgressFunc(), null, false);
					LM2 = LM2Box[0];
					// LTmp = (m1 - m2) mod p, kept non-negative
					if (!SBMath.LGreater(LM1, LM2))
					{
						SBMath.LSub(LM2, LM1, LDecBox);
						LDec = LDecBox[0];
						// Example with p = 7, m1 = 2, m2 = 5: the difference is 3, and 7 - 3 = 4,
						// which is (2 - 5) mod 7.
						if (SBMath.LGreater(LP, LDec))
						{
							SBMath.LSub(LP, LDec, LTmpBox);
							LTmp = LTmpBox[0];
						}
						else
						{
							// A difference of p or more is first reduced mod p, then subtracted
							// from p so LTmp stays non-negative.
							SBMath.LModEx(LDec, LP, LTmpBox);
							LTmp = LTmpBox[0];
							SBMath.LSub(LP, LTmp, LDecBox);
							LDec = LDecBox[0];
							SBMath.LCopy(LTmpBox, LDec);
							LTmp = LTmpBox[0];
						}
					}
					else
					{
						SBMath.LSub(LM1, LM2, LTmpBox);
						LTmp = LTmpBox[0];
					}
					// m = m2 + q * ((m1 - m2) * qInv mod p)
					SBMath.LMult(LTmp, LqInv, LDecBox);
					LDec = LDecBox[0];
					// LTmp can equal p on entry (for example when m1 == m2, since p minus a zero
					// difference is p); this reduction brings it back to 0.
					SBMath.LModEx(LDec, LP, LTmpBox);
					LTmp = LTmpBox[0];
					// LdQ is reused here as scratch for q times the reduced difference; dQ is not
					// read again after m2 is computed.
					SBMath.LMult(LTmp, LQ, LdQBox);
					LdQ = LdQBox[0];
					SBMath.LAdd(LM2, LdQ, LDecBox);
					LDec = LDecBox[0];
					// This allows four bytes per unit of LDec.Length; for example, 64 units give a
					// 256-byte buffer.
					DecLen = LDec.Length << 2;
					Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[DecLen], false, true);
					byte[][] BufBox = new byte[1][];
					system.fpc_initialize_array_dynarr(BufBox, 0);
					BufBox[0] = Buf;
					int[] DecLenBox = new int[1];
					DecLenBox[0] = DecLen;
					SBUtils.LIntToPointer(LDec, BufBox, DecLenBox);
					Buf = BufBox[0];
					DecLen = DecLenBox[0];
					SBMath.LDestroy(LMBox);
					SBMath.LDestroy(LDBox);
					SBMath.LDestroy(LPBox);
					SBMath.LDestroy(LQBox);
					SBMath.LDestroy(LdPBox);
					SBMath.LDestroy(LdQBox);
					SBMath.LDestroy(LqInvBox);
					SBMath.LDestroy(LM1Box);
					SBMath.LDestroy(LM2Box);
					SBMath.LDestroy(LEncBox);
					SBMath.LDestroy(LDecBox);
					SBMath.LDestroy(LTmpBox);
					// Buf is trimmed to the byte count that LIntToPointer reported.
					Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[DecLen], false, true);
					int ModLen = ModVal != null ? ModVal.length : 0;
					// keep only the trailing modulus-sized part
					if (ModLen < DecLen)
					{
						// Example: with DecLen 260 and ModLen 256, bytes 4..259 move to the front
						// and the buffer is cut to 256 bytes.
						SBUtils.Move(Buf, DecLen - ModLen, Buf, 0, ModLen);
						Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[ModLen], false, true);
					}
					// A result shorter than the modulus is copied as is, with no left padding, and
					// OutSize reports the shorter length.
					OutSize[0] = (int)SBUtils.Min(DecLen, ModLen);
					SBUtils.Move(Buf, 0, OutBuffer, OutStartIndex, OutSize[0]);
					result = true;
				}
			}
			else
			{
				result = false;
				OutSize[0] = MSize;
			}
		}
		else
		{
			result = false;
		}
		return result;
	}

	/**
	 * Produces Needed bytes by hashing the seed followed by a 4-byte counter, counting up from 0.
	 * It returns an empty array when HashAlg has no known digest size or when Needed is 0.
	 */
	final static byte[] MGF1(byte[] InBuffer, int StartIndex, int Count, int Needed, int HashAlg)
	{
		byte[] result = new byte[0];
		byte[] Hash = new byte[0], HashInput = new byte[0];
		int hLen = TElHashFunction.GetDigestSizeBits(TElHashFunction.class, HashAlg, null);
		if (hLen == -1)
		{
			result = new byte[0];
			return result;
		}
		if (Needed == 0)
		{
			result = new byte[0];
			return result;
		}
		// Converts the digest size from bits to bytes; for example, 256 bits gives 32 bytes.
		hLen >>>= 3;
		// Four extra bytes hold the counter after the copied seed.
		HashInput = (byte[])system.fpc_setlength_dynarr_generic(HashInput, new byte[Count + 4], false, true);
		SBUtils.Move(InBuffer, StartIndex, HashInput, 0, Count);
		int I = 0;
		TElHashFunction HashFunction = new TElHashFunction(HashAlg, (TElCustomCryptoProvider)null);
		while ((result != null ? result.length : 0) < Needed)
		{
			// big-endian 32-bit counter appended to the seed
			HashInput[Count] = (byte)((I >>> 24) & 0xFF);
			HashInput[Count + 1] = (byte)(((I >>> 16) & 0xFF) & 0xFF);
			HashInput[Count + 2] = (byte)(((I >>> 8) & 0xFF) & 0xFF);
			HashInput[Count + 3] = (byte)((I & 0xFF) & 0xFF);
			HashFunction.Reset();
			HashFunction.Update(HashInput, 0, Count + 4);
			Hash = HashFunction.Finish();
			int OldLen = result != null ? result.length : 0;
			// Output grows by a whole digest per round. For example, Needed 40 with hLen 32 takes
			// two rounds (64 bytes) before truncation.
			result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[OldLen + hLen], false, true);
			SBUtils.Move(Hash, 0, result, OldLen, hLen);
			I ++;
		}
		Object[] HashFunctionBox = new Object[1];
		HashFunctionBox[0] = HashFunction;
		SBUtils.FreeAndNil(HashFunctionBox);
		// Drops the surplus from the last digest so exactly Needed bytes are returned.
		result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[Needed], false, true);
		return result;
	}
}
