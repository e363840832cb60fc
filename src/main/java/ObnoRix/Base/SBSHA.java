/*
 * Computes SHA-1 digests with the JDK's MessageDigest, either in one call over a buffer or step by
 * step through a context. For the stepwise path, InitializeSHA1 must run first to put a fresh
 * digest in the context, then HashSHA1 feeds chunks and FinalizeSHA1 returns the 160-bit result.
 */
package ObnoRix.Base;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1, handed on to the JDK's MessageDigest.
 */
public final class SBSHA
{
	private SBSHA()
	{
	}

	/**
	 * Shared with SBSHA2, this turns the checked NoSuchAlgorithmException into the library's own
	 * error, which carries the algorithm name.
	 */
	static MessageDigest NewDigest(String Name)
	{
		try
		{
			return MessageDigest.getInstance(Name);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new EElHashFunctionUnsupportedError(Name);
		}
	}

	public static void InitializeSHA1(TSHA1Context Context)
	{
		Context.Digest = NewDigest("SHA-1");
	}

	public static void HashSHA1(TSHA1Context Context, byte[] Chunk, int StartIndex, int Size)
	{
		Context.Digest.update(Chunk, StartIndex, Size);
	}

	public static void HashSHA1(TSHA1Context Context, byte[] Chunk, int Size)
	{
		Context.Digest.update(Chunk, 0, Size);
	}

	public static TMessageDigest160 FinalizeSHA1(TSHA1Context Context)
	{
		// Calling digest() also resets the context's MessageDigest.
		return TMessageDigest160.FromBytes(Context.Digest.digest(), 0);
	}

	/** SHA-1 of the first Size bytes of Buffer. */
	public static TMessageDigest160 HashSHA1(byte[] Buffer, int Size)
	{
		MessageDigest D = NewDigest("SHA-1");
		D.update(Buffer, 0, Size);
		return TMessageDigest160.FromBytes(D.digest(), 0);
	}

	public static TMessageDigest160 HashSHA1(byte[] Buffer)
	{
		return HashSHA1(Buffer, (Buffer != null) ? Buffer.length : 0);
	}
}
