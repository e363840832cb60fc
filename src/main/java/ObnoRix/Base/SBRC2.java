package ObnoRix.Base;

/**
 * RC2 (RFC 2268). The expanded key is 64 16-bit words; the block is two words read little-endian
 * from the block bytes, which hold RC2's four 16-bit little-endian words.
 */
public final class SBRC2
{
	private SBRC2()
	{
	}

	/** The key expansion's permutation of the byte values, from RFC 2268. */
	private static final int[] PITABLE = {
		0xd9, 0x78, 0xf9, 0xc4, 0x19, 0xdd, 0xb5, 0xed, 0x28, 0xe9, 0xfd, 0x79, 0x4a, 0xa0, 0xd8, 0x9d,
		0xc6, 0x7e, 0x37, 0x83, 0x2b, 0x76, 0x53, 0x8e, 0x62, 0x4c, 0x64, 0x88, 0x44, 0x8b, 0xfb, 0xa2,
		0x17, 0x9a, 0x59, 0xf5, 0x87, 0xb3, 0x4f, 0x13, 0x61, 0x45, 0x6d, 0x8d, 0x09, 0x81, 0x7d, 0x32,
		0xbd, 0x8f, 0x40, 0xeb, 0x86, 0xb7, 0x7b, 0x0b, 0xf0, 0x95, 0x21, 0x22, 0x5c, 0x6b, 0x4e, 0x82,
		0x54, 0xd6, 0x65, 0x93, 0xce, 0x60, 0xb2, 0x1c, 0x73, 0x56, 0xc0, 0x14, 0xa7, 0x8c, 0xf1, 0xdc,
		0x12, 0x75, 0xca, 0x1f, 0x3b, 0xbe, 0xe4, 0xd1, 0x42, 0x3d, 0xd4, 0x30, 0xa3, 0x3c, 0xb6, 0x26,
		0x6f, 0xbf, 0x0e, 0xda, 0x46, 0x69, 0x07, 0x57, 0x27, 0xf2, 0x1d, 0x9b, 0xbc, 0x94, 0x43, 0x03,
		0xf8, 0x11, 0xc7, 0xf6, 0x90, 0xef, 0x3e, 0xe7, 0x06, 0xc3, 0xd5, 0x2f, 0xc8, 0x66, 0x1e, 0xd7,
		0x08, 0xe8, 0xea, 0xde, 0x80, 0x52, 0xee, 0xf7, 0x84, 0xaa, 0x72, 0xac, 0x35, 0x4d, 0x6a, 0x2a,
		0x96, 0x1a, 0xd2, 0x71, 0x5a, 0x15, 0x49, 0x74, 0x4b, 0x9f, 0xd0, 0x5e, 0x04, 0x18, 0xa4, 0xec,
		0xc2, 0xe0, 0x41, 0x6e, 0x0f, 0x51, 0xcb, 0xcc, 0x24, 0x91, 0xaf, 0x50, 0xa1, 0xf4, 0x70, 0x39,
		0x99, 0x7c, 0x3a, 0x85, 0x23, 0xb8, 0xb4, 0x7a, 0xfc, 0x02, 0x36, 0x5b, 0x25, 0x55, 0x97, 0x31,
		0x2d, 0x5d, 0xfa, 0x98, 0xe3, 0x8a, 0x92, 0xae, 0x05, 0xdf, 0x29, 0x10, 0x67, 0x6c, 0xba, 0xc9,
		0xd3, 0x00, 0xe6, 0xcf, 0xe1, 0x9e, 0xa8, 0x2c, 0x63, 0x16, 0x01, 0x3f, 0x58, 0xe2, 0x89, 0xa9,
		0x0d, 0x38, 0x34, 0x1b, 0xab, 0x33, 0xff, 0xb0, 0xbb, 0x48, 0x0c, 0x5f, 0xb9, 0xb1, 0xcd, 0x2e,
		0xc5, 0xf3, 0xdb, 0x47, 0xe5, 0xa5, 0x9c, 0x77, 0x0a, 0xa6, 0x20, 0x68, 0xfe, 0x7f, 0xc1, 0xad,
	};

	/** Expands Key with an effective key length of all its bits. */
	public static void ExpandKey(byte[] Key, short[] ExpandedKey)
	{
		int T = Key.length;
		int T1 = T * 8;
		int T8 = (T1 + 7) / 8;
		int TM = 0xFF >>> (8 * T8 - T1);
		int[] L = new int[128];
		for (int i = 0; i < T; i++)
			L[i] = Key[i] & 0xFF;
		for (int i = T; i < 128; i++)
			L[i] = PITABLE[(L[i - 1] + L[i - T]) & 0xFF];
		L[128 - T8] = PITABLE[L[128 - T8] & TM];
		for (int i = 127 - T8; i >= 0; i--)
			L[i] = PITABLE[L[i + 1] ^ L[i + T8]];
		for (int i = 0; i < 64; i++)
			ExpandedKey[i] = (short) (L[2 * i] | (L[2 * i + 1] << 8));
	}

	private static final int[] SHIFTS = { 1, 2, 3, 5 };

	public static void Encrypt(int[] B0, int[] B1, short[] ExpandedKey)
	{
		int[] R = { B0[0] & 0xFFFF, B0[0] >>> 16, B1[0] & 0xFFFF, B1[0] >>> 16 };
		int J = 0;
		for (int Round = 0; Round < 16; Round++)
		{
			for (int i = 0; i < 4; i++)
			{
				int V = R[i] + (ExpandedKey[J++] & 0xFFFF) + (R[(i + 3) & 3] & R[(i + 2) & 3]) + (~R[(i + 3) & 3] & R[(i + 1) & 3]);
				V &= 0xFFFF;
				R[i] = ((V << SHIFTS[i]) | (V >>> (16 - SHIFTS[i]))) & 0xFFFF;
			}
			// a mashing round follows the fifth and the eleventh mixing round
			if (Round == 4 || Round == 10)
				for (int i = 0; i < 4; i++)
					R[i] = (R[i] + (ExpandedKey[R[(i + 3) & 3] & 63] & 0xFFFF)) & 0xFFFF;
		}
		B0[0] = R[0] | (R[1] << 16);
		B1[0] = R[2] | (R[3] << 16);
	}

	public static void Decrypt(int[] B0, int[] B1, short[] ExpandedKey)
	{
		int[] R = { B0[0] & 0xFFFF, B0[0] >>> 16, B1[0] & 0xFFFF, B1[0] >>> 16 };
		int J = 63;
		for (int Round = 15; Round >= 0; Round--)
		{
			if (Round == 4 || Round == 10)
				for (int i = 3; i >= 0; i--)
					R[i] = (R[i] - (ExpandedKey[R[(i + 3) & 3] & 63] & 0xFFFF)) & 0xFFFF;
			for (int i = 3; i >= 0; i--)
			{
				int V = ((R[i] >>> SHIFTS[i]) | (R[i] << (16 - SHIFTS[i]))) & 0xFFFF;
				V = V - (ExpandedKey[J--] & 0xFFFF) - (R[(i + 3) & 3] & R[(i + 2) & 3]) - (~R[(i + 3) & 3] & R[(i + 1) & 3]);
				R[i] = V & 0xFFFF;
			}
		}
		B0[0] = R[0] | (R[1] << 16);
		B1[0] = R[2] | (R[3] << 16);
	}

	/**
	 * Reads RC2-CBC-Parameter ::= SEQUENCE { rc2ParameterVersion INTEGER OPTIONAL, iv OCTET
	 * STRING } into the IV and the effective key length in bits (32 when the version is absent).
	 */
	public static boolean ParseASN1Params(byte[] Params, byte[][] IV, int[] KeyBits)
	{
		if (Params == null || Params.length < 2 || Params[0] != 0x30)
			return false;
		int[] Pos = { 1 };
		int SeqLen = ReadLength(Params, Pos);
		if (SeqLen < 0 || Pos[0] + SeqLen > Params.length)
			return false;
		int End = Pos[0] + SeqLen;
		int Bits = 32;
		if (Pos[0] < End && Params[Pos[0]] == 0x02)
		{
			Pos[0]++;
			int Len = ReadLength(Params, Pos);
			if (Len <= 0 || Len > 4 || Pos[0] + Len > End)
				return false;
			int Version = 0;
			for (int i = 0; i < Len; i++)
				Version = (Version << 8) | (Params[Pos[0] + i] & 0xFF);
			Pos[0] += Len;
			Bits = Version < 256 ? (SBCryptoProvUtils.RC2Identifiers2KeyLength[Version] & 0xFF) : Version;
		}
		if (Pos[0] >= End || Params[Pos[0]] != 0x04)
			return false;
		Pos[0]++;
		int Len = ReadLength(Params, Pos);
		if (Len != 8 || Pos[0] + Len > End)
			return false;
		IV[0] = new byte[8];
		System.arraycopy(Params, Pos[0], IV[0], 0, 8);
		KeyBits[0] = Bits;
		return true;
	}

	/** Writes the RC2-CBC-Parameter for IV and an effective key length of KeyBits. */
	public static void WriteASN1Params(byte[] IV, int KeyBits, byte[][] Params)
	{
		int Version = KeyBits;
		if (KeyBits < 256)
		{
			// the version is the entry whose key length is KeyBits
			for (int v = 0; v < 256; v++)
				if ((SBCryptoProvUtils.RC2Identifiers2KeyLength[v] & 0xFF) == KeyBits)
				{
					Version = v;
					break;
				}
		}
		// DER INTEGER content: the shortest two's complement form
		byte[] VersionBytes = java.math.BigInteger.valueOf(Version).toByteArray();
		int IVLen = IV.length;
		int Inner = 2 + VersionBytes.length + 2 + IVLen;
		byte[] Out = new byte[2 + Inner];
		int P = 0;
		Out[P++] = 0x30;
		Out[P++] = (byte) Inner;
		Out[P++] = 0x02;
		Out[P++] = (byte) VersionBytes.length;
		System.arraycopy(VersionBytes, 0, Out, P, VersionBytes.length);
		P += VersionBytes.length;
		Out[P++] = 0x04;
		Out[P++] = (byte) IVLen;
		System.arraycopy(IV, 0, Out, P, IVLen);
		Params[0] = Out;
	}

	/** A DER length at Pos[0] (short or long form); Pos[0] moves past it. -1 when malformed. */
	private static int ReadLength(byte[] B, int[] Pos)
	{
		if (Pos[0] >= B.length)
			return -1;
		int First = B[Pos[0]++] & 0xFF;
		if (First < 0x80)
			return First;
		int Count = First & 0x7F;
		if (Count == 0 || Count > 3 || Pos[0] + Count > B.length)
			return -1;
		int Len = 0;
		for (int i = 0; i < Count; i++)
			Len = (Len << 8) | (B[Pos[0]++] & 0xFF);
		return Len;
	}
}
