package ObnoRix.Base;

import org.bouncycastle.crypto.engines.CAST5Engine;

/**
 * CAST-128 (RFC 2144) on a block held as two words read little-endian from the block bytes. The
 * expanded key is int[32]: the 16 masking keys Km, then the 16 rotation keys Kr. The key schedule
 * and the three round functions (with their S-boxes) are Bouncy Castle's CAST5Engine.
 */
public final class SBCAST128
{
	private SBCAST128()
	{
	}

	/** Opens CAST5Engine's key schedule and round functions, which it keeps protected. */
	private static final class Schedule extends CAST5Engine
	{
		void Expand(byte[] Key, int[] ExpandedKey)
		{
			setKey(Key);
			for (int i = 0; i < 16; i++)
			{
				ExpandedKey[i] = _Km[i + 1];
				ExpandedKey[16 + i] = _Kr[i + 1];
			}
		}

		int Round(int Number, int D, int Km, int Kr)
		{
			switch (Number % 3)
			{
				case 0:
					return F1(D, Km, Kr);
				case 1:
					return F2(D, Km, Kr);
				default:
					return F3(D, Km, Kr);
			}
		}
	}

	private static final Schedule ROUNDS = new Schedule();

	/** Key is 5 to 16 bytes; shorter keys are padded with zeros, as RFC 2144 says. */
	public static void ExpandKey(byte[] Key, int[] ExpandedKey)
	{
		byte[] Padded = new byte[16];
		System.arraycopy(Key, 0, Padded, 0, Math.min(Key.length, 16));
		new Schedule().Expand(Padded, ExpandedKey);
	}

	/** Sixteen rounds of encryption. */
	public static void Encrypt16(int[] B0, int[] B1, int[] ExpandedKey)
	{
		int L = Integer.reverseBytes(B0[0]);
		int R = Integer.reverseBytes(B1[0]);
		for (int i = 0; i < 16; i++)
		{
			int T = R;
			R = L ^ ROUNDS.Round(i, R, ExpandedKey[i], ExpandedKey[16 + i]);
			L = T;
		}
		B0[0] = Integer.reverseBytes(R);
		B1[0] = Integer.reverseBytes(L);
	}

	/** Sixteen rounds of decryption: the round keys in reverse order. */
	public static void Decrypt16(int[] B0, int[] B1, int[] ExpandedKey)
	{
		int L = Integer.reverseBytes(B0[0]);
		int R = Integer.reverseBytes(B1[0]);
		for (int i = 15; i >= 0; i--)
		{
			int T = R;
			R = L ^ ROUNDS.Round(i, R, ExpandedKey[i], ExpandedKey[16 + i]);
			L = T;
		}
		B0[0] = Integer.reverseBytes(R);
		B1[0] = Integer.reverseBytes(L);
	}
}
