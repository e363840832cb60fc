package ObnoRix.Base;

/**
 * The RC4 (ARCFOUR) stream cipher. Encryption and decryption are the same operation: the input
 * is XORed with the keystream.
 */
public final class SBRC4
{
	private SBRC4()
	{
	}

	/** Key schedule: Key is 1 to 256 bytes. */
	public static void Initialize(TRC4Context Context, byte[] Key)
	{
		int[] S = Context.S;
		for (int i = 0; i < 256; i++)
			S[i] = i;
		int Len = Key.length;
		int j = 0;
		for (int i = 0; i < 256; i++)
		{
			j = (j + S[i] + (Key[i % Len] & 0xFF)) & 0xFF;
			int T = S[i];
			S[i] = S[j];
			S[j] = T;
		}
		Context.I = 0;
		Context.J = 0;
	}

	/** The next keystream byte. */
	static int NextByte(TRC4Context Context)
	{
		int[] S = Context.S;
		int i = (Context.I + 1) & 0xFF;
		int j = (Context.J + S[i]) & 0xFF;
		int T = S[i];
		S[i] = S[j];
		S[j] = T;
		Context.I = i;
		Context.J = j;
		return S[(S[i] + S[j]) & 0xFF];
	}

	/** Processes Size bytes of InBuffer from its start into OutBuffer[0] from its start. */
	public static void Encrypt(TRC4Context Context, byte[] InBuffer, byte[][] OutBuffer, int Size)
	{
		Process(Context, InBuffer, 0, OutBuffer[0], 0, Size);
	}

	public static void Decrypt(TRC4Context Context, byte[] InBuffer, byte[][] OutBuffer, int Size)
	{
		Process(Context, InBuffer, 0, OutBuffer[0], 0, Size);
	}

	static void Process(TRC4Context Context, byte[] InBuffer, int InIndex, byte[] OutBuffer, int OutIndex, int Size)
	{
		for (int k = 0; k < Size; k++)
			OutBuffer[OutIndex + k] = (byte) (InBuffer[InIndex + k] ^ NextByte(Context));
	}

	/** Drops Count keystream bytes (RC4-drop, as the SSH arcfour128/256 ciphers do). */
	static void Skip(TRC4Context Context, int Count)
	{
		for (int k = 0; k < Count; k++)
			NextByte(Context);
	}
}
