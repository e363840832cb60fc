package ObnoRix.Base;

/**
 * The CRC-32 of the SSH 1 packet check: the reflected polynomial 0xEDB88320, starting from zero
 * and with no final inversion (java.util.zip.CRC32 starts from and ends with an inversion, so it
 * gives another value).
 */
public final class SBCRC
{
	private SBCRC()
	{
	}

	private static final int[] TABLE = new int[256];

	static
	{
		for (int n = 0; n < 256; n++)
		{
			int C = n;
			for (int k = 0; k < 8; k++)
				C = ((C & 1) != 0) ? (0xEDB88320 ^ (C >>> 1)) : (C >>> 1);
			TABLE[n] = C;
		}
	}

	public static int CRC32(byte[] Buffer, int StartIndex, int Size)
	{
		int Crc = 0;
		for (int i = StartIndex; i < StartIndex + Size; i++)
			Crc = TABLE[(Crc ^ Buffer[i]) & 0xFF] ^ (Crc >>> 8);
		return Crc;
	}
}
