/*
 * Computes a one-call SHA-256 digest of a buffer range, getting its MessageDigest through SBSHA's
 * shared lookup.
 */
package ObnoRix.Base;

import java.security.MessageDigest;

/**
 * SHA-256, handed on to the JDK's MessageDigest.
 */
public final class SBSHA2
{
	private SBSHA2()
	{
	}

	public static TMessageDigest256 HashSHA256(byte[] Buffer, int StartIndex, int Size)
	{
		MessageDigest D = SBSHA.NewDigest("SHA-256");
		D.update(Buffer, StartIndex, Size);
		return TMessageDigest256.FromBytes(D.digest(), 0);
	}
}
