package ObnoRix.Base;

/**
 * DES (FIPS 46-3). A key schedule is 16 round keys of 48 bits, each stored as two 24-bit halves
 * in an int[32]; the decryption schedule is the same keys in reverse order, so Encrypt over it
 * decrypts. The two block words come as read little-endian from the block bytes, as the other
 * built-in ciphers take them; DES itself reads the block big-endian.
 */
public final class SBDES
{
	private SBDES()
	{
	}

	private static final int[] IP = {
		58, 50, 42, 34, 26, 18, 10, 2, 60, 52, 44, 36, 28, 20, 12, 4,
		62, 54, 46, 38, 30, 22, 14, 6, 64, 56, 48, 40, 32, 24, 16, 8,
		57, 49, 41, 33, 25, 17, 9, 1, 59, 51, 43, 35, 27, 19, 11, 3,
		61, 53, 45, 37, 29, 21, 13, 5, 63, 55, 47, 39, 31, 23, 15, 7 };

	private static final int[] E = {
		32, 1, 2, 3, 4, 5, 4, 5, 6, 7, 8, 9, 8, 9, 10, 11, 12, 13, 12, 13, 14, 15, 16, 17,
		16, 17, 18, 19, 20, 21, 20, 21, 22, 23, 24, 25, 24, 25, 26, 27, 28, 29, 28, 29, 30, 31, 32, 1 };

	private static final int[] P = {
		16, 7, 20, 21, 29, 12, 28, 17, 1, 15, 23, 26, 5, 18, 31, 10,
		2, 8, 24, 14, 32, 27, 3, 9, 19, 13, 30, 6, 22, 11, 4, 25 };

	private static final int[] PC1 = {
		57, 49, 41, 33, 25, 17, 9, 1, 58, 50, 42, 34, 26, 18,
		10, 2, 59, 51, 43, 35, 27, 19, 11, 3, 60, 52, 44, 36,
		63, 55, 47, 39, 31, 23, 15, 7, 62, 54, 46, 38, 30, 22,
		14, 6, 61, 53, 45, 37, 29, 21, 13, 5, 28, 20, 12, 4 };

	private static final int[] PC2 = {
		14, 17, 11, 24, 1, 5, 3, 28, 15, 6, 21, 10, 23, 19, 12, 4, 26, 8, 16, 7, 27, 20, 13, 2,
		41, 52, 31, 37, 47, 55, 30, 40, 51, 45, 33, 48, 44, 49, 39, 56, 34, 53, 46, 42, 50, 36, 29, 32 };

	private static final int[] SHIFTS = { 1, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1 };

	private static final int[][] S = {
		{ 14, 4, 13, 1, 2, 15, 11, 8, 3, 10, 6, 12, 5, 9, 0, 7, 0, 15, 7, 4, 14, 2, 13, 1, 10, 6, 12, 11, 9, 5, 3, 8,
		  4, 1, 14, 8, 13, 6, 2, 11, 15, 12, 9, 7, 3, 10, 5, 0, 15, 12, 8, 2, 4, 9, 1, 7, 5, 11, 3, 14, 10, 0, 6, 13 },
		{ 15, 1, 8, 14, 6, 11, 3, 4, 9, 7, 2, 13, 12, 0, 5, 10, 3, 13, 4, 7, 15, 2, 8, 14, 12, 0, 1, 10, 6, 9, 11, 5,
		  0, 14, 7, 11, 10, 4, 13, 1, 5, 8, 12, 6, 9, 3, 2, 15, 13, 8, 10, 1, 3, 15, 4, 2, 11, 6, 7, 12, 0, 5, 14, 9 },
		{ 10, 0, 9, 14, 6, 3, 15, 5, 1, 13, 12, 7, 11, 4, 2, 8, 13, 7, 0, 9, 3, 4, 6, 10, 2, 8, 5, 14, 12, 11, 15, 1,
		  13, 6, 4, 9, 8, 15, 3, 0, 11, 1, 2, 12, 5, 10, 14, 7, 1, 10, 13, 0, 6, 9, 8, 7, 4, 15, 14, 3, 11, 5, 2, 12 },
		{ 7, 13, 14, 3, 0, 6, 9, 10, 1, 2, 8, 5, 11, 12, 4, 15, 13, 8, 11, 5, 6, 15, 0, 3, 4, 7, 2, 12, 1, 10, 14, 9,
		  10, 6, 9, 0, 12, 11, 7, 13, 15, 1, 3, 14, 5, 2, 8, 4, 3, 15, 0, 6, 10, 1, 13, 8, 9, 4, 5, 11, 12, 7, 2, 14 },
		{ 2, 12, 4, 1, 7, 10, 11, 6, 8, 5, 3, 15, 13, 0, 14, 9, 14, 11, 2, 12, 4, 7, 13, 1, 5, 0, 15, 10, 3, 9, 8, 6,
		  4, 2, 1, 11, 10, 13, 7, 8, 15, 9, 12, 5, 6, 3, 0, 14, 11, 8, 12, 7, 1, 14, 2, 13, 6, 15, 0, 9, 10, 4, 5, 3 },
		{ 12, 1, 10, 15, 9, 2, 6, 8, 0, 13, 3, 4, 14, 7, 5, 11, 10, 15, 4, 2, 7, 12, 9, 5, 6, 1, 13, 14, 0, 11, 3, 8,
		  9, 14, 15, 5, 2, 8, 12, 3, 7, 0, 4, 10, 1, 13, 11, 6, 4, 3, 2, 12, 9, 5, 15, 10, 11, 14, 1, 7, 6, 0, 8, 13 },
		{ 4, 11, 2, 14, 15, 0, 8, 13, 3, 12, 9, 7, 5, 10, 6, 1, 13, 0, 11, 7, 4, 9, 1, 10, 14, 3, 5, 12, 2, 15, 8, 6,
		  1, 4, 11, 13, 12, 3, 7, 14, 10, 15, 6, 8, 0, 5, 9, 2, 6, 11, 13, 8, 1, 4, 10, 7, 9, 5, 0, 15, 14, 2, 3, 12 },
		{ 13, 2, 8, 4, 6, 15, 11, 1, 10, 9, 3, 14, 5, 0, 12, 7, 1, 15, 13, 8, 10, 3, 7, 4, 12, 5, 6, 11, 0, 14, 9, 2,
		  7, 11, 4, 1, 9, 12, 14, 2, 0, 6, 10, 13, 15, 3, 5, 8, 2, 1, 14, 7, 4, 10, 8, 13, 15, 12, 9, 0, 3, 5, 6, 11 } };

	/** FP is the inverse of IP; SP[s][x] is S-box s applied to the 6 bits x, then P. */
	private static final int[] FP = new int[64];
	private static final int[][] SP = new int[8][64];

	static
	{
		for (int i = 0; i < 64; i++)
			FP[IP[i] - 1] = i + 1;
		for (int s = 0; s < 8; s++)
			for (int x = 0; x < 64; x++)
			{
				int Row = ((x >>> 4) & 2) | (x & 1);
				int Col = (x >>> 1) & 15;
				long Out = ((long) S[s][Row * 16 + Col]) << (28 - 4 * s);
				SP[s][x] = (int) Permute(Out, P, 32);
			}
	}

	/** Output bit i (counted from the top) is input bit Table[i] (1-based from the top of InBits). */
	private static long Permute(long In, int[] Table, int InBits)
	{
		long Out = 0;
		for (int i = 0; i < Table.length; i++)
			Out = (Out << 1) | ((In >>> (InBits - Table[i])) & 1);
		return Out;
	}

	private static long ReadKey(byte[] Key)
	{
		long K = 0;
		for (int i = 0; i < 8; i++)
			K = (K << 8) | (Key[i] & 0xFF);
		return K;
	}

	public static void ExpandKeyForEncryption(byte[] Key, int[] ExpandedKey)
	{
		long CD = Permute(ReadKey(Key), PC1, 64);
		int C = (int) (CD >>> 28) & 0xFFFFFFF;
		int D = (int) CD & 0xFFFFFFF;
		for (int r = 0; r < 16; r++)
		{
			for (int k = 0; k < SHIFTS[r]; k++)
			{
				C = ((C << 1) | (C >>> 27)) & 0xFFFFFFF;
				D = ((D << 1) | (D >>> 27)) & 0xFFFFFFF;
			}
			long Sub = Permute(((long) C << 28) | D, PC2, 56);
			ExpandedKey[2 * r] = (int) (Sub >>> 24);
			ExpandedKey[2 * r + 1] = (int) (Sub & 0xFFFFFF);
		}
	}

	public static void ExpandKeyForDecryption(byte[] Key, int[] ExpandedKey)
	{
		int[] Enc = new int[32];
		ExpandKeyForEncryption(Key, Enc);
		for (int r = 0; r < 16; r++)
		{
			ExpandedKey[2 * r] = Enc[2 * (15 - r)];
			ExpandedKey[2 * r + 1] = Enc[2 * (15 - r) + 1];
		}
	}

	private static int F(int R, int K0, int K1)
	{
		long X = Permute(R & 0xFFFFFFFFL, E, 32) ^ (((long) K0 << 24) | (K1 & 0xFFFFFFL));
		int Out = 0;
		for (int s = 0; s < 8; s++)
			Out |= SP[s][(int) (X >>> (42 - 6 * s)) & 63];
		return Out;
	}

	/** One DES pass over the block under ExpandedKey (encryption or decryption by the schedule). */
	private static long Crypt(long Block, int[] ExpandedKey)
	{
		long X = Permute(Block, IP, 64);
		int L = (int) (X >>> 32);
		int R = (int) X;
		for (int r = 0; r < 16; r++)
		{
			int T = L ^ F(R, ExpandedKey[2 * r], ExpandedKey[2 * r + 1]);
			L = R;
			R = T;
		}
		return Permute(((R & 0xFFFFFFFFL) << 32) | (L & 0xFFFFFFFFL), FP, 64);
	}

	private static long ToBlock(int B0, int B1)
	{
		return ((Integer.reverseBytes(B0) & 0xFFFFFFFFL) << 32) | (Integer.reverseBytes(B1) & 0xFFFFFFFFL);
	}

	private static void FromBlock(long Block, int[] B0, int[] B1)
	{
		B0[0] = Integer.reverseBytes((int) (Block >>> 32));
		B1[0] = Integer.reverseBytes((int) Block);
	}

	public static void Encrypt(int[] B0, int[] B1, int[] ExpandedKey)
	{
		FromBlock(Crypt(ToBlock(B0[0], B1[0]), ExpandedKey), B0, B1);
	}

	/**
	 * Three passes under Key1, Key2 and Key3 in turn: with an encryption, a decryption and an
	 * encryption schedule this is 3DES encryption, and with the reverse it decrypts.
	 */
	public static void EncryptEDE(int[] B0, int[] B1, int[] Key1, int[] Key2, int[] Key3)
	{
		long Block = ToBlock(B0[0], B1[0]);
		Block = Crypt(Block, Key1);
		Block = Crypt(Block, Key2);
		Block = Crypt(Block, Key3);
		FromBlock(Block, B0, B1);
	}
}
