package ObnoRix.SSHClient;

/**
 * Byte search and trimming helpers of the SSH client: finding the identification line and its
 * parts in the input buffer, and fitting signature values to what a server expects.
 */
public class SBSSHClient
{
	/**
	 * The index of the first occurrence of the first SubSize bytes of Sub within the first Size
	 * bytes of Buffer, or -1.
	 */
	public static int MemPos(byte[] Sub, int SubSize, byte[] Buffer, int Size)
	{
		for (int I = 0; I <= Size - SubSize; I++)
			if (MatchesAt(Sub, SubSize, Buffer, I))
				return I;
		return -1;
	}

	/**
	 * The index of the last occurrence of the first SubSize bytes of Sub within the first Size
	 * bytes of Buffer, or -1.
	 */
	public static int LastMemPos(byte[] Sub, int SubSize, byte[] Buffer, int Size)
	{
		for (int I = Size - SubSize; I >= 0; I--)
			if (MatchesAt(Sub, SubSize, Buffer, I))
				return I;
		return -1;
	}

	static boolean MatchesAt(byte[] Sub, int SubSize, byte[] Buffer, int Index)
	{
		for (int J = 0; J < SubSize; J++)
			if (Buffer[Index + J] != Sub[J])
				return false;
		return true;
	}

	public static int Max(int A, int B)
	{
		return A > B ? A : B;
	}

	/**
	 * Cuts Value[0] to its first Size bytes, then, when TrimLeadingZeros is set, drops its leading
	 * zero bytes.
	 */
	public static void TrimValueEx(byte[][] Value, boolean TrimLeadingZeros, int Size)
	{
		byte[] Buf = Value[0] == null ? new byte[0] : Value[0];
		int Len = Math.min(Math.max(Size, 0), Buf.length);
		int Start = 0;
		if (TrimLeadingZeros)
			while (Start < Len && Buf[Start] == 0)
				Start++;
		byte[] Result = new byte[Len - Start];
		System.arraycopy(Buf, Start, Result, 0, Result.length);
		Value[0] = Result;
	}
}
